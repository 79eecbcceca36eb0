/*
 * Hands the NewYork service instance to components bound to it in the same process.
 */
package com.telbevel.mp3.music.downloader;

import android.os.Binder;

public class LocalBinder extends Binder {

    final NewYork service;

    public LocalBinder(NewYork s) {
        service = s;
    }

    NewYork getService() {
        return service;
    }

}
