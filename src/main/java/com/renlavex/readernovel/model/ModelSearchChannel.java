/*
 * A group of search keywords on the search page (历史搜索, 热门搜索, 人气好书, 热门标签). label marks
 * a group of tags rather than search words.
 */
package com.renlavex.readernovel.model;

import java.util.List;

public class ModelSearchChannel {
	private String title;
	private List<String> keys;
	private boolean label;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<String> getKeys() {
		return keys;
	}

	public void setKeys(List<String> keys) {
		this.keys = keys;
	}

	public boolean isLabel() {
		return label;
	}

	public void setLabel(boolean label) {
		this.label = label;
	}
}
