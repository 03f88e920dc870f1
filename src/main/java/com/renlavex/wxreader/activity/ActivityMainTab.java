/*
 * Hosts the app's main tab screen, which embeds one child activity per tab and, after setup, runs
 * the start-up chores: config refresh, ad preloading, crash-log upload, cache trimming, copying
 * default media files and an update check. onCreate runs the frame hooks in a fixed order: layout,
 * views, values, listeners, adapters and finally initOver. initTab fills three parallel lists
 * (titles, normal icons, pressed icons) whose indexes must match the tab order, and refreshTabBar
 * reads them on every tab change and resume. The activity also listens to the audio player to
 * drive a floating playback badge, and turns push-message extras and files shared from other apps
 * into tab switches or a local reader launch.
 */
package com.renlavex.wxreader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tencent.tauth.Tencent;
import com.renlavex.readernovel.activity.ActivityLocalBookReader;
import com.renlavex.readernovel.activity.ActivityWxBookShelf;
import com.renlavex.readernovel.activity.ActivityTabFrame;
import com.renlavex.readernovel.activity.ActivityWxBookStore;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.manager.PlayerEngineManager;
import com.renlavex.readernovel.manager.WebListManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.readernovel.wxaudio.ActivityWxAudioBookStore;
import com.renlavex.readernovel.wxaudio.PlayCountDao;
import com.renlavex.readernovel.wxaudio.http.HttpAddPlayCount;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelPlayCount;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.asynctask.HttpAddCrashLog;
import com.renlavex.wxreader.asynctask.HttpCheckAppUpdate;
import com.renlavex.wxreader.downloadapp.DownloadApkManager;
import com.renlavex.wxreader.jj.FlowPopAdManager;
import com.renlavex.wxreader.jj.FlowReaderAdManager;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelApp;
import com.renlavex.wxreader.model.ModelAppUpdate;
import com.renlavex.wxreader.model.ModelUpdateResponse;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.BitmapUtil;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PackageUtil;
import com.renlavex.wxreader.util.PreferencesRPUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ActivityMainTab extends ActivityTabFrame implements
        AudioPlayerManager.OnPlayStateListener {

    /**
     * Points at the most recently created instance; it is assigned in onCreate and never cleared
     * here.
     */
    public static ActivityMainTab mInstance;

    // Tab的图标(普通态和点击态)
    private List<Integer> tabs_icon_normal = new ArrayList<Integer>();
    /**
     * Holds the same number of entries as tabs_icon_normal and mTabTitles, in tab order, because
     * refreshTabBar indexes all three lists with the same tab position.
     */
    private List<Integer> tabs_icon_pressed = new ArrayList<Integer>();
    /**
     * The titles double as the TabHost tags, so setCurrentTabByTag with the bookshelf title
     * selects that tab in both the three-tab and five-tab layouts.
     */
    private List<String> mTabTitles = new ArrayList<String>();

    private TabHost mHost;
    private ImageView ivAudioCover;
    private View llAudioControl;
    private Animation mAudioCoverAnimation;
    private ImageView ivHasNewMsg;
    /**
     * Set only when the user confirms the long-press dialog; it lives in memory only, so a
     * recreated activity shows the badge again.
     */
    private boolean hideAudioControl;
    /**
     * Time of the last back-key ACTION_DOWN, compared against the ACTION_UP time in
     * dispatchKeyEvent to measure how long the key was held.
     */
    private long backKeyDoneTime;// 最后一次返回键处理的时间

    @Override
    protected void initValues() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // superCreate is used here in place of the frame's usual create path, so the setup hooks
        // below run in exactly the order written in this method.
        superCreate(savedInstanceState);
        // Both static and frame references are set before any view work, because listeners and
        // tasks started later read mActivityFrame.
        mInstance = this;
        mActivityFrame = this;
        PlayerEngineManager.getInstance();
        setMyContentView();
        updateStatusBarColor();
        // The layout must be set before the findViewById calls, and initViews must run before
        // setListeners, which attaches to mHost and llAudioControl.
        initValues();
        btnBack = (Button) findViewById(R.id.btnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        initViews();
        setValuesForViews();
        setListeners();
        setAdapters();
        // initOver runs last, when the tabs and views it touches, such as refreshTabBar and the
        // tab host used by push handling, already exist.
        initOver();
    }

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_main_tab);
    }

    @Override
    protected void initViews() {
        // 初始化Tab
        mHost = getTabHost();
        ivAudioCover = (ImageView) findViewById(R.id.ivAudioCover);
        llAudioControl = findViewById(R.id.llAudioControl);
        initTab();
    }

    @Override
    protected void setValuesForViews() {
        // ImageView.setAlpha(int) takes 0 to 255, so 100 gives the cover roughly 39% opacity (100
        // / 255 ≈ 0.39).
        ivAudioCover.setAlpha(100);
    }

    @Override
    protected void setAdapters() {
    }

    @Override
    protected void setListeners() {
        mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabID) {
                // Re-styles every indicator so that only the newly selected tab shows the selected
                // colour and pressed icon.
                refreshTabBar();
            }
        });
        llAudioControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.gotoAudioPlayer(mActivityFrame);
            }
        });
        llAudioControl.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press asks for confirmation, and only the positive button hides the
                // badge; the negative button passes no listener, so it just closes the dialog.
                DialogUtil.showTwoButtonDialog(mActivityFrame, "提示",
                        "你确定需要隐藏此播放状态图标吗？", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                hideAudioControl = true;
                                llAudioControl.setVisibility(View.GONE);
                            }
                        }, "暂不", null, true);
                // Returning true consumes the long press, so the click listener that opens the
                // audio player does not also fire.
                return true;
            }
        });

        // Registers for play-state callbacks that start or stop the cover animation; onDestroy
        // removes this entry again so the player does not keep calling a destroyed activity.
        AudioPlayerManager.getInstance().getListeners().add(this);
    }

    @Override
    protected void initOver() {
        // 检查线上配置
        OnlineConfigManager.getInstance().updateOnlineConfig();
        AccountManager.getInstance();
        Tencent.setIsPermissionGranted(true, Build.MODEL);
        TtsManager.getInstance().getTts();

        BusinessUtil.moveBookShelf();

        // Called once here so the indicators get titles and icons even before any tab change or
        // resume.
        refreshTabBar();

        // 上传播放记录
        uploadPlayCount();

        WebListManager.getInstance().startRequest();


        // 流量广告 弹窗广告
        mHandler.postDelayed(new Runnable() {

            // The pop-up ad load is delayed 7000 ms, and the reader-page ad below only 2000 ms;
            // both are skipped if the activity is already finishing by then.
            @Override
            public void run() {
                if (isFinishing()) { // 已关闭就不再弹广告
                    return;
                }
                FlowPopAdManager.getInstance().loadFlowAd();
            }
        }, 7000);

        // 流量广告 阅读页广告
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isFinishing()) { // 已关闭就不再加载广告
                    return;
                }
                FlowReaderAdManager.getInstance().loadFlowAd();
            }
        }, 2000);


        // File work runs on a plain background thread, off the UI thread; one catch covers the
        // whole block, so an exception in any step skips all the steps after it.
        new Thread() {
            @Override
            public void run() {
                try {
                    // 上传崩溃日志
                    String keyPath = ConstantsUtil.LOG_DIR + "crashLog.txt";
                    String crashLog = FileUtil.readFile(keyPath);
                    // The log file is deleted right after HttpAddCrashLog.runTask returns, without
                    // waiting for the upload result, so each stored log is handed to the upload at
                    // most once.
                    if (crashLog != null && crashLog.length()  > 0) {
                        HttpAddCrashLog.runTask(crashLog, null);
                        FileUtil.deleteFile(keyPath);
                    }

                    // 清除缓存的图片
                    deleteCacheImage();

                    // 清除缓存的章节
                    deleteCacheChapters();

                    // 写入背景音乐文件
                    String bgPath = BusinessUtil.getBgMusicPath();
                    File file = new File(bgPath);
                    // When no file exists at the configured music path, the raw resource is copied
                    // into the app's private "temp" directory, and that new path is stored as the
                    // music path, so the next start finds it there.
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        String path = MyApp.mInstance.getDir("temp",
                                Context.MODE_PRIVATE)
                                + File.separator + "gaoshanliushui.mp3";
                        FileUtil.writeRawFileToSdcard(mActivityFrame,
                                R.raw.gaoshanliushui, path);
                        BusinessUtil.setBgMusicPath(path);
                    }

                    // 写入默认的背景图片
                    String bgImagePath = BusinessUtil
                            .getDefaultReaderBgImagePath();
                    File imgFile = new File(bgImagePath);
                    // Unlike the music file, the default background image is written to the path
                    // it was looked up under, and no new path is saved.
                    if (!imgFile.exists()) {
                        imgFile.getParentFile().mkdirs();
                        FileUtil.writeRawFileToSdcard(mActivityFrame,
                                R.raw.default_read_bg, bgImagePath);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }.start();

        // false means a type-3 push message switches to the bookshelf after a 100 ms delay instead
        // of at once; see checkAppHasUpdateFromPushMsg.
        checkAppHasUpdateFromPushMsg(getIntent(), false);
        checkUpdate(mActivityFrame);

        // Handles a file shared from another app that was stored before this activity was created;
        // onNewIntent runs the same check for later arrivals.
        doneOutAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on each resume as well as on tab changes, so the indicators match the current
        // tab after returning from another screen.
        refreshTabBar();

        ModelAudioBook book = AudioPlayerManager.getInstance().getBook();
        // The badge shows only while the player holds a book and the user has not hidden it in
        // this instance; otherwise it is GONE and takes no space.
        if (book != null && !hideAudioControl) {
            llAudioControl.setVisibility(View.VISIBLE);
            if (book.getCoverImage() != null
                    && book.getCoverImage().length() > 0) {
                MethodsUtil.setImageViewImageRound(book.getCoverImage(),
                        ivAudioCover);
            } else {
                // With no cover URL, the bundled default cover is decoded and rounded so it looks
                // the same as a loaded cover.
                Bitmap bitmap = BitmapFactory.decodeResource(MyApp.mInstance
                        .getResources(), R.drawable.wx_default_audio_cover);
                ivAudioCover.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap));
            }
        } else {
            llAudioControl.setVisibility(View.GONE);
        }
    }

    /**
     * 清除缓存图片
     */
    private void deleteCacheImage() {
        File imgDir = new File(ConstantsUtil.IMAGE_CACHE_DIR);
        // A plain file sitting at the cache path is removed, so the directory can be created in
        // its place below.
        if (imgDir.exists() && !imgDir.isDirectory()) {
            imgDir.delete();
        }
        // A missing directory is created with an empty .nomedia file, which by Android convention
        // keeps the media scanner out of it; a fresh directory has nothing to trim, so the method
        // returns.
        if (!imgDir.exists()) {
            MethodsUtil.createDir(ConstantsUtil.IMAGE_CACHE_DIR);
            File file = new File(ConstantsUtil.IMAGE_CACHE_DIR + ".nomedia");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return;
        }

        // Only files ending in ".jpg" are counted and trimmed; other files in the directory are
        // left alone.
        File[] listFiles = imgDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.endsWith(".jpg")) {
                    return true;
                }
                return false;
            }
        });

        // Nothing is deleted at 2000 images or fewer; for example, with 2005 images the loop below
        // deletes the last 5 entries of the sorted list.
        if (listFiles == null || listFiles.length <= 2000) {
            return;
        }

        List<File> tempList = new ArrayList<File>();
        for (File f : listFiles)
            tempList.add(f);

        // The order set by MethodsUtil.sortFileByTime decides which files sit at the end of the
        // list and so get deleted first.
        MethodsUtil.sortFileByTime(tempList);

        // A do-while is fine here because the list is known to hold more than 2000 entries, so at
        // least one deletion is due.
        do { // 排序后从列表末尾逐个删除，直到剩余2000个
            File f = tempList.get(tempList.size() - 1);
            f.delete();
            tempList.remove(f);
        } while (tempList.size() > 2000);
    }

    /**
     * Asks the server for an update; only the two-argument responseSuccess acts, and failures and
     * exceptions are silently ignored.
     */
    private void checkUpdate(final Activity ctx) {
        HttpCheckAppUpdate.runTask(true,
                new HttpRequestBaseTask.OnHttpRequestListener<ModelAppUpdate>() {
                    @Override
                    public void responseSuccess(
                            final ModelAppUpdate _ModelAppUpdate,
                            HttpRequestBaseTask<ModelAppUpdate> task) {
                        // A null model or a false update flag ends the check with no dialog.
                        if (_ModelAppUpdate == null
                                || !_ModelAppUpdate.isHasUpate()) { // 没有更新
                            return;
                        }

                        // 排除本app升级
                        String myPackageName = PackageUtil
                                .getPackageName(MyApp.mInstance);
                        String upApkPackageName = _ModelAppUpdate
                                .getPackageName();
                        // When the update targets a different package, the prompt is skipped if
                        // that app is already installed, and is shown at most once per 10 days per
                        // package.
                        if (upApkPackageName != null
                                && !upApkPackageName.equals(myPackageName)) {// 升级的app不是自己
                            if (MethodsUtil.checkAppInstalled(upApkPackageName)) { // 是否已安装
                                return;
                            }

                            // 是否要不定时提示
                            PreferencesRPUtil prefs = PreferencesRPUtil
                                    .getInstance(MyApp.mInstance);
                            long showTime = prefs.getLong(upApkPackageName);
                            // 1000 * 60 * 60 * 24 * 10 = 864,000,000 ms, which still fits in an
                            // int, so the product does not overflow.
                            if ((System.currentTimeMillis() - showTime) < 1000 * 60 * 60 * 24 * 10) { // 10天内不再提示
                                return;
                            }
                            // The timestamp is stored before the dialog is shown, so the 10-day
                            // silence starts even if the user dismisses it at once.
                            prefs.putLong(upApkPackageName, System
                                    .currentTimeMillis());
                        }

                        // The fields are assembled into the JSON shape that the
                        // ModelUpdateResponse constructor reads, and values are pasted in as-is.
                        String jsonStr = "{"
                                + "\"update\": \"Yes\","
                                + "\"version\": \""
                                + _ModelAppUpdate.getVersionName()
                                + "\","
                                + "\"path\": \""
                                + _ModelAppUpdate.getApkUrl()
                                + "\","
                                + "\"origin\": \"\","
                                + "\"update_log\": \""
                                + _ModelAppUpdate.getUpdateLog()
                                + "\","
                                + "\"proto_ver\": \"1.4\","
                                + "\"delta\": false,"
                                + "\"new_md5\": \""
                                + _ModelAppUpdate.getMd5()
                                + "\","
                                + "\"size\": \""
                                + _ModelAppUpdate.getApkSize()
                                + "\","
                                + "\"patch_md5\": \"\","
                                + "\"target_size\": \""
                                + _ModelAppUpdate.getApkSize() + "\","
                                + "\"display_ads\": false" + "}";
                        // A JSON parse or model error is only printed, and no dialog appears.
                        try {
                            JSONObject jsObj = new JSONObject(jsonStr);
                            final ModelUpdateResponse response = new ModelUpdateResponse(
                                    jsObj);
                            showUpdateDialog(ctx, response, _ModelAppUpdate
                                    .getPackageName(), _ModelAppUpdate
                                    .getAppstoreEnable());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void responseException(Exception e, Object tag) {
                    }

                    @Override
                    public void responseSuccess(ModelAppUpdate object) {
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed modelHttpFailed,
                            Object tag) {
                    }
                });
    }

    /**
     * Builds and shows a modal update dialog; the download button fetches response.path as an APK,
     * and the store button opens the store page for packageName or, if it is empty, for this app.
     */
    private void showUpdateDialog(Activity ctx,
            final ModelUpdateResponse response, final String packageName,
            int appstoreEnable) {
        final Dialog dialog = new Dialog(ctx, R.style.dialog_1);
        View contentView = LayoutInflater.from(ctx).inflate(
                R.layout.umeng_update_dialog, null);
        // Dialog width is the screen width minus 40 dp converted to pixels; for example, 1080 px
        // at density 3 gives 1080 - 120 = 960 px.
        int width = MethodsUtil.getScreenWidth() - (int) (MethodsUtil.getScreenDensity() * 40);
        int mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.addContentView(contentView, new ViewGroup.LayoutParams(width,
                mDialogHeight));

        // update dialog
        TextView tvUpdateContent = (TextView) contentView
                .findViewById(R.id.umeng_update_content);

        String targetSize = response.target_size;
        try {
            // A byte count becomes megabytes with two decimals; for example, "5242880" / 1024 /
            // 1024 = 5.00, shown as "5.00M". A non-numeric value throws, and the raw string is
            // shown instead.
            targetSize = String.format("%.2fM",
                    Long.valueOf(response.target_size).longValue() / (double) 1024 / (double) 1024);
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvUpdateContent.setText("最新版本:" + response.version + "\n"
                + "新版本大小:" + targetSize + "\n\n"
                + "更新内容\n" + response.updateLog);
        Button btnOkUpdate = (Button) contentView
                .findViewById(R.id.umeng_update_id_ok);
        Button btnOkAppStore = (Button) contentView
                .findViewById(R.id.umeng_update_id_ok_appstore);
        Button btnNotUpdate = (Button) contentView
                .findViewById(R.id.umeng_update_id_cancel);

        ImageView ivWifiIndicator = (ImageView) contentView
                .findViewById(R.id.umeng_update_wifi_indicator);

        // The indicator stays visible on any network other than Wi-Fi.
        if (NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI) {
            ivWifiIndicator.setVisibility(View.GONE);
        }

        btnNotUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOkUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the download URL and the app's display name are passed to the download
                // manager.
                ModelApp modelApp = new ModelApp();
                modelApp.setDownloadUrl(response.path);
                modelApp.setName(getString(R.string.app_name));
                DownloadApkManager.getInstance().startDownloadApk(modelApp);
                dialog.dismiss();
            }
        });
        btnOkAppStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the store can throw when no store app handles it; then a toast is shown
                // and the dialog stays open, because dismiss runs only after a successful jump.
                try {
                    if (packageName != null && packageName.length() > 0) {
                        BusinessUtil.jumpToAppStore(mActivityFrame, packageName);
                    } else {
                        BusinessUtil.jumpToAppStore(mActivityFrame, MyApp.mInstance
                                .getApplicationInfo().packageName);
                    }
                    dialog.dismiss();
                } catch (Exception e1) {
                    MethodsUtil.showToast("手机上没有找到应用商店");
                }
            }
        });

        // With appstoreEnable equal to 0, the store button is hidden and the download button gets
        // the primary style, so it remains the only update action.
        if (appstoreEnable == 0) {
            btnOkAppStore.setVisibility(View.GONE);
            btnOkUpdate.setBackgroundResource(R.drawable.umeng_update_button_ok_bg_selector);
            btnOkUpdate.setTextColor(Color.parseColor("#ffffff"));
        }
        // Touching outside does not close the dialog; only the two buttons or the back key can
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void updateStatusBarColor() {
        BusinessUtil.setStatusBarColor(this);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so the player holds no reference to this activity once
        // destruction has begun.
        AudioPlayerManager.getInstance().getListeners().remove(this);
        super.onDestroy();
    }

    /**
     * The time from back-key down to up decides the outcome: a press under 500 ms opens the
     * exit-confirm dialog on the top activity, and a longer hold goes to the default handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 按下返回键时
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyDoneTime = System.currentTimeMillis();
        }
        // 放开时
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            long diff = System.currentTimeMillis() - backKeyDoneTime;
            LogUtil.writeLog("GdtUtil", "dispatchKeyEvent diff= " + diff);
            if (diff < 500) {
                MethodsUtil.showExitConfirmDialog(BusinessUtil.getTopActivity());
                // Returning false without calling super keeps the short back press from reaching
                // the default handling, so the app does not close before the user confirms.
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Indexes mTabTitles and both icon lists by tab position, so each list must hold at least as
     * many entries as the tab widget has children.
     */
    private void refreshTabBar() {
        int count = mHost.getTabWidget().getChildCount();
        // 获取当前tab索引值
        int tc = mHost.getCurrentTab();
        for (int i = 0; i < count; i++) {
            ViewGroup tabIndicator = (ViewGroup) mHost.getTabWidget()
                    .getChildAt(i);
            TextView title = (TextView) tabIndicator.findViewById(R.id.title);
            // Titles are set here instead of in initTab, because each indicator is inflated from
            // the same tab_indicator layout with no text.
            title.setText(mTabTitles.get(i));
            // 设置选中与未选中的样式
            if (i == tc) {
                title.setTextColor(getResources().getColor(
                        R.color.selected_color));
                title.setCompoundDrawablesWithIntrinsicBounds(0, tabs_icon_pressed
                        .get(i), 0, 0);
            } else {
                title.setTextColor(getResources().getColor(
                        R.color.un_selected_color));
                title.setCompoundDrawablesWithIntrinsicBounds(0, tabs_icon_normal
                        .get(i), 0, 0);
            }

            // The badge view is looked up once, from the first tab's indicator, and cached for
            // later use.
            if (ivHasNewMsg == null && i == 0) {
                // 第一个tab
                ivHasNewMsg = (ImageView) tabIndicator
                        .findViewById(R.id.ivHasNewMsg);
            }
        }
    }

    /**
     * The hide-book flag picks the layout: a non-zero value builds three tabs (reader, shelf,
     * more), and 0 builds five (reader, store, shelf, audio, more).
     */
    private void initTab() {
        // add icon
        int hideBook = BusinessUtil.isHideBook();
        // 是否隐藏书城，0不隐藏，其他值表示隐藏
        if (hideBook != 0) {
            // 三个tab的图标
            Integer ic_tuijian = R.drawable.tab_xieshu_wx;
            Integer ic_tuijian2 = R.drawable.tab_shujia_wx;
            Integer ic_tuijian3 = R.drawable.tab_more_wx;

            // 三个tab的图标点击时的图标
            Integer ic_tuijian_pressed = R.drawable.tab_xieshu_select_wx;
            Integer ic_tuijian2_pressed = R.drawable.tab_shujia_select_wx;
            Integer ic_tuijian3_pressed = R.drawable.tab_more_select_wx;

            // 设置tab选项卡的图标
            LayoutInflater inflater = LayoutInflater.from(this);
            tabs_icon_normal.clear();
            tabs_icon_normal.add(ic_tuijian);
            tabs_icon_normal.add(ic_tuijian2);
            tabs_icon_normal.add(ic_tuijian3);

            tabs_icon_pressed.clear();
            tabs_icon_pressed.add(ic_tuijian_pressed);
            tabs_icon_pressed.add(ic_tuijian2_pressed);
            tabs_icon_pressed.add(ic_tuijian3_pressed);

            // 三个Tab的标题
            mTabTitles.clear();
            mTabTitles.add("朗读");
            mTabTitles.add("书架");
            mTabTitles.add("更多");

            // Each tab's tag is its title, and its content is a whole embedded activity started
            // through the intent.
            TabHost.TabSpec tabSpec = mHost.newTabSpec(mTabTitles.get(0));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            Intent intent = new Intent(this, ActivityReader.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);

            tabSpec = mHost.newTabSpec(mTabTitles.get(1));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            intent = new Intent(this, ActivityWxBookShelf.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);

            tabSpec = mHost.newTabSpec(mTabTitles.get(2));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            intent = new Intent(this, ActivityMore.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);
        } else {
            // 五个tab的图标
            Integer ic_shucheng = R.drawable.tab_shucheng_wx;
            Integer ic_tuijian = R.drawable.tab_xieshu_wx;
            Integer ic_tuijian2 = R.drawable.tab_shujia_wx;
            Integer ic_tuijian3 = R.drawable.tab_faxian_wx;
            Integer ic_tuijian4 = R.drawable.tab_more_wx;

            // 五个tab的图标点击时的图标
            Integer ic_shucheng_pressed = R.drawable.tab_shucheng_select_wx;
            Integer ic_tuijian_pressed = R.drawable.tab_xieshu_select_wx;
            Integer ic_tuijian2_pressed = R.drawable.tab_shujia_select_wx;
            Integer ic_tuijian3_pressed = R.drawable.tab_faxian_select_wx;
            Integer ic_tuijian4_pressed = R.drawable.tab_more_select_wx;

            // 设置tab选项卡的图标
            LayoutInflater inflater = LayoutInflater.from(this);
            tabs_icon_normal.clear();
            // The first normal icon added is the reader one, so the list order matches the titles:
            // reader, store, shelf, audio, more.
            tabs_icon_normal.add(ic_tuijian);
            tabs_icon_normal.add(ic_shucheng);
            tabs_icon_normal.add(ic_tuijian2);
            tabs_icon_normal.add(ic_tuijian3);
            tabs_icon_normal.add(ic_tuijian4);

            tabs_icon_pressed.clear();
            // Pressed icons follow the same order as the normal icons above, so a given index
            // means the same tab in both lists.
            tabs_icon_pressed.add(ic_tuijian_pressed);
            tabs_icon_pressed.add(ic_shucheng_pressed);
            tabs_icon_pressed.add(ic_tuijian2_pressed);
            tabs_icon_pressed.add(ic_tuijian3_pressed);
            tabs_icon_pressed.add(ic_tuijian4_pressed);

            // 五个Tab的标题
            mTabTitles.clear();
            mTabTitles.add("朗读");
            mTabTitles.add("书城");
            mTabTitles.add("书架");
            mTabTitles.add("有声");
            mTabTitles.add("更多");

            TabHost.TabSpec tabSpec = mHost.newTabSpec(mTabTitles.get(0));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            Intent intent = new Intent(this, ActivityReader.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);

            tabSpec = mHost.newTabSpec(mTabTitles.get(1));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            intent = new Intent(this, ActivityWxBookStore.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);

            tabSpec = mHost.newTabSpec(mTabTitles.get(2));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            intent = new Intent(this, ActivityWxBookShelf.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);

            tabSpec = mHost.newTabSpec(mTabTitles.get(3));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            intent = new Intent(this, ActivityWxAudioBookStore.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);

            tabSpec = mHost.newTabSpec(mTabTitles.get(4));
            tabSpec.setIndicator(inflater.inflate(R.layout.tab_indicator, null));// 图标的绘制
            intent = new Intent(this, ActivityMore.class);
            tabSpec.setContent(intent);
            mHost.addTab(tabSpec);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 检查是否由推送消息进入app
        checkAppHasUpdateFromPushMsg(intent, true);
        doneOutAppStart();
    }

    /**
     * 处理由推送消息进入app的情况（5秒内有效）：msgType == 4 检查更新，msgType == 3 切换到书架tab
     */
    private void checkAppHasUpdateFromPushMsg(final Intent intent,
            boolean needSetCurTab) {
        // A push extra counts only if the intent's timestamp is 1 to 5000 ms old; a missing
        // timestamp defaults to 0, so the age is huge and the intent is ignored.
        boolean fromPushMsg = intent.getBooleanExtra("fromPushMsg", false);
        // 进入app时的时间戳
        long timeStamp = intent.getLongExtra("timeStamp", 0);
        long time = System.currentTimeMillis();
        if ((time - timeStamp) > 5000
                || (time - timeStamp) <= 0) {
            fromPushMsg = false;
        }

        if (fromPushMsg) {
            int msgType = intent.getIntExtra("msgType", 0);

            // Type 4 runs the update check, and type 3 selects the bookshelf tab; any other type
            // does nothing.
            if (msgType == 4) { // 检查更新
                checkUpdate(mActivityFrame);
            } else if (msgType == 3) {
                if (needSetCurTab) {
                    mHost.setCurrentTabByTag("书架");
                    // The bookshelf is asked to refresh its last chapter only if an instance of it
                    // already exists.
                    if (ActivityWxBookShelf.mInstance != null) {
                        ActivityWxBookShelf.mInstance.updateLastChapter();
                    }
                } else {
                    // On the creation path the tab switch is posted with a 100 ms delay rather
                    // than made at once.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mHost.setCurrentTabByTag("书架");
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Reads play-count records that are not yet uploaded from the local store, and starts an
     * upload only when at least one exists.
     */
    public void uploadPlayCount() {
        List<ModelPlayCount> modelPlayCounts = PlayCountDao.getInstance()
                .getNotUploadArray();
        if (modelPlayCounts == null || modelPlayCounts.size() == 0) {
            return;
        }
        HttpAddPlayCount.runTask(modelPlayCounts, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        // The result goes to the embedded activity of the current tab, which issued the request;
        // super is not called.
        getLocalActivityManager().getCurrentActivity()
                .onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
    }

    /**
     * 删除缓存的章节
     */
    private void deleteCacheChapters() {
        // Each subdirectory of the chapter cache holds one book; plain files at the top level are
        // not touched.
        String cacheBookDir = ConstantsUtil.CACHE_BOOK_DIR;
        File file = new File(cacheBookDir);
        File[] listFiles = file.listFiles();
        if (listFiles == null) {
            return;
        }
        for (File bookDir : listFiles) {
            if (bookDir.isDirectory()) {
                File[] chapters = bookDir.listFiles();
                if (chapters != null) {
                    for (File chapter : chapters) {
                        // Any entry whose absolute path lacks today's date in yyyy-MM-dd form is
                        // deleted, so only entries tagged with today's date survive.
                        String dateStr = MethodsUtil.formatTime(Calendar
                                .getInstance().getTime(), "yyyy-MM-dd");
                        if (!(chapter.getAbsolutePath().contains(dateStr))) {
                            chapter.delete();
                        }
                    }
                }
                // The book directory is listed again after the deletions and removed only when it
                // is now empty; File.delete does not remove a directory that still has entries.
                chapters = bookDir.listFiles();
                if (chapters == null || chapters.length == 0) {
                    bookDir.delete();
                }
            }
        }
    }

    /**
     * The index follows the layout in use: the bookshelf is index 1 with three tabs and index 2
     * with five.
     */
    public void gotoTab(int idx) {
        mHost.setCurrentTab(idx);
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void playProgressChanged(long current, long total) {
    }

    @Override
    public void playStateChanged(AudioPlayerManager.PlayState state) {
        if (state == AudioPlayerManager.PlayState.PLAYING) {
            // The animation is loaded once and reused for every later PLAYING state; any other
            // state stops it.
            if (mAudioCoverAnimation == null) {
                mAudioCoverAnimation = AnimationUtils.loadAnimation(
                        mActivityFrame, R.anim.audio_cover_animaiton);
            }
            ivAudioCover.startAnimation(mAudioCoverAnimation);
        } else {
            ivAudioCover.clearAnimation();
        }
    }

    /**
     * Consumes the external intent stored in GlobalManager; every branch clears it, so each shared
     * file is handled at most once.
     */
    private void doneOutAppStart() {
        Intent intent = GlobalManager.getInstance().getFromOutAppIntent();
        if (intent == null)
            return;
        String action = intent.getAction();
        String type = intent.getType();
        intent.getScheme();

         // Plain text, PDF, DOC and DOCX are accepted for both SEND and VIEW; SEND reads the file
         // from EXTRA_STREAM, and VIEW reads it from the intent data.
         if (type != null
                 && (type.equals("text/plain") || type.equals("application/pdf")
                         || type.equals("application/msword") || type
                             .equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
                 && Intent.ACTION_SEND.equals(action)) {
             GlobalManager.getInstance().setFromOutAppIntent(null);
             handleSendTxt(intent);
         }
         else if (type != null
                 && (type.equals("text/plain") || type.equals("application/pdf")
                         || type.equals("application/msword") || type
                             .equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document"))
                 && Intent.ACTION_VIEW.equals(action)) {
             GlobalManager.getInstance().setFromOutAppIntent(null);
             handleViewTxt(intent);
         }
         else {
             GlobalManager.getInstance().setFromOutAppIntent(null);
         }
    }

    /**
     * Copies the file behind the intent's data URI and opens it; a null URI is ignored without any
     * message.
     */
    private void handleViewTxt(Intent intent) {
        Uri uriData = intent.getData();
        if (uriData != null) {
            String saveUriContent = MethodsUtil.saveUriContent(uriData, null);
            // saveUriContent returns a path, null, or the marker string "BadPasswordException",
            // which ends the method with a toast.
            if (saveUriContent != null && saveUriContent.equals("BadPasswordException")) {
                // 显示提示信息
                MethodsUtil.showToast("打开此文件需要密码，请在本APP里导入此文件");
                return;
            }
            // When copying gives nothing, the URI is resolved to a file path instead; if that
            // fails too, the user sees a failure toast.
            if (saveUriContent == null) {
                saveUriContent = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, uriData);
            }
            if (saveUriContent != null) {
                readTxtFile(saveUriContent);
            } else {
                MethodsUtil.showToast("获取文件失败");
            }
        }
    }

    /**
     * Same flow as handleViewTxt, except the URI comes from the EXTRA_STREAM extra of a SEND
     * intent.
     */
    private void handleSendTxt(Intent intent) {
        Uri uriData = (Uri) intent
                .getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        if (uriData != null) {
            String saveUriContent = MethodsUtil.saveUriContent(uriData, null);
            if (saveUriContent != null && saveUriContent.equals("BadPasswordException")) {
                // 显示提示信息
                MethodsUtil.showToast("打开此文件需要密码，请在本APP里导入此文件");
                return;
            }
            if (saveUriContent == null) {
                saveUriContent = MethodsUtil.getPhotoPathFromContentUri(mActivityFrame, uriData);
            }
            if (saveUriContent != null) {
                readTxtFile(saveUriContent);
            } else {
                MethodsUtil.showToast("获取文件失败");
            }
        }
    }

    /**
     * Looks up the book by absolute path, and creates and saves a new record if none exists,
     * before checking that the file is there.
     */
    private void readTxtFile(String path) {
        File uriFile = new File(path);

        ModelBook book = BookDao.getInstance().getBookByPath(uriFile.getAbsolutePath());
        if (book == null) {
            book = new ModelBook();
            // The book id is the hash code of the absolute path, so importing the same path again
            // yields the same id.
            book.setBookId(uriFile.getAbsolutePath().hashCode());
            book.setDownloadPath(uriFile.getAbsolutePath());
            // Both ".txt" and ".TXT" are stripped from the file name to form the book name; other
            // extensions stay in the name.
            book.setBookName(uriFile.getName().replace(".txt", "").replace(".TXT", ""));
            book.setPercent("0.00%");
            book.setLastReadTime(System.currentTimeMillis());
            BookDao.getInstance().addBook(book);
        }

        // The reader opens only if the file exists; it receives the book and the fromOutApp flag,
        // and the bookshelf tab is selected behind it.
        if (FileUtil.isFileExist(uriFile.getAbsolutePath())) {
            Intent intent = new Intent(mActivityFrame,
                    ActivityLocalBookReader.class);
            intent.putExtra("book", book);
            intent.putExtra("fromOutApp", true);
            startActivity(intent);
            mHost.setCurrentTabByTag("书架");
        } else {
            MethodsUtil.showToast("文件不存在,可能已经被删除或者文件内容为空");
        }
    }
}
