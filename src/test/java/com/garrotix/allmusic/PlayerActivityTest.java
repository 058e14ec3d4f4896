/*
 * Runs PlayerActivity against a real AudioPlayerService whose MediaPlayer is Robolectric's shadow.
 * Before each test three tracks are built (T0 to T2, artists A0 to A2, stream URLs ending 0 to 2),
 * every source is given a 1000 ms duration with no preparation delay, and the service's binder is
 * registered, so the activity's bindService() reaches the instance the test inspects. Playback
 * time passes only when idle() advances the main looper's clock, so completions, retries and
 * broadcasts follow the millisecond counts the tests pass. Results are read from the static media
 * player's data source and from the last broadcast's index extra.
 */
package com.garrotix.allmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.TextView;

import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;
import com.garrotix.allmusic.services.AudioDownloaderService;
import com.garrotix.allmusic.services.AudioPlayerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Robolectric's ShadowMediaPlayer stands for the device's player: every track lasts one second. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
	Application app = RuntimeEnvironment.getApplication();
	ArrayList<Track> tracks = new ArrayList<>();
	AudioPlayerService service;

	@Before
	public void bindableService() {
		for (int i = 0; i < 3; i++) {
			Track track = new Track();
			// Remote ids 1 to 3 keep the tracks apart in the database, and the path is what the
			// player streams.
			track.setRemote_id(i + 1);
			track.setTitle("T" + i);
			track.setArtist("A" + i);
			track.setPath("http://host/stream/" + i);
			tracks.add(track);
		}
		// With 1000 ms per track, one idle(1000) plays a track to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = Robolectric.buildService(AudioPlayerService.class).create().get();
		// Registered so the activity's binding connects to this service instance, the one the
		// assertions read.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioPlayerService.class), service.onBind(null));
	}

	/**
	 * null opens without extras, the notification path that only binds; a number sends the list
	 * with that index.
	 */
	PlayerActivity open(Integer index) {
		Intent intent = new Intent(app, PlayerActivity.class);
		if (index != null) {
			intent.putParcelableArrayListExtra(constants.TRACKS_KEY, tracks).putExtra(constants.TRACK_INDEX_KEY, index);
		}
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
		// Lets the connection callback and the first play run before the test looks.
		idle(0);
		return activity;
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static String text(PlayerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	String playing() {
		// The service's player is a static field, so its shadow gives the source currently being
		// played.
		return shadowOf(AudioPlayerService.mediaPlayer).getDataSource().toString();
	}

	String lastBroadcastIndex() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast counts; the service sends the index as a string, hence the string
		// comparisons.
		return sent.get(sent.size() - 1).getStringExtra(constants.TRACK_INDEX_KEY);
	}

	@Test
	public void openedWithAListItPlaysThatTrack() {
		PlayerActivity activity = open(1);
		// Opening with a list starts the service as well as binding to it.
		assertEquals(AudioPlayerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(service.isPlay());
		assertEquals(DataSource.toDataSource("http://host/stream/1").toString(), playing());
		assertEquals("T1", text(activity, R.id.title));
		assertEquals("A1", text(activity, R.id.artist));
	}

	@Test
	public void openedWithoutAListItShowsThePlayingTrackWithoutRestarting() {
		open(2);
		// After 300 ms of track 2, a screen opened without a list shows T2 and the position has
		// kept running, so the service was not told to play again.
		idle(300);
		PlayerActivity activity = open(null);
		assertEquals("T2", text(activity, R.id.title));
		assertEquals(DataSource.toDataSource("http://host/stream/2").toString(), playing());
		assertTrue(AudioPlayerService.mediaPlayer.getCurrentPosition() >= 300);
	}

	@Test
	public void completionPlaysTheNextWrapsRepeatsAndShuffles() {
		PlayerActivity activity = open(1);
		// Starting from track 1, one full track later the service reports index 2; another brings
		// 0, so the end of the list wraps to the start.
		idle(1000);
		assertEquals("2", lastBroadcastIndex());
		assertEquals("T2", text(activity, R.id.title));
		assertEquals(DataSource.toDataSource("http://host/stream/2").toString(), playing());
		idle(1000);
		assertEquals("0", lastBroadcastIndex());
		assertEquals("T0", text(activity, R.id.title));

		// With repeat on, a completion replays index 0 instead of moving on.
		service.setRepeat(true);
		idle(1000);
		assertEquals("0", lastBroadcastIndex());
		assertTrue(service.isPlay());

		service.setRepeat(false);
		service.setShuffle(true);
		// Shuffle picks at random, so ten completions check only that each index is in range,
		// matches the shown title and keeps playing.
		for (int i = 0; i < 10; i++) {
			idle(1000);
			int index = Integer.parseInt(lastBroadcastIndex());
			assertTrue(index >= 0 && index < tracks.size());
			assertEquals(tracks.get(index).getTitle(), text(activity, R.id.title));
			assertTrue(service.isPlay());
		}
	}

	@Test
	public void aFailingTrackIsRetriedAndTheSixthFailureMovesOnPastTheLast() {
		open(2);
		// Each of five errors on track 2 retries the same source and keeps the index at 2.
		for (int i = 0; i < 5; i++) {
			shadowOf(AudioPlayerService.mediaPlayer).invokeErrorListener(1, 0);
			idle(0);
			assertEquals(2, service.getTrackIndex());
			assertEquals(DataSource.toDataSource("http://host/stream/2").toString(), playing());
		}
		// The sixth error moves on, and past the last track that wraps to index 0.
		shadowOf(AudioPlayerService.mediaPlayer).invokeErrorListener(1, 0);
		idle(0);
		assertEquals("0", lastBroadcastIndex());
		assertEquals(DataSource.toDataSource("http://host/stream/0").toString(), playing());
	}

	@Test
	public void aCallPausesAndIdleResumes() {
		open(0);
		// A ringing state pauses playback, and a later IDLE state resumes it.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		idle(0);
		assertFalse(service.isPlay());
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
		idle(0);
		assertTrue(service.isPlay());
	}

	@Test
	public void playPauseButtonPausesAndResumes() {
		PlayerActivity activity = open(0);
		Button button = activity.findViewById(R.id.btnPlay);
		// The label follows the state: Pause while playing, Play while paused.
		assertEquals("Pause", button.getText().toString());
		button.performClick();
		assertFalse(service.isPlay());
		assertEquals("Play", button.getText().toString());
		button.performClick();
		assertTrue(service.isPlay());
		assertEquals("Pause", button.getText().toString());
	}

	@Test
	public void addToPlaylistPutsTheTrackOnThePlaylistScreen() {
		open(1).findViewById(R.id.btnAddPlaylist).performClick();
		// A new playlist screen reads the row that the button saved.
		PlayListActivity playlist = Robolectric.buildActivity(PlayListActivity.class).setup().get();
		assertEquals("[T1]", PlayListActivityTest.rows(playlist).toString());
	}

	@Test
	public void downloadHandsTheTrackToTheDownloader() {
		PlayerActivity activity = open(1);
		// Empties the record of started services, which already holds the player service's own
		// start, so the next entry is the one Download sends.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		activity.findViewById(R.id.btnDownload).performClick();
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(AudioDownloaderService.class.getName(), sent.getComponent().getClassName());
		Track track = sent.getParcelableExtra(AudioDownloaderService.SEND_TRACK_KEY);
		assertEquals("T1", track.getTitle());
	}
}
