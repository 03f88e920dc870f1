/*
 * A chapter of an online book's table of contents (decoded by Gson; extra "chapter"). The list is
 * kept per book in table onlineChapter (OnlineBookChapterDao), which fills in bookId; localId is
 * that table's own key (chapter ids need not be unique across books) and keeps the list order.
 */
package com.renlavex.readernovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "onlineChapter")
public class ModelOnlineChapter implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "localId")
	private int localId;
	@Column(name = "id")
	private int id;// 章节id
	@Column(name = "bookId")
	private int bookId;
	@Column(name = "title")
	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
