/*
 * A catalogue category, stored by ORMLite with its title as the primary key.
 */
package com.belremex.ielts.dto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class CategoryDTO implements Serializable {
	@DatabaseField(id = true)
	public String title;
}
