/*
 * A novel: a book of the online store (decoded by Gson from the server, field names = JSON keys),
 * a local text file (localBook, the default) or an audio book wrapped for the home page and the
 * shelf (isAudioBook 1). Shelf books are stored in table book (BookDao), keyed by bookId.
 * Passed in Intents as "book".
 */
package com.renlavex.readernovel.model;

import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "book")
public class ModelBook implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "bookId")
	private int bookId;// 书id;本地书为路径的hashCode
	@Column(name = "bookName")
	private String bookName;
	@Column(name = "author")
	private String author;
	@Column(name = "bookCover")
	private String bookCover;// 封面图片地址
	@Column(name = "allInfo")
	private String allInfo;// 简介
	@Column(name = "typeName")
	private String typeName;
	@Column(name = "tags")
	private String tags;// 逗号分隔
	@Column(name = "averageScore")
	private float averageScore;// 5分制
	@Column(name = "end")
	private int end;// 1完本
	@Column(name = "chapterCount")
	private int chapterCount;
	@Column(name = "ext")
	private String ext;// 附加说明,有声书为主播
	@Column(name = "isAudioBook")
	private int isAudioBook;// 1有声书
	@Column(name = "localBook")
	private boolean localBook = true;// 本地txt书;服务器返回的书都设为false
	@Column(name = "downloadPath")
	private String downloadPath;// 本地文件路径
	@Column(name = "percent")
	private String percent;// 阅读进度,如"0.00%"
	@Column(name = "lastReadTime")
	private long lastReadTime;
	@Column(name = "lastChapterName")
	private String lastChapterName;// 最新章节标题
	private int cuDay;// 连更天数
	private int muWord;// 月更字数
	private String rankingExt;// 排行榜附加说明

	public ModelBook() {
	}

	/** An audio book as a book of the home page / shelf; toAudioBook gives it back. */
	public ModelBook(ModelAudioBook audioBook) {
		bookId = audioBook.getId();
		bookName = audioBook.getName();
		author = audioBook.getAuthor();
		bookCover = audioBook.getCoverImage();
		allInfo = audioBook.getOverView();
		typeName = audioBook.getTypeName();
		averageScore = audioBook.getAvScore();
		end = audioBook.getEnd();
		chapterCount = audioBook.getChapterCount();
		ext = audioBook.getAnchor();
		isAudioBook = 1;
		localBook = false;
	}

	public ModelAudioBook toAudioBook() {
		ModelAudioBook audioBook = new ModelAudioBook();
		audioBook.setId(bookId);
		audioBook.setName(bookName);
		audioBook.setAuthor(author);
		audioBook.setCoverImage(bookCover);
		audioBook.setOverView(allInfo);
		audioBook.setTypeName(typeName);
		audioBook.setAvScore(averageScore);
		audioBook.setEnd(end);
		audioBook.setChapterCount(chapterCount);
		audioBook.setAnchor(ext);
		return audioBook;
	}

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

	public String getAuthor() {
		return author;
	}

	public String getBookCover() {
		return bookCover;
	}

	public String getAllInfo() {
		return allInfo;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getTags() {
		return tags;
	}

	public float getAverageScore() {
		return averageScore;
	}

	public int getEnd() {
		return end;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public String getExt() {
		return ext;
	}

	public int getIsAudioBook() {
		return isAudioBook;
	}

	public boolean isLocalBook() {
		return localBook;
	}

	public void setLocalBook(boolean localBook) {
		this.localBook = localBook;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public void setLastReadTime(long lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public String getLastChapterName() {
		return lastChapterName;
	}

	public void setLastChapterName(String lastChapterName) {
		this.lastChapterName = lastChapterName;
	}

	public int getCuDay() {
		return cuDay;
	}

	public int getMuWord() {
		return muWord;
	}

	public String getRankingExt() {
		return rankingExt;
	}
}
