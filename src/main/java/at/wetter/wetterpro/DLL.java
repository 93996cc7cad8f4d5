/*
 * Keeps the app's settings as name/value rows in three tables of one SQLite database, whose schema
 * is created on first open. Each read, write or delete opens the database through the helper and
 * closes it again before returning, so no connection stays open between calls. SynchronizeData
 * copies the rows of an older database file table by table through SaveData, where a row with the
 * same name replaces the existing one, and then deletes that file. isOldDbAvailable tells whether
 * such a file exists to take over.
 */
package at.wetter.wetterpro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * The app's store: key/value tables generaldata, premium and localstorage.
 */
public class DLL extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "wetterpro.db";
	// the database of the previous version, taken over once by SynchronizeData
	static final String OLD_DATABASE_NAME = "wetter.db";
	/**
	 * onCreate makes one table per entry and onUpgrade does nothing, so a name added here is only
	 * created as a table on a fresh install.
	 */
	static final String[] TABLES = {"generaldata", "premium", "localstorage"};

	private Context context;

	public DLL(Context c) {
		super(c, DATABASE_NAME, null, 1);
		this.context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(String table : TABLES)
			db.execSQL("CREATE TABLE " + table + " (name TEXT PRIMARY KEY, value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// version 1 is the only one
	}

	public String RetrieveData(String key, String table) {
		Cursor cursor = getReadableDatabase().query(table, new String[]{"value"}, "name = ?", new String[]{key}, null, null, null);
		try {
			// A name with no row gives null, which HomeActivity reads as "no premium key stored".
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
			close();
		}
	}

	public void SaveData(String key, String value, String table) {
		ContentValues values = new ContentValues();
		values.put("name", key);
		values.put("value", value);
		// With name as the primary key, CONFLICT_REPLACE makes saving an existing name overwrite
		// it: saving the premium key twice leaves one row holding the later value.
		getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		close();
	}

	public void RemoveData(String key, String table) {
		getWritableDatabase().delete(table, "name = ?", new String[]{key});
		close();
	}

	public boolean isOldDbAvailable() {
		return context.getDatabasePath(OLD_DATABASE_NAME).exists();
	}

	/**
	 * takes the previous version's key/value data over and removes its database
	 */
	public void SynchronizeData() {
		SQLiteDatabase oldDb = SQLiteDatabase.openDatabase(context.getDatabasePath(OLD_DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			for(String table : TABLES) {
				try {
					Cursor cursor = oldDb.query(table, new String[]{"name", "value"}, null, null, null, null, null);
					while(cursor.moveToNext())
						SaveData(cursor.getString(0), cursor.getString(1), table);
					cursor.close();
				} catch (SQLiteException e) {
					Log.i("Wetter.at", "SynchronizeData(): " + table + " not taken over: " + e.getMessage());
				}
			}
		} finally {
			oldDb.close();
		}
		context.deleteDatabase(OLD_DATABASE_NAME);
	}
}
