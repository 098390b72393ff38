/*
 * Checks under Robolectric that the package's launch intent opens the category list, and that
 * after the full create, start and resume setup each row shows the stored category names in order.
 */
package com.jalbenor.wallpapers6;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListActivityTest {
	
	@Test
	public void launcherIntentListsCategoryNames() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jalbenor.wallpapers6");
		// This only passes if the manifest declares this activity as the launcher entry.
		assertEquals(WallpaperListActivity.class.getName(), intent.getComponent().getClassName());
		WallpaperListActivity activity = Robolectric.buildActivity(WallpaperListActivity.class, intent).setup().get();
		ListAdapter adapter = activity.getListAdapter();
		String[] names = new String[adapter.getCount()];
		for (int i = 0; i < names.length; i++) {
			// Each row is built without a recycled view and read through the TextView of
			// simple_list_item_1.
			names[i] = ((TextView) adapter.getView(i, null, activity.getListView())).getText().toString();
		}
		// The joined string fixes both the row count of three and the order of the bundled
		// categories.
		assertEquals("[Naturaleza, Animales, Ciudades]", java.util.Arrays.toString(names));
	}
	
}
