/*
 * Shows the new-books store screen: four swipeable pages (new channels, latest signed, latest
 * charged, and an update-time-sorted list) under four tab labels, with a sliding indicator and one
 * bottom ad slot. Each page has its own list, adapter, page index and in-flight flag, so the pages
 * load and fail independently. The first page is fetched when setup ends and the others on first
 * visit; later pages come from the list's load-more callback. The bottom ad is chosen at random
 * between two ad networks by weights from online config, and ad objects are released in onDestroy.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.adapter.AdapterNewBookChannelList;
import com.renlavex.readernovel.asynctask.HttpGetHomeNewNovelList;
import com.renlavex.readernovel.asynctask.HttpGetLatestChargeBookList;
import com.renlavex.readernovel.asynctask.HttpGetLatestSignBookList;
import com.renlavex.readernovel.asynctask.HttpGetRecommendNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.manager.RecommendSearchKeyManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.ViewPagerUtil;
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

public class ActivityBookStoreNew extends ActivityFrame
{
	private ImageView ivSearch;
	/**
	 * Holds the bottom ad view; it is made visible only once an ad view has been added.
	 */
	private LinearLayout llBannerAd;
	private ViewPager vpPager;
	private TextView tvUpdate,tvSign,tvCharge,tvEnd;
	private ImageView ivIndicator;
	
	/**
	 * Page views in ViewPager order: 0 new channels, 1 signed, 2 charged, 3 update-time list.
	 * onPageSelected, setTextColor and the tab click handlers all assume this order.
	 */
	private List<View> views;
	private ViewPagerUtil viewPagerUtil;
	/**
	 * Index of the selected page, 0 to 3, written by onPageSelected and read by setTextColor to
	 * highlight one tab. It is 0 before any page change, so the first tab starts highlighted.
	 */
	private int curPage;
	
	private LoadMoreListView listViewNew;
	/**
	 * Replaced wholesale on each successful load, unlike the three book lists below, which only
	 * grow.
	 */
	private List<ModelRecommendChannel> mBooksNew;
	private AdapterNewBookChannelList bookListAdapterNew;
	/**
	 * Set while a request for this page is in flight so a page switch and a retry cannot start a
	 * second request. Every callback clears it again, whether the request succeeded, failed or
	 * threw.
	 */
	private boolean isNewRequesting;
	
	private LoadMoreListView listViewSign;
	private List<ModelBook> mBooksSign;
	private AdapterBookList adapterSign;
	/**
	 * Zero-based page number for the next signed-books request. It advances only on success, so a
	 * failed page is requested again on retry.
	 */
	private int indexSign;
	private boolean isSignRequesting;
    
	private LoadMoreListView listViewCharge;
	private List<ModelBook> mBooksCharge;
	private AdapterBookList adapterCharge;
	private int indexCharge;
	private boolean isChargeRequesting;
	
	private LoadMoreListView listViewEnd;
	private List<ModelBook> mBooksEnd;
	private AdapterBookList adapterEnd;
	private int indexEnd;
	private boolean isEndRequesting;
	
	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.wx_activity_book_store_new);
	}

	@Override
	protected void initValues()
	{
		// The lists and adapters must exist before initViews adds pages to views and before
		// setAdapters binds them.
		views=new ArrayList<View>();
		
		mBooksSign=new ArrayList<ModelBook>();
	    adapterSign=new AdapterBookList(mBooksSign, mActivityFrame);
	    
	    mBooksNew=new ArrayList<ModelRecommendChannel>();
	    bookListAdapterNew=new AdapterNewBookChannelList(mBooksNew, mActivityFrame);
	    
	    mBooksCharge=new ArrayList<ModelBook>();
	    adapterCharge=new AdapterBookList(mBooksCharge, mActivityFrame);
	    
	    mBooksEnd=new ArrayList<ModelBook>();
	    adapterEnd=new AdapterBookList(mBooksEnd, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		ivSearch=(ImageView)findViewById(R.id.ivSearch);
		llBannerAd=(LinearLayout)findViewById(R.id.llAd);
		
		vpPager=(ViewPager)findViewById(R.id.vpPager);
		tvUpdate=(TextView)findViewById(R.id.tvUpdate);
		tvSign=(TextView)findViewById(R.id.tvSign);
		tvCharge=(TextView)findViewById(R.id.tvCharge);
		tvEnd=(TextView)findViewById(R.id.tvEnd);
		ivIndicator=(ImageView)findViewById(R.id.ivIndicator);
		
		// Each page is inflated without a parent because ViewPagerUtil adds it to the pager. The
		// last three pages reuse one list layout.
		View view0=LayoutInflater.from(this).inflate(R.layout.wx_pager_book_store_new, null);
        listViewNew=(LoadMoreListView)view0.findViewById(R.id.listView);
		views.add(view0);
		
		View view1=LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        listViewSign=(LoadMoreListView)view1.findViewById(R.id.listView);
		views.add(view1);
		
		View view2=LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        listViewCharge=(LoadMoreListView)view2.findViewById(R.id.listView);
		views.add(view2);
		
		View view3=LayoutInflater.from(this).inflate(R.layout.wx_pager_book_latest_sign_list, null);
        listViewEnd=(LoadMoreListView)view3.findViewById(R.id.listView);
		views.add(view3);
	}

	@Override
	protected void setValuesForViews()
	{
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("新书");
		setTextColor();
		
		// The indicator is one quarter of the screen wide, one slot per tab, to match the offset
		// math in onPageScrolled.
		LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)ivIndicator.getLayoutParams();
		layoutParams.width=MethodsUtil.getScreenWidth()/4;
		ivIndicator.setLayoutParams(layoutParams);
	}

	@Override
	protected void setListeners()
	{
		// Receives page changes for the pager built from views. On a page change it updates the
		// tab colors and loads that page's list only if it is still empty. A page whose first load
		// failed is therefore tried again whenever it is reselected.
		viewPagerUtil=new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position)
			{
				ActivityBookStoreNew.this.curPage=position;
				setTextColor();
				if(position==1)
				{
					if(mBooksSign.size()==0)
						requestLatestSignBooks();
				}
				else if(position==0)
				{
					if(mBooksNew.size()==0)
						requestNewBooks();
				}
				else if(position==2)
				{
					if(mBooksCharge.size()==0)
						requestLatestChargeBooks();
				}
				else if(position==3)
				{
					if(mBooksEnd.size()==0)
						requestLatestEndBooks();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
			{
				// Moves the indicator by a quarter of the scroll progress plus a quarter-screen
				// per whole page. For example, with a 1080-pixel screen, position 1 and an offset
				// of 540 pixels, targetX = 540/4 + 1080*1/4 = 135 + 270 = 405.
				int targetX=positionOffsetPixels/4+MethodsUtil.getScreenWidth(mActivityFrame)*position/4;
				ivIndicator.setX(targetX);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		
		// Tapping a tab only changes the pager page. Loading and coloring then happen in
		// onPageSelected, so a tap and a swipe behave the same way.
		tvSign.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				vpPager.setCurrentItem(1);
			}
		});
		
		tvUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				vpPager.setCurrentItem(0);
			}
		});
		
		tvCharge.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				vpPager.setCurrentItem(2);
			}
		});
		
		tvEnd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				vpPager.setCurrentItem(3);
			}
		});
		
		listViewSign.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
			
			@Override
			public void doLoadData()
			{
				// Called by the list when more rows are wanted. It reuses the same request method,
				// so the in-flight flag and the page index also guard load-more.
				requestLatestSignBooks();
			}
		});
		
		listViewSign.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Any position outside the loaded books, such as a row with no book behind it, is
				// ignored instead of indexing past the list.
				if(position>=0&&position<mBooksSign.size())
				{
					ModelBook book=mBooksSign.get(position);
					Intent intent=new Intent(ActivityBookStoreNew.this.mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, book);
					startActivity(intent);
				}
			}
		});
		
		listViewCharge.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
			
			@Override
			public void doLoadData()
			{
				requestLatestChargeBooks();
			}
		});
		
		listViewCharge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position>=0&&position<mBooksCharge.size())
				{
					ModelBook book=mBooksCharge.get(position);
					Intent intent=new Intent(ActivityBookStoreNew.this.mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, book);
					startActivity(intent);
				}
			}
		});
		
		listViewEnd.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
			
			@Override
			public void doLoadData()
			{
				requestLatestEndBooks();
			}
		});
		
		listViewEnd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position>=0&&position<mBooksEnd.size())
				{
					ModelBook book=mBooksEnd.get(position);
					Intent intent=new Intent(ActivityBookStoreNew.this.mActivityFrame, ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, book);
					startActivity(intent);
				}
			}
		});
		
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the recommended-search-key request before opening search.
				RecommendSearchKeyManager.getInstance().startRequest();
				Intent intent=new Intent(ActivityBookStoreNew.this.mActivityFrame, ActivitySearchMain.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		listViewSign.setAdapter(adapterSign);
		listViewNew.setAdapter(bookListAdapterNew);
		listViewCharge.setAdapter(adapterCharge);
		listViewEnd.setAdapter(adapterEnd);
	}
	
	@Override
	protected void initOver()
	{
		// Only the first page is fetched at startup. The other pages wait until onPageSelected
		// runs for them.
		requestNewBooks();
		loadBottomAd();
	}
	
	/**
	 * Colors exactly one tab as selected and the other three as unselected according to curPage.
	 * Values outside 0 to 3 leave the colors unchanged.
	 */
	private void setTextColor()
	{
		if(curPage==0)
		{
			tvUpdate.setTextColor(getResources().getColor(R.color.selected_color));
			tvSign.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvCharge.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEnd.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if(curPage==1)
		{
			tvSign.setTextColor(getResources().getColor(R.color.selected_color));
			tvUpdate.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvCharge.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEnd.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if(curPage==2)
		{
			tvCharge.setTextColor(getResources().getColor(R.color.selected_color));
			tvSign.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvUpdate.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvEnd.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
		else if(curPage==3)
		{
			tvEnd.setTextColor(getResources().getColor(R.color.selected_color));
			tvSign.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvUpdate.setTextColor(getResources().getColor(R.color.un_selected_color));
			tvCharge.setTextColor(getResources().getColor(R.color.un_selected_color));
		}
	}
	
	private void requestNewBooks()
	{
		if (isNewRequesting) 
			return;
       
		isNewRequesting = true;
		// Shows the loading state in the list's empty view while the request runs.
		listViewNew.setEmptyViewPbLoading();
        HttpGetHomeNewNovelList.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelRecommendChannel>>() {
			
			@Override
			public void responseSuccess(List<ModelRecommendChannel> data, HttpRequestBaseTask<List<ModelRecommendChannel>> task)
			{
				listViewNew.setEmptyViewEmpty();
                // Clearing before addAll makes a reload replace the channels rather than duplicate
                // them.
                mBooksNew.clear();
                mBooksNew.addAll(data);
                bookListAdapterNew.notifyDataSetChanged();
                isNewRequesting=false;
			}
			
			// All handling is in the two-argument success callback; this one does nothing.
			@Override
			public void responseSuccess(List<ModelRecommendChannel> data)
			{
				
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object object)
			{
				// On failure or exception the list shows a refresh state and the flag is cleared,
				// so the next page selection can try again.
				listViewNew.setEmptyViewRefresh();
				listViewNew.showRefresh();
				isNewRequesting=false;
			}
			
			@Override
			public void responseException(Exception e, Object object)
			{
				listViewNew.setEmptyViewRefresh();
				listViewNew.showRefresh();
				isNewRequesting=false;
			}
		});
	}
	
	public void requestLatestSignBooks()
	{
		if(isSignRequesting)
			return;
		
		isSignRequesting=true;
		listViewSign.setEmptyViewPbLoading();
		// Requests 20 books for page indexSign. Books arriving on success are appended to
		// mBooksSign, and the index then moves on by one.
		HttpGetLatestSignBookList.runTask(indexSign, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			
			@Override
			public void responseSuccess(List<ModelBook> data, HttpRequestBaseTask<List<ModelBook>> task)
			{
				// A full page of 20 suggests there may be more, so the load-more footer is shown.
				// A shorter page removes it, which ends paging. For example, pages of 20, then 20,
				// then 7 leave 47 books and no footer.
				if(data.size()>=20)
		        	listViewSign.addFooterLoadMore();
		        else
		        	listViewSign.removeFooterLoadMore();
		                
		      	mBooksSign.addAll(data);
		        adapterSign.notifyDataSetChanged();
		                
		        // The index is bumped only here, after the books are appended, so the next request
		        // asks for the following page.
		        indexSign++;
		        listViewSign.setEmptyViewEmpty();
		        isSignRequesting=false;
			}
			
			@Override
			public void responseSuccess(List<ModelBook> data)
			{
				
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object object)
			{
				// Neither the index nor the loaded books change on failure, so a retry asks for
				// the same page again.
				listViewSign.setEmptyViewRefresh();
				listViewSign.showRefresh();
				isSignRequesting=false;
			}
			
			@Override
			public void responseException(Exception e, Object object)
			{
				listViewSign.setEmptyViewRefresh();
				listViewSign.showRefresh();
				isSignRequesting=false;
			}
		});
	}
	
	private void requestLatestChargeBooks()
	{
		if(isChargeRequesting)
			return;
		
		isChargeRequesting=true;
		listViewCharge.setEmptyViewPbLoading();
		// Same paging scheme as the signed list: pages of 20 keyed by indexCharge, appended on
		// success.
		HttpGetLatestChargeBookList.runTask(indexCharge, 20, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
			
			@Override
			public void responseSuccess(List<ModelBook> data, HttpRequestBaseTask<List<ModelBook>> task)
			{
				if (data.size() >= 20)
					listViewCharge.addFooterLoadMore();
				else
					listViewCharge.removeFooterLoadMore();

				mBooksCharge.addAll(data);
				adapterCharge.notifyDataSetChanged();

				indexCharge++;
				listViewCharge.setEmptyViewEmpty();
				isChargeRequesting=false;
			}
			
			@Override
			public void responseSuccess(List<ModelBook> data)
			{
				
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object object)
			{
				listViewCharge.setEmptyViewRefresh();
				listViewCharge.showRefresh();
				isChargeRequesting=false;
			}
			
			@Override
			public void responseException(Exception e, Object object)
			{
				listViewCharge.setEmptyViewRefresh();
				listViewCharge.showRefresh();
				isChargeRequesting=false;
			}
		});
	}
	
	private void requestLatestEndBooks()
	{
		if(isEndRequesting)
			return;
		
		isEndRequesting=true;
		listViewEnd.setEmptyViewPbLoading();
		// The channel argument is "16" unless BusinessUtil.likeFemale() returns true, in which
		// case it is "1".
		String channel="16";
    	if(BusinessUtil.likeFemale())
    		channel="1";
		
    	// Fetches page indexEnd of 20 books through the recommend-list request with a fixed sort
    	// field. Results go through the same append-and-paginate handling as the other book pages.
    	HttpGetRecommendNovelList.runTask("update_time_null_-1_0",
				"update_time", indexEnd,
				20, channel,
				new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
					
					@Override
					public void responseSuccess(List<ModelBook> data, HttpRequestBaseTask<List<ModelBook>> task)
					{
						if (data.size() >= 20)
							listViewEnd.addFooterLoadMore();
						else
							listViewEnd.removeFooterLoadMore();

						mBooksEnd.addAll(data);
						adapterEnd.notifyDataSetChanged();

						indexEnd++;
						listViewEnd.setEmptyViewEmpty();
						isEndRequesting=false;
					}
					
					@Override
					public void responseSuccess(List<ModelBook> data)
					{
						
					}
					
					@Override
					public void responseFailed(ModelHttpFailed failed, Object object)
					{
						listViewEnd.setEmptyViewRefresh();
						listViewEnd.showRefresh();
						isEndRequesting=false;
					}
					
					@Override
					public void responseException(Exception e, Object object)
					{
						listViewEnd.setEmptyViewRefresh();
						listViewEnd.showRefresh();
						isEndRequesting=false;
					}
				});
	}
	
	private void loadBottomAd()
	{
		// Each early return skips the ad entirely, leaving llBannerAd untouched. The checks are
		// the app audit state, no network, isExpired() being false, and GdtUtil.isPardon().
		if (GlobalManager.getInstance().isAppAudit())
			return;
		
		if(!NetworkManager.checkNetworkAvailable(mActivityFrame))
			return;
		
		if(!GlobalManager.getInstance().isExpired())
			return;
		
		if(GdtUtil.isPardon())
			return;
		
		String strGdt=OnlineConfigManager.getConfigParams(mActivityFrame, "flowGdt");
		String strTt=OnlineConfigManager.getConfigParams(mActivityFrame, "flowTt");
		
		// Both weights default to 1 when the config value is missing or not an integer, because
		// Integer.valueOf throws and the catch keeps the default.
		int flowGdtInt=1;
		int flowTtInt=1;
		try
		{
			flowGdtInt=Integer.valueOf(strGdt);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			flowTtInt=Integer.valueOf(strTt);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		LogUtil.writeLog("GdtUtil", "flowGdtInt="+flowGdtInt);
		LogUtil.writeLog("GdtUtil", "flowTtInt="+flowTtInt);
		
		// If both weights are configured as 0, no ad network is chosen.
		int totalFlow=flowGdtInt+flowTtInt;
		if(totalFlow==0)
			return;
		
		// pick the ad network in proportion to the configured flow weights
		int random=new Random().nextInt(totalFlow);
		// nextInt(totalFlow) yields 0 to totalFlow-1, and values below flowTtInt go to the TT
		// branch. For example, flowTtInt=3 and flowGdtInt=1 give values 0 to 3; 0, 1 and 2 pick TT
		// (3 in 4) and 3 picks GDT.
		if(random<flowTtInt)
		{
			loadTtBottomAd();
		}
		else
		{
			loadGdtBottomAd();
		}
	}
	
	private NativeExpressAD nativeExpressAD;
	private NativeExpressADView nativeExpressADView;
	private void loadGdtBottomAd()
	{
		// GDT initialization is requested on every call, before the guard below.
		MyApp.mInstance.initGDT(true);
		
		// Only one NativeExpressAD loader is built per activity, so later calls do nothing after
		// the first.
		if (nativeExpressAD != null) 
			return;
		
		nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT),
				"YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
			
			@Override
			public void onNoAD(AdError error)
			{
				LogUtil.writeLog("GdtUtil", "gdt onNoAD");
			}
			
			@Override
			public void onADLoaded(List<NativeExpressADView> adList)
			{
				// Only the first returned ad is used. A null or empty list leaves the banner
				// hidden.
				if (adList != null && adList.size() > 0) 
				{
                    LogUtil.writeLog("GdtUtil", "gdt onADLoaded "+adList.size());
                    // Any previously shown ad view is destroyed before being replaced, and
                    // onDestroy releases the current one.
                    if (nativeExpressADView != null)
                    	nativeExpressADView.destroy();
                        
                    nativeExpressADView = adList.get(0);
                    nativeExpressADView.render();
                    
                    llBannerAd.addView(nativeExpressADView);
                    llBannerAd.setVisibility(View.VISIBLE);
                }
			}
			
			@Override
			public void onRenderSuccess(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onRenderSuccess");
			}
			
			@Override
			public void onRenderFail(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onRenderFail");
			}
			
			@Override
			public void onADLeftApplication(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADLeftApplication");
			}
			
			@Override
			public void onADExposure(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADExposure");
			}
			
			@Override
			public void onADClosed(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADClosed");
			}
			
			@Override
			public void onADClicked(NativeExpressADView adView)
			{
				LogUtil.writeLog("GdtUtil", "gdt onADClicked");
			}
		});
		
		// Asks for a single ad, matching the use of only the first entry in onADLoaded.
		nativeExpressAD.loadAD(1);
	}
	
	private TTNativeExpressAd ttAd;
	private void loadTtBottomAd()
	{
	}
	
	private void bindAdListener(TTNativeExpressAd ad)
	{
		// When the express ad renders, any earlier banner content is replaced by the rendered view
		// and the slot is shown.
		ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
			
			@Override
			public void onRenderSuccess(View view, float width, float height)
			{
				llBannerAd.removeAllViews();
				llBannerAd.addView(view);
				llBannerAd.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onRenderFail(View view, String msg, int code)
			{
			}
			
			@Override
			public void onAdShow(View view, int type)
			{
			}
			
			@Override
			public void onAdClicked(View view, int type)
			{
			}
		});
		
		ad.setDislikeCallback(mActivityFrame, new TTAdDislike.DislikeInteractionCallback() {
			
			@Override
			public void onShow()
			{
			}
			
			@Override
			public void onSelected(int position, String value, boolean enforce)
			{
				// Picking a dislike reason removes the ad and hides the slot.
				llBannerAd.removeAllViews();
				llBannerAd.setVisibility(View.GONE);
			}
			
			@Override
			public void onCancel()
			{
			}
		});
		
		// only download-type ads get a download listener
		if (ad.getInteractionType() != 4) 
			return;
    
		ad.setDownloadListener(new TTAppDownloadListener() {
            
			@Override
			public void onIdle()
			{
			}

			@Override
			public void onDownloadActive(long allBytes, long currBytes, String fileName, String appName)
			{
			}
                
			@Override
			public void onDownloadPaused(long allBytes, long currBytes, String fileName, String appName)
			{
			}
                
			@Override
			public void onDownloadFailed(long allBytes, long currBytes, String fileName, String appName)
			{
			}
                
			@Override
			public void onDownloadFinished(long allBytes, String fileName, String appName)
			{
			}
                
			@Override
			public void onInstalled(String fileName, String appName)
			{
			}
		});
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// The view is set to null after destroy so it is not released twice.
		if(nativeExpressADView!=null)
		{
			nativeExpressADView.destroy();
			nativeExpressADView=null;
		}
		
		if(ttAd!=null)
			ttAd.destroy();
	}
}
