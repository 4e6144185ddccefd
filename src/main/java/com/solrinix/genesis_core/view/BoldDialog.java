package com.solrinix.genesis_core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without a title, placed at the given gravity and as wide as the screen less a margin.
 * The content layout is set by the caller with setContentView and may be replaced on reuse.
 */
public class BoldDialog extends Dialog {
    private final int gravity;

    public BoldDialog(Context context, int gravity) {
        super(context);
        this.gravity = gravity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here, after the content is installed, because installing the decor resets the
        // window size. The inset is the margin round the dialog.
        Window window = getWindow();
        if (window != null) {
            int margin = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
            window.setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.WHITE), margin));
            window.setGravity(gravity);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
