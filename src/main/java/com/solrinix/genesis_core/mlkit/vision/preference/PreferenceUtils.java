package com.solrinix.genesis_core.mlkit.vision.preference;

import android.content.Context;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;

/**
 * Camera scanning preferences, read from the app settings (GLOBAL_SESSION.SETTINGS).
 */
public class PreferenceUtils {

    /**
     * True when the auto-zoom setting is "Y".
     */
    public static boolean shouldEnableAutoZoom(Context context) {
        return "Y".equalsIgnoreCase(GLOBAL_SESSION.SETTINGS.get(GLOBAL_SESSION.SETTING_AUTO_ZOOM));
    }
}
