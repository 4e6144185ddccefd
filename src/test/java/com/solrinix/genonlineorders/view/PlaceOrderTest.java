/*
 * Drives PlaceOrderActivity through its UI under Robolectric. Each test signs in, opens a new
 * order from MainActivity and enters stock codes and quantities through the dialogs the screen
 * shows. It then checks the running total in txtTotal and the trolley lines read back through
 * SQLliteDB. The pricing tests cover deal breaks, sizes, exclusive and contract prices, tiles sold
 * by the box, variant groups and combos; the others cover refused and unknown codes, browsing,
 * editing, deleting, the header menu, leaving and voiding. CompleteOrderTest also uses the static
 * helpers, and the large qualifier selects the tablet layout, where quantities are edited inline.
 */
package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solrinix.genesis_core.control.LOCAL_SESSION;
import com.solrinix.genesis_core.model.TrolleyItem;
import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.control.SQLliteDB;
import com.solrinix.genonlineorders.view.widget.RecyclerTrolleyTabletAdapter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PlaceOrderTest extends AppTest {

    @Test
    public void typedCodeAddsPricedLine() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        add(order, "A100", "2");
        SQLliteDB db = new SQLliteDB(order);
        waitFor(() -> db.getTrolleyItems("DESC", true).size() == 1);
        // One A100 line at quantity 2 totals 230.00, which is 115.00 each.
        total(order, "230.00");
    }

    @Test
    public void openingPreloadsLastBoughtStockAtZero() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // Opening a new order preloads A100 and A200 at quantity zero. The false flag returns both
        // of those lines, while typedCodeAddsPricedLine, using true, counts a single line after
        // adding A100.
        row(order, "A200");
        List<TrolleyItem> lines = new SQLliteDB(order).getTrolleyItems("ASC", false);
        assertEquals(2, lines.size());
        assertEquals("A100", lines.get(0).getStockCode());
        assertEquals(0f, lines.get(0).getQuantity() + lines.get(1).getQuantity(), 0);
        total(order, "0.00");
    }

    @Test
    public void dealOfThePriceGridAppliesFromItsBreakQuantity() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        enter(order, "A100");
        Dialog qty = showing(R.id.txtQty);
        // The dialog states the break before any quantity is given: from 10 units the price is
        // 103.50.
        assertTrue(((TextView) qty.findViewById(R.id.message)).getText().toString().contains("Deal: Qty 10 - 999999 For 103.50 each."));
        // 9 units fall below the break, so 9 × 115.00 = 1035.00. Editing the line to 11 reaches
        // the break, 11 × 103.50 = 1138.50, and the line is tagged PROMO.
        save("9");
        total(order, "1035.00");
        row(order, "A100").performClick();
        save("11");
        total(order, "1138.50");
        assertEquals("PROMO", new SQLliteDB(order).getTrolleyItems("DESC", true).get(0).getPromotionCode());
    }

    @Test
    public void sizeLineIsPricedAtItsSize() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // Position 2 of the size spinner is L, so 2 units total 2 × 253.00 = 506.00.
        enter(order, "SZ500");
        ((Spinner) showing(R.id.spSizes).findViewById(R.id.spSizes)).setSelection(2); // L at 253.00, the item at 230.00
        save("2");
        total(order, "506.00");
    }

    @Test
    public void exclusiveDebtorIsPricedExclusive() {
        // ACC002 is priced exclusive: A100 x2 comes to 200.00, 100.00 each, against 230.00 for
        // ACC001.
        PlaceOrderActivity order = newOrder("ACC002", "pass2");
        add(order, "A100", "2");
        total(order, "200.00");
    }

    @Test
    public void contractPriceAppliesToItsAccount() {
        PlaceOrderActivity order = newOrder("ACC002", "pass2");
        // For ACC002, A200 takes its contract price of 45.00 each (2 units = 90.00), and the
        // line's promotion type is C.
        add(order, "A200", "2");
        total(order, "90.00");
        assertEquals("C", new SQLliteDB(order).getTrolleyItems("DESC", true).get(0).getPromotionType());
    }

    @Test
    public void orderLineWithoutStockOnHandIsRefused() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // E900 has no stock on hand at warehouse W1, so an order line for it is refused with a
        // message and the trolley stays empty; CompleteOrderTest shows that a quotation is let
        // through.
        add(order, "E900", "1");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Does Not Have OnHand Stock From Warehouse Code[W1]"));
        assertTrue(new SQLliteDB(order).getTrolleyItems("DESC", true).isEmpty());
    }

    @Test
    public void unknownCodeShowsTheMessageAndAddsNothing() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        enter(order, "NOSUCH");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Product[NOSUCH] Not Found"));
        assertTrue(new SQLliteDB(order).getTrolleyItems("DESC", true).isEmpty());
    }

    @Test
    public void severalMatchesOpenTheBrowserAndThePickIsAdded() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // widget matches more than one item, so a results dialog opens instead of the quantity
        // dialog; picking a row then leads to the quantity dialog.
        enter(order, "widget");
        Dialog browser = showing(R.id.lstResults);
        ListView list = browser.findViewById(R.id.lstResults);
        assertTrue(list.getAdapter().getCount() > 1);
        list.getAdapter().getView(0, null, list).performClick(); // "Blue Widget" sorts first
        save("1");
        total(order, "115.00");
    }

    @Test
    public void browsingWithQuestionMarkAddsThePickedItem() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // A question mark opens ViewItemsActivity. Every row view is built from the adapter and
        // the A200 row is clicked, which finishes the browser.
        enter(order, "?");
        ViewItemsActivity items = started(order, ViewItemsActivity.class).get();
        ListView list = items.findViewById(R.id.lstItems);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.txtCode)).getText().toString().equals("A200")) v.performClick();
        }
        assertTrue(items.isFinishing());
        // The picked code comes back as an activity result, and the order then opens the quantity
        // dialog: 2 × 57.50 = 115.00.
        returnResult(order, items);
        save("2");
        total(order, "115.00");
    }

    @Test
    public void editingALineChangesItsQuantity() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        add(order, "A100", "2");
        total(order, "230.00");
        row(order, "A100").performClick();
        Dialog qty = showing(R.id.txtQty);
        // The edit dialog starts from the line's current quantity.
        assertEquals("2", ((EditText) qty.findViewById(R.id.txtQty)).getText().toString());
        save("3");
        total(order, "345.00");
        // Saving 3 replaces the quantity on the same line instead of adding a second line.
        assertEquals(1, new SQLliteDB(order).getTrolleyItems("DESC", true).size());
    }

    @Test
    public void deleteTakesOneUnitOffAndRemovesTheLastOne() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        add(order, "A100", "2");
        total(order, "230.00");
        // On a phone row each delete takes one unit off: 230.00, then 115.00, then 0.00. After
        // that, no A100 line is left even among the lines the false flag returns.
        row(order, "A100").findViewById(R.id.btnDelete).performClick();
        total(order, "115.00");
        row(order, "A100").findViewById(R.id.btnDelete).performClick();
        total(order, "0.00");
        SQLliteDB db = new SQLliteDB(order);
        for (TrolleyItem t : db.getTrolleyItems("DESC", false)) assertTrue(!t.getStockCode().equals("A100"));
    }

    @Test
    public void stockInfoShowsBalancesBarcodesAndTheImages() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        enter(order, "A100");
        // The info button on the quantity dialog opens the stock details: two warehouse balances
        // and the barcode in the message. Tapping the main picture opens a pager holding one
        // image.
        showing(R.id.txtQty).findViewById(R.id.btnInfo).performClick();
        Dialog info = showing(R.id.lstBalance);
        assertEquals(2, ((ListView) info.findViewById(R.id.lstBalance)).getAdapter().getCount());
        assertTrue(((TextView) info.findViewById(R.id.message)).getText().toString().contains("6009000000001"));
        info.findViewById(R.id.picMain).performClick();
        Dialog slider = showing(R.id.viewPage);
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.viewPage)).getAdapter().getCount());
    }

    @Test
    public void documentMenuEditsTheHeaderIntoTheSession() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        order.findViewById(R.id.btnEdit).performClick();
        Dialog menu = showing(R.id.btnHeader);
        assertEquals("Anna Rep - Order", ((TextView) menu.findViewById(R.id.title)).getText().toString());
        // The header dialog saves the reference and telephone into LOCAL_SESSION, and when the
        // menu opens again its message reads the reference back.
        menu.findViewById(R.id.btnHeader).performClick();
        Dialog header = showing(R.id.txtReference);
        ((EditText) header.findViewById(R.id.txtReference)).setText("PO-77");
        ((EditText) header.findViewById(R.id.txtTel)).setText("0110000000");
        header.findViewById(R.id.button).performClick();
        LOCAL_SESSION session = new LOCAL_SESSION(order);
        assertEquals("PO-77", session.DOC_REF);
        assertEquals("0110000000", session.CURRENT_TEL);
        order.findViewById(R.id.btnEdit).performClick();
        assertTrue(((TextView) showing(R.id.btnHeader).findViewById(R.id.message)).getText().toString().contains("Reference: PO-77"));
    }

    @Test
    public void backToMenuKeepsTheTrolleyForContinuing() {
        MainActivity main = signedIn("ACC001", "pass1");
        PlaceOrderActivity order = open(main);
        add(order, "A100", "1");
        total(order, "115.00");
        // Back does not finish the screen at once but asks first. No finishes it and leaves the
        // trolley in place, so Continue on MainActivity reopens the order with the A100 line and
        // its total.
        order.onBackPressed();
        assertFalse(order.isFinishing());
        showing(R.id.btnNo).findViewById(R.id.btnNo).performClick();
        assertTrue(order.isFinishing());
        main.findViewById(R.id.btnContinue).performClick();
        PlaceOrderActivity again = started(main, PlaceOrderActivity.class).get();
        row(again, "A100");
        total(again, "115.00");
    }

    @Test
    public void voidEmptiesTheTrolleyAndTheDocument() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        add(order, "A100", "1");
        total(order, "115.00");
        // Answering Yes after the back button voids the order: the trolley empties and the
        // session's current document type is cleared.
        order.findViewById(R.id.btnBack).performClick();
        showing(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        assertTrue(order.isFinishing());
        assertTrue(new SQLliteDB(order).getTrolleyItems("DESC", false).isEmpty());
        assertEquals("", new LOCAL_SESSION(order).CURRENT_TXTP);
    }

    @Test
    @Config(qualifiers = "large")
    public void tabletEditsTheQuantityInline() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        View a100 = row(order, "A100");
        // The large qualifier selects RecyclerTrolleyTabletAdapter, whose rows hold a quantity
        // field that is applied on Enter: 3 × 115.00 = 345.00. A single press of the tablet delete
        // button then clears the whole line.
        assertTrue(((RecyclerView) order.findViewById(R.id.lstEvents)).getAdapter() instanceof RecyclerTrolleyTabletAdapter);
        EditText qty = a100.findViewById(R.id.txtQty);
        qty.setText("3");
        qty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        total(order, "345.00");
        row(order, "A100").findViewById(R.id.btnDelete).performClick();
        total(order, "0.00");
    }

    /** Tiles of 1.44 m² a box are sold in whole boxes, in the editor and inline: 1 m² is 1 box, 10 m² are 7. */
    @Test
    @Config(qualifiers = "large")
    public void tilesAreRoundedUpToWholeBoxes() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // One box costs 248.40. 10 m² need 10 / 1.44 ≈ 6.94 boxes, rounded up to 7, and 7 × 248.40
        // = 1738.80.
        add(order, "B300", "1");
        total(order, "248.40");
        EditText qty = row(order, "B300").findViewById(R.id.txtQty);
        qty.setText("10");
        qty.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        total(order, "1738.80");
        assertEquals(7, new SQLliteDB(order).getTrolleyItems("DESC", true).get(0).getNOOFBOX());
    }

    /** A tablet row that showed a promotion line and is bound to a plain one loses the gift. */
    @Test
    @Config(qualifiers = "large")
    public void tabletShowsTheGiftOnPromotionLinesOnly() {
        PlaceOrderActivity order = newOrder("ACC002", "pass2");
        add(order, "A200", "2");
        total(order, "90.00");
        add(order, "A100", "1");
        total(order, "190.00");
        List<TrolleyItem> lines = new SQLliteDB(order).getTrolleyItems("DESC", false);
        RecyclerView list = order.findViewById(R.id.lstEvents);
        // One holder is created and bound first to position 1, the contract-priced A200 line, then
        // to position 0, A100. The second bind must clear the top drawable of txtCost that the
        // promotion line left behind.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        TextView cost = holder.itemView.findViewById(R.id.txtCost);
        assertEquals("A200 at its contract price", "Y", lines.get(1).getPromotion());
        list.getAdapter().bindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cost.getCompoundDrawables()[1] != null);
        list.getAdapter().bindViewHolder(holder, 0); // A100
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cost.getCompoundDrawables()[1] == null);
    }

    @Test
    public void variantGroupTakesThePromotionPriceTogether() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // V601 alone costs 57.50. Adding V602 prices both at 46.00, 92.00 together, and removing
        // V602 puts V601 back at 57.50.
        add(order, "V601", "1");
        total(order, "57.50");
        add(order, "V602", "1");
        total(order, "92.00");
        for (TrolleyItem t : new SQLliteDB(order).getTrolleyItems("DESC", true)) assertEquals(46f, t.getPrice(), 0.001);
        row(order, "V602").findViewById(R.id.btnDelete).performClick();
        total(order, "57.50");
    }

    @Test
    public void comboBecomesOneLineAndBreaksUpKeepingEveryUnit() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        add(order, "C700", "1");
        total(order, "57.50");
        add(order, "C701", "2");
        // C700 alone costs 57.50. With two C701, one cup and one saucer become the combo line at
        // 80.00, leaving 114.50 − 80.00 = 34.50 for the spare saucer.
        total(order, "114.50"); // the combo at 80.00 and a saucer beside it
        List<TrolleyItem> lines = new SQLliteDB(order).getTrolleyItems("DESC", true);
        assertEquals(2, lines.size());
        assertEquals("COMBO", lines.get(0).getPromotionType());
        // The combo row is found by its description, which row allows for combo lines.
        row(order, "Cup and Saucer Combo").findViewById(R.id.btnInfo).performClick();
        ListView parts = showing(R.id.lstItems).findViewById(R.id.lstItems);
        assertEquals(2, parts.getAdapter().getCount());
        // Deleting the cup from the parts list breaks the combo up. Both saucers stay together as
        // one C701 line of 2, and 2 × 34.50 = 69.00.
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.btnDelete).performClick(); // C700
        total(order, "69.00");
        lines = new SQLliteDB(order).getTrolleyItems("DESC", true);
        assertEquals(1, lines.size());
        assertEquals("C701", lines.get(0).getStockCode());
        assertEquals(2f, lines.get(0).getQuantity(), 0);
    }

    @Test
    public void eachWholeComboIsItsOwnLineAndBreaksUpAlone() {
        PlaceOrderActivity order = newOrder("ACC001", "pass1");
        // Two cups and two saucers make two whole combos at 80.00 each, 160.00 on two lines.
        // Removing a cup from one of them leaves one combo and a saucer, 80.00 + 34.50 = 114.50.
        add(order, "C700", "2");
        total(order, "115.00");
        add(order, "C701", "2");
        total(order, "160.00");
        assertEquals(2, new SQLliteDB(order).getTrolleyItems("DESC", true).size());
        row(order, "Cup and Saucer Combo").findViewById(R.id.btnInfo).performClick();
        ListView parts = showing(R.id.lstItems).findViewById(R.id.lstItems);
        parts.getAdapter().getView(0, null, parts).findViewById(R.id.btnDelete).performClick();
        total(order, "114.50");
    }

    /* ---------------- helpers ---------------- */

    /** Signs in, starts a new order from MainActivity and waits for its setup. */
    PlaceOrderActivity newOrder(String account, String password) {
        return open(signedIn(account, password));
    }

    /** Starts a new order from MainActivity and waits for its setup. */
    static PlaceOrderActivity open(MainActivity main) {
        main.findViewById(R.id.btnNewOrder).performClick();
        PlaceOrderActivity order = started(main, PlaceOrderActivity.class).get();
        // The header containing Order marks the screen as set up.
        waitFor(() -> ((TextView) order.findViewById(R.id.txtHeader)).getText().toString().contains("Order"));
        return order;
    }

    static void enter(PlaceOrderActivity order, String code) {
        EditText edt = order.findViewById(R.id.edtStockcode);
        edt.setText(code);
        // The code is submitted with an Enter key-down on the stock code field.
        edt.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Types the code, then saves the quantity dialog with qty. */
    static void add(PlaceOrderActivity order, String code, String qty) {
        enter(order, code);
        save(qty);
    }

    /** Saves the quantity dialog that opens next with qty. */
    static void save(String qty) {
        // Waits for the dialog that holds txtQty, then sets the quantity and presses its button.
        Dialog d = showing(R.id.txtQty);
        ((EditText) d.findViewById(R.id.txtQty)).setText(qty);
        d.findViewById(R.id.button).performClick();
    }

    /** The latest dialog once it is showing and holds the view id. */
    static Dialog showing(int id) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must be showing and hold the id, so a dialog left from an earlier
            // step is not taken for the one expected next.
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    static void total(Activity order, String expected) {
        TextView total = order.findViewById(R.id.txtTotal);
        try {
            // If the wait fails, assertEquals runs so that the failure reports the expected and
            // actual totals instead of a bare timeout.
            waitFor(() -> total.getText().toString().equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, total.getText().toString());
        }
    }

    /** The trolley row whose code is code (phone) or whose description starts with it (tablet, combo). */
    static View row(Activity order, String code) {
        RecyclerView list = order.findViewById(R.id.lstEvents);
        View[] found = new View[1];
        waitFor(() -> {
            // Measuring and laying out the list at 1080 by 4000 on every try makes RecyclerView
            // create its child rows; without this the loop finds no children.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                TextView c = v.findViewById(R.id.txtCode), d = v.findViewById(R.id.txtDesc);
                // A row matches on an exact txtCode or on a txtDesc that starts with code. The
                // match is kept in the found array because the lambda cannot assign a local
                // variable.
                if ((c != null && c.getText().toString().equals(code)) || d.getText().toString().startsWith(code)) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
