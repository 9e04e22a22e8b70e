/*
 * Shows wallpapers in a two-column grid that extends as the user scrolls, plus a search action
 * that opens SearchWallActivity. The tab position from the "pos" argument chooses the latest or
 * popular feed. LoadLatestWall fetches that feed once into the json field while the list is empty,
 * and each later run, fired two seconds after the scroll listener reaches the end, parses the next
 * Constant.dataLoadNumber entries from the saved text. isOver, set when the feed runs out or a
 * load fails, turns further scroll triggers into a toast. onResume and setUserVisibleHint redraw
 * existing rows.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltavio.adapter.AdapterLatestWallpaper;
import com.zaltavio.items.ItemWallpaper;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.EndlessRecyclerViewScrollListener;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLatestWall extends Fragment {

    RecyclerView recyclerView;
    AdapterLatestWallpaper adapterLatestWallpaper;
    ArrayList<ItemWallpaper> arrayList_wallpaper;
    ProgressDialog progressDialog;
    Methods methods;
    GridLayoutManager layout;
    /**
     * 0 means the latest-wallpaper feed and anything else the popular one; replaced in
     * onCreateView by the "pos" argument.
     */
    int viewpager_pos = 0;
    /**
     * Feed text kept between page loads so only the first page hits the network.
     */
    String json;
    SearchView searchView;
    /**
     * Becomes true when the current page reaches the feed's end or a load throws; it is never
     * cleared, so paging stays stopped for this fragment's life.
     */
    Boolean isOver = false;

    /**
     * The created fragment learns its position from the "pos" argument, not from the field set
     * here, which belongs to the calling instance.
     */
    public FragmentLatestWall newInstance(int position) {
        FragmentLatestWall fragmentLatestWall = new FragmentLatestWall();
        Bundle args = new Bundle();
        args.putInt("pos", position);
        fragmentLatestWall.setArguments(args);
        viewpager_pos = position;
        return fragmentLatestWall;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_wall, container, false);
        methods = new Methods(getActivity());
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        viewpager_pos = getArguments().getInt("pos");

        arrayList_wallpaper = new ArrayList<>();
        adapterLatestWallpaper = new AdapterLatestWallpaper(getActivity(), arrayList_wallpaper);

        // Two columns, so the scroll listener counts grid positions when deciding that the end is
        // reached.
        layout = new GridLayoutManager(getActivity(), 2);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layout);

        // With no network a toast is shown and nothing is retried automatically.
        if (methods.isNetworkAvailable()) {
            new LoadLatestWall().execute();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layout) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // Each end-of-list signal schedules a separate task two seconds later; after
                // isOver only the no-more-data toast appears.
                if (!isOver) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadLatestWall().execute();
                        }
                    }, 2000);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Required for the search menu to be created for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // The query is handed over through the static Constant.search_item field, set before
            // the search screen starts.
            Constant.search_item = query;
            Intent i = new Intent(getActivity(), SearchWallActivity.class);
            startActivity(i);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // False lets the SearchView handle text changes itself; searching happens only on
            // submit.
            return false;
        }
    };

    @Override
    public void onResume() {
        // Redraws only when rows exist; before the first page arrives there is nothing to show.
        if (adapterLatestWallpaper != null && arrayList_wallpaper.size() > 0) {
            adapterLatestWallpaper.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible) {
        if (isFragmentVisible) {
            // This may run before onCreateView, so the adapter null check guards the list access
            // that follows it.
            if (adapterLatestWallpaper != null && arrayList_wallpaper.size() > 0) {
                adapterLatestWallpaper.notifyDataSetChanged();
            }
        }
        super.setUserVisibleHint(isFragmentVisible);
    }

    private class LoadLatestWall extends AsyncTask<String, String, String> {
        // Filled in the background, added to the shown list on the UI thread when the adapter is told.
        ArrayList<ItemWallpaper> arrayList_page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // The dialog blocks the screen only for the initial page.
            if (arrayList_wallpaper.size() == 0) {
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Later pages skip the request and slice the json saved by the first run.
                if (arrayList_wallpaper.size() == 0) {
                    if (viewpager_pos == 0) {
                        json = JsonUtils.getJSONString(Constant.URL_LATEST_WALLPAPER);
                    } else {
                        json = JsonUtils.getJSONString(Constant.URL_POPULAR_WALLPAPER);
                    }
                }
                JSONObject mainJson = new JSONObject(json);
                JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
                // Example with 15 entries and a page size of 10: at 0 shown, 15 <= 10 is false; at
                // 10 shown, 15 <= 20 is true, so this load is marked as the last.
                if (jsonArray.length() <= arrayList_wallpaper.size() + Constant.dataLoadNumber) {
                    isOver = true;
                }
                int itemIndex = arrayList_wallpaper.size();
                int itemEnd = (itemIndex + Constant.dataLoadNumber);
                // In that example the loop asks for indices 10 to 19; index 15 throws, the catch
                // sets isOver, and entries 10 to 14 stay in arrayList_page and are added.
                for (int i = itemIndex; i < itemEnd; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String id = jsonObject.getString("id");
                    String cid = jsonObject.getString("cid");
                    String user_name = jsonObject.getString("user_name");
                    String category_name = jsonObject.getString("category_name");
                    // Spaces in the thumbnail links are encoded as %20 so the URLs are valid.
                    String wallpaper_thumbnail_b = jsonObject.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                    String wallpaper_thumbnail_s = jsonObject.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                    String wallpaper_tags = jsonObject.getString("tags");
                    String rate_avg = jsonObject.getString("rate_avg");
                    // A blank rating is stored as "0".
                    if (rate_avg.equals("")) {
                        rate_avg = "0";
                    }
                    String total_views = jsonObject.getString("total_views");

                    String total_download = jsonObject.getString("total_download");

                    ItemWallpaper itemWallpaper = new ItemWallpaper(id, cid, user_name, category_name, wallpaper_thumbnail_b, wallpaper_thumbnail_s, wallpaper_tags, rate_avg, total_views, total_download);

                    arrayList_page.add(itemWallpaper);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure ends paging, including a first fetch whose text cannot be parsed.
                isOver = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // When detached from an activity the fetched page is discarded and no views are
            // touched.
            if (getActivity() != null) {
                super.onPostExecute(s);
                // The list is changed only here, on the UI thread.
                arrayList_wallpaper.addAll(arrayList_page);
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // With a page size of 10, the first page gives 10 items and 10 < 11 sets the
                // adapter; later pages give 20, 30 and so on and only notify it.
                if (arrayList_wallpaper.size() < Constant.dataLoadNumber + 1) {
                    recyclerView.setAdapter(adapterLatestWallpaper);
                } else {
                    adapterLatestWallpaper.notifyDataSetChanged();
                }
            }
        }
    }

}
