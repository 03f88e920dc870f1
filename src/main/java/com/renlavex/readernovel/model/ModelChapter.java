/*
 * A chapter (or a search hit) of a local text book: its title and its byte offset in the file.
 * Chapters found by the chapter analysis are stored in table chapter (ChapterDao). Passed back in
 * Intents as "chapter".
 */
package com.renlavex.readernovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "chapter")
public class ModelChapter implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "id")
	private int id;
	@Column(name = "bookId")
	private int bookId;
	@Column(name = "chapterName")
	private String chapterName;
	@Column(name = "startPos")
	private int startPos;// 在文件中的字节位置

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public int getStartPos() {
		return startPos;
	}

	public void setStartPos(int startPos) {
		this.startPos = startPos;
	}
}
