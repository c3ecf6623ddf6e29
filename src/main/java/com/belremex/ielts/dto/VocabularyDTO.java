/*
 * A vocabulary entry of one video, and the parser that turns the API's word list into entries
 * tagged with the given video id.
 */
package com.belremex.ielts.dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VocabularyDTO {
	public String videoId;
	public String word;
	public String mean;

	/**
	 * Reads the "words" array of the vocabulary API: objects with "word" and "mean".
	 */
	public static List<VocabularyDTO> parseListVocabulary(JSONArray words, String videoId) throws JSONException {
		List<VocabularyDTO> list = new ArrayList<VocabularyDTO>();
		for (int i = 0; i < words.length(); i++) {
			JSONObject o = words.getJSONObject(i);
			VocabularyDTO dto = new VocabularyDTO();
			dto.videoId = videoId;
			dto.word = o.getString("word");
			// A missing mean gives an empty string, while a missing word throws JSONException.
			dto.mean = o.optString("mean");
			list.add(dto);
		}
		return list;
	}
}
