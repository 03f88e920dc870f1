/*
 * One coin purchase (HttpGetBuyCoinHistory, decoded by Gson): coins bought, the price paid in
 * yuan and when.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelBuyCoinHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	private int coin;
	private double price;// 元
	private long time;

	public int getCoin() {
		return coin;
	}

	public double getPrice() {
		return price;
	}

	public long getTime() {
		return time;
	}
}
