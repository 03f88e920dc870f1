/*
 * The signed-in user (AccountManager; server replies of HttpGetCoinCount / HttpGetMyInfo, decoded
 * by Gson; extra "userInfo"). coin is the 阅币 balance; the VIP dates are "" when never bought.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;
import java.text.DecimalFormat;

public class ModelUserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;// 用户id
	private String openId;
	private String nickName;
	private String yuetingNumber;// 阅听号
	private String signature;
	private String headerUrl;
	private int sex;// 0男,1女
	private String qqId = "";// QQ登录的id
	private String weiXinId = "";// 微信登录的id
	private String qq;
	private String weixin;
	private String weibo;
	private String phoneNum;
	private double coin;// 阅币余额
	private String yVipExpireDate;// 读书会员到期日期
	private String tVipExpireDate;// 听书会员到期日期

	public int getId() {
		return id;
	}

	public String getOpenId() {
		return openId;
	}

	public String getNickName() {
		return nickName;
	}

	public String getYuetingNumber() {
		return yuetingNumber;
	}

	public String getSignature() {
		return signature;
	}

	public String getHeaderUrl() {
		return headerUrl;
	}

	public void setHeaderUrl(String headerUrl) {
		this.headerUrl = headerUrl;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getQqId() {
		return qqId;
	}

	public String getWeiXinId() {
		return weiXinId;
	}

	public String getQq() {
		return qq;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setCoin(double coin) {
		this.coin = coin;
	}

	/** The balance as shown, without trailing zeros: 12.0 gives "12", 3.5 gives "3.5". */
	public String getCoinStr() {
		return new DecimalFormat("0.##").format(coin);
	}

	public String getyVipExpireDate() {
		return yVipExpireDate;
	}

	public void setyVipExpireDate(String yVipExpireDate) {
		this.yVipExpireDate = yVipExpireDate;
	}

	public String gettVipExpireDate() {
		return tVipExpireDate;
	}

	public void settVipExpireDate(String tVipExpireDate) {
		this.tVipExpireDate = tVipExpireDate;
	}
}
