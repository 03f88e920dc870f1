/*
 * The download numbers of one audio book, filled by DownloadManager.getBookFileCount: how many of
 * its chapters are queued in all and how many are finished.
 */
package com.renlavex.readernovel.wxaudio.download;

public class ModelDownloadBookFileCount {
	private int totalCount;
	private int finishCount;

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setFinishCount(int finishCount) {
		this.finishCount = finishCount;
	}
}
