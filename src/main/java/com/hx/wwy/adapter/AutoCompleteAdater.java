/*
 * Supplies school-name suggestions to an auto-complete field. Each typed constraint is passed to
 * SchoolDao.getSchoolsByName with the area key and value fixed at construction. The picked row's
 * "schoolName" column becomes the completed text. The DAO is built lazily on the first query.
 */
package com.hx.wwy.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.hx.wwy.dao.SchoolDao;

public class AutoCompleteAdater extends SimpleCursorAdapter{
	private Context context;
	private String areakey;
	private String areavalue;
	private SchoolDao mSchoolDao;

	public AutoCompleteAdater(Context context,int layout, Cursor c,int to,String areakey,String areavalue) {
		super(context, layout, c, new String[]{"schoolName"}, new int[]{to});
		this.context=context;
		this.areakey=areakey;
		this.areavalue=areavalue;
	}
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A null constraint returns no cursor, so no query runs.
		Cursor cursor = null;
		if (constraint != null) {
			cursor = getSchoolDao().getSchoolsByName((String) constraint,areakey, areavalue);
		}
		return cursor;
	}
	@Override
	public CharSequence convertToString(Cursor cursor) {
		return cursor.getString(cursor.getColumnIndex("schoolName"));
	}
	public SchoolDao getSchoolDao() {
		if(mSchoolDao==null){
			mSchoolDao=new SchoolDao(context);
		}
		return mSchoolDao;
	}
}
