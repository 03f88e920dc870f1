/*
 * An audio book (decoded by Gson from the server, field names = JSON keys; extra "book").
 * avScore is out of 5; vipFree 1 = free for VIP members, 2 = paid; txtBookId > 0 is the text
 * book it is read from.
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;

/**
 * Besides coming from the server, whole instances are written into DownloadManager's
 * downloads.json through Gson. Renaming a field therefore loses that value for books already
 * saved.
 */
public class ModelAudioBook implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * DownloadManager keys its book map by this id and copies it into each queued file's bookId;
	 * AudioPlayerManager sends it to the server and stores it in the play history.
	 */
	private int id;
	/**
	 * Copied into ModelDownloadFile.bookName when queued. When a local file is played, it also
	 * becomes the title of the one-chapter book.
	 */
	private String name;
	private String author;
	private String anchor;// 主播
	private String coverImage;
	private String overView;// 简介
	private String typeName;
	private int chapterCount;
	private int end;// 1完本
	/**
	 * updateTime, vipFree and txtBookId have getters but no setters here, so only decoding fills
	 * them.
	 */
	private long updateTime;
	private float avScore;
	private int vipFree;
	private int txtBookId;
	/**
	 * Has a setter but no getter in this class.
	 */
	private String lastChapterTitle;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public String getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	public String getOverView() {
		return overView;
	}

	public void setOverView(String overView) {
		this.overView = overView;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public float getAvScore() {
		return avScore;
	}

	public void setAvScore(float avScore) {
		this.avScore = avScore;
	}

	public int getVipFree() {
		return vipFree;
	}

	public int getTxtBookId() {
		return txtBookId;
	}

	public void setLastChapterTitle(String lastChapterTitle) {
		this.lastChapterTitle = lastChapterTitle;
	}
}
