/*
 * Creates and versions the SQLite file playlist.db, which holds a single playlist table of saved
 * videos. An upgrade drops the table and builds it again, so every stored row is lost whenever
 * DB_VERSION goes up.
 */
package com.symelio.karaoke;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "playlist.db";
 
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
    	String sql = "create table playlist(_id integer primary key autoincrement," 
				+ "title text,"
				+ "thumb_url text,"
				+ "video_id text);";

        db.execSQL(sql);
        
        Log.d("playlist", "db create");
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	String sql_droptable = "DROP TABLE IF EXISTS playlist;";
        db.execSQL(sql_droptable);
        onCreate(db);
    }
}
