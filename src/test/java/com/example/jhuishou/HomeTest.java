/*
 * Checks the home tab built from BackendServer data: the notice text and image, the banner title,
 * a paged grid of card classes with one dot per page, and the hot tiles. home() builds
 * MainActivity, waits until both the hot-tile list and the banner have content, and returns the
 * first hot-tile group; next() consumes the latest started intent and checks its target. Further
 * tests cover a grid item jumping to the card tab, hot tiles requiring login, and the home
 * fragment filling its hot tiles again when its view is recreated.
 */
package com.example.jhuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.example.jhuishou.kf.AgentWebActivity;
import com.example.jhuishou.ui.card.CardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private MainActivity main;

    private ViewGroup home() {
        TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup hot = main.findViewById(R.id.rm_ll);
        // Both the hot list and the banner come from network replies, so the helper polls until
        // each has content.
        TestSupport.waitUntil(() -> hot.getChildCount() > 0 && main.findViewById(R.id.item_banner_text) != null);
        return (ViewGroup) hot.getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private Intent next(Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so a later call sees the next
        // start.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(c.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void homeShowsTheServersNoticeTitlesGridAndHotTiles() {
        // A failing home request only shows the failure toast.
        TestSupport.server().failing = "home";   // HTTP 500
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitUntil(() -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        home();
        assertTrue(text(R.id.home_notice_tv).startsWith("京回收温馨提示"));
        ImageView img = main.findViewById(R.id.home_notice_img);
        // the server's image fitted to the 20dp view, not the 48dp placeholder
        TestSupport.waitUntil(() -> img.getDrawable().getIntrinsicWidth() == 20);
        assertEquals("移动话费卡 今日97折回收", text(R.id.item_banner_text));
        assertEquals(2, ((ViewPager) main.findViewById(R.id.banner_page)).getAdapter().getCount()); // 10 classes
        ViewGroup dots = main.findViewById(R.id.indicator_group);
        // The indicator has one dot per grid page.
        assertEquals(2, dots.getChildCount());
        assertEquals("移动话费卡", text(R.id.rm_title));
        assertEquals("97折回收", text(R.id.rm_info));
        // The service button opens the agent web screen.
        main.findViewById(R.id.open_kf).performClick();
        next(AgentWebActivity.class);
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment homeTab = fm.getFragments().get(0);
        // Detaching and reattaching recreates the fragment's view; the wait proves the new view is
        // filled again rather than left empty.
        fm.beginTransaction().detach(homeTab).commitNow();
        fm.beginTransaction().attach(homeTab).commitNow();   // its view made again, as a pager does
        TestSupport.waitUntil(() -> ((ViewGroup) homeTab.getView().findViewById(R.id.rm_ll)).getChildCount() > 0);
    }

    @Test
    public void gridItemSelectsItsClassOnTheCardTab() {
        home();
        ViewGroup grid = (ViewGroup) ((ViewPager) main.findViewById(R.id.banner_page)).getChildAt(0);
        grid.getChildAt(2).performClick(); // 购物卡
        // The grid click moves the pager to page 1, the card tab, whose first card belongs to that
        // class.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.fragment_pager)).getCurrentItem());
        ViewGroup cards = main.findViewById(R.id.card_list);
        TestSupport.waitUntil(() -> cards.getChildCount() > 0 && text(R.id.item_card_class_name).equals("京东E卡"));
    }

    @Test
    public void hotTileOpensCardWhenLoggedInElseLogin() {
        // First tile of the first hot group.
        View tile = home().getChildAt(0);
        tile.performClick();
        next(LoginActivity.class);
        TestSupport.login("13800000001");
        // Advances 600 ms so the second tap is not taken as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        tile.performClick();
        Intent card = next(CardActivity.class);
        // from_type is 3 here against 1 from the card tab, and card_code comes from the tile's
        // data.
        assertEquals("3", card.getStringExtra("from_type"));
        assertEquals("CMCC", card.getStringExtra("card_code"));
    }
}
