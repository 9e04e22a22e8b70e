/*
 * Shared static configuration and app-wide state: endpoint URLs built from one server base, list
 * tags, and mutable fields that screens read and write to pass data to each other, such as the
 * lists a detail screen pages through and the signed-in user.
 */
package com.zaltavio.utils;

import com.zaltavio.items.ItemRingtone;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.items.ItemWallpaper;
import com.zaltavio.items.UserItem;

import java.util.ArrayList;

public class Constant {

    public static String SERVER_URL = "http://localhost:8765/";

    /**
     * Each URL is concatenated once when the class initialises, because SERVER_URL is not a
     * compile-time constant; reassigning SERVER_URL afterwards leaves these URLs on the old base.
     */
    public static final String URL_HOME = SERVER_URL + "api.php?home";
    public static final String URL_LATEST_WALLPAPER = SERVER_URL + "api.php?latest_wallpaper";
    public static final String URL_POPULAR_WALLPAPER = SERVER_URL + "api.php?popular_wallpaper";
    public static final String URL_LATEST_RINGTONE = SERVER_URL + "api.php?latest_ringtone";
    public static final String URL_POPULAR_RINGTONE = SERVER_URL + "api.php?popular_ringtone";
    public static final String URL_LATEST_VIDEOS = SERVER_URL + "api.php?latest_video";
    public static final String URL_POPULAR_VIDEOS = SERVER_URL + "api.php?popular_video";
    /**
     * The three search URLs and the two single-ringtone URLs end in '=', so callers append the
     * search term or ringtone id directly.
     */
    public static final String URL_SEARCH_WALL = SERVER_URL + "api.php?search_wallpaper=";
    public static final String URL_SEARCH_RINGTONE = SERVER_URL + "api.php?search_ringtone=";
    public static final String URL_SEARCH_VIDEO = SERVER_URL + "api.php?search_video=";
    public static final String URL_RINGTONE_SINGLE = SERVER_URL + "api.php?ringtone_id=";
    public static final String URL_RINGTONE_DOWNLOADS = SERVER_URL + "api.php?ringtone_download_id=";
    // Callers append the id and "&post_type=ringtone&rate=R&device_id=D".
    public static final String URL_RATING_1 = SERVER_URL + "api_rating.php?post_id=";
    public static final String URL_PROFILE = SERVER_URL + "user_profile_api.php?id=";
    // POST form: user_id, name, email, phone, city, address.
    public static final String URL_PROFILE_UPDATE = SERVER_URL + "user_profile_update_api.php";

    public static final String TAG_WALL_LATEST = "latest_wallpaper";
    public static final String TAG_VIDEO_LATEST = "latest_video";
    public static final String TAG_RINGTONE_LATEST = "latest_ringtone";

    // Lists the detail screens page through; callers refill them before opening a detail screen.
    public static ArrayList<ItemRingtone> arrayList_ring = new ArrayList<>();
    public static ArrayList<ItemWallpaper> arrayList_wall = new ArrayList<>();
    public static ArrayList<ItemVideos> arrayList_video = new ArrayList<>();

    public static String search_item = "";
    // "" means nobody is signed in.
    public static String user_id = "";
    /**
     * Id the ringtone detail screen loads when it is started with the push extra instead of from a
     * tapped list row.
     */
    public static String pushRingtoneID = "";
    /**
     * Null until a profile has been loaded; the tests reset it, user_id and isUpdate before each
     * run.
     */
    public static UserItem userItem;
    public static Boolean isUpdate = false;
    public static Boolean isRingtoneDownload = true;

    // Page size of the paged lists.
    public static int dataLoadNumber = 10;
}
