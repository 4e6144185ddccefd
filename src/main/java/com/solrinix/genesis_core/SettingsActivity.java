package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.control.SQLliteDB;

/**
 * This install's settings: the scanner sound and the camera auto zoom. Save stores them and returns
 * Status "xx", so the caller reloads its globals. With SHOW_RESET, Reset removes this install's
 * registration, sign-in and open document and restarts the app at its entry screen, which then
 * leads to setup.
 */
public class SettingsActivity extends MyAppActivity {
    private CheckBox chkScannerSound, chkAutoZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (GLOBAL_SESSION.myDB == null) GLOBAL_SESSION.ini(this, GLOBAL_SESSION.CURRENT_APPID);

        String usercode = getIntent().getStringExtra("USERCODE");
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Html.fromHtml("Settings" + (usercode == null || usercode.isEmpty() ? "" : " (<b>" + usercode + "</b>)")));

        chkScannerSound = findViewById(R.id.chkScannerSound);
        chkAutoZoom = findViewById(R.id.chkAutoZoom);
        // Same defaults as GLOBAL_SESSION.ini: sound on, auto zoom off.
        chkScannerSound.setChecked(!Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, GLOBAL_SESSION.SETTING_SCANNER_SOUND).equalsIgnoreCase("N"));
        chkAutoZoom.setChecked(Utils.Number_Map_String(GLOBAL_SESSION.SETTINGS, GLOBAL_SESSION.SETTING_AUTO_ZOOM).equalsIgnoreCase("Y"));

        Button btnSave = findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view -> Save());
        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setVisibility(getIntent().getBooleanExtra("SHOW_RESET", false) ? View.VISIBLE : View.GONE);
        btnReset.setOnClickListener(view -> Reset());
    }

    void Save() {
        try {
            GLOBAL_SESSION.myDB.setSetting(GLOBAL_SESSION.SETTING_SCANNER_SOUND, chkScannerSound.isChecked() ? "Y" : "N");
            GLOBAL_SESSION.myDB.setSetting(GLOBAL_SESSION.SETTING_AUTO_ZOOM, chkAutoZoom.isChecked() ? "Y" : "N");
            GLOBAL_SESSION.ini(this, GLOBAL_SESSION.CURRENT_APPID);
            Intent intent = new Intent();
            intent.putExtra("Status", "xx");
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Removes the registered profile, the stored sign-in and the trolley, then starts the entry
     * screen in a new task. The caller is told "x" (close), for when the task is not cleared.
     */
    void Reset() {
        try {
            String appId = GLOBAL_SESSION.CURRENT_APPID;
            GLOBAL_SESSION.myDB.deleteProfile(appId);
            getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit().clear().commit();
            new SQLliteDB(this).clearTrolley();
            GLOBAL_SESSION.ini(this, appId);
            Intent result = new Intent();
            result.putExtra("Status", "x");
            setResult(RESULT_OK, result);
            Intent intent = bindingClass != null ? new Intent(this, bindingClass) : getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
            finish();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }
}
