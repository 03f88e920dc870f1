/*
 * A bookmark (type 0) or a reading-history entry (type 1) of a local text book, stored in table
 * bookMark (BookMarkDao): where it is (byte offset), a few words of the text there, and when.
 */
package com.renlavex.readernovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "bookMark")
public class ModelBookMark implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "id")
	private int id;
	@Column(name = "bookId")
	private int bookId;
	@Column(name = "type")
	private int type;// 0书签,1阅读历史
	@Column(name = "startPos")
	private int startPos;// 在文件中的字节位置
	@Column(name = "content")
	private String content;// 该位置的开头文字
	@Column(name = "time")
	private long time;

	public int getId() {
		return id;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
