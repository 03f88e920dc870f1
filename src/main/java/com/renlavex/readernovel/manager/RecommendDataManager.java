/*
 * Takes, per book and recommend position (a channel title or "横推"/"完结横推" for banners), how
 * often a recommended book was shown, clicked, opened for reading and collected. No upload path
 * exists in this app and nothing reads the counts, so none are kept.
 */
package com.renlavex.readernovel.manager;

import com.renlavex.readernovel.model.ModelRecommendChannel;

public class RecommendDataManager {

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

	public void addRecommendData(int bookId, String pos, int click, int read, int collect) {
	}

	public void addRecommendDataShow(int bookId, String pos) {
	}

}
