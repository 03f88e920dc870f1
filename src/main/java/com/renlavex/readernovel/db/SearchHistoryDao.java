/*
 * The keywords searched in the store (table searchHistory), newest first, each once.
 */
package com.renlavex.readernovel.db;

import com.renlavex.readernovel.model.ModelSearchHistory;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class SearchHistoryDao extends BaseDaoImpl<ModelSearchHistory> {

	private SearchHistoryDao() {
		super(NovelDBHelper.getInstance());
	}

	private static SearchHistoryDao instance;

	public static synchronized SearchHistoryDao getInstance() {
		if (instance == null) {
			instance = new SearchHistoryDao();
		}
		return instance;
	}

	public List<ModelSearchHistory> getSearchHistory() {
		return find(null, null, null, null, null, "id DESC", null);
	}

	/** Records the keyword as the latest search; an earlier search of it is moved up, not repeated. */
	public void insertKeyword(String keyword) {
		execSql("DELETE FROM searchHistory WHERE keyword=?", new Object[] { keyword });
		ModelSearchHistory history = new ModelSearchHistory();
		history.setKeyword(keyword);
		insert(history);
	}
}
