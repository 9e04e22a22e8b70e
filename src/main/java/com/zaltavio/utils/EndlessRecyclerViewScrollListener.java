/*
 * Keeps loading state across scroll callbacks so that only one page load is asked for at a time;
 * subclasses supply onLoadMore, which must add items to the adapter, because the next load is
 * allowed only after the item count grows.
 */
package com.zaltavio.utils;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the list scrolls to within visibleThreshold items of its end,
 * then waits until the item count grows before it can fire again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private LinearLayoutManager layoutManager;
    /**
     * Counted in items; the grid constructor multiplies it by the span count, so a 3-column grid
     * fires within 6 items of the end.
     */
    private int visibleThreshold = 2;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public EndlessRecyclerViewScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        visibleThreshold *= layoutManager.getSpanCount();
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // With threshold 2 and 16 items, last visible position 14 gives 16, not above 16; position
        // 15 gives 17 and fires page currentPage + 1.
        if (!loading && layoutManager.findLastVisibleItemPosition() + visibleThreshold > totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
