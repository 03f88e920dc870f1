/*
 * A channel (row) of a store home page (decoded by Gson): a titled list of books with "更多" and
 * "换一换" options. channelType is sent back when the books are changed.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;
import java.util.List;

public class ModelRecommendChannel implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private int channelType;
	private List<ModelBook> books;
	private boolean hasMore;// 显示"更多"
	private boolean rightMore;// "更多"显示在标题右边
	private boolean hideTitle;
	private boolean singleRow;// 单行横向显示
	private String change;// "1"显示"换一换"

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getChannelType() {
		return channelType;
	}

	public List<ModelBook> getBooks() {
		return books;
	}

	public void setBooks(List<ModelBook> books) {
		this.books = books;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isRightMore() {
		return rightMore;
	}

	public boolean isHideTitle() {
		return hideTitle;
	}

	public boolean isSingleRow() {
		return singleRow;
	}

	public String getChange() {
		return change;
	}
}
