/*
 * Bookmarks (type 0) and reading-history entries (type 1) of local txt books (table bookMark).
 * New entries are added with insert, removed with delete(id).
 */
package com.renlavex.readernovel.db;

import com.renlavex.readernovel.model.ModelBookMark;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class BookMarkDao extends BaseDaoImpl<ModelBookMark> {

	private BookMarkDao() {
		super(NovelDBHelper.getInstance());
	}

	private static BookMarkDao instance;

	public static synchronized BookMarkDao getInstance() {
		if (instance == null) {
			instance = new BookMarkDao();
		}
		return instance;
	}

	/** The book's entries of the given type, newest first. */
	public List<ModelBookMark> getBookMarks(int bookId, int type) {
		return find(null, "bookId=? AND type=?", new String[] { "" + bookId, "" + type }, null, null, "time DESC", null);
	}
}
