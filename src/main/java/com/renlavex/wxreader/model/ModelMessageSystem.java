/*
 * A system message (extra "message" of ActivityMessageSystemDetail); type 1 = HTML content.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

/**
 * Getters only. A reader should check getType before showing content, since a type of 1 means the
 * content is HTML.
 */
public class ModelMessageSystem implements Serializable {
	private static final long serialVersionUID = 1L;
	private int type;
	private String title;
	private String content;
	private long createTime;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getCreateTime() {
		return createTime;
	}
}
