/*
 * A reader's comment on a book (decoded by Gson; extra "comment"). score is out of 5.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

/**
 * Gson fills every field by its JSON name; praiseCount is the only one with a setter, so every
 * other value stays as the server sent it.
 */
public class ModelBookComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String comment;
	private long publishTime;
	private int score;
	private String device;// 发表者的手机型号/昵称
	private int praiseCount;
	private int replyCount;

	public int getId() {
		return id;
	}

	public String getComment() {
		return comment;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public int getScore() {
		return score;
	}

	public String getDevice() {
		return device;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	/**
	 * Lets a comment that is already decoded show a changed praise count without decoding it
	 * again.
	 */
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getReplyCount() {
		return replyCount;
	}
}
