/*
 * Queue that caches an online book's chapters for reading offline. Chapters are fetched one at a
 * time through OnlineReadContentManager, which keeps each text; chapters already cached or already
 * queued are skipped, and a chapter the server refuses (e.g. a paid one not bought) is passed over.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelOnlineChapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BookCacheManager implements OnlineReadContentManager.OnChapterContentListener {

	private static BookCacheManager instance;

	public static BookCacheManager getInstance() {
		if (instance == null) {
			synchronized (BookCacheManager.class) {
				if (instance == null) {
					instance = new BookCacheManager();
				}
			}
		}
		return instance;
	}

	private static class CacheTask {
		int bookId;
		ModelOnlineChapter chapter;
	}

	private LinkedList<CacheTask> mTasks = new LinkedList<>();
	private Set<String> mQueuedKeys = new HashSet<>();
	private CacheTask mCurTask;

	/**
	 * 添加章节到缓存队列
	 */
	public void addChapterToCache(ModelBook book, List<ModelOnlineChapter> chapters) {
		for (ModelOnlineChapter chapter : new ArrayList<>(chapters)) {
			String key = book.getBookId() + "#" + chapter.getId();
			if (mQueuedKeys.contains(key)
					|| OnlineReadContentManager.getInstance().isChapterCached(book.getBookId(), chapter.getId())) {
				continue;
			}
			CacheTask task = new CacheTask();
			task.bookId = book.getBookId();
			task.chapter = chapter;
			mTasks.add(task);
			mQueuedKeys.add(key);
		}
		if (mCurTask == null) {
			next();
		}
	}

	private void next() {
		mCurTask = mTasks.poll();
		if (mCurTask == null) {
			return;
		}
		OnlineReadContentManager.getInstance().getChapterContent(mCurTask.bookId, mCurTask.chapter, this);
	}

	private void done() {
		if (mCurTask != null) {
			mQueuedKeys.remove(mCurTask.bookId + "#" + mCurTask.chapter.getId());
		}
		next();
	}

	@Override
	public void onContent(ModelOnlineChapter chapter, String content) {
		done();
	}

	@Override
	public void onFailed(ModelOnlineChapter chapter, String message) {
		done();
	}
}
