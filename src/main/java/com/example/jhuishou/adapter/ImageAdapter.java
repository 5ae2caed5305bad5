/*
 * Shows a list of image tiles. An entry of type 0 draws a fixed add icon from resources, and every
 * other entry loads its URL through Glide with the shared options from WorkManager. A tap reports
 * the item to clickListener and a long press reports it to deleteListener, so the caller decides
 * what each gesture does.
 */
package com.example.jhuishou.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.jhuishou.R;
import com.example.jhuishou.interfaces.OnRccItemClickListener;
import com.example.jhuishou.model.ImageModel;
import com.example.jhuishou.tools.WorkManager;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private List<ImageModel> list;
    private OnRccItemClickListener<ImageModel> clickListener;
    private OnRccItemClickListener<ImageModel> deleteListener;

    public ImageAdapter(List<ImageModel> list, OnRccItemClickListener<ImageModel> clickListener,
                        OnRccItemClickListener<ImageModel> deleteListener) {
        this.list = list;
        this.clickListener = clickListener;
        this.deleteListener = deleteListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ImageModel model = list.get(position);
        // Choosing on imgType instead of the URL lets a placeholder sit in the same list as real
        // images; for example, in a list holding two photos and one type-0 entry, that entry draws
        // the add icon and the other two load their URLs.
        if (model.getImgType() == 0) {
            Glide.with(holder.itemView.getContext())
                    .load(R.mipmap.adding)
                    .apply(WorkManager.getInstance().getGlideOpt())
                    .into(holder.img);
        } else {
            Glide.with(holder.itemView.getContext())
                    .load(model.getImgUrl())
                    .apply(WorkManager.getInstance().getGlideOpt())
                    .into(holder.img);
        }
        holder.itemView.setOnClickListener(v -> clickListener.onItemClick(position, model));
        // Returning true consumes the long press, so the plain click listener does not also fire
        // for the same gesture.
        holder.itemView.setOnLongClickListener(v -> {
            deleteListener.onItemClick(position, model);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.item_image_img);
        }
    }
}
