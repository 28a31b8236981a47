/*
 * Wraps one SQLite database, created on first use, whose single table queues records as a text
 * type, a JSON content blob, a priority and a timestamp. open and close share a counter, so the
 * database is opened on the first open and closed when the count returns to zero. insert,
 * queryDataWithLimit and delete all need an open, writable database and otherwise return -1, null,
 * or nothing. Queries read rows into one reused list, decoding each blob into JSON, and the two
 * delete methods remove rows by _id once they have been sent.
 */
package com.dalrerio.mixsdk.analyse.sdk.dk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrerio.mixsdk.analyse.sdk.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class EagleDatabaseUtil {
	final String TAG = "EagleDB";
	private DBHelper mDBHelper;
	private Context mContext;
	private SQLiteDatabase mSQLiteDatabase;

	final String DB_NAME = "eagle_analyse.db";
	final String TABLE_TRACK = "analyse_table";

	// Database version
	final int VERSION = 1;
	/**
	 * Reused across queries and returned directly, so a caller must finish with a result before
	 * the next query or close, which clears it.
	 */
	private List<QueryData> lstQueryData = null;

	/**
	 * Raised by each open that finds the database closed and lowered by each close of an open
	 * database.
	 */
	private AtomicInteger openCounter;

	private static EagleDatabaseUtil mInstance;

	private EagleDatabaseUtil() {

	}

	/**
	 * Built with the first context passed; later contexts are ignored.
	 */
	public static EagleDatabaseUtil getInstance(Context cx) {
		if (mInstance == null) {
			mInstance = new EagleDatabaseUtil(cx);
		}
		return mInstance;
	}

	private EagleDatabaseUtil(Context cx) {
		this.mContext = cx;
		this.mDBHelper = new DBHelper(cx);
		openCounter = new AtomicInteger();
		// read snapshot of data
		lstQueryData = new ArrayList<QueryData>();
	}

	private class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
			super(context, DB_NAME, null, VERSION);
		}

		// Create table if not existed
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The AUTOINCREMENT _id keeps growing across deletes, which
			// deleteMuchDataFromTrackById relies on to remove a batch by its last id.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_TRACK
					+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "what text, content BLOB, priority INTEGER, timestamp text);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public synchronized void open() {
		if (mContext == null) {
			Log.w(TAG, "mContext is Null when open database");
			return;
		}
		// Returning here means a repeat open while the database is open does not raise the
		// counter.
		if (mSQLiteDatabase != null && mSQLiteDatabase.isOpen()) {
			Log.w(TAG, "Database was opened!");
			return;
		}
		if (openCounter.incrementAndGet() == 1) {
			// Opening new database
			mSQLiteDatabase = mDBHelper.getWritableDatabase();
		} else {
			Log.w(TAG, "Database was already opened!");
		}
	}

	// close the instance of database after all actions
	public synchronized void close() {
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			Log.w(TAG, "Database was closed!");
			return;
		}
		// The list is dropped here and rebuilt by the next query.
		if (lstQueryData != null) {
			lstQueryData.clear();
			lstQueryData = null;
		}
		// The database closes only when the counter reaches zero; with one open and one close, 1
		// becomes 0 and it closes.
		if (openCounter.decrementAndGet() == 0) {
			// Closing database
			mSQLiteDatabase.close();
		}
	}

	/**
	 * Insert information to database track. The table name is "analyse_table"
	 * in your database
	 */
	public long insertToTrack(ContentValues values) {
		return insert(TABLE_TRACK, values);
	}

	public synchronized long insert(String table, ContentValues values) {
		// -1 is returned for every refused call, the same value SQLiteDatabase.insert gives on
		// error, so callers check for a value above zero.
		long i = -1;
		if (mContext == null) {
			Log.w(TAG, "mContext is Null when insert data to database");
			return i;
		}
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			Log.w(TAG, "Did you call method 'open' before you call this method?");
			return i;
		}
		if (mSQLiteDatabase.isReadOnly()) {
			Log.w(TAG, "Your memory is not enough!");
			return i;
		}
		i = mSQLiteDatabase.insert(table, null, values);
		return i;
	}

	/**
	 * Get data for sending to backend (获得发送的数据)
	 */
	public List<QueryData> queryDataFromTrackWithLimit(int limit) {
		return queryDataWithLimit(TABLE_TRACK, limit);
	}

	public synchronized List<QueryData> queryDataWithLimit(String table,
			int limit) {
		if (mContext == null) {
			Log.w(TAG, "mContext is Null when delete data from database");
			return null;
		}
		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			Log.w(TAG, "Did you call method 'open' before you call this method?");
			return null;
		}
		if (mSQLiteDatabase.isReadOnly()) {
			Log.w(TAG, "Your memory is not enough!");
			return null;
		}
		// SQLite reads "limit 0,n" as offset 0 and at most n rows; for example, limit 50 returns
		// up to the first 50 rows.
		String sql = "select rowid, * from " + TABLE_TRACK + " limit 0,"
				+ limit;

		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor != null) {
			if (lstQueryData != null) {
				lstQueryData.clear();
			} else {
				// the list is released by close(), recreate it after reopening
				lstQueryData = new ArrayList<QueryData>();
			}
			while (cursor.moveToNext()) {

				String what = cursor.getString(cursor.getColumnIndex("what"));
				byte[] content = cursor.getBlob(cursor
						.getColumnIndex("content"));
				int priority = cursor.getInt(cursor.getColumnIndex("priority"));
				String timestamp = cursor.getString(cursor
						.getColumnIndex("timestamp"));
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				// The json field is null when the blob is null or not valid JSON.
				QueryData data = new QueryData(what,
						byteArrayToJsonObj(content), priority, _id, timestamp);

				lstQueryData.add(data);
			}
			cursor.close();
			// The shared list is returned; its contents change on the next query.
			return lstQueryData;
		}
		return null;
	}

	public class QueryData {
		public String what;
		public JSONObject json;
		public int priority;
		public String timestamp;
		/**
		 * -1 marks a record not read from the table, as the no-argument constructor leaves it.
		 */
		public int _id = -1;

		public QueryData() {

		}

		public QueryData(String what, JSONObject json, int priority, int _id,
				String timestamp) {
			this.what = what;
			this.json = json;
			this.priority = priority;
			this.timestamp = timestamp;
			this._id = _id;
		}
	}

	/**
	 * Decodes the bytes with the platform default charset, joins the lines without their line
	 * breaks, and parses the result; any read or parse error gives null.
	 */
	private JSONObject byteArrayToJsonObj(byte[] input) {
		JSONObject jsonObject = null;

		if (input != null) {
			ByteArrayInputStream bin = new ByteArrayInputStream(input);

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(bin), 8192);
			StringBuffer sb = new StringBuffer();
			String line = null;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				jsonObject = new JSONObject(sb.toString());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	/**
	 * After getting the data, delete the relevant information, this information
	 * is deleted by its _id.
	 */
	public void deleteFromTrackById(String _id) {
		delete(TABLE_TRACK, "_id=?", new String[] { _id });
	}

	/**
	 * Deletes every row whose _id is up to the given one, as a batch that was sent.
	 */
	public void deleteMuchDataFromTrackById(String _id) {
		// Because _id only grows, passing the last _id of a sent batch, such as 50, removes rows 1
		// through 50 and any older ones.
		delete(TABLE_TRACK, "_id<=?", new String[] { _id });
	}

	/**
	 * Guard failures return silently, so the caller cannot tell whether rows were removed.
	 */
	public synchronized void delete(String table, String whereClause,
			String[] whereArgs) {
		if (mContext == null) {
			Log.w(TAG, "mContext is Null when delete data from database");
			return;
		}

		if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
			Log.w(TAG, "Did you call method 'open' before you call this method?");
			return;
		}

		if (mSQLiteDatabase.isReadOnly()) {
			Log.w(TAG, "Your memory is not enough!");
			return;
		}
		mSQLiteDatabase.delete(table, whereClause, whereArgs);
	}

}
