// Stands in for the AndBase library: reads and writes the rows of one model class.
package com.ab.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Open the database with start...Database, run the calls, then closeDatabase. */
public class AbDBDaoImpl<T> {

	private final SQLiteOpenHelper helper;
	private final Class<T> clazz;
	private final String table;
	private SQLiteDatabase db;

	public AbDBDaoImpl(SQLiteOpenHelper helper, Class<T> clazz) {
		this.helper = helper;
		this.clazz = clazz;
		table = clazz.getAnnotation(Table.class).name();
	}

	public void startReadableDatabase() {
		db = helper.getReadableDatabase();
	}

	/** Each write commits at once: transactions are not supported (the callers pass false). */
	public void startWritableDatabase(boolean transaction) {
		db = helper.getWritableDatabase();
	}

	public void closeDatabase() {
		if (db != null) db.close();
		db = null;
	}

	/** Every row, in a list the caller may change. */
	public List<T> queryList() {
		return queryList(null, null, null, null, null, null, null);
	}

	/** Fields whose column is not in the result keep their defaults. */
	public List<T> queryList(String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit);
		try {
			while (c.moveToNext()) {
				T t = clazz.getDeclaredConstructor().newInstance();
				for (Field f : clazz.getDeclaredFields()) {
					Column col = f.getAnnotation(Column.class);
					int i = col == null ? -1 : c.getColumnIndex(col.name());
					if (i < 0) continue;
					f.setAccessible(true);
					if (f.getType() == int.class) f.setInt(t, c.getInt(i));
					else f.set(t, c.getString(i));
				}
				list.add(t);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** Returns the new row id, or -1. The @Id column is left to autoincrement. */
	public long insert(T entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : clazz.getDeclaredFields()) {
				Column col = f.getAnnotation(Column.class);
				if (col == null || f.isAnnotationPresent(Id.class)) continue;
				f.setAccessible(true);
				Object v = f.get(entity);
				values.put(col.name(), v == null ? null : v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return db.insert(table, null, values);
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public int deleteAll() {
		return db.delete(table, null, null);
	}
}
