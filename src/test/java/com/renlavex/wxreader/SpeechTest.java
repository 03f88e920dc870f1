/*
 * Drives the app's 朗读 tab end to end under Robolectric. Each test starts ActivityMainTab, opens
 * tab 0, taps a list row by its visible text and follows the activity that tap started. It then
 * checks the stored settings through BusinessUtil, the engine held by TtsManager, the newest
 * dialog and the files in ConstantsUtil.OUT_MP3_DIR. Engines exist only after installEngine
 * registers them, and a new TextToSpeech stays unbound until bind() calls its init listener, so
 * tests call bind() before expecting speech that depends on it. setUp clears singletons and
 * exported files that outlive a test, and tearDown stops playback and the notification.
 */
package com.renlavex.wxreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.ActivityBookPlayer;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.activity.ActivityDetailStep1Wx;
import com.renlavex.wxreader.activity.ActivityDetailStepWx;
import com.renlavex.wxreader.activity.ActivityExportMp3;
import com.renlavex.wxreader.activity.ActivityHelp10Wx;
import com.renlavex.wxreader.activity.ActivityHelpWx;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.activity.ActivityOpenStep;
import com.renlavex.wxreader.activity.ActivitySetTts;
import com.renlavex.wxreader.activity.ActivitySpeakerStep;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.tts.SystemTts;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.tts.ali.ActivityBuyAliTts;
import com.renlavex.wxreader.tts.ali.AliTts;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Speech engines (J16), exported MP3 files (J17), the floating control's style (J18) and the
 * beginner help (J19), each reached from the 朗读 tab. Under Robolectric TextToSpeech's shadow is the
 * engine; a device binds an engine by calling onInit, which the tests do (bind()).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /**
     * Package names of the two fake engines. installEngine registers them, and the first test
     * expects ENGINE_B to be stored once its row is tapped.
     */
    private static final String ENGINE_A = "com.example.tts.a";
    private static final String ENGINE_B = "com.example.tts.b";
    /**
     * Text the engine speaks for a test reading. Tests match it with startsWith where more text
     * may follow, and with exact equality for the Ali engine.
     */
    private static final String WELCOME = "您好,欢迎使用朗读助手,Welcome";

    @Before
    public void setUp() {
        AppRun.prepare();
        // Every test starts with the privacy agreement already accepted.
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // The app's folders are fixed when ConstantsUtil loads, in the first test of this JVM: the
        // device keeps its external storage there, as a phone does, and FileProvider forgets the
        // roots it read in older tests
        ShadowEnvironment.setExternalStorageDirectory(new File(ConstantsUtil.APP_DIR).getParentFile().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<String, Object>());
        // The app's singletons outlive a test: start signed out, on this run's settings, no files
        AccountManager.getInstance().setUserInfo(null);
        // Drops the engine left by an earlier test. The next getTts builds a fresh engine from the
        // stored type, which the Ali test relies on after it stores type 5.
        TtsManager.getInstance().resetTts();
        // Removes every file in the export folder, not only .mp3 files, so that mp3Count starts at
        // zero. listFiles gives null when the folder does not exist, and the loop guard covers
        // that case.
        File[] old = new File(ConstantsUtil.OUT_MP3_DIR).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @After
    public void tearDown() {
        // Playback and the state notification are singletons too. Stopping them here keeps the
        // next test from seeing the export test's player.
        AudioPlayerManager.getInstance().stop();
        StateNotifyManager.getInstance().hide();
    }

    @Test
    public void chosenEngineAndSpeedAreStoredAndUsedForTheNextReading() throws Exception {
        // Two engines are installed so the list has system rows to choose between. The check below
        // also expects the two built-in rows, 讯飞语记(SDK) and 阿里朗读引擎.
        installEngine(ENGINE_A, "甲引擎");
        installEngine(ENGINE_B, "乙引擎");
        ActivitySetTts screen = (ActivitySetTts) open("朗读引擎设置");
        ListView list = screen.findViewById(R.id.listView);
        String rows = rows(list);
        for (String row : new String[] {"甲引擎", "乙引擎", "讯飞语记(SDK)", "阿里朗读引擎"}) {
            assertTrue(rows, rows.contains(row));
        }

        SeekBar speed = footer(list).findViewById(R.id.sbSpeakSpeed);
        // The test sets the progress and then calls onStopTrackingTouch itself, as a lifted finger
        // would. The stored speed is read back only after that call.
        speed.setProgress(30);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        assertEquals(30, BusinessUtil.getSpeakSpeed());

        tap(list, "乙引擎");
        // Type 0 is the type the tests see alongside SystemTts, and the tapped package becomes the
        // stored system engine.
        assertEquals(0, BusinessUtil.getTtsType());
        assertEquals(ENGINE_B, BusinessUtil.getSystemTtsEngine());
        TextToSpeech tts = bind();
        // mRequestedEngine holds the package that TextToSpeech was built with, so the new engine
        // was made for the chosen one.
        assertEquals(ENGINE_B, ReflectionHelpers.getField(tts, "mRequestedEngine"));
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // The stored speed of 30 shows up as rate 150 in the engine's params. TextToSpeech keeps
        // the rate as a percent of normal, so 150 is a speech rate of 1.5.
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the test prompt comes 500 ms later
        // The prompt is scheduled after the bind, so the engine speaks only once onInit has run.
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(WELCOME));
    }

    @Test
    public void testReadingReachesTheEngineAndTheChosenSpeakerIsKept() throws Exception {
        installEngine(ENGINE_A, "甲引擎");
        // The shadow engine offers exactly these two Chinese voices, and the speaker dialog must
        // list both of them.
        ShadowTextToSpeech.addVoice(new Voice("zh-cn-x-one", Locale.CHINA, 300, 200, false, null));
        ShadowTextToSpeech.addVoice(new Voice("zh-cn-x-two", Locale.CHINA, 300, 200, false, null));
        ActivitySetTts screen = (ActivitySetTts) open("朗读引擎设置");
        View footer = footer((ListView) screen.findViewById(R.id.listView));
        TextToSpeech tts = bind();

        footer.findViewById(R.id.btnTest).performClick();
        assertTrue(shadowOf(tts).getLastSpokenText().startsWith(WELCOME));

        footer.findViewById(R.id.btnSpeaker).performClick();
        AlertDialog speakers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, shadowOf(speakers).getItems().length);
        // The order of the dialog's items is not fixed here. The index of zh-cn-x-two is taken
        // from the first item: 0 if that item is the voice, otherwise 1.
        int two = shadowOf(speakers).getItems()[0].toString().equals("zh-cn-x-two") ? 0 : 1;
        shadowOf(speakers).clickOnItem(two);
        // Choosing a speaker applies it to the live engine at once, without a new bind.
        assertEquals("zh-cn-x-two", shadowOf(tts).getCurrentVoice().getName());

        // The engine made on the next start takes the stored speaker once it is bound
        TtsManager.getInstance().resetTts();
        assertEquals("zh-cn-x-two", shadowOf(bind()).getCurrentVoice().getName());
    }

    @Test
    public void withoutAnEngineTheTestAsksForOneAndAMissingEngineOffersItsDownload() {
        // No engine is installed in this test, so the chosen system engine cannot be used.
        ActivitySetTts screen = (ActivitySetTts) open("朗读引擎设置");
        ListView list = screen.findViewById(R.id.listView);

        footer(list).findViewById(R.id.btnTest).performClick();
        assertTrue(message().contains("当前选择的朗读引擎不可用"));
        // The live engine spoke nothing, so the test reading was refused rather than sent.
        assertNull(shadowOf(engine()).getLastSpokenText());

        tap(list, "讯飞语记(SDK)");
        // No app backs the SDK row, so tapping it asks to download the app instead of switching
        // engines.
        assertEquals("讯飞语记(SDK)还没有安装,是否下载安装?", message());
        confirm();
        DownloadManager downloads = (DownloadManager) MyApp.mInstance.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming queues exactly one DownloadManager request. The stored type and the engine
        // stay on the system engine.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(0, BusinessUtil.getTtsType());
        assertTrue(TtsManager.getInstance().getTts() instanceof SystemTts);
    }

    @Test
    public void aliEngineWithoutPurchaseNeedsLoginAndStaysUnpaid() throws Exception {
        installEngine(ENGINE_A, "甲引擎");
        ActivitySetTts screen = (ActivitySetTts) open("朗读引擎设置");
        ListView list = screen.findViewById(R.id.listView);

        tap(list, "阿里朗读引擎");
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // setUp cleared the user, so the Ali row opens a login choice instead of the purchase
        // page.
        assertEquals("请先登录", shadowOf(login).getTitle());
        assertEquals("QQ登录", shadowOf(login).getItems()[0].toString());
        assertEquals("手机号登录", shadowOf(login).getItems()[1].toString());
        login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the login dialog starts no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A signed-in user reaches the purchase page; buying answers unpaid
        AppRun.signIn();
        tap(list, "阿里朗读引擎");
        // follow returns the purchase page that the tap started. With no purchase stored, that
        // page shows 未开通.
        ActivityBuyAliTts buy = (ActivityBuyAliTts) AppRun.follow(screen);
        assertTrue(AppRun.texts(buy.getWindow().getDecorView()).contains("未开通"));
        AppRun.clickText(buy.getWindow().getDecorView(), "立即开通");
        assertTrue(message().contains("暂不支持在线支付"));

        // Pressing 立即开通 writes no purchase record: getBuyInfo stays null, and the type and engine
        // stay on the system engine.
        assertNull(AliTts.getBuyInfo());
        assertEquals(0, BusinessUtil.getTtsType());
        assertTrue(TtsManager.getInstance().getTts() instanceof SystemTts);
        // Export is refused while the system engine is in use.
        footer(list).findViewById(R.id.btnOutMp3).performClick();
        assertTrue(message().contains("仅阿里朗读引擎支持导出"));
        // A stored type 5 without the purchase record gives the system engine
        BusinessUtil.setTtsType(5);
        TtsManager.getInstance().resetTts();
        assertTrue(TtsManager.getInstance().getTts() instanceof SystemTts);
    }

    @Test
    public void boughtAliEngineExportsMp3FilesThatAreListedPlayedSharedAndDeleted() throws Exception {
        installEngine(ENGINE_A, "甲引擎");
        // This stored purchase record under the key aliTtsBuyInfo is what lets the Ali row switch
        // engines. Its text starts with 已开通, which the purchase page shows later.
        PreferencesUtil.getInstance(MyApp.mInstance).putString("aliTtsBuyInfo", "已开通,有效期至2099-12-31");
        ActivitySetTts screen = (ActivitySetTts) open("朗读引擎设置");
        ListView list = screen.findViewById(R.id.listView);
        View footer = footer(list);

        tap(list, "阿里朗读引擎");
        // Type 5 is the Ali engine. With a purchase record, both the stored type and the live
        // engine change.
        assertEquals(5, BusinessUtil.getTtsType());
        assertTrue(TtsManager.getInstance().getTts() instanceof AliTts);
        TextToSpeech tts = bind();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the test prompt comes 500 ms later
        // The check is equality rather than startsWith, because the Ali engine's test reading is
        // exactly WELCOME.
        assertEquals(WELCOME, shadowOf(tts).getLastSpokenText());
        // Saving audio is still off, so that reading produced no file.
        assertEquals(0, mp3Count());
        // Tapping the engine already in use still opens the purchase page, which now shows the
        // stored record.
        tap(list, "阿里朗读引擎"); // in use: its purchase page shows the purchase
        assertTrue(AppRun.texts(AppRun.follow(screen).getWindow().getDecorView()).contains("已开通"));

        // Turn saving on, then two test readings are exported
        footer.findViewById(R.id.btnOutMp3).performClick();
        // The export button opens the export screen, and tvSaveAudio on that screen turns saving
        // on.
        ActivityExportMp3 export = (ActivityExportMp3) AppRun.follow(screen);
        export.findViewById(R.id.tvSaveAudio).performClick();
        assertTrue(BusinessUtil.saveAudio());
        footer.findViewById(R.id.btnTest).performClick();
        // A pause of a few milliseconds separates the two readings. The count of 2 below needs
        // each reading to leave its own file.
        Thread.sleep(5);
        footer.findViewById(R.id.btnTest).performClick();
        assertEquals(2, mp3Count());
        // A file that is not an mp3 checks that the export list and delete-all skip it. The list
        // still shows 2 rows, and note.txt survives to the end.
        new File(ConstantsUtil.OUT_MP3_DIR, "note.txt").createNewFile();

        footer.findViewById(R.id.btnOutMp3).performClick();
        export = (ActivityExportMp3) AppRun.follow(screen);
        ListView files = export.findViewById(R.id.listView);
        assertEquals(2, files.getAdapter().getCount());
        // getView with a null convertView builds row 0 fresh. Its buttons act on the file whose
        // name it shows.
        View row = files.getAdapter().getView(0, null, files);
        String name = ((TextView) row.findViewById(R.id.tvName)).getText().toString();
        assertTrue(name.endsWith(".mp3"));

        // Collects every state the singleton player reports. PLAYING may arrive later, so the test
        // polls this list with waitFor for up to 5000 ms.
        final List<AudioPlayerManager.PlayState> states = new ArrayList<>();
        AudioPlayerManager.getInstance().getListeners().add(new AudioPlayerManager.OnPlayStateListener() {
            public void playStateChanged(AudioPlayerManager.PlayState state) {
                states.add(state);
            }
            public void playProgressChanged(long current, long total) {
            }
            public void onBufferingUpdate(int percent) {
            }
            public void onInfo(int what, int extra) {
            }
        });
        row.findViewById(R.id.tvPlay).performClick();
        // Play opens ActivityBookPlayer and sets the chapter's audio URL to the file's full path.
        assertEquals(ActivityBookPlayer.class.getName(), shadowOf(export).getNextStartedActivity().getComponent().getClassName());
        assertEquals(new File(ConstantsUtil.OUT_MP3_DIR, name).getPath(), AudioPlayerManager.getInstance().getChapter().getAudioUrl());
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.contains(AudioPlayerManager.PlayState.PLAYING);
            }
        }, 5000));

        row.findViewById(R.id.tvShare).performClick();
        // Share starts a chooser whose EXTRA_INTENT is an ACTION_SEND. Its stream is a content URI
        // that ends with the file name.
        Intent send = shadowOf(export).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.toString().endsWith(name));

        row.findViewById(R.id.tvDelete).performClick();
        // Delete asks first. After confirming, the file is gone and the adapter shrinks from 2
        // rows to 1.
        confirm();
        assertFalse(new File(ConstantsUtil.OUT_MP3_DIR, name).exists());
        assertEquals(1, files.getAdapter().getCount());

        // btnRight, after its own confirm, deletes every listed mp3. That leaves 0 rows and no
        // .mp3 on disk, while note.txt stays.
        export.findViewById(R.id.btnRight).performClick();
        confirm();
        assertEquals(0, files.getAdapter().getCount());
        assertEquals(0, mp3Count());
        assertTrue(new File(ConstantsUtil.OUT_MP3_DIR, "note.txt").exists());
    }

    @Test
    public void floatingControlStyleAndAlphaAreStoredAndApplied() {
        // Overlay permission is granted, so opening the floating control adds its view to the
        // window manager.
        ShadowSettings.setCanDrawOverlays(true);
        Activity hub = AppRun.openTab(AppRun.start(ActivityMainTab.class, new Intent()), 0);
        tap((ListView) hub.findViewById(R.id.listView), "打开悬浮朗读控件");
        ShadowWindowManagerImpl wm = Shadow.extract(MyApp.mInstance.getSystemService(Context.WINDOW_SERVICE));
        // The control is the most recently added view in the window manager.
        View control = wm.getViews().get(wm.getViews().size() - 1);

        Activity screen = tapRow(hub, "悬浮控件样式");
        screen.findViewById(R.id.tvType2).performClick();
        ((SeekBar) screen.findViewById(R.id.sbAlpha)).setProgress(40);

        // Style 2 and a slider at 40 are read back as type 2 and alpha 70. The control's window
        // alpha becomes 0.7, and reopening the screen shows the slider at 40 again.
        assertEquals(2, BusinessUtil.getPopReadControlType());
        assertEquals(70, BusinessUtil.getPopControlAlpha());
        // Style 2 shows a play mark above 朗读, while style 0 below shows text containing 停止. The
        // control is updated in place while it is open.
        assertEquals("▶\n朗读\n", AppRun.texts(control));
        assertEquals(0.7f, ((WindowManager.LayoutParams) control.getLayoutParams()).alpha, 0.001f);

        screen.findViewById(R.id.tvType0).performClick();
        assertEquals(0, BusinessUtil.getPopReadControlType());
        assertTrue(AppRun.texts(control).contains("停止"));
        assertEquals(40, ((SeekBar) open("悬浮控件样式").findViewById(R.id.sbAlpha)).getProgress());
    }

    @Test
    public void helpReadsItsStepsAloudAndOpensEachStepScreen() throws Exception {
        installEngine(ENGINE_A, "甲引擎");
        // On this test's SDK level the help row opens ActivityHelp10Wx. That screen speaks its
        // first step through the installed engine on open, without a bind() call.
        Activity help = open("新手帮助");
        assertTrue(help instanceof ActivityHelp10Wx);
        assertTrue(shadowOf(engine()).getLastSpokenText().startsWith("1：如果点首页[测试朗读]按钮没有听到朗读声音"));

        // Three arrays matched by index: each link, the screen class it must open, and a text that
        // screen's tvTitle must contain.
        int[] links = {R.id.btnWord, R.id.btnUrl, R.id.btnSetEngine, R.id.tvSpeakerStep, R.id.tvOpenStep};
        Class<?>[] screens = {ActivityDetailStepWx.class, ActivityDetailStep1Wx.class, ActivitySetTts.class,
                ActivitySpeakerStep.class, ActivityOpenStep.class};
        String[] titles = {"复制文字朗读的详细步骤", "复制网址朗读的详细步骤", "设置朗读引擎", "如何更换朗读发音人", "大家都在听"};
        for (int i = 0; i < links.length; i++) {
            help.findViewById(links[i]).performClick();
            Activity step = AppRun.follow(help);
            assertEquals(screens[i], step.getClass());
            assertTrue(titles[i], ((TextView) step.findViewById(R.id.tvTitle)).getText().toString().contains(titles[i]));
        }
    }

    @Test
    public void beforeAndroid10TheCopyHelpOpensItsStepsAndStaysSilentWithoutAnEngine() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // SDK_INT is saved and restored in finally, so the change to P (Android 9) affects only
        // how the tab is built. Later code and tests see the real level.
        int sdk = Build.VERSION.SDK_INT;
        Activity hub;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            hub = AppRun.openTab(main, 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // With the tab built for Android 9, the help row opens ActivityHelpWx. No engine is
        // installed, so nothing is spoken.
        Activity help = tapRow(hub, "新手帮助");
        assertTrue(help instanceof ActivityHelpWx);
        assertNull(shadowOf(engine()).getLastSpokenText());

        help.findViewById(R.id.tvViewDetailStep).performClick();
        assertEquals(ActivityDetailStepWx.class, AppRun.follow(help).getClass());
        help.findViewById(R.id.tvViewDetailStep1).performClick();
        assertEquals(ActivityDetailStep1Wx.class, AppRun.follow(help).getClass());
    }

    // ---------------------------------------------------------------- support

    /** Opens the 朗读 tab of a started app and taps its row ROW. */
    private static Activity open(String row) {
        // Starts a fresh ActivityMainTab on each call, so screens from an earlier open are never
        // reused.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        return tapRow(AppRun.openTab(main, 0), row);
    }

    /**
     * Taps a row in the hub's list and returns the activity that tap started, through
     * AppRun.follow.
     */
    private static Activity tapRow(Activity hub, String row) {
        tap((ListView) hub.findViewById(R.id.listView), row);
        return AppRun.follow(hub);
    }

    /** Taps the first row of the list that shows TEXT. */
    private static void tap(ListView list, String text) {
        // Builds each row with getView and matches its collected text, so rows off screen are
        // found as well. After the click, settle(50) lets posted work run. When nothing matches,
        // the error lists every row's text.
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                AppRun.settle(50);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in\n" + rows(list));
    }

    /**
     * Joins the text of all rows, both for the membership checks and for tap's failure message.
     */
    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(AppRun.texts(list.getAdapter().getView(i, null, list)));
        }
        return out.toString();
    }

    /**
     * The settings screen keeps its speed bar and its test, speaker and export buttons in the
     * list's first footer view.
     */
    private static View footer(ListView list) {
        return shadowOf(list).getFooterViews().get(0);
    }

    /** Taps the positive button of the dialog on top. */
    private static void confirm() {
        // Only the newest dialog is confirmed; earlier dialogs are left as they are.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
    }

    /**
     * Message of the newest AlertDialog, which tests compare whole or by a contained phrase.
     */
    private static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Counts only names that end in .mp3, so note.txt is ignored. A missing folder counts as 0.
     */
    private static int mp3Count() {
        File[] files = new File(ConstantsUtil.OUT_MP3_DIR).listFiles();
        int n = 0;
        for (int i = 0; files != null && i < files.length; i++) {
            n += files[i].getName().endsWith(".mp3") ? 1 : 0;
        }
        return n;
    }

    /** The TextToSpeech of the engine now in use. */
    private static TextToSpeech engine() {
        // Reads the engine object's mTts field by reflection. The tests use it on both SystemTts
        // and AliTts.
        return ReflectionHelpers.getField(TtsManager.getInstance().getTts(), "mTts");
    }

    /** The device binds the engine now in use, as it does some time after the engine is made. */
    private static TextToSpeech bind() {
        // Reports SUCCESS to the engine's init listener, as a device does once the service
        // connects. Work that waits on the bind, such as applying the stored voice or speaking the
        // prompt, follows this call.
        TextToSpeech tts = engine();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /** Puts a speech engine app on the device, where TextToSpeech.getEngines finds it. */
    private static void installEngine(String pkg, String label) throws Exception {
        // Registers the package, its service and a DEFAULT-category filter for
        // INTENT_ACTION_TTS_SERVICE. TextToSpeech.getEngines queries services by that action, and
        // nonLocalizedLabel becomes the name the list row shows.
        ServiceInfo service = new ServiceInfo();
        service.packageName = pkg;
        service.name = pkg + ".TtsService";
        service.nonLocalizedLabel = label;
        service.applicationInfo = new ApplicationInfo();
        service.applicationInfo.packageName = pkg;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = service.applicationInfo;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        pm.addOrUpdateService(service);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForService(new ComponentName(pkg, service.name), filter);
    }
}
