/*
 * Renders a list of card category names and highlights one of them. The highlighted index is held
 * in selected: it starts at the constructor value and moves when a row is tapped or when
 * setSelectPosition is called from outside. A tap first moves the highlight and then reports the
 * position and bean to the listener.
 */
package com.example.jhuishou.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.R;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.model.json.CardClassModel;

import java.util.List;

public class CardTypeAdapter extends RecyclerView.Adapter<CardTypeAdapter.ViewHolder> {
    private List<CardClassModel.ListBean> list;
    private OnRccItemClickListener<CardClassModel.ListBean> listener;
    /**
     * Index into list of the highlighted row; a value outside 0 to size-1 highlights no row.
     */
    private int selected;

    public CardTypeAdapter(List<CardClassModel.ListBean> list, OnRccItemClickListener<CardClassModel.ListBean> listener, int selected) {
        this.list = list;
        this.listener = listener;
        this.selected = selected;
    }

    public void setSelectPosition(int position) {
        selected = position;
        // Every row is rebound so the old highlight is cleared and the new one drawn; for example,
        // moving from 0 to 3 redraws both rows.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CardClassModel.ListBean bean = list.get(position);
        holder.name.setText(bean.getName());
        // Both branches set a colour because a recycled holder keeps whatever colour its previous
        // binding gave it.
        if (position == selected) {
            holder.name.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.card_class_check));
        } else {
            holder.name.setTextColor(Color.parseColor("#333333"));
        }
        holder.itemView.setOnClickListener(v -> {
            setSelectPosition(position);
            listener.onItemClick(position, bean);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.item_card_type_name);
        }
    }
}
