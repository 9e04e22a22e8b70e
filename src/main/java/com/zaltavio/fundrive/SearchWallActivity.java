/*
 * Shows wallpaper search results in a two-column grid for the query in the static
 * Constant.search_item, with a toolbar SearchView for new searches. onCreate sets up the grid and
 * starts a first load. A submit stores the query in that shared field and loads again. Each
 * LoadWall task clears the list and shows a blocking dialog, fetches and parses the server's JSON
 * into ItemWallpaper objects in the background, then sets a new adapter and shows the grid or the
 * empty-state text.
 */
package com.zaltavio.fundrive;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.adapter.AdapterLatestWallpaper;
import com.zaltavio.items.ItemWallpaper;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchWallActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView textView_empty;
    RecyclerView recyclerView;
    AdapterLatestWallpaper adapterWall;
    ArrayList<ItemWallpaper> arrayList_wall;
    GridLayoutManager layout;
    ProgressDialog progressDialog;
    String json, cid = "", cname = "";
    Methods methods;

    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_wall);

        methods = new Methods(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_wall_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable; the dialog closes in onPostExecute or onDestroy, not by back press.
        progressDialog.setCancelable(false);

        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");
        // Replaced a few lines below with the search query.
        getSupportActionBar().setTitle(cname);

        textView_empty = (TextView) findViewById(R.id.tv_cat_wall);
        arrayList_wall = new ArrayList<>();
        // Not attached to the RecyclerView here; onPostExecute builds and sets a fresh one once
        // results arrive.
        adapterWall = new AdapterLatestWallpaper(this, arrayList_wall);
        // Two wallpapers per row.
        layout = new GridLayoutManager(this, 2);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layout);

        // Uses whatever query Constant.search_item already holds; onCreate doesn't set it.
        getWallpapers();

        getSupportActionBar().setTitle(Constant.search_item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            getSupportActionBar().setTitle(s);
            // Written before getWallpapers because the background task reads the query from this
            // field.
            Constant.search_item = s;
            getWallpapers();

            // True means the submit is handled here and the SearchView does nothing further.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // No live filtering while typing; only a submit searches.
            return false;
        }

    };

    private void getWallpapers() {

        // With no connection the grid stays as it was and a toast is shown.
        if (methods.isNetworkAvailable()) {
            SearchWallActivity.LoadWall loadWall = new SearchWallActivity.LoadWall();
            loadWall.execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class LoadWall extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Cleared before the fetch so a new query's results replace, not extend, the old ones.
            arrayList_wall.clear();
            progressDialog.show();
            recyclerView.setVisibility(View.GONE);
            textView_empty.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Errors in fetch or parsing are caught; any wallpapers already added are still shown.
            try {
                // onPreExecute has just emptied the list, so on this path the check passes and the
                // current query is fetched; with items present, the earlier response in json would
                // be parsed again.
                if (arrayList_wall.size() == 0) {
                    // The query is URL-encoded, with spaces as %20.
                    json = JsonUtils.getJSONString(Constant.URL_SEARCH_WALL + URLEncoder.encode(Constant.search_item, "UTF-8").replace("+", "%20"));
                }

                JSONObject mainJson = new JSONObject(json);
                // A response lacking FUNDRIVE_APP throws here, giving an empty result.
                JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
                JSONObject objJson;
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);

                    String id = objJson.getString("id");
                    String c_id = objJson.getString("cid");
                    String usernme = objJson.getString("user_name");
                    String catname = objJson.getString("category_name");
                    // Spaces in thumbnail paths become %20, e.g. "sea view.jpg" becomes
                    // "sea%20view.jpg".
                    String thumb_b = objJson.getString("wallpaper_thumbnail_b").replace(" ", "%20");
                    String thumb_s = objJson.getString("wallpaper_thumbnail_s").replace(" ", "%20");
                    String tags = objJson.getString("tags");
                    String rate_avg = objJson.getString("rate_avg");
                    // An empty rating is kept as "0".
                    if (rate_avg.equals("")) {
                        rate_avg = "0";
                    }
                    String total_views = objJson.getString("total_views");
                    String total_down = objJson.getString("total_download");

                    ItemWallpaper objItem = new ItemWallpaper(id, c_id, usernme, catname, thumb_b, thumb_s, tags, rate_avg, total_views, total_down);
                    arrayList_wall.add(objItem);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return value is unused; arrayList_wall carries the results.
            return null;
        }

        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new adapter replaces the one from onCreate and shows the refilled list.
            adapterWall = new AdapterLatestWallpaper(SearchWallActivity.this, arrayList_wall);
            recyclerView.setAdapter(adapterWall);

            // No items, from no matches or a failure, shows the empty text instead of the grid.
            if (arrayList_wall.size() == 0) {
                textView_empty.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                textView_empty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onDestroy() {
        // A closed screen's dialog goes with it; the search's late result then finds it dismissed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow behaves like back; the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

}
