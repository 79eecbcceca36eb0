/*
 * Plays search results through London's row controls and checks the bound service, its foreground
 * notification, the play button's icon and the row's seek bar. @Before launches London and
 * registers three stream URLs with the shadow MediaPlayer, so preparing them succeeds with known
 * durations. Time advances by idling the main looper for simulated seconds, which moves both the
 * playback position and the app's seek-bar updates. Clicks go through clickPlay, which settles so
 * stream lookups and service commands finish before assertions.
 */
package com.telbevel.mp3.music.downloader;

import static com.telbevel.mp3.music.downloader.DeviceHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private DeviceHost host;

    @Before
    public void launch() throws Exception {
        host = new DeviceHost();
        host.launch();
        // The device can stream these.
        stream("http://pleer.com/files/miles-davis-so-what.mp3", 545);
        // 125 seconds matches the 2:05 row; trackEnd idles just past it.
        stream("http://zaycev.net/files/101.mp3", 125);
        stream("http://zaycev.net/files/102.mp3", 243);
    }

    @After
    public void stop() {
        host.stop();
    }

    private static void stream(String url, int seconds) {
        // Seconds become MediaInfo milliseconds with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    private static int icon(int position) {
        // Reads which drawable resource, play arrow or pause, the row's play button shows, from
        // the resource id its drawable was created from.
        return shadowOf(((ImageView) row(position).findViewById(R.id.button_play)).getDrawable()).getCreatedFromResId();
    }

    private static SeekBar seekBar(int position) {
        return (SeekBar) row(position).findViewById(R.id.progress_track);
    }

    private void clickPlay(int position) {
        row(position).findViewById(R.id.button_play).performClick();
        host.settle();
    }

    @Test
    public void playButtonPlaysInTheForegroundAndMovesTheSeekBarThenStops() {
        host.search("miles davis");
        row(0).findViewById(R.id.button_play).performClick();
        // Read before settling, so the toast shown on the click is still the latest one.
        assertEquals("Buffering…", ShadowToast.getTextOfLatestToast());
        host.settle();

        assertTrue(host.service.isPlaying());
        Notification notification = shadowOf(host.service).getLastForegroundNotification();
        assertEquals("Miles Davis", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("So What", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_av_pause, icon(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.layout_control).getVisibility());
        assertTrue(seekBar(0).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // 60 of 545 seconds as a percentage in integer arithmetic: 60000 × 100 / 545000 = 11.
        assertEquals(60000 * 100 / 545000, seekBar(0).getProgress());

        // Clicking the playing row again stops it: the service releases its player and leaves the
        // foreground.
        clickPlay(0);
        assertFalse(host.service.hasPlayer());
        assertTrue(shadowOf(host.service).isForegroundStopped());
        assertEquals(R.drawable.ic_av_play_arrow, icon(0));
    }

    @Test
    public void theStoppedRowPlaysOnFromWhereItStopped() {
        host.search("miles davis");
        clickPlay(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        clickPlay(0);

        // Play, run 30 s, stop; this third click on the same row resumes, so the position lands
        // within a second past 30000 ms.
        clickPlay(0);

        assertTrue(host.service.isPlaying());
        int position = host.service.getPosition();
        assertTrue(position >= 30000 && position < 31000);
        assertTrue(seekBar(0).isEnabled());
    }

    @Test
    public void idOnlyTracksGetTheirStreamFromTheApiAndAnotherRowSwitches() {
        host.search("beatles");
        clickPlay(0);
        assertTrue(host.service.isPlaying());
        assertEquals("zaycev.net/external/download", host.apis.requests().get(host.apis.requests().size() - 1));

        // Another row switches the service to it; the notification text and the icons follow, and
        // row 0 returns to the play arrow.
        clickPlay(1);

        assertTrue(host.service.isPlaying());
        assertEquals("Let It Be", shadowOf(host.service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_av_play_arrow, icon(0));
        assertEquals(R.drawable.ic_av_pause, icon(1));
    }

    @Test
    public void failedStreamLookupToastsTheConnectionError() {
        host.search("beatles");
        host.apis.stop();

        clickPlay(0);

        assertEquals("Check your internet connection", ShadowToast.getTextOfLatestToast());
        assertFalse(host.service.isPlaying());
    }

    @Test
    public void draggingTheSeekBarSeeksToThatShareOfTheTrack() {
        host.search("miles davis");
        clickPlay(0);
        SeekBar bar = seekBar(0);
        float y = bar.getHeight() / 2f;
        // A point a quarter of the way across the track between the paddings; the down event
        // starts 40 px to its left and moves there, so the touch ends as a drag.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 4f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - 40, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, y, 0));
        // Read before settling: the progress the touch itself set.
        int share = bar.getProgress();
        host.settle();

        assertTrue(share >= 24 && share <= 26);
        // The service seeks to that share of 545000 ms in integer arithmetic, e.g. 25 gives 545000
        // × 25 / 100 = 136250.
        assertEquals(545000 * share / 100, host.service.getPosition());
        assertTrue(bar.isEnabled());
    }

    @Test
    public void trackEndResetsTheRowAndReleasesThePlayer() {
        host.search("beatles");
        clickPlay(0);

        // Row 0 of beatles lasts 2:05, so 126 s of looper time runs past its end; settling lets
        // the completion handling finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(126));
        host.settle();

        assertFalse(host.service.hasPlayer());
        // London's static index returns to -1, the value the host also sets for no current track.
        assertEquals(-1, London.currentIndex);
        assertEquals(R.drawable.ic_av_play_arrow, icon(0));
        assertEquals(0, seekBar(0).getProgress());
    }
}
