/*
 * Loads one page of search results off the UI thread. It asks ZaycevApi first and falls back to
 * PleerSearch, then gives the results and the paging mode to the downloader's listener. The
 * loading flag set before the run lets London ignore new searches until the results are shown.
 */
package com.telbevel.mp3.music.downloader;

import android.os.AsyncTask;

import java.util.ArrayList;

class SearchLoadTask extends AsyncTask<String, Void, Integer> {
    private boolean resetPaging = false;
    final TrackDownloader controller;
    private ArrayList results;

    SearchLoadTask(TrackDownloader controller) {
        this.controller = controller;
    }

    @Override
    protected Integer doInBackground(String... params) {
        return fetchPage(params);
    }

    @Override
    protected void onPostExecute(Integer start) {
        showResults(start);
    }

    @Override
    protected void onPreExecute() {
        controller.loading = true;
        controller.listener.showLoading();
    }

    protected Integer fetchPage(String... params) {
        // A new search starts at the first page, otherwise load the next one
        if ("true".equals(params[1])) {
            controller.currentPage = 1;
            resetPaging = true;
        } else {
            controller.currentPage++;
            resetPaging = false;
        }

        results = ZaycevApi.search(params[0], controller.currentPage);
        
        // A null or empty list from the first source means the same page is requested from
        // PleerSearch, whose result may itself be null.
        if(results == null || results.size() == 0 ) {
        	results = PleerSearch.search(params[0], controller.currentPage);
        }
        // Always 0. showResults does not use this value.
        return 0;
    }

    protected void showResults(Integer start) {
        controller.listener.showResults(results, resetPaging);
        // The flag is cleared only after the listener has the results.
        controller.loading = false;
    }
}
