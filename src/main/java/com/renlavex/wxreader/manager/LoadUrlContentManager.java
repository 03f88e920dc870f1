/*
 * Reads web pages aloud. loadUrl fetches a page on a worker thread, keeps its readable text (the
 * title first, without tags, scripts and styles), stores title and text on the read record and
 * hands the text to NovelPreviewMananger. loadWaitUrl does the fetch and store for a queued record
 * ahead of its turn, so the queue shows the page title and the text is ready when it is read.
 */
package com.renlavex.wxreader.manager;

import android.os.Handler;
import android.os.Looper;

import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadUrlContentManager {

	private static LoadUrlContentManager instance;

	public static LoadUrlContentManager getInstance() {
		if (instance == null) {
			synchronized (LoadUrlContentManager.class) {
				if (instance == null) {
					instance = new LoadUrlContentManager();
				}
			}
		}
		return instance;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private LoadUrlContentManager() {
	}

	/** Title and readable text of one page. */
	private static class PageContent {
		String title;
		String text;
	}

	private interface OnPageLoadedListener {
		void onLoaded(PageContent page, Exception e);
	}

	/** Reads the record's page aloud now; a queued record leaves the queue when reading starts. */
	public void loadUrl(final ModelReadRecord record) {
		findRecordId(record);

		// A queued link may already have been fetched by loadWaitUrl.
		String saved = record.getId() != 0 ? ReadRecordDao.getInstance().getRecord(record.getId()) : null;
		if (saved != null && saved.trim().length() > 0) {
			startRead(record, saved);
			return;
		}

		StateNotifyManager.getInstance().showNotifyDialog("正在获取网页内容...");
		loadPage(record.getUrl(), new OnPageLoadedListener() {
			@Override
			public void onLoaded(PageContent page, Exception e) {
				if (page == null) {
					StateNotifyManager.getInstance().showNotifyDialog("获取网页内容失败," + (e == null ? "网页中没有可朗读的文字" : e.getMessage()));
					return;
				}
				setPage(record, page);
				startRead(record, page.text);
			}
		});
	}

	/** Fetches a queued record's page and stores its title and text; nothing is read yet. */
	public void loadWaitUrl(final ModelReadRecord record) {
		findRecordId(record);
		loadPage(record.getUrl(), new OnPageLoadedListener() {
			@Override
			public void onLoaded(PageContent page, Exception e) {
				if (page == null || record.getId() == 0) {
					return;
				}
				List<ModelReadRecord> rows = ReadRecordDao.getInstance().find(new String[] { "wait" }, "id=?",
						new String[] { String.valueOf(record.getId()) }, null, null, null, "1");
				if (rows == null || rows.size() == 0 || rows.get(0).getWait() != 1) {
					return;
				}
				setPage(record, page);
				ReadRecordDao.getInstance().update(record);
				if (GlobalManager.getInstance().getReadWaitListener() != null) {
					GlobalManager.getInstance().getReadWaitListener().onChanged();
				}
			}
		});
	}

	private void setPage(ModelReadRecord record, PageContent page) {
		if (record.getShortContent() == null || record.getShortContent().length() == 0) {
			record.setShortContent(page.title.length() > 0 ? page.title : record.getUrl());
		}
		record.setContent(page.text);
	}

	private void startRead(ModelReadRecord record, String text) {
		boolean wasWaiting = record.getWait() == 1;
		record.setWait(0);
		record.setTime(System.currentTimeMillis());
		if (record.getId() != 0) {
			ReadRecordDao.getInstance().update(record);
		}
		if (wasWaiting && GlobalManager.getInstance().getReadWaitListener() != null) {
			GlobalManager.getInstance().getReadWaitListener().onChanged();
		}

		String name = record.getShortContent() != null && record.getShortContent().length() > 0 ? record.getShortContent() : "网页朗读";
		NovelPreviewMananger.getInstance().startReadText(name, text);
		StateNotifyManager.getInstance().showNotifyDialog(MethodsUtil.getStartSpeakPromptStr());
	}

	/**
	 * insertRecord does not hand back the new row's id, so a record saved just before is looked up
	 * by its link and queue flag (the newest such row).
	 */
	private void findRecordId(ModelReadRecord record) {
		if (record.getId() != 0 || record.getUrl() == null) {
			return;
		}
		List<ModelReadRecord> list = ReadRecordDao.getInstance().find(new String[] { "id" }, "url=? AND wait=?",
				new String[] { record.getUrl(), String.valueOf(record.getWait()) }, null, null, " id DESC ", "1");
		if (list != null && list.size() > 0) {
			record.setId(list.get(0).getId());
		}
	}

	private void loadPage(final String url, final OnPageLoadedListener listener) {
		new Thread() {
			@Override
			public void run() {
				PageContent page = null;
				Exception error = null;
				try {
					page = parseHtml(fetch(url));
					if (page.text.length() == 0) {
						page = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				final PageContent result = page;
				final Exception e = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onLoaded(result, e);
					}
				});
			}
		}.start();
	}

	/** Downloads the page, following up to five redirects, and decodes it with its charset. */
	private String fetch(String url) throws Exception {
		HttpURLConnection conn = null;
		for (int i = 0; i <= 5; i++) {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Mobile Safari/537.36");
			int code = conn.getResponseCode();
			if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
				url = new URL(new URL(url), conn.getHeaderField("Location")).toString();
				conn.disconnect();
				if (i == 5) {
					throw new Exception("HTTP " + code);
				}
				continue;
			}
			if (code >= 400) {
				conn.disconnect();
				throw new Exception("HTTP " + code);
			}
			break;
		}

		byte[] data;
		String contentType;
		try {
			InputStream in = conn.getInputStream();
			try {
				data = FileUtil.readAll(in);
			} finally {
				in.close();
			}
			contentType = conn.getContentType();
		} finally {
			conn.disconnect();
		}

		String charset = findCharset(contentType);
		if (charset == null) {
			String head = new String(data, 0, Math.min(data.length, 4096), "ISO-8859-1");
			charset = findCharset(head);
		}
		if (charset == null) {
			charset = "UTF-8";
		}
		try {
			return new String(data, charset);
		} catch (Exception e) {
			return new String(data, "UTF-8");
		}
	}

	private static String findCharset(String str) {
		if (str == null) {
			return null;
		}
		Matcher m = Pattern.compile("charset\\s*=\\s*[\"']?([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(str);
		return m.find() ? m.group(1) : null;
	}

	private static PageContent parseHtml(String html) {
		PageContent page = new PageContent();

		Matcher m = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		page.title = m.find() ? decodeEntities(m.group(1)).replaceAll("\\s+", " ").trim() : "";

		String body = html;
		m = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(html);
		if (m.find()) {
			body = m.group(1);
		}
		body = body.replaceAll("(?is)<!--.*?-->", "");
		body = body.replaceAll("(?is)<(script|style|noscript|head|title|select|textarea)[^>]*>.*?</\\1>", "");
		body = body.replaceAll("(?i)<br\\s*/?>", "\n");
		body = body.replaceAll("(?i)</?(p|div|h[1-6]|li|tr|section|article|blockquote|pre|table|ul|ol)(\\s[^>]*)?>", "\n");
		body = body.replaceAll("(?s)<[^>]*>", "");
		body = decodeEntities(body);

		StringBuilder sb = new StringBuilder();
		if (page.title.length() > 0) {
			sb.append(page.title).append('\n');
		}
		for (String line : body.split("\n")) {
			line = line.replaceAll("[ \\t\\x0B\\f\\r\\u00A0\\u3000]+", " ").trim();
			if (line.length() > 0 && !line.equals(page.title)) {
				sb.append(line).append('\n');
			}
		}
		// A page with nothing but a title has no text to read.
		page.text = sb.length() > page.title.length() + 1 ? sb.toString().trim() : "";
		return page;
	}

	private static String decodeEntities(String str) {
		Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String ch;
			try {
				int code = Integer.parseInt(m.group(2), m.group(1).length() > 0 ? 16 : 10);
				ch = new String(Character.toChars(code));
			} catch (Exception e) {
				ch = "";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(ch));
		}
		m.appendTail(sb);
		return sb.toString().replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'").replace("&ldquo;", "“").replace("&rdquo;", "”")
				.replace("&hellip;", "…").replace("&mdash;", "—").replace("&middot;", "·").replace("&amp;", "&");
	}
}
