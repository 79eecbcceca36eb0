package com.telbevel.mp3.music.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.TextView;

import apis.MusicApiStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Does the host's part under Robolectric: starts the API stand-in and points the JVM's proxy at
 * it, binds NewYork as the system would, launches London as the launcher does, and hands each
 * service intent that London starts to NewYork.
 */
final class DeviceHost {

    static final String SALT = "API_SALT_PLACEHOLDER";

    final MusicApiStandIn apis;
    final Application app = RuntimeEnvironment.getApplication();
    final NewYork service;
    ActivityController<London> activityController;
    London london;
    private final AtomicInteger tasks = new AtomicInteger();

    DeviceHost() throws IOException {
        apis = new MusicApiStandIn(SALT);
        // Only plain-http URLs follow these properties, so the app's http requests reach the local
        // API server instead of the hosts they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(apis.port()));
        // A new process: the app's static state starts over.
        London.playlist = new ArrayList();
        // -1 means no row is current; PlayerTest expects it back after a track ends.
        London.currentIndex = -1;
        London.currentTrack = new Track();
        London.searchQuery = null;
        // The platform's AsyncTask executor, counting the tasks it still runs.
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            tasks.incrementAndGet();
            // Tasks still run one at a time, in the order they were submitted.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    command.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        service = Robolectric.buildService(NewYork.class).create().get();
        // Binding to NewYork yields this instance's binder, so London and the tests share one
        // service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NewYork.class), service.onBind(null));
    }

    London launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives create, start and resume; settle then runs what those steps queued.
        activityController = Robolectric.buildActivity(London.class, launcher).setup();
        london = activityController.get();
        settle();
        return london;
    }

    /** Runs until the app waits for nothing: background tasks done, main looper idle, service intents handed on. */
    void settle() {
        // A 20 s wall-clock limit turns a hang into a failed test.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            // Idle first, since queued messages may start services or tasks that this round must
            // see.
            shadowOf(Looper.getMainLooper()).idle();
            boolean handed = false;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service.onStartCommand(intent, 0, 1);
                handed = true;
            }
            // A handed intent may have posted more work, so only a round with nothing handed can
            // end the wait.
            if (!handed && tasks.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("the app did not settle");
    }

    /** Types the query into the action bar's search field, submits it and waits for the answer. */
    void search(String query) {
        london.searchView.setQuery(query, true);
        settle();
    }

    /** The visible row at that position of London's list. */
    static View row(int position) {
        // getChildAt counts visible rows, so this matches the list position only while the list is
        // scrolled to the top.
        return London.playlistView.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The action bar's menu, as the window shows it. */
    static Menu actionMenu(London london) {
        return find(london.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, parents before children; the first match wins, and null means none was
        // found.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    void stop() {
        apis.stop();
    }
}
