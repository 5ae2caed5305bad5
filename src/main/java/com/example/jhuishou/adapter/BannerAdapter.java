/*
 * Shows one page of card categories out of a shared full list. Each adapter instance is fixed to a
 * page number and page size and maps its local positions onto that slice. Items load their image
 * with Glide using shared options from WorkManager, and clicks report the item's index in the full
 * list.
 */
package com.example.jhuishou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.jhuishou.R;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.model.json.HomeDateModel;
import com.example.jhuishou.tools.WorkManager;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.ViewHolder> {
    /**
     * Full list for all pages, not just this page; this adapter only reads from it.
     */
    private List<HomeDateModel.CardClassBean.DataBean> list;
    private int page;
    private int pageSize;
    private OnRccItemClickListener<HomeDateModel.CardClassBean.DataBean> listener;

    public BannerAdapter(List<HomeDateModel.CardClassBean.DataBean> list, int page, int pageSize,
                         OnRccItemClickListener<HomeDateModel.CardClassBean.DataBean> listener) {
        this.list = list;
        this.page = page;
        this.pageSize = pageSize;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Local position is offset by the page start: with page 2 and pageSize 8, position 3 reads
        // list index 19, and that index, not the position, goes to the listener.
        final int index = page * pageSize + position;
        final HomeDateModel.CardClassBean.DataBean bean = list.get(index);
        holder.name.setText(bean.getName());
        Glide.with(holder.itemView.getContext())
                .load(bean.getImg_url())
                .apply(WorkManager.getInstance().getGlideOpt())
                .into(holder.icon);
        holder.itemView.setOnClickListener(v -> listener.onItemClick(index, bean));
    }

    @Override
    public int getItemCount() {
        // Item count is the page end clipped to the list size, minus the page start. With 10 items
        // and pageSize 8, page 0 gives min(10, 8) - 0 = 8 and page 1 gives min(10, 16) - 8 = 2.
        return Math.min(list.size(), (page + 1) * pageSize) - page * pageSize;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_banner_img);
            name = itemView.findViewById(R.id.item_banner_name);
        }
    }
}
