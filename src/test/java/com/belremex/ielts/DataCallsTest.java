/*
 * Each test starts the app through TestApp and copies the bundled content database into place. It
 * then calls DatabaseHelper, S3DbManager and the data server directly, and checks both the results
 * and the preferences they write. Tests that change the server's answers through DataServer
 * setters restore them in a finally block, so later tests see the default data. Preferences and
 * the files under DATABASE_PATH and PATH_FOLDER_DATA are shared between tests.
 */
package com.belremex.ielts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.belremex.ielts.constants.Constants;
import com.belremex.ielts.dto.BaseSearchDTO;
import com.belremex.ielts.dto.CategoryDTO;
import com.belremex.ielts.dto.ClientGlobalDataDTO;
import com.belremex.ielts.dto.PlaylistDTO;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.model.BeelearnDatabase;
import com.belremex.ielts.model.DatabaseHelper;
import com.belremex.ielts.model.S3DbManager;
import com.belremex.ielts.stubs.DataServer;
import com.belremex.ielts.utils.KunKunUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The content database's and the data server's public calls, in the app started as MainActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class DataCallsTest {
	private Application app;
	private DatabaseHelper db;
	/**
	 * The database folder; setUp creates it so the file tests can write there.
	 */
	private final File dir = new File(DatabaseHelper.DATABASE_PATH);

	@Before
	public void setUp() throws Exception {
		app = TestApp.start();
		db = DatabaseHelper.getInstance(app);
		// Copying the bundled database before every test gives each test the same content,
		// whatever an earlier test changed.
		db.copyDataBase(app);
		dir.mkdirs();
	}

	private static String ids(List<BaseSearchDTO> list) {
		String s = "";
		for (BaseSearchDTO o : list) {
			// Joins the results with spaces: a playlist prints as its playlistId followed by its
			// typeDTO, and any other entry is cast to VideoDTO and printed by its videoId.
			s += (o instanceof PlaylistDTO ? ((PlaylistDTO) o).playlistId + o.typeDTO : ((VideoDTO) o).videoId) + " ";
		}
		return s.trim();
	}

	private static Object pref(String key, Object def) {
		return KunKunUtils.getValuePreference(key, def);
	}

	@Test
	public void searchListsPlaylistsTrueSubsAnyVideosThenDownloads() throws Exception {
		ContentValues v = new ContentValues();
		v.put("videoId", "dl1");
		v.put("title", "Vocabulary offline: don't panic");
		// Puts a row straight into the downloads table, so the search's last section has a match
		// whose title also holds a quote.
		BeelearnDatabase.getInstance(app).getWritableDatabase().insert(BeelearnDatabase.TABLE_VIDEOS, null, v);
		List<BaseSearchDTO> r = db.getSearchData("vocabulary");
		String five = "ieltsTS0030 ieltsTS0031 ieltsTS0032 ieltsTS0033 ieltsTS0034";
		// There are twelve results: the playlist, five true-sub videos, the same five again from
		// the all-videos part, then the download. Index 10 is therefore the second copy of
		// ieltsTS0034, whose filterString is its title, while the playlist's is its name.
		assertEquals("PLielts07vb1 " + five + " " + five + " dl1", ids(r));
		assertEquals("Academic Vocabulary in Context", r.get(0).filterString);
		assertEquals(((VideoDTO) r.get(10)).title, r.get(10).filterString);
		// no playlist and no true-sub video holds it, one auto-sub video does
		assertEquals("ieltsAS0003", ids(db.getSearchData("Sample Answer")));
		// only a download: the quote is a parameter of its query
		assertEquals("dl1", ids(db.getSearchData("don't")));
	}

	@Test
	public void notificationVideoFollowsTheOffsetAndWrapsTo29() {
		// With no offset stored the first video is ieltsTS0030. Offset 34 wraps back to
		// ieltsTS0029, and 35 gives a DTO whose videoId is null rather than a null DTO.
		assertEquals("ieltsTS0030", db.getNewNotificationVideo().videoId);
		KunKunUtils.putValuePreference("index_get_video", 34);
		assertEquals("ieltsTS0029", db.getNewNotificationVideo().videoId);
		KunKunUtils.putValuePreference("index_get_video", 35);
		assertNull(db.getNewNotificationVideo().videoId);
	}

	@Test
	public void databaseZipGoesIntoTheFolderAndAnEntryLeavingItIsRefused() throws Exception {
		File f = new File(dir, "ielts.db");
		f.delete();
		// A known current name lets the test see the download move it to the old-name preference.
		KunKunUtils.putValuePreference("current_database_nane", "old.db");
		// Downloads and unzips the database into the folder; reopening it read-only then confirms
		// its 40 videos.
		S3DbManager.getInstance().getFileDBfromNetwork();
		SQLiteDatabase d = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(40, DatabaseUtils.queryNumEntries(d, "videodto"));
		d.close();
		// The stored last_modified must equal the server's Last-Modified header for ielts.jpg.
		long lm = new URL(Constants.DATA_HOST + "/datavideos/ielts.jpg").openConnection().getLastModified();
		assertEquals(lm, pref("last_modified", 0L));
		assertEquals("old.db", pref("old_database_nane", ""));
		assertEquals("ielts.db", pref("current_database_nane", ""));

		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(b);
		// An entry named with "../" would resolve outside the folder. The test then checks that no
		// file appears in the parent folder and that neither name preference rotates.
		z.putNextEntry(new ZipEntry("../escape.db"));
		z.write(1);
		z.close();
		DataServer.setDatabaseZip(b.toByteArray());
		try {
			S3DbManager.getInstance().getFileDBfromNetwork();
		} finally {
			DataServer.setDatabaseZip(null);
		}
		assertFalse(new File(dir.getParentFile(), "escape.db").exists());
		assertEquals("old.db", pref("old_database_nane", ""));
		assertEquals("ielts.db", pref("current_database_nane", ""));
		f.delete();
	}

	private static String lastCategory(ClientGlobalDataDTO data) {
		List<Object> c = data.getCategories();
		return ((CategoryDTO) c.get(c.size() - 1)).title;
	}

	@Test
	public void catalogueCacheIsReadWhileLastModifiedHoldsElseFetchedAgain() throws Exception {
		S3DbManager s3 = S3DbManager.getInstance();
		// The local catalogue cache that readFromSDcard reads while the server's Last-Modified is
		// unchanged.
		File cache = new File(Constants.PATH_FOLDER_DATA, "ielts_data.data");
		String cached = "{\"categories\":[{\"title\":\"Cached\"}],\"playlists\":[],\"videos\":[]}";
		cache.delete();
		// With no cache, the catalogue comes from the server, and a positive last_modified is
		// recorded.
		assertEquals("Grammar Essentials", lastCategory(s3.readFromSDcard()));
		long lm = (Long) pref("last_modified", 0L);
		assertTrue(lm > 0);
		try (FileWriter w = new FileWriter(cache)) {
			w.write(cached);
		}
		assertEquals("Cached", lastCategory(s3.readFromSDcard()));
		cache.delete();
		assertEquals("Grammar Essentials", lastCategory(s3.readFromSDcard()));
		// The fetch rewrote the cache with the full server JSON, which is longer than the small
		// stub.
		assertTrue(cache.length() > cached.length());
		try (FileWriter w = new FileWriter(cache)) {
			w.write(cached);
		}
		// Moving the server's date 60 s forward makes the stub cache stale, so the server copy is
		// fetched and the new date is stored.
		DataServer.setCatalogueLastModified(lm + 60000);
		try {
			assertEquals("Grammar Essentials", lastCategory(s3.readFromSDcard()));
			assertEquals(lm + 60000, pref("last_modified", 0L));
		} finally {
			DataServer.setCatalogueLastModified(lm);
		}
	}

	@Test
	public void openCloseDeleteAndExistOnTheNamedFile() throws Exception {
		File f = new File(DatabaseHelper.DATABASE_PATH + DatabaseHelper.mDatabaseName);
		db.db_delete();
		assertFalse(db.doesDatabaseExist(app));
		SQLiteDatabase.openOrCreateDatabase(f, null).close();
		assertTrue(db.doesDatabaseExist(app));
		db.openDatabase();
		// Reads the helper's myDataBase field, so the handle that openDatabase opened can be
		// checked.
		SQLiteDatabase opened = (SQLiteDatabase) TestApp.get(db, "myDataBase");
		assertEquals(f.getPath(), opened.getPath());
		assertFalse(opened.isReadOnly());
		SQLiteDatabase own = db.getReadableDatabase();
		// One close call shuts both the handle that openDatabase opened and the helper's own
		// readable database.
		db.closeDataBase();
		assertFalse(opened.isOpen());
		assertFalse(own.isOpen());
		db.db_delete();
		assertFalse(f.exists());
		assertFalse(db.doesDatabaseExist(app));
	}
}
