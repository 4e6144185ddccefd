package com.solrinix.genesis_core.mlkit.vision;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Transparent layer over the camera preview. Nothing is drawn on it here; it is kept so the layout
 * and the camera classes have their overlay.
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
