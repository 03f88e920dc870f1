/*
 * Lists chapter downloads, each with a progress line and start, stop and retry buttons. Every bind
 * does four things: it marks the chapter AudioPlayerManager is playing, prints the sizes in MB,
 * attaches fresh click listeners bound to this row's file and holder, and then sets the progress
 * bar, status text and button visibility from the download state. The click handlers call
 * DownloadManager and at once swap the buttons themselves. The next bind redraws the row from
 * whatever state the file then reports.
 */
package com.renlavex.readernovel.wxaudio.download;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterBaseList;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterChapterDownload extends AdapterBaseList<ModelDownloadFile> {

	public AdapterChapterDownload(List<ModelDownloadFile> items, Context context) {
		super(items, context);
	}

	@Override
	protected void initViews(View convertView) {
		MyViewHolder vh = (MyViewHolder) holder;
		vh.chapterName = (TextView) convertView.findViewById(R.id.tvChapterNameId);
		vh.downloadProgress = (ProgressBar) convertView.findViewById(R.id.pbProgress);
		vh.progressText = (TextView) convertView.findViewById(R.id.tvProgress);
		vh.waitText = (TextView) convertView.findViewById(R.id.tvWait);
		vh.ivOpStart = (ImageView) convertView.findViewById(R.id.ivOpStart);
		vh.ivOpStop = (ImageView) convertView.findViewById(R.id.ivOpStop);
		vh.ivOpRetry = (ImageView) convertView.findViewById(R.id.ivOpRetry);
	}

	// Download states: 0 waiting, 1 downloading, 2 paused, 3 finished, 4 failed, 5 preparing
	@Override
	protected void setValuesForViews(View convertView, int position) {
		final MyViewHolder vh = (MyViewHolder) holder;
		final ModelDownloadFile file = mItems.get(position);
		// The row gets the "now playing" icon only when the player is not IDLE and both its book
		// and chapter match this file by id. The null checks come first so getId is never called
		// on null.
		if (AudioPlayerManager.getInstance().getState() != AudioPlayerManager.PlayState.IDLE
				&& AudioPlayerManager.getInstance().getBook() != null
				&& file.getBookId() == AudioPlayerManager.getInstance().getBook().getId()
				&& AudioPlayerManager.getInstance().getChapter() != null
				&& file.getChapterId() == AudioPlayerManager.getInstance().getChapter().getId()) {
			vh.chapterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.wx_section_icon_now, 0);
		} else {
			vh.chapterName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		vh.chapterName.setText(file.getBookName() + "-" + file.getTitle());

		// "#.#" keeps at most one decimal and drops a trailing zero. For example, 1572864
		// downloaded bytes out of 3145728 prints "1.5MB/3MB", and a size of 0 prints "0MB".
		DecimalFormat df = new DecimalFormat("#.#");
		double downloaded = file.getDownloadedSize() / 1024.0 / 1024.0;
		double total = file.getFileSize() / 1024.0 / 1024.0;
		vh.progressText.setText(df.format(downloaded) + "MB/" + df.format(total) + "MB");
		// Listeners are replaced on every bind so they capture this position's file and holder. A
		// reused row view would otherwise act on the file it showed before.
		vh.ivOpStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start does nothing while downloading (1), preparing (5) or failed (4); a failed
				// file can only be restarted through retry. Waiting (0) and paused (2) fall
				// through to startDownload.
				if (file.getDownloadState() == 1
						|| file.getDownloadState() == 5
						|| file.getDownloadState() == 4)
					return;

				DownloadManager.getInstance().startDownload(file);
				// The buttons are swapped at once without waiting for DownloadManager to change
				// the state. The progress bar and status text stay as they were until the next
				// bind.
				vh.ivOpStart.setVisibility(View.GONE);
				vh.ivOpRetry.setVisibility(View.GONE);
				vh.ivOpStop.setVisibility(View.VISIBLE);
			}
		});
		vh.ivOpStop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop only acts in state 1 or 5; it stops the download and shows the paused
				// layout straight away. In every other state the click changes nothing.
				if (file.getDownloadState() == 1
						|| file.getDownloadState() == 5) {
					DownloadManager.getInstance().stopDownload(file);
					vh.downloadProgress.setVisibility(View.GONE);
					vh.waitText.setVisibility(View.VISIBLE);
					vh.waitText.setText("已暂停");
					vh.ivOpStart.setVisibility(View.VISIBLE);
					vh.ivOpRetry.setVisibility(View.GONE);
					vh.ivOpStop.setVisibility(View.GONE);
				} else if (file.getDownloadState() == 4) {
					return;
				} else if (file.getDownloadState() == 3) {
					return;
				}
			}
		});
		vh.ivOpRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry only acts on a failed file (4). It shows "正在重试" and starts the download
				// again; all other states return with nothing changed.
				if (file.getDownloadState() == 1
						|| file.getDownloadState() == 5)
					return;
				if (file.getDownloadState() == 4) {
					vh.downloadProgress.setVisibility(View.GONE);
					vh.waitText.setVisibility(View.VISIBLE);
					vh.waitText.setText("正在重试");
					DownloadManager.getInstance().startDownload(file);
					vh.ivOpStart.setVisibility(View.GONE);
					vh.ivOpRetry.setVisibility(View.GONE);
					vh.ivOpStop.setVisibility(View.VISIBLE);
				}
			}
		});
		// Each state sets all five views, so a reused row shows no leftover from an earlier file.
		// A state outside 0 to 5 matches no branch and leaves the views as they were. ProgressBar
		// takes ints, so the max and progress are the raw byte counts.
		if (file.getDownloadState() == 1) {
			vh.downloadProgress.setMax(file.getFileSize());
			vh.downloadProgress.setProgress(file.getDownloadedSize());
			vh.downloadProgress.setVisibility(View.VISIBLE);
			vh.waitText.setVisibility(View.GONE);
			vh.ivOpStart.setVisibility(View.GONE);
			vh.ivOpRetry.setVisibility(View.GONE);
			vh.ivOpStop.setVisibility(View.VISIBLE);
		} else if (file.getDownloadState() == 2) {
			vh.downloadProgress.setVisibility(View.GONE);
			vh.waitText.setVisibility(View.VISIBLE);
			vh.waitText.setText("已暂停");
			vh.ivOpStart.setVisibility(View.VISIBLE);
			vh.ivOpRetry.setVisibility(View.GONE);
			vh.ivOpStop.setVisibility(View.GONE);
		} else if (file.getDownloadState() == 0) {
			vh.downloadProgress.setVisibility(View.GONE);
			vh.waitText.setVisibility(View.VISIBLE);
			vh.waitText.setText("等待下载");
			vh.ivOpStart.setVisibility(View.VISIBLE);
			vh.ivOpRetry.setVisibility(View.GONE);
			vh.ivOpStop.setVisibility(View.GONE);
		} else if (file.getDownloadState() == 4) {
			vh.downloadProgress.setVisibility(View.GONE);
			vh.waitText.setVisibility(View.VISIBLE);
			vh.waitText.setText("下载失败:" + file.getFailedMessage());
			vh.ivOpStart.setVisibility(View.GONE);
			vh.ivOpRetry.setVisibility(View.VISIBLE);
			vh.ivOpStop.setVisibility(View.GONE);
		} else if (file.getDownloadState() == 5) {
			vh.downloadProgress.setVisibility(View.GONE);
			vh.waitText.setVisibility(View.VISIBLE);
			vh.waitText.setText("正在准备");
			vh.ivOpStart.setVisibility(View.GONE);
			vh.ivOpRetry.setVisibility(View.GONE);
			vh.ivOpStop.setVisibility(View.VISIBLE);
		} else if (file.getDownloadState() == 3) {
			vh.waitText.setText("下载完成");
			vh.waitText.setVisibility(View.VISIBLE);
			vh.downloadProgress.setVisibility(View.GONE);
			vh.ivOpStart.setVisibility(View.GONE);
			vh.ivOpRetry.setVisibility(View.GONE);
			vh.ivOpStop.setVisibility(View.GONE);
		}
	}

	@Override
	protected int getLayResId() {
		return R.layout.wx_audio_item_chapter_download;
	}

	@Override
	protected ViewHolder getViewHolder() {
		return new MyViewHolder();
	}

	public class MyViewHolder extends ViewHolder {
		public TextView chapterName;
		public ProgressBar downloadProgress;
		public TextView waitText;
		public TextView progressText;
		public ImageView ivOpStart;
		public ImageView ivOpStop;
		public ImageView ivOpRetry;
	}

}
