/*
 * A book in a book list (decoded by Gson): the entry id (booklistBookId) and the book, which may
 * be null.
 */
package com.renlavex.readernovel.txtbl;

import com.renlavex.readernovel.model.ModelBook;

import java.io.Serializable;

public class ModelBLBook implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// booklistBookId
	private ModelBook book;

	public int getId() {
		return id;
	}

	public ModelBook getBook() {
		return book;
	}
}
