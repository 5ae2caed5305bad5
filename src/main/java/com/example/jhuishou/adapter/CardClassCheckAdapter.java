/*
 * Binds a list of CardChildModel items into rows that show the class name, and hands a tapped
 * row's position and model to the listener supplied by the caller. The constructor keeps the
 * caller's list reference, so later edits to that list appear only after the adapter is notified.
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
import com.example.jhuishou.model.json.CardChildModel;

import java.util.List;

public class CardClassCheckAdapter extends RecyclerView.Adapter<CardClassCheckAdapter.ViewHolder> {
    private List<CardChildModel> list;
    private OnRccItemClickListener<CardChildModel> listener;

    public CardClassCheckAdapter(List<CardChildModel> list, OnRccItemClickListener<CardChildModel> listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_class_check, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CardChildModel model = list.get(position);
        holder.name.setText(model.getClassName());
        // A rebound holder gets a fresh click listener that replaces the old one, so a recycled
        // row reports the model it now shows and not the one it showed before.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(position, model));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binding a row does not repeat the view search.
            name = itemView.findViewById(R.id.item_card_class_name);
        }
    }
}
