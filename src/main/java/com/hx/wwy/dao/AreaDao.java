/*
 * Stores and reads area rows (id, name and parent id, all text) in the areas table of the database
 * that DbOpenHelper shares. Each method takes a counted reference with getMyWritableDatabase or
 * getMyReadableDatabase, and in its open branch gives it back with myclose, so the helper closes
 * the database only after the last user finishes. saveAreaList replaces the whole table.
 * getAreaListbyParentId returns the areas whose parentId equals a given id, which lets callers
 * walk the hierarchy one level at a time.
 */
package com.hx.wwy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hx.wwy.bean.Area;

import java.util.ArrayList;
import java.util.List;

public class AreaDao {

	/**
	 * DbOpenHelper builds the areas table from these constants, so changing them changes the
	 * created schema. An existing database keeps its old columns unless DATABASE_VERSION rises and
	 * onUpgrade recreates the table.
	 */
	public static final String TABLE_NAME = "areas";
	public static final String COLUMN_NAME_ID = "areaId";
	public static final String COLUMN_NAME_NAME = "areaName";
	public static final String COLUMN_NAME_PARENTID = "parentId";

	private DbOpenHelper dbHelper;

	public AreaDao(Context context) {
		// The helper is a process-wide singleton, so this DAO and SchoolDao share one database and
		// one open-reference counter.
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存area列表，先清空原有数据
	 * 
	 * @param areaList
	 */
	public void saveAreaList(List<Area> areaList) {
		// deleteAllArea takes and releases its own reference first, so the table is already empty,
		// and may already be closed, before this method reopens it for the inserts.
		deleteAllArea();
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			for (Area area : areaList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, area.getAreaId());
				// A null name or parent id is simply left out, so the column stays NULL and
				// getString reads it back as null.
				if (area.getAreaName() != null) {
					values.put(COLUMN_NAME_NAME, area.getAreaName());
				}
				if (area.getParentId() != null) {
					values.put(COLUMN_NAME_PARENTID, area.getParentId());
				}
				db.insert(TABLE_NAME, null, values);
			}
			dbHelper.myclose();
		}

	}
	
	/**
	 * 获取areaList
	 */
	public ArrayList<Area> getAreaList() {
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		ArrayList<Area> areas = new ArrayList<Area>();
		if (db.isOpen()) {
			// With no selection and no ordering clause, this returns every row in whatever order
			// SQLite yields.
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				String areaId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String areaName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));
				String parentId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PARENTID));

				Area area = new Area();
				area.setAreaId(areaId);
				area.setAreaName(areaName);
				area.setParentId(parentId);
				// 添加 area
				areas.add(area);
			}
			// The cursor is closed before myclose, because myclose may close the database
			// underneath it.
			cursor.close();
			dbHelper.myclose();
			return areas;
		} else {
			// When the database is not open the caller gets an empty list, not null.
			return areas;
		}

	}

	/**
	 * 删除一个area
	 * 
	 * @param areaId
	 */
	public void deleteArea(String areaId) {
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			// areaId has no unique constraint in the schema, so every row carrying this id is
			// removed, duplicates included.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { areaId });
			dbHelper.myclose();
		}

	}
	
	/**
	 * 删除area表
	 */
	public void deleteAllArea(){
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME,null,null);
			dbHelper.myclose();
		}
		
	}
	
	/**
	 * 保存一个area
	 * 
	 * @param area
	 */
	public void saveArea(Area area) {
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(COLUMN_NAME_ID, area.getAreaId());

		if (area.getAreaName() != null) {
			values.put(COLUMN_NAME_NAME, area.getAreaName());
		}

		if (db.isOpen()) {
			db.insert(TABLE_NAME, null, values);
			dbHelper.myclose();
		}
	}
		
	/**
	 * 按parentId获取areaList
	 */
	public ArrayList<Area> getAreaListbyParentId(String areaID) {
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		ArrayList<Area> areas = new ArrayList<Area>();
		if (db.isOpen()) {
			
			// This is an equality match on parentId, so rows whose parentId is NULL never match
			// and are not returned by this query.
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_PARENTID +"=?", new String[]{areaID}, null, null,
					null);
			while (cursor.moveToNext()) {
				String areaId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String areaName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));
				String parentId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PARENTID));

				Area area = new Area();
				area.setAreaId(areaId);
				area.setAreaName(areaName);
				area.setParentId(parentId);
				
				// 添加 area
				areas.add(area);
			}
			cursor.close();
			dbHelper.myclose();
			return areas;
		} else {
			return areas;
		}

	}
		
}
