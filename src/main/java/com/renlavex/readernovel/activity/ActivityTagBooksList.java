/*
 * Shows a paged, filterable list of books for one tag, with an optional banner ad at the bottom.
 * The tag comes from the launching intent. The in-list filter header sets the sort and the end
 * state, and each change clears the list and starts again from page 0. requestBooks tags every
 * request with the current filter and page, so replies for an older request are ignored. A pinned
 * summary bar repeats the chosen filters whenever the header scrolls out of view. loadBottomAd
 * picks one of two ad sources at random, weighted by online config values.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.renlavex.readernovel.asynctask.HttpGetBestNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActivityTagBooksList extends ActivityFrame{

	/**
	 * Intent extra key; the launching activity puts the tag string under it, and initValues reads
	 * it back.
	 */
	public static final String TAG = "tag";
	
	private LinearLayout llBannerAd;
	/**
	 * llFilter is the pinned summary bar outside the list; llSubTypes sits inside the scrolling
	 * header.
	 */
	private LinearLayout llFilter,llSubTypes;
	private TextView tvFilter;
	private TextView tvAllType,tvAllState,tvSortNew,tvSortHot,tvSortMonthHot,tvSortGood,tvNotEnd,tvEnd;
	/**
	 * llLoadingFirst and tvRefreshFirst live in footerLoadingFirst: the spinner while a first page
	 * loads, and the message (empty or retry) that replaces it.
	 */
	private View llLoadingFirst;
	private TextView tvRefreshFirst;
	private LoadMoreListView listView;

	private View headerView,footerLoadingFirst;

	/**
	 * Backs the adapter directly, so list position p (after the one header) maps to mBooks.get(p -
	 * 1).
	 */
	private ArrayList<ModelBook> mBooks;
	private AdapterBookList adapter;

    /**页码*/
    private int pageIndex;
    /**是否已完结(-1不限,0连载,1完结)*/
    private int end = -1;
    /**排序标签(修改按时间排序update_time,推荐按热度排序read_count,按月热度排序month_hot_value,按评分排序average_score)*/
    private String sort = "update_time";
    
    /**
     * mTag is the tag being browsed. requestTag identifies the newest request sent; replies
     * carrying any other tag are dropped.
     */
    private String mTag,requestTag = "";
    /**
     * Counts requests so that each one gets a distinct requestTag.
     */
    private int requestSeq;
    
    @Override
    protected void setMyContentView() {
    	setContentView(R.layout.wx_activity_cate_book_list);
    }
    
    @Override
    protected void initValues() {
    	// Sets the tag used in the title and in every request.
    	mTag = (String)getIntent().getSerializableExtra(TAG);
    	mBooks = new ArrayList<ModelBook>();
    	adapter = new AdapterBookList(mBooks,mActivityFrame);
    }
    
    @Override
    protected void initViews() {

        llBannerAd = (LinearLayout) findViewById(R.id.llAd);
        llFilter = (LinearLayout) findViewById(R.id.llFilter);
        tvFilter = (TextView) findViewById(R.id.tvFilter);
        listView = (LoadMoreListView) findViewById(R.id.listView);
        
        // Inflated with no parent and added as a list header, so the filter options scroll with
        // the books.
        headerView = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_list_filter, null);
        llSubTypes = (LinearLayout) headerView.findViewById(R.id.llSubTypes);
        tvAllType = (TextView) headerView.findViewById(R.id.tvAllType);
        tvAllState = (TextView) headerView.findViewById(R.id.tvAllState);
        tvSortNew = (TextView) headerView.findViewById(R.id.tvSortNew);
        tvSortHot = (TextView) headerView.findViewById(R.id.tvSortHot);
        tvSortMonthHot = (TextView) headerView.findViewById(R.id.tvSortMonthHot);
        tvSortGood = (TextView) headerView.findViewById(R.id.tvSortGood);
        tvNotEnd = (TextView) headerView.findViewById(R.id.tvNotEnd);
        tvEnd = (TextView) headerView.findViewById(R.id.tvEnd);
        listView.addHeaderView(headerView);
        
        footerLoadingFirst = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_book_list_loading_book,null);
        tvRefreshFirst = (TextView)footerLoadingFirst.findViewById(R.id.tvRefreshFirst);
        llLoadingFirst = footerLoadingFirst.findViewById(R.id.llLoadingFirst);
    }
    
    @Override
	protected void setValuesForViews() {
        tvTitle.setText("标签: " + mTag);
        btnBack.setVisibility(View.VISIBLE);

        // These defaults must match the initial fields (sort "update_time", end -1), and they must
        // be set before setFilterViewValue, which reads the selected flags.
        tvAllType.setSelected(true);
        tvSortNew.setSelected(true);
        tvAllState.setSelected(true);

        llSubTypes.setVisibility(View.GONE);
        setFilterViewValue();
	}
    
    @Override
	protected void setListeners() {
    	
    	listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//位置0是筛选头部,超出书籍数量的是底部视图
				if(position < 1 || position > mBooks.size()){
					return;
				}
				Intent intent = new Intent(mActivityFrame,ActivityBookDetail.class);
				intent.putExtra(ActivityBookDetail.BOOK, (Serializable) mBooks.get(position-1));
				startActivity(intent);
			}
		});
    	
    	listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The header is at adapter position 0. While it is visible its own controls show,
				// so the pinned bar hides; once it scrolls away the bar appears.
				if(firstVisibleItem == 0){
					llFilter.setVisibility(View.GONE);
				}else{
					llFilter.setVisibility(View.VISIBLE);
				}
				
			}
			
			@Override
			public void doLoadData() {
				// Fired by LoadMoreListView when the user reaches the load-more footer; it
				// requests the next page, pageIndex.
				requestBooks();
			}
		});
			
    	tvSortNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the active option is ignored, so the list is not cleared and refetched
				// for an unchanged filter.
				if(tvSortNew.isSelected()){
					return;
				}
				// The four sort options are exclusive: exactly one stays selected, and
				// setFilterViewValue depends on that.
				tvSortNew.setSelected(true);
				tvSortGood.setSelected(false);
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(false);
				sort = "update_time";
				// reset must come before requestBooks: it puts pageIndex back to 0, and that value
				// goes into the new request and its requestTag.
				reset();
				requestBooks();
			}
		});
    	
    	tvSortHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortHot.isSelected()){
					return; 
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(false);
				tvSortHot.setSelected(true);
				tvSortMonthHot.setSelected(false);
				sort = "read_count";
				reset();
				requestBooks();
			}
		});
    	tvSortMonthHot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortMonthHot.isSelected()){
					return;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(false);
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(true);
				sort = "month_hot_value";
				reset();
				requestBooks();
			}
		});
    	
    	tvSortGood.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvSortGood.isSelected()){
					return;
				}
				tvSortNew.setSelected(false);
				tvSortGood.setSelected(true);
				tvSortHot.setSelected(false);
				tvSortMonthHot.setSelected(false);
				sort = "average_score";
				reset();
				requestBooks();
			}
		});

    	tvAllState.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvAllState.isSelected()){
					return;
				}
				// The three state options are exclusive in the same way, and the selection must be
				// set before reset rebuilds the summary text.
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(true);
				end = -1;
				reset();
				requestBooks();
			}
		});
    	
    	tvEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvEnd.isSelected()){
					return;
				}
				tvEnd.setSelected(true);
				tvNotEnd.setSelected(false);
				tvAllState.setSelected(false);
				end = 1;
				reset();
				requestBooks();
			}
		});
			
    	tvNotEnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(tvNotEnd.isSelected()){
					return;
				}
				tvEnd.setSelected(false);
				tvNotEnd.setSelected(true);
				tvAllState.setSelected(false);
				end = 0;
				reset();
				requestBooks();
			}
		});
        tvRefreshFirst.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the failure text contains this phrase, so tapping the "no matching novels"
                // message does not trigger a reload.
                if (tvRefreshFirst.getText().toString().contains("点击重试")) {
                    tvRefreshFirst.setVisibility(View.INVISIBLE);
                    llLoadingFirst.setVisibility(View.VISIBLE);
                    requestBooks();
                }
            }
        });
        
        llFilter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Jumps back to the header, where the filters can be changed.
				listView.setSelection(0);
			}
		});
	}
    
	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void initOver() {
		// The loading footer is shown before the first request so the empty list shows a spinner,
		// not blank space.
		listView.addFooterView(footerLoadingFirst);
		tvRefreshFirst.setVisibility(View.INVISIBLE);
    	llLoadingFirst.setVisibility(View.VISIBLE);
		requestBooks();
		loadBottomAd();
	}
	
	private void requestBooks(){
		// Example: sort "read_count", end 1, pageIndex 2 gives a tag starting "read_count_1_2",
		// followed by a sequence number that keeps every request's tag distinct. mTag is not
		// included because it stays fixed for the life of this screen.
		requestTag = sort + "_" + end + "_" + pageIndex + "_" + (++requestSeq);
		// Requests 20 books per page. The 20 here must agree with the >= 20 check in
		// responseSuccess.
		HttpGetBestNovelList.runTask(requestTag, pageIndex, 20, mTag, sort, end, new OnHttpRequestListener<List<ModelBook>>() {

            @Override
            public void responseSuccess(List<ModelBook> books, HttpRequestBaseTask<List<ModelBook>> task) {
                String requestTagTask = ((HttpGetBestNovelList)task).getRequestTag();
                // A stale reply, from a filter that has since changed, must not be appended to the
                // current list.
                if(!requestTag.equals(requestTagTask)){
                    return;
                }

                mBooks.addAll(books);
                adapter.notifyDataSetChanged();
                // pageIndex moves forward only on a matching success, so a failed page is asked
                // for again with the same index.
                pageIndex++;

                // An empty page swaps the spinner for the "no matching novels" text. Otherwise the
                // loading footer has done its job and is removed.
                if(books.size() == 0){
                    tvRefreshFirst.setText("没有符合条件的小说");
                    tvRefreshFirst.setVisibility(View.VISIBLE);
                    llLoadingFirst.setVisibility(View.GONE);
                }else{
                    listView.removeFooterView(footerLoadingFirst);
                }

                // A full page of 20 suggests more may follow, so the load-more footer is added.
                // Example: 20 books keep paging on, while 7 books end it.
                if(books.size() >= 20){
                    listView.addFooterLoadMore();
                }else{
                    listView.removeFooterLoadMore();
                }

            }

            @Override
            public void responseSuccess(List<ModelBook> t) {

            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object task) {
                String requestTagTask = ((HttpGetBestNovelList)task).getRequestTag();
                if(requestTag.equals(requestTagTask)){
                    // Handles a matching failure only. If books are already shown, the list keeps
                    // them and offers a refresh. If nothing was loaded, the spinner becomes the
                    // tap-to-retry text that the tvRefreshFirst listener looks for.
                    listView.showRefresh();
                    if(mBooks.size() == 0){
                        listView.removeFooterLoadMore();
                        tvRefreshFirst.setText("加载失败,点击重试");
                        tvRefreshFirst.setVisibility(View.VISIBLE);
                        llLoadingFirst.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void responseException(Exception e, Object task) {
                String requestTagTask = ((HttpGetBestNovelList)task).getRequestTag();
                if(requestTag.equals(requestTagTask)){
                    // Exceptions are treated exactly like server failures, so the two branches
                    // must change together.
                    listView.showRefresh();
                    if(mBooks.size() == 0){
                        listView.removeFooterLoadMore();
                        tvRefreshFirst.setText("加载失败,点击重试");
                        tvRefreshFirst.setVisibility(View.VISIBLE);
                        llLoadingFirst.setVisibility(View.GONE);
                    }
                }
            }

        });
	}
	
	/**
	 * Puts the screen back into the same state as the first load. After this, pageIndex 0 and the
	 * new filter values give a new requestTag, so replies still in flight for the old filter are
	 * ignored.
	 */
	private void reset(){
		mBooks.clear();
        pageIndex = 0;
        //恢复FooterView为加载中状态
        listView.removeFooterView(footerLoadingFirst);
        listView.addFooterView(footerLoadingFirst);
        tvRefreshFirst.setVisibility(View.INVISIBLE);
    	llLoadingFirst.setVisibility(View.VISIBLE);
    	
        // Notify right after clear so the adapter never shows books that are no longer in mBooks.
        adapter.notifyDataSetChanged();
        listView.removeFooterLoadMore();
        
        setFilterViewValue();
	}
	
	/**
	 * Builds the pinned bar text from the selected flags. Example: tvSortHot and tvNotEnd selected
	 * give "总榜最热/连载 >". If neither "all" nor "not ended" is selected, the state part falls to
	 * "/完本".
	 */
	private void setFilterViewValue(){
        String value = "";
        
        if(tvSortNew.isSelected()){
        	value += "最近更新";
        }else if(tvSortHot.isSelected()){
        	value += "总榜最热";
        }else if(tvSortMonthHot.isSelected()){
        	value += "本月最热";
        }else if(tvSortGood.isSelected()){
        	value += "好评排行";
        }
        
        if(tvAllState.isSelected()){
        	value += "/全部";
        }else if(tvNotEnd.isSelected()){
        	value += "/连载";
        }else{
        	value += "/完本";
        }
        
        value += " >";
        tvFilter.setText(value);
    }



    /**
     * ttAd, nativeExpressAD and nativeExpressADView are held so onDestroy can release them and so
     * the loader is created only once.
     */
    private TTNativeExpressAd ttAd;
    private NativeExpressAD nativeExpressAD;
    private NativeExpressADView nativeExpressADView;
    private void loadBottomAd() {
        if(GlobalManager.getInstance().isAppAudit()){//审核状态不加载广告
            return;
        }

        if(!NetworkManager.checkNetworkAvailable(mActivityFrame)){//网络不可用时不加载广告
            return;
        }

        if(!GlobalManager.getInstance().isExpired() || GdtUtil.isPardon()){  //未过期或宽限期内不加载广告
            return;
        }

        String flowGdt = OnlineConfigManager.getConfigParams(mActivityFrame,"flowGdt");
        String flowTt = OnlineConfigManager.getConfigParams(mActivityFrame,"flowTt");
        // A config value that fails to parse keeps a weight of 1, so two unreadable values give a
        // 50/50 split.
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
        LogUtil.writeLog("GdtUtil","flowGdtInt=" + flowGdtInt);
        LogUtil.writeLog("GdtUtil","flowTtInt=" + flowTtInt);

        int countAll = flowGdtInt + flowTtInt;

        // Both weights at 0 turns ads off. It also avoids Random.nextInt(0), which throws
        // IllegalArgumentException.
        if(countAll == 0){
            return;
        }

        Random rand = new Random();
        // Picks a source in proportion to its weight. Example: flowGdt 3 and flowTt 1 give
        // countAll 4, and number 0..3. Only 0 is below flowTtInt, so that source gets 1 in 4 and
        // loadGdtBottomAd gets 3 in 4.
        int number = rand.nextInt(countAll);

        if(number < flowTtInt){
            loadTtBottomAd();
        }else{
            loadGdtBottomAd();
        }
    }

    private void loadGdtBottomAd() {
        // Called before the guard, so it runs on every call even when a loader already exists.
        MyApp.mInstance.initGDT(true);
        // Only one loader is built per activity, so repeated calls do not stack requests or
        // listeners.
        if(nativeExpressAD != null){
            return;
        }

        ADSize adSize = new ADSize(ADSize.FULL_WIDTH,ADSize.AUTO_HEIGHT);

        // Asks for full-width banners whose height follows the ad content.
        nativeExpressAD = new NativeExpressAD(this, adSize, "YOUR_GDT_BANNER_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                if(list != null && list.size() > 0){
                    LogUtil.writeLog("GdtUtil","gdt onADLoaded " + list.size());
                    // Any earlier ad view is destroyed before it is replaced, so only the newest
                    // one is kept and later released in onDestroy.
                    if(nativeExpressADView != null){
                        nativeExpressADView.destroy();
                    }
                    nativeExpressADView = list.get(0);
                    // Only the first ad is used. Rendering starts before it is attached to
                    // llBannerAd, which becomes visible right away.
                    nativeExpressADView.render();
                    llBannerAd.addView(nativeExpressADView);
                    llBannerAd.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil","gdt onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil","gdt onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil","gdt onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil","gdt onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil","gdt onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.writeLog("GdtUtil","gdt onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.writeLog("GdtUtil","gdt onNoAD");
            }
        });

        // Asks for a single ad; onADLoaded only ever uses element 0.
        nativeExpressAD.loadAD(1);
    }

    private void loadTtBottomAd() {
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        // The express ad view is placed only after it renders successfully, and it replaces any
        // earlier banner content.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
            }

            @Override
            public void onAdShow(View view, int i) {
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                llBannerAd.removeAllViews();
                llBannerAd.addView(view);
                llBannerAd.setVisibility(View.VISIBLE);
            }
        });

        // When the user picks a dislike reason, the banner is cleared and its space collapses.
        ad.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                llBannerAd.removeAllViews();
                llBannerAd.setVisibility(View.GONE);
            }

            @Override
            public void onCancel() {
            }
        });

        //只有下载类广告才需要监听下载状态
        int interactionType = ad.getInteractionType();
        if (interactionType != 4) return;

        // Every download callback is empty, so attaching this listener does not change the screen.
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
            public void onInstalled(String fileName, String appName) {
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the rendered ad view and clearing the field means later code sees no live
        // view.
        if(nativeExpressADView != null){
            nativeExpressADView.destroy();
            nativeExpressADView = null;
        }
        if(ttAd != null){
            ttAd.destroy();
        }
    }
}
