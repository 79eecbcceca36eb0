package com.telbevel.mp3.music.downloader;

import android.view.View;

/**
 * Starts a download of the track at the row position when the row's download button is clicked.
 */
class DownloadClickListener implements View.OnClickListener {

    final TrackAdapter adapter;
    private final int position;

    /**
     * pos indexes London.playlist and is fixed here, so a row reused for another position needs a
     * new listener.
     */
    DownloadClickListener(TrackAdapter a, int pos) {
        adapter = a;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // Reads the track from London.playlist, not from the adapter, so both must list tracks in
        // the same order.
        London.controller.downloadTrack((Track) London.playlist.get(position));
    }

}
