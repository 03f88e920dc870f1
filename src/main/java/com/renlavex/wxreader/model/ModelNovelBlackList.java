/*
 * A blocked user in the comment blacklist: nickname (null when not signed in) and device id.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelNovelBlackList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String nickName;
	private String deviceId;

	public String getNickName() {
		return nickName;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
