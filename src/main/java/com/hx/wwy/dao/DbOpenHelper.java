/*
 * Singleton SQLiteOpenHelper for hxdata.db at version 1, which creates the uers, areas and schools
 * tables. AreaDao and SchoolDao open it through getMyWritableDatabase or getMyReadableDatabase,
 * which raise a static counter, and release it with myclose, which lowers the counter and closes
 * the database at zero. closeDB closes the database and drops the singleton, so the next
 * getInstance builds a fresh helper. clearAll empties all three tables, and query returns the
 * areas whose name contains a given text.
 */
package com.hx.wwy.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance;

	// 打开数据库的引用计数，归零时才真正关闭
	private static AtomicInteger openCount = new AtomicInteger();

	/**
	 * The table name uers must match the literal used in onUpgrade and clearAll.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (nick TEXT, avatar TEXT,classid TEXT,classname TEXT,isgroup INTEGER,cellphone TEXT,username TEXT);";

	private static final String AREAS_TABLE_CREATE = "CREATE TABLE "
			+ AreaDao.TABLE_NAME + " (" + AreaDao.COLUMN_NAME_ID
			+ " TEXT, " + AreaDao.COLUMN_NAME_NAME + " TEXT,"
+ AreaDao.COLUMN_NAME_PARENTID + " TEXT);";
	
	/**
	 * schools gets an autoincrement _id key, while schoolId is plain TEXT, so duplicate school ids
	 * can be stored.
	 */
	private static final String SCHOOLS_TABLE_CREATE = "CREATE TABLE "
			+ SchoolDao.TABLE_NAME + " ("+ "_id integer primary key autoincrement,"+SchoolDao.COLUMN_NAME_ID
			+ " TEXT, " + SchoolDao.COLUMN_NAME_NAME + " TEXT," 
			+ SchoolDao.COLUMN_NAME_PROVINCEID + " TEXT, " + SchoolDao.COLUMN_NAME_PROVINCENAME + " TEXT," 
			+ SchoolDao.COLUMN_NAME_CITYID + " TEXT, " + SchoolDao.COLUMN_NAME_CITYNAME + " TEXT,"
			+ SchoolDao.COLUMN_NAME_REGIONID + " TEXT, " + SchoolDao.COLUMN_NAME_REGIONNAME + " TEXT"+ ");";

	private DbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static DbOpenHelper getInstance(Context context) {

		if (instance == null) {
			// The application context is used, so the long-lived singleton holds no Activity.
			instance = new DbOpenHelper(context.getApplicationContext());
		}

		return instance;
	}

	private static String getUserDatabaseName() {
		return "hxdata.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(AREAS_TABLE_CREATE);
		db.execSQL(SCHOOLS_TABLE_CREATE);
	}

	/**
	 * Any version change drops all three tables and recreates them empty, so the stored data is
	 * lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS uers");
		db.execSQL("DROP TABLE IF EXISTS " + AreaDao.TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + SchoolDao.TABLE_NAME);
		onCreate(db);
	}

	public void closeDB() {
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A DAO already holding the old helper keeps using that object after this reset.
			instance = null;
		}
	}

	public SQLiteDatabase getMyWritableDatabase() {
		// The counter is static, so it is shared by every helper instance.
		synchronized (openCount) {
			openCount.incrementAndGet();
		}
		return getWritableDatabase();
	}

	public SQLiteDatabase getMyReadableDatabase() {
		synchronized (openCount) {
			openCount.incrementAndGet();
		}
		return getReadableDatabase();
	}

	public void myclose() {
		synchronized (openCount) {
			// Only the release that brings the count to zero closes the database. For example, two
			// opens followed by one myclose leave it open, and the second myclose closes it.
			if (openCount.decrementAndGet() == 0) {
				close();
			}
		}
	}

	public void clearAll() {

		SQLiteDatabase db = getMyWritableDatabase();
		if (db.isOpen()) {
			db.delete(AreaDao.TABLE_NAME, null, null);
			db.delete(SchoolDao.TABLE_NAME, null, null);
			db.delete("uers", null, null);

			myclose();
		}

	}

	public Cursor query(String name) {
		SQLiteDatabase db = getMyReadableDatabase();
		Cursor cursor=null;
		if (db.isOpen()) {
			// The name is wrapped in % wildcards, so a % or _ inside the name also acts as a
			// wildcard. The cursor is null if the database is not open, and this method neither
			// closes the cursor nor calls myclose.
			cursor = db.rawQuery("select * from areas where areaName like ?", new String[] { "%" + name + "%" }); 
		}
		return cursor;
	}
}
