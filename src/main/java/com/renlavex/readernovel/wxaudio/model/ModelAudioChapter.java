/*
 * A chapter (episode) of an audio book (decoded by Gson). duration is in seconds, price in coins;
 * audioUrl is "" until the chapter is free or bought.
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;

public class ModelAudioChapter implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private long createTime;
	private int playCount;
	private int duration;
	private int price;
	private String audioUrl = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getDuration() {
		return duration;
	}

	public int getPrice() {
		return price;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
}
