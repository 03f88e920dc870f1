/*
 * Stand-in for the AHibernate ORM: BaseDaoImpl<T> stores the model class T (annotated with @Table,
 * @Column and @Id) in SQLite through the given SQLiteOpenHelper. By default the annotated fields
 * are mapped to and from columns by reflection; a DAO may override getInstanceFromCursor and
 * setContentValues to do the mapping itself. Values always go to SQLite as parameters.
 */
package com.tgb.lk.ahibernate.dao.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.util.TableHelper;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class BaseDaoImpl<T> {
	/** updateType given to setContentValues: the values are for an insert or for an update. */
	public static final int TYPE_INSERT = 0;
	public static final int TYPE_UPDATE = 1;

	protected SQLiteOpenHelper dbHelper;
	protected String tableName;
	protected String idColumn;
	private Class<T> clazz;
	private Field idField;
	private List<Field> fields;

	@SuppressWarnings("unchecked")
	public BaseDaoImpl(SQLiteOpenHelper dbHelper) {
		this.dbHelper = dbHelper;
		this.clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		this.tableName = TableHelper.getTableName(clazz);
		this.fields = TableHelper.getColumnFields(clazz);
		this.idField = TableHelper.getIdField(clazz);
		this.idColumn = idField.getAnnotation(Column.class).name();
	}

	/** Builds one model from the current cursor row; columns missing from the cursor are left unset. */
	public T getInstanceFromCursor(Cursor c) {
		try {
			T entity = clazz.newInstance();
			for (Field field : fields) {
				int index = c.getColumnIndex(field.getAnnotation(Column.class).name());
				if (index == -1 || c.isNull(index)) {
					continue;
				}
				Class<?> type = field.getType();
				if (type == int.class || type == Integer.class) {
					field.set(entity, c.getInt(index));
				} else if (type == long.class || type == Long.class) {
					field.set(entity, c.getLong(index));
				} else if (type == short.class || type == Short.class) {
					field.set(entity, c.getShort(index));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(entity, c.getInt(index) != 0);
				} else if (type == float.class || type == Float.class) {
					field.set(entity, c.getFloat(index));
				} else if (type == double.class || type == Double.class) {
					field.set(entity, c.getDouble(index));
				} else if (type == byte[].class) {
					field.set(entity, c.getBlob(index));
				} else {
					field.set(entity, c.getString(index));
				}
			}
			return entity;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Puts the entity's column values into values. updateType is TYPE_INSERT or TYPE_UPDATE;
	 * pkValueType 1 includes the primary key, otherwise it is left out (auto increment / the
	 * key of an update). The returned text is only a description for logs.
	 */
	public String setContentValues(T entity, ContentValues values, int updateType, int pkValueType) throws IllegalAccessException {
		for (Field field : fields) {
			if (field.equals(idField) && pkValueType != 1) {
				continue;
			}
			String column = field.getAnnotation(Column.class).name();
			Object value = field.get(entity);
			if (value == null) {
				values.putNull(column);
			} else if (value instanceof Boolean) {
				values.put(column, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Integer) {
				values.put(column, (Integer) value);
			} else if (value instanceof Long) {
				values.put(column, (Long) value);
			} else if (value instanceof Short) {
				values.put(column, (Short) value);
			} else if (value instanceof Float) {
				values.put(column, (Float) value);
			} else if (value instanceof Double) {
				values.put(column, (Double) value);
			} else if (value instanceof byte[]) {
				values.put(column, (byte[]) value);
			} else {
				values.put(column, value.toString());
			}
		}
		return "";
	}

	/** Inserts with an auto-increment key; returns the new row id, or -1 on failure. */
	public long insert(T entity) {
		return insert(entity, true);
	}

	/** flag true: the key is made by SQLite; false: the entity's own key value is stored. */
	public long insert(T entity, boolean flag) {
		ContentValues values = new ContentValues();
		try {
			setContentValues(entity, values, TYPE_INSERT, flag ? 0 : 1);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return dbHelper.getWritableDatabase().insert(tableName, null, values);
	}

	/** Updates the row whose key equals the entity's @Id value. */
	public void update(T entity) {
		ContentValues values = new ContentValues();
		try {
			setContentValues(entity, values, TYPE_UPDATE, 0);
			dbHelper.getWritableDatabase().update(tableName, values, idColumn + "=?", new String[] { String.valueOf(idField.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void delete(int id) {
		dbHelper.getWritableDatabase().delete(tableName, idColumn + "=?", new String[] { String.valueOf(id) });
	}

	/** SQLiteDatabase.query on this DAO's table, each row made into a model. */
	public List<T> find(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = dbHelper.getReadableDatabase().query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
			while (cursor.moveToNext()) {
				list.add(getInstanceFromCursor(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	public void execSql(String sql, Object[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (selectionArgs == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, selectionArgs);
		}
	}
}
