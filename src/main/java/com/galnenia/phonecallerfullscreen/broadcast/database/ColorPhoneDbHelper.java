package com.galnenia.phonecallerfullscreen.broadcast.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Class ColorPhoneDbHelper.
 */
public class ColorPhoneDbHelper extends SQLiteOpenHelper {

	/** The database name. */
	private static String DATABASE_NAME = "colorphone.db";

	/** The database path. */
	private static String databasePath = "";

	/** The context. */
	private final Context context;

	/** The database. */
	private SQLiteDatabase database;

	/**
	 * Instantiates a new color phone db helper.
	 * 
	 * @param context
	 *            the context
	 */
	public ColorPhoneDbHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade: the schema and data come from the asset
		// file copied by prepareDatabase, not from SQL run here.
		super(context, DATABASE_NAME, null, 1);
		this.context = context;
		// Static, so each new instance overwrites it with the same app-private directory, the
		// one the helper itself opens; existence check, copy and open all append DATABASE_NAME.
		databasePath = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		Log.e("Path of Db :", databasePath);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Prepare database.
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void prepareDatabase() throws IOException {
		boolean dbExist = databaseExists();
		if (!dbExist) {
			// Opening through the helper first creates the databases directory and a file there,
			// so the FileOutputStream in copyDatabase has a directory to write into. The copy then
			// overwrites that file.
			this.getReadableDatabase();
			try {
				copyDatabase();
			} catch (Exception e) {
				// Copy failures surface as java.lang.Error, not the declared IOException, so a
				// catch of IOException around this call does not see them.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Database exists.
	 * 
	 * @return true, if successful
	 */
	private boolean databaseExists() {
		// A read-only open is the existence test. Any SQLiteException, such as a missing or
		// unreadable file, counts as absent, and a successful handle is closed at once.
		SQLiteDatabase checkDb = null;
		try {
			String myPath = databasePath + DATABASE_NAME;
			checkDb = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.toString();
		}

		if (checkDb != null) {
			checkDb.close();
		}
		return checkDb != null;
	}

	/**
	 * Copy database.
	 */
	private void copyDatabase() {
		Log.i("Database", "New database is being copied to device!");
		byte[] buffer = new byte[1024];
		OutputStream myOutput;
		int length;
		InputStream myInput;
		try {
			// The asset must carry exactly DATABASE_NAME. If either stream cannot be opened,
			// nothing is copied and the caller is not told.
			myInput = context.getAssets().open(DATABASE_NAME);
			myOutput = new FileOutputStream(databasePath + DATABASE_NAME);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		// Keeps copying after an I/O error until the copy completes
		while (true) {
			try {
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.close();
				myOutput.flush();
				myInput.close();

				Log.i("Database", "New database has been copied to device!");
				return;
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Open database.
	 */
	public void openDatabase() {
		String myPath = databasePath + DATABASE_NAME;
		try {
			// If the open fails, database keeps its previous value, which is null the first time.
			database = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {

		}
	}

	/**
	 * Query block list.
	 * 
	 * @return the cursor
	 */
	public Cursor queryBlockList() {
		SQLiteDatabase db = this.getWritableDatabase();

		// The caller must close the returned cursor. The helper's database stays open.
		Cursor cur = db.rawQuery("SELECT * FROM `block_list`", null);
		return cur;
	}

	/**
	 * Query set screen.
	 * 
	 * @return the cursor
	 */
	public Cursor querySetScreen() {
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cur = db.rawQuery("SELECT * FROM `set_screen`", null);
		return cur;
	}

	/**
	 * Insert set screen.
	 * 
	 * @param number
	 *            the number
	 * @param pos
	 *            the pos
	 * @param url
	 *            the url
	 * @return true, if successful
	 */
	public boolean insertSetScreen(final String number, final String pos,
			final String url) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Values are bound as arguments, so they need no quoting. The result is always true, and
		// SQL errors arrive as SQLException.
		db.execSQL("insert into set_screen(number,pos,url) values(?,?,?)",
				new Object[] { number, pos, url });
		return true;
	}

	/**
	 * Update set screen.
	 * 
	 * @param number
	 *            the number
	 * @param pos
	 *            the pos
	 * @param url
	 *            the url
	 * @return true, if successful
	 */
	public boolean updateSetScreen(final String number, final String pos,
			final String url) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A number with no matching row updates nothing and still returns true.
		db.execSQL("update set_screen set url=?,pos= ? where number = ?",
				new Object[] { url, pos, number });
		return true;
	}

}
