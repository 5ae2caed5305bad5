/*
 * Checks the sell form's input rules: how CardFormatTools splits single and batch text, the
 * 100-card limit, and the forms CardValueManager builds from face values fetched from the
 * BackendServer. form() fetches a card's face-value list with the app's own request and builds the
 * form into a new LinearLayout; commit() types into one field and reads the manager's commit map,
 * where null means the input is not accepted. Each test then walks one form type with inputs that
 * are too short, cut, or valid.
 */
package com.example.jhuishou;

import static com.example.jhuishou.R.id.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.*;

import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.tools.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/** The sell form's rules. */
@RunWith(RobolectricTestRunner.class)
public class CardFormTest {
    /**
     * A bare host activity that only supplies a context for the views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private LinearLayout form;
    private CardValueManager m;

    /** The form of the card's face value pos, as the server sends it. */
    private void form(String card, int pos) throws Exception {
        // Same parameters the app sends for a card's face values; execute() runs the call
        // synchronously.
        Map<String, String> hm = new HashMap<>();
        hm.put("jhs", "card_face_value");
        hm.put("card_id", card);
        (m = new CardValueManager()).initCardForm(activity, NetWorkManager.getRequest().getCardValue(NetWorkManager.getInstance()
                .getRequestBody(hm)).execute().body().getData().getList().get(pos), form = new LinearLayout(activity), null);
    }

    /** Types into field id (0: batch box); the commit map as "type [cards]". */
    private String commit(int id, String text) {
        // Id 0 first picks the batch radio button, then types into the batch box.
        if (id == 0) form.findViewById(rbtn_card_mul).performClick();
        ((EditText) form.findViewById(id == 0 ? custom_card_mul_input : id)).setText(text);
        Map<String, String> hm = m.getCommitHm();
        // Removing "type" leaves only card entries, and the TreeMap orders them by key so the
        // string is stable.
        return hm == null ? null : hm.remove("type") + " " + new TreeMap<>(hm).values();
    }

    @Test
    public void batchSplittingAndTheHundredCardCap() {
        TestSupport.server();
        // Single form, length 3: lines are trimmed, blank ones dropped, and "abcdefg" splits into
        // abc, def, g, while "hi" stays whole.
        assertEquals(asList("abc", "def", "g", "hi"), CardFormatTools.formatSingleFormSubmit(" abcdefg \n\n hi ", "3"));
        // Lengths 2 and 3: "aabbb" becomes "aa bbb", spaces in " cc  ddd " are dropped,
        // "aabbbccddd" holds two pairs, and the short rest "ee" is kept.
        assertEquals(asList("aa bbb", "cc ddd", "aa bbb", "cc ddd", "ee"),
                CardFormatTools.formatMulFormSubmit("aabbb\n\n cc  ddd \naabbbccddd\nee", "2", "3"));
        // 150 lines still give only 100 cards.
        assertEquals(100, CardFormatTools.formatMulFormSubmit("a b\n".repeat(150), "1", "1").size());
        EditText e = new EditText(activity);
        new NormalTextWatcher(e);   // the others: through the forms below
        // Typing 101 lines leaves 100, ending without the last newline.
        e.setText("x\n".repeat(101));
        assertEquals("x\n".repeat(99) + "x", e.getText().toString());
    }

    @Test
    public void eachFormChecksLengthsAndCommitsItsCards() throws Exception {
        TestSupport.server();
        String kh = "12345678901234567", km = "123456789012345678", no = "1234567890123456";
        // Card 101, first face value: a 17-character number plus an 18-character password.
        form("101", 0);   // 1: number 17 + password 18
        commit(custom_card_kh, kh + "9");   // cut to 17 as typed
        // A 16-character password is too short, so there is no commit map.
        assertNull(commit(custom_card_km, no));
        assertEquals("one [" + kh + " " + km + "]", commit(custom_card_km, km));
        form("201", 0);   // 2: number 16-19
        assertEquals("one [" + no + "]", commit(custom_card_kh, no));
        // Batch input accepts both the 16- and the 19-character number.
        assertEquals("batch [" + no + ", " + no + "789]", commit(0, no + "\n" + no + "789"));
        form("103", 0);   // 3: password 18
        assertEquals("one [" + km + "]", commit(custom_card_km, km));
        // Two 18-character passwords typed together are split into two cards.
        assertEquals("batch [" + km + ", " + km + "]", commit(0, km + km));
        form("401", 1);   // 5: free text
        // The free-text form commits nothing before input.
        assertNull(m.getCommitHm());
        // Surrounding spaces are trimmed, inner ones kept.
        assertEquals("one [卡面 信息]", commit(custom_card_input, " 卡面 信息 "));
        assertEquals("batch [a b, c]", commit(0, "a b\nc"));
    }
}
