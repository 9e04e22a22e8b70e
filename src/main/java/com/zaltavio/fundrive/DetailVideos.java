/*
 * Sets up the toolbar, then reads one ItemVideos from the shared Constant.arrayList_video at the
 * intent's "pos" index. It shows that video's large image, title, view count and duration. The
 * play image sends the video's URL out in an ACTION_VIEW intent. The list must be filled before
 * launch, as the video adapter does.
 */
package com.zaltavio.fundrive;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.items.ItemVideos;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.Methods;
import com.squareup.picasso.Picasso;

/**
 * Shows the video at the "pos" extra of Constant.arrayList_video; the play button hands its URL
 * to whatever app views it.
 */
public class DetailVideos extends AppCompatActivity {

    Toolbar toolbar;
    ImageView imageView, imageView_play;
    TextView textView_title, textView_views, textView_duration;
    Methods methods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_videos);

        methods = new Methods(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_video_detail);
        setSupportActionBar(toolbar);
        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.video));
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        imageView = (ImageView) findViewById(R.id.iv_video_details);
        imageView_play = (ImageView) findViewById(R.id.iv_video_play);
        textView_title = (TextView) findViewById(R.id.tv_video_details_title);
        textView_views = (TextView) findViewById(R.id.tv_video_details_views);
        textView_duration = (TextView) findViewById(R.id.tv_video_details_duration);

        // Defaults to index 0 without a "pos" extra. The shared list must already hold an entry at
        // the index used. Final, so the click listener below can capture it.
        final ItemVideos item = Constant.arrayList_video.get(getIntent().getIntExtra("pos", 0));

        // The long placeholder shows until the large image arrives.
        Picasso.get().load(item.getImageBig())
                .placeholder(R.drawable.placeholder_long)
                .into(imageView);
        textView_title.setText(item.getTitle());
        textView_views.setText(getString(R.string.views_count, item.getTotalViews()));
        textView_duration.setText(item.getDuration());

        imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uri.parse does no validation; the system picks the app that views the URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key; the call still falls through to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
