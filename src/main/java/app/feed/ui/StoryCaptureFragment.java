/*
 * Camera screen for taking a story picture. Its capture, switch-camera and cancel buttons drive
 * the child CameraPreviewFragment and sit on two translucent overlays. Camera permission is
 * handled as on the media screen: onResume shows or hides a permission panel, and the panel's
 * button either requests CAMERA or opens the app's settings once a request would show no dialog.
 */
package app.feed.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.vivino.camera.CameraPreviewFragment;
import com.android.vivino.MainApplication;
import com.android.vivino.views.AnimationUtils;
import com.soltator.activityfeed.R;

import app.core.common.camera.CaptureHost;

public class StoryCaptureFragment extends Fragment implements CaptureHost
{
    public CameraPreviewFragment cameraPreview;
    public View permissionsContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_story_capture_camera, container, false);

        // The preview is a child fragment declared in the layout, looked up after inflation. The
        // capture and switch buttons call it directly.
        cameraPreview = (CameraPreviewFragment) getChildFragmentManager().findFragmentById(R.id.camera_preview);

        View topOverlay = root.findViewById(R.id.top_overlay);
        View bottomOverlay = root.findViewById(R.id.bottom_overlay);

        // Alpha runs from 0 to 255, so 178 leaves both overlays about 70% opaque.
        int overlayAlpha = 178;

        topOverlay.getBackground().setAlpha(overlayAlpha);
        bottomOverlay.getBackground().setAlpha(overlayAlpha);

        root.findViewById(R.id.cancel).setOnClickListener((view) ->
        {
            // Finishes the host activity, running its return transition when one is set.
            getActivity().supportFinishAfterTransition();
        });

        ((ImageView) root.findViewById(R.id.capture)).setOnClickListener((view) ->
        {
            cameraPreview.takePicture();
        });

        ((ImageView) root.findViewById(R.id.switch_camera)).setOnClickListener((view) ->
        {
            cameraPreview.switchCamera();
        });

        permissionsContainer = root.findViewById(R.id.permissions_container);

        Button goToSettingsButton = (Button) root.findViewById(R.id.permissions_button);
        goToSettingsButton.setOnClickListener(v ->
        {
            if(getActivity() != null)
            {
                // Android returns false before the first request and once the user has chosen not
                // to be asked again; only in the latter case are app settings opened instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) || !MainApplication.getPreferences().getBoolean("asked " + Manifest.permission.CAMERA, false))
                {
                    ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        1);
                    // Records the request, so a later tap after a permanent refusal opens settings
                    // instead of a request that would show nothing.
                    MainApplication.getPreferences().edit().putBoolean("asked " + Manifest.permission.CAMERA, true).apply();
                }
                else
                {
                    final Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    startActivity(i);
                }
            }
        });
        return root;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(getActivity() != null)
        {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
            {
                // A grant made while away hides the panel on return; nothing here starts or
                // restarts the preview.
                if (permissionsContainer.getVisibility() == View.VISIBLE)
                    AnimationUtils.hideView(permissionsContainer);
            }
            else
            {
                // 8 is View.GONE, so the panel only animates in from fully hidden.
                if (8 == permissionsContainer.getVisibility())
                    AnimationUtils.showView(permissionsContainer);
            }
        }
    }
}
