/*
 * A saved draft of a topic post (table topicDraft, see DBHelper / TopicDraftDao).
 */
package com.renlavex.wxreader.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

/**
 * Maps this class to the topicDraft table, with each field annotated as a column.
 */
@Table(name = "topicDraft")
public class ModelTopicDraft implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * id is the key column that tells one draft row from another.
	 */
	@Id
	@Column(name = "id")
	private int id;
	/**
	 * The draft text, stored as a single string.
	 */
	@Column(name = "content")
	private String content;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
