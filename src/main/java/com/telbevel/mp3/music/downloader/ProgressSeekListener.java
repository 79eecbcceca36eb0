/*
 * Turns a user drag on a row's seek bar into a seek in the current track, treating progress as a
 * percent of its length.
 */
package com.telbevel.mp3.music.downloader;

import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final TrackAdapter adapter;

    ProgressSeekListener(TrackAdapter a) {
        adapter = a;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // A 240 s track at 50 gives 240000 * 50 / 100 = 120000 ms.
            int duration = London.currentTrack.getDurationMillis() * progress / 100;
            adapter.activity.seekTo(duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

}
