/*
 * A chapter bought with coins (decoded by Gson; text and audio books): title, purchase time as
 * text and price in coins.
 */
package com.renlavex.readernovel.model;

import java.io.Serializable;

public class ModelPurchasedChapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int chapterId;
	private String title;
	private String time;// 购买时间
	private int price;// 阅币

	public int getChapterId() {
		return chapterId;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public int getPrice() {
		return price;
	}
}
