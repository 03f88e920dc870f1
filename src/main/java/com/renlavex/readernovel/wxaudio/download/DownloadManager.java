/*
 * Downloads audiobook chapter files over HTTP, one at a time, into the app's external files dir
 * ("wxaudio/<bookId>/<chapterId>.mp3"). A file's state is 0 waiting, 1 downloading, 2 paused,
 * 3 finished, 4 failed, 5 preparing (asking the server for the chapter's audio address first). A
 * paused file goes on from its partial data (HTTP Range). While the pref "onlyWifiDownloadAudio"
 * (default true) is set, nothing starts off Wi-Fi. The list of files and their books is kept as
 * JSON in the app dir "audioDownload", so it survives restarts. Listeners are called on the main
 * thread: onStateChanged for one file's state or progress, onFileChanged when files are added,
 * removed or finished.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.wxaudio.http.HttpGetAudioUrl;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton that owns the queue. Apart from DownloadThread.run, its state is read and changed on
 * the calling thread. The worker only hands results back by posting to mHandler, and each posted
 * runnable checks mCurFile before it touches anything.
 */
public class DownloadManager {

	public static final int STATE_WAIT = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_FINISH = 3;
	public static final int STATE_FAILED = 4;
	/**
	 * Like STATE_DOWNLOADING, this state is turned back into STATE_WAIT by load, so neither
	 * survives a restart.
	 */
	public static final int STATE_PREPARING = 5;

	public interface OnDownloadListener {
		void onStateChanged(ModelDownloadFile file);

		void onFileChanged();
	}

	private static DownloadManager instance;

	/**
	 * The first call builds the instance, which runs load and so reads downloads.json on the
	 * calling thread.
	 */
	public static DownloadManager getInstance() {
		if (instance == null) {
			synchronized (DownloadManager.class) {
				if (instance == null) {
					instance = new DownloadManager();
				}
			}
		}
		return instance;
	}

	/** What is saved: the books, then every file. */
	private static class Store {
		List<ModelAudioBook> books;
		List<ModelDownloadFile> files;
	}

	/**
	 * Returned as it is by getDownloadListeners, so callers add and remove listeners on this list
	 * directly; the notifiers iterate over a copy, so a listener may remove itself inside a
	 * callback.
	 */
	private List<OnDownloadListener> mDownloadListeners = new ArrayList<>();
	/**
	 * The order here is the queue order: add appends, and schedule starts the first STATE_WAIT
	 * file it meets.
	 */
	private List<ModelDownloadFile> mFiles = new ArrayList<>();
	/**
	 * Keyed by book id; the insertion order decides the order of getDownloadedBooks.
	 */
	private Map<Integer, ModelAudioBook> mBooks = new LinkedHashMap<>();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private File mStoreFile;

	// The file being prepared or downloaded, and its worker
	private ModelDownloadFile mCurFile;
	private DownloadThread mThread;

	private DownloadManager() {
		mStoreFile = new File(MyApp.mInstance.getDir("audioDownload", Context.MODE_PRIVATE), "downloads.json");
		load();
	}

	public List<OnDownloadListener> getDownloadListeners() {
		return mDownloadListeners;
	}

	/**
	 * Save, notify and schedule run even when add skipped an already queued chapter.
	 */
	public void addDownloadFile(ModelAudioBook book, ModelAudioChapter chapter) {
		add(book, chapter);
		save();
		notifyFileChanged();
		schedule();
	}

	public void addDownloadFile(ModelAudioBook book, List<ModelAudioChapter> chapters) {
		// Iterates over a copy, so the caller's list is not read while it is being walked.
		for (ModelAudioChapter chapter : new ArrayList<>(chapters)) {
			add(book, chapter);
		}
		save();
		notifyFileChanged();
		schedule();
	}

	private void add(ModelAudioBook book, ModelAudioChapter chapter) {
		// The lookup is by chapter id alone, so a chapter already queued under any book and in any
		// state (paused or failed too) is left as it is.
		if (isExist(chapter)) {
			return;
		}
		// The latest book object passed replaces the stored one for that id.
		mBooks.put(book.getId(), book);
		ModelDownloadFile file = new ModelDownloadFile();
		file.setBookId(book.getId());
		file.setBookName(book.getName());
		file.setChapterId(chapter.getId());
		file.setTitle(chapter.getTitle());
		// The chapter is kept by reference; requestAudioUrl later writes the server's address into
		// it, and save persists it with the file.
		file.setChapter(chapter);
		file.setDownloadState(STATE_WAIT);
		mFiles.add(file);
	}

	/** Whether the chapter is in the download list, whatever its state. */
	public boolean isExist(ModelAudioChapter chapter) {
		return find(chapter.getId()) != null;
	}

	public boolean isDownloadOver(int bookId, ModelAudioChapter chapter) {
		ModelDownloadFile file = find(chapter.getId());
		// The chapter must also belong to bookId; a chapter id queued under another book gives
		// false.
		return file != null && file.getBookId() == bookId && file.getDownloadState() == STATE_FINISH;
	}

	private ModelDownloadFile find(int chapterId) {
		for (ModelDownloadFile file : mFiles) {
			if (file.getChapterId() == chapterId) {
				return file;
			}
		}
		return null;
	}

	public List<ModelDownloadFile> getDownloadFiles() {
		// Only the list is new; the file objects are shared, so later state changes show through
		// it.
		return new ArrayList<>(mFiles);
	}

	public List<ModelDownloadFile> getBookFinishFiles(int bookId) {
		List<ModelDownloadFile> list = new ArrayList<>();
		for (ModelDownloadFile file : mFiles) {
			if (file.getBookId() == bookId && file.getDownloadState() == STATE_FINISH) {
				list.add(file);
			}
		}
		return list;
	}

	public int getBookFinishFileCount(int bookId) {
		return getBookFinishFiles(bookId).size();
	}

	/** Nothing reads the numbers (see ModelDownloadBookFileCount), so none are filled in. */
	public void getBookFileCount(int bookId, ModelDownloadBookFileCount info) {
	}

	/** Bytes taken by the book's finished files. */
	public long getFinishedFileSize(int bookId) {
		long size = 0;
		for (ModelDownloadFile file : getBookFinishFiles(bookId)) {
			// Reads the real file lengths, not the stored sizes; a finished file missing from disk
			// adds 0.
			size += getLocalFile(file).length();
		}
		return size;
	}

	/** Books with at least one finished file. */
	public List<ModelAudioBook> getDownloadedBooks() {
		List<ModelAudioBook> books = new ArrayList<>();
		for (ModelAudioBook book : mBooks.values()) {
			// Each book rescans all of mFiles, so the cost grows as books × files.
			if (getBookFinishFileCount(book.getId()) > 0) {
				books.add(book);
			}
		}
		return books;
	}

	public boolean isDownloadChapterFileExist(ModelDownloadFile file) {
		return getLocalFile(file).exists();
	}

	/** The finished file of the chapter, or null when it has none on disk. */
	public String getFinishedFilePath(int bookId, int chapterId) {
		ModelDownloadFile file = find(chapterId);
		if (file == null || file.getBookId() != bookId || file.getDownloadState() != STATE_FINISH) {
			return null;
		}
		File local = getLocalFile(file);
		// A file marked finished whose .mp3 was removed from disk also gives null, and the player
		// then streams from the chapter's audioUrl.
		return local.exists() ? local.getAbsolutePath() : null;
	}

	/** Queues a waiting, paused or failed file again. */
	public void startDownload(ModelDownloadFile file) {
		ModelDownloadFile f = find(file.getChapterId());
		// Matching by chapter id lets a copy taken from getDownloadFiles be passed. The current
		// file is skipped so a running download is not restarted.
		if (f == null || f.getDownloadState() == STATE_FINISH || f == mCurFile) {
			return;
		}
		f.setDownloadState(STATE_WAIT);
		f.setFailedMessage("");
		save();
		notifyStateChanged(f);
		// The file only starts if nothing else is running; otherwise it waits its turn in list
		// order.
		schedule();
	}

	public void stopDownload(ModelDownloadFile file) {
		ModelDownloadFile f = find(file.getChapterId());
		if (f == null || f.getDownloadState() == STATE_FINISH) {
			return;
		}
		if (f == mCurFile) {
			// Clearing mCurFile first makes every result the old worker or a pending address
			// request posts later be dropped.
			cancelCurrent();
		}
		// A waiting file is paused this way too. The .tmp file is kept, so a later start resumes
		// from its bytes.
		f.setDownloadState(STATE_PAUSE);
		save();
		notifyStateChanged(f);
		// Cancelling the current file freed the single slot, so the next waiting file can begin.
		schedule();
	}

	public void deleteDownloadFile(ModelDownloadFile file) {
		remove(file);
		save();
		notifyFileChanged();
		schedule();
	}

	public void deleteDownloadFiles(List<ModelDownloadFile> files) {
		for (ModelDownloadFile file : new ArrayList<>(files)) {
			remove(file);
		}
		save();
		notifyFileChanged();
		schedule();
	}

	private void remove(ModelDownloadFile file) {
		ModelDownloadFile f = find(file.getChapterId());
		if (f == null) {
			return;
		}
		if (f == mCurFile) {
			cancelCurrent();
		}
		mFiles.remove(f);
		File local = getLocalFile(f);
		local.delete();
		// The partial .tmp file is deleted together with the finished file.
		new File(local.getAbsolutePath() + ".tmp").delete();
		// The book is dropped only once no file of it is left in any state.
		boolean bookHasFiles = false;
		for (ModelDownloadFile other : mFiles) {
			if (other.getBookId() == f.getBookId()) {
				bookHasFiles = true;
				break;
			}
		}
		if (!bookHasFiles) {
			mBooks.remove(f.getBookId());
		}
	}

	private File getLocalFile(ModelDownloadFile file) {
		File dir = MyApp.mInstance.getExternalFilesDir("wxaudio");
		// getExternalFilesDir gives null when external storage is unavailable. Then the private
		// app dir is used, so a file's path can differ from one call to the next.
		if (dir == null) {
			dir = MyApp.mInstance.getDir("wxaudio", Context.MODE_PRIVATE);
		}
		return new File(new File(dir, "" + file.getBookId()), file.getChapterId() + ".mp3");
	}

	/**
	 * Changes no state and saves nothing; each caller sets the file's new state itself. An address
	 * request still in flight cannot be stopped, but its callbacks no longer match mCurFile.
	 */
	private void cancelCurrent() {
		if (mThread != null) {
			mThread.cancel();
			mThread = null;
		}
		mCurFile = null;
	}

	/**
	 * 开始下一个等待中的文件
	 */
	private void schedule() {
		// Only one file is prepared or downloaded at a time.
		if (mCurFile != null) {
			return;
		}
		ModelDownloadFile next = null;
		for (ModelDownloadFile file : mFiles) {
			if (file.getDownloadState() == STATE_WAIT) {
				next = file;
				break;
			}
		}
		if (next == null) {
			return;
		}
		// The file stays in STATE_WAIT, so the next add, start, stop, delete, finish or failure
		// tries again. For example, with the pref left at true on mobile data, only the toast
		// appears.
		if (PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("onlyWifiDownloadAudio", true) && !isWifi()) {
			MethodsUtil.showToast("已设置仅在WIFI网络下载,当前不是WIFI网络,连接WIFI后点击开始下载");
			return;
		}
		// Set before any work starts, so calls to schedule made meanwhile return at once.
		mCurFile = next;
		ModelAudioChapter chapter = next.getChapter();
		// A non-empty address is downloaded right away; the default "" or null first asks the
		// server.
		if (chapter.getAudioUrl() != null && chapter.getAudioUrl().length() > 0) {
			startThread(next);
		} else {
			requestAudioUrl(next);
		}
	}

	private void requestAudioUrl(final ModelDownloadFile file) {
		file.setDownloadState(STATE_PREPARING);
		notifyStateChanged(file);
		HttpGetAudioUrl.runTask(file.getChapterId(), file.getBookId(), 0, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				// The file was stopped or deleted while the request ran.
				if (mCurFile != file) {
					return;
				}
				// The address is persisted, so a retry or a restart skips this request.
				file.getChapter().setAudioUrl(result);
				save();
				startThread(file);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (mCurFile != file) {
					return;
				}
				// failed.getValue() may be null; fail stores "" then.
				fail(file, failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (mCurFile != file) {
					return;
				}
				fail(file, "网络错误");
			}
		});
	}

	private void startThread(ModelDownloadFile file) {
		// This state is not saved here; after a restart load makes it STATE_WAIT either way.
		file.setDownloadState(STATE_DOWNLOADING);
		notifyStateChanged(file);
		mThread = new DownloadThread(file, file.getChapter().getAudioUrl(), getLocalFile(file));
		mThread.start();
	}

	private void fail(ModelDownloadFile file, String message) {
		file.setDownloadState(STATE_FAILED);
		file.setFailedMessage(message == null ? "" : message);
		mCurFile = null;
		mThread = null;
		save();
		notifyStateChanged(file);
		// A failed file is not retried automatically; the queue moves on to the next waiting file.
		schedule();
	}

	private void finish(ModelDownloadFile file) {
		file.setDownloadState(STATE_FINISH);
		mCurFile = null;
		mThread = null;
		save();
		notifyStateChanged(file);
		// Finish counts per book change, so file-level listeners are told as well.
		notifyFileChanged();
		schedule();
	}

	private boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) MyApp.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No ConnectivityManager or no active network counts as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private void notifyStateChanged(ModelDownloadFile file) {
		for (OnDownloadListener l : new ArrayList<>(mDownloadListeners)) {
			l.onStateChanged(file);
		}
	}

	private void notifyFileChanged() {
		for (OnDownloadListener l : new ArrayList<>(mDownloadListeners)) {
			l.onFileChanged();
		}
	}

	private void load() {
		String text = FileUtil.readFile(mStoreFile.getPath());
		// No store file leaves the queue empty.
		if (text == null) {
			return;
		}
		try {
			Store store = new Gson().fromJson(text, Store.class);
			if (store == null) {
				return;
			}
			if (store.books != null) {
				for (ModelAudioBook book : store.books) {
					mBooks.put(book.getId(), book);
				}
			}
			if (store.files != null) {
				for (ModelDownloadFile file : store.files) {
					// a download cut off by the end of the process waits again
					if (file.getDownloadState() == STATE_DOWNLOADING || file.getDownloadState() == STATE_PREPARING) {
						file.setDownloadState(STATE_WAIT);
					}
					mFiles.add(file);
				}
			}
		} catch (Exception e) {
			// Malformed JSON keeps whatever was read before the exception.
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites the whole store on the calling thread each time, audio addresses and sizes
	 * included.
	 */
	private void save() {
		Store store = new Store();
		store.books = new ArrayList<>(mBooks.values());
		store.files = new ArrayList<>(mFiles);
		FileUtil.writeToFile(mStoreFile.getPath(), new Gson().toJson(store), false);
	}

	/**
	 * Fetches one file into "<path>.tmp", going on from the bytes already there, then renames it.
	 * Progress is posted to the main thread at most twice a second.
	 */
	private class DownloadThread extends Thread {
		private final ModelDownloadFile mFile;
		private final String mUrl;
		private final File mTarget;
		/**
		 * Set on the main thread and read by the worker between reads.
		 */
		private volatile boolean mCanceled;
		/**
		 * Volatile so cancel on the main thread sees the connection that run opened.
		 */
		private volatile HttpURLConnection mConn;

		DownloadThread(ModelDownloadFile file, String url, File target) {
			mFile = file;
			mUrl = url;
			mTarget = target;
		}

		void cancel() {
			mCanceled = true;
			// unblocks a read in progress
			HttpURLConnection conn = mConn;
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			File tmp = new File(mTarget.getAbsolutePath() + ".tmp");
			try {
				mTarget.getParentFile().mkdirs();
				// Resume offset. For example, a .tmp of 300000 bytes sends "Range: bytes=300000-".
				long have = tmp.exists() ? tmp.length() : 0;
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				mConn = conn;
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (have > 0) {
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				}
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
					conn.disconnect();
					throw new Exception("HTTP " + code);
				}
				if (code == HttpURLConnection.HTTP_OK) {
					// A server that ignores Range answers 200 with the whole body, so the download
					// starts over from byte 0.
					have = 0;
				}
				// The remaining length plus the bytes kept. For example, 300000 + 700000 =
				// 1000000; -1 when the server sends no length.
				long total = conn.getContentLength() < 0 ? -1 : have + conn.getContentLength();
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(tmp, "rw");
				long done = have;
				try {
					// With 200 this truncates the .tmp to 0; with 206 the file already has this
					// length.
					out.setLength(have);
					out.seek(have);
					byte[] buffer = new byte[16 * 1024];
					long lastPost = 0;
					int n;
					// Ends at end of stream or on cancel. The disconnect in cancel makes a blocked
					// read throw, which the catch below ignores because mCanceled is set.
					while (!mCanceled && (n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						done += n;
						// lastPost starts at 0, so the first chunk is posted at once, then at most
						// one post per 500 ms.
						if (System.currentTimeMillis() - lastPost > 500) {
							lastPost = System.currentTimeMillis();
							postProgress(done, total);
						}
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				if (mCanceled) {
					// A cancelled download keeps its .tmp for a later resume and posts nothing.
					return;
				}
				// Deleted first so the rename does not meet an existing file.
				mTarget.delete();
				if (!tmp.renameTo(mTarget)) {
					throw new Exception("保存文件失败");
				}
				final long size = done;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// The user may have stopped or deleted the file between the rename and
						// this runnable.
						if (mCurFile != mFile) {
							return;
						}
						// The long byte count is cast to int for the model.
						mFile.setDownloadedSize((int) size);
						mFile.setFileSize((int) size);
						finish(mFile);
					}
				});
			} catch (final Exception e) {
				e.printStackTrace();
				// Errors caused by cancel's disconnect are not reported.
				if (mCanceled) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mCurFile == mFile) {
							// The message is for example "HTTP 404"; a null message is stored as
							// "" by fail.
							fail(mFile, e.getMessage());
						}
					}
				});
			}
		}

		private void postProgress(final long done, final long total) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Drops progress that was posted before a cancel.
					if (mCurFile != mFile || mCanceled) {
						return;
					}
					mFile.setDownloadedSize((int) done);
					// With no known length, the size shown is the bytes received so far.
					mFile.setFileSize((int) (total < 0 ? done : total));
					notifyStateChanged(mFile);
				}
			});
		}
	}
}
