/*
 * When a track finishes, this clears the shared now-playing state, resets and disables the seek
 * bar, stops the progress updates and tells the service to release its player.
 */
package com.telbevel.mp3.music.downloader;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final London activity;

    CompletionListener(London activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        London.currentTrack.setPlaying(false);
        London.currentIndex = -1;
        // Redraws the visible rows so they show the cleared playing flag.
        London.playlistView.invalidateViews();

        activity.progressBar.setProgress(0);
        activity.progressBar.setSecondaryProgress(0);
        activity.progressBar.setEnabled(false);
        activity.handler.removeCallbacks(activity.progressUpdater);
        // After the release the service has no player, so the next playTrack installs the
        // listeners again.
        activity.releasePlayback();
    }
}
