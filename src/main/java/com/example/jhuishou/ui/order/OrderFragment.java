/*
 * Shows the user's orders in a paged, pull-to-refresh list split into three tabs keyed "all",
 * "success" and "error". The key in operate selects one list in dataMap and one page cursor in
 * pageMap. The radio group, the swipe refresh, the scroll-to-end listener and onResume each change
 * those entries and then call loadData. loadData posts a page request and appends the reply to the
 * list of the tab it was made for. initView creates both maps, so it must run before any of these
 * handlers fire.
 */
package com.example.jhuishou.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jhuishou.BaseFragment;
import com.example.jhuishou.R;
import com.example.jhuishou.adapter.OrderListAdapter;
import com.example.jhuishou.model.PageModel;
import com.example.jhuishou.model.json.OrderListModel;
import com.example.jhuishou.net.NetWorkManager;
import com.example.jhuishou.net.Response;
import com.example.jhuishou.tools.WorkManager;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;

public class OrderFragment extends BaseFragment {
    /**
     * Key of the visible tab. It indexes both maps and is sent as the state parameter, so it must
     * be one of the three keys put in initView.
     */
    private String operate = "all";
    RecyclerView order_list;
    private RadioGroup order_type_group;
    private OrderListAdapter orderListAdapter;
    /**
     * Paging for each tab: the current page p, the page size row and the server's total count,
     * which decides whether more pages can be loaded.
     */
    private HashMap<String, PageModel> pageMap;
    /**
     * Rows already fetched for each tab. Each list grows page by page until a refresh or onResume
     * clears it.
     */
    private HashMap<String, ArrayList<OrderListModel.ListBean>> dataMap;
    private SwipeRefreshLayout refresh_layout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order, container, false);
        order_list = view.findViewById(R.id.order_list);
        return view;
    }
    /**
     * Shows the selected tab's list. If that list is empty, a first-page request is started, and
     * its rows are later appended to this same list object in the map and redrawn through
     * notifyDataSetChanged.
     */
    private void changeData() {
        if (dataMap.get(operate).size() < 1) {
            loadData();
        }
        orderListAdapter.refreshData(dataMap.get(operate));
    }
    @Override
    public void onResume() {
        super.onResume();
        // AccountSettingsActivity sets this flag after logout or account deletion. Every tab is
        // then reset to page 1 with no rows, and "all" is reloaded, so rows fetched earlier are
        // dropped.
        if ( WorkManager.getInstance().isHasNewOrder() ) {
            WorkManager.getInstance().setHasNewOrder(false);
            order_type_group.check(R.id.rbtn_order_all);
            operate = "all";
            for ( String key :  pageMap.keySet() ) {
                pageMap.get(key).setP(1);
                dataMap.get(key).clear();
            }
            // Notifying before loadData empties the list on screen at once, instead of leaving the
            // old rows visible until the reply arrives.
            orderListAdapter.notifyDataSetChanged();
            loadData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View rootView) {
        order_type_group = rootView.findViewById(R.id.order_type_group);
        // Any other id leaves operate unchanged, and changeData still runs for the current key.
        order_type_group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if ( checkedId== R.id.rbtn_order_all ){
                operate = "all";
            }
            if (checkedId == R.id.rbtn_order_success) {
                operate = "success";
            }
            if (checkedId == R.id.rbtn_order_failed) {
                operate = "error";
            }
            changeData();
        });


        refresh_layout = rootView.findViewById(R.id.refresh_layout);
        refresh_layout.setEnabled( true );
        // Pull-to-refresh restarts only the visible tab: page 1, an empty list, then a fresh
        // request. The spinner is stopped by loadData's reply or failure.
        refresh_layout.setOnRefreshListener(() -> {
            pageMap.get(operate).setP(1);
            dataMap.get(operate).clear();
            orderListAdapter.notifyDataSetChanged();
            loadData();
        });

        // The listeners above read these maps only when they fire, so creating the maps here is
        // enough. Every handler calls get without a null check, so all three keys must be present.
        dataMap = new HashMap<>();
        dataMap.put("all", new ArrayList<>() );
        dataMap.put("success", new ArrayList<>() );
        dataMap.put("error", new ArrayList<>() );

        pageMap = new HashMap<>();
        pageMap.put( "all", new PageModel() );
        pageMap.put( "success", new PageModel() );
        pageMap.put( "error", new PageModel() );
        final LinearLayoutManager manager = new LinearLayoutManager(getContext());
        order_list.setLayoutManager(manager);
        // The adapter starts on the "all" list. Tapping a row opens OrderInfoActivity with that
        // order's id as the "id" extra.
        orderListAdapter = new OrderListAdapter( dataMap.get(operate), (position, bean) -> {
            Intent intent = new Intent(mActivity, OrderInfoActivity.class);
            intent.putExtra("id", bean.getId());
            startActivity(intent);
        });
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable( getActivity().getDrawable( R.drawable.card_divider_shape ) );


        order_list.setAdapter(orderListAdapter);
        order_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads the next page once scrolling stops with the last row fully visible and
                // fewer rows held than the server total. Example: total 25 and 10 rows held; the
                // last fully visible index is 9, which equals 10 - 1, and 10 < 25, so p goes from
                // 1 to 2 and page 2 is requested.
                if (newState==RecyclerView.SCROLL_STATE_IDLE){

                    int lastVisibleItemPosition = manager.findLastCompletelyVisibleItemPosition();
                    int totalItemCount = manager.getItemCount();

                    if (lastVisibleItemPosition == totalItemCount - 1 && totalItemCount < pageMap.get(operate).getTotal() ) {
                        pageMap.get(operate).setP( pageMap.get(operate).getP()+1 );
                        loadData();
                    }

                }

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        loadData();
    }

    private void loadData(){

        HashMap<String, String> params = new HashMap<>();
        params.put("jhs", "sel_order");
        params.put("p", pageMap.get(operate).getP() +"");
        params.put("row", pageMap.get(operate).getRow() +"");
        params.put("state", operate);
        String state = operate;//请求所属的订单类型，返回时可能已切换

        NetWorkManager.getRequest().selOrder( NetWorkManager.getInstance().getRequestBody(params) ).enqueue(new Callback<Response<OrderListModel>>() {
            @Override
            public void onResponse(Call<Response<OrderListModel>> call, retrofit2.Response<Response<OrderListModel>> response) {
                // On code 200 the page's rows go to the list of the captured state rather than the
                // current operate. The server count is stored as the total that the scroll check
                // compares against.
                if ( "200".equals( response.body().getCode() )) {

                    refresh_layout.setRefreshing(false);
                    dataMap.get(state).addAll( response.body().getData().getList() );
                    pageMap.get(state).setTotal( response.body().getData().getCount() );
                    orderListAdapter.notifyDataSetChanged();
                }

                // Code 203 adds no rows, but it still stops the spinner and redraws the list.
                if ( "203".equals( response.body().getCode() )) {

                    refresh_layout.setRefreshing(false);
                    orderListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<Response<OrderListModel>> call, Throwable t) {
                // A failed request only stops the spinner. No rows or totals change.
                refresh_layout.setRefreshing(false);

            }
        });

    }


}
