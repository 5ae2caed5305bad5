/*
 * Hosts four tab pages in a swipeable pager and keeps them in step with a bottom radio group. A
 * swipe checks the matching radio button, and checking a button jumps the pager to that page and
 * recolors the status bar. The list index of each fragment (home, card, order, viper) is the
 * shared key for both directions and for selectCardClass, which switches to the card tab and hands
 * it a category id. A back press shows a hint, and only a second press within two seconds exits.
 */
package com.example.jhuishou;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.example.jhuishou.adapter.MainPagerAdapter;
import com.example.jhuishou.ui.card.CardFragment;
import com.example.jhuishou.ui.home.HomeFragment;
import com.example.jhuishou.ui.order.OrderFragment;
import com.example.jhuishou.ui.viper.ViperFragment;
import com.example.jhuishou.view.MyViewPager;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements BaseFragment.FragmentCallback {
    MyViewPager viewPager;//界面内容容器
    RadioGroup nav_group;//底部按钮布局
    /**
     * The position in this list is the pager page index, and it must match the child order inside
     * nav_group, because onPageSelected looks up the button with getChildAt(position).
     */
    List<BaseFragment> fragments;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initStatusBar();
        // Page 0 is shown first, so the status bar starts in the home tab's color, the same one
        // the rbtn_home branch below sets.
        StatusBarUtil.setColor(this, Color.parseColor("#FCC810"), 0);
        viewPager = findViewById(R.id.fragment_pager);
        nav_group = findViewById(R.id.nav_group);
        fragments = new ArrayList<>();
        fragments.add(new HomeFragment());
        fragments.add(new CardFragment());
        fragments.add(new OrderFragment());
        fragments.add(new ViperFragment());
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            // Checking the button fires nav_group's listener, which calls setCurrentItem on the
            // page that is already current and resets the status bar color, so a swipe also
            // updates the color.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) nav_group.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setCurrentItem(0);
        // A limit of 4 covers every other page from any position, so no tab fragment is torn down
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(4);
        // setCurrentItem(i, false) jumps without the scroll animation. Each id maps to one page
        // index and one status bar color; only home uses its own color.
        nav_group.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rbtn_home) {
                viewPager.setCurrentItem(0,false);
                StatusBarUtil.setColor(this, Color.parseColor("#FCC810"), 0);
            }

            if (checkedId == R.id.rbtn_card) {
                viewPager.setCurrentItem(1,false);
                StatusBarUtil.setColor(this, Color.parseColor("#F8F8F8"), 0);
            }

            if (checkedId == R.id.rbtn_order) {
                viewPager.setCurrentItem(2,false);
                StatusBarUtil.setColor(this, Color.parseColor("#F8F8F8"), 0);
            }

            if (checkedId == R.id.rbtn_viper) {
                viewPager.setCurrentItem(3,false);
                StatusBarUtil.setColor(this, Color.parseColor("#F8F8F8"), 0);
            }
        });
    }

    @Override
    public void selectCardClass(String id) {
        // Checking rbtn_card runs the group listener, which moves to page 1 and sets the color.
        // The call below assumes index 1 still holds the CardFragment.
        nav_group.check(R.id.rbtn_card);
        fragments.get(1).checkCardClass(id);
    }
    //上次返回时间
    long lastExitTime;
    //实现每按两次返回键退出的需求
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            long now = System.currentTimeMillis();
            // Example: a first press at now=10000 stores 10000 and shows the hint. A second press
            // at 11500 gives 1500 < 2000 and exits, while one at 12500 gives 2500 and only
            // re-arms. lastExitTime starts at 0, so the first press after launch always shows the
            // hint.
            if (now - lastExitTime < 2000)
            {
                finish();
                System.exit(0);
            }
            else
            {
                lastExitTime = now;
                toast("再按一次退出程序");
            }
            // Returning true consumes the back key, so the default back handling never finishes
            // the activity on the first press.
            return true;
        }

        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
