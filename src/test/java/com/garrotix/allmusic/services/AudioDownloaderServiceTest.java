/*
 * Drives AudioDownloaderService directly by calling onStartCommand with track intents, against a
 * local TrackApi server that serves the mp3 and the artwork. A receiver collects, in arrival
 * order, every BROADCAST_ACTION intent that carries DOWNLOAD_STATE. awaitResult waits for the nth
 * of them. flags() reads the history table's flag column in insertion order. Tests check a
 * finished file's name, tags and history row, the no-network outcome, and the progress screen's
 * queue with one track cancelled.
 */
package com.garrotix.allmusic.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ListView;

import com.garrotix.allmusic.DownloadProgressActivity;
import com.garrotix.allmusic.R;
import com.garrotix.allmusic.Waits;
import com.garrotix.allmusic.dals.HistoryDal;
import com.garrotix.allmusic.models.Track;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import trackapi.TrackApi;

@RunWith(RobolectricTestRunner.class)
public class AudioDownloaderServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	TrackApi api;
	AudioDownloaderService service;
	List<Intent> results = new ArrayList<>();
	File folder;
	/**
	 * Raised before every onStartCommand call, so each call gets a new start id.
	 */
	int startId;

	@Before
	public void start() throws Exception {
		api = new TrackApi();
		service = Robolectric.buildService(AudioDownloaderService.class).create().get();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra(AudioDownloaderService.DOWNLOAD_STATE)) {
					results.add(intent);
				}
			}
		}, new IntentFilter(AudioDownloaderService.BROADCAST_ACTION));
		// The folder where the tests expect the finished files, named title_artist.mp3.
		folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.download_folder));
	}

	@After
	public void stop() {
		api.stop();
	}

	/** A track as the search screen makes it from the API's answer. */
	Track track(int id, String title, String artist, String base) {
		Track track = new Track();
		track.setRemote_id(id);
		track.setTitle(title);
		track.setArtist(artist);
		// A lyric derived from the title lets the test check the LYRICS tag.
		track.setLyric("words of " + title);
		track.setThumb(base + "/artwork/" + id + ".png");
		// The client_id query is ignored by the stub server, which serves the same mp3 for any
		// stream path.
		track.setPath(base + "/stream/" + id + "?client_id=key001");
		return track;
	}

	void send(Track track) {
		service.onStartCommand(new Intent(app, AudioDownloaderService.class)
				.putExtra(AudioDownloaderService.SEND_TRACK_KEY, track), 0, ++startId);
	}

	Intent awaitResult(int count) throws Exception {
		Waits.until(() -> results.size() >= count);
		// count is 1-based: awaitResult(2) waits for, then returns, the second broadcast received.
		return results.get(count - 1);
	}

	String flags() {
		Cursor cursor = new HistoryDal(app).getReadableDatabase().rawQuery("select flag from history order by _id", null);
		ArrayList<Integer> flags = new ArrayList<>();
		while (cursor.moveToNext()) {
			flags.add(cursor.getInt(0));
		}
		cursor.close();
		return flags.toString();
	}

	@Test
	public void aSentTrackEndsAsATaggedMp3() throws Exception {
		// The artist string holds an artist and an album split by '|'. The asserts expect "Nora
		// Vale" in the file name and the ARTIST tag, and "Night Roads" as ALBUM.
		send(track(101, "Night Drive", "Nora Vale|Night Roads", api.url()));
		Intent result = awaitResult(1);
		File mp3 = new File(folder, "Night Drive_Nora Vale.mp3");
		assertEquals(AudioDownloaderService.OK_CODE, result.getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1));
		assertEquals(mp3.getPath(), result.getStringExtra(AudioDownloaderService.FILE_PATH_KEY));
		Tag tag = AudioFileIO.read(mp3).getTag();
		assertEquals("Nora Vale", tag.getFirst(FieldKey.ARTIST));
		assertEquals("Night Roads", tag.getFirst(FieldKey.ALBUM));
		assertEquals("words of Night Drive", tag.getFirst(FieldKey.LYRICS));
		assertNotNull(tag.getFirstArtwork());
		// The artwork is embedded, and no 101.png may be left in the folder.
		assertFalse(new File(folder, "101.png").exists());
		assertEquals("[1]", flags());
	}

	@Test
	public void withNoNetworkNothingIsDownloadedAndEarlierSongsStay() throws Exception {
		send(track(102, "Summer Night", "The Lanterns", api.url()));
		awaitResult(1);
		// With no active network, the next track must fail without touching the earlier file. Its
		// history row gets flag 0, after the earlier row's 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send(track(101, "Night Drive", "Nora Vale", api.url()));
		Intent result = awaitResult(2);
		assertEquals(AudioDownloaderService.NO_NETWORK_CODE, result.getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1));
		assertFalse(new File(folder, "Night Drive_Nora Vale.mp3").exists());
		assertTrue(new File(folder, "Summer Night_The Lanterns.mp3").exists());
		assertEquals("[1, 0]", flags());
	}

	@Test
	public void theProgressScreenListsTheQueueAndATapCancelsThatTrack() throws Exception {
		// The first track's servers never answer until they are closed, so the others stay queued.
		ServerSocket thumb = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Port 0 picks a free port. Neither socket ever calls accept(), so a client's connection
		// sits in the backlog and its read blocks until the socket is closed.
		ServerSocket stream = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Track held = track(1, "Held", "X", "http://127.0.0.1:" + thumb.getLocalPort());
		// The stream path goes to the second silent socket, so the held track stalls again after
		// its thumbnail.
		held.setPath("http://127.0.0.1:" + stream.getLocalPort() + "/stream/1");
		send(held);
		send(track(102, "Summer Night", "The Lanterns", api.url()));
		send(track(104, "Night Owl", "Mara Quinn", api.url()));

		DownloadProgressActivity screen = Robolectric.buildActivity(DownloadProgressActivity.class).setup().get();
		// Building the screen starts the service through the app. Robolectric only records that
		// start, so the recorded intent is handed to the service object by hand.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, ++startId);
		ListView list = screen.findViewById(R.id.list);
		// Three rows: the held track, still on its thumbnail, and the two queued behind it.
		Waits.until(() -> list.getAdapter().getCount() == 3);
		// Past its thumbnail, the track being fetched leaves the list.
		thumb.close();
		Waits.until(() -> list.getAdapter().getCount() == 2);
		// Row 0 is Summer Night and row 1 is Night Owl.
		assertEquals("Night Owl", list.getAdapter().getItem(1));

		shadowOf(list).performItemClick(1);
		Intent stop = shadowOf(app).getNextStartedService();
		// The stop intent carries 1, matching the tapped row.
		assertEquals(1, stop.getIntExtra(AudioDownloaderService.STOP_TRACK_KEY, -1));
		service.onStartCommand(stop, 0, ++startId);
		send(track(103, "Midnight Train", "Otis Grey", api.url()));
		// Closing the stream socket ends the held download with an error. The first broadcast
		// reports it as NO_NETWORK_CODE.
		stream.close();

		assertEquals(AudioDownloaderService.NO_NETWORK_CODE, awaitResult(1).getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1));
		// The third broadcast is the last of the two finished tracks, Summer Night and Midnight
		// Train. The cancelled Night Owl writes no file, and the flags follow queue order: held 0,
		// then 1 and 1.
		assertEquals(AudioDownloaderService.OK_CODE, awaitResult(3).getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1));
		assertTrue(new File(folder, "Summer Night_The Lanterns.mp3").exists());
		assertTrue(new File(folder, "Midnight Train_Otis Grey.mp3").exists());
		assertFalse(new File(folder, "Night Owl_Mara Quinn.mp3").exists());
		assertEquals("[0, 1, 1]", flags());
		// With all work ended, the progress list is empty.
		assertEquals(0, list.getAdapter().getCount());
	}
}
