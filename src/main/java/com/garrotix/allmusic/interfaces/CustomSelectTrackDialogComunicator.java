/*
 * Declares a single callback that receives a list of Track objects.
 */
package com.garrotix.allmusic.interfaces;

import com.garrotix.allmusic.models.Track;

import java.util.ArrayList;

public interface CustomSelectTrackDialogComunicator {
	public void savePlaylist(ArrayList<Track> input);
}
