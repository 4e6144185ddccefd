/*
 * Builds a read-only promotions screen from the intent's debtor and TXTP extras and the session
 * database. onCreate first calls DB_INI to read the extras and, if needed, restore the global
 * session. It then fills the header and passes the HTML from LoadPromotions to a TextView, and the
 * VIP tiers to a RecyclerView. LoadPromotions makes three cursor passes (deals, variant
 * promotions, combos), fetching combo parts per header, and uses the helpers range and s to format
 * cells.
 */
package com.solrinix.genonlineorders.view;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.SplashActivity;
import com.solrinix.genonlineorders.view.widget.RecyclerVIPRewardsAdapter;

/**
 * Lists the promotions that GetAllPromotions downloaded for the account (price grids and deals,
 * variant promotions, combos), read from genesis_hub.db, and the VIP reward tiers. Prices are
 * exclusive of VAT for a debtor whose VATIndicator is "E", else inclusive. Close returns nothing.
 */
public class PromotionsActivity extends MyAppActivity {
    private LOCAL_SESSION session;
    private DEBMaster curDEB;
    /**
     * Optional suffix shown in parentheses in the header; stays "" when the extra is absent or
     * null.
     */
    private String TXTP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotions);
        Binding(SplashActivity.class);
        session = new LOCAL_SESSION(this);
        // Must run before the header is built, because the header reads curDEB and TXTP, which
        // DB_INI sets.
        DB_INI();

        TextView txtHeader = findViewById(R.id.txtHeader);
        // With account A1, name Shop and TXTP X this gives "Promotions - A1 Shop (X)", with A1 in
        // bold; without a debtor only "Promotions" and the suffix remain.
        txtHeader.setText(Html.fromHtml("Promotions" + (curDEB == null ? "" : " - <b>" + curDEB.Account + "</b> " + curDEB.Name) + (TXTP.isEmpty() ? "" : " (" + TXTP + ")")));
        Button btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(view -> finish());

        TextView txtPromotions = findViewById(R.id.txtPromotions);
        RecyclerView lstVIP = findViewById(R.id.lstVIP);
        lstVIP.setLayoutManager(new LinearLayoutManager(this));
        // If LoadPromotions throws, the VIP adapter is never set and only the error dialog reports
        // it.
        try {
            txtPromotions.setText(Html.fromHtml(LoadPromotions()));
            lstVIP.setAdapter(new RecyclerVIPRewardsAdapter(this, GLOBAL_SESSION.myDB.getVIPRewards()));
        } catch (Exception e) {
            ErrorDialog(e.getMessage());
        }
    }

    void DB_INI() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("DEBTOR")) curDEB = (DEBMaster) bundle.get("DEBTOR");
            if (bundle.containsKey("TXTP") && bundle.getString("TXTP") != null) TXTP = bundle.getString("TXTP");
        }
        // When no profile or primary database name is loaded, the session is rebuilt from the
        // LOCAL_SESSION app id and user code, so that GLOBAL_SESSION.myDB can be used below.
        if (GLOBAL_SESSION.CurrentProfile == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME == null || GLOBAL_SESSION.CurrentProfile.Primary_DB_NAME.isEmpty()) {
            GLOBAL_SESSION.ini(this, session.APP_ID);
            GLOBAL_SESSION.LoadLocalParameters(this, session.USERCODE);
        }
    }

    /**
     * One line per deal row, variant promotion row and combo, as HTML.
     */
    String LoadPromotions() {
        // With no debtor, prices are shown inclusive.
        boolean excl = curDEB != null && "E".equalsIgnoreCase(curDEB.VATIndicator);
        SQLiteDatabase db = GLOBAL_SESSION.myDB.getReadableDatabase();
        StringBuilder html = new StringBuilder();

        html.append("<b>Deals</b><br>");
        int n = 0;
        try (Cursor c = db.rawQuery("SELECT _CPRNO, _STOCKCODE, _LINKCODE, _DESCRIPTION1, _FROMQTY, _TOQTY, _PRICEINCL, _PRICEEXCL, _FREEQTY, _FREEPER, _FREEDESCRIPTION01 " +
                "FROM SysContactDet ORDER BY _CPRNO, _STOCKCODE, _FROMQTY, _recid", null)) {
            while (c.moveToNext()) {
                // The link code is shown when present, otherwise the stock code.
                String code = s(c, 2).isEmpty() ? s(c, 1) : s(c, 2);
                html.append(s(c, 0)).append(" <b>").append(code).append("</b> ").append(s(c, 3)).append(": ").append(range(c.getFloat(4), c.getFloat(5)));
                // A price of 0 or less is left out, so a free-goods-only row shows just its range.
                float price = excl ? c.getFloat(7) : c.getFloat(6);
                if (price > 0) html.append(" at <b>").append(Utils.formatDecimal(price)).append("</b>");
                // With FreeQty 1 and FreePer 10 this appends ", 1 free <description> per 10",
                // rounding both numbers.
                if (c.getFloat(8) > 0)
                    html.append(", <b>").append(Math.round(c.getFloat(8))).append("</b> free ").append(s(c, 10)).append(" per ").append(Math.round(c.getFloat(9)));
                html.append("<br>");
                n++;
            }
        }
        // n counts rows printed, so "None" appears only when the table is empty.
        if (n == 0) html.append("None<br>");

        html.append("<br><b>Variant Promotions</b><br>");
        n = 0;
        // The LEFT JOIN gives a header with no detail rows one row whose detail columns are null,
        // and a header with several details one row per detail, each repeating the name.
        try (Cursor c = db.rawQuery("SELECT h._VARIANTPROMO, h.COLUMN_DESCRIPTION, d._VARIANTCODE, d._FROMQTY, d._TOQTY, d._PRICEINCL, d._PRICEEXCL " +
                "FROM SysVariantHdr h LEFT JOIN SysVariantDet d ON d._VARIANTPROMO = h._VARIANTPROMO ORDER BY h._VARIANTPROMO, d._FROMQTY, d._recid", null)) {
            while (c.moveToNext()) {
                html.append(s(c, 1).isEmpty() ? "Promotion " + s(c, 0) : s(c, 1));
                // A null variant code marks a header without details, so only its name is printed.
                if (!c.isNull(2)) {
                    float price = excl ? c.getFloat(6) : c.getFloat(5);
                    html.append(": <b>").append(s(c, 2)).append("</b> ").append(range(c.getFloat(3), c.getFloat(4)))
                            .append(" at <b>").append(Utils.formatDecimal(price)).append("</b> each");
                }
                html.append("<br>");
                n++;
            }
        }
        if (n == 0) html.append("None<br>");

        html.append("<br><b>Combos</b><br>");
        n = 0;
        try (Cursor c = db.rawQuery("SELECT COLUMN_COMBONO, COLUMN_DESCRIPTION, _SELLINCL, _SELLEXCL FROM SysComboHdr ORDER BY COLUMN_COMBONO, _recid", null)) {
            while (c.moveToNext()) {
                html.append("<b>").append(s(c, 0)).append("</b> ").append(s(c, 1)).append(": ");
                String sep = "";
                // Runs a further query for each combo header and joins its parts with " + "; a
                // combo with no parts prints only its name and price.
                for (PROMO_COMBO_PRICE p : GLOBAL_SESSION.myDB.getPROMO_COMBO_PRICE(s(c, 0))) {
                    // Link code first, then stock code, then variant code, taking the first that
                    // is not empty.
                    String code = !p.LINKCODE.isEmpty() ? p.LINKCODE : !p.STOCKCODE.isEmpty() ? p.STOCKCODE : p.VARIANTCODE;
                    html.append(sep).append(Math.round(p.QUANTITY)).append(" x ").append(code).append(" ").append(p.DESCRIPTION);
                    sep = " + ";
                }
                // The combo's whole selling price, not a per-item price.
                html.append(" for <b>").append(Utils.formatDecimal(excl ? c.getFloat(3) : c.getFloat(2))).append("</b><br>");
                n++;
            }
        }
        if (n == 0) html.append("None<br>");
        return html.toString();
    }

    /** "2+" for an open range (ToQty 999999 or more), else "2 - 5". */
    private static String range(float from, float to) {
        // For from 2 and to 5 this gives "2 - 5"; for from 2 and to 999999 it gives "2+".
        return to >= 999999 ? Math.round(from) + "+" : Math.round(from) + " - " + Math.round(to);
    }

    private static String s(Cursor c, int i) {
        // Turns a null cell, or a null string returned for it, into "", so the HTML never shows
        // "null".
        String v = c.isNull(i) ? "" : c.getString(i);
        return v == null ? "" : v;
    }
}
