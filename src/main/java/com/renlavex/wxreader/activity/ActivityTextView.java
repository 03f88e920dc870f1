/*
 * Shows the text of a saved read record and lets the user read it aloud, open it in another
 * screen, or export it as a TXT file. initValues takes the record from the intent extra, and
 * setValuesForViews puts its text on screen. Reading aloud writes the text to a private temp file
 * and hands that file to the preview reader as a book. If playback is already running, the user
 * can instead queue the text as a new waiting record. Export runs on a background thread once the
 * storage permission check passes, either at once or later through onRequestPermissionsResult, and
 * it reports back on the UI thread.
 */
package com.renlavex.wxreader.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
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
import java.util.Date;
import java.util.List;

public class ActivityTextView extends ActivityFrame {
  /**
   * Intent extra key. Callers must put a serializable ModelReadRecord under it, because initValues
   * casts it and dereferences it straight away.
   */
  public static final String RECORD = "record";
  /**
   * Request code handed to the permission prompt. It is matched in onRequestPermissionsResult so
   * the export can resume there.
   */
  public static final int RC_PERMISSION_EXPORT = 0x403;

  private ModelReadRecord mRecord;
  private Button btnMore, btnExport;
  private TextView tvContent;

  /**
   * Time of the last banner ad that showed successfully. It starts at zero, so the first onResume
   * always passes the 60-second check.
   */
  private long lastBannerAdTime;

  @Override
  protected void setMyContentView() {
    setContentView(R.layout.wx_activity_textview);
  }

  @Override
  protected void initValues() {
    mRecord = (ModelReadRecord) getIntent().getSerializableExtra(RECORD);

    // When the extra carries no text (null or empty), the content is reloaded from ReadRecordDao
    // by the record's id.
    if (mRecord.getContent() == null || mRecord.getContent().length() == 0) {
      mRecord.setContent(ReadRecordDao.getInstance().getRecord(mRecord.getId()));
    }
  }

  @Override
  protected void initViews() {
    tvContent = (TextView) findViewById(R.id.tvContent);
    btnMore = (Button) findViewById(R.id.btnMore);
    btnExport = (Button) findViewById(R.id.btnExport);

  }

  @Override
  protected void setValuesForViews() {
    // Appending "" turns null content into the text "null" instead of throwing.
    tvContent.setText(mRecord.getContent() + "");
  }

  @Override
  protected void setListeners() {
    btnMore.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // While the reader is playing, a dialog lets the user either queue this text or read it
        // now. Otherwise reading starts at once.
        if (NovelPreviewPlayerEngineManager.PlayState.PLAYING == NovelPreviewPlayerEngineManager.getInstance()
            .getPlayState()) {
          String str = "\n当前正在朗读中,是否将此内容加入朗读队列?\n";
          DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", str, "加入队列", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The queued copy is a new record with type 0 and wait 1. Its short content is cut
              // to 80 characters plus "...", so a 100-character text keeps its first 80
              // characters.
              ModelReadRecord record = new ModelReadRecord();
              record.setContent(mRecord.getContent() + "");
              record.setTime(System.currentTimeMillis());
              String shortContent = record.getContent() + "";
              if (shortContent.length() > 80) {
                shortContent = shortContent.substring(0, 80) + "...";
              }
              record.setShortContent(shortContent);
              record.setType(0);
              record.setWait(1);
              ReadRecordDao.getInstance().insertRecord(record);
              // Tells the waiting-list listener, if one is registered, that the queue has changed.
              if (GlobalManager.getInstance().getReadWaitListener() != null) {
                GlobalManager.getInstance().getReadWaitListener().onChanged();
              }
              StateNotifyManager.getInstance().showNotifyDialog("已加入朗读队列");
            }
          }, "立即朗读", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              preview(mRecord.getContent() + "");
            }
          }, true);
        } else {
          preview(mRecord.getContent() + "");
        }
      }
    });
    // btnRight comes from ActivityFrame. It opens ActivityFavoriteText with this same record under
    // RECORD.
    btnRight.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mActivityFrame, ActivityFavoriteText.class);
        intent.putExtra(ActivityTextView.RECORD, mRecord);
        startActivity(intent);
      }
    });
    btnExport.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String str = "将内容导出为TXT格式文件保存到手机上。";
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", str, "立即导出", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            List<ModelPermission> list = new ArrayList<>();

            ModelPermission permission = new ModelPermission();
            permission.setTitle("存储权限");
            permission.setPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permission.setPrompt("读取导出文件需要此权限");
            list.add(permission);

            // A true result starts the export immediately. Otherwise the export is resumed in
            // onRequestPermissionsResult under RC_PERMISSION_EXPORT.
            if (BusinessUtil.showPermissionPromptDialog(mActivityFrame, list, RC_PERMISSION_EXPORT)) {
              doExport();
            }
          }
        }, "取消", null, true);
      }
    });

    // Caps the ad container at 120 density-scaled pixels, for example 360 px at density 3.
    MethodsUtil.setViewMaxHeight(findViewById(R.id.llAd), MethodsUtil.getScreenDensity() * 120f);
  }

  /**
   * Every call overwrites the same GBK temp file, so only the latest text is kept. A write failure
   * is only logged, and reading still starts from whatever the file holds.
   */
  private void preview(String inputStr) {
    inputStr = inputStr.trim();

    String tempPath =
        MyApp.mInstance.getDir("readingChapterContent", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "novelPreviewTemp.txt";

    try {
      FileUtil.writeToFile(tempPath, inputStr, false, "GBK");
    } catch (Exception e) {
      e.printStackTrace();
    }

    ModelTxtBook book = new ModelTxtBook();
    book.setBookName("文字朗读助手");
    book.setDownloadPath(tempPath);

    // Clears the manual-stop flag before playback starts from position 0 of the temp book.
    NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);
    NovelPreviewMananger.getInstance().startReadBook(book, 0, false);

    String prompt = MethodsUtil.getStartSpeakPromptStr();
    StateNotifyManager.getInstance().showNotifyDialog(prompt);

    // If this record was waiting in the queue, reading it now marks it as no longer waiting. Its
    // time is refreshed, the change is saved, and the waiting list is notified.
    if (mRecord.getWait() == 1) {
      mRecord.setWait(0);
      mRecord.setTime(System.currentTimeMillis());
      ReadRecordDao.getInstance().update(mRecord);
      if (GlobalManager.getInstance().getReadWaitListener() != null) {
        GlobalManager.getInstance().getReadWaitListener().onChanged();
      }
    }
  }

  @Override
  protected void setAdapters() {
  }

  @Override
  public void onResume() {
    super.onResume();

    // The banner is shown only when isExpired is true. Otherwise the container is emptied and
    // hidden.
    if (!GlobalManager.getInstance().isExpired()) {
      LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
      llAd.removeAllViews();
      llAd.setVisibility(View.GONE);
    } else {
      // A new banner is requested only after more than 60000 ms since the last successful one.
      // Only state 1 updates the time, so a failed show is retried on the next resume.
      if (System.currentTimeMillis() - lastBannerAdTime > 60 * 1000) {
        LinearLayout llAd = (LinearLayout) findViewById(R.id.llAd);
        llAd.setVisibility(View.VISIBLE);
        llAd.removeAllViews();
        int state = FlowReaderAdManager.getInstance().doShow(llAd);
        if (state == 1) {
          lastBannerAdTime = System.currentTimeMillis();
        }
      }
    }
  }

  @Override
  protected void initOver() {
  }

  /**
   * Shows a progress dialog and then does all the file work on a new thread. Every path out of
   * that thread dismisses the dialog on the UI thread.
   */
  private void doExport() {
    showProgressDialog("正在导出,请稍后...", null);
    new Thread() {
      public void run() {
        Date date = Calendar.getInstance().getTime();
        // The name carries the date and the time of day, for example "(2024_01_02_14_05_09)". An
        // export made within the same second reuses the name, which is why any existing file is
        // deleted first.
        String dateStr = MethodsUtil.formatTime(date, "(yyyy_MM_dd_HH_mm_ss)");
        final String pathName = ConstantsUtil.CACHE_BOOK_DIR + "导出文本" + dateStr + ".txt";
        File txtFile = new File(pathName);
        if (txtFile.exists()) {
          txtFile.delete();
        }
        if (txtFile.getParentFile() != null) {
          txtFile.getParentFile().mkdirs();
        }
        try {
          // Reads the displayed text from the background thread and writes it in GBK to the cache
          // directory. writeTxtToPublicDir then stores it publicly and returns the path shown to
          // the user.
          FileUtil.writeToFile(pathName, tvContent.getText().toString(), false, "gbk");

          final String savePath = FileUtil.writeTxtToPublicDir(pathName);

          runOnUiThread(new Runnable() {
            public void run() {
              dismissProgressDialog();
              String prompt = "导出成功，已保存到" + savePath;

              DialogUtil.showThreeButtonDialog(mActivityFrame, "提示", prompt, "加入书架",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Adds the cache copy to the bookshelf. Its id is pathName.hashCode() and
                      // its name is the file name without the .txt or .TXT extension, starting at
                      // 0.00%.
                      File txtFile = new File(pathName);
                      ModelBook book = new ModelBook();
                      book.setBookId(pathName.hashCode());
                      book.setDownloadPath(pathName);
                      book.setBookName(txtFile.getName().replace(".txt", "").replace(".TXT", ""));
                      book.setPercent("0.00%");
                      book.setLastReadTime(System.currentTimeMillis());
                      BookDao.getInstance().addBook(book);
                    }
                  }, "分享文件", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      // Sharing deletes the cache copy and shares the public copy at savePath
                      // instead. After that, the bookshelf entry's path no longer exists.
                      FileUtil.deleteFile(pathName);
                      MethodsUtil.shareTxtFile(mActivityFrame, savePath);
                    }
                  }, "取消", null, true);
            }
          });

        } catch (final Exception e) {
          // Any exception from writing or copying dismisses the progress dialog and shows the
          // exception message to the user.
          e.printStackTrace();

          runOnUiThread(new Runnable() {
            public void run() {
              dismissProgressDialog();
              String prompt = "导出失败，" + e.getMessage();
              DialogUtil.showOneButtonDialog(mActivityFrame, "提示", prompt, "知道了", null, true);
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
      // Rechecks the live permission state instead of reading grantResults. If granted, the export
      // runs; if not, a dialog offers this app's details settings page so the user can enable
      // storage access.
      if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        doExport();
      } else {
        String prompt = "\n" + getString(R.string.app_name) + "需要获取存储权限才能导出文件。\n\n请点击下个界面中的\"权限\"开启存储权限后再试。\n";
        DialogUtil.showTwoButtonDialog(mActivityFrame, "提示", prompt, "去设置", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
          }
        }, "取消", null, false);
      }
    }
  }
}
