/*
 * Two static helpers: one tells whether an active network connection exists, the other makes sure
 * a folder exists under external storage.
 */
package com.garrotix.allmusic.business;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;

public class Ultils {
	public static boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when no network is active, which counts as not connected.
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Makes the folder under external storage; true when it is there afterwards.
	 */
	public static boolean createDirOnSDCard(String dirName) {
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		// An existing folder returns true without calling mkdirs(); mkdirs() also makes any
		// missing parent folders and returns false on failure.
		return dir.isDirectory() || dir.mkdirs();
	}
}
