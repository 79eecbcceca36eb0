/*
 * Counts app launches in the "apprater" preferences and shows a rate dialog once enough launches
 * and days have passed since the first one. The same editor is passed to the dialog's positive
 * button so that the button can store the "rated" flag later.
 */
package com.telbevel.mp3.music.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 1;
    private final static int LAUNCHES_UNTIL_PROMPT = 3;

    public static void appLaunched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once "rated" is stored, launches are no longer counted and the dialog never appears
        // again.
        if (prefs.getBoolean("rated", false)) {
            return ;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been recorded yet, so the current time is saved.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // One day is 1*24*60*60*1000 = 86,400,000 ms, so a third launch one day after the
            // first shows the dialog. "Remind me later" stores nothing, so every later launch that
            // qualifies shows it again.
            if (System.currentTimeMillis() >= date_firstLaunch + DAYS_UNTIL_PROMPT*24*60*60*1000) {
                showRatePrompt(context, editor);
            } 
        }

        editor.commit();
    }   

    public static void showRatePrompt(Context context, final SharedPreferences.Editor editor) {
        new AlertDialog.Builder(context)
        .setTitle(R.string.rate_dialog_title)
        .setMessage(R.string.rate_dialog_message)
        .setPositiveButton(R.string.rate_it, new RateDialogListener(context, editor))
        .setNegativeButton(R.string.remind_me_later, new EmptyDialogListener())
        .show();
    }
}
