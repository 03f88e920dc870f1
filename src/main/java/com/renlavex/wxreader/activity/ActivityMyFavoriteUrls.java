/*
 * Lists the user's cloud-saved favorites in pages of 20, loaded by pull-to-refresh (which resets
 * mIndex to 0) and by the list's load-more footer. startRequest is guarded by isRequesting, so
 * overlapping loads are dropped. Each success appends a page, clearing the list first when mIndex
 * is 0, and then advances mIndex. Tapping an item opens a web or text viewer by its type, and an
 * item returned from the web viewer replaces the one at curPos. A long press opens a dialog to
 * delete the item on the server or add it to the local reading queue.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.control.LoadMoreListView.OnLoadMoreListViewListener;
import com.renlavex.readernovel.control.PullToRefreshView;
import com.renlavex.readernovel.control.PullToRefreshView.OnHeaderRefreshListener;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterMyFavoriteUrlList;
import com.renlavex.wxreader.asynctask.HttpGetUserFavoriteUrls;
import com.renlavex.wxreader.asynctask.HttpSetUrlDisable;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云端收藏的列表
 *
 */
public class ActivityMyFavoriteUrls extends ActivityFrame{

	private PullToRefreshView pullToRefreshView;
	private LoadMoreListView listView;
	private AdapterMyFavoriteUrlList adapter;
	
	/**
	 * Backing list shared with the adapter from initValues. Every change here is followed by
	 * notifyDataSetChanged so the list view stays in step.
	 */
	private List<ModelFaviriteUrl> mUrls;
	
	/**
	 * True while a list request is outstanding. It is reset in all three callback paths, because a
	 * missed reset would block every later load.
	 */
	private boolean isRequesting;
	
	/**
	 * Number of the latest list request. Callbacks of an older request no longer match and are
	 * ignored.
	 */
	private int mRequestSeq;
	
	/**
	 * The latest delete task. Cancelling the progress dialog sets it to null, so that task's
	 * callbacks no longer match and are ignored.
	 */
	private HttpSetUrlDisable mHttpSetUrlDisable;
	
	/**
	 * Pages loaded since the last reset. For example, after two successful pages it is 2, and the
	 * next load-more passes 2.
	 */
	private int mIndex;
	//上次点击的位置
	private int curPos;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_my_favorite_urls);
	}

	@Override
	protected void initValues() {
		mUrls = new ArrayList<ModelFaviriteUrl>();
		adapter = new AdapterMyFavoriteUrlList(mUrls, mActivityFrame);
	}

	@Override
	protected void initViews() {
		listView = (LoadMoreListView)findViewById(R.id.listView);
		pullToRefreshView = (PullToRefreshView)findViewById(R.id.swipe_layout);
		pullToRefreshView.setNeedPullDownUpdate(true);
		// Pull-up loading is off; more items come from the list's load-more footer instead.
		pullToRefreshView.setNeedPullHighLoadMore(false);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("云端收藏");
	}

	@Override
	protected void setListeners() {
		listView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or beyond the list size are not data items, so they are consumed
				// without action.
				if(position >= mUrls.size()){
					return true;
				}
				ModelFaviriteUrl url = mUrls.get(position);
				showOpDialog(url);
				return true;
			}
		});
		
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position >= mUrls.size()){
					return ;
				}
				// Kept so onActivityResult knows which entry to replace.
				curPos = position;
				ModelFaviriteUrl url = mUrls.get(position);
				// Type 0 opens the web viewer and waits for a result; any other type opens the
				// text viewer with no result expected.
				if(url.getType()==0){
					Intent intent = new Intent(mActivityFrame,ActivityWebViewSever.class);
					intent.putExtra("favoriteUrl", url);
					intent.putExtra("isMine", true);
					startActivityForResult(intent, 1192227);
				}else {
					Intent intent = new Intent(mActivityFrame,ActivityTextViewServer.class);
					intent.putExtra("content", url);
					startActivity(intent);
				}
			}
		});
		
		listView.setOnLoadMoreListViewListener(new OnLoadMoreListViewListener() {

			@Override
			public void doLoadData() {
				startRequest(false);
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		pullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Resetting to 0 makes the next success clear the list instead of appending to it.
				mIndex = 0;
				isRequesting = false;
				startRequest(true);
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		// The first load goes through the same path as a user's pull-down.
		pullToRefreshView.simulatePullDown();
	}
	
	private void startRequest(final boolean refresh){
		if(isRequesting){
			return ;
		}
		isRequesting = true;
		final int seq = ++mRequestSeq;
		if(refresh){
			// A refresh hides the empty view, while load-more shows a loading indicator in it.
			listView.setEmptyViewNone();
		}else {
			listView.setEmptyViewPbLoading();
		}
		HttpGetUserFavoriteUrls.runTask(mIndex, 20, new OnHttpRequestListener<List<ModelFaviriteUrl>>() {

			@Override
			public void responseSuccess(List<ModelFaviriteUrl> obj, HttpRequestBaseTask<List<ModelFaviriteUrl>> task) {
				if(seq != mRequestSeq) return;
				listView.setVisibility(View.VISIBLE);
				// A full page of 20 means more may follow, so the footer stays. A shorter page,
				// say 7, removes it and ends loading.
				if(obj.size()>=20){
					listView.addFooterLoadMore();
				}else {
					listView.removeFooterLoadMore();
				}
				// mIndex is 0 only on the first load or after a header refresh, so old items are
				// dropped there; load-more appends.
				if(mIndex==0){
					mUrls.clear();
				}
				mUrls.addAll(obj);
				adapter.notifyDataSetChanged();
				mIndex++;
				listView.setEmptyViewEmpty();
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}

			@Override
			public void responseSuccess(List<ModelFaviriteUrl> obj) {
				
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extr) {
				if(seq != mRequestSeq) return;
				// mIndex is left unchanged, so a retry asks for the same page again.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extr) {
				if(seq != mRequestSeq) return;
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				pullToRefreshView.onHeaderRefreshComplete();
				isRequesting = false;
			}
			
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch(requestCode){
			case 1192227:
				ModelFaviriteUrl object = (ModelFaviriteUrl)data.getSerializableExtra("object");
				// Swaps the returned object in at the last tapped position, keeping the list
				// order.
				mUrls.remove(curPos);
				mUrls.add(curPos, object);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	private void deleteUrl(final ModelFaviriteUrl url){
		showProgressDialog("正在发送请求...", new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Nulling the field is what makes the callbacks below ignore this request.
				mHttpSetUrlDisable = null;
			}
		});
		mHttpSetUrlDisable = HttpSetUrlDisable.runTask(url.getId(), new OnHttpRequestListener<String>() {

			@Override
			public void responseSuccess(String result, HttpRequestBaseTask<String> task) {
				if(isFinishing()) return;
				// A finished task that is no longer the current one is ignored. The failure paths
				// compare extr in the same way.
				if(task != mHttpSetUrlDisable) return;
				dismissProgressDialog();
				// Removes by object, not by position, so it still finds the item if positions
				// changed meanwhile.
				mUrls.remove(url);
				adapter.notifyDataSetChanged();
				MethodsUtil.showToast("删除成功");
			}

			@Override
			public void responseSuccess(String obj) {
				
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extr) {
				if(isFinishing()) return;
				if(extr != mHttpSetUrlDisable) return;
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object extr) {
				if(isFinishing()) return;
				if(extr != mHttpSetUrlDisable) return;
				dismissProgressDialog();
			}
		});
	}
	
	private void showOpDialog(final ModelFaviriteUrl favoriteUrl){
		final Dialog dialog = new Dialog(mActivityFrame, R.style.dialog_1);
		View v = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_dialog_my_favorite_op, null);
		// Screen width minus 40 dp of margin. For example, 1080 px at density 3 gives 1080 − 120 =
		// 960 px.
		int width = MethodsUtil.getScreenWidth()-(int)(MethodsUtil.getScreenDensity() * 40);
		dialog.addContentView(v, new LayoutParams(width, LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);
		
		v.findViewById(R.id.tvDel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "\n你确定要删除此项收藏记录吗？\n", "确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteUrl(favoriteUrl);
					}
				}, "取消", null, true);
			}
		});
		
		v.findViewById(R.id.tvAdd).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Type 0 becomes a queued URL record of type 1 and its content load starts. Other
				// types become a text record of type 0 that carries the content directly.
				if(favoriteUrl.getType()==0){
					ModelReadRecord record = new ModelReadRecord();
					record.setUrl(favoriteUrl.getUrl());
					record.setType(1);
					record.setTime(System.currentTimeMillis());
					record.setWait(1);
					//加入数据库
					ReadRecordDao.getInstance().insertRecord(record);
					// The registered listener, if any, is told the waiting queue changed.
					if(GlobalManager.getInstance().getReadWaitListener() != null){
						GlobalManager.getInstance().getReadWaitListener().onChanged();
					}
					StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
					//加入URL任务
					LoadUrlContentManager.getInstance().loadWaitUrl(record);
				}else {
					ModelReadRecord record = new ModelReadRecord();
					record.setContent(favoriteUrl.getContent());
					record.setTime(System.currentTimeMillis());
					String str = favoriteUrl.getContent();
					// Content over 80 characters is cut to its first 80 plus "..."; for example,
					// 200 characters become 83. Shorter content is kept whole.
					record.setShortContent(str.length() > 80 ? str.substring(0, 80)+"...":str);
					record.setType(0);
					record.setWait(1);
					ReadRecordDao.getInstance().insertRecord(record);
					if(GlobalManager.getInstance().getReadWaitListener() != null){
						GlobalManager.getInstance().getReadWaitListener().onChanged();
					}
					StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
				}
			}
		});
		
		v.findViewById(R.id.tvCancel).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
}
