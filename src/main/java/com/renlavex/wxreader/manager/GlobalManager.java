/*
 * App-wide state shared by the screens: the channel, the open activities, the intent handed over
 * from another app, the read-queue listener, the member (VIP) end date behind isExpired, the audit
 * flag from the server, a few cached lists, and the runnable that refreshes the account while the
 * app is in use.
 */
package com.renlavex.wxreader.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renlavex.readernovel.asynctask.HttpGetAppStatus;
import com.renlavex.readernovel.asynctask.HttpGetCoinCount;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.readernovel.model.ModelPaoMaDeng;
import com.renlavex.wxreader.BuildConfig;
import com.renlavex.wxreader.service.ListenService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GlobalManager {

	/** Told when records are added to or taken from the read queue. */
	public interface ReadWaitListener {
		void onChanged();
	}

	/** While the app is in use, the coin count and member dates are fetched again this often. */
	private static final long USE_REFRESH_INTERVAL = 30 * 60 * 1000;

	private static GlobalManager instance;

	public static GlobalManager getInstance() {
		if (instance == null) {
			synchronized (GlobalManager.class) {
				if (instance == null) {
					instance = new GlobalManager();
					// Asked after the instance is set, because the task reads the channel from it.
					instance.requestAppStatus();
				}
			}
		}
		return instance;
	}

	private final List<Activity> activitys = new ArrayList<Activity>();
	private final List<ModelBookType> bookTypes = new ArrayList<ModelBookType>();
	private final List<ModelPaoMaDeng> pmdBooks = new ArrayList<ModelPaoMaDeng>();
	private List<Integer> topicBlackListArray;

	private Intent fromOutAppIntent;
	private ReadWaitListener readWaitListener;
	private boolean jumpToPay;
	private boolean appAudit;
	/** null until the server has answered; "" when the user has no membership. */
	private String memberEndDate;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable useRunnable = new Runnable() {
		@Override
		public void run() {
			HttpGetCoinCount.runTask(true, null);
			mHandler.postDelayed(this, USE_REFRESH_INTERVAL);
		}
	};

	private GlobalManager() {
	}

	/** Value 1 from getAppStatus means this build is under store review. */
	private void requestAppStatus() {
		HttpGetAppStatus.runTask(new HttpRequestBaseTask.OnHttpRequestListener<Integer>() {
			@Override
			public void responseSuccess(Integer result) {
				appAudit = result != null && result == 1;
			}

			@Override
			public void responseSuccess(Integer result, HttpRequestBaseTask<Integer> task) {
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

	public String getChannelId() {
		return BuildConfig.FLAVOR;
	}

	public List<Activity> getActivitys() {
		return activitys;
	}

	public List<ModelBookType> getBookTypes() {
		return bookTypes;
	}

	public List<ModelPaoMaDeng> getPmdBooks() {
		return pmdBooks;
	}

	public void setTopicBlackListArray(List<Integer> topicBlackListArray) {
		this.topicBlackListArray = topicBlackListArray;
	}

	public boolean isInBlackList(int playerId) {
		return topicBlackListArray != null && topicBlackListArray.contains(playerId);
	}

	public Intent getFromOutAppIntent() {
		return fromOutAppIntent;
	}

	public void setFromOutAppIntent(Intent fromOutAppIntent) {
		this.fromOutAppIntent = fromOutAppIntent;
	}

	public ReadWaitListener getReadWaitListener() {
		return readWaitListener;
	}

	public void setReadWaitListener(ReadWaitListener readWaitListener) {
		this.readWaitListener = readWaitListener;
	}

	public boolean isJumpToPay() {
		return jumpToPay;
	}

	public void setJumpToPay(boolean jumpToPay) {
		this.jumpToPay = jumpToPay;
	}

	public boolean isAppAudit() {
		return appAudit;
	}

	public String getMemberEndDate() {
		return memberEndDate;
	}

	/** Set by HttpGetCoinCount from the server's member end date ("yyyy-MM-dd...", or ""). */
	public void setMemberEndDate(String memberEndDate) {
		this.memberEndDate = memberEndDate;
	}

	/**
	 * True when the user is not a member: no end date known, none at all, or one before today.
	 * Ads and other member-only differences key off this.
	 */
	public boolean isExpired() {
		if (memberEndDate == null || memberEndDate.length() < 10) {
			return true;
		}
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
		return memberEndDate.substring(0, 10).compareTo(today) < 0;
	}

	/** The app came to the foreground: refresh the account now and then while it is used. */
	public void startUseRunnable() {
		mHandler.removeCallbacks(useRunnable);
		mHandler.postDelayed(useRunnable, USE_REFRESH_INTERVAL);
	}

	public void removeUseRunnable() {
		mHandler.removeCallbacks(useRunnable);
	}

	/** Stops and frees the background music player, if the service is running. */
	public void releaseBgMusic() {
		if (ListenService.mInstance != null) {
			ListenService.mInstance.stopPlayBgMusic();
		}
	}
}
