/*
 * Reports search progress to the London activity. The toolbar spinner shows while loading, and
 * results either raise an error toast or go into the playlist. A null result counts as a
 * connection error and an empty list as nothing found.
 */
package com.telbevel.mp3.music.downloader;

import android.widget.Toast;

import java.util.ArrayList;

class ActivitySearchListener implements SearchListener {

    final London activity;

    ActivitySearchListener(London a) {
        activity = a;
    }

    @Override
    public void showLoading() {
        activity.setSupportProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void showResults(ArrayList response, boolean isNewSearch) {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        if (response == null) {
            Toast.makeText(London.appContext, London.appContext.getString(R.string.error_check_connection), Toast.LENGTH_LONG).show();
        } else if (response.size() == 0) {
            Toast.makeText(London.appContext, London.appContext.getString(R.string.error_found_nothing), Toast.LENGTH_LONG).show();
        } else {
            // A new search replaces the playlist, so the old current index and player no longer
            // match it and are reset.
            if (isNewSearch) {
                activity.replacePlaylist(response);
                London.currentIndex = -1;
                activity.releasePlayback();
            } else {
                activity.appendTracks(response);
            }
        }
    }
}
