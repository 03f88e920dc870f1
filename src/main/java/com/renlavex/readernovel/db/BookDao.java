/*
 * The bookshelf (table book): online books the user collected or read, local txt files and
 * collected audio books, each keyed by its bookId.
 */
package com.renlavex.readernovel.db;

import com.renlavex.readernovel.model.ModelBook;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class BookDao extends BaseDaoImpl<ModelBook> {

	private BookDao() {
		super(NovelDBHelper.getInstance());
	}

	private static BookDao instance;

	public static synchronized BookDao getInstance() {
		if (instance == null) {
			instance = new BookDao();
		}
		return instance;
	}

	/** The shelf copy of the book, or null when it is not on the shelf. */
	public ModelBook getBook(int bookId) {
		List<ModelBook> list = find(null, "bookId=?", new String[] { "" + bookId }, null, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	public boolean isExist(int bookId) {
		return getBook(bookId) != null;
	}

	/** The local book stored for this file path, or null. */
	public ModelBook getBookByPath(String path) {
		List<ModelBook> list = find(null, "downloadPath=?", new String[] { path }, null, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	/** Puts the book on the shelf; a book already there is overwritten. */
	public void addBook(ModelBook book) {
		if (isExist(book.getBookId())) {
			update(book);
		} else {
			insert(book, false);
		}
	}

	/** Removes the book from the shelf. */
	public void deleteHistory(int bookId) {
		delete(bookId);
	}
}
