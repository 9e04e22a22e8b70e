/*
 * Shows wallpaper items in a RecyclerView grid of square thumbnails, each with view and download
 * counts and a favourite toggle stored through DBHelper. Tapping a thumbnail calls
 * Methods.showInterAd. The detail screen itself is opened by interAdListener, which Methods holds
 * from the constructor; it copies the list being shown into Constant.arrayList_wall and starts
 * DetailWallpaper at the item's index. getFilter's NameFilter narrows the grid by a
 * case-insensitive substring match on tags and replaces arrayList, so binding, counting and clicks
 * all read the last published list.
 */
package com.zaltavio.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zaltavio.R;

import com.zaltavio.fundrive.DetailWallpaper;
import com.zaltavio.interfaces.InterAdListener;
import com.zaltavio.items.ItemWallpaper;
import com.zaltavio.utils.Constant;
import com.zaltavio.utils.DBHelper;
import com.zaltavio.utils.Methods;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterLatestWallpaper extends RecyclerView.Adapter<AdapterLatestWallpaper.MyViewHolder> {
    private Context context;
    /**
     * arrayList is what the grid shows and is replaced by filter results; filteredArrayList stays
     * the constructor's list, so every search runs over the full set and queries never narrow an
     * already narrowed list.
     */
    private ArrayList<ItemWallpaper> arrayList, filteredArrayList;
    private Methods methods;
    private DBHelper dbHelper;
    private int columnWidth;
    /**
     * Shared by every bound row and click handler; each use reloads it from the database first, so
     * it carries no state from one cell to another.
     */
    private Boolean isFav;
    private NameFilter filter;

    public AdapterLatestWallpaper(Context context, ArrayList<ItemWallpaper> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        // Field initializers run before the constructor body, so interAdListener is already set
        // when it is handed to Methods here.
        methods = new Methods(context, interAdListener);
        filteredArrayList = arrayList;
        dbHelper = new DBHelper(context);

        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
        // Two columns share the width with three 4dp gaps; for example, a 1080 px screen width at
        // density 2.75 gives px = 11 and (1080 - 33) / 2 = 523.5, cast down to 523.
        columnWidth = (int) ((methods.getScreenWidth() - (3 * px)) / 2);        // for get columnWidth
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_latest_wallpaper, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Views are recycled, so the favourite icon is looked up by item id on every bind instead
        // of kept in the holder.
        isFav = dbHelper.isFav(arrayList.get(position).getId(), "wall");
        Methods.setFavImage(isFav, holder.imageView_fav);

        holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Forces the thumbnail into a columnWidth square so the grid stays even whatever the
        // image's proportions.
        holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(columnWidth, columnWidth));

        // The counts overlay is as wide as the cell and half as tall (523 gives 261), pinned to
        // the cell's bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, columnWidth / 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        holder.views.setLayoutParams(params);

        holder.textView_view.setText(arrayList.get(position).getTotalViews());
        holder.textView_downloads.setText(arrayList.get(position).getTotalDownload());

        Picasso.get()
                .load(arrayList.get(position).getImageSmall())
                .placeholder(R.drawable.placeholder_small)
                .into(holder.imageView);

        holder.imageView_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Uses getAdapterPosition rather than the bound position because the list may have
                // changed since binding, and re-reads the database so the toggle starts from the
                // stored state.
                isFav = dbHelper.isFav(arrayList.get(holder.getAdapterPosition()).getId(), "wall");

                if (!isFav) {
                    dbHelper.addFavWall(arrayList.get(holder.getAdapterPosition()));
                    isFav = true;
                    Toast.makeText(context, context.getResources().getString(R.string.added_fav), Toast.LENGTH_SHORT).show();
                } else {
                    dbHelper.removeFav(arrayList.get(holder.getAdapterPosition()).getId(), "wallpaper");
                    isFav = false;
                    Toast.makeText(context, context.getResources().getString(R.string.removed_fav), Toast.LENGTH_SHORT).show();
                }
                Methods.setFavImage(isFav, holder.imageView_fav);
            }
        });

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the position is passed; opening the detail screen is left to
                // interAdListener.
                methods.showInterAd(holder.getAdapterPosition(), "");
            }
        });
    }

    InterAdListener interAdListener = new InterAdListener() {
        @Override
        public void onClick(int position, String type) {

            // Clearing and refilling keeps the same shared list object while giving it the
            // currently shown, possibly filtered, items.
            Constant.arrayList_wall.clear();
            Constant.arrayList_wall.addAll(arrayList);
            Intent intent = new Intent(context, DetailWallpaper.class);
            // Maps the position to an id and back through the same list, giving the index of the
            // first item with that id, which equals position when ids are unique.
            intent.putExtra("pos", getPosition(getID(position)));
            context.startActivity(intent);
        }
    };

    public String getID(int position) {
        return arrayList.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * The position serves as the id, so ids shift whenever filtering changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Linear scan for the first item whose id equals id; if none match it returns 0, so the first
     * wallpaper opens. id must not be null.
     */
    private int getPosition(String id) {
        int position = 0;

        for (int i = 0; i < arrayList.size(); i++) {
            if (id.equals(arrayList.get(i).getId())) {
                position = i;
                break;
            }
        }
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView_view, textView_downloads;
        RoundedImageView imageView;
        ImageView imageView_fav;
        View views;

        MyViewHolder(View itemView) {
            super(itemView);

            textView_view = itemView.findViewById(R.id.tv_views_latest_wall);
            textView_downloads = itemView.findViewById(R.id.tv_downloads_latest_wall);
            imageView = itemView.findViewById(R.id.iv_latest_wall);
            imageView_fav = itemView.findViewById(R.id.iv_fav_latest_wall);
            views = itemView.findViewById(R.id.view_latest_wall);
        }
    }

    /**
     * Creates one NameFilter on first use and returns that same instance afterwards.
     */
    public Filter getFilter() {
        if (filter == null)
            filter = new NameFilter();
        return filter;
    }

    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Lowercasing the query here and each tag string below makes the match
            // case-insensitive; "Sun" becomes "sun" and matches tags "Sunset,Beach".
            constraint = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            // An empty query skips matching and publishes the full source list.
            if (constraint.toString().length() > 0) {
                ArrayList<ItemWallpaper> filteredItems = new ArrayList<>();

                for (int i = 0, l = filteredArrayList.size(); i < l; i++) {

                    String nameList = filteredArrayList.get(i).getTags();
                    if (nameList.toLowerCase().contains(constraint))
                        filteredItems.add(filteredArrayList.get(i));
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                synchronized (this) {
                    results.values = filteredArrayList;
                    results.count = filteredArrayList.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread; for an empty query this is the very filteredArrayList
            // object, so the grid shows the full list again.
            arrayList = (ArrayList<ItemWallpaper>) results.values;
            notifyDataSetChanged();
        }
    }
}
