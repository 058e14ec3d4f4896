/*
 * Keeps the download history in its own SQLite database, History.db, at version 1. getConnect()
 * must run before insertTrack(), because it opens the writable database that insertTrack() writes
 * to.
 */
package com.garrotix.allmusic.dals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrotix.allmusic.models.Track;

/**
 * The download history: one row a result, flag 1 for a finished download, 0 for a failed or
 * cancelled one.
 */
public class HistoryDal extends SQLiteOpenHelper {
	public static final String TABLE = "history";
	/**
	 * null until getConnect() runs.
	 */
	SQLiteDatabase db;

	public HistoryDal(Context context) {
		super(context, "History.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created; SQLite assigns _id.
		db.execSQL("create table " + TABLE + "(_id integer primary key autoincrement, "
				+ "remote_id integer, title text, artist text, flag integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void getConnect() {
		db = getWritableDatabase();
	}

	public long insertTrack(Track track, int flag) {
		ContentValues values = new ContentValues();
		values.put("remote_id", track.getRemote_id());
		values.put("title", track.getTitle());
		values.put("artist", track.getArtist());
		values.put("flag", flag);
		// Returns the new row's id, or -1 if the insert fails.
		return db.insert(TABLE, null, values);
	}
}
