/*
 * A reply another user sent (extra "message" of ActivityReplyMessage). type: 0 书评, 1 书评回复,
 * 2 动态回复, 3 圈子动态回复; sourceContent is what was replied to.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

/**
 * This class has getters only, so callers can read its values but cannot change them.
 */
public class ModelMessagePrivate implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	/**
	 * Holds one of the four reply kinds listed above, and sourceContent holds the text of that
	 * kind.
	 */
	private int type;
	private String sourceContent;
	private String content;
	private int fromUserId;
	private String headUrl;
	private String nickName;
	/**
	 * The remaining user fields, like this one, are read only through their getters.
	 */
	private int userSex;// 0男,1女
	private String userCity;
	/**
	 * This is an int, while the VIP flag below is a boolean.
	 */
	private int userIsSigned;
	private boolean userIsVip;
	private long createTime;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getSourceContent() {
		return sourceContent;
	}

	public String getContent() {
		return content;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public int getUserSex() {
		return userSex;
	}

	public String getUserCity() {
		return userCity;
	}

	public int getUserIsSigned() {
		return userIsSigned;
	}

	public boolean isUserIsVip() {
		return userIsVip;
	}

	public long getCreateTime() {
		return createTime;
	}
}
