/*
 * One play of an audio chapter, kept in table playCount (PlayCountDao) until HttpAddPlayCount has
 * sent it (as JSON); upload 1 = sent.
 */
package com.renlavex.readernovel.wxaudio.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "playCount")
public class ModelPlayCount implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "id")
	private int id;
	@Column(name = "bookId")
	private int bookId;
	@Column(name = "chapterId")
	private int chapterId;
	@Column(name = "playTime")
	private long playTime;
	@Column(name = "upload")
	private int upload;

	public int getId() {
		return id;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}
}
