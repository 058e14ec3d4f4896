/*
 * Shows and controls the playback held by AudioPlayerService. onCreate reads a list and index from
 * the intent, starts the service only when a list came with it, binds to it and listens for its
 * track-change broadcasts; playback itself begins in onServiceConnected, which hands the list to
 * the service. From then on title, artist and current track are read from the service, which owns
 * what plays. The button handlers call the service field directly, so they need the binding to be
 * connected.
 */
package com.garrotix.allmusic;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;
import com.garrotix.allmusic.services.AudioDownloaderService;
import com.garrotix.allmusic.services.AudioPlayerService;

import java.util.ArrayList;

/**
 * Plays a list through AudioPlayerService. Opened with TRACKS_KEY and TRACK_INDEX_KEY it plays
 * that track; opened without them (from the notification) it shows the service's current track.
 */
public class PlayerActivity extends AppCompatActivity {
	/**
	 * null until onServiceConnected runs, and null again after a disconnect.
	 */
	AudioPlayerService service;
	/**
	 * The list and index from the opening intent, null and 0 when it has none; they are only the
	 * request handed to the service, not its current state.
	 */
	ArrayList<Track> tracks;
	int trackIndex;
	TextView title;
	TextView artist;
	Button btnPlay;

	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ((AudioPlayerService.PlayerBinder) binder).getService();
			// Without a list the service keeps whatever it already plays, so reopening from the
			// notification does not restart the track.
			if (tracks != null) {
				service.play(trackIndex, tracks);
			}
			// Uses the service's index rather than trackIndex, so the screen matches what actually
			// plays.
			showTrack(service.getTrackIndex());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	// The service sends the new index as a string when it moves to another track.
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The index arrives as a string extra; a missing or non-numeric one throws
			// NumberFormatException.
			showTrack(Integer.parseInt(intent.getStringExtra(constants.TRACK_INDEX_KEY)));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_layout);
		title = (TextView) findViewById(R.id.title);
		artist = (TextView) findViewById(R.id.artist);
		btnPlay = (Button) findViewById(R.id.btnPlay);

		tracks = getIntent().getParcelableArrayListExtra(constants.TRACKS_KEY);
		trackIndex = getIntent().getIntExtra(constants.TRACK_INDEX_KEY, 0);
		Intent intent = new Intent(this, AudioPlayerService.class);
		if (tracks != null) {
			// Starting as well as binding lets the service outlive this screen's binding; opened
			// without a list, the screen only binds.
			startService(intent);
		}
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
		registerReceiver(receiver, new IntentFilter(AudioPlayerService.ON_COMPLETE_BROADCAST_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		unbindService(connection);
		super.onDestroy();
	}

	private void showTrack(int index) {
		ArrayList<Track> playing = service.getTrack();
		if (playing != null) {
			// index must lie within the service's list, 0 to 2 for three tracks.
			Track track = playing.get(index);
			title.setText(track.getTitle());
			artist.setText(track.getArtist());
		}
		// While the service is still buffering, the button already reads Pause.
		btnPlay.setText(service.isPlay() || service.getBuffering() ? R.string.pause : R.string.play);
	}

	public void playPause(View view) {
		if (service.isPlay()) {
			service.pause();
		} else {
			service.resume();
		}
		// After a toggle, the label follows isPlay() alone.
		btnPlay.setText(service.isPlay() ? R.string.pause : R.string.play);
	}

	public void addToPlaylist(View view) {
		Track track = current();
		DbOpenHelper dbOpenHelper = new DbOpenHelper(this).open();
		// The new row's order is the current row count, so with three saved rows it gets "3"; the
		// remote id is stored as text, and two columns stay null.
		dbOpenHelper.insertColumn(String.valueOf(dbOpenHelper.getRowCount()), String.valueOf(track.getRemote_id()),
				track.getTitle(), track.getArtist(), String.valueOf(track.getCountLike()), null, track.getLyric(),
				null, track.getThumb(), track.getPath(), track.getDownloadable(), track.getDownload_url(),
				track.getExtension());
	}

	public void download(View view) {
		Intent intent = new Intent(this, AudioDownloaderService.class);
		// The whole Track goes as a Parcelable extra, and the downloader reads it under
		// SEND_TRACK_KEY.
		intent.putExtra(AudioDownloaderService.SEND_TRACK_KEY, current());
		startService(intent);
	}

	private Track current() {
		// Reads the service's list and index, which can differ from the opening ones once playback
		// has moved on.
		return service.getTrack().get(service.getTrackIndex());
	}
}
