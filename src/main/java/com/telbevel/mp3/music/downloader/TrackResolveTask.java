package com.telbevel.mp3.music.downloader;

import android.os.AsyncTask;
import android.widget.Toast;

/* Asynchronous track resolver and enqueue */
class TrackResolveTask extends AsyncTask<Track, Void, Track> {
    final TrackDownloader controller;

    TrackResolveTask(TrackDownloader controller) {
        this.controller = controller;
    }

    @Override
    protected Track doInBackground(Track... tracks) {
        return resolveTrack(tracks);
    }

    @Override
    protected void onPostExecute(Track track) {
        onTrackResolved(track);
    }

    /**
     * Looks up the MP3 download link for the first track's id
     *
     * @param tracks tracks to resolve
     * @return The track with its URL set, or null if no link was found
     */
    protected Track resolveTrack(Track... tracks) {
        // Runs on a background thread and resolves only the first track.
        String url = ZaycevApi.getDownloadUrl(tracks[0].getId());

        if (url == null) {
            return null;
        } else {
            // The passed track is changed in place, so the caller's object also gains the URL.
            tracks[0].setUrl(url);
            return tracks[0];
        }
    }

    /**
     * Adds MP3 to download queue
     *
     * @param track resolved track, or null on failure
     */
    protected void onTrackResolved(Track track) {
        // Runs on the UI thread, so showing the toast is allowed here.
        if (track == null) {
            Toast.makeText(controller.context, controller.context.getString(R.string.failed_to_queue), Toast.LENGTH_LONG).show();
        } else {
            controller.enqueueDownload(track.getUrl(), track.getArtist(), track.getTitle());
        }
    }
}
