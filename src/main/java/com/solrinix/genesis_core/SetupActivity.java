/*
 * Validates the host and client code, then registers off the main thread through a
 * ServerConnection built only for this call, since no profile exists yet to build the global one
 * from. The row the server answers becomes a Profile saved for the current app id. On the main
 * thread, GLOBAL_SESSION.ini then reloads that profile, which rebuilds the global connection to
 * the new server. Any error text or exception is shown in a dialog, and the screen stays open.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.ServerConnection;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.Profile;
import com.solrinix.genonlineorders.R;

import org.json.JSONObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * First-run registration: the server's host and the client code are sent to the server, and the
 * profile it answers is stored for the current app id. Success returns Status "0" with RELOAD, so
 * the caller checks the registration again.
 */
public class SetupActivity extends MyAppActivity {
    private EditText edtHost, edtClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
        edtHost = findViewById(R.id.edtHost);
        edtClient = findViewById(R.id.edtClient);
        Button btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(view -> Register());
    }

    void Register() {
        // Both inputs are trimmed, so stray spaces never reach the URL or the request.
        String host = edtHost.getText().toString().trim();
        String client = edtClient.getText().toString().trim();
        if (host.isEmpty()) {
            edtHost.setError("Please Enter The Server...");
            return;
        }
        if (client.isEmpty()) {
            edtClient.setError("Please Enter The Client Code...");
            return;
        }
        // Read once on the main thread, so the request and the saved profile use the same app id.
        String appId = GLOBAL_SESSION.CURRENT_APPID;
        StatusView(true, "Registering...");
        // The protocol is prefixed here, so the host field takes the host alone.
        ServerConnection connection = new ServerConnection("http://" + host + "/");
        Observable.fromCallable(() -> {
            JSONObject row = connection.RegisterDevice(client, appId);
            // A null row means registration failed; the connection's error text is returned for
            // the dialog.
            if (row == null) return connection.ErrorMessage.toString();
            Profile profile = new Profile();
            profile.AppID = appId;
            // ServerCode falls back to the typed client code when the server's row lacks it.
            profile.ServerCode = row.optString("ServerCode", client);
            profile.CompanyName = row.optString("CompanyName");
            profile.Primary_DB_NAME = row.optString("Primary_DB_NAME");
            // Protocol and host are stored apart, matching the way GLOBAL_SESSION joins them back
            // into the server URL.
            profile.ServerProtocol = "http://";
            profile.ServerHost = host;
            // saveProfile replaces any earlier profile of this app id inside one transaction.
            GLOBAL_SESSION.myDB.saveProfile(profile);
            return "";
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> {
                    StatusView(false, "");
                    if (error.isEmpty()) {
                        // Runs after the save, so CurrentProfile and the global connection now
                        // point at the registered server.
                        GLOBAL_SESSION.ini(this, appId);
                        Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        intent.putExtra("RELOAD", "Y");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else ErrorDialog(error);
                }, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }
}
