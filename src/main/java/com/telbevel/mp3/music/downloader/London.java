/*
 * The main screen. A submitted query goes to TrackDownloader. Result lists come back through
 * replacePlaylist and appendTracks, which fill the adapter. Playback runs in the NewYork service:
 * commands are sent as startService intents, while the bound service reference gives status and
 * takes the player listeners. onResume registers the downloader's receiver and binds the service,
 * and onPause undoes both. Static fields hold state that the listener classes read and reset.
 */
package com.telbevel.mp3.music.downloader;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class London extends SherlockActivity implements
		SearchView.OnQueryTextListener {
	static final String TAG = "TelbeVel2";
	static Context appContext;
	/**
	 * Shared with other classes through static access. replacePlaylist replaces it and
	 * appendTracks extends it.
	 */
	static ArrayList playlist = new ArrayList();
	/**
	 * -1 means no track is selected, and CompletionListener sets it back to -1.
	 */
	static int currentIndex = -1;
	static Track currentTrack = new Track();
	static ListView playlistView;
	/**
	 * The last submitted query. ActionExpandListener reads it to refill the search field.
	 */
	static String searchQuery;
	private static TrackAdapter adapter;
	static TrackDownloader controller;
	private final String searchLabel = "Search";
	private final String downloadsLabel = "Downloads";
	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	Typeface typeface;
	View expandedLayout;
	SearchView searchView;
	private MenuItem searchMenuItem;
	private EndlessScrollListener scrollListener = new EndlessScrollListener();
	NewYork service;
	/**
	 * Set as soon as binding is requested, not when the connection arrives. service stays null
	 * until PlaybackServiceConnection receives the binder.
	 */
	boolean bound;
    /**
     * A seek position in milliseconds that PreparedListener applies once the player is prepared. 0
     * means there is none.
     */
    int pendingSeek = 0;

    SeekBar progressBar;

    Handler handler = new Handler();
    private ServiceConnection serviceConnection = new PlaybackServiceConnection(this);

    /**
     * Reposts itself every 500 ms on handler until CompletionListener removes it.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
	private InterstitialAd interstitialAd;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		searchView = new SearchView(getSupportActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.search_tag));
		searchView.setOnQueryTextListener(this);
		
		getSupportActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>TelbeVel</font>"));
	    getSupportActionBar().setIcon(R.drawable.ic_menu_beast);

		// onOptionsItemSelected matches items by title, so the two labels must stay distinct.
		searchMenuItem = menu.add(searchLabel).setIcon(R.drawable.abs__ic_search).setActionView(searchView);
		searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		// Starts expanded so the search field shows at once.
		searchMenuItem.expandActionView();
		searchMenuItem.setOnActionExpandListener(new ActionExpandListener(this));

		menu.add(downloadsLabel).setIcon(R.drawable.abs__ic_menu_moreoverflow_holo_dark).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A static context that other classes use for toasts and service intents.
		appContext = this;
		
		 // Create an ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(AD_UNIT_ID);
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest); 
		mAdView.setAdListener(new AdStatusListener(this,mAdView, adRequest));
		// The interstitial loads with the same request and is shown when the back key is pressed.
		interstitialAd.loadAd(adRequest);
		
		// Every creation writes "showDialog" as false.
		SharedPreferences.Editor preferenceEditor = getSharedPreferences("firstTime", Context.MODE_PRIVATE).edit();
		preferenceEditor.putBoolean("showDialog", false);
		preferenceEditor.commit();
		
		super.setSupportProgressBarIndeterminateVisibility(false);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");

    	playlistView = (ListView)findViewById(R.id.list_view);
       
     	adapter = new TrackAdapter(this, appContext,R.layout.track_item);
     	playlistView.setAdapter(adapter);
     	playlistView.setOnScrollListener(scrollListener);

		ActivitySearchListener searchListener = new ActivitySearchListener(this);

        // Setup controller
        controller = new TrackDownloader(this);
        controller.setListener(searchListener);
        
        // Runs last, so the rate dialog can appear over the finished layout.
        AppRater.appLaunched(this);
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();

        // Sends the release command before stopping the service.
        releasePlayback();

        Intent intent = new Intent(this, NewYork.class);
        stopService(intent);
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				// show() does nothing while no ad is loaded, so that case is taken as a failed show.
				if(!interstitialAd.isLoaded()) throw new IllegalStateException("The interstitial ad is not loaded");
				interstitialAd.show();
			}
			catch(Exception e) {
				// Reached when no ad could be shown. If music is playing, the task moves to the
				// background so the activity stays alive; otherwise the default back handling
				// runs, as it also does after an ad is shown.
				if(service != null && service.isPlaying()) {
					moveTaskToBack(true);
					return true;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getTitle().equals(downloadsLabel)) {
			try {

                startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
            } catch(ActivityNotFoundException e) {
				Toast.makeText(appContext, getString(R.string.no_downloads_explorer), Toast.LENGTH_LONG).show();
			}
		}

		// Returns true for every item, including the search item.
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Paired with the registration and binding in onResume.
		controller.unregisterReceiver();
		unbindPlayerService();
	}

	@Override
	public boolean onQueryTextChange(String searchQuery) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String searchQuery) {
		// Ignored while a search is still loading or the query is empty.
		if(!controller.isLoading() && !searchQuery.equals("")) {
			controller.searchTracks(searchQuery, true);

			// Collapsing shows the query as the title. Expanding the view again refills the field
			// from searchQuery.
			searchMenuItem.collapseActionView();
			getSupportActionBar().setTitle(searchQuery);
			London.searchQuery = searchQuery;
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		controller.registerReceiver();
		bindPlayerService();
	}
	


	public void playTrackItem(Track track) {
		String url = track.getUrl();
		// A track with a URL plays at once. One with only a non-zero id is resolved first by
		// DownloadUrlTask. A track with neither does nothing.
		if(!url.isEmpty()) {
			playTrack(track.getUrl(), track.getArtist(), track.getTitle());
		} else if(track.getId() != 0) {
			(new DownloadUrlTask(this)).execute(track);
		}
	}

	final void playTrack(String url, String artist, String title) {
		// Needs service to be bound and non-null. The setters create a player, so listeners are
		// installed only once per player; after a release, the next play installs them again.
		if(!service.hasPlayer()) {
			setupPlayerListeners();
		}
        Intent intent = new Intent(appContext, NewYork.class);
        // The service loads the clip asynchronously, and PreparedListener starts playback.
        intent.putExtra(NewYork.EXTRA_COMMAND, NewYork.COMMAND_PLAY);
        intent.putExtra(NewYork.EXTRA_URL, url);
        intent.putExtra(NewYork.EXTRA_ARTIST, artist);
        intent.putExtra(NewYork.EXTRA_TITLE, title);
        startService(intent);
    }
	
	void replacePlaylist(ArrayList tracks) {
        // A shallow copy, so later appends to playlist leave the caller's list untouched.
        playlist = (ArrayList)tracks.clone();

        adapter.clear();
        adapter.addAll(tracks);
        adapter.notifyDataSetChanged();
        playlistView.smoothScrollToPosition(0);
    }
	
	void appendTracks(ArrayList tracks) {
        // Keeps playlist and the adapter in the same order.
        playlist.addAll(tracks);

        adapter.addAll(tracks);
        adapter.notifyDataSetChanged();
    }
	private void setupPlayerListeners() {
        service.setBufferingListener(new BufferingListener(this));
        service.setCompletionListener(new CompletionListener(this));
        service.setPreparedListener(new PreparedListener(this));
        service.setSeekCompleteListener(new SeekCompleteListener(this));
    }
	  private void bindPlayerService() {
	        Intent intent = new Intent(appContext, NewYork.class);
	        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	        bound = true;
	    }
    private void unbindPlayerService() {
        // The guard keeps unbindService from being called twice, which would throw.
        if(bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }
   void seekTo(int position) {
       Intent intent = new Intent(appContext, NewYork.class);
       intent.putExtra(NewYork.EXTRA_COMMAND, NewYork.COMMAND_SEEK);
       intent.putExtra(NewYork.EXTRA_POSITION, position);
       startService(intent);
   }

   final void releasePlayback() {
       Intent intent = new Intent(appContext, NewYork.class);
       intent.putExtra(NewYork.EXTRA_COMMAND, NewYork.COMMAND_RELEASE);
       startService(intent);
   }

   final void resumePlayback() {
       Intent intent = new Intent(appContext, NewYork.class);
       intent.putExtra(NewYork.EXTRA_COMMAND, NewYork.COMMAND_UNPAUSE);
       startService(intent);
   }
 
}
