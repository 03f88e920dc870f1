/*
 * Counts, per book and recommend position (a channel title or "横推"/"完结横推" for banners), how
 * often a recommended book was shown, clicked, opened for reading and collected in this process.
 * No upload path exists in this app, so the counts stay in memory.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.model.ModelRecommendChannel;

import java.util.HashMap;
import java.util.Map;

public class RecommendDataManager {

	/** Counts for one book at one position: show, click, read, collect. */
	public static class RecommendData {
		public int show;
		public int click;
		public int read;
		public int collect;
	}

	private static RecommendDataManager instance;

	public static RecommendDataManager getInstance() {
		if (instance == null) {
			synchronized (RecommendDataManager.class) {
				if (instance == null) {
					instance = new RecommendDataManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 频道的推荐位, null when the channel has none.
	 */
	public static String getRecommendPos(ModelRecommendChannel channel) {
		if (channel == null || channel.getTitle() == null || channel.getTitle().length() == 0) {
			return null;
		}
		return channel.getTitle();
	}

	private Map<String, RecommendData> mDatas = new HashMap<>();

	private RecommendData get(int bookId, String pos) {
		String key = bookId + "#" + pos;
		RecommendData data = mDatas.get(key);
		if (data == null) {
			data = new RecommendData();
			mDatas.put(key, data);
		}
		return data;
	}

	public synchronized void addRecommendData(int bookId, String pos, int click, int read, int collect) {
		RecommendData data = get(bookId, pos);
		data.click += click;
		data.read += read;
		data.collect += collect;
	}

	public synchronized void addRecommendDataShow(int bookId, String pos) {
		get(bookId, pos).show++;
	}

}
