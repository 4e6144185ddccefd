/*
 * Reads the intent extras and the price code in DB_INI, wires the search box and buttons, then
 * runs a first Search with the WORD extra. Search sends the trimmed text to
 * GLOBAL_SESSION.connection.SearchStock on an io thread. Back on the main thread it replaces
 * items, rebuilds the list adapter, and shows either the empty label or the connection's error.
 * Pick depends on items being the same list the adapter shows, so a tapped position indexes it
 * directly.
 */
package com.solrinix.genonlineorders.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.view.StockItemAdapter2;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Stock browser: searches the server's stock for the warehouse "WH" (may be absent) with the text
 * "WORD" ("" lists everything) and lists the matches. When "SELECTABLE", a tap returns RESULT_OK with
 * Status "0" and the picked StkMaster as "RECORD". Back and Close return nothing.
 */
public class ViewItemsActivity extends MyAppActivity {
    /**
     * Supplies the account, its price code, the app id and the user code.
     */
    private LOCAL_SESSION session;
    private EditText edtSearch;
    private ListView lstItems;
    private TextView txtEmpty;
    /**
     * PRICECODE's "01" is only the start value; DB_INI always overwrites it.
     */
    private String WH = "", PRICECODE = "01";
    private boolean selectable = false;
    /**
     * Replaced by each search result and read by Pick, so it must stay the list the current
     * adapter was built on.
     */
    private List<StkMaster> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_items);
        Binding(SplashActivity.class);
        session = new LOCAL_SESSION(this);
        // Must run before the header is set below, because the header reads the WH value set here.
        DB_INI();

        TextView txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(WH.isEmpty() ? "Stock" : "Stock - " + WH);
        edtSearch = findViewById(R.id.edtSearch);
        lstItems = findViewById(R.id.lstItems);
        txtEmpty = findViewById(R.id.txtEmpty);
        Button btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(view -> Search());
        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> finish());
        edtSearch.setOnEditorActionListener((view, actionId, event) -> {
            // Accepts the keyboard's search action or a hardware Enter key-down. Returning true
            // consumes it, and the matching key-up fails the ACTION_DOWN check, so one press
            // searches once.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                Search();
                return true;
            }
            return false;
        });

        String word = getIntent().getStringExtra("WORD");
        // A missing WORD becomes "", so the first Search lists everything.
        edtSearch.setText(word == null ? "" : word);
        Search();
    }

    /**
     * Reads the extras and the price code: the account's, else branch parameter 6, else "01".
     */
    void DB_INI() {
        // When there is no profile, or it has no primary database name, the global session is
        // loaded again before the parameters below are read.
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(this, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(this, session.USERCODE);
        }
        String wh = getIntent().getStringExtra("WH");
        WH = wh == null ? "" : wh;
        selectable = getIntent().getBooleanExtra("SELECTABLE", false);
        PRICECODE = session.ACCOUNT_PRICECODE;
        // Fallback order: the account's price code, then branch parameter 6, then "01" on the next
        // line.
        if (PRICECODE.isEmpty()) PRICECODE = Utils.Number_Map_String(GLOBAL_SESSION.BR_Param, 6);
        if (PRICECODE.isEmpty()) PRICECODE = "01";
    }

    void Search() {
        String word = edtSearch.getText().toString().trim();
        // Copied to locals so the background call uses the values as of this search.
        String account = session.ACCOUNT, priceCode = PRICECODE, wh = WH;
        StatusView(true, "Searching <b>Stock</b>...");
        // Results and errors arrive on the main thread, where the views may be touched.
        Observable.fromCallable(() -> GLOBAL_SESSION.connection.SearchStock(account, priceCode, wh, word, true, false, true, false, false, true, 0, 0, false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    StatusView(false, "");
                    // The adapter gets this same list, so positions passed to Pick match items.
                    items = list;
                    StockItemAdapter2 adapter = new StockItemAdapter2(this, items);
                    // Only when selectable does a tap on a row pick it.
                    if (selectable) adapter.setOnBtnClickListener((view, position) -> Pick(position));
                    lstItems.setAdapter(adapter);
                    txtEmpty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    String error = GLOBAL_SESSION.connection.ErrorMessage.toString();
                    // The error dialog appears only when nothing came back and the connection
                    // reported a message. An empty result with no message shows just txtEmpty.
                    if (items.isEmpty() && !error.isEmpty()) ErrorDialog(error);
                }, e -> {
                    // On failure, the previous list and adapter stay as they were.
                    StatusView(false, "");
                    ErrorDialog(e.getMessage());
                });
    }

    void Pick(int position) {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        intent.putExtra("RECORD", items.get(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
