/*
 * Builds the home screen: a notice line with an image, a text banner that turns by itself, paged
 * grids of card categories with radio-button indicators, and two-column rows of hot items.
 * onViewCreated calls loadHomeDate. Its response stores homeDateModel, then runs initTopBanner,
 * initBannerPage and initHot, which all read that model. A Timer task fake-drags the text banner
 * every 2 s, but only while isRun is true, between onResume and onPause. Selecting the last title
 * fetches the titles again one second later, and onDestroy cancels the timer.
 */
package com.example.jhuishou.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.example.jhuishou.BaseFragment;
import com.example.jhuishou.LoginActivity;
import com.example.jhuishou.R;
import com.example.jhuishou.adapter.BannerAdapter;
import com.example.jhuishou.adapter.BannerPageAdapter;
import com.example.jhuishou.adapter.BannerTextAdapter;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.kf.AgentWebActivity;
import com.example.jhuishou.model.json.HomeDateModel;
import com.example.jhuishou.model.json.HomeRollTitleModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.DimensionConvert;
import com.example.jhuishou.tools.DoubleClickHelper;
import com.example.jhuishou.tools.WorkManager;
import com.example.jhuishou.ui.card.CardActivity;
import com.example.jhuishou.view.MarqueeTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;

public class HomeFragment extends BaseFragment {
    private ViewPager banner_page;
    private RadioGroup indicator_group;
    private ViewPager2 top_txt_banner;
    private MarqueeTextView home_notice_tv;
    private ImageView home_notice_img;

    /**
     * Set only in a successful home response; the init methods read it, so they may run only after
     * it is assigned.
     */
    private HomeDateModel homeDateModel;
    private LinearLayout rm_ll;
    private BannerTextAdapter bannerTextAdapter;
    /**
     * Shared with bannerTextAdapter. loadTopBanner clears and refills this same list object, then
     * notifies the adapter.
     */
    private ArrayList<String> txtList = new ArrayList<>();
    /**
     * Set by onResume and onPause; the timer keeps firing in the background but moves the banner
     * only while this is true.
     */
    private boolean isRun = false;
    /**
     * One timer per fragment instance. A TimerTask can be scheduled only once, which is why
     * initTopBanner checks before it schedules.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (isRun) {
                // Timer tasks run on the timer's own thread, so the drag is posted to the UI
                // thread.
                getActivity().runOnUiThread(() -> {
                    top_txt_banner.beginFakeDrag();
                    // The drag is a negative third of the banner's height; for example, a height
                    // of 90 px gives a 30 px drag, and endFakeDrag then lets the pager settle.
                    top_txt_banner.fakeDragBy(-top_txt_banner.getHeight() / 3);
                    top_txt_banner.endFakeDrag();
                });
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        isRun = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isRun = false;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        banner_page = view.findViewById(R.id.banner_page);
        indicator_group = view.findViewById(R.id.indicator_group);

        top_txt_banner = view.findViewById(R.id.top_txt_banner);
        top_txt_banner.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // After the last title is shown, the titles are fetched again a second later, and
                // loadTopBanner jumps back to item 0, so the banner loops. With an empty list,
                // size - 1 is -1 and no position matches.
                if (position == txtList.size() - 1) {
                    new Handler().postDelayed(() -> {
                        loadTopBanner();
                    }, 1000);
                }
            }
        });

        rm_ll = view.findViewById(R.id.rm_ll);
        home_notice_tv = view.findViewById(R.id.home_notice_tv);
        home_notice_img = view.findViewById(R.id.home_notice_img);

        DoubleClickHelper.click(view.findViewById(R.id.home_search_tv),
                v -> startActivity(new Intent(getActivity(), SearchActivity.class)));
        DoubleClickHelper.click(view.findViewById(R.id.open_kf),
                v -> startActivity(new Intent(getActivity(), AgentWebActivity.class)));
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only once the view exists, because the response handlers write into the
        // views found in onCreateView.
        loadHomeDate();
    }

    private void loadHomeDate() {
        Map<String, String> map = new HashMap<>();
        map.put("jhs", "home");
        Call<Response<HomeDateModel>> call = NetWorkManager
                .getRequest()
                .getHomeDate(NetWorkManager
                        .getInstance()
                        .getRequestBody(map));
        call.enqueue(new Callback<Response<HomeDateModel>>() {

            @Override
            public void onResponse(Call<Response<HomeDateModel>> call, retrofit2.Response<Response<HomeDateModel>> response) {
                if (getContext() == null) {//页面已移除
                    return;
                }
                // The data is used without a null check on the body or its parts, so the response
                // must carry home data.
                homeDateModel = response.body().getData();
                home_notice_tv.setText(homeDateModel.getHome_notice().getNotice_content());
                // Only the first entry of img_type's data is shown as the notice image.
                HomeDateModel.ImgTypeBean.DataBeanX noticeImg = homeDateModel.getImg_type().getData().get(0);
                Glide.with(getContext())
                        .load(noticeImg.getImg_url())
                        .apply(WorkManager.getInstance().getGlideOpt())
                        .into(home_notice_img);
                // These three run only after homeDateModel is assigned above, since each reads
                // from it.
                initTopBanner();
                initBannerPage();
                initHot();
            }

            @Override
            public void onFailure(Call<Response<HomeDateModel>> call, Throwable t) {
                // On failure only a toast appears; none of the home sections are built.
                Toast.makeText(mActivity, "网络请求失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Eight categories per banner page; the 4-column grid shows them as two rows of four.
     */
    public static final int HOME_ENTRANCE_PAGE_SIZE = 8;

    private void initHot() {
        List<HomeDateModel.HotRecyclingBean.DataBeanXX> list = homeDateModel.getHot_recycling().getData();
        // Rounds up to whole rows; for example, 5 items give 3 rows, with one empty slot in the
        // last row.
        int rows = (list.size() % 2 == 0) ? (list.size() / 2) : (list.size() / 2 + 1);
        for (int i = 0; i < rows; i++) {
            LinearLayout horizontalLl = new LinearLayout(getContext());
            LinearLayout.LayoutParams orientationParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            orientationParams.topMargin = DimensionConvert.dip2px(getContext(), 15);
            horizontalLl.setLayoutParams(orientationParams);
            for (int j = 0; j < 2; j++) {
                int index = i * 2 + j;
                View child = LayoutInflater.from(getContext()).inflate(R.layout.item_rm_ll, null);
                // Width 0 with weight 1 splits each row equally between its two cells; the second
                // cell gets a 10dp left gap.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (j == 1)
                    params.leftMargin = DimensionConvert.dip2px(getContext(), 10);
                child.setLayoutParams(params);
                // For an odd count the spare cell is INVISIBLE rather than removed, so it still
                // takes its half of the width and the last real cell keeps the same width as the
                // others.
                if (index < list.size()) {
                    ((TextView) child.findViewById(R.id.rm_title)).setText(list.get(index).getCard_name());
                    ((TextView) child.findViewById(R.id.rm_info)).setText(list.get(index).getCard_discount());
                    ImageView iv = child.findViewById(R.id.rm_img);
                    Glide.with(getContext())
                            .load(list.get(index).getImg_url())
                            .apply(WorkManager.getInstance().getGlideOpt())
                            .into(iv);
                } else {
                    child.setVisibility(View.INVISIBLE);
                }
                // Logged-in users open CardActivity with FROM_HOT and this item's card code;
                // anyone else is sent to LoginActivity.
                DoubleClickHelper.click(child, view -> {
                    if (WorkManager.getInstance().isLogin()) {
                        Intent intent = new Intent(getContext(), CardActivity.class);
                        intent.putExtra(CardActivity.FROM_KEY, CardActivity.FROM_HOT);
                        intent.putExtra("card_code", list.get(index).getCard_code());
                        startActivity(intent);
                    } else
                        startActivity(new Intent(getContext(), LoginActivity.class));
                });
                horizontalLl.addView(child);
            }
            // Rows are added to rm_ll without clearing it first.
            rm_ll.addView(horizontalLl);
        }
    }

    private void initTopBanner() {
        // A TimerTask cannot be scheduled twice, so scheduling happens only on the first call. The
        // first drag runs after 1.5 s, then every 2 s.
        if (bannerTextAdapter == null)//视图重建时定时任务已在运行
            timer.schedule(task, 1500, 2000);
        // Each call builds a new adapter over the same txtList.
        bannerTextAdapter = new BannerTextAdapter(txtList);
        top_txt_banner.setAdapter(bannerTextAdapter);
        // Swiping by the user is off, so only the timer's fake drags move the banner.
        top_txt_banner.setUserInputEnabled(false);
        loadTopBanner();
    }

    private void loadTopBanner() {
        Map<String, String> map = new HashMap<>();
        map.put("jhs", "home_roll_titles");
        Call<Response<HomeRollTitleModel>> call = NetWorkManager
                .getRequest()
                .getHomeRollTitle(NetWorkManager
                        .getInstance()
                        .getRequestBody(map));
        call.enqueue(new Callback<Response<HomeRollTitleModel>>() {

            @Override
            public void onResponse(Call<Response<HomeRollTitleModel>> call, retrofit2.Response<Response<HomeRollTitleModel>> response) {
                // The list is refilled in place and the banner jumps to item 0 before the adapter
                // is notified.
                txtList.clear();
                txtList.addAll(response.body().getData().getRoll_titles());
                top_txt_banner.setCurrentItem(0);
                bannerTextAdapter.notifyDataSetChanged();
            }

            // A failed fetch leaves the current titles in place.
            @Override
            public void onFailure(Call<Response<HomeRollTitleModel>> call, Throwable t) {

            }
        });
    }

    private void initBannerPage() {
        int bannerNum = homeDateModel.getCard_class().getData().size();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Rounds up to whole pages; for example, 10 categories give ceil(1.25) = 2 pages, and the
        // second page holds 2.
        int pageSize = (int) Math.ceil(bannerNum * 1.0 / HOME_ENTRANCE_PAGE_SIZE);
        List<View> pageViews = new ArrayList<>();
        for (int i = 0; i < pageSize; i++) {
            RecyclerView rv = (RecyclerView) inflater.inflate(R.layout.item_banner_page, banner_page, false);
            rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
            rv.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            // Each page's adapter gets the whole category list, its page index i and the page
            // size. A tap passes the category's id to callback.selectCardClass.
            rv.setAdapter(new BannerAdapter(homeDateModel.getCard_class().getData(), i, HOME_ENTRANCE_PAGE_SIZE, new OnRccItemClickListener<HomeDateModel.CardClassBean.DataBean>() {
                @Override
                public void onItemClick(int position, HomeDateModel.CardClassBean.DataBean itemData) {
                    callback.selectCardClass(itemData.getId());
                }
            }));
            // One indicator is added per page, so indicator index and page position match in
            // onPageSelected.
            indicator_group.addView(getIndicator(i));
            pageViews.add(rv);
        }
        BannerPageAdapter adapter = new BannerPageAdapter(pageViews);
        banner_page.setAdapter(adapter);
        banner_page.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Checking the button for the new page makes the RadioGroup uncheck the others.
            @Override
            public void onPageSelected(int position) {
                ((RadioButton) indicator_group.getChildAt(position)).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private RadioButton getIndicator(int index) {
        RadioButton rb = new RadioButton(getContext());
        // Each indicator is a 15dp by 3dp bar, and every bar except the first gets a 10dp left
        // gap.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DimensionConvert.dip2px(getContext(), 15), DimensionConvert.dip2px(getContext(), 3));
        if (index != 0)
            params.leftMargin = DimensionConvert.dip2px(getContext(), 10);
        rb.setLayoutParams(params);
        rb.setBackgroundResource(R.drawable.indicator_selector);
        // With the radio button drawable removed, only the selector background shows the checked
        // state.
        rb.setButtonDrawable(null);
        rb.setTag(index);
        // The index is also used as the view id, so each indicator in the group has its own id.
        rb.setId(index);
        // The first indicator starts checked to match the pager's first page.
        rb.setChecked(index == 0);
        return rb;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling ends the timer's thread, and a cancelled Timer accepts no more tasks.
        timer.cancel();
    }
}
