/*
 * The online book being read and its chapter texts. getChapterContent answers from today's chapter
 * cache (ConstantsUtil.CACHE_BOOK_DIR/<bookId>/<chapterId>_<yyyy-MM-dd>.txt, which the clean-up at
 * start keeps only for today) or asks the server
 * (/BestNovel/getChapterContent.php: bookId, chapterId, clientId, openId when signed in; reply
 * "value" = the chapter text) and caches the text. A paid chapter not bought is a failed reply whose
 * message is passed on.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class OnlineReadContentManager {

	public interface OnChapterContentListener {
		void onContent(ModelOnlineChapter chapter, String content);

		void onFailed(ModelOnlineChapter chapter, String message);
	}

	private static OnlineReadContentManager instance;

	public static OnlineReadContentManager getInstance() {
		if (instance == null) {
			synchronized (OnlineReadContentManager.class) {
				if (instance == null) {
					instance = new OnlineReadContentManager();
				}
			}
		}
		return instance;
	}

	private ModelBook mCurBook;

	public ModelBook getCurBook() {
		return mCurBook;
	}

	public void setCurBook(ModelBook book) {
		mCurBook = book;
	}

	public File getCacheFile(int bookId, int chapterId) {
		// The date is part of the name, so a chapter cached on an earlier day is not found and is
		// fetched again. The book id is appended to CACHE_BOOK_DIR as text, so a per-book folder
		// depends on that constant ending with a separator.
		String date = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
		return new File(ConstantsUtil.CACHE_BOOK_DIR + bookId, chapterId + "_" + date + ".txt");
	}

	/**
	 * Only existence is checked; any file with today's name counts as cached.
	 */
	public boolean isChapterCached(int bookId, int chapterId) {
		return getCacheFile(bookId, chapterId).exists();
	}

	/**
	 * 获取章节内容, from the cache or the server; the listener is called on the main thread.
	 */
	public void getChapterContent(final int bookId, final ModelOnlineChapter chapter, final OnChapterContentListener listener) {
		// A null result is taken as a miss; any other value, even an empty one, is returned as the
		// chapter text.
		String cached = readCache(bookId, chapter.getId());
		if (cached != null) {
			// On a hit the listener is called before this method returns, on the caller's thread.
			listener.onContent(chapter, cached);
			return;
		}
		HttpGetChapterContent.runTask(bookId, chapter.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				// The text is written before the listener runs, so isChapterCached already answers
				// true inside onContent.
				writeCache(bookId, chapter.getId(), result);
				listener.onContent(chapter, result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				// The server's failure message (for an unbought paid chapter, for instance) is
				// passed on unchanged.
				listener.onFailed(chapter, failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				listener.onFailed(chapter, "获取章节内容失败,请检查网络");
			}
		});
	}

	private String readCache(int bookId, int chapterId) {
		return FileUtil.readFile(getCacheFile(bookId, chapterId).getPath());
	}

	private void writeCache(int bookId, int chapterId, String content) {
		File file = getCacheFile(bookId, chapterId);
		try {
			FileUtil.writeToFile(file.getPath(), content, false, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed so that isChapterCached does not report the chapter
			// as cached.
			file.delete();
		}
	}

	/**
	 * 获取章节内容的请求
	 */
	public static class HttpGetChapterContent extends HttpRequestBaseTask<String> {

		public static void runTask(int bookId, int chapterId, OnHttpRequestListener<String> listener) {
			HttpGetChapterContent task = new HttpGetChapterContent();
			task.getUrlParameters().put("bookId", bookId + "");
			task.getUrlParameters().put("chapterId", chapterId + "");
			task.getUrlParameters().put("clientId", MethodsUtil.getDeviceID());
			// Without a signed-in user only clientId identifies the request.
			if (AccountManager.getInstance().getUserInfo() != null) {
				task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
			}
			task.setBackgroundRequest(true);
			task.setListener(listener);
			task.executeMyExecutor();
		}

		@Override
		protected String getUrl() {
			return ConstantsUtil.URL_BASE + "/BestNovel/getChapterContent.php";
		}

		@Override
		protected void parseJson(JSONObject jsonObject) throws JSONException {
			// A reply without "value" throws JSONException here, and no success is reported.
			String content = jsonObject.getString("value");
			if (mListener != null) {
				mListener.responseSuccess(content, this);
			}
		}

		@Override
		public String getStringEntryPostData() {
			// No string body is supplied; the request carries only the URL parameters set in
			// runTask.
			return null;
		}
	}
}
