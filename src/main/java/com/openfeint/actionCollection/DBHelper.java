/*
 * Keeps a queue of text rows in the actions table of actions.db: insert appends, query reads every
 * row in _id order, and delAll removes the oldest n. Because _id is AUTOINCREMENT, ascending _id
 * is insertion order. A caller that has handled the first n rows from query can therefore drop
 * exactly those with delAll(n), even if newer rows arrived meanwhile.
 */
package com.openfeint.actionCollection;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The session rows waiting for upload, oldest first.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TABLE = "actions";

	public DBHelper(Context context) {
		super(context, "actions.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(ContentValues values) {
		getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * Column 0 is _id, column 1 the row text.
	 */
	public Cursor query() {
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
	}

	/**
	 * Deletes the n oldest rows.
	 */
	public void delAll(int n) {
		// The LIMIT sits in a subquery because SQLite's plain DELETE accepts ORDER BY and LIMIT
		// only in builds compiled with that option. n is bound as a parameter. Example: with ids
		// 4, 5 and 6 and n = 2, rows 4 and 5 are removed.
		getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id IN (SELECT _id FROM " + TABLE
				+ " ORDER BY _id LIMIT ?)", new Object[] { n });
	}
}
