/*
 * A reply to a book comment (HttpGetCommentReplyList / HttpGetCommentReplyConversation), decoded by
 * Gson. replyFloor is the floor it answers, 0 for the comment itself; nickName is who wrote it.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

public class ModelCommentReply implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int floor;
	private int replyFloor;
	private String content;
	private long publishTime;
	private String nickName;

	public int getId() {
		return id;
	}

	public int getFloor() {
		return floor;
	}

	public int getReplyFloor() {
		return replyFloor;
	}

	public String getContent() {
		return content;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public String getNickName() {
		return nickName;
	}
}
