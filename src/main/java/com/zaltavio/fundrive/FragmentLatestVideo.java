/*
 * Shows a vertical list of videos that grows as the user scrolls, with a search box that hands the
 * query to SearchVideoActivity. onCreateView reads the tab position from the arguments and, if the
 * network is up, starts LoadLatestVideo. The first run downloads the whole feed into the json
 * field. Every later run is queued by the endless-scroll listener after a two-second delay and
 * only cuts the next block of Constant.dataLoadNumber entries out of that saved string. The isOver
 * flag, set by the task, stops further paging, and onResume and setUserVisibleHint redraw rows
 * that are already loaded.
 */
package com.zaltavio.fundrive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltavio.adapter.AdapterLatestVideo;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.EndlessRecyclerViewScrollListener;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLatestVideo extends Fragment {

    RecyclerView recyclerView;
    AdapterLatestVideo adapterLatestVideo;
    ArrayList<ItemVideos> arrayList_videos;
    ProgressDialog progressDialog;
    Methods methods;
    LinearLayoutManager layout;
    /**
     * 0 selects the latest-videos feed and any other value the popular one; onCreateView
     * overwrites it from the "pos" argument.
     */
    int viewpager_pos = 0;
    /**
     * Raw feed text, fetched only while the list is empty and parsed again on every later page
     * load.
     */
    String json;
    SearchView searchView;
    /**
     * Set once the feed has no entries beyond the current page, or on any fetch or parse error;
     * after that, reaching the end of the list only shows a toast and starts no task.
     */
    Boolean isOver = false;

    /**
     * The returned fragment gets its position only through the "pos" argument, which its own
     * onCreateView reads; the field assigned below is on the instance this method is called on.
     */
    public FragmentLatestVideo newInstance(int position) {
        FragmentLatestVideo fragmentLatestVideo = new FragmentLatestVideo();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        fragmentLatestVideo.setArguments(args);
        viewpager_pos = position;
        return fragmentLatestVideo;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_wall, container, false);
        methods = new Methods(getActivity());
        // Not cancelable, and onPreExecute shows it only for the first page, so later pages load
        // without blocking the screen.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // This is the value LoadLatestVideo uses to choose between the latest and popular URL.
        viewpager_pos = getArguments().getInt("pos");

        // The adapter is given this list, and each task appends to it before telling the adapter.
        arrayList_videos = new ArrayList<>();
        adapterLatestVideo = new AdapterLatestVideo(getActivity(), arrayList_videos);

        layout = new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layout);

        // Without a network only a toast appears and no task is queued, so the list stays empty.
        if (methods.isNetworkAvailable()) {
            new LoadLatestVideo().execute();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layout) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Each end-of-list callback queues one more task after two seconds; once isOver is
                // set the user gets a toast instead.
                if (!isOver) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadLatestVideo().execute();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(getActivity(), "No more data", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        // The search field collapses to an icon and sits in the action bar only when there is
        // room.
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query reaches the next screen through the static Constant.search_item field; the
            // Intent carries no extra.
            Constant.search_item = query;
            Intent i = new Intent(getActivity(), SearchVideoActivity.class);
            startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to the SearchView's default handling; only submit
            // opens a new screen.
            return false;
        }
    };

    @Override
    public void onResume() {
        // Skipped while the list is empty, so there is nothing to redraw before the first page
        // arrives.
        if (adapterLatestVideo != null && arrayList_videos.size() > 0) {
            adapterLatestVideo.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        // Can be called before onCreateView, when the adapter is still null; the null check then
        // short-circuits before the list is touched.
        if (isFragmentVisible) {
            if (adapterLatestVideo != null && arrayList_videos.size() > 0) {
                adapterLatestVideo.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isFragmentVisible);
    }

    private class LoadLatestVideo extends AsyncTask<String, String, String> {
        // Filled in the background, added to the shown list on the UI thread when the adapter is told.
        ArrayList<ItemVideos> arrayList_page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            if (arrayList_videos.size() == 0) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Only the first page makes a network request; later pages slice the saved json,
                // so entries added to the feed afterwards do not appear until the fragment is
                // rebuilt.
                if (arrayList_videos.size() == 0) {
                    if (viewpager_pos == 0) {
                        json = JsonUtils.getJSONString(Constant.URL_LATEST_VIDEOS);
                    } else {
                        json = JsonUtils.getJSONString(Constant.URL_POPULAR_VIDEOS);
                    }
                }
                JSONObject mainJson = new JSONObject(json);
                JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
                // Example with 25 feed entries and a page size of 10: at 0 shown, 25 <= 10 is
                // false; at 10, 25 <= 20 is false; at 20, 25 <= 30 is true, so this is the last
                // page.
                if (jsonArray.length() <= arrayList_videos.size() + Constant.dataLoadNumber) {
                    isOver = true;
                }
                int itemIndex = arrayList_videos.size();
                int itemEnd = (itemIndex + Constant.dataLoadNumber);
                // On a last page shorter than the block, getJSONObject throws at the first missing
                // index. In the example above, reading stops at index 25, the catch sets isOver,
                // and entries 20 to 24, already in arrayList_page, are still shown.
                for (int i = itemIndex; i < itemEnd; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String cid = jsonObject.getString("cid");
                    String user_name = jsonObject.getString("user_name");
                    String category_name = jsonObject.getString("category_name");
                    String type = jsonObject.getString("video_type");
                    String video_title = jsonObject.getString("video_title");
                    String video_url = jsonObject.getString("video_url");
                    String video_id = jsonObject.getString("video_id");
                    String video_duration = jsonObject.getString("video_duration");
                    // Spaces in the thumbnail addresses are percent-encoded so they form valid
                    // URLs.
                    String video_thumbnail_b = jsonObject.getString("video_thumbnail_b").replace(" ", "%20");
                    String video_thumbnail_s = jsonObject.getString("video_thumbnail_s").replace(" ", "%20");
                    String video_tags = jsonObject.getString("tags");
                    String rate_avg = jsonObject.getString("rate_avg");
                    // An empty rating becomes "0"; every other field is kept exactly as the feed
                    // sends it.
                    if (rate_avg.equals("")) {
                        rate_avg = "0";
                    }
                    String total_views = jsonObject.getString("total_views");


                    ItemVideos itemVideos = new ItemVideos(id, cid, user_name, category_name, type, video_title, video_url, video_id, video_duration, video_thumbnail_b, video_thumbnail_s, video_tags, rate_avg, total_views);

                    arrayList_page.add(itemVideos);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // A failed fetch, a missing key or a short final page all end paging here; the
                // method always returns null and the outcome is carried by arrayList_page and
                // isOver.
                isOver = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // If the fragment has left its activity, the page is dropped and no view or dialog is
            // touched.
            if (getActivity() != null) {
                super.onPostExecute(s);
                // Appending on the UI thread keeps the adapter's list from changing while it
                // draws.
                arrayList_videos.addAll(arrayList_page);
                if (getActivity() != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Attaches the adapter after the first page and only notifies on later ones.
                    // With a page size of 10, a first load gives 10 items and 10 < 11 attaches it;
                    // the second gives 20 and notifies. A first page that comes back empty also
                    // attaches it.
                    if (arrayList_videos.size() < Constant.dataLoadNumber + 1) {
                        recyclerView.setAdapter(adapterLatestVideo);
                    } else {
                        adapterLatestVideo.notifyDataSetChanged();
                    }
                }
            }
        }
    }

}
