/*
 * Runs as a test but asserts nothing: it prints London's title, menu items, laid-out rows and
 * banner state after launch, and again after a search. The search is submitted through the action
 * bar's field and settled. The query comes from the "query" system property, defaulting to
 * beatles.
 */
package com.telbevel.mp3.music.downloader;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches London as the launcher does, with the API stand-in behind the
 * proxy, prints its screen, submits a search in the action bar's field and prints the list.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        DeviceHost host = new DeviceHost();
        London london = host.launch();
        print(london, host);
        // Submits as a user would; the second print shows the rows only because settle() runs
        // first.
        london.searchView.setQuery(System.getProperty("query", "beatles"), true);
        host.settle();
        print(london, host);
        host.stop();
    }

    private static void print(London london, DeviceHost host) {
        System.out.println("== Action bar: " + london.getSupportActionBar().getTitle());
        Menu menu = DeviceHost.actionMenu(london);
        for (int i = 0; i < menu.size(); i++) {
            // An expanded item also prints the field's hint.
            System.out.println("   item: " + menu.getItem(i).getTitle() + (menu.getItem(i).isActionViewExpanded() ? " (expanded, hint \"" + london.searchView.getQueryHint() + "\")" : ""));
        }
        ListView list = London.playlistView;
        System.out.println("== List: " + list.getCount() + " rows");
        // Prints only the rows laid out as children, which can be fewer than getCount.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder("   ");
            texts(list.getChildAt(i), row);
            System.out.println(row);
        }
        System.out.println("== Ad banner: " + (london.findViewById(R.id.adView).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }

    private static void texts(View view, StringBuilder out) {
        // Depth-first walk that appends each TextView's text followed by " | ".
        if (view instanceof TextView) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
