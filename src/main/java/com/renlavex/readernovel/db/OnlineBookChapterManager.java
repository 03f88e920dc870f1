/*
 * Hands out the table-of-contents DAO of each online book, one per book id.
 */
package com.renlavex.readernovel.db;

import java.util.HashMap;
import java.util.Map;

public class OnlineBookChapterManager {
	private static OnlineBookChapterManager instance;
	/**
	 * Entries are never removed, so each book id keeps the same DAO for the life of the process.
	 */
	private Map<Integer, OnlineBookChapterDao> mDaos = new HashMap<Integer, OnlineBookChapterDao>();

	public static synchronized OnlineBookChapterManager getInstance() {
		if (instance == null) {
			instance = new OnlineBookChapterManager();
		}
		return instance;
	}

	/**
	 * Synchronized so that two threads asking for the same id get one shared DAO rather than two.
	 */
	public synchronized OnlineBookChapterDao getBookChapterDao(int bookId) {
		OnlineBookChapterDao dao = mDaos.get(bookId);
		if (dao == null) {
			dao = new OnlineBookChapterDao(bookId);
			mDaos.put(bookId, dao);
		}
		return dao;
	}
}
