/*
 * Base screen that shows lines of text as a plain full-screen list, either at once or after
 * loading them on a new background thread.
 */
package com.belremex.ielts.view;

import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.Callable;

public class BaseActivity extends FragmentActivity {

	/** Shows the lines as this screen's list. */
	protected void showList(List<String> lines) {
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines));
		setContentView(listView);
	}

	/** Loads the lines off the main thread, then shows them. */
	protected void loadList(final Callable<List<String>> loader) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<String> lines = loader.call();
					// The list is built on the UI thread, since views may only be touched there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showList(lines);
						}
					});
				} catch (Exception e) {
					// A failing loader is only logged, and no list is shown.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
