/*
 * Another user as listed in player lists (extra "player" of ActivityPlayerHomePage).
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

/**
 * Serializable, so it can be passed in an Intent. id is the only field with a setter, and the
 * others can only be read.
 */
public class ModelPlayer implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String nickName;
	private String headerUrl;
	/**
	 * Only the value 0 is labelled here.
	 */
	private int sex;// 0男
	private String userCity;
	private String signature;
	private boolean vip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public int getSex() {
		return sex;
	}

	public String getUserCity() {
		return userCity;
	}

	public String getSignature() {
		return signature;
	}

	public boolean isVip() {
		return vip;
	}
}
