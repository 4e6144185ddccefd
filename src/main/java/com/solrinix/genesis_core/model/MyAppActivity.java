package com.solrinix.genesis_core.model;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Base of every screen: the entry-screen binding, the error, success and blocking dialogs, the busy
 * overlay, hardware scanner input and the in-app update check.
 */
public class MyAppActivity extends AppCompatActivity {

    /**
     * Callback of ErrorDialog: onClose runs when the dialog is dismissed.
     */
    public interface DialogListenerCallback {
        void onClose();

        void onError(Throwable throwable);
    }

    /**
     * Receives each code a hardware (keyboard-wedge) scanner types, when no text field has focus.
     */
    public interface OnScanListner {
        void onScan(String barcode, String note);
    }

    /**
     * The entry screen, the one the app restarts from.
     */
    protected static Class<?> bindingClass;

    public Dialog msgDialog;

    private View statusView;
    private TextView statusText;
    private OnScanListner scanListner;
    private final StringBuilder scanBuffer = new StringBuilder();

    /**
     * Registers the entry screen. It runs before the subclass sets its own fields.
     */
    public void Binding(Class<?> entryScreen) {
        bindingClass = entryScreen;
    }

    public void ErrorDialog(String html) {
        ErrorDialog(html, null);
    }

    public void ErrorDialog(String html, DialogListenerCallback callback) {
        ShowDialog("Error", html, false, callback);
    }

    public void SuccessDialog(String html) {
        ShowDialog("Success", html, false, null);
    }

    /**
     * A coded error that the screen cannot go on from: closing it closes the screen.
     */
    public void FatalError(String code, String message) {
        FatalError(code, message, false);
    }

    /**
     * A coded error; with stay true the screen stays open once it is closed.
     */
    public void FatalError(String code, String message, boolean stay) {
        ShowDialog("Error", "<b>" + code + "</b><br>" + (message == null ? "" : message), false, stay ? null : new DialogListenerCallback() {
            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    public void FatalError(String message, boolean stay) {
        FatalError("", message, stay);
    }

    /**
     * An error dialog that Back and a touch outside cannot close; with cancelable true they can.
     */
    public void BlockDialog(String message, boolean cancelable) {
        ShowDialog("Error", message, !cancelable, null);
    }

    private void ShowDialog(String title, String html, boolean block, DialogListenerCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(Html.fromHtml(html == null ? "" : html))
                .setPositiveButton("OK", null)
                .create();
        dialog.setCancelable(!block);
        if (callback != null) dialog.setOnDismissListener(d -> callback.onClose());
        dialog.show();
    }

    /**
     * Builds the busy overlay over the content view once; later calls do nothing.
     */
    public void loadStatus_Controls() {
        if (statusView != null) return;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.argb(200, 255, 255, 255));
        box.setClickable(true);
        box.addView(new ProgressBar(this));
        statusText = new TextView(this);
        statusText.setTextColor(Color.BLACK);
        statusText.setGravity(Gravity.CENTER);
        box.addView(statusText);
        box.setVisibility(View.GONE);
        ((ViewGroup) findViewById(android.R.id.content)).addView(box, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        statusView = box;
    }

    /**
     * Shows or hides the busy overlay with an HTML caption. Main thread only.
     */
    public void StatusView(boolean show, String html) {
        loadStatus_Controls();
        statusText.setText(Html.fromHtml(html == null ? "" : html));
        statusView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) statusView.bringToFront();
    }

    /**
     * Changes the overlay caption from any thread.
     */
    public void publishStatus(String html) {
        runOnUiThread(() -> {
            loadStatus_Controls();
            statusText.setText(Html.fromHtml(html == null ? "" : html));
        });
    }

    public void setOnScanListner(OnScanListner listner) {
        scanListner = listner;
    }

    /**
     * A keyboard-wedge scanner types the code and Enter. While no text field has focus those keys
     * are collected here and the code goes to the scan listener.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (scanListner != null && event.getAction() == KeyEvent.ACTION_DOWN && !(getCurrentFocus() instanceof EditText)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && scanBuffer.length() > 0) {
                String code = scanBuffer.toString();
                scanBuffer.setLength(0);
                scanListner.onScan(code, "");
                return true;
            }
            int ch = event.getUnicodeChar();
            if (ch > 32) {
                scanBuffer.append((char) ch);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Asks Play for an update and starts the immediate flow when one is available. Without Play
     * (or off-device) the request fails and nothing happens.
     */
    public void RunInApp_Update() {
        try {
            AppUpdateManager manager = AppUpdateManagerFactory.create(this);
            manager.getAppUpdateInfo().addOnSuccessListener(info -> {
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                    try {
                        manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, this, 2);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
