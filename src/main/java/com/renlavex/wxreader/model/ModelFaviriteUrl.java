/*
 * A cloud favourite (HttpGetUserFavoriteUrls / HttpGetUserOpenUrls, decoded by Gson; extras
 * "favoriteUrl" and result "object"): a link (type 0) or a text (type 1, in content).
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelFaviriteUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String url;
	private String tags;
	private int type;// 0网址,1文字
	private String content;// 文字收藏的内容
	private int open;// 1公开
	private int praiseCount;
	private int readCount;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public int getOpen() {
		return open;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	public int getReadCount() {
		return readCount;
	}
}
