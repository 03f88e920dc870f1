/*
 * Shows book search results for the keyword passed in through the Intent extra KEYWORD, and lets
 * the user search again from the same screen. The ActivityFrame hooks build the list and its
 * adapter, then initOver starts the first page request and the bottom ad load. requestBooks is the
 * single way pages are fetched: the first load, the list's load-more callback and both search
 * actions all go through it, and they share pageIndex, books and the isRequesting guard. The
 * bottom ad picks one of two ad networks by a weighted random choice taken from online config and
 * puts the result into llBannerAd.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.asynctask.HttpGetBestNovelListBySearch;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivitySearchResult extends ActivityFrame
{
	/**
	 * Intent extra key under which the caller passes the search text that initValues reads.
	 */
	public static final String KEYWORD = "keyword";

	private EditText etSearch;
	private Button btnSearch;
	private LoadMoreListView listView;
	private AdapterBookList adapter;
	private List<ModelBook> books;
	/**
	 * Zero-based page to request next; it is reset to 0 on a new search and incremented only after
	 * a successful response, so a failed page is requested again on retry.
	 */
	private int pageIndex;
	private String keyword;
	/**
	 * True while a page request is outstanding; it blocks overlapping calls so the same page is
	 * not fetched and appended twice.
	 */
	private boolean isRequesting;
	/**
	 * Number of the latest page request; responses from any earlier request are ignored.
	 */
	private int requestSerial;

	// 广告
	private LinearLayout llBannerAd;
	/**
	 * Created once per activity on the first GDT load; a non-null value means a load was already
	 * started.
	 */
	private NativeExpressAD nativeExpressAD;
	/**
	 * The GDT ad view currently shown, kept so it can be destroyed when it is replaced or when the
	 * activity ends.
	 */
	private NativeExpressADView nativeExpressADView;
	private TTNativeExpressAd ttAd;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.wx_activity_search_result);
	}

	@Override
	protected void initValues()
	{
		keyword = getIntent().getStringExtra(KEYWORD);

		books = new ArrayList<ModelBook>();

		// The adapter holds this same list, so later add and clear calls on books only need
		// notifyDataSetChanged to appear.
		adapter = new AdapterBookList(books, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		listView = (LoadMoreListView) findViewById(R.id.listView);

		llBannerAd = (LinearLayout) findViewById(R.id.llAd);
	}

	@Override
	protected void setValuesForViews()
	{
		etSearch.setText(keyword);

		// Puts the cursor after the prefilled keyword so that typing continues at its end.
		etSearch.setSelection(etSearch.getText().toString().length());

		// 初始化空布局
		listView.getTvEmpty().setText("没有搜索结果");
	}

	@Override
	protected void setListeners()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions at or past books.size() have no book behind them and are ignored.
				if (position >= books.size())
				{
					return;
				}
				ModelBook book = books.get(position);

				// 点击条目后，进入详情页
				Intent intent = new Intent(mActivityFrame, ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, book);
				startActivity(intent);
			}
		});

		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}

			@Override
			public void doLoadData()
			{
				// Load-more asks for the page at the current pageIndex; the isRequesting guard
				// drops the call if a request is still running.
				requestBooks();
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (EditorInfo.IME_ACTION_SEARCH == actionId)
				{
					// 点击软键盘"搜索"，查询，并隐藏软键盘
					keyword = etSearch.getText().toString().trim();
					// Same reset as the search button: drop the footer, empty the list, restart at
					// page 0, then fetch. Blank or whitespace-only text only shows a toast.
					// Returning true consumes the search action either way.
					if (keyword.length() >= 1)
					{
						MethodsUtil.hideKeybord(mActivityFrame);
						listView.removeFooterLoadMore();
						books.clear();
						adapter.notifyDataSetChanged();
						pageIndex = 0;
						isRequesting = false;
						requestBooks();
					} else
					{
						MethodsUtil.showToast("请输入搜索关键字");
					}
					return true;
				}
				return false;
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 点击"搜索"按钮，查询，并隐藏软键盘
				keyword = etSearch.getText().toString().trim();
				// Trimmed text must be non-empty; otherwise nothing is cleared and the current
				// results stay on screen.
				if (keyword.length() >= 1)
				{
					MethodsUtil.hideKeybord(mActivityFrame);
					listView.removeFooterLoadMore();
					books.clear();
					adapter.notifyDataSetChanged();
					pageIndex = 0;
					isRequesting = false;
					requestBooks();
				} else
				{
					MethodsUtil.showToast("请输入搜索关键字");
				}
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver()
	{
		// First page for the keyword from the Intent; pageIndex starts at its default of 0.
		requestBooks();
		loadBottomAd();
	}

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	/**
	 * Fetches page pageIndex of up to 20 books for keyword and appends them to books, so callers
	 * that want a fresh search must clear books and pageIndex first.
	 */
	private void requestBooks()
	{
		if (isRequesting)
		{
			return;
		}
		isRequesting = true;
		final int serial = ++requestSerial;

		// 根据搜索关键字和分页，查书籍
		listView.setEmptyViewPbLoading();
		// While this runs, the empty view shows a progress indicator. The page size of 20 is also
		// the threshold used below to decide whether more pages may exist.
		HttpGetBestNovelListBySearch.runTask(keyword, pageIndex, 20, 0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>()
		{
			@Override
			public void responseSuccess(List<ModelBook> dataList)
			{
				if (serial != requestSerial)
				{
					return;
				}
				listView.setVisibility(View.VISIBLE);
				// A full page means more results may follow, so the load-more footer is shown; a
				// short page ends paging. Example: 20 results on page 0 add the footer and move to
				// page 1; 7 results on page 1 remove it and leave pageIndex at 2.
				if (dataList.size() >= 20)
				{
					listView.addFooterLoadMore();
				} else
				{
					listView.removeFooterLoadMore();
				}

				books.addAll(dataList);
				// The adapter is given the keyword that produced these results.
				adapter.setSearchKeyword(keyword);
				adapter.notifyDataSetChanged();
				pageIndex++;

				// Switches the empty view from loading to the no-results state whose text was set
				// in setValuesForViews.
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelBook> data, HttpRequestBaseTask<List<ModelBook>> task)
			{
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object userFlag)
			{
				if (serial != requestSerial)
				{
					return;
				}
				// On failure pageIndex and books stay as they were, so the next request retries
				// the same page; clearing isRequesting lets that retry through.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object userFlag)
			{
				if (serial != requestSerial)
				{
					return;
				}
				// Handled the same way as a failed response.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				isRequesting = false;
			}
		});
	}

	/**
	 * Shows a bottom ad only when none of the early returns apply: app audit mode, no network, not
	 * expired, or pardoned.
	 */
	private void loadBottomAd()
	{
		if (GlobalManager.getInstance().isAppAudit())
		{
			return;
		}

		// 判断网络
		if (!NetworkManager.checkNetworkAvailable(mActivityFrame))
		{
			return;
		}

		// 未过期则不显示广告
		if (!GlobalManager.getInstance().isExpired())
		{
			return;
		}

		// 特殊赦免
		if (GdtUtil.isPardon())
		{
			return;
		}

		// flowGdtInt 为 gdt流量比例，flowTtInt 为 tt流量比例
		String flowGdtStr = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
		String flowTtStr = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
		// Each weight defaults to 1 when its config value is missing or not an integer, so with no
		// config the two networks are chosen equally often.
		int flowGdtInt = 1;
		int flowTtInt = 1;
		try
		{
			flowGdtInt = Integer.valueOf(flowGdtStr);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			flowTtInt = Integer.valueOf(flowTtStr);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		LogUtil.writeLog("GdtUtil", "flowGdtInt=" + flowGdtInt);
		LogUtil.writeLog("GdtUtil", "flowTtInt=" + flowTtInt);

		int flowCount = flowGdtInt + flowTtInt;
		// Both weights at 0 turn the ad off entirely.
		if (flowCount == 0)
		{
			return;
		}

		Random random = new Random();

		// randomInt lies in 0..flowCount-1, and values below flowTtInt pick tt. Example: flowGdt=3
		// and flowTt=1 give flowCount 4, so 0 picks tt and 1 to 3 pick gdt, a 1-in-4 chance for
		// tt.
		int randomInt = random.nextInt(flowCount);
		if (randomInt < flowTtInt)
		{
			// tt投放
			loadTtBottomAd();
		} else
		{
			// gdt投放
			loadGdtBottomAd();
		}

	}

	private void loadTtBottomAd()
	{
	}

	/**
	 * Attaches display and dislike callbacks to a tt express ad, and a download listener only when
	 * its interaction type is 4.
	 */
	private void bindAdListener(TTNativeExpressAd ad)
	{
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener()
		{
			@Override
			public void onAdClicked(View view, int type)
			{
			}

			@Override
			public void onAdShow(View view, int type)
			{
			}

			@Override
			public void onRenderFail(View view, String msg, int code)
			{
			}

			@Override
			public void onRenderSuccess(View view, float width, float height)
			{
				// The rendered view replaces anything already in the ad container.
				llBannerAd.removeAllViews();
				llBannerAd.addView(view);
				llBannerAd.setVisibility(View.VISIBLE);
			}
		});

		// 使用默认模板中默认dislike弹出样式
		ttAd.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback()
		{
			@Override
			public void onSelected(int position, String value, boolean enforce)
			{
				// Choosing a dislike reason removes the ad and collapses the container.
				llBannerAd.removeAllViews();
				llBannerAd.setVisibility(View.GONE);
			}

			@Override
			public void onCancel()
			{
			}

			@Override
			public void onShow()
			{
			}
		});

		// 只有下载类广告才设置下载监听
		if (ad.getInteractionType() != 4)
		{
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener()
		{
			@Override
			public void onIdle()
			{
			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName)
			{
			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName)
			{
			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName)
			{
			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName)
			{
			}

			@Override
			public void onInstalled(String fileName, String appName)
			{
			}
		});
	}

	private void loadGdtBottomAd()
	{
		// The GDT SDK init call runs on every attempt, before the single-load check.
		MyApp.mInstance.initGDT(true);

		// Only the first call creates and loads an ad; later calls return right after init.
		if (nativeExpressAD != null)
		{
			return;
		}

		// 创建NativeExpressAD
		nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
				"YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener()
		{
			@Override
			public void onADLoaded(List<NativeExpressADView> adList)
			{
				// An empty result leaves the container unchanged.
				if (adList == null || adList.size() <= 0)
				{
					return;
				}
				LogUtil.writeLog("GdtUtil", "gdt onADLoaded " + adList.size());
				// A previously loaded view is destroyed before the field is overwritten, so its
				// resources are released.
				if (nativeExpressADView != null)
				{
					nativeExpressADView.destroy();
				}

				// 加入到布局中
				nativeExpressADView = adList.get(0);
				// Only the first ad in the list is used, matching the count of 1 requested by
				// loadAD.
				nativeExpressADView.render();
				llBannerAd.addView(nativeExpressADView);
				llBannerAd.setVisibility(View.VISIBLE);
			}

			@Override
			public void onRenderFail(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
			}

			@Override
			public void onRenderSuccess(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
			}

			@Override
			public void onADExposure(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADExposure");
			}

			@Override
			public void onADClicked(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADClicked");
			}

			@Override
			public void onADClosed(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADClosed");
			}

			@Override
			public void onADLeftApplication(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
			}

			@Override
			public void onNoAD(AdError adError)
			{
				LogUtil.writeLog("GdtUtil", "gdt onNoAD");
			}
		});

		// Requests one ad; the result arrives in onADLoaded.
		nativeExpressAD.loadAD(1);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Releases the ad views still held when the activity ends.
		if (nativeExpressADView != null)
		{
			nativeExpressADView.destroy();
			nativeExpressADView = null;
		}
		if (ttAd != null)
		{
			ttAd.destroy();
		}
	}
}
