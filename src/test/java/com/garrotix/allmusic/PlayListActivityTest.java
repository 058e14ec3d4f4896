/*
 * Drives the playlist screen through its saved rows. save() writes rows with DbOpenHelper before
 * the screen opens, open() builds the screen, tap() presses action bar items by title and tick()
 * clicks a row's checkbox. The screen shows rows newest first, so list positions run opposite to
 * save order, and each test traces that mapping. The last test checks DbOpenHelper's own contract:
 * a null title is rejected, missing ids report false, and rows can be looked up by the ids column.
 */
package com.garrotix.allmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayListActivityTest {

	/**
	 * Row i is saved with order "i" and ids "100+i", so "A" and "B" get ids 100 and 101; the other
	 * columns are fixed filler. The helper stays open and is returned for direct queries.
	 */
	static DbOpenHelper save(String... titles) {
		DbOpenHelper db = new DbOpenHelper(RuntimeEnvironment.getApplication()).open();
		for (int i = 0; i < titles.length; i++) {
			db.insertColumn("" + i, "" + (100 + i), titles[i], "Artist " + i, "5", null, "", null,
					"http://host/a.png", "http://host/s", "true", null, null);
		}
		return db;
	}

	/**
	 * Reads the activity's track_list, which holds the screen's order, not the database order.
	 */
	static ArrayList<String> rows(PlayListActivity activity) {
		ArrayList<String> rows = new ArrayList<>();
		for (Track track : activity.track_list) {
			rows.add(track.getTitle());
		}
		return rows;
	}

	/** Taps an action bar item with that title as the user would. */
	static void tap(PlayListActivity activity, String title) {
		// Items sit on the appcompat action bar toolbar; only a visible item with exactly that
		// title counts, so a title the current mode hides fails the lookup.
		Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
		MenuBuilder menu = (MenuBuilder) bar.getMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.isVisible() && item.getTitle().equals(title)) {
				menu.performItemAction(item, 0);
				// long enough for a frame, so that the list lays out its rows
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				return;
			}
		}
		// Fails the test outright instead of letting a missing item pass silently.
		throw new AssertionError("no " + title);
	}

	static void tick(ListView list, int position) {
		// getChildAt counts laid-out child views, which match adapter positions only while the
		// list shows its first row at the top, as these short lists do.
		list.getChildAt(position).findViewById(R.id.check).performClick();
	}

	static PlayListActivity open() {
		return Robolectric.buildActivity(PlayListActivity.class).setup().get();
	}

	@Test
	public void savedRowsShowNewestFirst() {
		save("Old", "Middle", "New");
		PlayListActivity activity = open();
		// Saved with order 0, 1, 2 as Old, Middle, New, they come back reversed.
		assertEquals("[New, Middle, Old]", rows(activity).toString());
		assertEquals(3, activity.list.getAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void noRowsShowsTheEmptyText() {
		PlayListActivity activity = open();
		// With no rows the list is hidden and the empty text shows instead.
		assertEquals(View.GONE, activity.list.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void deleteRemovesTheTickedRows() {
		save("A", "B", "C", "D");
		PlayListActivity activity = open();
		tap(activity, "Edit");
		// The screen shows D, C, B, A, so ticking positions 0 and 2 picks D and B, which leaves C
		// and A on screen and two rows in the database.
		tick(activity.list, 0);
		tick(activity.list, 2);
		tap(activity, "Delete");
		assertEquals("[C, A]", rows(activity).toString());
		assertEquals(2, new DbOpenHelper(activity).open().getRowCount());
		assertEquals(activity.getString(R.string.playlist_select_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deleteWithNothingTickedAsksToSelect() {
		save("A", "B");
		PlayListActivity activity = open();
		tap(activity, "Edit");
		// Delete with nothing ticked changes nothing and asks the user to pick a row.
		tap(activity, "Delete");
		assertEquals(activity.getString(R.string.playlist_select_item), ShadowToast.getTextOfLatestToast());
		assertEquals(2, new DbOpenHelper(activity).open().getRowCount());
	}

	@Test
	public void editPressedTwiceTicksEveryRowAndCancelLeavesEditMode() {
		save("A", "B", "C");
		PlayListActivity activity = open();
		tap(activity, "Edit");
		// The second Edit, pressed while already editing, ticks every row, so three rows give
		// positions 0, 1, 2.
		tap(activity, "Edit");
		assertEquals("[0, 1, 2]", activity.adapter.getChecked().toString());
		tap(activity, "Cancel");
		assertFalse(activity.editMode);
		// Cancel also hides the checkboxes of rows already on screen.
		assertEquals(View.GONE, activity.list.getChildAt(0).findViewById(R.id.check).getVisibility());
	}

	@Test
	public void tappingARowOpensThePlayerWithTheListAndPosition() {
		save("A", "B");
		PlayListActivity activity = open();
		// Saved as A, B, the rows show as B, A, so position 1 is A; the player receives the list
		// in screen order together with that same position.
		shadowOf(activity.list).performItemClick(1);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
		ArrayList<Track> tracks = started.getParcelableArrayListExtra(constants.TRACKS_KEY);
		assertEquals("A", tracks.get(1).getTitle());
		assertEquals(1, started.getIntExtra(constants.TRACK_INDEX_KEY, -1));
	}

	@Test
	public void dbOpenHelperRules() {
		DbOpenHelper db = save("A", "B");
		// The insert with a null title is rejected with -1.
		assertEquals(-1, db.insertColumn("0", "7", null, "X", "0", null, null, null, null, null, null, null, null));
		// No row has _id 999, so update and delete both report false.
		assertFalse(db.updateColumn(999, "0", "7", "T", "X", "0", null, null, null, null, null, null, null, null));
		assertFalse(db.deleteColumn(999));

		// getMatchIds returns a count in its first column, and only B was saved with ids "101".
		Cursor count = db.getMatchIds("101");
		count.moveToFirst();
		assertEquals(1, count.getInt(0));
		Cursor row = db.getRowsIds("101");
		assertTrue(row.moveToFirst());
		assertEquals("B", row.getString(row.getColumnIndex("title")));
		long id = row.getLong(row.getColumnIndex("_id"));

		// updateOrder changes only ord; title and ids stay as saved.
		assertTrue(db.updateOrder(id, "9"));
		Cursor updated = db.getColumn(id);
		assertEquals("9", updated.getString(updated.getColumnIndex("ord")));
		assertEquals("B", updated.getString(updated.getColumnIndex("title")));
		assertEquals("101", updated.getString(updated.getColumnIndex("ids")));
	}
}
