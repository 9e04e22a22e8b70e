/*
 * Shows wallpapers as small images only, bound by position from the caller's list. There is no
 * listener, so taps are handled, if at all, outside this adapter.
 */
package com.zaltavio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.zaltavio.R;

import com.zaltavio.items.ItemWallpaper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Home screen's horizontal wallpaper row; each item shows only the small image and has no click
 * handling.
 */
public class AdapterWallpaper extends RecyclerView.Adapter<AdapterWallpaper.MyViewHolder> {
    /**
     * Held by reference; the adapter reads it live.
     */
    private ArrayList<ItemWallpaper> arrayList;

    /**
     * The context argument is accepted but not kept.
     */
    public AdapterWallpaper(Context context, ArrayList<ItemWallpaper> arrayList) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_wallpaper, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Picasso cancels any earlier load on this recycled ImageView, so rows do not flash a
        // previous wallpaper.
        Picasso.get()
                .load(arrayList.get(position).getImageSmall())
                .placeholder(R.drawable.placeholder_small)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        MyViewHolder(View itemView) {
            super(itemView);

            // Only one view per item, looked up once when the holder is created.
            imageView = itemView.findViewById(R.id.iv_home_wall);
        }
    }
}
