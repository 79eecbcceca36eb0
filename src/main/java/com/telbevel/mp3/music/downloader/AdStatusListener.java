/*
 * Keeps the banner ad view out of the layout until an ad arrives. On a failure it hides the view
 * and loads again with the same request object built in London.onCreate.
 */
package com.telbevel.mp3.music.downloader;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

   class AdStatusListener extends AdListener {
	        final London activity;
	        private final AdView adView;
	        private final AdRequest adRequest;
	    	AdStatusListener(London activity,final AdView adView, final AdRequest adRequest) {
	            this.activity = activity;
	            this.adView = adView;
	            this.adRequest=adRequest;
	        }
	    	@Override
	        public void onAdFailedToLoad(int errorCode) {
	          // Gone if ad is not loaded, so it won't occupy any space.
	          adView.setVisibility(View.GONE);
	          // Each failure starts another load with the same request, so the view stays hidden
	          // until one load succeeds.
	          adView.loadAd(adRequest);
	        }

	        @Override
	        public void onAdLoaded() {
	          // Visible when ad is loaded.
	          adView.setVisibility(View.VISIBLE);
	        }
}
