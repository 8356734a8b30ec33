package com.hx.wwy.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.hx.wwy.bean.School;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the schools table through the shared DbOpenHelper, with the same counted open
 * and myclose pairing as AreaDao.
 */
public class SchoolDao {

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
	 * @param contactList
	 */
	public void saveSchoolList(List<School> contactList) {
		// The table is cleared here and again on the open handle below, so it is empty before the
		// inserts either way.
		deleteAllSchool();
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, null, null);
			for (School user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getSchoolId());
				// Each null field is skipped and stays SQL NULL. schoolId is always put, even when
				// it is null.
				if (user.getSchoolName() != null) {
					values.put(COLUMN_NAME_NAME, user.getSchoolName());
				}
				if (user.getProvinceId() != null) {
					values.put(COLUMN_NAME_PROVINCEID, user.getProvinceId());
				}
				if (user.getProvinceName() != null) {
					values.put(COLUMN_NAME_PROVINCENAME, user.getProvinceName());
				}
				if (user.getCityId() != null) {
					values.put(COLUMN_NAME_CITYID, user.getCityId());
				}
				if (user.getCityName() != null) {
					values.put(COLUMN_NAME_CITYNAME, user.getCityName());
				}
				if (user.getRegionId() != null) {
					values.put(COLUMN_NAME_REGIONID, user.getRegionId());
				}
				if (user.getRegionName() != null) {
					values.put(COLUMN_NAME_REGIONNAME, user.getRegionName());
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
		// Returns an empty list, never null, when the database is not open. All eight columns are
		// read back.
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		ArrayList<School> users = new ArrayList<School>();
		if (db.isOpen()) {
			Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
					null);
			while (cursor.moveToNext()) {
				String areaId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String areaName = cursor.getString(cursor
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

				School user = new School();
				user.setSchoolId(areaId);
				user.setSchoolName(areaName);
				user.setProvinceId(provinceId);
				user.setProvinceName(provinceName);
				user.setCityId(cityId);
				user.setCityName(cityName);
				user.setRegionId(regionId);
				user.setRegionName(regionName);
				// 添加 user
				users.add(user);
			}
			cursor.close();
			dbHelper.myclose();
			return users;
		} else {
			return users;
		}

	}

	/**
	 * 删除一个school
	 * 
	 * @param username
	 */
	public void deleteSchool(String username) {
		// Removes every row whose schoolId equals the argument. Several rows can match, because
		// only _id is the key.
		SQLiteDatabase db = dbHelper.getMyWritableDatabase();
		if (db.isOpen()) {
			db.delete(TABLE_NAME, COLUMN_NAME_ID + " = ?",
					new String[] { username });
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
	public Cursor getSchoolsByName(String areaname, String areakey,
			String areaValue) {
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		Cursor cursor = null;
		ArrayList<School> areas = new ArrayList<School>();
		if (db.isOpen()) {
			// An empty areakey searches by name alone. Otherwise areakey goes into the SQL text as
			// a column name and must be one of the schools columns, with areaValue bound to it.
			// For example, areakey "cityId", areaValue "5" and areaname "x" give cityId = '5' and
			// schoolName like '%x%'.
			if ("".equals(areakey)) {
				cursor = db.rawQuery(
						"select * from schools where schoolName like ?",
						new String[] { '%' + areaname + '%' });
			} else {
				cursor = db.rawQuery("select * from schools where " + areakey
						+ " = ? and schoolName like ?", new String[] {
						areaValue, '%' + areaname + '%' });
			}

			// This loop reads the cursor to its end, so the returned cursor sits past the last
			// row. Callers must call moveToFirst or moveToPosition(-1) before reading.
			while (cursor.moveToNext()) {
				String areaId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String areaName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));
				String parentId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PROVINCEID));

				School area = new School();
				area.setSchoolId(areaId);
				area.setSchoolName(areaName);
				area.setProvinceId(parentId);

				// 添加 area
				areas.add(area);
			}
			// The cursor stays open and the open count stays raised, so the caller must close the
			// cursor and call myclose. The cursor is null when the database is not open.
			return cursor;
		} else {
			return cursor;
		}

	}

	/**
	 * 按学校名字条件获取schoolList
	 */
	public ArrayList<School> getSchoolListbySchoolName(String areaname) {
		SQLiteDatabase db = dbHelper.getMyReadableDatabase();
		ArrayList<School> areas = new ArrayList<School>();
		if (db.isOpen()) {

			// This is an exact match on schoolName, not LIKE. Only id, name and provinceId are
			// filled in; the other School fields keep their defaults.
			Cursor cursor = db.query(TABLE_NAME, null, COLUMN_NAME_NAME + "=?",
					new String[] { areaname }, null, null, null);
			while (cursor.moveToNext()) {
				String areaId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_ID));
				String areaName = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_NAME));
				String parentId = cursor.getString(cursor
						.getColumnIndex(COLUMN_NAME_PROVINCEID));

				School area = new School();
				area.setSchoolId(areaId);
				area.setSchoolName(areaName);
				area.setProvinceId(parentId);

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
