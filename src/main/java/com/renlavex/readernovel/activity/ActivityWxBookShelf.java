/*
 * The 书架 tab of ActivityMainTab: the books of BookDao (local txt books, online books and
 * collected audio books), newest read first. A tap opens the book in its reader (an audio book in
 * its detail page), a long press removes it from the shelf after a confirmation.
 * updateLastChapter asks the server for the latest chapter titles of the online books; its reply
 * may also carry a recommended book, shown above the list. The first time the shelf is found empty
 * it is filled with the server's first recommended books (only while the store is shown).
 */
package com.renlavex.readernovel.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBookShelfList;
import com.renlavex.readernovel.asynctask.HttpGetFirstRecommendBooks;
import com.renlavex.readernovel.asynctask.HttpGetLastChapterTitles;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.wxaudio.ActivityAudioBookDetail;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityWxBookShelf extends ActivityFrame {

	/** The live shelf tab, or null; ActivityMainTab asks it to refresh the latest chapters. */
	public static ActivityWxBookShelf mInstance;

	private ListView listView;
	private TextView tvEmpty;
	private TextView tvRecommend;

	private AdapterBookShelfList adapter;
	private List<ModelBook> books;

	/** The book recommended by the last chapter-title reply, or null. */
	private ModelBook recommendBook;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_book_shelf);
	}

	@Override
	protected void initValues() {
		mInstance = this;
		books = new ArrayList<ModelBook>();
		adapter = new AdapterBookShelfList(books, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.listView);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		tvRecommend = (TextView) findViewById(R.id.tvRecommend);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("书架");
		btnBack.setVisibility(View.GONE);
		if (BusinessUtil.isHideBook() == 0) {
			tvEmpty.setText("书架空空如也，快去书城挑几本好书吧");
		} else {
			tvEmpty.setText("书架空空如也，朗读时导出的文本可以加入书架");
		}
		listView.setEmptyView(tvEmpty);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBook(books.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(books.get(position));
				return true;
			}
		});
		tvRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recommendBook == null) {
					return;
				}
				Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, recommendBook);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		loadBooks();
		if (books.size() == 0 && BusinessUtil.isHideBook() == 0
				&& !PreferencesUtil.getInstance(mActivityFrame).getBoolean("firstRecommendBooksAdded")) {
			addFirstRecommendBooks();
		} else {
			updateLastChapter();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The readers and the detail pages change the shelf (progress, add, remove) while this tab
		// stays alive, so it is read again each time the tab shows.
		loadBooks();
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	/** Reads the shelf from BookDao, the book read last first. */
	private void loadBooks() {
		List<ModelBook> list = BookDao.getInstance().find(null, null, null, null, null, "lastReadTime desc", null);
		books.clear();
		books.addAll(list);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends the ids of the online text books to the server, which stores each book's latest
	 * chapter title in BookDao; the list is then read again. Failures are silent.
	 */
	public void updateLastChapter() {
		String bookIds = "";
		for (ModelBook book : books) {
			if (!book.isLocalBook() && book.getIsAudioBook() != 1) {
				bookIds += book.getBookId() + ",";
			}
		}
		if (bookIds.length() == 0) {
			return;
		}
		HttpGetLastChapterTitles.runTask(bookIds, new HttpRequestBaseTask.OnHttpRequestListener<Boolean>() {
			@Override
			public void responseSuccess(Boolean result) {
			}

			@Override
			public void responseSuccess(Boolean result, HttpRequestBaseTask<Boolean> task) {
				if (isFinishing()) {
					return;
				}
				loadBooks();
				HttpGetLastChapterTitles titlesTask = (HttpGetLastChapterTitles) task;
				if (titlesTask.getRecommendBook() != null && BusinessUtil.isHideBook() == 0) {
					recommendBook = titlesTask.getRecommendBook();
					String title = titlesTask.getRecommendTitle();
					if (title == null || title.length() == 0) {
						title = "为你推荐";
					}
					tvRecommend.setText(title + ": 《" + recommendBook.getBookName() + "》");
					tvRecommend.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
			}

			@Override
			public void responseException(Exception e, Object extra) {
			}
		});
	}

	/**
	 * Puts the server's first recommended books on an empty shelf, once: the pref is set only
	 * after a reply, so a failed request is tried again on the next start.
	 */
	private void addFirstRecommendBooks() {
		HttpGetFirstRecommendBooks.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> result) {
				PreferencesUtil.getInstance(mActivityFrame).putBoolean("firstRecommendBooksAdded", true);
				if (result == null) {
					return;
				}
				long time = System.currentTimeMillis();
				for (ModelBook book : result) {
					if (!BookDao.getInstance().isExist(book.getBookId())) {
						// Each a millisecond older, so the shelf keeps the server's order.
						book.setLastReadTime(time--);
						BookDao.getInstance().addBook(book);
					}
				}
				if (isFinishing()) {
					return;
				}
				loadBooks();
				updateLastChapter();
			}

			@Override
			public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
				responseSuccess(result);
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
			}

			@Override
			public void responseException(Exception e, Object extra) {
			}
		});
	}

	/**
	 * A local book opens in the local reader, an audio book in its detail page, any other book in
	 * the online reader as a shelf book.
	 */
	private void openBook(ModelBook book) {
		Intent intent;
		if (book.isLocalBook()) {
			intent = new Intent(mActivityFrame, ActivityLocalBookReader.class);
			intent.putExtra("book", book);
		} else if (book.getIsAudioBook() == 1) {
			intent = new Intent(mActivityFrame, ActivityAudioBookDetail.class);
			intent.putExtra(ActivityAudioBookDetail.BOOK, book.toAudioBook());
		} else {
			intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
			intent.putExtra("book", book);
			intent.putExtra("fromBookShelf", true);
		}
		startActivity(intent);
	}

	private void confirmDelete(final ModelBook book) {
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "确定要把《" + book.getBookName() + "》从书架移除吗?", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BookDao.getInstance().deleteHistory(book.getBookId());
						// Read again: the list may have been reloaded (new chapter titles) while
						// the question was shown, so book need not be one of its rows any more
						loadBooks();
						MethodsUtil.showToast("已从书架移除");
					}
				}, "取消", null, true);
	}
}
