/*
 * Runs an order-entry screen: it loads the till, warehouse, sales rep and debtor, seeds a local
 * trolley and lists its lines with a running total. Stock found by typed code, scanner, volume key
 * or a picker screen opens a quantity dialog, and each saved quantity passes through
 * ValidateTrolleyStock before RefreshMethod rebuilds the list. Slow work runs in RxJava callables
 * on the io scheduler and reports on the main thread through a SparseArray whose key 0 holds "0"
 * on success or an error code, and key 1 the message. SetupPage fills the shared curWH, curRep,
 * curDEB and curPOSTill fields that later steps read, and every launched screen reports back
 * through launchActivity.
 */
package com.solrinix.genonlineorders.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.solrinix.genesis_core.SettingsActivity;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.JSONObjectConvert;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.POSTillMaster;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.STKAltBarcodes;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.StkLastSale;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.SysSalesRep;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * StatusView, ErrorDialog, FatalError, SuccessDialog, publishStatus, Binding and setOnScanListner
 * are used here without being declared here, so they come from MyAppActivity. Document lines live
 * in the local store behind sDB, not in memory: resultItems is only the copy last read for
 * display, and every change is written to sDB first and then shown by calling RefreshMethod.
 */
public class PlaceOrderActivity extends MyAppActivity {

    /**
     * Stock-information dialog, created on first use in StockInfo and then reused. Each use calls
     * setContentView again, so views, listeners and text from the item shown before are replaced
     * rather than kept.
     */
    private BoldDialog dialog_view;
    /**
     * Picker dialog for searches that match more than one item. StockBrowser creates it on first
     * use and resets its content view on every call, the same way as dialog_view.
     */
    BoldDialog dialog_browser;
    private Button btnDone;
    private TextInputEditText edtStockcode;
    TextView txtLogo;
    /**
     * txtTotal shows the sum of line totals computed in RefreshMethod; MessageEmpty is the text
     * inside EmptyView, which ShowRecords shows in place of the list when the trolley has no
     * lines.
     */
    private TextView txtTotal, MessageEmpty;
    private View EmptyView;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These four are assigned on a background thread in SetupPage and stay null until it reaches
     * them. Searches check curWH before use, but code that reads curDEB.VATIndicator or
     * curRep.RepName assumes SetupPage has already finished; otherwise the exception lands in the
     * surrounding catch and shows as an error dialog.
     */
    private POSTillMaster curPOSTill;
    private SYSWH curWH;
    private DEBMaster curDEB;
    private SysSalesRep curRep;

    /**
     * Price code used whenever the session's account price code is empty. It starts as "01";
     * DB_INI replaces it with the value at key 6 of GLOBAL_SESSION.BR_Param and falls back to "01"
     * again when that value is empty.
     */
    private String PRICECODE = "01";
    /**
     * Set only in DeleteTrolleyCombo, from the DealUser of the first DDEAL price grid entry met
     * while it is still empty; later DDEAL entries do not overwrite it.
     */
    private String gDSupervisor2 = "";
    /**
     * Filled at the start of SetupPage's background step and passed to GetAllPromotions. The two
     * VIP values are always reset to empty there, and DEFACCOUNT is copied from the session.
     */
    private String TODAY = "", is_VIPMEMBER = "", VIPNO = "", DEFACCOUNT = "";
    private MyAppActivity curActivity = null;
    /**
     * Snapshot of the stored session values. A new instance is built right after each preference
     * write in this screen and at the start of every activity result, so code after those points
     * reads a fresh instance rather than the one built before the write.
     */
    private LOCAL_SESSION session;
    private SQLliteDB sDB;
    /**
     * Last search text. The typed-code key listener and the scan listener both write it before
     * calling ScanRecords with it.
     */
    private String query = "";
    /**
     * Document type. It defaults to "DEBSOR" and is replaced from the session in DB_INI. It
     * chooses the titles and button labels, turns on the stock-and-price check in
     * ValidateTrolleyStock for "DEBSOR", and decides whether the negative-stock rule can apply.
     */
    private String TXTP = "DEBSOR";
    /**
     * Adapter row positions index straight into this list, so it must stay the same list that was
     * handed to the current adapter. RefreshMethod replaces it and builds a new adapter at the
     * same time.
     */
    private List<TrolleyItem> resultItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below run in order. DB_INI sets TXTP, which loadMain_Controls reads.
        // loadHeader_Controls assigns btnDone before loadMain_Controls relabels it. sDB must exist
        // before SetupPage, which loadMain_Controls queues last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_order);
        try {
            Binding(SplashActivity.class);
            // Full-screen flag hides the status bar for this window only.
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            curActivity = this;
            session = new LOCAL_SESSION(this);
            DB_INI();
            sDB = new SQLliteDB(curActivity);
            loadEmpty_Controls();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int keyCode = event.getKeyCode();
            int action = event.getAction();
            if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
                if (action == KeyEvent.ACTION_UP) {
                    Intent i = new Intent(curActivity, ScanTerminalActivity.class);
                    i.putExtra("POSTILL", curPOSTill);
                    i.putExtra("REP", curRep);
                    i.putExtra("WH", curWH);
                    // The scan screen's result comes back through launchActivity. Status "0" with
                    // a RECORD extra opens the quantity dialog for that item.
                    launchActivity.launch(i);
                }
                return true;
            }
        } catch (Exception e) {
            Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Makes sure the global profile and parameters are loaded before this screen reads them. It
     * reloads only when there is no profile or its primary database name is null or empty. It is
     * also called again when a launched screen returns Status "xx".
     */
    void DB_INI() {
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(curActivity, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
        }
        // The document type comes from the session on every call, so a result that reruns DB_INI
        // also picks up a new type. The button labels and title are updated only by
        // loadMain_Controls and RefreshMethod.
        TXTP = session.CURRENT_TXTP;
        PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 6);
        if (PRICECODE.isEmpty()) PRICECODE = "01";
    }

    @Override
    public void onBackPressed() {
        // Back asks first: the closing dialog's choices finish the screen.
        Out();
    }

    void loadHeader_Controls() {
        // The header starts as "Place Document"; RefreshMethod later replaces it with the rep name
        // and the document kind.
        txtLogo = findViewById(R.id.txtHeader);
        txtLogo.setText(Html.fromHtml("Place Document"));
        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> Out());
        btnDone = findViewById(R.id.btnDone);
        btnDone.setOnClickListener(view -> clickSave());
        // Placeholder label; loadMain_Controls relabels it right after from TXTP.
        btnDone.setText("View Order");
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
        ImageView imageView = findViewById(R.id.imgEmpty);
        Utils.DisplayImage(curActivity, GLOBAL_SESSION.Full_IMAGE_URL_360, imageView);
    }

    /**
     * Binds the list, total, search field and action buttons, wires the three ways stock is looked
     * up (typed code, scanner button, hardware scan listener), and finally queues SetupPage.
     */
    void loadMain_Controls() {
        edtStockcode = findViewById(R.id.edtStockcode);
        listDoc = findViewById(R.id.lstEvents);
        txtTotal = findViewById(R.id.txtTotal);
        Button btnEdit = findViewById(R.id.btnEdit);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Label by document type: "DEBQOT" gives "View Quotation", "DEBSOR" gives "View Order",
        // and any other type gives "View Document". The comparison ignores case.
        if (TXTP.equalsIgnoreCase("DEBQOT")) {
            btnDone.setText(Html.fromHtml("View Quotation"));
        } else if (TXTP.equalsIgnoreCase("DEBSOR")) {
            btnDone.setText(Html.fromHtml("View Order"));
        } else btnDone.setText(Html.fromHtml("View Document"));
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        btnEdit.setOnClickListener(view -> {
            DocMenu();
        });
        // The spinner is cleared at once because RefreshMethod reads the local trolley on the
        // calling thread and returns with the list already rebuilt, so there is nothing left to
        // wait for.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });
        // Only key-down events for Enter or Search are handled, and they return true so the same
        // press is not also handled by the field. Every other key returns false and behaves as
        // usual.
        edtStockcode.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        // requireNonNull throws if the field has no Editable; the listener has no
                        // catch, so that exception is not turned into a dialog here.
                        query = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                        if (curWH != null) {
                            // A lone "?" or "." opens the full item list for the current warehouse
                            // with an empty search word instead of searching the server. Any other
                            // text, including an empty string, is sent to ScanRecords.
                            if (query.equalsIgnoreCase("?") || query.equalsIgnoreCase(".")) {
                                edtStockcode.setText("");
                                Intent intent = new Intent(curActivity, ViewItemsActivity.class);
                                intent.putExtra("WH", curWH.WH);
                                intent.putExtra("WORD", "");
                                intent.putExtra("SELECTABLE", true);
                                launchActivity.launch(intent);
                            } else {
                                // The status overlay shown here is replaced by ScanRecords' own
                                // "Please Wait..." and cleared in its onNext.
                                StatusView(true, "Getting Stock Details..");
                                ScanRecords(curWH.WH, query);
                            }
                        } else {
                            ErrorDialog("Please Select valid Warehouse!");
                        }
                        return true;
                    default:
                        break;
                }
            return false;
        });
        FloatingActionButton btnScanner = findViewById(R.id.btnScanner);
        // The floating scanner button opens the same scan terminal screen as the volume keys, with
        // the same three extras.
        btnScanner.setOnClickListener(view -> {
            Intent intent = new Intent(curActivity, ScanTerminalActivity.class);
            intent.putExtra("POSTILL", curPOSTill);
            intent.putExtra("REP", curRep);
            intent.putExtra("WH", curWH);
            launchActivity.launch(intent);
        });
        // Hardware scans arrive here through the listener MyAppActivity keeps. Unlike typed input,
        // a scanned "?" is searched as a code, and an empty barcode is ignored with no message.
        curActivity.setOnScanListner((barcode, note) -> {
            if (!barcode.isEmpty()) {
                query = barcode;
                if (curWH != null) {
                    StatusView(true, "Getting Stock Details..");
                    ScanRecords(curWH.WH, query);
                } else {
                    ErrorDialog("Please Select valid Warehouse!");
                }
            }
        });
        // Runs last so every control above is bound before the loading step and its first
        // RefreshMethod touch them.
        SetupPage();
    }


    /**
     * Opens a menu dialog with four actions (edit header, promotions, stock list, settings) above
     * a summary of the document header read from the session. Each action dismisses the menu
     * before it acts.
     */
    protected void DocMenu() {
        try {
            BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_terminal_menu);
            TextView txtTitle = dialog.findViewById(R.id.title);
            TextView txtMessage = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            Button button = dialog.findViewById(R.id.btnHeader);
            Button buttonPROMO = dialog.findViewById(R.id.btnPromotions);
            Button buttonSTOCK = dialog.findViewById(R.id.btnStock);
            Button buttonSetting = dialog.findViewById(R.id.btnSettings);
            // Promotions get the debtor and document type. The screen's result comes back through
            // launchActivity like every other launch.
            buttonPROMO.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    Intent i = new Intent(curActivity, PromotionsActivity.class);
                    i.putExtra("DEBTOR", curDEB);
                    i.putExtra("TXTP", TXTP);
                    launchActivity.launch(i);
                } catch (Exception ex) {
                    Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
            buttonSTOCK.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    // Whatever is typed in the search field becomes the starting word of the stock
                    // list, and the field is cleared so the text is not searched again.
                    String strSearch = Objects.requireNonNull(edtStockcode.getText()).toString().trim();
                    edtStockcode.setText("");
                    Intent i = new Intent(curActivity, ViewItemsActivity.class);
                    if (curWH != null) {
                        i.putExtra("WH", curWH.WH);
                    } else ErrorDialog("Please Select valid Warehouse!");
                    i.putExtra("WORD", strSearch);
                    i.putExtra("SELECTABLE", true);
                    launchActivity.launch(i);
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            });
            button.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    EditHeader();
                } catch (Exception e) {
                    ErrorDialog(e.getMessage());
                }
            });
            buttonSetting.setOnClickListener(view -> {
                try {
                    dialog.dismiss();
                    // Settings opens with the user code and SHOW_RESET set to true. A "xx" status
                    // returned from it reruns DB_INI.
                    Intent i = new Intent(curActivity, SettingsActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SHOW_RESET", true);
                    launchActivity.launch(i);
                } catch (Exception ex) {
                    ErrorDialog(ex.getMessage());
                }
            });
            StringBuilder message_ = new StringBuilder();
            // The summary is HTML that Html.fromHtml renders. Reference, account and name are
            // always listed; telephone, email and the four address lines appear only when not
            // empty.
            message_.append("Reference: <strong>").append(session.DOC_REF).append("</strong><br/>");
            message_.append("Account: <strong>").append(session.ACCOUNT).append("</strong><br/>");
            message_.append("Name: <strong>").append(session.NAME).append("</strong><br/>");
            if (!session.CURRENT_TEL.isEmpty()) {
                message_.append("Telephone: <strong>").append(session.CURRENT_TEL).append("</strong><br/>");
            }
            if (!session.CURRENT_EMAIL.isEmpty()) {
                message_.append("Email: <strong>").append(session.CURRENT_EMAIL).append("</strong><br/>");
            }
            if (!session.CURRENT_ADDRESS1.isEmpty()) {
                message_.append("Address #1: <strong>").append(session.CURRENT_ADDRESS1).append("</strong><br/>");
            }
            if (!session.CURRENT_ADDRESS2.isEmpty()) {
                message_.append("Address #2: <strong>").append(session.CURRENT_ADDRESS2).append("</strong><br/>");
            }
            if (!session.CURRENT_ADDRESS3.isEmpty()) {
                message_.append("Address #3: <strong>").append(session.CURRENT_ADDRESS3).append("</strong><br/>");
            }
            if (!session.CURRENT_ADDRESS4.isEmpty()) {
                message_.append("Address #4: <strong>").append(session.CURRENT_ADDRESS4).append("</strong><br/>");
            }
            txtMessage.setText(Html.fromHtml(message_.toString()));
            txtMessage.setVisibility(View.VISIBLE);
            // The title is the rep name plus the document kind, with the same mapping
            // RefreshMethod uses for the header. curRep is dereferenced here, so a null rep ends
            // in the catch below and shows as an error dialog.
            if (TXTP.equalsIgnoreCase("DEBQOT")) {
                txtTitle.setText(Html.fromHtml(curRep.RepName + " - Quotation"));
            } else if (TXTP.equalsIgnoreCase("DEBSOR")) {
                txtTitle.setText(Html.fromHtml(curRep.RepName + " - Order"));
            } else if (TXTP.equalsIgnoreCase("DEBQOD")) {
                txtTitle.setText(Html.fromHtml(curRep.RepName + " - Delivery Order"));
            } else txtTitle.setText(Html.fromHtml(curRep.RepName + " - Document"));
            dialog.show();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }

    }

    /**
     * Shows the header fields for editing, using the tablet layout when Utils.isTablet reports a
     * tablet. Saving writes them to the app's shared preferences and rebuilds session. The
     * promotions button in this layout is hidden.
     */
    void EditHeader() {
        BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        if (Utils.isTablet(curActivity)) {
            dialog.setContentView(R.layout.dialog_header_edit_tablet);
        } else dialog.setContentView(R.layout.dialog_header_edit);
        TextView txtTitle = dialog.findViewById(R.id.title);
        TextInputEditText edtReference = dialog.findViewById(R.id.txtReference);
        TextInputEditText edtAccount = dialog.findViewById(R.id.txtAccount);
        TextInputEditText edtName = dialog.findViewById(R.id.txtName);
        TextInputEditText edtAddress1 = dialog.findViewById(R.id.txtAddress1);
        TextInputEditText edtAddress2 = dialog.findViewById(R.id.txtAddress2);
        TextInputEditText edtAddress3 = dialog.findViewById(R.id.txtAddress3);
        TextInputEditText edtAddress4 = dialog.findViewById(R.id.txtAddress4);
        TextInputEditText edtTel = dialog.findViewById(R.id.txtTel);
        TextInputEditText edtEmail = dialog.findViewById(R.id.txtEmail);
        edtReference.setText(session.DOC_REF);
        edtAccount.setText(session.ACCOUNT);
        edtName.setText(session.NAME);
        edtAddress1.setText(session.CURRENT_ADDRESS1);
        edtAddress2.setText(session.CURRENT_ADDRESS2);
        edtAddress3.setText(session.CURRENT_ADDRESS3);
        edtAddress4.setText(session.CURRENT_ADDRESS4);
        edtTel.setText(session.CURRENT_TEL);
        edtEmail.setText(session.CURRENT_EMAIL);

        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog.dismiss());

        Button btnUpdate = dialog.findViewById(R.id.button);
        Button buttonPromo = dialog.findViewById(R.id.buttonPromo);
        buttonPromo.setVisibility(View.GONE);
        // Enter or Search on the email field, the last field, saves exactly as the Update button
        // does, so the user can finish from the keyboard.
        edtEmail.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) switch (keyCode) {
                case KeyEvent.KEYCODE_SEARCH:
                case KeyEvent.KEYCODE_ENTER:
                    try {
                        // The preference file is named by the app_name string resource; the
                        // session is built from the same store. Every field except the account is
                        // written, so the account shown in the dialog cannot be changed here.
                        SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("CURRENT_ADDRESS1", Objects.requireNonNull(edtAddress1.getText()).toString());
                        editor.putString("CURRENT_ADDRESS2", Objects.requireNonNull(edtAddress2.getText()).toString());
                        editor.putString("CURRENT_ADDRESS3", Objects.requireNonNull(edtAddress3.getText()).toString());
                        editor.putString("CURRENT_ADDRESS4", Objects.requireNonNull(edtAddress4.getText()).toString());
                        editor.putString("CURRENT_TEL", Objects.requireNonNull(edtTel.getText()).toString());
                        editor.putString("CURRENT_EMAIL", Objects.requireNonNull(edtEmail.getText()).toString());
                        editor.putString("DOC_REF", Objects.requireNonNull(edtReference.getText()).toString());
                        editor.putString("NAME", Objects.requireNonNull(edtName.getText()).toString());
                        editor.apply();
                        // The session is rebuilt before the dialog closes, so DocMenu's summary
                        // and the next EditHeader show the values just saved.
                        session = new LOCAL_SESSION(curActivity);
                        dialog.dismiss();
                    } catch (Exception e) {
                        ErrorDialog(e.getMessage());
                        dialog.dismiss();
                    }
                    return true;
                default:
                    break;
            }
            return false;
        });
        btnUpdate.setOnClickListener(view -> {
            try {
                SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("CURRENT_ADDRESS1", Objects.requireNonNull(edtAddress1.getText()).toString());
                editor.putString("CURRENT_ADDRESS2", Objects.requireNonNull(edtAddress2.getText()).toString());
                editor.putString("CURRENT_ADDRESS3", Objects.requireNonNull(edtAddress3.getText()).toString());
                editor.putString("CURRENT_ADDRESS4", Objects.requireNonNull(edtAddress4.getText()).toString());
                editor.putString("CURRENT_TEL", Objects.requireNonNull(edtTel.getText()).toString());
                editor.putString("CURRENT_EMAIL", Objects.requireNonNull(edtEmail.getText()).toString());
                editor.putString("DOC_REF", Objects.requireNonNull(edtReference.getText()).toString());
                editor.putString("NAME", Objects.requireNonNull(edtName.getText()).toString());
                editor.apply();
                session = new LOCAL_SESSION(curActivity);
                dialog.dismiss();
            } catch (Exception e) {
                ErrorDialog(e.getMessage());
                dialog.dismiss();
            }
        });

        txtTitle.setText(Html.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        // The dialog asks for the keyboard to show when it opens. After show(), the focus-blocking
        // window flags are cleared so the text fields can take focus and receive keyboard input.
        Objects.requireNonNull(dialog.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }


    /**
     * Reloads every trolley line from the local store, refreshes the header and total, and builds
     * a new adapter wired to this screen's actions. Tablets get inline quantity updates; phones
     * open the edit dialog instead. With no rep loaded, the screen finishes and returns Status "1"
     * with a message to its caller.
     */
    void RefreshMethod() {
        if (curRep != null) {
            if (TXTP.equalsIgnoreCase("DEBQOT")) {
                txtLogo.setText(Html.fromHtml(curRep.RepName + " - Quotation"));
            } else if (TXTP.equalsIgnoreCase("DEBSOR")) {
                txtLogo.setText(Html.fromHtml(curRep.RepName + " - Order"));
            } else if (TXTP.equalsIgnoreCase("DEBQOD")) {
                txtLogo.setText(Html.fromHtml(curRep.RepName + " - Delivery Order"));
            } else txtLogo.setText(Html.fromHtml(curRep.RepName + " - Document"));

            // Line totals are added as floats. For example, lines of 12.50 and 7.25 give 19.75,
            // which formatDecimal turns into the text shown.
            float ltotal = 0;
            // The list is replaced, not refilled. The adapters built below receive this new list,
            // so their row positions match resultItems until the next refresh.
            resultItems = sDB.getTrolleyItems("DESC", false);
            for (TrolleyItem item : resultItems) {
                ltotal += item.getLineTotal();
            }
            txtTotal.setText(Utils.formatDecimal(ltotal));
            if (Utils.isTablet(curActivity)) {
                RecyclerTrolleyTabletAdapter adapter = new RecyclerTrolleyTabletAdapter(curActivity, resultItems);
                listDoc.setAdapter(adapter);
                // The tablet delete passes true to DeleteTrolley, so the whole line is removed.
                // The phone delete below passes false and removes one unit at a time. Lines with
                // an empty stock code are ignored.
                adapter.setOnDeleteClickListner((view, pos) -> {
                    try {
                        TrolleyItem selected = resultItems.get(pos);
                        if (selected != null) {
                            if (!selected.getStockCode().isEmpty()) DeleteTrolley(selected, true);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
                adapter.setOnManipulationClickListener(new RecyclerTrolleyTabletAdapter.ManipulationClickListener() {
                    @Override
                    public void onInfoClick(View view, int pos) {
                        try {
                            TrolleyItem selected = resultItems.get(pos);
                            if (selected != null) {
                                // Combo lines open the combo breakdown; every other line loads the
                                // full stock information dialog.
                                if (!selected.getPromotionType().equalsIgnoreCase("COMBO")) {
                                    StatusView(true, "Loading...");
                                    StockInfo(selected);
                                } else ComboDialog(selected);
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }

                    @Override
                    public void onUpdateClick(View view, int pos, float qty, int noofbox) {
                        try {
                            TrolleyItem selected = resultItems.get(pos);
                            if (selected != null) {
                                //Re-Valuate Stock
                                StatusView(true, "Please Wait...");
                                Observable.fromCallable(() -> {
                                    SparseArray<String> outMessage = new SparseArray<>();
                                    try {
                                        // The line is moved to the current warehouse before
                                        // pricing, but only when a warehouse with a non-empty code
                                        // is loaded. Otherwise the line keeps its own warehouse.
                                        if (curWH != null && !curWH.WH.isEmpty()) {
                                            selected.setWH(curWH.WH);
                                        }
                                        GLOBAL_SESSION.LoadStockPrice(curActivity, selected, curDEB);
                                        outMessage.put(0, "0");
                                        outMessage.put(1, "Done!!");
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                        outMessage.put(0, "E-0006");
                                        outMessage.put(1, e.getMessage());
                                    }
                                    return outMessage;
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Observer<SparseArray<String>>() {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                // Stay Blank
                                            }

                                            @Override
                                            public void onNext(SparseArray<String> callResponse) {
                                                StatusView(false, "");
                                                try {
                                                    String errorCode = Utils.Number_Map_String(callResponse, 0);
                                                    String message = Utils.Number_Map_String(callResponse, 1);
                                                    if (!errorCode.isEmpty()) {
                                                        if (errorCode.equalsIgnoreCase("0")) {
                                                            // The account's own price code wins when set;
                                                            // otherwise the branch default held in PRICECODE is
                                                            // used.
                                                            selected.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                            selected.setQuantity(qty);
                                                            selected.setNOOFBOX(noofbox);
                                                            // CalculatePrice returns the item it prices, and the
                                                            // line total is worked out on that returned object.
                                                            // ValidateTrolleyStock then writes that same object
                                                            // to the store.
                                                            TrolleyItem calculated = LocalUtility.CalculatePrice(selected);
                                                            LocalUtility.CalculateLineTotal(calculated);
                                                            StatusView(true, "Re-Valuate Trolley");
                                                            // The item goes to ValidateTrolleyStock with editing
                                                            // true, so a passing line is stored through
                                                            // updateTrolleyItem_Editable. If the check fails,
                                                            // its error dialog reopens EditItem for this line.
                                                            ValidateTrolleyStock(calculated, true);
                                                        } else FatalError(errorCode, message);
                                                    } else FatalError("EMPTY_CODE", message);
                                                } catch (Exception ex) {
                                                    FatalError("EXCEPTION", ex.getMessage());
                                                }
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                FatalError("EX", e.getMessage());
                                            }

                                            @Override
                                            public void onComplete() {
                                                //Stay Blank
                                            }
                                        });
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }
                });
            } else {
                RecyclerTrolleyAdapter adapter = new RecyclerTrolleyAdapter(curActivity, resultItems);
                listDoc.setAdapter(adapter);
                adapter.setOnDeleteClickListner((view, pos) -> {
                    try {
                        TrolleyItem selected = resultItems.get(pos);
                        if (selected != null) {
                            if (!selected.getStockCode().isEmpty()) DeleteTrolley(selected, false);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
                // Phone edit is refused for stock type "H" and for lines with a non-empty pin,
                // which the message calls a voucher. Other lines open EditItem in editing mode
                // with their current quantity.
                adapter.setOnEditClickListner((view, pos) -> {
                    try {
                        TrolleyItem selected = resultItems.get(pos);

                        if (selected != null && !selected.getStockCode().isEmpty()) {
                            if (!selected.getStockType().equalsIgnoreCase("H")) {
                                if(selected.getPin().isEmpty()) EditItem(selected, true);
                                else
                                    Utils.MessageDialog(curActivity, "Oops", "You can not edit Voucher!!", 1).show();
                            }
                            else Utils.MessageDialog(curActivity, "Oops", "Item Cannot be Edited!!", 1).show();
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
                // On phones the info action always opens the combo breakdown, whatever the line's
                // promotion type.
                adapter.setOnInfoClickListner((view, pos) -> {
                    try {
                        TrolleyItem selected = resultItems.get(pos);
                        if (selected != null) {
                            ComboDialog(selected);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                });
            }
            // The empty view replaces the list when the trolley has no lines; this call also sets
            // its text to "No Record Found!!".
            ShowRecords(!resultItems.isEmpty());
            edtStockcode.findFocus();
        } else {
            // Without a rep the document cannot be titled or priced, so the screen returns Status
            // "1" and the MSG text to the screen that opened it, which decides what to show.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Status", "1");
            returnIntent.putExtra("MSG", "Please Select Valid Rep.");
            setResult(RESULT_OK, returnIntent);
            curActivity.finish();
        }
    }

    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Html.fromHtml("No Record Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Confirms leaving the screen. "[Back To Menu]" finishes and keeps the trolley and document
     * values for later. "[Void]" clears the document number, type and reference and the last-stock
     * flag, empties the trolley, then finishes. The close button only dismisses the dialog.
     */
    void Out() {
        final BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);
        //get reference to your views
        TextView txtTitle = dialog.findViewById(R.id.title);
        TextView txtMessage = dialog.findViewById(R.id.message);
        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> dialog.dismiss());
        //Yes
        Button buttonYes = (Button) dialog.findViewById(R.id.btnYes);
        //No
        Button buttonNo = (Button) dialog.findViewById(R.id.btnNo);
        buttonNo.setOnClickListener(view -> {
            dialog.dismiss();
            curActivity.finish();
        });
        //Handle button click action
        buttonYes.setOnClickListener(view -> {
            try {
                SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // With CURRENT_LAST_STOCK false again, the next SetupPage re-seeds the trolley
                // with the debtor's last bought stock.
                editor.putString("CURRENT_DOCNO", "");
                editor.putString("CURRENT_TXTP", "");
                editor.putString("DOC_REF", "");
                editor.putBoolean("CURRENT_LAST_STOCK", false);
                editor.apply();
                session = new LOCAL_SESSION(curActivity);
                sDB.clearTrolley();
                curActivity.finish();
            } catch (Exception ex) {
                ErrorDialog(ex.getMessage());
            }

            // Reached after finish() is requested and also after an error in the block above, so
            // the dialog is closed in both cases.
            dialog.dismiss();
        });
        buttonNo.setText("[Back To Menu]");
        buttonYes.setText("[Void]");
        txtTitle.setText(Html.fromHtml("Closing"));
        txtMessage.setText(Html.fromHtml("Select Closing Method:"));
        dialog.show();
    }


    /**
     * Checks one priced line, stores it, then re-applies promotions across the trolley; the work
     * runs on the io thread. The line is stored only when it passes every check. Any early return
     * leaves the stored trolley as it was and reports a code other than "0". EDITING picks the
     * update call used for storage and is passed back to EditItem when a failure dialog closes.
     */
    private void ValidateTrolleyStock(TrolleyItem temp_, boolean EDITING) {
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> outMessage = new SparseArray<>();
            try {
                TrolleyItem stk_temp = temp_;
                // Multi-contract lines are revalued first and the result replaces stk_temp.
                // Pricing is then updated against the debtor's VAT indicator before anything below
                // reads the price or on-hand figures.
                stk_temp = LocalUtility.Revalue_MultiContractLines(sDB, stk_temp, curDEB.VATIndicator);
                LocalUtility.UpdatePricing(sDB, stk_temp, curDEB.VATIndicator);
                // For "DEBSOR" documents a line needs both an including price above zero and
                // on-hand stock above zero. For example, price 15.00 with on hand 0 gives the "no
                // on-hand stock" message; on hand 5 with price 0 gives the "no selling price"
                // message; both at zero gives code "E-1". The quantity is zeroed and recalculated
                // first, but none of these branches stores the line.
                if (!(stk_temp.getIncl() > 0 && stk_temp.getOnHand() > 0) && TXTP.equalsIgnoreCase("DEBSOR")) {
                    if (stk_temp.getIncl() > 0) {
                        stk_temp.setQuantity(0);
                        LocalUtility.CalculatePrice(stk_temp);
                        LocalUtility.CalculateLineTotal_LITE(stk_temp);
                        outMessage.put(0, "1");
                        outMessage.put(1,
                                "Stock Does Not Have OnHand Stock From Warehouse Code[<b>" + stk_temp.getWH() + "</b>], Please Contact Store Manager/Supervisor.");
                        return outMessage;
                    }
                    if (stk_temp.getOnHand() > 0) {
                        stk_temp.setQuantity(0);
                        LocalUtility.CalculatePrice(stk_temp);
                        LocalUtility.CalculateLineTotal_LITE(stk_temp);
                        outMessage.put(0, "1");
                        outMessage.put(1,
                                "Stock Does Not Have Selling Price, Price Code[<b>" + stk_temp.getPriceCode() + "</b>], Please Contact Store Manager/Supervisor.");
                        return outMessage;
                    }
                    stk_temp.setQuantity(0);
                    LocalUtility.CalculatePrice(stk_temp);
                    LocalUtility.CalculateLineTotal_LITE(stk_temp);
                    outMessage.put(0, "E-1");
                    outMessage.put(1,
                            "Stock Does Not Have Selling Price And OnHand Stock, Please Contact Store Manager/Supervisor.");
                    return outMessage;
                }
                // Kit items, stock type "K", must have at least one child row in STKKitMaster for
                // this company, branch and stock code. Single quotes in each value are doubled
                // before being joined into the query text. The KitChildren counts of all returned
                // rows are added; a total of 0 stops with "E-0004".
                if (temp_.getStockType().equalsIgnoreCase("K")) {
                    //Validate Kit Stock Structure
                    JSONObject jsonObject = GLOBAL_SESSION.connection.GetSQLResult("SELECT COUNT(*) AS [KitChildren] FROM [STKKitMaster] WITH(NOLOCK)  WHERE [CO] = '" + GLOBAL_SESSION.ACCOUNT_COMPANY.replace("'", "''") + "' AND [Branch] = '" + GLOBAL_SESSION.ACCOUNT_BRANCH.replace("'", "''") + "' AND [StockCode] = '" + temp_.getStockCode().replace("'", "''") + "' ");
                    if (jsonObject != null) {
                        String OutError = Utils.JSON_String(jsonObject, "CODE");
                        String OutMessage = Utils.JSON_String(jsonObject, "MESSAGE");
                        if (OutError.equalsIgnoreCase("0")) {
                            int kitChildren = 0;
                            if (jsonObject.get("RESULT") instanceof JSONArray) {
                                JSONArray myJsonArray = jsonObject.getJSONArray("RESULT");
                                for (int i = 0; i < myJsonArray.length(); i++) {
                                    JSONObject jObjResult = myJsonArray.getJSONObject(i);
                                    if (jObjResult != null) {
                                        kitChildren += Utils.JSON_Int(jObjResult, "KitChildren");
                                    }
                                }
                            }
                            if (kitChildren == 0) {
                                outMessage.put(0, "E-0004");
                                outMessage.put(1, "This KIT Item has not KIT Structure Defined!!");
                                return outMessage;
                            }
                        } else {
                            // A server reply whose CODE is not "0" is passed on with its own code
                            // and message; "X" and a generic message stand in when either is
                            // empty. A null reply gives "XNULL".
                            outMessage.put(0, OutError.isEmpty() ? "X" : OutError);
                            outMessage.put(1, OutMessage.isEmpty() ? "Failed To Get Result From Server" : OutMessage);
                            return outMessage;
                        }
                    } else {
                        outMessage.put(0, "XNULL");
                        outMessage.put(1, " <b>Sorry, Failed To Get Result From Server!</b>");
                        return outMessage;
                    }

                }
                boolean blockNegativeStock = false;
                // The negative-stock rule never applies to POSCSR, POSART, DEBQOT or DEBSOR
                // documents. For other types it is on when the value at key 13 of either the user
                // or the supervisor parameter map is "N".
                if (!(TXTP.equalsIgnoreCase("POSCSR") ||
                            TXTP.equalsIgnoreCase("POSART")
                        ||
                            TXTP.equalsIgnoreCase("DEBQOT")
                                ||
                            TXTP.equalsIgnoreCase("DEBSOR"))) {
                    blockNegativeStock = Utils.Number_Map_String(GLOBAL_SESSION.USER_Param, 13).equalsIgnoreCase("N") || Utils.Number_Map_String(GLOBAL_SESSION.USER_Param_Super, 13).equalsIgnoreCase("N");
                }
                // With the rule on and the item's NegativeQty set to "N", on hand minus quantity
                // times units must not drop below zero. For example, on hand 10 with quantity 3 of
                // 4 units gives 10 − 12 = −2, which is refused.
                if (blockNegativeStock && stk_temp.getNegativeQty().equalsIgnoreCase("N") && (stk_temp.getOnHand() - (stk_temp.getQuantity() * stk_temp.getUnits()) < 0)) {
                    outMessage.put(0, "E-0006");
                    outMessage.put(1, "The Net Result of the Quantity is not Allowed to be Negative.");
                    return outMessage;
                }
                LocalUtility.CalculatePrice(stk_temp);
                LocalUtility.CalculateLineTotal_LITE(stk_temp);
                // A promotion maximum between 1 and 999998 locks the line once the quantity
                // reaches it. For example, maximum 6 and quantity 6 sets Editable to "N". A
                // maximum of 0 or 999999 and above never locks. DeleteTrolley sets Editable back
                // to "Y" when a unit is removed.
                if (stk_temp.getPromoMaxQuantity() > 0 && stk_temp.getPromoMaxQuantity() < 999999) {
                    if (stk_temp.getQuantity() >= stk_temp.getPromoMaxQuantity()) {
                        stk_temp.setEditable("N");
                    }
                }
                // An edit of an existing line goes through updateTrolleyItem_Editable. A new line,
                // or a quantity added to a match found by the caller, goes through
                // updateTrolleyItem with both flags set.
                if (EDITING) sDB.updateTrolleyItem_Editable(stk_temp);
                else
                    sDB.updateTrolleyItem(stk_temp, true, true);
                // Variant promotions are added only for lines that have a variant and are neither
                // a DDEAL promotion nor price-changed ("Y"). DeleteTrolley applies the matching
                // "MINUS" step under the same condition.
                if (!stk_temp.getVariant().isEmpty() && !stk_temp.getPromotionCode().equalsIgnoreCase("DDEAL") && !stk_temp.getPriceChange().equalsIgnoreCase("Y")) {
                    //Process Variant Promo
                    LocalUtility.svp_Process_VariantPromo("PLUS", stk_temp, sDB, curDEB.VATIndicator);
                }
                // Combo pricing is re-evaluated over the whole trolley after every stored line,
                // since adding one item can complete or change a combo.
                LocalUtility.Process_ComboLines(sDB, curDEB.VATIndicator);
                outMessage.put(0, "0");
                outMessage.put(1, "Done!!");
            } catch (Exception e) {
                e.fillInStackTrace();
                outMessage.put(0, "E-0006");
                outMessage.put(1, e.getMessage());
            }
            return outMessage;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(SparseArray<String> callResponse) {
                        StatusView(false, "");
                        try {
                            if (callResponse != null) {
                                // Only code "0" refreshes the list. Any other code shows the
                                // message, and closing that dialog reopens EditItem with the same
                                // item and editing flag so the user can correct the quantity.
                                if (Utils.Number_Map_String(callResponse, 0).equalsIgnoreCase("0")) {
                                    StatusView(false, "");
                                    RefreshMethod();
                                } else {
                                    ErrorDialog(Utils.Number_Map_String(callResponse, 1),
                                            new DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    EditItem(temp_, EDITING);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // Stay Blank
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
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Stay Blank
                    }
                });
    }


    /**
     * Opens the quantity dialog for one item. The price and the item's sizes are loaded on the io
     * thread first, and the dialog is built on the main thread afterwards. The saved quantity, box
     * count and size are written into the item, which then goes to ValidateTrolleyStock with the
     * same editing flag. Callers pass the quantity already in the trolley so the dialog starts
     * from it.
     */
    void EditItem(TrolleyItem stk_temp, boolean editing) {
        // Filled on the io thread and read later by the size spinner on the main thread. The
        // dialog is built only after the background step has returned, so the list is complete by
        // then.
        List<STKMstSizes> sizes_ = new ArrayList<>();
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> outMessage = new SparseArray<>();
            try {
                if (curWH != null && !curWH.WH.isEmpty()) {
                    stk_temp.setWH(curWH.WH);
                }
                GLOBAL_SESSION.LoadStockPrice(curActivity, stk_temp, curDEB);
                sizes_.clear();
                // Sizes are read from the local database first and fetched from the server only
                // when none are stored locally.
                sizes_.addAll(GLOBAL_SESSION.myDB.getSTKSIZEs(session.CO, session.BRANCH, stk_temp.getStockCode()));
                if (sizes_.isEmpty()) {
                    sizes_.addAll(GLOBAL_SESSION.connection.GetStockSizes(stk_temp.getStockCode()));
                }
                outMessage.put(0, "0");
                outMessage.put(1, "Done!!");
            } catch (Exception e) {
                e.fillInStackTrace();
                outMessage.put(0, "E-0006");
                outMessage.put(1, e.getMessage());
            }
            return outMessage;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(SparseArray<String> callResponse) {
                        StatusView(false, "");
                        try {
                            String errorCode, message;
                            errorCode = Utils.Number_Map_String(callResponse, 0);
                            message = Utils.Number_Map_String(callResponse, 1);
                            if (!errorCode.isEmpty()) {
                                if (errorCode.equalsIgnoreCase("0")) {
                                    // onNext already runs on the main thread. Posting queues the
                                    // dialog building as a separate main-thread message after this
                                    // callback returns.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    mainHandler.post(() -> {
                                        if (stk_temp != null) {
                                            final BoldDialog boldDialog;
                                            try {
                                                // Pricing is refreshed against the stored trolley,
                                                // and the returned object is the one every listener
                                                // below edits and saves, not stk_temp.
                                                TrolleyItem stk_item = LocalUtility.UpdatePricing(sDB, stk_temp, curDEB.VATIndicator);
                                                float qty_ = stk_item.getQuantity();
                                                PriceGrid stk_pr = null;
                                                // When the global price grid has entries, one is
                                                // picked only to show its deal text below. The
                                                // dialog's price itself comes from the item.
                                                if (!GLOBAL_SESSION.PRICEGRID.isEmpty()) {
                                                    stk_pr = LocalUtility.spg_PickLowestPrice(-1, 0);
                                                }
                                                boolean TILED = stk_item.getTileItem().equalsIgnoreCase("Y");

                                                // The title shows the link code when there is one,
                                                // and the stock code otherwise.
                                                String Code = stk_item.getStockCode();
                                                if (stk_item.getLinkCode() != null && !stk_item.getLinkCode().isEmpty()) {
                                                    Code = stk_item.getLinkCode();
                                                }
                                                boolean SIZE_ITEM = stk_item.SizeItem.equalsIgnoreCase("Y");
                                                StringBuilder message_ = new StringBuilder();
                                                message_.append("<b>").append(stk_item.getDescription1()).append("</b><br>");
                                                BoldDialog dialog = new BoldDialog(curActivity, Gravity.CENTER);
                                                dialog.setContentView(R.layout.dialog_qty_box);
                                                TextView txtTitle = dialog.findViewById(R.id.title);
                                                EditText qty = dialog.findViewById(R.id.txtQty);
                                                EditText box = dialog.findViewById(R.id.txtBox);
                                                ImageButton box_plus = dialog.findViewById(R.id.btnBoxAdd);
                                                ImageButton box_min = dialog.findViewById(R.id.btnBoxMinus);
                                                ImageButton qty_plus = dialog.findViewById(R.id.btnQtyAdd);
                                                ImageButton qty_min = dialog.findViewById(R.id.btnQtyMinus);
                                                View viewBox = dialog.findViewById(R.id.vwBox);
                                                View viewSizes = dialog.findViewById(R.id.vwSizes);
                                                TextView lblBox = dialog.findViewById(R.id.lblBox);
                                                TextView lblQty = dialog.findViewById(R.id.lblLoose);
                                                TextView txtMessage = dialog.findViewById(R.id.message);
                                                Spinner spSizes = dialog.findViewById(R.id.spSizes);
                                                if (!stk_item.getBarcode().isEmpty()) {
                                                    message_.append("<br/>").append("Barcode <b>").append(stk_item.getBarcode()).append("</b>");
                                                }
                                                // Items without sizes show on-hand stock, rounded to
                                                // a whole number, for the current warehouse, plus
                                                // the price. This reads curWH.WHNAME, so curWH must
                                                // be loaded. Sized items show the size spinner
                                                // instead.
                                                if (!SIZE_ITEM) {
                                                    viewSizes.setVisibility(View.GONE);
                                                    message_.append("<br/>").append("On Hand: <b>").append(Math.round(stk_item.getOnHand())).append("</b> [").append(curWH.WHNAME).append("]");
                                                    message_.append("<br/>").append("Price: <b>").append(Utils.formatDecimal(stk_item.getPrice())).append("</b>");
                                                } else {
                                                    viewSizes.setVisibility(View.VISIBLE);
                                                    STKMstSizes stkMstSizes = new STKMstSizes();
                                                    stkMstSizes.StockCode = stk_item.getStockCode();
                                                    stkMstSizes.LinkCode = stk_item.getLinkCode();
                                                    stkMstSizes.SizeCode = stk_item.SizeCode;
                                                    stkMstSizes.CO = stk_item.getCO();
                                                    stkMstSizes.Branch = stk_item.getBranch();
                                                    // The current size is located by indexOf with a
                                                    // probe built from the item's stock, link, size,
                                                    // company and branch codes, so the match depends on
                                                    // how STKMstSizes defines equality. With no match,
                                                    // pos is −1 and the spinner keeps its first entry.
                                                    int pos = sizes_.indexOf(stkMstSizes);
                                                    SpSizesAdapter adapter_sizes = new SpSizesAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, sizes_);
                                                    spSizes.setAdapter(adapter_sizes);
                                                    if (pos > -1) {
                                                        spSizes.setSelection(pos);
                                                    }
                                                }
                                                if (stk_pr != null) {
                                                    message_.append("<h2>").append("<b>").append(stk_pr.Description).append("</b>").append("</h2>");
                                                    if (!stk_pr.PromoNo.isEmpty()) {
                                                        // Deal text when the grid entry has a promotion
                                                        // number. Equal from and to quantities show a bundle
                                                        // total: to-quantity 3 at 4.00 each shows "Qty. 3
                                                        // For 12.00". Otherwise a range with a unit price is
                                                        // shown, such as "Qty 2 - 5 For 4.00 each."
                                                        if (stk_pr.FromQty == stk_pr.ToQty) {
                                                            message_.append("Deal: Qty. <b>").append(Math.round(stk_pr.ToQty)).append("</b> For <b>").append(Utils.formatDecimal(stk_pr.PriceIncl * stk_pr.ToQty)).append("</b>");
                                                        } else {
                                                            message_.append("Deal: Qty <b>").append(Math.round(stk_pr.FromQty)).append("</b> - <b>").append(Math.round(stk_pr.ToQty)).append("</b> For <b>").append(Utils.formatDecimal(stk_pr.PriceIncl)).append("</b> each.");
                                                        }
                                                    }
                                                }
                                                // Tiled items show the box field, prefilled with the
                                                // trolley's box count, and the quantity field
                                                // becomes "Loose". Other items hide the box row, but
                                                // the save steps still read its text.
                                                if (TILED) {
                                                    viewBox.setVisibility(View.VISIBLE);
                                                    lblBox.setVisibility(View.VISIBLE);
                                                    int noofbox = stk_item.getNOOFBOX();
                                                    if (noofbox > 0) {
                                                        message_.append("<br/>").append("<h2>Trolley No. Of Box <b>").append(noofbox).append("</b></h2>");
                                                    }
                                                    box.setText(String.valueOf(noofbox));
                                                    lblQty.setText("Loose");
                                                } else {
                                                    lblQty.setText("Quantity");
                                                    viewBox.setVisibility(View.GONE);
                                                    lblBox.setVisibility(View.GONE);
                                                }
                                                boldDialog = dialog;
                                                ImageButton btnClose = boldDialog.findViewById(R.id.btnClose);
                                                btnClose.setOnClickListener(view -> boldDialog.dismiss());
                                                txtMessage.setText(Html.fromHtml(message_.toString()));
                                                Button btnSave = boldDialog.findViewById(R.id.button);
                                                Button btnOther = boldDialog.findViewById(R.id.btnInfo);
                                                // A line with no quantity yet, such as a newly
                                                // scanned item whose caller passed 0, opens at 1. An
                                                // existing line opens at its trolley quantity.
                                                qty_ = qty_ <= 0 ? 1 : qty_;
                                                String qty_d = Utils.formatWeight(qty_);
                                                qty.setText(qty_d);
                                                qty.setSelectAllOnFocus(true);
                                                qty.setOnFocusChangeListener((v, hasFocus) -> {
                                                    if (hasFocus) {
                                                        qty.selectAll();
                                                    }
                                                });
                                                // The plus and minus buttons step by 1 with no bound
                                                // of their own. A quantity of zero or below is
                                                // refused when saving.
                                                qty_plus.setOnClickListener(view -> {
                                                    try {
                                                        float num = Utils.String2Float(Objects.requireNonNull(qty.getText()).toString());
                                                        num = num + 1;
                                                        qty.setText(String.valueOf(num));
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });
                                                qty_min.setOnClickListener(view -> {
                                                    try {
                                                        float num = Utils.String2Float(Objects.requireNonNull(qty.getText()).toString());
                                                        num = num - 1;
                                                        qty.setText(String.valueOf(num));
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });
                                                box_plus.setOnClickListener(view -> {
                                                    try {
                                                        float num = Utils.String2Float(Objects.requireNonNull(box.getText()).toString());
                                                        num = num + 1;
                                                        box.setText(String.valueOf(num));
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });
                                                box_min.setOnClickListener(view -> {
                                                    try {
                                                        float num = Utils.String2Float(Objects.requireNonNull(box.getText()).toString());
                                                        num = num - 1;
                                                        box.setText(String.valueOf(num));
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                    }
                                                });
                                                txtMessage.setText(Html.fromHtml(message_.toString()));
                                                // The info button opens the stock information for
                                                // the priced item and closes this dialog, so any
                                                // unsaved quantity is dropped.
                                                btnOther.setOnClickListener(view -> {
                                                    try {
                                                        StatusView(true, "Loading...");
                                                        StockInfo(stk_item);
                                                        boldDialog.dismiss();
                                                    } catch (Exception e) {
                                                        ErrorDialog(e.getMessage());
                                                        boldDialog.dismiss();
                                                    }
                                                });

                                                // Save turns the fields into a quantity and box
                                                // count, copies a chosen size's costs and selling
                                                // prices onto the item, sets the price code, and
                                                // prices the line. It validates only when the
                                                // quantity and price are both above zero. A zero
                                                // quantity marks the field, and a zero price shows
                                                // an error; in both cases the dialog stays open for
                                                // correction.
                                                btnSave.setOnClickListener(view -> {
                                                    try {
                                                        float new_qty_ = Utils.String2Float(qty.getText().toString());
                                                        int no_of_box = Utils.String2Int(box.getText().toString());
                                                        if (TILED) {
                                                            float sqmbox = stk_item.getSQMBOX();
                                                            if (new_qty_ != 0) {
                                                                // Tiled items are sold in whole boxes. The box count
                                                                // is rounded up, and the quantity is then recomputed
                                                                // from it to three decimals. For example, quantity
                                                                // 10.2 with SQMBOX 0.5 gives ceil(20.4) = 21 boxes,
                                                                // and the quantity becomes 21 × 0.5 = 10.500. When
                                                                // only a box count is entered, the quantity is
                                                                // derived from it alone: 4 boxes at 0.5 gives 2.000.
                                                                no_of_box = (int) Math.ceil(new_qty_ / sqmbox);
                                                                new_qty_ = Utils.sg_RoundTo((float) no_of_box * sqmbox, 3);
                                                            } else if (no_of_box != 0) {
                                                                new_qty_ = Utils.sg_RoundTo((float) no_of_box * sqmbox, 3);
                                                            }
                                                        }
                                                        if (SIZE_ITEM) {
                                                            // For sized items the spinner's selection overrides
                                                            // cost and selling prices. The price is set to that
                                                            // size's including selling price before
                                                            // CalculatePrice runs.
                                                            STKMstSizes sizes_sp = (STKMstSizes) spSizes.getSelectedItem();
                                                            if (sizes_sp != null) {
                                                                stk_item.SizeCode = sizes_sp.SizeCode;
                                                                stk_item.setCostIncl(sizes_sp.CostIncl);
                                                                stk_item.setCostExcl(sizes_sp.CostExcl);
                                                                stk_item.setIncl(sizes_sp.SellIncl);
                                                                stk_item.setExcl(sizes_sp.SellExcl);
                                                                stk_item.setPrice(sizes_sp.SellIncl);
                                                            }
                                                        }
                                                        stk_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                        stk_item.setQuantity(new_qty_);
                                                        stk_item.setNOOFBOX(no_of_box);
                                                        if (stk_item.getQuantity() > 0) {
                                                            LocalUtility.CalculatePrice(stk_item);
                                                            LocalUtility.CalculateLineTotal(stk_item);
                                                            // The price is checked after CalculatePrice, so a
                                                            // quantity break or promotion that leaves a price of
                                                            // zero is caught here. The dialog closes only when
                                                            // the line goes on to validation.
                                                            if (stk_item.getPrice() > 0) {
                                                                StatusView(true, "Re-Valuate Trolley");
                                                                ValidateTrolleyStock(stk_item, editing);
                                                                boldDialog.dismiss();
                                                            } else ErrorDialog("Price Can Not Be ZERO!");
                                                        } else qty.setError("Please Enter Quantity!");
                                                    } catch (Exception ex) {
                                                        ErrorDialog(ex.getMessage());
                                                        boldDialog.dismiss();
                                                    }
                                                });
                                                // The keyboard Done action saves from the box field
                                                // for tiled items, and from the quantity field
                                                // otherwise, with the Save button's steps.
                                                if (TILED) {
                                                    // Same steps as Save, started by the keyboard Done
                                                    // action on the box field. The inner TILED test is
                                                    // always true on this path.
                                                    box.setOnEditorActionListener((v, actionId, event) -> {
                                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                            try {
                                                                float new_qty_ = Utils.String2Float(qty.getText().toString());
                                                                int no_of_box = Utils.String2Int(box.getText().toString());
                                                                if (TILED) {
                                                                    float sqmbox = stk_item.getSQMBOX();
                                                                    if (new_qty_ != 0) {
                                                                        no_of_box = (int) Math.ceil(new_qty_ / sqmbox);
                                                                        new_qty_ = Utils.sg_RoundTo((float) no_of_box * sqmbox, 3);
                                                                    } else if (no_of_box != 0) {
                                                                        new_qty_ = Utils.sg_RoundTo((float) no_of_box * sqmbox, 3);
                                                                    }
                                                                }
                                                                if (SIZE_ITEM) {
                                                                    STKMstSizes sizes_sp = (STKMstSizes) spSizes.getSelectedItem();
                                                                    if (sizes_sp != null) {
                                                                        stk_item.SizeCode = sizes_sp.SizeCode;
                                                                        stk_item.setCostIncl(sizes_sp.CostIncl);
                                                                        stk_item.setCostExcl(sizes_sp.CostExcl);
                                                                        stk_item.setIncl(sizes_sp.SellIncl);
                                                                        stk_item.setExcl(sizes_sp.SellExcl);
                                                                        stk_item.setPrice(sizes_sp.SellIncl);
                                                                    }
                                                                }
                                                                stk_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                                stk_item.setQuantity(new_qty_);
                                                                stk_item.setNOOFBOX(no_of_box);
                                                                if (stk_item.getQuantity() > 0) {
                                                                    LocalUtility.CalculatePrice(stk_item);
                                                                    LocalUtility.CalculateLineTotal(stk_item);
                                                                    if (stk_item.getPrice() > 0) {
                                                                        StatusView(true, "Re-Valuate Trolley");
                                                                        ValidateTrolleyStock(stk_item, editing);
                                                                        boldDialog.dismiss();
                                                                    } else ErrorDialog("Price Can Not Be ZERO!");
                                                                } else qty.setError("Please Enter Quantity!");
                                                            } catch (Exception e) {
                                                                ErrorDialog(e.getMessage());
                                                                boldDialog.dismiss();
                                                            }
                                                            return true;
                                                        }
                                                        return false;
                                                    });
                                                } else {
                                                    // Same steps as Save, started by the keyboard Done
                                                    // action on the quantity field for items that are
                                                    // not tiled.
                                                    qty.setOnEditorActionListener((v, actionId, event) -> {
                                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                            try {
                                                                float new_qty_ = Utils.String2Float(qty.getText().toString());
                                                                int no_of_box = Utils.String2Int(box.getText().toString());
                                                                if (TILED) {
                                                                    float sqmbox = stk_item.getSQMBOX();
                                                                    if (new_qty_ != 0) {
                                                                        no_of_box = (int) Math.ceil(new_qty_ / sqmbox);
                                                                        new_qty_ = Utils.sg_RoundTo((float) no_of_box * sqmbox, 3);
                                                                    } else if (no_of_box != 0) {
                                                                        new_qty_ = Utils.sg_RoundTo((float) no_of_box * sqmbox, 3);
                                                                    }
                                                                }
                                                                if (SIZE_ITEM) {
                                                                    STKMstSizes sizes_sp = (STKMstSizes) spSizes.getSelectedItem();
                                                                    if (sizes_sp != null) {
                                                                        stk_item.SizeCode = sizes_sp.SizeCode;
                                                                        stk_item.setCostIncl(sizes_sp.CostIncl);
                                                                        stk_item.setCostExcl(sizes_sp.CostExcl);
                                                                        stk_item.setIncl(sizes_sp.SellIncl);
                                                                        stk_item.setExcl(sizes_sp.SellExcl);
                                                                        stk_item.setPrice(sizes_sp.SellIncl);
                                                                    }
                                                                }
                                                                stk_item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                                                stk_item.setQuantity(new_qty_);
                                                                stk_item.setNOOFBOX(no_of_box);
                                                                if (stk_item.getQuantity() > 0) {
                                                                    LocalUtility.CalculatePrice(stk_item);
                                                                    LocalUtility.CalculateLineTotal(stk_item);
                                                                    if (stk_item.getPrice() > 0) {
                                                                        StatusView(true, "Re-Valuate Trolley");
                                                                        ValidateTrolleyStock(stk_item, editing);
                                                                        boldDialog.dismiss();
                                                                    } else ErrorDialog("Price Can Not Be ZERO!");
                                                                } else qty.setError("Please Enter Quantity!");
                                                            } catch (Exception e) {
                                                                ErrorDialog(e.getMessage());
                                                                boldDialog.dismiss();
                                                            }

                                                            return true;
                                                        }
                                                        return false;
                                                    });
                                                }
                                                txtTitle.setText(Html.fromHtml("CODE: " + Code));
                                                StatusView(false, "");
                                                // The keyboard is opened for the quantity field once
                                                // the dialog is on screen, since the field needs a
                                                // window before it can take input.
                                                boldDialog.setOnShowListener(dialog1 -> Utils.showKeyboardFrom(curActivity, qty));
                                                boldDialog.show();
                                            } catch (Exception ex) {
                                                ErrorDialog(ex.getMessage());
                                                StatusView(false, "");
                                            }
                                        } else {
                                            // A null item cannot be shown, so the status overlay
                                            // is cleared and an error is reported instead of a
                                            // dialog.
                                            try {
                                                ErrorDialog("Invalid Stock Selected");
                                                StatusView(false, "");
                                            } catch (Exception e) {
                                                ErrorDialog(e.getMessage());
                                                StatusView(false, "");
                                            }
                                        }

                                    });
                                } else ErrorDialog(message);
                            } else ErrorDialog(message);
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
                        // Stay Blank
                    }
                });
    }


    /**
     * Removes one unit from a line on phones, or the whole line on tablets, then re-applies
     * promotions. Price data is reloaded and Editable is set back to "Y", so a line locked at its
     * promotion maximum can be edited again. On phones, quantity 3 becomes 2 and is rewritten by
     * record id, while quantity 1 becomes 0 and the line is deleted.
     */
    private void DeleteTrolley(TrolleyItem item, boolean isTablet) {
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            SparseArray<String> outMessage = new SparseArray<>();
            try {
                GLOBAL_SESSION.LoadStockPrice(curActivity, item, curDEB);
                item.setEditable("Y");
                // The quantity drops before pricing, so the price and line total are worked out
                // for the reduced quantity before the line is stored.
                item.setQuantity(item.getQuantity() - 1);
                LocalUtility.UpdatePricing(sDB, item, curDEB.VATIndicator);
                LocalUtility.CalculatePrice(item);
                LocalUtility.CalculateLineTotal_LITE(item);
                if (isTablet) {
                    sDB.deleteTrolley(item.getRecID());
                } else {
                    if (item.getQuantity() > 0) {
                        sDB.updateTrolleyItem_ID(item, true, true);
                    } else sDB.deleteTrolley(item.getRecID());
                }
                // Contract revaluation, the variant "MINUS" step and combo processing run after
                // the store change, so they see the trolley without the removed unit.
                TrolleyItem revalued = LocalUtility.Revalue_MultiContractLines(sDB, item, curDEB.VATIndicator);
                if (!revalued.getVariant().isEmpty() && !revalued.getPromotionCode().equalsIgnoreCase("DDEAL") && !revalued.getPriceChange().equalsIgnoreCase("Y")) {
                    //Process Variant Promo
                    LocalUtility.svp_Process_VariantPromo("MINUS", revalued, sDB, curDEB.VATIndicator);
                }
                LocalUtility.Process_ComboLines(sDB, curDEB.VATIndicator);
                // Success sets only key 0. onNext reads nothing else in that case and just
                // refreshes.
                outMessage.put(0, "0");
            } catch (Exception e) {
                e.fillInStackTrace();
                outMessage.put(0, "E-0006");
                outMessage.put(1, e.getMessage());
            }
            return outMessage;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(SparseArray<String> callResponse) {
                        StatusView(false, "");
                        try {
                            if (callResponse != null) {
                                if (Utils.Number_Map_String(callResponse, 0).equalsIgnoreCase("0")) {
                                    StatusView(false, "");
                                    RefreshMethod();
                                } else {
                                    ErrorDialog(Utils.Number_Map_String(callResponse, 1));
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
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Stay Blank
                    }
                });
    }

    /**
     * With COMBO null, only the combo header line is deleted; ComboDialog's Done button uses this.
     * With a component given, the combo is broken up: every other component is rebuilt as its own
     * trolley line, the combo price records are reset, and the header is deleted. Nothing is
     * written unless every other component was resolved.
     */
    private void DeleteTrolleyCombo(TrolleyItem stk_temp, PROMO_COMBO_PRICE COMBO) {
        StatusView(true, "Deleting Combo: <b>" + (stk_temp.getPromotionNo()) + "</b>...");
        Observable.fromCallable(() -> {
            SparseArray<String> outMessage = new SparseArray<>();
            try {
                if (COMBO != null) {
                    List<PROMO_COMBO_PRICE> combDTL = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(stk_temp.getPromotionNo());
                    List<TrolleyItem> processLines = new ArrayList<>();
                    StringBuilder error = new StringBuilder();
                    for (PROMO_COMBO_PRICE i : combDTL) {
                        // The component the user removed, matched on link, stock and variant codes
                        // ignoring case, is skipped, so it is the only part not put back into the
                        // trolley.
                        if (i.LINKCODE.equalsIgnoreCase(COMBO.LINKCODE) && i.STOCKCODE.equalsIgnoreCase(COMBO.STOCKCODE) && i.VARIANTCODE.equalsIgnoreCase(COMBO.VARIANTCODE)) {
                            continue;
                        } else {
                            String SCODE = i.STOCKCODE, LCODE = i.LINKCODE;
                            // Components defined only by a variant code take their stock and link
                            // codes from the trolley sub-record of this combo header for that
                            // variant. A failed lookup adds an error, which later stops every
                            // write.
                            if (SCODE.isEmpty() && LCODE.isEmpty()) {
                                TrolleyItemSubs item = sDB.getTrolleyItemSub(stk_temp.getRecID(), i.VARIANTCODE);
                                if (item != null) {
                                    SCODE = item.STOCKCODE;
                                    LCODE = item.LINKCODE;
                                } else
                                    error.append("Failed To Find Variant Item: <b>").append(i.VARIANTCODE).append(" On ").append(i.COMBONO).append(" </b><br>");
                            }
                            StkMaster mStk = GLOBAL_SESSION.connection.SearchStkMaster(SCODE, LCODE);
                            if (mStk != null) {
                                TrolleyItem stkItem = null;
                                float Qty = i.QUANTITY;
                                float tempQ = 0;
                                // Scale items are never merged. Other items add their quantity to
                                // an editable trolley line for the same stock, link, barcode and
                                // size. For example, a component quantity of 1 plus an existing
                                // line of 2 gives 3.
                                if (!mStk.ScaleItem.equalsIgnoreCase("Y")) {
                                    stkItem = this.sDB.getTrolleyItemEditable(mStk.StockCode, mStk.LinkCode, mStk.Barcode, stk_temp.SizeCode, 0, "");
                                    //Re-Add Quantity
                                    if (stkItem != null && stkItem.getRecID() > 0) {
                                        tempQ = stkItem.getQuantity();
                                    }
                                }

                                Qty += tempQ;

                                TrolleyItem nItem = Utils.GetTrolleyItem(mStk, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), curDEB.VATIndicator, TXTP, Qty);
                                if (stkItem != null && stkItem.getRecID() > 0) {
                                    nItem.setEditable(stkItem.getEditable());
                                }
                                nItem.setQuantity(Qty);
                                nItem.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                nItem.setOldIncl(mStk.Incl);
                                nItem.setOldExcl(mStk.Excl);
                                nItem.setIncl01(mStk.Incl);
                                nItem.setExcl01(mStk.Excl);
                                GLOBAL_SESSION.LoadStockPrice(curActivity, nItem, curDEB);
                                // The quantity of related variant lines is added for price-grid
                                // selection. For example, quantity 2 with 4 more on variant lines
                                // gives 6, and the grid is asked for the lowest price for 2 out of
                                // 6.
                                float Stock_Var_Qty = this.sDB.svp_Sum_Item_Quantity(nItem);
                                float stockqty = nItem.getQuantity() + Stock_Var_Qty;

                                PriceGrid stk_pr = LocalUtility.spg_PickLowestPrice(nItem.getQuantity(), stockqty);
                                if (stk_pr != null) {
                                    nItem.setIncl(stk_pr.PriceIncl);
                                    nItem.setExcl(stk_pr.PriceExcl);
                                    // Debtors whose VAT indicator is "E" are charged the excluding
                                    // price; all others, including a missing debtor or indicator,
                                    // the including price.
                                    if (curDEB != null && curDEB.VATIndicator != null && curDEB.VATIndicator.equalsIgnoreCase("E"))
                                        nItem.setPrice(nItem.getExcl());
                                    else nItem.setPrice(nItem.getIncl());

                                    /** Promotional DEALS **/
                                    nItem.setDEBDeal(stk_pr.DebDeal);
                                    nItem.setPromotionNo(stk_pr.PromoNo);
                                    nItem.setPromotionCode(stk_pr.Code);
                                    nItem.setFreeStockCode(stk_pr.FreeStCode);
                                    nItem.setFreeLinkCode(stk_pr.FreeLCode);
                                    nItem.setFreeDescription01(stk_pr.FreeDescr);
                                    nItem.setFreePerQty(stk_pr.FreePer);
                                    nItem.setFreeQuantity(stk_pr.FreeQty);
                                    nItem.setPromotion("N");

                                    // The promotion code sets the type, ignoring case: DDEAL gives
                                    // D, CONT… gives C, PROMO gives P, SELL… gives S, CSTP… gives
                                    // T, DEP… gives E, and ITM… gives I. Each of these also flags
                                    // the line as a promotion; any other code leaves the flag "N".
                                    if (nItem.getPromotionCode().equalsIgnoreCase("DDEAL")) {
                                        nItem.setPromotionType("D");
                                        nItem.setPromotion("Y");
                                        if (gDSupervisor2.isEmpty()) gDSupervisor2 = stk_pr.DealUser;
                                    }
                                    if (nItem.getPromotionCode().regionMatches(true, 0, "CONT", 0, 4)) {
                                        nItem.setPromotionType("C");
                                        nItem.setPromotion("Y");
                                    }
                                    if (nItem.getPromotionCode().equalsIgnoreCase("PROMO")) {
                                        nItem.setPromotionType("P");
                                        nItem.setPromotion("Y");
                                    }
                                    if (nItem.getPromotionCode().regionMatches(true, 0, "SELL", 0, 4)) {
                                        nItem.setPromotionType("S");
                                        nItem.setPromotion("Y");
                                    }
                                    if (nItem.getPromotionCode().regionMatches(true, 0, "CSTP", 0, 4)) {
                                        nItem.setPromotionType("T");
                                        nItem.setPromotion("Y");
                                    }
                                    if (nItem.getPromotionCode().regionMatches(true, 0, "DEP", 0, 3)) {
                                        nItem.setPromotionType("E");
                                        nItem.setPromotion("Y");
                                    }
                                    if (nItem.getPromotionCode().regionMatches(true, 0, "ITM", 0, 3)) {
                                        nItem.setPromotionType("I");
                                        nItem.setPromotion("Y");
                                    }
                                    /** Promotional DEALS END **/
                                } else {
                                    // With no grid entry, the rebuilt line carries zero prices. It
                                    // is still added and stored, since only lookup and insert
                                    // failures stop the process.
                                    nItem.setIncl(0f);
                                    nItem.setExcl(0f);
                                    nItem.setPrice(0f);
                                }
                                LocalUtility.CalculatePrice(nItem);
                                LocalUtility.CalculateLineTotal(nItem);
                                processLines.add(nItem);
                            } else
                                error.append("Failed To Find Stock Item: <b>").append(i.DESCRIPTION).append(" </b><br>");
                        }
                    }
                    // Rebuilt lines are inserted only when every component was found, each with
                    // both update flags set. Insert failures are collected as "ERR|" entries.
                    if (error.toString().isEmpty()) {
                        for (TrolleyItem l : processLines) {
                            SparseArray<String> respInsertTrolley = sDB.updateTrolleyItem(l, true, true);
                            if (!Utils.Number_Map_String(respInsertTrolley, 0).equalsIgnoreCase("0")) {
                                error.append("ERR| ").append(Utils.Number_Map_String(respInsertTrolley, 1)).append("<br>");
                            }
                        }
                    }
                    // The combo price records are reset only after every rebuilt line was
                    // inserted: grid quantity 0 and status empty. The header deletion must report
                    // at least one row, or the result is "E-0003".
                    if (error.toString().isEmpty()) {
                        for (PROMO_COMBO_PRICE i : combDTL) {
                            i.GRIDQTY = 0;
                            i.STATUS = "";
                            GLOBAL_SESSION.myDB.updatePROMO_COMBO_PRICE(i);
                        }
                        //Delete The Header
                        int deletedRows = sDB.deleteTrolley(stk_temp.getRecID());
                        if (deletedRows > 0) {
                            outMessage.put(0, "0");
                            outMessage.put(1, "Done!!");
                        } else {
                            outMessage.put(0, "E-0003");
                            outMessage.put(1, "Failed To Delete Combo!!");
                        }
                    } else {
                        outMessage.put(0, "E-0003");
                        outMessage.put(1, error.toString());
                    }
                } else {
                    //Delete The Header
                    int deletedRows = sDB.deleteTrolley(stk_temp.getRecID());
                    if (deletedRows > 0) {
                        outMessage.put(0, "0");
                        outMessage.put(1, "Done!!");
                    } else {
                        outMessage.put(0, "E-0003");
                        outMessage.put(1, "Failed To Delete Combo!!");
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                outMessage.put(0, "E-0006");
                outMessage.put(1, e.getMessage());
            }

            return outMessage;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(SparseArray<String> response) {
                        StatusView(false, "");
                        try {
                            String errorCode = Utils.Number_Map_String(response, 0);
                            String message_ = Utils.Number_Map_String(response, 1);
                            if (!errorCode.isEmpty()) {
                                if (errorCode.equalsIgnoreCase("0")) {
                                    // On success, the header's variant promotion is reversed and
                                    // combos are re-evaluated. These run in onNext on the main
                                    // thread, after the background step, and are followed by a
                                    // list refresh.
                                    if (!stk_temp.getVariant().isEmpty() && !stk_temp.getPromotionCode().equalsIgnoreCase("DDEAL") && !stk_temp.getPriceChange().equalsIgnoreCase("Y")) {
                                        //Process Variant Promo
                                        LocalUtility.svp_Process_VariantPromo("MINUS", stk_temp, sDB, curDEB.VATIndicator);
                                    }
                                    LocalUtility.Process_ComboLines(sDB, curDEB.VATIndicator);
                                    RefreshMethod();
                                } else ErrorDialog(message_);
                            } else ErrorDialog(message_);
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
                        // Stay Blank
                    }
                });
    }

    /**
     * Lists the components of a combo line from the locally stored combo price records for its
     * promotion number. Done removes the combo header only; a row's delete breaks the combo apart
     * and keeps the other components as separate lines. Row updates are ignored, and each path
     * closes the dialog once the delete has been started.
     */
    void ComboDialog(TrolleyItem stk_temp) {
        try {
            final BoldDialog dialog_combo = new BoldDialog(curActivity, Gravity.CENTER);
            dialog_combo.setContentView(R.layout.dialog_combo_items);

            TextView txtTitle = dialog_combo.findViewById(R.id.title);
            Button btnDone = dialog_combo.findViewById(R.id.button);
            TextView txtMessage = dialog_combo.findViewById(R.id.message);
            ListView lstItems = dialog_combo.findViewById(R.id.lstItems);
            txtMessage.setText(Html.fromHtml(stk_temp.getDescription1()));

            List<PROMO_COMBO_PRICE> cPrice = GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(stk_temp.getPromotionNo());
            // The adapter gets the debtor's VAT indicator, so curDEB must be loaded; a null debtor
            // ends in the outer catch.
            RecyclerComboItemsAdapter adapter = new RecyclerComboItemsAdapter(dialog_combo.getContext(), cPrice, curDEB.VATIndicator);
            lstItems.setAdapter(adapter);

            ImageButton btnClose = dialog_combo.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view1 -> dialog_combo.dismiss());

            btnDone.setOnClickListener(view1 -> {
                try {
                    DeleteTrolleyCombo(stk_temp, null);
                    dialog_combo.dismiss();
                } catch (Exception ex) {
                    ErrorDialog(ex.getMessage());
                    dialog_combo.dismiss();
                }
            });
            adapter.setOnManipulationClickListner(new RecyclerComboItemsAdapter.ManipulationClickListener() {
                @Override
                public void onDeleteClick(View view1, int pos) {
                    try {
                        PROMO_COMBO_PRICE comSel = cPrice.get(pos);
                        if (comSel != null) {
                            DeleteTrolleyCombo(stk_temp, comSel);
                            dialog_combo.dismiss();
                        } else {
                            ErrorDialog("Combo Item Can Not Be Zero!!");
                        }
                    } catch (Exception ex) {
                        ErrorDialog(ex.getMessage());
                    }
                }

                @Override
                public void onUpdateClick(View view, int pos, float qty, int noofbox) {
                    // Stay Blank
                }
            });
            txtTitle.setText(Html.fromHtml("Combo: <b>" + stk_temp.getPromotionNo() + "</b>"));
            Objects.requireNonNull(dialog_combo.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog_combo.setOnDismissListener(dialogInterface -> {
                // Stay Blank
            });
            dialog_combo.show();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    /**
     * Opens the completion screen with the till, warehouse, rep and debtor. The trolley itself is
     * not passed along; that screen gets the lines elsewhere. Its result is handled in
     * launchActivity.
     */
    void clickSave() {
        Intent intent = new Intent(curActivity, CompleteOrderActivity.class);
        intent.putExtra("TILL", curPOSTill);
        intent.putExtra("SYSWH", curWH);
        intent.putExtra("REP", curRep);
        intent.putExtra("DEB", curDEB);
        launchActivity.launch(intent);
    }

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * registerForActivityResult requires. Every screen launched from here returns through this
     * callback. Only RESULT_OK with data is handled, and then the Status extra picks the action.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            // Rebuilt on every result, cancelled ones included, before the result is inspected, so
            // session values written by the launched screen are read from a fresh instance.
            session = new LOCAL_SESSION(curActivity);
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    String StatusCode = "", MSG = "";
                    Bundle resultBundle = data.getExtras();
                    if (resultBundle != null) {
                        if (resultBundle.containsKey("Status"))
                            StatusCode = resultBundle.getString("Status");
                        if (resultBundle.containsKey("Message"))
                            MSG = resultBundle.getString("Message");
                        // MSG is read after Message, so when a result carries both, the MSG text
                        // is the one shown.
                        if (resultBundle.containsKey("MSG"))
                            MSG = resultBundle.getString("MSG");
                    }
                    // Status is lowercased, so "X" and "XX" match like "x" and "xx". A missing
                    // Status stays empty and falls into default, which does nothing.
                    switch (Objects.requireNonNull(StatusCode).toLowerCase()) {
                        case "0":
                            //Complete Order// Scan Stock
                            if (Objects.requireNonNull(resultBundle).containsKey("RECORD")) {
                                // A returned stock record opens the quantity dialog, starting from
                                // the quantity already on an editable matching trolley line. Scale
                                // items always start from 0. Unlike ScanRecords, an item without a
                                // warehouse is given the current one.
                                StkMaster mStk = (StkMaster) resultBundle.get("RECORD");
                                if (mStk != null) {
                                    float QtyStk = 0;
                                    TrolleyItem stkItem = null;
                                    if (!mStk.ScaleItem.equalsIgnoreCase("Y")) {
                                        stkItem = sDB.getTrolleyItemEditable(mStk.StockCode, mStk.LinkCode, mStk.Barcode, "", 0, "");
                                        //Re-Add Quantity
                                        if (stkItem != null && stkItem.getRecID() > 0) {
                                            QtyStk = stkItem.getQuantity();
                                        }
                                    }
                                    TrolleyItem nItem = Utils.GetTrolleyItem(mStk, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), curDEB.VATIndicator, TXTP, QtyStk);
                                    if (nItem.getWH().isEmpty()) {
                                        nItem.setWH(curWH.WH);
                                    }
                                    if (stkItem != null && stkItem.getRecID() > 0) {
                                        nItem.setEditable(stkItem.getEditable());
                                    }
                                    nItem.setQuantity(QtyStk);
                                    nItem.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                    nItem.setOldIncl(mStk.Incl);
                                    nItem.setOldExcl(mStk.Excl);
                                    nItem.setIncl01(mStk.Incl);
                                    nItem.setExcl01(mStk.Excl);
                                    EditItem(nItem, false);
                                }
                            }
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                SuccessDialog(MSG);
                            }
                            // The list refreshes at once without waiting for the quantity dialog.
                            // Saving from that dialog refreshes it again through
                            // ValidateTrolleyStock.
                            RefreshMethod();
                            break;
                        case "1":
                            if (!Objects.requireNonNull(MSG).isEmpty()) {
                                ErrorDialog(MSG);
                            }
                            break;
                        case "x":
                            curActivity.finish();
                            break;
                        case "xx":
                            DB_INI();
                            break;
                        // "x-1" closes this screen and passes Status "0" with the message up to
                        // the screen that opened it.
                        case "x-1":
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("Status", "0");
                            returnIntent.putExtra("MSG", MSG);
                            setResult(RESULT_OK, returnIntent);
                            curActivity.finish();
                            break;
                        default:
                            //Stay Blank
                            break;
                    }
                }
            }
        }
    });

    /**
     * Shows the matches for a search that returned more than one item. Picking one closes the
     * picker and opens the quantity dialog for it, starting from the quantity already on an
     * editable matching trolley line. The search field is cleared first so the same text is not
     * searched again.
     */
    void StockBrowser(List<StkMaster> items, String query_) {
        try {
            edtStockcode.setText("");
            if (dialog_browser == null) dialog_browser = new BoldDialog(curActivity, Gravity.CENTER);
            dialog_browser.setContentView(R.layout.dialog_list);
            //get reference to your views
            TextView txtTitle = dialog_browser.findViewById(R.id.title);
            ListView lstResults = dialog_browser.findViewById(R.id.lstResults);
            ImageButton btnClose = (ImageButton) dialog_browser.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog_browser.dismiss());
            StockItemAdapter2 adapter = new StockItemAdapter2(curActivity, items);
            lstResults.setAdapter(adapter);
            adapter.setOnBtnClickListener((view, pos) -> {
                try {
                    StkMaster mStk = items.get(pos);
                    // Rows with an empty stock code are ignored when picked.
                    if (mStk != null && !mStk.StockCode.isEmpty()) {
                        float QtyStk = 0;
                        TrolleyItem stkItem = null;
                        if (!mStk.ScaleItem.equalsIgnoreCase("Y")) {
                            stkItem = sDB.getTrolleyItemEditable(mStk.StockCode, mStk.LinkCode, mStk.Barcode, "", 0, "");
                            //Re-Add Quantity
                            if (stkItem != null && stkItem.getRecID() > 0) {
                                QtyStk = stkItem.getQuantity();
                            }
                        }
                        // The trolley item is built with the value at key 3 of the company
                        // parameter map, the debtor's VAT indicator, the document type and the
                        // starting quantity. The old and "01" price fields are then set from the
                        // stock record's including and excluding prices.
                        TrolleyItem nItem = Utils.GetTrolleyItem(mStk, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3),
                                curDEB.VATIndicator, TXTP, QtyStk);

                        if (stkItem != null && stkItem.getRecID() > 0) {
                            nItem.setEditable(stkItem.getEditable());
                        }
                        nItem.setQuantity(QtyStk);
                        nItem.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                        nItem.setOldIncl(mStk.Incl);
                        nItem.setOldExcl(mStk.Excl);
                        nItem.setIncl01(mStk.Incl);
                        nItem.setExcl01(mStk.Excl);
                        dialog_browser.dismiss();
                        EditItem(nItem, false);
                    }
                } catch (Exception ex) {
                    ErrorDialog(ex.getMessage());
                }
            });
            txtTitle.setText(Html.fromHtml("Stocks: <b>" + query_ + "</b>"));
            StatusView(false, "");
            dialog_browser.show();
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
            StatusView(false, "");
        }
    }

    /**
     * Loads everything the screen needs, in order: parameters, user, till, warehouse, rep, debtor,
     * last-sale seed and promotions. The work is posted to the main looper, so it starts after
     * onCreate returns, and it then runs on the io thread. Only a final code "0" leads to
     * RefreshMethod; any other code shows the message and leaves the list unbuilt.
     */
    private void SetupPage() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            StatusView(true, "Please Wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> Out_Message = new SparseArray<>();
                try {
                    String appVersion = Utils.getMyVersion(curActivity);
                    publishStatus("Get Parameters...");
                    SparseArray<String> paramsResult = GLOBAL_SESSION.LoadLocalParameters(curActivity, session.USERCODE);
                    // A parameter load that does not return "0" skips every later step, and its
                    // result is returned unchanged as the final message.
                    if (Utils.Number_Map_String(paramsResult, 0).equalsIgnoreCase("0")) {
                        TODAY = Utils.dateFormat.format(new Date());
                        is_VIPMEMBER = "";
                        VIPNO = "";
                        DEFACCOUNT = session.DEFACCOUNT;
                        publishStatus("Getting User...");
                        SysUser curUser = GLOBAL_SESSION.myDB.getUser(session.USERCODE);
                        // The user is read from the local database first, and from the server when
                        // not stored locally.
                        if (curUser == null)
                            curUser = GLOBAL_SESSION.connection.GetUSER(session.USERCODE);
                        publishStatus("Loading Till...");
                        curPOSTill = GLOBAL_SESSION.connection.GetPOSTill(session.TILLNO);
                        publishStatus("Loading Warehouse...");
                        // The warehouse code is the value at key 1 of the branch parameter map, or
                        // the user's default warehouse when that is empty. A local miss triggers a
                        // server reload of warehouses, then a second local read, which may still
                        // leave curWH null.
                        String WHCode = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 1);
                        if (WHCode.isEmpty() && curUser != null) {
                            WHCode = curUser.DEFWH;
                        }
                        curWH = GLOBAL_SESSION.myDB.getWH(WHCode);
                        if (curWH == null) {
                            GLOBAL_SESSION.connection.GetWHes(0, 0, false);
                            curWH = GLOBAL_SESSION.myDB.getWH(WHCode);
                        }
                        publishStatus("Loading Sale's Rep...");
                        // An empty rep in the session falls back to the default rep, in memory
                        // only. The rep is then read locally, with one server reload and a second
                        // read on a miss.
                        if (session.SALESREP.isEmpty()) session.SALESREP = session.DEFSALESREP;
                        curRep = GLOBAL_SESSION.myDB.getSalesReps(session.SALESREP);
                        if (curRep == null) {
                            GLOBAL_SESSION.connection.GetSaleReps(0, 0, false);
                            curRep = GLOBAL_SESSION.myDB.getSalesReps(session.SALESREP);
                        }
                        publishStatus("Loading Debtor Profile...");
                        // The debtor is always fetched from the server, with the app version
                        // passed along. A null result is caught by the till and debtor check
                        // below, but the seeding loop reads curDEB first.
                        curDEB = GLOBAL_SESSION.connection.GetDebtor(appVersion, session.ACCOUNT);
                        String _ACCOUNT = session.ACCOUNT;
                        resultItems = sDB.getTrolleyItems("DESC", false);
                        // The debtor's last bought stock is added as zero-quantity lines when the
                        // last-stock flag is off or the trolley is empty. For example, a new
                        // document gets the seed once. An existing one whose lines were all
                        // deleted gets it again, even with the flag on.
                        if (!session.CURRENT_LAST_STOCK || resultItems.isEmpty()) {
                            publishStatus("Getting Last Bought Stock...");
                            List<StkLastSale> Items = GLOBAL_SESSION.connection.GetLastSaleStock(_ACCOUNT, session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE, 0, 0, false);
                            for (StkLastSale tItm : Items) {
                                TrolleyItem item = Utils.GetTrolleyItem(tItm, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3),
                                        curDEB.VATIndicator, TXTP, 0);
                                if (item.getWH().isEmpty()) {
                                    item.setWH(curWH.WH);
                                }
                                item.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                if (curDEB != null && curDEB.VATIndicator != null && curDEB.VATIndicator.equalsIgnoreCase("E"))
                                    item.setPrice(item.getExcl());
                                else item.setPrice(item.getIncl());
                                LocalUtility.CalculatePrice(item);
                                LocalUtility.CalculateLineTotal_LITE(item);
                                // Seeded lines use the same store call as new items. Their zero
                                // quantity gives a zero line total until the user sets a quantity.
                                sDB.updateTrolleyItem(item, true, true);
                            }
                            // The flag is set only when the connection reports no error message,
                            // so a failed fetch seeds again on the next load.
                            if (GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                SharedPreferences preferences = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("CURRENT_LAST_STOCK", true);
                                editor.apply();
                            }
                        }
                        // Promotions load only when there is a till with a number and a debtor
                        // with an account. Their loader's reply becomes the final result, so its
                        // code "0" is what lets the list show.
                        if (curPOSTill != null && !curPOSTill.TILLNO.isEmpty()) {
                            if (curDEB != null && !curDEB.Account.isEmpty()) {
                                publishStatus("Loading Promotions...");
                                Out_Message = GLOBAL_SESSION.connection.GetAllPromotions(TODAY, session.ACCOUNT, is_VIPMEMBER, VIPNO, TXTP, DEFACCOUNT);
                            } else {
                                Out_Message.put(0, "E-0013");
                                Out_Message.put(1, "Debtor Profile[" + session.ACCOUNT + "] Was Not Found!!");
                            }
                        } else {
                            Out_Message.put(0, "E-0013");
                            Out_Message.put(1, "Till Record Was Not Found!!");
                        }
                    } else {
                        Out_Message = paramsResult;
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Out_Message.put(0, "E-0006");
                    Out_Message.put(1, e.getMessage());
                }
                return Out_Message;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stay Blank
                        }

                        @Override
                        public void onNext(SparseArray<String> response) {
                            StatusView(false, "");
                            try {
                                String errorCode = Utils.Number_Map_String(response, 0);
                                String message = Utils.Number_Map_String(response, 1);
                                if (!errorCode.isEmpty()) {
                                    if (errorCode.equalsIgnoreCase("0")) {
                                        RefreshMethod();
                                    } else ErrorDialog(message);
                                } else ErrorDialog(message);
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
                            // Stay Blank
                        }
                    });
        });
    }

    /**
     * Searches the server for stock matching the word in the given warehouse, using the account's
     * price code or PRICECODE. Exactly one match is checked for sale and opens the quantity
     * dialog. Several matches open the picker, and none shows "not found". Errors thrown by the
     * search are swallowed, leaving an empty list, so they also show as "not found".
     */
    private void ScanRecords(String WH_Code, String Word) {
        StatusView(true, "Please Wait...");
        Observable.fromCallable(() -> {
            List<StkMaster> lstResults = new ArrayList<>();
            try {
                publishStatus("Searching '" + Word + "'...");
                lstResults = GLOBAL_SESSION.connection.SearchStock(session.ACCOUNT, session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE,
                        WH_Code, Word, true, false, true, false, false, true, 0, 0, false);
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            return lstResults;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<StkMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(List<StkMaster> result) {
                        StatusView(false, "");
                        try {
                            if (result != null) {
                                if (result.size() == 1) {
                                    StkMaster mStk = result.get(0);
                                    boolean canSell = true;
                                    // Status "H" (on hold) and "X" (archived) refuse the sale. So
                                    // does the reserved code at key 107 of the branch parameters
                                    // when key 101 is "Y". More than one of these can apply, each
                                    // showing its own dialog.
                                    if (mStk.Status.equalsIgnoreCase("H")) {
                                        edtStockcode.setText("");
                                        ErrorDialog("The Stock Item[" + mStk.Description1 + "] is on HOLD. Cannot be Sold!!");
                                        canSell = false;
                                    }
                                    if (mStk.Status.equalsIgnoreCase("X")) {
                                        edtStockcode.setText("");
                                        ErrorDialog("The Stock Item[" + mStk.Description1 + "] is ARCHIVED. Cannot be Sold!!");
                                        canSell = false;
                                    }
                                    if (Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 101).equalsIgnoreCase("Y")) {
                                        if (Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 107).equalsIgnoreCase(mStk.StockCode)) {
                                            edtStockcode.setText("");
                                            ErrorDialog("This Item Code is reserved for AIRTIME Sales ONLY");
                                            canSell = false;
                                        }
                                    }
                                    if (canSell) {
                                        float QtyStk = 0;
                                        TrolleyItem stkItem = null;
                                        // Scale items always start at quantity 0. Other items
                                        // start from an editable trolley line with the same stock,
                                        // link and barcode, so the dialog edits that line's total
                                        // rather than adding a second line.
                                        if (!mStk.ScaleItem.equalsIgnoreCase("Y")) {
                                            stkItem = sDB.getTrolleyItemEditable(mStk.StockCode, mStk.LinkCode, mStk.Barcode, "", 0, "");
                                            //Re-Add Quantity
                                            if (stkItem != null && stkItem.getRecID() > 0) {
                                                QtyStk = stkItem.getQuantity();
                                            }
                                        }
                                        TrolleyItem nItem = Utils.GetTrolleyItem(mStk, Utils.Number_Map_String(GLOBAL_SESSION.CO_Param, 3), curDEB.VATIndicator, TXTP, QtyStk);

                                        if (stkItem != null && stkItem.getRecID() > 0) {
                                            nItem.setEditable(stkItem.getEditable());
                                        }
                                        nItem.setQuantity(QtyStk);
                                        nItem.setPriceCode(session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE);
                                        nItem.setOldIncl(mStk.Incl);
                                        nItem.setOldExcl(mStk.Excl);
                                        nItem.setIncl01(mStk.Incl);
                                        nItem.setExcl01(mStk.Excl);
                                        EditItem(nItem, false);
                                    }
                                } else if (result.size() > 1) {
                                    StockBrowser(result, Word);
                                    edtStockcode.requestFocus();
                                } else {
                                    edtStockcode.setText("");
                                    ErrorDialog("Sorry, Product[" + Word + "] Not Found!!");
                                }
                                // Any message left on the shared connection is shown after
                                // whichever branch ran, even when an item was found.
                                if (!GLOBAL_SESSION.connection.ErrorMessage.toString().isEmpty()) {
                                    ErrorDialog(GLOBAL_SESSION.connection.ErrorMessage.toString());
                                }
                            } else {
                                // A null list hides the trolley list behind the empty view until
                                // the next refresh.
                                ShowRecords(false);
                                StatusView(false, "");
                                ErrorDialog("Oops,Record not found!!<br>Retrieving Issue.");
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
                        // Stay Blank
                    }
                });

    }

    /**
     * Loads stock details for an item from the server and shows them with the image, alternative
     * barcodes, sizes with quantities, and warehouse balances. The three lists are filled on the
     * io thread and read in onNext, after the background step has returned. Cost prices are shown
     * only when key 7 of the reply is "Y".
     */
    private void StockInfo(TrolleyItem STK_ITEM) {
        List<STKAltBarcodes> barcodes = new ArrayList<>();
        List balance = new ArrayList<>();
        List<STKMstSizes> sizes = new ArrayList<>();
        StatusView(true, "Loading...");
        Observable.fromCallable(() -> {
            SparseArray<String> outMessage = new SparseArray<>();
            try {
                // The reply carries JSON arrays as text at key 2 (barcodes), key 3 (balances) and
                // key 11 (sizes). Each is parsed only when not empty, and a parse failure replaces
                // the reply with "E-0006" and its message.
                outMessage = GLOBAL_SESSION.connection.GetStockDetails(STK_ITEM.getWH(), session.ACCOUNT_PRICECODE.isEmpty() ? PRICECODE : session.ACCOUNT_PRICECODE, false, STK_ITEM);
                if (Utils.Number_Map_String(outMessage, 0).equalsIgnoreCase("0")) {
                    if (!Utils.Number_Map_String(outMessage, 2).isEmpty()) {
                        JSONArray values = new JSONArray(Utils.Number_Map_String(outMessage, 2));
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject jObjResult = values.getJSONObject(i);
                            if (jObjResult != null) {
                                barcodes.add(JSONObjectConvert.JSON2STOCKBARCODE(jObjResult));
                            }
                        }
                    }
                    if (!Utils.Number_Map_String(outMessage, 3).isEmpty()) {
                        JSONArray values = new JSONArray(Utils.Number_Map_String(outMessage, 3));
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject jObjResult = values.getJSONObject(i);
                            if (jObjResult != null) {
                                balance.add(JSONObjectConvert.JSON2STOCKBALANCE(jObjResult));
                            }
                        }
                    }
                    if (!Utils.Number_Map_String(outMessage, 11).isEmpty()) {
                        JSONArray values = new JSONArray(Utils.Number_Map_String(outMessage, 11));
                        for (int i = 0; i < values.length(); i++) {
                            JSONObject jObjResult = values.getJSONObject(i);
                            if (jObjResult != null) {
                                STKMstSizes stkMstSize = JSONObjectConvert.JSON2STKSIZE(jObjResult);
                                sizes.add(stkMstSize);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                outMessage.put(0, "E-0006");
                outMessage.put(1, e.getMessage());
            }
            return outMessage;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(SparseArray<String> callResponse) {
                        StatusView(false, "");
                        try {
                            if (callResponse != null) {
                                boolean userCostPrice = Utils.Number_Map_String(callResponse, 7).equalsIgnoreCase("Y");
                                if (Utils.Number_Map_String(callResponse, 0).equalsIgnoreCase("0")) {
                                    if (dialog_view == null) {
                                        dialog_view = new BoldDialog(curActivity, Gravity.CENTER);
                                    }
                                    dialog_view.setContentView(R.layout.dialog_info_stock);
                                    //get reference to your views
                                    TextView txtTitle = dialog_view.findViewById(R.id.title);

                                    TextView txtMessage = dialog_view.findViewById(R.id.message);

                                    View vwBalance = dialog_view.findViewById(R.id.vwBalance);

                                    ListView listView = dialog_view.findViewById(R.id.lstBalance);

                                    ImageButton btnClose = (ImageButton) dialog_view.findViewById(R.id.btnClose);

                                    ImageView imageView = (ImageView) dialog_view.findViewById(R.id.picMain);

                                    btnClose.setOnClickListener(view -> {
                                        dialog_view.dismiss();
                                    });

                                    imageView.setOnClickListener(view -> {
                                        ViewStockImages(STK_ITEM.getStockCode(), STK_ITEM.getLinkCode());
                                    });

                                    // The image address joins the server URL, the upper-cased app
                                    // id, the stock and link codes and a height of 300, then adds
                                    // client, company and branch query values. Tapping the image
                                    // loads the full image set at size 800.
                                    String URL_ = GLOBAL_SESSION.connection.ServerURL + "V1/LOCAL-IMAGE/"
                                            + GLOBAL_SESSION.CURRENT_APPID.toUpperCase() + "/STK/" + STK_ITEM.getStockCode() + "/" + STK_ITEM.getLinkCode() + "?h=" + 300;

                                    URL_ += "&client=" + GLOBAL_SESSION.CurrentProfile.ServerCode + "&co=" + GLOBAL_SESSION.ACCOUNT_COMPANY.toUpperCase() + "&branch=" + GLOBAL_SESSION.ACCOUNT_BRANCH.toUpperCase();

                                    Utils.DisplayImage(curActivity, URL_, imageView);

                                    StringBuilder message_ = new StringBuilder();

                                    message_.append("Stock Code: <b>").append(STK_ITEM.getStockCode()).append("</b>").append("<br>");
                                    if (!STK_ITEM.getLinkCode().isEmpty()) {
                                        message_.append("Link Code: <b>").append(STK_ITEM.getLinkCode()).append("</b>").append("<br>");
                                    }
                                    if (!STK_ITEM.getBarcode().isEmpty()) {
                                        message_.append("Barcode: <b>").append(STK_ITEM.getBarcode()).append("</b>").append("<br>");
                                    }

                                    if (!STK_ITEM.SuppCode.isEmpty()) {
                                        message_.append("Supplier Code: <b>").append(STK_ITEM.SuppCode).append("</b>").append("<br>");
                                    }
                                    message_.append("Description: <b>").append(STK_ITEM.getDescription1()).append("</b><br/>");
                                    message_.append("Units: <b>").append(STK_ITEM.getUnits()).append("</b><br/>");
                                    if (userCostPrice) {
                                        message_.append("Cost Excl.: <b>").append(Utils.formatDecimal(STK_ITEM.getCostExcl())).append("</b><br/>");
                                        message_.append("Cost Incl.: <b>").append(Utils.formatDecimal(STK_ITEM.getCostIncl())).append("</b><br/>");
                                    }
                                    if (!barcodes.isEmpty()) {
                                        message_.append("<h3>Barcodes:</h3>");
                                        for (STKAltBarcodes bar : barcodes) {
                                            message_.append("Barcode*: <b>").append(bar.BARCODE).append("</b><br/>").append(
                                                    "<hr/>");
                                        }
                                    }
                                    if (!sizes.isEmpty()) {
                                        message_.append("<h3>Sizes/Colours:</h3>");
                                        for (STKMstSizes itm : sizes) {
                                            message_.append("<b>").append(itm.SizeCode).append("</b> : ").append(itm.Quantity).append("<br/>").append(
                                                    "<hr/>");
                                        }
                                    }

                                    if (!balance.isEmpty()) {
                                        vwBalance.setVisibility(View.VISIBLE);
                                        listView.setAdapter(new StockBalanceAdapter(curActivity, balance, STK_ITEM));
                                    } else {
                                        vwBalance.setVisibility(View.GONE);
                                    }
                                    txtMessage.setText(Html.fromHtml(message_.toString()));
                                    txtTitle.setText(Html.fromHtml(curActivity.getResources().getString(R.string.app_name)));
                                    dialog_view.show();
                                } else
                                    FatalError(Utils.Number_Map_String(callResponse, 0),
                                            Utils.Number_Map_String(callResponse, 1), true);
                            } else ErrorDialog("Null Result!!");
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Stay Blank
                    }
                });
    }

    /**
     * Fetches the item's image addresses at size 800 and shows them in a swipeable pager. A fetch
     * error is swallowed and leaves the list empty, which shows "No Images Found!!". The title
     * prefers the link code over the stock code.
     */
    private void ViewStockImages(String StkCode, String lnkCode) {
        StatusView(true, "Loading <b>Images</b>...");
        Observable.fromCallable(() -> {
            List<String> imgs = new ArrayList<>();
            try {
                imgs = GLOBAL_SESSION.connection.GetStockImages_URL(StkCode, lnkCode, 800);
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            return imgs;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Stay Blank
                    }

                    @Override
                    public void onNext(List<String> result) {
                        StatusView(false, "");
                        try {
                            if (!result.isEmpty()) {
                                final BoldDialog dialogPop = new BoldDialog(curActivity, Gravity.CENTER);
                                dialogPop.setContentView(R.layout.dialog_imageslider);

                                TextView txtTitle = dialogPop.findViewById(R.id.title);
                                ViewPager viewPageList = dialogPop.findViewById(R.id.viewPage);

                                ImageButton btnClose = (ImageButton) dialogPop.findViewById(R.id.btnClose);
                                btnClose.setOnClickListener(view -> dialogPop.dismiss());

                                viewPageList.setAdapter(new ImageAdapter(curActivity, result));

                                if (!lnkCode.isEmpty()) {
                                    txtTitle.setText(Html.fromHtml("CODE: " + lnkCode));
                                } else txtTitle.setText(Html.fromHtml("CODE: " + StkCode));
                                dialogPop.show();
                            } else ErrorDialog("No Images Found!!");
                        } catch (Exception ex) {
                            ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Stay Blank
                    }
                });
    }

}
