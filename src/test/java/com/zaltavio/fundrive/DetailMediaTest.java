/*
 * Checks that the wallpaper and video detail screens open on the item tapped in their list screen,
 * using tapRow from the ringtone tests to produce the starting intent.
 */
package com.zaltavio.fundrive;

import static com.zaltavio.fundrive.DetailRingtoneTest.tapRow;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.zaltavio.AppTestBase;
import com.zaltavio.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DetailMediaTest extends AppTestBase {

    @Test
    public void wallpaperOpensAtTheTappedTile() throws Exception {
        // Taps the image inside the fourth row rather than the row itself.
        ActivityController<DetailWallpaper> c = Robolectric.buildActivity(DetailWallpaper.class,
                tapRow(WallpaperActivity.class, 3, R.id.iv_latest_wall)).setup();
        assertEquals(3, ((ViewPager) c.get().findViewById(R.id.viewPager_wall_details)).getCurrentItem());
        assertEquals("15", Constant.arrayList_wall.get(3).getId()); // latest: 20, 18, 17, 15, ...
        c.pause().stop().destroy(); // its pager follows a shared list
    }

    @Test
    public void videoShowsTheTappedVideoAndPlaysItsUrl() throws Exception {
        // Passing 0 taps the whole third row.
        DetailVideos a = Robolectric.buildActivity(DetailVideos.class, tapRow(VideosActivity.class, 2, 0)).setup().get();
        // The list holds every non-empty visible text in layout order.
        assertEquals(asList("Video", "Snowy Peaks", "35 views", "2:05"), texts(a.findViewById(android.R.id.content)));
        a.findViewById(R.id.iv_video_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The play button hands the video's URL on the test content server to another activity
        // instead of playing it in place.
        assertEquals("http://localhost:8765/videos/16.mp4", play.getDataString());
    }
}
