/*
 * One audio chapter in the download queue (made and updated by DownloadManager). downloadState:
 * 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed (failedMessage), 5 preparing; sizes
 * are in bytes.
 */
package com.renlavex.readernovel.wxaudio.model;

import java.io.Serializable;

/**
 * Saved and restored through Gson in DownloadManager's downloads.json, with every field, the
 * nested chapter included.
 */
public class ModelDownloadFile implements Serializable {
	private static final long serialVersionUID = 1L;
	private int bookId;
	private String bookName;
	/**
	 * DownloadManager finds queued files by this id alone.
	 */
	private int chapterId;
	private String title;// 章节标题
	/**
	 * Kept for its audioUrl, which DownloadManager fetches from the server before downloading and
	 * then persists.
	 */
	private ModelAudioChapter chapter;
	private int downloadState;
	/**
	 * Set from long byte counts by casting. When the server sends no length, fileSize holds the
	 * bytes received so far.
	 */
	private int downloadedSize;
	private int fileSize;
	/**
	 * Reset to "" when a download is restarted. After a failure it holds the server's message or
	 * the exception's, such as "HTTP 404".
	 */
	private String failedMessage;

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public int getChapterId() {
		return chapterId;
	}

	public void setChapterId(int chapterId) {
		this.chapterId = chapterId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ModelAudioChapter getChapter() {
		return chapter;
	}

	public void setChapter(ModelAudioChapter chapter) {
		this.chapter = chapter;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFailedMessage() {
		return failedMessage;
	}

	public void setFailedMessage(String failedMessage) {
		this.failedMessage = failedMessage;
	}
}
