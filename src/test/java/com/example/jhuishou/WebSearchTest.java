/*
 * Checks the search screen, the titled web page and the service web screen against the local
 * BackendServer. The search test logs in, finds cards by keyword and follows one into
 * CardActivity. The web tests read the title text and what ShadowWebView recorded as loaded, sent
 * as headers and gone back. page builds a UrlWebActivity from a type, a customId and the fixed
 * URL.
 */
package com.example.jhuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.jhuishou.kf.AgentWebActivity;
import com.example.jhuishou.tools.SpManager;
import com.example.jhuishou.ui.UrlWebActivity;
import com.example.jhuishou.ui.card.CardActivity;
import com.example.jhuishou.ui.home.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Search and web pages. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchTest {
    /**
     * Every UrlWebActivity here loads this page, and the service screen receives it as its url
     * extra.
     */
    private static final String URL = "http://127.0.0.1:18089/page/trade_step";

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static UrlWebActivity page(String type, String customId) {
        Intent i = new Intent().putExtra("type", type).putExtra("customId", customId).putExtra("url", URL);
        return open(UrlWebActivity.class, i);
    }

    private static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.web_view));
    }

    @Test
    public void keywordListsCardsAndACardOpensCardActivityOnIt() {
        TestSupport.server();
        TestSupport.login("13800000002");
        SearchActivity search = open(SearchActivity.class, new Intent());
        View button = search.findViewById(R.id.search_btn);
        button.performClick();
        // An empty keyword is refused with a toast.
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.search_et)).setText("加油");
        // Moves the looper clock 600 ms on, spacing the second click from the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        button.performClick();
        ViewGroup list = search.findViewById(R.id.search_list);
        // Results arrive on the main looper, so the test waits until the list holds both cards.
        TestSupport.waitUntil(() -> list.getChildCount() == 2);
        assertEquals("中石化加油卡", text(list.getChildAt(0), R.id.item_card_class_name));
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The tapped result starts CardActivity with from_type "2" and card "202", and that same
        // intent is then used to open it.
        assertEquals("2", intent.getStringExtra("from_type"));
        assertEquals("202", intent.getStringExtra("cardId"));

        CardActivity card = open(CardActivity.class, intent);
        TestSupport.waitUntil(() -> text(card.getWindow().getDecorView(), R.id.card_type_tv).equals("中石油加油卡"));
        ViewGroup classes = card.findViewById(R.id.card_type_list);
        TextView selected = classes.getChildAt(1).findViewById(R.id.item_card_type_name); // 加油卡
        // Class row 1 is drawn in the checked colour, and the face-value popup is already showing
        // with two values.
        assertEquals(card.getColor(R.color.card_class_check), selected.getCurrentTextColor());
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        ViewGroup values = pop.getContentView().findViewById(R.id.pop_card_value_list);
        assertEquals(2, values.getChildCount());
        assertEquals("200元", text(values.getChildAt(0), R.id.item_card_value_tv));
    }

    @Test
    public void urlWebTitlePerTypeAndCustomIdAndTheUrlLoaded() {
        TestSupport.server();
        TestSupport.login("13800000003");
        // Each case is type, customId and expected title, separated by spaces. "-" is passed
        // literally as the customId, and custom 7 expects an empty title.
        String[] cases = ("custom 1 用户协议,custom 2 隐私政策,custom 3 隐私政策简要版,custom 4 个人信息共享清单,custom 5 京回收权限列表,"
                + "custom 6 个人信息收集清单,custom 8 账户注销须知,custom 7 ,authentication_protocol - 用户协议,"
                + "help_cooperation - 企业资质,mine_problem_often - 常见问题,trade_step - 回收流程,transfer_course - 转让教程,"
                + "promote_profit - 推广赚钱").split(",");
        Activity page = null;
        for (String c : cases) {
            // Appending a space and splitting with limit -1 keeps trailing empty fields, so
            // "custom 7 " yields custom, 7, empty, empty and f[2] always exists.
            String[] f = (c + " ").split(" ", -1);
            page = page(f[0], f[1]);
            // The case string is the assertion message, so a failure names its case.
            assertEquals(c, f[2], text(page.getWindow().getDecorView(), R.id.title_tv));
            assertEquals(URL, web(page).getLastLoadedUrl());
        }
        // The token stored by login must be non-empty and is expected as the Apptoken header on
        // the last page's load.
        String token = SpManager.getInstance().get("Apptoken");
        assertTrue(token.length() > 0);
        assertEquals(token, web(page).getLastAdditionalHttpHeaders().get("Apptoken"));
    }

    @Test
    public void agentWebLoadsItsUrlOrTheServicePageAndBackGoesBackInHistory() {
        TestSupport.server();
        Activity kf = open(AgentWebActivity.class, new Intent());
        // Without a url extra, the service screen loads the kf_url string resource.
        assertEquals(kf.getString(R.string.kf_url), web(kf).getLastLoadedUrl());
        assertEquals(URL, web(open(AgentWebActivity.class, new Intent().putExtra("url", URL))).getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // For both the service screen and a UrlWebActivity, the back key with history available
        // returns true and calls goBack exactly once.
        for (Activity a : new Activity[]{kf, page("trade_step", null)}) {
            web(a).setCanGoBack(true);
            assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(1, web(a).getGoBackInvocations());
        }
    }
}
