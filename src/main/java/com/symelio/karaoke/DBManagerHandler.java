/*
 * Wraps one writable connection to the playlist table. The constructor opens it through DBHelper
 * and close releases it, so the other methods work only between those two calls. Rows are added
 * one at a time, read back as Info_hitsList objects, and removed by _id or all together.
 */
package com.symelio.karaoke;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DBManagerHandler {
	private DBHelper mDBManager;
	private SQLiteDatabase db;
	
	private static final String TABLE_NAME = "playlist";
	private static final String ID = "_id";
	private static final String TITLE = "title";
	private static final String THUMB_URL = "thumb_url";
	private static final String VIDEO_ID = "video_id";
	
	public DBManagerHandler(Context context){
		mDBManager = new DBHelper(context);
		db = mDBManager.getWritableDatabase();
	}
	
	public void close() {
		db.close();
	}
	
	// 데이터 입력: returns the new row's _id, or -1 when the insert failed
	public long insert(String title, String thumb_url, String video_id) {
		ContentValues val = new ContentValues();
		val.put(TITLE, title);
		val.put(THUMB_URL, thumb_url);
		val.put(VIDEO_ID, video_id);
		return db.insert(TABLE_NAME, null, val);
	
	}
	
	// 플레이리스트 정보 전체 가져오기 (최신순)
	public ArrayList<Info_hitsList> getAllInfo() {
		ArrayList<Info_hitsList> info = new ArrayList<Info_hitsList>();
	
		// AUTOINCREMENT ids only grow, so sorting by _id descending reverses the insertion order:
		// rows inserted as 1, 2, 3 come back as 3, 2, 1. An empty table skips the loop and returns
		// an empty list.
		Cursor c = db.query(TABLE_NAME, new String[] {ID, TITLE, THUMB_URL, VIDEO_ID}, null, null, null, null, ID+" DESC");
	
		if(c.moveToFirst()) {
			int indexId = c.getColumnIndex(ID);
			int indexTitle = c.getColumnIndex(TITLE);
			int indexThumbUrl = c.getColumnIndex(THUMB_URL);
			int indexVideoId = c.getColumnIndex(VIDEO_ID);
	
			do {
				int id = c.getInt(indexId);
				String title = c.getString(indexTitle);
				String thumburl = c.getString(indexThumbUrl);
				String videoid = c.getString(indexVideoId);
				
				Info_hitsList list = new Info_hitsList();
				list.idx = id;
				list.title = title;
				list.thumb_url = thumburl;
				list.video_id = videoid;
				info.add(list);
			} while(c.moveToNext());
		}
		c.close();
		
		return info;
	}
	
	// 데이터 삭제
	public boolean deleteInfo(int idx) {
		String[] args = { Integer.toString(idx) };
		// Returns true only if a row with that _id existed. An unknown idx, or -1, deletes nothing
		// and returns false.
		int result = db.delete(TABLE_NAME, ID+"=?", args);
		
		return result > 0;
	}
	
	public boolean deleteAll() {
		int result = db.delete(TABLE_NAME, null, null);
		
		return result > 0;
	}
	
	public void resetIncrement() {
		// sqlite_sequence stores the last AUTOINCREMENT value for each table. Removing the
		// playlist entry lets ids start again at 1 once the table is empty. While rows remain,
		// SQLite takes the next id from the largest existing _id.
		db.execSQL("delete from sqlite_sequence where name = '"+TABLE_NAME+"'");
	}

}
