/*
 * Drives the app's audio-book screens end to end under Robolectric. Each test starts
 * ActivityMainTab or a detail screen through AppRun, taps views, follows the screen that was
 * started, and waits up to 10000 ms for texts, player states, toasts or dialogs. setUp gives each
 * chapter URL in CHAPTERS a 60000 ms length in ShadowMediaPlayer, and tearDown stops the shared
 * AudioPlayerManager. Coins, books, chapters and play counts are read from the server at
 * ConstantsUtil.URL_BASE, so tests can compare balances before and after. The support helpers find
 * lists by the type of item they hold, and lay a list out before taking a row.
 */
package com.renlavex.readernovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.activity.ActivityPurchasedBooks;
import com.renlavex.readernovel.activity.ActivityWxBookShelf;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.StringUtil;
import com.renlavex.readernovel.wxaudio.ActivityAudioBookComments;
import com.renlavex.readernovel.wxaudio.ActivityAudioBookDetail;
import com.renlavex.readernovel.wxaudio.ActivityAudioBookList;
import com.renlavex.readernovel.wxaudio.ActivityAudioChapterList;
import com.renlavex.readernovel.wxaudio.ActivityAudioSetting;
import com.renlavex.readernovel.wxaudio.ActivityBookPlayer;
import com.renlavex.readernovel.wxaudio.ActivityPurchasedAudioChapters;
import com.renlavex.readernovel.wxaudio.AudioBookChapterManager;
import com.renlavex.readernovel.wxaudio.PlayCountDao;
import com.renlavex.readernovel.wxaudio.download.ActivityAudioDownloadManager;
import com.renlavex.readernovel.wxaudio.download.ActivityChapterSelectDownload;
import com.renlavex.readernovel.wxaudio.download.ActivityDownloadedBookDetail;
import com.renlavex.readernovel.wxaudio.download.ActivityDownloadedBookEditor;
import com.renlavex.readernovel.wxaudio.download.ActivityDownloadedChapterEditor;
import com.renlavex.readernovel.wxaudio.download.ActivityDownloadingChapterEditor;
import com.renlavex.readernovel.wxaudio.download.DownloadManager;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.readernovel.wxaudio.model.ModelAudioChapter;
import com.renlavex.readernovel.wxaudio.model.ModelAudioRecommendChannel;
import com.renlavex.readernovel.wxaudio.model.ModelDownloadFile;
import com.renlavex.readernovel.wxaudio.player.AudioPlayerManager;
import com.renlavex.wxreader.AppRun;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityCheckInWx;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.activity.ActivityMyCoin;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The audio books, from the 有声 tab (and the 书城's 下载 button): store, channel lists, detail,
 * shelf, playing, chapters, downloads with purchases, offline play, deleting, settings, comments,
 * purchases, rewards and the play-count upload. MediaPlayer is Robolectric's ShadowMediaPlayer,
 * which is told here how long each sound the server serves lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    /**
     * Chapter ids that the tests play, download or buy. The tests pair them with their books, for
     * example 50301 and 50302 with book 503, and 60301 with book 603. setUp builds one server
     * media URL per id.
     */
    private static final int[] CHAPTERS = {50101, 50102, 50103, 50104, 50201, 50202, 50203, 50301, 50302, 50303,
            60101, 60102, 60103, 60201, 60202, 60203, 60301, 60302, 60303};
    /** How long the shadow media player says each sound is. */
    private static final int SOUND_MS = 60000;

    /**
     * Set by the create listener in setUp to the newest MediaPlayer, so a test can ask its shadow
     * which data source it played.
     */
    private MediaPlayer lastPlayer;

    /**
     * Runs before each test: the app is prepared, privacy is agreed, and Wi-Fi is the active
     * network. Downloads and playback then start without the mobile-network checks that
     * onlyWifiSettingHoldsDownloadsOnMobileUntilTurnedOff sets up.
     */
    @Before
    public void setUp() {
        // AppRun.prepare comes first; the following calls use MyApp.mInstance.
        AppRun.prepare();
        // Agreeing to privacy here means no test has to get past the privacy prompt first.
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // A connected Wi-Fi network. Two tests switch to TYPE_MOBILE to hold downloads back.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        // For each chapter, the URL the server serves it at is registered with a 60000 ms length.
        // The player tests rely on this when they check seekBar.getMax() against SOUND_MS.
        for (int id : CHAPTERS) {
            // The key is the same URL_BASE + "/media/audio/" + id + ".wav" string. Downloaded
            // files play from a local path, and downloadedChapterIsListedAndPlaysOffline registers
            // that path on its own.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ConstantsUtil.URL_BASE + "/media/audio/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        }
        // Keeps the last created player so that its shadow's data source can be compared.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> lastPlayer = player);
    }

    /**
     * The player manager is static, so its playback would outlive the test without this stop.
     */
    @After
    public void tearDown() {
        AudioPlayerManager.getInstance().stop();
    }

    // ------------------------------------------------------------------ J1, J2: store and lists

    @Test
    public void storeShowsChannelsAndRanksAndOpensBooks() {
        // Each test starts a fresh main screen.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // Tab 3 is the 有声 tab, as openDetail's doc says. 热门有声 shows once its recommend page has
        // loaded.
        Activity store = AppRun.openTab(main, 3);
        assertTrue(waitText(store, "热门有声"));
        // Channel row 1 is the second channel after the banner headers, because channelRow adds
        // getHeaderViewsCount.
        assertEquals("新书上架", ((TextView) channelRow(store, 1).findViewById(R.id.tvTitle)).getText().toString());

        // The first channel's books are in a GridView inside the row. find skips grids, so the
        // test reaches the grid through the row.
        GridView grid = (GridView) channelRow(store, 0).findViewById(R.id.gridView);
        assertEquals("深夜电台故事", name(grid.getAdapter().getItem(0)));
        // A tap on the first grid item opens the detail of book 503.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = AppRun.follow(store);
        assertTrue(detail instanceof ActivityAudioBookDetail);
        assertEquals(503, book(detail).getId());

        // tvMonth switches to the monthly ranking. bookList then waits for a ListView holding
        // ModelAudioBook items.
        store.findViewById(R.id.tvMonth).performClick();
        final ListView month = bookList(store);
        assertEquals("春日小馆（有声版）", name(month.getAdapter().getItem(0)));
        // The monthly ranking holds six books; countItems counts only ModelAudioBook items, not
        // headers or other rows.
        assertEquals(6, countItems(month, ModelAudioBook.class));
        // Position 1 in the adapter is 睡前童话. A null view is enough because the list's click
        // listener needs only the position.
        month.performItemClick(null, 1, 0);
        assertEquals("睡前童话", book(AppRun.follow(store)).getName());
    }

    /**
     * The change button replaces the first channel's books with another batch from the server. The
     * grid is looked up again inside the wait, because the row's adapter can change.
     */
    @Test
    public void changeSwapsTheChannelsBooks() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        final Activity store = AppRun.openTab(main, 3);
        assertTrue(waitText(store, "热门有声"));
        channelRow(store, 0).findViewById(R.id.flChange).performClick();

        assertTrue(AppRun.waitFor(() -> {
            GridView grid = (GridView) channelRow(store, 0).findViewById(R.id.gridView);
            return "星海拾荒者（有声版）".equals(name(grid.getAdapter().getItem(0)));
        }, 10000));
        GridView grid = (GridView) channelRow(store, 0).findViewById(R.id.gridView);
        // After the change the grid holds two books: the new first one, with 深夜电台故事 moved to
        // second place.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("深夜电台故事", name(grid.getAdapter().getItem(1)));
    }

    /**
     * tvMore opens the full list of a channel. Channel 1 hides its tvMore, which is asserted
     * first.
     */
    @Test
    public void channelMoreListsTheWholeChannel() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity store = AppRun.openTab(main, 3);
        assertTrue(waitText(store, "热门有声"));
        View row = channelRow(store, 0);
        assertEquals(View.GONE, channelRow(store, 1).findViewById(R.id.tvMore).getVisibility());
        row.findViewById(R.id.tvMore).performClick();

        Activity list = AppRun.follow(store);
        assertTrue(list instanceof ActivityAudioBookList);
        final ListView lv = (ListView) list.findViewById(R.id.listView);
        // The channel list loads asynchronously. The wait ends once three ModelAudioBook items are
        // in the adapter.
        assertTrue(AppRun.waitFor(() -> countItems(lv, ModelAudioBook.class) == 3, 10000));
        assertEquals("星海拾荒者（有声版）", name(lv.getAdapter().getItem(2)));
        // Position 2 is 星海拾荒者（有声版）, book 502, which the follow-up asserts by id.
        lv.performItemClick(null, 2, 0);
        assertEquals(502, book(AppRun.follow(list)).getId());
    }

    // ------------------------------------------------------------------ J3, J4, J12: detail

    @Test
    public void detailShowsTheBookAndOpensTheNovelItIsMadeFrom() {
        // 青石镇剑客（有声版） is book 501, a free book made from a novel.
        Activity detail = openDetail("青石镇剑客（有声版）");
        assertTrue(waitText(detail, "少年陆青背着一把无名旧剑走出青石镇。"));
        String texts = AppRun.texts(detail.getWindow().getDecorView());
        // Each string is checked on its own, and the failing string is the assert message. 共4章 >
        // matches the count of 4 that chapterListShowsPricesAndPlaysTheTappedChapter passes to
        // openChapters.
        for (String s : new String[]{"作者: 林听风", "主播: 老周", "连载　4章", "9.2分", "共4章 >"}) {
            assertTrue(s, texts.contains(s));
        }
        assertEquals(View.GONE, detail.findViewById(R.id.ivVipNovelFlag).getVisibility());

        // btnTxtBook opens the novel this audio book came from. Settling 100 ms first and then
        // waitFollow lets the click's asynchronous start happen.
        detail.findViewById(R.id.btnTxtBook).performClick();
        AppRun.settle(100);
        Activity novel = waitFollow(detail);
        assertTrue(novel instanceof ActivityBookDetail);
    }

    /**
     * 深夜电台故事 (book 503) has no novel, so btnTxtBook is gone, and it shows the paid flag. Its
     * comment text is on the detail and on the comments screen.
     */
    @Test
    public void detailWithoutANovelHidesItAndShowsThePaidFlagAndComments() {
        Activity detail = openDetail("深夜电台故事");
        assertTrue(waitText(detail, "每晚睡前必听。"));
        assertEquals(View.GONE, detail.findViewById(R.id.btnTxtBook).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ivVipNovelFlag).getVisibility());

        detail.findViewById(R.id.tvGotoAllComment).performClick();
        Activity comments = AppRun.follow(detail);
        assertTrue(comments instanceof ActivityAudioBookComments);
        assertTrue(waitText(comments, "每晚睡前必听。"));
        assertTrue(AppRun.texts(comments.getWindow().getDecorView()).contains("《深夜电台故事》评论"));
    }

    /**
     * The same main screen is used for the detail and then the shelf tab, so the shelf shows what
     * collecting stored in BookDao.
     */
    @Test
    public void collectPutsTheAudioBookOnTheShelfAndTakesItOff() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity detail = openDetail(main, "深夜电台故事");
        TextView collect = (TextView) detail.findViewById(R.id.btnAddToShelf);
        assertEquals("收 藏", collect.getText().toString());
        collect.performClick();

        assertEquals("取消收藏", collect.getText().toString());
        // The shelf id comes from a ModelBook built from the audio book; the test then checks
        // BookDao under that id.
        int shelfId = new ModelBook(book(detail)).getBookId();
        assertTrue(BookDao.getInstance().isExist(shelfId));
        // Tab 2 is the bookshelf screen, and it lists the collected audio book by name.
        Activity shelf = AppRun.openTab(main, 2);
        assertTrue(shelf instanceof ActivityWxBookShelf);
        assertTrue(waitText(shelf, "深夜电台故事"));

        // A second tap takes the book off the shelf, and the label returns to 收 藏.
        collect.performClick();
        assertEquals("收 藏", collect.getText().toString());
        assertFalse(BookDao.getInstance().isExist(shelfId));
    }

    // ------------------------------------------------------------------ J5: playing

    @Test
    public void playOpensThePlayerWhosePositionMovesAndTheMiniBarFollows() {
        // btnStartRead plays from the first chapter: 50301, 第一夜 末班车.
        Activity detail = openDetail("深夜电台故事");
        detail.findViewById(R.id.btnStartRead).performClick();
        Activity player = waitFollow(detail);
        assertTrue(player instanceof ActivityBookPlayer);
        // Playback starts asynchronously. The state and chapter are checked only after PLAYING.
        waitState(AudioPlayerManager.PlayState.PLAYING);
        assertEquals(50301, AudioPlayerManager.getInstance().getChapter().getId());
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("第一夜 末班车"));
        assertEquals("暂停", ((TextView) player.findViewById(R.id.btnPlay)).getText().toString());

        SeekBar seek = (SeekBar) player.findViewById(R.id.seekBar);
        int before = seek.getProgress();
        // Moves the main looper 2500 ms ahead. The seek bar must have moved at least 2000 ms,
        // which leaves 500 ms for the update interval. With 1000 before, progress must reach 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue("position " + seek.getProgress(), seek.getProgress() >= before + 2000);
        // The maximum is the 60000 ms length given in setUp.
        assertEquals(SOUND_MS, seek.getMax());
        // The current-time label shows the bar's position formatted by MethodsUtil.formatSongTime.
        assertEquals(MethodsUtil.formatSongTime(seek.getProgress()), ((TextView) player.findViewById(R.id.tvCurTime)).getText().toString());

        // Pausing flips the button to 播放. Next then plays 50302, 第二夜 旧相机, from the paused state.
        player.findViewById(R.id.btnPlay).performClick();
        assertEquals(AudioPlayerManager.PlayState.PAUSE, AudioPlayerManager.getInstance().getState());
        assertEquals("播放", ((TextView) player.findViewById(R.id.btnPlay)).getText().toString());
        player.findViewById(R.id.btnNext).performClick();
        waitState(AudioPlayerManager.PlayState.PLAYING);
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("第二夜 旧相机"));
        // btnRight on the player opens the download manager.
        player.findViewById(R.id.btnRight).performClick();
        assertTrue(AppRun.follow(player) instanceof ActivityAudioDownloadManager);

        // Back on the main tabs: the mini player shows, opens the player, and can be hidden.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // A fresh main screen shows the mini bar while the manager still holds a chapter. Tapping
        // it reopens the player; a long tap with confirm hides it.
        View bar = main.findViewById(R.id.llAudioControl);
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.performClick();
        assertTrue(AppRun.follow(main) instanceof ActivityBookPlayer);
        bar.performLongClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The bar is hidden after the dialog's click handler has run, so the test settles 50 ms
        // first.
        AppRun.settle(50);
        assertEquals(View.GONE, bar.getVisibility());
    }

    /**
     * Plays chapter position 1 (50302) for 3200 ms, pauses, and keeps the position. The check of
     * at least 3000 leaves 200 ms of slack.
     */
    @Test
    public void detailOffersToGoOnWhereTheLastPlayStopped() {
        Activity detail = openDetail("深夜电台故事");
        // Book 503 has three chapters, so openChapters waits for 目录列表(共3章).
        Activity chapters = openChapters(detail, 3);
        ((ListView) chapters.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        Activity player = waitFollow(chapters);
        waitState(AudioPlayerManager.PlayState.PLAYING);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        player.findViewById(R.id.btnPlay).performClick();
        // Read after pausing, so the value no longer moves. It is the point the detail should
        // offer to resume from.
        long stoppedAt = AudioPlayerManager.getInstance().getCurrentPosition();
        assertTrue(stoppedAt >= 3000);

        // A new start of the app: the player holds nothing, the history stays.
        resetPlayer();
        // After the reset, a new manager is created on next use. The record row can only come from
        // the stored play history.
        Activity again = openDetail("深夜电台故事");
        assertEquals(View.VISIBLE, again.findViewById(R.id.playRecord).getVisibility());
        // For example, stoppedAt 3200 gives 第二夜 旧相机-- followed by StringUtil.formatSongTime(3200).
        assertEquals("第二夜 旧相机--" + StringUtil.formatSongTime(stoppedAt), ((TextView) again.findViewById(R.id.tvRecordChapter)).getText().toString());
        again.findViewById(R.id.ivContinuePlay).performClick();
        assertTrue(waitFollow(again) instanceof ActivityBookPlayer);
        waitState(AudioPlayerManager.PlayState.PLAYING);
        assertEquals(50302, AudioPlayerManager.getInstance().getChapter().getId());
        // Resuming starts at the saved point or later, since playback keeps moving before the
        // check.
        assertTrue(AudioPlayerManager.getInstance().getCurrentPosition() >= stoppedAt);
    }

    // ------------------------------------------------------------------ J6: chapter list

    @Test
    public void chapterListShowsPricesAndPlaysTheTappedChapter() {
        // Book 501 has four chapters. Its paid chapters show 5阅币, and none shows 已购 while signed
        // out.
        Activity chapters = openChapters(openDetail("青石镇剑客（有声版）"), 4);
        String texts = AppRun.texts(chapters.getWindow().getDecorView());
        assertTrue(texts.contains("第四集 雨夜客栈"));
        assertTrue(texts.contains("5阅币"));
        assertFalse(texts.contains("已购"));

        ((ListView) chapters.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        assertTrue(waitFollow(chapters) instanceof ActivityBookPlayer);
        waitState(AudioPlayerManager.PlayState.PLAYING);
        assertEquals(50102, AudioPlayerManager.getInstance().getChapter().getId());
        assertEquals(4, AudioPlayerManager.getInstance().getChapters().size());
    }

    /**
     * Position 2 of book 503 is its paid chapter 50303. Signed out, the tap is refused with a
     * toast, and the player stays IDLE.
     */
    @Test
    public void paidChapterIsNotPlayedUnbought() {
        Activity chapters = openChapters(openDetail("深夜电台故事"), 3);
        ((ListView) chapters.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        assertTrue(AppRun.waitFor(() -> "本章为收费章节,请先登录后购买收听".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(AudioPlayerManager.PlayState.IDLE, AudioPlayerManager.getInstance().getState());

        // Signed in without coins: still refused.
        AppRun.signIn(5, null);
        // resume() tries the refused chapter again, now signed in. The refusal shows as a toast
        // starting 阅币余额不足, and the state stays IDLE.
        AudioPlayerManager.getInstance().resume();
        assertTrue(AppRun.waitFor(() -> {
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("阅币余额不足");
        }, 10000));
        assertEquals(AudioPlayerManager.PlayState.IDLE, AudioPlayerManager.getInstance().getState());
    }

    // ------------------------------------------------------------------ J7: one chapter

    @Test
    public void downloadOfAPaidChapterAsksBuysAndSavesTheFile() {
        // User 4 has enough coins. The balance is read from the server before any purchase so that
        // later checks can subtract from it.
        AppRun.signIn(4, null);
        double coins = serverCoin("test-openid-4");
        final Activity chapters = openChapters(openDetail("青石镇剑客（有声版）"), 4);
        // Row 2 of book 501 is 50103, a paid chapter. row() lays the list out so the row's
        // download icon exists.
        row((ListView) chapters.findViewById(R.id.listView), 2).findViewById(R.id.ivDownload).performClick();

        // The buy dialog is a custom Dialog, told apart by its btnBuyChapter view. The server
        // balance is unchanged until the buy is confirmed.
        final Dialog buy = waitDialog();
        TextView message = (TextView) buy.findViewById(R.id.tvMessage);
        assertTrue(message.getText().toString(), message.getText().toString().contains("下载本章需要5阅币"));
        assertEquals(coins, serverCoin("test-openid-4"), 0.001);
        // tvAutoBuy turns on auto-buy for book 501, which is checked through BusinessUtil right
        // away.
        buy.findViewById(R.id.tvAutoBuy).performClick();
        assertTrue(BusinessUtil.isAutoBuyAudio(501));
        buy.findViewById(R.id.btnBuyChapter).performClick();

        // The file is more than 1000 bytes once downloaded, and the balance is 5 lower.
        String path = waitDownloaded(501, 50103);
        assertTrue(new File(path).length() > 1000);
        assertEquals(coins - 5, serverCoin("test-openid-4"), 0.001);
        // The local coin string uses 0.## formatting. For example, a balance of 100 becomes 95
        // after the purchase, and 12.5 would become 7.5.
        assertEquals(new java.text.DecimalFormat("0.##").format(coins - 5), AccountManager.getInstance().getUserInfo().getCoinStr());
        assertEquals("已购买本章,花费5阅币,可到'我的->购买的书'里取消自动购买本书章节", ShadowToast.getTextOfLatestToast());
        assertTrue(waitText(chapters, "已下载"));
        assertTrue(AppRun.texts(chapters.getWindow().getDecorView()).contains("5阅币(已购)"));

        // Auto-buy on: playing the next paid chapter buys it without asking.
        ((ListView) chapters.findViewById(R.id.listView)).performItemClick(null, 3, 0);
        waitFollow(chapters);
        waitState(AudioPlayerManager.PlayState.PLAYING);
        assertEquals(50104, AudioPlayerManager.getInstance().getChapter().getId());
        assertEquals("已购买本章,花费5阅币", ShadowToast.getTextOfLatestToast());
        assertEquals(coins - 10, serverCoin("test-openid-4"), 0.001);
    }

    /**
     * Book 503's paid chapter 50303 (row 2) is refused twice: signed out with an alert, then as
     * user 5 with a shortage alert.
     */
    @Test
    public void downloadOfAPaidChapterIsRefusedSignedOutOrShortOfCoins() {
        Activity chapters = openChapters(openDetail("深夜电台故事"), 3);
        ListView list = (ListView) chapters.findViewById(R.id.listView);
        row(list, 2).findViewById(R.id.ivDownload).performClick();
        assertTrue(waitAlertMessage("本章为收费章节,请先登录后购买收听"));

        AppRun.signIn(5, null);
        double coins = serverCoin("test-openid-5");
        row(list, 2).findViewById(R.id.ivDownload).performClick();
        assertTrue(waitAlertMessage("阅币余额不足"));
        AlertDialog dialog = alert();
        assertEquals("购买阅币", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The negative button of the shortage alert opens ActivityCheckInWx. Nothing is queued,
        // and the server balance is unchanged.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle(50);
        assertTrue(AppRun.follow(chapters) instanceof ActivityCheckInWx);
        assertTrue(DownloadManager.getInstance().getDownloadFiles().isEmpty());
        assertEquals(coins, serverCoin("test-openid-5"), 0.001);
    }

    // ------------------------------------------------------------------ J8: batch download

    @Test
    public void batchDownloadBuysThePaidChaptersAndQueuesAll() {
        // User 4 downloads all three chapters of book 502, one of which costs 5 coins.
        AppRun.signIn(4, null);
        double coins = serverCoin("test-openid-4");
        Activity detail = openDetail("星海拾荒者（有声版）");
        detail.findViewById(R.id.btnDownload).performClick();
        Activity select = AppRun.follow(detail);
        assertTrue(select instanceof ActivityChapterSelectDownload);
        assertTrue(waitText(select, "目录列表(共3章)"));

        // A chapter tapped first is counted once when all are selected
        ((ListView) select.findViewById(R.id.listView)).performItemClick(null, 2, 0);
        select.findViewById(R.id.tvSelectAll).performClick();
        assertEquals("共 3 章,已选择 3 章,其中 1 章需要购买,共需 5 阅币",
                ((TextView) select.findViewById(R.id.tvPrompt)).getText().toString());
        assertTrue(row((ListView) select.findViewById(R.id.listView), 0).findViewById(R.id.ivIcon).isSelected());
        TextView download = (TextView) select.findViewById(R.id.btnDownload);
        assertEquals("下载(3)", download.getText().toString());
        download.performClick();
        // The confirm message has two spaces before 阅币, and the check uses that exact text.
        AlertDialog confirm = alert();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("共需 5  阅币"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);

        // After confirming, an alert tells that the chapters are queued. Each of 50201–50203 then
        // has a file, and the balance has dropped by the one paid chapter's 5 coins.
        assertTrue(waitAlertMessage("已加入下载"));
        for (int id : new int[]{50201, 50202, 50203}) {
            assertTrue(new File(waitDownloaded(502, id)).exists());
        }
        assertEquals(coins - 5, serverCoin("test-openid-4"), 0.001);
        assertTrue(waitText(select, "已下载"));
        // Downloaded chapters leave the selection, so the button reads 下载(0).
        assertEquals("下载(0)", download.getText().toString());
    }

    @Test
    public void batchDownloadNeedsSignInAndEnoughCoins() {
        // Book 503 with all three chapters selected, signed out: the download is stopped by the
        // 请先登录 alert.
        Activity detail = openDetail("深夜电台故事");
        detail.findViewById(R.id.btnDownload).performClick();
        Activity select = AppRun.follow(detail);
        assertTrue(waitText(select, "目录列表(共3章)"));
        select.findViewById(R.id.tvSelectAll).performClick();
        select.findViewById(R.id.btnDownload).performClick();
        assertEquals("请先登录", shadowOf(alert()).getTitle().toString());
        alert().dismiss();

        // Signing in reloads the list and clears the selection. The three rows are tapped one by
        // one, because select-all might now be in its 反选 state.
        AppRun.signIn(5, null);
        // Signed in, the list is loaded again without the selection: the chapters are chosen again
        ListView list = (ListView) select.findViewById(R.id.listView);
        assertTrue(AppRun.waitFor(() -> countItems(list, ModelAudioChapter.class) == 3, 10000));
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, 0);
        }
        double coins = serverCoin("test-openid-5");
        select.findViewById(R.id.btnDownload).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
        // The total for 503's chapters is 8 coins. The balance is joined as a Java double, so a
        // balance of 3 shows as 3.0. The balance must not change and nothing may be queued.
        assertTrue(waitAlertMessage("阅币余额不足，当前阅币余额" + coins + "，总共需要8阅币"));
        assertEquals("领取阅币", alert().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertTrue(DownloadManager.getInstance().getDownloadFiles().isEmpty());
        assertEquals(coins, serverCoin("test-openid-5"), 0.001);
    }

    // ------------------------------------------------------------------ J9, J10, J11: downloads

    @Test
    public void downloadedChapterIsListedAndPlaysOffline() {
        // Book 503 has two finished files, so the manager lists one book and the book's screen
        // lists two files.
        download(503, 50301, 50302);
        final Activity manager = openDownloads();
        assertTrue(waitText(manager, "已下载(1)"));
        ((ListView) manager.findViewById(R.id.listViewDownloaded)).performItemClick(null, 0, 0);
        Activity books = AppRun.follow(manager);
        assertTrue(books instanceof ActivityDownloadedBookDetail);
        assertTrue(waitText(books, "共 2 个文件"));

        // setUp registers only server URLs, so the local file's path gets its own 60000 ms media
        // entry. Without it the shadow player would not know that source.
        String path = DownloadManager.getInstance().getFinishedFilePath(503, 50301);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
        ListView list = (ListView) books.findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        assertTrue(AppRun.follow(books) instanceof ActivityBookPlayer);
        waitState(AudioPlayerManager.PlayState.PLAYING);
        // The player's source is the downloaded file, not the server URL, so the chapter plays
        // offline.
        assertEquals(DataSource.toDataSource(path), shadowOf(lastPlayer).getDataSource());

        // A file removed behind the app's back is offered again or taken off the list.
        new File(DownloadManager.getInstance().getFinishedFilePath(503, 50302)).delete();
        list.performItemClick(null, 1, 0);
        AlertDialog dialog = alert();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("第二夜 旧相机下载文件不存在"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle(50);
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        // One finished file of 503 remains, and the screen count follows.
        assertEquals(1, DownloadManager.getInstance().getBookFinishFileCount(503));
        assertTrue(waitText(books, "共 1 个文件"));
    }

    @Test
    public void editorsDeleteDownloadedBooksAndChapters() {
        // Two books are downloaded: 503 with two chapters and 603 with one. The manager then shows
        // 已下载(2).
        download(503, 50301, 50302);
        download(603, 60301);
        File sleepFile = new File(DownloadManager.getInstance().getFinishedFilePath(603, 60301));
        Activity manager = openDownloads();
        assertTrue(waitText(manager, "已下载(2)"));

        manager.findViewById(R.id.btnEdit).performClick();
        Activity bookEditor = AppRun.follow(manager);
        assertTrue(bookEditor instanceof ActivityDownloadedBookEditor);
        // Deleting with nothing selected only shows a toast.
        bookEditor.findViewById(R.id.btnDelete).performClick();
        assertEquals("请选择你要删除的书籍", ShadowToast.getTextOfLatestToast());
        ListView books = (ListView) bookEditor.findViewById(R.id.listView);
        // The row is found by name, because the order of downloaded books is not fixed here.
        books.performItemClick(null, indexOf(books, "睡前童话"), 0);
        bookEditor.findViewById(R.id.btnDelete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting book 603 removes its file and its finish record but leaves book 503's two.
        assertFalse(sleepFile.exists());
        assertEquals(0, DownloadManager.getInstance().getBookFinishFileCount(603));
        assertEquals(2, DownloadManager.getInstance().getBookFinishFileCount(503));

        // The chapters of the other book, from its downloaded detail.
        Activity manager2 = openDownloads();
        assertTrue(waitText(manager2, "已下载(1)"));
        ((ListView) manager2.findViewById(R.id.listViewDownloaded)).performItemClick(null, 0, 0);
        Activity detail = AppRun.follow(manager2);
        detail.findViewById(R.id.btnEdit).performClick();
        Activity chapterEditor = AppRun.follow(detail);
        assertTrue(chapterEditor instanceof ActivityDownloadedChapterEditor);
        File first = new File(DownloadManager.getInstance().getFinishedFilePath(503, 50301));
        TextView all = (TextView) chapterEditor.findViewById(R.id.btnSelectAll);
        // Select-all turns the button's label into 反选. Deleting then removes every chapter of 503,
        // its files included, and empties the download list.
        all.performClick();
        assertEquals("反选", all.getText().toString());
        chapterEditor.findViewById(R.id.btnDelete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertTrue(DownloadManager.getInstance().getDownloadFiles().isEmpty());
    }

    /**
     * On mobile data the only-Wi-Fi setting holds the download back with a toast. After settling
     * 300 ms there is still no finished file.
     */
    @Test
    public void onlyWifiSettingHoldsDownloadsOnMobileUntilTurnedOff() {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity chapters = openChapters(openDetail("睡前童话"), 3);
        row((ListView) chapters.findViewById(R.id.listView), 0).findViewById(R.id.ivDownload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已设置仅在WIFI网络下载"));
        AppRun.settle(300);
        assertNull(DownloadManager.getInstance().getFinishedFilePath(603, 60301));

        Activity manager = openDownloads();
        // The downloading tab shows the held chapter as 等待下载.
        manager.findViewById(R.id.tvDownloading).performClick();
        assertTrue(waitText(manager, "等待下载"));
        manager.findViewById(R.id.btnRight).performClick();
        Activity setting = AppRun.follow(manager);
        assertTrue(setting instanceof ActivityAudioSetting);
        // The wifi row turns the setting off. The read defaults to true, so false means a false
        // value is stored.
        setting.findViewById(R.id.llWifiDownload).performClick();
        assertFalse(PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("onlyWifiDownloadAudio", true));

        ListView downloading = (ListView) manager.findViewById(R.id.listViewDownloading);
        // Row 0's start button restarts the waiting download, which now finishes on mobile data.
        row(downloading, 0).findViewById(R.id.ivOpStart).performClick();
        assertTrue(new File(waitDownloaded(603, 60301)).exists());
    }

    @Test
    public void downloadingEditorDeletesQueuedFiles() {
        // On mobile, the two chapters queued straight through DownloadManager wait. The editor
        // then finds both, and deleting all empties the list.
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        DownloadManager.getInstance().addDownloadFile(serverBook(603), serverChapters(603).subList(0, 2));
        Activity manager = openDownloads();
        manager.findViewById(R.id.tvDownloading).performClick();
        assertTrue(waitText(manager, "下载中(2)"));
        manager.findViewById(R.id.btnEdit).performClick();
        Activity editor = AppRun.follow(manager);
        assertTrue(editor instanceof ActivityDownloadingChapterEditor);
        editor.findViewById(R.id.btnSelectAll).performClick();
        editor.findViewById(R.id.btnDelete).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(DownloadManager.getInstance().getDownloadFiles().isEmpty());
    }

    // ------------------------------------------------------------------ J13, J14, J15

    @Test
    public void purchasedAudioBooksListTheirBoughtChapters() {
        // The server records a purchase of chapter 60103 of book 601 for user 4 directly, before
        // signing in, so the purchased list has an entry.
        server("/BestNovel/audio/txtreader/buyAudioChapters.php?openId=test-openid-4&bookId=601&ids=60103");
        AppRun.signIn(4, null);
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // Tab 4 holds the coin row, which opens ActivityMyCoin. The test waits for its books row
        // to become visible before tapping it.
        Activity more = AppRun.openTab(main, 4);
        more.findViewById(R.id.llCoin).performClick();
        final Activity coin = AppRun.follow(more);
        assertTrue(coin instanceof ActivityMyCoin);
        assertTrue(AppRun.waitFor(() -> coin.findViewById(R.id.llBooks).getVisibility() == View.VISIBLE, 10000));
        coin.findViewById(R.id.llBooks).performClick();
        Activity purchased = AppRun.follow(coin);
        assertTrue(purchased instanceof ActivityPurchasedBooks);
        // tvAudioBook switches the purchased screen to audio books. listHolding picks the list
        // that holds ModelAudioBook items.
        purchased.findViewById(R.id.tvAudioBook).performClick();
        assertTrue(waitText(purchased, "春日小馆（有声版）"));

        ListView audio = listHolding(purchased, ModelAudioBook.class);
        audio.performItemClick(null, indexOf(audio, "春日小馆（有声版）"), 0);
        Activity bought = AppRun.follow(purchased);
        assertTrue(bought instanceof ActivityPurchasedAudioChapters);
        // The bought chapters list shows 第三集 下雨天. Its first item opens the detail of book 601.
        assertTrue(waitText(bought, "第三集 下雨天"));
        ((ListView) bought.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals(601, book(AppRun.follow(bought)).getId());
    }

    /**
     * Reward is tried signed out, then by user 5 who lacks coins, then by user 4. The first option
     * is used each time, and it costs 10 coins.
     */
    @Test
    public void rewardGivesCoinsOfTheReaderToThePlayingBook() {
        Activity detail = openDetail("深夜电台故事");
        detail.findViewById(R.id.btnStartRead).performClick();
        Activity player = waitFollow(detail);
        player.findViewById(R.id.btnReward).performClick();
        assertEquals("请先登录", shadowOf(alert()).getTitle().toString());
        alert().dismiss();

        AppRun.signIn(5, null);
        double poor = serverCoin("test-openid-5");
        player.findViewById(R.id.btnReward).performClick();
        // The first reward option. The failure comes back as a toast, followed by a 购买阅币 dialog,
        // and user 5's balance stays the same.
        shadowOf(alert()).clickOnItem(0);
        AppRun.settle(50);
        assertTrue(AppRun.waitFor(() -> "打赏失败,阅币余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("购买阅币", shadowOf(alert()).getTitle().toString());
        assertEquals(poor, serverCoin("test-openid-5"), 0.001);

        // Clearing the user info signs user 5 out, so signIn(4) starts from no account.
        AccountManager.getInstance().setUserInfo(null);
        AppRun.signIn(4, null);
        double coins = serverCoin("test-openid-4");
        // The reward list is counted by occurrences of 有声书迷 before and after, and the count must
        // grow by exactly one.
        int rewards = countOf(server("/Novel/getRewardList2.php?bookId=503"), "有声书迷");
        player.findViewById(R.id.btnReward).performClick();
        shadowOf(alert()).clickOnItem(0);
        AppRun.settle(50);
        assertTrue(AppRun.waitFor(() -> {
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("打赏成功");
        }, 10000));
        // Both the server balance and the local coin string drop by 10. For example, 50 becomes
        // 40.
        assertEquals(coins - 10, serverCoin("test-openid-4"), 0.001);
        assertEquals(new java.text.DecimalFormat("0.##").format(coins - 10), AccountManager.getInstance().getUserInfo().getCoinStr());
        assertEquals(rewards + 1, countOf(server("/Novel/getRewardList2.php?bookId=503"), "有声书迷"));
    }

    @Test
    public void playCountsGoUpWhenTheAppStarts() {
        // The server count is read before playing. Playing 60301 queues one local count and leaves
        // the server unchanged.
        int before = serverPlayCount(603, 60301);
        Activity detail = openDetail("睡前童话");
        detail.findViewById(R.id.btnStartRead).performClick();
        waitFollow(detail);
        waitState(AudioPlayerManager.PlayState.PLAYING);
        assertEquals(1, PlayCountDao.getInstance().getNotUploadArray().size());
        assertEquals(before, serverPlayCount(603, 60301));

        // Starting the main screen uploads the queued counts. The local list empties and the
        // server count rises by one.
        AppRun.start(ActivityMainTab.class, new Intent());
        assertTrue(AppRun.waitFor(() -> PlayCountDao.getInstance().getNotUploadArray().isEmpty(), 10000));
        assertEquals(before + 1, serverPlayCount(603, 60301));
    }

    // ------------------------------------------------------------------ support

    private static void setNetwork(int type) {
        // The shadow of the system ConnectivityManager reports a connected network of the given
        // type as active.
        ConnectivityManager cm = (ConnectivityManager) MyApp.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Sets AudioPlayerManager's static instance to null through reflection. The next getInstance
     * then builds an empty manager, as after an app restart, while stored play history stays.
     */
    private static void resetPlayer() {
        try {
            Field f = AudioPlayerManager.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (Exception e) {
            // A changed field name would throw here and fail the test, instead of going on with a
            // stale player.
            throw new RuntimeException(e);
        }
    }

    /** The detail of an audio book, reached from the 有声 tab's 月榜. */
    private static Activity openDetail(String bookName) {
        // A fresh main screen each time, so the tab and its ranking start from a new load.
        return openDetail(AppRun.start(ActivityMainTab.class, new Intent()), bookName);
    }

    /**
     * Goes through the 有声 tab's monthly ranking. indexOf fails the test if the book is not in it.
     */
    private static Activity openDetail(ActivityMainTab main, String bookName) {
        Activity store = AppRun.openTab(main, 3);
        assertTrue(waitText(store, "热门有声"));
        store.findViewById(R.id.tvMonth).performClick();
        ListView month = bookList(store);
        month.performItemClick(null, indexOf(month, bookName), 0);
        Activity detail = AppRun.follow(store);
        assertTrue(detail instanceof ActivityAudioBookDetail);
        // Settles 200 ms so the detail's asynchronous loads can begin before the test reads it.
        AppRun.settle(200);
        return detail;
    }

    /** The detail's "共N章 >" list, loaded. */
    private static Activity openChapters(Activity detail, int count) {
        // llMenu is the detail's 共N章 > row. The wait on 目录列表(共N章) ensures the chapter list is
        // loaded.
        detail.findViewById(R.id.llMenu).performClick();
        Activity chapters = AppRun.follow(detail);
        assertTrue(chapters instanceof ActivityAudioChapterList);
        assertTrue(waitText(chapters, "目录列表(共" + count + "章)"));
        return chapters;
    }

    /** The 书城 tab's 下载 button. */
    private static Activity openDownloads() {
        // Tab 1's download button opens the download manager.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity store = AppRun.openTab(main, 1);
        store.findViewById(R.id.btnDownload).performClick();
        Activity manager = AppRun.follow(store);
        assertTrue(manager instanceof ActivityAudioDownloadManager);
        return manager;
    }

    /** Downloads the given chapters of the book through DownloadManager, as a user did before. */
    private static void download(int bookId, int... chapterIds) {
        // Fills the book's local chapter store with the server's list, then queues only the
        // chapters whose id is in chapterIds. An id not on the server is never queued, so its
        // waitDownloaded fails after 10000 ms.
        List<ModelAudioChapter> all = serverChapters(bookId);
        AudioBookChapterManager.getInstance().getBookChapterDao(bookId).resetChapters(all);
        for (ModelAudioChapter c : all) {
            for (int id : chapterIds) {
                if (c.getId() == id) {
                    DownloadManager.getInstance().addDownloadFile(serverBook(bookId), c);
                }
            }
        }
        // Blocks until each requested chapter has a finished path, so callers see completed files.
        for (int id : chapterIds) {
            waitDownloaded(bookId, id);
        }
    }

    /**
     * Fails with downloaded plus the chapter id if there is no finished path within 10000 ms.
     * Otherwise it returns the path, read again after the wait.
     */
    private static String waitDownloaded(final int bookId, final int chapterId) {
        assertTrue("downloaded " + chapterId, AppRun.waitFor(() -> DownloadManager.getInstance().getFinishedFilePath(bookId, chapterId) != null, 10000));
        return DownloadManager.getInstance().getFinishedFilePath(bookId, chapterId);
    }

    private static void waitState(final AudioPlayerManager.PlayState state) {
        assertTrue("state " + state, AppRun.waitFor(() -> AudioPlayerManager.getInstance().getState() == state, 10000));
    }

    /**
     * Returns the wait's result rather than asserting, so callers wrap it in assertTrue.
     */
    private static boolean waitText(final Activity a, final String text) {
        return AppRun.waitFor(() -> AppRun.texts(a.getWindow().getDecorView()).contains(text), 10000);
    }

    /** The screen the given one starts, once it has started one. */
    private static Activity waitFollow(final Activity from) {
        // A one-element array holds the found screen, because the lambda cannot assign a local
        // variable.
        final Activity[] next = new Activity[1];
        assertTrue(AppRun.waitFor(() -> {
            next[0] = AppRun.follow(from);
            return next[0] != null;
        }, 10000));
        return next[0];
    }

    private static AlertDialog alert() {
        // The latest AlertDialog, whether it is still showing or not. The not-null assert fails
        // the test when none was shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Unlike alert(), this waits for a showing dialog whose message contains the text, so an older
     * dismissed alert does not count.
     */
    private static boolean waitAlertMessage(final String text) {
        return AppRun.waitFor(() -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            return d != null && d.isShowing() && shadowOf(d).getMessage() != null
                    && shadowOf(d).getMessage().toString().contains(text);
        }, 10000);
    }

    /**
     * The buy dialog is a plain Dialog, so ShadowDialog's latest is used. It counts only while
     * showing and holding btnBuyChapter.
     */
    private static Dialog waitDialog() {
        assertTrue(AppRun.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btnBuyChapter) != null;
        }, 10000));
        return ShadowDialog.getLatestDialog();
    }

    private static ModelAudioBook book(Activity detail) {
        // The audio book the detail was started with, from its intent's BOOK extra.
        return (ModelAudioBook) detail.getIntent().getSerializableExtra(ActivityAudioBookDetail.BOOK);
    }

    /** The row of channel index on the 有声 tab's 推荐 page (after the banner). */
    private static View channelRow(Activity store, int index) {
        // Header views, the banner, come before the channels, so index 0 is the first channel.
        ListView list = listHolding(store, ModelAudioRecommendChannel.class);
        return row(list, list.getHeaderViewsCount() + index);
    }

    /** The 有声 tab's list of books shown last (a ranking page), once loaded. */
    private static ListView bookList(final Activity store) {
        // The list may not be built when the tab first shows, so the search is repeated until it
        // finds one.
        assertTrue(AppRun.waitFor(() -> listHolding(store, ModelAudioBook.class) != null, 10000));
        return listHolding(store, ModelAudioBook.class);
    }

    /** The first list (not a grid) in the screen with an item of the given type. */
    private static ListView listHolding(Activity activity, Class<?> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * Depth-first search that returns the first ListView holding at least one item of the type, or
     * null. A GridView is not a ListView, so grids are skipped.
     */
    private static ListView find(View view, Class<?> type) {
        if (view instanceof ListView && countItems((ListView) view, type) > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * An adapter that is not set yet gives 0. Only items of the type are counted, so header rows
     * are left out.
     */
    private static int countItems(AdapterView<?> list, Class<?> type) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getAdapter().getItem(i))) {
                n++;
            }
        }
        return n;
    }

    /** The adapter position of the item with this name or title. */
    private static int indexOf(AdapterView<?> list, String label) {
        // The position includes any headers, because it uses the adapter passed to
        // performItemClick. A label that is not found throws AssertionError with no and the label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(name(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        throw new AssertionError("no " + label);
    }

    /**
     * Books give their name, chapters and download files their title. Anything else, null
     * included, gives String.valueOf.
     */
    private static String name(Object item) {
        if (item instanceof ModelAudioBook) {
            return ((ModelAudioBook) item).getName();
        }
        if (item instanceof ModelAudioChapter) {
            return ((ModelAudioChapter) item).getTitle();
        }
        if (item instanceof ModelDownloadFile) {
            return ((ModelDownloadFile) item).getTitle();
        }
        return String.valueOf(item);
    }

    /** The view of the list's row at this position, with the list laid out tall enough to hold it. */
    private static View row(ListView list, int position) {
        // An exact measure of 480×4000 followed by layout makes the ListView create its child
        // rows. Without it getChildAt could return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are indexed from the first visible position, so that position is subtracted
        // from the adapter position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    // ---- the server, as test code reads it

    private static String server(String pathAndQuery) {
        try {
            // Reads the server directly over HTTP, apart from the app's own network code.
            InputStream in = new URL(ConstantsUtil.URL_BASE + pathAndQuery).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The buffer is 8192
            // bytes, so a 20000-byte reply takes three reads.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8, so Chinese names compare correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject serverValue(String pathAndQuery) {
        JsonObject reply = JsonParser.parseString(server(pathAndQuery)).getAsJsonObject();
        // Every server* helper requires result 1. The failure message is the whole reply.
        assertEquals(reply.toString(), 1, reply.get("result").getAsInt());
        return reply;
    }

    private static double serverCoin(String openId) {
        // The balance in value.coin is read as a double, so fractional balances compare with a
        // 0.001 tolerance.
        return serverValue("/api/getMyInfo.php?openId=" + openId).getAsJsonObject("value").get("coin").getAsDouble();
    }

    private static ModelAudioBook serverBook(int bookId) {
        return new Gson().fromJson(serverValue("/BestNovel/audio/getAudioBookDetailById.php?bookId=" + bookId).get("value"), ModelAudioBook.class);
    }

    private static List<ModelAudioChapter> serverChapters(int bookId) {
        // Page 0 with size 100 fetches one page, which covers the books here (four chapters at
        // most).
        return new Gson().fromJson(serverValue("/BestNovel/audio/txtreader/getAudioChapterList.php?page=0&size=100&sort=0&bookId=" + bookId).get("value"),
                new TypeToken<List<ModelAudioChapter>>() {
                }.getType());
    }

    /**
     * A chapter id not in the book's list throws AssertionError with no chapter and the id.
     */
    private static int serverPlayCount(int bookId, int chapterId) {
        for (ModelAudioChapter c : serverChapters(bookId)) {
            if (c.getId() == chapterId) {
                return c.getPlayCount();
            }
        }
        throw new AssertionError("no chapter " + chapterId);
    }

    private static int countOf(String text, String part) {
        int n = 0;
        // The search restarts one character after each match, so overlapping matches count. For
        // example, aa occurs twice in aaa.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }
}
