package com.belremex.ielts.sectionedlist;

/**
 * A list item with the title of the section it is shown under.
 */
public class SectionListItem {
	public Object item;
	public String section;

	public SectionListItem(Object item, String section) {
		this.item = item;
		this.section = section;
	}
}
