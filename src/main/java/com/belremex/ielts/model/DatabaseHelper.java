package com.belremex.ielts.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.dto.BaseSearchDTO;
import com.belremex.ielts.dto.CategoryDTO;
import com.belremex.ielts.dto.ClientGlobalDataDTO;
import com.belremex.ielts.dto.PlaylistDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.sectionedlist.SectionListItem;
import com.belremex.ielts.utils.KunKunLog;
import com.belremex.ielts.utils.KunKunUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Database helper which creates and upgrades the database and provides the DAOs for the app.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	public static final String DATABASE_NAME_ORGINAL = "ielts.db";
	/**
	 * This name is used by openDatabase, checkDataIsValid, db_delete and doesDatabaseExist. It can
	 * be changed at runtime, while the constructor and getDatabasePath always use the original
	 * name.
	 */
	public static String mDatabaseName = DATABASE_NAME_ORGINAL;

	public static final String DATABASE_PATH = "/data/data/com.belremex.ielts/databases/";
	public static final String DATABASE_FILE_ASSET_ZIP = "IESerif-Regular.ttf";

	public static final int DATABASE_VERSION = 2;

	private static final AtomicInteger usageCounter = new AtomicInteger(0);

	private static DatabaseHelper instance;

	/*
	 * Context context part of the Android system that allows your application to
	 * communicate with the rest of the Android system
	 */
	private final Context myContext;

	private SQLiteDatabase myDataBase;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME_ORGINAL, null, DATABASE_VERSION);
		myContext = context;
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the
	 * application.
	 *
	 * @return true if it exists, false if it doesn't
	 */
	private static boolean checkDataBase(String dbName) {
		SQLiteDatabase checkDB = null;

		try {
			String myPath = DATABASE_PATH + dbName;
			File f = new File(myPath);
			// The file must exist, be non-empty and have ".db" in its path. The result is true
			// only if SQLite then opens it read-write, because a failed open leaves checkDB null.
			if (f.exists() && myPath.contains(".db") && f.length() > 0) {
				checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			} else {
				return false;
			}
		} catch (Exception e) {

			// database does't exist yet.

		}

		return checkDB != null;
	}

	/**
	 * Check whether the database file length matches the length stored in the preferences.
	 *
	 * @return true if the lengths match, false otherwise
	 */
	private boolean checkDataIsValid() {
		boolean isValid = false;
		try {
			String myPath = DatabaseHelper.DATABASE_PATH + mDatabaseName;
			File f = new File(myPath);
			// A file that does not exist has length 0, so it matches when no length has been
			// stored, because the preference default is also 0.
			Long currentLength = (Long) KunKunUtils.getValuePreference("length_file_db", (long) 0);
			isValid = currentLength == f.length();
		} catch (Exception e) {
			// no stored length or the file can't be read
		}

		KunKunLog.e(KunKunLog.LOG_TAG, "checkDataIsValid " + isValid);
		return isValid;
	}

	/**
	 * Construct the path to the location of the database file.
	 *
	 * @return the path
	 */
	private String getDatabasePath() {
		// This path is built from the app's dataDir and always uses the original name, not
		// mDatabaseName.
		String databaseDirectoryPath = myContext.getApplicationInfo().dataDir + "/databases/";
		File databaseDirectory = new File(databaseDirectoryPath);
		if (!databaseDirectory.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			databaseDirectory.mkdir();
		}
		String databaseFilePath = databaseDirectoryPath + DATABASE_NAME_ORGINAL;
		return databaseFilePath;
	}

	/**
	 * Get a (cached) instance of this database helper.
	 *
	 * @param context
	 *            the context
	 * @return the database helper
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {

		// The first Context passed in is kept for the life of the process, and later calls ignore
		// their argument.
		if (instance == null) {

			instance = new DatabaseHelper(context);

		}

		return instance;
	}

	@Override
	public void close() {
		super.close();
	}

	public synchronized void closeDataBase() {
		// This closes the handle opened by openDatabase before closing the helper's own
		// connection.
		if (myDataBase != null) {
			myDataBase.close();
		}

		super.close();
	}

	/**
	 * Copy the database file from asset folder to a predefined path.
	 *
	 * @param mContext
	 */
	public void copyDataBase(Context mContext) {
		String databaseFilePath = getDatabasePath();
		byte[] buffer = new byte[1024];
		int length;

		try {
			// the bundled font asset is actually a zip archive holding the database
			File mFileDB = new File(databaseFilePath);
			InputStream inputStream = mContext.getAssets().open("fonts/IESerif-Regular.ttf");

			ZipInputStream zis = new ZipInputStream(inputStream);

			ZipEntry ze = zis.getNextEntry();
			KunKunLog.i(KunKunLog.LOG_TAG, "Before ze.getSize()= " + ze.getSize() + " file length= " + mFileDB.length());
			// The stored version defaults to 1, so the copy runs when no version has been saved
			// yet. It also runs after DATABASE_VERSION changes, even if the file already exists.
			int currentDatabaseHelperVersion = (Integer) KunKunUtils.getValuePreference("database_helper_version", 1);

			if (mFileDB.exists() && DATABASE_VERSION == currentDatabaseHelperVersion) {
				zis.close();
				return;
			} else {

				OutputStream output = new FileOutputStream(databaseFilePath);

				// Only the first entry of the archive is written to the database file. If the
				// archive has no entry, ze is null and the log line above throws into the catch
				// before anything is written.
				while ((length = zis.read(buffer)) > 0) {
					output.write(buffer, 0, length);
				}

				output.close();
				output.flush();
				inputStream.close();
				// The version is saved only after the copy finishes, so a copy that fails will be
				// tried again on the next call.
				KunKunUtils.putValuePreference("database_helper_version", DATABASE_VERSION);
				KunKunLog.i(KunKunLog.LOG_TAG, "New databasehelper  has been copied to device! " + "ze.getSize()= "
						+ ze.getSize() + " file length= " + mFileDB.length());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void db_delete() {
		File file = new File("/data/data/com.belremex.ielts/databases/" + mDatabaseName);
		if (file.exists()) {
			file.delete();
			System.out.println("delete database file.");
		}
	}

	public boolean doesDatabaseExist(Context context) {
		File dbFile = context.getDatabasePath("/data/data/com.belremex.ielts/databases/" + mDatabaseName);
		return dbFile.exists();
	}

	/**
	 * This set the DAO object we use to access the CategoryDTO table
	 *
	 * @return the category DTO dao
	 * @throws java.sql.SQLException
	 *             the SQL exception
	 */
	public Dao<CategoryDTO, String> getCategoryDTODao() throws SQLException {
		return getDao(CategoryDTO.class);
	}

	/**
	 * This set the DAO object we use to access the VideoDTO table
	 *
	 * @return the video DTO dao
	 * @throws java.sql.SQLException
	 *             the SQL exception
	 */
	public Dao<VideoDTO, String> getVideoDTODao() throws SQLException {
		return getDao(VideoDTO.class);
	}

	public List<SectionListItem> getListCategories() {
		List<SectionListItem> listCategories = new ArrayList<SectionListItem>();
		try {

			List<CategoryDTO> categories = getCategoryDTODao().queryForAll();

			for (int j = 0; j < categories.size(); j++) {
				listCategories.add(
						new SectionListItem(categories.get(j), KunKunUtils.getTitleCategory(categories.get(j).title, 1)));

			}

		} catch (SQLException e) {
			e.printStackTrace();
			KunKunLog.e("DevLog1", "getListCategories error " + e.getMessage()
					.toString());
		}
		return listCategories;
	}

	public List<Object> getListTrueSubsVideos(int typeCall) {

		List<Object> trueSubsVideos = new ArrayList<Object>();

		try {

			List<VideoDTO> listVideosQuery = getVideoDTODao().queryBuilder().where().eq("truesubs", true).query();

			try {
				int offset_starting_video = (int) KunKunUtils.getValuePreference("index_get_video", 29);

				// When the stored offset has reached the number of true-subs videos, the
				// preference is reset to 30 and this call starts again from 29.
				if (offset_starting_video == listVideosQuery.size()) {
					KunKunUtils.putValuePreference("index_get_video", 30);
					offset_starting_video = 29;
				}

				// Indexes are walked downward from the stored offset, MAX_NUM_VIDEOS per page, and
				// typeCall picks the page. For example, if MAX_NUM_VIDEOS were 10 and the offset
				// 29, typeCall 1 reads indexes 29 down to 20 and typeCall 2 reads 19 down to 10.
				// The loop stops before index -1, and an index past the list end throws into the
				// catch below, which keeps the items already added.
				for (int i = offset_starting_video - (typeCall - 1) * KunKunInfo.MAX_NUM_VIDEOS;
						i > offset_starting_video - KunKunInfo.MAX_NUM_VIDEOS * typeCall
								&& i >= 0; i--) {
					trueSubsVideos.add(listVideosQuery.get(i));
				}

			} catch (Exception e) {
				e.printStackTrace();
				KunKunLog.e("DevLog1", "getListTrueSubsVideos error " + e.getMessage()
						.toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
			KunKunLog.e("DevLog1", "getListTrueSubsVideos error " + e.getMessage()
					.toString());
		}
		return trueSubsVideos;
	}

	public VideoDTO getNewNotificationVideo() {

		VideoDTO newVideo = new VideoDTO();

		try {

			List<VideoDTO> listVideosQuery = getVideoDTODao().queryBuilder().where().eq("truesubs", true).query();

			try {
				int offset_starting_video = (int) KunKunUtils.getValuePreference("index_get_video", 29);
				// The notification video is the one just after the stored offset, and the index
				// returns to 29 when it reaches the list size. On any failure an empty VideoDTO is
				// returned, never null.
				++offset_starting_video;
				if (offset_starting_video == listVideosQuery.size()) {
					offset_starting_video = 29;
				}

				newVideo = listVideosQuery.get(offset_starting_video);

			} catch (Exception e) {
				e.printStackTrace();

			}
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return newVideo;
	}

	/**
	 * this returns list playlist by category
	 * 
	 * @param category
	 * @return
	 */
	public List<Object> getPlaylistByCategory(CategoryDTO category) {
		List<Object> filterByCategory = new ArrayList<Object>();
		try {
			// Playlists match when their category column equals the category's title exactly.
			List<PlaylistDTO> playlists = getPlaylistDTODao().queryBuilder().where().eq("category", category.title)
					.query();


			for (int j = 0; j < playlists.size(); j++) {
				filterByCategory.add(playlists.get(j));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return filterByCategory;
	}



	/**
	 * This set the DAO object we use to access the PlaylistDTO table.
	 *
	 * @return
	 * @throws java.sql.SQLException
	 *             the SQL exception
	 */
	public Dao<PlaylistDTO, String> getPlaylistDTODao() throws SQLException {
		return getDao(PlaylistDTO.class);
	}

	/**
	 *
	 * Search in difference place
	 * 1. Playlists
	 * 2. True subs Videos
	 * 3. Community Videos
	 * 4. Downloaded videos
	 *
	 * @return
	 */

	public ArrayList<BaseSearchDTO> getSearchData(final String searchText) {

		ArrayList<BaseSearchDTO> mSearchData = new ArrayList<>();
		try {

			// Each of the three queries returns at most 5 rows and is guarded by its own catch, so
			// one failing query does not drop the other results. The search text goes into a LIKE
			// pattern, where "%" and "_" act as wildcards.
			List<PlaylistDTO> playlists = getPlaylistDTODao().queryBuilder().limit(Long.valueOf(5)).where().like("title",
					"%" + searchText + "%")
					.query();

			for (int j = 0; j < playlists.size(); j++) {
				playlists.get(j).filterString = playlists.get(j).title;
				// Only playlists are marked with typeDTO 1. Videos keep whatever typeDTO they
				// already have.
				playlists.get(j).typeDTO = 1;
				mSearchData.add(playlists.get(j));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		try {

			List<VideoDTO> trueSubsVideos = getVideoDTODao().queryBuilder().limit(Long.valueOf(5)).where().eq("truesubs", true).and().like("title",
					"%" + searchText + "%")
					.query();

			for (int j = 0; j < trueSubsVideos.size(); j++) {
				trueSubsVideos.get(j).filterString = trueSubsVideos.get(j).title;
				mSearchData.add(trueSubsVideos.get(j));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// search community videos
		try {

			// This query has no truesubs filter, so a true-subs video can appear in both this
			// section and the one before it.
			List<VideoDTO> videos = getVideoDTODao().queryBuilder().limit(Long.valueOf(5)).where().like("title",
					"%" + searchText + "%")
					.query();

			for (int j = 0; j < videos.size(); j++) {
				videos.get(j).filterString = videos.get(j).title;
				mSearchData.add(videos.get(j));
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// search downloaded videos
		List<VideoDTO> downloadedVideos = BeelearnDatabase.getInstance(myContext).searchVideos(searchText);
		try {

			for (int i = 0; i < downloadedVideos.size(); ++i) {
				mSearchData.add(downloadedVideos.get(i));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mSearchData;
	}

	/**
	 * This is called when the database is first created. Usually you should call createTable
	 * statements here to create the tables that will store your data.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * This is called when your application is upgraded and it has a higher version number. This allows
	 * you to adjust the various data to match the new version number.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {

	}

	public void openDatabase() {
		try {
			String myPath = DATABASE_PATH + mDatabaseName;
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			// This uses the static instance, so getInstance must already have been called.
			// Otherwise the resulting exception is caught and only printed.
			instance.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * this returns list all video by channel
	 * 
	 * @param playlist
	 * @return
	 */

	public List<Object> getVideosByPlaylists(PlaylistDTO playlist) {

		final List<Object> filterByPlaylist = new ArrayList<>();
		
		try {
			// Here the "%id%" pattern matches the id anywhere inside a ";"-joined playlistId list.
			List<VideoDTO> videos = getVideoDTODao().queryBuilder().where().like("playlistId", "%"+playlist.playlistId+"%"
					).query();

			for (int j = 0; j < videos.size(); j++) {
				filterByPlaylist.add(videos.get(j));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			KunKunLog.e("DevLog1", "getVideosByPlaylists error " + e.getMessage()
					.toString());
		}
		

		return filterByPlaylist;
	}

	/**
	 * Inserts or updates all data affiliated with the parameter info.
	 *
	 * @param info
	 */

	public void insertAllData(final Context context, final ClientGlobalDataDTO info) {

		try {
			Dao<CategoryDTO, String> categoryDtoDao = getDao(CategoryDTO.class);


			KunKunLog.e(KunKunLog.LOG_TAG, " category insert data " + info.getCategories()
					.size());

			if (categoryDtoDao != null) {
				for (int i = 0; i < info.getCategories()
						.size(); i++) {
					CategoryDTO category = (CategoryDTO) info.getCategories()
							.get(i);

					categoryDtoDao.createOrUpdate(category);
					KunKunLog.e(KunKunLog.LOG_TAG, " category insert data " + category.title);
				}
			}

			// insert PlaylistDTO
			Dao<PlaylistDTO, String> playlistDTODao = getDao(PlaylistDTO.class);

			if (playlistDTODao != null) {
				for (int i = 0; i < info.getPlaylists()
						.size(); i++) {
					PlaylistDTO pl = (PlaylistDTO) info.getPlaylists()
							.get(i);

					playlistDTODao.createOrUpdate(pl);

					KunKunLog.e(KunKunLog.LOG_TAG, " playlist insert data" + pl.title);
				}
			}

			Dao<VideoDTO, String> videoDao = getDao(VideoDTO.class);
			
			if (videoDao != null) {

				for (int i = 0; i < info.getListVideos()
						.size(); i++) {
					VideoDTO video = (VideoDTO) info.getListVideos()
							.get(i);

					// A video that is already stored only gets its playlistId column extended as
					// "old;new", and its other fields are not updated. getVideosByPlaylists finds
					// these joined lists with a LIKE "%id%" match.
					if (!videoDao.idExists(video.videoId)) {
						videoDao.create(video);
					} else {
						// append the playlist id when the stored playlist column does not hold it yet
						final UpdateBuilder ub = videoDao.updateBuilder();
						ub.where()
								.eq("videoId", video.videoId);

						VideoDTO storedVideo = videoDao.queryForId(video.videoId);
						String playListId = storedVideo.playlistId;	
						if (playListId == null) {
							playListId = video.playlistId;
						} else if (!(";" + playListId + ";").contains(";" + video.playlistId + ";")) {
							playListId = playListId+ ";" +video.playlistId;
						}

						ub.updateColumnValue("playlistId", playListId);
						ub.update();
					}
					KunKunLog.e(KunKunLog.LOG_TAG, " video insert data" + video.title);
				}
			}



			if (info.getCategories()
					.size() > 0) {
				KunKunLog.e(KunKunLog.LOG_TAG, "finished updating data to database succussful ");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	public void insertTrueSubVideos(final Context context, List<VideoDTO> listTrueSubsVideos) {


	}



}
