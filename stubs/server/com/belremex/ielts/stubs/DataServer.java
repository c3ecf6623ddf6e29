// Stand-in for the app's data server (catalogue zip, database zip, subtitle files) and its
// vocabulary API server (translation, words of a video), as one small local HTTP server.
// Data files are read relative to the working directory (the project root).
package com.belremex.ielts.stubs;

import com.belremex.ielts.constants.Constants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer {
	private static final String DATA = "stubs/server/data/";
	private static final File CATALOGUE = new File(DATA + "catalogue.json");
	private static final File DATABASE_ZIP = new File("src/main/assets/fonts/IESerif-Regular.ttf");
	private static final File WORDS = new File(DATA + "words.tsv");
	private static final Pattern ID = Pattern.compile("[A-Za-z0-9_-]+");
	private static final Pattern CUE_NUMBER = Pattern.compile("\\s*\\d+\\s*");
	// a time line, hh:mm:ss,mmm --> hh:mm:ss,mmm (some .txt files use a dot for the comma)
	private static final Pattern TIME_LINE = Pattern.compile(
			"\\s*\\d{2}:\\d{2}:\\d{2}[,.]\\d{3}\\s*-->\\s*\\d{2}:\\d{2}:\\d{2}[,.]\\d{3}.*");

	private static HttpServer server;
	private static String url;
	private static long lastModified = -1;
	private static byte[] databaseZip;

	/** Starts the server once and points the app's hosts at it; returns its base URL. */
	public static synchronized String start() {
		if (url != null) {
			return url;
		}
		if (lastModified < 0) {
			long mtime = CATALOGUE.exists() ? CATALOGUE.lastModified() : System.currentTimeMillis();
			lastModified = mtime / 1000 * 1000;
		}
		try {
			final HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
			s.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws IOException {
					try {
						serve(exchange);
					} catch (RuntimeException e) {
						e.printStackTrace();
						send(exchange, 500, "text/plain; charset=utf-8", bytes("server error"));
					} finally {
						exchange.close();
					}
				}
			});
			s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "DataServer");
					t.setDaemon(true);
					return t;
				}
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts the
			// server, so start it from a daemon thread.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					s.start();
				}
			});
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the data server", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException("interrupted while starting the data server", e);
		}
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("ielts.data_host", url);
		System.setProperty("ielts.api_host", url);
		Constants.DATA_HOST = url;
		Constants.API_HOST = url;
		return url;
	}

	/** Sets the Last-Modified time of the data zips (rounded down to seconds). */
	public static synchronized void setCatalogueLastModified(long millis) {
		lastModified = millis / 1000 * 1000;
	}

	/** Serves these bytes as the database zip instead of the file; null goes back to the file. */
	public static synchronized void setDatabaseZip(byte[] zip) {
		databaseZip = zip;
	}

	private static synchronized long lastModified() {
		return lastModified;
	}

	private static synchronized byte[] databaseZipOverride() {
		return databaseZip;
	}

	private static void serve(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		String path = ex.getRequestURI().getPath();
		boolean head = "HEAD".equals(method);
		if (!head && !"GET".equals(method)) {
			send(ex, 405, "text/plain; charset=utf-8", bytes("method not allowed"));
			return;
		}
		if (path.equals("/datavideos/ielts.zip")) {
			if (!CATALOGUE.isFile()) {
				notFound(ex);
				return;
			}
			ex.getResponseHeaders().set("Last-Modified", httpDate(lastModified()));
			if (head) {
				headOnly(ex, "application/zip");
				return;
			}
			send(ex, 200, "application/zip", zipOf("ielts.json", Files.readAllBytes(CATALOGUE.toPath())));
		} else if (path.equals("/datavideos/ielts.jpg")) {
			byte[] zip = databaseZipOverride();
			if (zip == null && !DATABASE_ZIP.isFile()) {
				notFound(ex);
				return;
			}
			ex.getResponseHeaders().set("Last-Modified", httpDate(lastModified()));
			if (head) {
				headOnly(ex, "application/octet-stream");
				return;
			}
			if (zip == null) {
				zip = Files.readAllBytes(DATABASE_ZIP.toPath());
			}
			send(ex, 200, "application/octet-stream", zip);
		} else if (path.startsWith("/bee_true_sub/") && path.endsWith(".txt")) {
			sendFile(ex, head, subtitleFile(path, "/bee_true_sub/", ".txt", "bee_true_sub/"));
		} else if (path.startsWith("/ielts/") && path.endsWith("_en.srt")) {
			sendFile(ex, head, subtitleFile(path, "/ielts/", "_en.srt", "ielts/"));
		} else if (path.equals("/vocabulary/translate.php/") || path.equals("/vocabulary/translate.php")) {
			Map<String, String> q = query(ex);
			String text = q.get("text");
			String lang = q.get("lang");
			String to = lang != null && lang.startsWith("en-") ? lang.substring(3) : "";
			String json;
			if (text == null || text.isEmpty()) {
				json = "{\"code\":404}";
			} else {
				json = "{\"code\":200,\"text\":[" + quote(translate(text, to)) + "]}";
			}
			sendJson(ex, head, json);
		} else if (path.equals("/vocabulary/getVocaByVideo.php/") || path.equals("/vocabulary/getVocaByVideo.php")) {
			sendJson(ex, head, vocabularyJson(query(ex).get("videoId")));
		} else {
			notFound(ex);
		}
	}

	/** The file for a subtitle path, or null when the id is not a plain id. */
	private static File subtitleFile(String path, String prefix, String suffix, String folder) {
		String id = path.substring(prefix.length(), path.length() - suffix.length());
		if (!ID.matcher(id).matches()) {
			return null;
		}
		return new File(DATA + folder + id + suffix);
	}

	private static void sendFile(HttpExchange ex, boolean head, File file) throws IOException {
		if (file == null || !file.isFile()) {
			notFound(ex);
			return;
		}
		if (head) {
			headOnly(ex, "text/plain; charset=utf-8");
			return;
		}
		send(ex, 200, "text/plain; charset=utf-8", Files.readAllBytes(file.toPath()));
	}

	private static void sendJson(HttpExchange ex, boolean head, String json) throws IOException {
		if (head) {
			headOnly(ex, "application/json; charset=utf-8");
			return;
		}
		send(ex, 200, "application/json; charset=utf-8", bytes(json));
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", bytes("not found"));
	}

	private static void headOnly(HttpExchange ex, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, -1);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static String httpDate(long millis) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(millis));
	}

	private static byte[] zipOf(String name, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(lastModified());
		zip.putNextEntry(entry);
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	private static Map<String, String> query(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// a malformed escape: keep the raw value
				map.put(key, value);
			}
		}
		return map;
	}

	/** Translations from words.tsv: key is "english word (lower case)\tlanguage (lower case)". */
	private static Map<String, String> dictionary() throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (!WORDS.isFile()) {
			return map;
		}
		for (String line : Files.readAllLines(WORDS.toPath(), StandardCharsets.UTF_8)) {
			String[] parts = line.split("\t", 3);
			if (parts.length < 3 || parts[0].trim().isEmpty()) {
				continue;
			}
			String key = parts[0].trim().toLowerCase(Locale.ROOT) + "\t" + parts[1].trim().toLowerCase(Locale.ROOT);
			if (!map.containsKey(key)) {
				map.put(key, parts[2].trim());
			}
		}
		return map;
	}

	/** Word by word; unknown words and everything between words are kept as they are. */
	private static String translate(String text, String lang) throws IOException {
		Map<String, String> dict = dictionary();
		String to = lang.toLowerCase(Locale.ROOT);
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			if (!Character.isLetter(text.charAt(i))) {
				out.append(text.charAt(i));
				i++;
				continue;
			}
			int end = i;
			// a word: letters, with apostrophes only between letters (don't)
			while (end < text.length() && (Character.isLetter(text.charAt(end))
					|| (text.charAt(end) == '\'' && end + 1 < text.length() && Character.isLetter(text.charAt(end + 1))))) {
				end++;
			}
			String word = text.substring(i, end);
			String mean = dict.get(word.toLowerCase(Locale.ROOT) + "\t" + to);
			out.append(mean != null ? mean : word);
			i = end;
		}
		return out.toString();
	}

	private static String vocabularyJson(String videoId) throws IOException {
		StringBuilder json = new StringBuilder("{\"words\":[");
		File file = null;
		if (videoId != null && ID.matcher(videoId).matches()) {
			file = new File(DATA + "bee_true_sub/" + videoId + ".txt");
			if (!file.isFile()) {
				file = new File(DATA + "ielts/" + videoId + "_en.srt");
			}
		}
		if (file != null && file.isFile()) {
			Map<String, String> dict = dictionary();
			boolean first = true;
			for (String word : longWords(file)) {
				String mean = dict.get(word + "\tvi");
				if (!first) {
					json.append(',');
				}
				first = false;
				json.append("{\"word\":").append(quote(word)).append(",\"mean\":")
						.append(quote(mean != null ? mean : "")).append('}');
			}
		}
		return json.append("]}").toString();
	}

	/** Distinct words of six or more letters, lower case, in order of first appearance. */
	private static List<String> longWords(File file) throws IOException {
		Set<String> words = new LinkedHashSet<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()),
				StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (CUE_NUMBER.matcher(line).matches() || TIME_LINE.matcher(line).matches()) {
					continue;
				}
				int i = 0;
				while (i < line.length()) {
					if (!Character.isLetter(line.charAt(i))) {
						i++;
						continue;
					}
					int end = i;
					while (end < line.length() && Character.isLetter(line.charAt(end))) {
						end++;
					}
					if (end - i >= 6) {
						words.add(line.substring(i, end).toLowerCase(Locale.ROOT));
					}
					i = end;
				}
			}
		} finally {
			in.close();
		}
		return new ArrayList<String>(words);
	}

	/** A JSON string literal. */
	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				out.append("\\\"");
				break;
			case '\\':
				out.append("\\\\");
				break;
			case '\n':
				out.append("\\n");
				break;
			case '\r':
				out.append("\\r");
				break;
			case '\t':
				out.append("\\t");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029') {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
		}
		return out.append('"').toString();
	}
}
