/*
 * Robolectric tests of the home screen that MainActivity shows, run against ContentServer, plus
 * static helpers that SearchTest and TabsTest import. home() builds the activity, waits until the
 * wallpaper list gets an adapter or a toast appears, and then runs the queued main-thread work, so
 * callers see either loaded lists or an error toast. next() follows the last intent a screen
 * started and builds that activity, tap() sends a real touch, and str() reads string resources.
 * The tests cover the newest items of each kind, the no-network, no-server and empty-video cases,
 * the "more" buttons, and taps that open detail and share screens.
 */
package com.zaltavio.fundrive;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.zaltavio.AppTestBase;
import com.zaltavio.items.ItemRingtone;
import com.zaltavio.stubs.ContentServer;
import com.zaltavio.utils.ClickableViewPager;
import com.zaltavio.utils.Constant;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

    static MainActivity home() throws Exception {
        // Clears earlier toasts so the wait below, and the asserts after home() returns, see only
        // toasts from this build; a toast left from an earlier call would end the wait at once.
        ShadowToast.reset();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_home_wallpaper);
        // The condition covers both outcomes, an adapter on success or a toast on failure, so the
        // error-path tests return here as well.
        waitFor(() -> rv.getAdapter() != null || ShadowToast.getLatestToast() != null);
        // Runs work posted to the main looper, such as list updates, so the views show the loaded
        // data before the caller asserts on them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Builds the activity the given one started last. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once; a second call with no new start gives null and fails at
        // getComponent.
        Intent i = shadowOf(from).getNextStartedActivity();
        // The class is resolved from the intent's component so the caller gets the real activity
        // type, and the activity is built with that same intent so extras such as "pos" reach it.
        Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * A down and an up event 50 ms apart at one point, in v's own coordinates, which is well below
     * the long-press timeout; the idle then runs the handlers the tap posted.
     */
    static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startShowsNewestOfEachKind() throws Exception {
        MainActivity a = home();
        // ContentServer's home answer sorts each kind by numeric id, highest first, and keeps the
        // first five, so these are the five highest wallpaper ids.
        assertEquals("20,18,17,15,14", FragmentHome.arrayList_wallpaper.stream().map(w -> w.getId()).collect(Collectors.joining(",")));
        List<String> rings = texts(a.findViewById(R.id.rv_home_ringtone));
        // Only the first three row texts are compared.
        assertEquals(List.of("Retro Chime", "Violin Solo", "Night Crickets"), rings.subList(0, 3));
        ClickableViewPager vp = a.findViewById(R.id.vp_home_video);
        // The pager holds one page per video in the home answer, which is capped at five.
        assertEquals(5, vp.getAdapter().getCount());
        assertTrue(texts(vp).contains("Baby Laughs"));
        // Index 4 is the fifth-newest video, the last page.
        assertEquals("Harbour Boats", FragmentHome.arrayList_videos.get(4).getTitle());
    }

    @Test
    public void homeErrorPaths() throws Exception {
        // The current network info is saved so it can be restored for the later parts of this
        // test.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = home();
        assertEquals(str(R.string.net_not_conn), ShadowToast.getTextOfLatestToast());
        // Gives delayed work time to post and then runs it; the list must still have no adapter
        // afterwards, so no load starts after the offline toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) a.findViewById(R.id.rv_home_wallpaper)).getAdapter());
        assertTrue(FragmentHome.arrayList_wallpaper.isEmpty());

        shadowOf(cm).setActiveNetworkInfo(net);
        // With the network back but the server stopped, the request fails to connect, and the
        // screen should show the server_no_conn toast instead.
        ContentServer.stop();
        a = home();
        assertEquals(str(R.string.server_no_conn), ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) a.findViewById(R.id.rv_home_wallpaper)).getAdapter());

        // Copies the default data with an empty "video" array and restarts the server on it;
        // start() stops the running server first, so the home answer then has an empty
        // latest_video list.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/content.json").toPath())));
        File f = File.createTempFile("content", ".json");
        Files.write(f.toPath(), data.put("video", new JSONArray()).toString().getBytes());
        ContentServer.start(f.getPath());
        a = home();
        // An empty kind is not an error: no toast appears, the video empty label replaces the
        // pager, and the other kinds load as usual.
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_recent_empty_video).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.vp_home_video).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_recent_empty_wall).getVisibility());
        assertEquals(5, FragmentHome.arrayList_ringtone.size());
    }

    @Test
    public void moreButtonsOpenTabScreens() throws Exception {
        MainActivity a = home();
        // Parallel arrays: button i must open a TabsActivity whose first fragment has the class
        // pages[i].
        int[] buttons = {R.id.button_more_wall, R.id.button_more_ring, R.id.button_more_video};
        Class<?>[] pages = {FragmentLatestWall.class, FragmentLatestRing.class, FragmentLatestVideo.class};
        for (int i = 0; i < 3; i++) {
            a.findViewById(buttons[i]).performClick();
            TabsActivity t = (TabsActivity) next(a);
            // Each tab screen has two pages, latest and popular.
            assertEquals(2, t.viewPager.getAdapter().getCount());
            assertEquals(pages[i], t.getSupportFragmentManager().getFragments().get(0).getClass());
        }
    }

    @Test
    public void homeTapsOpenDetailAndShare() throws Exception {
        MainActivity a = home();
        RecyclerView rv = a.findViewById(R.id.rv_home_ringtone);
        View row = rv.getChildAt(1);
        // The tap goes to the RecyclerView at the centre of its second row, as a finger would, and
        // is not a performClick on the row view.
        tap(rv, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        Activity d = next(a);
        // pos is the tapped row's index.
        assertEquals(1, d.getIntent().getIntExtra("pos", -1));
        // The detail screen reads from this shared list, which holds the five newest ringtone ids
        // in home order; pos 1 picks id 18, "Violin Solo".
        assertEquals("19,18,16,14,13", Constant.arrayList_ring.stream().map(ItemRingtone::getId).collect(Collectors.joining(",")));
        assertTrue(texts(d.findViewById(android.R.id.content)).contains("Violin Solo"));

        ClickableViewPager vp = a.findViewById(R.id.vp_home_video);
        // Jumps to page 1 without the smooth-scroll animation; in newest-first order that page is
        // video id 18, "City Lights Tour".
        vp.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        tap(vp, vp.getWidth() / 2f, 10);
        d = next(a);
        assertEquals(DetailVideos.class, d.getClass());
        assertTrue(texts(d.findViewById(android.R.id.content)).contains("City Lights Tour"));

        // Searches the pager's children by their text, because a ViewPager keeps nearby pages as
        // children and their child index need not match the page index.
        View share = null;
        for (int i = 0; i < vp.getChildCount(); i++)
            if (texts(vp.getChildAt(i)).contains("City Lights Tour")) share = vp.getChildAt(i).findViewById(R.id.ll_home_video_share);
        // Subtracting the window positions gives the share view's offset inside the pager; adding
        // 5 puts the tap just inside its top-left corner.
        int[] p = new int[2], q = new int[2];
        vp.getLocationInWindow(p);
        share.getLocationInWindow(q);
        tap(vp, q[0] - p[0] + 5, q[1] - p[1] + 5);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // ContentServer builds each video_url as BASE + "videos/" + id + ".mp4", so id 18 gives
        // videos/18.mp4.
        assertTrue(text, text.contains("City Lights Tour") && text.contains(ContentServer.BASE + "videos/18.mp4"));
        // The share tap must start only the chooser, not the detail screen as well.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
