/*
 * Drives the barcode scanner screen end to end under Robolectric: each test signs in, opens the
 * order screen, launches the scanner from it and waits for the scanner's header before acting. No
 * camera reads barcodes here; scan() reaches through the scanner's private camera source to its
 * result callback and hands a code in, which opens the quantity editor, a not-found alert or a
 * result list. Outcomes are checked through the shown dialogs, the total text and the trolley rows
 * stored in SQLite. Camera permission, camera info and surface creation are supplied by hand
 * through Robolectric shadows, and the camera tests register their cameras before opening the
 * scanner.
 */
package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.solrinix.genesis_core.mlkit.barcodescanner.BarcodeScannerProcessor;
import com.solrinix.genesis_core.model.DEBMaster;
import com.solrinix.genesis_core.model.PROMO_COMBO_PRICE;
import com.solrinix.genesis_core.model.SYSWH;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.control.SQLliteDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.List;

public class ScanTerminalTest extends AppTest {

    @Test
    public void buttonAndVolumeKeysOpenScanner() {
        PlaceOrderActivity order = placeOrder("ACC001", "pass1");
        order.findViewById(R.id.btnScanner).performClick();
        // The button starts the scanner for a result, so its intent is taken from the activity
        // shadow; it carries the selected warehouse as a serialized SYSWH under "WH".
        Intent fromButton = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(ScanTerminalActivity.class.getName(), fromButton.getComponent().getClassName());
        assertEquals("W1", ((SYSWH) fromButton.getSerializableExtra("WH")).WH);
        // A volume-down key release is a second way in and must start the same scanner screen.
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        ScanTerminalActivity scan = started(order, ScanTerminalActivity.class).get();
        waitFor(() -> header(scan).equals("Anna Rep - Order"));
    }

    @Test
    public void grantedCameraStartsPreview() throws Exception {
        // Robolectric knows no cameras until they are registered, so camera 0 is added as a
        // back-facing camera before the scanner can open one.
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), false);
        // The surface is reported as created by hand; Robolectric does not do it by itself.
        surfaceCreated(scan);
        assertEquals(1001, shadowOf(scan).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant and the result callback are both supplied by hand, with the same request code
        // 1001 the scanner asked with.
        scan.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The preview state is read from the private camera inside the scanner's cameraSource
        // through reflection.
        assertTrue(shadowOf((Camera) field(field(scan, "cameraSource"), "camera")).isPreviewing());
    }

    @Test
    public void deniedCameraClosesScreen() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), false);
        // No surface was created here, yet the request is already made, so the scanner asks for
        // the camera during its own startup.
        assertEquals(1001, shadowOf(scan).getLastRequestedPermission().requestCode);
        scan.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    /** ACC002 buys exclusive of VAT: the line is priced with the debtor's indicator. */
    @Test
    public void scannedBarcodeAddsPricedLine() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC002", "pass2"), true);
        scanAndSave(scan, "6001000000001", "2");
        // Two units at 100.00 excl give 200.00 for ACC002, while ACC001 pays 115.00 for one unit
        // of the same barcode in editChangesQuantity.
        waitFor(() -> total(scan).equals("200.00"));
        // The trolley is read back from the local SQLite store rather than the screen, to prove
        // exactly one line was written and for stock A100.
        List<TrolleyItem> lines = new SQLliteDB(scan).getTrolleyItems("DESC", true);
        assertEquals(1, lines.size());
        assertEquals("A100", lines.get(0).getStockCode());
    }

    /** ACC002 buys exclusive of VAT: a second size of an item leaves the first at its excl price. */
    @Test
    public void exclusiveDebtorsSizeLinesKeepExclusivePrices() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC002", "pass2"), true);
        scanAndSave(scan, "6001000000005", "1"); // size S, 200.00 excl
        waitFor(() -> total(scan).equals("200.00"));
        // Scanning the same barcode again opens an editor with a size list instead of repeating
        // the first line.
        scan(scan, "6001000000005");
        Dialog qty = dialogWith(R.id.spSizes);
        ((Spinner) qty.findViewById(R.id.spSizes)).setSelection(2); // size L, 220.00 excl
        ((EditText) qty.findViewById(R.id.txtQty)).setText("1");
        qty.findViewById(R.id.button).performClick();
        // 200.00 for size S plus 220.00 for size L gives 420.00, which holds only if the first
        // line keeps its exclusive price.
        waitFor(() -> total(scan).equals("420.00"));
    }

    @Test
    public void unknownBarcodeAddsNothing() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        scan(scan, "6001999999999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry, Product[6001999999999] Not Found!!", shadowOf(alert).getMessage().toString());
        // An unknown code must leave the stored trolley untouched, not just show the alert.
        assertTrue(new SQLliteDB(scan).getTrolleyItems("DESC", true).isEmpty());
    }

    /** The camera reads a code in view frame after frame: one editor until it is saved or closed, also after a Not Found. */
    @Test
    public void codeInViewOpensOneEditorUntilItCloses() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        scan(scan, "6001999999999");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // Idling the main looper lets the dismissal finish before the next frame's code arrives.
        shadowOf(Looper.getMainLooper()).idle();
        scan(scan, "6001000000001");
        // The same code in two frames stands for a barcode held in view; only one editor may open
        // for both.
        scan(scan, "6001000000001");
        dialogWith(R.id.txtQty).findViewById(R.id.btnClose).performClick();
        long settled = System.currentTimeMillis() + 1500;
        // Waits 1.5 seconds of wall-clock time so that any delayed reopen after closing would
        // already have shown.
        waitFor(() -> System.currentTimeMillis() > settled);
        // editors() counts every editor ever shown, closed ones included, so 1 here means neither
        // the second frame nor the close opened another.
        assertEquals(1, editors());
        scan(scan, "6001000000001");
        // Once the editor is closed, the same code opens a new one, bringing the count to 2.
        waitFor(() -> editors() == 2);
    }

    @Test
    public void severalMatchesOpenBrowser() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        // A description word rather than a barcode matches several products, which brings up the
        // result list instead of an editor.
        scan(scan, "Widget");
        ListView results = dialogWith(R.id.lstResults).findViewById(R.id.lstResults);
        assertTrue(results.getAdapter().getCount() > 1);
        // The row is built straight from the adapter and clicked, so the click has to be handled
        // on the row view itself; a ListView item-click listener would not fire this way.
        results.getAdapter().getView(0, null, results).performClick();
        dialogWith(R.id.txtQty);
    }

    @Test
    public void editChangesQuantity() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        scanAndSave(scan, "6001000000001", "1");
        waitFor(() -> total(scan).equals("115.00"));
        row(scan, "A100").performClick();
        Dialog qty = dialogWith(R.id.txtQty);
        // The editor opened from an existing row comes prefilled with that line's quantity.
        assertEquals("1", ((EditText) qty.findViewById(R.id.txtQty)).getText().toString());
        ((EditText) qty.findViewById(R.id.txtQty)).setText("3");
        qty.findViewById(R.id.button).performClick();
        // Three units at 115.00 give 345.00, and the single stored line shows the edit replaced
        // the quantity rather than adding a second line.
        waitFor(() -> total(scan).equals("345.00"));
        assertEquals(1, new SQLliteDB(scan).getTrolleyItems("DESC", true).size());
    }

    @Test
    public void deleteTakesOneUnitOffThenTheLine() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        scanAndSave(scan, "6001000000001", "2");
        waitFor(() -> total(scan).equals("230.00"));
        row(scan, "A100").findViewById(R.id.btnDelete).performClick();
        // Each delete removes one unit: 230.00 for two units drops to 115.00, then to 0.00 when
        // the last unit takes the line with it.
        waitFor(() -> total(scan).equals("115.00"));
        row(scan, "A100").findViewById(R.id.btnDelete).performClick();
        waitFor(() -> total(scan).equals("0.00"));
        assertTrue(new SQLliteDB(scan).getTrolleyItems("DESC", true).isEmpty());
    }

    @Test
    public void stockInfoAndImagesOpenFromEditor() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        scan(scan, "6001000000001");
        dialogWith(R.id.txtQty).findViewById(R.id.btnInfo).performClick();
        // The info dialog is identified by its main picture view and its message must name the
        // stock code.
        Dialog info = dialogWith(R.id.picMain);
        assertTrue(((TextView) info.findViewById(R.id.message)).getText().toString().contains("Stock Code: A100"));
        info.findViewById(R.id.picMain).performClick();
        ViewPager pages = dialogWith(R.id.viewPage).findViewById(R.id.viewPage);
        // Tapping the main picture opens a paging dialog that must hold at least one image page.
        assertTrue(pages.getAdapter().getCount() > 0);
    }

    @Test
    public void comboDialogBreaksComboUp() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        scanAndSave(scan, "6001000000008", "1");
        // The first item alone totals 57.50; after the second is added the total becomes 80.00.
        waitFor(() -> total(scan).equals("57.50"));
        scanAndSave(scan, "6001000000009", "1");
        waitFor(() -> total(scan).equals("80.00"));
        // The pair now shows as a row found by the combo number CB1, which row() uses only for a
        // line whose stock code is empty.
        row(scan, "CB1").findViewById(R.id.btnInfo).performClick();
        ListView members = dialogWith(R.id.lstItems).findViewById(R.id.lstItems);
        assertEquals(2, members.getAdapter().getCount());
        // Taking the cup out breaks the combo up: the saucer is back on its own line.
        assertEquals("C700", ((PROMO_COMBO_PRICE) members.getAdapter().getItem(0)).STOCKCODE);
        members.getAdapter().getView(0, null, members).findViewById(R.id.btnDelete).performClick();
        // With the member C700 removed the combo is gone, and the total falls from 80.00 to the
        // 34.50 of C701 on its own line.
        waitFor(() -> total(scan).equals("34.50"));
        assertEquals("C701", new SQLliteDB(scan).getTrolleyItems("DESC", true).get(0).getStockCode());
    }

    @Test
    public void facingSwitchOpensFrontCamera() {
        ShadowCamera.addCameraInfo(0, camera(Camera.CameraInfo.CAMERA_FACING_BACK));
        ShadowCamera.addCameraInfo(1, camera(Camera.CameraInfo.CAMERA_FACING_FRONT));
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        surfaceCreated(scan);
        // With both cameras registered and permission granted, creating the surface opens the back
        // camera, id 0, first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        ((CompoundButton) scan.findViewById(R.id.facing_switch)).setChecked(true);
        // Checking the facing switch must reopen with the front camera, id 1.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void viewOrderOpensCompleteOrder() {
        ScanTerminalActivity scan = scanner(placeOrder("ACC001", "pass1"), true);
        TextView done = scan.findViewById(R.id.btnDone);
        // The done button is labelled "View Order" on this screen and opens the complete-order
        // screen with the debtor passed as a serialized DEBMaster under "DEB".
        assertEquals("View Order", done.getText().toString());
        done.performClick();
        CompleteOrderActivity complete = started(scan, CompleteOrderActivity.class).get();
        assertEquals("ACC001", ((DEBMaster) complete.getIntent().getSerializableExtra("DEB")).Account);
    }

    @Test
    public void backShowsScannedLinesInPlaceOrder() {
        PlaceOrderActivity order = placeOrder("ACC001", "pass1");
        ScanTerminalActivity scan = scanner(order, true);
        scanAndSave(scan, "6001000000001", "2");
        waitFor(() -> total(scan).equals("230.00"));
        scan.findViewById(R.id.btnBack).performClick();
        assertTrue(scan.isFinishing());
        // The finished scanner's result is passed back to the order screen by hand, after which
        // the order screen's total must show the same two units at 230.00.
        returnResult(order, scan);
        waitFor(() -> total(order).equals("230.00"));
    }

    private PlaceOrderActivity placeOrder(String account, String password) {
        MainActivity main = signedIn(account, password);
        main.findViewById(R.id.btnNewOrder).performClick();
        PlaceOrderActivity order = started(main, PlaceOrderActivity.class).get();
        // The order screen fills its header only after its setup, so the test waits for "Order" to
        // appear before using it.
        waitFor(() -> header(order).contains("Order"));
        return order;
    }

    /** The scanner opened with PlaceOrder's scanner button, its setup done. */
    private static ScanTerminalActivity scanner(PlaceOrderActivity order, boolean cameraGranted) {
        // Granting before the click lets the scanner find the permission already held at startup;
        // without it the scanner asks for it, as deniedCameraClosesScreen checks.
        if (cameraGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        order.findViewById(R.id.btnScanner).performClick();
        ScanTerminalActivity scan = started(order, ScanTerminalActivity.class).get();
        // A header ending in " - Order" marks that the scanner's setup has finished.
        waitFor(() -> header(scan).endsWith(" - Order"));
        return scan;
    }

    /** Hands a decoded barcode to the scanner's result callback, where the detector delivers. */
    private static void scan(ScanTerminalActivity scan, String barcode) {
        try {
            // Walks the private fields cameraSource, then frameProcessor, then onResultCallback;
            // the callback gets no image and is told the code is EAN-13 whatever text is passed.
            Object processor = field(field(scan, "cameraSource"), "frameProcessor");
            ((BarcodeScannerProcessor.OnResultCallback) field(processor, "onResultCallback")).onResult(null, barcode, Barcode.FORMAT_EAN_13);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test with the reflection error attached, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static void scanAndSave(ScanTerminalActivity scan, String barcode, String quantity) {
        scan(scan, barcode);
        Dialog qty = dialogWith(R.id.txtQty);
        ((EditText) qty.findViewById(R.id.txtQty)).setText(quantity);
        // R.id.button is the editor's save button; pressing it writes the line with the typed
        // quantity.
        qty.findViewById(R.id.button).performClick();
    }

    private static long editors() {
        // ShadowDialog keeps every dialog shown since the test began, so this counts editors
        // opened so far, not editors open now.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.txtQty) != null).count();
    }

    private static Dialog dialogWith(int id) {
        // Waits until the newest dialog is both showing and holds the wanted view, so a dialog
        // still closing or a different dialog is not returned.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The trolley row of the stock code (a combo line by its combo number). */
    private static View row(Activity activity, String code) {
        // The position is the index in the stored trolley; a code that is not in the trolley runs
        // past the end and throws IndexOutOfBoundsException.
        List<TrolleyItem> lines = new SQLliteDB(activity).getTrolleyItems("DESC", false);
        int position = 0;
        while (!code.equals(lines.get(position).getStockCode().isEmpty() ? lines.get(position).getPromotionNo() : lines.get(position).getStockCode())) position++;
        RecyclerView list = activity.findViewById(R.id.lstEvents);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A RecyclerView creates no view holders until it is measured and laid out; the fixed 1080
        // by 1920 size is what lets findViewHolderForAdapterPosition return a row rather than
        // null.
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void surfaceCreated(ScanTerminalActivity scan) {
        // The camera preview surface is taken to be the first child of preview_view.
        SurfaceView surface = (SurfaceView) ((ViewGroup) scan.findViewById(R.id.preview_view)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Every registered callback is told of the surface, as the platform would when the surface
        // appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
    }

    private static Camera.CameraInfo camera(int facing) {
        // Only the facing is set; the other camera info fields keep their defaults.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        return info;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own runtime class, so a field declared in a
        // superclass is not found and throws NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static String header(Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtHeader)).getText().toString();
    }

    private static String total(Activity activity) {
        // Totals are compared as the shown text, such as "230.00", so formatting is part of each
        // check.
        return ((TextView) activity.findViewById(R.id.txtTotal)).getText().toString();
    }
}
