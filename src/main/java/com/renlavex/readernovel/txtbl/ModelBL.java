/*
 * A book list (书单) (decoded by Gson; extra "bl"): its id, title, description and
 * some of its books.
 */
package com.renlavex.readernovel.txtbl;

import java.io.Serializable;
import java.util.List;

public class ModelBL implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// 书单id (blId)
	private String title;
	private String description;
	private List<ModelBLBook> books;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public List<ModelBLBook> getBooks() {
		return books;
	}
}
