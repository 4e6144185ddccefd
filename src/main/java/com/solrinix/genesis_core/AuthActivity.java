/*
 * Checks that both fields are filled, then signs in off the main thread. DebtorLogin returns a
 * row, and every key of that row is copied as text into the preferences named after app_name,
 * along with APP_ID. The global identity is then set from the same row, and the parameters are
 * fetched. The callable returns ErrorMessage's text, so an empty string means success and any
 * other text, or any thrown exception, is shown in a dialog.
 */
package com.solrinix.genesis_core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genonlineorders.R;

import org.json.JSONObject;

import java.util.Iterator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Signs a debtor account in. The server's session row is stored in the preferences under its own
 * keys (the LOCAL_SESSION fields), the parameters are downloaded, and Status "0" is returned. A
 * failed sign-in shows the server's message and stays. The caller's BY_PASS_LIC flag has nothing to
 * bypass here: this app has no licence check.
 */
public class AuthActivity extends MyAppActivity {
    private EditText edtAccount, edtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth);
        edtAccount = findViewById(R.id.edtAccount);
        edtPassword = findViewById(R.id.edtPassword);
        Button btnSignIn = findViewById(R.id.btnSignIn);
        btnSignIn.setOnClickListener(view -> SignIn());
    }

    void SignIn() {
        // The account is trimmed but the password is taken as typed, so leading or trailing spaces
        // in it are sent.
        String account = edtAccount.getText().toString().trim();
        String password = edtPassword.getText().toString();
        if (account.isEmpty()) {
            edtAccount.setError("Please Enter Something...");
            return;
        }
        if (password.isEmpty()) {
            edtPassword.setError("Please Enter Something...");
            return;
        }
        // Read once on the main thread, so the stored APP_ID and SetAuth get the same value.
        String appId = GLOBAL_SESSION.CURRENT_APPID;
        // Both subscribe branches hide this status again before acting on the outcome.
        StatusView(true, "Signing In...");
        Observable.fromCallable(() -> {
            JSONObject row = GLOBAL_SESSION.connection.DebtorLogin(account, password);
            // A null row means the login failed; the connection's error text is returned for the
            // subscriber to show.
            if (row == null) return GLOBAL_SESSION.connection.ErrorMessage.toString();
            SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
            // Keys already in the preferences but absent from this row are left as they were.
            for (Iterator<String> keys = row.keys(); keys.hasNext(); ) {
                String key = keys.next();
                editor.putString(key, row.optString(key));
            }
            editor.putString("APP_ID", appId);
            editor.commit();
            // The module is fixed as "OCO"; a key missing from the row becomes an empty string.
            GLOBAL_SESSION.SetAuth(appId, "OCO", row.optString("USERCODE"), row.optString("USERID"), row.optString("CO"), row.optString("BRANCH"));
            // Runs after the row is stored and the identity is set; its outcome is read only
            // through ErrorMessage on the next line.
            GLOBAL_SESSION.connection.GetParameters();
            return GLOBAL_SESSION.connection.ErrorMessage.toString();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(error -> {
                    StatusView(false, "");
                    // An empty text is success: the caller gets RESULT_OK with Status "0" and this
                    // screen closes.
                    if (error.isEmpty()) {
                        Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        setResult(RESULT_OK, intent);
                        finish();
                    } else ErrorDialog(error);
                }, e -> {
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }
}
