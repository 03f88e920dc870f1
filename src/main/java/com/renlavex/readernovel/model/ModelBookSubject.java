/*
 * A featured subject (专题) (decoded by Gson; extra "subject"): a titled, illustrated book list.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

public class ModelBookSubject implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String imageUrl;
	private String description;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}
}
