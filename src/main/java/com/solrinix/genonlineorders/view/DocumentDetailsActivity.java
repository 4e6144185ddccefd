/*
 * Shows the line items of one document, whose header arrives as the "HEADER" intent extra.
 * onCreate reads that header and makes sure a global profile exists, then sets up the empty view,
 * the title by document type, the footer and the list, and loadMain_Controls starts the first
 * load. RefreshMethod shows the header total and calls SearchRecords, which fetches the details
 * through GLOBAL_SESSION.connection on an I/O thread and fills the list on the main thread,
 * switching between the list and the empty view. While the screen is resumed, a network check
 * service runs and its "network_status" broadcasts swap the cloud icon.
 */
package com.solrinix.genonlineorders.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DOCDetails;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;
import com.solrinix.genonlineorders.view.widget.RecyclerDOCDetailsAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DocumentDetailsActivity extends MyAppActivity {

    private TextView txtTotal;
    TextView txtFooter;
    private RecyclerView listDoc;
    private ImageView imgLogo;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DOCHeader myHeader;
    private RecyclerDOCDetailsAdapter objAdapter;
    private Disposable loading;
    private LOCAL_SESSION session;
    private MyAppActivity curActivity = null;


    /*-----ListView-----*/
    private View EmptyView;
    private TextView MessageEmpty;
 
    /**
     * Closes through curActivity, so it must not run before onCreate has set that field.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Loads the document header from the extras and initialises the global session only when no
     * profile or primary database name is present. It reads session.APP_ID, so session must be
     * built first.
     */
    void DB_INI() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("HEADER")) {
                // Bundle.get returns an Object; a value of another type makes this cast throw,
                // which onCreate catches and reports as a window error.
                myHeader = (DOCHeader) bundle.get("HEADER");
            }
        }

        // Both the profile check and the empty-name check are needed, because a profile can exist
        // with a null or empty Primary_DB_NAME.
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity,session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
    }

    /*------Footer Controls--------*/
    void loadFooter_Controls() {
        txtFooter = (TextView) findViewById(R.id.txtFooter);

    }
    /*------End Footer Controls--------*/

    /*------Header Controls--------*/
    void loadHeader_Controls() {
        String orderPrefix="";
        TextView txtHeader=(TextView)findViewById(R.id.txtHeader);
        if (myHeader != null) {
            // Maps the document type to a title word: for example, TXTP "POSCSH" with DOCNO "1001"
            // gives "Invoice <b>1001</b> Details", and unknown codes give "Document".
            switch (myHeader.TXTP){
                case "DEBQOT":
                    orderPrefix="Quotation";
                    break;
                case "DEBSOR":
                    orderPrefix="Order";
                    break;
                case "POSASL":
                case "POSCSH":
                    orderPrefix="Invoice";
                    break;
                default:orderPrefix="Document";
            }
        txtHeader.setText(Html.fromHtml(orderPrefix+" <b>"+myHeader.DOCNO+"</b> Details"));
        }

        ImageButton btnPower = findViewById(R.id.btnPower);
        btnPower.setOnClickListener(v -> Out());

        imgLogo = (ImageView)findViewById(R.id.imgLogo);

        // Sets the starting icon from a direct connectivity check; later changes arrive through
        // networkStatusReceiver.
        if (Utils.isNetworkConnected(curActivity)) {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
        } else {
            imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
        }
    }
    /*------End Header Controls--------*/

    /*------ListView Controls--------*/
    void loadEmpty_Controls() {

        EmptyView = findViewById(R.id.EmptyForm );
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        // The empty-state picture is loaded once, from the global image URL.
        Utils.DisplayImage(curActivity,GLOBAL_SESSION.Full_IMAGE_URL_360,imgEmpty);
    }

    /**
     * True shows the list and hides the empty view; false does the reverse. Both views must
     * already be found, so loadEmpty_Controls and loadMain_Controls have to run first.
     */
    private void ShowRecords(boolean state) {
        MessageEmpty.setText(Html.fromHtml("No Record Found!!"));
        if (state) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a header there is nothing to load, so the screen closes. Otherwise the total comes
     * from the header, not from the fetched lines.
     */
    void RefreshMethod() {
        if (myHeader != null) {
            txtTotal.setText(Html.fromHtml(Utils.formatDecimal(myHeader.TOTALINCL)));
            StatusView(true, "Loading Records...");
            SearchRecords();
        }
        else {
            Out();
        }
    }

    /*------End ListView Controls--------*/

    /*------Main Controls--------*/
    void loadMain_Controls() {

        txtTotal= (TextView) findViewById(R.id.txtTotal);

        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(linearLayoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe spinner is cleared at once, and the StatusView progress shown by the reload
        // takes its place.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        RefreshMethod();
    }
    /*------End Main Controls--------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_details);
        try {
            Binding(SplashActivity.class);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);

            // The order matters: the header must be read before the title is built, and the empty
            // view and footer must exist before loadMain_Controls triggers the first load and its
            // callbacks use them.
            DB_INI();
            loadEmpty_Controls();
            loadHeader_Controls();
            loadFooter_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Out();
    }

    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Only broadcasts whose action is "network_status" are handled, compared without
                // regard to case.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    // Get the extra data indicating the network status
                    boolean isServerReachable = intent.getBooleanExtra("server_reachable", false);
                    // A missing "server_reachable" extra counts as false and shows the crossed
                    // cloud.
                    if (isServerReachable) {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud));
                    } else {
                        imgLogo.setImageDrawable(curActivity.getResources().getDrawable(R.drawable.cloud_cross));
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The receiver and the network check service are started together here and stopped
            // together in onPause, so status updates only arrive while the screen is visible.
            IntentFilter filter = new IntentFilter("network_status");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(networkStatusReceiver, filter);
            }

            // Start the network check service
            Intent networkCheckService = new Intent(this, NetworkCheckService.class);
            startService(networkCheckService);
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onResume]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            unregisterReceiver(networkStatusReceiver);
            // Stop the network check service
            Intent networkCheckService = new Intent(this, NetworkCheckService.class);
            stopService(networkCheckService);
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "[onPause]: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running is dropped with the screen.
        if (loading != null) loading.dispose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 1 that come back with RESULT_OK are handled. A null data
        // intent throws, and the catch block turns that into a toast.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String STATUS = "";
                    String MSG = "";
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey("Status")) {
                            STATUS = bundle.getString("Status");
                        }
                        if (bundle.containsKey("Message")) {
                            MSG = bundle.getString("Message");
                        }
                        if (bundle.containsKey("MSG")) {
                            MSG = bundle.getString("MSG");
                        }
                    }

                    // Status is lower-cased before matching, so "X" and "x" both close the screen.
                    // "0" shows any message and then reloads, "1" only shows the message, and "xx"
                    // repeats the header and session setup.
                    switch (Objects.requireNonNull(STATUS).toLowerCase()) {
                        case "0":
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                FatalError("SUB_FORM", MSG,true);
                            }
                            RefreshMethod();
                            break;
                        case "1":
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                FatalError("SUB_FORM", MSG,true);
                            }
                            break;
                        case "x":
                            finish();
                            break;
                        case "xx":
                            DB_INI();
                            break;
                    }

                } catch (Exception e) {
                    StatusView(false, "");
                    e.fillInStackTrace();
                    Toast.makeText(DocumentDetailsActivity.this, "Error:" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Runs GetDocumentDetails for the header's type and number off the main thread, then delivers
     * the list or the error to the main thread.
     */
    private void SearchRecords() {
        StatusView(true, "Loading Records...");
        // Create an Observable to fetch data from the database asynchronously
        Observable.fromCallable(() -> {
                    List<DOCDetails> results = new ArrayList<>();
                    try {
                        results = GLOBAL_SESSION.connection.GetDocumentDetails(myHeader.TXTP, myHeader.DOCNO);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        // The exception is rethrown so that the subscriber's onError reports it
                        // instead of onNext receiving an empty list.
                        throw e;
                    }
                    return results;
                })
                .subscribeOn(Schedulers.io()) // Perform the database operation on the I/O thread
                .observeOn(AndroidSchedulers.mainThread()) // Observe the result on the main thread
                .subscribe(new Observer<List<DOCDetails>>() {
                    @Override
                    public void onNext(List<DOCDetails> _RecordLlst) {
                        StatusView(false, "");
                        try {
                            if (_RecordLlst != null) {
                                txtFooter.setText(Html.fromHtml("Records <b>" + _RecordLlst.size() + "</b>"));
                                // A new adapter is built for every load, replacing the previous
                                // list contents.
                                objAdapter = new RecyclerDOCDetailsAdapter(_RecordLlst);
                                listDoc.setAdapter(objAdapter);
                                objAdapter.setOnClickListner((view, position) -> {
                                });
                                // An empty result shows the empty view with "No Record Found!!",
                                // while the footer still reads "Records 0".
                                ShowRecords(!_RecordLlst.isEmpty());
                                // The connection's ErrorMessage is checked even after a successful
                                // fetch, so a warning can appear on top of the loaded records.
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }
                            } else {
                                ShowRecords(false);
                                StatusView(false, "");
                                ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.");
                            }
                        } catch (Exception ex) {
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    // RxJava 3 does not emit null from fromCallable. If GetDocumentDetails returns
                    // null, it arrives here as a NullPointerException rather than in onNext; so
                    // does a load that throws.
                    @Override
                    public void onError(Throwable e) {
                        StatusView(false, "");
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The handle is kept so that onDestroy can dispose the load; each new load
                        // replaces the handle from the one before.
                        loading = d;
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
