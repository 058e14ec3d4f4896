/*
 * Declares one callback that takes an index, a Track list and a play-now flag.
 */
package com.garrotix.allmusic.interfaces;

import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;

public interface TrackInQueueFragmentComunicator {
	public void LoadTrackAndPlay(int index, ArrayList<Track> list, Boolean playnow);
}
