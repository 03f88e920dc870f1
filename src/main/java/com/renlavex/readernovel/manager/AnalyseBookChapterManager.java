/*
 * Splits a local txt book into chapters on a worker thread. Each paragraph is read in the book's
 * charset (BookCharsetDao); a short line such as "第十二章 ..." / "第3回" / "序章" / "楔子" / "番外"
 * starts a chapter at that byte offset. Listeners get the chapters found so far about once a
 * second (ANALYSE_STATE_ING) and the whole list at the end (ANALYSE_STATE_OVER), when it is also
 * saved through ChapterDao. A book with no such line gets one chapter starting at 0.
 */
package com.renlavex.readernovel.manager;

import android.os.Handler;
import android.os.Looper;

import com.renlavex.readernovel.db.BookCharsetDao;
import com.renlavex.readernovel.db.ChapterDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelChapter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class AnalyseBookChapterManager {

	public static final int ANALYSE_STATE_ING = 1;
	public static final int ANALYSE_STATE_OVER = 2;

	public interface OnBookChapterAnalyseListener {
		void update(ModelBook book, int analyseState, int totalCount, List<ModelChapter> chapters);
	}

	/**
	 * A title is a prefix plus at most 30 more characters: 第, a numeral (Arabic, full-width or
	 * Chinese) and a unit such as 章, or one of the fixed words; "第12章 风起" and "楔子" match, "他说第三章"
	 * does not.
	 */
	private static final Pattern CHAPTER_TITLE = Pattern.compile(
			"^(第[0-9０-９零〇一二两三四五六七八九十百千万]+[章节回卷集部篇]|序章|序言|楔子|引子|尾声|番外|后记).{0,30}$");

	private static AnalyseBookChapterManager instance;

	public static AnalyseBookChapterManager getInstance() {
		if (instance == null) {
			synchronized (AnalyseBookChapterManager.class) {
				if (instance == null) {
					instance = new AnalyseBookChapterManager();
				}
			}
		}
		return instance;
	}

	private List<OnBookChapterAnalyseListener> mListeners = new ArrayList<>();
	/**
	 * Ids of books with a run in progress; startAnalyse adds on its caller's thread and the final
	 * post removes on the main thread.
	 */
	private Set<Integer> mAnalysingBookIds = new HashSet<>();
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public List<OnBookChapterAnalyseListener> getListeners() {
		return mListeners;
	}

	/**
	 * 开始分析本地书籍的章节
	 */
	public void startAnalyse(final ModelBook book) {
		// A second request for a book still being analysed is dropped; its caller hears the result
		// through the listeners of the first run.
		if (mAnalysingBookIds.contains(book.getBookId())) {
			return;
		}
		mAnalysingBookIds.add(book.getBookId());
		new Thread() {
			@Override
			public void run() {
				List<ModelChapter> chapters = new ArrayList<>();
				try {
					analyse(book, chapters);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The fallback single chapter covers the whole file under the book's name.
				if (chapters.size() == 0) {
					ModelChapter chapter = new ModelChapter();
					chapter.setBookId(book.getBookId());
					chapter.setStartPos(0);
					chapter.setChapterName(book.getBookName());
					chapters.add(chapter);
				}
				// Saving happens on the worker thread before the final post, so a listener that
				// reloads from ChapterDao sees the new list.
				ChapterDao.getInstance().resetBookChapters(book.getBookId(), chapters);
				post(book, ANALYSE_STATE_OVER, chapters, true);
			}
		}.start();
	}

	private void analyse(ModelBook book, List<ModelChapter> chapters) throws Exception {
		String path = book.getDownloadPath();
		String charset = BookCharsetDao.getInstance().getCharset(path);
		File file = new File(path);
		int len = (int) file.length();
		MappedByteBuffer buf;
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// The mapping stays usable after the file is closed below; all len bytes are mapped,
			// len being the file length cast to int.
			buf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, len);
		} finally {
			raf.close();
		}
		long lastNotify = System.currentTimeMillis();
		int begin = 0;
		while (begin < len) {
			byte[] bytes = LocalReadContentMananger.readParagraphForward(buf, len, charset, begin);
			// An empty read ends the loop; in UTF-16 a single trailing byte yields zero bytes
			// here, so begin could never advance.
			if (bytes.length == 0) {
				break;
			}
			String line = new String(bytes, charset).trim();
			// trim drops the line break and surrounding spaces; lines over 40 characters are
			// skipped before the regex runs.
			if (line.length() > 0 && line.length() <= 40 && CHAPTER_TITLE.matcher(line).matches()) {
				ModelChapter chapter = new ModelChapter();
				chapter.setBookId(book.getBookId());
				// The offset is that of the paragraph's first byte, including any leading spaces
				// trimmed from the name.
				chapter.setStartPos(begin);
				chapter.setChapterName(line);
				chapters.add(chapter);
				// Progress is posted at most once a second and only when a new title is found, so
				// a long stretch with no titles sends nothing.
				if (System.currentTimeMillis() - lastNotify > 1000) {
					lastNotify = System.currentTimeMillis();
					// A copy is posted because this thread keeps adding to chapters while the main
					// thread reads it.
					post(book, ANALYSE_STATE_ING, new ArrayList<>(chapters), false);
				}
			}
			begin += bytes.length;
		}
	}

	private void post(final ModelBook book, final int state, final List<ModelChapter> chapters, final boolean over) {
		// Listeners always run on the main looper, whichever thread posts.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (over) {
					// Clearing the id lets a later startAnalyse for this book run again.
					mAnalysingBookIds.remove(book.getBookId());
				}
				// Iterating a copy lets a listener remove itself inside update.
				for (OnBookChapterAnalyseListener l : new ArrayList<>(mListeners)) {
					l.update(book, state, chapters.size(), chapters);
				}
			}
		});
	}
}
