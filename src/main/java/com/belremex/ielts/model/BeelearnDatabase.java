/*
 * Opens beelearn.db through one shared helper built on the application context, and creates the
 * downloaded_videos table the first time the database is opened.
 */
package com.belremex.ielts.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belremex.ielts.dto.VideoDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database of downloaded videos.
 */
public class BeelearnDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "beelearn.db";
	public static final String TABLE_VIDEOS = "downloaded_videos";
	private static BeelearnDatabase instance;

	private BeelearnDatabase(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	public static synchronized BeelearnDatabase getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton holds no activity.
			instance = new BeelearnDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_VIDEOS + " (videoId TEXT PRIMARY KEY, title TEXT, truesubs INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The downloaded videos whose title holds the text. */
	public List<VideoDTO> searchVideos(String text) {
		List<VideoDTO> videos = new ArrayList<VideoDTO>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT videoId, title, truesubs FROM " + TABLE_VIDEOS + " WHERE title LIKE ?",
				new String[] { "%" + text + "%" });
		while (c.moveToNext()) {
			VideoDTO v = new VideoDTO();
			v.videoId = c.getString(0);
			v.title = c.getString(1);
			// truesubs is stored as INTEGER, so only 1 reads as true.
			v.truesubs = c.getInt(2) == 1;
			videos.add(v);
		}
		c.close();
		return videos;
	}
}
