/*
 * Shows a swipeable pager of large wallpapers taken from the shared Constant.arrayList_wall. The
 * pager opens at the "pos" extra. Pages are plain ImageViews, built when the pager asks for them
 * and removed when it drops them. The shared list is read live by the adapter for both count and
 * images, so it must be filled before launch.
 */
package com.zaltavio.fundrive;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltavio.utils.Constant;
import com.zaltavio.utils.Methods;
import com.squareup.picasso.Picasso;

/**
 * Swipes through the large images of Constant.arrayList_wall, opened at the "pos" extra.
 */
public class DetailWallpaper extends AppCompatActivity {

    Toolbar toolbar;
    ViewPager viewPager;
    Methods methods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_wallpaper);

        methods = new Methods(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.wallpaper));
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        viewPager = (ViewPager) findViewById(R.id.viewPager_wall_details);
        // The adapter must be attached before setCurrentItem, or there is no page to move to.
        viewPager.setAdapter(new ImagePagerAdapter());
        // Missing "pos" opens the first wallpaper.
        viewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Read on every call rather than cached, so the page count follows the shared list.
            return Constant.arrayList_wall.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new ImageView per page, sized to fill the pager when added below.
            ImageView img = new ImageView(container.getContext());
            Picasso.get().load(Constant.arrayList_wall.get(position).getImageBig())
                    .placeholder(R.drawable.placeholder_long)
                    .into(img);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The same object that isViewFromObject compares and destroyItem removes.
            return img;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes only the view; the shared list is left untouched.
            container.removeView((View) object);
        }
    }
}
