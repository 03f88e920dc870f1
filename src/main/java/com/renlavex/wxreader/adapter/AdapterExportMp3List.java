/*
 * Rows of the exported MP3 files (ActivityExportMp3): file name, size and time, with 播放, 分享 and
 * 删除 buttons that call the screen's playFile, shareAudio and deleteFile.
 */
package com.renlavex.wxreader.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityExportMp3;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.File;
import java.util.List;

public class AdapterExportMp3List extends AdapterBaseList<File> {

	public AdapterExportMp3List(List<File> items, Context context) {
		super(items, context);
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_item_export_mp3_list;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	@Override
	protected void initViews(View view) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		holder.tvName = (TextView) view.findViewById(R.id.tvName);
		holder.tvDetail = (TextView) view.findViewById(R.id.tvDetail);
		holder.tvPlay = (TextView) view.findViewById(R.id.tvPlay);
		holder.tvShare = (TextView) view.findViewById(R.id.tvShare);
		holder.tvDelete = (TextView) view.findViewById(R.id.tvDelete);
	}

	@Override
	protected void setValuesForViews(View view, int position) {
		MyViewHolder holder = (MyViewHolder) this.holder;
		final File file = mItems.get(position);
		holder.tvName.setText(file.getName());
		// Size in MB with two decimals, e.g. 1572864 bytes gives "1.50M".
		String size = String.format("%.2fM", file.length() / 1024.0 / 1024.0);
		holder.tvDetail.setText(size + "　" + MethodsUtil.formatTimeToString(file.lastModified()));
		// The row's context is the export screen, which does the work for each button.
		final ActivityExportMp3 activity = (ActivityExportMp3) mContext;
		holder.tvPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.playFile(file);
			}
		});
		holder.tvShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.shareAudio(file);
			}
		});
		holder.tvDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.deleteFile(file);
			}
		});
	}

	class MyViewHolder extends ViewHolder {
		TextView tvName;
		TextView tvDetail;
		TextView tvPlay;
		TextView tvShare;
		TextView tvDelete;
	}
}
