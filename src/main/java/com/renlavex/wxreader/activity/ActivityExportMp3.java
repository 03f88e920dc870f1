/*
 * Lists the .mp3 files found in ConstantsUtil.OUT_MP3_DIR and lets the user play, share or delete
 * one file, clear them all, or flip the BusinessUtil save-audio setting. The list is rebuilt from
 * disk on every onResume and sorted with MethodsUtil.sortFileByTime. The adapter holds the same
 * mFiles instance, so each change to that list is followed by notifyDataSetChanged. onResume also
 * fills or hides the llAd banner container, depending on GlobalManager and a one-minute throttle.
 */
package com.renlavex.wxreader.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.wxaudio.ActivityBookPlayer;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterExportMp3List;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ActivityExportMp3 extends ActivityFrame {
	
	private TextView tvPrompt;
	
	private ListView listView;
	private AdapterExportMp3List adapter;
	/**
	 * Filled and cleared in place, never reassigned, because the adapter keeps a reference to this
	 * exact list.
	 */
	private List<File> mFiles;
	
	private TextView tvSaveAudio;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_export_mp3);
	}

	@Override
	protected void initValues() {
		mFiles = new ArrayList<File>();
		adapter = new AdapterExportMp3List(mFiles, mActivityFrame);
	}

	@Override
	protected void initViews() {
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		listView = (ListView) findViewById(R.id.listView);
		tvSaveAudio = (TextView) findViewById(R.id.tvSaveAudio);
	}

	@Override
	protected void initOver() {
		
	}

	@Override
	protected void setValuesForViews() {
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("清空");
		tvTitle.setText("管理导出音频");
		
		tvPrompt.setText("保存目录："+ConstantsUtil.OUT_MP3_DIR+"\n请及时清理无用的音频文件，避免占用较多空间");
		
		// The checkbox icon mirrors the stored setting; the click handler below repeats this
		// choice after each toggle.
		if(BusinessUtil.saveAudio()) {
			tvSaveAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
		} else {
			tvSaveAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
		}
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要清空所有文件吗？", "确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes only the files from the last onResume scan, so non-mp3 files in
						// the directory stay. The list is emptied whether or not each delete
						// succeeded.
						for(File file : mFiles) {
							FileUtil.deleteFile(file);
						}
						mFiles.clear();
						adapter.notifyDataSetChanged();
					}
				}, "取消", null, true);
			}
		});
		
		tvSaveAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the flipped value, then reads it back to choose the icon, so the icon
                // shows what was stored.
                BusinessUtil.setSaveAudio(!BusinessUtil.saveAudio());
                if(BusinessUtil.saveAudio()) {
                    tvSaveAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected, 0, 0, 0);
                } else {
                    tvSaveAudio.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected, 0, 0, 0);
                }
            }
        });
		
		// Caps the ad container at 120 dp converted to pixels; at a density of 3.0 that is 360 px.
		MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), 120.0f * MethodsUtil.getScreenDensity());
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(adapter);
	}

	public void playFile(File file) {
		ModelAudioBook audioBook = new ModelAudioBook();
		// The id is the negated hash of the absolute path, so the same file always gets the same
		// id. A hash of 12345 gives -12345, but a negative hash gives a positive id.
		audioBook.setId(0 - file.getAbsolutePath().hashCode());
		audioBook.setName(file.getName());
		audioBook.setAuthor("");
		audioBook.setCoverImage("");
		audioBook.setOverView("");
		audioBook.setAnchor("");
		audioBook.setLastChapterTitle(file.getName());
		audioBook.setChapterCount(0);
		// Playback starts before the player screen opens, so that screen finds the local book
		// already loaded.
		AudioPlayerManager.getInstance().startPlayLocal(audioBook, file.getAbsolutePath());
		Intent intent = new Intent(mActivityFrame, ActivityBookPlayer.class);
		startActivity(intent);
	}
	
	public void shareAudio(File file) {
		Intent share_intent = new Intent(); 
		share_intent.setAction(Intent.ACTION_SEND); 
		// getUriForFile throws IllegalArgumentException unless a FileProvider is registered under
		// exactly this authority, the package name plus ".fileprovider".
		share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MyApp.mInstance, MyApp.mInstance.getPackageName() + ".fileprovider", file));
		share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		share_intent.setType("audio/mp3");
		// setFlags replaces every flag, including the read grant added two lines up, which is why
		// the grant is added again on the next line.
		share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
		startActivity(Intent.createChooser(share_intent, "分享文件"));
	}
	
	public void deleteFile(final File file) {
		// The file is removed from the list by equality after the delete call, even if the delete
		// on disk failed.
		DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "你确定要删除"+file.getName()+"吗?", "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				FileUtil.deleteFile(file);
				mFiles.remove(file);
				adapter.notifyDataSetChanged();
			}
		}, "取消", null, true);
	}
	
	/**
	 * Wall-clock time of the last banner that doShow reported as shown. It starts at 0, so the
	 * first resume always tries.
	 */
	private long lastBannerAdTime;

	@Override
	public void onResume() {
		super.onResume();
		// Rescanning on every resume picks up files added or removed while this screen was hidden.
		mFiles.clear();
		// The suffix test is case-sensitive, so "a.MP3" is skipped. listFiles returns null if the
		// directory is missing or unreadable, which the null check below handles.
		File[] files = new File(ConstantsUtil.OUT_MP3_DIR).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// 只保留以.mp3结尾的文件
				if(pathname.getAbsolutePath().endsWith(".mp3")) {
					return true;
				} else {
					return false;
				}
			}
		});
		if(files != null) {
			for(File file : files) {
				mFiles.add(file);
			}
		}
		MethodsUtil.sortFileByTime(mFiles);
		adapter.notifyDataSetChanged();
        // In this branch the ad area is emptied and hidden, with no further checks.
        if(!GlobalManager.getInstance().isExpired()) {
            LinearLayout llAdContainer = (LinearLayout) findViewById(R.id.llAd);
            llAdContainer.removeAllViews();
            llAdContainer.setVisibility(View.GONE);
        } else {
            // The banner reloads only if more than 60 000 ms have passed. A resume after 30 s
            // leaves the current banner alone. Because lastBannerAdTime changes only when doShow
            // returns 1, a failed show lets the next resume try again at once.
            if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
                LinearLayout llAdContainer = (LinearLayout) findViewById(R.id.llAd);
                llAdContainer.setVisibility(View.VISIBLE);
                llAdContainer.removeAllViews();
                int state = FlowReaderAdManager.getInstance().doShow(llAdContainer);
                if (state == 1) {
                    lastBannerAdTime = System.currentTimeMillis();
                }
            }
        }
	}
}
