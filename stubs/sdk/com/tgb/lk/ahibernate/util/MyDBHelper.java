/*
 * Stand-in for the AHibernate ORM: MyDBHelper is a SQLiteOpenHelper that creates one table per
 * model class given to it (through TableHelper) when the database is first made. Its default
 * upgrade drops those tables and makes them again; subclasses override onUpgrade to keep data.
 */
package com.tgb.lk.ahibernate.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDBHelper extends SQLiteOpenHelper {
	private Class<?>[] modelClasses;

	public MyDBHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion, Class<?>[] modelClasses) {
		super(context, databaseName, factory, databaseVersion);
		this.modelClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> clazz : modelClasses) {
			TableHelper.createTable(db, clazz);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> clazz : modelClasses) {
			TableHelper.dropTable(db, clazz);
		}
		onCreate(db);
	}
}
