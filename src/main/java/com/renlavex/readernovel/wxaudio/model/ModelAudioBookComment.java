/*
 * A listener's comment on an audio book (decoded by Gson). score is out of 5.
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;

public class ModelAudioBookComment implements Serializable {
	private static final long serialVersionUID = 1L;
	private String comment;
	private long publishTime;
	private int score;
	private String device;
	private int praiseCount;
	private int replyCount;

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

	public int getReplyCount() {
		return replyCount;
	}
}
