/*
 * Base screen with two helpers that a subclass calls after setContentView(): one sets the support
 * action bar's title, the other loads an ad into the layout's adView.
 */
package com.garrotix.allmusic;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Parent of the screens that set their own action bar title and show an ad.
 */
public class ActionBarParentActivity extends AppCompatActivity {

	public void changeActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	/**
	 * The layout must contain an AdView with id adView, or findViewById returns null and the
	 * loadAd call throws.
	 */
	public void loadAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// Test ads are requested for the emulator and for the device ids held in the
		// admob_test_device_ids string.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getResources().getString(R.string.admob_test_device_ids)).build();
		mAdView.loadAd(adRequest);
	}
}
