/*
 * Shows each string of the list as one text row inflated from item_banner_text; the item count is
 * the list size, so the list must be non-null.
 */
package com.example.jhuishou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.jhuishou.R;

import java.util.List;

public class BannerTextAdapter extends RecyclerView.Adapter<BannerTextAdapter.ViewHolder> {
    private List<String> list;

    public BannerTextAdapter(List<String> list) {
        // The list is kept by reference, so later changes by the caller appear only after the
        // adapter is notified.
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_text, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_banner_text);
        }
    }
}
