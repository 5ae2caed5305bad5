/*
 * Checks the orders tab: start() logs in from the main screen, stores n orders through the app's
 * own submit request, reopens MainActivity and shows the orders tab. Tests filter rows by state
 * tabs, open an order's details, see rows vanish after logout, page 10 rows at a time up to the
 * total, pull to refresh, reload on the new-order flag, and stop the spinner on an error or an
 * empty result. rows() polls the adapter count, top() reads the first row's text, and pull()
 * performs a drag and then fires the refresh listener.
 */
package com.example.jhuishou;

import static org.junit.Assert.*;
import static android.view.MotionEvent.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.server.BackendServer;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.order.OrderInfoActivity;
import com.example.jhuishou.ui.viper.AccountSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

/** Orders. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private BackendServer server;
    private ActivityController<MainActivity> main;
    private RecyclerView list;

    /** Logs in from the main screen, stores n orders, returns (a new order), opens orders. */
    private void start(int n) throws Exception {
        server = TestSupport.server();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.login("13800000012");
        // Orders are added after login so they belong to this user; pause and resume reload the
        // screen.
        add("2001", n);
        main.pause().resume();
        click(R.id.rbtn_order);
        list = main.get().findViewById(R.id.order_list);
    }

    /** Stores n orders as the app's submit does. */
    private static void add(String valueId, int n) throws Exception {
        Map<String, String> p = new HashMap<>();
        p.put("jhs", "addorder");
        p.put("product_id", valueId);
        p.put("type", "batch");
        // Each batch card is i zero-padded to 16 digits: 0 becomes "0000000000000000".
        for (int i = 0; i < n; i++) p.put("batch[" + i + "]", String.format("%016d", i));
        NetWorkManager.getRequest().submitCard(NetWorkManager.getInstance().getRequestBody(p)).execute();
    }

    private void click(int id) { main.get().findViewById(id).performClick(); }

    private String top(int id) {
        // Runs pending layout so the first row's view holder exists.
        idle(0);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    private void rows(int n) { TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == n); }

    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    private void toEnd() {
        // Scrolling to the last row triggers the next page; 2000 ms lets the scroll finish.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(2000);
    }

    private void pull(SwipeRefreshLayout view) {
        // Back to the top so the drag starts a refresh rather than a scroll.
        list.scrollToPosition(0);
        idle(0);
        long t = SystemClock.uptimeMillis();
        // Drags from y 10 to 1010 in 50 px steps: DOWN at the first step, MOVEs between, UP at the
        // last.
        for (int y = 0; y <= 1000; y += 50)
            view.dispatchTouchEvent(obtain(t, t, y == 0 ? ACTION_DOWN : y < 1000 ? ACTION_MOVE : ACTION_UP, 100, y + 10, 0));
        // the spinner's end (not run by Robolectric) calls the app's listener
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
    }

    @Test
    public void tabsListTheUsersOrdersAndARowOpensItsDetails() throws Exception {
        start(3);
        // Two of the three orders get other states, so each of those state tabs shows exactly one
        // row.
        server.setOrderState("1", "1");
        server.setOrderState("2", "2");
        click(R.id.rbtn_order_success);   // while "all" is loading
        rows(1);
        click(R.id.rbtn_order_failed);
        rows(1);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        BaseActivity info = Robolectric.buildActivity(OrderInfoActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        TextView sn = info.findViewById(R.id.info_order_sn), reason = info.findViewById(R.id.info_reason);
        TestSupport.waitUntil(() -> sn.length() > 0);
        // Details show that order's number followed by the reason text.
        assertEquals(server.orders().get(1).get("order_sn") + "卡密错误或已被使用", sn.getText() + "" + reason.getText());
        click(R.id.rbtn_order_all);
        rows(3);
        AccountSettingsActivity s = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get();
        idle(600);
        s.findViewById(R.id.exit_login).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_ok).performClick();
        main.pause().resume();   // logged out: no rows on screen
        TestSupport.waitUntil(() -> list.getChildCount() == 0);
    }

    @Test
    public void pagingStopsAtTheTotalRefreshReloadsAndEmptyStopsTheSpinner() throws Exception {
        start(20);
        // 20 orders show 10 rows first, then 20 after scrolling to the end.
        rows(10);
        toEnd();
        rows(20);
        add("4002", 1);
        toEnd(); // 20 of 20: no page 3
        // The sleep and idle give any extra request time to land before the count is checked.
        Thread.sleep(300);
        idle(0);
        assertEquals(20, list.getAdapter().getItemCount());
        SwipeRefreshLayout refresh = main.get().findViewById(R.id.refresh_layout);
        pull(refresh);
        rows(10);
        // Refresh reloads page one, whose top row is the newest order, index 20.
        assertEquals(server.orders().get(20).get("card_name"), top(R.id.item_order_name));
        add("5001", 1);
        // The new-order flag makes resume reload, and order 21 is now on top.
        WorkManager.getInstance().setHasNewOrder(true);
        main.pause().resume();
        rows(10);
        assertEquals(server.orders().get(21).get("card_name"), top(R.id.item_order_name));
        server.failing = "sel_order";   // HTTP 500
        pull(refresh);
        // A failing request stops the spinner and leaves no rows.
        TestSupport.waitUntil(() -> !refresh.isRefreshing() && list.getChildCount() == 0);
        server.failing = null;
        click(R.id.rbtn_order_failed); // none failed: "203"
        idle(100);
        pull(refresh);
        // An empty tab still ends the spinner once its reply arrives.
        assertTrue(refresh.isRefreshing());
        TestSupport.waitUntil(() -> !refresh.isRefreshing());
    }
}
