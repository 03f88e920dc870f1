/*
 * Lists the user's uploaded head images in a grid and lets the user make one the current head or
 * delete it. initOver starts a request that fills the shared mItem list, which the adapter
 * received in initValues, so every change edits mItem in place and then calls
 * notifyDataSetChanged. Tapping any cell except the current head opens an option dialog. Each
 * option asks for confirmation, then sends an update or delete request while a progress dialog
 * shows. Success changes the account's header URL or removes the item locally, without fetching
 * the list again.
 */
package com.renlavex.wxreader.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterManageUserHead;
import com.renlavex.wxreader.asynctask.HttpDelUserHead;
import com.renlavex.wxreader.asynctask.HttpGetUserHeads;
import com.renlavex.wxreader.asynctask.HttpUpdateUserHead;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.model.ModelUserHead;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理头像
 * 
 */
public class ActivityManageUserHead extends ActivityFrame {

	private GridView gridView;
	private AdapterManageUserHead adapter;

	/**
	 * Backing list shared with the adapter. It is only cleared, filled or shrunk in place, never
	 * reassigned, so the adapter always sees the same list object.
	 */
	private List<ModelUserHead> mItem;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_add_book_cover);
	}

	@Override
	protected void initValues() {
		mItem = new ArrayList<ModelUserHead>();
		// mItem must already exist here, because the adapter keeps this exact list instance.
		adapter = new AdapterManageUserHead(mItem, mActivityFrame);
	}

	@Override
	protected void initViews() {
		gridView = (GridView) findViewById(R.id.gridView);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("管理头像");
	}

	@Override
	protected void setListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the image already in use does nothing. Any other tap opens the option
				// dialog, and so does every tap when the account has no header URL.
				String headerUrl = AccountManager.getInstance().getUserInfo()
						.getHeaderUrl();
				if (headerUrl != null
						&& headerUrl.equals(mItem.get(position).getImageUrl())) {
				} else {
					showOpDialog(mItem.get(position));
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		gridView.setAdapter(adapter);
	}

	@Override
	protected void initOver() {
		getBookCovers();

	}

	/**
	 * 获取所有头像
	 */
	private void getBookCovers() {
		showProgressDialog("正在获取封面列表...", null);

		HttpGetUserHeads.runTask(new HttpRequestBaseTask.OnHttpRequestListener<List<ModelUserHead>>() {

			@Override
			public void responseSuccess(List<ModelUserHead> t) {
				// Replaces the contents rather than the list object, so the adapter shows the new
				// data through the reference it already holds.
				mItem.clear();
				mItem.addAll(t);

				adapter.notifyDataSetChanged();

				// An empty result still counts as success: the grid stays empty and a toast
				// explains why.
				if (mItem.size() == 0) {
					MethodsUtil.showToast("还没有上传过头像");
				}
				dismissProgressDialog();
			}

			// Only the one-argument success callback handles the list. This overload does nothing,
			// not even dismiss the progress dialog.
			@Override
			public void responseSuccess(List<ModelUserHead> t,
					HttpRequestBaseTask<List<ModelUserHead>> task) {
			}

			@Override
			public void responseFailed(ModelHttpFailed failedbean,
					Object summary) {
				dismissProgressDialog();
			}

			@Override
			public void responseException(Exception e, Object summary) {
				dismissProgressDialog();
			}
		});

	}

	/**
	 * 头像操作弹框
	 * 
	 */
	private void showOpDialog(final ModelUserHead cover) {
		final Dialog dialog = new Dialog(mActivityFrame,
				R.style.dialog_1);
		View viewDialog = LayoutInflater.from(mActivityFrame).inflate(
				R.layout.view_dialog_add_cover_more_op, null);

		// The dialog is the screen width less 40 dp and wraps its content in height. For example,
		// 1080 px at density 3.0 gives 1080 - 120 = 960 px.
		int screenWidth = MethodsUtil.getScreenWidth();
		int dp = (int) (40 * MethodsUtil.getScreenDensity());
		int dialogWidth = screenWidth - dp;

		dialog.addContentView(viewDialog, new ViewGroup.LayoutParams(
				dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Outside taps don't close it, so it closes only through one of its three options.
		dialog.setCanceledOnTouchOutside(false);

		TextView tvSet = (TextView) viewDialog.findViewById(R.id.tvSet);
		tvSet.setText("设置为当前头像");
		tvSet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each option first closes this dialog, then shows a confirmation. The request
				// starts only on the confirm button; the cancel button has no listener.
				dialog.dismiss();

				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
						"\n是否要将此头像设置为您的正式头像?\n", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								setNowHead(cover.getImageUrl());
							}
						}, "取消", null, true);
			}
		});
		TextView tvDel = (TextView) viewDialog.findViewById(R.id.tvDel);
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
						"\n你确认要删除这张头像吗?\n", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								delHead(cover);
							}
						}, "取消", null, true);
			}
		});
		TextView tvCancel = (TextView) viewDialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	private void setNowHead(final String path) {
		showProgressDialog("正在发送请求...", null);
		// On success the account's header URL becomes path, which changes which cell the grid
		// click filter treats as current. notifyDataSetChanged lets the adapter redraw with the
		// new value.
		HttpUpdateUserHead.runTask(0, path,
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String t,
							HttpRequestBaseTask<String> task) {
						dismissProgressDialog();
					}

					@Override
					public void responseSuccess(String t) {
						AccountManager.getInstance().getUserInfo().setHeaderUrl(path);
						adapter.notifyDataSetChanged();

						dismissProgressDialog();
						MethodsUtil.showToast("设置成功");
					}

					@Override
					public void responseFailed(ModelHttpFailed failedbean,
							Object summary) {
						dismissProgressDialog();
					}

					@Override
					public void responseException(Exception e, Object summary) {
						dismissProgressDialog();
					}

				});
	}

	private void delHead(final ModelUserHead cover) {
		showProgressDialog("正在发送请求...", null);
		// On success the same ModelUserHead instance taken from mItem is removed, so the grid
		// drops it without fetching again. Failures leave the list unchanged.
		HttpDelUserHead.runTask(cover.getId(), cover.getImageUrl(),
				new HttpRequestBaseTask.OnHttpRequestListener<String>() {
					@Override
					public void responseSuccess(String t,
							HttpRequestBaseTask<String> task) {

					}

					@Override
					public void responseSuccess(String t) {
						dismissProgressDialog();

						mItem.remove(cover);
						adapter.notifyDataSetChanged();

						MethodsUtil.showToast("删除成功");
					}

					@Override
					public void responseFailed(ModelHttpFailed failedbean,
							Object summary) {
						dismissProgressDialog();
					}

					@Override
					public void responseException(Exception e, Object summary) {
						dismissProgressDialog();
					}

				});
	}

}
