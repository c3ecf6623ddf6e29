package com.belremex.ielts.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class VideoDTO extends BaseSearchDTO {
	@DatabaseField(id = true)
	public String videoId;
	@DatabaseField
	public String title;
	@DatabaseField
	public boolean truesubs;
	/** The ids of the playlists holding this video, joined with ";". */
	@DatabaseField
	public String playlistId;
	@DatabaseField
	public boolean isFavorite;
	/** The learned steps, e.g. "L=1;", as UserDatabaseHelper.updateLearnedVideo records them. */
	@DatabaseField
	public String learnedSteps;

	public String getMediumThumblink() {
		return "https://i.ytimg.com/vi/" + videoId + "/mqdefault.jpg";
	}
}
