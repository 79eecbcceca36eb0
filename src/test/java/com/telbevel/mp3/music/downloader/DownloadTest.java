package com.telbevel.mp3.music.downloader;

import static com.telbevel.mp3.music.downloader.DeviceHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Rebuilt before every test; its constructor resets London's static playlist, index, track and
     * query.
     */
    private DeviceHost host;

    @Before
    public void launch() throws Exception {
        // Launching settles the app, so the search field and the empty list are in place before a
        // test begins.
        host = new DeviceHost();
        host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    private ShadowDownloadManager downloads() {
        // Looked up on each call; its shadow records every request enqueued on the download
        // service during this test.
        return shadowOf((DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /**
     * Clicks the download button inside the visible row at that position, then settles so any API
     * lookup and the enqueue finish before the caller asserts.
     */
    private void clickDownload(int position) {
        row(position).findViewById(R.id.button_download).performClick();
        host.settle();
    }

    @Test
    public void downloadButtonQueuesTheMp3IntoMusicWithoutForbiddenCharacters() {
        host.search("who made who");
        clickDownload(0);

        // Exactly one request, so one click queues one download.
        assertEquals(1, downloads().getRequestCount());
        DownloadManager.Request request = downloads().getRequest(0);
        assertEquals("http://pleer.com/files/acdc-who-made-who.mp3", shadowOf(request).getUri().toString());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // The title holds a slash and a question mark. The file name drops both ("AC/DC - Who Made
        // Who?" becomes "ACDC - Who Made Who.mp3") while the toast keeps the full title.
        assertEquals(new File(music, "ACDC - Who Made Who.mp3").getPath(), shadowOf(request).getDestination().getPath());
        assertEquals("Downloading \"AC/DC - Who Made Who?\"\nFiles are saved in Music", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idOnlyTracksAreResolvedThroughTheApiFirst() {
        host.search("beatles");
        clickDownload(1);
        assertEquals("http://zaycev.net/files/102.mp3", shadowOf(downloads().getRequest(0)).getUri().toString());

        host.apis.stop();
        clickDownload(0);
        assertEquals("Failed to queue the download", ShadowToast.getTextOfLatestToast());
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void finishedDownloadStartsAScanOfTheMusicFolder() throws Exception {
        // Registers the MediaProvider below under the "media" authority, so the app's scan request
        // lands in its queue.
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        // Sends the completion broadcast as the system would, with download id 1, to the receiver
        // London registered while resumed.
        host.app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        host.settle();

        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        // The expected value is the canonical external-storage Music path; poll gives null after
        // 10 seconds if no scan came, which fails the comparison.
        assertEquals(music.getCanonicalPath(), MediaProvider.scanned.poll(10, TimeUnit.SECONDS));
    }

    /** The device's media provider: takes the paths it is asked to scan. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, so the instance Robolectric creates and the test share one queue; with capacity
         * 10, add throws once it is full.
         */
        static final BlockingQueue<String> scanned = new ArrayBlockingQueue<>(10);

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any other method name fails inside the app's call.
            assertTrue(method.equals("scan_file"));
            scanned.add(arg);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The remaining operations play no part in the scan and answer null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
