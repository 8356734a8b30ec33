/*
 * Stand-in for xUtils' DbUtils: stores beans in the app's SQLite database xUtils.db. Each bean
 * class has its own table, named after the class, with one TEXT column per field that is neither
 * static nor transient (superclasses' fields too). Strings, numbers and booleans are kept as text,
 * other fields (lists, nested beans) as JSON through Gson. Values always go as SQL parameters.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

	private static final String DB_NAME = "xUtils.db";

	private static final Map<String, DbUtils> opened = new HashMap<String, DbUtils>();

	private static final List<Class<?>> PLAIN = Arrays.<Class<?>> asList(String.class, Integer.class, Long.class,
			Boolean.class, Double.class, Float.class, Short.class, Byte.class);

	private static final List<String> OPERATORS = Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">=", "LIKE");

	private static final Gson gson = new Gson();

	private final SQLiteDatabase db;

	/** The columns of each bean class whose table has been made. */
	private final Map<Class<?>, List<Field>> tables = new HashMap<Class<?>, List<Field>>();

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		DbUtils dbUtils = opened.get(path);
		if (dbUtils == null || !dbUtils.db.isOpen()) {
			dbUtils = new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
			opened.put(path, dbUtils);
		}
		return dbUtils;
	}

	public void save(Object entity) throws DbException {
		List<Field> fields = table(entity.getClass());
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < values.length; i++) {
			names.append(i == 0 ? "\"" : ", \"").append(fields.get(i).getName()).append('"');
			marks.append(i == 0 ? "?" : ", ?");
			values[i] = toText(fields.get(i), entity);
		}
		execute("INSERT INTO " + tableName(entity.getClass()) + " (" + names + ") VALUES (" + marks + ")", values);
	}

	/**
	 * Gives an empty list when the bean's table is new or has no rows, whereas xUtils' findAll
	 * gives null when the table does not exist yet.
	 */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public <T> T findFirst(Selector selector) throws DbException {
		List<T> found = query(selector, " LIMIT 1");
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * Creates the bean's table when it is missing and then empties it, whereas xUtils' own
	 * deleteAll returns without touching the database when the table does not exist.
	 */
	public void deleteAll(Class<?> entityType) throws DbException {
		table(entityType);
		execute("DELETE FROM " + tableName(entityType), new Object[0]);
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		List<Field> fields = table(selector.entityType);
		String sql = "SELECT * FROM " + tableName(selector.entityType);
		String[] args = new String[0];
		if (selector.column != null) {
			if (!OPERATORS.contains(selector.op.toUpperCase()) || find(fields, selector.column) == null) {
				throw new DbException("bad condition: " + selector.column + " " + selector.op);
			}
			sql += " WHERE \"" + selector.column + "\"";
			if (selector.value == null) {
				sql += "=".equals(selector.op) ? " IS NULL" : " IS NOT NULL";
			} else {
				sql += " " + selector.op + " ?";
				args = new String[] { String.valueOf(selector.value) };
			}
		}
		List<T> result = new ArrayList<T>();
		try {
			Cursor cursor = db.rawQuery(sql + limit, args);
			try {
				Constructor<?> constructor = selector.entityType.getDeclaredConstructor();
				constructor.setAccessible(true);
				while (cursor.moveToNext()) {
					Object entity = constructor.newInstance();
					for (Field field : fields) {
						String text = cursor.getString(cursor.getColumnIndex(field.getName()));
						if (text != null) {
							field.set(entity, fromText(field, text));
						}
					}
					result.add((T) entity);
				}
			} finally {
				cursor.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return result;
	}

	/** The columns of the bean class's table, which is made on first use. */
	private List<Field> table(Class<?> entityType) throws DbException {
		List<Field> fields = tables.get(entityType);
		if (fields != null) {
			return fields;
		}
		fields = new ArrayList<Field>();
		for (Class<?> type = entityType; type != null && type != Object.class; type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		tables.put(entityType, fields);
		StringBuilder columns = new StringBuilder();
		for (Field field : fields) {
			columns.append(columns.length() == 0 ? "\"" : ", \"").append(field.getName()).append("\" TEXT");
		}
		execute("CREATE TABLE IF NOT EXISTS " + tableName(entityType) + " (" + columns + ")", new Object[0]);
		return fields;
	}

	private void execute(String sql, Object[] args) throws DbException {
		try {
			db.execSQL(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private static String tableName(Class<?> entityType) {
		return "\"" + entityType.getName().replace('.', '_') + "\"";
	}

	private static Field find(List<Field> fields, String name) {
		for (Field field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	private static Class<?> boxed(Class<?> type) {
		return type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
	}

	private static String toText(Field field, Object entity) throws DbException {
		try {
			Object value = field.get(entity);
			if (value == null) {
				return null;
			}
			return PLAIN.contains(boxed(field.getType())) ? String.valueOf(value) : gson.toJson(value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object fromText(Field field, String text) throws ReflectiveOperationException {
		Class<?> type = boxed(field.getType());
		if (type == String.class) {
			return text;
		}
		if (PLAIN.contains(type)) {
			return type.getMethod("valueOf", String.class).invoke(null, text);
		}
		return gson.fromJson(text, field.getGenericType());
	}
}
