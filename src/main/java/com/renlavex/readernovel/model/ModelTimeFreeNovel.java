/*
 * A book that is free to read for a time (decoded by Gson): the book and the dates as the server
 * writes them.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

public class ModelTimeFreeNovel implements Serializable {
	private static final long serialVersionUID = 1L;
	private ModelBook novel;
	private String startDate;
	private String endDate;

	public ModelBook getNovel() {
		return novel;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getEndDate() {
		return endDate;
	}
}
