/*
 * Shows the player's buffering percentage as the seek bar's secondary progress in London.
 */
package com.telbevel.mp3.music.downloader;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final London activity;

    BufferingListener(London activity) {
        this.activity = activity;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer player, int progress) {
        // MediaPlayer reports buffering as a percentage from 0 to 100.
        activity.progressBar.setSecondaryProgress(progress);
    }
}
