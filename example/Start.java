// The README's start, an example that is not part of the test run. Under Robolectric it opens the
// app's launcher screen through the manifest as Android would and prints it. Given -Dq=WORD it
// sends that search as the system search box does and prints the result rows; given also
// -Dtap=N it taps row N, presses Play/Pause, Add to playlist and Download on the player, lets the
// downloader run and prints the launcher screen again. The track API stand-in in stubs/ answers;
// Robolectric's shadow media player stands for the device's player.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garrotix.allmusic.R;
import com.garrotix.allmusic.Waits;
import com.garrotix.allmusic.services.AudioDownloaderService;
import com.garrotix.allmusic.services.AudioPlayerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import trackapi.TrackApi;

@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * The Robolectric application that every step shares: its package manager resolves the
	 * manifest's screens, and its shadow records the services and activities the code starts.
	 */
	final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void start() throws Exception {
		TrackApi api = new TrackApi();
		// A user's finger puts the screen in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		System.setProperty("allmusic.api", api.url());
		PackageManager packages = app.getPackageManager();
		// The launch intent names the launcher activity from the manifest, and open() builds that
		// exact class, so the printout follows whatever the manifest declares.
		print(open(packages.getLaunchIntentForPackage(app.getPackageName())));

		String word = System.getProperty("q");
		// Without -Dq the run ends after the launcher screen; -Dtap is read only inside this
		// branch, so on its own it has no effect.
		if (word != null) {
			// The search box sends ACTION_SEARCH to the application's default searchable activity.
			String searchable = packages.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("android.app.default_searchable");
			// The manifest value is appended to the package name to form the class name, so it
			// must be written relative to the package, starting with a dot; the word travels under
			// SearchManager.QUERY as a system search would send it.
			Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word)
					.setClassName(app, app.getPackageName() + searchable);
			Activity results = open(search);
			View progress = results.findViewById(R.id.prgLoadMore);
			// The first results arrive asynchronously; printing before the progress view turns
			// GONE would show an empty or partial list.
			Waits.until(() -> progress.getVisibility() == View.GONE);
			print(results);
			String tap = System.getProperty("tap");
			if (tap != null) {
				// Rows count from 0, so -Dtap=0 taps the first printed row; a value that is not a
				// number stops the run with NumberFormatException.
				play(results, Integer.parseInt(tap));
			}
		}
		api.stop();
	}

	void play(Activity results, int row) throws Exception {
		// Every data source reports a 60000 ms duration with no preparation delay, so on the
		// shadow clock a track takes a minute to finish.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The service is built here and its binder registered with the shadow application, so the
		// player screen's bindService() connects to this very instance, and isPlay() below reads
		// the same state the screen uses.
		AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AudioPlayerService.class), service.onBind(null));
		ListView list = results.findViewById(R.id.list);
		// The row view comes straight from the adapter, and row serves as both position and id,
		// which is what a real tap on that row would deliver to the item-click listener.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The tap only records the started intent in the shadow; opening it builds the player
		// screen, whose binding then reaches the service registered above.
		Activity player = open(shadowOf(results).getNextStartedActivity());
		print(player);
		System.out.println("playing: " + service.isPlay());
		// Play/Pause toggles playback first, then Add to playlist and Download both act on the
		// service's current track; each label is printed before its click.
		for (int id : new int[] {R.id.btnPlay, R.id.btnAddPlaylist, R.id.btnDownload}) {
			TextView button = player.findViewById(id);
			System.out.println("press " + button.getText());
			button.performClick();
		}
		System.out.println("playing: " + service.isPlay() + ", button now says " + ((TextView) player.findViewById(R.id.btnPlay)).getText());

		// As the system would, hand the Download intent to the downloader and wait for its result.
		final String[] saved = new String[1];
		// The one-slot array lets the anonymous receiver hand its result back to this method, and
		// it stays null until a broadcast with a download state arrives; the receiver is
		// registered before the downloader runs, so that broadcast has a receiver waiting.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Other broadcasts on the same action carry no state and are ignored; the printed
				// value is the state, a space and the file path, with -1 as the fallback state.
				if (intent.hasExtra(AudioDownloaderService.DOWNLOAD_STATE)) {
					saved[0] = intent.getIntExtra(AudioDownloaderService.DOWNLOAD_STATE, -1) + " "
							+ intent.getStringExtra(AudioDownloaderService.FILE_PATH_KEY);
				}
			}
		}, new IntentFilter(AudioDownloaderService.BROADCAST_ACTION));
		// Robolectric only records started services and never runs them, so the downloader is
		// built once here and fed each recorded intent by hand.
		AudioDownloaderService downloader = Robolectric.buildService(AudioDownloaderService.class).create().get();
		Intent download;
		// Drains every recorded start, the player's own start included; only intents carrying
		// SEND_TRACK_KEY, as Download sends, reach the downloader.
		while ((download = shadowOf(app).getNextStartedService()) != null) {
			if (download.hasExtra(AudioDownloaderService.SEND_TRACK_KEY)) {
				// Flags 0 and start id 1 describe a first, plain start.
				downloader.onStartCommand(download, 0, 1);
			}
		}
		// Blocks until the downloader's result broadcast has filled the slot.
		Waits.until(() -> saved[0] != null);
		System.out.println("download result (0 is OK) and file: " + saved[0]);
		// A fresh launcher screen is built instead of reusing the first one, so it reads the state
		// left by the presses above.
		print(open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
	}

	/**
	 * Precondition: the intent is explicit. An intent without a component fails here with
	 * NullPointerException, and a class that is not an Activity fails with ClassCastException.
	 */
	Activity open(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, and the given
		// intent becomes its getIntent(), so extras such as the search word reach the screen.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs whatever the screen posted to the main looper while starting, so the returned
		// activity has settled.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Prints the screen's title, then each shown line of text: list rows one a line. */
	static void print(Activity activity) {
		// Every printed screen must be an AppCompatActivity with a support action bar; otherwise
		// the cast or getTitle() throws.
		CharSequence title = ((AppCompatActivity) activity).getSupportActionBar().getTitle();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + title + " ==");
		// A screen with a visible list prints one line per row; any other screen prints all its
		// visible text on one line.
		ListView list = activity.findViewById(R.id.list);
		if (list != null && list.getVisibility() == View.VISIBLE) {
			// Footer views count in the adapter but are not rows: an adapter of 21 items with one
			// footer prints 20 rows, and position i stays within the data.
			int rows = list.getAdapter().getCount() - list.getFooterViewsCount();
			for (int i = 0; i < rows; i++) {
				// Each row view is built fresh from the adapter without recycling, so rows
				// scrolled off screen print too.
				System.out.println("  " + texts(list.getAdapter().getView(i, null, list)));
			}
			System.out.println("  (" + rows + " rows)");
		} else {
			System.out.println("  " + texts(activity.findViewById(android.R.id.content)));
		}
	}

	/**
	 * Flattens a view tree into one line. A hidden view gives "", a TextView (a Button too) gives
	 * its text, and a ViewGroup joins its children's non-empty texts with " | ", so a row holding
	 * "X" and "Y" gives "X | Y"; any other view gives "".
	 */
	static String texts(View view) {
		// An INVISIBLE or GONE parent hides all its children, so the whole branch is skipped.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder line = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				String text = texts(((ViewGroup) view).getChildAt(i));
				if (!text.isEmpty()) {
					// The separator goes only between texts, so empty children never leave a
					// doubled " | ".
					line.append(line.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return line.toString();
	}
}
