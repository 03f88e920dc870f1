package com.renlavex.wxreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlavex.readernovel.activity.ActivitySearchMain;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityCheckInWx;
import com.renlavex.wxreader.activity.ActivityKpAdM;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.activity.ActivityMore;
import com.renlavex.wxreader.activity.ActivityMyCoin;
import com.renlavex.wxreader.activity.ActivityOutPopRead;
import com.renlavex.wxreader.activity.ActivityReadRecord;
import com.renlavex.wxreader.activity.ActivityVideoReward;
import com.renlavex.wxreader.adapter.AdapterGuangChangList;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.model.ModelFunction;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad placements, each where a user meets it: the splash on return to the app, the
 * interstitial after a check-in, the reader banner on the history screen, the pop banner on the
 * clipboard screen, the reward video, the store's bottom ad; and the gates and the price floor they
 * rest on. The ad SDKs are stand-ins whose ads are a block with the word 广告; which sources run
 * is the online config of the server stand-in. The user installed the app on an earlier day.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        PreferencesUtil.getInstance(MyApp.mInstance).putString("installDate", "2020-01-01");
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().setUserInfo(null);
    }

    // ---------------------------------------------------------------- placements

    @Test
    public void splashShowsWhenTheAppComesBackAfterAMinute() throws Exception {
        // The app starts with consent given (MyApp.onCreate's step on a later run).
        MyApp.mInstance.initAfterAgree();
        ActivityController<ActivityMainTab> main = Robolectric.buildActivity(ActivityMainTab.class, new Intent()).setup();
        waitConfig("gdtKp", "1");

        main.pause().stop();
        AppRun.settle(100);
        awayFor(61000);
        main.restart().resume();
        Activity splash = AppRun.follow(main.get());

        assertTrue(splash instanceof ActivityKpAdM);
        assertEquals("广告\n", AppRun.texts(splash.findViewById(R.id.flAd)));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvSkip).getVisibility());
        assertTrue(PreferencesUtil.getInstance(MyApp.mInstance).getLong("lastKpShowTime") > 0);
        // The splash ends by itself and the user is back where they were.
        later(5000);
        assertTrue(splash.isFinishing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void interstitialShowsAfterCheckIn() throws Exception {
        AppRun.signIn(1, null);
        ActivityCheckInWx checkIn = checkIn(myCoin());
        assertNotNull(waitAdDialog("广告"));
        assertTrue(AppRun.texts(checkIn.getWindow().getDecorView()).contains("我的当前阅币: 110"));
    }

    @Test
    public void readerBannerShowsOnTheHistoryScreen() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        waitConfig("gdtFlowReader", "1");
        later(2000);
        Activity record = openRow(AppRun.openTab(main, 0), "朗读记录");

        assertTrue(record instanceof ActivityReadRecord);
        assertEquals("广告\n", AppRun.texts(record.findViewById(R.id.llAd)));
    }

    @Test
    public void popBannerShowsOnTheClipboardScreen() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        waitConfig("gdtFlow", "1");
        later(7000);
        copy("复制来的一句话。");
        Activity popup = popupFromControl(AppRun.openTab(main, 0));

        assertTrue(popup instanceof ActivityOutPopRead);
        assertEquals("广告\n", AppRun.texts(popup.findViewById(R.id.llAd)));
    }

    @Test
    public void rewardVideoGrantsCoinsOnlyWhenWatchedToTheEnd() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityVideoReward video = videoReward();

        // Closed before its end: no coins, and the screen says why.
        video.findViewById(R.id.btnViewVideo).performClick();
        Dialog ad = waitAdDialog("广告 视频");
        assertNotNull(ad);
        ((AlertDialog) ad).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(3000);
        assertNotNull(messageDialog("做完视频中的任务才能领取阅币"));
        assertEquals(100.0, user.get("coin").getAsDouble(), 0);

        // Watched to the end.
        video.findViewById(R.id.btnViewVideo).performClick();
        assertNotNull(waitAdDialog("广告 视频"));
        later(3000);
        assertTrue(waitFor(() -> ShadowToast.showedToast("恭喜你成功领取20阅币"), 5000));
        assertEquals(120.0, user.get("coin").getAsDouble(), 0);
    }

    @Test
    public void aSecondTapOnTheVideoButtonPlaysOneVideo() throws Exception {
        AppRun.signIn(1, null);
        ActivityVideoReward video = videoReward();

        // Tapped again while the first auction still runs: that auction is given up.
        video.findViewById(R.id.btnViewVideo).performClick();
        AppRun.settle(500);
        video.findViewById(R.id.btnViewVideo).performClick();
        AppRun.settle(500);
        later(10000);
        int shown = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains("广告 视频")) {
                shown++;
            }
        }
        assertEquals(1, shown);
    }

    @Test
    public void storeSearchShowsABottomAd() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        waitConfig("flowGdt", "1");
        Activity store = AppRun.openTab(main, 1);
        store.findViewById(R.id.etSearch).performClick();
        final Activity search = AppRun.follow(store);

        assertTrue(search instanceof ActivitySearchMain);
        assertTrue(waitFor(() -> "广告\n".equals(AppRun.texts(search.findViewById(R.id.llAd))), 5000));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void noInterstitialForMembersOnTheInstallDayOrDuringReview() throws Exception {
        // Installed today.
        PreferencesUtil.getInstance(MyApp.mInstance).putString("installDate",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        AppRun.signIn(1, null);
        checkIn(myCoin());
        assertNoCpAd();
        PreferencesUtil.getInstance(MyApp.mInstance).putString("installDate", "2020-01-01");

        // A member, known to the app once it refreshes the account.
        AccountManager.getInstance().setUserInfo(null);
        AppRun.signIn(1, beforeCheckIn("2099-12-31"));
        ActivityMyCoin coin = myCoin();
        coin.findViewById(R.id.btnRight).performClick();
        assertTrue(AppRun.waitFor(() -> GlobalManager.getInstance().getMemberEndDate() != null, 5000));
        checkIn(coin);
        assertNoCpAd();
        GlobalManager.getInstance().setMemberEndDate(null);

        // The server says the app is in store review.
        try {
            synchronized (AppRun.serverLock()) {
                AppRun.serverData().addProperty("appStatus", 1);
            }
            clearInstance(GlobalManager.class);
            assertTrue(AppRun.waitFor(() -> GlobalManager.getInstance().isAppAudit(), 5000));
            AccountManager.getInstance().setUserInfo(null);
            AppRun.signIn(1, beforeCheckIn(""));
            checkIn(myCoin());
            assertNoCpAd();
        } finally {
            synchronized (AppRun.serverLock()) {
                AppRun.serverData().addProperty("appStatus", 0);
            }
        }
    }

    @Test
    public void adsBelowTheFloorShowNothingAndTheScreenGoesOn() throws Exception {
        // Every stand-in ad bids 3000 and the best video tier is 6000: both below these floors.
        try {
            synchronized (AppRun.serverLock()) {
                AppRun.serverData().getAsJsonObject("onlineConfig").addProperty("lowCpKpPrice", "5000");
                AppRun.serverData().getAsJsonObject("onlineConfig").addProperty("lowReaderVideoPrice", "9000");
            }
            JsonObject user = AppRun.signIn(1, null);
            ActivityMyCoin coin = myCoin();
            waitConfig("lowCpKpPrice", "5000");
            ActivityCheckInWx checkIn = checkIn(coin);
            assertTrue(waitFor(() -> jingJiaLog().contains("CpKpAd CPKP union=-1"), 5000));
            assertNull(adDialog("广告"));
            assertFalse(checkIn.isFinishing());

            ActivityVideoReward video = videoReward(checkIn);
            video.findViewById(R.id.btnViewVideo).performClick();
            assertNotNull(messageDialog("没有获取到广告，请稍候再试"));
            assertNull(adDialog("广告 视频"));
            assertEquals(110.0, user.get("coin").getAsDouble(), 0);
        } finally {
            synchronized (AppRun.serverLock()) {
                AppRun.serverData().getAsJsonObject("onlineConfig").remove("lowCpKpPrice");
                AppRun.serverData().getAsJsonObject("onlineConfig").remove("lowReaderVideoPrice");
            }
        }
    }

    // ---------------------------------------------------------------- support

    private static void clearInstance(Class<?> cls) throws Exception {
        Field f = cls.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Away from the app this long: MyApp's time of going to the background moves back. */
    private static void awayFor(long millis) throws Exception {
        Field f = MyApp.class.getDeclaredField("lastEnterBackgroundTime");
        f.setAccessible(true);
        f.setLong(MyApp.mInstance, f.getLong(MyApp.mInstance) - millis);
    }

    /** Waits until the app has the server's online config (ActivityMainTab fetches it). */
    private static void waitConfig(final String key, final String value) {
        assertTrue("config " + key, AppRun.waitFor(
                () -> value.equals(OnlineConfigManager.getConfigParams(MyApp.mInstance, key)), 5000));
    }

    /** Waits for the condition while the main looper's clock runs on (the auctions poll on it). */
    private static boolean waitFor(final java.util.concurrent.Callable<Boolean> condition, long millis) {
        return AppRun.waitFor(() -> {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        }, millis);
    }

    /** Runs the main looper's clock on, for delayed steps. */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppRun.settle(50);
    }

    private static String jingJiaLog() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JingJia")) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    /** The showing dialog whose views show text (an ad dialog of the stand-ins), or null. */
    private static Dialog adDialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)) {
                return d;
            }
        }
        return null;
    }

    private static Dialog waitAdDialog(final String text) {
        waitFor(() -> adDialog(text) != null, 5000);
        return adDialog(text);
    }

    /** The showing AlertDialog whose message holds text, or null. */
    private static AlertDialog messageDialog(final String text) {
        final AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing()) {
                    CharSequence message = shadowOf((AlertDialog) d).getMessage();
                    if (message != null && message.toString().contains(text)) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
            }
            return false;
        }, 5000);
        return found[0];
    }

    /** No interstitial auction ran and no ad is on screen. */
    private static void assertNoCpAd() {
        later(1000);
        assertFalse(jingJiaLog().contains("CpKpAd"));
        assertNull(adDialog("广告"));
    }

    private static void waitText(final Activity activity, final String text) {
        assertTrue(activity.getClass().getSimpleName() + " shows " + text, AppRun.waitFor(
                () -> AppRun.texts(activity.getWindow().getDecorView()).contains(text), 5000));
    }

    /** The 更多 tab -> 我的阅币. */
    private static ActivityMyCoin myCoin() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        ActivityMore more = (ActivityMore) AppRun.openTab(main, 4);
        waitConfig("gdtCpKp", "1");
        more.findViewById(R.id.llCoin).performClick();
        return (ActivityMyCoin) AppRun.follow(more);
    }

    /** 我的阅币 -> 签到, and checks in. */
    private static ActivityCheckInWx checkIn(ActivityMyCoin coin) {
        coin.findViewById(R.id.llCheckIn).performClick();
        ActivityCheckInWx checkIn = (ActivityCheckInWx) AppRun.follow(coin);
        waitText(checkIn, "已连续签到: 0 天");
        checkIn.findViewById(R.id.btnCheckIn).performClick();
        waitText(checkIn, "我的当前阅币: 110");
        return checkIn;
    }

    /** 我的阅币 -> 看视频领阅币. */
    private static ActivityVideoReward videoReward() {
        ActivityMyCoin coin = myCoin();
        coin.findViewById(R.id.llVideo).performClick();
        ActivityVideoReward video = (ActivityVideoReward) AppRun.follow(coin);
        waitText(video, "每天最多20次");
        return video;
    }

    /** 签到 -> 看视频. */
    private static ActivityVideoReward videoReward(ActivityCheckInWx checkIn) {
        checkIn.findViewById(R.id.btnVideo).performClick();
        ActivityVideoReward video = (ActivityVideoReward) AppRun.follow(checkIn);
        waitText(video, "每天最多20次");
        return video;
    }

    /** The screen that row NAME of the 朗读 tab opens. */
    private static Activity openRow(Activity reader, String name) {
        ListView list = reader.findViewById(R.id.listView);
        AdapterGuangChangList adapter = (AdapterGuangChangList) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((ModelFunction) adapter.getItem(i)).getName())) {
                shadowOf(list).performItemClick(i);
                return AppRun.follow(reader);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void copy(String text) {
        ClipboardManager cm = (ClipboardManager) MyApp.mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** Opens the floating control from the 朗读 tab and taps its 朗读: the clipboard screen. */
    private static Activity popupFromControl(Activity reader) {
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(openRow(reader, "打开悬浮朗读控件"));
        WindowManager wm = (WindowManager) MyApp.mInstance.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ViewGroup control = (ViewGroup) views.get(views.size() - 1);
        for (int i = 0; i < control.getChildCount(); i++) {
            TextView item = (TextView) control.getChildAt(i);
            if ("朗读".equals(item.getText().toString())) {
                item.performClick();
                return AppRun.follow(shadowOf(MyApp.mInstance).getNextStartedActivity());
            }
        }
        throw new AssertionError("no 朗读 on the floating control");
    }

    /**
     * Makes the server's user 1 again as it is before it checks in (100 coins, no check-in), with
     * this member end date: for a test that signs it in more than once.
     */
    private static Consumer<JsonObject> beforeCheckIn(final String memberEndDate) {
        return u -> {
            u.addProperty("memberEndDate", memberEndDate);
            u.addProperty("coin", 100.0);
            u.remove("checkIns");
        };
    }
}
