/*
 * Pages through video items in a ViewPager, each page showing the video's big thumbnail, title and
 * view count, plus a share row that passes the item's thumbnail, title and URL to
 * Methods.shareVideo. Pages are inflated on demand in instantiateItem, which returns the page View
 * as its key object, and removed in destroyItem, so isViewFromObject only needs to compare the
 * two.
 */
package com.zaltavio.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zaltavio.R;

import com.zaltavio.items.ItemVideos;
import com.zaltavio.utils.Methods;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterVideoPager extends PagerAdapter {

    private ArrayList<ItemVideos> arrayList;
    private LayoutInflater inflater;
    private Methods methods;
    private Context context;

    public AdapterVideoPager(Context context, ArrayList<ItemVideos> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        methods = new Methods(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Not attached on inflate because the page is added to the container explicitly before
        // returning.
        View listPager = inflater.inflate(R.layout.viewpager_home_video, container, false);

        final RoundedImageView imageView = listPager.findViewById(R.id.iv_home_video);
        final TextView textView_title = listPager.findViewById(R.id.tv_home_video_title);
        TextView textView_viewer = listPager.findViewById(R.id.tv_home_views_videos);
        LinearLayout linearLayout = listPager.findViewById(R.id.ll_home_video_share);

        textView_title.setText(arrayList.get(position).getTitle());
        textView_viewer.setText(arrayList.get(position).getTotalViews());

        // A blank or whitespace-only thumbnail URL falls back to the app icon, because Picasso
        // rejects an empty path.
        if (!arrayList.get(position).getImageBig().trim().isEmpty()) {
            Picasso.get()
                    .load(arrayList.get(position).getImageBig())
                    .placeholder(R.mipmap.app_icon)
                    .into(imageView);
        } else {
            Picasso.get()
                    .load(R.mipmap.app_icon)
                    .into(imageView);
        }

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured from instantiateItem selects the item whose image, title
                // and URL are shared.
                methods.shareVideo(position, arrayList.get(position).getImageBig(),
                        arrayList.get(position).getTitle(), arrayList.get(position).getUrl());
            }
        });

        // The page must be in the container before it is returned; destroyItem later removes this
        // same View.
        container.addView(listPager, 0);
        return listPager;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
        container.removeView((View) view);
    }
}
