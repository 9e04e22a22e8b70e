/*
 * Robolectric tests of TabsActivity for each kind, opened from a home "more" button, with a latest
 * tab and a popular tab. tabs() places the fragments by their "pos" argument and waits until both
 * lists have adapters. checkTabs, shared by the three kinds, checks both orders and then scrolls
 * the latest list to load a second page and reach the end. ContentServer returns every item in one
 * answer; the first page shows ten, and scrolling adds the remaining two. The wallpaper tests also
 * toggle a favourite in DBHelper, open the detail pager and filter the adapter.
 */
package com.zaltavio.fundrive;

import static com.zaltavio.fundrive.HomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.zaltavio.AppTestBase;
import com.zaltavio.adapter.AdapterLatestWallpaper;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.DBHelper;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabsTest extends AppTestBase {

    /** Opens a tab screen from its home "more" button; returns [latest, popular] once loaded. */
    static Fragment[] tabs(int button) throws Exception {
        MainActivity a = home();
        a.findViewById(button).performClick();
        TabsActivity t = (TabsActivity) next(a);
        Fragment[] f = new Fragment[2];
        // The fragment manager's order is not relied on: "pos" 0 is the latest tab and 1 is the
        // popular tab.
        for (Fragment x : t.getSupportFragmentManager().getFragments()) f[x.getArguments().getInt("pos")] = x;
        // Both tabs use the same layout, so list() finds each one's rv_latest_wall.
        for (Fragment x : f) waitFor(() -> list(x).getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.rv_latest_wall);
    }

    static void checkTabs(int button, Function<Fragment, List<String>> ids, String latest, String popular, String end) throws Exception {
        Fragment[] f = tabs(button);
        // Latest is in descending id order; for wallpapers the first ten of 12 are 20 through 3.
        assertEquals(latest, String.join(",", ids.apply(f[0])));
        // Popular is ContentServer's sort by total_views, most first, with ties going to the
        // higher id; wallpaper 5 has the most views.
        assertEquals(popular, String.join(",", ids.apply(f[1])));
        RecyclerView rv = list(f[0]);
        boolean[] grown = {false};
        // The observer records a notifyDataSetChanged on the adapter, which is how the test learns
        // that the second page has been applied.
        rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() { grown[0] = true; }
        });
        CountDownLatch held = holdBackgroundWork();
        // Scrolling far past the end reaches the last row and triggers the page load while
        // background work is held.
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the page load queues behind
        held.countDown();
        awaitBackgroundWork();
        // Ten rows are still shown right after the background work finishes; the new rows appear
        // only after the notify.
        assertEquals(10, rv.getAdapter().getItemCount()); // the list grows only when the adapter is told
        waitFor(() -> grown[0]);
        // 12 is every item: the first ten plus the two left over.
        assertEquals(12, rv.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        rv.scrollBy(0, 100000);
        shadowOf(Looper.getMainLooper()).idle();
        // A scroll at the end loads nothing more and shows the end toast, and the count stays 12.
        assertEquals(end, ShadowToast.getTextOfLatestToast());
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void wallpaperTabsOrderAndPaging() throws Exception {
        checkTabs(R.id.button_more_wall, f -> ((FragmentLatestWall) f).arrayList_wallpaper.stream().map(w -> w.getId()).collect(Collectors.toList()),
                "20,18,17,15,14,12,10,8,5,3", "5,15,2,8,18,12,1,14,3,20", str(R.string.no_more_data));
    }

    @Test
    public void ringtoneTabsOrderAndPaging() throws Exception {
        checkTabs(R.id.button_more_ring, f -> ((FragmentLatestRing) f).arrayList_ringtone.stream().map(w -> w.getId()).collect(Collectors.toList()),
                "19,18,16,14,13,11,9,7,6,4", "6,14,1,11,18,4,19,7,2,13", str(R.string.no_more_data));
    }

    @Test
    public void videoTabsOrderAndPaging() throws Exception {
        checkTabs(R.id.button_more_video, f -> ((FragmentLatestVideo) f).arrayList_videos.stream().map(w -> w.getId()).collect(Collectors.toList()),
                "19,18,16,15,14,13,9,7,6,4", "3,15,7,18,4,13,6,14,19,1", "No more data");
    }

    @Test
    public void wallpaperFavouriteToggle() throws Exception {
        // In latest order, row index 2 is wallpaper id 17 (20, 18, 17).
        RecyclerView rv = list(tabs(R.id.button_more_wall)[0]);
        ImageView heart = rv.getChildAt(2).findViewById(R.id.iv_fav_latest_wall);
        DBHelper db = new DBHelper(rv.getContext());
        // The plain heart means id 17 is not a favourite yet; a click stores it under type "wall",
        // switches to the hover icon and shows the added_fav toast.
        assertEquals(R.mipmap.heart_red_round, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertTrue(db.isFav("17", "wall"));
        assertEquals(R.mipmap.heart_red_round_hover, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(str(R.string.added_fav), ShadowToast.getTextOfLatestToast());
        // Rebinding every row and reading the heart again checks that the bound icon matches the
        // stored favourite and not only the click.
        rv.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        heart = rv.getChildAt(2).findViewById(R.id.iv_fav_latest_wall);
        assertEquals(R.mipmap.heart_red_round_hover, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // A second click removes the favourite and restores the plain icon.
        heart.performClick();
        assertFalse(db.isFav("17", "wall"));
        assertEquals(R.mipmap.heart_red_round, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(str(R.string.removed_fav), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wallpaperTapAndFilter() throws Exception {
        RecyclerView rv = list(tabs(R.id.button_more_wall)[0]);
        // Row 3 is id 15, so the detail pager opens at item 3 of the shared wallpaper list.
        rv.getChildAt(3).findViewById(R.id.iv_latest_wall).performClick();
        DetailWallpaper d = (DetailWallpaper) next((Activity) rv.getContext());
        assertEquals(3, d.viewPager.getCurrentItem());
        assertEquals("15", Constant.arrayList_wall.get(3).getId());

        AdapterLatestWallpaper ad = (AdapterLatestWallpaper) rv.getAdapter();
        // Adapter filtering runs off the main thread, so each result is awaited. The server's
        // "city" search gives 18,14,10,2, but the adapter filters only the ten loaded rows, so id
        // 2 is missing.
        ad.getFilter().filter("City");
        waitFor(() -> ad.getItemCount() == 3);
        assertEquals("18,14,10", ad.getID(0) + "," + ad.getID(1) + "," + ad.getID(2));
        ad.getFilter().filter("nature");
        // "nature" matches 20,15,12,8,3,1 on the server; five of those are in the loaded ten.
        waitFor(() -> ad.getItemCount() == 5);
        ad.getFilter().filter("");
        waitFor(() -> ad.getItemCount() == 10);
        // An empty filter restores all ten rows, and index 5 is id 12 again (20,18,17,15,14,12).
        assertEquals("12", ad.getID(5));
    }
}
