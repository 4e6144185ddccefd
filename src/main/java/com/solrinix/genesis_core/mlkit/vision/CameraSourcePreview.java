/*
 * Shows the camera preview in a view group and holds off starting the camera until its surface
 * exists. start stores the CameraSource and marks a pending request, and the surface callback
 * marks the surface as ready. Whichever comes second calls startIfReady, which starts the camera
 * on the surface holder and then clears the request, so a later surfaceCreated does not start it
 * again. stop hands off to the CameraSource, which keeps its frame processor.
 */
package com.solrinix.genesis_core.mlkit.vision;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Holds the SurfaceView that shows the camera preview. Every child (the SurfaceView, then any
 * child from the layout such as the GraphicOverlay) fills this view. The camera starts once both a
 * start was asked for and the surface exists, whichever comes last.
 */
public class CameraSourcePreview extends ViewGroup {
    private static final String TAG = "CameraSourcePreview";

    private final SurfaceView surfaceView;
    private CameraSource cameraSource;
    /**
     * Cleared only after cameraSource.start returns, so a failed start stays pending and the next
     * surfaceCreated tries again.
     */
    private boolean startRequested = false;
    private boolean surfaceAvailable = false;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceAvailable = true;
                try {
                    // A surface callback cannot throw IOException, so the failure is only logged.
                    startIfReady();
                } catch (IOException e) {
                    Log.e(TAG, "Could not start camera source.", e);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Only the flag changes here; a running camera is left for stop() to release.
                surfaceAvailable = false;
            }
        });
        addView(surfaceView);
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        // A null source clears any pending request, so startIfReady never calls start on null.
        startRequested = cameraSource != null;
        startIfReady();
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child is forced to exactly this view's size; a 1080x1920 preview makes both the
        // SurfaceView and the overlay 1080x1920.
        int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child positions are relative to this view, so each child spans from (0,0) to this
            // view's width and height.
            getChildAt(i).layout(0, 0, right - left, bottom - top);
        }
    }
}
