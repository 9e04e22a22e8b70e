/*
 * Fills a vertical list with video rows showing a thumbnail, title, duration and view count. A tap
 * goes through Methods.showInterAd with the holder's current position. The interAdListener
 * callback then copies this adapter's list into the shared Constant.arrayList_video and starts
 * DetailVideos with that position under "pos". DetailVideos reads the item back from that shared
 * list, so the copy must come before the launch.
 */
package com.zaltavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaltavio.R;

import com.zaltavio.fundrive.DetailVideos;
import com.zaltavio.interfaces.InterAdListener;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.Methods;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Vertical video list; a row tap goes through the interstitial step and then opens DetailVideos
 * at that row.
 */
public class AdapterLatestVideo extends RecyclerView.Adapter<AdapterLatestVideo.MyViewHolder> {
    private Context context;
    /**
     * Kept by reference; later changes to the caller's list show up in binding and in the list
     * copied at tap time.
     */
    private ArrayList<ItemVideos> arrayList;
    private Methods methods;

    public AdapterLatestVideo(Context context, ArrayList<ItemVideos> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // interAdListener is a field initialiser, so it is set before this body runs and Methods
        // never receives null here.
        methods = new Methods(context, interAdListener);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_video, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {
        ItemVideos item = arrayList.get(position);
        holder.textView_title.setText(item.getTitle());
        holder.textView_duration.setText(item.getDuration());
        holder.textView_views.setText(context.getString(R.string.views_count, item.getTotalViews()));

        // Picasso replaces any pending load on a recycled ImageView, so a reused row does not end
        // up with an older item's thumbnail. The placeholder shows until the new image arrives.
        Picasso.get()
                .load(item.getImageSmall())
                .placeholder(R.drawable.placeholder_small)
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is taken at tap time from the holder, which may differ from the
                // position it was bound at.
                methods.showInterAd(holder.getAdapterPosition(), "");
            }
        });
    }

    InterAdListener interAdListener = new InterAdListener() {
        @Override
        public void onClick(int position, String type) {
            // DetailVideos reads its list from this shared static list, so it is refilled with the
            // items shown here before launch.
            Constant.arrayList_video.clear();
            // After the clear and copy, index N of Constant.arrayList_video is row N here. For
            // example, tapping row 2 lets DetailVideos load get(2) and show the same video.
            Constant.arrayList_video.addAll(arrayList);
            Intent intent = new Intent(context, DetailVideos.class);
            // DetailVideos reads "pos" with a default of 0.
            intent.putExtra("pos", position);
            context.startActivity(intent);
        }
    };

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView_title, textView_duration, textView_views;

        MyViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.iv_latest_video);
            textView_title = itemView.findViewById(R.id.tv_latest_video_title);
            textView_duration = itemView.findViewById(R.id.tv_latest_video_duration);
            textView_views = itemView.findViewById(R.id.tv_latest_video_views);
        }
    }
}
