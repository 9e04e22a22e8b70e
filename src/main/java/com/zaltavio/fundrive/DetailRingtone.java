/*
 * Shows the details of ringtones held in the shared list Constant.arrayList_ring, in a swipeable
 * pager, with playback, favourites, rating, download and share actions. The index pos ties the
 * screen together: page changes update it, and the texts, favourite state, playback and every
 * background request read the list at that index. Network work runs through MyTask, which fetches
 * a URL and then, by a type string, bumps view or download counts, applies a new rating, or
 * replaces the list with one pushed item and then calls init. One MediaPlayer serves all pages:
 * LoadSong resets and prepares it, the prepared listener starts it, and the flags isPlay and
 * isFirstPlay decide what a tap on the play icon does. A phone-state receiver, registered in
 * onCreate and unregistered in onDestroy, pauses and resumes audio around calls.
 */
package com.zaltavio.fundrive;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.interfaces.InterAdListener;
import com.zaltavio.items.ItemRingtone;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.DBHelper;
import com.zaltavio.utils.ExtendedViewPager;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailRingtone extends AppCompatActivity {

    Toolbar toolbar;
    LinearLayout ll_rating, ll_share, ll_download, ll_fav;
    TextView textView_cat, textView_uploadedby, textView_downloads, textView_duration,
            textView_tags, textView_title;
    RatingBar rating;
    ImageView imageView_fav, imageView_play,iv_download_line;
    RelativeLayout rl_cancel_play;
    DBHelper dbHelper;
    CustomPagerAdapter adapter;
    ExtendedViewPager viewPager;
    /**
     * isFav mirrors the database for the item at pos. isPlay is true between play() and pause() or
     * completion. isFirstPlay true means the player holds no prepared source for the current item,
     * so the next tap must load it. isFromPush chooses loadPushData over init.
     */
    Boolean isFav = false, isPlay = false, isFirstPlay = true, isFromPush = false;
    /**
     * Index into Constant.arrayList_ring for the item on screen; it starts from the "pos" extra
     * (default 0) and follows the pager in onPageSelected.
     */
    int pos;
    Handler seekHandler = new Handler();
    /**
     * Re-enters seekUpdation, which reposts this same Runnable, so once started the update loop
     * keeps running until onDestroy removes it.
     */
    Runnable run = new Runnable() {
        public void run() {
            seekUpdation();

        }
    };
    MediaPlayer mediaPlayer;
    /**
     * Kept as a field so MyTask's rating branch can dismiss it after the server replies.
     */
    Dialog dialog;// rating dialog
    Methods methods;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_ringtone);

        // Must stay paired with unregisterReceiver in onDestroy, or the activity's receiver would
        // be leaked.
        registerReceiver(onCallIncome, new IntentFilter("android.intent.action.PHONE_STATE"));

        dbHelper = new DBHelper(this);

        // The download and share buttons pass their type string to methods.showInterAd; when this
        // listener fires, click() dispatches on that string.
        methods = new Methods(this, new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                click(type);
            }
        });
        methods.forceRTLIfSupported(getWindow());
        methods.setStatusColor(getWindow(), toolbar);

        pos = getIntent().getIntExtra("pos", 0);
        isFromPush = getIntent().getBooleanExtra("push", false);

        toolbar = (Toolbar) findViewById(R.id.toolbar_ring_detail);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.ringtone));
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));

        viewPager = (ExtendedViewPager) findViewById(R.id.viewPager_ring_details);
        // The player's listeners touch rl_cancel_play and imageView_play only when they fire,
        // which is after the view lookups below have run.
        initMediaPLayer();

        rl_cancel_play = (RelativeLayout) findViewById(R.id.rl_loading);
        ll_download = (LinearLayout) findViewById(R.id.ll_download);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);
        ll_fav = (LinearLayout) findViewById(R.id.ll_fav);
        textView_cat = (TextView) findViewById(R.id.tv_ring_details_cat);
        textView_uploadedby = (TextView) findViewById(R.id.tv_ring_details_uploadby);
        textView_downloads = (TextView) findViewById(R.id.tv_ring_details_downloads);
        textView_tags = (TextView) findViewById(R.id.tv_ring_details_tags);
        textView_title = (TextView) findViewById(R.id.tv_title);
        textView_duration = (TextView) findViewById(R.id.tv_duration_ring);
        imageView_fav = (ImageView) findViewById(R.id.iv_ring_fav);
        imageView_play = (ImageView) findViewById(R.id.iv_play_ring);
        iv_download_line = (ImageView) findViewById(R.id.iv_download_line);
        rating = (RatingBar) findViewById(R.id.rating_ring_details);

        adapter = new CustomPagerAdapter(this);

        // On the push path the list is filled asynchronously, and init runs later from MyTask's
        // "push" branch; with no network neither runs and the screen stays empty.
        if (!isFromPush) {
            init();
        } else {
            loadPushData();
        }


        if (Constant.isRingtoneDownload){
            ll_download.setVisibility(View.VISIBLE);
            iv_download_line.setVisibility(View.VISIBLE);
        }else {
            ll_download.setVisibility(View.GONE);
            iv_download_line.setVisibility(View.GONE);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                try {
                    pos = position;
                    loadViewed(position);
                    setTexts();

                    isFav = dbHelper.isFav(Constant.arrayList_ring.get(pos).getId(), "ring");
                    setFavImage();

                    isFirstPlay = true;
                    isPlay = false;
                    hideShowBuffer(false);
                    textView_duration.setText(Constant.arrayList_ring.get(pos).getDuration());
                    imageView_play.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));

                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // button actions
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methods.showInterAd(0, "download");
            }
        });

        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methods.showInterAd(0, "share"); // interstitial ad call
            }
        });

        ll_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRateDialog();
            }
        });

        ll_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between adding and removing the current item, then redraws the heart
                // from the updated flag.
                if (!isFav) {
                    dbHelper.addFavRing(Constant.arrayList_ring.get(pos));
                    isFav = true;
                    Toast.makeText(DetailRingtone.this, getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.removeFav(Constant.arrayList_ring.get(pos).getId(), "ringtone");
                    isFav = false;
                    Toast.makeText(DetailRingtone.this, getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }

                setFavImage();

            }
        });

        imageView_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Three cases: first tap on an item prepares it via playAudio, a later tap while
                // paused resumes, and a tap while playing pauses.
                if (!isPlay) {
                    if (isFirstPlay) playAudio();
                    else play();
                } else {
                    pause();
                }

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a non-empty list and pos in range; otherwise the exception is caught and the views
     * stay unfilled. The adapter is set before setCurrentItem so the pager has pages to move to.
     */
    private void init() {
        try {
            isFav = dbHelper.isFav(Constant.arrayList_ring.get(pos).getId(), "ring");
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(pos);
            textView_duration.setText(Constant.arrayList_ring.get(pos).getDuration());
            setFavImage();
            setTexts();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The average rating arrives as a string and is parsed for the bar, so "3.5" shows three and a
     * half stars; a non-numeric value throws to the caller.
     */
    private void setTexts() {
        textView_cat.setText(Constant.arrayList_ring.get(pos).getCname());
        textView_downloads.setText(Constant.arrayList_ring.get(pos).getTotalDownload());
        textView_uploadedby.setText(Constant.arrayList_ring.get(pos).getUserName());
        textView_tags.setText(Constant.arrayList_ring.get(pos).getTags());
        rating.setRating(Float.parseFloat(Constant.arrayList_ring.get(pos).getRateAvg()));
        textView_title.setText(Constant.arrayList_ring.get(pos).getTitle());
    }

    /**
     * The position argument is "0" because the push branch replaces the list with the single
     * fetched item.
     */
    private void loadPushData() {
        if (methods.isNetworkAvailable()) {
            MyTask loadData = new MyTask();
            loadData.execute(Constant.URL_RINGTONE_SINGLE + Constant.pushRingtoneID, "0", "push");
        }

    }

    /**
     * The position travels with the task as a string, so onPostExecute updates the item that was
     * viewed even if the user has swiped on since.
     */
    private void loadViewed(int position) {
        if (methods.isNetworkAvailable()) {
            MyTask loadData = new MyTask();
            loadData.execute(Constant.URL_RINGTONE_SINGLE + Constant.arrayList_ring.get(position).getId(), String.valueOf(position), "views");
        }

    }


    /**
     * Called as soon as a download is queued, so the count rises whether or not the file finishes.
     */
    private void loadDownloaded(int position) {
        if (methods.isNetworkAvailable()) {
            MyTask loadData = new MyTask();
            loadData.execute(Constant.URL_RINGTONE_DOWNLOADS + Constant.arrayList_ring.get(position).getId(), String.valueOf(position), "downloads");
        }
    }


    /**
     * The query carries the item id, the rating and the device's ANDROID_ID; a 4-star choice is
     * sent as "rate=4.0", since String.valueOf on a float keeps one decimal.
     */
    private void loadRating(int position, float rate) {

        String android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (methods.isNetworkAvailable()) {
            MyTask loadData = new MyTask();
            loadData.execute(Constant.URL_RATING_1 + Constant.arrayList_ring.get(position).getId() + "&post_type=ringtone&rate=" + String.valueOf(rate) + "&device_id=" + android_id, String.valueOf(position), "rating");
        }
    }


    public void setFavImage() {
        if (isFav) imageView_fav.setImageResource(R.mipmap.heart_red_round_hover);
        else imageView_fav.setImageResource(R.mipmap.heart_red_round);
    }

    private void openRateDialog() {

        // Uses the Material light alert theme from API 21 and the default dialog theme below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialog = new Dialog(DetailRingtone.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        else dialog = new Dialog(DetailRingtone.this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_rating);

        final RatingBar ratingBar = (RatingBar) dialog.findViewById(R.id.rating_wall);
        ratingBar.setMax(5);
        ratingBar.setNumStars(5);

        AppCompatButton appCompatButton = (AppCompatButton) dialog.findViewById(R.id.button_submit_rating_wall);
        appCompatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting does not close the dialog here; MyTask's rating branch dismisses it
                // once the request finishes.
                loadRating(pos, ratingBar.getRating());
            }
        });

        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Downloads the current item's audio through the system DownloadManager into a public external
     * folder, unless a file of the same name is already there.
     */
    private void download() {

        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/FunDrive/Ringtone/");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // The file name is the title plus ".mp3", the same name the request below writes to, so a
        // title "Bells" is checked and saved as Bells.mp3 in that folder.
        File file = new File(folder, Constant.arrayList_ring.get(pos).getTitle() + ".mp3");

        if (!file.exists()) {
            String url = Constant.arrayList_ring.get(pos).getUrl();
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDescription(getResources().getString(R.string.downloading) + " - " + Constant.arrayList_ring.get(pos).getTitle());
            request.setTitle(Constant.arrayList_ring.get(pos).getTitle());
            request.allowScanningByMediaScanner();
            // The system notification stays visible after completion so the user can see the
            // finished file.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            request.setDestinationInExternalPublicDir("/FunDrive/Ringtone/", Constant.arrayList_ring.get(pos).getTitle() + ".mp3");
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            manager.enqueue(request);
            loadDownloaded(pos); // to update download counts
        } else {
            Toast.makeText(this, getResources().getString(R.string.already_downloaded), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Prepared fires after LoadSong's prepareAsync: it hides the buffering view, starts playback
     * and starts the elapsed-time loop. Completion puts the flags back to their initial state so
     * the next tap reloads from the URL.
     */
    private void initMediaPLayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                rl_cancel_play.setEnabled(false);
                hideShowBuffer(false);
                play();
                seekUpdation();
                rl_cancel_play.setEnabled(true);
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                isFirstPlay = true;
                isPlay = false;
                imageView_play.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
            }
        });

    }


    /**
     * Preparation runs in LoadSong; playback itself starts from the prepared listener, not here.
     */
    private void playAudio() {
        LoadSong preLoadSong = new LoadSong();
        preLoadSong.execute();
    }

    /**
     * Keeps isPlay and the icon in step with the player; the receiver and onResume rely on isPlay
     * to decide whether to restart audio.
     */
    private void play() {
        isPlay = true;
        mediaPlayer.start();
        imageView_play.setImageDrawable(getResources().getDrawable(R.drawable.pause_orange));
    }

    private void pause() {
        isPlay = false;
        mediaPlayer.pause();
        imageView_play.setImageDrawable(getResources().getDrawable(R.drawable.play_orange));
    }


    /**
     * Shows elapsed time only while audio plays, but always reschedules itself every 500 ms, so
     * the label freezes on pause and resumes updating on start.
     */
    private void seekUpdation() {
        if (mediaPlayer.isPlaying()) {
            int currentPosition = mediaPlayer.getCurrentPosition();
            textView_duration.setText(miliTomin(currentPosition));
        }
        seekHandler.postDelayed(run, 500);
    }

    /**
     * Converts milliseconds to m:ss with whole seconds truncated and minutes unbounded. Example:
     * 75500 ms gives 75 s, the loop removes 60 once, leaving 1 minute and 15 seconds, so "1:15";
     * 9000 ms gives "0:09"; 3725000 ms gives "62:05".
     */
    public static String miliTomin(int millis) {
        int timeInSeconds = millis / 1000;
        int minutes = 0;
        int seconds = 0;
        StringBuilder time = new StringBuilder();
        if (timeInSeconds < 60) {
            seconds = timeInSeconds;
            if (seconds < 10)
                time.append("0:").append("0").append(seconds);
            else time.append("0:").append(seconds);
        } else {
            while (timeInSeconds >= 60) {
                timeInSeconds -= 60;
                minutes++;
            }
            seconds = timeInSeconds;
            if (seconds < 10)
                time.append(minutes).append(":").append("0").append(seconds);
            else time.append(minutes).append(":").append(seconds);
        }
        return time.toString();
    }

    /**
     * The pending Runnable is removed before release so seekUpdation never runs against a released
     * player.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(onCallIncome);
        seekHandler.removeCallbacks(run);
        mediaPlayer.release();
        super.onDestroy();
    }

    private void click(String type) {
        switch (type) {
            case "download":
                download();
                break;

            case "share":
                ShareTask shareTask = new ShareTask(this);
                // Spaces in the big image URL are encoded as %20 before it is fetched.
                shareTask.execute(Constant.arrayList_ring.get(pos).getImageBig().replace(" ", "%20"));
                break;
            default:
                break;
        }
    }

    /**
     * Each page is a bare ImageView added straight to the container plus an inflated layout tagged
     * with that ImageView; both are removed together in destroyItem.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;
        private LayoutInflater mLayoutInflater;

        private CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Reads the shared list live, so after a push load replaces it the pager has exactly
            // one page.
            return Constant.arrayList_ring.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.layout_viewpager_video, container, false);
            ImageView img = new ImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setTag(position);

            // Loads the large image with a placeholder shown until it arrives; both callbacks are
            // empty, so load results are not acted on.
            Picasso.get().load(Constant.arrayList_ring.get(position).getImageBig())
                    .placeholder(R.drawable.placeholder_long)
                    .into(img, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception ex) {
                        }
                    });

            // The image view is the page object returned, so isViewFromObject and destroyItem
            // match on it. The layout is tagged with it, so destroyItem removes that too.
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            itemView.setTag(img);
            container.addView(itemView);
            return img;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the image view itself, then the layout whose tag is that same image view.
            container.removeView((View) object);
            container.removeView(container.findViewWithTag(object));
        }

    }

    /**
     * Downloads the current item's large image, re-encodes it as JPEG into a folder under the
     * app's external cache, and opens a share chooser with text and that file attached. Runs once
     * per share tap; the progress dialog blocks the screen until onPostExecute.
     */
    public class ShareTask extends AsyncTask<String, String, String> {
        Bitmap bmImg = null;
        File file;
        private Context context;
        URL myFileUrl;
        private ProgressDialog pDialog;

        ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
            pDialog.setMessage(DetailRingtone.this.getResources().getString(R.string.please_wait));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                myFileUrl = new URL(args[0]);
                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();
                // The stream is decoded straight into a Bitmap; the connection is closed only
                // after decoding.
                InputStream is = conn.getInputStream();
                bmImg = BitmapFactory.decodeStream(is);
                is.close();
                conn.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                String path = myFileUrl.getPath();
                // The cached file takes the last path segment of the URL, so a path
                // "/upload/abc.png" gives "abc.png", although its contents are always written as
                // JPEG.
                String fileName = path.substring(path.lastIndexOf('/') + 1);
                File cachePath = getExternalCacheDir();

                File folder = null;
                if (cachePath != null)
                    folder = new File(cachePath.getAbsolutePath() + "/FunDrive/" + "Ringtone" + "/");

                folder.mkdirs();
                file = new File(folder, fileName);

                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Quality 100 is the highest JPEG quality the compress call accepts.
                    bmImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/jpeg");

            // The share text is the ringtone title, a promo string, the app name and a store link
            // built from this package name.
            share.putExtra(Intent.EXTRA_TEXT, Constant.arrayList_ring.get(pos).getTitle() + " - " + context.getResources().getString(R.string.get_ringtones) + "\n\n" + context.getString(R.string.app_name) + "http://play.google.com/store/apps/details?id=" + context.getPackageName());
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
            startActivity(Intent.createChooser(share, getResources().getString(R.string.share_ringtone)));
            pDialog.dismiss();

        }
    }

    /**
     * Arguments are [0] the URL, [1] the list position as a string and [2] the request type
     * ("views", "downloads", "rating" or "push"). The background step fetches the JSON and parses
     * it only for rating and push; onPostExecute then applies the result on the main thread.
     */
    private class MyTask extends AsyncTask<String, Void, String> {

        String type = "", rate = "";

        @Override
        protected void onPreExecute() {
            // Only the push path shows the spinner, since that screen has no data until the reply
            // arrives; onPostExecute dismisses it for every type.
            if (isFromPush) progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            String result = JsonUtils.getJSONString(strings[0]);
            type = strings[2];

            if (type.equals("rating") || type.equals("push")) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
                    JSONObject objJson;

                    // Reads the first element of the response array; rate stays "" if parsing
                    // fails or the array is empty.
                    objJson = jsonArray.getJSONObject(0);
                    rate = objJson.getString("rate_avg");

                    if (type.equals("push")) {
                        String id = objJson.getString("id");
                        String cid = objJson.getString("cid");
                        String user_name = objJson.getString("user_name");
                        String category_name = objJson.getString("category_name");
                        String type = objJson.getString("ringtone_type");
                        String title = objJson.getString("ringtone_title");
                        String url = objJson.getString("ringtone_url");
                        String duration = objJson.getString("ringtone_duration");
                        String featured_url = objJson.getString("ringtone_thumbnail_b").replace(" ", "%20");
                        String featured_url_sm = objJson.getString("ringtone_thumbnail_s").replace(" ", "%20");
                        String tags = objJson.getString("tags");

                        // An empty average becomes "0" so setTexts can parse it as a float.
                        if (rate.equals("")) rate = "0";

                        String views = objJson.getString("total_views");
                        String download = objJson.getString("total_download");

                        ItemRingtone objItem = new ItemRingtone(id, cid, category_name, user_name, type, title, url, duration, featured_url, featured_url_sm, tags, rate, views, download);
                        // Replaces the whole shared list with the fetched item, which is why push
                        // requests use position 0.
                        Constant.arrayList_ring.clear();
                        Constant.arrayList_ring.add(objItem);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns the position string unchanged so onPostExecute knows which list entry to
            // update.
            return strings[1];
        }

        @Override
        protected void onPostExecute(String id) {
            super.onPostExecute(id);
            int id_pos = Integer.parseInt(id);
            int curr_count;
            switch (type) {
                // Adds one to the stored count, "41" becoming "42", and persists it; the views
                // count is not shown on screen, so no text is refreshed.
                case "views":
                    curr_count = Integer.parseInt(Constant.arrayList_ring.get(id_pos).getTotalViews());
                    Constant.arrayList_ring.get(id_pos).setTotalViews((curr_count + 1) + "");
                    dbHelper.updateViewRing(Constant.arrayList_ring.get(id_pos).getId(), Constant.arrayList_ring.get(id_pos).getTotalViews(), "views");
                    break;

                case "rating":
                    // A non-empty average updates the item, database and bar; an empty one shows
                    // the already-rated message instead.
                    if (!rate.equals("")) {
                        Constant.arrayList_ring.get(id_pos).setRateAvg(rate);
                        dbHelper.updateViewRing(Constant.arrayList_ring.get(id_pos).getId(), Constant.arrayList_ring.get(id_pos).getRateAvg(), "rate");
                        Toast.makeText(DetailRingtone.this, getResources().getString(R.string.rating_submit), Toast.LENGTH_SHORT).show();
                        rating.setRating(Float.parseFloat(rate));
                    } else {
                        Toast.makeText(DetailRingtone.this, getResources().getString(R.string.already_rated), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                    break;

                case "downloads":
                    // Adds one to the item's download count and stores it, then refreshes the
                    // label from the item at pos.
                    curr_count = Integer.parseInt(Constant.arrayList_ring.get(id_pos).getTotalDownload());
                    Constant.arrayList_ring.get(id_pos).setTotalDownloads((curr_count + 1) + "");
                    dbHelper.updateViewRing(Constant.arrayList_ring.get(id_pos).getId(), Constant.arrayList_ring.get(id_pos).getTotalDownload(), "downloads");

                    textView_downloads.setText(Constant.arrayList_ring.get(pos).getTotalDownload());
                    break;

                case "push":
                    // The list now holds the fetched item, so init fills the pager and texts from
                    // index pos.
                    init();
                    break;

                default:
                    break;
            }

            progressDialog.dismiss();
        }


    }

    /**
     * Resets the player and hands it the current item's URL, then returns at once; prepareAsync
     * finishes in the background and the prepared listener starts playback.
     */
    class LoadSong extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            hideShowBuffer(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                mediaPlayer.reset();
                // Spaces in the audio URL are encoded as %20 so Uri.parse gets a usable address.
                String s = Constant.arrayList_ring.get(pos).getUrl().replace(" ", "%20");
                mediaPlayer.setDataSource(DetailRingtone.this, Uri.parse(s));
                Log.e("url::", s);
                mediaPlayer.prepareAsync();
                // Cleared only after preparation was requested, so later taps resume instead of
                // reloading; if setDataSource throws, it stays true and the next tap tries again.
                isFirstPlay = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);

        }
    }

    BroadcastReceiver onCallIncome = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only while isPlay is true: ringing or off-hook pauses the player and idle
            // restarts it. isPlay itself is left unchanged so playback can pick up again after the
            // call.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (isPlay) {
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    mediaPlayer.pause();
                } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    mediaPlayer.start();
                }
            }

        }
    };

    /**
     * Swaps the play icon with the buffering view, so exactly one of the two is visible at a time.
     */
    private void hideShowBuffer(Boolean show) {
        if (show) {
            rl_cancel_play.setVisibility(View.VISIBLE);
            imageView_play.setVisibility(View.GONE);
        } else {
            imageView_play.setVisibility(View.VISIBLE);
            rl_cancel_play.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // isPlay is not cleared here, which lets onResume restart audio that was playing when the
        // screen was left.
        if (isPlay) mediaPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (isPlay) mediaPlayer.start();
        super.onResume();
    }


}
