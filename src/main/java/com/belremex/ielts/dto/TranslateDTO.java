package com.belremex.ielts.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved translation. The id is "youtubeId_row" for a sentence and the word itself for a word.
 */
@DatabaseTable
public class TranslateDTO {
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String text;
	@DatabaseField
	public String text_trans;
	@DatabaseField
	public String lang;
}
