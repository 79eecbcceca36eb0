/*
 * When the player finishes preparing, starts playback for the flagged current track and either
 * applies a pending seek or starts progress updates.
 */
package com.telbevel.mp3.music.downloader;

import android.media.MediaPlayer;

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        final London activity;

        PreparedListener(London activity) {
            this.activity = activity;
        }

        @Override
        public void onPrepared(MediaPlayer player) {
            // Only acts when the current track is marked as playing.
            if(London.currentTrack.isPlaying()) {
                activity.resumePlayback();
                // With a pending seek, the seek bar is enabled later by SeekCompleteListener once
                // the seek finishes.
                if(activity.pendingSeek != 0) {
                    activity.seekTo(activity.pendingSeek);
                    activity.pendingSeek = 0;
                } else {
                    activity.progressBar.setEnabled(true);
                    activity.handler.post(activity.progressUpdater);
                }
            }
            
        }
    }
