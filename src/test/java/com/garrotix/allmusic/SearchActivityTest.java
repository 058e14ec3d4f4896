/*
 * Drives SearchActivity under Robolectric against a local TrackApi server. Each test publishes the
 * server's address in the allmusic.api system property before any activity is built. search()
 * launches the activity on an ACTION_SEARCH intent and returns once the first page has loaded.
 * titles() then reads the rows back from the adapter.
 */
package com.garrotix.allmusic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import trackapi.TrackApi;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	TrackApi api;

	@Before
	public void startApi() throws Exception {
		api = new TrackApi();
		// Each test gets a new server on a new free port, so this must be set before search()
		// builds the activity.
		System.setProperty("allmusic.api", api.url());
	}

	@After
	public void stopApi() {
		api.stop();
		System.clearProperty("allmusic.api");
	}

	static SearchActivity search(String word) throws Exception {
		// A user's finger puts the screen in touch mode, where the list keeps no selection.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, word);
		final SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// Until the spinner is gone, the first page may still be on a background thread and the
		// adapter may be empty.
		Waits.until(() -> activity.loadMorePrg.getVisibility() == View.GONE);
		return activity;
	}

	static ArrayList<String> titles(SearchActivity activity) {
		ArrayList<String> titles = new ArrayList<>();
		for (int i = 0; i < activity.adapter.getCount(); i++) {
			titles.add(activity.adapter.getItem(i).getTitle());
		}
		return titles;
	}

	@Test
	public void searchListsMatchingTracksUnderTheDecodedQuery() throws Exception {
		SearchActivity activity = search("midnight train");
		assertEquals("[Midnight Train]", titles(activity).toString());
		assertEquals("Otis Grey|Late Lines", activity.adapter.getItem(0).getArtist());
		assertEquals("midnight train", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		final SearchActivity activity = search("night");
		// The first page holds 10 rows. Selecting the last row asks for the next page, which adds
		// two more rows, giving 12.
		assertEquals(10, activity.adapter.getCount());
		activity.list.setSelection(activity.list.getCount() - 1);
		Waits.until(() -> activity.adapter.getCount() == 12);
		assertEquals("Tonight", activity.adapter.getItem(11).getTitle());
	}

	@Test
	public void aPageThatFailsToLoadAddsNoRows() throws Exception {
		final SearchActivity activity = search("night");
		api.stop();
		activity.list.setSelection(activity.list.getCount() - 1);
		// With the server stopped, the page request fails. The offset staying at 10 and the
		// spinner going away show that the attempt ended.
		Waits.until(() -> activity.offset == 10 && activity.loadMorePrg.getVisibility() == View.GONE);
		assertEquals(10, activity.adapter.getCount());
	}

	@Test
	public void tappingARowOpensThePlayerWithTheListAndPosition() throws Exception {
		SearchActivity activity = search("lanterns");
		shadowOf(activity.list).performItemClick(2);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<Track> tracks = started.getParcelableArrayListExtra(constants.TRACKS_KEY);
		assertEquals("[Summer Night, Starry Night, Late Night Radio]", titles(activity).toString());
		// The player gets the adapter's own track_list, and the index of the tapped row, 2.
		assertEquals(activity.track_list, tracks);
		assertEquals(2, started.getIntExtra(constants.TRACK_INDEX_KEY, -1));
	}
}
