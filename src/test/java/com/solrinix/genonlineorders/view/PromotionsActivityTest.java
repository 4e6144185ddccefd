/*
 * Signs in as ACC001, opens the order screen, presses edit and then the promotions button, and
 * checks that the promotions screen lists three VIP tiers and that its text includes a
 * quantity-break price, a variant price and a combo.
 */
package com.solrinix.genonlineorders.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrinix.genonlineorders.AppTest;
import com.solrinix.genonlineorders.R;

import org.junit.Test;

public class PromotionsActivityTest extends AppTest {

    @Test
    public void documentMenuOpensThePromotionsWithTheVipTiers() {
        PlaceOrderActivity order = PlaceOrderTest.open(signedIn("ACC001", "pass1"));
        order.findViewById(R.id.btnEdit).performClick();
        PlaceOrderTest.showing(R.id.btnPromotions).findViewById(R.id.btnPromotions).performClick();
        PromotionsActivity promotions = started(order, PromotionsActivity.class).get();
        assertEquals(3, ((RecyclerView) promotions.findViewById(R.id.lstVIP)).getAdapter().getItemCount());
        String text = ((TextView) promotions.findViewById(R.id.txtPromotions)).getText().toString();
        // The whole text is passed as the failure message, so a miss shows what the screen
        // actually rendered.
        assertTrue(text, text.contains("A100 Blue Widget 10+: 10+ at 103.50") && text.contains("VAR1 2+ at 46.00 each") && text.contains("CB1 Cup and Saucer Combo"));
    }
}
