/*
 * A scroll listener that calls onLoadNextPage, which is empty here and meant to be overridden,
 * whenever a downward scroll leaves the list's last item visible; it needs a LinearLayoutManager.
 */
package com.priverel.scancode.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表滚动到最后一行时加载下一页
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // This check runs on every such scroll event, so one fling can call onLoadNextPage several
        // times, and overrides have to ignore repeats while a page loads.
        if (0 < dy && layoutManager.findLastVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    public void onLoadNextPage(View view) {
    }
}
