/*
 * Opens one SQLite database file per logged-in user and defines the video table inside it.
 * getInstance caches a single helper and swaps it for a new one when the uid changes, and close
 * clears that cache so the next call builds a fresh helper. New files get the full table from
 * onCreate, while older files get the missing columns from onUpgrade, so both paths must end with
 * the same columns.
 */
package com.ellaro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ellaro.model.User;

public class VideoDbHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade for files created at a lower version.
	 */
	private static final int DATABASE_VERSION = 4 ;
	private static final String DATABASE_NAME = "damitv.db";

	/**
	 * Holds the uid of the cached helper, so a uid change can be detected.
	 */
	private static String currUid = "";
	private static VideoDbHelper mVDBHelper;
	
	protected static VideoDbHelper getInstance(Context ctx, User loginUser) {
		String uid = "0";
		if (loginUser != null) {
			uid = loginUser.getUid();
		}
		// The file name is the uid followed by DATABASE_NAME, so uid "42" opens "42damitv.db", and
		// no user opens "0damitv.db"; a different uid replaces the cached helper.
		if (mVDBHelper == null || !uid.equals(currUid)) {
			currUid = uid;
			mVDBHelper = new VideoDbHelper(ctx, uid + DATABASE_NAME,
					null, DATABASE_VERSION);
		}
		return mVDBHelper;
	}

	private VideoDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table video("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "video_id varchar(10),"
				+ "video_name varchar(100),"
				+ "video_path varchar(100),"
				+ "video_icon_url varchar(100),"
				+ "video_create_time varchar(50),"
				+ "video_duration varchar(100),"
				+ "video_size varchar(100),"
				+ "is_uploading varchar(1)," 
				+ "video_upload_pregress varchar(3)," 
				+ "is_rename varchar(1),"
				+ "video_new_name varchar(100),"
				+ "video_title varchar(100),"
				+ "video_desc varchar(300),"
				+ "video_share_path varchar(100),"
				+ "video_status varchar(10),"
				+ "video_source varchar(1),"
				+ "video_cid varchar(10),"
				+ "video_ownerid varchar(30),"
				+ "video_tag varchar(30),"
				+ "qn_Key_video varchar(100),"
				+ "qn_persistent_id varchar(100),"
				+ "video_tag_name varchar(100)"
				+ ")");
		
	}

	@Override
	public synchronized void close() {
		super.close();
		// Clearing the cache makes the next getInstance build a new helper instead of handing back
		// a closed one.
		mVDBHelper = null;
	}

	/**
	 * Steps run in order and each one bumps oldVersion, so version 1 passes through every block.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion == 1){
			// SQLite accepts a column without a type, so these added columns have no declared
			// type, unlike the ones made in onCreate.
			db.execSQL("ALTER TABLE video ADD COLUMN video_cid");
			db.execSQL("ALTER TABLE video ADD COLUMN video_ownerid");
			oldVersion ++;
		}
		if(oldVersion == 2){
			db.execSQL("ALTER TABLE video ADD COLUMN video_tag");
			db.execSQL("ALTER TABLE video ADD COLUMN video_tag_name");
			oldVersion ++;
		}
		if(oldVersion == 3){
			db.execSQL("ALTER TABLE video ADD COLUMN qn_Key_video");
			db.execSQL("ALTER TABLE video ADD COLUMN qn_persistent_id");
			oldVersion ++;
		}
	}
}
