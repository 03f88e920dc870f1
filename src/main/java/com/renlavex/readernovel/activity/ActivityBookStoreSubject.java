/*
 * Shows a paged list of book subjects and a bottom ad. Pages of 20 come from
 * HttpGetNovelSubjectList and are appended to mBookSubject, which is the same list the adapter
 * reads. Later pages are fetched when LoadMoreListView calls doLoadData. A tapped row opens
 * ActivityBookSubjectDetail, and the search icon opens ActivitySearchMain. requestSubjects uses
 * listViewSubject and mBookSubject, so initValues and initViews must run before initOver. The
 * bottom ad comes from one of two sources, picked at random using weights read from online config.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookSubjectList;
import com.renlavex.readernovel.asynctask.HttpGetNovelSubjectList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelBookSubject;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 精选专题列表
 */
public class ActivityBookStoreSubject extends ActivityFrame {

	private LoadMoreListView listViewSubject;
	/**
	 * True while a page request is in flight. Every callback except the one-argument
	 * responseSuccess clears it.
	 */
	private boolean isSubjectRequesting;
	/**
	 * Zero-based page index sent with each request. It only advances after a successful page, so a
	 * failed page is retried with the same index.
	 */
	private int indexSubject;
	private AdapterBookSubjectList bookSubjectAdapter;
	/**
	 * The adapter holds this same instance, so items are appended in place; assigning a new list
	 * would leave the adapter showing the old one.
	 */
	private List<ModelBookSubject> mBookSubject;
	private ImageView ivSearch;
	/**
	 * Holds the bottom ad view. It is made visible only after an ad view is added.
	 */
	private LinearLayout llBannerAd;


	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_book_store_subject);
	}

	@Override
	protected void initValues() {
		mBookSubject = new ArrayList<ModelBookSubject>();
		bookSubjectAdapter = new AdapterBookSubjectList(mBookSubject, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listViewSubject = (LoadMoreListView) findViewById(R.id.listView);
		ivSearch = (ImageView) findViewById(R.id.ivSearch);
		llBannerAd = (LinearLayout) findViewById(R.id.llAd);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("精选专题");
	}

	@Override
	protected void setListeners() {
		listViewSubject.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
			
			@Override
			public void doLoadData() {
				requestSubjects();
			}
		});
		listViewSubject.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows at or past the data size, such as the load-more footer, are ignored.
				if(position >= 0 && position < mBookSubject.size()){
					Intent it = new Intent(mActivityFrame, ActivityBookSubjectDetail.class);
					// putExtra only accepts this model because it is Serializable or Parcelable.
					it.putExtra("subject", mBookSubject.get(position));
					startActivity(it);
				}
			}
		});
		
		//搜索框
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RecommendSearchKeyManager.getInstance().startRequest();
				Intent it = new Intent(mActivityFrame, ActivitySearchMain.class);
				startActivity(it);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listViewSubject.setAdapter(bookSubjectAdapter);
	}

	@Override
	protected void initOver() {
		// Loads the first page (index 0); later pages come through doLoadData.
		requestSubjects();
		//加载底部广告
		loadBottomAd();
	}
	
	/** 分页请求专题数据*/
	private void requestSubjects(){
		// Drops any load-more trigger that fires while a page is pending, so the same index is
		// never requested and appended twice.
		if(isSubjectRequesting){
			return;
		}
		isSubjectRequesting = true;
		// While the list has no rows, a progress bar stands in as the empty view.
		listViewSubject.setEmptyViewPbLoading();
		HttpGetNovelSubjectList.runTask(indexSubject, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBookSubject>>(){

			@Override
			public void responseSuccess(
					List<ModelBookSubject> result,
					HttpRequestBaseTask<List<ModelBookSubject>> task) {
				// A full page of 20 means more may exist. Example: 20 results keep the footer and
				// 7 remove it. If the last page holds exactly 20, the next request returns 0 and
				// then removes the footer.
				if(result.size() >= 20){
					listViewSubject.addFooterLoadMore();
				}else{
					listViewSubject.removeFooterLoadMore();
				}
				mBookSubject.addAll(result);
				bookSubjectAdapter.notifyDataSetChanged();
				// Advances only after the append, so the next doLoadData asks for the following
				// page.
				indexSubject++;
				// Swaps the loading indicator for the empty state, which only shows if no rows
				// were loaded.
				listViewSubject.setEmptyViewEmpty();
				isSubjectRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelBookSubject> result) {}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				// Failure and exception are handled the same way. Both show the refresh state and
				// clear the flag so a retry can run with the unchanged indexSubject.
				listViewSubject.setEmptyViewRefresh();
				listViewSubject.showRefresh();
				isSubjectRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra) {
				listViewSubject.setEmptyViewRefresh();
				listViewSubject.showRefresh();
				isSubjectRequesting = false;
			}
		});
	}

	/** 加载底部的广告，腾讯或头条*/
	private static final String TAG = "GdtUtil";
	private NativeExpressAD nativeExpressAD;
	private NativeExpressADView nativeExpressADView;
	private TTNativeExpressAd ttAd;
	
	private void loadBottomAd() {
		// Each of the four checks below returns before any ad request, leaving llBannerAd as the
		// layout set it.
		if (GlobalManager.getInstance().isAppAudit()){
			return;
		}
		//检测网络是否可用
		if(!NetworkManager.checkNetworkAvailable(mActivityFrame)){
			return;
		}
		if(!GlobalManager.getInstance().isExpired()){
			return;
		}
		if(GdtUtil.isPardon()){
			return;
		}
		String flowGdt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
		String flowTt = OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
		// A default of 1 is kept when a config value is missing or not an integer, because
		// Integer.valueOf throws and the catch leaves the default. Two defaults give an even
		// split.
		int flowGdtInt = 1;
		int flowTtInt = 1;
		try {
			flowGdtInt = Integer.valueOf(flowGdt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			flowTtInt = Integer.valueOf(flowTt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtil.writeLog(TAG, "flowGdtInt=" + flowGdtInt);
		LogUtil.writeLog(TAG, "flowTtInt=" + flowTtInt);
		// 按流量比例随机选择头条或腾讯
		final int totalFlow = flowGdtInt + flowTtInt;
		// Zero means both weights are disabled, so no ad source is picked.
		if (totalFlow == 0) {
			return;
		}
		Random rand = new Random();
		// flowIndex falls in 0..totalFlow-1. Example: flowTt=1 and flowGdt=3 give a total of 4.
		// Index 0 picks loadTtBottomAd (1 in 4), and 1 to 3 pick loadGdtBottomAd (3 in 4).
		int flowIndex = rand.nextInt(totalFlow);
		if(flowIndex < flowTtInt){
			loadTtBottomAd();
		}else {
			loadGdtBottomAd();
		}
	}
	
	private void loadGdtBottomAd() {
		// Initialises the SDK before the ad object is built. The null check below keeps one
		// NativeExpressAD per activity, so a second call issues no new load.
		MyApp.mInstance.initGDT(true);
		if (nativeExpressAD != null) {
			return;
		}
		nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "5031913556431615",
				new NativeExpressAD.NativeExpressADListener() {
					@Override
					public void onNoAD(AdError error) {
						LogUtil.writeLog(TAG, "gdt onNoAD");
					}

					@Override
					public void onADLeftApplication(NativeExpressADView adView) {
						LogUtil.writeLog(TAG, "gdt onADLeftApplication");
					}

					@Override
					public void onADExposure(NativeExpressADView adView) {
						LogUtil.writeLog(TAG, "gdt onADExposure");
					}

					@Override
					public void onADClosed(NativeExpressADView adView) {
						LogUtil.writeLog(TAG, "gdt onADClosed");
					}

					@Override
					public void onADClicked(NativeExpressADView adView) {
						LogUtil.writeLog(TAG, "gdt onADClicked");
					}

					@Override
					public void onADLoaded(List<NativeExpressADView> adList) {
						// 广告数据加载成功回调
						if (adList != null && adList.size() > 0) {
							LogUtil.writeLog(TAG, "gdt onADLoaded " + adList.size());
							// Destroys any earlier ad view before replacing it. Only the first ad
							// is used, matching the count of 1 passed to loadAD.
							if (nativeExpressADView != null) {
								nativeExpressADView.destroy();
							}
							nativeExpressADView = adList.get(0);
							// The view is rendered and added right away. onRenderSuccess and
							// onRenderFail only log.
							nativeExpressADView.render();
							llBannerAd.addView(nativeExpressADView);
							llBannerAd.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onRenderSuccess(NativeExpressADView adView) {
						LogUtil.writeLog(TAG, "gdt onRenderSuccess");
					}

					@Override
					public void onRenderFail(NativeExpressADView adView) {
						LogUtil.writeLog(TAG, "gdt onRenderFail");
					}
				});
		// Requests one ad. The result arrives asynchronously in onADLoaded or onNoAD.
		nativeExpressAD.loadAD(1);// 请求的广告个数
	}

	private void loadTtBottomAd() {
	}

	/**
	 * Binds callbacks to an express ad. On render success its view replaces whatever llBannerAd
	 * holds, and picking a dislike reason clears and hides the container. A download listener is
	 * attached only for download-type ads.
	 */
	private void bindAdListener(TTNativeExpressAd ad) {
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			@Override
			public void onAdClicked(View view, int type) {

			}

			@Override
			public void onAdShow(View view, int type) {

			}

			@Override
			public void onRenderFail(View view, String msg, int code) {

			}

			@Override
			public void onRenderSuccess(View view, float width, float height) {
				// Clears the container first so that only one ad view is shown.
				llBannerAd.removeAllViews();
				llBannerAd.addView(view);
				llBannerAd.setVisibility(View.VISIBLE);
			}
		});
		ad.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
			@Override
			public void onShow() {

			}

			@Override
			public void onSelected(int position, String value, boolean enforce) {
				//用户选择不喜欢原因后，移除广告展示
				llBannerAd.removeAllViews();
				llBannerAd.setVisibility(View.GONE);
			}

			@Override
			public void onCancel() {

			}
		});
		// Ads that do not trigger a download return here without a download listener.
		if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
			return;
		}
		ad.setDownloadListener(new TTAppDownloadListener() {
			@Override
			public void onIdle() {

			}

			@Override
			public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

			}

			@Override
			public void onDownloadFinished(long totalBytes, String fileName, String appName) {

			}

			@Override
			public void onInstalled(String fileName, String appName) {

			}
		});
	}
	
	@Override
    protected void onDestroy() {
        // Frees ad resources after the base teardown. nativeExpressADView is nulled so it is not
        // destroyed a second time.
        super.onDestroy();
        // 释放广告资源
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if (ttAd != null) {
        	ttAd.destroy();
        }
    }


}
