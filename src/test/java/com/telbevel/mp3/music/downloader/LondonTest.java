package com.telbevel.mp3.music.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.google.android.gms.ads.AdView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Downloads menu, back key, rate prompt, ad banner, and leaving and coming back. */
@RunWith(RobolectricTestRunner.class)
public class LondonTest {

    /**
     * One day in milliseconds, 86,400,000, used to back-date the first launch.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private DeviceHost host;

    @Before
    public void host() throws Exception {
        host = new DeviceHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    private SharedPreferences rater() {
        // Opens the "apprater" preferences in private mode (0); tests seed launch_count and
        // date_firstlaunch here and read the app's updates back.
        return host.app.getSharedPreferences("apprater", 0);
    }

    private void pressBack(London london) {
        // Dispatches both halves of a back press so the activity sees a complete key press;
        // settling then lets any service stop finish.
        london.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        london.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        host.settle();
    }

    @Test
    public void downloadsItemOpensTheDownloadsListOrToastsWhenNothingCanShowIt() {
        London london = host.launch();
        // Item 1 of the action menu is Downloads (StartTest checks the titles); selecting it
        // through onMenuItemSelected bypasses a view click.
        london.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, DeviceHost.actionMenu(london).getItem(1));
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(london).getNextStartedActivity().getAction());

        // With activity checking on, starting an intent that no activity resolves throws, so the
        // second selection reaches the app's fallback toast.
        shadowOf(host.app).checkActivities(true);
        london.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, DeviceHost.actionMenu(london).getItem(1));
        assertEquals("No app can show the downloads", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backWhilePlayingGoesToTheBackgroundStillPlaying() {
        London london = host.launch();
        // Registers a 545-second stream (545000 ms, no preparation delay) for the URL the search
        // result plays, so the shadow MediaPlayer can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://pleer.com/files/miles-davis-so-what.mp3"), new ShadowMediaPlayer.MediaInfo(545000, 0));
        host.search("miles davis");
        DeviceHost.row(0).findViewById(R.id.button_play).performClick();
        host.settle();

        pressBack(london);

        // Back while the service plays moves the task to the back without finishing, and playback
        // goes on.
        assertTrue(shadowOf(london).isTaskMovedToBack());
        assertFalse(london.isFinishing());
        assertTrue(host.service.isPlaying());
    }

    @Test
    public void backWithNothingPlayingClosesReleasingPlaybackAndStoppingTheService() {
        London london = host.launch();
        host.search("beatles");

        pressBack(london);
        assertTrue(london.isFinishing());
        // Finishing does not drive the lifecycle here, so the controller runs pause, stop and
        // destroy to reach the app's teardown.
        host.activityController.pause().stop().destroy();
        host.settle();

        // The shadow Application recorded the stop of NewYork; the service has also released its
        // player and left the foreground.
        assertEquals(NewYork.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        assertFalse(host.service.hasPlayer());
        assertTrue(shadowOf(host.service).isForegroundStopped());
    }

    @Test
    public void ratePromptFromTheThirdLaunchADayAfterTheFirst() {
        // Seeded as one earlier launch two days ago: the next launch makes the count 2 and shows
        // nothing, and the one after makes it 3 and prompts.
        rater().edit().putLong("launch_count", 1).putLong("date_firstlaunch", System.currentTimeMillis() - 2 * DAY).commit();
        host.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        host.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this app", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        assertFalse(dialog.isShowing());

        // Declining does not end the prompt; this launch, count 4, asks again.
        host.launch();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        Intent store = shadowOf(host.london).getNextStartedActivity();
        // Accepting opens the market page for the app's package and stores the rated flag.
        assertEquals("market://details?id=com.telbevel.mp3.music.downloader", store.getDataString());
        assertTrue(rater().getBoolean("rated", false));

        // Counts the dialogs shown so far, so the last launch can be checked to add none.
        int shown = ShadowDialog.getShownDialogs().size();
        host.launch();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // The count stays at 4: once rated, the next launch neither prompts nor counts.
        assertEquals(4, rater().getLong("launch_count", 0));
    }

    @Test
    public void ratePromptWaitsADayAfterTheFirstLaunch() {
        // Five launches pass the third, but the first was half a day ago, so the one-day rule
        // alone holds the prompt back.
        rater().edit().putLong("launch_count", 5).putLong("date_firstlaunch", System.currentTimeMillis() - DAY / 2).commit();
        host.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void adBannerHidesOnAFailedLoadAndAsksAgainAndShowsOnALoadedOne() {
        London london = host.launch();
        AdView banner = (AdView) london.findViewById(R.id.adView);
        // The stub banner reports a network failure 10 seconds after each load; idling the main
        // looper that long delivers it, and the app hides the banner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, banner.getVisibility());

        // Calling the app's own listener by hand stands for a successful load.
        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // A second failure only arrives if the app called loadAd again after the first, since the
        // stub posts one failure per load.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void pausingUnregistersAndUnbindsAndResumingRegistersAndBindsAgain() {
        London london = host.launch();
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // While resumed there is one receiver for download-complete, and London holds the host's
        // bound service.
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(done).size());
        assertEquals(host.service, london.service);

        // Pausing drops the receiver and unbinds; the shadow moves the connection from the bound
        // list to the unbound list.
        host.activityController.pause();
        assertEquals(0, shadowOf(host.app).getReceiversForIntent(done).size());
        assertEquals(1, shadowOf(host.app).getUnboundServiceConnections().size());
        assertEquals(0, shadowOf(host.app).getBoundServiceConnections().size());

        host.activityController.resume();
        // Settling after resume lets the new binding's connection callback run.
        host.settle();
        assertEquals(1, shadowOf(host.app).getReceiversForIntent(done).size());
        assertEquals(1, shadowOf(host.app).getBoundServiceConnections().size());
    }
}
