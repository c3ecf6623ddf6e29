/*
 * Lists every saved translation as the text and its translation on two lines, read from the user
 * database on the main thread.
 */
package com.belremex.ielts.view;

import android.os.Bundle;

import com.belremex.ielts.dto.TranslateDTO;
import com.belremex.ielts.model.UserDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * My words: the translations the user has saved.
 */
public class YourWordActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<String> lines = new ArrayList<String>();
		try {
			for (TranslateDTO dto : UserDatabaseHelper.getInstance(this).getTranslateDTODao().queryForAll()) {
				lines.add(dto.text + "\n" + dto.text_trans);
			}
		} catch (SQLException e) {
			// A query failure is logged and an empty list is shown.
			e.printStackTrace();
		}
		showList(lines);
	}
}
