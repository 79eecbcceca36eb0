/*
 * Resolves a track's playable URL off the UI thread and then plays it. doInBackground asks
 * ZaycevApi.getDownloadUrl for the track id and stores the URL on the same Track object.
 * onPostExecute hands the track to London.playTrack, or shows a connection-error toast when the
 * lookup returned null.
 */
package com.telbevel.mp3.music.downloader;

import android.os.AsyncTask;
import android.widget.Toast;

class DownloadUrlTask extends AsyncTask<Track, Void, Track> {

    final London activity;

    DownloadUrlTask(London a) {
        activity = a;
    }

    protected Track fetchDownloadUrl(Track... params) {
        String downloadUrl = ZaycevApi.getDownloadUrl(params[0].getId());
        if (downloadUrl == null) return null;
        params[0].setUrl(downloadUrl);
        return params[0];
    }

    protected void playResolvedTrack(Track result) {
        if (result == null) {
            Toast.makeText(London.appContext, London.appContext.getString(R.string.error_check_connection), Toast.LENGTH_LONG).show();
        } else {
            activity.playTrack(result.getUrl(), result.getArtist(), result.getTitle());
        }
    }

    @Override
    protected Track doInBackground(Track... params) {
        return fetchDownloadUrl(params);
    }

    @Override
    protected void onPostExecute(Track result) {
        playResolvedTrack(result);
    }
}
