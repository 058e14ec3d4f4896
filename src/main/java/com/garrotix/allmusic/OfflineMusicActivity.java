/*
 * An activity that runs only the parent ActionBarParentActivity's onCreate.
 */
package com.garrotix.allmusic;

import android.os.Bundle;

public class OfflineMusicActivity extends ActionBarParentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
