/*
 * Shows a local book's chapter list, reading history and bookmarks as three pages of a ViewPager,
 * and sends the chosen entry's startPos back to the calling screen as a RESULT_OK extra before
 * finishing. The chapter list is read from ChapterDao in initOver and replaced whenever
 * AnalyseBookChapterManager reports new chapters for the same book. The activity registers as that
 * manager's listener in setListeners and removes itself in onDestroy. History and bookmarks are
 * read from BookMarkDao only the first time their page is selected. A full-text search opens
 * ActivitySearchBookContent with request code 111, and the chapter it returns is passed back in
 * the same way as a list tap.
 */
package com.renlavex.readernovel.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renlavex.readernovel.adapter.AdapterBookChapterForPlayerList;
import com.renlavex.readernovel.adapter.AdapterBookMarkList;
import com.renlavex.readernovel.db.BookMarkDao;
import com.renlavex.readernovel.db.ChapterDao;
import com.renlavex.readernovel.manager.AnalyseBookChapterManager;
import com.renlavex.readernovel.manager.LocalReadContentMananger;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookMark;
import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocalBookMenu extends ActivityFrame implements AnalyseBookChapterManager.OnBookChapterAnalyseListener{
	/**
	 * Key of the Serializable ModelBook extra that initValues reads; the search screen gets the
	 * book under the same literal "book".
	 */
	public static final String BOOK = "book";
	
	private ModelBook mBook;
	private ListView mListView;
	private AdapterBookChapterForPlayerList mAdapter;
	/**
	 * Shared with mAdapter, so every refresh clears and refills this same list and never assigns a
	 * new one, then notifies the adapter.
	 */
	private List<ModelChapter> mItems;
	
	// 判断是否从缓存本地取出过书签信息
	private boolean isBookMarkLoaded;
	// 判断是否从缓存本地取出过历史信息
	private boolean isHistoryLoaded;
	// 书签列表
	private AdapterBookMarkList mAdapterBookMarks;
	private List<ModelBookMark> mBookMarks;
	// 历史记录列表
	private AdapterBookMarkList mAdapterHistory;
	private List<ModelBookMark> mHistorys;
	
	private List<View> views;
	private ViewPagerUtil viewPagerUtile;
	
	// 显示三个可跳转的viewpager
	private ViewPager vpPager;
	private TextView tvChapter;
	private TextView tvHistory;
	private TextView tvBookMark;
	/**
	 * Page index: 0 is chapters, 1 is history, 2 is bookmarks. It starts at 0 and drives both
	 * setTextColor and the lazy loading in onPageSelected.
	 */
	private int curPage;
	private ListView mListViewHistory;
	private ListView mListViewBookMarks;
	
	private ImageView ivIndicator;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_local_book_menu);
	}

	@Override
	protected void initValues() {
		views = new ArrayList<View>();
		
		mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
		mItems = new ArrayList<>();
		// The adapter keeps this list instance, which is why later loads work through clear and
		// addAll.
		mAdapter = new AdapterBookChapterForPlayerList(mItems, mActivityFrame);
		
		mHistorys = new ArrayList<>();
		mAdapterHistory = new AdapterBookMarkList(mHistorys, mActivityFrame);
		
		mBookMarks = new ArrayList<>();
		mAdapterBookMarks = new AdapterBookMarkList(mBookMarks, mActivityFrame);
	}

	@Override
	protected void initViews() {
		//viewPager
		vpPager = (ViewPager) findViewById(R.id.vpPager);
		tvBookMark = (TextView) findViewById(R.id.tvBookMark);
		tvChapter = (TextView) findViewById(R.id.tvChapter);
		tvHistory = (TextView) findViewById(R.id.tvHistory);
		
		//指示区的导航栏
		ivIndicator = (ImageView) findViewById(R.id.ivIndicator);
		
		//目录的View
		View viewTmp = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_pager_chapter, null);
		mListView = (ListView) viewTmp.findViewById(R.id.listView);
		// The order of the add calls fixes the page indexes 0, 1 and 2 that the tab clicks,
		// setTextColor and onPageSelected all depend on.
		views.add(viewTmp);
		//阅读历史的View
		viewTmp = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_pager_bookmark, null);
		mListViewHistory = (ListView) viewTmp.findViewById(R.id.listView);
		views.add(viewTmp);
		//书签的View
		viewTmp = LayoutInflater.from(mActivityFrame).inflate(R.layout.wx_pager_bookmark, null);
		// History and bookmarks inflate the same layout separately, so each page has its own
		// ListView with the same id.
		mListViewBookMarks = (ListView) viewTmp.findViewById(R.id.listView);
		views.add(viewTmp);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook.getBookName());
		btnBack.setVisibility(View.VISIBLE);
		
		btnRight.setText("全文搜索");
		btnRight.setVisibility(View.VISIBLE);
		setTextColor();
		
		//指示区导航栏的宽度设置
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivIndicator
				.getLayoutParams();
		// Each of the three tabs gets an indicator one third of the screen wide; for example, a
		// 1080 px screen gives 360 px.
		linearParams.width = MethodsUtil.getScreenWidth() / 3;
		ivIndicator.setLayoutParams(linearParams);
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInputKeywordDialog();	// 点击后进行全文搜索
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the list size are ignored so that get() cannot throw.
				if (position >= mItems.size()) {
					return;
				}
				Intent intent = new Intent();
				// The caller receives only the chapter's start offset, not the chapter object.
				intent.putExtra("startPos", mItems.get(position).getStartPos());
				setResult(RESULT_OK, intent);
				finish();
			}
			
		});
		
		mListViewHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= mHistorys.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("startPos", mHistorys.get(position).getStartPos());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mListViewHistory.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Returning true consumes the long press in every case, so no item click follows
				// it.
				if (position >= mHistorys.size()) {
					return true;
				}
				
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否删除此条记录?\n", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is deleted by id first, and then the in-memory entry at
						// the same position is removed so the list matches the stored data.
						BookMarkDao.getInstance().delete(mHistorys.get(position).getId());
						mHistorys.remove(position);
						mAdapterHistory.notifyDataSetChanged();
					}
				}, "取消", null, true);
				
				return true;
			}
		}); 
		
		mListViewBookMarks.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= mBookMarks.size()) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("startPos", mBookMarks.get(position).getStartPos());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		mListViewBookMarks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				if (position >= mBookMarks.size()) {
					return true;
				}
				
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n是否删除此条书签?\n", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						BookMarkDao.getInstance().delete(mBookMarks.get(position).getId());
						mBookMarks.remove(position);
						mAdapterBookMarks.notifyDataSetChanged();
					}
				}, "取消", null, true);
				
				return true;
			}
		});
		
		//ViewPager工具的初始化
		viewPagerUtile = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				curPage = position; // 表示当前viewpager的页数
				setTextColor();		// 设置字体的颜色
				// Page 0 is never loaded here; its chapters come from initOver and update.
				if (curPage == 1 && !isHistoryLoaded) {
					// 从缓存本地加载阅读历史
					mHistorys.clear();
					// The second argument is 1 for the history page and 0 for the bookmarks page,
					// as these two calls use it.
					List<ModelBookMark> historys = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(),1);
					if (historys != null && historys.size() > 0) {
						mHistorys.addAll(historys);
					}
					mAdapterHistory.notifyDataSetChanged();
					// Once the flag is set, returning to the page does not reload it. Deletions
					// keep the list current by editing it in place.
					isHistoryLoaded = true;
				} else if (curPage == 2 && !isBookMarkLoaded) {
					// 从缓存本地加载书签
					mBookMarks.clear();
					List<ModelBookMark> bookMarks = BookMarkDao.getInstance().getBookMarks(mBook.getBookId(),0);
					if (bookMarks != null && bookMarks.size() > 0) {
						mBookMarks.addAll(bookMarks);
					}
					mAdapterBookMarks.notifyDataSetChanged();
					isBookMarkLoaded = true;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// 对指示区动画的设置
				int moveWidth = positionOffsetPixels / 3
						+ MethodsUtil.getScreenWidth(mActivityFrame) * position / 3;
				ivIndicator.setX(moveWidth);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		tvChapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(0);
			}
		});
		
		tvHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(1);
			}
		});
		
		tvBookMark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vpPager.setCurrentItem(2);
			}
		});
		
		// Caps the ad container at 120 density units converted to pixels.
		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120*MethodsUtil.getScreenDensity());
		// Paired with the removal in onDestroy so the manager does not keep calling a finished
		// activity.
		AnalyseBookChapterManager.getInstance().getListeners().add(this);
	}

	@Override
	protected void setAdapters() {
		mListView.setAdapter(mAdapter);
		mListViewBookMarks.setAdapter(mAdapterBookMarks);
		mListViewHistory.setAdapter(mAdapterHistory);
	}

	@Override
	protected void initOver() {
		// Posted to the handler, so the chapter load runs on a later pass of the message loop and
		// not inside this callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// 从缓存本地加载目录
				mItems.clear();
				mItems.addAll(ChapterDao.getInstance().getBookChapters(mBook.getBookId()));
				if (mItems.size() > 0) {
					// getCurChapterIndex reads the last element, so it is called only when
					// chapters exist.
					final int curPos = getCurChapterIndex(LocalReadContentMananger.getInstance().getCurPostionBeg());	// 当前阅读的章节序号
					
					mAdapter.notifyDataSetChanged();
					mAdapter.setCurChapterIndex(curPos);
					
					mListView.setSelection(curPos);
					
					// The same selection is applied again after 100 ms, once the list has had time
					// to lay out the refreshed data.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mListView.setSelection(curPos);
						}
					}, 100);
				} else {
					// 没有章节时只刷新列表
					mAdapter.notifyDataSetChanged();
				}
				
			}
		});
	}

	@Override
	public void update(ModelBook book, int analyseState, int totalCount,
			List<ModelChapter> chapters) {
		// Updates for other books are ignored. A matching update replaces the whole list with the
		// chapters it reports.
		if(book.getBookId() == mBook.getBookId()){//如果当前分析的是当前书籍的章节
			mItems.clear();
			mItems.addAll(chapters);
			mAdapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AnalyseBookChapterManager.getInstance().getListeners().remove(this);
	}

	/**
	 * 根据startPos获取当前的章节
	 * @param startPos	当前阅读的地址
	 * @return
	 */
	private int getCurChapterIndex(int startPos) {
		// A position at or after the last chapter's start maps to the last chapter. Otherwise a
		// linear scan finds the i where start(i) <= startPos < start(i+1). For example, starts 0,
		// 500 and 1200 give index 1 for 700 and index 2 for 1500. A position before the first
		// start, such as 50 when the first start is 100, gives -1.
		if (startPos >= mItems.get(mItems.size() - 1).getStartPos()) {
			return mItems.size() - 1;
		} else {
			for (int i = 0; i < mItems.size() - 1; i++) {
				if (startPos >= mItems.get(i).getStartPos() && startPos < mItems.get(i + 1).getStartPos()) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * 根据viewpager的页数的不同切换选中之后字体的颜色
	 */
	private void setTextColor() {
		// Exactly one tab gets the selected color; a curPage outside 0 to 2 leaves all colors
		// unchanged.
		if (curPage == 0) {
			tvChapter.setTextColor(getResources().getColor(R.color.selected_color));
			tvHistory.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvBookMark.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if( curPage == 1) {
			tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHistory.setTextColor(getResources().getColor(R.color.selected_color));
			tvBookMark.setTextColor(getResources().getColor(R.color.un_selected_color));
		} else if( curPage == 2) {
			tvChapter.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvHistory.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvBookMark.setTextColor(getResources().getColor(R.color.selected_color));
		}
	}
	
	/**
	 * 进行全文搜索时的dialog
	 */
	private void showInputKeywordDialog() {
		final Dialog dialog=new Dialog(mActivityFrame,R.style.dialog_1);
		View mView=LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_input_search_keyword, null);
		// The dialog spans the screen width minus 40 density units of margin.
		int width=MethodsUtil.getScreenWidth()-(int) (40*MethodsUtil.getScreenDensity());
		dialog.addContentView(mView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
		final EditText etAddress=(EditText)mView.findViewById(R.id.etAddress);//输入搜索关键字的editText
		Button buttonTwo=(Button)mView.findViewById(R.id.buttonTwo);//确定按钮
		Button buttonOne=(Button)mView.findViewById(R.id.buttonOne);//取消按钮
		buttonOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				dialog.dismiss();
			}
		});
		buttonTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String inputText=etAddress.getText().toString();
				// A blank or whitespace-only keyword is rejected with a toast. Any other input is
				// passed on untrimmed.
				if(inputText.trim().length()==0){
					MethodsUtil.showToast("搜索关键字不能为空");
					return;
				}
				dialog.dismiss();
				
				Intent intent = new Intent(mActivityFrame,
						ActivitySearchBookContent.class);
				intent.putExtra("keyword", inputText);
				intent.putExtra("book", mBook);
				// Request code 111 is matched in onActivityResult.
				startActivityForResult(intent, 111);
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled search leaves this menu open.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 111:
			// The search result's chapter is turned into the same startPos result a chapter tap
			// produces, so the caller handles both the same way.
			ModelChapter chapter = (ModelChapter) data.getSerializableExtra("chapter");
			Intent intent = new Intent();
			intent.putExtra("startPos", chapter.getStartPos());
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Starts at 0, so the first resume always passes the one-minute check.
	 */
	private long lastBannerAdTime;// 上一次广告出现时间
	@Override
	public void onResume() {
		super.onResume();
		// When isExpired is false, the ad container is emptied and hidden, and no banner is
		// requested.
		if(!GlobalManager.getInstance().isExpired()){
			LinearLayout llAd = (LinearLayout)findViewById(R.id.llAd);
			llAd.removeAllViews();
			llAd.setVisibility(View.GONE);
			return;
		}
		// At most one banner attempt is made every 60,000 ms. The timestamp is set only when
		// doShow returns 1, so a failed attempt is retried on the next resume.
		if(System.currentTimeMillis() - lastBannerAdTime > 1 * 60 * 1000){
			LinearLayout llAd = (LinearLayout)findViewById(R.id.llAd);
			llAd.setVisibility(View.VISIBLE);
			llAd.removeAllViews();
			
			if(FlowReaderAdManager.getInstance().doShow(llAd) == 1){
				lastBannerAdTime = System.currentTimeMillis();
			}
		}
	}
}
