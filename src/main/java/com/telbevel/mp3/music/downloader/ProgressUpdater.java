/*
 * Every 500 ms, sets the seek bar to the playback position as a percentage of the current track's
 * duration.
 */
package com.telbevel.mp3.music.downloader;

class ProgressUpdater implements Runnable {
    final London activity;

    ProgressUpdater(London activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.bound && London.currentTrack.getDurationMillis() != 0) {
            // A position of 30,000 ms in a 120,000 ms track gives 30000*100/120000 = 25. A zero
            // duration skips the update but still reposts.
            activity.progressBar.setProgress(activity.service.getPosition() * 100 / London.currentTrack.getDurationMillis());
        }
        activity.handler.postDelayed(this, 500);
    }
}
