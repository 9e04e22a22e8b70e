package com.zaltavio.fundrive;

import android.support.v4.app.Fragment;

/**
 * Latest and popular videos in two tabs.
 */
public class VideosActivity extends TabsActivity {

    @Override
    Fragment getPage(int position) {
        // The same fragment class backs both tabs; position 0 is latest, 1 popular.
        return new FragmentLatestVideo().newInstance(position);
    }

    @Override
    int getTitleId() {
        return R.string.videos;
    }
}
