/*
 * The chapters found in local txt books (table chapter), in file order.
 */
package com.renlavex.readernovel.db;

import android.database.sqlite.SQLiteDatabase;

import com.renlavex.readernovel.model.ModelChapter;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

/**
 * Table rows are found by bookId, so chapters of different books share the table without mixing.
 */
public class ChapterDao extends BaseDaoImpl<ModelChapter> {

	private ChapterDao() {
		super(NovelDBHelper.getInstance());
	}

	private static ChapterDao instance;

	public static synchronized ChapterDao getInstance() {
		if (instance == null) {
			instance = new ChapterDao();
		}
		return instance;
	}

	/**
	 * Sorting on startPos, the byte offset where each chapter begins, gives file order whatever
	 * order the rows were inserted in.
	 */
	public List<ModelChapter> getBookChapters(int bookId) {
		return find(null, "bookId=?", new String[] { "" + bookId }, null, null, "startPos ASC", null);
	}

	/** Replaces the stored chapters of the book with these. */
	public void resetBookChapters(int bookId, List<ModelChapter> chapters) {
		// Only when setTransactionSuccessful is reached does the transaction commit; if an insert
		// throws, endTransaction rolls back the work done on db in this transaction.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(tableName, "bookId=?", new String[] { "" + bookId });
			for (ModelChapter chapter : chapters) {
				// The book id is forced onto every chapter, so chapters built with another id are
				// stored under this book.
				chapter.setBookId(bookId);
				insert(chapter);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
