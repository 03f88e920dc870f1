/*
 * A text file to read aloud (NovelPreviewMananger.startReadBook): its name and local path.
 */
package com.renlavex.wxreader.model;

import java.io.Serializable;

public class ModelTxtBook implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bookName;
	private String downloadPath;// 本地文件路径

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}
}
