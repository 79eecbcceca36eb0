/*
 * Caches the child views of one playlist row. They are looked up once in TrackAdapter.getView and
 * kept as the row's tag, so recycled rows skip the lookups.
 */
package com.telbevel.mp3.music.downloader;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class TrackViewHolder {

    final TrackAdapter adapter;

    public TrackViewHolder(TrackAdapter a) {
        adapter = a;
    }

    LinearLayout rootLayout;
    TextView artistView;
    TextView titleView;
    TextView sizeView;
    TextView bitrateView;
    TextView durationView;
    ImageView playButton;
    ImageView downloadButton;
    LinearLayout expandLayout;
    SeekBar seekBar;

}
