/*
 * Adds edit-mode checkboxes to TrackAdapter rows. Tick state lives in a boolean array indexed by
 * list position, not in the row views, because ListView reuses row views for other positions;
 * getView copies the stored state onto the checkbox each time, and a click on the checkbox writes
 * it back. getChecked() turns the array into ascending positions, and setAllChecked() sets every
 * slot at once.
 */
package com.garrotix.allmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.garrotix.allmusic.R;
import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Playlist rows; in edit mode each row shows a checkbox, and the ticked positions are kept here.
 */
public class PlayListTrackAdapter extends TrackAdapter {
	boolean editMode;
	/**
	 * One slot per track in the list given to the constructor, all false at first.
	 */
	boolean[] checked;

	public PlayListTrackAdapter(Context context, int resource, ArrayList<Track> tracks, boolean editMode) {
		super(context, resource, tracks);
		this.editMode = editMode;
		checked = new boolean[tracks.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		CheckBox check = (CheckBox) row.findViewById(R.id.check);
		// GONE outside edit mode, so the checkbox takes no space in the row.
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Must be set on every call, since a reused row still shows the tick of the position it
		// last held.
		check.setChecked(checked[position]);
		// A fresh listener captures this call's position, replacing the one a reused row carried.
		check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checked[position] = ((CheckBox) v).isChecked();
			}
		});
		return row;
	}

	/**
	 * Returns positions in ascending order: ticks at 0 and 2 of four rows give [0, 2], and no
	 * ticks give an empty list.
	 */
	public ArrayList<Integer> getChecked() {
		ArrayList<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < checked.length; i++) {
			if (checked[i]) {
				positions.add(i);
			}
		}
		return positions;
	}

	public void setAllChecked(boolean check) {
		// Changes only the array; checkboxes on screen change when getView next runs for them.
		Arrays.fill(checked, check);
	}
}
