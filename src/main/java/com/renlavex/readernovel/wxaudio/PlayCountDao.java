/*
 * Plays of audio chapters not yet reported to the server (table playCount). A play is added when
 * a chapter starts and marked uploaded once HttpAddPlayCount has sent it.
 */
package com.renlavex.readernovel.wxaudio;

import com.renlavex.readernovel.db.NovelDBHelper;
import com.renlavex.readernovel.wxaudio.model.ModelPlayCount;
import com.tgb.lk.ahibernate.dao.impl.BaseDaoImpl;

import java.util.List;

public class PlayCountDao extends BaseDaoImpl<ModelPlayCount> {

	private PlayCountDao() {
		super(NovelDBHelper.getInstance());
	}

	private static PlayCountDao instance;

	public static synchronized PlayCountDao getInstance() {
		if (instance == null) {
			instance = new PlayCountDao();
		}
		return instance;
	}

	public void addPlayCount(int bookId, int chapterId) {
		ModelPlayCount count = new ModelPlayCount();
		count.setBookId(bookId);
		count.setChapterId(chapterId);
		count.setPlayTime(System.currentTimeMillis());
		insert(count);
	}

	public List<ModelPlayCount> getNotUploadArray() {
		return find(null, "upload=0", null, null, null, "id ASC", null);
	}

	public void setUploaded(List<ModelPlayCount> counts) {
		for (ModelPlayCount count : counts) {
			execSql("UPDATE playCount SET upload=1 WHERE id=?", new Object[] { count.getId() });
		}
	}
}
