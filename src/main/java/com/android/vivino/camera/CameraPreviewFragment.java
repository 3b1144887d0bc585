/*
 * Shows a live camera preview on a SurfaceView and turns a shutter press into a JPEG file in the
 * cache folder. The camera is opened in onResume and released in onPause. The preview starts only
 * once both the opened camera and the surface exist, so open and surfaceCreated each try it and
 * whichever comes second succeeds. A saved picture's path goes to the host activity's
 * onImageSelected when the activity implements ImageSelectionListener.
 */
package com.android.vivino.camera;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.feed.ui.MediaStoreFragment;

/**
 * Live camera preview (back lens first) while the camera permission is granted. A picture taken
 * is saved as a JPEG in the cache folder and its path handed to the activity when it is an
 * ImageSelectionListener, as a gallery pick is.
 */
public class CameraPreviewFragment extends Fragment implements SurfaceHolder.Callback {

    public static final String TAG = CameraPreviewFragment.class.getSimpleName();

    public Camera camera;
    /**
     * This is the lens that open looks for, and switchCamera flips it between back and front.
     */
    public int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    public SurfaceHolder surface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getContext());
        preview.getHolder().addCallback(this);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        open();
    }

    @Override
    public void onPause() {
        super.onPause();
        release();
    }

    /** Opens the lens of the current facing, if the permission is granted and the device has one. */
    public void open() {
        // Returns early when a camera is already held or the permission is missing, and then no
        // preview shows until a later open succeeds.
        if (camera != null || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first lens whose facing matches. When there is none, camera stays null and
        // takePicture does nothing.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                camera = Camera.open(i);
                startPreview();
                return;
            }
        }
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    void startPreview() {
        if (camera != null && surface != null) {
            try {
                camera.setPreviewDisplay(surface);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "preview", e);
            }
        }
    }

    /** Switches between the back and the front lens. */
    public void switchCamera() {
        // release must come before open, because open returns at once while camera is still set.
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        release();
        open();
    }

    public void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, (data, cam) -> {
            // The Camera API stops the preview after a picture, so the JPEG callback restarts it
            // first.
            startPreview();
            // The name carries the current time in milliseconds, as story_<millis>.jpg.
            File file = new File(requireContext().getCacheDir(), "story_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.e(TAG, "picture", e);
                // A failed write is logged and the listener is not called.
                return;
            }
            if (getActivity() instanceof MediaStoreFragment.ImageSelectionListener) {
                ((MediaStoreFragment.ImageSelectionListener) getActivity()).onImageSelected(file.getPath());
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Once surface is cleared, a later startPreview waits for the next surfaceCreated.
        surface = null;
    }
}
