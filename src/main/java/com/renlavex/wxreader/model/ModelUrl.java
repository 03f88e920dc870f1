/*
 * A public link in "大家都在听" (HttpGetUrls, decoded by Gson).
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

/**
 * Getters only, so callers can read a link's title, url, tags and count but cannot change them.
 */
public class ModelUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String url;
	private String tags;
	private int readCount;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getTags() {
		return tags;
	}

	public int getReadCount() {
		return readCount;
	}
}
