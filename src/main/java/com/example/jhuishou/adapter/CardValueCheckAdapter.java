/*
 * Lists card face values with their recycling price and an optional status marker, and passes the
 * tapped row's position and model to the listener. Value and status are compared as strings, so
 * the model fields are read as text.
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
import com.example.jhuishou.model.json.CardValueCheckModel;

import java.util.List;

public class CardValueCheckAdapter extends RecyclerView.Adapter<CardValueCheckAdapter.ViewHolder> {
    private List<CardValueCheckModel> list;
    private OnRccItemClickListener<CardValueCheckModel> listener;

    public CardValueCheckAdapter(List<CardValueCheckModel> list, OnRccItemClickListener<CardValueCheckModel> listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_value, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CardValueCheckModel model = list.get(position);
        // A card_value of exactly "0" shows a fixed label instead of an amount; any other value,
        // for example "100", is shown with the yuan suffix as "100元".
        if ("0".equals(model.getCard_value())) {
            holder.value.setText("自定义");
        } else {
            holder.value.setText(model.getCard_value() + "元");
        }
        // The price is appended as received, with no formatting or rounding.
        holder.price.setText("回收价" + model.getRecycling_price());
        // Only a status of exactly "2" shows the marker; null or any other value hides it, and
        // GONE also frees the marker's layout space.
        if ("2".equals(model.getStatus())) {
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position, model));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView value;
        TextView price;
        TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            value = itemView.findViewById(R.id.item_card_value_tv);
            price = itemView.findViewById(R.id.item_card_value_price);
            status = itemView.findViewById(R.id.item_card_value_status);
        }
    }
}
