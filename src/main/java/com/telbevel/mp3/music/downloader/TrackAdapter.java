/*
 * Binds Track items to playlist rows. getView inflates a row once and caches its child views in a
 * TrackViewHolder stored as the view's tag. On every call, including for recycled rows, it fills
 * in texts and fresh click listeners for the current position. The row at London.currentIndex
 * shows a pause icon and its control area, and every other row shows play and stays collapsed.
 */
package com.telbevel.mp3.music.downloader;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Iterator;

public class TrackAdapter extends ArrayAdapter {

    final London activity;
    private LayoutInflater inflater;
    private int layoutResId;

    public TrackAdapter(London a, Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        activity = a;
        inflater = LayoutInflater.from(context);
        layoutResId = layoutResourceId;
    }

    @Override
    public void addAll(Collection collection) {
        Iterator iterator = collection.iterator();
        while (iterator.hasNext()) {
            add((Track)iterator.next());
        }
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        TrackViewHolder holder;

        if (v == null) {

            // Inflated without a parent, so layout parameters from the row's root element are not
            // applied.
            v = inflater.inflate(layoutResId, null);

            holder = new TrackViewHolder(this);
            holder.rootLayout = (LinearLayout)v.findViewById(R.id.layout_playlist_root);
            holder.titleView = (TextView)v.findViewById(R.id.text_title);
            holder.artistView = (TextView)v.findViewById(R.id.text_artist);
            holder.sizeView = (TextView)v.findViewById(R.id.text_size);
            holder.bitrateView = (TextView)v.findViewById(R.id.text_bitrate);
            holder.durationView = (TextView)v.findViewById(R.id.text_duration);
            holder.playButton = (ImageView)v.findViewById(R.id.button_play);
            holder.downloadButton = (ImageView)v.findViewById(R.id.button_download);
            holder.expandLayout = (LinearLayout)v.findViewById(R.id.layout_control);
            holder.seekBar = (SeekBar)v.findViewById(R.id.progress_track);
            // The seek bar starts disabled; RowClickListener also disables it while a new track
            // buffers.
            holder.seekBar.setEnabled(false);

            holder.titleView.setTypeface(activity.typeface, Typeface.BOLD);
            holder.artistView.setTypeface(activity.typeface);
            holder.sizeView.setTypeface(activity.typeface, Typeface.BOLD);
            holder.bitrateView.setTypeface(activity.typeface, Typeface.BOLD);
            holder.durationView.setTypeface(activity.typeface, Typeface.BOLD);

            // Set once per inflated view, since the listener reads only London.currentTrack and
            // not the row position.
            holder.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

            v.setTag(holder);

        }
        else {
            holder = (TrackViewHolder)v.getTag();
        }

        holder.artistView.setText(((Track)getItem(position)).getArtist());
        holder.titleView.setText(((Track)getItem(position)).getTitle());

        if (((Track)getItem(position)).getDurationSeconds() != 0)
            holder.durationView.setText(Track.formatDuration(((Track)getItem(position)).getDurationSeconds()));
        else
            holder.durationView.setText("");

        // The size text from the search result is shown as it stands. The byte count is converted
        // only when that text is empty, and the field is blank when both are unset.
        if (!((Track)getItem(position)).getSizeText().equals(""))
            holder.sizeView.setText(((Track)getItem(position)).getSizeText() + " Mb");
        else if (((Track)getItem(position)).getSizeBytes() != 0) {
            // Bytes become megabytes: 5242880 bytes / 1024 / 1024 gives 5.0, which formats as "5".
            float sizeMB = ((Track)getItem(position)).getSizeBytes() / 1024 / 1024;
            String newSizeFormatted = new DecimalFormat("#.##").format(sizeMB);
            holder.sizeView.setText(newSizeFormatted + " Mb");
        }
        else
            holder.sizeView.setText("");

        if (((Track)getItem(position)).getBitrate() != 0)
            holder.bitrateView.setText(((Track)getItem(position)).getBitrate() + " kbps");
        else
            holder.bitrateView.setText("");

        // Listeners are replaced on every bind because a recycled view may now show a different
        // position.
        holder.downloadButton.setOnClickListener(new DownloadClickListener(this, position));

        holder.playButton.setOnClickListener(new RowClickListener(this, holder, position));

        // Icon and visibility are set both ways because recycled views keep the state of the row
        // they last showed.
        if (London.currentIndex == position) {
            holder.playButton.setImageResource(R.drawable.ic_av_pause);
            holder.expandLayout.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setImageResource(R.drawable.ic_av_play_arrow);
            holder.expandLayout.setVisibility(View.GONE);
        }

        return v;

    }

}
