/*
 * Lets a sales user build a trolley of document lines by scanning barcodes with the camera, then
 * hands the trolley to CompleteOrderActivity. onCreate reads the extras and session values, binds
 * the views and starts SetupPage, which loads the till, warehouse, rep, debtor and document
 * defaults in the background and then calls RefreshMethod to list the lines stored in SQLliteDB. A
 * scan runs ScanRecords, then EditItem's quantity dialog, then ValidateTrolleyStock, which saves
 * the line and refreshes the list, with wait_scan blocking new scans along that path. Background
 * steps run on an io thread and mostly return a SparseArray whose key 0 holds "0" on success and
 * key 1 a message.
 */
package com.solrinix.genonlineorders.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.mlkit.vision.barcode.ZoomSuggestionOptions;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.mlkit.barcodescanner.BarcodeScannerProcessor;
import com.solrinix.genesis_core.mlkit.vision.CameraSource;
import com.solrinix.genesis_core.mlkit.vision.CameraSourcePreview;
import com.solrinix.genesis_core.mlkit.vision.GraphicOverlay;
import com.solrinix.genesis_core.mlkit.vision.preference.PreferenceUtils;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.POSTillMaster;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.STKAltBarcodes;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysSalesRep;
import com.solrinix.genesis_core.model.SysTxTp;
import com.solrinix.genesis_core.model.SysUser;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItemSubs;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.ImageAdapter;
import com.solrinix.genesis_core.view.StockBalanceAdapter;
import com.solrinix.genesis_core.view.StockItemAdapter2;
import com.solrinix.genesis_core.view.widget.SpSizesAdapter;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;
import com.solrinix.genonlineorders.control.LocalUtility;
import com.solrinix.genonlineorders.control.SQLliteDB;
import com.solrinix.genonlineorders.view.widget.RecyclerComboItemsAdapter;
import com.solrinix.genonlineorders.view.widget.RecyclerTrolleyAdapter;
import com.solrinix.genonlineorders.view.widget.RecyclerTrolleyTabletAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the checked-change listener for the camera facing switch bound in loadMain_Controls.
 * Most fields are shared between the main thread and the io-thread callables: SetupPage fills
 * curPOSTill, curWH, curRep, curDebtor, curDocument and curTxTp in the background, and the
 * pricing, validation and delete steps read them there too.
 */
public class ScanTerminalActivity extends MyAppActivity implements CompoundButton.OnCheckedChangeListener {

    private View EmptyView;
    private TextView MessageEmpty;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Replaced by a new LOCAL_SESSION in the launchActivity callback. USERCODE, ACCOUNT,
     * ACCOUNT_PRICECODE, TILLNO, CURRENT_TXTP and the sales rep values are read from it by the
     * loads, searches and pricing steps in this class.
     */
    private LOCAL_SESSION session;
    /**
     * Filled by SetupPage from the session's till number when no earlier value exists, and passed
     * to CompleteOrderActivity as the TILL extra by clickSave.
     */
    private POSTillMaster curPOSTill;
    /**
     * Comes from the WH extra or from SetupPage. Its WH code is stamped on lines before pricing,
     * its WHNAME is shown in the quantity editor, it is the warehouse searched on each scan, and a
     * null value makes a scan show a warehouse error instead of searching.
     */
    private SYSWH curWH;
    /**
     * RefreshMethod reads RepName and ValidateTrolleyStock reads RepCode from this rep, so it has
     * to be set before either runs; SetupPage fills it before it calls RefreshMethod.
     */
    private SysSalesRep curRep;
    /**
     * Its VATIndicator feeds the line builders in ScanRecords, StockBrowser, the result callback
     * and EditItem, and the debtor itself is passed to every LoadStockPrice call and to
     * CompleteOrderActivity.
     */
    private DEBMaster curDebtor;
    /**
     * Only its TxTp is read in this class, by DeleteTrolleyCombo when it rebuilds combo members;
     * SetupPage creates one holding TXTP when no TXTP extra supplied it.
     */
    private SysTxTp curTxTp;
    /**
     * Its VATINDICATOR selects incl or excl pricing in validation, deletion and combo steps, and
     * its TXTP decides whether ValidateTrolleyStock runs the negative-stock check. SetupPage
     * creates one from the debtor and TXTP when no DOCUMENT extra gave it.
     */
    private DOCHeader curDocument;
    private TextView txtTotal;
    /**
     * Local trolley store. onCreate creates it after DB_INI and before loadMain_Controls, whose
     * SetupPage chain reads it through RefreshMethod.
     */
    private SQLliteDB sDB;
    private Button btnDone;
    TextView txtLogo;
    /**
     * Created on first use and reused afterwards; each StockBrowser call sets its content view
     * again, so its list, adapter and listeners always belong to the latest search.
     */
    private BoldDialog dialog_browser;
    /**
     * Reused the same way by StockInfo, which resets the content view on each successful detail
     * load.
     */
    private BoldDialog dialog_view;

    /**
     * Request code passed to requestPermissions in onResume and checked in
     * onRequestPermissionsResult, which ignores results for any other code.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1001;

    private static final String TAG = "ML KIT SCANNER";
    private static final String BARCODE_SCANNING = "Barcode Scanning";

    /**
     * Bound in loadMain_Controls together with preview; a missing view there is only logged, while
     * startCameraSource, onCheckedChanged and onPause call the preview directly.
     */
    private GraphicOverlay graphicOverlay;
    private CameraSourcePreview preview;

    /**
     * Created in loadMain_Controls on the notification stream at maximum volume, used by
     * playSystemBeep when scanner sound is enabled, and released in onDestroy.
     */
    private ToneGenerator toneGenerator;

    /**
     * Scanned barcodes are ignored while this is true: from an accepted scan until its search,
     * editor or error dialog ends.
     */
    boolean wait_scan = false;

    /**
     * Closing an error dialog of a scan takes scans again.
     */
    final MyAppActivity.DialogListenerCallback scanEnded = new MyAppActivity.DialogListenerCallback() {
        @Override
        public void onClose() {
            wait_scan = false;
        }

        @Override
        public void onError(Throwable t) {
            wait_scan = false;
        }
    };

    /**
     * Default document type, overwritten from session.CURRENT_TXTP by DB_INI. It chooses the
     * header and done-button labels, is passed to Utils.GetTrolleyItem for every built line, and
     * seeds curDocument.TXTP and curTxTp.TxTp when no extras gave them.
     */
    private String TXTP = "DEBQOT";
    /**
     * Fallback price code used wherever session.ACCOUNT_PRICECODE is empty. DB_INI loads it from
     * branch parameter 6 and sets 01 when that parameter is empty.
     */
    private String PRICECODE = "01";
    /**
     * Starts empty and takes the DealUser of the first DDEAL grid met in DeleteTrolleyCombo; later
     * DDEAL grids leave it unchanged for the life of the activity.
     */
    private String gDSupervisor2 = "";

    /**
     * Rebuilt by every RefreshMethod call. Adapter click positions index into this list, so they
     * match the list handed to the adapter bound in the same call.
     */
    private List<TrolleyItem> resultItems = new ArrayList<>();
    /**
     * Set to this at the start of onCreate; DB_INI, the adapters, the dialogs and the background
     * loads use it as their context.
     */
    private MyAppActivity curActivity = null;
    /**
     * Back button handler: returns Status 0 with RESULT_OK and finishes, leaving the stored
     * trolley lines as they are.
     */
    void Out(){
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        setResult(RESULT_OK,intent);
        curActivity.finish();
    }

    /**
     * Reads the optional extras and makes sure the shared parameters are loaded. A field changes
     * only when its key is present, so a rerun keeps earlier values for missing keys. Without
     * DOCUMENT or TXTP, SetupPage fills curDocument and curTxTp from the debtor and the session.
     */
    void DB_INI(){

        // getExtras returns null when the intent carries no extras, which leaves every field from
        // an earlier run unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("DOCUMENT")) {
                // Each extra is cast straight to its model type; a value of another type under the
                // same key throws ClassCastException, which onCreate reports in a toast.
                curDocument = (DOCHeader) extras.get("DOCUMENT");
            }
            if (extras.containsKey("ACCOUNT")) {
                curDebtor = (DEBMaster) extras.get("ACCOUNT");
            }
            if (extras.containsKey("REP")) {
                curRep = (SysSalesRep) extras.get("REP");
            }
            if (extras.containsKey("WH")) {
                curWH = (SYSWH) extras.get("WH");
            }
            if (extras.containsKey("TXTP")) {
                curTxTp = (SysTxTp) extras.get("TXTP");
            }
        }

        // When GLOBAL_SESSION.SETTINGS is empty the global session is initialised for the current
        // app id and the session user's local parameters are loaded, before the branch parameter
        // read below.
        if (GLOBAL_SESSION.SETTINGS.size()==0){
            GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity,session.USERCODE);
        }

        // The document type comes from the session on every run, even when a TXTP extra supplied
        // curTxTp.
        TXTP = session.CURRENT_TXTP;

        // Example: with branch parameter 6 empty the price code becomes 01; with 03 stored there,
        // 03 is kept.
        PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param,6);
        if (PRICECODE.isEmpty()){
            PRICECODE = "01";
        }

    }

    /**
     * Has to run before loadMain_Controls, which sets btnDone's label and leads to RefreshMethod
     * writing to txtLogo.
     */
    void loadHeader_Controls() {
        txtLogo = (TextView) findViewById(R.id.txtHeader);
        // Placeholder header; RefreshMethod replaces it with the rep name and document kind.
        txtLogo.setText(Html.fromHtml("Place Document"));

        Button buttonBack = (Button) findViewById(R.id.btnBack);
        buttonBack.setOnClickListener(v -> Out());

        btnDone = (Button) findViewById(R.id.btnDone);
        // Done opens CompleteOrderActivity through clickSave.
        btnDone.setOnClickListener(v -> clickSave());

    }

    /**
     * Binds the empty-state view and loads the shared 360 image into it; ShowRecords toggles this
     * view against the list.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = (TextView) findViewById(R.id.txtEmpty);

        ImageView imgEmpty = (ImageView) findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgEmpty);
    }

    /**
     * true shows the list and hides the empty view, false does the reverse; the empty message is
     * set on every call either way.
     */
    private void ShowRecords(boolean flag){
        MessageEmpty.setText(Html.fromHtml("No Record Found!!"));
        if (flag) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the list, total, refresh and camera views, sets the done-button label and ends by
     * starting SetupPage, whose success calls RefreshMethod to fill the list.
     */
    void loadMain_Controls(){

        listDoc = (RecyclerView) findViewById(R.id.lstEvents);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);

        // A null preview is only logged here, but startCameraSource, onCheckedChanged and onPause
        // call it without a check of their own.
        preview = (CameraSourcePreview) findViewById(R.id.preview_view);
        if (preview == null) {
            Log.d(TAG, "Preview is null");
        }
        graphicOverlay = (GraphicOverlay) findViewById(R.id.graphic_overlay);
        if (graphicOverlay == null) {
            Log.d(TAG, "graphicOverlay is null");
        }
        ((CompoundButton) findViewById(R.id.facing_switch)).setOnCheckedChangeListener(this);
        toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The pull-to-refresh spinner is cleared first; RefreshMethod then reloads the lines from
        // the local store on the main thread.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    swipeRefreshLayout.setRefreshing(false);
                    RefreshMethod();
                }
        );

        // Labels follow TXTP ignoring case: DEBQOT gives View Quotation, DEBSOR View Order, and
        // any other type View Document.
        if (TXTP.equalsIgnoreCase("DEBQOT")) {
            btnDone.setText(Html.fromHtml("View Quotation"));
        } else if (TXTP.equalsIgnoreCase("DEBSOR")){
            btnDone.setText(Html.fromHtml("View Order"));
        } else {
            btnDone.setText(Html.fromHtml("View Document"));
        }

        // Starts the background load. Until it succeeds the list stays unbound and RefreshMethod
        // does not run from here; onResume creates the camera source on its own.
        SetupPage();

    }

    /**
     * Rebuilds the screen from the local trolley: the header from the rep name and TXTP, lines and
     * total from SQLliteDB, and a tablet or phone adapter with its click handlers. It ends with
     * createCameraSource, which keeps the camera source and installs a new barcode processor and
     * scan callback.
     */
    protected void RefreshMethod() {

        // Header example: a rep whose RepName is North with TXTP DEBQOD shows North - Delivery
        // Order; an unknown type shows North - Document.
        if (TXTP.equalsIgnoreCase("DEBQOT")){
            txtLogo.setText(Html.fromHtml(curRep.RepName + " - Quotation"));
        } else if (TXTP.equalsIgnoreCase("DEBSOR")){
            txtLogo.setText(Html.fromHtml(curRep.RepName + " - Order"));
        } else if (TXTP.equalsIgnoreCase("DEBQOD")){
            txtLogo.setText(Html.fromHtml(curRep.RepName + " - Delivery Order"));
        } else {
            txtLogo.setText(Html.fromHtml(curRep.RepName + " - Document"));
        }

        // The total sums getLineTotal over every line; lines of 10.00 and 5.50 show 15.50 after
        // formatDecimal.
        float ftotal = 0;
        resultItems = sDB.getTrolleyItems("DESC",false);
        for (TrolleyItem stk_temp : resultItems){
            ftotal += stk_temp.getLineTotal();
        }

        txtTotal.setText(Utils.formatDecimal(ftotal));

        // Tablets get inline quantity updates and an info action per row; phones get an edit
        // action that opens the EditItem dialog and an info action that opens the combo list.
        if (Utils.isTablet(curActivity)) {

            RecyclerTrolleyTabletAdapter adapter = new RecyclerTrolleyTabletAdapter(curActivity, resultItems);
            listDoc.setAdapter(adapter);
            // Tablet delete passes deleteLine true, so DeleteTrolley removes the whole row
            // whatever its quantity. Lines with an empty stock code are skipped, and an exception
            // such as an out-of-range position is swallowed.
            adapter.setOnDeleteClickListner((v, position) -> {

                try {

                    TrolleyItem trolleyItem = resultItems.get(position);
                    if (trolleyItem != null) {
                        if (!trolleyItem.getStockCode().isEmpty()) {
                            DeleteTrolley(trolleyItem, true);
                        }
                    }

                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            adapter.setOnManipulationClickListener(new RecyclerTrolleyTabletAdapter.ManipulationClickListener() {
                @Override
                public void onInfoClick(View view, int position) {
                    try {
                        TrolleyItem trolleyItem = resultItems.get(position);
                        if (trolleyItem != null) {
                            if (!trolleyItem.getPromotionType().equalsIgnoreCase("COMBO")){
                                StatusView(true,"Loading...");
                                StockInfo(trolleyItem);
                            } else {
                                ComboDialog(trolleyItem);
                            }
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                }

                @Override
                public void onUpdateClick(View view, int position, float qty, int nobox) {

                    try {

                        final TrolleyItem sel = resultItems.get(position);
                        if (sel != null) {

                            StatusView(true, "Please Wait...");

                            Observable.fromCallable(() -> {

                                SparseArray<String> mapResult = new SparseArray<>();

                                try {

                                    // The current warehouse code is stamped on the line before
                                    // LoadStockPrice is called; a null curWH or blank WH code
                                    // leaves the line's own warehouse.
                                    if (curWH != null) {
                                        if (!curWH.WH.isEmpty()) {
                                            sel.setWH(curWH.WH);
                                        }
                                    }

                                    // Runs on the io thread; any exception becomes code E-0006
                                    // with its message, which onNext hands to FatalError.
                                    GLOBAL_SESSION.LoadStockPrice(curActivity, sel, curDebtor);
                                    mapResult.put(0, "0");
                                    mapResult.put(1, "Done!!");

                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                    mapResult.put(0, "E-0006");
                                    mapResult.put(1, e.getMessage());
                                }

                                return mapResult;

                            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                        }

                                        @Override
                                        public void onNext(SparseArray<String> stringStringSparseArray) {

                                            StatusView(false, "");
                                            String errCode = "1";
                                            String errMessage = "";

                                            try {

                                                errCode = Utils.Number_Map_String(stringStringSparseArray, 0);
                                                errMessage = Utils.Number_Map_String(stringStringSparseArray, 1);

                                                // An empty code goes to FatalError as EMPTY_CODE, a
                                                // non-zero code is passed through as is, and only 0
                                                // continues to pricing.
                                                if (!errCode.isEmpty()) {

                                                    if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                                        // The account's own price code is used when set; an
                                                        // empty one falls back to PRICECODE from the branch
                                                        // parameters.
                                                        sel.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                        sel.setQuantity(qty);
                                                        sel.setNOOFBOX(nobox);

                                                        // CalculatePrice returns the item that
                                                        // CalculateLineTotal then totals, and that returned
                                                        // item is the one validated and saved.
                                                        TrolleyItem tempTrolleyItem = LocalUtility.CalculatePrice(sel);

                                                        LocalUtility.CalculateLineTotal(tempTrolleyItem);

                                                        StatusView(true, "Re-Valuate Trolley");

                                                        ValidateTrolleyStock(tempTrolleyItem, true);

                                                    } else {

                                                        FatalError(errCode,errMessage);

                                                    }

                                                }
                                                else {
                                                    FatalError("EMPTY_CODE",errMessage);
                                                }

                                            } catch (Exception e) {
                                                FatalError("EXCEPTION",e.getMessage());
                                            }

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            FatalError("EX",e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });

                        }

                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                }
            });
        } else {
            // Phone delete passes deleteLine false, so DeleteTrolley lowers the quantity by one
            // and deletes the row only when the quantity reaches zero.
            RecyclerTrolleyAdapter adapter = new RecyclerTrolleyAdapter(curActivity, resultItems);
            listDoc.setAdapter(adapter);
            adapter.setOnDeleteClickListner((v, position) -> {

                try {

                    TrolleyItem trolleyItem = resultItems.get(position);
                    if (trolleyItem != null) {
                        if (!trolleyItem.getStockCode().isEmpty()) {
                            DeleteTrolley(trolleyItem,false);
                        }
                    }

                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            // Editing is refused for stock type H and for lines carrying a PIN; other lines open
            // EditItem with EDITING true so the existing row is updated.
            adapter.setOnEditClickListner((v, position) -> {

                try {

                    TrolleyItem trolleyItem = resultItems.get(position);
                    if (trolleyItem != null) {
                        if (!trolleyItem.getStockCode().isEmpty()) {
                            if (!trolleyItem.getStockType().equalsIgnoreCase("H")){
                                if (!trolleyItem.getPin().isEmpty()){
                                    Utils.MessageDialog(curActivity,"Oops","You can not edit Voucher!!",1).show();
                                } else {
                                    EditItem(trolleyItem,true);
                                }
                            } else {
                                Utils.MessageDialog(curActivity,"Oops","Item Cannot be Edited!!",1).show();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            // On phones the info action opens the combo dialog for the tapped line whatever its
            // promotion type.
            adapter.setOnInfoClickListner((v, position) -> {

                try {

                    TrolleyItem trolleyItem = resultItems.get(position);
                    if (trolleyItem != null) {
                        ComboDialog(trolleyItem);
                    }

                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
        }

        // An empty trolley shows the empty view instead of the list.
        ShowRecords(!resultItems.isEmpty());

        // Called on every refresh; since cameraSource is reused, each call only replaces its frame
        // processor and scan callback.
        createCameraSource();

    }

    /**
     * Shows the members of the line's combo promotion, read from GLOBAL_SESSION.myDB by promotion
     * number. The main button removes the whole combo line, and a member's delete removes that
     * member and re-adds the others as separate lines through DeleteTrolleyCombo. Both close the
     * dialog as soon as the background work has been started.
     */
    protected void ComboDialog(TrolleyItem trolleyItem) {
        try {

            BoldDialog dialog_list = new BoldDialog(curActivity, Gravity.CENTER);
            dialog_list.setContentView(R.layout.dialog_combo_items);

            TextView txtTitle = (TextView) dialog_list.findViewById(R.id.title);
            Button button = (Button) dialog_list.findViewById(R.id.button);
            TextView txtMessage = (TextView) dialog_list.findViewById(R.id.message);
            ListView lstItems = (ListView) dialog_list.findViewById(R.id.lstItems);

            txtMessage.setText(Html.fromHtml(trolleyItem.getDescription1()));

            List<PROMO_COMBO_PRICE> comboItems = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(trolleyItem.getPromotionNo());

            // curDocument is read here, so the dialog needs SetupPage to have filled it; a null
            // curDocument throws and is reported by the outer catch.
            RecyclerComboItemsAdapter adapter = new RecyclerComboItemsAdapter(dialog_list.getContext(), comboItems, curDocument.VATINDICATOR);
            lstItems.setAdapter(adapter);

            ImageButton btn_dialog_list = (ImageButton) dialog_list.findViewById(R.id.btnClose);
            btn_dialog_list.setOnClickListener(v -> dialog_list.dismiss());

            button.setOnClickListener(v -> {
                try {

                    // A null member makes DeleteTrolleyCombo delete the combo line alone without
                    // re-adding its members.
                    DeleteTrolleyCombo(trolleyItem,null);
                    dialog_list.dismiss();

                } catch (Exception e) {
                    msgDialog = Utils.MessageDialog(curActivity, "Error", e.getMessage(), 1);
                    msgDialog.show();
                    dialog_list.dismiss();
                }
            });

            adapter.setOnManipulationClickListner(new RecyclerComboItemsAdapter.ManipulationClickListener() {
                @Override
                public void onDeleteClick(View view, int position) {
                    try {

                        // The position indexes the same comboItems list handed to the adapter; a
                        // null entry shows an error and leaves the dialog open.
                        PROMO_COMBO_PRICE selComboItem = comboItems.get(position);
                        if (selComboItem != null) {

                            DeleteTrolleyCombo(trolleyItem,selComboItem);
                            dialog_list.dismiss();

                        } else {
                            msgDialog = Utils.MessageDialog(curActivity, "Error", "Combo Item Can Not Be Zero!!", 1);
                            msgDialog.show();
                        }

                    } catch (Exception e) {
                        msgDialog = Utils.MessageDialog(curActivity, "Error", e.getMessage(), 1);
                        msgDialog.show();
                    }
                }

                @Override
                public void onUpdateClick(View view, int position, float qty, int nobox) {


                }
            });

            txtTitle.setText(Html.fromHtml("Combo: <b>" + trolleyItem.getPromotionNo() + "</b>"));

            // The dialog window asks for the soft keyboard to be shown when it opens.
            dialog_list.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog_list.setOnDismissListener(dialogInterface -> {

            });

            dialog_list.show();

        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Loads price and sizes for a line in the background, then opens a quantity dialog on the main
     * thread. Saving applies tile box rounding and the chosen size, prices the line and hands it
     * to ValidateTrolleyStock with EDITING, which picks between updating the editable row and
     * saving through updateTrolleyItem. Failures before the dialog shows end the scan through
     * scanEnded, and cancelling the dialog ends it through the cancel listener.
     */
    void EditItem(TrolleyItem stk_temp, boolean EDITING){

        // Filled on the io thread and read by the size spinner on the main thread after onNext;
        // being final lets both lambdas share it.
        final List<STKMstSizes> sizes_till = new ArrayList<>();

        StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {

            SparseArray<String> mapResult = new SparseArray<>();

            try {

                // Stamps the current warehouse before LoadStockPrice, as the tablet update path
                // does.
                if (curWH != null) {
                    if (!curWH.WH.isEmpty()) {
                        stk_temp.setWH(curWH.WH);
                    }
                }
                GLOBAL_SESSION.LoadStockPrice(curActivity, stk_temp, curDebtor);

                sizes_till.clear();

                // Sizes come from the local table for the session's company and branch first; the
                // server is asked only when no local size exists for the stock code.
                List<STKMstSizes> lstsizes = GLOBAL_SESSION.myDB.getSTKSIZEs(session.CO, session.BRANCH, stk_temp.getStockCode());
                if (lstsizes.size() > 0) {

                    sizes_till.addAll(lstsizes);

                } else {
                    List<STKMstSizes> online_sizes = GLOBAL_SESSION.connection.GetStockSizes(stk_temp.getStockCode());
                    if (online_sizes.size() > 0) {
                        sizes_till.addAll(online_sizes);
                    }
                }

                // Success is reported even when both size lists are empty; a size item then opens
                // with an empty spinner.
                mapResult.put(0, "0");
                mapResult.put(1, "Done!!");

            } catch (Exception e) {
                e.fillInStackTrace();
                mapResult.put(0, "E-0006");
                mapResult.put(1, e.getMessage());
            }

            return mapResult;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> stringStringSparseArray) {

                        StatusView(false, "");

                        String errCode = "1";
                        String errMessage = "";

                        try {

                            errCode = Utils.Number_Map_String(stringStringSparseArray, 0);
                            errMessage = Utils.Number_Map_String(stringStringSparseArray, 1);

                            if (!errCode.isEmpty()) {

                                if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                    // The dialog build is posted to the main looper, so it runs on
                                    // a later turn of the main thread after onNext has returned.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(() -> {

                                        try {

                                            if (stk_temp != null) {

                                                // UpdatePricing with the debtor's VAT indicator
                                                // returns the line the dialog works on from here on;
                                                // stk_temp itself is not used again in this block.
                                                TrolleyItem trolleyItem = LocalUtility.UpdatePricing(sDB,stk_temp,curDebtor.VATIndicator);

                                                PriceGrid grid =null;
                                                // A grid is looked up only when
                                                // GLOBAL_SESSION.PRICEGRID holds entries; here it
                                                // only adds deal text to the message and does not
                                                // set the line's price.
                                                if (!GLOBAL_SESSION.PRICEGRID.isEmpty()) {

                                                    grid = LocalUtility.spg_PickLowestPrice(-1,0f);

                                                }

                                                final BoldDialog dialog_store = new BoldDialog(curActivity, Gravity.CENTER);
                                                dialog_store.setContentView(R.layout.dialog_qty_box);
                                                TextView txtTitle = (TextView) dialog_store.findViewById(R.id.title);
                                                EditText txtQty = (EditText) dialog_store.findViewById(R.id.txtQty);
                                                EditText txtBox = (EditText) dialog_store.findViewById(R.id.txtBox);
                                                ImageButton btnaddbox = (ImageButton) dialog_store.findViewById(R.id.btnBoxAdd);
                                                ImageButton btnminusbox = (ImageButton) dialog_store.findViewById(R.id.btnBoxMinus);
                                                ImageButton btnaddqty = (ImageButton) dialog_store.findViewById(R.id.btnQtyAdd);
                                                ImageButton btnminusqty = (ImageButton) dialog_store.findViewById(R.id.btnQtyMinus);
                                                View vwBox = dialog_store.findViewById(R.id.vwBox);
                                                View vwSizes = dialog_store.findViewById(R.id.vwSizes);
                                                TextView lblBox = (TextView) dialog_store.findViewById(R.id.lblBox);
                                                TextView lblLoose = (TextView) dialog_store.findViewById(R.id.lblLoose);
                                                TextView txtMessage = (TextView) dialog_store.findViewById(R.id.message);
                                                Spinner spSizes = (Spinner) dialog_store.findViewById(R.id.spSizes);

                                                String stockCode = trolleyItem.getStockCode();
                                                String linkCode = trolleyItem.getLinkCode();
                                                // The title shows the link code, falling back to the
                                                // stock code when the link code is null or empty.
                                                // Example: stock ABC with an empty link code shows
                                                // CODE: ABC.
                                                if (linkCode == null || linkCode.isEmpty()) {
                                                    linkCode = stockCode;
                                                }

                                                StringBuilder sb = new StringBuilder();
                                                sb.append("<b>");
                                                sb.append(trolleyItem.getDescription1());
                                                sb.append("</b>");
                                                sb.append("<br>");

                                                if (!trolleyItem.getBarcode().isEmpty()) {
                                                    sb.append("<br/>Barcode ");
                                                    sb.append("<b>");
                                                    sb.append(trolleyItem.getBarcode());
                                                    sb.append("</b>");
                                                }

                                                // Non-size items hide the spinner and show on-hand
                                                // stock rounded with Math.round (12.6 becomes 13),
                                                // the warehouse name and the formatted price; size
                                                // items show the spinner instead of these figures.
                                                if (!trolleyItem.SizeItem.equalsIgnoreCase("Y")) {
                                                    vwSizes.setVisibility(View.GONE);
                                                    sb.append("<br/>On Hand: ");
                                                    sb.append("<b>");
                                                    sb.append(Math.round(trolleyItem.getOnHand()));
                                                    sb.append("</b>");
                                                    sb.append(" [").append(curWH.WHNAME).append("]");
                                                    sb.append("<br/>Price: ");
                                                    sb.append("<b>");
                                                    sb.append(Utils.formatDecimal(trolleyItem.getPrice()));
                                                    sb.append("</b>");
                                                } else {
                                                    vwSizes.setVisibility(View.VISIBLE);
                                                    STKMstSizes selSize = new STKMstSizes();
                                                    selSize.StockCode = trolleyItem.getStockCode();
                                                    selSize.LinkCode = trolleyItem.getLinkCode();
                                                    selSize.SizeCode = trolleyItem.SizeCode;
                                                    selSize.CO = trolleyItem.getCO();
                                                    selSize.Branch = trolleyItem.getBranch();
                                                    // The line's current size is preselected only when
                                                    // indexOf finds an entry equal to this key;
                                                    // otherwise the spinner starts at its first entry.
                                                    int selSizeIndex = sizes_till.indexOf(selSize);
                                                    SpSizesAdapter adapter_sizes = new SpSizesAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, sizes_till);
                                                    spSizes.setAdapter(adapter_sizes);
                                                    if (selSizeIndex > -1) {
                                                        spSizes.setSelection(selSizeIndex);
                                                    }
                                                }

                                                if (grid != null) {
                                                    sb.append("<h2><b>");
                                                    sb.append(grid.Description);
                                                    sb.append("</b></h2>");
                                                    if (!grid.PromoNo.isEmpty()) {
                                                        // When FromQty equals ToQty the deal is a fixed
                                                        // bundle and its total is shown: ToQty 3 at
                                                        // PriceIncl 4.50 reads Qty 3 For 13.50. Otherwise
                                                        // the range and unit price are shown, such as Qty 2
                                                        // - 5 For 4.50 each.
                                                        if (grid.FromQty == grid.ToQty) {
                                                            sb.append("Deal: Qty. <b>");
                                                            sb.append(Math.round(grid.ToQty));
                                                            sb.append("</b> For <b>");
                                                            sb.append(Utils.formatDecimal(grid.PriceIncl * grid.ToQty));
                                                            sb.append("</b>");
                                                        } else {
                                                            sb.append("Deal: Qty ");
                                                            sb.append("<b>");
                                                            sb.append(Math.round(grid.FromQty));
                                                            sb.append("</b>");
                                                            sb.append(" - ");
                                                            sb.append("<b>");
                                                            sb.append(Math.round(grid.ToQty));
                                                            sb.append("</b> For <b>");
                                                            sb.append(Utils.formatDecimal(grid.PriceIncl));
                                                            sb.append("</b> each.");
                                                        }
                                                    }
                                                }

                                                // Tile items show the box field prefilled with the
                                                // line's box count and relabel the quantity field as
                                                // Loose; the message also shows the trolley box
                                                // count when it is above zero.
                                                if (trolleyItem.getTileItem().equalsIgnoreCase("Y")) {
                                                    vwBox.setVisibility(View.VISIBLE);
                                                    lblBox.setVisibility(View.VISIBLE);
                                                    int nob = trolleyItem.getNOOFBOX();
                                                    if (nob > 0) {
                                                        sb.append("<br/><h2>Trolley No. Of Box ");
                                                        sb.append("<b>");
                                                        sb.append(nob);
                                                        sb.append("</b>");
                                                        sb.append("</h2>");
                                                    }
                                                    txtBox.setText(String.valueOf(nob));
                                                    lblLoose.setText("Loose");
                                                } else {
                                                    lblLoose.setText("Quantity");
                                                    vwBox.setVisibility(View.GONE);
                                                    lblBox.setVisibility(View.GONE);
                                                }

                                                ImageButton btn_dialog_list = (ImageButton) dialog_store.findViewById(R.id.btnClose);
                                                // The close button cancels rather than dismisses, so
                                                // the cancel listener below ends the scan.
                                                btn_dialog_list.setOnClickListener(v -> dialog_store.cancel());
                                                // Closing the editor unsaved ends the scan that opened it.
                                                dialog_store.setOnCancelListener(d -> wait_scan = false);
                                                txtMessage.setText(Html.fromHtml(sb.toString()));

                                                Button button = (Button) dialog_store.findViewById(R.id.button);
                                                Button btnInfo = (Button) dialog_store.findViewById(R.id.btnInfo);

                                                // A line with no quantity, such as a fresh scan with
                                                // OrderQty 0, opens at 1; a line already in the
                                                // trolley opens at its current quantity.
                                                float curQty = 1f;
                                                if (trolleyItem.getQuantity() > 0) {
                                                    curQty = trolleyItem.getQuantity();
                                                }

                                                txtQty.setText(Utils.formatWeight(curQty));
                                                txtQty.setSelectAllOnFocus(true);
                                                txtQty.setOnFocusChangeListener((view, hasFocus) -> {
                                                    // Check if the EditText has focus
                                                    if (hasFocus) {
                                                        // EditText gained focus, select all text
                                                        txtQty.selectAll();
                                                    }
                                                });

                                                // Each quantity button parses the field, moves it by
                                                // one and writes it back; Save rejects a quantity
                                                // that is not above zero, so stepping down below 1
                                                // is caught there.
                                                btnaddqty.setOnClickListener(v -> {
                                                    try {

                                                        float qty = Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString());
                                                        qty = qty + 1f;

                                                        txtQty.setText(String.valueOf(qty));

                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });

                                                btnminusqty.setOnClickListener(v -> {
                                                    try {

                                                        float qty = Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString());
                                                        qty = qty - 1f;

                                                        txtQty.setText(String.valueOf(qty));

                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });

                                                btnaddbox.setOnClickListener(v -> {
                                                    try {

                                                        // The box buttons step the box field the same way;
                                                        // the value is written back in float form, so 3
                                                        // boxes show as 3.0.
                                                        float qty = Utils.String2Float(Objects.requireNonNull(txtBox.getText()).toString());
                                                        qty = qty + 1f;

                                                        txtBox.setText(String.valueOf(qty));

                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });

                                                btnminusbox.setOnClickListener(v -> {
                                                    try {

                                                        float qty = Utils.String2Float(Objects.requireNonNull(txtBox.getText()).toString());
                                                        qty = qty - 1f;

                                                        txtBox.setText(String.valueOf(qty));

                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });

                                                txtMessage.setText(Html.fromHtml(sb.toString()));

                                                TrolleyItem finalSel_stockitem = trolleyItem;
                                                // Info opens the stock details and then cancels the
                                                // editor, so the cancel listener clears wait_scan.
                                                btnInfo.setOnClickListener(view -> {
                                                    try {
                                                        StatusView(true,"Loading...");
                                                        StockInfo(finalSel_stockitem);
                                                        dialog_store.cancel();
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                        dialog_store.cancel();
                                                    }
                                                });

                                                EditText finalTxtQty = txtQty;
                                                EditText finalTxtBox = txtBox;
                                                button.setOnClickListener(view -> {
                                                    try {

                                                        // Save path. For non-tile items the box count is
                                                        // still parsed from the hidden box field and stored
                                                        // unchanged.
                                                        float qty = Utils.String2Float(txtQty.getText().toString());
                                                        int nob = Utils.String2Int(txtBox.getText().toString());
                                                        int nobox = nob;

                                                        if (finalSel_stockitem.getTileItem().equalsIgnoreCase("Y")) {

                                                            float sqmbox = finalSel_stockitem.getSQMBOX();

                                                            if (qty != 0) {
                                                                // For tile items the typed quantity is turned into
                                                                // whole boxes, rounded up, and the quantity is then
                                                                // recomputed from that box count. With qty 10 and
                                                                // SQMBOX 1.44, 10 / 1.44 = 6.94…, ceil gives 7
                                                                // boxes, and 7 × 1.44 = 10.08.
                                                                nobox = (int) Math.ceil(qty / sqmbox);
                                                                qty = nobox * sqmbox;
                                                                qty = Utils.sg_RoundTo(qty, 3);
                                                            } else {
                                                                if (nob != 0) {
                                                                    // Box-only entry keeps the typed box count. With 3
                                                                    // boxes and SQMBOX 1.44 the quantity becomes 3 ×
                                                                    // 1.44 = 4.32.
                                                                    qty = nob * sqmbox;
                                                                    qty = Utils.sg_RoundTo(qty, 3);
                                                                }
                                                            }

                                                        }

                                                        // Size items take costs, sell prices and the line
                                                        // price from the selected size, so the price set
                                                        // here is that size's SellIncl.
                                                        if (finalSel_stockitem.SizeItem.equalsIgnoreCase("Y")) {
                                                            STKMstSizes selMstSize = (STKMstSizes) spSizes.getSelectedItem();
                                                            if (selMstSize != null) {
                                                                finalSel_stockitem.SizeCode = selMstSize.SizeCode;
                                                                finalSel_stockitem.setCostIncl(selMstSize.CostIncl);
                                                                finalSel_stockitem.setCostExcl(selMstSize.CostExcl);
                                                                finalSel_stockitem.setIncl(selMstSize.SellIncl);
                                                                finalSel_stockitem.setExcl(selMstSize.SellExcl);
                                                                finalSel_stockitem.setPrice(selMstSize.SellIncl);
                                                            }
                                                        }

                                                        // temp refers to the same object as trolleyItem and
                                                        // finalSel_stockitem, so these setters change the
                                                        // dialog's line itself.
                                                        TrolleyItem temp = trolleyItem;

                                                        temp.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                        temp.setQuantity(qty);
                                                        temp.setNOOFBOX(nobox);

                                                        // The line moves on only with a quantity above zero
                                                        // and, after CalculatePrice, a price above zero;
                                                        // either failure keeps the dialog open for
                                                        // correction.
                                                        if (temp.getQuantity() > 0) {

                                                            LocalUtility.CalculatePrice(temp);

                                                            LocalUtility.CalculateLineTotal(temp);

                                                            if (temp.getPrice() > 0) {

                                                                StatusView(true, "Re-Valuate Trolley");

                                                                ValidateTrolleyStock(temp, EDITING);

                                                                // dismiss does not fire the cancel listener, so
                                                                // wait_scan stays true until ValidateTrolleyStock's
                                                                // result clears it or reopens this editor.
                                                                dialog_store.dismiss();

                                                            } else {

                                                                ErrorDialog("Price Can Not Be ZERO!");

                                                            }

                                                            } else {
                                                                txtQty.setError("Please Enter Quantity!");
                                                            }

                                                    } catch (Exception e) {
                                                        // An exception shows its message and cancels the
                                                        // dialog, which clears wait_scan.
                                                        ErrorDialog(e.getMessage());
                                                        dialog_store.cancel();
                                                    }
                                                });

                                                // The keyboard Done action goes on the box field for
                                                // tile items and on the quantity field for
                                                // everything else. Both paths repeat the Save
                                                // button's steps.
                                                if (trolleyItem.getTileItem().equalsIgnoreCase("Y")) {
                                                    finalTxtBox.setOnEditorActionListener((v, actionId, event) -> {

                                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                            try {

                                                                float qty = Utils.String2Float(finalTxtQty.getText().toString());
                                                                int nob = Utils.String2Int(finalTxtBox.getText().toString());
                                                                int nobox = nob;

                                                                if (trolleyItem.getTileItem().equalsIgnoreCase("Y")) {

                                                                    float sqmbox = trolleyItem.getSQMBOX();

                                                                    if (qty != 0) {
                                                                        nobox = (int) Math.ceil(qty / sqmbox);
                                                                        // This is the same box rounding as the Save button.
                                                                        // Example: 10 / 1.44 = 6.94…, which gives 7 boxes
                                                                        // and 10.08.
                                                                        qty = nobox * sqmbox;
                                                                        qty = Utils.sg_RoundTo(qty, 3);
                                                                    } else {
                                                                        if (nob != 0) {
                                                                            qty = nob * sqmbox;
                                                                            qty = Utils.sg_RoundTo(qty, 3);
                                                                        }
                                                                    }

                                                                }

                                                                if (trolleyItem.SizeItem.equalsIgnoreCase("Y")) {
                                                                    STKMstSizes selMstSize = (STKMstSizes) spSizes.getSelectedItem();
                                                                    if (selMstSize != null) {
                                                                        trolleyItem.SizeCode = selMstSize.SizeCode;
                                                                        trolleyItem.setCostIncl(selMstSize.CostIncl);
                                                                        trolleyItem.setCostExcl(selMstSize.CostExcl);
                                                                        trolleyItem.setIncl(selMstSize.SellIncl);
                                                                        trolleyItem.setExcl(selMstSize.SellExcl);
                                                                        trolleyItem.setPrice(selMstSize.SellIncl);
                                                                    }
                                                                }
                                                                TrolleyItem temp = trolleyItem;
                                                                temp.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                                temp.setQuantity(qty);
                                                                temp.setNOOFBOX(nobox);

                                                                if (temp.getQuantity() > 0) {

                                                                    LocalUtility.CalculatePrice(temp);
                                                                    LocalUtility.CalculateLineTotal(temp);

                                                                    if (temp.getPrice() > 0) {

                                                                        StatusView(true, "Re-Valuate Trolley");

                                                                        ValidateTrolleyStock(temp, EDITING);

                                                                        dialog_store.dismiss();

                                                                    } else {
                                                                        ErrorDialog("Price Can Not Be ZERO!");
                                                                    }

                                                                } else {
                                                                    finalTxtQty.setError("Please Enter Quantity!");
                                                                }

                                                            } catch (Exception e) {
                                                                ErrorDialog(e.getMessage());
                                                                dialog_store.cancel();
                                                            }
                                                            return true; // consume the event
                                                        }

                                                        return false;
                                                    });
                                                } else {
                                                    finalTxtQty.setOnEditorActionListener((v, actionId, event) -> {

                                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                            try {

                                                                float qty = Utils.String2Float(finalTxtQty.getText().toString());
                                                                int nob = Utils.String2Int(finalTxtBox.getText().toString());

                                                                int nobox = nob;

                                                                if (trolleyItem.getTileItem().equalsIgnoreCase("Y")) {

                                                                    float sqmbox = trolleyItem.getSQMBOX();

                                                                    if (qty != 0) {
                                                                        // This is the same box rounding as the Save button.
                                                                        // Example: 10 / 1.44 = 6.94…, which gives 7 boxes
                                                                        // and 10.08.
                                                                        nobox = (int) Math.ceil(qty / sqmbox);
                                                                        qty = nobox * sqmbox;
                                                                        qty = Utils.sg_RoundTo(qty, 3);
                                                                    } else {
                                                                        if (nob != 0) {
                                                                            qty = nob * sqmbox;
                                                                            qty = Utils.sg_RoundTo(qty, 3);
                                                                        }
                                                                    }

                                                                }

                                                                if (trolleyItem.SizeItem.equalsIgnoreCase("Y")) {
                                                                    STKMstSizes selMstSize = (STKMstSizes) spSizes.getSelectedItem();
                                                                    if (selMstSize != null) {
                                                                        trolleyItem.SizeCode = selMstSize.SizeCode;
                                                                        trolleyItem.setCostIncl(selMstSize.CostIncl);
                                                                        trolleyItem.setCostExcl(selMstSize.CostExcl);
                                                                        trolleyItem.setIncl(selMstSize.SellIncl);
                                                                        trolleyItem.setExcl(selMstSize.SellExcl);
                                                                        trolleyItem.setPrice(selMstSize.SellIncl);
                                                                    }
                                                                }
                                                                TrolleyItem temp = trolleyItem;
                                                                temp.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                                temp.setQuantity(qty);
                                                                temp.setNOOFBOX(nobox);

                                                                if (temp.getQuantity() > 0) {

                                                                    LocalUtility.CalculatePrice(temp);
                                                                    LocalUtility.CalculateLineTotal(temp);

                                                                    if (temp.getPrice() > 0) {

                                                                        StatusView(true, "Re-Valuate Trolley");

                                                                        ValidateTrolleyStock(temp, EDITING);

                                                                        dialog_store.dismiss();

                                                                    } else {

                                                                        ErrorDialog("Price Can Not Be ZERO!");

                                                                    }

                                                                } else {
                                                                    finalTxtQty.setError("Please Enter Quantity!");
                                                                }

                                                            } catch (Exception e) {
                                                                ErrorDialog(e.getMessage());
                                                                dialog_store.cancel();
                                                            }
                                                            return true; // consume the event
                                                        }

                                                        return false;
                                                    });
                                                }

                                                // The title is set last; the status overlay is
                                                // hidden just before the dialog is shown.
                                                txtTitle.setText(Html.fromHtml("CODE: " + linkCode));
                                                StatusView(false, "");
                                                dialog_store.setOnShowListener(dialog -> {
                                                    // Bring up the keyboard for the quantity field once the dialog is shown
                                                    Utils.showKeyboardFrom(curActivity, finalTxtQty);
                                                });

                                                dialog_store.show();

                                            } else {
                                                // A null line shows an error and ends the scan when
                                                // that error closes, through scanEnded.
                                                ErrorDialog("Invalid Stock Selected", scanEnded);
                                                StatusView(false, "");
                                            }

                                        } catch (Exception e) {
                                            ErrorDialog(e.getMessage(), scanEnded);
                                            StatusView(false, "");
                                        }

                                    });

                                } else {
                                    // A failed price or size load ends here without opening the
                                    // editor; closing the error lets the camera take scans again.
                                    ErrorDialog(errMessage, scanEnded);
                                }

                            } else {
                                // An empty result code is treated as a failure in the same way.
                                ErrorDialog(errMessage, scanEnded);
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage(), scanEnded);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage(), scanEnded);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Lists the stocks found for a search term that matched more than one item. Choosing one
     * builds a trolley line the same way ScanRecords does for a single match and opens EditItem
     * with EDITING false; closing the list clears wait_scan.
     */
    void StockBrowser(final List<StkMaster> stocks,String stockcode) {

        try {

            if (dialog_browser == null) {
                dialog_browser = new BoldDialog(curActivity, Gravity.CENTER);
            }
            dialog_browser.setContentView(R.layout.dialog_list);
            TextView txtTitle = (TextView) dialog_browser.findViewById(R.id.title);
            ListView lstStocks = (ListView) dialog_browser.findViewById(R.id.lstResults);
            ImageButton btn_dialog_list = (ImageButton) dialog_browser.findViewById(R.id.btnClose);
            // The close button cancels, which runs the cancel listener set next and lets scanning
            // resume.
            btn_dialog_list.setOnClickListener(v -> dialog_browser.cancel());
            dialog_browser.setOnCancelListener(d -> wait_scan = false);

            StockItemAdapter2 adapter = new StockItemAdapter2(curActivity, stocks);
            lstStocks.setAdapter(adapter);
            adapter.setOnBtnClickListener((v, position) -> {
                try {

                    StkMaster stkItem = stocks.get(position);
                    if (stkItem != null) {
                        if (!stkItem.StockCode.isEmpty()) {

                            TrolleyItem trolleyItem = null;
                            float OrderQty = 0f;

                            // Scale items skip the lookup of an existing editable line, so they
                            // start from quantity 0 and carry no editable flag from the trolley.
                            if (!stkItem.ScaleItem.equalsIgnoreCase("Y")) {
                                // An existing editable line with RecID above zero supplies the
                                // starting quantity and later its editable flag; a line holding 4
                                // opens the editor at 4.
                                trolleyItem = sDB.getTrolleyItemEditable(stkItem.StockCode, stkItem.LinkCode, stkItem.Barcode, "", 0, "");
                                if (trolleyItem != null) {
                                    if (trolleyItem.getRecID() > 0) {
                                        OrderQty = trolleyItem.getQuantity();
                                    }
                                }
                            }

                            // Company parameter 3, the debtor's VAT indicator, the document type
                            // and the starting quantity are passed through to GetTrolleyItem.
                            TrolleyItem my_item = Utils.GetTrolleyItem(stkItem, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param,3), curDebtor.VATIndicator, TXTP, OrderQty);

                            if (trolleyItem != null) {
                                if (trolleyItem.getRecID() > 0) {
                                    my_item.setEditable(trolleyItem.getEditable());
                                }
                            }

                            my_item.setQuantity(OrderQty);

                            my_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);

                            // The stock master's Incl and Excl are kept on the line both as its
                            // old prices and as its 01 prices.
                            my_item.setOldIncl(stkItem.Incl);
                            my_item.setOldExcl(stkItem.Excl);
                            my_item.setIncl01(stkItem.Incl);
                            my_item.setExcl01(stkItem.Excl);

                            // dismiss rather than cancel keeps wait_scan set while the editor
                            // loads.
                            dialog_browser.dismiss();

                            EditItem(my_item,false);

                        }
                    }

                } catch (Exception e) {
                    // Any failure while building the line shows the error and ends the scan when
                    // it closes.
                    ErrorDialog(e.getMessage(), scanEnded);
                }
            });

            txtTitle.setText(Html.fromHtml("Stocks: <b>" + stockcode + "</b>"));

            StatusView(false, "");

            dialog_browser.show();

        } catch (Exception e) {
            ErrorDialog(e.getMessage(), scanEnded);
            StatusView(false, "");
        }
    }

    /**
     * Opens CompleteOrderActivity with the till, warehouse, rep and debtor; the trolley lines are
     * not put in the intent, and the result comes back through launchActivity.
     */
    void clickSave() {

        Intent intent = new Intent(curActivity, CompleteOrderActivity.class);
        intent.putExtra("TILL", curPOSTill);
        intent.putExtra("SYSWH", curWH);
        intent.putExtra("REP", curRep);
        intent.putExtra("DEB", curDebtor);

        launchActivity.launch(intent);

    }

    /**
     * Registered in a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. It dispatches on the Status extra of the returned
     * intent.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {

            // A new LOCAL_SESSION is made before any status is handled, so the branches below read
            // the session afresh.
            session = new LOCAL_SESSION(curActivity);

            if (result.getResultCode() == RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {

                    // MSG is read after Message, so when both keys are present MSG wins.
                    Bundle bundle = data.getExtras();
                    String Status = "";
                    String MSG = "";
                    if (bundle != null) {
                        if (bundle.containsKey("Status")) {
                            Status = bundle.getString("Status");
                        }
                        if (bundle.containsKey("Message")) {
                            MSG = bundle.getString("Message");
                        }
                        if (bundle.containsKey("MSG")) {
                            MSG = bundle.getString("MSG");
                        }
                    }

                    // Status values: 0 is completed, with an optional RECORD stock to edit; 1
                    // shows the message as an error; x-1 passes status and message to this
                    // activity's caller and finishes; xx reruns DB_INI; x finishes without setting
                    // a result. Other values, and results that are not RESULT_OK, change nothing.
                    // The status is lower-cased first, so X-1 also matches.
                    switch (Objects.requireNonNull(Status).toLowerCase()) {

                        case "0": { //Completed!!

                            // A returned stock goes through the same line building as a scan, and
                            // the line gets curWH's code when its own warehouse is empty.
                            if (Objects.requireNonNull(bundle).containsKey("RECORD")) {
                                StkMaster curSTKMaster = (StkMaster) bundle.get("RECORD");
                                if (curSTKMaster != null) {

                                    TrolleyItem trolleyItem = null;
                                    float OrderQty = 0f;

                                    if (!curSTKMaster.ScaleItem.equalsIgnoreCase("Y")) {
                                        trolleyItem = sDB.getTrolleyItemEditable(curSTKMaster.StockCode, curSTKMaster.LinkCode, curSTKMaster.Barcode, "", 0, "");
                                        if (trolleyItem != null) {
                                            if (trolleyItem.getRecID() > 0) {
                                                OrderQty = trolleyItem.getQuantity();
                                            }
                                        }
                                    }

                                    TrolleyItem my_item = Utils.GetTrolleyItem(curSTKMaster, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), curDebtor.VATIndicator, TXTP, OrderQty);
                                    if (my_item.getWH().isEmpty()) {
                                        my_item.setWH(curWH.WH);
                                    }

                                    if (trolleyItem != null) {
                                        if (trolleyItem.getRecID() > 0) {
                                            my_item.setEditable(trolleyItem.getEditable());
                                        }
                                    }

                                    my_item.setQuantity(OrderQty);
                                    my_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                    my_item.setOldIncl(curSTKMaster.Incl);
                                    my_item.setOldExcl(curSTKMaster.Excl);
                                    my_item.setIncl01(curSTKMaster.Incl);
                                    my_item.setExcl01(curSTKMaster.Excl);

                                    EditItem(my_item, false);

                                }
                            }

                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                SuccessDialog(MSG);
                            }

                            // The refresh runs at once while EditItem's load is still in the
                            // background; ValidateTrolleyStock refreshes again after the line is
                            // saved.
                            RefreshMethod();

                            break;
                        }
                        case "1": {

                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                ErrorDialog(MSG);
                            }

                            break;
                        }
                        case "x-1": {

                            Intent intent = new Intent();
                            intent.putExtra("Status", "x-1");
                            intent.putExtra("MSG", MSG);
                            setResult(RESULT_OK, intent);
                            curActivity.finish();

                            break;
                        }
                        case "xx": {

                            // DB_INI rereads the extras, the session document type and the price
                            // code, without running SetupPage again.
                            DB_INI();

                            break;
                        }
                        case "x": {

                            // The activity closes without calling setResult here.
                            curActivity.finish();

                            break;
                        }
                    }

                }
            }

        }
    });

    /**
     * Order matters: curActivity and session must be set before DB_INI uses them, sDB before
     * loadMain_Controls leads to RefreshMethod, and loadHeader_Controls before loadMain_Controls
     * sets the done button's label. An exception in these steps is shown in a toast and leaves the
     * activity open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_terminal);

        try {

            Binding(SplashActivity.class);

            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            sDB = new SQLliteDB(curActivity);

            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only the camera request code is handled. A denial, or an empty grant array from an
     * interrupted request, returns RESULT_CANCELED with the activity's own intent and finishes.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            // User denied the permission
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    private void playSystemBeep() {
        // Does nothing while the tone generator is null, which is the case before
        // loadMain_Controls.
        if (toneGenerator != null) {
            // Start a beep tone
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);
        }
    }

    /**
     * Switching facing changes the camera source, if one exists, then stops and restarts the
     * preview with it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d(TAG, "Set facing");
        if (cameraSource != null) {
            if (isChecked) {
                cameraSource.setFacing(CameraSource.CAMERA_FACING_FRONT);
            } else {
                cameraSource.setFacing(CameraSource.CAMERA_FACING_BACK);
            }
        }
        preview.stop();
        startCameraSource();
    }

    /**
     * Built by createCameraSource, reused across calls, set to null when starting fails so the
     * next createCameraSource makes a new one, and released in onDestroy.
     */
    private CameraSource cameraSource = null;

    /**
     * Creates the camera source once and installs a fresh barcode processor on each call; both
     * RefreshMethod and onResume call it, so the scan callback is replaced each time.
     */
    private void createCameraSource() {

        if (cameraSource == null) {
            cameraSource = new CameraSource(this, graphicOverlay);
        }

        try {

            Log.i(TAG, "Using Barcode Detector Processor");

            // The zoom callback is wired only when the auto-zoom preference is on; otherwise the
            // processor receives null.
            ZoomSuggestionOptions.ZoomCallback zoomCallback =
                    PreferenceUtils.shouldEnableAutoZoom(this)
                            ? (zoomRatio -> cameraSource.setZoom(zoomRatio))
                            : null;

            BarcodeScannerProcessor barcodeScannerProcessor = new BarcodeScannerProcessor(this, zoomCallback);

            barcodeScannerProcessor.setOnResultCallback((result, barcode, format) -> {

                // Empty results and results arriving while wait_scan is true are dropped, so
                // frames that keep seeing the same barcode after an accepted scan start no second
                // search.
                if (!barcode.isEmpty() && !wait_scan) {

                    if (GLOBAL_SESSION.SCANNER_SoundEffect){
                        playSystemBeep();
                    }

                    if (curWH != null) {

                        // wait_scan is set before the search starts; the search, editor,
                        // validation and error paths clear it later.
                        wait_scan = true;
                        StatusView(true,"Getting Stock Details..");

                        ScanRecords(curWH.WH, barcode);

                    } else {
                        // Without a warehouse no search runs and wait_scan stays false.
                        ErrorDialog("Please Select valid Warehouse!");
                    }

                }

            });

            cameraSource.setMachineLearningFrameProcessor(barcodeScannerProcessor);

        } catch (RuntimeException e) {
            // A processor that cannot be built is logged and reported in a toast.
            Log.e(TAG, "Can not create image processor: " + BARCODE_SCANNING, e);
            Toast.makeText(
                            getApplicationContext(),
                            "Can not create image processor: " + e.getMessage(),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Starts the preview with the current camera source and does nothing while cameraSource is
     * null. A failed start releases the source and clears the field, so the next
     * createCameraSource builds a new one.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                if (preview == null) {
                    Log.d(TAG, "resume: Preview is null");
                }
                if (graphicOverlay == null) {
                    Log.d(TAG, "resume: graphOverlay is null");
                }
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Replaces the processor, then starts the camera when permission is held or asks for it; a
     * grant then starts the camera from onRequestPermissionsResult.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        createCameraSource();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            startCameraSource();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA_PERMISSION);
        }
    }

    /**
     * Stops the camera.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The camera source is kept here so onResume can restart it; it is released only in
        // onDestroy.
        preview.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the camera source and the tone generator if they were created.
        if (cameraSource != null) {
            cameraSource.release();
        }
        if (toneGenerator != null) {
            toneGenerator.release();
        }
    }

    /**
     * Loads in the background, in order, the local parameters, the user, and any till, warehouse,
     * rep and debtor not given by extras, then creates a document header and document type when
     * none were given. The map returned by the parameter load is what onNext checks, so its key 0
     * decides success. Success calls RefreshMethod; a non-zero code shows an error whose close
     * returns Status 1 with an empty DEBMaster and finishes.
     */
    private void SetupPage() {

        StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {

            SparseArray<String> mapResult = new SparseArray<>();

            try {

                publishStatus("Getting Parameters...");
                // The map from LoadLocalParameters replaces the new one, so the loads below only
                // add to it on failure.
                mapResult = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);

                publishStatus("Getting User...");
                // The user is read locally first and fetched from the server when missing; it is
                // used only for its default warehouse below.
                SysUser curUser = GLOBAL_SESSION.myDB.getUser(session.USERCODE);
                if (curUser == null) {
                    curUser = GLOBAL_SESSION.connection.GetUSER(session.USERCODE);
                }

                if (curPOSTill == null) {
                    publishStatus("Loading Till...");
                    curPOSTill = GLOBAL_SESSION.connection.GetPOSTill(session.TILLNO);
                }

                if (curWH == null) {
                    publishStatus("Loading Warehouse...");
                    // The warehouse code comes from branch parameter 1, or from the user's DEFWH
                    // when that parameter is empty. A local miss refreshes the warehouse table
                    // from the server and reads locally again.
                    String DEFWH = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 1);
                    if (DEFWH.isEmpty() && curUser != null) {
                        DEFWH = curUser.DEFWH;
                    }
                    curWH = GLOBAL_SESSION.myDB.getWH(DEFWH);

                    if (curWH == null) {
                        GLOBAL_SESSION.connection.GetWHes(0, 0, false);
                        curWH = GLOBAL_SESSION.myDB.getWH(DEFWH);
                    }
                }

                if (curRep == null) {
                    publishStatus("Loading Sale's Rep...");
                    // An empty session rep takes the default rep, set on the in-memory session
                    // object. A local miss fetches the reps from the server and reads again.
                    if (session.SALESREP.isEmpty()) {
                        session.SALESREP = session.DEFSALESREP;
                    }
                    curRep = GLOBAL_SESSION.myDB.getSalesReps(session.SALESREP);

                    if (curRep == null) {
                        GLOBAL_SESSION.connection.GetSaleReps(0, 0, false);
                        curRep = GLOBAL_SESSION.myDB.getSalesReps(session.SALESREP);
                    }
                }

                if (curDebtor == null) {
                    publishStatus("Loading Debtor Profile...");
                    // The debtor is fetched from the server by app version and session account
                    // when no ACCOUNT extra supplied one.
                    curDebtor = GLOBAL_SESSION.connection.GetDebtor(GLOBAL_SESSION.APP_VERSION, session.ACCOUNT);
                }

                // The caller sends neither DOCUMENT nor TXTP: lines take the debtor's VAT
                // indicator and the session's document type, as in PlaceOrder.
                if (curDocument == null) {
                    curDocument = new DOCHeader();
                    curDocument.VATINDICATOR = curDebtor.VATIndicator;
                    curDocument.TXTP = TXTP;
                }
                if (curTxTp == null) {
                    curTxTp = new SysTxTp();
                    curTxTp.TxTp = TXTP;
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                // An exception writes E-0006 into the map the parameter load returned, or into the
                // new map if the load itself threw.
                mapResult.put(0, "E-0006");
                mapResult.put(1, e.getMessage());
            }

            return mapResult;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> mapResult) {

                        StatusView(false, "");

                        String errCode = "1";
                        String errMessage = "";

                        try {

                            errCode = Utils.Number_Map_String(mapResult, 0);
                            errMessage = Utils.Number_Map_String(mapResult, 1);

                            // An empty code shows the message but keeps the activity open with the
                            // list unbound.
                            if (!errCode.isEmpty()) {

                                if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                    RefreshMethod();

                                } else {

                                    // Closing this error returns Status 1 with an empty debtor to
                                    // the caller and finishes the activity.
                                    ErrorDialog(errMessage, new MyAppActivity.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "1");
                                            intent.putExtra("DEBMASTER", new DEBMaster());
                                            curActivity.setResult(RESULT_OK, intent);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable t) {

                                        }
                                    });

                                }

                            } else {
                                ErrorDialog(errMessage);
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });


    }
    /**
     * Searches stock for a scanned term in the given warehouse. Exactly one match is checked for
     * hold, archive and the reserved code, then built into a trolley line and passed to EditItem;
     * several matches open StockBrowser; none shows a not-found error. Error paths end the scan
     * through scanEnded.
     */
    private void ScanRecords(String whcode,String Word) {

        StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {

            List<StkMaster> listStocks = new ArrayList<>();

            try {

                publishStatus("Searching '" + Word + "'...");
                // Search failures are swallowed here and reach onNext as an empty list, which
                // shows the not-found message.
                listStocks = GLOBAL_SESSION.connection.SearchStock(session.ACCOUNT, session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE, whcode, Word, true, false, true, false, false, true, 0, 0, false);

            } catch (Exception e) {
                e.fillInStackTrace();
            }

            return listStocks;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StkMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<StkMaster> listStocks) {

                        StatusView(false, "");

                        try {

                            if (listStocks != null) {

                                if (!listStocks.isEmpty()) {

                                    if (listStocks.size() == 1) {

                                        boolean proceed = true;
                                        StkMaster selStock = listStocks.get(0);

                                        // Status H and X block the sale; each shows its own error
                                        // dialog and ends the scan when it closes.
                                        if (selStock.Status.equalsIgnoreCase("H")) {
                                            ErrorDialog("The Stock Item[" + selStock.Description1 + "] is on HOLD. Cannot be Sold!!", scanEnded);
                                            proceed = false;
                                        }

                                        if (selStock.Status.equalsIgnoreCase("X")) {
                                            ErrorDialog("The Stock Item[" + selStock.Description1 + "] is ARCHIVED. Cannot be Sold!!", scanEnded);
                                            proceed = false;
                                        }

                                        // Item code reserved for airtime sales
                                        if (Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 101).equalsIgnoreCase("Y")) {
                                            // Applies only when branch parameter 101 is Y; the
                                            // blocked code is branch parameter 107, compared with
                                            // the stock code ignoring case.
                                            if (Utils.Number_Map_String(GLOBAL_SESSION.BR_Param,107).equalsIgnoreCase(selStock.StockCode)) {
                                                ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY", scanEnded);
                                                proceed = false;
                                            }
                                        }

                                        if (proceed) {

                                            TrolleyItem trolleyItem = null;
                                            float OrderQty = 0f;

                                            // Same line building as StockBrowser: a non-scale item
                                            // with an editable line (RecID above zero) starts from
                                            // that line's quantity and editable flag, for example
                                            // 2 if the trolley already holds 2.
                                            if (!selStock.ScaleItem.equalsIgnoreCase("Y")) {
                                                trolleyItem = sDB.getTrolleyItemEditable(selStock.StockCode, selStock.LinkCode, selStock.Barcode, "", 0, "");
                                                if (trolleyItem != null) {
                                                    if (trolleyItem.getRecID() > 0) {
                                                        OrderQty = trolleyItem.getQuantity();
                                                    }
                                                }
                                            }

                                            TrolleyItem my_item = Utils.GetTrolleyItem(selStock, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param,3), curDebtor.VATIndicator, TXTP, OrderQty);

                                            if (trolleyItem != null) {
                                                if (trolleyItem.getRecID() > 0) {
                                                    my_item.setEditable(trolleyItem.getEditable());
                                                }
                                            }

                                            my_item.setQuantity(OrderQty);

                                            my_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);

                                            my_item.setOldIncl(selStock.Incl);
                                            my_item.setOldExcl(selStock.Excl);
                                            my_item.setIncl01(selStock.Incl);
                                            my_item.setExcl01(selStock.Excl);

                                            // EDITING false makes ValidateTrolleyStock save
                                            // through updateTrolleyItem.
                                            EditItem(my_item, false);

                                        }

                                    } else {

                                        StockBrowser(listStocks, Word);

                                    }

                                } else {

                                    ErrorDialog("Sorry, Product[" + Word + "] Not Found!!", scanEnded);

                                }

                                // Any error text the connection holds after the search is shown in
                                // a further dialog, on top of the result handling above.
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }

                            } else {
                                // A null list hides the trolley and shows the empty view before
                                // the error.
                                ShowRecords(false);
                                StatusView(false, "");
                                ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.", scanEnded);
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage(), scanEnded);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                        ErrorDialog(e.getMessage(), scanEnded);

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
    /**
     * Checks, reprices and saves one line in the background, then refreshes the list. KIT items
     * need a kit structure on the server, and some document types refuse lines that would take
     * stock below zero. On success wait_scan is cleared; a refused line reopens the editor with
     * the same item once the error closes, so the user can correct it.
     */
    private void ValidateTrolleyStock(final TrolleyItem temp_, boolean EDITING) {

        StatusView(true, "Validating '" + temp_.getDescription1() + "'...");

        Observable.fromCallable(() -> {

            SparseArray<String> mapResult = new SparseArray<>();

            try {

                // The kit check runs only for stock type K with a network connection; offline,
                // kits go straight to repricing.
                if (temp_.getStockType().equalsIgnoreCase("K")) {

                    if (Utils.isNetworkConnected(curActivity)) {

                        // A KIT item needs children in the kit master
                        int childeren = 0;
                        // Quotes are doubled so the values cannot break out of the SQL literals
                        String Q_C = "SELECT COUNT(*) AS [KitChildren] FROM [STKKitMaster]  WHERE [CO] = '" + GLOBAL_SESSION.ACCOUNT_COMPANY.replace("'", "''") + "' AND [Branch] = '" + GLOBAL_SESSION.ACCOUNT_BRANCH.replace("'", "''") + "' AND [StockCode] = '" + temp_.getStockCode().replace("'", "''") + "' ";
                        // The server answer counts with CODE 0; the KitChildren values of every
                        // RESULT row are summed, so rows of 3 and 0 give 3.
                        JSONObject curResult = GLOBAL_SESSION.connection.GetSQLResult(Q_C);
                        if (curResult != null) {

                            String errStat = Utils.JSON_String(curResult, "CODE");
                            String errMess = Utils.JSON_String(curResult, "MESSAGE");
                            if (errStat.equalsIgnoreCase("0")) {

                                if (curResult.get("RESULT") instanceof JSONArray) {
                                    JSONArray jItems = curResult.getJSONArray("RESULT");
                                    if (jItems != null) {

                                        for (int k = 0; k < jItems.length(); k++) {

                                            JSONObject jsonObject = jItems.getJSONObject(k);
                                            if (jsonObject != null) {

                                                childeren = childeren + Utils.JSON_Int(jsonObject, "KitChildren");

                                            }

                                        }

                                    }
                                }

                            } else {
                                // A non-zero code is returned as it came, or as X when blank, with
                                // the server message or a fixed one.
                                mapResult.put(0, errStat.isEmpty() ? "X" : errStat);
                                mapResult.put(1, errMess.isEmpty() ? "Failed To Get Result From Server" : errMess);
                                return mapResult;
                            }

                        } else {
                            mapResult.put(0, "XNULL");
                            mapResult.put(1, " <b>Sorry, Failed To Get Result From Server!</b>");
                            return mapResult;
                        }

                        // A kit with no children is refused with E-0004 and nothing is saved.
                        if (childeren == 0) {
                            mapResult.put(0, "E-0004");
                            mapResult.put(1, "This KIT Item has not KIT Structure Defined!!");
                            return mapResult;
                        }
                    }
                }

                // Contract lines are revalued first, and the line that method returns is the one
                // priced and saved.
                TrolleyItem tempx = LocalUtility.Revalue_MultiContractLines(sDB, temp_, curDocument.VATINDICATOR);
                LocalUtility.UpdatePricing(sDB,tempx,curDocument.VATINDICATOR);

                Boolean proceed = true;
                // POSCSR, POSART, DEBQOT and DEBSOR skip the stock check. Other types check when
                // user parameter 13 of the user or the supervisor is N and the line's NegativeQty
                // is N: on hand 5 with quantity 2 of 3 units gives 5 - 6 = -1, which is refused.
                if (curDocument.TXTP.equalsIgnoreCase("POSCSR") || curDocument.TXTP.equalsIgnoreCase("POSART") || curDocument.TXTP.equalsIgnoreCase("DEBQOT") || curDocument.TXTP.equalsIgnoreCase("DEBSOR")) {
                    proceed = true;
                } else {
                    if (Utils.Number_Map_String(GLOBAL_SESSION.USER_Param, 13).equalsIgnoreCase("N") || Utils.Number_Map_String(GLOBAL_SESSION.USER_Param_Super, 13).equalsIgnoreCase("N")) {
                        if (tempx.getNegativeQty().equalsIgnoreCase("N")) {
                            float nqty = tempx.getOnHand();
                            float qty = nqty - (tempx.getQuantity() * tempx.getUnits());
                            if (qty < 0) {
                                proceed = false;
                            }
                        }
                    }
                }

                if (proceed) {

                    LocalUtility.CalculatePrice(tempx);

                    LocalUtility.CalculateLineTotal_LITE(tempx);

                    // Success is written before the save; an exception from a later step
                    // overwrites key 0 with E-0006, because SparseArray.put replaces the value
                    // under a key.
                    mapResult.put(0, "0");
                    mapResult.put(1, "Done!!");
                    // Every saved line is stamped with the current rep's code.
                    tempx.setSalesRep(curRep.RepCode);

                    // A promotion with a real maximum, above zero and below 999999, locks the line
                    // once its quantity reaches it: maximum 6 with quantity 6 sets Editable to N.
                    if (tempx.getPromoMaxQuantity() > 0 && tempx.getPromoMaxQuantity() < 999999f) {
                        if (tempx.getQuantity() >= tempx.getPromoMaxQuantity()) {
                            tempx.setEditable("N");
                        }
                    }

                    // Edits update the editable row; new lines go through updateTrolleyItem.
                    if (EDITING) {
                        sDB.updateTrolleyItem_Editable(tempx);
                    } else {
                        sDB.updateTrolleyItem(tempx,true,true);
                    }

                    // Variant promotions are recalculated with PLUS unless the line is a DDEAL or
                    // has a changed price; combo lines are recomputed for the whole trolley after
                    // every save.
                    if (!tempx.getVariant().isEmpty() && !tempx.getPromotionCode().equalsIgnoreCase("DDEAL") && !tempx.getPriceChange().equalsIgnoreCase("Y")) {
                        LocalUtility.svp_Process_VariantPromo("PLUS", tempx, sDB, curDocument.VATINDICATOR);
                    }

                    LocalUtility.Process_ComboLines(sDB,curDocument.VATINDICATOR);

                } else {
                    mapResult.put(0, "E-0006");
                    mapResult.put(1, "The Net Result of the Quantity is not Allowed to be Negative.");
                }

            } catch (
                    Exception e) {
                e.fillInStackTrace();
                mapResult.put(0, "E-0006");
                mapResult.put(1, e.getMessage());
            }

            return mapResult;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> mapResult) {

                        StatusView(false, "");

                        try {

                            if (mapResult != null) {

                                String errCode = Utils.Number_Map_String(mapResult, 0);
                                String errMessage = Utils.Number_Map_String(mapResult, 1);

                                if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                    StatusView(false, "");
                                    // Clearing wait_scan here ends a scan's cycle and lets the
                                    // camera take the next barcode.
                                    wait_scan = false;

                                    RefreshMethod();

                                } else {

                                    // wait_scan stays set while the editor reopens, so scans stay
                                    // blocked until the line is saved or the editor is cancelled.
                                    ErrorDialog(errMessage, new MyAppActivity.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable t) {
                                        }

                                        @Override
                                        public void onClose() {
                                            EditItem(temp_, EDITING);
                                        }
                                    });

                                    StatusView(false, "");

                                }

                            } else {
                                // A null result or an exception ends the scan when its error
                                // closes, without reopening the editor.
                                ErrorDialog("Null Result!!", new MyAppActivity.DialogListenerCallback() {
                                    @Override
                                    public void onError(Throwable t) {
                                        wait_scan = false;
                                    }

                                    @Override
                                    public void onClose() {
                                        wait_scan = false;
                                    }
                                });
                                StatusView(false, "");
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage(), new MyAppActivity.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable t) {
                                    wait_scan = false;
                                }

                                @Override
                                public void onClose() {
                                    wait_scan = false;

                                }
                            });
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage(), new MyAppActivity.DialogListenerCallback() {
                            @Override
                            public void onError(Throwable t) {
                                wait_scan = false;
                            }

                            @Override
                            public void onClose() {
                                wait_scan = false;
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Takes one off a line or removes it, reprices in the background, then revalues contract
     * lines, variant promotions and combos and refreshes the list. It does not touch wait_scan.
     */
    private void DeleteTrolley(TrolleyItem trolleyItem, boolean deleteLine) {

        StatusView(true, "Please Wait...");

        Observable.fromCallable(() -> {

            SparseArray<String> mapResult = new SparseArray<>();

            try {

                GLOBAL_SESSION.LoadStockPrice(curActivity, trolleyItem, curDebtor);

                // The line is made editable again and its quantity lowered by one before pricing:
                // 3 becomes 2.
                trolleyItem.setEditable("Y");
                trolleyItem.setQuantity(trolleyItem.getQuantity() - 1);

                LocalUtility.UpdatePricing(sDB,trolleyItem,curDocument.VATINDICATOR);

                LocalUtility.CalculatePrice(trolleyItem);

                LocalUtility.CalculateLineTotal_LITE(trolleyItem);

                // deleteLine true removes the row whatever the new quantity; otherwise a positive
                // quantity updates the row by id, and 1 going to 0 deletes it.
                if (deleteLine) {
                    sDB.deleteTrolley(trolleyItem.getRecID());
                } else {
                    if (trolleyItem.getQuantity() > 0) {
                        sDB.updateTrolleyItem_ID(trolleyItem, true,true);
                    } else {
                        sDB.deleteTrolley(trolleyItem.getRecID());
                    }
                }

                // Revaluation and the MINUS variant promotion run after the row has been updated
                // or deleted.
                TrolleyItem curItem = LocalUtility.Revalue_MultiContractLines(sDB, trolleyItem, curDocument.VATINDICATOR);

                if (!curItem.getVariant().isEmpty() && !curItem.getPromotionCode().equalsIgnoreCase("DDEAL") && !curItem.getPriceChange().equalsIgnoreCase("Y")) {
                    LocalUtility.svp_Process_VariantPromo("MINUS", curItem, sDB, curDocument.VATINDICATOR);
                }

                LocalUtility.Process_ComboLines(sDB,curDocument.VATINDICATOR);

                // Only the code is set on success; the message stays empty.
                mapResult.put(0, "0");

            } catch (Exception e) {
                e.fillInStackTrace();
                mapResult.put(0, "E-0006");
                mapResult.put(1, e.getMessage());
            }

            return mapResult;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> mapResult) {

                        StatusView(false, "");

                        try {

                            if (mapResult != null) {

                                String errCode = Utils.Number_Map_String(mapResult, 0);
                                String errMessage = Utils.Number_Map_String(mapResult, 1);

                                if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                    StatusView(false, "");

                                    RefreshMethod();

                                } else {

                                    // A failure shows its message and leaves the list as last
                                    // drawn.
                                    ErrorDialog(errMessage);

                                    StatusView(false, "");

                                }

                            } else {
                                ErrorDialog("Null Result!!");
                                StatusView(false, "");
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Removes a combo line. With a selected member, every other member is looked up and re-added
     * as its own priced trolley line, the combo rows are reset and the combo line deleted; without
     * one, only the combo line is deleted. On success onNext runs variant and combo processing on
     * the main thread and refreshes; codes 707, 808 and 707.1 go to BlockDialog.
     */
    private void DeleteTrolleyCombo(TrolleyItem trolleyItem,PROMO_COMBO_PRICE selComboItem) {

        StatusView(true, "Deleting Combo: <b>" + trolleyItem.getPromotionNo() + "</b>...");

        Observable.fromCallable(() -> {

            SparseArray<String> mapResult = new SparseArray<>();

            try {

                //DELETE ONE ITEM FROM COMBO
                if (selComboItem != null) {

                    List<PROMO_COMBO_PRICE> promo_comboes = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(trolleyItem.getPromotionNo());
                    List<TrolleyItem> trolleyItems = new ArrayList<>();

                    StringBuilder errorMessage = new StringBuilder();

                    for (PROMO_COMBO_PRICE combo : promo_comboes) {

                        // The selected member is matched on link, stock and variant code ignoring
                        // case and left out; every other member is rebuilt.
                        if (combo.LINKCODE.equalsIgnoreCase(selComboItem.LINKCODE) && combo.STOCKCODE.equalsIgnoreCase(selComboItem.STOCKCODE) && combo.VARIANTCODE.equalsIgnoreCase(selComboItem.VARIANTCODE)) {
                            continue;
                        }

                        String Stockcode = combo.STOCKCODE;
                        String LinkCode = combo.LINKCODE;

                        // Members defined only by a variant code take their stock and link codes
                        // from the trolley sub-line for that variant; a missing sub-line adds an
                        // error that stops the save below.
                        if (Stockcode.isEmpty() && LinkCode.isEmpty()) {
                            TrolleyItemSubs variants = sDB.getTrolleyItemSub(trolleyItem.getRecID(), combo.VARIANTCODE);
                            if (variants != null) {
                                Stockcode = variants.STOCKCODE;
                                LinkCode = variants.LINKCODE;
                            } else {
                                errorMessage.append("Failed To Find Variant Item: <b>").append(combo.VARIANTCODE).append(" On ").append(combo.COMBONO).append(" </b><br>");
                            }

                        }

                        // The stock master is fetched from the server once per remaining member.
                        StkMaster parent = GLOBAL_SESSION.connection.SearchStkMaster(Stockcode, LinkCode);
                        if (parent != null) {

                            float OrderQty = 0f;

                            TrolleyItem trolleyItemEditable = null;

                            // This lookup includes the combo line's SizeCode, unlike the scan
                            // path, and scale items skip it.
                            if (!parent.ScaleItem.equalsIgnoreCase("Y")) {
                                trolleyItemEditable = sDB.getTrolleyItemEditable(parent.StockCode, parent.LinkCode, parent.Barcode, trolleyItem.SizeCode, 0, "");
                                if (trolleyItemEditable != null) {
                                    if (trolleyItemEditable.getRecID() > 0) {
                                        OrderQty = trolleyItemEditable.getQuantity();
                                    }
                                }
                            }

                            // The member's combo quantity is added to any quantity already on an
                            // editable line for the same stock, link, barcode and the combo line's
                            // size. Example: 2 on the line plus a combo quantity of 1 gives 3.
                            OrderQty = OrderQty + combo.QUANTITY;

                            TrolleyItem my_item = Utils.GetTrolleyItem(parent, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param,3), curDocument.VATINDICATOR, curTxTp.TxTp, OrderQty);

                            if (trolleyItemEditable != null) {
                                if (trolleyItemEditable.getRecID() > 0) {
                                    my_item.setEditable(trolleyItemEditable.getEditable());
                                }
                            }

                            //CALCULATE PRICE
                            my_item.setQuantity(OrderQty);

                            my_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);

                            my_item.setOldIncl(parent.Incl);
                            my_item.setOldExcl(parent.Excl);
                            my_item.setIncl01(parent.Incl);
                            my_item.setExcl01(parent.Excl);

                            // LoadStockPrice runs on the io thread inside this loop, once per
                            // member.
                            GLOBAL_SESSION.LoadStockPrice(curActivity,my_item,curDebtor);

                            //PRICE GRID SELECTION
                            float sumPreQty = sDB.svp_Sum_Item_Quantity(my_item);
                            // The grid is picked with the line quantity and that quantity plus
                            // what svp_Sum_Item_Quantity returns for the item: 3 plus 2 gives 5.
                            float itemOrderQty = my_item.getQuantity() + sumPreQty;

                            PriceGrid grid = LocalUtility.spg_PickLowestPrice(my_item.getQuantity(), itemOrderQty);
                            if (grid != null) {

                                // A grid sets both prices, and the line price follows the
                                // document's VAT indicator: E takes Excl, any other value Incl.
                                my_item.setIncl(grid.PriceIncl);
                                my_item.setExcl(grid.PriceExcl);
                                if (curDocument.VATINDICATOR.equalsIgnoreCase("E")) {
                                    my_item.setPrice(my_item.getExcl());
                                } else {
                                    my_item.setPrice(my_item.getIncl());
                                }

                                my_item.setDEBDeal(grid.DebDeal);
                                my_item.setPromotionNo(grid.PromoNo);
                                my_item.setPromotionCode(grid.Code);

                                my_item.setFreeStockCode(grid.FreeStCode);
                                my_item.setFreeLinkCode(grid.FreeLCode);
                                my_item.setFreeDescription01(grid.FreeDescr);
                                my_item.setFreePerQty(grid.FreePer);
                                my_item.setFreeQuantity(grid.FreeQty);

                                // Promotion starts as N and is set to Y by a matching code rule
                                // below; regionMatches compares the first n characters ignoring
                                // case, so CONT01 gives type C and dep gives type E.
                                my_item.setPromotion("N");

                                if (my_item.getPromotionCode().equalsIgnoreCase("DDEAL")) {
                                    my_item.setPromotionType("D");
                                    my_item.setPromotion("Y");
                                    if (gDSupervisor2.isEmpty()) {
                                        gDSupervisor2 = grid.DealUser;
                                    }
                                }

                                if (my_item.getPromotionCode().regionMatches(true, 0, "CONT", 0, 4)) {
                                    my_item.setPromotionType("C");
                                    my_item.setPromotion("Y");
                                }

                                if (my_item.getPromotionCode().equalsIgnoreCase("PROMO")) {
                                    my_item.setPromotionType("P");
                                    my_item.setPromotion("Y");
                                }

                                if (my_item.getPromotionCode().regionMatches(true, 0, "SELL", 0, 4)) {
                                    my_item.setPromotionType("S");
                                    my_item.setPromotion("Y");
                                }

                                if (my_item.getPromotionCode().regionMatches(true, 0, "CSTP", 0, 4)) {
                                    my_item.setPromotionType("T");
                                    my_item.setPromotion("Y");
                                }

                                if (my_item.getPromotionCode().regionMatches(true, 0, "DEP", 0, 3)) {
                                    my_item.setPromotionType("E");
                                    my_item.setPromotion("Y");
                                }

                                if (my_item.getPromotionCode().regionMatches(true, 0, "ITM", 0, 3)) {
                                    my_item.setPromotionType("I");
                                    my_item.setPromotion("Y");
                                }

                            } else {
                                // Without a grid every price is zero before the price calculation.
                                my_item.setIncl(0f);
                                my_item.setExcl(0f);
                                my_item.setPrice(0f);
                            }

                            LocalUtility.CalculatePrice(my_item);

                            LocalUtility.CalculateLineTotal(my_item);

                            trolleyItems.add(my_item);

                        } else {
                            errorMessage.append("Failed To Find Stock Item: <b>").append(combo.DESCRIPTION).append(" </b><br>");
                        }

                    }

                    // Rebuilt lines are saved one at a time, and only when every member was found.
                    // A failed save is added to the error text, but it does not stop the remaining
                    // saves or undo the ones already done.
                    if (errorMessage.toString().isEmpty()) {
                        for (TrolleyItem stk_temp : trolleyItems) {

                            //SAVE ALL ITEMS
                            SparseArray<String> mapResultx = sDB.updateTrolleyItem(stk_temp,true,true);
                            if (!Utils.Number_Map_String(mapResultx, 0).equalsIgnoreCase("0")) {
                                errorMessage.append("ERR| ").append(Utils.Number_Map_String(mapResultx, 1)).append("<br>");
                            }

                        }
                    }

                    //UNFLAG ALL COMBO ITEMS
                    if (errorMessage.toString().isEmpty()) {

                        // Combo rows are reset and the combo line deleted only when every member
                        // was found and saved without error. On any error the combo line stays,
                        // and the collected messages come back with E-0003.
                        for (PROMO_COMBO_PRICE combo : promo_comboes) {
                            // Each combo row, including the removed member's, gets GRIDQTY 0 and
                            // an empty STATUS.
                            combo.GRIDQTY = 0f;
                            combo.STATUS = "";
                            GLOBAL_SESSION.myDB.updatePROMO_COMBO_PRICE(combo);
                        }

                        //DELETE COMBO FROM TROLLEY
                        int deletedRows = sDB.deleteTrolley(trolleyItem.getRecID());
                        // deleteTrolley reports the rows it removed; zero rows is treated as a
                        // failure with E-0003.
                        if (deletedRows > 0) {
                            mapResult.put(0, "0");
                            mapResult.put(1, "Done!!");

                        } else {
                            mapResult.put(0, "E-0003");
                            mapResult.put(1, "Failed To Delete Combo!!");
                        }

                    } else {

                        mapResult.put(0, "E-0003");
                        mapResult.put(1, errorMessage.toString());

                    }

                } else {//DELETE FULL COMBO

                    //DELETE COMBO FROM TROLLEY
                    int deletedRows = sDB.deleteTrolley(trolleyItem.getRecID());
                    // The full delete leaves the combo price rows as they are and re-adds no
                    // members.
                    if (deletedRows > 0) {
                        mapResult.put(0, "0");
                        mapResult.put(1, "Done!!");
                    } else {
                        mapResult.put(0, "E-0003");
                        mapResult.put(1, "Failed To Delete Combo!!");
                    }

                }

            } catch (Exception e) {
                e.fillInStackTrace();
                mapResult.put(0, "E-0006");
                mapResult.put(1, e.getMessage());
            }

            return mapResult;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> mapResult) {

                        StatusView(false, "");

                        String errCode = "1";
                        String errMessage = "";

                        try {

                            errCode = Utils.Number_Map_String(mapResult, 0);
                            errMessage = Utils.Number_Map_String(mapResult, 1);

                            if (!errCode.isEmpty()) {

                                if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                    // Variant promotion MINUS and combo processing run here in
                                    // onNext, on the main thread, using the combo line object that
                                    // was passed in.
                                    if (!trolleyItem.getVariant().isEmpty() && !trolleyItem.getPromotionCode().equalsIgnoreCase("DDEAL") && !trolleyItem.getPriceChange().equalsIgnoreCase("Y")) {

                                        LocalUtility.svp_Process_VariantPromo("MINUS", trolleyItem, sDB, curDocument.VATINDICATOR);

                                    }

                                    LocalUtility.Process_ComboLines(sDB,curDocument.VATINDICATOR);

                                    RefreshMethod();

                                } else {

                                    // 707 and 808 open a block dialog with false, 707.1 with true,
                                    // and any other code a plain error.
                                    if (errCode.equalsIgnoreCase("707") || errCode.equalsIgnoreCase("808")) {
                                        BlockDialog(errMessage, false);
                                    } else {
                                        if (errCode.equalsIgnoreCase("707.1")) {
                                            BlockDialog(errMessage, true);
                                        } else {
                                            ErrorDialog(errMessage);
                                        }
                                    }

                                }

                            } else {
                                ErrorDialog(errMessage);
                            }

                        } catch (Exception e) {
                            ErrorDialog(e.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Fetches the details of one stock line from the server and shows them: codes, description,
     * units, optional costs, alternative barcodes, sizes with quantities and a balance list. The
     * three lists are filled on the io thread from JSON strings in the result map and read when
     * onNext builds the dialog.
     */
    private void StockInfo(TrolleyItem STK_ITEM) {

        final List<STKAltBarcodes> barcodes = new ArrayList<>();
        final List balance = new ArrayList<>();
        final List<STKMstSizes> sizes = new ArrayList<>();

        StatusView(true, "Loading...");

        Observable.fromCallable(() -> {

            SparseArray<String> mapResult = new SparseArray<>();

            try {

                // Result keys: 0 is the code and 1 the message. Keys 2, 3 and 11 hold barcodes,
                // balances and sizes as JSON array strings, and key 7 the show-cost flag.
                mapResult = GLOBAL_SESSION.connection.GetStockDetails(STK_ITEM.getWH(), session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE, false, STK_ITEM);

                String errCode = Utils.Number_Map_String(mapResult, 0);

                // The lists are parsed only on code 0; a JSON error switches the code to E-0006 in
                // the same map, so the dialog is not shown.
                if (errCode.equalsIgnoreCase("0")) {

                    String ITEM_BARCODEs = Utils.Number_Map_String(mapResult, 2);
                    if (!ITEM_BARCODEs.isEmpty()) {

                        JSONArray jItems = new JSONArray(ITEM_BARCODEs);
                        for (int i = 0; i < jItems.length(); i++) {
                            JSONObject jsonObject = jItems.getJSONObject(i);
                            if (jsonObject != null) {
                                barcodes.add(JSONObjectConvert.JSON2STOCKBARCODE(jsonObject));
                            }
                        }

                    }

                    String ITEM_STOCKBALANCEs = Utils.Number_Map_String(mapResult, 3);
                    if (!ITEM_STOCKBALANCEs.isEmpty()) {

                        JSONArray jsonArray = new JSONArray(ITEM_STOCKBALANCEs);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            if (jsonObject != null) {
                                balance.add(JSONObjectConvert.JSON2STOCKBALANCE(jsonObject));
                            }
                        }

                    }

                    String ITEM_SIZES= Utils.Number_Map_String(mapResult, 11);
                    if (!ITEM_SIZES.isEmpty()) {

                        JSONArray jsonArray = new JSONArray(ITEM_SIZES);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(k);
                            if (jsonObject != null) {
                                sizes.add(JSONObjectConvert.JSON2STKSIZE(jsonObject));
                            }
                        }

                    }

                }

            } catch (Exception e) {
                e.fillInStackTrace();
                mapResult.put(0, "E-0006");
                mapResult.put(1, e.getMessage());
            }

            return mapResult;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(SparseArray<String> mapResult) {

                        StatusView(false, "");

                        String errCode = "1";
                        String errMessage = "";

                        try {

                            if (mapResult != null) {

                                errCode = Utils.Number_Map_String(mapResult, 0);
                                errMessage = Utils.Number_Map_String(mapResult, 1);

                                // Key 7 holding Y turns on the cost lines in the text.
                                boolean showCost = Utils.Number_Map_String(mapResult, 7).equalsIgnoreCase("Y");

                                if (errCode.equalsIgnoreCase("0")) { //SUCCESS

                                    if (dialog_view == null) {
                                        dialog_view = new BoldDialog(curActivity, Gravity.CENTER);
                                    }

                                    dialog_view.setContentView(R.layout.dialog_info_stock);

                                    TextView txtTitle = (TextView) dialog_view.findViewById(R.id.title);
                                    TextView txtMessage = (TextView) dialog_view.findViewById(R.id.message);
                                    View vwBALANCE = dialog_view.findViewById(R.id.vwBalance);
                                    ListView lstBALANCE = (ListView) dialog_view.findViewById(R.id.lstBalance);

                                    ImageButton btn_dialog = (ImageButton) dialog_view.findViewById(R.id.btnClose);
                                    ImageView picMain = (ImageView) dialog_view.findViewById(R.id.picMain);

                                    btn_dialog.setOnClickListener(view -> dialog_view.dismiss());
                                    picMain.setOnClickListener(view -> ViewStockImages(STK_ITEM.getStockCode(), STK_ITEM.getLinkCode()));

                                    String TileSize = "300"; // Default
                                    // The image URL joins the server URL, the app id, stock and
                                    // link codes and a height of 300, then adds client, company
                                    // and branch as query values, with app id, company and branch
                                    // upper-cased. Tapping the picture loads the full image set
                                    // through ViewStockImages.
                                    String imageURL = GLOBAL_SESSION.connection.ServerURL + "V1/LOCAL-IMAGE/" + GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + "/STK/" + STK_ITEM.getStockCode() + "/" + STK_ITEM.getLinkCode() + "?h=" + TileSize;
                                    imageURL = imageURL + "&client=" + GLOBAL_SESSION.CurrentProfile.ServerCode + "&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase() + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();

                                    Utils.DisplayImage(curActivity, imageURL, picMain);

                                    StringBuilder sb = new StringBuilder();

                                    sb.append("Stock Code: ");
                                    sb.append("<b>");
                                    sb.append(STK_ITEM.getStockCode());
                                    sb.append("</b>");
                                    sb.append("<br>");

                                    if (!STK_ITEM.getLinkCode().isEmpty()) {
                                        sb.append("Link Code: ");
                                        sb.append("<b>");
                                        sb.append(STK_ITEM.getLinkCode());
                                        sb.append("</b>");
                                        sb.append("<br>");
                                    }

                                    if (!STK_ITEM.getBarcode().isEmpty()) {
                                        sb.append("Barcode: ");
                                        sb.append("<b>");
                                        sb.append(STK_ITEM.getBarcode());
                                        sb.append("</b>");
                                        sb.append("<br>");
                                    }

                                    if (!STK_ITEM.SuppCode.isEmpty()) {
                                        sb.append("Supplier Code: ");
                                        sb.append("<b>");
                                        sb.append(STK_ITEM.SuppCode);
                                        sb.append("</b>");
                                        sb.append("<br>");
                                    }

                                    sb.append("Description: ");
                                    sb.append("<b>");
                                    sb.append(STK_ITEM.getDescription1());
                                    sb.append("</b>");
                                    sb.append("<br/>");

                                    sb.append("Units: ");
                                    sb.append("<b>");
                                    sb.append(STK_ITEM.getUnits());
                                    sb.append("</b>");
                                    sb.append("<br/>");

                                    // Cost prices are shown only when the result's show-cost flag is Y.
                                    if (showCost) {

                                        sb.append("Cost Excl.: ");
                                        sb.append("<b>");
                                        sb.append(Utils.formatDecimal(STK_ITEM.getCostExcl()));
                                        sb.append("</b>");
                                        sb.append("<br/>");

                                        sb.append("Cost Incl.: ");
                                        sb.append("<b>");
                                        sb.append(Utils.formatDecimal(STK_ITEM.getCostIncl()));
                                        sb.append("</b>");
                                        sb.append("<br/>");

                                    }

                                    // Each alternative barcode is listed on its own line followed
                                    // by a rule.
                                    if (!barcodes.isEmpty()) {

                                        sb.append("<h3>Barcodes:</h3>");
                                        for (STKAltBarcodes stk_altbar : barcodes) {

                                            sb.append("Barcode*: ");
                                            sb.append("<b>");
                                            sb.append(stk_altbar.BARCODE);
                                            sb.append("</b>");
                                            sb.append("<br/>");

                                            sb.append("<hr/>");

                                        }

                                    }

                                    if (!sizes.isEmpty()) {

                                        sb.append("<h3>Sizes/Colours:</h3>");
                                        for (STKMstSizes size : sizes) {

                                            sb.append("<b>");
                                            sb.append(size.SizeCode);
                                            sb.append("</b> : ");
                                            sb.append(size.Quantity);
                                            sb.append("<br/>");

                                            sb.append("<hr/>");

                                        }

                                    }

                                    // The balance list is shown only when the server returned
                                    // balances; otherwise its section is hidden.
                                    if (!balance.isEmpty()) {

                                        vwBALANCE.setVisibility(View.VISIBLE);

                                        StockBalanceAdapter stockBalanceAdapter = new StockBalanceAdapter(curActivity, balance, STK_ITEM);
                                        lstBALANCE.setAdapter(stockBalanceAdapter);

                                    } else {
                                        vwBALANCE.setVisibility(View.GONE);
                                    }

                                    txtMessage.setText(Html.fromHtml(sb.toString()));
                                    txtTitle.setText(Html.fromHtml(curActivity.getResources().getString(R.string.app_name)));

                                    dialog_view.show();


                                } else {

                                    // A non-zero code is handed to FatalError and no dialog is
                                    // built.
                                    FatalError(errCode,errMessage,true);

                                }

                            } else {
                                ErrorDialog("Null Result!!");
                            }

                        } catch (Exception e) {

                            ErrorDialog(e.getMessage());

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Fetches the image URLs for a stock item, passing 800 as the last argument, and shows them in
     * a pager dialog built anew on each call. A failed fetch is swallowed and shows as No Images
     * Found.
     */
    private void ViewStockImages(String stockcode, String linkcode) {

        StatusView(true, "Loading <b>Images</b>...");

        Observable.fromCallable(() -> {

            List<String> gImages = new ArrayList<>();

            try {

                gImages = GLOBAL_SESSION.connection.GetStockImages_URL(stockcode, linkcode, 800);

            } catch (Exception e) {
                e.fillInStackTrace();
            }

            return gImages;

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<String> imagesURL) {

                        StatusView(false, "");

                        try {

                            if (!imagesURL.isEmpty()) {

                                final BoldDialog dialog_store = new BoldDialog(curActivity, Gravity.CENTER);
                                dialog_store.setContentView(R.layout.dialog_imageslider);

                                TextView txtTitle = (TextView) dialog_store.findViewById(R.id.title);
                                ViewPager mViewPager = (ViewPager) dialog_store.findViewById(R.id.viewPage);

                                ImageButton btn_dialog = (ImageButton) dialog_store.findViewById(R.id.btnClose);
                                btn_dialog.setOnClickListener(view -> dialog_store.dismiss());

                                ImageAdapter mAdapter = new ImageAdapter(curActivity, imagesURL);
                                mViewPager.setAdapter(mAdapter);

                                // The title shows the link code when there is one, else the stock
                                // code.
                                if (!linkcode.isEmpty()) {
                                    txtTitle.setText(Html.fromHtml("CODE: " + linkcode));
                                } else {
                                    txtTitle.setText(Html.fromHtml("CODE: " + stockcode));
                                }

                                dialog_store.show();

                            } else {

                                ErrorDialog("No Images Found!!");

                            }

                        } catch (Exception e) {

                            ErrorDialog(e.getMessage());

                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }
}
