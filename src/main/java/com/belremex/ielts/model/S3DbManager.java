/*
 * Fetches the app's remote content over HTTP and falls back to local copies when the network
 * fails. Global video data arrives as zipped JSON: getGlobalDataDTO downloads it, caches the text
 * at PATH_DATA_FILE and stores the Last-Modified time in preferences. readFromSDcard compares that
 * time with the server to choose between the cache and a fresh download, with the bundled asset as
 * the last resort. Subtitles come from a per-video cache file when storage permission allows,
 * otherwise from the network. Translation tries the app's API, then a list of external keys, and
 * vocabulary comes from the app's API as JSON.
 */
package com.belremex.ielts.model;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;

import com.belremex.ielts.common.KunKunInfo;
import com.belremex.ielts.common.ModelEvent;
import com.belremex.ielts.constants.Constants;
import com.belremex.ielts.dto.ClientGlobalDataDTO;
import com.belremex.ielts.dto.TextTrackImpl;
import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.dto.VocabularyDTO;
import com.belremex.ielts.utils.HttpUtils;
import com.belremex.ielts.utils.KunKunLog;
import com.belremex.ielts.utils.KunKunUtils;
import com.belremex.ielts.utils.UnCaughtException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Reached as a lazily created singleton through getInstance, though the public constructor also
 * allows separate instances; its instance fields hold only the two locations set in the
 * constructor.
 */
public class S3DbManager {
	private static S3DbManager instance;
	public String VIDEOS_URL = "";
	/**
	 * Used as both connect and read timeout, in milliseconds, on every connection this class opens
	 * itself, so a stalled request fails after 10 seconds and drops into that method's fallback.
	 */
	private static final int TIME_OUT = 10000;
	private String PATH_DATA_FILE;
	
	public S3DbManager() {
		VIDEOS_URL = Constants.DATA_HOST + "/datavideos/ielts.zip";
		PATH_DATA_FILE = Constants.PATH_FOLDER_DATA + "/ielts_data.data";
	}
	
	public void loadLanguageSupported(final ModelEvent event) {
	}

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static S3DbManager getInstance() {
		if (instance == null) {
			instance = new S3DbManager();
		}
		return instance;

	}

	/**
	 * Downloads a zip and writes only its first entry into the databases folder under the entry's
	 * own name. Failures are only printed, and preferences change only after the copy finishes, so
	 * a failed download leaves the stored database names as they were.
	 */
	public void getFileDBfromNetwork() {
		try {
			URL url = new URL(Constants.DATA_HOST + "/datavideos/ielts.jpg");
			KunKunLog.e(KunKunLog.LOG_TAG, "read file from network");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			InputStream inputStream = conn.getInputStream();
			
			// the zip holds the database file; copy it into the app's databases folder
			ZipInputStream zis = new ZipInputStream(inputStream);
			ZipEntry dbEntry = zis.getNextEntry();
			KunKunLog.e(KunKunLog.LOG_TAG, "file db name " + dbEntry.getName());
			File dbFolder = new File("/data/data/com.belremex.ielts/databases/");
			File dbFile = new File(dbFolder, dbEntry.getName());
			// Rejects entry names that resolve outside the folder, e.g. "../x.db" canonicalizes to
			// the parent directory and fails the prefix check; the appended separator stops a
			// sibling folder such as "databases2" from matching.
			if (!dbFile.getCanonicalPath().startsWith(dbFolder.getCanonicalPath() + File.separator)) {
				throw new IOException("Invalid database entry name: " + dbEntry.getName());
			}
			OutputStream out = new FileOutputStream(dbFile);
			BufferedInputStream bis = new BufferedInputStream(zis);
			byte[] buffer = new byte[1024];
			int read;
			// A read of -1 marks the end of the entry and ends the copy.
			while ((read = bis.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			
			zis.close();
			bis.close();
			out.flush();
			out.close();
			conn.disconnect();
			
			KunKunUtils.putValuePreference("last_modified", conn.getLastModified());
			// The current name is read before it is overwritten, so the previous database name
			// moves into the old slot; swapping these two writes would store the new name in both
			// keys.
			KunKunUtils.putValuePreference("old_database_nane",
					(String) KunKunUtils.getValuePreference("current_database_nane", "ielts.db"));
			KunKunUtils.putValuePreference("current_database_nane", dbEntry.getName());
			KunKunLog.e(KunKunLog.LOG_TAG, "copy file from network to database success");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads the zipped global JSON, saving it to PATH_DATA_FILE for readFromSDcard while also
	 * collecting it for parsing. Any exception, including a JSON parse error, returns the bundled
	 * asset copy instead.
	 */
	public ClientGlobalDataDTO getGlobalDataDTO(){
		ClientGlobalDataDTO globalDataDTO = new ClientGlobalDataDTO();
		try {
			URL url = new URL(VIDEOS_URL);
			KunKunLog.e(KunKunLog.LOG_TAG, "read file from network");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			
			KunKunUtils.putValuePreference("last_modified", conn.getLastModified());
			
			InputStream inputStream = conn.getInputStream();
			File folder = new File(Constants.PATH_FOLDER_DATA);
            // mkdir creates only the last path level, so this relies on the parent of the data
            // folder existing.
            if (!folder.exists()) {
            	folder.mkdir();
            }
			
			FileWriter fstream = new FileWriter(PATH_DATA_FILE);
			PrintWriter out = new PrintWriter(fstream);
			
			ZipInputStream zis = new ZipInputStream(inputStream);  
			// Only the first zip entry is read, decoded with the default charset.
			zis.getNextEntry();
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(zis));
			String line;
			// readLine drops line breaks, so both the cache file and the parsed text hold the JSON
			// with its newlines removed, which JSON parsing does not need.
			while ((line = r.readLine()) != null) {
				sb.append(line);
				out.write(line);
			}
			
			r.close();
			zis.close();
			out.flush();  
			out.close(); 
			conn.disconnect();  
			JSONObject json = new JSONObject(sb.toString());
			globalDataDTO =ClientGlobalDataDTO.parseGlobalData(json);
			// Get the Modification information
			
			KunKunUtils.putValuePreference("last_modified", conn.getLastModified());
		} catch (Exception e) {
			e.printStackTrace();
			globalDataDTO = getGlobalDataFromAssets();
		}
		return globalDataDTO;
	}
	
	/**
	 * Reads the same zipped JSON format from the bundled asset. On failure the error is reported
	 * and the default-constructed ClientGlobalDataDTO is returned rather than an exception.
	 */
	public ClientGlobalDataDTO getGlobalDataFromAssets(){
		ClientGlobalDataDTO globalDataDTO = new ClientGlobalDataDTO();
		try {
			KunKunLog.e(KunKunLog.LOG_TAG, "read file from asset");
		    InputStream inputStream = KunKunInfo.getInstance().getActivityContext().getAssets().open("fonts/ielts.zip");
			ZipInputStream zis = new ZipInputStream(inputStream);  
			zis.getNextEntry();
			StringBuilder sb = new StringBuilder();
			BufferedReader r = new BufferedReader(new InputStreamReader(zis));
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
			
			r.close();
			zis.close();
			JSONObject json = new JSONObject(sb.toString());
			globalDataDTO =ClientGlobalDataDTO.parseGlobalData(json);
		} catch (Exception e) {
			e.printStackTrace();
			UnCaughtException.trackingError(e);
		}
		return globalDataDTO;
	}
	
	/**
	 * If HttpUtils reports that the server copy changed since the stored Last-Modified time (0
	 * when none was stored), downloads fresh data; otherwise parses the cached file. A missing or
	 * unreadable cache also lands in the catch and triggers a download, which itself falls back to
	 * the asset.
	 */
	public ClientGlobalDataDTO readFromSDcard (){
		ClientGlobalDataDTO globalDataDTO = new ClientGlobalDataDTO();
		try {
			Long lastModified = (Long) KunKunUtils.getValuePreference("last_modified", 0L);
			boolean contentChanged = HttpUtils.hasURLContentChanged(VIDEOS_URL, lastModified);
			if (contentChanged) {
				return getGlobalDataDTO();
			}
			
			KunKunLog.e(KunKunLog.LOG_TAG, "read file from sdcard");
			File file = new File(PATH_DATA_FILE);
			FileInputStream fis = new FileInputStream(file);
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
			r.close();
			JSONObject json = new JSONObject(sb.toString());
			globalDataDTO =ClientGlobalDataDTO.parseGlobalData(json);
		} catch (Exception e) {
			globalDataDTO = getGlobalDataDTO();
		}
		return globalDataDTO;
	}
	
	/**
	 * Translates English into the language stored under lang_trans (default vi, giving
	 * lang=en-vi). A body code of 404 is logged as over the limit and yields null, 200 yields the
	 * first entry of the text array, and any other code also yields null. Only an exception
	 * (network, HTTP error status, bad JSON) moves on to translateTextByYandex.
	 */
	public String translateText(String textTrans)
	{
		String langTrans = (String) KunKunUtils.getValuePreference("lang_trans", "vi") ;
		String lang = "en-"+langTrans;
		// The path already ends in /? so lang is the first query parameter and the
		// Uri.encode-escaped text follows with &.
		String url = Constants.API_HOST + "/vocabulary/translate.php/?lang="+lang;
		String params = "&text="+Uri.encode(textTrans);
		url +=params;
		
		HttpURLConnection connection = null;
		try{
			URL obj = new URL(url);
			connection = (HttpURLConnection) obj.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			JSONObject jsonObject = new JSONObject(response.toString());
			int code = jsonObject.getInt("code");
			if (code == 404){
				KunKunUtils.logFBAnalytic((Activity) KunKunInfo.getInstance().getActivityContext(), "OverTransLimit");
				return null;
			}else if (code == 200){
				return jsonObject.getJSONArray("text").getString(0);
			}
		}catch(Exception e)
		{
			return translateTextByYandex(textTrans);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return null;
	} 
	
	/**
	 * Tries each configured key in array order. A 404 in the JSON body or an exception moves on to
	 * the next key, 200 returns the first translation, and any other code stops with null. Null is
	 * also returned once every key has been tried or when the array is empty.
	 */
	public String translateTextByYandex(String textTrans)
	{
		// try each key in turn; a 404 means the key is over its limit
		for (int i = 0 ; i < Constants.YANDEX_API_KEYS.length ; i++)
		{
			String key = Constants.YANDEX_API_KEYS[i];
			String lang = "en-"+KunKunUtils.getValuePreference("lang_trans", "vi");
			String url = "https://translate.yandex.net/api/v1.5/tr.json/translate?key="+key + "&lang="+lang;
			
			HttpsURLConnection connection = null;
			try{
				URL obj = new URL(url);
				connection = (HttpsURLConnection) obj.openConnection();
				connection.setConnectTimeout(TIME_OUT);
				connection.setReadTimeout(TIME_OUT);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("User-Agent", "Mozilla/5.0");
				connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The text travels in the form-encoded POST body, while key and language stay in
				// the query string.
				String urlParameters = "text="+ Uri.encode(textTrans);
				// Send post request
				connection.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
				wr.writeBytes(urlParameters);
				wr.flush();
				wr.close();
				// getResponseCode completes the request; for an error status getInputStream then
				// throws, and the catch moves on to the next key.
				connection.getResponseCode();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(connection.getInputStream()));
				String inputLine;
				StringBuffer response = new StringBuffer();
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();
				
				JSONObject jsonObject = new JSONObject(response.toString());
				int code = jsonObject.getInt("code");
				if (code == 404){
					KunKunUtils.logFBAnalytic((Activity) KunKunInfo.getInstance().getActivityContext(), "OverTransLimit");
					continue;
				}else if (code == 200){
					return jsonObject.getJSONArray("text").getString(0);
				}
				return null;
			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	
	/**
	 * truesubs picks the text track under bee_true_sub, otherwise the English SRT; e.g. video id
	 * abc without truesubs gives DATA_HOST + "/ielts/abc_en.srt".
	 */
	private String getLinkSubtitle(VideoDTO video) {
		String subtileUrl = "";
		if (video.truesubs) {
			subtileUrl = Constants.DATA_HOST + "/bee_true_sub/" + video.videoId + ".txt";
		} else {
			subtileUrl = Constants.DATA_HOST + "/ielts/" + video.videoId + "_en.srt";
		}
		return subtileUrl;

	}

	/**
	 * Uses the cache only when storage permission is granted and the file is non-empty, choosing
	 * the reader by truesubs; otherwise fetches from the network. An exception returns the empty
	 * TextTrackImpl created at the start.
	 */
	public TextTrackImpl getSubtitle(VideoDTO video) {

		TextTrackImpl subtitle = new TextTrackImpl();
		try {
			if (KunKunUtils.hasPermissions(KunKunInfo.getInstance().getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				File file = getFileSubLocal(video);
				if (file.exists() && file.length() > 0) {
					KunKunLog.e(KunKunLog.LOG_TAG, "load subtile from cache");
					if (video.truesubs) {
						subtitle = TextTrackImpl.readVTBfromLocal(file, video);
						return subtitle;
					} else {
						subtitle = TextTrackImpl.readTxtSubFromLocal(file, video);
						return subtitle;
					}
				} else {
					KunKunLog.e(KunKunLog.LOG_TAG, "load subtile from netttttttttttwork");
				}
			}else {
				KunKunLog.e(KunKunLog.LOG_TAG, "load subtile from netttttttttttwork");
			}

			subtitle = getSubtitleFromNetwork(video);
			return subtitle;
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return subtitle;
	}

	/**
	 * Picks one of four TextTrackImpl parsers by storage permission and truesubs. Any error leaves
	 * the empty track as the result, including the FileNotFoundException HttpURLConnection throws
	 * when the server answers 404, and the finally disconnects in every case.
	 */
	public TextTrackImpl getSubtitleFromNetwork(VideoDTO video) {
		HttpURLConnection connection = null;
		TextTrackImpl subtitle = new TextTrackImpl();
		try {
			String linkSubtile = getLinkSubtitle(video);
			URL url = new URL(linkSubtile);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIME_OUT);
			connection.setReadTimeout(TIME_OUT);
			InputStream inputStream = connection.getInputStream();
			
			if (KunKunUtils.hasPermissions(KunKunInfo.getInstance().getActivityContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				if (video.truesubs) {
					subtitle = TextTrackImpl.parseSubtVTBByJavaServer(inputStream, video);
				} else {
					subtitle = TextTrackImpl.parseListTextTrack(inputStream, video);
				}
			}else {
				if (video.truesubs) {
					subtitle = TextTrackImpl.parseSubVBTWithoutAccessStorage(inputStream, video);
				} else {
					subtitle = TextTrackImpl.parseListTextTrackWithoutAccessStorage(inputStream, video);
				}
			}
			inputStream.close();
			connection.disconnect();

		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return subtitle;
	}
	
	private void cachSubFile(InputStream inputStream,VideoDTO playlistMedia){
	}
	
	/**
	 * Creates the data folder before its subsv2 subfolder, because mkdir makes one level at a
	 * time. The file is named by video id, .txt for truesubs and .srt otherwise, and the returned
	 * File may not exist yet.
	 */
	public static File getFileSubLocal(VideoDTO playlistMedia){
		File folder = new File(Constants.PATH_FOLDER_DATA);
		if (!folder.exists()) {
			folder.mkdir();
		}
		
		File subFolder = new File(Constants.PATH_FOLDER_DATA +"/subsv2");
		if (!subFolder.exists()) {
			subFolder.mkdir();
		}

		String fileName = "";
		if (playlistMedia.truesubs) {
			fileName = playlistMedia.videoId + ".txt" ;
		}else {
			fileName = playlistMedia.videoId + ".srt" ;
		} 
		
		File file = new File(subFolder,fileName);
		return file;
		
	}

	private String parseJsonTranslate(InputStream inputStream) {
		return "";
	}

	private String parseXMLResult(InputStream inputStream) {
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			try {
				dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(inputStream);
			// optional, but recommended
			doc.getDocumentElement().normalize();
			System.out.println("Root element :" + doc.getDocumentElement().getNodeName());

			NodeList nList = doc.getElementsByTagName("text");

			String result = nList.item(0).getTextContent();
			System.out.println("result " + result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Fetches the words attached to a video from the app's API; a response without a words key, or
	 * any failure, returns an empty list.
	 */
	public List<VocabularyDTO> loadListVocabulary(String videoId) {
		List<VocabularyDTO> listVocabularyDTOs = new ArrayList<VocabularyDTO>();
		String urlGetVocaFromVideo = Constants.API_HOST + "/vocabulary/getVocaByVideo.php/?videoId="+videoId;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(urlGetVocaFromVideo);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine);
			}
			in.close();
			
			JSONObject jsonObject = new JSONObject(response.toString());
			if (jsonObject.has("words")) {
				listVocabularyDTOs = VocabularyDTO.parseListVocabulary(jsonObject.getJSONArray("words"), videoId);
			}
		} catch (Exception e) {
		}
		return listVocabularyDTOs;
	}
	
}
