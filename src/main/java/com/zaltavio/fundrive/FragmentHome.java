/*
 * Builds the home screen, with three horizontal sections for wallpapers, ringtones and videos, all
 * filled by one LoadHome request to Constant.URL_HOME when the network is available. The fetched
 * items go into public static lists. Each section then gets a new adapter over its list, and an
 * empty section is swapped for its placeholder text. Taps on a ringtone row or a video page call
 * methods.showInterAd with a position and a type string. The InterAdListener given to Methods
 * handles those types by copying the matching list into Constant and opening the detail screen at
 * that position, while each "more" button opens the full-list activity for its section.
 */
package com.zaltavio.fundrive;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.adapter.AdapterRingtone;
import com.zaltavio.adapter.AdapterVideoPager;
import com.zaltavio.adapter.AdapterWallpaper;
import com.zaltavio.asyncTask.LoadHome;
import com.zaltavio.interfaces.HomeListener;
import com.zaltavio.interfaces.InterAdListener;
import com.zaltavio.items.ItemRingtone;
import com.zaltavio.items.ItemVideos;
import com.zaltavio.items.ItemWallpaper;
import com.zaltavio.utils.ClickableViewPager;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.Methods;
import com.zaltavio.utils.RecyclerItemClickListener;

import java.util.ArrayList;

public class FragmentHome extends Fragment {

    AppCompatButton button_wallmore, button_ringmore, button_videomore;
    RecyclerView rv_wall, rv_ringtone;
    ClickableViewPager viewPager;
    LinearLayoutManager linearLayoutManager,linearLayoutManager2;
    AdapterWallpaper adapterWallpaper;
    AdapterRingtone adapterRingtone;
    AdapterVideoPager adapterVideoPager;

    /**
     * These are static, so they outlive any one fragment instance. Each onCreateView replaces them
     * with empty lists, and the listener below reads from them when it copies items into Constant.
     */
    public static ArrayList<ItemWallpaper> arrayList_wallpaper;
    public static ArrayList<ItemRingtone> arrayList_ringtone;
    public static ArrayList<ItemVideos> arrayList_videos;

    Methods methods;
    ProgressDialog progressDialog;
    TextView textView_empty_wall,textView_empty_ringtone,textView_video_empty;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        // The callback is keyed by the type string passed to showInterAd. Any type other than
        // "ringtone" or "video" falls through the switch and does nothing.
        methods = new Methods(getActivity(),new InterAdListener() {
            @Override
            public void onClick(int position, String type) {
                switch (type) {
                    case "ringtone":
                        // The list is cleared before it is refilled, so Constant.arrayList_ring
                        // holds exactly arrayList_ringtone in the same order and position still
                        // points at the tapped item. For example, tapping the third ringtone sends
                        // pos 2 into a list whose index 2 is that same ringtone.
                        Constant.arrayList_ring.clear();
                        Constant.arrayList_ring.addAll(arrayList_ringtone);
                        Intent intent_ring = new Intent(getActivity(), DetailRingtone.class);
                        intent_ring.putExtra("pos", position);
                        startActivity(intent_ring);
                        break;
                    case "video":
                        Constant.arrayList_video.clear();
                        Constant.arrayList_video.addAll(arrayList_videos);
                        Intent intent_video = new Intent(getActivity(), DetailVideos.class);
                        intent_video.putExtra("pos", position);
                        startActivity(intent_video);
                        break;
                }
            }
        });

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        // Because the dialog can't be cancelled, it stays up until onEnd dismisses it.
        progressDialog.setCancelable(false);

        // Fresh lists are needed because onEnd appends with addAll. If the static lists kept their
        // old contents, a recreated view would show every item twice.
        arrayList_wallpaper=new ArrayList<>();
        arrayList_ringtone=new ArrayList<>();
        arrayList_videos=new ArrayList<>();

        textView_empty_wall=(TextView)root.findViewById(R.id.tv_recent_empty_wall);
        textView_empty_ringtone=(TextView)root.findViewById(R.id.tv_recent_empty_ringtone);
        textView_video_empty=(TextView)root.findViewById(R.id.tv_recent_empty_video);

        button_wallmore=(AppCompatButton)root.findViewById(R.id.button_more_wall);
        button_ringmore=(AppCompatButton)root.findViewById(R.id.button_more_ring);
        button_videomore=(AppCompatButton)root.findViewById(R.id.button_more_video);

        rv_wall = (RecyclerView)root.findViewById(R.id.rv_home_wallpaper);
        rv_ringtone = (RecyclerView)root.findViewById(R.id.rv_home_ringtone);
        viewPager = (ClickableViewPager) root.findViewById(R.id.vp_home_video);

        // The 20 pixel side padding, with clipToPadding and clipChildren off, lets the edges of
        // the neighbouring video pages show beside the current one. setPageMargin adds a 20 pixel
        // gap between pages.
        viewPager.setPadding(20, 0, 20, 0);
        viewPager.setClipToPadding(false);
        viewPager.setPageMargin(20);
        viewPager.setClipChildren(false);

        // Two managers are needed because a LayoutManager can be attached to only one RecyclerView
        // at a time.
        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        rv_wall.setLayoutManager(linearLayoutManager);
        rv_ringtone.setLayoutManager(linearLayoutManager2);

        // This tells each RecyclerView that item changes don't change its own size, so it can skip
        // measuring itself again on updates.
        rv_wall.setHasFixedSize(true);
        rv_ringtone.setHasFixedSize(true);

        // Without a connection only a toast is shown, and the sections stay unfilled, since
        // loadHomeApi is called from nowhere else.
        if(methods.isNetworkAvailable()){
            loadHomeApi();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.net_not_conn), Toast.LENGTH_SHORT).show();
        }

        button_wallmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                startActivity(intent);
            }
        });

        button_ringmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RingtoneActivity.class);
                startActivity(intent);
            }
        });

        button_videomore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), VideosActivity.class);
                startActivity(intent);
            }
        });

        // Ringtone taps go through showInterAd with type "ringtone", which matches the first case
        // of the listener above.
        rv_ringtone.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        methods.showInterAd(position,"ringtone");
                    }
                })
        );

        // ClickableViewPager reports the tapped page index, which is used as the position into
        // arrayList_videos.
        viewPager.setOnItemClickListener(new ClickableViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                methods.showInterAd(position,"video");
            }
        });

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing the menu in both callbacks drops any items already in it while this fragment
        // builds or prepares the menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * onStart shows the blocking dialog, and onEnd receives a status string plus the wallpaper,
     * video and ringtone lists from the response.
     */
    private void loadHomeApi(){
        LoadHome loadHome = new LoadHome(new HomeListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onEnd(String success, ArrayList<ItemWallpaper> arrayList_wallpapers, ArrayList<ItemVideos> arrayList_videoList, ArrayList<ItemRingtone> arrayList_ringtones) {
                // The request can finish after the fragment has been detached. getActivity() is
                // then null, and the whole update, including dismissing the dialog, is skipped.
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    // Only "1" counts as success. Any other status leaves all three lists empty
                    // and shows the server error toast.
                    if (success.equals("1")) {
                        arrayList_wallpaper.addAll(arrayList_wallpapers);
                        arrayList_ringtone.addAll(arrayList_ringtones);
                        arrayList_videos.addAll(arrayList_videoList);

                        // The adapters are created only here, after data arrives, which is why
                        // onResume checks them for null.
                        adapterWallpaper = new AdapterWallpaper(getActivity(), arrayList_wallpaper);
                        rv_wall.setAdapter(adapterWallpaper);
                        // Each section toggles between its list and its empty text: zero items
                        // hides the list and shows the text, otherwise the reverse. The ringtone
                        // and video sections below follow the same pattern.
                        if(arrayList_wallpaper.size()==0){
                            rv_wall.setVisibility(View.GONE);
                            textView_empty_wall.setVisibility(View.VISIBLE);
                        }else{
                            rv_wall.setVisibility(View.VISIBLE);
                            textView_empty_wall.setVisibility(View.GONE);
                        }

                        adapterRingtone = new AdapterRingtone(getActivity(), arrayList_ringtone);
                        rv_ringtone.setAdapter(adapterRingtone);
                        if(arrayList_ringtone.size()==0){
                            rv_ringtone.setVisibility(View.GONE);
                            textView_empty_ringtone.setVisibility(View.VISIBLE);
                        }else{
                            rv_ringtone.setVisibility(View.VISIBLE);
                            textView_empty_ringtone.setVisibility(View.GONE);
                        }

                        adapterVideoPager = new AdapterVideoPager(getActivity(), arrayList_videos);
                        viewPager.setAdapter(adapterVideoPager);
                        if(arrayList_videos.size()==0){
                            viewPager.setVisibility(View.GONE);
                            textView_video_empty.setVisibility(View.VISIBLE);
                        }else{
                            viewPager.setVisibility(View.VISIBLE);
                            textView_video_empty.setVisibility(View.GONE);
                        }
                    }else{
                        Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        loadHome.execute(Constant.URL_HOME);
    }

    @Override
    public void onResume() {
        // On resume, the wallpaper and video views are redrawn from their current lists. The
        // adapters are null until a successful onEnd, for example when the device was offline or
        // the response hasn't arrived yet.
        if(adapterWallpaper!=null){
            adapterWallpaper.notifyDataSetChanged();
        }

        if(adapterVideoPager!=null){
            adapterVideoPager.notifyDataSetChanged();
        }
        super.onResume();
    }
}
