/*
 * Downloads a home feed from the URL given as the first execute argument and parses latest
 * wallpapers, videos and ringtones into three lists. onPreExecute calls homeListener.onStart on
 * the main thread, doInBackground fetches and parses off it, and onPostExecute passes a "1" or "0"
 * status and the three lists to homeListener.onEnd. Any exception leaves the status "0", and the
 * lists may then hold the items parsed before the failure.
 */
package com.zaltavio.asyncTask;

import android.os.AsyncTask;

import com.zaltavio.interfaces.HomeListener;
import com.zaltavio.items.ItemRingtone;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.items.ItemWallpaper;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadHome extends AsyncTask<String, String, String> {
    /**
     * Created empty in the constructor, filled only in doInBackground and read in onPostExecute,
     * which AsyncTask runs after the background work has finished.
     */
    private ArrayList<ItemRingtone> arrayList_ringtone;
    private ArrayList<ItemWallpaper> arrayList_wallpaper;
    private ArrayList<ItemVideos> arrayList_videos;
    private HomeListener homeListener;

    public LoadHome(HomeListener homeListener) {
        this.homeListener = homeListener;
        arrayList_ringtone = new ArrayList<>();
        arrayList_wallpaper = new ArrayList<>();
        arrayList_videos = new ArrayList<>();
    }

    @Override
    protected void onPreExecute() {
        homeListener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        // Stays "0" unless all three sections parse without an exception.
        String str_response = "0";

        try {
            // strings[0] must be the feed URL; calling execute with no argument throws here, which
            // is caught below and yields "0".
            String json = JsonUtils.getJSONString(strings[0]);

            JSONObject mainJson = new JSONObject(json);
            // All sections sit under this key; getJSONObject throws if it is missing, which fails
            // the whole load.
            JSONObject jsonObject = mainJson.getJSONObject("FUNDRIVE_APP");

            // getJSONArray throws when a section is absent, so a missing section stops parsing of
            // it and of every later section.
            JSONArray jsonArray_wall = jsonObject.getJSONArray(Constant.TAG_WALL_LATEST);

            for (int i = 0; i < jsonArray_wall.length(); i++) {
                JSONObject objJson = jsonArray_wall.getJSONObject(i);

                String id = objJson.getString("id");
                String cid = objJson.getString("cid");
                String user_name = objJson.getString("user_name");
                String category_name = objJson.getString("category_name");
                // Only spaces are encoded; "my wall.jpg" becomes "my%20wall.jpg", and other
                // characters are left as they are.
                String wallpaper_thumbnail_b = objJson.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                String wallpaper_thumbnail_s = objJson.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                String tags = objJson.getString("tags");
                String rate_avg = objJson.getString("rate_avg");
                // An empty rating is stored as "0" so the item never holds a blank rating.
                if (rate_avg.equals("")) {
                    rate_avg = "0";
                }
                String total_views = objJson.getString("total_views");
                String total_download = objJson.getString("total_download");

                ItemWallpaper objItem = new ItemWallpaper(id, cid, user_name, category_name, wallpaper_thumbnail_b, wallpaper_thumbnail_s,
                        tags, rate_avg, total_views, total_download);

                arrayList_wallpaper.add(objItem);

            }

            // Videos are parsed after wallpapers, so a failure here still leaves the wallpaper
            // list filled.
            JSONArray jsonArray_videos = jsonObject.getJSONArray(Constant.TAG_VIDEO_LATEST);

            for (int i = 0; i < jsonArray_videos.length(); i++) {
                JSONObject objJson = jsonArray_videos.getJSONObject(i);

                String id = objJson.getString("id");
                String cid = objJson.getString("cid");
                String user_name = objJson.getString("user_name");
                String category_name = objJson.getString("category_name");
                String video_type = objJson.getString("video_type");
                String video_title = objJson.getString("video_title");
                String video_url = objJson.getString("video_url");
                String video_id = objJson.getString("video_id");
                String video_duration = objJson.getString("video_duration");
                String video_thumbnail_b = objJson.getString("video_thumbnail_b").replace(" ", "%20");
                String video_thumbnail_s = objJson.getString("video_thumbnail_s").replace(" ", "%20");
                String tags = objJson.getString("tags");
                String rate_avg = objJson.getString("rate_avg");
                if (rate_avg.equals("")) {
                    rate_avg = "0";
                }
                String total_views = objJson.getString("total_views");

                ItemVideos objItem = new ItemVideos(id, cid, user_name, category_name, video_type, video_title, video_url, video_id
                        , video_duration, video_thumbnail_b, video_thumbnail_s, tags, rate_avg, total_views);

                arrayList_videos.add(objItem);

            }

            // Ringtones come last, so any error in this section still leaves the wallpaper and
            // video lists filled.
            JSONArray jsonArray_ringtone = jsonObject.getJSONArray(Constant.TAG_RINGTONE_LATEST);

            for (int i = 0; i < jsonArray_ringtone.length(); i++) {
                JSONObject objJson = jsonArray_ringtone.getJSONObject(i);

                String id = objJson.getString("id");
                String cid = objJson.getString("cid");
                String user_name = objJson.getString("user_name");
                String category_name = objJson.getString("category_name");
                String ringtone_type = objJson.getString("ringtone_type");
                String ringtone_title = objJson.getString("ringtone_title");
                String ringtone_url = objJson.getString("ringtone_url");
                String ringtone_duration = objJson.getString("ringtone_duration");
                String ringtone_thumbnail_b = objJson.getString("ringtone_thumbnail_b").replace(" ", "%20");
                String ringtone_thumbnail_s = objJson.getString("ringtone_thumbnail_s").replace(" ", "%20");
                String tags = objJson.getString("tags");
                String rate_avg = objJson.getString("rate_avg");
                if (rate_avg.equals("")) {
                    rate_avg = "0";
                }
                String total_views = objJson.getString("total_views");
                String total_download = objJson.getString("total_download");

                ItemRingtone objItem = new ItemRingtone(id, cid, category_name, user_name, ringtone_type, ringtone_title,
                        ringtone_url, ringtone_duration, ringtone_thumbnail_b, ringtone_thumbnail_s, tags, rate_avg,
                        total_views, total_download);

                arrayList_ringtone.add(objItem);

            }

            // Reached only after all three sections have parsed.
            str_response = "1";

        } catch (Exception e) {
            // Network, missing-key and wrong-type errors all end here, and the response stays "0".
            e.printStackTrace();
        }
        return str_response;
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread; the lists are passed even when result is "0".
        homeListener.onEnd(result, arrayList_wallpaper, arrayList_videos, arrayList_ringtone);
        super.onPostExecute(result);
    }
}
