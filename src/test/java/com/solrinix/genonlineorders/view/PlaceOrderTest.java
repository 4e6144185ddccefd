package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.MainActivity;
import com.solrinix.genonlineorders.R;
import com.solrinix.genonlineorders.control.SQLliteDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PlaceOrderTest extends AppTest {

    @Test
    public void typedCodeAddsPricedLine() {
        MainActivity main = signedIn("ACC001", "pass1");
        main.findViewById(R.id.btnNewOrder).performClick();
        PlaceOrderActivity order = started(main, PlaceOrderActivity.class).get();
        waitFor(() -> order.findViewById(R.id.txtHeader) != null && ((TextView) order.findViewById(R.id.txtHeader)).getText().toString().contains("Order"));
        EditText code = order.findViewById(R.id.edtStockcode);
        code.setText("A100");
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtQty) != null);
        Dialog qty = ShadowDialog.getLatestDialog();
        ((EditText) qty.findViewById(R.id.txtQty)).setText("2");
        qty.findViewById(R.id.button).performClick();
        SQLliteDB db = new SQLliteDB(order);
        waitFor(() -> db.getTrolleyItems("DESC", true).size() == 1);
        waitFor(() -> ((TextView) order.findViewById(R.id.txtTotal)).getText().toString().equals("230.00"));
    }
}
