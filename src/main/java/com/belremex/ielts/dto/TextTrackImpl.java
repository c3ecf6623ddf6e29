package com.belremex.ielts.dto;

import com.belremex.ielts.model.S3DbManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The subtitle lines of one video. True subs (.txt) and auto subs (.srt) are both cue lists: a
 * cue number, a "hh:mm:ss,mmm --> hh:mm:ss,mmm" line (or with "." before the milliseconds) and
 * the text lines, cues parted by a blank line.
 */
public class TextTrackImpl {
	private static final Pattern TIME = Pattern.compile(
			"(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})\\s*-->\\s*(\\d+):(\\d{2}):(\\d{2})[,.](\\d{3})");
	private static final Pattern WORD = Pattern.compile("[A-Za-z]{6,}");

	private List<Line> subs = new ArrayList<Line>();
	private List<String> listWords = new ArrayList<String>();

	public static class Line implements Serializable {
		/** The index of the line in the track. */
		public int id;
		public long from;
		public long to;
		public String text;
		public boolean isShowActionMenu;
	}

	public List<Line> getSubs() {
		return subs;
	}

	public List<String> getListWords() {
		return listWords;
	}

	/**
	 * Collects the vocabulary of the whole track, the choices of the listening quiz.
	 */
	public void creatListWords() {
		listWords.clear();
		for (Line l : subs) {
			for (String w : getVocaFromText(l.text)) {
				if (!listWords.contains(w)) {
					listWords.add(w);
				}
			}
		}
	}

	/**
	 * The vocabulary of a line: its distinct words of six or more letters, in lower case.
	 */
	public static List<String> getVocaFromText(String text) {
		List<String> words = new ArrayList<String>();
		if (text == null) {
			return words;
		}
		Matcher m = WORD.matcher(text);
		while (m.find()) {
			String w = m.group().toLowerCase(Locale.US);
			if (!words.contains(w)) {
				words.add(w);
			}
		}
		return words;
	}

	static TextTrackImpl parse(String content) {
		TextTrackImpl track = new TextTrackImpl();
		Line line = null;
		for (String s : content.replace("\r", "").split("\n")) {
			Matcher m = TIME.matcher(s);
			if (m.find()) {
				line = new Line();
				line.id = track.subs.size();
				line.from = millis(m, 1);
				line.to = millis(m, 5);
				track.subs.add(line);
			} else if (s.trim().length() == 0) {
				line = null;
			} else if (line != null) {
				line.text = line.text == null ? s.trim() : line.text + " " + s.trim();
			}
		}
		return track;
	}

	private static long millis(Matcher m, int g) {
		return ((Long.parseLong(m.group(g)) * 60 + Long.parseLong(m.group(g + 1))) * 60
				+ Long.parseLong(m.group(g + 2))) * 1000 + Long.parseLong(m.group(g + 3));
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Parses the downloaded subtitle and caches it in S3DbManager.getFileSubLocal(video). */
	private static TextTrackImpl parseAndStore(InputStream in, VideoDTO video) throws IOException {
		String content = read(in);
		OutputStream out = new FileOutputStream(S3DbManager.getFileSubLocal(video));
		out.write(content.getBytes("UTF-8"));
		out.close();
		return parse(content);
	}

	private static TextTrackImpl readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return parse(read(in));
		} finally {
			in.close();
		}
	}

	public static TextTrackImpl parseSubtVTBByJavaServer(InputStream in, VideoDTO video) throws IOException {
		return parseAndStore(in, video);
	}

	public static TextTrackImpl parseListTextTrack(InputStream in, VideoDTO video) throws IOException {
		return parseAndStore(in, video);
	}

	public static TextTrackImpl parseSubVBTWithoutAccessStorage(InputStream in, VideoDTO video) throws IOException {
		return parse(read(in));
	}

	public static TextTrackImpl parseListTextTrackWithoutAccessStorage(InputStream in, VideoDTO video)
			throws IOException {
		return parse(read(in));
	}

	public static TextTrackImpl readVTBfromLocal(File file, VideoDTO video) throws IOException {
		return readFile(file);
	}

	public static TextTrackImpl readTxtSubFromLocal(File file, VideoDTO video) throws IOException {
		return readFile(file);
	}
}
