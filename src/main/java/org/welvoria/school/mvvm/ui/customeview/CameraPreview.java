/*
 * A SurfaceView that runs the legacy Camera API from its own surface callbacks. When the surface
 * is created, it opens the first front-facing camera, or camera 0 if none is found, and attaches
 * the holder. A surface change stops and restarts the preview, and destroying the surface releases
 * the camera. The camera and the last decoded capture are static fields, so the static
 * takeAPicture needs no view reference and works only after startCamera has opened a camera.
 */
package org.welvoria.school.mvvm.ui.customeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static and shared by every instance. startCamera sets it and releaseCamera clears it, which
     * is how the static takeAPicture reaches it.
     */
    static Camera mCamera;
    /**
     * Holds the latest capture. It is replaced only when the JPEG callback fires and keeps the
     * previous bitmap until then.
     */
    public static Bitmap mBitmap;

    SurfaceHolder holder;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        // The view registers itself, so the surface lifecycle below drives opening, restarting and
        // releasing the camera.
        holder.addCallback(this);
    }


    /**
     * Returns before mBitmap changes, because the bitmap is set later when the camera delivers the
     * JPEG.
     */
    public static void takeAPicture() {

        // Decodes the captured JPEG into the shared bitmap
        Camera.PictureCallback jpegHandler = (data, iCamera) -> {
            Bitmap bitmapOrig = null;
            BitmapFactory.Options options;

            options = new BitmapFactory.Options();

            bitmapOrig = BitmapFactory.decodeByteArray(data, 0, data.length, options);


            mBitmap = bitmapOrig;
            // The camera stops its preview after takePicture, so it is restarted here to keep the
            // view live.
            iCamera.startPreview();

        };

        // Only the JPEG callback is supplied; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, jpegHandler);
    }


    private void startCamera() {

        try {

            int cameraCount;
            // Stays 0 when no front camera is found. For example, with two back cameras, camera 0
            // is opened.
            int cameraIndex = 0;
            cameraCount = Camera.getNumberOfCameras();
            for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(camIdx, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraIndex = camIdx;

                    break;
                }
            }
            mCamera = Camera.open(cameraIndex);
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
        } catch (Exception error) {
            // Failures are only printed, so mCamera can stay null; resetCamera and releaseCamera
            // then do nothing.
            error.printStackTrace();
        }
    }

    public void resetCamera() {
        if (holder == null)
            return;
        if (holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }
        if (mCamera != null) {
            // stop preview before making changes
            mCamera.stopPreview();

            // start preview with new settings
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }

            Camera.Parameters cp = mCamera.getParameters();
            cp.getSupportedPreviewSizes();

            mCamera.setParameters(cp);
            // surfaceCreated only attaches the display, so the preview first starts here on the
            // first surfaceChanged.
            mCamera.startPreview();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field lets a later surfaceCreated open a fresh camera and turns repeat
            // releases into no-ops.
            mCamera = null;
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startCamera();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

        resetCamera();

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // stop preview and release camera
        releaseCamera();
    }

}
