package com.solrinix.genesis_core.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.solrinix.genesis_core.model.StkMaster;
import com.solrinix.genesis_core.model.TrolleyItem;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Static helpers shared by the screens: parsing and formatting, dialogs, images, permissions and
 * the registration and sign-in checks.
 */
public class Utils {

    /**
     * Dates sent to the server, e.g. the promotion date. Ten characters, like the date columns of
     * genesis_hub.db.
     */
    public static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);

    /**
     * Callback of InputBox. onActionComplete gets key 0 "0" when a non-empty text was confirmed,
     * "1" otherwise, and key 1 the text.
     */
    public interface BoxListenerCallback {
        void onActionComplete(SparseArray<String> ResultSet);

        void onActionError(Throwable Ex);
    }

    /**
     * The value under key, or "" for a missing key, a null value or a null map.
     */
    public static String Number_Map_String(SparseArray<String> map, int key) {
        if (map == null) return "";
        String value = map.get(key);
        return value == null ? "" : value;
    }

    public static String JSON_String(JSONObject object, String key) {
        if (object == null || object.isNull(key)) return "";
        return object.optString(key, "");
    }

    public static int JSON_Int(JSONObject object, String key) {
        if (object == null) return 0;
        return object.optInt(key, 0);
    }

    public static float String2Float(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Accepts "3" and "3.0" alike, because the box buttons write float text into the box field.
     */
    public static int String2Int(String value) {
        return (int) String2Float(value);
    }

    public static float sg_RoundTo(float value, int decimals) {
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Money with two decimals, for example 19.75.
     */
    public static String formatDecimal(float value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * A quantity without trailing zeros, for example 2 or 1.5. String2Float reads it back.
     */
    public static String formatWeight(float value) {
        return new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getMyVersion(Context context) {
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True once SetupActivity has stored a profile for appId and GLOBAL_SESSION.ini has loaded it.
     */
    public static boolean is_registerd(String appId) {
        return GLOBAL_SESSION.CurrentProfile != null && appId.equalsIgnoreCase(GLOBAL_SESSION.CURRENT_APPID);
    }

    /**
     * True when AuthActivity has stored a signed-in account for this app in the session.
     */
    public static boolean isSigned(LOCAL_SESSION session, String module) {
        return !session.ACCOUNT.isEmpty() && !session.USERCODE.isEmpty() && !session.APP_ID.isEmpty();
    }

    /**
     * Always asks with request code 1, even when every permission is granted at install, because
     * the caller routes from onRequestPermissionsResult.
     */
    public static void workPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, 1);
    }

    public static void addShortcut(Activity activity, Class<?> target, String label, int iconRes) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(activity)) return;
        Intent intent = new Intent(activity, target).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(activity, label)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(activity, iconRes))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(activity, info, null);
    }

    /**
     * Loads the picture at url off the main thread and shows it; an empty url or a failed load
     * leaves the view as it is.
     */
    public static void DisplayImage(Context context, String url, ImageView imageView) {
        if (url == null || url.isEmpty()) return;
        Observable.fromCallable(() -> {
            try (InputStream input = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                if (bitmap == null) throw new IllegalStateException("No image: " + url);
                return bitmap;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageView::setImageBitmap, e -> e.fillInStackTrace());
    }

    /**
     * A message dialog, not yet shown.
     */
    public static Dialog MessageDialog(Context context, String title, String message, int type) {
        return new AlertDialog.Builder(context)
                .setTitle(Html.fromHtml(title))
                .setMessage(Html.fromHtml(message == null ? "" : message))
                .setPositiveButton("OK", null)
                .create();
    }

    public static void showKeyboardFrom(Context context, View view) {
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Asks for one line of text. OK with a non-empty text answers key 0 "0" and the text in key 1;
     * Cancel or an empty text answers "1".
     */
    public static void InputBox(Context context, String title, String prompt, String defaultText, BoxListenerCallback callback) {
        try {
            EditText input = new EditText(context);
            input.setSingleLine(true);
            input.setText(defaultText);
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(prompt)
                    .setView(input)
                    .setPositiveButton("OK", (dialog, which) -> {
                        String text = input.getText().toString().trim();
                        SparseArray<String> result = new SparseArray<>();
                        result.put(0, text.isEmpty() ? "1" : "0");
                        result.put(1, text);
                        callback.onActionComplete(result);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                        SparseArray<String> result = new SparseArray<>();
                        result.put(0, "1");
                        result.put(1, "");
                        callback.onActionComplete(result);
                    })
                    .show();
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }

    /**
     * Hands the PDF to a viewer through the app's FileProvider.
     */
    public static void OpenPDF(Activity activity, String path, ActivityResultLauncher<Intent> launcher) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        launcher.launch(intent);
    }

    /**
     * A new trolley line for the stock record: codes, descriptions, stock flags, prices and the
     * quantity. The price follows the VAT indicator ("E" = exclusive). WH is left "" for the caller.
 * A StkLastSale row is a StkMaster and takes the same path.
     */
    public static TrolleyItem GetTrolleyItem(StkMaster stk, String coParam3, String vatIndicator, String txtp, float qty) {
        TrolleyItem item = new TrolleyItem();
        item.setStockCode(stk.StockCode);
        item.setLinkCode(stk.LinkCode);
        item.setBarcode(stk.Barcode);
        item.setDescription1(stk.Description1);
        item.setDescription2(stk.Description2);
        item.setStockType(stk.StockType);
        item.setVATCode(stk.VATCode);
        item.setVATRate(stk.VATRate);
        item.setVariant(stk.Variant);
        item.setNegativeQty(stk.NegativeQty);
        item.setPriceChange(stk.PriceChange);
        item.setTileItem(stk.TileItem);
        item.setSQMBOX(stk.SQMBOX);
        item.setTILESIZE(stk.TILESIZE);
        item.setTILEGRADE(stk.TILEGRADE);
        item.setUnits(stk.Units);
        item.setQtyDecimal(stk.QtyDecimal);
        item.setWEIGHT(stk.Weight);
        item.SizeItem = stk.SizeItem;
        item.SuppCode = stk.SuppCode;
        item.setCO(GLOBAL_SESSION.ACCOUNT_COMPANY);
        item.setBranch(GLOBAL_SESSION.ACCOUNT_BRANCH);
        item.setIncl(stk.Incl);
        item.setExcl(stk.Excl);
        item.setCostIncl(stk.CostIncl);
        item.setCostExcl(stk.CostExcl);
        item.setOnHand(stk.OnHand);
        item.setPrice("E".equalsIgnoreCase(vatIndicator) ? stk.Excl : stk.Incl);
        item.setQuantity(qty);
        item.setEditable("Y");
        return item;
    }
}
