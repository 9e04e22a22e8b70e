/*
 * Callbacks for a home-feed load that reports one status string with separate wallpaper, video and
 * ringtone lists.
 */
package com.zaltavio.interfaces;

import com.zaltavio.items.ItemRingtone;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.items.ItemWallpaper;

import java.util.ArrayList;

public interface HomeListener {
    /**
     * Takes no data; it only signals that a load has begun.
     */
    void onStart();

    /**
     * success is "1" when the whole feed parsed, "0" otherwise.
     */
    void onEnd(String success, ArrayList<ItemWallpaper> arrayListWallpaper, ArrayList<ItemVideos> arrayListVideos,
               ArrayList<ItemRingtone> arrayListRingtone);
}
