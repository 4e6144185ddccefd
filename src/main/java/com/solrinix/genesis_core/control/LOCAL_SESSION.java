/*
 * Copies the signed-in session out of the app's private SharedPreferences into public fields in
 * one constructor pass, so callers such as Utils.isSigned can test ACCOUNT, USERCODE and APP_ID
 * with isEmpty and no null checks.
 */
package com.solrinix.genesis_core.control;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrinix.genonlineorders.R;

/**
 * Read-only view of the signed-in session kept in the preference file named after app_name. Each
 * field is read under its own name as the key, afresh on every construction. Strings are never
 * null.
 */
public class LOCAL_SESSION {
    /**
     * The fields are public and not final, but nothing in this class writes them back, so
     * assigning one changes only this object.
     */
    public String APP_ID, USERCODE, USERID, CO, BRANCH, ACCOUNT, ACCOUNT_PRICECODE, NAME;
    public String CURRENT_ADDRESS1, CURRENT_ADDRESS2, CURRENT_ADDRESS3, CURRENT_ADDRESS4, CURRENT_TEL, CURRENT_EMAIL;
    public String DOC_REF, CURRENT_TXTP, DEBGROUPCODE, DEFACCOUNT, SALESREP, DEFSALESREP, TILLNO;
    public boolean ICON_CREATED, CURRENT_LAST_STOCK;

    public LOCAL_SESSION(Context context) {
        // The file name comes from the app_name string resource, so changing that string makes
        // every field read from a different file.
        SharedPreferences p = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        // getString throws ClassCastException when a key holds another type, so writers must store
        // these keys as strings.
        APP_ID = p.getString("APP_ID", "");
        USERCODE = p.getString("USERCODE", "");
        USERID = p.getString("USERID", "");
        CO = p.getString("CO", "");
        BRANCH = p.getString("BRANCH", "");
        ACCOUNT = p.getString("ACCOUNT", "");
        ACCOUNT_PRICECODE = p.getString("ACCOUNT_PRICECODE", "");
        NAME = p.getString("NAME", "");
        CURRENT_ADDRESS1 = p.getString("CURRENT_ADDRESS1", "");
        CURRENT_ADDRESS2 = p.getString("CURRENT_ADDRESS2", "");
        CURRENT_ADDRESS3 = p.getString("CURRENT_ADDRESS3", "");
        CURRENT_ADDRESS4 = p.getString("CURRENT_ADDRESS4", "");
        CURRENT_TEL = p.getString("CURRENT_TEL", "");
        CURRENT_EMAIL = p.getString("CURRENT_EMAIL", "");
        DOC_REF = p.getString("DOC_REF", "");
        CURRENT_TXTP = p.getString("CURRENT_TXTP", "");
        DEBGROUPCODE = p.getString("DEBGROUPCODE", "");
        DEFACCOUNT = p.getString("DEFACCOUNT", "");
        SALESREP = p.getString("SALESREP", "");
        DEFSALESREP = p.getString("DEFSALESREP", "");
        TILLNO = p.getString("TILLNO", "");
        // A missing key reads as false, so on a fresh install both flags are false.
        ICON_CREATED = p.getBoolean("ICON_CREATED", false);
        CURRENT_LAST_STOCK = p.getBoolean("CURRENT_LAST_STOCK", false);
    }
}
