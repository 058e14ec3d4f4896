/*
 * Shows the downloader's queue by title and lets a tap cancel a queued track. The screen never
 * holds the queue itself: onCreate registers for the downloader's broadcasts and then asks for the
 * queue with GET_TRACKS_KEY, and each broadcast that carries TRACKS_KEY replaces the rows. A tap
 * sends STOP_TRACK_KEY with the row's position, which matches the track's index in the last queue
 * received.
 */
package com.garrotix.allmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;
import com.garrotix.allmusic.services.AudioDownloaderService;

import java.util.ArrayList;

/**
 * Lists the downloader's queue from its broadcasts; tapping a row cancels that track.
 */
public class DownloadProgressActivity extends AppCompatActivity {
	/**
	 * Holds only titles, in queue order, so a row's position is the track's index in the queue; it
	 * stays empty until the first queue broadcast.
	 */
	ArrayAdapter<String> adapter;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress broadcasts carry no queue; only queue broadcasts redraw the list.
			if (intent.hasExtra(constants.TRACKS_KEY)) {
				// Cleared first, so each queue broadcast replaces the rows instead of adding to
				// them.
				adapter.clear();
				for (Track track : (ArrayList<Track>) intent.getSerializableExtra(constants.TRACKS_KEY)) {
					adapter.add(track.getTitle());
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_container_layout);
		ListView list = (ListView) findViewById(R.id.list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				send(AudioDownloaderService.STOP_TRACK_KEY, position);
			}
		});
		// Registered before the queue is requested, so the reply has a receiver.
		registerReceiver(receiver, new IntentFilter(AudioDownloaderService.BROADCAST_ACTION));
		// send() always carries an int; for this request it is 0.
		send(AudioDownloaderService.GET_TRACKS_KEY, 0);
	}

	@Override
	protected void onDestroy() {
		// Matches the registration in onCreate, so the receiver does not outlive the screen.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void send(String key, int value) {
		Intent intent = new Intent(this, AudioDownloaderService.class);
		intent.putExtra(key, value);
		startService(intent);
	}
}
