/*
 * Once a seek finishes, enables the seek bar again and restarts the progress updates.
 */
package com.telbevel.mp3.music.downloader;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
    final London activity;

    SeekCompleteListener(London activity) {
        this.activity = activity;
    }

    @Override
    public void onSeekComplete(MediaPlayer player) {
        activity.progressBar.setEnabled(true);
        activity.handler.post(activity.progressUpdater);
    }
}
