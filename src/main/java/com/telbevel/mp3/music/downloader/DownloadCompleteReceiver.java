/*
 * Receives the download manager's completion broadcast and passes the download id to
 * TrackDownloader.scanFile, which starts a media scan. The id is -1 when the intent carries none.
 */
package com.telbevel.mp3.music.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadCompleteReceiver extends BroadcastReceiver {

    final TrackDownloader downloader;

    DownloadCompleteReceiver(TrackDownloader d) {
        downloader = d;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long received = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        downloader.scanFile(received);
    }

}
