/*
 * Creates and shares the app's SQLite database, which holds the produce table and the chat user
 * table whose names come from UserDao. One instance per process is built from the application
 * context. onCreate builds both tables the first time the database file is opened.
 */
package hk.m4s.healthRecords.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：购物车表 produce（DBManager）与聊天联系人表（UserDao）
 */
public class DbOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "B10003_m4s4.db";
	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;

	// 列顺序与 DBManager 的 INSERT INTO produce VALUES(null,?,?,?,?,?,?,?) 一致
	private static final String PRODUCE_TABLE_CREATE = "CREATE TABLE produce ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "pid TEXT, "
			+ "proname TEXT, "
			+ "photo TEXT, "
			+ "price TEXT, "
			+ "NUMBERS TEXT, "
			+ "web_url TEXT, "
			+ "counts TEXT);";

	private static final String USER_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_ID + " TEXT PRIMARY KEY, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ UserDao.COLUMN_NAME_AVATAR + " TEXT);";

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public synchronized static DbOpenHelper getInstance(Context context) {
		// Synchronized so that two threads cannot each build a helper. Only the application
		// context is kept, so the caller's activity is not held.
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(PRODUCE_TABLE_CREATE);
		db.execSQL(USER_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
