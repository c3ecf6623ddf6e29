package com.belremex.ielts.dto;

import java.io.Serializable;

/**
 * Common part of the search results: the text shown for the match and the kind of result (1 for
 * a playlist).
 */
public class BaseSearchDTO implements Serializable {
	public String filterString;
	public int typeDTO;
}
