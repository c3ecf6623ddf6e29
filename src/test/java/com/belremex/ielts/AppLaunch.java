/*
 * Launches MainActivity under Robolectric with native graphics and lets its loading run. It then
 * prints every page title and the rows of the visible page, and draws the whole window into a PNG.
 * It asserts nothing; its output is meant for a person to read.
 */
package com.belremex.ielts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belremex.ielts.dto.VideoDTO;
import com.belremex.ielts.fragment.MainTabFragment2;
import com.belremex.ielts.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): the app on the stand-in servers, its launcher's screen printed and
 * written to target/screenshot-main.png. Surefire leaves it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch {
	@Test
	public void start() throws Exception {
		TestApp.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the activity's background work fill the lists before they are read.
		TestApp.idle(2000);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			System.out.println("page " + i + ": " + pager.getAdapter().getPageTitle(i));
		}
		MainTabFragment2 main = (MainTabFragment2) activity.getSupportFragmentManager().findFragmentByTag(MainTabFragment2.TAG);
		// The current page's fragment is taken by its pager index from the child fragment list,
		// which relies on that list being in page order.
		View page = main.getChildFragmentManager().getFragments().get(pager.getCurrentItem()).getView();
		ListAdapter rows = ((ListView) page.findViewById(R.id.list)).getAdapter();
		System.out.println("visible page: " + pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		for (int i = 0; i < rows.getCount(); i++) {
			Object row = rows.getItem(i);
			// Any row that is not a VideoDTO is printed as an ad, because ad rows are held as
			// other objects.
			System.out.println("  row " + i + ": " + (row instanceof VideoDTO ? ((VideoDTO) row).title : "[ad]"));
		}
		View root = activity.getWindow().getDecorView();
		// Native graphics mode makes draw produce real pixels, at the decor view's measured size.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		// FileOutputStream fails if the target directory is missing, and try-with-resources closes
		// the stream even then.
		try (FileOutputStream o = new FileOutputStream("target/screenshot-main.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("screenshot: target/screenshot-main.png");
	}
}
