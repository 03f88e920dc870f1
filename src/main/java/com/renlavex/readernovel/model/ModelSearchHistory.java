/*
 * A keyword the user searched for, stored in table searchHistory (SearchHistoryDao).
 */
package com.renlavex.readernovel.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "searchHistory")
public class ModelSearchHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Table key with no accessor declared here; keyword is the only field this class exposes.
	 */
	@Id
	@Column(name = "id")
	private int id;
	/**
	 * Stored exactly as set; this class does no trimming or de-duplication of keywords.
	 */
	@Column(name = "keyword")
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
}
