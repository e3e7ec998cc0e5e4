/*
 * Keeps one process-wide SQLite helper for the cjmm.db cache database. initialize creates it and
 * getInstance hands it out. getInstance returns null until initialize has run, and each later
 * initialize call replaces the instance with a fresh helper.
 */
package cn.weltalin.asxhl2007.cjmm.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 游戏内部共用的资源：缓存数据库。启动时由initialize传入Context。
 */
public class Internal {

	private static Internal instance;

	private final SQLiteOpenHelper databaseHelper;

	private Internal(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public static void initialize(Context context) {
		// Keeps the application context rather than the caller's, so the static instance does not
		// hold on to whichever activity called it.
		instance = new Internal(context.getApplicationContext());
	}

	public static Internal getInstance() {
		return instance;
	}

	public SQLiteOpenHelper getDatabaseHelper() {
		return databaseHelper;
	}

	/**
	 * The store table maps a URL (id) to the path of its cached file (VALUE).
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Version 1 is passed here, so onCreate builds the store table only when cjmm.db does
			// not exist yet.
			super(context, "cjmm.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE store (id TEXT PRIMARY KEY, VALUE TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
