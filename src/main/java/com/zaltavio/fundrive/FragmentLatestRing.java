/*
 * Shows a vertical ringtone list that loads page by page, reading the latest feed when its "pos"
 * argument is 0 and the popular feed otherwise. LoadLatestRing fetches the JSON only when the list
 * is empty and keeps it in json. Each later run parses the next Constant.dataLoadNumber entries of
 * that same array, starting at the current list size. The endless scroll listener starts a new run
 * two seconds after the end is reached, until isOver is set; from then on it shows a toast
 * instead. A search box in the options menu stores the submitted text in Constant.search_item and
 * opens SearchRingtoneActivity.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltavio.adapter.AdapterLatestRingtone;
import com.zaltavio.items.ItemRingtone;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.EndlessRecyclerViewScrollListener;
import com.zaltavio.utils.JsonUtils;
import com.zaltavio.utils.Methods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentLatestRing extends Fragment {

    RecyclerView recyclerView;
    SearchView searchView;

    LinearLayoutManager layout;

    AdapterLatestRingtone adapterLatestRingtone;
    ArrayList<ItemRingtone> arrayList_ringtone;
    ProgressDialog progressDialog;
    Methods methods;

    /**
     * Holds the raw response of the first request, which every later page parses again instead of
     * fetching.
     */
    String json;
    int viewpager_pos=0;
    /**
     * Set once the feed has no entries past the page being read, or when a load throws. It stops
     * further page loads.
     */
    Boolean isOver=false;

    /**
     * The position is stored in the new fragment's arguments bundle, which onCreateView reads back
     * into viewpager_pos.
     */
    public FragmentLatestRing newInstance(int pos) {

        FragmentLatestRing fragment = new FragmentLatestRing();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        fragment.setArguments(args);
        viewpager_pos=pos;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_latest_wall, container, false);
        methods=new Methods(getActivity());

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        // Reads the value from the arguments, so the fragment must be created with a "pos"
        // argument. A value of 0 selects the latest feed, and any other value selects the popular
        // feed.
        viewpager_pos=getArguments().getInt("pos");
        arrayList_ringtone=new ArrayList<>();
        // The adapter wraps the same list that pages are appended to, but it is attached to the
        // RecyclerView only in onPostExecute after the first page.
        adapterLatestRingtone=new AdapterLatestRingtone(getActivity(),arrayList_ringtone);

        layout=new LinearLayoutManager(getActivity());
        recyclerView=(RecyclerView)root.findViewById(R.id.rv_latest_wall);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layout);

        if(methods.isNetworkAvailable()){
            new LoadLatestRing().execute();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layout) {
            @Override
            public void onLoadMore(final int page, final int totalItemsCount) {
                // The 2000 ms delay is posted to a Handler created on the UI thread, so the next
                // AsyncTask is started from that thread.
                if(!isOver){
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new LoadLatestRing().execute();
                        }
                    }, 2000);
                }else{
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_more_data), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This call is needed for onCreateOptionsMenu to run and add the search item.
        setHasOptionsMenu(true);
        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu,final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);

        // With collapse, the search field expands from an icon when there is room in the bar.
        MenuItemCompat.setShowAsAction(menu.findItem(R.id.menu_search), MenuItemCompat.SHOW_AS_ACTION_IF_ROOM | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        searchView=(SearchView)menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(queryTextListener);
    }

    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {


        @Override
        public boolean onQueryTextSubmit(String s) {
            // The query is passed through a shared static field, not an intent extra. Returning
            // true marks the submit as handled.
            Constant.search_item=s;
            Intent intent=new Intent(getActivity(),SearchRingtoneActivity.class);
            startActivity(intent);
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            // Returning false leaves typing to SearchView's default handling, so nothing is
            // filtered while the user types.
            return false;
        }
    };

    private  class LoadLatestRing extends AsyncTask<String,String,String> {
        // Filled in the background, added to the shown list on the UI thread when the adapter is told.
        ArrayList<ItemRingtone> arrayList_page = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Only the first page shows the blocking dialog; later pages load while the list stays
            // usable.
            if(arrayList_ringtone.size()==0){
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                if(getActivity()!=null){
                    // The network is hit only when the list is empty. Later runs reparse json from
                    // the first response.
                    if (arrayList_ringtone.size()==0){
                        if(viewpager_pos==0){
                            json = JsonUtils.getJSONString(Constant.URL_LATEST_RINGTONE);
                        }else {
                            json = JsonUtils.getJSONString(Constant.URL_POPULAR_RINGTONE);
                        }
                    }

                    JSONObject mainJson = new JSONObject(json);

                    JSONArray jsonArray = mainJson.getJSONArray("FUNDRIVE_APP");

                    // Example, with dataLoadNumber at 10 and a 25-entry array: the first run reads
                    // indices 0 to 9 and the second reads 10 to 19. The third run finds 25 <= 30
                    // and sets isOver, then reads from 20 until index 25 throws.
                    if (jsonArray.length() <= Constant.dataLoadNumber + arrayList_ringtone.size()) {
                        isOver = true;
                    }

                    JSONObject objJson = null;
                    // Reading starts at the current list size, so each run continues where the
                    // last page ended, and end is one page further on.
                    int end = Constant.dataLoadNumber + arrayList_ringtone.size();
                    for (int i = arrayList_ringtone.size(); i < end; i++) {
                        objJson = jsonArray.getJSONObject(i);

                        String id = objJson.getString("id");
                        String cid = objJson.getString("cid");
                        String user_name = objJson.getString("user_name");
                        String category_name = objJson.getString("category_name");
                        String type = objJson.getString("ringtone_type");
                        String title = objJson.getString("ringtone_title");
                        String url = objJson.getString("ringtone_url");
                        String ring_duration = objJson.getString("ringtone_duration");
                        // Spaces in the thumbnail URLs are replaced with %20 so the URLs stay
                        // usable.
                        String thumbnail_b = objJson.getString("ringtone_thumbnail_b").replace(" ", "%20");
                        String thumbnail_s = objJson.getString("ringtone_thumbnail_s").replace(" ", "%20");
                        String tags = objJson.getString("tags");
                        String rate_avg = objJson.getString("rate_avg");
                        // An empty rating is stored as "0".
                        if(rate_avg.equals("")){
                            rate_avg="0";
                        }
                        String total_views = objJson.getString("total_views");
                        String total_download = objJson.getString("total_download");

                        ItemRingtone objItem = new ItemRingtone(id, cid, category_name, user_name, type, title, url, ring_duration, thumbnail_b, thumbnail_s, tags, rate_avg, total_views, total_download);
                        arrayList_page.add(objItem);
                    }
                }
            } catch (Exception e) {
                // Any exception, including reading an index past the end of the array, ends
                // paging. Items parsed before the exception stay in arrayList_page and are still
                // added in onPostExecute.
                e.printStackTrace();
                isOver = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // If the fragment is detached, the results are dropped and the dialog is left as it
            // is.
            if (getActivity()!=null) {
                super.onPostExecute(file_url);
                arrayList_ringtone.addAll(arrayList_page);
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Example, with 10 per page: after the first page the size is 10, which is under
                // 11, so the adapter is attached. After the second page the size is 20, so the
                // adapter is only notified. A first page with no items also attaches the adapter.
                if (arrayList_ringtone.size()<Constant.dataLoadNumber+1) {
                    recyclerView.setAdapter(adapterLatestRingtone);
                } else {
                    adapterLatestRingtone.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The list is redrawn on resume only when at least one page has loaded.
        if(adapterLatestRingtone!=null && arrayList_ringtone.size()>0){
            adapterLatestRingtone.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When a pager makes this page visible, the loaded rows are redrawn. Before the first page
        // arrives, nothing is done.
        if (isVisibleToUser && adapterLatestRingtone!=null && arrayList_ringtone.size()>0){
            adapterLatestRingtone.notifyDataSetChanged();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
