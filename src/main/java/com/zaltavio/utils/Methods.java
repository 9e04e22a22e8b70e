/*
 * Helpers bound to one Context: network and screen queries, window styling, the favourite icon,
 * forwarding ad clicks and sharing videos. shareVideo needs a context that can start activities,
 * and the two-argument constructor is the only way to set the listener that showInterAd calls.
 */
package com.zaltavio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.zaltavio.R;

import com.zaltavio.interfaces.InterAdListener;

import java.util.Locale;

public class Methods {

    private Context context;
    private InterAdListener interAdListener;

    public Methods(Context context) {
        this.context = context;
    }

    public Methods(Context context, InterAdListener interAdListener) {
        this.context = context;
        this.interAdListener = interAdListener;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when no network is active, and also when one exists but is not connected.
        return info != null && info.isConnected();
    }

    public int getScreenWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Width in physical pixels of the default display, not density-independent units.
        return metrics.widthPixels;
    }

    /**
     * Colours the status bar; toolbar is unused and may be null.
     */
    public void setStatusColor(Window window, Toolbar toolbar) {
        // The status bar colour can be set from API 21; older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void forceRTLIfSupported(Window window) {
        // RTL is forced only on API 17 and later and only when the default locale writes right to
        // left; otherwise the layout direction is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static void setFavImage(Boolean isFav, ImageView imageView) {
        // isFav is unboxed, so a null value throws; true selects the highlighted heart.
        if (isFav) imageView.setImageResource(R.mipmap.heart_red_round_hover);
        else imageView.setImageResource(R.mipmap.heart_red_round);
    }

    /**
     * Stand-in for the interstitial ad service, which is not part of this build: shows no ad and
     * hands the position and type straight to the listener.
     */
    public void showInterAd(int position, String type) {
        // Throws when the object was built with the one-argument constructor, which leaves the
        // listener null.
        interAdListener.onClick(position, type);
    }

    /**
     * Shares the video's title and link as plain text; position and image are not used.
     */
    public void shareVideo(int position, String image, String title, String url) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // The text is the title, a blank line, then the URL.
        share.putExtra(Intent.EXTRA_TEXT, title + "\n\n" + url);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_video)));
    }
}
