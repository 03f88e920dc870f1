/*
 * Reads an online book (extra "book"; optional "chapter" to open, "fromBookShelf" when the book is
 * the shelf copy, FROM_RECOMMEND_POS when it was opened from a recommendation spot). The table of
 * contents is the stored one (OnlineBookChapterDao) refreshed from the server (HttpGetChapterList);
 * chapter text comes from OnlineReadContentManager (cache or server) and is cut into pages that
 * fit the text view. Tapping the left / right half of the page turns back / on, across chapters;
 * past the last page of the book ActivityEndRecommendNovels opens. A chapter the server refuses
 * shows its message instead of the text: a paid chapter not bought offers 购买本章 (coins are
 * spent by the server, HttpBuyChapter, and the user must be signed in), too few coins offers
 * buying or collecting coins, and a sign-in request offers the sign-in. The chapter read is kept
 * per book in preferences, where the book reopens, and as the shelf copy's percent. 朗读 reads
 * aloud from the page shown through PlayerEngineManager and goes on into the next chapters.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpAddCollectCount;
import com.renlavex.readernovel.asynctask.HttpGetChapterList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.db.OnlineBookChapterDao;
import com.renlavex.readernovel.db.OnlineBookChapterManager;
import com.renlavex.readernovel.manager.OnlineReadContentManager;
import com.renlavex.readernovel.manager.PlayerEngineManager;
import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityCheckInWx;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Implements the player listener so that the 朗读 button label and the move from one chapter into
 * the next follow the shared PlayerEngineManager. The listener is added in setListeners and
 * removed in onDestroy.
 */
public class ActivityOnlineBookReader extends ActivityFrame implements PlayerEngineManager.OnPlayerListener {
	/**
	 * Key of the intent extra. When it is present, adding the book to the shelf also records
	 * recommendation data under that position.
	 */
	public static final String FROM_RECOMMEND_POS = "fromRecommendPos";

	private ModelBook mBook;
	private String mFromRecommendPos;
	private OnlineBookChapterDao mDao;
	/**
	 * The table of contents. It is filled first from the stored copy, then replaced whole by the
	 * server's list. mChapterIndex and every chapter number shown are indices into this list.
	 */
	private List<ModelOnlineChapter> mChapters = new ArrayList<>();

	/** The chapter shown or being fetched; its index in mChapters, -1 while the list lacks it. */
	private ModelOnlineChapter mChapter;
	/**
	 * While this is -1, the next-chapter button, turning past the last page, the book end and the
	 * 章 part of the progress all do nothing or show nothing.
	 */
	private int mChapterIndex = -1;
	/**
	 * Set by prevPage when it turns back into the previous chapter, so that chapter opens on its
	 * last page. showText clears it once it has been used.
	 */
	private boolean mOpenAtLastPage;
	/** Read aloud the chapter being opened once its text is shown (reading went on into it). */
	private boolean mSpeakOnOpen;

	private String mText = "";
	/**
	 * Start offset in mText of each page. Page i runs from mPages[i] up to mPages[i+1], or up to
	 * the end of the text. For example, offsets [0, 420, 830] on a 1000-character text make page 3
	 * the characters 830..999.
	 */
	private List<Integer> mPages = new ArrayList<>();
	private int mPageIndex;

	private TextView tvContent, tvChapterName, tvProgress;
	private LinearLayout llPrompt;
	private TextView tvPrompt;
	private Button btnPromptAction, btnPromptAction2;
	private Button btnPrevChapter, btnNextChapter, btnAddShelf, btnSpeak;

	/**
	 * Horizontal position of the last ACTION_DOWN. The side of the page is judged from where the
	 * touch began, not from where it was lifted.
	 */
	private float mTouchX;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_online_book_reader);
	}

	@Override
	protected void initValues() {
		readIntent(getIntent());
	}

	/**
	 * Resets the per-book state so that startBook can reload from scratch, both on first open and
	 * in onNewIntent. mChapter is null when no chapter was asked for.
	 */
	private void readIntent(Intent intent) {
		mBook = (ModelBook) intent.getSerializableExtra("book");
		mChapter = (ModelOnlineChapter) intent.getSerializableExtra("chapter");
		mFromRecommendPos = intent.getStringExtra(FROM_RECOMMEND_POS);
		mDao = OnlineBookChapterManager.getInstance().getBookChapterDao(mBook.getBookId());
		// Tells the content manager which book is current before any chapter text is asked for.
		OnlineReadContentManager.getInstance().setCurBook(mBook);
		mChapters.clear();
		mChapterIndex = -1;
		mOpenAtLastPage = false;
	}

	@Override
	protected void initViews() {
		tvContent = (TextView) findViewById(R.id.tvContent);
		tvChapterName = (TextView) findViewById(R.id.tvChapterName);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		llPrompt = (LinearLayout) findViewById(R.id.llPrompt);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		btnPromptAction = (Button) findViewById(R.id.btnPromptAction);
		btnPromptAction2 = (Button) findViewById(R.id.btnPromptAction2);
		btnPrevChapter = (Button) findViewById(R.id.btnPrevChapter);
		btnNextChapter = (Button) findViewById(R.id.btnNextChapter);
		btnAddShelf = (Button) findViewById(R.id.btnAddShelf);
		btnSpeak = (Button) findViewById(R.id.btnSpeak);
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
				Intent intent = new Intent(mActivityFrame, ActivityOnlineChapterList.class);
				intent.putExtra(ActivityOnlineChapterList.BOOK, mBook);
				startActivity(intent);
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
				// Returning true for ACTION_DOWN is what makes the view receive the matching
				// ACTION_UP.
				return true;
			}
		});

		btnPrevChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An index of 0, or of -1 when the chapter is not in the list, both give the
				// first-chapter toast.
				if (mChapterIndex > 0) {
					openChapter(mChapterIndex - 1, false);
				} else {
					MethodsUtil.showToast("已经是第一章了");
				}
			}
		});

		btnNextChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChapterIndex >= 0 && mChapterIndex + 1 < mChapters.size()) {
					openChapter(mChapterIndex + 1, false);
				} else if (mChapterIndex >= 0) {
					gotoBookEnd();
				}
			}
		});

		btnAddShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BookDao.getInstance().isExist(mBook.getBookId())) {
					// Nothing is done when the book is already on the shelf. updateShelfButton
					// also disables the button in that case.
					return;
				}
				mBook.setLastReadTime(System.currentTimeMillis());
				BookDao.getInstance().addBook(mBook);
				// The collect count is raised on the server with no listener, so its result is
				// ignored.
				HttpAddCollectCount.runTask(mBook.getBookId(), null);
				if (mFromRecommendPos != null) {
					RecommendDataManager.getInstance().addRecommendData(mBook.getBookId(), mFromRecommendPos, 0, 0, 1);
				}
				MethodsUtil.showToast("已加入书架");
				updateShelfButton();
			}
		});

		btnSpeak.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reading aloud starts from the page shown, so nothing happens while a prompt
				// covers the text.
				if (tvContent.getVisibility() != View.VISIBLE) {
					return;
				}
				PlayerEngineManager player = PlayerEngineManager.getInstance();
				// Pause and resume apply only when the player holds this online book. Otherwise
				// speakFromPage stops whatever is playing and starts again from this page.
				if (player.getPlayState() == PlayerEngineManager.PlayState.PLAYING && isMyBookSpeaking()) {
					player.pauseSpeak();
				} else if (player.getPlayState() == PlayerEngineManager.PlayState.PAUSE && isMyBookSpeaking()) {
					player.resumeSpeak();
				} else {
					speakFromPage();
				}
			}
		});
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
				startBook();
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Opened again, e.g. from the chapter list with the chapter picked
		setIntent(intent);
		// readIntent clears the list and the index, so startBook rebuilds both for the book just
		// passed in.
		readIntent(intent);
		tvTitle.setText(mBook.getBookName());
		updateShelfButton();
		startBook();
	}

	private void startBook() {
		// The posted runnable can run after the activity has begun finishing.
		if (isFinishing()) {
			return;
		}
		// The stored list lets reading start at once, even without a network. requestChapterList
		// is still always called, to refresh the list.
		mChapters.addAll(mDao.getBookChapters());
		if (mChapters.size() > 0) {
			openStartChapter();
		} else if (mChapter != null) {
			openChapter(mChapter);
		} else {
			showPrompt("正在获取目录...", null, null);
		}
		requestChapterList();
	}

	/** The chapter asked for, else the one read last time, else the first. */
	private void openStartChapter() {
		// With no chapter asked for, the saved chapter id is looked up. For example, a saved 57
		// opens whichever chapter has id 57. The default of -1, or an id that is no longer in the
		// list, opens chapter 0.
		int chapterId = mChapter != null ? mChapter.getId()
				: PreferencesUtil.getInstance(MyApp.mInstance).getInt("onlineReadChapter_" + mBook.getBookId(), -1);
		int index = indexOfChapter(chapterId);
		// A chapter asked for that is not in the stored list is opened on its own. mChapterIndex
		// stays -1 until the server's list arrives.
		if (index < 0 && mChapter != null) {
			openChapter(mChapter);
		} else {
			openChapter(index >= 0 ? index : 0, false);
		}
	}

	/**
	 * Linear search by id. It returns the first match, or -1 when there is none.
	 */
	private int indexOfChapter(int chapterId) {
		for (int i = 0; i < mChapters.size(); i++) {
			if (mChapters.get(i).getId() == chapterId) {
				return i;
			}
		}
		return -1;
	}

	private void requestChapterList() {
		// The id is captured here so that a reply arriving after onNewIntent has switched books is
		// dropped.
		final int bookId = mBook.getBookId();
		HttpGetChapterList.runTask(bookId, false, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelOnlineChapter>>() {
			@Override
			public void responseSuccess(final List<ModelOnlineChapter> list, HttpRequestBaseTask<List<ModelOnlineChapter>> task) {
				if (isFinishing() || bookId != mBook.getBookId()) {
					return;
				}
				// When a chapter is already shown or loading, the reply only finds its index again
				// instead of reopening it.
				boolean opened = mChapter != null;
				mChapters.clear();
				mChapters.addAll(list);
				// The chapters are seen now: the shelf's new-chapter mark goes
				ModelBook shelfBook = BookDao.getInstance().getBook(bookId);
				// The shelf copy's chapter count is brought up to the server's count.
				if (shelfBook != null && shelfBook.getChapterCount() != list.size()) {
					shelfBook.setChapterCount(list.size());
					BookDao.getInstance().addBook(shelfBook);
				}
				// The dao is captured so the background write goes to this book's chapters even if
				// mDao is replaced meanwhile.
				final OnlineBookChapterDao dao = mDao;
				new Thread() {
					public void run() {
						dao.resetChapters(list);
					}
				}.start();
				if (mChapters.size() == 0) {
					showPrompt("此书没有目录", null, null);
				} else if (!opened) {
					openStartChapter();
				} else {
					// Can be -1 when the chapter is missing from the new list. Chapter navigation
					// then stays off.
					mChapterIndex = indexOfChapter(mChapter.getId());
					updateProgress();
				}
			}

			@Override
			public void responseSuccess(List<ModelOnlineChapter> list) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				chapterListFailed(bookId);
			}

			@Override
			public void responseException(Exception e, Object extra) {
				chapterListFailed(bookId);
			}
		});
	}

	private void chapterListFailed(int bookId) {
		// The failure prompt appears only when no chapter is open. A chapter already shown keeps
		// its text and the failure is silent.
		if (isFinishing() || bookId != mBook.getBookId() || mChapter != null) {
			return;
		}
		showPrompt("获取目录失败,请检查网络", "重试", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrompt("正在获取目录...", null, null);
				requestChapterList();
			}
		});
	}

	/**
	 * Precondition: index must be valid in mChapters.
	 */
	private void openChapter(int index, boolean atLastPage) {
		mChapterIndex = index;
		mOpenAtLastPage = atLastPage;
		openChapter(mChapters.get(index));
	}

	private void openChapter(final ModelOnlineChapter chapter) {
		// Reading aloud follows the reader into the chapter opened
		if (isMyBookSpeaking() && PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING) {
			mSpeakOnOpen = true;
		}
		mChapter = chapter;
		tvChapterName.setText(chapter.getTitle());
		updateProgress();
		// The position is saved before the text loads, so it is kept even when loading fails.
		saveReadPosition();
		showPrompt("正在加载...", null, null);
		OnlineReadContentManager.getInstance().getChapterContent(mBook.getBookId(), chapter,
				new OnlineReadContentManager.OnChapterContentListener() {
					@Override
					public void onContent(ModelOnlineChapter c, String content) {
						// Compared by identity, so replies for a chapter the reader has already
						// left are dropped.
						if (isFinishing() || c != mChapter) {
							return;
						}
						showText(content);
					}

					@Override
					public void onFailed(ModelOnlineChapter c, String message) {
						if (isFinishing() || c != mChapter) {
							return;
						}
						showFailed(message);
					}
				});
	}

	private void showText(String content) {
		llPrompt.setVisibility(View.GONE);
		tvContent.setVisibility(View.VISIBLE);
		// Carriage returns are removed before splitting, so page offsets index exactly the text
		// shown.
		mText = content.replace("\r", "");
		// Pages are measured on tvContent, which showPrompt only makes invisible, so it keeps its
		// size.
		mPages = ActivityLocalBookReader.splitPages(tvContent, mText);
		showPage(mOpenAtLastPage ? mPages.size() - 1 : 0);
		mOpenAtLastPage = false;
		if (mSpeakOnOpen) {
			mSpeakOnOpen = false;
			speakFromPage();
		}
	}

	/** The server refused the chapter: its message, and what can be done about it. */
	private void showFailed(String message) {
		// Clearing the flag means reading aloud stops at a chapter that cannot be shown.
		mSpeakOnOpen = false;
		if (message == null) {
			message = "获取章节内容失败";
		}
		// The tests run in order and the first match wins. A message containing 阅币余额不足 gets the
		// buy and collect buttons even if it also contains 需要.
		if (message.contains("阅币余额不足")) {
			showPrompt(message, "购买阅币", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BusinessUtil.showBuyCoinDialog(mActivityFrame);
				}
			});
			// The second button is set up only after showPrompt, which always hides it.
			btnPromptAction2.setText("领取阅币");
			btnPromptAction2.setVisibility(View.VISIBLE);
			btnPromptAction2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(mActivityFrame, ActivityCheckInWx.class));
				}
			});
		} else if (message.contains("需要") && message.contains("阅币")) {
			showPrompt(message, "购买本章", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buyChapter();
				}
			});
		} else if (message.contains("登录")) {
			showPrompt(message, "登录", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AccountManager.promptLogin(mActivityFrame);
				}
			});
		} else {
			showPrompt(message, "重试", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retries whichever chapter is current at the moment of the click.
					openChapter(mChapter);
				}
			});
		}
	}

	private void buyChapter() {
		// Buying needs a bound account. Otherwise the sign-in is offered and no request is sent.
		if (!BusinessUtil.isBindAccount()) {
			AccountManager.promptLogin(mActivityFrame);
			return;
		}
		// Captured so the reply only reopens the chapter if the reader is still on it.
		final ModelOnlineChapter chapter = mChapter;
		showProgressDialog("正在购买...", null);
		HttpBuyChapter.runTask(mBook.getBookId(), chapter.getId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				MethodsUtil.showToast("购买成功");
				if (chapter == mChapter) {
					// Reopening fetches the chapter text again, now that it has been bought.
					openChapter(chapter);
				}
			}

			@Override
			public void responseSuccess(String result) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				if (chapter == mChapter) {
					// The server's reason goes through showFailed, so too few coins leads to the
					// buy-coins and collect-coins prompt.
					showFailed(failed.getValue());
				}
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				dismissProgressDialog();
				// A network error leaves the current prompt in place and only shows a toast.
				MethodsUtil.showToast("购买失败,请检查网络");
			}
		});
	}

	/**
	 * The listener is used only when action is non-null.
	 */
	private void showPrompt(String message, String action, View.OnClickListener listener) {
		// Invisible, not gone: the page size is measured on it
		tvContent.setVisibility(View.INVISIBLE);
		llPrompt.setVisibility(View.VISIBLE);
		tvPrompt.setText(message);
		btnPromptAction2.setVisibility(View.GONE);
		if (action == null) {
			btnPromptAction.setVisibility(View.GONE);
		} else {
			btnPromptAction.setText(action);
			btnPromptAction.setVisibility(View.VISIBLE);
			btnPromptAction.setOnClickListener(listener);
		}
	}

	private void showPage(int index) {
		mPageIndex = index;
		int begin = mPages.get(index);
		// The last page ends at the end of the text.
		int end = index + 1 < mPages.size() ? mPages.get(index + 1) : mText.length();
		tvContent.setText(mText.substring(begin, end));
		updateProgress();
	}

	private void updateProgress() {
		// For example, index 4 in a list of 120 chapters, on page 2 of 7, shows 第5/120章  2/7页. The
		// page part is shown only while the text is visible.
		String chapterStr = mChapterIndex >= 0 ? "第" + (mChapterIndex + 1) + "/" + mChapters.size() + "章" : "";
		String pageStr = tvContent.getVisibility() == View.VISIBLE && mPages.size() > 0
				? "  " + (mPageIndex + 1) + "/" + mPages.size() + "页" : "";
		tvProgress.setText(chapterStr + pageStr);
	}

	private void nextPage() {
		// Turning on past the last page opens the next chapter on its first page. When the chapter
		// is the last one in the list, the book end opens instead.
		if (mPageIndex + 1 < mPages.size()) {
			showPage(mPageIndex + 1);
		} else if (mChapterIndex >= 0 && mChapterIndex + 1 < mChapters.size()) {
			openChapter(mChapterIndex + 1, false);
		} else if (mChapterIndex >= 0) {
			gotoBookEnd();
		}
	}

	private void prevPage() {
		if (mPageIndex > 0) {
			showPage(mPageIndex - 1);
		} else if (mChapterIndex > 0) {
			// true opens the previous chapter on its last page.
			openChapter(mChapterIndex - 1, true);
		} else {
			MethodsUtil.showToast("已经是第一页了");
		}
	}

	private void gotoBookEnd() {
		// The toast depends on whether getEnd() is 1. ActivityEndRecommendNovels opens in both
		// cases.
		MethodsUtil.showToast(mBook.getEnd() == 1 ? "全书完" : "已经是最新章节了");
		startActivity(new Intent(mActivityFrame, ActivityEndRecommendNovels.class));
	}

	private void updateShelfButton() {
		boolean onShelf = BookDao.getInstance().isExist(mBook.getBookId());
		btnAddShelf.setText(onShelf ? "已在书架" : "加入书架");
		btnAddShelf.setEnabled(!onShelf);
	}

	/** Where the book reopens, and the shelf copy's progress. */
	private void saveReadPosition() {
		if (mChapter == null) {
			return;
		}
		PreferencesUtil.getInstance(MyApp.mInstance).putInt("onlineReadChapter_" + mBook.getBookId(), mChapter.getId());
		ModelBook shelfBook = BookDao.getInstance().getBook(mBook.getBookId());
		if (shelfBook != null && mChapterIndex >= 0 && mChapters.size() > 0) {
			// Chapter-based percent. For example, index 9 of 40 chapters gives (10 × 100) / 40 =
			// 25.00%. Locale.US keeps the decimal point a dot.
			shelfBook.setPercent(String.format(Locale.US, "%.2f%%", (mChapterIndex + 1) * 100f / mChapters.size()));
			shelfBook.setLastReadTime(System.currentTimeMillis());
			BookDao.getInstance().addBook(shelfBook);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		updateShelfButton();
		// The player may have changed state while this screen was hidden, so the label is
		// refreshed.
		onPlayStateChanged(PlayerEngineManager.getInstance().getPlayState());
	}

	@Override
	protected void onDestroy() {
		PlayerEngineManager.getInstance().getListeners().remove(this);
		// Reading is stopped only when it belongs to this book, leaving other books' playback
		// alone.
		if (isMyBookSpeaking()) {
			PlayerEngineManager.getInstance().stopSpeak(true);
		}
		super.onDestroy();
	}

	// ------------------------------------------------------------------ reading aloud

	private boolean isMyBookSpeaking() {
		ModelBook book = PlayerEngineManager.getInstance().getBook();
		// A local book with the same id does not count as this book.
		return book != null && book.getBookId() == mBook.getBookId() && !book.isLocalBook();
	}

	/** Reads aloud from the page shown to the end of the chapter. */
	private void speakFromPage() {
		// When BusinessUtil.checkNBPhone returns true, reading aloud is refused with a toast.
		if (BusinessUtil.checkNBPhone(mActivityFrame)) {
			MethodsUtil.showLongToast("根据政策要求登录后绑定手机号进行实名认证才能朗读");
			return;
		}
		PlayerEngineManager player = PlayerEngineManager.getInstance();
		player.stopSpeak(false);
		// Speaks from the start offset of the page shown to the end of the chapter text.
		player.startSpeak(mBook, mText.substring(mPages.get(mPageIndex)), 0);
	}

	@Override
	public void onPlayStateChanged(PlayerEngineManager.PlayState state) {
		if (state == PlayerEngineManager.PlayState.PLAYING && isMyBookSpeaking()) {
			btnSpeak.setText("暂停");
		} else if (state == PlayerEngineManager.PlayState.PAUSE && isMyBookSpeaking()) {
			btnSpeak.setText("继续");
		} else {
			btnSpeak.setText("朗读");
		}
	}

	@Override
	public void onSentenceStart(int index, String sentence) {
	}

	/** The chapter is read: on into the next one, which is read once it is shown. */
	@Override
	public void onSpeakOver() {
		// Called when the player has finished the text it was given, which is the rest of one
		// chapter.
		if (!isMyBookSpeaking() || isFinishing()) {
			return;
		}
		if (mChapterIndex >= 0 && mChapterIndex + 1 < mChapters.size()) {
			// Set before openChapter, so showText starts reading once the next chapter's text
			// appears.
			mSpeakOnOpen = true;
			openChapter(mChapterIndex + 1, false);
		} else {
			MethodsUtil.showToast(mBook.getEnd() == 1 ? "全书完" : "已经是最新章节了");
		}
	}

	/**
	 * 购买章节: the server takes the chapter's price from the signed-in user's coins. A failed reply
	 * carries the reason ("阅币余额不足..." when the coins are too few); "leftCoin" is the balance
	 * after paying.
	 */
	public static class HttpBuyChapter extends HttpRequestBaseTask<String> {

		/**
		 * Every parameter travels in the URL, since getStringEntryPostData returns null. openId is
		 * added only when user info is present.
		 */
		public static void runTask(int bookId, int chapterId, OnHttpRequestListener<String> listener) {
			HttpBuyChapter task = new HttpBuyChapter();
			task.getUrlParameters().put("bookId", bookId + "");
			task.getUrlParameters().put("chapterId", chapterId + "");
			task.getUrlParameters().put("deviceId", MethodsUtil.getDeviceID());
			if (AccountManager.getInstance().getUserInfo() != null) {
				task.getUrlParameters().put("openId", AccountManager.getInstance().getUserInfo().getOpenId());
			}
			task.setListener(listener);
			task.executeMyExecutor();
		}

		@Override
		protected String getUrl() {
			return ConstantsUtil.URL_BASE + "/BestNovel/buyChapter.php";
		}

		@Override
		protected void parseJson(JSONObject jsonObject) throws JSONException {
			// getString throws JSONException when "value" is missing. When "leftCoin" is present,
			// the cached coin balance is updated before the listener is called.
			String value = jsonObject.getString("value");
			if (AccountManager.getInstance().getUserInfo() != null && jsonObject.has("leftCoin")) {
				AccountManager.getInstance().getUserInfo().setCoin(jsonObject.getDouble("leftCoin"));
			}
			if (mListener != null) {
				mListener.responseSuccess(value, this);
			}
		}

		@Override
		public String getStringEntryPostData() {
			return null;
		}
	}
}
