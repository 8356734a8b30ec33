/*
 * Stores and reads school rows, each with its id and name plus province, city and region ids and
 * names, in the schools table of the database that DbOpenHelper shares. It follows the same
 * counted open and myclose pattern as AreaDao, releasing the reference in the open branch of each
 * method that returns a list or deletes. saveSchoolList replaces the table. The list readers map
 * cursor rows to School objects: getSchoolList fills every field, and getSchoolListbySchoolName
 * fills only id, name and province id. getSchoolsByName instead hands back the raw cursor of a
 * substring search, optionally narrowed by one extra column.
 */
package com.hx.wwy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hx.wwy.bean.School;

import java.util.ArrayList;
import java.util.List;

public class SchoolDao {

	/**
	 * These names feed SCHOOLS_TABLE_CREATE. The table's _id key column is not among them and is
	 * never read here.
	 */
	public static final String TABLE_NAME = "schools";
	public static final String COLUMN_NAME_ID = "schoolId";
	public static final String COLUMN_NAME_NAME = "schoolName";
	public static final String COLUMN_NAME_PROVINCEID = "provinceId";
	public static final String COLUMN_NAME_PROVINCENAME = "provinceName";
	public static final String COLUMN_NAME_CITYID = "cityId";
	public static final String COLUMN_NAME_CITYNAME = "cityName";
	public static final String COLUMN_NAME_REGIONID = "regionId";
	public static final String COLUMN_NAME_REGIONNAME = "regionName";

	private DbOpenHelper dbHelper;

	public SchoolDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 保存school列表，先清空原有数据
	 * 
	 * @param schoolList
	 */
	public void saveSchoolList(List<School> schoolList) {
		// deleteAllSchool takes and releases its own reference before the one this method holds.
		deleteAllSchool();
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			// The table is emptied again under this method's own reference, right before the
			// inserts.
			db.delete(TABLE_NAME, null, null);
			for (School school : schoolList) {
				ContentValues values = new ContentValues();
				// schoolId is always put, so a null id is stored as NULL. Each null field checked
				// below is left out and also ends up NULL.
				values.put(COLUMN_NAME_ID, school.getSchoolId());
				if (school.getSchoolName() != null) {
					values.put(COLUMN_NAME_NAME, school.getSchoolName());
				}
				if (school.getProvinceId() != null) {
					values.put(COLUMN_NAME_PROVINCEID, school.getProvinceId());
				}
				if (school.getProvinceName() != null) {
					values.put(COLUMN_NAME_PROVINCENAME, school.getProvinceName());
				}
				if (school.getCityId() != null) {
					values.put(COLUMN_NAME_CITYID, school.getCityId());
				}
				if (school.getCityName() != null) {
					values.put(COLUMN_NAME_CITYNAME, school.getCityName());
				}
				if (school.getRegionId() != null) {
					values.put(COLUMN_NAME_REGIONID, school.getRegionId());
				}
				if (school.getRegionName() != null) {
					values.put(COLUMN_NAME_REGIONNAME, school.getRegionName());
				}
				db.insert(TABLE_NAME, null, values);
			}
			dbHelper.myclose();
		}

	}

	/**
	 * 获取schoolList
	 */
	public ArrayList<School> getSchoolList() {
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		ArrayList<School> schools = new ArrayList<School>();
		if (db.isOpen()) {
			// With no selection or ordering clause, this returns every row in SQLite's order.
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				String schoolId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String schoolName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));

				String provinceId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PROVINCEID));
				String provinceName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PROVINCENAME));
				String cityId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_CITYID));
				String cityName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_CITYNAME));
				String regionId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_REGIONID));
				String regionName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_REGIONNAME));

				School school = new School();
				school.setSchoolId(schoolId);
				school.setSchoolName(schoolName);
				school.setProvinceId(provinceId);
				school.setProvinceName(provinceName);
				school.setCityId(cityId);
				school.setCityName(cityName);
				school.setRegionId(regionId);
				school.setRegionName(regionName);
				// 添加 school
				schools.add(school);
			}
			// The cursor is closed before myclose, because myclose may close the database.
			cursor.close();
			dbHelper.myclose();
			return schools;
		} else {
			return schools;
		}

	}

	/**
	 * 删除一个school
	 * 
	 * @param schoolId
	 */
	public void deleteSchool(String schoolId) {
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			// Every row with this schoolId is removed, because the column is not unique.
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { schoolId });
			dbHelper.myclose();
		}

	}

	/**
	 * 删除school表
	 */
	public void deleteAllSchool() {
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			dbHelper.myclose();
		}

	}

	/**
	 * 根据名字等条件查询school
	 */
	public Cursor getSchoolsByName(String schoolName, String column,
			String value) {
		// This reference is not released here, because the method returns the cursor.
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		Cursor cursor = null;
		ArrayList<School> schools = new ArrayList<School>();
		if (db.isOpen()) {
			// An empty column searches by name alone. Otherwise column goes into the SQL text as
			// a column name and must be one of the schools columns, with value bound to it.
			// For example, column "cityId", value "5" and schoolName "x" give cityId = '5' and
			// schoolName like '%x%'.
			if ("".equals(column)) {
				// The pattern is built by concatenation: schoolName "x" gives "%x%", and a null
				// schoolName gives "%null%".
				cursor = db.rawQuery(
						"select * from schools where schoolName like ?",
						new String[] { '%' + schoolName + '%' });
			} else {
				cursor = db.rawQuery("select * from schools where " + column
						+ " = ? and schoolName like ?", new String[] {
						value, '%' + schoolName + '%' });
			}

			// The loop reads id, name and province id from each row and leaves the cursor past its
			// last row, so a caller must reposition it, for example with moveToFirst, before
			// reading.
			while (cursor.moveToNext()) {
				String schoolId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));
				String provinceId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PROVINCEID));

				School school = new School();
				school.setSchoolId(schoolId);
				school.setSchoolName(name);
				school.setProvinceId(provinceId);

				// 添加 school
				schools.add(school);
			}
			// The cursor is returned open, and it is null only when the database was not open.
			return cursor;
		} else {
			return cursor;
		}

	}

	/**
	 * 按学校名字条件获取schoolList
	 */
	public ArrayList<School> getSchoolListbySchoolName(String schoolName) {
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		ArrayList<School> schools = new ArrayList<School>();
		if (db.isOpen()) {

			// This is an exact match on schoolName, unlike the substring search in
			// getSchoolsByName.
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_NAME + "=?",
					new String[] { schoolName }, null, null, null);
			while (cursor.moveToNext()) {
				String schoolId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String name = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));
				String provinceId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PROVINCEID));

				// Only id, name and province id are set, so the city and region fields keep
				// School's defaults.
				School school = new School();
				school.setSchoolId(schoolId);
				school.setSchoolName(name);
				school.setProvinceId(provinceId);

				// 添加 school
				schools.add(school);
			}
			// The cursor is closed before myclose, for the same reason as in getSchoolList.
			cursor.close();
			dbHelper.myclose();
			return schools;
		} else {
			return schools;
		}

	}

}
