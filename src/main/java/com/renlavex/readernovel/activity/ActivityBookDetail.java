/*
 * The detail page of an online book (extra BOOK; FROM_RECOMMEND_POS when opened from a
 * recommendation spot, whose read / collect counts it then adds). The book passed in is shown at
 * once and replaced by the server's copy (HttpGetNovelDetailById1, which also tells whether the
 * book is free for a limited time). The header shows cover, name, author, score, state, intro,
 * the tags (HttpGetTagsByBookId; a tap opens ActivityTagBooksList) and similar books
 * (HttpGetSimilarBooks); below it the comments, pages of 20 (HttpGetBestNovelCommentList; the
 * first page leads with the top and hot comments). 加入书架 stores the book (BookDao), 开始阅读
 * opens ActivityOnlineBookReader, 目录 opens ActivityOnlineChapterList, 举报 sends a report with the
 * chosen reason (HttpReportBook).
 */
package com.renlavex.readernovel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBookCommentsList;
import com.renlavex.readernovel.adapter.AdapterBookGrid;
import com.renlavex.readernovel.asynctask.HttpAddCollectCount;
import com.renlavex.readernovel.asynctask.HttpGetBestNovelCommentList;
import com.renlavex.readernovel.asynctask.HttpGetNovelDetailById1;
import com.renlavex.readernovel.asynctask.HttpGetSimilarBooks;
import com.renlavex.readernovel.asynctask.HttpGetTagsByBookId;
import com.renlavex.readernovel.asynctask.HttpReportBook;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.MyGridView;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookComment;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityBookDetail extends ActivityFrame {
	public static final String BOOK = "book";
	public static final String FROM_RECOMMEND_POS = "fromRecommendPos";
	/**
	 * The dialog lists these in this order, and the chosen string itself is sent as the reason.
	 */
	private static final String[] REPORT_REASONS = { "色情低俗", "政治敏感", "抄袭侵权", "内容错乱", "其他" };

	private ModelBook mBook;
	/**
	 * Null unless opened from a recommendation spot; the shelf and read buttons add recommendation
	 * counts only when it is set.
	 */
	private String mFromRecommendPos;

	private LoadMoreListView listView;
	private View header;
	private ImageView ivBookCover;
	private TextView tvBookName, tvAuthor, tvDetail, tvState, tvTimeFree, tvBrief, tvSimilarTitle;
	private LinearLayout llTags;
	private MyGridView gvSimilar;
	private Button btnAddShelf, btnRead, btnChapterList;

	private List<ModelBook> mSimilarBooks;
	private AdapterBookGrid mSimilarAdapter;

	private List<ModelBookComment> mComments;
	/**
	 * Ids of comments already listed, so a top or hot comment that also comes back in a page is
	 * shown once.
	 */
	private Set<Integer> mCommentIds;
	private AdapterBookCommentsList mCommentAdapter;
	/**
	 * Page to ask for next; starts at 0 and rises only after a successful reply, so a failed page
	 * is asked for again with the same index.
	 */
	private int mCommentPageIndex;
	/**
	 * Set while a comment request is in flight; further load-more triggers are ignored until the
	 * reply or the failure clears it.
	 */
	private boolean isCommentRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_book_detail);
	}

	@Override
	protected void initValues() {
		mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
		mFromRecommendPos = getIntent().getStringExtra(FROM_RECOMMEND_POS);

		mSimilarBooks = new ArrayList<>();
		mSimilarAdapter = new AdapterBookGrid(mSimilarBooks, mActivityFrame);
		mSimilarAdapter.setDisplayAuthor(true);

		mComments = new ArrayList<>();
		mCommentIds = new HashSet<>();
		mCommentAdapter = new AdapterBookCommentsList(mComments, mActivityFrame);
		// The adapter first gets the book passed in; requestDetail hands it the server's copy
		// later.
		mCommentAdapter.setBook(mBook);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.listView);
		btnAddShelf = (Button) findViewById(R.id.btnAddShelf);
		btnRead = (Button) findViewById(R.id.btnRead);
		btnChapterList = (Button) findViewById(R.id.btnChapterList);

		header = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_detail_header, null);
		ivBookCover = (ImageView) header.findViewById(R.id.ivBookCover);
		tvBookName = (TextView) header.findViewById(R.id.tvBookName);
		tvAuthor = (TextView) header.findViewById(R.id.tvAuthor);
		tvDetail = (TextView) header.findViewById(R.id.tvDetail);
		tvState = (TextView) header.findViewById(R.id.tvState);
		tvTimeFree = (TextView) header.findViewById(R.id.tvTimeFree);
		tvBrief = (TextView) header.findViewById(R.id.tvBrief);
		llTags = (LinearLayout) header.findViewById(R.id.llTags);
		tvSimilarTitle = (TextView) header.findViewById(R.id.tvSimilarTitle);
		gvSimilar = (MyGridView) header.findViewById(R.id.gvSimilar);
		listView.addHeaderView(header);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("书籍详情");
		listView.getTvEmpty().setText("暂无书评");
		showBook();
		// Chips from the passed book's own tags; a later reply of the tag request redraws them.
		showTags(mBook.getTags());
	}

	@Override
	protected void setListeners() {
		gvSimilar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps past the last similar book are ignored.
				if (position >= mSimilarBooks.size()) {
					return;
				}
				// Opens another detail page on top of this one, without FROM_RECOMMEND_POS, so no
				// recommendation counts are added from there.
				Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
				intent.putExtra(BOOK, mSimilarBooks.get(position));
				startActivity(intent);
			}
		});

		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void doLoadData() {
				requestComments();
			}
		});

		btnAddShelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A book already on the shelf is not stored again; the button is also disabled in
				// that case by updateShelfButton.
				if (BookDao.getInstance().isExist(mBook.getBookId())) {
					return;
				}
				mBook.setLastReadTime(System.currentTimeMillis());
				BookDao.getInstance().addBook(mBook);
				// Adds the collect count on the server; the null listener means the reply is not
				// looked at.
				HttpAddCollectCount.runTask(mBook.getBookId(), null);
				if (mFromRecommendPos != null) {
					// The last three numbers add counts to the spot; here only the last one is 1,
					// the collect count, while the read button sends 0, 1, 0.
					RecommendDataManager.getInstance().addRecommendData(mBook.getBookId(), mFromRecommendPos, 0, 0, 1);
				}
				MethodsUtil.showToast("已加入书架");
				updateShelfButton();
			}
		});

		btnRead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityOnlineBookReader.class);
				// When the book is on the shelf, the stored copy is handed to the reader instead
				// of this page's copy, flagged with fromBookShelf.
				ModelBook shelfBook = BookDao.getInstance().getBook(mBook.getBookId());
				if (shelfBook != null) {
					intent.putExtra("book", shelfBook);
					intent.putExtra("fromBookShelf", true);
				} else {
					intent.putExtra("book", mBook);
				}
				if (mFromRecommendPos != null) {
					intent.putExtra(ActivityOnlineBookReader.FROM_RECOMMEND_POS, mFromRecommendPos);
					RecommendDataManager.getInstance().addRecommendData(mBook.getBookId(), mFromRecommendPos, 0, 1, 0);
				}
				startActivity(intent);
			}
		});

		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(mActivityFrame).setTitle("举报《" + mBook.getBookName() + "》")
						.setItems(REPORT_REASONS, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which is the index of the tapped item, so it picks the reason at
								// the same place in REPORT_REASONS.
								reportBook(REPORT_REASONS[which]);
							}
						}).show();
			}
		});

		btnChapterList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityOnlineChapterList.class);
				intent.putExtra(ActivityOnlineChapterList.BOOK, mBook);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters() {
		gvSimilar.setAdapter(mSimilarAdapter);
		listView.setAdapter(mCommentAdapter);
	}

	@Override
	protected void initOver() {
		// The four requests run independently and their replies may arrive in any order; each
		// handler only touches its own part of the page.
		requestDetail();
		requestTags();
		requestSimilarBooks();
		requestComments();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read again on every resume, so the button follows a shelf change made while another
		// screen was in front.
		updateShelfButton();
	}

	private void showBook() {
		tvBookName.setText(mBook.getBookName());
		tvAuthor.setText(mBook.getAuthor() == null ? "" : mBook.getAuthor() + " 著");
		String typeName = mBook.getTypeName() == null ? "" : mBook.getTypeName();
		// The average score is doubled for display, one decimal: 4.3 shows as "8.6分" followed by
		// the type name.
		tvDetail.setText(String.format("%.1f分　%s", mBook.getAverageScore() * 2, typeName));
		// end 1 is 完本, any other value 连载, followed by the chapter count.
		tvState.setText((mBook.getEnd() == 1 ? "完本" : "连载") + "　" + mBook.getChapterCount() + "章");
		String brief = mBook.getAllInfo() == null ? "" : mBook.getAllInfo();
		// Strips "amp;" so "&amp;lt;" turns into "&lt;", then turns &lt; and &gt; into < and >;
		// for "&amp;lt;p&amp;gt;Hi" that gives "<p>Hi", which Html.fromHtml parses and toString
		// reduces to "Hi".
		tvBrief.setText(Html.fromHtml(brief.replace("amp;", "").replace("&lt;", "<").replace("&gt;", ">")).toString().trim());
		MethodsUtil.setBookCoverImage(mBook.getBookName(), mBook.getBookCover(), ivBookCover);
	}

	private void showTags(String tags) {
		// Old chips are removed first, so each call replaces the tags rather than adding to them.
		llTags.removeAllViews();
		if (tags == null) {
			return;
		}
		float density = MethodsUtil.getScreenDensity();
		// Tags are comma separated and trimmed; blank pieces are skipped, so "玄幻, ,热血" gives two
		// chips.
		for (final String tag : tags.split(",")) {
			if (tag.trim().length() == 0) {
				continue;
			}
			TextView tv = new TextView(mActivityFrame);
			tv.setText(tag.trim());
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			tv.setTextColor(0xFF3F7FD0);
			tv.setBackgroundColor(0xFFEAF1FB);
			// Sizes in dp turned into pixels: at density 2, 10dp of side padding is 20px.
			tv.setPadding((int) (10 * density), (int) (4 * density), (int) (10 * density), (int) (4 * density));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.rightMargin = (int) (8 * density);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivityFrame, ActivityTagBooksList.class);
					intent.putExtra(ActivityTagBooksList.TAG, tag.trim());
					startActivity(intent);
				}
			});
			llTags.addView(tv, lp);
		}
	}

	private void updateShelfButton() {
		boolean onShelf = BookDao.getInstance().isExist(mBook.getBookId());
		btnAddShelf.setText(onShelf ? "已在书架" : "加入书架");
		// Disabled while on the shelf, so a second add can't be tapped.
		btnAddShelf.setEnabled(!onShelf);
	}

	private void requestDetail() {
		HttpGetNovelDetailById1.runTask(mBook.getBookId(), 0, false, new HttpRequestBaseTask.OnHttpRequestListener<ModelBook>() {
			@Override
			public void responseSuccess(ModelBook book, HttpRequestBaseTask<ModelBook> task) {
				// Replies that arrive after the page started closing are dropped.
				if (isFinishing()) {
					return;
				}
				mBook = book;
				// The comment adapter is given the server's copy too, so both parts of the page
				// use the same book.
				mCommentAdapter.setBook(mBook);
				showBook();
				// Tags from the detail reply are used only when no chip exists yet, so chips
				// already drawn from the passed book or the tag request stay.
				if (llTags.getChildCount() == 0) {
					showTags(mBook.getTags());
				}
				// The limited-time-free flag is read from the task itself; 1 shows the notice, any
				// other value hides it.
				tvTimeFree.setVisibility(((HttpGetNovelDetailById1) task).getTimeFree() == 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void responseSuccess(ModelBook book) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				MethodsUtil.showToast("" + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				MethodsUtil.showToast("获取书籍详情失败,请检查网络");
			}
		});
	}

	private void reportBook(String reason) {
		HttpReportBook.runTask(mBook.getBookId(), mBook.getBookName(), reason, new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String result) {
				MethodsUtil.showToast(result);
			}

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				MethodsUtil.showToast("" + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				MethodsUtil.showToast("举报失败,请检查网络");
			}
		});
	}

	private void requestTags() {
		HttpGetTagsByBookId.runTask(mBook.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<String>() {
			@Override
			public void responseSuccess(String tags) {
				// Null or blank tag replies are ignored and leave the chips already shown.
				if (isFinishing() || tags == null || tags.trim().length() == 0) {
					return;
				}
				showTags(tags);
			}

			@Override
			public void responseSuccess(String tags, HttpRequestBaseTask<String> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
			}

			@Override
			public void responseException(Exception e, Object extra) {
			}
		});
	}

	private void requestSimilarBooks() {
		HttpGetSimilarBooks.runTask(mBook.getBookId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			@Override
			public void responseSuccess(List<ModelBook> books, HttpRequestBaseTask<List<ModelBook>> task) {
				if (isFinishing()) {
					return;
				}
				// Cleared before adding, so the grid shows only the latest reply.
				mSimilarBooks.clear();
				mSimilarBooks.addAll(books);
				mSimilarAdapter.notifyDataSetChanged();
				// With no similar books both the title and the grid are hidden.
				int visibility = mSimilarBooks.size() > 0 ? View.VISIBLE : View.GONE;
				tvSimilarTitle.setVisibility(visibility);
				gvSimilar.setVisibility(visibility);
			}

			@Override
			public void responseSuccess(List<ModelBook> books) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
			}

			@Override
			public void responseException(Exception e, Object extra) {
			}
		});
	}

	private void requestComments() {
		// One comment request at a time; a load-more trigger while a page is loading does nothing.
		if (isCommentRequesting) {
			return;
		}
		isCommentRequesting = true;
		listView.setEmptyViewPbLoading();
		HttpGetBestNovelCommentList.runTask(mCommentPageIndex, 20, mBook.getBookId(),
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookComment>>() {
					@Override
					public void responseSuccess(List<ModelBookComment> comments, HttpRequestBaseTask<List<ModelBookComment>> task) {
						// Cleared before the isFinishing check so the flag never stays set after
						// any reply.
						isCommentRequesting = false;
						if (isFinishing()) {
							return;
						}
						// Only the first page leads with the top comment, then the hot ones, then
						// the page; later pages add just their own comments.
						if (mCommentPageIndex == 0) {
							HttpGetBestNovelCommentList t = (HttpGetBestNovelCommentList) task;
							if (t.getTopComment() != null) {
								addComment(t.getTopComment());
							}
							if (t.getHotComments() != null) {
								for (ModelBookComment comment : t.getHotComments()) {
									addComment(comment);
								}
							}
						}
						for (ModelBookComment comment : comments) {
							addComment(comment);
						}
						// A full page of 20 suggests more and keeps the load-more footer; a
						// shorter one, say 7, means the list is complete and the footer goes.
						if (comments.size() >= 20) {
							listView.addFooterLoadMore();
						} else {
							listView.removeFooterLoadMore();
						}
						mCommentPageIndex++;
						mCommentAdapter.notifyDataSetChanged();
						// Only reached on success, so the empty view shows its 暂无书评 text rather
						// than the loading state.
						listView.setEmptyViewEmpty();
					}

					@Override
					public void responseSuccess(List<ModelBookComment> comments) {
					}

					@Override
					public void responseFailed(ModelHttpFailed failed, Object extra) {
						commentsFailed();
					}

					@Override
					public void responseException(Exception e, Object extra) {
						commentsFailed();
					}
				});
	}

	private void addComment(ModelBookComment comment) {
		// Set.add returns false for an id seen before, so duplicates are never added to the list.
		if (mCommentIds.add(comment.getId())) {
			mComments.add(comment);
		}
	}

	private void commentsFailed() {
		isCommentRequesting = false;
		if (isFinishing()) {
			return;
		}
		// A failed page keeps the comments already shown and offers a refresh; mCommentPageIndex
		// is unchanged, so the retry asks for the same page.
		listView.setEmptyViewRefresh();
		listView.showRefresh();
	}
}
