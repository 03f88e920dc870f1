/*
 * One membership purchase (HttpGetRechargeHistory / HttpGetBuyYVipHistory / HttpGetBuyTVipHistory,
 * decoded by Gson): how many months were bought, the price in yuan and when.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelRechargeHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	private int month;// 购买的月数
	private double price;// 元
	private long time;

	public int getMonth() {
		return month;
	}

	public double getPrice() {
		return price;
	}

	public long getTime() {
		return time;
	}
}
