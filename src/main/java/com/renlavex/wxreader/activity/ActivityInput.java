package com.renlavex.wxreader.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.NovelPreviewMananger;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelPermission;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.model.ModelTxtBook;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ActivityInput extends ActivityFrame {

	private EditText etText;
	private Button btnClear, btnWait, btnExport;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.wx_activity_input);
	}

	@Override
	protected void initViews() {
		etText = (EditText) findViewById(R.id.etText);
		btnClear = (Button) findViewById(R.id.btnClear);
		btnWait = (Button) findViewById(R.id.btnWait);
		btnExport = (Button) findViewById(R.id.btnExport);
	}

	@Override
	protected void initValues() {
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("手动输入");
		btnRight.setText("朗读");
		btnRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setAdapters() {
	}

	@Override
	protected void setListeners() {
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etText.getText().toString();

				// Empty input is rejected before the phone check; only this read-now path applies
				// checkNBPhone, while the queue button below goes straight to onButtonClicked.
				if (text.trim().length() == 0) {
					MethodsUtil.showToast("请输入朗读的内容");
					return;
				}
				if (BusinessUtil.checkNBPhone(mActivityFrame)) {
					MethodsUtil.showLongToast("根据政策要求登录后绑定手机号进行实名认证才能朗读");
					return;
				}

				onButtonClicked(text, false);
			}
		});
		btnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				etText.setText("");
			}
		});
		btnWait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = etText.getText().toString();

				if (text.trim().length() == 0) {
					MethodsUtil.showToast("请输入朗读的内容");
					return;
				}

				onButtonClicked(text, true);
			}
		});
		btnExport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The emptiness check runs only after the user confirms the dialog, so an empty
				// box leads to a toast at that point rather than before the dialog opens.
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", "将输入框的内容导出为TXT格式文件保存到手机上。", "立即导出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = etText.getText().toString();

						if (text.length() == 0) {
							MethodsUtil.showLongToast("输入框内容为空");
							return;
						}

						List<ModelPermission> permissions = new ArrayList<ModelPermission>();
						{
							ModelPermission permission = new ModelPermission();
							permission.setTitle("存储权限");
							permission.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
							permission.setPrompt("读取导出文件需要此权限");
							permissions.add(permission);
						}
						// doExport runs here only when showPermissionPromptDialog returns true;
						// otherwise RC_PERMISSION_EXPORT routes the outcome to
						// onRequestPermissionsResult, which calls doExport if the permission was
						// granted.
						boolean has = BusinessUtil.showPermissionPromptDialog(mActivityFrame, permissions, RC_PERMISSION_EXPORT);
						if (has) {
							doExport();
						}
					}
				}, "取消", null, true);
			}
		});
	}

	@Override
	protected void initOver() {
		// initContent replaces the box's text whenever the clipboard holds text, so anything typed
		// during the first half second is overwritten.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initContent();
			}
		}, 500);
	}

	// Prefills the input with the last item of the clipboard
	private void initContent() {
		ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		if (manager != null) {
			try {
				CharSequence content = null;
				// Every step is null-checked and the whole read sits in a try/catch, so an empty
				// clipboard or a failed read leaves the box unchanged. With one item, count is 1
				// and index 0 is read.
				ClipData data = manager.getPrimaryClip();
				if (data != null) {
					int count = data.getItemCount();
					if (count > 0) {
						content = manager.getPrimaryClip().getItemAt(count - 1).getText();
						if (content != null && content.length() != 0) {
							etText.setText(content.toString());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onButtonClicked(String text, boolean isWait) {
		// The URL test is a plain prefix match on the untrimmed text, so a link with leading
		// spaces is sent to preview as ordinary text.
		if (text.startsWith("http://") || text.toString().startsWith("https://")) {
			// When fetching is turned off, URLs also fall through to preview and are read as
			// literal text.
			if (BusinessUtil.isGetUrlContent()) {
				urlCopy(text, isWait);
				return;
			}
		}
		preview(text, isWait);
	}

	private void urlCopy(String text, boolean isWait) {
		ModelReadRecord mrr = new ModelReadRecord();
		mrr.setUrl(text);
		// Type 1 marks a URL record, while preview stores its text records as type 0.
		mrr.setType(1);
		mrr.setTime(System.currentTimeMillis());

		// Queued URLs are saved with wait set to 1, the wait-list listener (if one is registered)
		// is told to refresh, and loadWaitUrl starts without any network check. Reading a URL
		// right away instead returns early when there is no network, before anything is stored.
		if (isWait) {
			mrr.setWait(1);
			ReadRecordDao.getInstance().insertRecord(mrr);

			if (GlobalManager.getInstance().getReadWaitListener() != null) {
				GlobalManager.getInstance().getReadWaitListener().onChanged();
			}
			StateNotifyManager.getInstance().showNotifyDialog("已将复制的网址加入朗读队列");
			LoadUrlContentManager.getInstance().loadWaitUrl(mrr);
			return;
		}

		if (!NetworkManager.checkNetworkAvailable(MyApp.mInstance)) {
			StateNotifyManager.getInstance().showNotifyDialog("检测到当前没有网络,无法获取网页内容朗读!");
			return;
		}

		ReadRecordDao.getInstance().insertRecord(mrr);
		LoadUrlContentManager.getInstance().loadUrl(mrr);
	}

	private void preview(String text, boolean isWait) {
		// Trimming happens before the short form is built: a 100-character text becomes its first
		// 80 characters plus "...", while an 80-character text is kept whole.
		text = text.trim();
		ModelReadRecord rr = new ModelReadRecord();
		rr.setContent(text);
		rr.setTime(System.currentTimeMillis());
		rr.setShortContent(text.length() > 80 ? (text.substring(0, 80) + "...") : text);
		rr.setType(0);

		if (isWait) {
			rr.setWait(1);
			ReadRecordDao.getInstance().insertRecord(rr);

			if (GlobalManager.getInstance().getReadWaitListener() != null) {
				GlobalManager.getInstance().getReadWaitListener().onChanged();
			}
			StateNotifyManager.getInstance().showNotifyDialog("已将复制的文字加入朗读队列");
			return;
		}

		// Reading right away writes the text in GBK to a private app directory, replacing the
		// previous temp file (append is false). It then gives NovelPreviewMananger a ModelTxtBook
		// pointing at that path, starting from 0. A write failure is only logged, and
		// startReadBook is still called.
		File dir = MyApp.mInstance.getDir("readingChapterContent", MODE_PRIVATE);
		String path = dir.getAbsolutePath() + File.separator + "novelPreviewTemp.txt";

		try {
			FileUtil.writeToFile(path, text, false, "GBK");
		} catch (Exception e) {
			e.printStackTrace();
		}

		ModelTxtBook book = new ModelTxtBook();
		book.setBookName("文字朗读助手");
		book.setDownloadPath(path);

		NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
		NovelPreviewMananger.getInstance().startReadBook(book, 0, false);
		// Here the record is inserted after playback has been started, whereas the queued branch
		// inserts first and then returns without starting playback.
		ReadRecordDao.getInstance().insertRecord(rr);

		StateNotifyManager.getInstance().showNotifyDialog(MethodsUtil.getStartSpeakPromptStr());
	}

	/**
	 * This request code links the permission prompt in setListeners to the branch in
	 * onRequestPermissionsResult.
	 */
	public static final int RC_PERMISSION_EXPORT = 1027;

	private void doExport() {
		String content = etText.getText().toString();
		// The text is captured on the UI thread before the worker thread starts; the thread then
		// uses only this copy.
		showProgressDialog("正在导出,请稍后...", null);

		new Thread() {
			@Override
			public void run() {
				// The file name carries the date and the hour, minute and second, e.g.
				// "(2024_01_02_14_05_09)". An export within the same second gets the same name,
				// and the delete below then replaces the older file.
				String pathName = ConstantsUtil.CACHE_BOOK_DIR + "导出文本" + MethodsUtil.formatTime(Calendar.getInstance().getTime(), "(yyyy_MM_dd_HH_mm_ss)") + ".txt";

				File file = new File(pathName);
				if (file.exists()) {
					file.delete();
				}
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}

				try {
					FileUtil.writeToFile(pathName, content, false, "gbk");

					// The text is first written in GBK to the cache path, then writeTxtToPublicDir
					// returns the path shown to the user. Dialogs are shown through runOnUiThread
					// because this code runs on the worker thread.
					String savePath = FileUtil.writeTxtToPublicDir(pathName);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();

							String str = "导出成功，已保存到" + savePath;
							DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", str, "加入书架", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									File file = new File(pathName);
									ModelBook book = new ModelBook();
									// The book id is the hash of the cache path, so adding the
									// same path again gives the same id. The name drops the ".txt"
									// extension, e.g. "导出文本(2024_01_02_14_05_09)".
									book.setBookId(pathName.hashCode());
									book.setDownloadPath(pathName);
									book.setBookName(file.getName().replace(".txt", "").replace(".TXT", ""));
									book.setPercent("0.00%");
									book.setLastReadTime(System.currentTimeMillis());
									BookDao.getInstance().addBook(book);
								}
							}, "分享文件", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Sharing deletes the cache file at pathName and then shares
									// savePath, the path returned by writeTxtToPublicDir.
									FileUtil.deleteFile(pathName);
									MethodsUtil.shareTxtFile(mActivityFrame, savePath);
								}
							}, "取消", null, true);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();

							String str = "导出失败，" + e.getMessage();
							DialogUtil.showOneButtonDialog(mActivityFrame, "提示", str, "知道了", null, true);
						}
					});
				}
			}
		}.start();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == RC_PERMISSION_EXPORT) {
			// The permission is checked again directly rather than read from grantResults. If it
			// is still denied, the dialog offers this app's system settings page through a
			// "package:" URI.
			int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (result == PackageManager.PERMISSION_GRANTED) {
				doExport();
			} else {
				String str = "\n" + getString(R.string.app_name) + "需要获取存储权限才能导出文件。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
				DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", str, "去设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.parse("package:" + getPackageName());
						intent.setData(uri);
						startActivity(intent);
					}
				}, "取消", null, false);
			}
		}
	}

}
