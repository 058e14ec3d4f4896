/*
 * Shows the saved playlist and lets the user play, select and delete tracks. onCreate opens the
 * database and fills track_list from every row, newest first, then binds the list to the view or
 * shows the empty message. Tapping a row hands the whole list and the tapped position to
 * PlayerActivity. The edit menu item adds Delete and Cancel items, and the flags check, checkAll,
 * canAddItem and editMode track the stage of that edit flow. Each stage rebuilds the adapter over
 * the shared track_list.
 */
package com.garrotix.allmusic;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garrotix.allmusic.adapter.PlayListTrackAdapter;
import com.garrotix.allmusic.conf.constants;
import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;

public class PlayListActivity extends AppCompatActivity{
	private DbOpenHelper mDbOpenHelper;
	private Cursor mCursor;
	PlayListTrackAdapter adapter;
	ListView list;
	ArrayList<Track> track_list = new ArrayList<>();
	MenuItem action_edit;
	MenuItem mi;
	MenuItem ci;
	boolean checkAll = false;
	/**
	 * Set once Delete and Cancel have been added to the menu, so repeated taps on the edit item do
	 * not add them again; Cancel resets it.
	 */
	boolean canAddItem = false;
	/**
	 * False until the first Edit tap; while it is true, further Edit taps toggle select-all
	 * instead of entering edit mode.
	 */
	boolean check = false;
	boolean editMode = false;

	private OnItemClickListener listViewOnClick = new OnItemClickListener() {
		@Override
		public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// Positions match track_list because the adapter is built over the same list in the
			// same order, so the index picks the tapped track.
			bundle.putParcelableArrayList(constants.TRACKS_KEY, track_list);
			bundle.putInt(constants.TRACK_INDEX_KEY, position);
			Intent intent = new Intent(PlayListActivity.this, PlayerActivity.class);
			intent.putExtras(bundle);
			// The existing task is cleared and PlayerActivity starts a new one, so this screen
			// does not stay behind it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_layout);
		list = (ListView) findViewById(R.id.list);
		mDbOpenHelper = new DbOpenHelper(this);
		// Must come before doWhileCursorToArray, which reads through the static handle that open()
		// sets.
		mDbOpenHelper.open();

		doWhileCursorToArray();
		// With no rows, the list is hidden, the empty message is shown and adapter stays null.
		if (track_list.size() > 0) {
			adapter = new PlayListTrackAdapter(PlayListActivity.this, R.layout.playlist_track_item_layout, track_list, false);
			list.setAdapter(adapter);
		} else {
			list.setVisibility(View.GONE);
			TextView empty = (TextView)findViewById(R.id.empty);
			empty.setVisibility(View.VISIBLE);
		}

		list.setOnItemClickListener(listViewOnClick);

		loadAd();
	}

	public void loadAd() {
		AdView mAdView = (AdView) findViewById(R.id.adView);
		// The emulator and the device ids read from resources receive test ads.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getResources().getString(R.string.admob_test_device_ids)).build();
		mAdView.loadAd(adRequest);
	}

	private void doWhileCursorToArray() {
		int _id; String ids; String title; String username; String likes; String mp3;
		String lyric; String users; String artwork_url; String stream_url; String downloadable;
		String down_url; String original_format;
		mCursor = mDbOpenHelper.getAllColumns();
		// getAllColumns sorts by _id descending, so track_list runs from the last inserted row to
		// the first.
		while (mCursor.moveToNext()) {
			_id = mCursor.getInt(mCursor.getColumnIndex("_id"));
			ids = mCursor.getString(mCursor.getColumnIndex("ids"));
			title = mCursor.getString(mCursor.getColumnIndex("title"));
			username = mCursor.getString(mCursor.getColumnIndex("username"));
			likes = mCursor.getString(mCursor.getColumnIndex("likes"));
			mp3 = mCursor.getString(mCursor.getColumnIndex("mp3"));
			lyric = mCursor.getString(mCursor.getColumnIndex("lyric"));
			users = mCursor.getString(mCursor.getColumnIndex("users"));
			artwork_url = mCursor.getString(mCursor.getColumnIndex("artwork_url"));
			stream_url = mCursor.getString(mCursor.getColumnIndex("stream_url"));
			downloadable = mCursor.getString(mCursor.getColumnIndex("downloadable"));
			down_url = mCursor.getString(mCursor.getColumnIndex("down_url"));
			original_format = mCursor.getString(mCursor.getColumnIndex("original_format"));

			Track track = new Track();
			track.setId(_id);
			// ids and likes are stored as text but must hold decimal integers; Integer.parseInt
			// throws NumberFormatException for null or non-numeric text.
			track.setRemote_id(Integer.parseInt(ids));
			track.setTitle(title);
			track.setArtist(username);
			track.setCountLike(Integer.parseInt(likes));
			track.setLyric(lyric);
			track.setThumb(artwork_url);
			track.setPath(stream_url);
			track.setDownloadable(downloadable);
			track.setDownload_url(down_url);
			track.setExtension(original_format);

			// Add to Tracks
			track_list.add(track);

			// Log the loaded track
			String log = "_id : "+track.getId();
			log = log+"# ids : "+track.getRemote_id();
			log = log+"# title : "+track.getTitle();
			log = log+"# username : "+track.getArtist();
			log = log+"# likes : "+track.getCountLike();
			log = log+"# lyric : "+track.getLyric();
			log = log+"# artwork_url : "+track.getThumb();
			log = log+"# stream_url : "+track.getPath();
			log = log+"# downloadable : "+track.getDownloadable();
			log = log+"# down_url : "+track.getDownload_url();
			log = log+"# original_format : "+track.getExtension();
			Log.i("LIST VALUE : ", log);
		}
		mCursor.close();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.playlist_menu, menu);
		action_edit = menu.findItem(R.id.action_edit);
		action_edit.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Only on the first tap: the first menu item's icon changes to the delete icon,
				// and Delete and Cancel items are added. onOptionsItemSelected later matches these
				// items by their titles.
				if (!canAddItem) {
					menu.getItem(0).setIcon(R.drawable.ic_delete);
					mi = menu.add("Delete");
					mi.setIcon(R.drawable.ic_select);
					mi.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
					ci = menu.add("Cancel");
					ci.setIcon(R.drawable.ic_previous);
					ci.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
					canAddItem = true;
				}
				// Returning false lets the tap also reach onOptionsItemSelected, which handles the
				// Edit title.
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getTitle().equals("Edit")) {
			if (!check) {
				// for edit mode
				if (track_list.size() > 0) {
					adapter = new PlayListTrackAdapter(PlayListActivity
							.this,
							R.layout.playlist_track_item_layout,
							track_list, true);
					list.setAdapter(adapter);
				} else {
					list.setVisibility(View.GONE);
					TextView empty = (TextView)findViewById(R.id.empty);
					empty.setVisibility(View.VISIBLE);
				}
				editMode = true;
				check = true;
			} else {
				if (track_list.size() > 0) {
					adapter = new PlayListTrackAdapter(PlayListActivity
							.this,
							R.layout.playlist_track_item_layout,
							track_list, true);
					list.setAdapter(adapter);
					// Each later Edit tap flips select-all: the second tap checks every row, the
					// third clears them, the fourth checks them again, and so on.
					checkAll = !checkAll;
					adapter.setAllChecked(checkAll);
					adapter.notifyDataSetChanged();
				} else {
					list.setVisibility(View.GONE);
					TextView empty = (TextView)findViewById(R.id.empty);
					empty.setVisibility(View.VISIBLE);
				}
			}
			return true;
		} else if (item.getTitle().equals("Delete")) {
			String msg;
			if (track_list.size() > 0) {
				// Holds the positions in track_list of the checked rows.
				final ArrayList<Integer> mCheckList = adapter.getChecked();
				if (mCheckList.size() < 1) {
					msg = getResources().getString(
							R.string.playlist_select_item);
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
				} else {
					// Deletes by each track's database _id. This must finish before track_list is
					// cleared below, because the checked positions index into it.
					for (int k = 0; k < mCheckList.size(); k++) {
						mDbOpenHelper.deleteColumn(track_list.get(mCheckList.get(k)).getId());
					}
					mDbOpenHelper.close();
					mDbOpenHelper.open();
					// After the deletes, the list is emptied and reloaded from the table so that
					// it and the adapter match the remaining rows.
					track_list.removeAll(track_list);
					doWhileCursorToArray();
					msg = getResources().getString(
							R.string.playlist_select_deleted);
					Toast.makeText(getApplicationContext(), msg,
							Toast.LENGTH_LONG).show();
				}
			}

			// Runs whether or not anything was deleted, so the checkable adapter is rebuilt over
			// the current list.
			if (track_list.size() > 0) {
				adapter = new PlayListTrackAdapter(PlayListActivity
						.this,
						R.layout.playlist_track_item_layout,
						track_list, true);
				list.setAdapter(adapter);
			} else {
				list.setVisibility(View.GONE);
				TextView empty = (TextView)findViewById(R.id.empty);
				empty.setVisibility(View.VISIBLE);
			}
			return true;
		} else if (item.getTitle().equals("Cancel")) {
			// Returns to browse mode: the edit icon is restored, Delete and Cancel are hidden
			// rather than removed, and every flag is reset so the next edit tap starts the flow
			// over.
			action_edit.setIcon(R.drawable.ic_action_edit);
			mi.setVisible(false);
			ci.setVisible(false);
			canAddItem = false;
			check = false;
			checkAll = false;
			editMode = false;
			if (track_list.size() > 0) {
				adapter = new PlayListTrackAdapter(PlayListActivity
						.this,
						R.layout.playlist_track_item_layout,
						track_list,
						false);
				list.setAdapter(adapter);
			} else {
				list.setVisibility(View.GONE);
				TextView empty = (TextView)findViewById(R.id.empty);
				empty.setVisibility(View.VISIBLE);
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
