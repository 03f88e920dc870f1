/*
 * Another user's home page (extra "player", a ModelPlayer; BusinessUtil.requestPlayerInfo sets only
 * its id, player lists pass the whole row). It shows what the extra holds, then loads the user's
 * profile (HttpGetPlayerInfo) and pages through the links and texts the user made public
 * (HttpGetUserOpenUrls, 20 a page) with AdapterMyFavoriteUrlList. A tap opens a link in
 * ActivityWebViewSever (not the user's own, so isMine is false) and a text in
 * ActivityTextViewServer. Tapping the head shows it large (ActivityRemoteBigImagePreview).
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterMyFavoriteUrlList;
import com.renlavex.wxreader.asynctask.HttpGetPlayerInfo;
import com.renlavex.wxreader.asynctask.HttpGetUserOpenUrls;
import com.renlavex.wxreader.imageselect.ActivityRemoteBigImagePreview;
import com.renlavex.wxreader.model.ModelFaviriteUrl;
import com.renlavex.wxreader.model.ModelPlayer;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户主页
 */
public class ActivityPlayerHomePage extends ActivityFrame {

	/**
	 * Also the cut-off for paging: a reply with 20 or more rows adds the load-more footer, since
	 * more may follow, and a shorter one removes it. For example, 20 rows keep paging open and 7
	 * end it.
	 */
	private static final int PAGE_SIZE = 20;

	private ImageView ivHeader, ivUserFlag;
	private TextView tvNickName, tvCity, tvSign;
	/**
	 * Its load-more and retry hooks both call requestUrls.
	 */
	private LoadMoreListView listView;

	/**
	 * Starts as the extra and is replaced by the fetched profile when that arrives, so showPlayer
	 * and the head tap always read the latest one. Its id drives both requests.
	 */
	private ModelPlayer mPlayer;
	/** Shared with the adapter, so it is only cleared and appended to. */
	private List<ModelFaviriteUrl> mUrls;
	private AdapterMyFavoriteUrlList mAdapter;
	/**
	 * Zero-based page number sent with each request. It starts at 0 as a field default and grows
	 * by one per page received.
	 */
	private int mIndex;
	/**
	 * Stops initOver and load-more from starting overlapping fetches. It is cleared in each
	 * callback that gets past the finishing check.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_player_home_page);
	}

	@Override
	protected void initValues() {
		mPlayer = (ModelPlayer) getIntent().getSerializableExtra("player");
		mUrls = new ArrayList<ModelFaviriteUrl>();
		// The adapter keeps this same list, so appending to mUrls and calling notifyDataSetChanged
		// is all a new page needs.
		mAdapter = new AdapterMyFavoriteUrlList(mUrls, mActivityFrame);
	}

	@Override
	protected void initViews() {
		ivHeader = (ImageView) findViewById(R.id.ivHeader);
		ivUserFlag = (ImageView) findViewById(R.id.ivUserFlag);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tvSign = (TextView) findViewById(R.id.tvSign);
		listView = (LoadMoreListView) findViewById(R.id.listView);
	}

	@Override
	protected void setValuesForViews() {
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText("TA的主页");
		// Shown once a fetch has returned and no rows exist.
		listView.getTvEmpty().setText("TA还没有公开的收藏");
		// Draws what the extra holds now. The profile request started in initOver redraws it
		// later.
		showPlayer();
	}

	@Override
	protected void setListeners() {
		ivHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no head URL there is nothing to enlarge, so the tap does nothing.
				if (mPlayer.getHeaderUrl() == null || mPlayer.getHeaderUrl().length() == 0) {
					return;
				}
				// The preview screen takes a list of images, so the single head URL is wrapped in
				// a one-element list.
				ArrayList<String> images = new ArrayList<String>();
				images.add(mPlayer.getHeaderUrl());
				Intent intent = new Intent(mActivityFrame, ActivityRemoteBigImagePreview.class);
				intent.putExtra(ActivityRemoteBigImagePreview.IMAGES, images);
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position at or past the row count, such as the footer row, has no data behind
				// it and is ignored.
				if (position >= mUrls.size()) {
					return;
				}
				ModelFaviriteUrl url = mUrls.get(position);
				// Type 0 is a link and opens the web screen. Every other type is treated as a
				// text.
				if (url.getType() == 0) {
					Intent intent = new Intent(mActivityFrame, ActivityWebViewSever.class);
					intent.putExtra("favoriteUrl", url);
					intent.putExtra("isMine", false);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivityFrame, ActivityTextViewServer.class);
					intent.putExtra("content", url);
					startActivity(intent);
				}
			}
		});
		listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
			@Override
			public void doLoadData() {
				// Pages on from the current mIndex. The isRequesting guard drops this call if a
				// fetch is already running.
				requestUrls();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		// The two requests run independently. The list does not wait for the profile, and a
		// failure in one does not stop the other.
		requestPlayerInfo();
		requestUrls();
	}

	/**
	 * Same look as a row of AdapterPlayerList. A player with only an id shows empty text until the
	 * profile arrives.
	 */
	private void showPlayer() {
		// A null nickname marks a player carrying only an id. Text is blanked, and the head image
		// is left untouched until the profile comes.
		if (mPlayer.getNickName() == null) {
			tvNickName.setText("");
			tvCity.setVisibility(View.GONE);
			tvSign.setText("");
			ivUserFlag.setVisibility(View.GONE);
			return;
		}
		MethodsUtil.setImageViewImageRound(mPlayer.getHeaderUrl(), ivHeader);
		BusinessUtil.setUserFlagView(0, mPlayer.isVip(), ivUserFlag);
		// Members show their name in orange-red, others in dark grey.
		tvNickName.setTextColor(Color.parseColor(mPlayer.isVip() ? "#eb3d00" : "#444444"));
		tvNickName.setText(mPlayer.getNickName());
		// Sex 0 puts the male icon to the right of the name, and any other value puts the female
		// icon there.
		tvNickName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				mPlayer.getSex() == 0 ? R.drawable.wx_icon_male : R.drawable.wx_icon_female, 0);
		if (mPlayer.getUserCity() != null && mPlayer.getUserCity().length() > 0) {
			tvCity.setVisibility(View.VISIBLE);
			// Commas are removed, so a city of "A,B" shows as "[AB]".
			tvCity.setText("[" + mPlayer.getUserCity().replace(",", "") + "]");
		} else {
			tvCity.setVisibility(View.GONE);
		}
		// A null or empty signature shows a placeholder line instead.
		if (mPlayer.getSignature() == null || mPlayer.getSignature().length() == 0) {
			tvSign.setText("TA还什么都没有说!");
		} else {
			tvSign.setText(mPlayer.getSignature());
		}
	}

	private void requestPlayerInfo() {
		HttpGetPlayerInfo.runTask(mPlayer.getId(), new HttpRequestBaseTask.OnHttpRequestListener<ModelPlayer>() {
			@Override
			public void responseSuccess(ModelPlayer result) {
			}

			@Override
			public void responseSuccess(ModelPlayer result, HttpRequestBaseTask<ModelPlayer> task) {
				// A null profile leaves whatever the extra showed on screen.
				if (isFinishing() || result == null) {
					return;
				}
				mPlayer = result;
				showPlayer();
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				// A failure only shows a toast. The header keeps the extra's data.
				MethodsUtil.showToast("获取用户信息失败," + failed.getValue());
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				MethodsUtil.showToast("获取用户信息失败,请检查网络");
			}
		});
	}

	/**
	 * Fetches the page at mIndex; the index moves on only on success, so a retry asks again.
	 */
	private void requestUrls() {
		if (isRequesting) {
			return;
		}
		isRequesting = true;
		// Shows the loading spinner in the empty view while the page is fetched.
		listView.setEmptyViewPbLoading();
		HttpGetUserOpenUrls.runTask(mPlayer.getId(), mIndex, PAGE_SIZE, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelFaviriteUrl>>() {
			@Override
			public void responseSuccess(List<ModelFaviriteUrl> result) {
			}

			@Override
			public void responseSuccess(List<ModelFaviriteUrl> result, HttpRequestBaseTask<List<ModelFaviriteUrl>> task) {
				if (isFinishing()) {
					return;
				}
				if (result.size() >= PAGE_SIZE) {
					listView.addFooterLoadMore();
				} else {
					listView.removeFooterLoadMore();
				}
				// Rows are only appended here. This screen loads one user's list from page 0 once,
				// so nothing needs clearing.
				mUrls.addAll(result);
				mAdapter.notifyDataSetChanged();
				mIndex++;
				// Switches the empty view to its "no favourites" text, which shows only when mUrls
				// is still empty.
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}

			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra) {
				if (isFinishing()) {
					return;
				}
				// Offers a retry. Because mIndex was not advanced, the retry asks for the same
				// page again.
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				isRequesting = false;
			}

			@Override
			public void responseException(Exception e, Object extra) {
				if (isFinishing()) {
					return;
				}
				listView.showRefresh();
				listView.setEmptyViewRefresh();
				isRequesting = false;
			}
		});
	}
}
