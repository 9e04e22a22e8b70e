package com.zaltavio.fundrive;

import android.support.v4.app.Fragment;

/**
 * Latest and popular wallpapers in two tabs.
 */
public class WallpaperActivity extends TabsActivity {

    @Override
    Fragment getPage(int position) {
        // The same fragment class backs both tabs; position 0 is latest, 1 popular.
        return new FragmentLatestWall().newInstance(position);
    }

    @Override
    int getTitleId() {
        return R.string.wallpapers;
    }
}
