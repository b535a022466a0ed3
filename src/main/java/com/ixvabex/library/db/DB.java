package com.ixvabex.library.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps a class to the table named by its lowercased simple name, for example UserInfo to userinfo.
 * Each public call opens the database and closes it again before returning.
 */
public class DB {
	private DBOpenHelperFactory.DBOpenHelper openHelper;
	protected SQLiteDatabase db;

	protected DB(String dbName, int sqlResId, int version) {
		DBOpenHelperFactory dbOpenHelperFactory = new DBOpenHelperFactory();
		openHelper = dbOpenHelperFactory.create(dbName, sqlResId, version);
	}

	/**
	 * Only fields whose names match a table column are copied, private ones too; booleans are
	 * stored as 1 or 0, a null boxed value as NULL, and other field types are left out.
	 */
	private ContentValues toContentValues(Object obj, List<String> tableColumns) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			Class<? extends Object> clazz = obj.getClass();
			for (Field field : clazz.getDeclaredFields()) {
				if (tableColumns.contains(field.getName())) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						values.put(field.getName(), (Integer) field.get(obj));
					} else if (type == long.class || type == Long.class) {
						values.put(field.getName(), (Long) field.get(obj));
					} else if (type == boolean.class || type == Boolean.class) {
						Boolean value = (Boolean) field.get(obj);
						values.put(field.getName(), value == null ? null : value ? 1
								: 0);
					} else if (type == float.class || type == Float.class) {
						values.put(field.getName(), (Float) field.get(obj));
					} else if (type == double.class || type == Double.class) {
						values.put(field.getName(), (Double) field.get(obj));
					} else if (type == String.class) {
						values.put(field.getName(), (String) field.get(obj));
					} else if (type == short.class || type == Short.class) {
						values.put(field.getName(), (Short) field.get(obj));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			values = null;
		}
		return values;
	}

	/**
	 * The class's own fields are filled, private ones too, as toContentValues stores them; only
	 * those with a matching column. Any non-zero integer reads back as true.
	 */
	private <T> T readObject(Cursor cursor, Class<? extends T> clazz) {
		try {
			T obj = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				int column = cursor.getColumnIndex(field.getName());
				if (column != -1) {
					field.setAccessible(true);
					Class<?> type = field.getType();
					if (type == int.class || type == Integer.class) {
						field.set(obj, cursor.getInt(column));
					} else if (type == long.class || type == Long.class) {
						field.set(obj, cursor.getLong(column));
					} else if (type == boolean.class || type == Boolean.class) {
						field.set(obj, cursor.getInt(column) > 0);
					} else if (type == float.class || type == Float.class) {
						field.set(obj, cursor.getFloat(column));
					} else if (type == double.class || type == Double.class) {
						field.set(obj, cursor.getDouble(column));
					} else if (type == String.class) {
						field.set(obj, cursor.getString(column));
					} else if (type == short.class || type == Short.class) {
						field.set(obj, cursor.getShort(column));
					}
				}
			}
			return obj;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The field's value as text, or null when the value is null.
	 */
	private String getFieldValue(Object obj, String fieldName) {
		try {
			Field field = obj.getClass().getDeclaredField(fieldName);
			field.setAccessible(true);
			Object value = field.get(obj);
			return value == null ? null : value.toString();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	private List<String> getColumnNames(String table) {
		List<String> columns = new ArrayList<String>();
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			columns.add(cursor.getColumnName(i));
		}
		cursor.close();
		return columns;
	}

	/**
	 * Takes the text between the first "(" and the last ")" of the CREATE statement and returns
	 * the first word of the column definition mentioning "primary". For "CREATE TABLE user (name
	 * VARCHAR(20), id INTEGER PRIMARY KEY)" this gives "id".
	 */
	private String getPrimaryKey(String table) {
		Cursor cursor = db.query("sqlite_master", null,
				"type=? and name=?", new String[] { "table", table }, null,
				null, null);
		String primaryKey = "";
		while (cursor.moveToNext()) {
			String sql = cursor.getString(cursor.getColumnIndex("sql"));
			for (String sub : sql.substring(sql.indexOf("(") + 1,
					sql.lastIndexOf(")")).split(",")) {
				sub = sub.trim();
				if (sub.toLowerCase().contains("primary")) {
					primaryKey = sub.substring(0, sub.indexOf(" "));
					break;
				}
			}
		}
		cursor.close();
		return primaryKey;
	}

	/**
	 * Returns null until init has been called.
	 */
	public static DB getInstance() {
		return DBHolder.instance;
	}

	public static void init(String dbName, int sqlResId, int version) {
		DBHolder.instance = new DB(dbName, sqlResId, version);
	}

	protected void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	public void destroy() {
		close();
		openHelper.close();
	}

	public synchronized <T> List<T> getList(Class<? extends T> clazz) {
		return getList(clazz, null, (String[]) null);
	}

	public synchronized <T> List<T> getList(Class<? extends T> clazz,
			String where, String... params) {
		List<T> objs = new ArrayList<T>();
		String table = clazz.getSimpleName().toLowerCase();
		open();
		Cursor cursor = db.query(table, null, where, params, null, null, null);
		while (cursor.moveToNext()) {
			T obj = readObject(cursor, clazz);
			if (obj != null) {
				objs.add(obj);
			}
		}
		cursor.close();
		close();
		return objs;
	}

	public synchronized <T> T getObject(Class<? extends T> clazz, String where,
			String... params) {
		// The list is read in full and the first row returned; no matching row gives null.
		List<T> objs = getList(clazz, where, params);
		return objs.size() > 0 ? objs.get(0) : null;
	}

	protected void open() {
		if (db == null) {
			db = openHelper.getWritableDatabase();
		}
	}

	public synchronized void remove(Object obj) {
		if (obj != null) {
			String table = obj.getClass().getSimpleName().toLowerCase();
			open();
			String primaryKey = getPrimaryKey(table);
			String value = getFieldValue(obj, primaryKey);
			// An object without a key value has no row to remove.
			if (value != null) {
				db.delete(table, primaryKey + "=?", new String[] { value });
			}
			close();
		}
	}

	public synchronized void save(Object obj) {
		if (obj != null) {
			String table = obj.getClass().getSimpleName().toLowerCase();
			open();
			String primaryKey = getPrimaryKey(table);
			ContentValues values = toContentValues(obj, getColumnNames(table));
			String value = getFieldValue(obj, primaryKey);
			// An existing row with the same primary key value is updated; otherwise, and always
			// when the key value is null (an auto-increment key), a new row is inserted.
			Cursor cursor = value == null ? null : db.query(table, null, primaryKey + "=?",
					new String[] { value }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				db.update(table, values, primaryKey + "=?",
						new String[] { value });
			} else {
				db.insert(table, null, values);
			}
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * The first element's class picks the table for the whole list. Every object is inserted,
	 * never updated. With clear set, the delete and the inserts share one transaction.
	 */
	public synchronized void save(List<?> objs, boolean clear) {
		if (objs != null && !objs.isEmpty()) {
			String table = objs.get(0).getClass().getSimpleName().toLowerCase();
			open();
			db.beginTransaction();
			// A failure rolls the transaction back and still closes the database.
			try {
				if (clear) {
					db.execSQL("DELETE FROM " + table);
				}
				List<String> columns = getColumnNames(table);
				for (Object obj : objs) {
					db.insert(table, null, toContentValues(obj, columns));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				close();
			}
		}
	}

	private static class DBHolder {
		public static DB instance = null;
	}

}
