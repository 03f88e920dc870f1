/*
 * One read-aloud record (table readRecord, see DBHelper / ReadRecordDao): a text or URL that was
 * read (wait 0, history) or queued to be read (wait 1). Passed in Intents as "record".
 */
package com.renlavex.wxreader.model;

import com.tgb.lk.ahibernate.annotation.Column;
import com.tgb.lk.ahibernate.annotation.Id;
import com.tgb.lk.ahibernate.annotation.Table;

import java.io.Serializable;

@Table(name = "readRecord")
public class ModelReadRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	@Id
	@Column(name = "id")
	private int id;
	@Column(name = "time")
	private long time;// 记录时间
	@Column(name = "content")
	private String content;// 全部内容
	@Column(name = "shortContent")
	private String shortContent;// 列表显示的开头部分
	@Column(name = "type")
	private int type;// 0文字,1网址
	@Column(name = "wait")
	private int wait;// 0历史记录,1待读队列
	@Column(name = "url")
	private String url;// 原始网址
	@Column(name = "tags")
	private String tags;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getShortContent() {
		return shortContent;
	}

	public void setShortContent(String shortContent) {
		this.shortContent = shortContent;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getWait() {
		return wait;
	}

	public void setWait(int wait) {
		this.wait = wait;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
