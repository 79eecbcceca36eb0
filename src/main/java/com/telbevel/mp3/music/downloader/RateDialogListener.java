/*
 * Handles the rate button: opens the store listing for the app's package and records "rated", so
 * AppRater stops prompting.
 */
package com.telbevel.mp3.music.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

   class RateDialogListener implements DialogInterface.OnClickListener {
       private final Context context;
       private final SharedPreferences.Editor editor;
       RateDialogListener(Context context, SharedPreferences.Editor editor) {
               this.context = context;
               this.editor = editor;
       }

       @Override
       public void onClick(DialogInterface dialog, int which) {
               // A market: URI carrying the app's package id opens its listing.
               Intent intent = new Intent(Intent.ACTION_VIEW,
                               Uri.parse("market://details?id=com.telbevel.mp3.music.downloader"));
               context.startActivity(intent);
               // The editor comes from AppRater's "apprater" preferences.
               if (editor != null) {
                       editor.putBoolean("rated", true);
                       editor.commit();
               }
       }
}
