/*
 * Drives the account screens reached from the main screen's fifth tab through Robolectric and
 * checks two things: what each screen shows, and what the server data exposed by AppRun records. A
 * test signs a user in through AppRun, opens screens by clicking rows and following the started
 * intents, and finds dialogs, list rows and toasts by their text. Requests finish off the main
 * thread, so every check waits by polling while the paused main looper is advanced by the real
 * time that passed. Changes to server data are made inside synchronized blocks on
 * AppRun.serverLock(). The nested Gallery provider lists the JPEGs a test writes, as rows of the
 * media store.
 */
package com.renlavex.wxreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityAboutWx;
import com.renlavex.wxreader.activity.ActivityBuyCoinHistoryList;
import com.renlavex.wxreader.activity.ActivityCancelAccount;
import com.renlavex.wxreader.activity.ActivityCheckInHistoryWx;
import com.renlavex.wxreader.activity.ActivityCheckInRuleWx;
import com.renlavex.wxreader.activity.ActivityCheckInWx;
import com.renlavex.wxreader.activity.ActivityEditMyInfo;
import com.renlavex.wxreader.activity.ActivityInput;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.activity.ActivityManageUserHead;
import com.renlavex.wxreader.activity.ActivityMessage;
import com.renlavex.wxreader.activity.ActivityMessageSystemDetail;
import com.renlavex.wxreader.activity.ActivityMore;
import com.renlavex.wxreader.activity.ActivityMyCoin;
import com.renlavex.wxreader.activity.ActivityMyUserInfo;
import com.renlavex.wxreader.activity.ActivityPVipCenterWx;
import com.renlavex.wxreader.activity.ActivityPlayerHomePage;
import com.renlavex.wxreader.activity.ActivityRechargeHistoryList;
import com.renlavex.wxreader.activity.ActivityReplyMessage;
import com.renlavex.wxreader.activity.ActivitySearchPlayerForBlackList;
import com.renlavex.wxreader.activity.ActivityVideoReward;
import com.renlavex.wxreader.activity.ActivityVideoRewardHistory;
import com.renlavex.wxreader.activity.ActivityVipCenterWx;
import com.renlavex.wxreader.activity.ActivityWeb;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.imageselect.ActivityLocalBigImageList;
import com.renlavex.wxreader.imageselect.ActivityLocalSmallImageList;
import com.renlavex.wxreader.imageselect.ActivityRemoteBigImagePreview;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account, coins, check-in, video reward, histories, profile, VIP centre, update check,
 * messages and image picking, each reached from the 更多 tab. Sign-in is a stand-in that never
 * signs in, so a test signs a user in as a finished sign-in would: a new account on the server
 * stand-in (a copy of its seeded user 1 under an openId of its own, so tests do not share coins or
 * check-ins) whose profile is fetched from the server and put in AccountManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // Runs before each test. AppRun readies the app, and the privacy flag in BusinessUtil is
        // set to true before any screen starts.
        AppRun.prepare();
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // photos is static and would keep rows from the previous test. photoOnDevice registers the
        // Gallery provider only while this list is empty, so clearing it makes each test's first
        // photo register the provider again.
        photos.clear();
        // A fresh process: no screens of earlier tests are open.
        GlobalManager.getInstance().getActivitys().clear();
        // The device's storage is the one the app's folders (ConstantsUtil) were computed from.
        File appDir = new File(ConstantsUtil.APP_DIR);
        // The parent of APP_DIR becomes Robolectric's external storage root, so paths from
        // Environment and paths built from ConstantsUtil point into the same tree. The mkdirs
        // result is ignored.
        ShadowEnvironment.setExternalStorageDirectory(appDir.getParentFile().toPath());
        appDir.mkdirs();
    }

    @After
    public void tearDown() {
        // Both singletons hold values set from server responses during a test, so they are reset
        // here and the next test starts signed out with no membership date.
        AccountManager.getInstance().setUserInfo(null);
        GlobalManager.getInstance().setMemberEndDate(null);
    }

    // ---------------------------------------------------------------- J20 更多

    @Test
    public void newUserSignsInWithQQFromMoreAndKeepsTheAccount() {
        // The tab is opened before the sign-in. The asserts then find the nickname and the
        // sign-out label already on it, so the tab has to follow a sign-in made after it opened. A
        // fresh account from signIn() starts with 0 coins.
        ActivityMore more = moreTab();
        JsonObject user = AppRun.signIn();
        assertEquals(0, user.get("coin").getAsDouble(), 0);
        assertEquals(user.get("nickName").getAsString(), ((TextView) more.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("退出当前帐号", ((TextView) more.findViewById(R.id.tvLogin)).getText().toString());

        // The app starts again: the saved account comes back
        AppRun.resetSingletons();
        // After resetSingletons only what the app saved can restore the account. getUserInfo() is
        // therefore awaited to become non-null before the openIds are compared.
        more = moreTab();
        waitFor("the account comes back", () -> AccountManager.getInstance().getUserInfo() != null);
        assertEquals(user.get("openId").getAsString(), AccountManager.getInstance().getUserInfo().getOpenId());
        waitText(more, user.get("nickName").getAsString());

        // Sign-out is confirmed with the positive button and then reported in a second dialog.
        // After that the user is null, the row reads 登录帐号 again, and the saved openId preference
        // is an empty string.
        click(more, R.id.llLogin);
        press(dialog("你确定要退出当前登录的帐号吗"), DialogInterface.BUTTON_POSITIVE);
        dialog("退出登录成功");
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals("登录帐号", ((TextView) more.findViewById(R.id.tvLogin)).getText().toString());
        assertEquals("", PreferencesUtil.getInstance(MyApp.mInstance).getString("openId"));

        // Signing in again with the same QQ gives the same account
        assertEquals(user.get("id").getAsInt(), AppRun.signIn().get("id").getAsInt());
    }

    @Test
    public void cancelledQQSignInLeavesTheUserSignedOut() {
        // No sign-in happens in this test, so the tab starts and stays signed out.
        ActivityMore more = moreTab();
        click(more, R.id.llLogin);
        // clickOnItem(0) picks the first entry of the sign-in chooser, which starts a screen for a
        // result. That screen is followed and its 取消 text is tapped.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(more).getNextStartedActivityForResult();
        Activity qq = AppRun.follow(request.intent);
        AppRun.clickText(qq.getWindow().getDecorView(), "取消");
        // Robolectric does not route a result back on its own, so the result code and intent the
        // sign-in screen set are delivered to the tab by hand. The tab answers with a toast and no
        // user.
        shadowOf(more).receiveResult(request.intent, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        AppRun.settle(200);
        assertEquals("已取消登录", ShadowToast.getTextOfLatestToast());
        assertNull(AccountManager.getInstance().getUserInfo());
        assertEquals("登录帐号", ((TextView) more.findViewById(R.id.tvLogin)).getText().toString());
    }

    @Test
    public void phoneBoundInProfileMeetsTheRealNameRuleAndSignsIn() throws Exception {
        // With checkNBPhone set to "1" in the online config, reading aloud requires a bound phone.
        // The write happens under the server lock, before anything is fetched.
        synchronized (AppRun.serverLock()) {
            AppRun.serverData().getAsJsonObject("onlineConfig").addProperty("checkNBPhone", "1");
        }
        JsonObject user = AppRun.signIn();
        ActivityMore more = moreTab();
        // The tab fetches the online config asynchronously. The test waits until
        // OnlineConfigManager returns the new value, so the refusal below is caused by the rule
        // and not by a stale config.
        waitFor("the online config", () -> "1".equals(OnlineConfigManager.getConfigParams(more, "checkNBPhone")));
        // The text input screen is started directly. Without a bound phone, its right button is
        // refused with a toast.
        Activity input = AppRun.start(ActivityInput.class, new Intent());
        ((EditText) input.findViewById(R.id.etText)).setText("实名以后才能朗读。");
        click(input, R.id.btnRight);
        assertEquals("根据政策要求登录后绑定手机号进行实名认证才能朗读", ShadowToast.getTextOfLatestToast());

        click(more, R.id.llUserInfo);
        ActivityMyUserInfo profile = (ActivityMyUserInfo) AppRun.follow(more);
        waitText(profile, user.get("nickName").getAsString());
        click(profile, R.id.btnBindPhone);
        Activity page = AppRun.follow(profile);
        AppRun.clickText(page.getWindow().getDecorView(), "本机号码一键登录");
        // The wait ends when the stored phone has 11 characters. By then the one-tap page has
        // finished, and the number matches the one the server keeps for this account.
        waitFor("the phone is bound", () -> AccountManager.getInstance().getUserInfo().getPhoneNum().length() == 11);
        assertTrue(page.isFinishing());
        String phone = AccountManager.getInstance().getUserInfo().getPhoneNum();
        assertEquals(phone, user.get("phoneNum").getAsString());

        // The same button now succeeds, and the entered text becomes the newest reading history
        // record, at index 0.
        click(input, R.id.btnRight);
        assertEquals("实名以后才能朗读。", ReadRecordDao.getInstance().getHistoryRecords().get(0).getShortContent());

        // Signed out, the phone number signs in to the same account
        AccountManager.getInstance().setUserInfo(null);
        // With the user cleared, clickOnItem(1) picks the second sign-in entry, the phone page.
        // The one-tap button there signs in to the account created at the start, as the matching
        // id shows.
        click(more, R.id.llLogin);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AppRun.clickText(AppRun.follow(more).getWindow().getDecorView(), "本机号码一键登录");
        waitFor("signed in", () -> AccountManager.getInstance().getUserInfo() != null);
        assertEquals(user.get("id").getAsInt(), AccountManager.getInstance().getUserInfo().getId());
    }

    @Test
    public void signedOutRowsAskForSignIn() {
        ActivityMore more = moreTab();
        // While signed out, the sign-in row and each of the coin, profile and message rows open a
        // dialog titled 请先登录. Each dialog is dismissed so the next check reads a new one.
        click(more, R.id.llLogin);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("请先登录", shadowOf(prompt).getTitle().toString());
        prompt.dismiss();

        for (int row : new int[]{R.id.llCoin, R.id.llUserInfo, R.id.llMessage}) {
            click(more, row);
            assertEquals("请先登录", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
            ShadowAlertDialog.getLatestDialog().dismiss();
        }
        // The cancel-account row behaves differently: it shows a message dialog, starts no screen,
        // and the account stays unbound.
        click(more, R.id.llCancelAccount);
        dialog("你还没有登录");
        assertNull(shadowOf(more).getNextStartedActivity());
        assertFalse(BusinessUtil.isBindAccount());
    }

    @Test
    public void moreTabTogglesNightModeAndShares() {
        ActivityMore more = moreTab();
        TextView tvNightMode = more.findViewById(R.id.tvNightMode);
        // Each click flips the night flag in BusinessUtil and the row label, so two clicks return
        // to day mode and the label 夜间模式.
        click(more, R.id.llNightMode);
        assertTrue(BusinessUtil.isNightMode());
        assertEquals("白天模式", tvNightMode.getText().toString());
        click(more, R.id.llNightMode);
        assertFalse(BusinessUtil.isNightMode());
        assertEquals("夜间模式", tvNightMode.getText().toString());

        // Sharing starts a chooser, and the ACTION_SEND intent is carried in its EXTRA_INTENT. The
        // shared text must hold the app's package as a pkgname parameter.
        click(more, R.id.llShare);
        Intent chooser = shadowOf(more).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("pkgname=com.renlavex.wxreader"));
    }

    // ---------------------------------------------------------------- J21 注销

    @Test
    public void cancellingTheAccountSignsOutAndTellsTheDays() throws Exception {
        // signIn(1, null) signs in from seeded user 1. The tests below rely on its 100 coins and
        // on its phone shown masked as 138****0001.
        JsonObject user = AppRun.signIn(1, null);
        ActivityMore more = moreTab();
        click(more, R.id.llCancelAccount);
        ActivityCancelAccount cancel = (ActivityCancelAccount) AppRun.follow(more);
        waitText(cancel, "15天内再次登录该帐号");

        // After the apply is confirmed, the server's answer names the 15-day period. The screen
        // then finishes with RESULT_OK and the app is signed out.
        click(cancel, R.id.btnApply);
        press(dialog("你确认要申请注销当前登录帐号吗"), DialogInterface.BUTTON_POSITIVE);
        dialog("账户将在15天后注销");

        assertTrue(cancel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
        assertNull(AccountManager.getInstance().getUserInfo());
        // user is the server's own object for this account, so the key the server added on
        // cancelling is visible here without a new fetch.
        assertTrue(user.has("cancelApplyTime"));
    }

    // ---------------------------------------------------------------- J22 我的阅币

    @Test
    public void myCoinsShowsAndRefreshesTheBalance() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        final ActivityMyCoin coin = myCoin();
        waitText(coin, "我的阅币: 100");
        // The purchased-books row turns visible once the coin screen has loaded, so later steps do
        // not race its first request.
        waitFor("purchased books row", () -> coin.findViewById(R.id.llBooks).getVisibility() == View.VISIBLE);

        // Changing the server object under the lock changes what the next request returns. Refresh
        // then fetches 130.5, and the label shows it as 130.5, not rounded.
        synchronized (AppRun.serverLock()) {
            user.addProperty("coin", 130.5);
        }
        click(coin, R.id.btnRight);
        waitFor("toast 刷新成功", () -> ShadowToast.showedToast("刷新成功"));
        waitText(coin, "我的阅币: 130.5");
    }

    @Test
    public void buyingCoinsAnswersUnpaid() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMyCoin coin = myCoin();
        // The buy row shows the current balance in a confirmation. Confirming opens a web screen
        // whose loaded URL starts with the reader site's buyCoin page.
        click(coin, R.id.llBuyCoin);
        press(dialog("当前阅币: 100"), DialogInterface.BUTTON_POSITIVE);
        ActivityWeb web = (ActivityWeb) AppRun.follow(coin);
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(ConstantsUtil.URL_BASE_READER + "/pages/buyCoin.html"));
        // fetch loads that page over HTTP, outside the WebView, and its body must say payment is
        // unavailable.
        assertTrue(fetch(url).contains("支付服务暂不可用"));

        // The pay page is closed and the coin screen is started again. The wait ends when
        // GlobalManager's jump-to-pay flag is false again, and after settling, both the app and
        // the server still hold 100 coins.
        web.finish();
        AppRun.start(ActivityMyCoin.class, new Intent());
        waitFor("coins fetched again after the pay page", () -> !GlobalManager.getInstance().isJumpToPay());
        AppRun.settle(300);
        assertEquals(100.0, Double.parseDouble(AccountManager.getInstance().getUserInfo().getCoinStr()), 0);
        assertEquals(100.0, user.get("coin").getAsDouble(), 0);
    }

    // ---------------------------------------------------------------- J23 我的资料

    @Test
    public void profileShowsTheAccountAndChangesSex() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMore more = moreTab();
        click(more, R.id.llUserInfo);
        ActivityMyUserInfo profile = (ActivityMyUserInfo) AppRun.follow(more);
        // The masked phone marks the end of loading. After that, the whole screen's text must
        // include the nickname, the sign-in type and the sex.
        waitText(profile, "138****0001");
        String shown = AppRun.texts(profile.getWindow().getDecorView());
        assertTrue(shown, shown.contains("读书人") && shown.contains("QQ登录") && shown.contains("男"));

        // The sex chooser is a plain Dialog, and tv2 is its second option. Its confirmation goes
        // ahead through BUTTON_NEGATIVE, so in this dialog the negative button is the accepting
        // one.
        click(profile, R.id.llSex);
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.findViewById(R.id.tv2).performClick();
        press(dialog("你确定要将性别修改为 女"), DialogInterface.BUTTON_NEGATIVE);
        waitFor("toast 修改成功", () -> ShadowToast.showedToast("修改成功"));

        // The label, the app's user and the server all agree, with the value 1 paired with the
        // label 女.
        assertEquals("女", ((TextView) profile.findViewById(R.id.tvSex)).getText().toString());
        assertEquals(1, AccountManager.getInstance().getUserInfo().getSex());
        assertEquals(1, user.get("sex").getAsInt());
    }

    @Test
    public void profileEditorSavesNickName() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMore more = moreTab();
        click(more, R.id.llUserInfo);
        ActivityMyUserInfo profile = (ActivityMyUserInfo) AppRun.follow(more);
        waitText(profile, "138****0001");

        click(profile, R.id.btnRight);
        // The request is peeked, not consumed, so AppRun.follow can still open the editor from it.
        // It is kept so that the editor's result can be delivered back against the same intent.
        Intent request = shadowOf(profile).peekNextStartedActivityForResult().intent;
        ActivityEditMyInfo edit = (ActivityEditMyInfo) AppRun.follow(profile);
        ((EditText) edit.findViewById(R.id.etNickName)).setText("夜读人");
        click(edit, R.id.btnRight);
        waitFor("editor closes", edit::isFinishing);
        // The result is delivered by hand once the editor finishes. The label, the local user and
        // the server object must then all carry the new nickname.
        shadowOf(profile).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals("夜读人", ((TextView) profile.findViewById(R.id.tvNickName)).getText().toString());
        assertEquals("夜读人", AccountManager.getInstance().getUserInfo().getNickName());
        assertEquals("夜读人", user.get("nickName").getAsString());
    }

    // ---------------------------------------------------------------- J24 签到

    @Test
    public void checkInRaisesCoinsOnceADay() throws Exception {
        // signIn() with no arguments gives a new account with 0 coins and no check-ins, so the
        // streak starts at 0 and one check-in takes the balance from 0 to 10.
        JsonObject user = AppRun.signIn();
        ActivityMyCoin coin = myCoin();
        click(coin, R.id.llCheckIn);
        final ActivityCheckInWx checkIn = (ActivityCheckInWx) AppRun.follow(coin);
        waitText(checkIn, "已连续签到: 0 天");

        click(checkIn, R.id.btnCheckIn);
        // After checking in, the screen swaps the button for the status text. The balance reads 10
        // on the server object and as the string "10" in the app.
        waitText(checkIn, "我的当前阅币: 10");
        assertEquals(10.0, user.get("coin").getAsDouble(), 0);
        assertEquals("10", AccountManager.getInstance().getUserInfo().getCoinStr());
        assertEquals(View.VISIBLE, checkIn.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, checkIn.findViewById(R.id.btnCheckIn).getVisibility());

        // Opened again the same day: checked, and no button to check in with.
        checkIn.finish();
        // Opening the screen again the same day shows a streak of 1. The status is shown and the
        // button stays gone, so a second check-in cannot be started from here.
        click(coin, R.id.llCheckIn);
        final ActivityCheckInWx again = (ActivityCheckInWx) AppRun.follow(coin);
        waitText(again, "已连续签到: 1 天");
        assertEquals(View.VISIBLE, again.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.btnCheckIn).getVisibility());

        // History and rule screens open from the check-in screen. The history list holds exactly
        // this one check-in, and the rule screen states the once-a-day rule.
        click(again, R.id.btnHistory);
        final Activity history = AppRun.follow(again);
        assertTrue(history instanceof ActivityCheckInHistoryWx);
        waitFor("one check-in listed", () -> listCount(history) == 1);
        click(again, R.id.btnRule);
        Activity rule = AppRun.follow(again);
        assertTrue(rule instanceof ActivityCheckInRuleWx);
        waitText(rule, "每天可以签到一次");
    }

    @Test
    public void secondCheckInTheSameDayIsRefused() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMyCoin coin = myCoin();
        click(coin, R.id.llCheckIn);
        ActivityCheckInWx checkIn = (ActivityCheckInWx) AppRun.follow(coin);
        waitText(checkIn, "已连续签到: 0 天");
        // Meanwhile checked in on another phone.
        synchronized (AppRun.serverLock()) {
            // The record is written after the screen loaded, so the button is still offered but
            // the server refuses. Its date uses yyyy-MM-dd in the default time zone, the same way
            // the screen's day is formed here.
            JsonObject record = new JsonObject();
            record.addProperty("id", 1);
            record.addProperty("date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
            record.addProperty("coin", 10);
            record.addProperty("days", 1);
            record.addProperty("time", System.currentTimeMillis());
            JsonArray checkIns = new JsonArray();
            checkIns.add(record);
            user.add("checkIns", checkIns);
        }

        click(checkIn, R.id.btnCheckIn);
        dialog("今天已经签到过了");
        // The refused check-in leaves 100 coins on both sides.
        assertEquals(100.0, user.get("coin").getAsDouble(), 0);
        assertEquals("100", AccountManager.getInstance().getUserInfo().getCoinStr());
    }

    // ---------------------------------------------------------------- J25 看视频领阅币

    @Test
    public void watchedVideoRaisesCoins() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMyCoin coin = myCoin();
        click(coin, R.id.llVideo);
        final ActivityVideoReward video = (ActivityVideoReward) AppRun.follow(coin);
        waitText(video, "每天最多20次");

        // The reward arrives only after the video plays, so this wait allows 20000 ms instead of
        // the usual 5000. One reward of 20 takes 100 to 120, and the count left drops from 20 to
        // 19.
        click(video, R.id.btnViewVideo);
        waitFor("toast 恭喜你成功领取20阅币", () -> ShadowToast.showedToast("恭喜你成功领取20阅币"), 20000);
        waitText(video, "今天还可以领取19次");
        assertEquals(120.0, user.get("coin").getAsDouble(), 0);
        assertEquals("120", AccountManager.getInstance().getUserInfo().getCoinStr());

        click(video, R.id.btnHistory);
        Activity history = AppRun.follow(video);
        assertTrue(history instanceof ActivityVideoRewardHistory);
        waitFor("two rewards listed", () -> listCount(history) == 2);
    }

    @Test
    public void videoRewardStopsAtTheDailyLimit() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        // Twenty rewards dated today reach the daily maximum of 20 the screen states. The next
        // view is refused with both a dialog and the screen text, and the coins stay at 100.
        synchronized (AppRun.serverLock()) {
            JsonArray rewards = new JsonArray();
            String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
            for (int i = 0; i < 20; i++) {
                JsonObject r = new JsonObject();
                r.addProperty("date", today);
                r.addProperty("coin", 20);
                r.addProperty("time", System.currentTimeMillis());
                rewards.add(r);
            }
            user.add("videoRewards", rewards);
        }
        ActivityMyCoin coin = myCoin();
        click(coin, R.id.llVideo);
        ActivityVideoReward video = (ActivityVideoReward) AppRun.follow(coin);
        click(video, R.id.btnViewVideo);
        dialog("今天的视频奖励已经领完了");
        waitText(video, "今天的视频奖励已经领完了");
        assertEquals(100.0, user.get("coin").getAsDouble(), 0);
    }

    // ---------------------------------------------------------------- J26 购买记录

    @Test
    public void purchaseHistoriesListTheAccountsOrders() throws Exception {
        AppRun.signIn(1, null);
        ActivityMyCoin coin = myCoin();
        click(coin, R.id.llBuyCoinHistory);
        final Activity coins = AppRun.follow(coin);
        assertTrue(coins instanceof ActivityBuyCoinHistoryList);
        // Seeded user 1 has one coin order, so its coin purchase list shows one row.
        waitFor("one coin order", () -> listCount(coins) == 1);

        // The membership orders, from the purchase page of each membership in the 会员中心.
        ActivityMore more = moreTab();
        // Each membership's purchase page opens its own order list through btnRight. The page from
        // tvBuyYVip lists one order, while the page from tvBuyPVip lists none and shows its empty
        // message.
        click(more, R.id.llVip);
        ActivityVipCenterWx centre = (ActivityVipCenterWx) AppRun.follow(more);
        click(centre, R.id.tvBuyYVip);
        ActivityPVipCenterWx reading = (ActivityPVipCenterWx) AppRun.follow(centre);
        click(reading, R.id.btnRight);
        final Activity readingOrders = AppRun.follow(reading);
        assertTrue(readingOrders instanceof ActivityRechargeHistoryList);
        waitFor("one 读书会员 order", () -> listCount(readingOrders) == 1);

        click(centre, R.id.tvBuyPVip);
        ActivityPVipCenterWx privilege = (ActivityPVipCenterWx) AppRun.follow(centre);
        click(privilege, R.id.btnRight);
        Activity privilegeOrders = AppRun.follow(privilege);
        waitText(privilegeOrders, "没有购买记录");
        assertEquals(0, listCount(privilegeOrders));
    }

    // ---------------------------------------------------------------- J27 关于, J6 更新

    @Test
    public void aboutChecksForUpdateManually() {
        ActivityMore more = moreTab();
        click(more, R.id.llAbout);
        ActivityAboutWx about = (ActivityAboutWx) AppRun.follow(more);
        // The about screen shows version 2.9.11. While the server offers the same version, a
        // manual check only reports in a toast that there is nothing new.
        waitText(about, "当前版本:2.9.11");
        clickRow(about, "检查更新");
        waitFor("toast 没发现新版本", () -> ShadowToast.showedToast("没发现新版本"));

        // offerUpdate raises the server's version, and finally restores it, so a failing assert
        // does not leave later tests seeing an update. The cancel button closes the update dialog.
        offerUpdate();
        try {
            clickRow(about, "检查更新");
            Dialog update = waitDialog("最新版本:2.9.12");
            update.findViewById(R.id.umeng_update_id_cancel).performClick();
            assertFalse(update.isShowing());
        } finally {
            withdrawUpdate();
        }
    }

    @Test
    public void mainTabOffersAnUpdateAndInstallsTheDownload() throws Exception {
        // A fresh process: the download manager listens to this run's application.
        com.renlavex.wxreader.downloadapp.DownloadApkManager.instance = null;
        // The update is withdrawn as soon as its dialog shows. The rest of the test reads only
        // that dialog and the download it starts.
        offerUpdate();
        ActivityMainTab main;
        Dialog update;
        try {
            main = AppRun.start(ActivityMainTab.class, new Intent());
            update = waitDialog("最新版本:2.9.12");
        } finally {
            withdrawUpdate();
        }
        String text = ((TextView) update.findViewById(R.id.umeng_update_content)).getText().toString();
        assertTrue(text, text.contains("修复了一些问题"));

        // Installing from this app was allowed before.
        shadowOf(MyApp.mInstance.getPackageManager()).setCanRequestPackageInstalls(true);
        // With package installs allowed, OK queues exactly one DownloadManager request for the
        // server's apk URL and shows a toast.
        update.findViewById(R.id.umeng_update_id_ok).performClick();
        assertTrue(ShadowToast.showedToast("已加入下载"));
        DownloadManager dm = (DownloadManager) MyApp.mInstance.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The request id is never handed to the test, so ids are tried from 0 upward until a
        // request is found. With one request queued, the loop stops at it.
        long id = 0;
        while (shadowOf(dm).getRequest(id) == null) {
            id++;
        }
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        assertEquals(ConstantsUtil.URL_BASE + "/media/apk/wxreader.apk", shadowOf(request).getUri().toString());

        // The system finishes the download: the file is there and it says so.
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination is given two bytes so the file exists. A completion broadcast carrying
        // the request id then makes the app start an ACTION_VIEW of the package-archive type, read
        // from the application's started activities.
        apk.getParentFile().mkdirs();
        java.nio.file.Files.write(apk.toPath(), new byte[]{'P', 'K'});
        MyApp.mInstance.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppRun.settle(100);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // ---------------------------------------------------------------- J28 会员中心

    @Test
    public void vipCentreShowsTheDatesAndBuyingAnswersUnpaid() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMore more = moreTab();
        click(more, R.id.llVip);
        final ActivityVipCenterWx centre = (ActivityVipCenterWx) AppRun.follow(more);
        // Without expiry dates, the reading membership shows as not opened.
        waitText(centre, "未开通读书会员");

        // Dates written to the server object appear after refresh, each label being 到期日期: followed
        // by its date. The listening membership, with no date, still reads as not opened.
        synchronized (AppRun.serverLock()) {
            user.addProperty("yVipExpireDate", "2099-12-31");
            user.addProperty("memberEndDate", "2099-06-30");
        }
        click(centre, R.id.btnRight);
        waitFor("toast 刷新成功", () -> ShadowToast.showedToast("刷新成功"));
        assertEquals("到期日期:2099-12-31", ((TextView) centre.findViewById(R.id.tvYVipEnd)).getText().toString());
        assertEquals("到期日期:2099-06-30", ((TextView) centre.findViewById(R.id.tvPVipEnd)).getText().toString());
        assertEquals("未开通听书会员", ((TextView) centre.findViewById(R.id.tvTVipEnd)).getText().toString());

        // Buying the listening membership ends in the unavailable-payment dialog, and its expiry
        // on the server stays an empty string.
        click(centre, R.id.tvBuyTVip);
        ActivityPVipCenterWx buy = (ActivityPVipCenterWx) AppRun.follow(centre);
        waitText(buy, "未开通听书会员");
        click(buy, R.id.tvBuy);
        dialog("支付服务暂不可用");
        assertEquals("", user.get("tVipExpireDate").getAsString());
    }

    // ---------------------------------------------------------------- J29 管理头像

    @Test
    public void headsAreSetAndDeleted() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        String first = ConstantsUtil.URL_BASE + "/media/cover/head-a.png";
        String second = ConstantsUtil.URL_BASE + "/media/cover/head-b.png";
        // Two heads go onto the server, with the first as current. The local user gets the same
        // URL before the profile opens, so the app and the server agree at the start.
        synchronized (AppRun.serverLock()) {
            JsonArray heads = new JsonArray();
            heads.add(head(1, first));
            heads.add(head(2, second));
            user.add("heads", heads);
            user.addProperty("headerUrl", first);
        }
        AccountManager.getInstance().getUserInfo().setHeaderUrl(first);
        ActivityMyUserInfo profile = profile();
        click(profile, R.id.llHead);
        final ActivityManageUserHead heads = (ActivityManageUserHead) AppRun.follow(profile);
        final android.widget.GridView grid = heads.findViewById(R.id.gridView);
        waitFor("two heads", () -> grid.getAdapter().getCount() == 2);

        // Position 1 is the second head. Choosing tvSet from its menu and confirming makes it the
        // header URL in the app and on the server.
        grid.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSet).performClick();
        press(dialog("是否要将此头像设置为您的正式头像"), DialogInterface.BUTTON_POSITIVE);
        waitFor("toast 设置成功", () -> ShadowToast.showedToast("设置成功"));
        assertEquals(second, AccountManager.getInstance().getUserInfo().getHeaderUrl());
        assertEquals(second, user.get("headerUrl").getAsString());

        // Position 0, the first head, is then deleted. The grid's adapter and the server's heads
        // array each drop to one entry.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDel).performClick();
        press(dialog("你确认要删除这张头像吗"), DialogInterface.BUTTON_POSITIVE);
        waitFor("toast 删除成功", () -> ShadowToast.showedToast("删除成功"));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, user.getAsJsonArray("heads").size());
    }

    // ---------------------------------------------------------------- J30 消息

    @Test
    public void replyToAMessageAndSeeTheSender() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        // messageFrom2 adds a message from user 2 to this account. The row holding its text is
        // awaited among the laid-out rows of the list.
        messageFrom2(user, "你的书评写得真好。");
        ActivityMessage messages = messages();
        View row = waitRow(messages, "你的书评写得真好");
        row.findViewById(R.id.tvReply).performClick();
        ActivityReplyMessage reply = (ActivityReplyMessage) AppRun.follow(messages);
        ((EditText) reply.findViewById(R.id.etContent)).setText("谢谢你！");
        click(reply, R.id.btnRight);
        waitFor("toast 回复成功", () -> ShadowToast.showedToast("回复成功"));
        assertTrue(reply.isFinishing());
        // The reply is the newest entry in the server's messages array. It holds the typed text
        // and is addressed to user 2, the sender of the first message.
        JsonObject answer = last(AppRun.serverData().getAsJsonArray("messages"));
        assertEquals("谢谢你！", answer.get("content").getAsString());
        assertEquals(2, answer.get("toUserId").getAsInt());

        // The sender's head in the same row opens user 2's home page, which shows that user's
        // name.
        row.findViewById(R.id.ivHead).performClick();
        ActivityPlayerHomePage player = (ActivityPlayerHomePage) AppRun.follow(messages);
        waitText(player, "听书人");
    }

    @Test
    public void systemMessageOpensItsDetailAndLink() throws Exception {
        AppRun.signIn(1, null);
        ActivityMessage messages = messages();
        // tvSystem switches the list to system messages. Tapping the content of the row with the
        // activity text opens its detail screen.
        click(messages, R.id.tvSystem);
        View row = waitRow(messages, "读书月活动");
        TextView content = row.findViewById(R.id.tvContent);
        content.performClick();
        ActivityMessageSystemDetail detail = (ActivityMessageSystemDetail) AppRun.follow(messages);
        waitText(detail, "如何养成读书的习惯");

        TextView detailContent = detail.findViewById(R.id.tvContent);
        // In the detail screen, a tap on the body must not start another detail screen. The check
        // passes when nothing was started, or when what was started is some other screen.
        detailContent.performClick();
        Intent again = shadowOf(detail).peekNextStartedActivity();
        assertFalse(again != null && ActivityMessageSystemDetail.class.getName().equals(again.getComponent().getClassName()));
        // The body carries exactly one ClickableSpan, and calling its onClick opens a web screen
        // on the article2 page.
        ClickableSpan[] links = ((Spanned) detailContent.getText()).getSpans(0, detailContent.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(detailContent);
        ActivityWeb web = (ActivityWeb) AppRun.follow(detail);
        assertEquals(ConstantsUtil.URL_BASE_READER + "/pages/article2.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void recycledLinkRowOfAPlainSystemMessageOpensNothing() throws Exception {
        AppRun.signIn(1, null);
        ActivityMessage messages = messages();
        click(messages, R.id.tvSystem);
        View row = waitRow(messages, "读书月活动");
        AbsListView list = messages.findViewById(R.id.listView);
        // getView is asked for position 1 with the first row's view as convertView, so the adapter
        // reuses a row built for a linked message to show a plain one.
        list.getAdapter().getView(1, row, list);
        assertTrue(AppRun.texts(row).contains("欢迎使用朗读助手"));
        row.findViewById(R.id.tvContent).performClick();
        // After reuse, the row shows the welcome text, and a tap on its content must start no
        // detail screen. String.valueOf turns a null intent into "null".
        assertFalse(String.valueOf(shadowOf(messages).getNextStartedActivity()).contains("ActivityMessageSystemDetail"));
    }

    @Test
    public void playerFoundFromMessagesGoesOnTheBlacklist() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        ActivityMessage messages = messages();
        // btnRight on the messages screen opens the player search. Searching the name lists user
        // 2.
        click(messages, R.id.btnRight);
        ActivitySearchPlayerForBlackList search = (ActivitySearchPlayerForBlackList) AppRun.follow(messages);
        ((EditText) search.findViewById(R.id.etKeyword)).setText("听书人");
        click(search, R.id.btnSearch);
        View row = waitRow(search, "听书人");
        // btnVite on the found row puts the player on the blacklist once the dialog is confirmed.
        // The wait ends when the server object's blackList array holds the number 2.
        row.findViewById(R.id.btnVite).performClick();
        press(dialog("加入黑名单后将不再看到TA的动态和回复"), DialogInterface.BUTTON_POSITIVE);
        waitFor("on the server's blacklist", () -> user.has("blackList")
                && user.getAsJsonArray("blackList").contains(new com.google.gson.JsonPrimitive(2)));
    }

    // ---------------------------------------------------------------- J31, J32 图片

    @Test
    public void pickedImageBecomesTheHead() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        // Only the first photo's path is checked later. The second one exists so that choosing it
        // can hit the one-photo limit.
        File photo = photoOnDevice("IMG_0001.jpg");
        photoOnDevice("IMG_0002.jpg");
        ActivityMyUserInfo profile = profile();
        click(profile, R.id.btnRight);
        ActivityEditMyInfo edit = (ActivityEditMyInfo) AppRun.follow(profile);
        click(edit, R.id.llHead);
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        final ActivityLocalSmallImageList picker = (ActivityLocalSmallImageList) AppRun.follow(edit);
        final android.widget.GridView grid = picker.findViewById(R.id.gridView);
        // 拍照, 查看图库 and the two photos.
        waitFor("photos listed", () -> grid.getAdapter().getCount() == 4);

        // Choosing the photo at position 3 after the one at position 2 is refused with a toast.
        // The button stays at 1 of 1.
        grid.performItemClick(null, 2, 2);
        grid.performItemClick(null, 3, 3);
        assertTrue(ShadowToast.showedToast("最多只能选择1张"));
        assertEquals("完成(1/1)", ((TextView) picker.findViewById(R.id.btnRight)).getText().toString());
        click(picker, R.id.btnRight);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        // The result carries the chosen paths as a serializable List, and its first entry is the
        // first photo's path.
        assertEquals(photo.getPath(), ((List<?>) result.getSerializableExtra(ActivityLocalSmallImageList.SELECTED_IMAGES)).get(0));

        // The result is delivered to the editor by hand with RESULT_OK, and the editor uploads the
        // photo. The server's new header URL sits under the reader site's upload path, the app
        // keeps the same URL, and downloading it yields at least one byte.
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, result);
        waitFor("toast 头像已更换", () -> ShadowToast.showedToast("头像已更换"));
        String head = user.get("headerUrl").getAsString();
        assertTrue(head, head.startsWith(ConstantsUtil.URL_BASE_READER + "/media/upload/"));
        assertEquals(head, AccountManager.getInstance().getUserInfo().getHeaderUrl());
        assertTrue(fetchBytes(head).length > 0);
    }

    @Test
    public void selectedImagesArePreviewedLarge() throws Exception {
        AppRun.signIn(1, null);
        photoOnDevice("IMG_0003.jpg");
        ActivityMyUserInfo profile = profile();
        click(profile, R.id.btnRight);
        ActivityEditMyInfo edit = (ActivityEditMyInfo) AppRun.follow(profile);
        click(edit, R.id.llHead);
        final ActivityLocalSmallImageList picker = (ActivityLocalSmallImageList) AppRun.follow(edit);
        final android.widget.GridView grid = picker.findViewById(R.id.gridView);
        // Preview with nothing chosen only shows a toast. With one photo on the device, the grid
        // has 3 entries, two fixed ones followed by the photo.
        click(picker, R.id.tvPreView);
        assertTrue(ShadowToast.showedToast("您还没选择照片"));
        waitFor("photo listed", () -> grid.getAdapter().getCount() == 3);

        // Once the photo at position 2 is chosen, preview opens the large image list titled 1/1,
        // and its right button closes it.
        grid.performItemClick(null, 2, 2);
        click(picker, R.id.tvPreView);
        ActivityLocalBigImageList preview = (ActivityLocalBigImageList) AppRun.follow(picker);
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.tvTitle)).getText().toString());
        click(preview, R.id.btnRight);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void playersHeadIsShownLarge() throws Exception {
        JsonObject user = AppRun.signIn(1, null);
        messageFrom2(user, "听你读书很舒服。");
        String url = ConstantsUtil.URL_BASE + "/media/cover/head-of-2.png";
        // User 2 gets a header URL for this test only. The finally block sets it back to an empty
        // string for later tests.
        synchronized (AppRun.serverLock()) {
            findUser(2).addProperty("headerUrl", url);
        }
        try {
            ActivityMessage messages = messages();
            waitRow(messages, "听你读书很舒服").findViewById(R.id.ivHead).performClick();
            ActivityPlayerHomePage player = (ActivityPlayerHomePage) AppRun.follow(messages);
            waitText(player, "听书人");
            click(player, R.id.ivHeader);
            ActivityRemoteBigImagePreview preview = (ActivityRemoteBigImagePreview) AppRun.follow(player);
            assertEquals("1/1\n退出", ((TextView) preview.findViewById(R.id.tvExit)).getText().toString());
            // The large image is cached in IMAGE_CACHE_DIR as big_ followed by the URL's hashCode
            // in hex and .jpg. For example, hashCode 255 gives big_ff.jpg, and -1 gives
            // big_ffffffff.jpg. The wait ends when that file has content.
            final File cached = new File(ConstantsUtil.IMAGE_CACHE_DIR + "big_" + Integer.toHexString(url.hashCode()) + ".jpg");
            waitFor("large image downloaded", () -> cached.length() > 0);
            click(preview, R.id.tvExit);
            assertTrue(preview.isFinishing());
        } finally {
            synchronized (AppRun.serverLock()) {
                findUser(2).addProperty("headerUrl", "");
            }
        }
    }

    // ---------------------------------------------------------------- support

    private static ActivityMore moreTab() {
        // Each call starts a new main screen and opens tab index 4, counting from 0, which is the
        // fifth tab.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        return (ActivityMore) AppRun.openTab(main, 4);
    }

    private static ActivityMyCoin myCoin() {
        // Opens the coin screen through the tab's coin row. It only leads there when a user is
        // signed in; otherwise the row shows a sign-in dialog.
        ActivityMore more = moreTab();
        click(more, R.id.llCoin);
        return (ActivityMyCoin) AppRun.follow(more);
    }

    private static ActivityMyUserInfo profile() {
        // Waits for seeded user 1's masked phone, so it suits only tests signed in with signIn(1,
        // null).
        ActivityMore more = moreTab();
        click(more, R.id.llUserInfo);
        ActivityMyUserInfo profile = (ActivityMyUserInfo) AppRun.follow(more);
        waitText(profile, "138****0001");
        return profile;
    }

    private static ActivityMessage messages() {
        // Opens the message list through the tab's message row, which needs a signed-in user.
        ActivityMore more = moreTab();
        click(more, R.id.llMessage);
        return (ActivityMessage) AppRun.follow(more);
    }

    private static void click(Activity activity, int id) {
        // performClick runs the listener at once, and AppRun.settle(50) then gives the app time
        // before the next step.
        activity.findViewById(id).performClick();
        AppRun.settle(50);
    }

    private static void waitFor(String what, Callable<Boolean> condition) {
        // Uses a 5000 ms limit, enough for requests and posted steps in these tests. The video
        // reward passes its own longer limit.
        waitFor(what, condition, 5000);
    }

    /**
     * Waits until the condition holds, letting the main looper's clock run along with real time
     * (Robolectric's paused clock would otherwise hold back every delayed step of the app).
     */
    private static void waitFor(String what, Callable<Boolean> condition, long millis) {
        // On timeout, the error names the wait and adds the latest toast and the text of every
        // shown dialog, marking closed ones, so a failure shows what the app displayed instead.
        if (!clockRunsUntil(condition, millis)) {
            StringBuilder seen = new StringBuilder(what).append("; latest toast: ").append(ShadowToast.getTextOfLatestToast());
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                seen.append(" [").append(d.isShowing() ? "" : "closed: ").append(AppRun.texts(d.getWindow().getDecorView()).replace('\n', ' ')).append(']');
            }
            throw new AssertionError(seen.toString());
        }
    }

    /**
     * Each round calls AppRun.settle(20) and then moves the main looper on by the real
     * milliseconds since the last round. For example, a round that took 35 ms runs looper tasks
     * due within the next 35 ms. It returns false once wall time passes the deadline, and an
     * exception from the condition is rethrown wrapped in a RuntimeException.
     */
    private static boolean clockRunsUntil(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                AppRun.settle(20);
                long now = System.currentTimeMillis();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                last = now;
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void waitText(final Activity activity, final String text) {
        // Matches the text anywhere in the screen's views, as gathered by AppRun.texts, so partial
        // strings and strings inside longer labels both count.
        waitFor(activity.getClass().getSimpleName() + " shows " + text,
                () -> AppRun.texts(activity.getWindow().getDecorView()).contains(text));
    }

    /** The showing AlertDialog (not a progress dialog) whose message holds text. */
    private static AlertDialog dialog(final String text) {
        // A one-element array lets the lambda hand out the dialog it found.
        final AlertDialog[] found = new AlertDialog[1];
        boolean shown = clockRunsUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // ProgressDialog extends AlertDialog, so it is excluded by name. Only dialogs
                // still showing, whose message contains the text, count.
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) {
                    CharSequence message = shadowOf((AlertDialog) d).getMessage();
                    if (message != null && message.toString().contains(text)) {
                        found[0] = (AlertDialog) d;
                        return true;
                    }
                }
            }
            return false;
        }, 5000);
        // On timeout, the error lists the message of every AlertDialog seen, marking closed ones.
        if (!shown) {
            StringBuilder seen = new StringBuilder();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog) {
                    seen.append(" [").append(shadowOf((AlertDialog) d).getMessage()).append(d.isShowing() ? "" : " (closed)").append(']');
                }
            }
            throw new AssertionError("dialog " + text + "; shown:" + seen);
        }
        return found[0];
    }

    /** Presses a button of the dialog; its listener runs from the main looper. */
    private static void press(AlertDialog dialog, int which) {
        // If the dialog has no button for which, getButton returns null and this fails with a
        // NullPointerException.
        dialog.getButton(which).performClick();
        AppRun.settle(50);
    }

    /** The showing dialog whose views show text. */
    private static Dialog waitDialog(final String text) {
        // Unlike dialog(), it matches any Dialog, custom layouts included, by text in any of its
        // views. It uses the 5000 ms limit of waitFor.
        final Dialog[] found = new Dialog[1];
        waitFor("dialog " + text, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && AppRun.texts(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The row of the screen's list that shows text, once loaded. */
    private static View waitRow(final Activity activity, final String text) {
        // Only the list's laid-out children are searched, not every adapter item, so the row has
        // to be on screen. The list is looked up again each round.
        final View[] found = new View[1];
        waitFor(activity.getClass().getSimpleName() + " lists " + text, () -> {
            AbsListView list = activity.findViewById(R.id.listView);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (AppRun.texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the row of the screen's list that shows text. */
    private static void clickRow(Activity activity, String text) {
        // The position comes from the found view, so the click reaches the same adapter item even
        // when the list is scrolled.
        AbsListView list = activity.findViewById(R.id.listView);
        View row = waitRow(activity, text);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppRun.settle(50);
    }

    /** The rows of the screen's list (its adapter's items, without header and footer views). */
    private static int listCount(Activity activity) {
        // A list with header or footer views wraps its adapter. Unwrapping it counts data items
        // only, and a null adapter, before the screen sets one, counts as 0.
        AbsListView list = activity.findViewById(R.id.listView);
        android.widget.ListAdapter adapter = list.getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    /** A JPEG on the device, listed by the media store as the phone's gallery lists it. */
    private static File photoOnDevice(String name) throws Exception {
        // Photos go into DCIM/Camera under the app's external files folder, which sits inside the
        // storage root set in setUp.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        // A 64 by 48 RGB image, left all black, is encoded as JPEG through ImageIO, so the picker
        // gets a decodable file.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "jpg", file);
        // The provider is registered only for a test's first photo. Later photos join the same
        // list it reads.
        if (photos.isEmpty()) {
            org.robolectric.Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }
        // Each row holds _ID, display name, path and size, in the column order Gallery's cursor
        // declares. Ids count from 1, so the second photo gets id 2.
        photos.add(new Object[]{photos.size() + 1, name, file.getPath(), file.length()});
        return file;
    }

    /**
     * Shared between photoOnDevice and Gallery. It is static because Robolectric creates the
     * provider instance itself.
     */
    private static final List<Object[]> photos = new ArrayList<Object[]>();

    /** The device's media store: the photos put on the device. */
    public static class Gallery extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            // Every query returns all photos in insertion order with these four columns, whatever
            // its uri, projection, selection or sort order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE});
            for (Object[] photo : photos) {
                cursor.addRow(photo);
            }
            return cursor;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report 0 rows.
         */
        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---- the server stand-in's state (its Store, reached by reflection: the class is the server's own) ----

    private static JsonObject findUser(int id) throws Exception {
        // A linear scan of the server's users array, returning null when no user has that id.
        for (com.google.gson.JsonElement e : AppRun.serverData().getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject last(JsonArray array) {
        // An empty array makes the index -1, and get then throws.
        return array.get(array.size() - 1).getAsJsonObject();
    }

    /** Seeded user 2 (听书人) answers the user's book review with content. */
    private static void messageFrom2(JsonObject user, String content) throws Exception {
        synchronized (AppRun.serverLock()) {
            JsonObject m = new JsonObject();
            JsonArray messages = AppRun.serverData().getAsJsonArray("messages");
            // The id is 5000 plus the current message count, so with three messages it is 5003.
            // Each added message gets a different id as long as the array only grows.
            m.addProperty("id", 5000 + messages.size());
            // The message is addressed to the given account and comes from user 2, with
            // sourceContent naming what it answers.
            m.addProperty("toUserId", user.get("id").getAsInt());
            m.addProperty("fromUserId", 2);
            m.addProperty("type", 0);
            m.addProperty("sourceContent", "青石镇剑客");
            m.addProperty("content", content);
            m.addProperty("createTime", System.currentTimeMillis());
            messages.add(m);
        }
    }

    private static JsonObject head(int id, String url) {
        // Builds a head entry in the shape the tests put into the server's heads array: an id plus
        // an imageUrl.
        JsonObject head = new JsonObject();
        head.addProperty("id", id);
        head.addProperty("imageUrl", url);
        return head;
    }

    /** Makes the server offer version 2.9.12 of this app. */
    private static void offerUpdate() {
        try {
            // Sets versionCode 20912 and name 2.9.12, one above the 20911 that withdrawUpdate
            // restores. It also gives the apk URL the download test checks and the log the dialog
            // shows.
            synchronized (AppRun.serverLock()) {
                JsonObject update = AppRun.serverData().getAsJsonObject("appUpdate");
                update.addProperty("versionCode", 20912);
                update.addProperty("versionName", "2.9.12");
                update.addProperty("apkUrl", ConstantsUtil.URL_BASE + "/media/apk/wxreader.apk");
                update.addProperty("updateLog", "修复了一些问题");
                update.addProperty("apkSize", 1048576);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void withdrawUpdate() {
        try {
            // Restores only the code and name. apkUrl, updateLog and apkSize keep what offerUpdate
            // set.
            synchronized (AppRun.serverLock()) {
                JsonObject update = AppRun.serverData().getAsJsonObject("appUpdate");
                update.addProperty("versionCode", 20911);
                update.addProperty("versionName", "2.9.11");
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String fetch(String url) throws Exception {
        // Decodes the whole body as UTF-8 so the Chinese text on the page can be matched.
        return new String(fetchBytes(url), "UTF-8");
    }

    private static byte[] fetchBytes(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream, and the loop stops on any value that is not above 0.
        // The collected bytes are returned once the stream is closed.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
