/*
 * Startup screen that decides where the app goes next: it stores the sign-in context in
 * GLOBAL_SESSION, adds a launcher shortcut once, then routes through Refresh and CheckUser to
 * MainActivity, SetupActivity or AuthActivity. On Android 6.0 and later, routing waits for the
 * permission result handler, and below that it starts at once. Screens opened through
 * launchActivity report back with Status, Message, MSG and RELOAD extras, and the callback uses
 * them to re-route, close or reopen sign-in. The fields session and curActivity are refreshed in
 * onCreate, onResume and the callbacks, and they are shared by all of these paths.
 */
package com.solrinix.genonlineorders;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.solrinix.genesis_core.AuthActivity;
import com.solrinix.genesis_core.SetupActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;

import java.util.Objects;

public class SplashActivity extends MyAppActivity {

    /**
     * Module code passed to GLOBAL_SESSION.SetAuth and to Utils.isSigned, so the sign-in check is
     * scoped to this module.
     */
    private final String MODULE = "OCO";
    /**
     * Application id used to initialise GLOBAL_SESSION and to ask Utils.is_registerd whether setup
     * has been done.
     */
    private final String APPID = "genOnlineOrders";

    /**
     * Re-initialises the global session for APPID against the current activity; it is called
     * before every registration check so the check runs on a fresh session.
     */
    void DBini() {
        GLOBAL_SESSION.ini(curActivity, APPID);
    }

    private LOCAL_SESSION session;
    /**
     * Set in onCreate and onResume and read from the result and dialog callbacks, which use it to
     * finish this screen.
     */
    private MyAppActivity curActivity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is added, so this has to
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            // The auth context is pushed from the stored session before DBini, so initialisation
            // sees the current user, company and branch.
            GLOBAL_SESSION.SetAuth(APPID, MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);

            DBini();
            // The shortcut is added only while the session reports ICON_CREATED as false; the flag
            // is then written to the preferences file named after app_name.
            if (!session.ICON_CREATED) {
                Utils.addShortcut(this, SplashActivity.class, getResources().getString(R.string.app_name), R.mipmap.ic_launcher);

                SharedPreferences myPreference = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor mEditor = myPreference.edit();
                mEditor.putBoolean("ICON_CREATED", true);
                // commit writes synchronously, so the flag is stored before routing continues.
                mEditor.commit();
            }
            // On Android 6.0 and later, Refresh is not called here; routing resumes from
            // onRequestPermissionsResult. Older versions grant permissions at install time and
            // route immediately.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Utils.workPermissions(SplashActivity.this, new String[]{Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_NETWORK_STATE});
            } else {
                Refresh();
            }
            RunInApp_Update();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(SplashActivity.this, "Splash: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            curActivity = this;
            // The session and global connection are rebuilt on every resume, including each return
            // from a screen launched by launchActivity.
            session = new LOCAL_SESSION(this);
            DBini();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(SplashActivity.this, "[onResume]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Routes by registration state: a registered app goes on to the sign-in check, otherwise
     * SetupActivity opens and its result comes back to the launchActivity callback.
     */
    private void Refresh() {
        DBini();
        if (Utils.is_registerd(APPID)) {
            CheckUser();
        } else {
            try {
                Intent intent = new Intent(this, SetupActivity.class);
                launchActivity.launch(intent);
            } catch (Exception e) {
                e.fillInStackTrace();
                Toast.makeText(this, "[Refresh]" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * A signed-in user gets the auth context set again and opens MainActivity; finishing the
     * splash keeps it out of the back stack. Otherwise AuthActivity opens with BY_PASS_LIC set to
     * "Y".
     */
    void CheckUser() {
        session = new LOCAL_SESSION(curActivity);
        if (Utils.isSigned(session, MODULE)) {
            GLOBAL_SESSION.SetAuth(APPID, MODULE, session.USERCODE, session.USERID, session.CO, session.BRANCH);
            Intent newIntent = new Intent(this, MainActivity.class);
            startActivity(newIntent);
            finish();
        } else {
            Intent intent = new Intent(this, AuthActivity.class);
            intent.putExtra("BY_PASS_LIC", "Y");
            launchActivity.launch(intent);
        }
    }

    /**
     * Registered as a field initialiser because an activity-result launcher has to be registered
     * before the activity reaches the started state.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    session = new LOCAL_SESSION(curActivity);
                    // Results other than RESULT_OK, such as the user backing out, do nothing and
                    // leave the splash showing.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (null != data) {
                            Bundle bundle = data.getExtras();
                            String STATUS = "";
                            String MSG = "";
                            String RELOAD = "";
                            if (bundle != null) {
                                if (bundle.containsKey("RELOAD")) {
                                    RELOAD = bundle.getString("RELOAD");
                                }
                                if (bundle.containsKey("Status")) {
                                    STATUS = bundle.getString("Status");
                                }
                                if (bundle.containsKey("Message")) {
                                    MSG = bundle.getString("Message");
                                }
                                // When both "Message" and "MSG" are present, "MSG" wins because it
                                // is read last.
                                if (bundle.containsKey("MSG")) {
                                    MSG = bundle.getString("MSG");
                                }
                            }

                            // React to the status reported by the setup / auth screens
                            switch (Objects.requireNonNull(STATUS).trim().toUpperCase()) {
                                // The status is trimmed and upper-cased first, so " x " matches
                                // "X"; a missing or unknown status falls through every case and
                                // nothing happens.
                                case "0":
                                    // Status "0" with any non-empty RELOAD, for example "Y",
                                    // reruns the full registration check; without RELOAD it goes
                                    // straight to the sign-in check.
                                    if (!Objects.requireNonNull(RELOAD).isEmpty()) {
                                        Refresh();
                                    } else {
                                        CheckUser();
                                    }
                                    break;
                                // Status "1" shows MSG and closes the screen whether the dialog
                                // closes or fails; without a message it closes at once.
                                case "1":
                                    if (!Objects.requireNonNull(MSG).isEmpty()) {
                                        ErrorDialog(MSG, new DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                curActivity.finish();
                                            }
                                        });
                                    } else {
                                        curActivity.finish();
                                    }
                                    break;
                                case "X":
                                    curActivity.finish();
                                    break;
                                // Status "XX" repeats the Refresh routing inline: re-initialise,
                                // then either check the user or reopen setup.
                                case "XX":
                                    DBini();
                                    if (Utils.is_registerd(APPID)) {
                                        CheckUser();
                                    } else {
                                        try {
                                            Intent intent = new Intent(SplashActivity.this, SetupActivity.class);
                                            launchActivity.launch(intent);
                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                            Toast.makeText(SplashActivity.this, "Button OK: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    break;
                                // Status "Z" reopens the sign-in screen, and its result comes back
                                // through this same callback.
                                case "Z":
                                    Intent intent = new Intent(curActivity, AuthActivity.class);
                                    intent.putExtra("BY_PASS_LIC", "Y");
                                    launchActivity.launch(intent);
                                    break;
                            }
                        }
                    }
                }
            });

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. Each denied permission becomes a numbered HTML line, for
        // example "1 - <b>android.permission.INTERNET</b><br>". An empty grantResults array leaves
        // allGranted true and routing continues.
        if (requestCode == 1) {
            try {
                boolean allGranted = true;
                StringBuilder msg = new StringBuilder();
                int denied = 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        denied++;
                        msg.append(denied).append(" - <b>").append(permissions[i]).append("</b><br>");
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    Refresh();
                } else {
                    // The message lists only the denied permissions, numbered in order. Closing
                    // the dialog opens this app's system settings page so they can be granted,
                    // then ends the splash.
                    ErrorDialog("<h2><font color='#ff0000'>Permission Required!</font></h2><br/>" + msg, new DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", SplashActivity.this.getPackageName(), null);
                            intent.setData(uri);
                            SplashActivity.this.startActivity(intent);
                            curActivity.finish();
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
                }
            } catch (Exception e) {
                // Any exception while handling the result is shown in a dialog, and routing does
                // not continue.
                ErrorDialog(e.getMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
