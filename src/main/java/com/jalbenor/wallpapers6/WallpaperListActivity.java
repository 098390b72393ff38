/*
 * Shows the category names from the wallpaper database as a one-line-per-row list, binding the
 * helper's category cursor to the platform's single-text row layout.
 */
package com.jalbenor.wallpapers6;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

public class WallpaperListActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WallpaperListDatabaseHelper helper = WallpaperListDatabaseHelper.instance(this);
		// Flag 0 registers no content observer, so later database changes appear only when a new
		// cursor is set.
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1,
				helper.getAllWallpaperCategory(),
				new String[] { WallpaperListDatabaseHelper.CATEGORY_COLUMN_CATEGORYNAME },
				new int[] { android.R.id.text1 }, 0));
	}
	
}
