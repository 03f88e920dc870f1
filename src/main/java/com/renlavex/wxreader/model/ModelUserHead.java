/*
 * One head image the user uploaded (HttpGetUserHeads, decoded by Gson).
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelUserHead implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String imageUrl;

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
