// Stand-in for Sugar ORM's com.orm.SugarRecord (the served versions clash with the app: getId(), a generic
// Select.from). Records live in SQLite (sugar.db): one table per class, named and with columns named
// the Sugar way (HomeMap.isNew -> HOME_MAP.IS_NEW), one column per String, number or boolean field.
// There is no id column of its own: rows keep insertion order through SQLite's rowid.
package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.util.ReflectionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SugarRecord {
	private static SQLiteDatabase database;
	private static final Set<Class<?>> created = new HashSet<Class<?>>();

	public static long save(Object object) {
		ContentValues values = new ContentValues();
		for (Field field : columns(object.getClass())) {
			try {
				Object value = field.get(object);
				if (value == null) {
					values.putNull(toSQLName(field.getName()));
				} else if (value instanceof Boolean) {
					values.put(toSQLName(field.getName()), (Boolean) value ? 1 : 0);
				} else {
					values.put(toSQLName(field.getName()), value.toString());
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		// Always inserts a new row, because records here have no id. Sugar's save instead updates
		// the row of a record that already has an id.
		return db(object.getClass()).insert(tableName(object.getClass()), null, values);
	}

	public static <T> List<T> find(Class<T> type, String whereClause, String... whereArgs) {
		return query(type, whereClause, whereArgs, null);
	}

	public static <T> Iterator<T> findAll(Class<T> type) {
		return query(type, null, null, null).iterator();
	}

	public static int deleteAll(Class<?> type) {
		return db(type).delete(tableName(type), null, null);
	}

	public static int deleteAll(Class<?> type, String whereClause, String... whereArgs) {
		return db(type).delete(tableName(type), whereClause, whereArgs);
	}

	/** Rows of the class's table in insertion order; used by Select. */
	public static <T> List<T> query(Class<T> type, String whereClause, String[] whereArgs, String limit) {
		List<T> result = new ArrayList<T>();
		try (Cursor cursor = db(type).query(tableName(type), null, whereClause, whereArgs, null, null, "rowid", limit)) {
			while (cursor.moveToNext()) {
				T object = type.getDeclaredConstructor().newInstance();
				for (Field field : columns(type)) {
					int index = cursor.getColumnIndex(toSQLName(field.getName()));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(object, read(cursor, index, field.getType()));
					}
				}
				result.add(object);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	private static Object read(Cursor cursor, int index, Class<?> type) {
		if (type == String.class) return cursor.getString(index);
		if (type == int.class || type == Integer.class) return cursor.getInt(index);
		if (type == long.class || type == Long.class) return cursor.getLong(index);
		if (type == short.class || type == Short.class) return cursor.getShort(index);
		if (type == double.class || type == Double.class) return cursor.getDouble(index);
		if (type == float.class || type == Float.class) return cursor.getFloat(index);
		return cursor.getInt(index) != 0;
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class) return "TEXT";
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) return "REAL";
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class || type == short.class
				|| type == Short.class || type == boolean.class || type == Boolean.class) return "INTEGER";
		return null;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> columns = new ArrayList<Field>();
		for (Field field : ReflectionUtil.getTableFields(type)) {
			// Fields of any other type, such as a Date, get no column and are neither saved nor
			// loaded here, though Sugar stores them.
			if (sqlType(field.getType()) != null) {
				field.setAccessible(true);
				columns.add(field);
			}
		}
		return columns;
	}

	private static synchronized SQLiteDatabase db(Class<?> type) {
		if (database == null) {
			database = SugarApp.sugarContext.openOrCreateDatabase("sugar.db", 0, null);
		}
		if (created.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(type)).append(" (");
			List<Field> columns = columns(type);
			for (int i = 0; i < columns.size(); i++) {
				Field field = columns.get(i);
				sql.append(i == 0 ? "" : ", ").append(toSQLName(field.getName())).append(' ').append(sqlType(field.getType()));
			}
			database.execSQL(sql.append(')').toString());
		}
		return database;
	}

	private static String tableName(Class<?> type) {
		return toSQLName(type.getSimpleName());
	}

	/** camelCase to UPPER_SNAKE: isNew -> IS_NEW, HomeMap -> HOME_MAP, pic_url -> PIC_URL. */
	private static String toSQLName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1)) && name.charAt(i - 1) != '_') {
				sb.append('_');
			}
			sb.append(Character.toUpperCase(c));
		}
		return sb.toString();
	}
}
