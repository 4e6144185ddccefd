/*
 * Shows the signed-in debtor's account, contact and address details and lets the user change their
 * password. onCreate makes sure the global session has a database profile, then wires the status,
 * header, footer and main controls, and the last of these starts SetupPage. SetupPage loads
 * parameters and the debtor on an IO thread, stores the debtor in a field, and fills the edit
 * boxes on the main thread. A password change is validated on the main thread before
 * PasswordChange sends it in the background. Both background jobs hand back a SparseArray with a
 * status at key 0 and a message at key 1, where "0" means success. While the screen is resumed, a
 * broadcast receiver and NetworkCheckService keep the cloud icon in step with server reachability.
 */
package com.solrinix.genonlineorders.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;
import com.solrinix.genonlineorders.control.Local_Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

public class MyDetailsActivity extends MyAppActivity {
    /**
     * Written by SetupPage's background callable and read by RefreshMethod on the main thread once
     * onNext arrives; while it is still null, RefreshMethod leaves every field untouched.
     */
    private DEBMaster debtor;
    private LOCAL_SESSION session;
    TextView txtFooter;
    /**
     * Assigned to this in onCreate before any loader runs, because DB_INI, the header code, the
     * receiver and both background callables dereference it.
     */
    private MyAppActivity curActivity = null;

    /**
     * Assigned in loadHeader_Controls; the receiver later swaps its drawable, so the header must
     * be loaded before onResume registers the receiver.
     */
    private ImageView imgLogo;

    //privacy
    private TextInputEditText edtOldPass,edtNewPass,edtConfirmPass;



    //details
    private TextInputEditText edtAccount,
            edtName,edtIDNo,edtContact,
            edtCellPhone,edtEmail,edtAddress1,
            edtAddress2,edtAddress3,edtAddress4;

    /**
     * Acts only on the "network_status" action, matched case-insensitively, and reads the
     * server_reachable extra with a default of false, so a broadcast without that extra shows the
     * crossed-out cloud.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                if (intent != null && intent.getAction() != null) {

                    if (intent.getAction().equalsIgnoreCase("network_status")) {

                        boolean serverReachable = intent.getBooleanExtra("server_reachable", false);

                        if (serverReachable) {
                            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                        } else {
                            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                        }

                    }
                }
            } catch (Exception e) {
                // Any failure while swapping the icon is swallowed, so the icon keeps whatever
                // drawable it had.
                e.fillInStackTrace();
            }
        }
    };

    /**
     * The power button and the back key both end here, closing this screen.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Reinitialises the global session only when there is no profile or its primary database name
     * is null or empty; otherwise it does nothing, so repeated calls are cheap. It reads
     * session.APP_ID and session.USERCODE, so the session must be created first.
     */
    void DB_INI() {
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    void loadFooter_Controls() {
        this.txtFooter = findViewById(R.id.txtFooter);
    }

    void loadHeader_Controls() {
        TextView txtHeader = findViewById(R.id.txtHeader);
        String sHeader = "My Details";
        txtHeader.setText(Html.fromHtml(sHeader));

        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(view -> Out());
        this.imgLogo = findViewById(R.id.imgLogo);
        // The first icon comes from a local connectivity check; broadcasts from
        // NetworkCheckService then replace it based on server reachability.
        boolean networkConnected = Utils.isNetworkConnected(curActivity);
        if (networkConnected) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
    }




    /**
     * Copies the debtor's fields into the matching edit boxes, using the four business address
     * lines for the address boxes; with no debtor loaded it does nothing.
     */
    void RefreshMethod(){
        if(this.debtor!=null){
            edtAccount.setText(this.debtor.Account);
            edtName.setText(this.debtor.Name);
            edtIDNo.setText(this.debtor.IdNo);
            edtContact.setText(this.debtor.Contact);
            edtCellPhone.setText(this.debtor.CellPhone);
            edtEmail.setText(this.debtor.Email);
            edtAddress1.setText(this.debtor.BusAddress1);
            edtAddress2.setText(this.debtor.BusAddress2);
            edtAddress3.setText(this.debtor.BusAddress3);
            edtAddress4.setText(this.debtor.BusAddress4);
        }
    }

    /**
     * All edit boxes are bound before SetupPage runs, because its result handler calls
     * RefreshMethod, which writes into them.
     */
    void loadMain_Controls(){
        //Privacy
        edtOldPass = findViewById(R.id.edtOldPass);
        this.edtNewPass = findViewById(R.id.edtNewPass);
        this.edtConfirmPass = findViewById(R.id.edtConfirmPass);
        Button btnOk = findViewById(R.id.btnOk_Security);
        btnOk.setOnClickListener(view -> ChangePassword());



        //Details
        this.edtAccount = findViewById(R.id.edtAccount);
        this.edtName = findViewById(R.id.edtName);
        this.edtIDNo = findViewById(R.id.edtIDNo);
        this.edtContact = findViewById(R.id.edtContact);
        this.edtCellPhone = findViewById(R.id.edtCellPhone);
        this.edtEmail = findViewById(R.id.edtEmail);
        this.edtAddress1 = findViewById(R.id.edtAddress1);
        this.edtAddress2 = findViewById(R.id.edtAddress2);
        this.edtAddress3 = findViewById(R.id.edtAddress3);
        this.edtAddress4 = findViewById(R.id.edtAddress4);

        SetupPage();
    }

    /**
     * Checks old, new and confirm fields in that order, then whether new and confirm match; the
     * first failure marks that field, focuses it and stops. For example, old "a", new "b" and
     * confirm "c" pass the empty checks but fail the match, so only the confirm field shows an
     * error.
     */
    void ChangePassword(){
        try{




            // Errors from the previous attempt are cleared first so that only the current failure
            // is shown.
            edtOldPass.setError(null);
            this.edtNewPass.setError(null);
            this.edtConfirmPass.setError(null);




            // If a field's text were null, requireNonNull would throw here and the catch below
            // would report it through FatalError.
            String sOldPass = Objects.requireNonNull(edtOldPass.getText()).toString();
            String sNewPass = Objects.requireNonNull(this.edtNewPass.getText()).toString();
            String sConfirmPass = Objects.requireNonNull(this.edtConfirmPass.getText()).toString();

            if(sOldPass.isEmpty()){
                edtOldPass.setError("Please Enter Something...");
                edtOldPass.requestFocus();
                return;
            }

            if(sNewPass.isEmpty()){
                edtNewPass.setError("Please Enter Something...");
                edtNewPass.requestFocus();
                return;
            }

            if(sConfirmPass.isEmpty()){
                edtConfirmPass.setError("Please Enter Something...");
                edtConfirmPass.requestFocus();
                return;
            }

            if(!sNewPass.equals(sConfirmPass)){
                edtConfirmPass.setError("Please Enter Matching Passwords...");
                edtConfirmPass.requestFocus();
                return;
            }





            // PasswordChange immediately replaces this status text with its own "Please Wait...".
            StatusView(true,"Changing....");
            PasswordChange(sOldPass,sNewPass);
        }
        catch(Exception e){
            FatalError(e.getMessage(),true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_details);

        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Order matters: curActivity and session must exist before DB_INI reads them, and the
            // status controls must be loaded before SetupPage shows its status view.
            curActivity = this;
            this.session = new LOCAL_SESSION(this);
            DB_INI();
            this.loadStatus_Controls();
            this.loadHeader_Controls();
            this.loadFooter_Controls();
            this.loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }



    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver and NetworkCheckService are started on each resume and stopped on each
            // pause, so reachability checks run only while this screen is in the foreground.
            IntentFilter intentFilter = new IntentFilter("network_status");
            // On Android 13 and later, the overload that takes an export flag is used with
            // RECEIVER_EXPORTED; older versions use the two-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, intentFilter);
            }
            startService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // If registration failed in onResume, unregistering throws; the catch turns that into
            // a toast, and stopService is then skipped.
            unregisterReceiver(networkStatusReceiver);
            stopService(new Intent(this, NetworkCheckService.class));
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled; every other result is ignored.
        if (requestCode == 1) {


            if (resultCode == RESULT_OK) {

                try {
                    // A null data intent throws here and lands in the catch, which hides the
                    // status view and shows a toast.
                    Bundle extras = data.getExtras();
                    String Status = "";
                    String Message = "";


                    if (extras != null) {
                        if (extras.containsKey("Status")) {
                            Status = extras.getString("Status");
                        }
                        if (extras.containsKey("Message")) {
                            Message = extras.getString("Message");
                        }
                        // When both Message and MSG are present, MSG wins because it is read last.
                        if (extras.containsKey("MSG")) {
                            Message = extras.getString("MSG");
                        }
                    }

                    // Status "0" shows any message as success and refreshes the fields, "1" shows
                    // it as an error, "x" closes the screen, and "xx" re-runs DB_INI; a missing
                    // Status stays "" and matches no case.
                    switch (Objects.requireNonNull(Status).toLowerCase()) {
                        case "0": {
                            //Good
                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                SuccessDialog(Message);

                            }
                            RefreshMethod();
                            break;
                        }
                        case "1": {
                            //Error
                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                ErrorDialog(Message);
                            }
                            break;
                        }
                        case "x": {
                            this.finish();
                            break;
                        }
                        case "xx": {
                            DB_INI();
                            //use DB Again
                            break;
                        }
                    }
                } catch (Exception e) {
                    StatusView(false, "");
                    e.fillInStackTrace();
                    Toast.makeText(this, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }


            }
        }
    }

    /**
     * Loads parameters and then the debtor in one background callable. The status reported to the
     * UI comes from the parameters map, not from the debtor call, unless an exception overwrites
     * it.
     */
    private void SetupPage() {
        StatusView(true, "Please Wait...");
        Observable<SparseArray<String>> stream = Observable.fromCallable(() -> {
            //DO WORK

            SparseArray<String> map = new SparseArray<>();
            try {

                publishStatus("Getting Parameters...");
                // If this call throws, map is still the empty array created above, so the catch
                // fills a fresh map.
                map = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);





                publishStatus("Getting Debtor...");
                // A version string from Local_Utils goes with the account, and the result is
                // stored in the field rather than in the returned map.
                debtor = GLOBAL_SESSION.connection.GetDebtor(Local_Utils.getMyVersion(curActivity),session.ACCOUNT);




            } catch (Exception e) {
                e.fillInStackTrace();

                // Keys 0 and 1 are overwritten, so if GetDebtor fails after parameters loaded, its
                // error replaces any status the parameters map held.
                map.put(0, "E-0006");
                map.put(1, e.getMessage());
            }
            return map;

        });
        // Runs the callable on an IO thread and delivers the result on the main thread, so the UI
        // can be updated safely in onNext. The Disposable is not kept, so the job is not cancelled
        // when the screen closes.
        stream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> map) {
                        MyDetailsActivity.this.StatusView(false, "");
                        try {


                            String sStatus = Utils.Number_Map_String(map, 0);
                            String sMsg = Utils.Number_Map_String(map, 1);
                            // Only a status equal to "0", ignoring case, refreshes the fields; an
                            // empty status and any other value both show sMsg in an error dialog.
                            if (!sStatus.isEmpty()) {
                                if (sStatus.equalsIgnoreCase("0")) {

                                    RefreshMethod();
                                } else {
                                    //error
                                    ErrorDialog(sMsg);
                                }

                            } else {
                                ErrorDialog(sMsg);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Reached when the stream itself fails outside the callable's try block;
                        // the status view is hidden first so it does not stay on screen.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        //Do Nothing
                    }
                });
    }

    /**
     * The new password is sent twice, as both the new and the confirm value, because
     * ChangePassword has already checked that they match.
     */
    private void PasswordChange(String sOldPass,String sNewPass) {
        StatusView(true, "Please Wait...");
        Observable<SparseArray<String>> stream = Observable.fromCallable(() -> {
            //DO WORK

            SparseArray<String> map = new SparseArray<>();
            try {


                map = GLOBAL_SESSION.connection.DebtorChangePassword(sOldPass,sNewPass,sNewPass,session.ACCOUNT);



            } catch (Exception e) {
                e.fillInStackTrace();

                // The same error shape as SetupPage uses, so onNext reports the failure with an
                // error dialog.
                map.put(0, "E-0006");
                map.put(1, e.getMessage());
            }
            return map;

        });
        stream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> map) {
                        MyDetailsActivity.this.StatusView(false, "");
                        try {


                            String sStatus = Utils.Number_Map_String(map, 0);
                            String sMsg = Utils.Number_Map_String(map, 1);
                            if (!sStatus.isEmpty()) {
                                if (sStatus.equalsIgnoreCase("0")) {

                                    // On success all three password boxes are cleared before the
                                    // success dialog, so the old and new passwords do not stay on
                                    // screen.
                                    edtOldPass.setText("");
                                    edtNewPass.setText("");
                                    edtConfirmPass.setText("");
                                    // Refreshes from the debtor already held in memory; no new
                                    // debtor is fetched after a password change.
                                    RefreshMethod();
                                    SuccessDialog(sMsg);
                                } else {
                                    //error
                                    ErrorDialog(sMsg);
                                }

                            } else {
                                ErrorDialog(sMsg);
                            }
                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Hides the status view and reports the stream error, just as SetupPage
                        // does.
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        //Do Nothing
                    }
                });
    }

}
