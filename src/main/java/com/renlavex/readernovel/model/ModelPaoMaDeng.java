/*
 * A banner (跑马灯) entry of a store home page (decoded by Gson): its image and the book it opens.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

public class ModelPaoMaDeng implements Serializable {
	private static final long serialVersionUID = 1L;
	private String imageUrl;
	private ModelBook book;

	public String getImageUrl() {
		return imageUrl;
	}

	public ModelBook getBook() {
		return book;
	}
}
