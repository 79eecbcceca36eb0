/*
 * Restores the last submitted search when the search action view is expanded again, reading the
 * query that London stores on submit, and always lets the view collapse.
 */
package com.telbevel.mp3.music.downloader;

import com.actionbarsherlock.view.MenuItem;

class ActionExpandListener implements MenuItem.OnActionExpandListener {
    final London activity;

    ActionExpandListener(London activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // The stored query is refilled only when it is non-empty, and the false argument puts the
        // text back without submitting it again.
        if(London.searchQuery != null && !London.searchQuery.isEmpty()) {
            activity.searchView.onActionViewExpanded();
            activity.searchView.setQuery(London.searchQuery, false);
        }

        return true;
    }
}
