package com.telbevel.mp3.music.downloader;

import static com.telbevel.mp3.music.downloader.DeviceHost.row;
import static com.telbevel.mp3.music.downloader.DeviceHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private DeviceHost host;
    /**
     * Kept from launch so tests can call London's query callbacks directly.
     */
    private London london;

    @Before
    public void launch() throws Exception {
        host = new DeviceHost();
        london = host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void searchFillsTheListFromTheFirstApiAfterItsTokenAuth() {
        host.search("beatles");

        assertEquals("beatles", london.getSupportActionBar().getTitle().toString());
        assertEquals(2, London.playlistView.getCount());
        assertEquals("Yesterday", text(row(0), R.id.text_title));
        assertEquals("The Beatles", text(row(0), R.id.text_artist));
        // 125 seconds shows as minutes and zero-padded seconds, 2:05; the size has two decimals in
        // Mb.
        assertEquals("2:05", text(row(0), R.id.text_duration));
        assertEquals("2.86 Mb", text(row(0), R.id.text_size));
        assertEquals("192 kbps", text(row(0), R.id.text_bitrate));
        List<String> requests = host.apis.requests();
        // The last three requests: hello, then auth, then the search itself.
        assertEquals(Arrays.asList("zaycev.net/external/hello", "zaycev.net/external/auth", "zaycev.net/external/search"),
                requests.subList(requests.size() - 3, requests.size()));
    }

    @Test
    public void searchFallsBackWhenTheFirstApiFindsNothing() {
        host.search("miles davis");

        assertEquals(1, London.playlistView.getCount());
        assertEquals("So What", text(row(0), R.id.text_title));
        assertEquals("9:05", text(row(0), R.id.text_duration));
        assertEquals("12.48 Mb", text(row(0), R.id.text_size));
        // No results from the first API lead to the pleer.com search as the last request; its
        // 545-second track shows as 9:05.
        assertEquals("pleer.com/browser-extension/search", host.apis.requests().get(host.apis.requests().size() - 1));
    }

    @Test
    public void failedRequestAndNoMatchToastAndLeaveTheList() {
        host.search("nobody sings this");
        assertEquals("Found nothing", ShadowToast.getTextOfLatestToast());

        host.apis.stop();
        host.search("beatles");
        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        // The failed request keeps the list at the zero rows left by the empty search before it.
        assertEquals(0, London.playlistView.getCount());
    }

    @Test
    public void emptyQueryAndSearchWhileLoadingAreIgnored() {
        assertTrue(london.onQueryTextSubmit(""));
        // An empty submission is consumed (returns true) but starts no load.
        assertFalse(London.controller.isLoading());

        london.onQueryTextSubmit("beatles");
        // Submitted while beatles is still loading, so it is dropped; the title and rows stay
        // those of beatles.
        london.onQueryTextSubmit("queen");
        host.settle();

        assertEquals("beatles", london.getSupportActionBar().getTitle().toString());
        assertEquals("The Beatles", text(row(0), R.id.text_artist));
    }

    @Test
    public void expandingTheSearchFieldAgainRestoresTheLastQuery() {
        host.search("beatles");
        // After a search the field is collapsed; expanding it again puts the last query back.
        assertFalse(DeviceHost.actionMenu(london).getItem(0).isActionViewExpanded());

        DeviceHost.actionMenu(london).getItem(0).expandActionView();

        assertEquals("beatles", london.searchView.getQuery().toString());
    }

    @Test
    public void reachingTheEndOfTheListAppendsTheNextPage() {
        host.search("beatles");

        swipeUp(London.playlistView);
        host.settle();

        // Dragging the last row up reaches the end of the list, which loads the next page and
        // appends it: two rows become three.
        assertEquals(3, London.playlistView.getCount());
        assertEquals("Come Together", ((Track) London.playlist.get(2)).getTitle());
    }

    @Test
    public void refusedTokenIsRenewedAndTheSearchRepeated() {
        host.search("beatles");
        host.apis.forgetTokens();
        int before = host.apis.requests().size();

        host.search("queen");

        assertEquals("Bohemian Rhapsody", text(row(0), R.id.text_title));
        // After the forgotten token: refused search, hello, auth, then the repeated search that
        // succeeds.
        assertEquals(Arrays.asList("zaycev.net/external/search", "zaycev.net/external/hello", "zaycev.net/external/auth", "zaycev.net/external/search"),
                host.apis.requests().subList(before, host.apis.requests().size()));
    }

    @Test
    public void tokenRefusedAgainAfterRenewalEndsInTheFallback() {
        // Every token is refused, even a fresh one, so the repeated search fails too and the app
        // turns to the pleer.com search.
        host.apis.expireTokensAtOnce();

        host.search("queen");

        assertEquals("Under Pressure", text(row(0), R.id.text_title));
        List<String> requests = host.apis.requests();
        assertEquals(Arrays.asList("zaycev.net/external/search", "zaycev.net/external/hello", "zaycev.net/external/auth",
                "zaycev.net/external/search", "pleer.com/browser-extension/search"), requests.subList(requests.size() - 5, requests.size()));
    }

    /** A finger on the last row drags the list up and lifts. */
    private void swipeUp(ListView list) {
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // Starts 5 px inside the top of the last visible row.
        float y = list.getChildAt(list.getChildCount() - 1).getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            // Ten moves of 10 px, 20 ms apart, drag 100 px up; the lift comes at that point after
            // 400 ms.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 10, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x, y - 100, 0));
    }
}
