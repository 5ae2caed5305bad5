/*
 * Drives CardActivity the way a user sells cards against the local BackendServer, then checks the
 * toasts, the screens it starts and the orders the server stores. Each test begins with open: it
 * resets server and login state, logs in by SMS, can mark the user certified, and waits for the
 * face-value popup. pick, type, click and row then act on views, and submit walks the agreement
 * popup before reading the stored orders. The static field a is shared by every helper, so open
 * must run first; ScanImageTest imports these helpers too.
 */
package com.example.jhuishou;

import static com.example.jhuishou.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.card.CardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Selling cards (helpers shared with the other tests). */
@RunWith(RobolectricTestRunner.class)
public class SellCardTest {
    /**
     * The CardActivity built by the latest open call; every view helper reads it, so it has
     * meaning only after open.
     */
    public static CardActivity a;

    /** Opens the card as the card tab does, logged in; waits for the face-value pop. */
    public static void open(String card, boolean certified) {
        // Resets the server and clears the login, user-info and new-order flags, so no state
        // carries over between tests.
        TestSupport.server();
        TestSupport.login("13800000009");
        // Certification is set on the server's user record, so the refresh below reads it.
        if (certified) BackendServer.start().user("13800000009").put("is_auth", "1");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class).putExtra("from_type", "1");
        // groupId is the card id's first character: "101" opens group "1" with card "101".
        a = Robolectric.buildActivity(CardActivity.class, i.putExtra("groupId", card.substring(0, 1)).putExtra("cardId", card)).setup().get();
        a.refreshUserInfo();
        // Waits until the certification flag matches the request and the face-value popup shows;
        // pick needs that popup.
        waitUntil(() -> WorkManager.getInstance().checkBaseCertification() == certified && pop() != null);
    }

    public static void waitUntil(BooleanSupplier done) {
        TestSupport.waitUntil(done);
    }

    /**
     * Returns the latest popup only while it is showing, so a dismissed popup reads as null and
     * waiting for pop() != null waits for a new one.
     */
    public static PopupWindow pop() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p != null && p.isShowing() ? p : null;
    }

    /**
     * Idles the main looper first so the RecyclerView lays out and binds its rows; a position with
     * no bound view holder makes this throw, so off-screen rows must be scrolled to first.
     */
    public static View row(View v, int list, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((RecyclerView) v.getRootView().findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
    }

    public static void pick(int pos) {
        row(pop().getContentView(), pop_card_value_list, pos).performClick();
    }

    public static View v(int id) {
        return a.findViewById(id);
    }

    public static void type(View v, String text) {
        ((EditText) v).setText(text);
    }

    /**
     * Advances the main looper clock 600 ms, so this click is spaced from the previous one. It
     * returns the latest toast, which may be an older one if the click shows none.
     */
    public static String click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        return getTextOfLatestToast();
    }

    public static List<Map<String, String>> submit() {
        agree();
        return submitted();
    }

    /** Waits for the accepted submit; the orders stored. */
    private static List<Map<String, String>> submitted() {
        // The accepted submit finishes the activity, so waiting on that marks the order as sent
        // before the new-order flag is checked.
        waitUntil(a::isFinishing);
        assertTrue(WorkManager.getInstance().isHasNewOrder());
        return BackendServer.start().orders();
    }

    /** Submits through the agreement pop, each tick required. */
    private static void agree() {
        click(v(submit_card));
        View agree = pop().getContentView();
        // The popup's submit is refused with the agree-first toast after zero, one and two ticks,
        // so each of the three ticks is needed; it is accepted only after all three.
        for (int id : new int[]{confirm_agreement, confirm_agreement_ly, confirm_agreement_mz}) {
            assertEquals("请先阅读并同意协议", click(agree.findViewById(submit_card)));
            agree.findViewById(id).performClick();
        }
        agree.findViewById(submit_card).performClick();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String next() {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        // The result is the short class name plus the url extra; concatenation writes null when
        // the extra is absent.
        return next[0].getComponent().getShortClassName() + " " + next[0].getStringExtra("url");
    }

    /**
     * The class popup closes after the pick, so pop() stays null until the chosen card's
     * face-value popup shows.
     */
    private static void card(int pos) {
        click(v(card_value_class_ll));
        row(pop().getContentView(), pop_card_class_list, pos).performClick();   // its pop closes
        waitUntil(() -> pop() != null);   // the card's face-value pop
    }

    @Test
    public void customValueCardIsSoldAfterTheChecks() {
        open("101", true);
        pick(2);   // custom, multiple of 10, rate 0.96
        View d = getLatestDialog().getWindow().getDecorView();
        // Pairs of input and expected toast: the empty input, "05" and "15" are each refused with
        // their own message.
        String[] c = {"", "请输入自定义金额", "05", "请输入合法的数字", "15", "请输入10的倍数"};
        for (int i = 0; i < c.length; i += 2) {
            type(d.findViewById(dialog_input), c[i]);
            assertEquals(c[i + 1], click(d.findViewById(dialog_submit_btn)));
        }
        type(d.findViewById(dialog_input), "20");
        click(d.findViewById(dialog_submit_btn));
        // 20 is accepted, and the recycling price is 20 × 0.96 = 19.2.
        assertEquals("20 19.2", text(v(card_value_tv)) + " " + text(v(recycling_price_tv)));
        type(v(custom_card_km), "123456789012345678");
        type(v(custom_card_kh), "1234567890123456");
        // With an 18-character password, a 16-digit number is refused and 17 digits pass.
        assertEquals("卡券格式不规范，请检查", click(v(submit_card)));
        type(v(custom_card_kh), "12345678901234567");
        Map<String, String> o = submit().get(0);
        // card_no holds the number and the password joined by a space.
        assertEquals("1003 20 12345678901234567 123456789012345678", o.get("product_id") + " " + o.get("form_face") + " " + o.get("card_no"));
    }

    @Test
    public void batchNeedsTheTermAndStoresOneOrderPerCard() {
        open("301", true);
        pick(0);
        v(rbtn_card_mul).performClick();
        // Two cards: one 32-character line with no space, and one number-space-password line.
        type(v(custom_card_mul_input), "AAAABBBBCCCCDDDDeeeeffffgggghhhh\n1111222233334444 aaaabbbbccccdddd");
        v(card_format_input).performClick();
        assertEquals("已输入2张100元面值的卡，最多100张", text(v(card_format_tv)));
        // Submit is refused until a validity term is chosen.
        assertEquals("请选择有效期", click(v(submit_card)));
        v(term_tv).performClick();
        ArrayList<View> ok = new ArrayList<>();
        getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();   // the date picker's day
        String cards = text(v(custom_card_mul_input));
        type(v(custom_card_mul_input), cards + "\n1111222233334444 aaaabbbbccccddddX");   // password too long
        agree();
        // The format refusal comes only after the agreement popup, so its toast is waited for.
        waitUntil(() -> "卡券格式不规范，请检查".equals(getTextOfLatestToast()));
        type(v(custom_card_mul_input), cards);
        BackendServer.start().failing = "addorder";   // HTTP 500
        click(v(submit_card));
        pop().getContentView().findViewById(submit_card).performClick();   // ticked as agreed before
        waitUntil(() -> "提交失败，请联系客服".equals(getTextOfLatestToast()));
        BackendServer.start().failing = null;
        click(v(submit_card));
        pop().getContentView().findViewById(submit_card).performClick();
        List<Map<String, String>> o = submitted();
        assertEquals(2, o.size());
        // The 32-character line is split into two 16-character halves, and the order's trem field
        // carries the term text shown on screen.
        assertEquals("AAAABBBBCCCCDDDD eeeeffffgggghhhh " + text(v(term_tv)), o.get(0).get("card_no") + " " + o.get(0).get("trem"));
    }

    @Test
    public void gatesAndPages() {
        open("101", false);
        v(to_zrjc).performClick();
        assertEquals(".kf.AgentWebActivity " + BackendServer.BASE + "page/transfer_course", next());
        v(to_hslc).performClick();
        assertEquals(".kf.AgentWebActivity " + BackendServer.BASE + "page/trade_step", next());
        pick(1);
        assertEquals("该产品正在维护中", getTextOfLatestToast());
        pick(0);
        getLatestDialog().findViewById(dialog_submit_btn).performClick();
        assertEquals(".ui.viper.PrimaryCertificationActivity null", next());
        BackendServer.start().user("13800000009").put("is_auth", "1");
        a.refreshUserInfo();
        // Once the user is certified and refreshed, both values of class 1 lead to advanced
        // certification instead.
        waitUntil(WorkManager.getInstance()::checkBaseCertification);
        card(1);   // 联通: hrv 1, hrv 2
        for (int i = 0; i < 2; i++) {
            pick(i);
            getLatestDialog().findViewById(dialog_submit_btn).performClick();
            assertEquals(".ui.viper.AdvancedCertificationActivity null", next());
        }
        card(2);   // 电信, no notices
        pick(1);   // custom 1-9999
        type(getLatestDialog().findViewById(dialog_input), "10000");
        // 10000 is one above the 1-9999 range, so it is refused.
        assertEquals("请输入1-9999的整数", click(getLatestDialog().findViewById(dialog_submit_btn)));
        RecyclerView classes = (RecyclerView) v(card_type_list);
        // A failing face-value request shows the network toast and leaves no dialog showing.
        BackendServer.start().failing = "card_face_value";   // HTTP 500
        row(classes, card_type_list, 1).performClick();
        waitUntil(() -> "网络请求失败".equals(getTextOfLatestToast()));
        assertFalse(getLatestDialog().isShowing());
        // Row 9 has no bound view holder until it is scrolled to.
        classes.scrollToPosition(9);
        row(classes, card_type_list, 9).performClick();   // no cards
        waitUntil(() -> !getLatestDialog().isShowing());
    }
}
