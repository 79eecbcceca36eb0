/*
 * A click handler that does nothing, so its button only dismisses the dialog.
 */
package com.telbevel.mp3.music.downloader;

import android.content.DialogInterface;

   class EmptyDialogListener implements DialogInterface.OnClickListener {

       @Override
       public void onClick(DialogInterface dialog, int which) {
       }
}
