/*
 * Holds the text being read aloud (a ModelTxtBook whose file is GBK text), cut into sentences, and
 * the sentence being read. NovelPreviewPlayerEngineManager speaks them in turn; when the text ends,
 * the oldest record of the read queue is read next.
 */
package com.renlavex.wxreader.manager;

import android.content.Context;
import android.content.Intent;

import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.model.ModelTxtBook;
import com.renlavex.wxreader.service.ListenService;
import com.renlavex.wxreader.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class NovelPreviewMananger {

	/** Longest piece handed to the engine at once; longer sentences are cut. */
	private static final int MAX_SENTENCE_LENGTH = 300;

	private static NovelPreviewMananger instance;

	public static NovelPreviewMananger getInstance() {
		if (instance == null) {
			synchronized (NovelPreviewMananger.class) {
				if (instance == null) {
					instance = new NovelPreviewMananger();
				}
			}
		}
		return instance;
	}

	private ModelTxtBook book;
	private final List<String> sentences = new ArrayList<String>();
	private int sentenceIndex;

	private NovelPreviewMananger() {
	}

	/** The text being read, or null when nothing has been read yet. */
	public ModelTxtBook getBook() {
		return book;
	}

	/**
	 * Loads the book's file and reads it aloud from the character offset startPosition.
	 *
	 * @param isPause true only loads the text; resumeSpeak starts it
	 */
	public void startReadBook(ModelTxtBook book, int startPosition, boolean isPause) {
		NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);

		this.book = book;
		sentences.clear();
		sentenceIndex = 0;
		String text = readText(book.getDownloadPath());
		if (startPosition > 0 && startPosition < text.length()) {
			text = text.substring(startPosition);
		}
		splitSentences(text);

		// The service keeps the background music going while the app is in the background.
		if (ListenService.mInstance == null) {
			try {
				MyApp.mInstance.startService(new Intent(MyApp.mInstance, ListenService.class));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!isPause) {
			NovelPreviewPlayerEngineManager.getInstance().startSpeak();
		}
	}

	/** Writes text to the preview temp file (GBK, as the input screens do) and reads it aloud. */
	public void startReadText(String bookName, String text) {
		String path = MyApp.mInstance.getDir("readingChapterContent", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "novelPreviewTemp.txt";
		try {
			FileUtil.writeToFile(path, text, false, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ModelTxtBook book = new ModelTxtBook();
		book.setBookName(bookName);
		book.setDownloadPath(path);

		NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
		startReadBook(book, 0, false);
	}

	/** The sentence to speak now, or null at the end of the text. */
	public String getCurrentSentence() {
		if (sentenceIndex < sentences.size()) {
			return sentences.get(sentenceIndex);
		}
		return null;
	}

	public void moveToNextSentence() {
		sentenceIndex++;
	}

	/**
	 * Called when a text has been read to its end: takes the oldest queued record out of the queue
	 * and reads it (a link is fetched first).
	 */
	public void readNextWaitRecord() {
		List<ModelReadRecord> waits = ReadRecordDao.getInstance().getWaitArray();
		if (waits == null || waits.size() == 0) {
			StateNotifyManager.getInstance().showNotifyDialog("朗读完毕");
			return;
		}

		ModelReadRecord record = waits.get(0);
		if (record.getType() == 1) {
			LoadUrlContentManager.getInstance().loadUrl(record);
			return;
		}

		record.setContent(ReadRecordDao.getInstance().getRecord(record.getId()));
		record.setWait(0);
		record.setTime(System.currentTimeMillis());
		ReadRecordDao.getInstance().update(record);
		if (GlobalManager.getInstance().getReadWaitListener() != null) {
			GlobalManager.getInstance().getReadWaitListener().onChanged();
		}

		startReadText("文字朗读助手", record.getContent() == null ? "" : record.getContent());
		StateNotifyManager.getInstance().showNotifyDialog("开始朗读队列中的下一条内容");
	}

	private String readText(String path) {
		StringBuilder sb = new StringBuilder();
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(path), "GBK");
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) > 0) {
				sb.append(buffer, 0, n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/** Cuts after sentence-ending marks and line breaks; blank pieces are dropped. */
	private void splitSentences(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			sb.append(c);
			boolean end = "。！？!?；;\n".indexOf(c) >= 0 || sb.length() >= MAX_SENTENCE_LENGTH;
			if (end || i == text.length() - 1) {
				String sentence = sb.toString().trim();
				if (sentence.length() > 0) {
					sentences.add(sentence);
				}
				sb.setLength(0);
			}
		}
	}
}
