/*
 * Checks London's first screen after a single launch through the host: title, the expanded Search
 * item with its hint, the Downloads item, an empty list, a visible banner and a launch count of 1.
 */
package com.telbevel.mp3.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.Menu;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void londonOpensWithActionBarEmptyListAndBannerAndCountsTheLaunch() throws Exception {
        DeviceHost host = new DeviceHost();
        London london = host.launch();

        assertEquals("TelbeVel", london.getSupportActionBar().getTitle().toString());
        Menu menu = DeviceHost.actionMenu(london);
        assertEquals("Search", menu.getItem(0).getTitle());
        assertTrue(menu.getItem(0).isActionViewExpanded());
        assertEquals("Search music", london.searchView.getQueryHint());
        assertEquals("Downloads", menu.getItem(1).getTitle());
        assertEquals(0, London.playlistView.getCount());
        // Still visible because the stub banner's failure comes 10 seconds after loading, and the
        // looper has not been idled that long.
        assertEquals(View.VISIBLE, london.findViewById(R.id.adView).getVisibility());
        // A fresh Robolectric app has no stored launches, so this first launch makes the rater
        // count 1.
        assertEquals(1, london.getSharedPreferences("apprater", Context.MODE_PRIVATE).getLong("launch_count", 0));
        host.stop();
    }
}
