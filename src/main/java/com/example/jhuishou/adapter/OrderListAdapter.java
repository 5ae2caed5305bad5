/*
 * Displays order rows with the card name, face value, recycling price, state text and add time,
 * and forwards a tapped row to the listener. refreshData swaps the backing list reference and
 * redraws every row.
 */
package com.example.jhuishou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.R;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.model.json.OrderListModel;

import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {
    private List<OrderListModel.ListBean> list;
    private OnRccItemClickListener<OrderListModel.ListBean> listener;

    public OrderListAdapter(List<OrderListModel.ListBean> list, OnRccItemClickListener<OrderListModel.ListBean> listener) {
        this.list = list;
        this.listener = listener;
    }

    /**
     * Replaces the list instead of merging into it; the new list must be non-null because
     * getItemCount and onBindViewHolder read it directly.
     */
    public void refreshData(List<OrderListModel.ListBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final OrderListModel.ListBean bean = list.get(position);
        holder.name.setText(bean.getCard_name());
        // Face value and price are shown with their labels and the yuan suffix; for example, a
        // face of 100 renders as "面值：100元". State and time are shown as received.
        holder.face.setText("面值：" + bean.getForm_face() + "元");
        holder.price.setText("回收价：" + bean.getRecycling_price() + "元");
        holder.state.setText(bean.getState_text());
        holder.time.setText(bean.getAdd_time());
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position, bean));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView face;
        TextView price;
        TextView state;
        TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_order_name);
            face = itemView.findViewById(R.id.item_order_face);
            price = itemView.findViewById(R.id.item_order_price);
            state = itemView.findViewById(R.id.item_order_state);
            time = itemView.findViewById(R.id.item_order_time);
        }
    }
}
