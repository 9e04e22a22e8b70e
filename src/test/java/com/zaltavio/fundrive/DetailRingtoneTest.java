/*
 * Drives the ringtone detail screen end to end against the test content server: each test opens it
 * from a tapped row of the latest list, or from a push, then checks what it shows, its player,
 * favourites, rating, downloads and sharing through the screen's own views, the favourites
 * database and values read back from the server. The detail controller is kept so each test's
 * screen is torn down afterwards.
 */
package com.zaltavio.fundrive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.DatabaseUtils;
import android.net.*;
import android.os.*;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.*;

import com.zaltavio.AppTestBase;
import com.zaltavio.utils.*;

import java.io.File;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DetailRingtoneTest extends AppTestBase {

    /** Opens a list screen's latest tab, taps a row (or a view in it), gives the intent started. */
    static Intent tapRow(Class<? extends TabsActivity> screen, int row, int viewId) throws Exception {
        // setup() takes the list screen through create, start and resume, so its first page of
        // data is requested.
        TabsActivity list = Robolectric.buildActivity(screen).setup().get();
        RecyclerView[] rv = new RecyclerView[1]; // the first found is the latest tab's
        // Rows load over HTTP on background threads, so this polls until the row's view holder is
        // laid out.
        waitFor(() -> (rv[0] = list.findViewById(R.id.rv_latest_wall)) != null && rv[0].findViewHolderForAdapterPosition(row) != null);
        View item = rv[0].findViewHolderForAdapterPosition(row).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        // Returns and consumes the intent the tap started; the detail screen is then built from it
        // separately.
        return shadowOf(list).getNextStartedActivity();
    }

    private ActivityController<DetailRingtone> detail;

    private DetailRingtone show(Intent intent) {
        return (detail = Robolectric.buildActivity(DetailRingtone.class, intent).setup()).get();
    }

    /** Left open, its pager breaks on a later test's shared list. */
    @After
    public void leave() {
        if (detail != null) detail.pause().stop().destroy();
    }

    /** Latest ringtones: 19 Retro Chime (180 views), 18 Violin Solo (260), 16 Night Crickets (12), ... */
    private DetailRingtone open(int row) throws Exception {
        return show(tapRow(RingtoneActivity.class, row, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static float stars(Activity a) {
        return ((RatingBar) a.findViewById(R.id.rating_ring_details)).getRating();
    }

    private static String server(String id, String field) throws Exception {
        JSONArray all = new JSONObject(JsonUtils.getJSONString(Constant.URL_LATEST_RINGTONE)).getJSONArray("FUNDRIVE_APP");
        // The loop has no bound: an id missing from the latest list ends in a JSONException once
        // the index passes the end.
        for (int i = 0; ; i++) if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i).getString(field);
    }

    private static String storedViews(Context c, String id) {
        // stringForQuery throws when no row matches, so the ringtone must already be a favourite.
        return DatabaseUtils.stringForQuery(new DBHelper(c).getReadableDatabase(), "select views from ringtone where id=?", new String[]{id});
    }

    private static void phone(String state) {
        // Sends the broadcast a phone call produces; idling the main looper lets receivers act
        // before the next assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheTappedRingtone() throws Exception {
        DetailRingtone a = open(1);
        // Row 1 is Violin Solo; the fields run title, category, uploader, download count and tags.
        assertEquals("Violin Solo Classic Mira Holt 40 classic,violin", text(a, R.id.tv_title) + " " + text(a, R.id.tv_ring_details_cat)
                + " " + text(a, R.id.tv_ring_details_uploadby) + " " + text(a, R.id.tv_ring_details_downloads) + " " + text(a, R.id.tv_ring_details_tags));
        assertEquals(4.5f, stars(a), 0.01);
    }

    @Test
    public void pageChangeShowsThatRingtoneAndCountsItsView() throws Exception {
        DetailRingtone a = open(0);
        ((ViewPager) a.findViewById(R.id.viewPager_ring_details)).setCurrentItem(2);
        // Jumping from page 0 to 2 made Night Crickets current; its 12 views become 13 once the
        // background count returns.
        assertEquals("Night Crickets", text(a, R.id.tv_title));
        waitFor(() -> Constant.arrayList_ring.get(2).getTotalViews().equals("13"));
        assertEquals("13", server("16", "total_views"));
    }

    @Test
    public void swipingThroughKeepsOnlyTheLivePages() throws Exception {
        ViewPager pager = open(0).findViewById(R.id.viewPager_ring_details);
        for (int i = 1; i < pager.getAdapter().getCount(); i++) pager.setCurrentItem(i);
        assertEquals(4, pager.getChildCount()); // the last page and its neighbour, each an image and its layout
    }

    @Test
    public void playFollowsCallsAndTheUserAndIsReleasedOnClose() throws Exception {
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; here
        // 22000 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("http://localhost:8765/ringtones/18.mp3")), new ShadowMediaPlayer.MediaInfo(22000, 0));
        DetailRingtone a = open(1);
        a.findViewById(R.id.iv_play_ring).performClick();
        // Polls because playback may start after the click has returned.
        waitFor(() -> a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.pause_orange, image(a, R.id.iv_play_ring));
        phone(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(a.mediaPlayer.isPlaying());
        phone(TelephonyManager.EXTRA_STATE_IDLE);
        // The call ending resumes playback, because the pause came from the call.
        assertTrue(a.mediaPlayer.isPlaying());
        a.findViewById(R.id.iv_play_ring).performClick();
        assertFalse(a.mediaPlayer.isPlaying());
        assertEquals(R.drawable.play_orange, image(a, R.id.iv_play_ring));
        phone(TelephonyManager.EXTRA_STATE_IDLE); // the call ending does not undo the user's pause
        assertFalse(a.mediaPlayer.isPlaying());
        // Starts playback again so that closing is checked on a playing player.
        a.findViewById(R.id.iv_play_ring).performClick();
        detail.pause().stop().destroy();
        // Cleared so leave() does not destroy the screen a second time.
        detail = null;
        // END is the state a released player reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.mediaPlayer).getState());
        // After destroy, run must no longer be queued, so nothing the player posted outlives the
        // screen.
        assertFalse(a.seekHandler.hasCallbacks(a.run));
    }

    @Test
    public void favouriteOnAndOff() throws Exception {
        DetailRingtone a = open(1);
        DBHelper db = new DBHelper(a);
        a.findViewById(R.id.ll_fav).performClick();
        assertEquals(R.mipmap.heart_red_round_hover, image(a, R.id.iv_ring_fav));
        assertTrue(db.isFav("18", "ring"));
        a.findViewById(R.id.ll_fav).performClick();
        assertEquals(R.mipmap.heart_red_round, image(a, R.id.iv_ring_fav));
        assertFalse(db.isFav("18", "ring"));
    }

    private static void rate(Activity a, String device, float stars) throws Exception {
        // A different ANDROID_ID per call makes each rating come from a separate device.
        Settings.Secure.putString(a.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        a.findViewById(R.id.ll_rating).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RatingBar) d.findViewById(R.id.rating_wall)).setRating(stars);
        d.findViewById(R.id.button_submit_rating_wall).performClick();
        // Polls until the screen has closed the dialog.
        waitFor(() -> !d.isShowing());
    }

    @Test
    public void ratingShowsServerAverageAndOncePerDevice() throws Exception {
        DetailRingtone a = open(1);
        rate(a, "phone-a", 2);
        rate(a, "phone-b", 5);
        assertEquals(a.getString(R.string.rating_submit), ShadowToast.getTextOfLatestToast());
        // 3.5 is the mean of the two submitted ratings, (2 + 5) / 2, shown in place of the 4.5
        // seen on opening.
        assertEquals(3.5f, stars(a), 0.01);
        rate(a, "phone-b", 1);
        assertEquals(a.getString(R.string.already_rated), ShadowToast.getTextOfLatestToast());
    }

    /** Legacy external storage, as a target-28 app has (Robolectric models only scoped storage). */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real request is returned so calls on it can keep chaining.
         */
        @RealObject DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves subPath under the public directory of dirType, as on a device with legacy
            // storage.
            setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void downloadQueuesAndCountsUnlessFileIsThere() throws Exception {
        DetailRingtone a = open(1);
        a.findViewById(R.id.ll_download).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals("http://localhost:8765/ringtones/18.mp3", shadowOf(downloads.getRequest(0)).getUri().toString());
        // The count shown goes from 40 to 41 once the server has counted the download.
        waitFor(() -> text(a, R.id.tv_ring_details_downloads).equals("41"));
        assertEquals("41", server("18", "total_download"));

        // Creating the file where a download would land makes the next tap find it.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "FunDrive/Ringtone/Violin Solo.mp3").createNewFile());
        a.findViewById(R.id.ll_download).performClick();
        assertEquals(a.getString(R.string.already_downloaded), ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void shareOpensChooserWithTheRingtone() throws Exception {
        DetailRingtone a = open(1);
        a.findViewById(R.id.ll_share).performClick();
        // The share intent is started only after background work, so this polls for it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Violin Solo - "));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached stream is a non-empty PNG file named for ringtone 18.
        assertTrue(image.getPath().endsWith("/ringtone18.png") && new File(image.getPath()).length() > 0);
    }

    @Test
    public void pushOpensThePushedRingtone() throws Exception {
        Constant.pushRingtoneID = "4"; // Summer Rain, rate_avg blank on the server
        // No list is tapped: the push extra makes the screen fetch the ringtone named by
        // pushRingtoneID.
        DetailRingtone a = show(new Intent().putExtra("push", true));
        waitFor(() -> text(a, R.id.tv_title).equals("Summer Rain"));
        assertEquals(0f, stars(a), 0.01);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager_ring_details)).getAdapter().getCount());
    }

    @Test
    public void lateViewCountIsStoredForTheRingtoneItWasCountedFor() throws Exception {
        DetailRingtone a = open(0); // Retro Chime (19)
        ViewPager pager = a.findViewById(R.id.viewPager_ring_details);
        // Makes Retro Chime a favourite, stored with its 180 views.
        a.findViewById(R.id.ll_fav).performClick();
        pager.setCurrentItem(1); // Violin Solo (18): its view is counted now
        // The heart follows the current page: Violin Solo is not a favourite yet.
        assertEquals(R.mipmap.heart_red_round, image(a, R.id.iv_ring_fav));
        // Stores Violin Solo with 260 views before the answer to its view count arrives.
        a.findViewById(R.id.ll_fav).performClick();
        // With no active network, the next page change sends no count.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pager.setCurrentItem(0); // offline, so uncounted; 18's answer comes after
        assertEquals(R.mipmap.heart_red_round_hover, image(a, R.id.iv_ring_fav));
        waitFor(() -> Constant.arrayList_ring.get(1).getTotalViews().equals("261"));
        // The late answer updates the row of the ringtone it was counted for, 260 to 261, although
        // Retro Chime is now showing.
        assertEquals("261", storedViews(a, "18"));
        assertEquals("180", storedViews(a, "19"));
    }
}
