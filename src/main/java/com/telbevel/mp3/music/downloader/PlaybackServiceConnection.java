/*
 * Stores the NewYork instance in London when the binding connects and clears it when the
 * connection is lost.
 */
package com.telbevel.mp3.music.downloader;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlaybackServiceConnection implements ServiceConnection {
    final London activity;

    PlaybackServiceConnection(London activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast works because NewYork.onBind returns a LocalBinder within the same process.
        LocalBinder localBinder = (LocalBinder)binder;
        activity.service = localBinder.getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.service = null;
    }
}
