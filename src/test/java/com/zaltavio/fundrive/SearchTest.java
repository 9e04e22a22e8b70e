/*
 * Robolectric tests of the wallpaper, ringtone and video search screens. check() reaches a tab
 * screen through TabsTest.tabs and submits "nature" in its action-bar SearchView. That query opens
 * a search activity, where check() then runs further queries. ContentServer answers a search with
 * the items whose tags or title contain the query, ignoring case, newest first. The last test
 * closes each search screen while its load is still held back, and the dialog must close with it.
 */
package com.zaltavio.fundrive;

import static com.zaltavio.fundrive.HomeTest.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.zaltavio.AppTestBase;
import com.zaltavio.utils.Constant;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends AppTestBase {

    /** Submits a query in the activity's search action view and waits for the list it loads. */
    static void search(Activity a, String q, int list) throws Exception {
        // Pending main-thread work runs first so the options menu and the search action view exist
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        ((SearchView) shadowOf(a).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery(q, true);
        // Passing 0 means the query starts another screen and loads no list here, so there is
        // nothing to wait for.
        if (list == 0) return;
        RecyclerView rv = a.findViewById(list);
        // The wait ends only when a different adapter object is set, so each search must install a
        // new adapter; an adapter updated in place would make this wait time out.
        Object old = rv.getAdapter();
        waitFor(() -> rv.getAdapter() != old);
    }

    static <T extends Activity> void check(int button, int list, int empty, Function<T, List<String>> shown,
                                           String nature, String q2, String second) throws Exception {
        // Both tab fragments belong to the same TabsActivity, so the first one gives it.
        Activity tabs = TabsTest.tabs(button)[0].getActivity();
        search(tabs, "nature", 0);
        // next() returns an Activity; the cast to the caller's type T is unchecked.
        @SuppressWarnings("unchecked") T s = (T) next(tabs);
        RecyclerView rv = s.findViewById(list);
        waitFor(() -> rv.getAdapter() != null);
        // For wallpapers the matches are by tags alone, since they have no title; "20,15,12,8,3,1"
        // is in descending id order, as the server sorts results.
        assertEquals(nature, String.join(",", shown.apply(s)));
        assertEquals(View.VISIBLE, rv.getVisibility());
        search(s, q2, list);
        // None of "Parrot Talks", "Dancing Dog" or "Cat vs Box" contains "pets", so these videos
        // match through their tags.
        assertEquals(second, String.join(",", shown.apply(s)));
        // "zzz" matches nothing: the list is hidden and the empty label shown; the "nature" query
        // after it must hide the label again.
        search(s, "zzz", list);
        assertEquals(View.GONE, rv.getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(empty).getVisibility());
        search(s, "nature", list);
        assertEquals(View.GONE, s.findViewById(empty).getVisibility());
    }

    @Test
    public void wallpaperSearch() throws Exception {
        SearchTest.<SearchWallActivity>check(R.id.button_more_wall, R.id.rv_cat_wall, R.id.tv_cat_wall,
                s -> s.arrayList_wall.stream().map(w -> w.getId()).collect(Collectors.toList()),
                "20,15,12,8,3,1", "city", "18,14,10,2");
    }

    @Test
    public void ringtoneSearch() throws Exception {
        SearchTest.<SearchRingtoneActivity>check(R.id.button_more_ring, R.id.rv_cat_ring, R.id.tv_cat_ringwall,
                s -> s.arrayList.stream().map(w -> w.getTitle()).collect(Collectors.toList()),
                "Night Crickets,Ocean Waves,Summer Rain,Morning Birds", "wake up", "Digital Alarm");
    }

    @Test
    public void videoSearch() throws Exception {
        SearchTest.<SearchVideoActivity>check(R.id.button_more_video, R.id.rv_cat_videos, R.id.tv_cat_videos,
                s -> s.arrayList.stream().map(w -> w.getTitle()).collect(Collectors.toList()),
                "Snowy Peaks,Desert Sunset,Waterfall Timelapse,Forest Walk", "pets", "Parrot Talks,Dancing Dog,Cat vs Box");
    }

    @Test
    public void closingWhileSearchingTakesTheDialogDown() throws Exception {
        for (Class<? extends Activity> screen : asList(SearchWallActivity.class, SearchRingtoneActivity.class, SearchVideoActivity.class)) {
            // The query is set before the screen is built; with it, the screen starts searching
            // and shows a loading dialog on creation.
            Constant.search_item = "nature";
            CountDownLatch held = holdBackgroundWork();
            ActivityController<? extends Activity> s = Robolectric.buildActivity(screen).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Closing the screen must dismiss the dialog itself, because the search result has not
            // arrived yet.
            s.pause().stop().destroy();
            assertFalse(loading.isShowing());
            held.countDown();
            // The held search then completes and its result is delivered to a screen that is
            // already destroyed; the test passes only if nothing throws.
            awaitBackgroundWork();
            shadowOf(Looper.getMainLooper()).idle(); // the late result meets a closed screen
        }
    }
}
