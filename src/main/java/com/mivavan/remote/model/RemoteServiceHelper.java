/*
 * SQLite table of transfers at schema version 1, one row per transfer. insertRemoteServiceEntry
 * stores a row and returns its new id, or -1 if the insert fails. nextPendingEntry fetches a
 * protocol's lowest-id row with status 3. updateStatus sets a row's status and stamps the current
 * time as its modified time. RemoteThread loops on nextPendingEntry and then updateStatus, so each
 * row it takes must leave status 3, or it would be fetched again.
 */
package com.mivavan.remote.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.mivavan.remote.profile.ProtocolType;

/**
 * The transfer table.
 */
public class RemoteServiceHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "RemoteService.db";
	public static final String TABLE = "TransferTb";
	public static final String COL_ID = BaseColumns._ID;
	public static final String COL_CREATED = "CREATED";
	public static final String COL_MODIFIED = "MODIFIED";
	public static final String COL_SRC = "SRC";
	public static final String COL_DEST = "DEST";
	public static final String COL_TYPE = "TYPE";
	public static final String COL_STATUS = "STATUS";
	public static final String COL_FLAG = "FLAG";
	public static final String COL_MIMETYPE = "MIMETYPE";
	/**
	 * The column order here must match the indexes 0 to 8 that nextPendingEntry reads.
	 */
	private static final String[] SELECT_ALL = { COL_ID, COL_CREATED, COL_MODIFIED, COL_SRC, COL_DEST, COL_TYPE,
			COL_STATUS, COL_FLAG, COL_MIMETYPE };

	public RemoteServiceHelper(Context context) {
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids from being reused, so ordering by id follows the insertion
		// order.
		db.execSQL(String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER,"
				+ " %s TEXT, %s TEXT, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT)", TABLE, COL_ID, COL_CREATED,
				COL_MODIFIED, COL_SRC, COL_DEST, COL_TYPE, COL_STATUS, COL_FLAG, COL_MIMETYPE));
	}

	/**
	 * Nothing to migrate while the version passed to the constructor stays 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insertRemoteServiceEntry(RemoteServiceEntry entry) {
		ContentValues values = new ContentValues();
		values.put(COL_CREATED, entry.createdTime);
		values.put(COL_MODIFIED, entry.lastmodifiedTime);
		values.put(COL_SRC, entry.src);
		values.put(COL_DEST, entry.dest);
		// The type is stored by enum name and read back with valueOf, which throws on a name the
		// enum does not have.
		values.put(COL_TYPE, entry.type.name());
		values.put(COL_STATUS, entry.status);
		values.put(COL_FLAG, entry.flag);
		values.put(COL_MIMETYPE, entry.minetype);
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * The oldest pending (3) transfer of the protocol, or null.
	 */
	public RemoteServiceEntry nextPendingEntry(ProtocolType type) {
		// Ordered by id with limit "1", so only the oldest matching row is read; "3" is the
		// pending status.
		Cursor cur = getReadableDatabase().query(TABLE, SELECT_ALL, COL_STATUS + " = ? AND " + COL_TYPE + " = ?",
				new String[] { "3", type.name() }, null, null, COL_ID, "1");
		try {
			if (!cur.moveToFirst()) {
				return null;
			}
			RemoteServiceEntry entry = new RemoteServiceEntry();
			entry.id = cur.getLong(0);
			entry.createdTime = cur.getLong(1);
			entry.lastmodifiedTime = cur.getLong(2);
			entry.src = cur.getString(3);
			entry.dest = cur.getString(4);
			entry.type = ProtocolType.valueOf(cur.getString(5));
			entry.status = cur.getInt(6);
			entry.flag = cur.getInt(7);
			entry.minetype = cur.getString(8);
			return entry;
		} finally {
			cur.close();
		}
	}

	public void updateStatus(long id, int status) {
		ContentValues values = new ContentValues();
		values.put(COL_STATUS, status);
		values.put(COL_MODIFIED, System.currentTimeMillis());
		// An unknown id matches no row, and nothing is reported.
		getWritableDatabase().update(TABLE, values, COL_ID + " = ?", new String[] { String.valueOf(id) });
	}
}
