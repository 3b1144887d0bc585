package app.core.common.camera;

/**
 * A screen that holds a camera preview; the preview hands the pictures it takes to the screen's
 * activity (see CameraPreviewFragment).
 */
public interface CaptureHost {
}
