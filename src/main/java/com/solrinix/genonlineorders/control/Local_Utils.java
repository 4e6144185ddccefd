package com.solrinix.genonlineorders.control;

import android.content.Context;

import com.solrinix.genesis_core.control.Utils;

/**
 * Small helpers of this app.
 */
public class Local_Utils {

    /** The app's version name, the same value as Utils.getMyVersion. */
    public static String getMyVersion(Context context) {
        return Utils.getMyVersion(context);
    }
}
