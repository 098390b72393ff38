/*
 * Tests the database helper singleton by simulating process restarts: reflection closes and clears
 * its static instance around every test, so each instance() call after restart() opens the
 * database file again from disk. The tests cover the first install, keeping or replacing a stored
 * file by table and version checks, the column layout of both category queries, and the raw SQL
 * methods.
 */
package com.jalbenor.wallpapers6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListDatabaseHelperTest {
	
	private Context context = RuntimeEnvironment.getApplication();
	
	/** A new process: the old instance is closed and the singleton cleared, also for other test classes. */
	@Before
	@After
	public void endProcess() throws Exception {
		// Looking the field up by name ties these tests to the helper's private static field, so
		// renaming it makes every test fail with NoSuchFieldException.
		Field field = WallpaperListDatabaseHelper.class.getDeclaredField("wallpaperListDatabaseHelper");
		field.setAccessible(true);
		// Nothing needs closing when no test has created an instance yet.
		if (field.get(null) != null) {
			((WallpaperListDatabaseHelper) field.get(null)).close();
		}
		field.set(null, null);
	}
	
	/**
	 * A fresh instance makes the helper check the stored file again, as on a real process start.
	 */
	private WallpaperListDatabaseHelper restart() throws Exception {
		endProcess();
		return WallpaperListDatabaseHelper.instance(context);
	}
	
	private static String text(WallpaperListDatabaseHelper helper, String sql) {
		Cursor cursor = helper.select(sql);
		cursor.moveToFirst();
		// Reading column 0 of an empty result would fail, so a zero count maps to null, which
		// callers treat as a missing row.
		String value = cursor.getCount() == 0 ? null : cursor.getString(0);
		cursor.close();
		return value;
	}
	
	@Test
	public void firstStartInstallsAssetAtVersion2() throws Exception {
		WallpaperListDatabaseHelper helper = restart();
		assertEquals("com.jalbenor.wallpapers6", context.getPackageName());
		assertEquals(3, helper.getAllWallpaperCategory().getCount());
		assertEquals("2", text(helper, "PRAGMA user_version"));
	}
	
	@Test
	public void restartKeepsChangedRows() throws Exception {
		restart().sqlCommand("INSERT INTO Category(_id, CategoryName) VALUES (9, 'Mar')");
		// The second restart reads the same file, which shows a database already at version 2 is
		// not overwritten.
		assertEquals("Mar", text(restart(), "SELECT CategoryName FROM Category WHERE _id = 9"));
	}
	
	@Test
	public void fileWithoutCategoryTableIsReplaced() throws Exception {
		// The file is written before any helper exists, with the expected version but no Category
		// table, so only the table check can cause the copy.
		SQLiteDatabase broken = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("wallpaper.db"), null);
		broken.execSQL("CREATE TABLE Other(x TEXT)");
		broken.setVersion(2);
		broken.close();
		assertEquals(3, restart().getAllWallpaperCategory().getCount());
	}
	
	@Test
	public void olderStoredVersionIsCopiedAgain() throws Exception {
		WallpaperListDatabaseHelper helper = restart();
		helper.sqlCommand("INSERT INTO Category(_id, CategoryName) VALUES (9, 'Mar')");
		// Lowering the stored version to 1 marks the file as outdated, and the lost row 9 shows it
		// was replaced by a fresh copy.
		helper.sqlCommand("PRAGMA user_version = 1");
		helper = restart();
		assertEquals(null, text(helper, "SELECT CategoryName FROM Category WHERE _id = 9"));
		assertEquals("2", text(helper, "PRAGMA user_version"));
	}
	
	@Test
	public void categoryListsShareColumnOrder() throws Exception {
		WallpaperListDatabaseHelper helper = restart();
		Cursor local = helper.getAllWallpaperCategory();
		Cursor english = helper.getAllWallpaperCategory_EN();
		assertArrayEquals(new String[] { "_id", "CategoryName", "Picture", "ImageCount", "Description" },
				local.getColumnNames());
		// Only the name column differs: position 1 holds CategoryName_EN, while the first row's
		// picture and image count must match.
		assertEquals("CategoryName_EN", english.getColumnName(1));
		local.moveToFirst();
		english.moveToFirst();
		assertEquals("Naturaleza", local.getString(1));
		assertEquals("Nature", english.getString(1));
		assertEquals(local.getString(2), english.getString(2));
		assertEquals(local.getInt(3), english.getInt(3));
	}
	
	@Test
	public void sqlMethodsChangeAndReadData() throws Exception {
		WallpaperListDatabaseHelper helper = restart();
		ContentValues values = new ContentValues();
		values.put("_id", 9);
		values.put("CategoryName", "Mar");
		helper.insert("Category", values);
		values.put("CategoryName", "Playas");
		// The same values are reused, so _id stays 9 and only CategoryName changes to Playas.
		helper.update("Category", values, "_id = 9");
		assertEquals("Playas", text(helper, "SELECT CategoryName FROM Category WHERE _id = 9"));
		helper.delete("Category", "_id = 9");
		helper.sqlCommand("UPDATE Category SET ImageCount = 0");
		// Row 9 is gone again, so a count of 3 shows the UPDATE without WHERE reached every
		// installed category.
		assertEquals("3", text(helper, "SELECT COUNT(*) FROM Category WHERE ImageCount = 0"));
		// An unknown table makes select throw SQLiteException.
		assertThrows(SQLiteException.class, () -> helper.select("SELECT * FROM Missing"));
	}
	
}
