/*
 * Builds one list row per Track from a layout the caller chooses, filling its title and artist
 * views; that layout must contain views with ids title and artist.
 */
package com.garrotix.allmusic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrotix.allmusic.R;
import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;

/**
 * One row a track: its title and its artist.
 */
public class TrackAdapter extends ArrayAdapter<Track> {
	/**
	 * Kept for inflating rows in getView.
	 */
	int resource;

	public TrackAdapter(Context context, int resource, ArrayList<Track> tracks) {
		super(context, resource, tracks);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is refilled rather than inflated again.
		if (convertView == null) {
			// false because the ListView attaches the row itself; parent only supplies the layout
			// parameters.
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		Track track = getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(track.getTitle());
		((TextView) convertView.findViewById(R.id.artist)).setText(track.getArtist());
		return convertView;
	}
}
