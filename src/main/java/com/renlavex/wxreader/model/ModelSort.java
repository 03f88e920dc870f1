/*
 * An ad candidate in a bidding round (jj ad managers): the ad network code, its price and a
 * correction added to the price.
 */
package com.renlavex.wxreader.model;

public class ModelSort {
	private int adUnion;// 广告联盟编号
	private int price;
	private int cPrice;// 价格修正值

	public int getAdUnion() {
		return adUnion;
	}

	public void setAdUnion(int adUnion) {
		this.adUnion = adUnion;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public int getCPrice() {
		return cPrice;
	}

	public void setCPrice(int cPrice) {
		this.cPrice = cPrice;
	}
}
