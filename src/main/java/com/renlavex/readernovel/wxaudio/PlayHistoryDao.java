/*
 * Where each audio book was last played (table playHistory): one row per book.
 */
package com.renlavex.readernovel.wxaudio;

import com.renlavex.readernovel.db.NovelDBHelper;
import com.renlavex.readernovel.wxaudio.model.ModelPlayHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class PlayHistoryDao extends BaseDaoImpl<ModelPlayHistory> {

	private PlayHistoryDao() {
		super(NovelDBHelper.getInstance());
	}

	private static PlayHistoryDao instance;

	public static synchronized PlayHistoryDao getInstance() {
		if (instance == null) {
			instance = new PlayHistoryDao();
		}
		return instance;
	}

	/** The book's last play position, or null when it was never played. */
	public ModelPlayHistory getHistory(int bookId) {
		List<ModelPlayHistory> list = find(null, "bookId=?", new String[] { "" + bookId }, null, null, null, null);
		return list.size() > 0 ? list.get(0) : null;
	}

	/** Stores the history as the book's one row, replacing an older one. */
	public synchronized void saveHistory(ModelPlayHistory history) {
		ModelPlayHistory old = getHistory(history.getBookId());
		if (old == null) {
			insert(history);
		} else {
			history.setId(old.getId());
			update(history);
		}
	}
}
