/*
 * The database of the novel and audio parts (novel.db): shelf books, local chapters, bookmarks,
 * online tables of contents, search history, file charsets, audio play history and play counts.
 * One shared helper, so all these DAOs use one connection.
 */
package com.renlavex.readernovel.db;

import android.content.Context;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookMark;
import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.readernovel.model.ModelSearchHistory;
import com.renlavex.readernovel.wxaudio.model.ModelPlayCount;
import com.renlavex.readernovel.wxaudio.model.ModelPlayHistory;
import com.renlavex.wxreader.app.MyApp;
import com.tgb.lk.ahibernate.util.MyDBHelper;

public class NovelDBHelper extends MyDBHelper {

	private static final String DBNAME = "novel.db";// 数据库名
	private static final int DBVERSION = 1;// 版本号
	private static final Class<?>[] clazz = new Class[] { ModelBook.class, ModelChapter.class, ModelBookMark.class,
			ModelOnlineChapter.class, ModelSearchHistory.class, BookCharsetDao.ModelBookCharset.class,
			ModelPlayHistory.class, ModelPlayCount.class };

	private static NovelDBHelper instance;

	public static synchronized NovelDBHelper getInstance() {
		if (instance == null) {
			instance = new NovelDBHelper(MyApp.mInstance);
		}
		return instance;
	}

	private NovelDBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}
}
