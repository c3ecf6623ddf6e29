package com.belremex.ielts.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class PlaylistDTO extends BaseSearchDTO {
	@DatabaseField(id = true)
	public String playlistId;
	@DatabaseField
	public String title;
	@DatabaseField
	public String thumbUrl;
	/** The title of the category holding this playlist. */
	@DatabaseField
	public String category;
}
