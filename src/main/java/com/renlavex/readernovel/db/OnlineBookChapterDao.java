/*
 * The table of contents of one online book (rows of table onlineChapter with its bookId), in the
 * order the server gave it. Obtained from OnlineBookChapterManager.
 */
package com.renlavex.readernovel.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class OnlineBookChapterDao extends BaseDaoImpl<ModelOnlineChapter> {
	private int bookId;

	public OnlineBookChapterDao(int bookId) {
		super(NovelDBHelper.getInstance());
		this.bookId = bookId;
	}

	@Override
	public String setContentValues(ModelOnlineChapter entity, ContentValues values, int updateType, int pkValueType) throws IllegalAccessException {
		String str = super.setContentValues(entity, values, updateType, pkValueType);
		values.put("bookId", bookId);
		return str;
	}

	public List<ModelOnlineChapter> getBookChapters() {
		return find(null, "bookId=?", new String[] { "" + bookId }, null, null, "localId ASC", null);
	}

	/** Replaces the stored table of contents with these chapters. */
	public void resetChapters(List<ModelOnlineChapter> chapters) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(tableName, "bookId=?", new String[] { "" + bookId });
			for (ModelOnlineChapter chapter : chapters) {
				insert(chapter);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
