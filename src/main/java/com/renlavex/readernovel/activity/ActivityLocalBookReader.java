/*
 * Reads a local txt book (extra "book"; "fromOutApp" true when the file came from another app,
 * which starts reading aloud at once). The text is taken a block at a time: from a chapter start
 * (ChapterDao, filled by AnalyseBookChapterManager) to the next chapter start, at most BLOCK_BYTES
 * of whole paragraphs; a block is cut into pages that fit the text view. The byte offset of the
 * page shown is kept in LocalReadContentMananger (the menu marks the current chapter by it), saved
 * as a reading-history entry (BookMarkDao type 1, the newest one is where the book reopens) and as
 * the percent on the shelf copy (BookDao). Tapping the left / right half of the page turns back /
 * on. 目录 opens ActivityLocalBookMenu, which answers with a "startPos" to jump to; 书签 stores a
 * bookmark (type 0); 朗读 reads aloud from the page through PlayerEngineManager, highlighting the
 * sentence being spoken in the self-defined colour (ActivitySelfDefineHighlightColor) and turning
 * pages / blocks as it goes; 定时 opens ActivityTimerClose.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.db.BookMarkDao;
import com.renlavex.readernovel.db.ChapterDao;
import com.renlavex.readernovel.manager.AnalyseBookChapterManager;
import com.renlavex.readernovel.manager.LocalReadContentMananger;
import com.renlavex.readernovel.manager.PlayerEngineManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookMark;
import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityLocalBookReader extends ActivityFrame implements
		AnalyseBookChapterManager.OnBookChapterAnalyseListener, PlayerEngineManager.OnPlayerListener {

	private static final int REQUEST_MENU = 1;
	/** Most bytes of one block (whole paragraphs, so a block may run a paragraph past it). */
	private static final int BLOCK_BYTES = 32 * 1024;

	private ModelBook mBook;
	private boolean mFromOutApp;

	private TextView tvContent;
	private TextView tvChapterName;
	private TextView tvProgress;
	private Button btnBookMark, btnSpeak, btnTimer, btnColor;

	private MappedByteBuffer mBuf;
	private int mBufLen;
	private String mCharset;
	private List<ModelChapter> mChapters = new ArrayList<>();

	// The block shown: its byte range, the byte / char start of each paragraph, its text
	private int mBlockStart, mBlockEnd;
	private List<Integer> mParaBytes = new ArrayList<>();
	private List<Integer> mParaChars = new ArrayList<>();
	private String mBlockText = "";
	// Pages of the block: char start and byte start of each
	private List<Integer> mPageChars = new ArrayList<>();
	private List<Integer> mPageBytes = new ArrayList<>();
	private int mPageIndex;

	// Reading aloud: the block char where the spoken text begins, and each sentence's offset in it
	private int mSpeakBlockStart = -1;
	private int mSpeakCharBase;
	private List<Integer> mSentenceChars = new ArrayList<>();
	private int mSpeakIndex = -1;
	private int mHighlightColor;

	private float mTouchX;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_local_book_reader);
	}

	@Override
	protected void initValues() {
		mBook = (ModelBook) getIntent().getSerializableExtra("book");
		mFromOutApp = getIntent().getBooleanExtra("fromOutApp", false);
	}

	@Override
	protected void initViews() {
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvChapterName = (TextView) findViewById(R.id.tvChapterName);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		btnBookMark = (Button) findViewById(R.id.btnBookMark);
		btnSpeak = (Button) findViewById(R.id.btnSpeak);
		btnTimer = (Button) findViewById(R.id.btnTimer);
		btnColor = (Button) findViewById(R.id.btnColor);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook.getBookName());
		btnRight.setText("目录");
		btnRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityLocalBookMenu.class);
				intent.putExtra(ActivityLocalBookMenu.BOOK, mBook);
				startActivityForResult(intent, REQUEST_MENU);
			}
		});

		tvContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mTouchX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (mTouchX < v.getWidth() / 2) {
						prevPage();
					} else {
						nextPage();
					}
				}
				return true;
			}
		});

		btnBookMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBuf == null) {
					return;
				}
				addBookMark(0);
				MethodsUtil.showToast("已添加书签");
			}
		});

		btnSpeak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBuf == null) {
					return;
				}
				PlayerEngineManager player = PlayerEngineManager.getInstance();
				if (player.getPlayState() == PlayerEngineManager.PlayState.PLAYING && isMyBookSpeaking()) {
					player.pauseSpeak();
				} else if (player.getPlayState() == PlayerEngineManager.PlayState.PAUSE && isMyBookSpeaking()) {
					player.resumeSpeak();
				} else {
					speakFromPage();
				}
			}
		});

		btnTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivityTimerClose.class));
			}
		});

		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivityFrame, ActivitySelfDefineHighlightColor.class));
			}
		});

		AnalyseBookChapterManager.getInstance().getListeners().add(this);
		PlayerEngineManager.getInstance().getListeners().add(this);
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void initOver() {
		// Pages can only be measured once the text view has its size
		tvContent.post(new Runnable() {
			@Override
			public void run() {
				openBook();
			}
		});
	}

	private void openBook() {
		if (isFinishing()) {
			return;
		}
		File file = new File(mBook.getDownloadPath() == null ? "" : mBook.getDownloadPath());
		if (!file.exists() || file.length() == 0) {
			tvContent.setText("文件不存在,可能已经被删除或者文件内容为空");
			return;
		}
		int startPos = 0;
		List<ModelBookMark> historys = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(), 1);
		if (historys != null && historys.size() > 0) {
			startPos = historys.get(0).getStartPos();
		}
		try {
			LocalReadContentMananger.getInstance().openBook(mBook, startPos);
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				mBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mBuf = null;
			tvContent.setText("打开文件失败");
			return;
		}
		mBufLen = LocalReadContentMananger.getInstance().getBufLen();
		mCharset = LocalReadContentMananger.getInstance().getCharset();

		mChapters.clear();
		mChapters.addAll(ChapterDao.getInstance().getBookChapters(mBook.getBookId()));
		if (mChapters.size() == 0) {
			AnalyseBookChapterManager.getInstance().startAnalyse(mBook);
		}
		gotoPos(LocalReadContentMananger.getInstance().getCurPostionBeg());

		if (mFromOutApp) {
			mFromOutApp = false;
			speakFromPage();
		}
	}

	// ------------------------------------------------------------------ blocks and pages

	private int chapterStartFor(int pos) {
		int start = 0;
		for (ModelChapter chapter : mChapters) {
			if (chapter.getStartPos() <= pos) {
				start = chapter.getStartPos();
			} else {
				break;
			}
		}
		return start;
	}

	private int chapterEndFor(int pos) {
		for (ModelChapter chapter : mChapters) {
			if (chapter.getStartPos() > pos) {
				return chapter.getStartPos();
			}
		}
		return mBufLen;
	}

	/** Where the block beginning at start ends. */
	private int scanBlockEnd(int start) {
		int limit = chapterEndFor(start);
		int p = start;
		while (p < limit && p < mBufLen && p - start < BLOCK_BYTES) {
			int len = LocalReadContentMananger.readParagraphForward(mBuf, mBufLen, mCharset, p).length;
			if (len == 0) {
				break;
			}
			p += len;
		}
		return p > start ? p : mBufLen;
	}

	/** The start of the block that holds pos, walking blocks from its chapter's start. */
	private int blockStartFor(int pos) {
		int start = chapterStartFor(pos);
		while (true) {
			int end = scanBlockEnd(start);
			if (pos < end || end >= mBufLen) {
				return start;
			}
			start = end;
		}
	}

	private void loadBlock(int start) {
		mBlockStart = start;
		mBlockEnd = scanBlockEnd(start);
		mParaBytes.clear();
		mParaChars.clear();
		StringBuilder sb = new StringBuilder();
		int p = start;
		try {
			while (p < mBlockEnd) {
				byte[] bytes = LocalReadContentMananger.readParagraphForward(mBuf, mBufLen, mCharset, p);
				if (bytes.length == 0) {
					break;
				}
				mParaBytes.add(p);
				mParaChars.add(sb.length());
				// '\r' would show as a box; a space has the same byte length in every charset used
				sb.append(new String(bytes, mCharset).replace('\r', ' '));
				p += bytes.length;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBlockText = sb.toString();
		mPageChars = splitPages(tvContent, mBlockText);
		mPageBytes.clear();
		for (int c : mPageChars) {
			mPageBytes.add(byteOfChar(c));
		}
	}

	private int byteOfChar(int c) {
		int i = mParaChars.size() - 1;
		while (i > 0 && mParaChars.get(i) > c) {
			i--;
		}
		if (i < 0) {
			return mBlockStart;
		}
		try {
			return mParaBytes.get(i) + mBlockText.substring(mParaChars.get(i), c).getBytes(mCharset).length;
		} catch (Exception e) {
			return mParaBytes.get(i);
		}
	}

	/**
	 * Char offsets where the pages of text begin, each page being as many whole lines as fit the
	 * text view's height.
	 */
	static List<Integer> splitPages(TextView tv, CharSequence text) {
		List<Integer> pages = new ArrayList<>();
		pages.add(0);
		int width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		int height = tv.getHeight() - tv.getPaddingTop() - tv.getPaddingBottom();
		if (width <= 0 || height <= 0 || text.length() == 0) {
			return pages;
		}
		StaticLayout layout = new StaticLayout(text, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				tv.getLineSpacingMultiplier(), tv.getLineSpacingExtra(), tv.getIncludeFontPadding());
		int line = 0;
		while (line < layout.getLineCount()) {
			int top = layout.getLineTop(line);
			int last = line;
			while (last + 1 < layout.getLineCount() && layout.getLineBottom(last + 1) - top <= height) {
				last++;
			}
			line = last + 1;
			if (line < layout.getLineCount()) {
				pages.add(layout.getLineStart(line));
			}
		}
		return pages;
	}

	private void gotoPos(int pos) {
		loadBlock(blockStartFor(pos));
		int index = 0;
		for (int i = 0; i < mPageBytes.size(); i++) {
			if (mPageBytes.get(i) <= pos) {
				index = i;
			}
		}
		showPage(index);
	}

	private void nextPage() {
		if (mBuf == null) {
			return;
		}
		if (mPageIndex + 1 < mPageChars.size()) {
			showPage(mPageIndex + 1);
		} else if (mBlockEnd < mBufLen) {
			loadBlock(mBlockEnd);
			showPage(0);
		} else {
			MethodsUtil.showToast("已经是最后一页了");
			return;
		}
		restartSpeakIfPlaying();
	}

	private void prevPage() {
		if (mBuf == null) {
			return;
		}
		if (mPageIndex > 0) {
			showPage(mPageIndex - 1);
		} else if (mBlockStart > 0) {
			int oldStart = mBlockStart;
			loadBlock(blockStartFor(oldStart - 1));
			int index = 0;
			for (int i = 0; i < mPageBytes.size(); i++) {
				if (mPageBytes.get(i) < oldStart) {
					index = i;
				}
			}
			showPage(index);
		} else {
			MethodsUtil.showToast("已经是第一页了");
			return;
		}
		restartSpeakIfPlaying();
	}

	private int pageEndChar(int index) {
		return index + 1 < mPageChars.size() ? mPageChars.get(index + 1) : mBlockText.length();
	}

	private void showPage(int index) {
		mPageIndex = index;
		int begin = mPageChars.get(index);
		int end = pageEndChar(index);
		SpannableString page = new SpannableString(mBlockText.substring(begin, end));
		// The sentence being read aloud, where it falls on this page
		if (mSpeakBlockStart == mBlockStart && mSpeakIndex >= 0 && mSpeakIndex < mSentenceChars.size()
				&& isMyBookSpeaking()) {
			int sBegin = mSpeakCharBase + mSentenceChars.get(mSpeakIndex);
			int sEnd = sBegin + PlayerEngineManager.getInstance().getSentences().get(mSpeakIndex).length();
			int hBegin = Math.max(sBegin, begin) - begin;
			int hEnd = Math.min(sEnd, end) - begin;
			if (hBegin < hEnd) {
				page.setSpan(new BackgroundColorSpan(mHighlightColor), hBegin, hEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tvContent.setText(page);

		int pos = mPageBytes.get(index);
		LocalReadContentMananger.getInstance().setCurPostionBeg(pos);
		String chapterName = "";
		for (ModelChapter chapter : mChapters) {
			if (chapter.getStartPos() <= pos) {
				chapterName = chapter.getChapterName();
			} else {
				break;
			}
		}
		tvChapterName.setText(chapterName);
		tvProgress.setText(getPercent(pos));
	}

	private String getPercent(int pos) {
		return String.format(Locale.US, "%.2f%%", mBufLen == 0 ? 0f : pos * 100f / mBufLen);
	}

	/** Saves the page shown as a bookmark (type 0) or a reading-history entry (type 1). */
	private void addBookMark(int type) {
		int begin = mPageChars.get(mPageIndex);
		String content = mBlockText.substring(begin, Math.min(pageEndChar(mPageIndex), begin + 50)).trim();
		ModelBookMark mark = new ModelBookMark();
		mark.setBookId(mBook.getBookId());
		mark.setType(type);
		mark.setStartPos(mPageBytes.get(mPageIndex));
		mark.setContent(content);
		mark.setTime(System.currentTimeMillis());
		BookMarkDao.getInstance().insert(mark);
	}

	/** Keeps where the reading stopped: a history entry when it moved, and the shelf copy's percent. */
	private void saveReadPosition() {
		if (mBuf == null) {
			return;
		}
		int pos = mPageBytes.get(mPageIndex);
		List<ModelBookMark> historys = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(), 1);
		if (historys == null || historys.size() == 0 || historys.get(0).getStartPos() != pos) {
			addBookMark(1);
		}
		ModelBook shelfBook = BookDao.getInstance().getBook(mBook.getBookId());
		if (shelfBook == null) {
			return;
		}
		shelfBook.setPercent(getPercent(pos));
		shelfBook.setLastReadTime(System.currentTimeMillis());
		BookDao.getInstance().addBook(shelfBook);
	}

	// ------------------------------------------------------------------ reading aloud

	private boolean isMyBookSpeaking() {
		ModelBook book = PlayerEngineManager.getInstance().getBook();
		return book != null && book.getBookId() == mBook.getBookId();
	}

	private void speakFromPage() {
		if (BusinessUtil.checkNBPhone(mActivityFrame)) {
			MethodsUtil.showLongToast("根据政策要求登录后绑定手机号进行实名认证才能朗读");
			return;
		}
		mSpeakBlockStart = mBlockStart;
		mSpeakCharBase = mPageChars.get(mPageIndex);
		mSpeakIndex = -1;
		String text = mBlockText.substring(mSpeakCharBase);
		PlayerEngineManager player = PlayerEngineManager.getInstance();
		// Cleared first: the engine reports the first sentence from inside startSpeak
		mSentenceChars.clear();
		player.stopSpeak(false);
		player.startSpeak(mBook, text, 0);
		// Where each sentence the engine made of the text begins
		int cursor = 0;
		for (String sentence : player.getSentences()) {
			int at = text.indexOf(sentence, cursor);
			if (at < 0) {
				at = cursor;
			}
			mSentenceChars.add(at);
			cursor = at + sentence.length();
		}
		// The first sentence was reported before the offsets existed
		if (player.getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
			onSentenceStart(player.getCurIndex(), null);
		}
	}

	private void restartSpeakIfPlaying() {
		if (PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING
				&& isMyBookSpeaking()) {
			speakFromPage();
		}
	}

	@Override
	public void onPlayStateChanged(PlayerEngineManager.PlayState state) {
		if (state == PlayerEngineManager.PlayState.PLAYING && isMyBookSpeaking()) {
			btnSpeak.setText("暂停");
		} else if (state == PlayerEngineManager.PlayState.PAUSE && isMyBookSpeaking()) {
			btnSpeak.setText("继续");
		} else {
			btnSpeak.setText("朗读");
			if (mSpeakIndex >= 0) {
				mSpeakIndex = -1;
				if (mBuf != null) {
					showPage(mPageIndex);
				}
			}
		}
	}

	@Override
	public void onSentenceStart(int index, String sentence) {
		if (!isMyBookSpeaking() || mSpeakBlockStart != mBlockStart || index >= mSentenceChars.size()) {
			return;
		}
		mSpeakIndex = index;
		int at = mSpeakCharBase + mSentenceChars.get(index);
		// Turn on to the page where the sentence begins
		int page = mPageIndex;
		while (page + 1 < mPageChars.size() && mPageChars.get(page + 1) <= at) {
			page++;
		}
		showPage(page);
	}

	@Override
	public void onSpeakOver() {
		if (!isMyBookSpeaking() || mSpeakBlockStart != mBlockStart || isFinishing()) {
			return;
		}
		mSpeakIndex = -1;
		if (mBlockEnd < mBufLen) {
			loadBlock(mBlockEnd);
			showPage(0);
			speakFromPage();
		} else {
			showPage(mPageIndex);
			MethodsUtil.showToast("全书已读完");
		}
	}

	// ------------------------------------------------------------------ chapters, results, life

	@Override
	public void update(ModelBook book, int analyseState, int totalCount, List<ModelChapter> chapters) {
		if (book.getBookId() != mBook.getBookId() || analyseState != AnalyseBookChapterManager.ANALYSE_STATE_OVER) {
			return;
		}
		mChapters.clear();
		mChapters.addAll(chapters);
		if (mBuf != null) {
			showPage(mPageIndex);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_MENU && resultCode == RESULT_OK && data != null && mBuf != null) {
			gotoPos(data.getIntExtra("startPos", 0));
			restartSpeakIfPlaying();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		PreferencesUtil prefs = PreferencesUtil.getInstance(MyApp.mInstance);
		mHighlightColor = Color.rgb(prefs.getInt("selfColorHighlightR", 0x22),
				prefs.getInt("selfColorHighlightG", 0xac), prefs.getInt("selfColorHighlightB", 0xec));
		onPlayStateChanged(PlayerEngineManager.getInstance().getPlayState());
		if (mBuf != null) {
			showPage(mPageIndex);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		saveReadPosition();
	}

	@Override
	protected void onDestroy() {
		AnalyseBookChapterManager.getInstance().getListeners().remove(this);
		PlayerEngineManager.getInstance().getListeners().remove(this);
		if (isMyBookSpeaking()) {
			PlayerEngineManager.getInstance().stopSpeak(true);
		}
		LocalReadContentMananger.getInstance().closeBook();
		super.onDestroy();
	}
}
