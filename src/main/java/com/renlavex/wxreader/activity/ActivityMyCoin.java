/*
 * Shows the user's coin balance, with rows for check-in, buying coins, purchase history, a reward
 * video and purchased books. setValuesForViews redraws the title bar and the balance text from
 * AccountManager's user info. It runs on resume, twice more after delays, and again after a manual
 * refresh succeeds. The refresh button, check-in and purchase history need a bound account and
 * otherwise prompt login. On startup two requests check for purchased text and audio books, and
 * the books row is revealed if either returns anything.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityPurchasedBooks;
import com.renlavex.readernovel.asynctask.HttpGetCoinCount;
import com.renlavex.readernovel.asynctask.HttpGetPurchasedBooks;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask.OnHttpRequestListener;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.http.HttpGetPurchasedAudioBooks;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUserInfo;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.List;

/**
 * 我的阅币，刷新阅币
 * 
 */
public class ActivityMyCoin extends ActivityFrame{

	/**
	 * Row views found in initViews. llBooks is only ever made visible, by checkHasPurchasedBooks.
	 * llVideo is only ever hidden, when GdtUtil.isPardon() is true.
	 */
	private View llCheckIn,llBuyCoin,llBooks,llVideo;
	private View llBuyCoinHistory;
	private TextView tvCoinCount;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_my_coin);
	}

	@Override
	protected void initValues() {
		
	}

	@Override
	protected void initViews() {
		llCheckIn = findViewById(R.id.llCheckIn);
		llBuyCoin = findViewById(R.id.llBuyCoin);
		llBooks = findViewById(R.id.llBooks);
		llVideo = findViewById(R.id.llVideo);
		llBuyCoinHistory = findViewById(R.id.llBuyCoinHistory);
		tvCoinCount = (TextView)findViewById(R.id.tvCoinCount);
	}

	@Override
	protected void setValuesForViews() {
		// Reads the balance from the user info at call time, so calling it again shows whatever
		// value that object holds then. It needs tvCoinCount to have been found in initViews.
		tvTitle.setText("我的阅币");
		btnRight.setText("刷新阅币");
		btnRight.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);
		
		// Without a bound account the user info is not read at all, and a not-logged-in label
		// replaces the balance.
		if(BusinessUtil.isBindAccount()){
			tvCoinCount.setText("我的阅币: " + AccountManager.getInstance().getUserInfo().getCoinStr());
		}else {
			tvCoinCount.setText("我的阅币: 未登录");
		}
		
		// The video row is only hidden here; nothing in this class shows it again.
		if(GdtUtil.isPardon()){
			llVideo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a bound account only the login prompt appears and no request is sent.
				if(!BusinessUtil.isBindAccount()){
					AccountManager.promptLogin(mActivityFrame);
				}else {
					startRequest();
				}
			}
		});
		
		llBuyCoin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BusinessUtil.showBuyCoinDialog(mActivityFrame);
			}
		});
		
		llCheckIn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()){
					AccountManager.promptLogin(mActivityFrame);
				}else {
					Intent intent = new Intent(mActivityFrame, ActivityCheckInWx.class);
					startActivity(intent);
				}
			}
		});
		
		llBuyCoinHistory.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!BusinessUtil.isBindAccount()){
					AccountManager.promptLogin(mActivityFrame);
				}else {
					Intent intent = new Intent(mActivityFrame, ActivityBuyCoinHistoryList.class);
					startActivity(intent);
				}
			}
		});
		
		// The video and books rows open their screens without checking account binding, unlike
		// check-in and history.
		llVideo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityVideoReward.class);
				startActivity(intent);
			}
		});
		
		llBooks.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivityFrame, ActivityPurchasedBooks.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void setAdapters() {
		
	}

	@Override
	protected void initOver() {
		checkHasPurchasedBooks();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws at once and then again at 2.5 s and 4 s. A balance change in the user info
		// within about four seconds of resuming therefore appears without a manual refresh. Each
		// delayed run is skipped if the activity is finishing.
		setValuesForViews();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isFinishing()) return;
				setValuesForViews();
			}
		}, 2500);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(isFinishing()) return;
				setValuesForViews();
			}
		}, 4000);
	}
	
	private void checkHasPurchasedBooks(){
		// Only whether the returned list is non-empty is used by this listener.
		HttpGetPurchasedBooks.runTask(0, 1, new OnHttpRequestListener<List<ModelBook>>() {

			@Override
			public void responseSuccess(List<ModelBook> obj, HttpRequestBaseTask<List<ModelBook>> task) {
				if(isFinishing()) return;
				// Either request alone can reveal the books row. Failures and empty results leave
				// it as the layout set it.
				if(obj.size() > 0){
					llBooks.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extr) {
				
			}

			@Override
			public void responseException(Exception e, Object extr) {
				
			}

			@Override
			public void responseSuccess(List<ModelBook> obj) {
				
			}
			
		});
		
		HttpGetPurchasedAudioBooks.runTask(0, 1, new OnHttpRequestListener<List<ModelAudioBook>>() {

			@Override
			public void responseSuccess(List<ModelAudioBook> obj, HttpRequestBaseTask<List<ModelAudioBook>> task) {
				if(isFinishing()) return;
				if(obj.size() > 0){
					llBooks.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extr) {
				
			}

			@Override
			public void responseException(Exception e, Object extr) {
				
			}

			@Override
			public void responseSuccess(List<ModelAudioBook> obj) {
				
			}
			
		});
	}
	
	/**
	 * 刷新阅币
	 */
	private void startRequest(){
		// Every outcome below dismisses this dialog, except when the activity is already
		// finishing.
		showProgressDialog("正在发送请求...", null);
		HttpGetCoinCount.runTask(false, new OnHttpRequestListener<ModelUserInfo>() {
			
			@Override
			public void responseSuccess(ModelUserInfo result,
					HttpRequestBaseTask<ModelUserInfo> task) {
				if(isFinishing()) return;
				dismissProgressDialog();
				// Redraws from the user info rather than from result.
				setValuesForViews();
				MethodsUtil.showToast("刷新成功");
			}
			
			@Override
			public void responseSuccess(ModelUserInfo obj) {
				
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object extr) {
				if(isFinishing()) return;
				dismissProgressDialog();
			}
			
			@Override
			public void responseException(Exception e, Object extr) {
				if(isFinishing()) return;
				dismissProgressDialog();
			}
		});
	}

}
