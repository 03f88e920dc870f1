/*
 * A book category (decoded by Gson; extra "cate") with its sub-categories.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;
import java.util.List;

public class ModelBookType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private List<ModelBookType> subTypes;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<ModelBookType> getSubTypes() {
		return subTypes;
	}
}
