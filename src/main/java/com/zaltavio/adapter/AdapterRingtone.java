/*
 * Shows ringtones as image-and-title items from the list passed in. Binding reads title and small
 * image by position. It keeps no context and no click listener, so selection must be handled
 * outside this adapter.
 */
package com.zaltavio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaltavio.R;

import com.zaltavio.items.ItemRingtone;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Home screen's horizontal ringtone row (image and title). Taps are handled by FragmentHome
 * through a RecyclerItemClickListener, so there is no listener here.
 */
public class AdapterRingtone extends RecyclerView.Adapter<AdapterRingtone.MyViewHolder> {
    /**
     * The caller's list, read live on every bind and count.
     */
    private ArrayList<ItemRingtone> arrayList;

    /**
     * Only the list is kept; the context argument is not stored.
     */
    public AdapterRingtone(Context context, ArrayList<ItemRingtone> arrayList) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_ringtone, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.textView_title.setText(arrayList.get(position).getTitle());

        // A recycled holder's earlier Picasso request is cancelled by this call, and the
        // placeholder covers the gap until the small image loads.
        Picasso.get()
                .load(arrayList.get(position).getImageSmall())
                .placeholder(R.drawable.placeholder_small)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        // Any change to the caller's list must be followed by a notify call for the count and rows
        // to agree.
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView_title;

        MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_home_ring);
            textView_title = itemView.findViewById(R.id.tv_home_ring_title);
        }
    }
}
