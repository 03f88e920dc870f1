/*
 * One daily check-in (HttpGetCheckInHistory, decoded by Gson): the coins it gave and when.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelCheckInHistory implements Serializable {
	private static final long serialVersionUID = 1L;
	private int coin;// 领取的阅币
	private long time;

	public int getCoin() {
		return coin;
	}

	public long getTime() {
		return time;
	}
}
