/*
 * Declares the column names and the create statement for the single playlist table. DbOpenHelper
 * runs _CREATE and builds its queries from these constants.
 */
package com.garrotix.allmusic;

import android.provider.BaseColumns;

public class DataBases {
	public static final class CreateDB implements BaseColumns {
		public static final String ORD = "ord";
		public static final String IDS = "ids";
		public static final String TITLE = "title";
		public static final String USERNAME = "username";
		public static final String LIKES = "likes";
		public static final String MP3 = "mp3";
		public static final String LYRIC = "lyric";
		public static final String USERS = "users";
		public static final String ARTWORK_URL = "artwork_url";
		public static final String STREAM_URL = "stream_url";
		public static final String DOWNLOADABLE = "downloadable";
		public static final String DOWN_URL = "down_url";
		public static final String ORIGINAL_FORMAT = "original_format";
		
		public static final String _TABLENAME = "playlist";
		
		/**
		 * _ID comes from BaseColumns and is the autoincrement key that rows are updated and
		 * deleted by. ord, ids, title and username are NOT NULL, so an insert that leaves them
		 * null fails, while the other columns accept null. Every column is stored as text, even
		 * counts such as likes.
		 */
		public static final String _CREATE =
				"create table "+_TABLENAME+"("
						+ _ID + " integer primary key autoincrement, "
						+ ORD + " text not null , "
						+ IDS + " text not null , "
						+ TITLE + " text not null , "
						+ USERNAME + " text not null , "
						+ LIKES + " text , "
						+ MP3 + " text , "
						+ LYRIC + " text , "
						+ USERS + " text , "
						+ ARTWORK_URL + " text , "
						+ STREAM_URL + " text , "
						+ DOWNLOADABLE + " text , "
						+ DOWN_URL + " text , "
						+ ORIGINAL_FORMAT + " text"
						+");";
		
	}
}
