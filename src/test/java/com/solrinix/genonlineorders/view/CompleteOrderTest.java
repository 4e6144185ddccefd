package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.DOCHeader;
import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.control.SQLliteDB;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

public class CompleteOrderTest extends AppTest {
    private MainActivity main;
    private PlaceOrderActivity order;

    /** As on a device, the public Downloads folder lies under the external storage root, which the FileProvider shares. */
    @Before
    public void deviceStorage() {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** Save, PDF and the report up the chain: Complete -> reference -> SaveOrder -> PDF viewer -> x-1 -> PlaceOrder "0" -> MainActivity. */
    @Test
    public void savePostsOrderOpensPdfAndReportsToMain() throws Exception {
        orderOfTwo();
        CompleteOrderActivity complete = viewOrder();
        complete(complete, "PO-77");
        waitFor(complete::isFinishing);

        assertEquals(2, GLOBAL_SESSION.connection.GetDocumentDetails("DEBSOR", "SO0002").size());
        assertEquals(287.50f, documents().get(0).TOTALINCL, 0.001f);
        assertEquals("PO-77", documents().get(0).REFERENCE);
        assertEquals(0, trolleyLines(complete));
        LOCAL_SESSION session = new LOCAL_SESSION(complete);
        assertEquals("", session.CURRENT_TXTP + session.DOC_REF);

        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "GENESIS/PDF/DEBSOR_SO0002.pdf");
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        Intent viewer = shadowOf(complete).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals("DEBSOR_SO0002.pdf", viewer.getData().getLastPathSegment());

        returnResult(order, complete);
        waitFor(order::isFinishing);
        returnResult(main, order);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        waitFor(() -> ((ListView) main.findViewById(R.id.lstDocuments)).getCount() == 2);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("SO0002"));
    }

    /** "View Order" lists the trolley with its total; delete takes one unit off, edit sets the quantity, a pull reloads. */
    @Test
    public void viewOrderListsTrolleyAndEditsAndDeletesLines() throws Exception {
        orderOfTwo();
        CompleteOrderActivity complete = viewOrder();
        Intent sent = complete.getIntent();
        assertTrue(sent.hasExtra("TILL") && sent.hasExtra("SYSWH") && sent.hasExtra("REP") && sent.hasExtra("DEB"));
        RecyclerView list = complete.findViewById(R.id.lstEvents);
        assertEquals(2, list.getAdapter().getItemCount());

        row(list, 0).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> total(complete).equals("230.00"));
        assertEquals(1, trolleyLines(complete));

        row(list, 0).performClick();
        PlaceOrderTest.save("3");
        waitFor(() -> total(complete).equals("345.00"));

        new SQLliteDB(complete).clearTrolley();
        pullToRefresh(complete.findViewById(R.id.swiperefresh));
        waitFor(() -> total(complete).equals("0.00"));
    }

    /** An empty answer to the reference prompt posts nothing and asks no more. */
    @Test
    public void emptyReferenceSavesNothing() {
        orderOfTwo();
        CompleteOrderActivity complete = viewOrder();
        AlertDialog prompt = complete(complete, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(complete.isFinishing());
        assertEquals(1, documents().size());
        assertEquals(2, trolleyLines(complete));
    }

    /** The account was closed on the server meanwhile: its refusal is shown and the trolley stays. */
    @Test
    public void refusedSaveShowsMessageAndKeepsTrolley() {
        orderOfTwo();
        CompleteOrderActivity complete = viewOrder();
        GLOBAL_SESSION.connection.GetSQLResult("UPDATE DEBTORS SET ACCOUNT = 'ACC001-CLOSED' WHERE ACCOUNT = 'ACC001'");
        complete(complete, "PO-78");
        waitFor(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("Debtor Profile[ACC001] Was Not Found"));
        assertFalse(complete.isFinishing());
        assertEquals(2, trolleyLines(complete));
        assertEquals("287.50", total(complete));
    }

    /** Keyboard Done saves the size picked, as OK does: L at 253.00, not S at 230.00. */
    @Test
    public void keyboardDoneSavesTheChosenSize() {
        newDocument(R.id.btnNewOrder);
        addLine("SZ500", "1", 1);
        CompleteOrderActivity complete = viewOrder("230.00");
        row(complete.findViewById(R.id.lstEvents), 0).performClick();
        Dialog qty = PlaceOrderTest.showing(R.id.txtQty);
        ((Spinner) qty.findViewById(R.id.spSizes)).setSelection(2);
        EditText field = qty.findViewById(R.id.txtQty);
        field.setText("2");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> total(complete).equals("506.00"));
    }

    /** E900 may not go below its stock on hand, but a quotation is exempt from that rule. */
    @Test
    public void quotationMayGoBelowStockOnHand() {
        newDocument(R.id.btnNewQuotation);
        addLine("E900", "1", 1);
        CompleteOrderActivity complete = viewOrder("23.00");
        row(complete.findViewById(R.id.lstEvents), 0).performClick();
        PlaceOrderTest.save("2");
        waitFor(() -> total(complete).equals("46.00"));
    }

    /** On a tablet the combo line's info lists its parts; taking the cup out keeps both saucers on one line. */
    @Test
    @Config(qualifiers = "large")
    public void tabletComboBreakUpKeepsEveryUnit() {
        newDocument(R.id.btnNewOrder);
        addLine("C700", "1", 1);
        addLine("C701", "2", 2);
        CompleteOrderActivity complete = viewOrder("114.50");
        row(complete.findViewById(R.id.lstEvents), 0).findViewById(R.id.btnInfo).performClick();
        ListView parts = PlaceOrderTest.showing(R.id.lstItems).findViewById(R.id.lstItems);
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.btnDelete).performClick(); // C700
        waitFor(() -> total(complete).equals("69.00"));
        assertEquals(2f, new SQLliteDB(complete).getTrolleyItems("DESC", true).get(0).getQuantity(), 0);
    }

    /** Signs ACC001 in, opens a new order and types A100 x2 and A200 x1 into the trolley. */
    private PlaceOrderActivity orderOfTwo() {
        newDocument(R.id.btnNewOrder);
        addLine("A100", "2", 1);
        addLine("A200", "1", 2);
        return order;
    }

    /** Signs ACC001 in and opens a new order or quotation. */
    private void newDocument(int button) {
        main = signedIn("ACC001", "pass1");
        main.findViewById(button).performClick();
        order = started(main, PlaceOrderActivity.class).get();
        waitFor(() -> ((TextView) order.findViewById(R.id.txtHeader)).getText().toString().contains(" - "));
    }

    private void addLine(String stock, String qty, int lines) {
        PlaceOrderTest.add(order, stock, qty);
        SQLliteDB db = new SQLliteDB(order);
        waitFor(() -> db.getTrolleyItems("DESC", true).size() == lines);
    }

    /** "View Order": the completion screen, once it has loaded and listed the trolley. */
    private CompleteOrderActivity viewOrder() {
        return viewOrder("287.50");
    }

    private CompleteOrderActivity viewOrder(String total) {
        order.findViewById(R.id.btnDone).performClick();
        CompleteOrderActivity complete = started(order, CompleteOrderActivity.class).get();
        waitFor(() -> total(complete).equals(total));
        return complete;
    }

    private static String total(CompleteOrderActivity complete) {
        return ((TextView) complete.findViewById(R.id.txtTotal)).getText().toString();
    }

    /** Presses Complete and answers the reference prompt. */
    private static AlertDialog complete(CompleteOrderActivity complete, String reference) {
        complete.findViewById(R.id.btnDone).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() instanceof EditText);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(reference);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return prompt;
    }

    private static View row(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The pull gesture ends in SwipeRefreshLayout's spinner animation, whose end calls the refresh
     * listener; Robolectric does not run that animation, so the listener the screen set is called.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static int trolleyLines(CompleteOrderActivity complete) {
        return new SQLliteDB(complete).getTrolleyItems("DESC", true).size();
    }

    private static List<DOCHeader> documents() {
        return GLOBAL_SESSION.connection.GetDocuments("ACC001");
    }
}
