/*
 * Wraps the playlist SQLite database. open() builds an SQLiteOpenHelper that creates the table on
 * first use, then stores the writable handle in the static mDB, which the insert, update, delete
 * and query methods all read. Callers must call open() before any other method and close() when
 * done. The same object can be opened again after close(), as the playlist screen does after
 * deleting.
 */
package com.garrotix.allmusic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrotix.allmusic.DataBases.CreateDB;

public class DbOpenHelper {
	private static final String DATABASE_NAME = "MyMusic.db";
	private static final int DATABASE_VERSION = 1;
	/**
	 * Static, so every instance shares one handle: opening a second helper replaces it, and
	 * close() on either one closes whichever handle was stored last.
	 */
	public static SQLiteDatabase mDB;  
	private Context mCtx = null;  

	private class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context, String name, CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CreateDB._CREATE);
		}

		/**
		 * Runs when DATABASE_VERSION is raised above the stored version; it drops the table and
		 * recreates it empty, so every saved row is lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+CreateDB._TABLENAME);
			onCreate(db);
		}
	}

	private DatabaseHelper mDBHelper;

	public DbOpenHelper(Context context) {  
		this.mCtx = context;
	}

	//메서드 호출하면서 DB OPEN
	public DbOpenHelper open() throws SQLException {
		mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
		mDB = mDBHelper.getWritableDatabase();
		return this;
	}  

	//DB닫기
	public void close() {
		mDB.close();
	}  

	//Insert 를 실행시켜 주는 메서드
	public long insertColumn(String ord, String ids, String title, String username, String likes, String mp3,
			String lyric, String users, String artwork_url, String stream_url, String downloadable, String down_url,
			String original_format) {
		ContentValues values = new ContentValues();  
		values.put(CreateDB.ORD, ord);
		values.put(CreateDB.IDS, ids);
		values.put(CreateDB.TITLE, title);
		values.put(CreateDB.USERNAME, username);
		values.put(CreateDB.LIKES, likes);
		values.put(CreateDB.MP3, mp3);
		values.put(CreateDB.LYRIC, lyric);
		values.put(CreateDB.USERS, users);
		values.put(CreateDB.ARTWORK_URL, artwork_url);
		values.put(CreateDB.STREAM_URL, stream_url);
		values.put(CreateDB.DOWNLOADABLE, downloadable);
		values.put(CreateDB.DOWN_URL, down_url);
		values.put(CreateDB.ORIGINAL_FORMAT, original_format);
		// Returns the new _id, or -1 when the insert fails, for example when ord, ids, title or
		// username is null and breaks a NOT NULL column.
		return mDB.insert(CreateDB._TABLENAME, null, values);  
	}  

	//Update 메서드
	public boolean updateColumn(long rowId, String ord, String ids, String title, String username, String likes, String mp3,
			String lyric, String users, String artwork_url, String stream_url, String downloadable, String down_url,
			String original_format) {
		ContentValues values = new ContentValues();  
		values.put(CreateDB.ORD, ord);
		values.put(CreateDB.IDS, ids);
		values.put(CreateDB.TITLE, title);
		values.put(CreateDB.USERNAME, username);
		values.put(CreateDB.LIKES, likes);
		values.put(CreateDB.MP3, mp3);
		values.put(CreateDB.LYRIC, lyric);
		values.put(CreateDB.USERS, users);
		values.put(CreateDB.ARTWORK_URL, artwork_url);
		values.put(CreateDB.STREAM_URL, stream_url);
		values.put(CreateDB.DOWNLOADABLE, downloadable);
		values.put(CreateDB.DOWN_URL, down_url);
		values.put(CreateDB.ORIGINAL_FORMAT, original_format);
		// Every column is overwritten, nulls included; the result is true only when a row with
		// this _id was matched.
		return mDB.update(CreateDB._TABLENAME, values, "_id="+rowId, null) > 0;  
	}  

	//Order Update 메서드
	public boolean updateOrder(long rowId, String ord){
		ContentValues values = new ContentValues();  
		values.put(CreateDB.ORD, ord);
		// Changes only ord and leaves the other columns as they are.
		return mDB.update(CreateDB._TABLENAME, values, "_id="+rowId, null) > 0;  
	}

	//delete
	public boolean deleteColumn(long rowId) {  
		return mDB.delete(CreateDB._TABLENAME, "_id="+rowId, null) > 0;  
	}  
	//get Row count
	public int getRowCount(){  
		// Counts by loading every row into a cursor, which is closed here before returning.
		Cursor cursor = mDB.query(CreateDB._TABLENAME,null, null, null,null, null, null);  
		int cnt = cursor.getCount();
		cursor.close();
		return cnt;
	}
	//get rows matching Ids
	public Cursor getRowsIds(String ids){
		return mDB.query(CreateDB._TABLENAME, null, CreateDB.IDS+"=?", new String[] {ids}, null, null, null);  
	}
	//get all Data but sorting descending
	public Cursor getAllColumns() {
		String sortOrder = CreateDB._ID + " DESC";
		return mDB.query(CreateDB._TABLENAME, null, null, null, null, null, sortOrder);  
	}  

	//get Column by _id
	public Cursor getColumn(long rowId) {  
		// When no row has this _id, the cursor comes back empty and stays before its first row, so
		// callers should check getCount() first.
		Cursor c = mDB.query(CreateDB._TABLENAME, null, "_id="+rowId, null, null, null, null);  
		if ( (c != null) && (c.getCount() != 0) ){  
			c.moveToFirst();  
		}  
		return c;  
	}  

	//get all Data match filter by Title
	public Cursor getMatchTitle(String filter) {
		// String.valueOf turns a null filter into the text "null", so this is always an exact text
		// match and never a match on SQL NULL.
		return mDB.rawQuery("select * from "+CreateDB._TABLENAME+" where "+CreateDB.TITLE+"=?", new String[] {String.valueOf(filter)});  
	} 

	//count Data match filter by Id(song) 
	public Cursor getMatchIds(String filter) {
		// The cursor holds one row whose column 0 is the number of rows with this ids value;
		// callers must move to that row and close the cursor.
		return mDB.rawQuery("select count(*) from "+CreateDB._TABLENAME+" where "+CreateDB.IDS+"=?", new String[] {String.valueOf(filter)});
	} 
}
