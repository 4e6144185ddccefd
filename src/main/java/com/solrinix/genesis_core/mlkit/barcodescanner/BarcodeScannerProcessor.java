package com.solrinix.genesis_core.mlkit.barcodescanner;

import android.content.Context;
import android.util.Log;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

/**
 * Runs ML Kit barcode scanning on camera frames and reports each decoded barcode to
 * OnResultCallback on the main thread. One frame is in the detector at a time; frames that
 * arrive meanwhile are dropped.
 */
public class BarcodeScannerProcessor {
    private static final String TAG = "BarcodeProcessor";

    private final BarcodeScanner barcodeScanner;
    private OnResultCallback onResultCallback;
    private boolean processing = false;
    private boolean stopped = false;

    /**
     * zoomCallback may be null; when set, ML Kit suggests zoom ratios through it.
     */
    public BarcodeScannerProcessor(Context context, ZoomSuggestionOptions.ZoomCallback zoomCallback) {
        // ML Kit's init provider normally does this at app start; a host that does not run
        // manifest providers (Robolectric) needs it here. It does nothing when already done.
        MlKitContext.initializeIfNeeded(context.getApplicationContext());
        BarcodeScannerOptions.Builder builder = new BarcodeScannerOptions.Builder();
        if (zoomCallback != null)
            builder.setZoomSuggestionOptions(new ZoomSuggestionOptions.Builder(zoomCallback).build());
        barcodeScanner = BarcodeScanning.getClient(builder.build());
    }

    public void setOnResultCallback(OnResultCallback onResultCallback) {
        this.onResultCallback = onResultCallback;
    }

    /**
     * One NV21 preview frame from CameraSource, on the main thread. rotation is in degrees.
     */
    public void processFrame(byte[] data, int width, int height, int rotation) {
        if (stopped || processing) return;
        processing = true;
        try {
            // Task listeners without an executor run on the main thread.
            barcodeScanner.process(InputImage.fromByteArray(data, width, height, rotation, InputImage.IMAGE_FORMAT_NV21))
                    .addOnSuccessListener(barcodes -> {
                        if (stopped) return;
                        for (Barcode result : barcodes) {
                            String barcode = result.getRawValue();
                            if (onResultCallback != null)
                                onResultCallback.onResult(result, barcode == null ? "" : barcode, result.getFormat());
                        }
                    })
                    .addOnFailureListener(e -> Log.e(TAG, "Barcode detection failed", e))
                    .addOnCompleteListener(task -> processing = false);
        } catch (RuntimeException e) {
            processing = false;
            Log.e(TAG, "Frame not processed", e);
        }
    }

    /**
     * Closes the scanner; later frames and pending results are dropped.
     */
    public void stop() {
        if (stopped) return;
        stopped = true;
        barcodeScanner.close();
    }

    /**
     * One decoded barcode: the ML Kit result, its raw value ("" when it has none) and its format.
     */
    public interface OnResultCallback {
        void onResult(Barcode result, String barcode, int format);
    }
}
