/*
 * Builds the home screen and, on every resume, rebuilds the session and shows either the
 * new-document buttons or the continue button, by whether a document type is stored as open. On
 * the same resume it loads the account's documents on an IO thread into a plain list. Choosing a
 * type stores it in the app's preferences and opens PlaceOrderActivity for a result, whose message
 * is shown as a success or error dialog.
 */
package com.solrinix.genonlineorders;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genonlineorders.view.DocumentDetailsActivity;
import com.solrinix.genonlineorders.view.MyDetailsActivity;
import com.solrinix.genonlineorders.view.PlaceOrderActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Home screen of the signed-in debtor: a new order or quotation, or the document still open, My
 * Details, and the account's saved documents.
 */
public class MainActivity extends MyAppActivity {
    private LOCAL_SESSION session;
    private TextView txtHeader;
    private Button btnNewOrder, btnNewQuotation, btnContinue;
    private ListView lstDocuments;
    /**
     * Holds the headers behind the shown rows in the same order, so a tapped position indexes the
     * right document; it starts empty to match the list before the first load.
     */
    private List<DOCHeader> documents = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Binding(SplashActivity.class);
        txtHeader = findViewById(R.id.txtHeader);
        btnNewOrder = findViewById(R.id.btnNewOrder);
        btnNewQuotation = findViewById(R.id.btnNewQuotation);
        btnContinue = findViewById(R.id.btnContinue);
        lstDocuments = findViewById(R.id.lstDocuments);
        btnNewOrder.setOnClickListener(view -> OpenDocument("DEBSOR"));
        btnNewQuotation.setOnClickListener(view -> OpenDocument("DEBQOT"));
        // Reads session at click time, so it uses the document type from the latest refresh.
        btnContinue.setOnClickListener(view -> OpenDocument(session.CURRENT_TXTP));
        Button btnMyDetails = findViewById(R.id.btnMyDetails);
        btnMyDetails.setOnClickListener(view -> startActivity(new Intent(this, MyDetailsActivity.class)));
        lstDocuments.setOnItemClickListener((parent, view, pos, id) -> {
            Intent intent = new Intent(this, DocumentDetailsActivity.class);
            intent.putExtra("HEADER", documents.get(pos));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on resume picks up changes made while another screen was in front, such as on
        // return from PlaceOrderActivity.
        RefreshMethod();
    }

    /**
     * Shows who is signed in, offers a new document only while none is open, and reloads the saved
     * documents.
     */
    void RefreshMethod() {
        session = new LOCAL_SESSION(this);
        txtHeader.setText(Html.fromHtml(session.NAME + " (<b>" + session.ACCOUNT + "</b>)"));
        boolean open = !session.CURRENT_TXTP.isEmpty();
        btnNewOrder.setVisibility(open ? View.GONE : View.VISIBLE);
        btnNewQuotation.setVisibility(open ? View.GONE : View.VISIBLE);
        btnContinue.setVisibility(open ? View.VISIBLE : View.GONE);
        // Only "DEBQOT", in any case, reads as a quotation; "DEBSOR" or any other value gives
        // Continue Order.
        btnContinue.setText(session.CURRENT_TXTP.equalsIgnoreCase("DEBQOT") ? "Continue Quotation" : "Continue Order");
        // Copied into a local so the background call uses the account of this refresh.
        String account = session.ACCOUNT;
        Observable.fromCallable(() -> {
                    List<DOCHeader> list = GLOBAL_SESSION.connection.GetDocuments(account);
                    // A failed call keeps the list as it was and shows the connection's message
                    String error = GLOBAL_SESSION.connection.ErrorMessage.toString();
                    if (!error.isEmpty()) throw new Exception(error);
                    return list;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    // Replaced on the main thread together with the adapter, so list positions and
                    // documents stay in step.
                    documents = list;
                    List<String> rows = new ArrayList<>();
                    for (DOCHeader doc : list) {
                        // Each row reads type, number, date, reference and the formatted incl
                        // total, separated by spaces.
                        rows.add(doc.TXTP + " " + doc.DOCNO + "  " + doc.DOCDATE + "  " + doc.REFERENCE + "  " + Utils.formatDecimal(doc.TOTALINCL));
                    }
                    lstDocuments.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
                }, e -> ErrorDialog(e.getMessage()));
    }

    void OpenDocument(String txtp) {
        // The preferences file is named after the app_name string. apply updates the in-memory
        // preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
        editor.putString("CURRENT_TXTP", txtp);
        editor.apply();
        launchActivity.launch(new Intent(this, PlaceOrderActivity.class));
    }

    /**
     * PlaceOrderActivity answers Status "0" with the saved document's message, or "1" with an error.
     */
    protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                Intent data = result.getData();
                // A cancelled result, or one without data, is ignored.
                if (result.getResultCode() != Activity.RESULT_OK || data == null) return;
                // String.valueOf turns a missing Status into "null", which matches neither case,
                // so only "0" and "1" show a dialog. An absent or empty MSG shows nothing, even
                // with a valid status.
                String status = String.valueOf(data.getStringExtra("Status"));
                String msg = data.getStringExtra("MSG");
                if (msg == null || msg.isEmpty()) return;
                if (status.equals("0")) SuccessDialog(msg);
                else if (status.equals("1")) ErrorDialog(msg);
            });
}
