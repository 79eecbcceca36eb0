/*
 * Loads the next page of search results when the list comes to rest at its end. onScroll only
 * records the latest scroll numbers, which onScrollStateChanged reads.
 */
package com.telbevel.mp3.music.downloader;

import android.widget.AbsListView;

class EndlessScrollListener implements AbsListView.OnScrollListener {

    int visibleItemCount;
    int totalItemCount;
    int firstVisibleItem;

    @Override
    public void onScroll(AbsListView ignored, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView v, int state) {
        switch (state) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Scrolled to the end of the list: load the next page of results
                if (firstVisibleItem + visibleItemCount == totalItemCount && !London.controller.isLoading()) {
                    // For example 15 + 5 == 20 triggers a load, and an empty list (0 + 0 == 0)
                    // passes too. isLoading keeps a second request from starting while one runs.
                    London.controller.searchTracks(London.searchQuery, false);
                }
                break;
        }
    }
}
