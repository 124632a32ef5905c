// Stands in for the AndBase library: opens a database with a table for each model class.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;

public class AbDBHelper extends SQLiteOpenHelper {

	private final Class<?>[] modelClasses;

	public AbDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version, Class<?>[] modelClasses) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses;
	}

	/** A table per class: the @Id column INTEGER PRIMARY KEY AUTOINCREMENT, int INTEGER, else TEXT. */
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : modelClasses) {
			StringBuilder sql = new StringBuilder();
			for (Field f : c.getDeclaredFields()) {
				Column col = f.getAnnotation(Column.class);
				if (col == null) continue;
				sql.append(sql.length() == 0 ? "" : ", ").append(col.name()).append(
						f.isAnnotationPresent(Id.class) ? " INTEGER PRIMARY KEY AUTOINCREMENT"
								: f.getType() == int.class ? " INTEGER" : " TEXT");
			}
			db.execSQL("CREATE TABLE IF NOT EXISTS " + c.getAnnotation(Table.class).name() + " ("
					+ sql + ")");
		}
	}

	/** Starts the tables afresh. */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : modelClasses)
			db.execSQL("DROP TABLE IF EXISTS " + c.getAnnotation(Table.class).name());
		onCreate(db);
	}
}
