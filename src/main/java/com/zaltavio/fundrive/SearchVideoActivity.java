/*
 * Shows video search results for the query held in the static Constant.search_item and lets the
 * user search again from the toolbar. onCreate sets up a single-column list and starts a first
 * load. Submitting text in the menu's SearchView stores it in that shared field and loads again. A
 * LoadVideos task clears the list and shows a blocking dialog, then fetches and parses the JSON
 * response into ItemVideos objects off the UI thread, and finally attaches a new adapter and shows
 * the list or the empty-state text.
 */
package com.zaltavio.fundrive;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.adapter.AdapterLatestVideo;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchVideoActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView textView_empty;
    RecyclerView recyclerView;
    AdapterLatestVideo adapter;
    ArrayList<ItemVideos> arrayList;
    LinearLayoutManager layout;
    ProgressDialog progressDialog;
    String json, cid = "", cname = "";
    Methods methods;

    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_cat_video);

        methods = new Methods(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_videos_bycat);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        methods.setStatusColor(getWindow(), toolbar);
        methods.forceRTLIfSupported(getWindow());

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so back presses can't close it during a search; onPostExecute or
        // onDestroy dismisses it.
        progressDialog.setCancelable(false);

        cid = getIntent().getStringExtra("cid");
        cname = getIntent().getStringExtra("cname");
        // Overwritten a few lines below by the search query as title.
        getSupportActionBar().setTitle(cname);

        textView_empty = (TextView) findViewById(R.id.tv_cat_videos);
        arrayList = new ArrayList<>();
        layout = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_cat_videos);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layout);

        // Loads with the query already in Constant.search_item; nothing in onCreate sets it first.
        getVideos();

        getSupportActionBar().setTitle(Constant.search_item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // COLLAPSE_ACTION_VIEW lets the search field fold down to an icon.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search),
                MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
        return super.onCreateOptionsMenu(menu);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String searchItem) {
            getSupportActionBar().setTitle(searchItem);
            // Must precede getVideos: the task reads the query from this static field.
            Constant.search_item = searchItem;
            getVideos();

            // Returning true keeps the SearchView from its default submit handling.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone starts nothing; only a submit runs a search.
            return false;
        }

    };

    private void getVideos() {
        // Offline, no task runs; the current list stays on screen and a toast explains why.
        if (methods.isNetworkAvailable()) {
            SearchVideoActivity.LoadVideos loadVideos = new SearchVideoActivity.LoadVideos();
            loadVideos.execute();
        } else {
            Toast.makeText(this, getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadVideos extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Emptying the list first stops results of successive queries from piling up.
            arrayList.clear();
            progressDialog.show();
            recyclerView.setVisibility(View.GONE);
            textView_empty.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // Any failure, from network to a missing key, ends in the catch; objects parsed before
            // it stay in the list and get displayed.
            try {
                // The query is URL-encoded, with spaces as %20.
                json = JsonUtils.getJSONString(Constant.URL_SEARCH_VIDEO + URLEncoder.encode(Constant.search_item, "UTF-8").replace("+", "%20"));

                // Example: "funny cat" is sent as "funny%20cat", since URLEncoder yields "+" for
                // spaces and the replace swaps it.
                JSONObject mainJson = new JSONObject(json);
                // Without a FUNDRIVE_APP array this throws and the screen shows the empty text.
                JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");
                JSONObject objJson;
                for (int i = 0; i < jsonArray.length(); i++) {
                    objJson = jsonArray.getJSONObject(i);

                    String id = objJson.getString("id");
                    String c_id = objJson.getString("cid");
                    String usernme = objJson.getString("user_name");
                    String catname = objJson.getString("category_name");
                    String type = objJson.getString("video_type");
                    String title = objJson.getString("video_title");
                    String url = objJson.getString("video_url");
                    // video_id is read apart from video_url and handed to ItemVideos alongside it.
                    String vid = objJson.getString("video_id");
                    String duration = objJson.getString("video_duration");
                    // Spaces in thumbnail paths become %20; nothing else is escaped.
                    String thumb_b = objJson.getString("video_thumbnail_b").replace(" ", "%20");
                    String thumb_s = objJson.getString("video_thumbnail_s").replace(" ", "%20");
                    String tags = objJson.getString("tags");
                    String rate_avg = objJson.getString("rate_avg");
                    // Blank ratings are stored as "0" instead of an empty string.
                    if (rate_avg.equals("")) {
                        rate_avg = "0";
                    }
                    String total_views = objJson.getString("total_views");

                    ItemVideos objItem = new ItemVideos(id, c_id, usernme, catname, type, title, url, vid, duration, thumb_b, thumb_s, tags, rate_avg, total_views);
                    arrayList.add(objItem);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Nothing is returned; results travel through arrayList.
            return null;
        }

        protected void onPostExecute(String strFromDoInBg) {
            super.onPostExecute(strFromDoInBg);

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Rebuilt per load, so the view picks up the refilled list without
            // notifyDataSetChanged.
            adapter = new AdapterLatestVideo(SearchVideoActivity.this, arrayList);
            recyclerView.setAdapter(adapter);

            // An empty list, whether no matches or a failed fetch, hides the RecyclerView and
            // shows the message.
            if (arrayList.size() == 0) {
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

        // Up navigation behaves as back, and the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
