/*
 * Callbacks for a search: loading has started, and results have arrived.
 */
package com.telbevel.mp3.music.downloader;

import java.util.ArrayList;

interface SearchListener {
    void showLoading();
    void showResults(ArrayList results, boolean isNewSearch);
}
