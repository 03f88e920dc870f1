/*
 * Shows one book subject: a header with its cover image sized to the screen width and its
 * description, above a list of the subject's books loaded 20 per page. The subject comes from the
 * SUBJECT intent extra. initOver fetches the first page, and the list's load-more callback fetches
 * later ones. startRequest is guarded by isRequesting, appends each successful page to mBooks, and
 * moves pageIndex forward. Tapping a book row opens ActivityBookDetail for that book.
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

import com.renlavex.readernovel.adapter.AdapterBookList;
import com.renlavex.readernovel.asynctask.HttpGetNovelSubjectBookList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookSubject;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityBookSubjectDetail extends ActivityFrame
{
	public static final String SUBJECT = "subject";
	private ModelBookSubject mChannel;
	private LoadMoreListView listView;
	private View header;
	private ImageView ivCover;
	private TextView tvDetail;
	/**
	 * Next page to request; it starts at 0 and grows only on success, so a failed page is
	 * requested again with the same index.
	 */
	private int pageIndex;
	private List<ModelBook> mBooks;
	private AdapterBookList mAdapter;
	/**
	 * Stops a load-more scroll and a pending request from overlapping; every callback except the
	 * one-argument responseSuccess clears it.
	 */
	private boolean isRequesting;

	@Override
	protected void setMyContentView()
	{
		setContentView(R.layout.wx_activity_recommend_novel_list);
	}

	@Override
	protected void initValues()
	{
		mChannel = (ModelBookSubject) getIntent().getSerializableExtra(SUBJECT);
		mBooks = new ArrayList<>();
		// The adapter is given mBooks itself, so adding to that list and calling
		// notifyDataSetChanged updates the rows.
		mAdapter = new AdapterBookList(mBooks, mActivityFrame);
	}

	@Override
	protected void initViews()
	{
		listView = (LoadMoreListView) findViewById(R.id.listView);
		header = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_novel_subject_detail_header, null);
		ivCover = (ImageView) header.findViewById(R.id.ivCover);
		tvDetail = (TextView) header.findViewById(R.id.tvDetail);
		// The header takes list position 0, which is why clicks subtract one to index mBooks.
		listView.addHeaderView(header);
	}

	@Override
	protected void setValuesForViews()
	{
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText(mChannel.getTitle() + "");

		int ivWidth = MethodsUtil.getScreenWidth();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivCover.getLayoutParams();
		lp.width = ivWidth;
		// Integer math with the multiply first: a 1080 px wide screen gives 1080*24/72 = 360 px
		// height.
		lp.height = ivWidth * 24 / 72;// 图片的默认高宽比
		ivCover.setLayoutParams(lp);
		MethodsUtil.setImageViewImage(mChannel.getImageUrl(), ivCover, lp.height);
		tvDetail.setText(mChannel.getDescription());
		// The shared layout's gender buttons do not apply to a subject list.
		findViewById(R.id.btnFemale).setVisibility(View.GONE);
		findViewById(R.id.btnMale).setVisibility(View.GONE);
		
	}

	@Override
	protected void setListeners()
	{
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
				startRequest();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Position 0 is the header and positions past mBooks.size() are the footer, so
				// only 1..size map to a book.
				if(position>=1&&position<=mBooks.size())
				{
					Intent intent = new Intent(mActivityFrame,ActivityBookDetail.class);
					intent.putExtra(ActivityBookDetail.BOOK, (Serializable) mBooks.get(position-1));
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void setAdapters()
	{
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver()
	{
		startRequest();
	}

	private void startRequest()
	{
		if (isRequesting)
		{
			return;
		}
		isRequesting = true;
		listView.setEmptyViewPbLoading();
		// Requests page pageIndex with 20 items; the same 20 is the full-page test below.
		HttpGetNovelSubjectBookList.runTask(pageIndex, 20, mChannel.getId(), new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>()
		{
			@Override
			public void responseSuccess(List<ModelBook> t)
			{
			}
			
			@Override
			public void responseSuccess(List<ModelBook> t, HttpRequestBaseTask<List<ModelBook>> task)
			{
				// A full page means more may follow, so the load-more footer stays; for example 20
				// results keep it, 13 remove it.
				if(t.size()>=20)
				{
					listView.addFooterLoadMore();
				}else
				{
					listView.removeFooterLoadMore();
				}
				mBooks.addAll(t);
				mAdapter.notifyDataSetChanged();
				pageIndex+=1;
				// Replaces the loading state set in startRequest.
				listView.setEmptyViewEmpty();
				isRequesting = false;
			}
			
			@Override
			public void responseFailed(ModelHttpFailed failed, Object extra)
			{
				// mBooks and pageIndex are left unchanged, so a retry fetches the same page.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
			
			@Override
			public void responseException(Exception e, Object extra)
			{
				// Exceptions get the same refresh prompt as a failed response.
				listView.setEmptyViewRefresh();
				listView.showRefresh();
				isRequesting = false;
			}
		});
	}

}
