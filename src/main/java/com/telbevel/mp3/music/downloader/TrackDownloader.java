/*
 * Starts searches and downloads for the UI. downloadTrack enqueues a file with the system
 * DownloadManager when the track has a URL, or runs TrackResolveTask when only an id is known.
 * searchTracks runs SearchLoadTask. Between registerReceiver and unregisterReceiver on the same
 * context, each completed download reaches scanFile through DownloadCompleteReceiver, which
 * connects a media scanner.
 */
package com.telbevel.mp3.music.downloader;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

public class TrackDownloader {

    /**
     * Names the public music folder, used both as the download destination and in the toast text.
     */
    final static String MUSIC_FOLDER = Environment.DIRECTORY_MUSIC;

    boolean loading;

    SearchListener listener;

    private DownloadManager downloadManager;

    int currentPage = 1;

    Context context;

    MediaScannerConnection scanner;

    private BroadcastReceiver completionReceiver = new DownloadCompleteReceiver(this);

    public TrackDownloader(Context c) {
        // Creates the public music folder up front when it does not exist.
        File file = new File(Environment.getExternalStoragePublicDirectory(MUSIC_FOLDER).getAbsolutePath());
        if (!file.exists()) file.mkdir();
        context = c;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static String sanitizeFileName(String s) {
        // Strips slash, colon, asterisk, question mark, double quote, angle brackets and bar, so
        // "AC/DC" becomes "ACDC".
        return s.replaceAll("[\\/:*?\"<>|]", "");
    }

    void scanFile(long received) {
        scanner = new MediaScannerConnection(context, new MediaScannerClient(this));
        scanner.connect();
    }

    final void enqueueDownload(String url, String artist, String title) {
        DownloadManager.Request downloadRequest;
        try {
            downloadRequest = new DownloadManager.Request(Uri.parse(url));
            downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // Files are saved as "artist - title.mp3", with both parts sanitized.
            downloadRequest.setDestinationInExternalPublicDir(MUSIC_FOLDER, sanitizeFileName(artist) + " - " + sanitizeFileName(title) + ".mp3");
            // API levels above 13 keep the notification after completion, and levels 11 to 13 show
            // it only while running. Below 11, neither setting is applied.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
                downloadRequest.allowScanningByMediaScanner();
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                downloadRequest.allowScanningByMediaScanner();
                downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            }
            downloadManager.enqueue(downloadRequest);
            Toast.makeText(context, context.getString(R.string.info_downloading) + " \"" + artist + " - " + title + "\"" + "\n" + context.getString(R.string.label_files_saved) + " " + MUSIC_FOLDER, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            Toast.makeText(context, context.getString(R.string.error_download), Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(context, "Broken link.\nPlease download another one.", Toast.LENGTH_LONG).show();
        }
    }

    public void registerReceiver() {
        context.registerReceiver(completionReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void setListener(SearchListener l) {
        listener = l;
    }

    public void downloadTrack(Track track) {
        // With neither a URL nor a non-zero id, nothing happens.
        if (!track.getUrl().isEmpty())
            enqueueDownload(track.getUrl(), track.getArtist(), track.getTitle());
        else if (track.getId() != 0)
            new TrackResolveTask(this).execute(new Track[]{track});
    }

    public void searchTracks(String query, boolean isNew) {
        // AsyncTask parameters here are strings, so the flag travels as "true" or "false".
        new SearchLoadTask(this).execute(new String[]{query, isNew ? "true" : "false"});
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(completionReceiver);
    }

    public boolean isLoading() {
        return loading;
    }

}
