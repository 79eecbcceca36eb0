/*
 * Handles a click on a row's play button. The row becomes the single expanded row, or collapses if
 * it already was. The track at that position is then stopped if it is the current one, or started
 * otherwise. State is shared through London's static currentIndex, currentTrack and playlist and
 * through the activity's expandedLayout, progressBar and pendingSeek; TrackAdapter.getView reads
 * currentIndex when redrawing rows.
 */
package com.telbevel.mp3.music.downloader;

import android.view.View;
import android.widget.Toast;

class RowClickListener implements View.OnClickListener {

    final TrackAdapter adapter;
    private final TrackViewHolder holder;
    private final int position;

    RowClickListener(TrackAdapter a, TrackViewHolder h, int pos) {
        adapter = a;
        holder = h;
        position = pos;
    }

    @Override
    public void onClick(View v) {

        // Points the activity's progressBar field at this row's seek bar, which the steps below
        // reset and disable through that field.
        adapter.activity.progressBar = holder.seekBar;

        boolean toggle = false;

        // expandedLayout holds the one expanded row. Clicking that same row collapses it and leaves
        // no row expanded.
        if (adapter.activity.expandedLayout == holder.expandLayout) {
            adapter.activity.expandedLayout = null;
            toggle = true;
        }

        // Hides the row expanded before. When the same row was clicked, expandedLayout is already
        // null here, and that row's own visibility is flipped below instead.
        if (adapter.activity.expandedLayout != null) {
            adapter.activity.expandedLayout.setVisibility(View.GONE);
        }

        if (holder.expandLayout.getVisibility() == View.VISIBLE) {
            holder.expandLayout.setVisibility(View.GONE);
        } else {
            holder.expandLayout.setVisibility(View.VISIBLE);
        }

        if (toggle) adapter.activity.expandedLayout = null;
        else adapter.activity.expandedLayout = holder.expandLayout;

        // Clicking the playing row stops it. The player position is kept in pendingSeek so a later
        // click on this row resumes there, progress callbacks are removed, and currentIndex drops
        // to -1 only while it still lies inside the playlist.
        if (London.currentIndex == position) {
            adapter.activity.pendingSeek = adapter.activity.service.getPosition();
            adapter.activity.releasePlayback();
            adapter.activity.progressBar.setEnabled(false);
            adapter.activity.handler.removeCallbacks(adapter.activity.progressUpdater);
            London.currentTrack.setPlaying(false);
            London.playlistView.invalidateViews();
            holder.playButton.setImageResource(R.drawable.ic_av_play_arrow);
            if (London.currentIndex != -1) {
                if (London.currentIndex < London.playlist.size()) {
                    ((Track)London.playlist.get(London.currentIndex)).setPlaying(false);
                    London.currentIndex = -1;
                }
            }
        }
        else {
            holder.playButton.setImageResource(R.drawable.ic_av_pause);

            // The bounds check skips clearing the old flag if the playlist has since shrunk below
            // the old index.
            if (London.currentIndex != -1) {
                if (London.currentIndex < London.playlist.size()) {
                    ((Track)London.playlist.get(London.currentIndex)).setPlaying(false);
                }
            }
            London.currentIndex = position;

            // A newly chosen track starts from the beginning; the track that was stopped plays on
            // from the position saved in pendingSeek.
            if (London.currentTrack != London.playlist.get(position)) adapter.activity.pendingSeek = 0;

            Toast.makeText(London.appContext, adapter.activity.getString(R.string.info_buffering), Toast.LENGTH_LONG).show();

            London.currentTrack = (Track)London.playlist.get(London.currentIndex);
            adapter.activity.progressBar.setProgress(0);
            adapter.activity.progressBar.setSecondaryProgress(0);
            adapter.activity.progressBar.setEnabled(false);
            adapter.activity.handler.removeCallbacks(adapter.activity.progressUpdater);
            London.playlistView.invalidateViews();
            London.currentTrack.setPlaying(true);
            London.playlistView.invalidateViews();
            adapter.activity.playTrackItem((Track)London.playlist.get(London.currentIndex));
        }
    }

}
