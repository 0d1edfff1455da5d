/*
 * Exposes one SQLite table of call history rows to other components as a ContentProvider,
 * addressed either as the whole table or as one row by numeric id. URI_MATCHER turns each incoming
 * URI into one of two codes. Every query, insert, update and delete switches on that code, and the
 * id form adds an "_id=" restriction to any caller selection. The database helper is built in
 * onCreate and opened on demand by each operation. Writes call notifyChange, which reaches the
 * cursors that query registered against the same URIs.
 */
package hk.com.pelvelor.supertalk.service.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.lanterio.service.data.CallHistoryConstants;

public class CallHistoryProvider extends ContentProvider {
	/**
	 * URIs that match neither pattern give UriMatcher.NO_MATCH, and each method's default branch
	 * rejects them with IllegalArgumentException.
	 */
	private static final UriMatcher URI_MATCHER;
	private static final int CALL_HISTORY = 1;
	private static final int CALL_HISTORY_ID = 2;

	public static final String AUTHORITY = "hk.com.pelvelor.supertalk.provider.CallHistory";

	private SQLiteOpenHelper mOpenHelper;

	public static final String TABLE_NAME = "call_history";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + TABLE_NAME);

	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME, CALL_HISTORY);
		// "#" matches only a numeric segment, so the id branches read digits from path segment 1.
		URI_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", CALL_HISTORY_ID);
	}

	/**
	 * Database helper class.
	 */
	private static class CallHistoryDatabaseHelper extends SQLiteOpenHelper {
		private static final String DATABASE_NAME = "callhistory.db";
		/**
		 * Raising this value makes the framework call onUpgrade on existing databases.
		 */
		private static final int DATABASE_VERSION = 2;

		public CallHistoryDatabaseHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Called when the database is created. The underlying database is
		 * passed to the super class constructor with each open call, we simply
		 * provide the schema for the table.
		 */
		@Override
		public void onCreate(final SQLiteDatabase db) {
			// show_badge defaults to 1 and the voice mail flags default to 0, so inserts that omit
			// those columns get these values.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "type TEXT,"
					+ "start_time INTEGER,"
					+ "end_time INTEGER,"
					+ "phone_num TEXT, "
					+ "show_badge"
					+ " INTEGER DEFAULT 1,"
					+ "message_id TEXT,"
					+ "voice_mail_url TEXT,"
					+ "voice_mail_duration INTEGER,"
					+ "voice_mail_listened INTEGER DEFAULT 0,"
					+ "voice_mail_retrieved INTEGER DEFAULT 0,"
					+ "voice_mail_sync INTEGER DEFAULT 0"
					+ ");");
		}

		/**
		 * Upgrades the existing database to conform to the new version.
		 * 
		 * From version 1 the old rows are copied into the new table; otherwise
		 * the table is dropped and rebuilt by onCreate.
		 */
		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// If version 1, we need to migrate data from the
			// CALL_HISTORY_TAB table
			if (oldVersion == 1) {
				// The new table must exist before the copy, and migrated rows get show_badge 0
				// rather than the default 1.
				onCreate(db);
				db.execSQL("INSERT INTO " + TABLE_NAME + " (" 
						+ "type," 
						+ "start_time," 
						+ "end_time," 
						+ "phone_num," 
						+ "show_badge) SELECT type, start_time, end_time, phone_num, 0 FROM CALL_HISTORY_TAB");
				// The old table is dropped only after its rows have been copied.
				db.execSQL("DROP TABLE IF EXISTS CALL_HISTORY_TAB");
			} else {
				// Else drop the table, there is nothing to save
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
				onCreate(db);
			}
		}
	}

	@Override
	public int delete(final Uri uri, final String selection,
			final String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int delCount = 0;
		switch (URI_MATCHER.match(uri)) {
		case CALL_HISTORY:
			delCount = db.delete(TABLE_NAME, selection, selectionArgs);
			break;
		case CALL_HISTORY_ID:
			// Segment 0 is the table name and segment 1 is the row id.
			final String idStr = uri.getPathSegments().get(1);
			String where;
			// The caller's selection is parenthesised so an OR inside it stays under the id check,
			// as in "_id=5 AND (type=? OR type=?)".
			if (TextUtils.isEmpty(selection)) {
				where = "_id=" + idStr;
			} else {
				where = "_id=" + idStr
						+ " AND (" + selection + ")";
			}
			delCount = db.delete(TABLE_NAME, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return delCount;
	}

	@Override
	public String getType(final Uri uri) {
		switch (URI_MATCHER.match(uri)) {
		case CALL_HISTORY:
			// "dir" types describe the whole table and "item" types describe a single row.
			return "vnd.android.cursor.dir/com.lanterio.call_history";
		case CALL_HISTORY_ID:
			return "vnd.android.cursor.item/com.lanterio.call_history";
		default:
			throw new IllegalArgumentException("Unknown URL");
		}
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {

		// Only the table URI accepts inserts, and the id comes from SQLite.
		if (URI_MATCHER.match(uri) != CALL_HISTORY) {
			throw new IllegalArgumentException("Cannot insert into URL: " + uri);
		}

		final ContentValues cvalues;
		if (values != null) {
			// The check and insert work on a copy of the caller's values; null becomes an empty
			// set, which fails the check below if any column is required.
			cvalues = new ContentValues(values);
		} else {
			cvalues = new ContentValues();
		}
		// Check that all required columns are present
		for (final String column : CallHistoryConstants.getRequiredColumns()) {
			if (!cvalues.containsKey(column)) {
				throw new IllegalArgumentException("Missing column: " + column);
			}
		}

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, which is turned into SQLException here.
		final long rowId = db.insert(TABLE_NAME, null, cvalues);
		if (rowId < 0) {
			throw new SQLException("Failed to insert row into " + uri);
		}
		final Uri ret = ContentUris.withAppendedId(CONTENT_URI, rowId);
		// Observers are notified with the new row's URI rather than the table URI.
		getContext().getContentResolver().notifyChange(ret, null);
		return ret;
	}

	@Override
	public boolean onCreate() {
		// Returns true without opening the database; it is first opened by the helper's
		// getReadable/WritableDatabase call in an operation.
		mOpenHelper = new CallHistoryDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection,
			final String selection, final String[] selectionArgs,
			final String sortOrder) {
		final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URI_MATCHER.match(uri)) {
		case CALL_HISTORY:
			qb.setTables(TABLE_NAME);
			break;
		case CALL_HISTORY_ID:
			qb.setTables(TABLE_NAME);
			// The builder combines this id restriction with the caller's selection using AND.
			qb.appendWhere("_id=");
			qb.appendWhere(uri.getPathSegments().get(1));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// If no sort order is specified by default use the start time desc
		final String orderBy;
		// Both null and "" fall back to the default order.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = CallHistoryConstants.DEFAULT_SORT_ORDER;
		} else {
			orderBy = sortOrder;
		}
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final Cursor c = qb.query(db, projection, selection, selectionArgs,
				null, null, orderBy);
		if (c != null) {
			// The cursor watches the query URI, so a later notifyChange on that URI tells its
			// observers to reload.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	@Override
	public int update(final Uri uri, final ContentValues values,
			final String selection, final String[] selectionArgs) {

		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		// For the table URI the caller's selection is used unchanged.
		String where = selection;
		switch (URI_MATCHER.match(uri)) {
		case CALL_HISTORY:
			count = db.update(TABLE_NAME, values, where, selectionArgs);
			break;
		case CALL_HISTORY_ID:
			final String idStr = uri.getPathSegments().get(1);
			if (TextUtils.isEmpty(selection)) {
				where = "_id=" + idStr;
			} else {
				where = "_id=" + idStr
						+ " AND (" + selection + ")";
			}
			count = db.update(TABLE_NAME, values, where, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Cannot delete from URL: " + uri);
		}
		// Updates that only touch the voice mail sync flag don't notify observers
		if (values.size() != 1 || !values.containsKey(CallHistoryConstants.VOICE_MAIL_SYNC)) {
			// Values {VOICE_MAIL_SYNC=1} skip this call, while {VOICE_MAIL_SYNC=1, show_badge=0}
			// still notify because the set holds two keys.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		// Returns the number of rows SQLite reports as changed, which is 0 when nothing matched.
		return count;
	}
}
