package com.jalbenor.wallpapers6;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperListDatabaseHelper {
	
	private static WallpaperListDatabaseHelper wallpaperListDatabaseHelper = null;
	private Context context;
	
    private static final String DATABASE_NAME = "wallpaper.db";
    private static final int DATABASE_VERSION = 2;
    
	public static final String CATEGORY_TABLE_NAME = "Category";
	public static final String CATEGORY_COLUMN_CATEGORYID = "_id";
	public static final String CATEGORY_COLUMN_CATEGORYNAME = "CategoryName";
	public static final String CATEGORY_COLUMN_PICTURE = "Picture";
	public static final String CATEGORY_COLUMN_IMAGE_COUNT = "ImageCount";
	public static final String CATEGORY_COLUMN_DESCRIPTION = "Description";
	
	private WallpaperOpenHelper wallpaperOpenHelper = null;
	private SQLiteDatabase database;
	
	private boolean updateDatabase = false;
	
	/**
	 * The first caller's context is kept for the life of the process; later contexts are ignored.
	 */
	public static WallpaperListDatabaseHelper instance(Context context) {
		if (wallpaperListDatabaseHelper == null) {
	        wallpaperListDatabaseHelper  = new WallpaperListDatabaseHelper(context);
		}
		return wallpaperListDatabaseHelper;
	}
	
	private WallpaperListDatabaseHelper(Context context) {
		this.context = context;
		
		// This may set updateDatabase through onUpgrade; the field's false initializer has already
		// run, so the flag survives to the check below.
		wallpaperOpenHelper = new WallpaperOpenHelper(context);
		
		try {
			if (updateDatabase) {
	    		wallpaperOpenHelper.close();
	    		deleteDatabaseFile();
    			updateDatabase = false;
	    	}
	    	createDataBase();
			openDataBase();
			// The copied asset file carries its own stored version; setting it here stops
			// onUpgrade from firing again on the next launch.
			database.setVersion(WallpaperListDatabaseHelper.DATABASE_VERSION);
		} catch (IOException e) {
 
			throw new Error("Error installing database", e);
 
		}

	}
	
	/**
     * Copies the database from the assets if it is missing or cannot be queried.
     * */
    private void createDataBase() throws IOException {
    	boolean dbExist = checkDataBase();
    	if (!dbExist) {
    		//If the database does not exist, copy it from the assets.
	    	try {
	    		copyDataBase();
	    	}
	    	
	    	catch (IOException e)
	    	{	
	    		// Surfaces as an Error, as a failure of the deletion or the second copy does in
	    		// the constructor.
	    		throw new Error("Error copying database");	
	    	}
    	}
    	
    	// This queries the handle opened by the open helper, not yet the one from openDataBase; on
    	// failure that handle is closed before the file is overwritten.
    	if (!checkDataBaseContent()) {
    		database.close();
    		copyDataBase();
    	}
    }
    
    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring bytestream.
     * */
    public void copyDataBase() throws IOException {
    	//Open your local db as the input stream
    	InputStream myInput = context.getAssets().open(DATABASE_NAME);
    	// Path to the just created empty db
    	String outFileName = context.getDatabasePath(DATABASE_NAME).getPath();
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	
    	// read returns -1 at end of stream, which ends the loop; FileOutputStream truncates any
    	// existing file first.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
 
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();	
    }
    
    // The content is usable if the category table can be queried.
    private boolean checkDataBaseContent() {
    	boolean res = true;
    	
    	try {
    		getAllWallpaperCategory().close();
    	} catch (SQLiteException e) {
    		res = false;
    	} catch (IllegalStateException e) {
    		res = false;
    	}
    	
    	return res;
    }
	
    /**
     * Check if the database already exists to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	SQLiteDatabase checkDB = null;
    	
    	try {
    		String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
    		// Opened read-only only as a probe; an SQLiteException means the file is missing or
    		// unreadable, and the handle is closed at once.
    		checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	} catch(SQLiteException e) {
    		//database does't exist yet.
    		
    	}
    	
    	if(checkDB != null) {
    		checkDB.close();
    	}
 
    	return checkDB == null ? false : true;
    }
    
    private void openDataBase() throws SQLException {
    	//Open the database
        String myPath = context.getDatabasePath(DATABASE_NAME).getPath();
    	database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }

	private void deleteDatabaseFile() throws IOException {
    	File file = context.getDatabasePath(DATABASE_NAME);
    	if (file.exists()) {
    		if (!file.delete()) {
    			throw new IOException("File cannot be deleted");
    		}
    	}
		
	}
    
	public Cursor select(String sqlString) throws SQLException {
		return database.rawQuery(sqlString, null);
	}

	public void insert(String tableName, ContentValues values) throws SQLException {
		database.insert(tableName, null, values);
	}

	public void delete(String tableName, String whereString) throws SQLException {
		database.delete(tableName, whereString, null);
	}

	public void update(String tableName, ContentValues values, String whereString) {
		database.update(tableName, values, whereString, null);
	}

	public void sqlCommand(String sqlString) {
		database.execSQL(sqlString);
	}

	public Cursor getAllWallpaperCategory() {
		return database.rawQuery("SELECT " + CATEGORY_COLUMN_CATEGORYID + ", " +
						CATEGORY_COLUMN_CATEGORYNAME + ", " + CATEGORY_COLUMN_PICTURE + ", " +
						CATEGORY_COLUMN_IMAGE_COUNT + ", " + CATEGORY_COLUMN_DESCRIPTION +
						" FROM " + CATEGORY_TABLE_NAME, null);
	}

	/**
	 * Same columns as getAllWallpaperCategory but with CategoryName_EN in the second position, so
	 * index-based readers work with either.
	 */
	public Cursor getAllWallpaperCategory_EN() {
		return database.rawQuery("SELECT " + CATEGORY_COLUMN_CATEGORYID + ", " +
						"CategoryName_EN, " + CATEGORY_COLUMN_PICTURE + ", " +
						CATEGORY_COLUMN_IMAGE_COUNT + ", " + CATEGORY_COLUMN_DESCRIPTION +
						" FROM " + CATEGORY_TABLE_NAME, null);
	}

	public synchronized void close() {
		wallpaperOpenHelper.close();
	}
	
    private class WallpaperOpenHelper extends SQLiteOpenHelper {
    	
        public WallpaperOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            // Opening here runs onCreate or onUpgrade before the outer constructor checks
            // updateDatabase, so the helper must be built before that check.
            WallpaperListDatabaseHelper.this.database = this.getReadableDatabase();
        }
        
        /**
         * Left empty because the schema and rows come from the asset copy, not from SQL.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }
        
    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		if (newVersion > oldVersion) {
    			updateDatabase = true;
    		}
    	}
        
    	@Override
    	public synchronized void close() {
    		// Refers to the outer field, which after openDataBase is the read-write handle, so
    		// that handle is closed too.
    		if (database != null) {
    			database.close();
    		}
    		super.close();
    	}
    	
    }
    
}
