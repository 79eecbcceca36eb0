package com.telbevel.mp3.music.downloader;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final TrackDownloader owner;

    MediaScannerClient(TrackDownloader controller) {
        owner = controller;
    }

    @Override
    public void onMediaScannerConnected() {
        if(owner.scanner.isConnected()) {
            File externalStorage = Environment.getExternalStorageDirectory();
            String path = externalStorage.getAbsolutePath() + File.separator + TrackDownloader.MUSIC_FOLDER;
            owner.scanner.scanFile(path, "audio/mp3");
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {}
}
