/*
 * Builds the three catalogue lists from one JSON object. Each entry of the categories, playlists
 * and videos arrays becomes a CategoryDTO, PlaylistDTO or VideoDTO, kept in array order in untyped
 * lists.
 */
package com.belremex.ielts.dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue: categories, playlists and videos, as the data server's JSON holds them.
 */
public class ClientGlobalDataDTO {
	private List<Object> categories = new ArrayList<Object>();
	private List<Object> playlists = new ArrayList<Object>();
	private List<Object> listVideos = new ArrayList<Object>();

	/**
	 * Throws JSONException when any of the three arrays or a required field such as title or
	 * playlistId is missing. thumbUrl and truesubs are read with optString and optBoolean, so they
	 * fall back to an empty string and false.
	 */
	public static ClientGlobalDataDTO parseGlobalData(JSONObject json) throws JSONException {
		ClientGlobalDataDTO data = new ClientGlobalDataDTO();
		JSONArray a = json.getJSONArray("categories");
		for (int i = 0; i < a.length(); i++) {
			CategoryDTO c = new CategoryDTO();
			c.title = a.getJSONObject(i).getString("title");
			data.categories.add(c);
		}
		a = json.getJSONArray("playlists");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			PlaylistDTO p = new PlaylistDTO();
			p.playlistId = o.getString("playlistId");
			p.title = o.getString("title");
			p.thumbUrl = o.optString("thumbUrl");
			p.category = o.getString("category");
			data.playlists.add(p);
		}
		a = json.getJSONArray("videos");
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			VideoDTO v = new VideoDTO();
			v.videoId = o.getString("videoId");
			v.title = o.getString("title");
			v.truesubs = o.optBoolean("truesubs");
			v.playlistId = o.getString("playlistId");
			data.listVideos.add(v);
		}
		return data;
	}

	public List<Object> getCategories() {
		return categories;
	}

	public List<Object> getPlaylists() {
		return playlists;
	}

	public List<Object> getListVideos() {
		return listVideos;
	}
}
