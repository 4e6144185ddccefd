/*
 * Shows the order trolley kept in local SQLite, lets the user change, remove or split its lines,
 * then posts it to the server as an order and downloads the resulting PDF. onCreate reads the
 * intent and session, builds the controls and calls SetupPage, which loads any missing till,
 * warehouse, rep and debtor on an io thread and then calls RefreshMethod to bind the list. Edits
 * run EditItem then ValidateTrolleyStock, deletes run DeleteTrolley or DeleteTrolleyCombo, and the
 * Done button runs clickSave, SaveRecord and DownloadFile; each of these ends in RefreshMethod or
 * in finishing the activity. Every background step returns a SparseArray whose key 0 holds a
 * status code, where "0" means success, and whose key 1 holds a message; the result is observed on
 * the main thread.
 */
package com.solrinix.genonlineorders.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.ServerConnection;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.POSTillMaster;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.STKAltBarcodes;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysSalesRep;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genesis_core.model.TrolleyItemSubs;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.ImageAdapter;
import com.solrinix.genesis_core.view.StockBalanceAdapter;
import com.solrinix.genesis_core.view.widget.SpSizesAdapter;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;
import com.solrinix.genonlineorders.control.LocalUtility;
import com.solrinix.genonlineorders.control.SQLliteDB;
import com.solrinix.genonlineorders.view.widget.RecyclerComboItemsAdapter;
import com.solrinix.genonlineorders.view.widget.RecyclerTrolleyAdapter;
import com.solrinix.genonlineorders.view.widget.RecyclerTrolleyTabletAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fields below are shared by every background callable and main-thread observer in the class.
 * The callables write curPOSTill, curWH, curRep, curDEB and STOCK_BRANCH on io threads, and the
 * observers read them afterwards on the main thread.
 */
public class CompleteOrderActivity extends MyAppActivity {

    /**
     * RecyclerView of trolley lines. RefreshMethod replaces its adapter each time, and clickSave
     * disables it while an order is being posted.
     */
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Shown in place of listDoc when the trolley has no lines, and again after a post when the
     * trolley has been cleared.
     */
    private View EmptyView;
    private TextView MessageEmpty, txtTotal;
    /**
     * Rebuilt with new LOCAL_SESSION(...) after any write to the shared preferences, in SaveRecord
     * and in the result launcher, so that fields such as DOC_REF reflect the stored values.
     */
    private LOCAL_SESSION session;
    /**
     * curRep, curDEB and curPOSTill come from the intent extras when present; otherwise SetupPage
     * fetches them. curDEB.VATIndicator is read by nearly every pricing call, so the debtor must
     * be loaded before any line is edited or deleted.
     */
    private SysSalesRep curRep;
    private DEBMaster curDEB;
    private POSTillMaster curPOSTill;
    private SQLliteDB sDB;
    /**
     * Stays null until the extras or SetupPage supply it. The edit dialog reads curWH.WHNAME for
     * items without sizes, and SaveRecord reads curWH.WH.
     */
    private SYSWH curWH = null;
    private MyAppActivity curActivity;
    /**
     * PRICECODE starts as "01" and is replaced by branch parameter 6 in DB_INI; it is used only
     * when session.ACCOUNT_PRICECODE is empty. SetupPage sets STOCK_BRANCH from session.BRANCH for
     * SaveOrder. gDSupervisor2 keeps the first DealUser seen on a DDEAL grid. TXTP is the
     * transaction type, and several rules treat "DEBSOR" specially.
     */
    private String
            PRICECODE = "01",
            STOCK_BRANCH = "",
            gDSupervisor2 = "",
            TXTP = "DEBSOR";
    private Button btnDone;
    /**
     * Created once on the first StockInfo call and reused afterwards. Each call resets its content
     * view and rebinds its listeners.
     */
    private BoldDialog dialog_view;
    /**
     * The list from the most recent RefreshMethod. Adapter positions index into it, and SaveRecord
     * posts exactly these lines, so it must be refreshed after every change to the trolley.
     */
    private List<TrolleyItem> resultItems = new ArrayList<>();

    /**
     * Used by the back button and by onBackPressed. It finishes without setting a result.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * Must run after session and curActivity are set, because it reads session.APP_ID, USERCODE
     * and CURRENT_TXTP. onCreate calls it, and so does the result launcher when a child activity
     * returns status "xx".
     */
    void DB_INI() {
        //Get Bundle
        Bundle extras = getIntent().getExtras();
        // Each of the four extras is optional. A missing key leaves the field as it was, usually
        // null, for SetupPage to fill.
        if (extras != null) {
            if (extras.containsKey("TILL")) {
                curPOSTill = (POSTillMaster) extras.get("TILL");
            }
            if (extras.containsKey("SYSWH")) {
                curWH = (SYSWH) extras.get("SYSWH");
            }
            if (extras.containsKey("REP")) {
                curRep = (SysSalesRep) extras.get("REP");
            }
            if (extras.containsKey("DEB")) {
                curDEB = (DEBMaster) extras.get("DEB");
            }
        }

        // Re-runs the global session setup when no profile is loaded or its primary database name
        // is null or empty, so the global parameters read below are available.
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }

        TXTP = session.CURRENT_TXTP;
        // Branch parameter 6 supplies the default price code. If it comes back empty, "01" is
        // kept, so PRICECODE is never empty after this method.
        PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 6);
        if (PRICECODE.isEmpty()) {
            PRICECODE = "01";
        }
    }

    /**
     * Must run before loadMain_Controls, because that method sets btnDone's text and would fail if
     * btnDone were still null.
     */
    void loadHeader_Controls() {
        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Html.fromHtml("REF: " + session.DOC_REF));

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> Out());

        // The Done button goes through clickSave, which disables the list before SaveRecord posts
        // the order.
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(view -> {
            clickSave();
        });

    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imgToolbar = findViewById(R.id.imgEmpty);
        // Fills the image in the empty-state view from GLOBAL_SESSION.Full_IMAGE_URL_360.
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imgToolbar);

    }

    /**
     * true shows the list and hides the empty view; false does the reverse. The empty-state text
     * is reset on every call.
     */
    private void ShowRecords(boolean ShowList) {
        String MSG_HTML = "No Record Found!!";
        MessageEmpty.setText(Html.fromHtml(MSG_HTML));

        if (ShowList) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reloads all trolley lines from SQLite, sums their line totals into txtTotal and binds a new
     * adapter, tablet or phone. For example, lines totalling 10.5 and 4.5 show 15 formatted by
     * Utils.formatDecimal. It runs on the main thread and is the final step after setup, edits,
     * deletes and combo splits.
     */
    void RefreshMethod() {
        float totalAmnt = 0;
        // The arguments "DESC" and true are passed to getTrolleyItems as given. Whatever that
        // query returns becomes the list that adapter positions refer to.
        resultItems = sDB.getTrolleyItems("DESC", true);
        for (TrolleyItem item : resultItems) {
            totalAmnt += item.getLineTotal();
        }

        txtTotal.setText(Utils.formatDecimal(totalAmnt));

        // The tablet adapter offers delete, info and inline quantity update on each row. The phone
        // adapter offers delete and an edit dialog.
        if (Utils.isTablet(curActivity)) {
            RecyclerTrolleyTabletAdapter adapter = new RecyclerTrolleyTabletAdapter(curActivity, resultItems);
            listDoc.setAdapter(adapter);
            // Tablet deletes pass true, so DeleteTrolley removes the whole line whatever its
            // quantity. Phone deletes remove one unit at a time.
            adapter.setOnDeleteClickListner((v, position) -> {
                try {
                    TrolleyItem stk_temp = resultItems.get(position);
                    // Rows whose stock code is empty are ignored by the delete action.
                    if (stk_temp != null && !stk_temp.getStockCode().isEmpty()) {
                        DeleteTrolley(stk_temp, true);
                    }

                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            //Active Adapter
            adapter.setOnManipulationClickListener(new RecyclerTrolleyTabletAdapter.ManipulationClickListener() {
                // Info on an ordinary line loads stock details from the server. Info on a line
                // whose promotion type is COMBO opens the combo dialog instead, where components
                // can be removed.
                @Override
                public void onInfoClick(View view, int position) {
                    try {
                        TrolleyItem stk_temp = resultItems.get(position);
                        if (stk_temp != null) {
                            if (!stk_temp.getPromotionType().equalsIgnoreCase("COMBO")) {
                                StatusView(true, "Loading...");
                                StockInfo(stk_temp);
                            } else {
                                ComboDialog(stk_temp);
                            }
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }

                // The row supplies the new quantity and box count. The price is reloaded on an io
                // thread; on success the price code, quantity and boxes are applied, the price and
                // line total are recalculated, and ValidateTrolleyStock saves the line with
                // Editable true.
                @Override
                public void onUpdateClick(View view, int position, float Qty, int BOX) {
                    try {

                        final TrolleyItem sel = resultItems.get(position);
                        if (sel != null) {
                            StatusView(true, "Please Wait...");
                            Observable.fromCallable(() -> {
                                SparseArray<String> ResultSet = new SparseArray<>();
                                try {

                                    // Before the price is reloaded, the line is stamped with the
                                    // active warehouse when one is set and has a non-empty code.
                                    if (curWH != null && !curWH.WH.isEmpty()) {
                                        sel.setWH(curWH.WH);
                                    }

                                    GLOBAL_SESSION.LoadStockPrice(curActivity, sel, curDEB);

                                    ResultSet.put(0, "0");
                                    ResultSet.put(1, "Done!!");

                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                    ResultSet.put(0, "E-0006");
                                    ResultSet.put(1, ex.getMessage());
                                }
                                return ResultSet;
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<SparseArray<String>>() {
                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }

                                        @Override
                                        public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                                            StatusView(false, "");
                                            try {

                                                String iError = Utils.Number_Map_String(stringsparseArray, 0);
                                                String sMsg = Utils.Number_Map_String(stringsparseArray, 1);

                                                if (!iError.isEmpty()) {
                                                    if (iError.equalsIgnoreCase("0")) {
                                                        // The account's own price code wins. When it is
                                                        // empty, the branch default PRICECODE is used.
                                                        sel.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                        sel.setQuantity(Qty);
                                                        sel.setNOOFBOX(BOX);

                                                        // The item returned by CalculatePrice is the one
                                                        // given a line total and passed on to validation.
                                                        TrolleyItem calcItem = LocalUtility.CalculatePrice(sel);
                                                        LocalUtility.CalculateLineTotal(calcItem);
                                                        StatusView(true, "Re-Valuate Trolley");
                                                        ValidateTrolleyStock(calcItem, true);

                                                    } else {
                                                        FatalError(iError, sMsg);
                                                    }
                                                } else {
                                                    FatalError("EMPTY_CODE", sMsg);
                                                }
                                            } catch (Exception ex) {
                                                FatalError("EXCEPTION", ex.getMessage());
                                            }
                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {
                                            FatalError("EX", e.getMessage());
                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    });

                        }

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }
                }
            });
        } else {
            // The phone layout binds only delete and edit. Quantity changes on a phone go through
            // the dialog in EditItem.
            RecyclerTrolleyAdapter adapter = new RecyclerTrolleyAdapter(curActivity, resultItems);
            listDoc.setAdapter(adapter);


            adapter.setOnDeleteClickListner((v, position) -> {
                try {
                    TrolleyItem stk_temp = resultItems.get(position);
                    if (stk_temp != null && !stk_temp.getStockCode().isEmpty()) {
                        DeleteTrolley(stk_temp, false);
                    }

                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            // The line is edited only if its stock type is not "H" and it has no pin. A line with
            // a pin is treated as a voucher; both blocked cases show a message instead.
            adapter.setOnEditClickListner((v, position) -> {
                try {
                    TrolleyItem stk_temp = resultItems.get(position);
                    if (stk_temp != null && !stk_temp.getStockCode().isEmpty()) {

                        if (!stk_temp.getStockType().equalsIgnoreCase("H")) {
                            //Check Voucher Status
                            if (stk_temp.getPin().isEmpty()) {
                                EditItem(stk_temp, true);

                            } else {
                                Utils.MessageDialog(curActivity, "Oops", "You can not edit Voucher!!", 1).show();
                            }
                        } else {
                            Utils.MessageDialog(curActivity, "Oops", "Item Cannot be Edited!!", 1).show();
                        }
                    }

                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
        }


        // Shows the list when at least one line was loaded, and the empty view otherwise.
        ShowRecords(!resultItems.isEmpty());

    }

    /**
     * Refreshes the price on an io thread and loads size options from the local database, falling
     * back to the server when none are found locally. It then builds the quantity dialog on the
     * main thread. Editable is passed through to ValidateTrolleyStock, and if validation fails,
     * the error dialog calls this method again with the same item and flag.
     */
    void EditItem(TrolleyItem stk_temp, boolean Editable) {
        //Fetch Stock Info
        StatusView(true, "Please Wait...");
        // Filled on the io thread and read on the main thread by the dialog's spinner and
        // handlers. It is cleared first so a repeated fetch cannot duplicate entries.
        List<STKMstSizes> sizes_till = new ArrayList<>();
        Observable.fromCallable(() -> {
            SparseArray<String> ResultSet = new SparseArray<>();
            try {

                if (curWH != null && !curWH.WH.isEmpty()) {
                    stk_temp.setWH(curWH.WH);
                }

                GLOBAL_SESSION.LoadStockPrice(curActivity, stk_temp, curDEB);

                sizes_till.clear();
                sizes_till.addAll(GLOBAL_SESSION.myDB.getSTKSIZEs(session.CO, session.BRANCH, stk_temp.getStockCode()));

                // The server is asked for sizes only when the local table has none for this stock
                // code.
                if (sizes_till.isEmpty()) {
                    sizes_till.addAll(GLOBAL_SESSION.connection.GetStockSizes(stk_temp.getStockCode()));
                }

                ResultSet.put(0, "0");
                ResultSet.put(1, "Done!!");

            } catch (Exception ex) {
                ex.fillInStackTrace();
                ResultSet.put(0, "E-0006");
                ResultSet.put(1, ex.getMessage());
            }
            return ResultSet;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                        StatusView(false, "");
                        try {

                            String iError = Utils.Number_Map_String(stringsparseArray, 0);
                            String sMsg = Utils.Number_Map_String(stringsparseArray, 1);

                            if (!iError.isEmpty()) {
                                if (iError.equalsIgnoreCase("0")) {

                                    // This code already runs on the main thread; posting defers
                                    // building the dialog until the current onNext has returned.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(() -> {
                                        try {
                                            if (stk_temp != null) {
                                                // One-element arrays let the lambdas below read and
                                                // write values that Java requires to be effectively
                                                // final.
                                                final String[] MESSAGE_TEXT = {
                                                        ""
                                                };
                                                final BoldDialog[] dialog_qty = new BoldDialog[1];
                                                final EditText[] txtQtySpinner = new EditText[1];

                                                try {

                                                    // Every handler in the dialog works on the item
                                                    // returned here, not on the item passed in, so
                                                    // quantity, size and price changes land on
                                                    // finalStk_temp.
                                                    TrolleyItem finalStk_temp = LocalUtility.UpdatePricing(sDB, stk_temp, curDEB.VATIndicator);

                                                    PriceGrid spG = null;
                                                    // A price-grid entry is picked only when the global
                                                    // grid is not empty. It is used solely to add deal
                                                    // text to the dialog message.
                                                    if (!GLOBAL_SESSION.PRICEGRID.isEmpty()) {
                                                        spG = LocalUtility.spg_PickLowestPrice(-1.0f, 0.0f);
                                                    }

                                                    //Get Code & Desc
                                                    String CODE = finalStk_temp.getStockCode();
                                                    String DESC = finalStk_temp.getDescription1();

                                                    // A non-empty link code replaces the stock code in
                                                    // the dialog title.
                                                    if (finalStk_temp.getLinkCode() != null && !finalStk_temp.getLinkCode().isEmpty()) {
                                                        CODE = finalStk_temp.getLinkCode();
                                                    }

                                                    //Config Code
                                                    MESSAGE_TEXT[0] = "<b>" + DESC + "</b>" + "<br>";

                                                    dialog_qty[0] = new BoldDialog(curActivity, Gravity.CENTER);
                                                    dialog_qty[0].setContentView(R.layout.dialog_qty_box);
                                                    TextView txtTitle1 = (TextView) dialog_qty[0].findViewById(R.id.title);
                                                    txtQtySpinner[0] = (EditText) dialog_qty[0].findViewById(R.id.txtQty);
                                                    EditText txtBox = (EditText) dialog_qty[0].findViewById(R.id.txtBox);
                                                    ImageButton btnBoxAdd = (ImageButton) dialog_qty[0].findViewById(R.id.btnBoxAdd);
                                                    ImageButton btnBoxMinus = (ImageButton) dialog_qty[0].findViewById(R.id.btnBoxMinus);
                                                    ImageButton btnQtyAdd = (ImageButton) dialog_qty[0].findViewById(R.id.btnQtyAdd);
                                                    ImageButton btnQtyMinus = (ImageButton) dialog_qty[0].findViewById(R.id.btnQtyMinus);
                                                    View vwBox = dialog_qty[0].findViewById(R.id.vwBox);
                                                    View vwSizes = dialog_qty[0].findViewById(R.id.vwSizes);
                                                    TextView lblBox = (TextView) dialog_qty[0].findViewById(R.id.lblBox);
                                                    TextView lblLoose = (TextView) dialog_qty[0].findViewById(R.id.lblLoose);
                                                    TextView txtMessage1 = (TextView) dialog_qty[0].findViewById(R.id.message);

                                                    Spinner spSizes = (Spinner) dialog_qty[0].findViewById(R.id.spSizes);
                                                    if (!finalStk_temp.getBarcode().isEmpty()) {
                                                        MESSAGE_TEXT[0] += "<br/>Barcode <b>" + finalStk_temp.getBarcode() + "</b>";
                                                    }

                                                    // Items without sizes hide the size spinner and show
                                                    // on-hand, warehouse name and price. On-hand is
                                                    // rounded with Math.round, so 12.6 shows as 13.
                                                    if (!finalStk_temp.SizeItem.equalsIgnoreCase("Y")) {
                                                        vwSizes.setVisibility(View.GONE);

                                                        MESSAGE_TEXT[0] += "<br/>On Hand: <b>" + Math.round(finalStk_temp.getOnHand()) + "</b>" + " [" + curWH.WHNAME + "]" + "<br/>Price: <b>" + Utils.formatDecimal(finalStk_temp.getPrice()) + "</b>";
                                                    } else {
                                                        vwSizes.setVisibility(View.VISIBLE);

                                                        //Preselect Current Size
                                                        STKMstSizes stkMstSizes = new STKMstSizes();
                                                        stkMstSizes.StockCode = finalStk_temp.getStockCode();
                                                        stkMstSizes.LinkCode = finalStk_temp.getLinkCode();
                                                        stkMstSizes.SizeCode = finalStk_temp.SizeCode;
                                                        stkMstSizes.CO = finalStk_temp.getCO();
                                                        stkMstSizes.Branch = finalStk_temp.getBranch();

                                                        // indexOf matches through STKMstSizes.equals, which
                                                        // is why the probe object copies the line's
                                                        // identifying fields. A result of -1 leaves the
                                                        // spinner on its first entry.
                                                        int idx = sizes_till.indexOf(stkMstSizes);
                                                        spSizes.setAdapter(new SpSizesAdapter(
                                                                curActivity,
                                                                R.layout.combo_item,
                                                                R.id.txtTitle,
                                                                sizes_till
                                                        ));

                                                        if (idx > -1) {
                                                            spSizes.setSelection(idx);
                                                        }
                                                    }

                                                    //Add Available Promo
                                                    if (spG != null) {
                                                        MESSAGE_TEXT[0] += "<h2><b>" + spG.Description + "</b></h2>";

                                                        // Deal text is added only when the grid entry has a
                                                        // promotion number. When FromQty equals ToQty, the
                                                        // deal is a fixed bundle priced as a total.
                                                        // Otherwise it is a quantity range priced per unit.
                                                        if (!spG.PromoNo.isEmpty()) {
                                                            //Check Separate Qty
                                                            if (spG.FromQty == spG.ToQty) {
                                                                // For example, ToQty 3 at PriceIncl 5 shows "Qty. 3
                                                                // For" followed by 15 as formatted by
                                                                // Utils.formatDecimal.
                                                                MESSAGE_TEXT[0] += "Deal: Qty. <b>" + Math.round(spG.ToQty) + "</b> For <b>" + Utils.formatDecimal(spG.PriceIncl * spG.ToQty) + "</b>";

                                                            } else {
                                                                MESSAGE_TEXT[0] += "Deal: Qty <b>" + Math.round(spG.FromQty) + "</b> - <b>" + Math.round(spG.ToQty) + "</b> For <b>" + Utils.formatDecimal(spG.PriceIncl) + "</b> each.";

                                                            }
                                                        }

                                                    }

                                                    // If stock item is Tile
                                                    String TileItem = finalStk_temp.getTileItem();
                                                    // Tile items show the box field and label, and the
                                                    // quantity label becomes "Loose". A trolley box
                                                    // count above zero is also repeated in the message.
                                                    if (TileItem.equalsIgnoreCase("Y")) {
                                                        vwBox.setVisibility(View.VISIBLE);
                                                        lblBox.setVisibility(View.VISIBLE);

                                                        int lNoOfBox = finalStk_temp.getNOOFBOX();
                                                        if (lNoOfBox > 0) {
                                                            MESSAGE_TEXT[0] += "<br/><h2>Trolley No. Of Box <b>" + lNoOfBox + "</b></h2>";
                                                        }
                                                        txtBox.setText(String.valueOf(lNoOfBox)); // 0 or some value

                                                        lblLoose.setText("Loose");

                                                    } else {
                                                        lblLoose.setText("Quantity");

                                                        vwBox.setVisibility(View.GONE);
                                                        lblBox.setVisibility(View.GONE);
                                                    }

                                                    ImageButton btnClose = (ImageButton) dialog_qty[0].findViewById(R.id.btnClose);
                                                    btnClose.setOnClickListener(v -> dialog_qty[0].dismiss());

                                                    // set dialog message
                                                    txtMessage1.setText(Html.fromHtml(MESSAGE_TEXT[0]));

                                                    Button button = (Button) dialog_qty[0].findViewById(R.id.button);
                                                    Button btnInfo = (Button) dialog_qty[0].findViewById(R.id.btnInfo);

                                                    //Default quantity is 1 when the item has none
                                                    String Value_Spinner = Utils.formatWeight(finalStk_temp.getQuantity() <= 0.0f ? 1.0f : finalStk_temp.getQuantity());

                                                    txtQtySpinner[0].setText(Value_Spinner);
                                                    txtQtySpinner[0].setSelectAllOnFocus(true);
                                                    txtQtySpinner[0].setOnFocusChangeListener((v, hasFocus) -> {
                                                        if (hasFocus) {
                                                            txtQtySpinner[0].selectAll();
                                                        }
                                                    });

                                                    // The plus and minus buttons parse the current text,
                                                    // step by 1 and write it back. They have no lower
                                                    // bound; a quantity at or below zero is rejected
                                                    // when the dialog is confirmed.
                                                    btnQtyAdd.setOnClickListener(v -> {
                                                        try {
                                                            float Qty0 = 0.0f;
                                                            Qty0 = Utils.String2Float(Objects.requireNonNull(txtQtySpinner[0].getText()).toString());
                                                            Qty0 += 1;

                                                            txtQtySpinner[0].setText(String.valueOf(Qty0));
                                                        } catch (Exception ex) {
                                                            ErrorDialog(ex.getMessage());
                                                        }
                                                    });

                                                    btnQtyMinus.setOnClickListener(v -> {
                                                        try {
                                                            float Qty0 = 0.0f;
                                                            Qty0 = Utils.String2Float(Objects.requireNonNull(txtQtySpinner[0].getText()).toString());
                                                            Qty0 -= 1;

                                                            txtQtySpinner[0].setText(String.valueOf(Qty0));
                                                        } catch (Exception ex) {
                                                            ErrorDialog(ex.getMessage());
                                                        }
                                                    });

                                                    // The box steppers work the same way on the box
                                                    // field, which the confirm handlers read with
                                                    // Utils.String2Int.
                                                    btnBoxAdd.setOnClickListener(v -> {
                                                        try {
                                                            float Qty0 = 0.0f;
                                                            Qty0 = Utils.String2Float(Objects.requireNonNull(txtBox.getText()).toString());
                                                            Qty0 += 1;

                                                            txtBox.setText(String.valueOf(Qty0));
                                                        } catch (Exception ex) {
                                                            ErrorDialog(ex.getMessage());
                                                        }
                                                    });

                                                    btnBoxMinus.setOnClickListener(v -> {
                                                        try {
                                                            float Qty0 = 0.0f;
                                                            Qty0 = Utils.String2Float(Objects.requireNonNull(txtBox.getText()).toString());
                                                            Qty0 -= 1;

                                                            txtBox.setText(String.valueOf(Qty0));
                                                        } catch (Exception ex) {
                                                            ErrorDialog(ex.getMessage());
                                                        }
                                                    });

                                                    // set dialog message
                                                    txtMessage1.setText(Html.fromHtml(MESSAGE_TEXT[0]));

                                                    // Closes the quantity dialog and opens the stock
                                                    // information dialog for the same item.
                                                    btnInfo.setOnClickListener(v -> {
                                                        try {
                                                            StatusView(true, "Loading...");
                                                            StockInfo(finalStk_temp);
                                                            dialog_qty[0].dismiss();
                                                        } catch (Exception ex) {
                                                            ErrorDialog(ex.getMessage());
                                                            dialog_qty[0].dismiss();
                                                        }
                                                    });

                                                    // Confirms the dialog. It parses quantity and boxes,
                                                    // applies the tile rule and the selected size, then
                                                    // sets price code, quantity and boxes. A line is
                                                    // saved only when the quantity is above zero and the
                                                    // recalculated price is above zero; otherwise an
                                                    // error is shown and the dialog stays open.
                                                    button.setOnClickListener((v -> {
                                                        try {
                                                            float Qty = 0.0f;
                                                            int ibox = 0;
                                                            Qty = Utils.String2Float(txtQtySpinner[0].getText().toString());
                                                            ibox = Utils.String2Int(txtBox.getText().toString());

                                                            if (finalStk_temp.getTileItem().equalsIgnoreCase("Y")) {

                                                                float SQMBOX = finalStk_temp.getSQMBOX();
                                                                // Tile items: a non-zero quantity takes priority
                                                                // over the typed box count. Boxes are rounded up to
                                                                // a whole number, and the quantity is then
                                                                // recomputed from those whole boxes to three
                                                                // decimals. With quantity 10 and SQMBOX 1.44, boxes
                                                                // become ceil(6.94…) = 7 and quantity becomes 7 ×
                                                                // 1.44 = 10.08.
                                                                if (Qty != 0) {
                                                                    ibox = (int) Math.ceil(Qty / SQMBOX);
                                                                    Qty = Utils.sg_RoundTo(ibox * SQMBOX, 3);
                                                                } else if (ibox != 0) {
                                                                    // The box count drives the quantity only when the
                                                                    // typed quantity is zero, and the box count is kept
                                                                    // as typed. For example, 3 boxes with SQMBOX 1.5
                                                                    // give a quantity of 3 × 1.5 = 4.5.
                                                                    Qty = Utils.sg_RoundTo(ibox * SQMBOX, 3);
                                                                }
                                                            }

                                                            // Choosing a size overrides the line's cost and
                                                            // selling prices with that size's values, and sets
                                                            // the price to the size's SellIncl.
                                                            if (finalStk_temp.SizeItem.equalsIgnoreCase("Y")) {
                                                                STKMstSizes selSize = (STKMstSizes) spSizes.getSelectedItem();
                                                                if (selSize != null) {
                                                                    finalStk_temp.SizeCode = selSize.SizeCode;

                                                                    finalStk_temp.setCostIncl(selSize.CostIncl);
                                                                    finalStk_temp.setCostExcl(selSize.CostExcl);
                                                                    finalStk_temp.setIncl(selSize.SellIncl);
                                                                    finalStk_temp.setExcl(selSize.SellExcl);
                                                                    finalStk_temp.setPrice(selSize.SellIncl);
                                                                }
                                                            }

                                                            finalStk_temp.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                            finalStk_temp.setQuantity(Qty);
                                                            finalStk_temp.setNOOFBOX(ibox);

                                                            // The price check comes after CalculatePrice and
                                                            // CalculateLineTotal, so it tests the recalculated
                                                            // price, not the size or list price.
                                                            if (finalStk_temp.getQuantity() > 0) {
                                                                LocalUtility.CalculatePrice(finalStk_temp);
                                                                LocalUtility.CalculateLineTotal(finalStk_temp);

                                                                if (finalStk_temp.getPrice() > 0) {
                                                                    //Revalidate Trolley
                                                                    StatusView(true, "Re-Valuate Trolley");
                                                                    ValidateTrolleyStock(finalStk_temp, Editable);

                                                                    //Dismiss Dialog
                                                                    dialog_qty[0].dismiss();
                                                                } else {
                                                                    ErrorDialog("Price Can Not Be ZERO!");
                                                                }

                                                            } else {
                                                                txtQtySpinner[0].setError("Please Enter Quantity!");
                                                            }
                                                        } catch (Exception ex) {
                                                            ErrorDialog(ex.getMessage());
                                                            dialog_qty[0].dismiss();
                                                        }
                                                    }));

                                                    if (finalStk_temp.getTileItem().equalsIgnoreCase("Y")) {
                                                        // For tile items, the keyboard Done action on the
                                                        // box field repeats the confirm handler. Returning
                                                        // true consumes only IME_ACTION_DONE; other actions
                                                        // return false and are left to the default handling.
                                                        txtBox.setOnEditorActionListener((v, i, keyEvent) -> {
                                                            if (i == EditorInfo.IME_ACTION_DONE) {
                                                                try {
                                                                    float Qty = 0.0f;
                                                                    int ibox = 0;

                                                                    Qty = Utils.String2Float(txtQtySpinner[0].getText().toString());
                                                                    ibox = Utils.String2Int(txtBox.getText().toString());

                                                                    if (finalStk_temp.getTileItem().equalsIgnoreCase("Y")) {

                                                                        float SQMBOX = finalStk_temp.getSQMBOX();
                                                                        // Same tile rule as the OK button: a non-zero
                                                                        // quantity is rounded up to whole boxes and then
                                                                        // recomputed from them. For example, quantity 10 at
                                                                        // SQMBOX 1.44 gives 7 boxes and quantity 10.08.
                                                                        if (Qty != 0) {
                                                                            ibox = (int) Math.ceil(Qty / SQMBOX);
                                                                            Qty = Utils.sg_RoundTo(ibox * SQMBOX, 3);
                                                                        } else if (ibox != 0) {
                                                                            Qty = Utils.sg_RoundTo(ibox * SQMBOX, 3);
                                                                        }
                                                                    }

                                                                    if (finalStk_temp.SizeItem.equalsIgnoreCase("Y")) {
                                                                        STKMstSizes selSize = (STKMstSizes) spSizes.getSelectedItem();
                                                                        if (selSize != null) {
                                                                            finalStk_temp.SizeCode = selSize.SizeCode;
                                                                            finalStk_temp.setCostIncl(selSize.CostIncl);
                                                                            finalStk_temp.setCostExcl(selSize.CostExcl);
                                                                            finalStk_temp.setIncl(selSize.SellIncl);
                                                                            finalStk_temp.setExcl(selSize.SellExcl);
                                                                            finalStk_temp.setPrice(selSize.SellIncl);
                                                                        }
                                                                    }
                                                                    finalStk_temp.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                                    finalStk_temp.setQuantity(Qty);
                                                                    finalStk_temp.setNOOFBOX(ibox);

                                                                    if (finalStk_temp.getQuantity() > 0) {
                                                                        LocalUtility.CalculatePrice(finalStk_temp);
                                                                        LocalUtility.CalculateLineTotal(finalStk_temp);

                                                                        if (finalStk_temp.getPrice() > 0) {
                                                                            //Revalidate Trolley
                                                                            StatusView(true, "Re-Valuate Trolley");
                                                                            ValidateTrolleyStock(finalStk_temp, Editable);

                                                                            //Dismiss Dialog
                                                                            dialog_qty[0].dismiss();
                                                                        } else {
                                                                            ErrorDialog("Price Can Not Be ZERO!");
                                                                        }

                                                                    } else {
                                                                        txtQtySpinner[0].setError("Please Enter Quantity!");
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ErrorDialog(ex.getMessage());
                                                                    dialog_qty[0].dismiss();
                                                                }
                                                                return true;
                                                            }
                                                            return false;
                                                        });
                                                    } else {
                                                        // For non-tile items, the Done action is attached to
                                                        // the quantity field instead, with the same confirm
                                                        // logic.
                                                        txtQtySpinner[0].setOnEditorActionListener((v, i, keyEvent) -> {
                                                            if (i == EditorInfo.IME_ACTION_DONE) {
                                                                try {
                                                                    float Qty = 0.0f;
                                                                    int ibox = 0;

                                                                    Qty = Utils.String2Float(txtQtySpinner[0].getText().toString());
                                                                    ibox = Utils.String2Int(txtBox.getText().toString());

                                                                    if (finalStk_temp.getTileItem().equalsIgnoreCase("Y")) {

                                                                        float SQMBOX = finalStk_temp.getSQMBOX();
                                                                        if (Qty != 0) {
                                                                            ibox = (int) Math.ceil(Qty / SQMBOX);
                                                                            Qty = Utils.sg_RoundTo(ibox * SQMBOX, 3);
                                                                        } else if (ibox != 0) {
                                                                            Qty = Utils.sg_RoundTo(ibox * SQMBOX, 3);
                                                                        }
                                                                    }

                                                                    if (finalStk_temp.SizeItem.equalsIgnoreCase("Y")) {
                                                                        STKMstSizes selSize = (STKMstSizes) spSizes.getSelectedItem();
                                                                        if (selSize != null) {
                                                                            finalStk_temp.SizeCode = selSize.SizeCode;
                                                                            finalStk_temp.setCostIncl(selSize.CostIncl);
                                                                            finalStk_temp.setCostExcl(selSize.CostExcl);
                                                                            finalStk_temp.setIncl(selSize.SellIncl);
                                                                            finalStk_temp.setExcl(selSize.SellExcl);
                                                                            finalStk_temp.setPrice(selSize.SellIncl);
                                                                        }
                                                                    }
                                                                    finalStk_temp.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                                    finalStk_temp.setQuantity(Qty);
                                                                    finalStk_temp.setNOOFBOX(ibox);

                                                                    if (finalStk_temp.getQuantity() > 0) {
                                                                        LocalUtility.CalculatePrice(finalStk_temp);
                                                                        LocalUtility.CalculateLineTotal(finalStk_temp);

                                                                        if (finalStk_temp.getPrice() > 0) {
                                                                            //Revalidate Trolley
                                                                            StatusView(true, "Re-Valuate Trolley");
                                                                            ValidateTrolleyStock(finalStk_temp, Editable);

                                                                            //Dismiss Dialog
                                                                            dialog_qty[0].dismiss();
                                                                        } else {
                                                                            ErrorDialog("Price Can Not Be ZERO!");
                                                                        }

                                                                    } else {
                                                                        txtQtySpinner[0].setError("Please Enter Quantity!");
                                                                    }
                                                                } catch (Exception ex) {
                                                                    ErrorDialog(ex.getMessage());
                                                                    dialog_qty[0].dismiss();
                                                                }
                                                                return true;
                                                            }
                                                            return false;
                                                        });
                                                    }

                                                    // Set last, after all views are bound. An exception
                                                    // earlier in setup skips it, and the dialog is then
                                                    // not shown at all.
                                                    txtTitle1.setText(Html.fromHtml("CODE: " + CODE));

                                                } catch (Exception ex) {
                                                    // Any failure while building the dialog clears the
                                                    // status view and returns without showing it.
                                                    ErrorDialog(ex.getMessage());
                                                    StatusView(false, "");
                                                    return;

                                                }

                                                try {

                                                    // The status view is cleared only once the dialog is
                                                    // about to be shown, so the user never sees both at
                                                    // once.
                                                    StatusView(false, "");

                                                    //force showing keyboard
                                                    dialog_qty[0].setOnShowListener(dlg -> Utils.showKeyboardFrom(curActivity, txtQtySpinner[0]));

                                                    dialog_qty[0].show();

                                                } catch (Exception ex) {
                                                    ErrorDialog(ex.getMessage());
                                                    StatusView(false, "");
                                                    return;
                                                }
                                            } else {
                                                // Reached only when the item passed in is null.
                                                try {
                                                    ErrorDialog("Invalid Stock Selected");
                                                    StatusView(false, "");
                                                    return;

                                                } catch (Exception ex) {
                                                    ErrorDialog(ex.getMessage());
                                                    StatusView(false, "");
                                                    return;
                                                }
                                            }

                                        } catch (Exception ex) {
                                            ErrorDialog(ex.getMessage());
                                            StatusView(false, "");
                                        }
                                    });

                                } else {
                                    ErrorDialog(sMsg);
                                }
                            } else {
                                ErrorDialog(sMsg);
                            }
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Lists the components of a combo line from PROMO_COMBO_PRICE. The main button passes null to
     * DeleteTrolleyCombo, which only removes the combo header. A row's delete button passes that
     * component, so the combo is split into separate lines for the remaining components. The
     * dialog is dismissed as soon as the background work starts.
     */
    void ComboDialog(TrolleyItem stk_temp) {
        try {

            BoldDialog dialog_combo = new BoldDialog(curActivity, Gravity.CENTER);
            dialog_combo.setContentView(R.layout.dialog_combo_items);
            TextView txtTitle1 = (TextView) dialog_combo.findViewById(R.id.title);
            Button button = (Button) dialog_combo.findViewById(R.id.button);
            TextView txtMessage1 = (TextView) dialog_combo.findViewById(R.id.message);
            ListView lstItems = (ListView) dialog_combo.findViewById(R.id.lstItems);

            txtMessage1.setText(Html.fromHtml(stk_temp.getDescription1()));

            //Add Combo Details
            List<PROMO_COMBO_PRICE> comboItems = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(stk_temp.getPromotionNo());
            // curDEB must already be loaded, because its VAT indicator is read when the adapter is
            // built.
            RecyclerComboItemsAdapter adapter = new RecyclerComboItemsAdapter(dialog_combo.getContext(), comboItems, curDEB.VATIndicator);
            lstItems.setAdapter(adapter);

            ImageButton btnClose = (ImageButton) dialog_combo.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_combo.dismiss());

            button.setOnClickListener(v -> {
                try {
                    DeleteTrolleyCombo(stk_temp, null);
                    dialog_combo.dismiss();

                } catch (Exception ex) {
                    msgDialog = Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1);
                    msgDialog.show();

                    dialog_combo.dismiss();
                }
            });

            //Delete Item On Demand!
            adapter.setOnManipulationClickListner(new RecyclerComboItemsAdapter.ManipulationClickListener() {
                // A null component shows an error and leaves the dialog open. Otherwise the split
                // runs and the dialog closes.
                @Override
                public void onDeleteClick(View view, int position) {
                    try {
                        PROMO_COMBO_PRICE selItem = comboItems.get(position);
                        if (selItem != null) {
                            DeleteTrolleyCombo(stk_temp, selItem);
                            dialog_combo.dismiss();

                        } else {
                            msgDialog = Utils.MessageDialog(curActivity, "Error", "Combo Item Can Not Be Zero!!", 1);
                            msgDialog.show();
                        }

                    } catch (Exception ex) {
                        msgDialog = Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1);
                        msgDialog.show();
                    }
                }

                @Override
                public void onUpdateClick(View view, int position, float Qty, int Box) {

                }
            });

            txtTitle1.setText(Html.fromHtml("Combo: <b>" + stk_temp.getPromotionNo() + "</b>"));
            // Asks the window to show the soft keyboard when the dialog opens.
            Objects.requireNonNull(dialog_combo.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            dialog_combo.setOnDismissListener(dlg -> {

            });

            dialog_combo.show();

        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Binds the list and total, sets the Done text and installs pull-to-refresh. It ends by
     * starting SetupPage, which performs the first RefreshMethod.
     */
    void loadMain_Controls() {
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);

        // Relies on btnDone having been found in loadHeader_Controls.
        btnDone.setText(Html.fromHtml("Complete"));

        // set the layout manager for the recyclerView
        listDoc.setLayoutManager(new LinearLayoutManager(this));

        // set the item animator for the recyclerView
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The refresh spinner is stopped straight away because RefreshMethod reloads the list
        // synchronously on the main thread.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        SetupPage();
    }

    /**
     * Disables the list and posts SaveRecord to the main looper. The list is enabled again only
     * when SaveRecord's server response reaches its onNext.
     */
    void clickSave() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            try {
                listDoc.setEnabled(false);

                StatusView(true, "Saving Document...");
                //Post to server
                SaveRecord();

            } catch (Exception ex) {
                msgDialog = Utils.MessageDialog(curActivity, "Error", ex.getMessage(), 1);
                msgDialog.show();
            }
        });
    }

    /**
     * The order here matters. DB_INI needs session and curActivity, loadHeader_Controls must set
     * btnDone before loadMain_Controls reads it, and loadMain_Controls starts SetupPage, which
     * needs sDB. Any exception ends setup early and is shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete_order);

        try {

            //Binding Intent
            Binding(SplashActivity.class);

            //Full Screen Mode
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            //Map Activity
            curActivity = this;

            //Get Session
            session = new LOCAL_SESSION(this);

            //Init DB
            DB_INI();
            // The trolley database is opened after DB_INI and before any control that reads or
            // writes lines.
            sDB = new SQLliteDB(curActivity);

            //Init UI
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();

        } catch (Exception ex) {
            // Setup failures are only shown in a toast, and the activity stays open with whatever
            // controls were bound.
            ex.fillInStackTrace();
            Toast.makeText(this, "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Calls Out after the default back handling, so the activity is finished without a result.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Out();
    }

    /**
     * On an io thread, fetches whichever of till, warehouse, rep and debtor is still null. The
     * till comes from the server by session.TILLNO, the warehouse from the local database by
     * branch parameter 1, the rep locally by session.SALESREP, and the debtor from the server by
     * app version and account. Success leads to RefreshMethod; any failure goes to FatalError.
     */
    private void SetupPage() {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            StatusView(true, "Please Wait...");

            //Post to server
            Observable.fromCallable(() -> {
                SparseArray<String> ResultSet = new SparseArray<>();
                try {

                    //Get Version
                    String AppVersion;
                    AppVersion = Utils.getMyVersion(curActivity);

                    //Custom
                    STOCK_BRANCH = session.BRANCH;

                    //Fetch Pos Till If Null
                    if (curPOSTill == null) {
                        //Get Field(s) Data
                        publishStatus("Loading POS TILL...");
                        // A till passed in the intent extras skips this server call.
                        curPOSTill = GLOBAL_SESSION.connection.GetPOSTill(session.TILLNO);
                    }

                    //Fetch Warehouse If Null
                    if (curWH == null) {
                        publishStatus("Loading Warehouse...");
                        //Get Field(s) Data
                        curWH = GLOBAL_SESSION.myDB.getWH(Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 1));
                    }

                    //Fetch Sales Rep If Null
                    if (curRep == null) {
                        publishStatus("Loading Sale's Rep...");
                        //Get Field(s) Data
                        curRep = GLOBAL_SESSION.myDB.getSalesReps(session.SALESREP);
                    }

                    //Fetch Deb.Master If Null
                    if (curDEB == null) {
                        publishStatus("Loading Debtor Profile...");
                        curDEB = GLOBAL_SESSION.connection.GetDebtor(AppVersion, session.ACCOUNT);
                    }

                    // Only the till decides the outcome: it must be non-null with a non-empty
                    // TILLNO. The warehouse, rep and debtor are not checked here.
                    if (curPOSTill != null && !curPOSTill.TILLNO.isEmpty()) {
                        ResultSet.put(0, "0");
                        ResultSet.put(1, "Done");
                    } else {
                        ResultSet.put(0, "E-0013");
                        ResultSet.put(1, "Till Record Was Not Found!!");
                    }

                } catch (Exception ex) {
                    // Any exception in the lookups is reported as E-0006 with its message, so the
                    // observer's onNext, not onError, receives it.
                    ex.fillInStackTrace();
                    ResultSet.put(0, "E-0006");
                    ResultSet.put(1, ex.getMessage());
                }
                return ResultSet;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                            StatusView(false, "");
                            try {

                                String iError = Utils.Number_Map_String(stringsparseArray, 0);
                                String sMsg = Utils.Number_Map_String(stringsparseArray, 1);

                                if (!iError.isEmpty()) {
                                    if (iError.equalsIgnoreCase("0")) {

                                        // The trolley is first loaded only after the lookups
                                        // succeed, so pricing code in the adapter listeners can
                                        // rely on curDEB and curWH.
                                        RefreshMethod();

                                    } else {
                                        FatalError(iError, sMsg);
                                    }
                                } else {
                                    FatalError("EMPTY_CODE", sMsg);
                                }
                            } catch (Exception ex) {
                                FatalError("EXCEPTION", ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            FatalError("EX", e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        });
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. DownloadFile passes it to Utils.OpenPDF. The session is
     * rebuilt first because the child may have changed stored preferences.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            //Get Session
            session = new LOCAL_SESSION(curActivity);
            // Results other than RESULT_OK, and results with no data, are ignored.
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (data != null) {
                    //Set Result
                    Bundle extras = data.getExtras();

                    String iError = "", sMsg = "";
                    if (extras != null) {

                        //Status
                        if (extras.containsKey("Status")) {
                            iError = extras.getString("Status");
                        }

                        //Message
                        if (extras.containsKey("Message")) {
                            sMsg = extras.getString("Message");
                        }
                        // When both keys are present, "MSG" overrides "Message".
                        if (extras.containsKey("MSG")) {
                            sMsg = extras.getString("MSG");
                        }
                    }

                    //Lets Check Exception
                    switch (Objects.requireNonNull(iError).toLowerCase()) {
                        // The status is lowercased, so "X" and "x" both finish the activity. A
                        // missing status stays empty and falls to the default case.
                        case "x":
                            //Close Window
                            curActivity.finish();
                            break;
                        // "xx" re-reads intent extras and session values without rebuilding any
                        // controls.
                        case "xx":
                            //Lets Init Activity
                            DB_INI();
                            break;
                        // "0" shows an optional success message and reloads the trolley.
                        case "0":
                            //Show Success Dialog
                            //Check If Response Message Is Not Empty
                            if (!Objects.requireNonNull(sMsg).isEmpty()) {
                                //Show The Success Dialog Message
                                SuccessDialog(sMsg);
                            }

                            //Call Refresh Method
                            RefreshMethod();
                            break;
                        // "1" only shows an optional error; the trolley is not reloaded.
                        case "1":
                            //Check If Response Message Is Not Empty
                            if (!Objects.requireNonNull(sMsg).isEmpty()) {
                                //Show The Error Dialog Message
                                ErrorDialog(sMsg);
                            }
                            break;
                        default:
                            //Do Nothing!
                            break;
                    }
                }
            }
        }
    });

    /**
     * On an io thread, revalues the line, enforces stock, kit and negative-quantity rules, writes
     * it to the trolley, and reruns variant and combo promotions. A rejected line has its quantity
     * set to zero in memory and is not written. On the main thread, success reloads the list;
     * failure shows the message, and closing it reopens the edit dialog.
     */
    private void ValidateTrolleyStock(TrolleyItem selItem, boolean Editable) {
        StatusView(true, "Please Wait...");
        //Validate Stock And Save To Trolley
        Observable.fromCallable(() -> {
            // The item returned by Revalue_MultiContractLines, not selItem, is priced, checked and
            // written.
            SparseArray<String> ResultSet = new SparseArray<>();
            try {

                TrolleyItem stk_temp = LocalUtility.Revalue_MultiContractLines(sDB, selItem, curDEB.VATIndicator);

                LocalUtility.UpdatePricing(sDB, stk_temp, curDEB.VATIndicator);
                // A line passes when it has an inclusive price and stock on hand, or when the
                // transaction type is not DEBSOR. For example, under DEBSOR a line with Incl 0 is
                // rejected, while under POSCSR the same line continues.
                if ((stk_temp.getIncl() > 0 && stk_temp.getOnHand() > 0) || !TXTP.equalsIgnoreCase("DEBSOR")) {

                    //Validate KitLinks
                    if (selItem.getStockType().equalsIgnoreCase("K")) {
                        //Check KIT Items
                        JSONObject iResult_Row = GLOBAL_SESSION.connection.GetSQLResult("SELECT COUNT(*) AS [KitChildren] FROM [STKKitMaster]  WHERE [CO] = '" + String.valueOf(GLOBAL_SESSION.ACCOUNT_COMPANY).replace("'", "''") + "' AND [Branch] = '" + String.valueOf(GLOBAL_SESSION.ACCOUNT_BRANCH).replace("'", "''") + "' AND [StockCode] = '" + String.valueOf(selItem.getStockCode()).replace("'", "''") + "' ");
                        //Check The Result Set
                        if (iResult_Row != null) {
                            // For kit items (stock type "K"), the server counts STKKitMaster rows
                            // for this company, branch and stock code; single quotes in the values
                            // are doubled inside the SQL literals. The count is summed over every
                            // returned row, and a total of zero rejects the line with E-0004.
                            String iError = Utils.JSON_String(iResult_Row, "CODE");
                            String sMsg = Utils.JSON_String(iResult_Row, "MESSAGE");
                            int inx = 0;

                            //Check The Error Message Code
                            if (iError.equalsIgnoreCase("0")) {
                                //Get Rows
                                if (iResult_Row.get("RESULT") instanceof JSONArray) {
                                    //Extract ARRAY
                                    JSONArray items = iResult_Row.getJSONArray("RESULT");

                                    for (int I = 0; I < items.length(); I++) {
                                        JSONObject row = items.getJSONObject(I);
                                        if (row != null) {
                                            inx += Utils.JSON_Int(row, "KitChildren");
                                        }
                                    }
                                }

                                //Check Length
                                if (inx == 0) {

                                    ResultSet.put(0, "E-0004");
                                    ResultSet.put(1, "This KIT Item has not KIT Structure Defined!!");

                                    //Let's Return The Result
                                    return ResultSet;
                                }
                            } else {
                                // A non-zero server code is passed through. An empty code becomes
                                // "X", and an empty message gets a default text.
                                iError = iError.isEmpty() ? "X" : iError;
                                sMsg = sMsg.isEmpty() ? "Failed To Get Result From Server" : sMsg;

                                ResultSet.put(0, iError);
                                ResultSet.put(1, sMsg);

                                //Let's Return The Result
                                return ResultSet;
                            }

                        } else {
                            //Log Error
                            ResultSet.put(0, "XNULL");
                            ResultSet.put(1, " <b>Sorry, Failed To Get Result From Server!</b>");

                            //Let's Return The Result
                            return ResultSet;
                        }
                    }

                    //Check If Negative Quantity Is Allowed!
                    if (!(TXTP.equalsIgnoreCase("POSCSR") || TXTP.equalsIgnoreCase("POSART") || TXTP.equalsIgnoreCase("DEBQOT") || TXTP.equalsIgnoreCase("DEBSOR"))
                            && (Utils.Number_Map_String(GLOBAL_SESSION.USER_Param, 13).equalsIgnoreCase("N") || Utils.Number_Map_String(GLOBAL_SESSION.USER_Param_Super, 13).equalsIgnoreCase("N")) && stk_temp.getNegativeQty().equalsIgnoreCase("N") && (stk_temp.getOnHand() - (stk_temp.getQuantity() * stk_temp.getUnits())) < 0) {
                        // Reached only when every part of the condition holds: the type is not
                        // POSCSR, POSART, DEBQOT or DEBSOR; user or supervisor parameter 13 is
                        // "N"; the item's NegativeQty is "N"; and on-hand minus quantity times
                        // units is below zero. For example, on-hand 5, quantity 2 and units 3 give
                        // 5 - 6 = -1, which is rejected.
                        ResultSet.put(0, "E-0006");
                        ResultSet.put(1, "The Net Result of the Quantity is not Allowed to be Negative.");

                        //Let's Return The Result
                        return ResultSet;
                    }

                    //Re-Calculate Price
                    LocalUtility.CalculatePrice(stk_temp);
                    // Pricing is recalculated after all checks pass, using the lighter line-total
                    // routine before the write.
                    LocalUtility.CalculateLineTotal_LITE(stk_temp);

                    //Validate Max Qty!
                    if (stk_temp.getPromoMaxQuantity() > 0 && stk_temp.getPromoMaxQuantity() < 999999 && stk_temp.getQuantity() >= stk_temp.getPromoMaxQuantity()) {
                        // The line is locked when a promotion maximum between 0 and 999999 (both
                        // exclusive) has been reached. For example, maximum 6 with quantity 6 sets
                        // Editable to "N", while maximum 999999 never locks.
                        stk_temp.setEditable("N");
                    }

                    // The Editable flag chooses which trolley update method writes the line.
                    if (Editable) {
                        sDB.updateTrolleyItem_Editable(stk_temp);
                    } else {
                        sDB.updateTrolleyItem(stk_temp, true, true);
                    }

                    /*         Variant Check:             */
                    if (!stk_temp.getVariant().isEmpty() && !stk_temp.getPromotionCode().equalsIgnoreCase("DDEAL") && !stk_temp.getPriceChange().equalsIgnoreCase("Y")) { // process it only if stockcode has any variant code
                        // method for variant promotion
                        LocalUtility.svp_Process_VariantPromo("PLUS", stk_temp, sDB, curDEB.VATIndicator);
                    }

                    //Refresh Combo Lines
                    LocalUtility.Process_ComboLines(sDB, curDEB.VATIndicator);

                    // Success is reported only after the write, the PLUS variant pass and the
                    // combo refresh all finish without throwing. The variant pass is skipped when
                    // the variant is empty, the promotion code is DDEAL or PriceChange is "Y".
                    ResultSet.put(0, "0");
                    ResultSet.put(1, "Done!!");
                } else {
                    //Set Price
                    if (stk_temp.getIncl() > 0) {
                        // Rejection branches. With an inclusive price but no stock on hand the
                        // code is "1"; with stock but no price it is "1"; with neither it is
                        // "E-1". In every branch the quantity is zeroed and repriced in memory
                        // only.
                        stk_temp.setQuantity(0.0f);
                        LocalUtility.CalculatePrice(stk_temp);
                        LocalUtility.CalculateLineTotal_LITE(stk_temp);

                        ResultSet.put(0, "1");
                        ResultSet.put(1, "Stock Does Not Have OnHand Stock From Warehouse Code[<b>" + stk_temp.getWH() + "</b>], Please Contact Store Manager/Supervisor.");
                    } else {
                        if (stk_temp.getOnHand() > 0) {
                            stk_temp.setQuantity(0.0f);
                            LocalUtility.CalculatePrice(stk_temp);
                            LocalUtility.CalculateLineTotal_LITE(stk_temp);

                            ResultSet.put(0, "1");
                            ResultSet.put(1, "Stock Does Not Have Selling Price, Price Code[<b>" + stk_temp.getPriceCode() + "</b>], Please Contact Store Manager/Supervisor.");
                        } else {
                            stk_temp.setQuantity(0.0f);
                            LocalUtility.CalculatePrice(stk_temp);
                            LocalUtility.CalculateLineTotal_LITE(stk_temp);

                            ResultSet.put(0, "E-1");
                            ResultSet.put(1, "Stock Does Not Have Selling Price And OnHand Stock, Please Contact Store Manager/Supervisor.");
                        }
                    }

                }

            } catch (Exception ex) {
                ex.fillInStackTrace();

                ResultSet.put(0, "E-0006");
                ResultSet.put(1, ex.getMessage());
            }
            return ResultSet;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                        StatusView(false, "");
                        try {
                            if (stringsparseArray != null) {

                                //VALIDATE
                                String iError = Utils.Number_Map_String(stringsparseArray, 0);

                                if (iError.equalsIgnoreCase("0")) {
                                    StatusView(false, "");
                                    //Set Result
                                    RefreshMethod();
                                } else {
                                    //Set Result
                                    ErrorDialog(Utils.Number_Map_String(stringsparseArray, 1), new DialogListenerCallback() {
                                        // Closing the error dialog reopens the edit dialog with
                                        // the original selItem and flag, so the user can correct
                                        // the quantity.
                                        @Override
                                        public void onClose() {
                                            //Lets Edit Item
                                            EditItem(selItem, Editable);
                                        }

                                        @Override
                                        public void onError(Throwable ex) {

                                        }
                                    });
                                    StatusView(false, "");
                                }

                            } else {
                                ErrorDialog("Null Result!!");
                                StatusView(false, "");
                            }
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Reduces a line's quantity by one and repriced it on an io thread. In tablet mode the line is
     * deleted outright. In phone mode a quantity of 3 becomes 2 and is updated, while 1 becomes 0
     * and the line is deleted. Contract, variant (MINUS) and combo pricing are then recomputed,
     * and the list is reloaded on success.
     */
    private void DeleteTrolley(TrolleyItem trolleyItem, boolean IsTabletMode) {
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> ResultSet = new SparseArray<>();
            try {

                // The price is reloaded before the decrement, so the new quantity is repriced
                // against current prices.
                GLOBAL_SESSION.LoadStockPrice(curActivity, trolleyItem, curDEB);

                //Check Current QTY
                trolleyItem.setEditable("Y");
                // Editable is reset to "Y", which clears any lock set when a promotion maximum was
                // reached.
                trolleyItem.setQuantity(trolleyItem.getQuantity() - 1);

                LocalUtility.UpdatePricing(sDB, trolleyItem, curDEB.VATIndicator);
                //Re-Calculate Price
                LocalUtility.CalculatePrice(trolleyItem);
                LocalUtility.CalculateLineTotal_LITE(trolleyItem);

                if (IsTabletMode) {
                    sDB.deleteTrolley(trolleyItem.getRecID());
                } else {
                    //Check Qty!
                    if (trolleyItem.getQuantity() > 0) {
                        sDB.updateTrolleyItem_ID(trolleyItem, true, true);
                    } else {
                        sDB.deleteTrolley(trolleyItem.getRecID());
                    }
                }

                //Re-Valuate Pricing!
                TrolleyItem curItem = LocalUtility.Revalue_MultiContractLines(sDB, trolleyItem, curDEB.VATIndicator);

                /*         Variant Check:             */
                if (!curItem.getVariant().isEmpty() && !curItem.getPromotionCode().equalsIgnoreCase("DDEAL") && !curItem.getPriceChange().equalsIgnoreCase("Y")) { // process it only if stockcode has any variant code
                    // The MINUS variant pass uses the item returned by Revalue_MultiContractLines.
                    // It is skipped for empty variants, DDEAL promotions and lines whose
                    // PriceChange is "Y".
                    LocalUtility.svp_Process_VariantPromo("MINUS", curItem, sDB, curDEB.VATIndicator);
                }

                //Refresh Combo Lines
                LocalUtility.Process_ComboLines(sDB, curDEB.VATIndicator);

                // Success sets only key 0. onNext then reloads the list without reading key 1.
                ResultSet.put(0, "0");

            } catch (Exception ex) {
                ex.fillInStackTrace();

                ResultSet.put(0, "E-0006");
                ResultSet.put(1, ex.getMessage());
            }
            return ResultSet;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                        StatusView(false, "");
                        try {
                            if (stringsparseArray != null) {

                                //VALIDATE
                                String iError = Utils.Number_Map_String(stringsparseArray, 0);

                                if (iError.equalsIgnoreCase("0")) {
                                    StatusView(false, "");
                                    //Set Result
                                    RefreshMethod();
                                } else {
                                    //Set Result
                                    ErrorDialog(Utils.Number_Map_String(stringsparseArray, 1));
                                    StatusView(false, "");
                                    return;
                                }

                            } else {
                                ErrorDialog("Null Result!!");
                                StatusView(false, "");
                            }
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * With curItem null, only the combo header line is deleted. Otherwise every other component of
     * the combo is rebuilt as a normal priced trolley line; it is merged into an existing editable
     * line when one matches, and scale items are never merged. Only when all components resolve
     * and save are the combo's grid quantities reset and its header deleted. On success, the main
     * thread reruns variant and combo processing and reloads the list.
     */
    private void DeleteTrolleyCombo(TrolleyItem curCombo, PROMO_COMBO_PRICE curItem) {

        // The combo number is placed inside bold tags, so the status view is given HTML.
        StatusView(true, "Deleting Combo: <b>" + curCombo.getPromotionNo() + "</b>...");
        Observable.fromCallable(() -> {
            SparseArray<String> ResultSet = new SparseArray<>();
            try {

                //Split Combo Back Into Single Items
                if (curItem != null) {

                    //Remove Item From Combo Only
                    List<PROMO_COMBO_PRICE> comboItems = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(curCombo.getPromotionNo());

                    //Lets Add To Trolley
                    List<TrolleyItem> trolleyComboItems = new ArrayList<>();
                    // Collects every lookup or save failure. Any text in it stops the reset and
                    // header deletion and is returned as the E-0003 message.
                    StringBuilder sMSG = new StringBuilder();
                    for (PROMO_COMBO_PRICE comboItem : comboItems) {

                        // The component being removed is recognised by matching link, stock and
                        // variant codes without regard to case, and is skipped, so it does not
                        // come back as a separate line.
                        if (comboItem.LINKCODE.equalsIgnoreCase(curItem.LINKCODE) && comboItem.STOCKCODE.equalsIgnoreCase(curItem.STOCKCODE) && comboItem.VARIANTCODE.equalsIgnoreCase(curItem.VARIANTCODE)) {
                            continue;
                        }

                        String StkCode = comboItem.STOCKCODE, lnkCode = comboItem.LINKCODE;
                        // A variant component with no stock or link code takes its codes from the
                        // sub-line saved for this combo header. If no sub-line is found, a message
                        // is recorded, which blocks the save below.
                        if (StkCode.isEmpty() && lnkCode.isEmpty()) {

                            //Get Original item if available
                            TrolleyItemSubs curSub = sDB.getTrolleyItemSub(curCombo.getRecID(), comboItem.VARIANTCODE);
                            if (curSub != null) {
                                StkCode = curSub.STOCKCODE;
                                lnkCode = curSub.LINKCODE;
                            } else {

                                sMSG.append("Failed To Find Variant Item: <b>").append(comboItem.VARIANTCODE).append(" On ").append(comboItem.COMBONO).append(" </b><br>");
                            }
                        }

                        // The stock master is searched on the server. A miss records the
                        // component's description and blocks the save.
                        StkMaster tmpStock = GLOBAL_SESSION.connection.SearchStkMaster(StkCode, lnkCode);
                        if (tmpStock != null) {
                            float ExistingQTY = 0;
                            TrolleyItem trolleyExistingItem = null;
                            // Only non-scale items look for an existing editable trolley line with
                            // the same codes and the combo's size code. For example, an existing
                            // quantity of 2 plus a component quantity of 1 gives a new quantity of
                            // 3.
                            if (!tmpStock.ScaleItem.equalsIgnoreCase("Y")) {
                                trolleyExistingItem = sDB.getTrolleyItemEditable(tmpStock.StockCode, tmpStock.LinkCode, tmpStock.Barcode, curCombo.SizeCode, 0, "");
                                if (trolleyExistingItem != null && trolleyExistingItem.getRecID() > 0) {
                                    ExistingQTY = trolleyExistingItem.getQuantity();
                                }
                            }

                            float newQTY = ExistingQTY + comboItem.QUANTITY;

                            //Now Lets Get Trolley Item
                            TrolleyItem newItem = Utils.GetTrolleyItem(tmpStock, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), curDEB.VATIndicator, TXTP, newQTY);
                            // When an existing line is reused, its Editable flag is carried over,
                            // so a quantity lock from a promotion maximum is kept.
                            if (trolleyExistingItem != null && trolleyExistingItem.getRecID() > 0) {
                                newItem.setEditable(trolleyExistingItem.getEditable());
                            }
                            newItem.setQuantity(newQTY);
                            newItem.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                            newItem.setOldIncl(tmpStock.Incl);
                            newItem.setOldExcl(tmpStock.Excl);
                            newItem.setIncl01(tmpStock.Incl);
                            newItem.setExcl01(tmpStock.Excl);

                            GLOBAL_SESSION.LoadStockPrice(curActivity, newItem, curDEB);
                            // The price grid is consulted with the line quantity and with that
                            // quantity plus svp_Sum_Item_Quantity for the item, and the lowest
                            // grid entry supplies prices and promotion details.
                            float ttlQty = newItem.getQuantity() + sDB.svp_Sum_Item_Quantity(newItem);
                            PriceGrid spG = LocalUtility.spg_PickLowestPrice(newItem.getQuantity(), ttlQty);
                            if (spG != null) {
                                newItem.setIncl(spG.PriceIncl);
                                newItem.setExcl(spG.PriceExcl);
                                // A debtor VAT indicator of "E" prices on the exclusive amount;
                                // any other value, or a missing debtor, uses the inclusive amount.
                                if (curDEB != null && curDEB.VATIndicator != null && curDEB.VATIndicator.equalsIgnoreCase("E")) {
                                    newItem.setPrice(newItem.getExcl());
                                } else {
                                    newItem.setPrice(newItem.getIncl());
                                }
                                newItem.setDEBDeal(spG.DebDeal);
                                newItem.setPromotionNo(spG.PromoNo);
                                newItem.setPromotionCode(spG.Code);

                                newItem.setFreeStockCode(spG.FreeStCode);
                                newItem.setFreeLinkCode(spG.FreeLCode);
                                newItem.setFreeDescription01(spG.FreeDescr);
                                newItem.setFreePerQty(spG.FreePer);
                                newItem.setFreeQuantity(spG.FreeQty);
                                // Promotion stays "N" unless the code matches a mapping below:
                                // DDEAL gives D, PROMO gives P, and case-insensitive prefixes
                                // CONT, SELL, CSTP, DEP and ITM give C, S, T, E and I. For
                                // example, "cont12" becomes type C with Promotion "Y".
                                newItem.setPromotion("N");

                                //Add Flags
                                if (newItem.getPromotionCode().equalsIgnoreCase("DDEAL")) {
                                    newItem.setPromotionType("D");
                                    newItem.setPromotion("Y");

                                    // Only the first DDEAL deal user seen is stored; later ones do
                                    // not overwrite it.
                                    if (gDSupervisor2.isEmpty()) {
                                        gDSupervisor2 = spG.DealUser;
                                    }
                                }

                                if (newItem.getPromotionCode().regionMatches(true, 0, "CONT", 0, 4)) {
                                    newItem.setPromotionType("C");
                                    newItem.setPromotion("Y");
                                }

                                if (newItem.getPromotionCode().equalsIgnoreCase("PROMO")) {
                                    newItem.setPromotionType("P");
                                    newItem.setPromotion("Y");
                                }

                                if (newItem.getPromotionCode().regionMatches(true, 0, "SELL", 0, 4)) {
                                    newItem.setPromotionType("S");
                                    newItem.setPromotion("Y");
                                }

                                if (newItem.getPromotionCode().regionMatches(true, 0, "CSTP", 0, 4)) {
                                    newItem.setPromotionType("T");
                                    newItem.setPromotion("Y");
                                }

                                if (newItem.getPromotionCode().regionMatches(true, 0, "DEP", 0, 3)) {
                                    newItem.setPromotionType("E");
                                    newItem.setPromotion("Y");
                                }

                                if (newItem.getPromotionCode().regionMatches(true, 0, "ITM", 0, 3)) {
                                    newItem.setPromotionType("I");
                                    newItem.setPromotion("Y");
                                }

                            } else {
                                // With no grid entry, the prices are zeroed and the line is still
                                // added.
                                newItem.setIncl(0);
                                newItem.setExcl(0);
                                newItem.setPrice(0.0f);
                            }

                            //Recalculate Trolley
                            LocalUtility.CalculatePrice(newItem);
                            LocalUtility.CalculateLineTotal(newItem);

                            trolleyComboItems.add(newItem);
                        } else {
                            sMSG.append("Failed To Find Stock Item: <b>").append(comboItem.DESCRIPTION).append(" </b><br>");
                        }
                    }

                    //Let's Save
                    // Split lines are written only when every component was found, since on any
                    // message the combo header and its grid quantities stay as they were.
                    if (sMSG.toString().isEmpty()) {
                        // Lines are written one at a time. A failed write appends "ERR|" with the
                        // reason, which blocks the header removal, but lines written before it
                        // stay written.
                        for (TrolleyItem trolleyCombo : trolleyComboItems) {
                            SparseArray<String> iResult = sDB.updateTrolleyItem(trolleyCombo, true, true);
                            if (!Utils.Number_Map_String(iResult, 0).equalsIgnoreCase("0")) {
                                sMSG.append("ERR| ").append(Utils.Number_Map_String(iResult, 1)).append("<br>");
                            }
                        }
                    }

                    if (sMSG.toString().isEmpty()) {

                        //Reset Combo QTY
                        for (PROMO_COMBO_PRICE comboItem : comboItems) {
                            // Every row of the combo, the removed component included, gets its
                            // grid quantity zeroed and its status cleared in the local promotion
                            // table.
                            comboItem.GRIDQTY = 0.0f;
                            comboItem.STATUS = "";
                            GLOBAL_SESSION.myDB.updatePROMO_COMBO_PRICE(comboItem);
                        }

                        //Let's Remove Combo Header
                        int deletedRows = sDB.deleteTrolley(curCombo.getRecID());
                        // The header counts as removed only if the delete affected at least one
                        // row; otherwise E-0003 is returned.
                        if (deletedRows > 0) {
                            ResultSet.put(0, "0");
                            ResultSet.put(1, "Done!!");
                        } else {
                            ResultSet.put(0, "E-0003");
                            ResultSet.put(1, "Failed To Delete Combo!!");
                        }
                    } else {
                        ResultSet.put(0, "E-0003");
                        ResultSet.put(1, sMSG.toString());
                    }

                } else {
                    //Let's Remove Combo Header
                    int deletedRows = sDB.deleteTrolley(curCombo.getRecID());
                    if (deletedRows > 0) {
                        ResultSet.put(0, "0");
                        ResultSet.put(1, "Done!!");
                    } else {
                        ResultSet.put(0, "E-0003");
                        ResultSet.put(1, "Failed To Delete Combo!!");
                    }
                }

            } catch (Exception ex) {

                ex.fillInStackTrace();
                ResultSet.put(0, "E-0006");
                ResultSet.put(1, ex.getMessage());
            }
            return ResultSet;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                        // The variant and combo refresh below run on the main thread, after the
                        // background split has finished.
                        StatusView(false, "");

                        try {

                            String iError = Utils.Number_Map_String(stringsparseArray, 0);
                            String sMsg = Utils.Number_Map_String(stringsparseArray, 1);

                            if (!iError.isEmpty()) {
                                if (iError.equalsIgnoreCase("0")) {

                                    //Variant Check
                                    if (!curCombo.getVariant().isEmpty() && !curCombo.getPromotionCode().equalsIgnoreCase("DDEAL") && !curCombo.getPriceChange().equalsIgnoreCase("Y")) { // process it only if stockcode has any variant code
                                        // The MINUS variant pass uses the original combo header,
                                        // with the same skip rules as DeleteTrolley.
                                        LocalUtility.svp_Process_VariantPromo("MINUS", curCombo, sDB, curDEB.VATIndicator);
                                    }

                                    //Refresh Combo Lines
                                    LocalUtility.Process_ComboLines(sDB, curDEB.VATIndicator);

                                    RefreshMethod();

                                } else {
                                    ErrorDialog(sMsg);
                                }
                            } else {
                                ErrorDialog(sMsg);
                            }
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Posts the current trolley as an order, but only when a document reference exists; otherwise
     * it first asks for one. On an io thread, each line with a stock code is kept and each line's
     * sub-lines are expanded into extra order lines, so bundles and combos post as their
     * components. Any unresolved component aborts with E-0006 before anything is sent; otherwise
     * ServerConnection.SaveOrder's result is returned as is.
     */
    private void SaveRecord() {
        if (!session.DOC_REF.isEmpty()) {
            StatusView(true, "Loading...");
            Observable.fromCallable(() -> {
                SparseArray<String> ResultSet = new SparseArray<>();
                try {

                    // Built from resultItems, the list from the last RefreshMethod, so the order
                    // matches what was on screen.
                    List<TrolleyItem> NewResultItems = new ArrayList<>();
                    StringBuilder ERROR_MSG = new StringBuilder();
                    for (final TrolleyItem curTrolley : resultItems) {

                        // A line with an empty stock code is not posted itself, but its sub-lines
                        // are still expanded below.
                        if (!curTrolley.getStockCode().isEmpty()) {
                            NewResultItems.add(curTrolley);
                        }

                        //Fetch Trolley Items If This Is Bundled/Deal
                        List<TrolleyItemSubs> trolleyItemSubs = sDB.getTrolleyItemSubs(curTrolley.getRecID());
                        // A 1-based counter of the sub-lines within one parent. For combos it
                        // becomes the split unit, so the first component gets 1, the second 2, and
                        // so on.
                        int inx = 0;
                        for (TrolleyItemSubs trolleyItemSub : trolleyItemSubs) {
                            inx++;
                            String StkCode = trolleyItemSub.STOCKCODE, lnkCode = trolleyItemSub.LINKCODE;
                            // As in the combo split, a sub-line with no codes takes them from the
                            // saved sub-line for its variant, and a miss is recorded as an error.
                            if (StkCode.isEmpty() && lnkCode.isEmpty()) {

                                //Get Original item if available
                                TrolleyItemSubs curSub = sDB.getTrolleyItemSub(curTrolley.getRecID(), trolleyItemSub.VARIANTCODE);
                                if (curSub != null) {
                                    StkCode = curSub.STOCKCODE;
                                    lnkCode = curSub.LINKCODE;
                                } else {

                                    ERROR_MSG.append("Failed To Find Variant Item: <b>").append(trolleyItemSub.VARIANTCODE).append(" On ").append(trolleyItemSub.COMBONO).append(" </b><br>");
                                }
                            }

                            StkMaster curStk = GLOBAL_SESSION.connection.SearchStkMaster(StkCode, lnkCode);
                            if (curStk != null) {
                                // The stock master only seeds the line. The fields set next come
                                // from the sub-line itself and override what GetTrolleyItem filled
                                // in.
                                TrolleyItem tmpItem = Utils.GetTrolleyItem(curStk, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), curDEB.VATIndicator, TXTP, trolleyItemSub.QUANTITY);
                                //Re-Assign_Values
                                tmpItem.setStockType(trolleyItemSub.STOCKTYPE);
                                tmpItem.setStockCode(trolleyItemSub.STOCKCODE);
                                tmpItem.setLinkCode(trolleyItemSub.LINKCODE);

                                tmpItem.setSplitCode(Utils.String2Int(trolleyItemSub.SPLITCODE));
                                tmpItem.setVariant(trolleyItemSub.VARIANTCODE);
                                tmpItem.setDescription1(trolleyItemSub.DESCRIPTION1);
                                tmpItem.setDescription2(trolleyItemSub.DESCRIPTION2);
                                tmpItem.setBarcode(trolleyItemSub.BARCODE);
                                tmpItem.setPriceCode(trolleyItemSub.PRICECODE);
                                tmpItem.setCASES(trolleyItemSub.CASES);
                                tmpItem.setPALETTES(trolleyItemSub.PALETTES);
                                tmpItem.setWEIGHT(trolleyItemSub.WEIGHT);
                                tmpItem.setUnits(trolleyItemSub.UNITS);
                                tmpItem.setQuantity(trolleyItemSub.QUANTITY);
                                tmpItem.setIncl(trolleyItemSub.INCL);
                                tmpItem.setExcl(trolleyItemSub.EXCL);
                                tmpItem.setCostIncl(trolleyItemSub.COSTINCL);
                                tmpItem.setCostExcl(trolleyItemSub.COSTEXCL);
                                tmpItem.setVATRate(trolleyItemSub.VATRATE);
                                tmpItem.setSQMBOX(trolleyItemSub.SQMBOX);
                                tmpItem.setVATCode(trolleyItemSub.VATCODE);
                                tmpItem.setTILESIZE(trolleyItemSub.TILESIZE);
                                tmpItem.setTILEGRADE(trolleyItemSub.TILEGRADE);
                                tmpItem.setNOOFBOX(trolleyItemSub.NOOFBOX);

                                //Assign Owner Promos
                                tmpItem.setPromotionCode(curTrolley.getPromotionCode());
                                // Sub-lines inherit the parent line's promotion code, number and
                                // flag.
                                tmpItem.setPromotionNo(curTrolley.getPromotionNo());
                                tmpItem.setPromotion(curTrolley.getPromotion());

                                // Components of a COMBO parent become type "G", with prices and
                                // costs from the combo price table. That table is looked up by
                                // stock and link code, then by variant code. Other parents pass
                                // their own promotion type through unchanged.
                                if (curTrolley.getPromotionType().equalsIgnoreCase("COMBO")) {
                                    tmpItem.setPromotionType("G");
                                    tmpItem.setSplitUnits(inx);

                                    //Fetch Combo Prices
                                    PROMO_COMBO_PRICE comboPrice = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(curTrolley.getPromotionNo(), trolleyItemSub.STOCKCODE, trolleyItemSub.LINKCODE);
                                    if (comboPrice == null) {
                                        comboPrice = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(curTrolley.getPromotionNo(), trolleyItemSub.VARIANTCODE);
                                    }

                                    if (comboPrice != null) {
                                        tmpItem.setSplitPriceExcl(comboPrice.SELLEXCL);
                                        tmpItem.setSplitPriceIncl(comboPrice.SELLINCL);

                                        tmpItem.setIncl(comboPrice.SELLINCL);
                                        tmpItem.setExcl(comboPrice.SELLEXCL);

                                        tmpItem.setCostIncl(comboPrice.COSTINCL);
                                        tmpItem.setCostExcl(comboPrice.COSTEXCL);
                                    }

                                } else {
                                    tmpItem.setPromotionType(curTrolley.getPromotionType());
                                }

                                // The same VAT rule as elsewhere applies: debtor indicator "E"
                                // uses the exclusive price, otherwise the inclusive one.
                                if (curDEB != null && curDEB.VATIndicator != null && curDEB.VATIndicator.equalsIgnoreCase("E")) {
                                    tmpItem.setPrice(tmpItem.getExcl());
                                } else {
                                    tmpItem.setPrice(tmpItem.getIncl());
                                }

                                //Recalculate Trolley
                                LocalUtility.CalculatePrice(tmpItem);
                                LocalUtility.CalculateLineTotal(tmpItem);

                                NewResultItems.add(tmpItem);
                            } else {
                                ERROR_MSG.append("Failed To Find Stock Item: <b>").append(trolleyItemSub.DESCRIPTION1).append(" </b><br>");
                            }
                        }
                    }

                    //Let's Check For Validation
                    if (ERROR_MSG.toString().isEmpty()) {

                        // curRep, curPOSTill, curWH and curDEB are dereferenced here, so SetupPage
                        // or the extras must have supplied them. The POS-check flag is "Y" only
                        // for DEBSOR.
                        String iSALESREP = curRep.RepCode;

                        ServerConnection connection = GLOBAL_SESSION.connection;

                        //Post To Debtor's Module
                        String sCheckPOS = TXTP.equalsIgnoreCase("DEBSOR") ? "Y" : "N";
                        // The server's result map replaces ResultSet. onNext reads the status at
                        // key 0, the message at key 1, and the document type and number at keys 2
                        // and 3.
                        return connection.SaveOrder(session.NAME, session.CURRENT_ADDRESS1, session.CURRENT_ADDRESS2, session.CURRENT_ADDRESS3, session.CURRENT_ADDRESS4, session.CURRENT_TEL,
                                session.CURRENT_EMAIL, session.CURRENT_TXTP, session.ACCOUNT, session.DEBGROUPCODE, curPOSTill.TILLNO, curWH.WH, iSALESREP, STOCK_BRANCH, curDEB.VATIndicator, NewResultItems, 0f, session.DOC_REF, "", sCheckPOS, "");

                    } else {
                        // Unresolved components are reported together, and the order is not sent.
                        ResultSet.put(0, "E-0006");
                        ResultSet.put(1, ERROR_MSG.toString());
                    }

                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    ResultSet.put(0, "E-0006");
                    ResultSet.put(1, ex.getMessage());
                }
                return ResultSet;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                            try {
                                // The work is posted to the main looper, so listDoc is enabled
                                // again below before the posted result handling runs.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> {
                                    //Stop Loader!
                                    StatusView(false, "");

                                    if (stringsparseArray != null) {

                                        //VALIDATE
                                        String iError = Utils.Number_Map_String(stringsparseArray, 0);

                                        // On success, the PDF URL is built from the document type
                                        // and number, output D, user code, server client code,
                                        // company and branch. The stored reference, document
                                        // number, type and last-stock flag are then cleared, and
                                        // the trolley and its sub-lines are emptied, all before
                                        // any download.
                                        if (iError.equalsIgnoreCase("0")) {

                                            String docType = Utils.Number_Map_String(stringsparseArray, 2);
                                            String docNo = Utils.Number_Map_String(stringsparseArray, 3);

                                            //Create URL
                                            String curFullURL = GLOBAL_SESSION.connection.ServerURL + "V1/Local-Order-File/";
                                            curFullURL += GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + "/" + docType + "/" + docNo + "?output=D&usercode=" + GLOBAL_SESSION.CURRENT_USERCODE;

                                            //Add More
                                            curFullURL += "&client=" + GLOBAL_SESSION.CurrentProfile.ServerCode + "&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase() + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();

                                            //Temp Reset
                                            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                            // Clearing DOC_REF means the next visit asks for a new
                                            // reference before posting.
                                            editor.putString("DOC_REF", "");
                                            editor.putString("CURRENT_DOCNO", "");
                                            editor.putString("CURRENT_TXTP", "");
                                            editor.putBoolean("CURRENT_LAST_STOCK", false);
                                            editor.apply();

                                            //Reset
                                            session = new LOCAL_SESSION(curActivity);

                                            //Clear Trolley
                                            sDB.clearTrolley();
                                            // Both trolley tables are cleared before the download,
                                            // so a failed download cannot leave the posted lines
                                            // in the trolley.
                                            sDB.clearTrolleySub();

                                            // Without a document type, nothing is downloaded. The
                                            // activity finishes with status "x-1" and the server's
                                            // message.
                                            if (!docType.isEmpty()) {
                                                DownloadFile(curFullURL, docType, docNo);
                                            } else {
                                                Intent intent = new Intent();
                                                intent.putExtra("Status", "x-1");
                                                intent.putExtra("MSG", Utils.Number_Map_String(stringsparseArray, 1));
                                                setResult(RESULT_OK, intent);
                                                curActivity.finish();
                                            }
                                        } else {
                                            //Set Result
                                            ErrorDialog(Utils.Number_Map_String(stringsparseArray, 1));
                                        }

                                    } else {
                                        ErrorDialog("<h1>Syntax Error, Please Try Again!!</h1>");
                                        StatusView(false, "");
                                    }

                                });

                            } catch (Exception ex) {
                                StatusView(false, "");
                                ErrorDialog(ex.getMessage());
                            }

                            // Runs whenever onNext is reached, even when the posted handling shows
                            // an error. It does not run if the stream ends in onError.
                            listDoc.setEnabled(true);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // With no reference, the status view is cleared and the user is prompted. The prompt
            // starts with the current, empty, value.
            StatusView(false, "Loading...");
            Utils.InputBox(curActivity, "Reference", "Please Enter Reference", session.DOC_REF, new Utils.BoxListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> ResultSet) {
                    // Only status "0" stores the entered text as DOC_REF and calls SaveRecord
                    // again. If the text entered is empty, the prompt simply appears again. Any
                    // other status leaves the list disabled from clickSave.
                    String iError = Utils.Number_Map_String(ResultSet, 0);
                    if (iError.equalsIgnoreCase("0")) {
                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        editor.putString("DOC_REF", Utils.Number_Map_String(ResultSet, 1));
                        editor.apply();

                        session = new LOCAL_SESSION(curActivity);

                        //Post Order
                        SaveRecord();
                    }
                }

                @Override
                public void onActionError(Throwable Ex) {
                    ErrorDialog(Ex.getMessage());
                }
            });
        }
    }

    /**
     * Fetches full stock details from the server on an io thread and parses alternate barcodes,
     * warehouse balances and sizes into the three lists below. On the main thread it shows them in
     * the reusable info dialog. A non-zero status goes to FatalError with the extra true argument.
     */
    private void StockInfo(TrolleyItem stkItem) {
        //Do Work
        StatusView(true, "Loading...");
        // Filled on the io thread and read only after onNext, so the lists are complete before the
        // dialog reads them.
        List<STKAltBarcodes> barcodes = new ArrayList<>();
        // A raw List, holding whatever JSON2STOCKBALANCE returns, and passed unchanged to
        // StockBalanceAdapter.
        List balance = new ArrayList<>();
        List<STKMstSizes> sizes = new ArrayList<>();

        Observable.fromCallable(() -> {
            SparseArray<String> iResult0 = new SparseArray<>();
            try {

                // Uses the line's warehouse and the account price code, falling back to PRICECODE.
                // If this call throws, the error is written into the empty map created above.
                iResult0 = GLOBAL_SESSION.connection.GetStockDetails(stkItem.getWH(), session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE, false, stkItem);

                //GetErrors
                String iError0 = Utils.Number_Map_String(iResult0, 0);
                if (iError0.equalsIgnoreCase("0")) {

                    // Key 2 holds a JSON array of alternate barcodes, key 3 one of stock balances
                    // and key 11 one of sizes. An empty string skips that section, and null array
                    // entries are ignored.
                    if (!Utils.Number_Map_String(iResult0, 2).isEmpty()) {
                        //Get Array
                        JSONArray items0 = new JSONArray(Utils.Number_Map_String(iResult0, 2));
                        for (int i = 0; i < items0.length(); i++) {
                            //Add
                            JSONObject c = items0.getJSONObject(i);
                            //Check
                            if (c != null) {
                                //Append To Array
                                barcodes.add(JSONObjectConvert.JSON2STOCKBARCODE(c));
                            }
                        }
                    }

                    if (!Utils.Number_Map_String(iResult0, 3).isEmpty()) {
                        //Get Array
                        JSONArray items = new JSONArray(Utils.Number_Map_String(iResult0, 3));
                        for (int I = 0; I < items.length(); I++) {
                            //Add
                            JSONObject c = items.getJSONObject(I);
                            //Check
                            if (c != null) {
                                //Add
                                balance.add(JSONObjectConvert.JSON2STOCKBALANCE(c));
                            }
                        }
                    }

                    if (!Utils.Number_Map_String(iResult0, 11).isEmpty()) {
                        //Get Array
                        JSONArray items1 = new JSONArray(Utils.Number_Map_String(iResult0, 11));
                        for (int iC = 0; iC < items1.length(); iC++) {
                            //Add
                            JSONObject c = items1.getJSONObject(iC);
                            //Check
                            if (c != null) {
                                //Add
                                sizes.add(JSONObjectConvert.JSON2STKSIZE(c));
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.fillInStackTrace();
                iResult0.put(0, "E-0006");
                iResult0.put(1, ex.getMessage());
            }
            return iResult0;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> stringsparseArray) {
                        StatusView(false, "");
                        try {
                            if (stringsparseArray != null) {

                                //Verify Message Flag
                                boolean iShowPrice = Utils.Number_Map_String(stringsparseArray, 7).equalsIgnoreCase("Y");

                                //GetErrors
                                String iError0 = Utils.Number_Map_String(stringsparseArray, 0);
                                // onNext also reads key 7: the value "Y" adds the cost prices to
                                // the message.
                                if (iError0.equalsIgnoreCase("0")) {
                                    //Config Code
                                    if (dialog_view == null) {
                                        // The dialog is built once; later calls reuse it and only
                                        // replace its layout.
                                        dialog_view = new BoldDialog(curActivity, Gravity.CENTER);
                                    }

                                    dialog_view.setContentView(R.layout.dialog_info_stock);
                                    TextView txtTitle1 = dialog_view.findViewById(R.id.title);
                                    TextView txtMessage1 = dialog_view.findViewById(R.id.message);
                                    View lblBalance = dialog_view.findViewById(R.id.vwBalance);
                                    ListView lstBalance = dialog_view.findViewById(R.id.lstBalance);
                                    ImageButton btnClose = dialog_view.findViewById(R.id.btnClose);

                                    ImageView image1 = dialog_view.findViewById(R.id.picMain);
                                    btnClose.setOnClickListener(v -> dialog_view.dismiss());
                                    // Tapping the main picture loads the full image set for the
                                    // same stock and link code.
                                    image1.setOnClickListener(v -> {
                                        //View Stock Images
                                        ViewStockImages(stkItem.getStockCode(), stkItem.getLinkCode());
                                    });

                                    //Full Image!
                                    String CURRENT_FILE = "STK" + "/" + stkItem.getStockCode() + "/" + stkItem.getLinkCode();
                                    // The picture path is STK/stock code/link code, requested at
                                    // height 300 with the same client, company and branch query
                                    // parameters as the order PDF.
                                    String FILE_URL = GLOBAL_SESSION.connection.ServerURL + "V1/LOCAL-IMAGE/" + GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + "/" + CURRENT_FILE + "?h=300";

                                    //Add More
                                    FILE_URL += "&client=" + GLOBAL_SESSION.CurrentProfile.ServerCode + "&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase() + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();

                                    //Set Image
                                    Utils.DisplayImage(curActivity, FILE_URL, image1);

                                    StringBuilder message_ = new StringBuilder("");
                                    message_.append("Stock Code: <b>").append(stkItem.getStockCode()).append("</b><br>");

                                    if (!stkItem.getLinkCode().isEmpty()) {
                                        message_.append("Link Code: <b>").append(stkItem.getLinkCode()).append("</b><br>");
                                    }

                                    if (!stkItem.getBarcode().isEmpty()) {
                                        message_.append("Barcode: <b>").append(stkItem.getBarcode()).append("</b><br>");
                                    }

                                    // Custom
                                    if (!stkItem.SuppCode.isEmpty()) {
                                        message_.append("Supplier Code: <b>").append(stkItem.SuppCode).append("</b><br>");
                                    }

                                    message_.append("Description: <b>").append(stkItem.getDescription1()).append("</b><br/>");
                                    message_.append("Units: <b>").append(stkItem.getUnits()).append("</b><br/>");

                                    //Show Price
                                    if (iShowPrice) {
                                        // Costs are shown only when the server's key 7 flag is
                                        // "Y".
                                        message_.append("Cost Excl.: <b>").append(Utils.formatDecimal(stkItem.getCostExcl())).append("</b><br/>");
                                        message_.append("Cost Incl.: <b>").append(Utils.formatDecimal(stkItem.getCostIncl())).append("</b><br/>");
                                    }

                                    //Loop Through Other Barcodes
                                    if (!barcodes.isEmpty()) {
                                        message_.append("<h3>Barcodes:</h3>");
                                        for (STKAltBarcodes barcode_row : barcodes) {
                                            message_.append("Barcode*: <b>").append(barcode_row.BARCODE).append("</b><br/>").append("<hr/>");
                                        }
                                    }

                                    if (!sizes.isEmpty()) {
                                        message_.append("<h3>Sizes/Colours:</h3>");
                                        for (STKMstSizes size : sizes) {
                                            message_.append("<b>").append(size.SizeCode).append("</b> : ").append(size.Quantity).append("<br/>").append("<hr/>");
                                        }
                                    }

                                    //Add Stock Balance
                                    if (!balance.isEmpty()) {
                                        // The balance section is shown only when at least one
                                        // balance row was parsed.
                                        lblBalance.setVisibility(View.VISIBLE);

                                        lstBalance.setAdapter(new StockBalanceAdapter(curActivity, balance, stkItem));
                                    } else {
                                        lblBalance.setVisibility(View.GONE);
                                    }

                                    txtMessage1.setText(Html.fromHtml(message_.toString()));
                                    txtTitle1.setText(Html.fromHtml(curActivity.getResources().getString(R.string.app_name)));
                                    dialog_view.show();

                                } else {
                                    // The server's status code and message are passed straight to
                                    // FatalError.
                                    FatalError(Utils.Number_Map_String(stringsparseArray, 0), Utils.Number_Map_String(stringsparseArray, 1), true);
                                }
                            } else {
                                ErrorDialog("Null Result!!");
                            }
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Asks the server for image URLs at size 800. A lookup failure is swallowed and yields an
     * empty list, which shows "No Images Found!!" instead of the slider.
     */
    private void ViewStockImages(String STOCKCODE, String LINKCODE) {
        StatusView(true, "Loading <b>Images</b>...");
        Observable.fromCallable(() -> {
            List<String> iResult = new ArrayList<>();

            try {
                iResult = GLOBAL_SESSION.connection.GetStockImages_URL(STOCKCODE, LINKCODE, 800);
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            return iResult;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull List<String> imageUrls) {
                        StatusView(false, "");
                        try {
                            if (!imageUrls.isEmpty()) {

                                BoldDialog vSlide = new BoldDialog(curActivity, Gravity.CENTER);
                                vSlide.setContentView(R.layout.dialog_imageslider);
                                TextView txtTitle1 = vSlide.findViewById(R.id.title);
                                ViewPager viewPager = (ViewPager) vSlide.findViewById(R.id.viewPage);
                                ImageButton btnClose = vSlide.findViewById(R.id.btnClose);

                                btnClose.setOnClickListener(v -> vSlide.dismiss());
                                viewPager.setAdapter(new ImageAdapter(curActivity, imageUrls));

                                // The link code is preferred in the slider title; the stock code
                                // is used only when the link code is empty.
                                if (!LINKCODE.isEmpty()) {
                                    txtTitle1.setText(Html.fromHtml("CODE: " + LINKCODE));
                                } else {
                                    txtTitle1.setText(Html.fromHtml("CODE: " + STOCKCODE));
                                }

                                vSlide.show();
                            } else {
                                ErrorDialog("No Images Found!!");
                            }
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Streams the saved order's PDF into Downloads/GENESIS/PDF as type_number.pdf on an io thread.
     * It then opens the file through the launcher and finishes with status "x-1" and the document
     * number. Every failure path also finishes with the same result once its error dialog is
     * closed, because the order has already been saved.
     */
    private void DownloadFile(String myUrl, String docType, String docno) {
        StatusView(true, "Downloading <b>" + docType + "-" + docno + "</b>..");
        Observable.fromCallable(() -> {
            SparseArray<String> ResultSet = new SparseArray<>();

            try {
                // pathname of created pdf
                File pdfFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GENESIS/PDF");
                // The result of mkdirs is ignored. If the folder cannot be made, opening the
                // output stream throws and the download reports "Ex".
                if (!pdfFolder.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    pdfFolder.mkdirs();
                }

                // A file with the same type and number is overwritten.
                final File pdf_file = new File(pdfFolder, docType + "_" + docno + ".pdf");

                URL url = new URL(myUrl);
                // Both streams are closed on every way out, a failed read or write included.
                try (InputStream input = url.openStream();
                     OutputStream output = new FileOutputStream(pdf_file.getAbsolutePath())) {
                    // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                    byte[] data = new byte[1024];
                    int count;
                    while ((count = input.read(data)) > -1) {
                        output.write(data, 0, count);
                    }
                }

                // Key 2 carries the absolute file path for OpenPDF.
                ResultSet.put(0, "0");
                ResultSet.put(1, "Done");
                ResultSet.put(2, pdf_file.getAbsolutePath());

                return ResultSet;
            } catch (Exception ex) {
                ex.fillInStackTrace();
                ResultSet.put(0, "Ex");
                ResultSet.put(1, ex.getMessage());
            }
            return ResultSet;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> downloads) {
                        StatusView(false, "");
                        try {

                            String iErr = Utils.Number_Map_String(downloads, 0);

                            // Any status other than "0", including "Ex", shows the message and
                            // only finishes when the dialog is closed.
                            if (iErr.equalsIgnoreCase("0")) {
                                //Open PDF
                                Utils.OpenPDF(curActivity, Utils.Number_Map_String(downloads, 2), launchActivity);

                                // The activity finishes right after OpenPDF is called, reporting
                                // "x-1" and the new document number to its caller.
                                Intent intent = new Intent();
                                intent.putExtra("Status", "x-1");
                                intent.putExtra("MSG", "Saved With Document Number <b>" + docno + "</b>");
                                setResult(RESULT_OK, intent);
                                curActivity.finish();

                            } else {
                                ErrorDialog(Utils.Number_Map_String(downloads, 1), new DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "x-1");
                                        intent.putExtra("MSG", "Saved With Document Number <b>" + docno + "</b>");
                                        setResult(RESULT_OK, intent);
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable ex) {

                                    }
                                });
                            }

                        } catch (Exception ex) {
                            // The list is switched to the empty view because the trolley was
                            // already cleared before the download.
                            ShowRecords(false);
                            StatusView(false, "");
                            ErrorDialog(ex.getMessage(), new DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    Intent intent = new Intent();
                                    intent.putExtra("Status", "x-1");
                                    intent.putExtra("MSG", "Saved With Document Number <b>" + docno + "</b>");
                                    setResult(RESULT_OK, intent);
                                    curActivity.finish();
                                }

                                @Override
                                public void onError(Throwable ex) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Stream errors end the same way: the message is shown, then the activity
                        // finishes with the saved document number.
                        ErrorDialog(e.getMessage(), new DialogListenerCallback() {
                            @Override
                            public void onClose() {
                                Intent intent = new Intent();
                                intent.putExtra("Status", "x-1");
                                intent.putExtra("MSG", "Saved With Document Number <b>" + docno + "</b>");
                                setResult(RESULT_OK, intent);
                                curActivity.finish();
                            }

                            @Override
                            public void onError(Throwable ex) {

                            }
                        });
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
