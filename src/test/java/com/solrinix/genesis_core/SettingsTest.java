/*
 * Drives the real launch path to an open order and its Settings screen, then checks what Save and
 * Reset leave behind. settings() signs in, waits for the order header before opening the document
 * menu, and keeps the order so results can be handed back to it. One test saves two checkboxes and
 * reloads the global settings to see them persist. The other resets and checks that a later order
 * by another account starts with an empty trolley.
 */
package com.solrinix.genesis_core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.mlkit.vision.preference.PreferenceUtils;
import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;
import com.solrinix.genonlineorders.control.SQLliteDB;
import com.solrinix.genonlineorders.view.PlaceOrderActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {
    /**
     * Receives the settings result and serves as the Context for later checks.
     */
    private PlaceOrderActivity order;

    /** Signs ACC001 in, starts a new order and opens Settings from the order's document menu. */
    private SettingsActivity settings() {
        MainActivity main = signedIn("ACC001", "pass1");
        main.findViewById(R.id.btnNewOrder).performClick();
        order = started(main, PlaceOrderActivity.class).get();
        // The order loads in the background; the menu is opened only once the header shows
        // "Order".
        waitFor(() -> ((TextView) order.findViewById(R.id.txtHeader)).getText().toString().contains("Order"));
        order.findViewById(R.id.btnEdit).performClick();
        // The document menu is the dialog opened by btnEdit.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSettings).performClick();
        return started(order, SettingsActivity.class).get();
    }

    @Test
    public void scannerSoundOffIsSavedAndReadBack() {
        SettingsActivity settings = settings();
        CheckBox sound = settings.findViewById(R.id.chkScannerSound);
        // Sound starts on, so unchecking it is a real change.
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        ((CheckBox) settings.findViewById(R.id.chkAutoZoom)).setChecked(true);
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(settings.isFinishing());
        // Save finishes with Status "xx".
        assertEquals("xx", shadowOf(settings).getResultIntent().getStringExtra("Status"));
        returnResult(order, settings);

        // Sound is forced back on and SETTINGS cleared, so the next assertion holds only if ini
        // reads the saved false back.
        GLOBAL_SESSION.SCANNER_SoundEffect = true;
        GLOBAL_SESSION.SETTINGS.clear();
        GLOBAL_SESSION.ini(order, "genOnlineOrders");
        assertFalse(GLOBAL_SESSION.SCANNER_SoundEffect);
        assertTrue(PreferenceUtils.shouldEnableAutoZoom(order));
    }

    @Test
    public void resetLeadsBackToSetupWithAnEmptyTrolley() {
        SettingsActivity settings = settings();
        // Waits until the trolley has lines, so the empty check after the reset means something.
        waitFor(() -> !new SQLliteDB(order).getTrolleyItems("DESC", false).isEmpty()); // ACC001's last-bought stock
        settings.findViewById(R.id.btnReset).performClick();
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // Reset restarts the app at SplashActivity.
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        returnResult(order, settings);
        // Receiving the reset result also closes the order.
        assertTrue(order.isFinishing());

        // The next start asks for setup again and for a sign-in (signedIn() expects both); another
        // debtor's new order then opens with nothing of the last one's.
        MainActivity main = signedIn("ACC002", "pass2");
        main.findViewById(R.id.btnNewOrder).performClick();
        PlaceOrderActivity next = started(main, PlaceOrderActivity.class).get();
        waitFor(() -> ((TextView) next.findViewById(R.id.txtHeader)).getText().toString().contains("Order"));
        // Read through the new order's context after the second sign-in.
        assertTrue(new SQLliteDB(next).getTrolleyItems("DESC", false).isEmpty());
    }
}
