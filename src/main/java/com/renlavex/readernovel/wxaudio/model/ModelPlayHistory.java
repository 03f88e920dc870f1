/*
 * Persistent record of where listening stopped in one audiobook, mapped by the ahibernate
 * annotations onto the table playHistory with one column per field. Together the fields describe a
 * resume point: which chapter (id, URL, title and order number), the position inside that chapter,
 * and a timestamp of the last play. The class holds no logic, and each accessor only reads or
 * writes its own field.
 */
package com.renlavex.readernovel.wxaudio.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "playHistory")
public class ModelPlayHistory implements Serializable{
	@Id
	@Column(name = "id")
	private int id;
	/*************播有声书字段**************/
	@Column(name = "bookId")
	private int bookId;//书ID
	@Column(name = "lastPlayChapterUrl")
	private String lastPlayChapterUrl;//最后播放的音频文件地址/章节播放url
	@Column(name = "lastPlayChapterId")
	private int lastPlayChapterId;//最后播放的音频文件Id
	/**
	 * Kept as a long so it matches the long positions that AudioPlayer reports and accepts for
	 * seeking.
	 */
	@Column(name = "lastPlayPos")
	private long lastPlayPos;//最后播放的音频文件播放位置
	@Column(name = "lastPlayChapterTitle")
	private String lastPlayChapterTitle;//最后章节标题
	@Column(name = "lastPlayChapterOrderId")
	private int lastPlayChapterOrderId;//最后章节编号
	@Column(name = "lastPlayTime")
	private long lastPlayTime;//最后章节播放时间戳

	public int getBookId() {
		return bookId;
	}
	public void setBookId(int bookId) {
		this.bookId = bookId;
	}
	/**************播有声书字段结束***********/
	public String getLastPlayChapterUrl() {
		return lastPlayChapterUrl;
	}
	public void setLastPlayChapterUrl(String lastPlayChapterUrl) {
		this.lastPlayChapterUrl = lastPlayChapterUrl;
	}
	public int getLastPlayChapterId() {
		return lastPlayChapterId;
	}
	public void setLastPlayChapterId(int lastPlayChapterId) {
		this.lastPlayChapterId = lastPlayChapterId;
	}
	public long getLastPlayPos() {
		return lastPlayPos;
	}
	public void setLastPlayPos(long lastPlayPos) {
		this.lastPlayPos = lastPlayPos;
	}
	public String getLastPlayChapterTitle() {
		return lastPlayChapterTitle;
	}
	public void setLastPlayChapterTitle(String lastPlayChapterTitle) {
		this.lastPlayChapterTitle = lastPlayChapterTitle;
	}
	public int getLastPlayChapterOrderId() {
		return lastPlayChapterOrderId;
	}
	public void setLastPlayChapterOrderId(int lastPlayChapterOrderId) {
		this.lastPlayChapterOrderId = lastPlayChapterOrderId;
	}
	public long getLastPlayTime() {
		return lastPlayTime;
	}
	public void setLastPlayTime(long lastPlayTime) {
		this.lastPlayTime = lastPlayTime;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
