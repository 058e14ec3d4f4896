/*
 * Intent extra keys shared by the list screens, PlayerActivity and the services; TRACK_INDEX_KEY
 * is an int in the player's opening intent but a string in the service's broadcast.
 */
package com.garrotix.allmusic.conf;

public class constants {
	public static final String TRACKS_KEY = "TRACKS_KEY";
	public static final String TRACK_INDEX_KEY = "TRACK_INDEX_KEY";
	// The track API answers JSON in UTF-8.
	public static final String STREAM_READER_CHARSET = "UTF-8";
}
