/*
 * Checks the card tab against the BackendServer: a failing card_class request shows the network
 * toast, then the class list fills with ten entries, selecting class "4" switches to the card tab,
 * and tapping a card opens login when logged out and the sell screen when logged in. The row,
 * click and waitUntil helpers come from SellCardTest.
 */
package com.example.jhuishou;

import static com.example.jhuishou.R.id.*;
import static com.example.jhuishou.SellCardTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The card tab. */
@RunWith(RobolectricTestRunner.class)
public class CardTabTest {
    private static String card(MainActivity m, int pos) {
        // Name text of row pos in the card list, found through SellCardTest's row helper.
        return ((TextView) row(m.findViewById(card_list), card_list, pos).findViewById(item_card_class_name)).getText().toString();
    }

    @Test
    public void classesAndCardsFromTheServerOpenTheSellScreen() {
        TestSupport.server().failing = "card_class";   // HTTP 500
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> "网络请求失败".equals(getTextOfLatestToast()));
        TestSupport.server();
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView classes = m.findViewById(card_type_list), cards = m.findViewById(card_list);
        waitUntil(() -> cards.getAdapter() != null);
        assertEquals(10, classes.getAdapter().getItemCount());
        // Selecting a class also checks the card tab's radio button and loads that class's cards.
        m.selectCardClass("4");
        assertTrue(((RadioButton) m.findViewById(rbtn_card)).isChecked());
        waitUntil(() -> card(m, 1).equals("Q币卡"));
        row(cards, card_list, 1).performClick();
        // Logged out, the row opens login instead of selling.
        assertEquals(".LoginActivity", shadowOf(m).getNextStartedActivity().getComponent().getShortClassName());
        TestSupport.login("13800000008");
        // After login the same row is tapped again with SellCardTest's click helper.
        click(row(cards, card_list, 1));
        Intent sell = shadowOf(m).getNextStartedActivity();
        // Expected extras: from_type 1, class 4 and card 402.
        assertEquals(".ui.card.CardActivity 1 4 402", sell.getComponent().getShortClassName() + " " + sell.getStringExtra("from_type")
                + " " + sell.getStringExtra("groupId") + " " + sell.getStringExtra("cardId"));
    }
}
