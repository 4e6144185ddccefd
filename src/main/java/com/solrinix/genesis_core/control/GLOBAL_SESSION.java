package com.solrinix.genesis_core.control;

import android.content.Context;
import android.util.SparseArray;

import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.PriceGrid;
import com.solrinix.genesis_core.model.Profile;
import com.solrinix.genesis_core.model.STKMstSizes;
import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TrolleyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Static holder of the global state: the registered profile, the server connection, the local cache,
 * settings, parameters and the signed-in identity, with their loaders.
 */
public class GLOBAL_SESSION {

    /** Settings slot: scanner beep "Y"/"N" (default "Y"). */
    public static final int SETTING_SCANNER_SOUND = 1;
    /** Settings slot: camera auto zoom "Y"/"N" (default "N"). */
    public static final int SETTING_AUTO_ZOOM = 2;

    /** Registered profile of CURRENT_APPID; null when this install is not registered. */
    public static Profile CurrentProfile = null;
    public static SparseArray<String> SETTINGS = new SparseArray<>();
    public static ServerConnection connection = new ServerConnection();
    public static CoreDB myDB = null;

    public static SparseArray<String> BR_Param = new SparseArray<>();
    public static SparseArray<String> CO_Param = new SparseArray<>();
    public static SparseArray<String> USER_Param = new SparseArray<>();
    public static SparseArray<String> USER_Param_Super = new SparseArray<>();

    /** Price grid of the item last passed to LoadStockPrice. */
    public static List<PriceGrid> PRICEGRID = new ArrayList<>();

    public static String Full_IMAGE_URL_360 = "";
    public static String ACCOUNT_COMPANY = "", ACCOUNT_BRANCH = "";
    public static String CURRENT_APPID = "", CURRENT_MODULE = "", CURRENT_USERCODE = "", CURRENT_USERID = "";
    public static String APP_VERSION = "";
    public static boolean SCANNER_SoundEffect = true;

    private static Context dbContext = null;

    /**
     * Loads the local state of appId without the network (main thread is fine): opens genesis_hub.db,
     * reads the profile, builds the connection, reads SETTINGS and the app version.
     */
    public static void ini(Context ctx, String appId) {
        Context app = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        CURRENT_APPID = appId == null ? "" : appId;
        if (myDB == null || dbContext != app) {
            myDB = new CoreDB(app);
            dbContext = app;
        }
        CurrentProfile = myDB.getProfile(CURRENT_APPID);
        connection = new ServerConnection(CurrentProfile == null ? "" : serverURL(CurrentProfile.ServerProtocol, CurrentProfile.ServerHost));

        SparseArray<String> settings = myDB.getSettings();
        if (settings.get(SETTING_SCANNER_SOUND) == null) settings.put(SETTING_SCANNER_SOUND, "Y");
        if (settings.get(SETTING_AUTO_ZOOM) == null) settings.put(SETTING_AUTO_ZOOM, "N");
        SETTINGS = settings;
        SCANNER_SoundEffect = !"N".equalsIgnoreCase(settings.get(SETTING_SCANNER_SOUND));

        APP_VERSION = Utils.getMyVersion(app);
        imageURL();
    }

    /** Stores the signed-in identity (values may be ""). */
    public static void SetAuth(String appId, String module, String usercode, String userId, String co, String branch) {
        CURRENT_APPID = nz(appId);
        CURRENT_MODULE = nz(module);
        CURRENT_USERCODE = nz(usercode);
        CURRENT_USERID = nz(userId);
        ACCOUNT_COMPANY = nz(co);
        ACCOUNT_BRANCH = nz(branch);
        imageURL();
    }

    /**
     * Reads the local parameters (downloaded by connection.GetParameters): SysParam -> BR_Param,
     * AppParam -> CO_Param, SysProperties type "USER" of usercode -> USER_Param, type "SUPER" ->
     * USER_Param_Super. Returns a new map: [0] "0" ok or "E-0006", [1] message.
     */
    public static SparseArray<String> LoadLocalParameters(Context ctx, String usercode) {
        SparseArray<String> out = new SparseArray<>();
        try {
            if (myDB == null) ini(ctx, CURRENT_APPID);
            BR_Param = myDB.getSysParams();
            CO_Param = myDB.getAppParams();
            USER_Param = myDB.getUserParams("USER", nz(usercode));
            USER_Param_Super = myDB.getUserParams("SUPER", null);
            out.put(0, "0");
            out.put(1, "Done!!");
        } catch (Exception e) {
            out.put(0, "E-0006");
            out.put(1, e.getMessage());
        }
        return out;
    }

    /**
     * Reprices the item from the server for its warehouse and price code (item's, else the debtor's,
     * else BR_Param[6], else "01") and the debtor's account: Incl, Excl, Price (Excl when the debtor's
     * VATIndicator is "E"), OnHand, CostIncl, CostExcl; a line of a size takes its size's. Loads its
     * grid into PRICEGRID: the row of its normal price for any quantity, then its deal rows.
     * Network; throws on failure.
     */
    public static void LoadStockPrice(Context ctx, TrolleyItem item, DEBMaster debtor) throws Exception {
        if (myDB == null) ini(ctx, CURRENT_APPID);
        String priceCode = item.getPriceCode();
        if (priceCode.isEmpty() && debtor != null) priceCode = nz(debtor.PriceCode);
        if (priceCode.isEmpty()) priceCode = nz(BR_Param.get(6));
        if (priceCode.isEmpty()) priceCode = "01";
        StkMaster p = connection.GetStockPrice(item.getStockCode(), item.getLinkCode(), item.getWH(), priceCode, debtor == null ? "" : debtor.Account);
        if (p == null) {
            String msg = connection.ErrorMessage.toString();
            throw new Exception(msg.isEmpty() ? "Stock Item [" + item.getStockCode() + "] Was Not Found!!" : msg);
        }
        item.setIncl(p.Incl);
        item.setExcl(p.Excl);
        item.setPrice(debtor != null && "E".equalsIgnoreCase(debtor.VATIndicator) ? p.Excl : p.Incl);
        item.setOnHand(p.OnHand);
        item.setCostIncl(p.CostIncl);
        item.setCostExcl(p.CostExcl);
        // A size line keeps its size's prices (as cached by GetStockSizes)
        for (STKMstSizes size : item.SizeCode.isEmpty() ? new ArrayList<STKMstSizes>() : myDB.getSTKSIZEs(ACCOUNT_COMPANY, ACCOUNT_BRANCH, item.getStockCode())) {
            if (!size.SizeCode.equalsIgnoreCase(item.SizeCode)) continue;
            item.setIncl(size.SellIncl);
            item.setExcl(size.SellExcl);
            item.setPrice(debtor != null && "E".equalsIgnoreCase(debtor.VATIndicator) ? size.SellExcl : size.SellIncl);
            item.setCostIncl(size.CostIncl);
            item.setCostExcl(size.CostExcl);
        }
        List<PriceGrid> grid = new ArrayList<>();
        PriceGrid normal = new PriceGrid();
        normal.Description = item.getDescription1();
        normal.ToQty = 999999;
        normal.PriceIncl = p.Incl;
        normal.PriceExcl = p.Excl;
        grid.add(normal);
        grid.addAll(myDB.getPriceGrid(item.getStockCode(), item.getLinkCode(), priceCode));
        PRICEGRID = grid;
    }

    private static void imageURL() {
        Full_IMAGE_URL_360 = CurrentProfile == null ? "" : connection.ServerURL + "V1/LOCAL-IMAGE/" + CURRENT_APPID.toUpperCase() + "/STK/EMPTY/?h=360&client="
                + nz(CurrentProfile.ServerCode) + "&co=" + ACCOUNT_COMPANY.toUpperCase() + "&branch=" + ACCOUNT_BRANCH.toUpperCase();
    }

    /** protocol ("http" / "http://") + host + "/"; a host that already names its protocol is kept as it is. */
    private static String serverURL(String protocol, String host) {
        String p = nz(protocol).trim(), h = nz(host).trim();
        if (p.isEmpty()) p = "http://";
        else if (!p.endsWith("://")) p = p.replaceAll(":/*$", "") + "://";
        while (h.endsWith("/")) h = h.substring(0, h.length() - 1);
        return (h.contains("://") ? h : p + h) + "/";
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }
}
