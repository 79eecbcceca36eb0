/*
 * A started and bound service that owns a single MediaPlayer. Intents carry a command extra: play
 * loads a URL and puts the service in the foreground with a notification, unpause starts the
 * player, seek moves it, and release frees it and leaves the foreground. Through the binder, the
 * activity checks isPlaying, getPosition and hasPlayer and installs listeners. The setters create
 * the player on demand, so listeners can be set before the first clip loads.
 */
package com.telbevel.mp3.music.downloader;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NewYork extends Service implements MediaPlayer.OnErrorListener {
	 public static final String EXTRA_COMMAND = "command";
	    public static final String EXTRA_ARTIST = "artist";
	    public static final String EXTRA_TITLE = "title";
	    public static final String EXTRA_URL = "url";
	    public static final String EXTRA_POSITION = "position";
	    
	    public static final String COMMAND_PLAY = "play";
	    public static final String COMMAND_UNPAUSE = "unpause";
	    public static final String COMMAND_SEEK = "seek";
	    public static final String COMMAND_RELEASE = "release";
	    
	    /**
	     * The same id on every play replaces the existing notification instead of adding one.
	     */
	    public static final int NOTIFICATION_ID = 200;
	    
	    /**
	     * Null before the first use and after releasePlayer.
	     */
	    private MediaPlayer player;
	    
	    private String logTag = getClass().getSimpleName();    
	    @Override
	    public IBinder onBind(Intent intent) {
	        // Returns a LocalBinder, which PlaybackServiceConnection casts to reach this instance
	        // directly.
	        return binder;
	    }
	    private final IBinder binder = new LocalBinder(this);
	    
	    
	    @Override
	    public boolean onError(MediaPlayer player, int what, int extra) {
	        StringBuilder message = new StringBuilder();
	        message.append("Media Player Error: ");
	        
	        // With what = MEDIA_ERROR_UNKNOWN and extra = 0 this logs "Media Player Error: Unknown
	        // (1) 0". A non-standard what = 7 gives "Media Player Error:  Non standard (7) (7) 0".
	        switch(what) {
	            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	                message.append("Not Valid for Progressive Playback");
	                break;
	                
	            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	                message.append("Server Died");
	                break;
	                
	            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	                message.append("Unknown");
	                break;
	                
	            default:
	                message.append(" Non standard (");
	                message.append(what);
	                message.append(")");
	        }
	        
	        message.append(" (" + what + ") ");
	        message.append(extra);
	        
	        Log.e(logTag, message.toString());
	        
	        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
	        // completion listener.
	        return true;
	    }
	    
	    /**
	     * The system calls this method when another component, such as
	     * an activity, requests that this service be started by calling
	     * {@link android.content.Context#startService(Intent)}
	     *
	     * If the service is already running, the system calls this method
	     * again instead of calling {@link #onCreate()}.
	     *
	     * The intent passed into the method defines the action.
	     *
	     */
	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        // A sticky restart can deliver a null intent, which does nothing here.
	        if(intent != null) {
	            String command = intent.getStringExtra(EXTRA_COMMAND);
	            
	            if(COMMAND_PLAY.equals(command)) {
	                loadClip(intent.getStringExtra(EXTRA_URL));
	                
	                String artist = intent.getStringExtra(EXTRA_ARTIST);
	                String title = intent.getStringExtra(EXTRA_TITLE);
	                
	                // Promote to Foreground Service
	    			Notification notification = new NotificationCompat.Builder(this)
	    					.setContentTitle(artist) 
	    					.setContentText(title) 
	    					.setSmallIcon(R.drawable.abs__ic_media_play_dark) 
	    					.getNotification();
	    			// Tapping the notification opens London.
	    			notification.contentIntent = PendingIntent.getActivity(this, 0, 
	    					new Intent(this, London.class), 0); 
	    			// Keeps the notification from being cleared by the user while the track plays.
	    			notification.flags |= Notification.FLAG_NO_CLEAR; 
	    			notification.when = 0;
	    			startForeground(NOTIFICATION_ID, notification);
	    		}
	    			else if(COMMAND_UNPAUSE.equals(command)) {
	                startPlayback();
	            } else if(COMMAND_SEEK.equals(command)) {
	                int position = intent.getIntExtra(EXTRA_POSITION, 0);
	                seekPlayer(position);
	            } else if(COMMAND_RELEASE.equals(command)) {
	                releasePlayer();
	                // Removes the notification along with the foreground state.
	                stopForeground(true);
	            }
	        }
	        
	        // Ask the system to restart the service after it has been killed
	        return START_STICKY;
	    }
	    private void loadClip(String url) {
	        Uri uri = Uri.parse(url);
	        
	        try {
	            // An existing player is stopped and reset to its idle state, because setDataSource
	            // is only allowed there.
	            if(player == null) {
	                player = new MediaPlayer();
	            } else {
	                if(player.isPlaying()) player.stop();
	                player.reset();
	            }
	            player.setDataSource(this, uri);
	            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	            player.setOnErrorListener(this);
	            // Returns at once. Playback begins when the prepared listener sends the unpause
	            // command.
	            player.prepareAsync();
	            
	            Log.d(logTag, "LoadClip Done");
	        } catch(Throwable t) {
	            // Failures are only logged, and the caller is not told.
	            Log.d(logTag, t.toString());
	        }
	    }
	    private void seekPlayer(int position) {
	        if(player != null) {
	            player.seekTo(position);
	        }
	    }
	    
	    private void startPlayback() {
	        if(player != null) {
	            player.start();
	        }
	    }
	    
	    private void releasePlayer() {
	        if(player != null) {
	            player.release();
	            // After this hasPlayer returns false, and the next setter or play creates a new
	            // player.
	            player = null;
	        }
	    }
	    
	    /**
	     * Creates the player if needed, so London can install listeners before any clip is loaded.
	     */
	    public void setBufferingListener(MediaPlayer.OnBufferingUpdateListener listener) {
	        if(player == null) {
	            player = new MediaPlayer();
	        }
	        player.setOnBufferingUpdateListener(listener);
	    }
	    
	    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
	        if(player == null) {
	            player = new MediaPlayer();
	        }
	        player.setOnCompletionListener(listener);
	    }
	    
	    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
	        if(player == null) {
	            player = new MediaPlayer();
	        }
	        player.setOnPreparedListener(listener);
	    }
	    public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
	        if(player == null) {
	            player = new MediaPlayer();
	        }
	        player.setOnSeekCompleteListener(listener);
	    }
	    
	    public boolean isPlaying() {
	        return player != null && player.isPlaying();
	    }
	    
	    public int getPosition() {
	        // In milliseconds, or 0 when there is no player.
	        return player != null ? player.getCurrentPosition() : 0;
	    }
	    
	    public boolean hasPlayer() {
	        return player != null;
	    }

}
