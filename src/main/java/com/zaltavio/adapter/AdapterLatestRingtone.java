/*
 * Fills a vertical list with ringtone rows showing title, category, duration, views and downloads.
 * A row tap hands the holder's current position to Methods.showInterAd. When Methods calls back
 * through interAdListener, the callback copies this adapter's whole list into the shared
 * Constant.arrayList_ring and starts DetailRingtone with the same position. The tapped index and
 * the shared list therefore always refer to the same items.
 */
package com.zaltavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zaltavio.R;

import com.zaltavio.fundrive.DetailRingtone;
import com.zaltavio.interfaces.InterAdListener;
import com.zaltavio.items.ItemRingtone;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.Methods;

import java.util.ArrayList;

/**
 * Vertical ringtone list; a row tap goes through the interstitial step and then opens
 * DetailRingtone at that row.
 */
public class AdapterLatestRingtone extends RecyclerView.Adapter<AdapterLatestRingtone.MyViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy. Rows and the list handed to the detail screen reflect
     * whatever it holds when they are read.
     */
    private ArrayList<ItemRingtone> arrayList;
    private Methods methods;

    public AdapterLatestRingtone(Context context, ArrayList<ItemRingtone> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Instance field initialisers run before the constructor body, so interAdListener,
        // declared further down, is already set when it is passed to Methods here.
        methods = new Methods(context, interAdListener);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_ringtone, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        ItemRingtone item = arrayList.get(position);
        holder.textView_title.setText(item.getTitle());
        holder.textView_cat.setText(item.getCname());
        holder.textView_duration.setText(item.getDuration());
        // views_count and downloads_count are format strings that take the count text as their
        // argument.
        holder.textView_views.setText(context.getString(R.string.views_count, item.getTotalViews()));
        holder.textView_downloads.setText(context.getString(R.string.downloads_count, item.getTotalDownload()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at tap time rather than the bound position, because
                // the holder may have moved since it was bound. The empty type string comes back
                // unused to onClick.
                methods.showInterAd(holder.getAdapterPosition(), "");
            }
        });
    }

    /**
     * Runs only after Methods finishes its interstitial step, with the position given to
     * showInterAd.
     */
    InterAdListener interAdListener = new InterAdListener() {
        @Override
        public void onClick(int position, String type) {
            // DetailRingtone reads its list from this shared static list, so it is refilled with
            // the items shown here before launch.
            Constant.arrayList_ring.clear();
            // Clearing first keeps indexes aligned. With five rows, a tap on the fourth passes 3,
            // and Constant.arrayList_ring.get(3) is then that same ringtone.
            Constant.arrayList_ring.addAll(arrayList);
            Intent intent = new Intent(context, DetailRingtone.class);
            // The detail screen reads this "pos" key, defaulting to 0 when it is absent.
            intent.putExtra("pos", position);
            context.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        // Read from the live list, so it stays correct only if the caller notifies the adapter
        // after changing it.
        return arrayList.size();
    }

    /**
     * Looks up the five text views once per holder, so binding only sets their text.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_title, textView_cat, textView_duration, textView_views, textView_downloads;

        MyViewHolder(View itemView) {
            super(itemView);

            textView_title = itemView.findViewById(R.id.tv_latest_ring_title);
            textView_cat = itemView.findViewById(R.id.tv_latest_ring_cat);
            textView_duration = itemView.findViewById(R.id.tv_latest_ring_duration);
            textView_views = itemView.findViewById(R.id.tv_latest_ring_views);
            textView_downloads = itemView.findViewById(R.id.tv_latest_ring_downloads);
        }
    }
}
