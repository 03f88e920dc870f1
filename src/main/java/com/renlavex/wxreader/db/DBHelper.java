/*
 * Defines the SQLite database that holds read records, topic drafts and OCR PDF entries by passing
 * the three model classes to MyDBHelper. It also migrates older schemas in onUpgrade. Each version
 * gate runs only when the upgrade crosses it, so a jump from 1 to 4 applies all three stages in
 * order.
 */
package com.renlavex.wxreader.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tgb.lk.ahibernate.util.MyDBHelper;
import com.tgb.lk.ahibernate.util.TableHelper;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.model.ModelTopicDraft;
import com.renlavex.wxreader.wxocr.ModelOcrPdf;

/**
 * 数据库
 * 
 */
public class DBHelper extends MyDBHelper {

	private static final String DBNAME = "readRecord.db";// 数据库名
	/**
	 * Raising this number is what makes onUpgrade run on existing installs, so a new table needs
	 * both an entry in clazz and a new gate below.
	 */
	private static final int DBVERSION = 4;// 版本号
	private static final Class<?>[] clazz = new Class[] { ModelReadRecord.class, ModelTopicDraft.class, ModelOcrPdf.class };

	public DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 增加wait,type,原始url,标签字段
		if (oldVersion < 2 && newVersion >= 2) {
			// Each ALTER sits in its own try, so a failure on one column, such as one that already
			// exists, does not stop the remaining columns from being added.
			try {
				db.execSQL("ALTER TABLE readRecord ADD COLUMN wait integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE readRecord ADD COLUMN type integer");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE readRecord ADD COLUMN url text");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				db.execSQL("ALTER TABLE readRecord ADD COLUMN tags text");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion < 3 && newVersion >= 3) {
			// The drafts table is created only when upgrading from a version below 3.
			try {
				TableHelper.createTable(db, ModelTopicDraft.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (oldVersion < 4 && newVersion >= 4) {
			try {
				// The OCR PDF table is created the same way for any upgrade that crosses version
				// 4.
				TableHelper.createTable(db, ModelOcrPdf.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
