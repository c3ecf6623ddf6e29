/*
 * Keeps one ORMLite helper over user.db, built on the application context. On first open it
 * creates the VideoDTO and TranslateDTO tables, and turns a SQLException into a RuntimeException
 * so a failed creation stops the open.
 */
package com.belremex.ielts.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belremex.ielts.dto.TranslateDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The user's own database: favorite and learned videos, and saved translations.
 */
public class UserDatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String DATABASE_NAME = "user.db";
	private static final int DATABASE_VERSION = 1;
	private static UserDatabaseHelper instance;

	private UserDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized UserDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UserDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, VideoDTO.class);
			TableUtils.createTable(connectionSource, TranslateDTO.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public Dao<VideoDTO, String> getVideoDTODao() throws SQLException {
		return getDao(VideoDTO.class);
	}

	public Dao<TranslateDTO, String> getTranslateDTODao() throws SQLException {
		return getDao(TranslateDTO.class);
	}

	/**
	 * Records a learned step ("L", "V", "T") with its value on the stored video, storing the video
	 * first when it is not there yet.
	 */
	public void updateLearnedVideo(VideoDTO video, String step, int value) throws SQLException {
		Dao<VideoDTO, String> dao = getVideoDTODao();
		// The stored row is used when it exists, so its favorite flag and earlier steps are kept;
		// when it is absent, the passed video itself is changed and saved.
		VideoDTO stored = dao.queryForId(video.videoId);
		if (stored == null) {
			stored = video;
		}
		String steps = stored.learnedSteps == null ? "" : stored.learnedSteps;
		// Drops any earlier entry for the step, then appends the new one; e.g. "L=1;V=2;" with
		// step L and value 3 becomes "V=2;L=3;". step is used inside a regex, so it must not
		// contain regex special characters.
		stored.learnedSteps = steps.replaceAll(step + "=\\d+;", "") + step + "=" + value + ";";
		dao.createOrUpdate(stored);
	}
}
