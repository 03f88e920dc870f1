/*
 * Local store of each audiobook's chapter list (the last list fetched from the server), one Gson
 * JSON file per book in the app dir "audioChapters". getBookChapterDao(bookId) gives that book's
 * store; the player and the download screens read the list of the book they play from here.
 */
package com.renlavex.readernovel.wxaudio;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioBookChapterManager {

	private static AudioBookChapterManager instance;

	public static AudioBookChapterManager getInstance() {
		if (instance == null) {
			synchronized (AudioBookChapterManager.class) {
				if (instance == null) {
					instance = new AudioBookChapterManager();
				}
			}
		}
		return instance;
	}

	private Map<Integer, BookChapterDao> mDaos = new HashMap<>();

	public synchronized BookChapterDao getBookChapterDao(int bookId) {
		BookChapterDao dao = mDaos.get(bookId);
		if (dao == null) {
			dao = new BookChapterDao(bookId);
			mDaos.put(bookId, dao);
		}
		return dao;
	}

	/**
	 * 一本有声书的章节列表
	 */
	public static class BookChapterDao {
		private File mFile;
		private List<ModelAudioChapter> mChapters;

		BookChapterDao(int bookId) {
			mFile = new File(MyApp.mInstance.getDir("audioChapters", Context.MODE_PRIVATE), bookId + ".json");
		}

		/** A copy of the stored chapters, in server order; empty when none are stored. */
		public synchronized List<ModelAudioChapter> getBookChapters() {
			if (mChapters == null) {
				mChapters = load();
			}
			return new ArrayList<>(mChapters);
		}

		/** Replaces the stored chapters with list. */
		public synchronized void resetChapters(List<ModelAudioChapter> list) {
			mChapters = new ArrayList<>(list);
			FileUtil.writeToFile(mFile.getPath(), new Gson().toJson(mChapters), false);
		}

		private List<ModelAudioChapter> load() {
			List<ModelAudioChapter> list = new ArrayList<>();
			String text = FileUtil.readFile(mFile.getPath());
			if (text == null) {
				return list;
			}
			try {
				List<ModelAudioChapter> stored = new Gson().fromJson(text,
						new TypeToken<List<ModelAudioChapter>>() {
						}.getType());
				if (stored != null) {
					list.addAll(stored);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
	}
}
