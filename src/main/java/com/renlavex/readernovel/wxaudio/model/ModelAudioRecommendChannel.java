/*
 * A channel (row) of the audio store home page (decoded by Gson): a titled grid of audio books
 * with "更多" (hasMore) and "换一换" (change).
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;
import java.util.List;

public class ModelAudioRecommendChannel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private List<ModelAudioBook> books;
	private boolean hasMore;
	private boolean change;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public List<ModelAudioBook> getBooks() {
		return books;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public boolean isChange() {
		return change;
	}
}
