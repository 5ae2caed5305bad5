/*
 * Checks MainActivity's tabs and its exit: each radio button selects its pager page and paging
 * checks the matching button; a first back press toasts and stays, a second one finishes and calls
 * System.exit(0). The exit is caught by a temporary SecurityManager that turns it into an
 * exception carrying the status, and tearDown restores the previous manager.
 */
package com.example.jhuishou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.RadioButton;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The main tabs and back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    /**
     * Saved so tearDown can put it back after the test swaps it.
     */
    private final SecurityManager before = System.getSecurityManager();

    @After
    public void tearDown() {
        System.setSecurityManager(before);
    }

    @Test
    public void radioButtonsSwitchThePagerAndPagesCheckTheirButton() {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.fragment_pager);
        int[] buttons = {R.id.rbtn_home, R.id.rbtn_card, R.id.rbtn_order, R.id.rbtn_viper};
        // Walks the buttons backwards so each click moves the pager away from the page before;
        // button i must select page i.
        for (int i = buttons.length - 1; i >= 0; i--) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        // The other direction: paging checks the matching button.
        pager.setCurrentItem(2);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbtn_order)).isChecked());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        TestSupport.server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and only toasts.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // the app ends its process with System.exit(0): keep the test JVM alive
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check passes, so only exit is blocked.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        SecurityException exit = assertThrows(SecurityException.class, () -> activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        // The message proves the status was 0.
        assertEquals("exit 0", exit.getMessage());
        assertTrue(activity.isFinishing());
    }
}
