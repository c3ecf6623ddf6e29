// Stand-in for the app's data server (catalogue zip, database zip, subtitle files) and its
// vocabulary API server (translation, words of a video), as one small HTTP server on 127.0.0.1.
// Data files are read relative to the working directory (the project root).
package com.belremex.ielts.stubs;

import com.belremex.ielts.constants.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer {
	private static final String DATA = "stubs/server/data/";
	private static final File CATALOGUE = new File(DATA + "catalogue.json");
	private static final File DATABASE_ZIP = new File("src/main/assets/fonts/IESerif-Regular.ttf");
	private static final Pattern WORD = Pattern.compile("[A-Za-z]+('[A-Za-z]+)*");

	private static String url;
	private static long lastModified = CATALOGUE.lastModified() / 1000 * 1000;
	private static byte[] databaseZip;

	/** Starts the server once and points the app's hosts at it; returns its base URL. */
	public static synchronized String start() throws Exception {
		if (url == null) {
			final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					serve(ex);
					ex.close();
				}
			});
			// The server's thread is a daemon when a daemon thread starts it, so the tests' JVM can end.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					server.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			url = "http://127.0.0.1:" + server.getAddress().getPort();
		}
		Constants.DATA_HOST = url;
		Constants.API_HOST = url;
		return url;
	}

	/** Sets the Last-Modified time of the data zips. */
	public static synchronized void setCatalogueLastModified(long millis) {
		lastModified = millis / 1000 * 1000;
	}

	/** Serves these bytes as the database zip instead of the file; null goes back to the file. */
	public static synchronized void setDatabaseZip(byte[] zip) {
		databaseZip = zip;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = query(ex.getRequestURI().getRawQuery());
		byte[] body = null;
		if (path.startsWith("/datavideos/")) {
			SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			f.setTimeZone(TimeZone.getTimeZone("GMT"));
			ex.getResponseHeaders().set("Last-Modified", f.format(new Date(lastModified)));
			if (path.equals("/datavideos/ielts.zip")) {
				body = zip("ielts.json", Files.readAllBytes(CATALOGUE.toPath()));
			} else if (path.equals("/datavideos/ielts.jpg")) {
				body = databaseZip != null ? databaseZip : Files.readAllBytes(DATABASE_ZIP.toPath());
			}
		} else if (path.startsWith("/bee_true_sub/") || path.startsWith("/ielts/")) {
			File file = new File(DATA + path.substring(1));
			body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
		} else if (path.startsWith("/vocabulary/translate.php")) {
			String text = query.get("text");
			body = json(text == null || text.isEmpty() ? "{\"code\":404}"
					: "{\"code\":200,\"text\":[" + quote(translate(text, query.get("lang").substring(3))) + "]}");
		} else if (path.startsWith("/vocabulary/getVocaByVideo.php")) {
			body = json(vocabulary(query.get("videoId")));
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else if (ex.getRequestMethod().equals("HEAD")) {
			ex.sendResponseHeaders(200, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] zip(String name, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.close();
		return bytes.toByteArray();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** words.tsv: "english word, language, translation" lines, keyed "word\tlanguage". */
	private static Map<String, String> dictionary() throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String line : Files.readAllLines(new File(DATA + "words.tsv").toPath(), StandardCharsets.UTF_8)) {
			String[] parts = line.split("\t");
			map.put(parts[0] + "\t" + parts[1], parts[2]);
		}
		return map;
	}

	/** Word by word; unknown words and what stands between words are kept. */
	private static String translate(String text, String lang) throws IOException {
		Map<String, String> dictionary = dictionary();
		StringBuffer out = new StringBuffer();
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			String mean = dictionary.get(m.group().toLowerCase(Locale.US) + "\t" + lang);
			m.appendReplacement(out, Matcher.quoteReplacement(mean != null ? mean : m.group()));
		}
		return m.appendTail(out).toString();
	}

	/** The distinct words of six or more letters of the video's subtitle file, with their meanings. */
	private static String vocabulary(String videoId) throws IOException {
		File file = new File(DATA + "bee_true_sub/" + videoId + ".txt");
		if (!file.isFile()) {
			file = new File(DATA + "ielts/" + videoId + "_en.srt");
		}
		Set<String> words = new LinkedHashSet<String>();
		if (file.isFile()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				Matcher m = WORD.matcher(line.contains("-->") ? "" : line);
				while (m.find()) {
					if (m.group().matches("[A-Za-z]{6,}")) {
						words.add(m.group().toLowerCase(Locale.US));
					}
				}
			}
		}
		Map<String, String> dictionary = dictionary();
		StringBuilder json = new StringBuilder();
		for (String word : words) {
			String mean = dictionary.get(word + "\tvi");
			json.append(json.length() == 0 ? "" : ",").append("{\"word\":").append(quote(word)).append(",\"mean\":")
					.append(quote(mean != null ? mean : "")).append('}');
		}
		return "{\"words\":[" + json + "]}";
	}

	private static byte[] json(String json) {
		return json.getBytes(StandardCharsets.UTF_8);
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
