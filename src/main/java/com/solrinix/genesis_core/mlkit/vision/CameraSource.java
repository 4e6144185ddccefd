package com.solrinix.genesis_core.mlkit.vision;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.solrinix.genesis_core.mlkit.barcodescanner.BarcodeScannerProcessor;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the device camera (android.hardware.Camera): opens the camera of the chosen facing, shows
 * its preview on a surface and hands each NV21 preview frame to the frame processor. The preview
 * callback runs on the thread that started the camera (the main thread).
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final int CAMERA_FACING_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /** Preview size asked for; the nearest supported size is used. */
    private static final int REQUESTED_WIDTH = 1280, REQUESTED_HEIGHT = 720;

    private final Activity activity;
    private Camera camera;
    private int facing = CAMERA_FACING_BACK;
    private volatile BarcodeScannerProcessor frameProcessor;

    /**
     * The overlay draws nothing here, so it is not kept.
     */
    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
    }

    /**
     * Takes effect at the next start.
     */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    /**
     * Sets the largest camera zoom step not above zoomRatio. Returns false when the camera is not
     * running or has no zoom.
     */
    public synchronized boolean setZoom(float zoomRatio) {
        if (camera == null) return false;
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) return false;
        // Ratios are in hundredths, ascending; index 0 is 1x.
        List<Integer> ratios = parameters.getZoomRatios();
        int zoom = 0;
        for (int i = 0; i < ratios.size(); i++) {
            if (ratios.get(i) <= zoomRatio * 100) zoom = i;
        }
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Replaces the frame processor and stops the previous one.
     */
    public void setMachineLearningFrameProcessor(BarcodeScannerProcessor processor) {
        BarcodeScannerProcessor old = frameProcessor;
        frameProcessor = processor;
        if (old != null && old != processor) old.stop();
    }

    /**
     * Stops the camera and the frame processor.
     */
    public void release() {
        stop();
        setMachineLearningFrameProcessor(null);
    }

    /**
     * Opens the camera and starts its preview on holder; does nothing when it already runs.
     */
    synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) return;

        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) throw new IOException("Could not find requested camera.");

        Camera c = null;
        try {
            c = Camera.open(cameraId);
            Camera.Parameters parameters = c.getParameters();
            Camera.Size size = parameters.getSupportedPreviewSizes().get(0);
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                if (Math.abs(s.width * s.height - REQUESTED_WIDTH * REQUESTED_HEIGHT) < Math.abs(size.width * size.height - REQUESTED_WIDTH * REQUESTED_HEIGHT))
                    size = s;
            }
            parameters.setPreviewSize(size.width, size.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            c.setParameters(parameters);

            // Frame rotation for the detector and display rotation for the preview, from the
            // sensor orientation and the screen rotation (Surface.ROTATION_* is 0..3).
            int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            int rotation;
            if (info.facing == CAMERA_FACING_FRONT) {
                rotation = (info.orientation + degrees) % 360;
                c.setDisplayOrientation((360 - rotation) % 360);
            } else {
                rotation = (info.orientation - degrees + 360) % 360;
                c.setDisplayOrientation(rotation);
            }

            final int width = size.width, height = size.height, frameRotation = rotation;
            c.setPreviewCallback((data, cam) -> {
                BarcodeScannerProcessor processor = frameProcessor;
                if (processor != null) processor.processFrame(data, width, height, frameRotation);
            });
            c.setPreviewDisplay(holder);
            c.startPreview();
        } catch (IOException | RuntimeException e) {
            if (c != null) c.release();
            throw new IOException("Could not start camera: " + e.getMessage(), e);
        }
        camera = c;
    }

    /**
     * Stops the preview and frees the camera; the frame processor is kept.
     */
    synchronized void stop() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
