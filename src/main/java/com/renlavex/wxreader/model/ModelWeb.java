/*
 * A web page to show (extra "web" of ActivityYinSiWx / ActivityWeb; also the rows of the server's
 * web list, HttpGetWebList).
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelWeb implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String url;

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
}
