/*
 * Exercises the bookshelf, the online and local readers, chapter buying, caching, the sleep timer
 * and reading aloud, each test starting from an app screen and reaching the one under test by
 * clicks and AppRun.follow. Screens are searched by walking their view trees: clickBook and scroll
 * find a book in the store, find locates a list by the type of its rows, and waitText polls shown
 * text. The local-book tests share two fields set by openLocalFile, mainTab and readerController,
 * the latter used to pause and resume the reader. Server state is checked with plain HTTP GETs
 * against ConstantsUtil.URL_BASE, and spoken text is read from the Robolectric shadow of the
 * engine SystemTts holds. tearDown signs out and closes the timer so neither carries into the next
 * test.
 */
package com.renlavex.readernovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.activity.ActivityLocalBookReader;
import com.renlavex.readernovel.activity.ActivityOnlineBookReader;
import com.renlavex.readernovel.activity.ActivityOnlineChapterList;
import com.renlavex.readernovel.activity.ActivityWxBookShelf;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.db.BookMarkDao;
import com.renlavex.readernovel.db.ChapterDao;
import com.renlavex.readernovel.manager.AnalyseBookChapterManager;
import com.renlavex.readernovel.manager.OnlineReadContentManager;
import com.renlavex.readernovel.manager.PlayerEngineManager;
import com.renlavex.readernovel.manager.TimerCloseManger;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookMark;
import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.readernovel.model.ModelOnlineChapter;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.PreferencesUtilNewChapterCount;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.AppRun;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFromOutAppStart;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.tts.SystemTts;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookshelf and the novel readers (online and local books), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    @Before
    public void setUp() {
        AppRun.prepare();
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // As in a fresh process: nothing read aloud, no screens of earlier tests listening, the
        // engine belongs to this application
        PlayerEngineManager.getInstance().stopSpeak(true);
        // These managers are singletons from getInstance, so their listener lists survive between
        // tests in the same process unless cleared here.
        PlayerEngineManager.getInstance().getListeners().clear();
        AnalyseBookChapterManager.getInstance().getListeners().clear();
        TtsManager.getInstance().resetTts();
    }

    @After
    public void tearDown() {
        // Several tests sign in, so the account is cleared after each one to keep the next
        // starting signed out.
        AccountManager.getInstance().setUserInfo(null);
        // A countdown left running by a timer test would otherwise stop reading aloud in a later
        // test.
        TimerCloseManger.getInstance(MyApp.mInstance).closeTimer();
    }

    // ------------------------------------------------------------------ online books

    @Test
    public void storeBookGoesOnShelfOpensAndIsRemoved() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity detail = openFromStore(main, "铁血长城");
        detail.findViewById(R.id.btnAddShelf).performClick();
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        // 铁血长城 is stored in the local database under id 105.
        assertTrue(BookDao.getInstance().isExist(105));

        // Tab index 2 is the shelf, checked by type just below.
        final Activity shelf = AppRun.openTab(main, 2);
        assertTrue(shelf instanceof ActivityWxBookShelf);
        // The latest chapter title is shown on the row
        waitText(shelf, "最新: 第三章 狼烟");
        ListView list = (ListView) shelf.findViewById(R.id.listView);
        // position finds the row by book id; the row view comes from getChildAt(pos), which
        // assumes the row is on screen, and pos serves as both position and id.
        int pos = position(list, 105);
        list.performItemClick(list.getChildAt(pos), pos, pos);
        // getNextStartedActivity returns the recorded intent without starting the screen, so its
        // target and extras are checked directly.
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityOnlineBookReader.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromBookShelf", false));
        assertEquals(105, ((ModelBook) open.getSerializableExtra("book")).getBookId());

        // The long-click listener is called directly; confirm then presses the dialog's positive
        // button.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(pos), pos, pos);
        confirm();
        assertFalse(BookDao.getInstance().isExist(105));
        assertEquals("已从书架移除", ShadowToast.getTextOfLatestToast());
        // position returns -1, so the adapter no longer holds the removed book.
        assertEquals(-1, position(list, 105));
    }

    @Test
    public void onlineBookReadsAcrossChapters() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity detail = openFromStore(main, "电竞之王者归来");
        detail.findViewById(R.id.btnRead).performClick();
        final Activity reader = AppRun.follow(detail);
        waitText(reader, "江野在网吧当了三年网管");
        assertEquals("第一章 退役之后", text(reader, R.id.tvChapterName));

        // Tapping the right half turns on, past the chapter's last page into the next chapter
        View content = reader.findViewById(R.id.tvContent);
        // Each tap at three quarters of the width lands in the right half; the loop ends early
        // once the second chapter shows and is capped at 10 taps.
        for (int i = 0; i < 10 && !text(reader, R.id.tvChapterName).equals("第二章 邀请"); i++) {
            tap(content, content.getWidth() * 3 / 4f);
        }
        waitText(reader, "我们战队缺一个打野");
        // The progress text counts chapters: the second of three.
        assertTrue(text(reader, R.id.tvProgress).startsWith("第2/3章"));

        // The previous-chapter button goes straight back to chapter one and its opening text.
        reader.findViewById(R.id.btnPrevChapter).performClick();
        waitText(reader, "江野在网吧当了三年网管");
        assertEquals("第一章 退役之后", text(reader, R.id.tvChapterName));
    }

    @Test
    public void onlineBookIsReadAloudOnIntoTheNextChapters() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity detail = openFromStore(main, "电竞之王者归来");
        detail.findViewById(R.id.btnRead).performClick();
        Activity reader = AppRun.follow(detail);
        waitText(reader, "江野在网吧当了三年网管");
        reader.findViewById(R.id.btnSpeak).performClick();
        // The button label switches to 暂停 as soon as reading aloud starts, before any text has
        // been spoken.
        assertEquals("暂停", text(reader, R.id.btnSpeak));

        // Chapter by chapter, until the paid third one that is not bought
        waitText(reader, "本章为收费章节,需要10阅币");
        // Only the two free chapters were spoken, one entry each, before the paid third chapter
        // stopped the reading and the label went back to 朗读.
        assertEquals(Arrays.asList("江野在网吧当了三年网管，很少有人认出他。", "一个陌生的号码打来电话：我们战队缺一个打野。"), spoken());
        assertEquals("第三章 训练赛", text(reader, R.id.tvChapterName));
        assertEquals("朗读", text(reader, R.id.btnSpeak));
    }

    @Test
    public void chapterListOpensAChapterAndCachesTheBook() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity detail = openFromStore(main, "电竞之王者归来");
        detail.findViewById(R.id.btnChapterList).performClick();
        final Activity toc = AppRun.follow(detail);
        assertTrue(toc instanceof ActivityOnlineChapterList);
        // The header shows the book's chapter count, 3, once the list has loaded.
        waitText(toc, "电竞之王者归来的目录(共3章)");

        ListView list = (ListView) toc.findViewById(R.id.listView);
        // Row 1 is the second chapter, whose text is then awaited in the reader.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity reader = AppRun.follow(toc);
        waitText(reader, "我们战队缺一个打野");

        // The table of contents' right button asks to cache the whole book; confirm accepts that
        // prompt.
        toc.findViewById(R.id.btnRight).performClick();
        confirm();
        assertEquals("已加入缓存队列", ShadowToast.getTextOfLatestToast());
        // Caching also puts book 106 on the shelf, which is why it now exists in BookDao.
        assertTrue(BookDao.getInstance().isExist(106));
        // The free chapters are kept for reading offline; the paid one is passed over
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Caching runs in the background, so both free chapters are polled for up to 5
                // seconds.
                return OnlineReadContentManager.getInstance().isChapterCached(106, 106001)
                        && OnlineReadContentManager.getInstance().isChapterCached(106, 106002);
            }
        }, 5000));
        assertFalse(OnlineReadContentManager.getInstance().isChapterCached(106, 106003));
        // There, and so named, the clean-up at the next start keeps them for today
        String today = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        assertTrue(new File(ConstantsUtil.CACHE_BOOK_DIR + "106/106001_" + today + ".txt").isFile());
    }

    @Test
    public void newChaptersAreMarkedOnTheShelfUntilTheBookIsRead() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        openFromStore(main, "星海拾荒者").findViewById(R.id.btnAddShelf).performClick();
        // Shelved when the book had two chapters; the server has three now
        ModelBook shelved = BookDao.getInstance().getBook(102);
        // Storing the shelved record with chapterCount 2 makes the shelf compare 2 against the
        // server's 3 and mark the book as updated.
        shelved.setChapterCount(2);
        BookDao.getInstance().addBook(shelved);

        Activity shelf = AppRun.openTab(main, 2);
        waitText(shelf, "[有更新] 最新: 第三章 信号");
        // The new count, 3, is kept in a preference keyed by the book id as a string.
        assertEquals(3, PreferencesUtilNewChapterCount.getInstance(MyApp.mInstance).getInt("102"));
        ListView list = (ListView) shelf.findViewById(R.id.listView);
        int pos = position(list, 102);
        // Opening and reading the book is what clears the mark; the row is found by id because the
        // shelf may hold other books.
        list.performItemClick(list.getChildAt(pos), pos, pos);
        waitText(AppRun.follow(shelf), "星港的灯一半已经熄了");

        // Reopening the shelf tab reloads the rows, now showing the latest chapter without the
        // update mark.
        final Activity again = AppRun.openTab(main, 2);
        waitText(again, "最新: 第三章 信号");
        assertFalse(AppRun.texts(again.getWindow().getDecorView()).contains("[有更新]"));
    }

    @Test
    public void paidChapterIsBoughtWithCoinsAndThenShown() throws Exception {
        // The lambda edits the seeded user's JSON before sign-in: 30 coins and no bought chapters;
        // the returned openId is used for the server queries below.
        String openId = AppRun.signIn(1, u -> {
            u.addProperty("coin", 30.0);
            u.add("purchasedChapters", new JsonArray());
        }).get("openId").getAsString();
        // Index 3 is the fourth chapter, 第四章 宗门小比, priced at 12 coins.
        Activity reader = openChapterFromList("玄门问道", 3);
        waitText(reader, "本章为收费章节,需要12阅币,购买后才能阅读");
        assertEquals(30, serverCoins(openId), 0.001);

        reader.findViewById(R.id.btnPromptAction).performClick();
        waitText(reader, "小比的擂台前围满了人");
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
        // 30 minus the price of 12 leaves 18, both on the server and in the local account's coin
        // string.
        assertEquals(18, serverCoins(openId), 0.001);
        assertEquals("18", AccountManager.getInstance().getUserInfo().getCoinStr());
        // The server's purchase record names the bought chapter and its price.
        JSONArray bought = new JSONObject(get("/api/getPurchasedChapters.php?bookId=104&openId=" + openId)).getJSONArray("value");
        assertEquals(1, bought.length());
        assertEquals("第四章 宗门小比", bought.getJSONObject(0).getString("title"));
        assertEquals(12, bought.getJSONObject(0).getInt("price"));
    }

    @Test
    public void paidChapterIsRefusedSignedOutOrShortOfCoins() throws Exception {
        // Index 2 is 铁血长城's third chapter, priced at 10 coins; signed out, the prompt asks for
        // sign-in.
        Activity reader = openChapterFromList("铁血长城", 2);
        waitText(reader, "本章为收费章节,需要10阅币,请先登录");
        reader.findViewById(R.id.btnPromptAction).performClick();
        assertEquals("请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Signing in with 5 coins while the reader stays open; pressing the action again checks
        // the balance against the price.
        String openId = AppRun.signIn(1, u -> {
            u.addProperty("coin", 5.0);
            u.add("purchasedChapters", new JsonArray());
        }).get("openId").getAsString();
        reader.findViewById(R.id.btnPromptAction).performClick();
        // 5 is less than 10, so the prompt reports the shortfall and the two buttons switch to
        // buying or claiming coins.
        waitText(reader, "阅币余额不足,本章需要10阅币,当前余额5.0阅币");
        assertEquals("购买阅币", text(reader, R.id.btnPromptAction));
        assertEquals("领取阅币", text(reader, R.id.btnPromptAction2));
        assertEquals(5, serverCoins(openId), 0.001);
        // Nothing was charged or recorded: the balance stays at 5 and book 105 has no purchased
        // chapters.
        assertEquals(0, new JSONObject(get("/api/getPurchasedChapters.php?bookId=105&openId=" + openId)).getJSONArray("value").length());
        assertTrue(AppRun.texts(reader.getWindow().getDecorView()).indexOf("第四天清晨") < 0);
    }

    @Test
    public void purchasedBooksListTheirBoughtChapters() throws Exception {
        AppRun.signIn(1, null);
        Activity purchased = openPurchasedBooks();
        waitText(purchased, "青石镇剑客");
        // The purchased-books list is found by its ModelBook rows, since the screen may hold more
        // than one list.
        ListView list = listHolding(purchased, ModelBook.class);
        int pos = position(list, 101);
        list.performItemClick(null, pos, pos);
        Activity chapters = AppRun.follow(purchased);
        waitText(chapters, "青石镇剑客购买过的章节");
        waitText(chapters, "第三章 出镇");
        waitText(chapters, "10阅币");
        ((ListView) chapters.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        assertEquals(101, ((ModelBook) AppRun.follow(chapters).getIntent().getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    @Test
    public void autoBuyOfAnAudioBookIsListedAndTurnedOff() throws Exception {
        AppRun.signIn(1, null);
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // Tab index 3 is the audio store; tvMonth switches it to the list that holds the book.
        final Activity store = AppRun.openTab(main, 3);
        waitText(store, "热门有声");
        store.findViewById(R.id.tvMonth).performClick();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll taps the book if its row exists, or else scrolls half a screen and
                // returns false, so polling goes on until the row is built and tapped.
                return clickBook(store.getWindow().getDecorView(), "深夜电台故事") || scroll(store.getWindow().getDecorView());
            }
        }, 10000));
        Activity detail = AppRun.follow(store);
        // The detail page is given 200 ms to load before its menu is opened.
        AppRun.settle(200);
        detail.findViewById(R.id.llMenu).performClick();
        final Activity chapters = AppRun.follow(detail);
        final ListView list = (ListView) chapters.findViewById(R.id.listView);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least three rows must exist because row 2 is the one used next.
                return list.getChildCount() > 2;
            }
        }, 5000));
        // A paid chapter offers to buy the following ones as they are played
        list.getChildAt(2).findViewById(R.id.ivDownload).performClick();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tvAutoBuy) != null;
            }
        }, 5000));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Choosing auto-buy is kept even though the purchase prompt is then cancelled, as the
        // auto-buy list below shows.
        prompt.findViewById(R.id.tvAutoBuy).performClick();
        prompt.findViewById(R.id.btnCancel).performClick();

        // The purchased-books screen is opened from the same main screen rather than a fresh
        // start.
        Activity purchased = openPurchasedBooks(main);
        purchased.findViewById(R.id.llAutoBuy).performClick();
        Activity autoBuy = AppRun.follow(purchased);
        waitText(autoBuy, "深夜电台故事");
        ((ListView) autoBuy.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Tapping the row asks for confirmation; accepting turns auto-buy off, empties the list
        // and shows tvEmpty.
        confirm();
        assertEquals("已取消自动购买", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, autoBuy.findViewById(R.id.tvEmpty).getVisibility());
        assertTrue(BusinessUtil.getAutoBuyAudioBooks().isEmpty());
    }

    // ------------------------------------------------------------------ local books

    @Test
    public void fileFromAnotherAppBecomesAShelfBookReadAloud() throws Exception {
        Activity reader = openLocalFile("山村少年");
        // mainTab was set by openLocalFile; the file handover lands on the shelf tab, index 2,
        // tagged 书架.
        TabActivity main = mainTab;
        assertEquals("书架", main.getTabHost().getCurrentTabTag());
        assertEquals(2, main.getTabHost().getCurrentTab());
        // The book passed to the reader is marked local and was stored in BookDao under its id.
        ModelBook book = (ModelBook) reader.getIntent().getSerializableExtra("book");
        assertTrue(book.isLocalBook());
        assertEquals("山村少年", BookDao.getInstance().getBook(book.getBookId()).getBookName());

        // The chapters are found in the file, and reading aloud starts at once
        waitText(reader, "第一章 出发");
        // The two 第…章 heading lines split the file into two chapters.
        assertEquals(2, ChapterDao.getInstance().getBookChapters(book.getBookId()).size());
        // Reading aloud speaks the file line by line, each line with its trailing newline, through
        // both chapters, then toasts that the whole book is read.
        assertEquals(Arrays.asList("第一章 出发\n", "少年背起行囊，走出了山村。\n", "山路很长，他走了整整一天。\n",
                "第二章 相逢\n", "他在渡口遇见了一位老人。\n", "老人说，河的对岸就是京城。\n"), spoken());
        assertEquals("全书已读完", ShadowToast.getTextOfLatestToast());

        // On the shelf it opens in the local reader
        Activity shelf = AppRun.openTab(main, 2);
        waitText(shelf, "本地书籍  已读");
        ListView list = (ListView) shelf.findViewById(R.id.listView);
        int pos = position(list, book.getBookId());
        assertEquals("山村少年", ((ModelBook) list.getAdapter().getItem(pos)).getBookName());
        list.performItemClick(null, pos, pos);
        // A local book on the shelf opens in ActivityLocalBookReader, not the online reader.
        Intent open = shadowOf(shelf).getNextStartedActivity();
        assertEquals(ActivityLocalBookReader.class.getName(), open.getComponent().getClassName());
        assertEquals(book.getBookId(), ((ModelBook) open.getSerializableExtra("book")).getBookId());
    }

    @Test
    public void localBookMenuJumpsToChaptersAndKeepsBookmarks() throws Exception {
        Activity reader = openLocalFile("渡口");
        waitText(reader, "第一章 出发");
        ModelBook book = (ModelBook) reader.getIntent().getSerializableExtra("book");

        Activity menu = openMenu(reader);
        // The table of contents is the menu's list of ModelChapter rows, two of them for this
        // file.
        ListView toc = listHolding(menu, ModelChapter.class);
        assertEquals(2, toc.getAdapter().getCount());
        toc.performItemClick(null, 1, 1);
        // The menu finishes on the tap, and backWithResult passes its result to the reader, which
        // then jumps to chapter two.
        backWithResult(reader, menu);
        assertEquals("第二章 相逢", text(reader, R.id.tvChapterName));
        assertTrue(text(reader, R.id.tvContent).contains("他在渡口遇见了一位老人"));

        // The bookmark is taken in chapter two, where the reader now is.
        reader.findViewById(R.id.btnBookMark).performClick();
        assertEquals("已添加书签", ShadowToast.getTextOfLatestToast());
        assertEquals(1, BookMarkDao.getInstance().getBookMarks(book.getBookId(), 0).size());

        // Back at the start, the bookmark leads to the second chapter again
        menu = openMenu(reader);
        // Row 0 sends the reader back to chapter one before the bookmark is tried.
        listHolding(menu, ModelChapter.class).performItemClick(null, 0, 0);
        backWithResult(reader, menu);
        assertEquals("第一章 出发", text(reader, R.id.tvChapterName));
        menu = openMenu(reader);
        menu.findViewById(R.id.tvBookMark).performClick();
        // The bookmark list replaces the chapter list once tvBookMark is tapped; its single row
        // names chapter two.
        ListView marks = listHolding(menu, ModelBookMark.class);
        waitText(menu, "第二章 相逢");
        marks.performItemClick(null, 0, 0);
        backWithResult(reader, menu);
        assertEquals("第二章 相逢", text(reader, R.id.tvChapterName));

        // Where the reading stopped is kept as history, which leads back there
        readerController.pause().resume();
        menu = openMenu(reader);
        // Moving back to chapter one first means the history entry has to bring the reader to
        // chapter two again.
        listHolding(menu, ModelChapter.class).performItemClick(null, 0, 0);
        backWithResult(reader, menu);
        menu = openMenu(reader);
        menu.findViewById(R.id.tvHistory).performClick();
        ListView history = listHolding(menu, ModelBookMark.class);
        history.performItemClick(null, 0, 0);
        backWithResult(reader, menu);
        assertEquals("第二章 相逢", text(reader, R.id.tvChapterName));

        // A long press deletes a bookmark
        menu = openMenu(reader);
        menu.findViewById(R.id.tvBookMark).performClick();
        marks = listHolding(menu, ModelBookMark.class);
        // A long press raises a confirmation, and confirming removes the bookmark from the list
        // and from BookMarkDao.
        marks.getOnItemLongClickListener().onItemLongClick(marks, null, 0, 0);
        confirm();
        assertEquals(0, marks.getAdapter().getCount());
        assertEquals(0, BookMarkDao.getInstance().getBookMarks(book.getBookId(), 0).size());
    }

    @Test
    public void localBookIsSearchedAndTheHitOpens() throws Exception {
        Activity reader = openLocalFile("老人与河");
        waitText(reader, "第一章 出发");
        Activity menu = openMenu(reader);
        // The menu's right button opens an input dialog for the search keyword.
        menu.findViewById(R.id.btnRight).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        // Confirming with an empty field only toasts, and no search starts.
        input.findViewById(R.id.buttonTwo).performClick();
        assertEquals("搜索关键字不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.etAddress)).setText("老人");
        input.findViewById(R.id.buttonTwo).performClick();

        // The search screen is started for a result from the menu; its intent is followed to get
        // the screen.
        ShadowActivity.IntentForResult search = shadowOf(menu).getNextStartedActivityForResult();
        Activity results = AppRun.follow(search.intent);
        // Both hits, from 他在渡口遇见了一位老人 and 老人说，河的对岸就是京城, are reported as 2.
        waitText(results, "搜索完成,共找到2处\"老人\"");
        ListView hits = (ListView) results.findViewById(R.id.listView);
        // Each hit row is a ModelChapter whose name holds the matched sentence; row 1 is the
        // second one.
        assertEquals("老人说，河的对岸就是京城。", ((ModelChapter) hits.getAdapter().getItem(1)).getChapterName());
        hits.performItemClick(null, 1, 1);
        // The result is passed back in two steps, results to menu and then menu to reader, so the
        // reader ends in chapter two.
        backWithResult(menu, results);
        backWithResult(reader, menu);
        assertEquals("第二章 相逢", text(reader, R.id.tvChapterName));
        assertTrue(text(reader, R.id.tvContent).contains("老人说，河的对岸就是京城。"));
    }

    @Test
    public void selfDefinedColourHighlightsTheSentenceReadAloud() throws Exception {
        Activity reader = openLocalFile("高亮");
        waitText(reader, "第一章 出发");
        reader.findViewById(R.id.btnColor).performClick();
        Activity colour = AppRun.follow(reader);
        ((EditText) colour.findViewById(R.id.etR)).setText("255");
        ((EditText) colour.findViewById(R.id.etG)).setText("abc");
        ((EditText) colour.findViewById(R.id.etB)).setText("300");
        colour.findViewById(R.id.btnRight).performClick();
        // The colour is saved even though two of the three fields are not valid 0 to 255 numbers.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        PreferencesUtil prefs = PreferencesUtil.getInstance(MyApp.mInstance);
        // Not numbers and values past 255 are ignored
        assertEquals(255, prefs.getInt("selfColorHighlightR"));
        assertEquals(0xac, prefs.getInt("selfColorHighlightG"));
        assertEquals(0xec, prefs.getInt("selfColorHighlightB"));

        readerController.pause().resume();
        // The sentence being spoken is marked at once (the engine stand-in finishes each in turn)
        reader.findViewById(R.id.btnSpeak).performClick();
        assertEquals("暂停", text(reader, R.id.btnSpeak));
        // The page text must be a Spanned holding a single background span.
        Spanned page = (Spanned) ((TextView) reader.findViewById(R.id.tvContent)).getText();
        BackgroundColorSpan[] spans = page.getSpans(0, page.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        // Color.rgb packs the three stored values, so the span colour is exactly the saved
        // highlight.
        assertEquals(Color.rgb(255, 0xac, 0xec), spans[0].getBackgroundColor());
        String marked = page.subSequence(page.getSpanStart(spans[0]), page.getSpanEnd(spans[0])).toString();
        // The marked text is the last sentence handed to the engine, and it starts the page.
        assertEquals(spoken().get(spoken().size() - 1), marked);
        assertTrue(page.toString().startsWith(marked));
    }

    @Test
    public void timerStopsReadingAloudOrIsCancelled() throws Exception {
        Activity reader = openLocalFile("定时");
        waitText(reader, "第二章 相逢");
        reader.findViewById(R.id.btnTimer).performClick();
        Activity timer = AppRun.follow(reader);
        ((ListView) timer.findViewById(R.id.listView)).performItemClick(null, 1, 1); // 5分钟
        // Picking a preset closes the timer screen and starts the countdown.
        assertTrue(timer.isFinishing());
        assertTrue(TimerCloseManger.getInstance(MyApp.mInstance).isRunning());

        reader.findViewById(R.id.btnTimer).performClick();
        timer = AppRun.follow(reader);
        // With a countdown running, the timer screen offers a cancel button; cancelling stops it
        // and resets the label.
        assertEquals(View.VISIBLE, timer.findViewById(R.id.btnCancel).getVisibility());
        timer.findViewById(R.id.btnCancel).performClick();
        assertEquals("定时关闭未开启", text(timer, R.id.tvTimer));
        assertFalse(TimerCloseManger.getInstance(MyApp.mInstance).isRunning());

        ((ListView) timer.findViewById(R.id.listView)).performItemClick(null, 1, 1);
        // The count before speaking lets the check below allow exactly one more spoken sentence.
        int spokenBefore = spoken().size();
        reader.findViewById(R.id.btnSpeak).performClick();
        assertEquals(PlayerEngineManager.PlayState.PLAYING, PlayerEngineManager.getInstance().getPlayState());
        // Five minutes on, the sentence being spoken is the last one
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5).plusSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TimerCloseManger.getInstance(MyApp.mInstance).isRunning());
        assertEquals(PlayerEngineManager.PlayState.IDLE, PlayerEngineManager.getInstance().getPlayState());
        assertEquals("朗读", text(reader, R.id.btnSpeak));
        // The stop lets the sentence in progress end and starts no new one, so exactly one more
        // entry was spoken.
        assertEquals(spokenBefore + 1, spoken().size());
    }

    @Test
    public void timerPresetsAreAddedAndDeleted() throws Exception {
        Activity reader = openLocalFile("预设");
        reader.findViewById(R.id.btnTimer).performClick();
        Activity timer = AppRun.follow(reader);
        ListView times = (ListView) timer.findViewById(R.id.listView);
        // Row 0 opens the add dialog; the presets follow from row 1.
        int count = times.getAdapter().getCount();
        for (String input : new String[]{"abc", "0", "5", "7"}) {
            times.performItemClick(null, 0, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.etTime)).setText(input);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle(20);
        }
        // Only 7 was new: not-numbers, 0 and an existing 5 are ignored
        assertEquals(count + 1, times.getAdapter().getCount());
        // The new preset goes first among the presets, at row 1, stored as label and minutes
        // joined by a comma.
        assertEquals("7分钟,7", times.getAdapter().getItem(1));
        // The saved preference lists the presets separated by semicolons, the new one first.
        assertTrue(PreferencesUtil.getInstance(MyApp.mInstance).getString("TIMER_CLOSE_TIME_ARRAY").startsWith("7分钟,7;"));

        // A long press on row 1 and confirming delete the preset from the list and from the stored
        // string.
        times.getOnItemLongClickListener().onItemLongClick(times, null, 1, 1);
        confirm();
        assertEquals(count, times.getAdapter().getCount());
        assertFalse(PreferencesUtil.getInstance(MyApp.mInstance).getString("TIMER_CLOSE_TIME_ARRAY").contains("7分钟"));
    }

    // ------------------------------------------------------------------ helpers

    /** The text file the tests hand over: two chapters. */
    private static final String BOOK_TEXT = "第一章 出发\n少年背起行囊，走出了山村。\n山路很长，他走了整整一天。\n"
            + "第二章 相逢\n他在渡口遇见了一位老人。\n老人说，河的对岸就是京城。\n";

    /**
     * The main screen the last openLocalFile landed on.
     */
    private TabActivity mainTab;
    /**
     * Controller of the local reader built by openLocalFile, kept so tests can drive its
     * lifecycle.
     */
    private ActivityController<ActivityLocalBookReader> readerController;

    /**
     * A text file (made here) that another app hands over with "open with": the app starts, the
     * file becomes a shelf book and opens in the local reader.
     */
    private Activity openLocalFile(String name) throws Exception {
        // Each test passes its own name, so each writes its own file in the application's cache
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write(BOOK_TEXT.getBytes("UTF-8"));
        out.close();
        // ACTION_VIEW with a file URI and text/plain is the intent another app sends with open
        // with.
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(Uri.fromFile(file), "text/plain");
        Activity start = AppRun.start(ActivityFromOutAppStart.class, view);
        mainTab = (TabActivity) AppRun.follow(start);
        assertTrue(mainTab instanceof ActivityMainTab);
        // The main screen starts the local reader; its intent is recorded but not run.
        Intent open = shadowOf(mainTab).getNextStartedActivity();
        assertEquals(ActivityLocalBookReader.class.getName(), open.getComponent().getClassName());
        // The reader is built from that intent with Robolectric so its controller can pause and
        // resume it later.
        readerController = Robolectric.buildActivity(ActivityLocalBookReader.class, open).setup();
        AppRun.settle(100);
        return readerController.get();
    }

    /** The reader's 目录: the local book menu, started for its result. */
    private static Activity openMenu(Activity reader) {
        // The right button starts the menu for a result; the recorded intent is followed to get
        // the menu screen.
        reader.findViewById(R.id.btnRight).performClick();
        Activity menu = AppRun.follow(shadowOf(reader).getNextStartedActivityForResult().intent);
        AppRun.settle(100);
        return menu;
    }

    /** Hands the result of the finished screen back to the one that started it. */
    private static void backWithResult(Activity parent, Activity child) {
        // The child must have finished, or it has no result to pass back.
        assertTrue(child.isFinishing());
        // receiveResult matches the parent's pending request by the intent the child was started
        // with, then delivers the child's result code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        AppRun.settle(50);
    }

    /** The list in the screen whose rows are of this kind. */
    private static ListView listHolding(final Activity activity, final Class<?> kind) {
        // A one-element array lets the anonymous Callable hand the found list out.
        final ListView[] found = new ListView[1];
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(activity.getWindow().getDecorView(), kind);
                return found[0] != null;
            }
        }, 5000));
        return found[0];
    }

    private static ListView find(View view, Class<?> kind) {
        // Only a list with at least one row whose first item is of the kind matches, so an empty
        // list never does and listHolding keeps waiting until rows load.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0
                && kind.isInstance(((ListView) view).getAdapter().getItem(0))) {
            return (ListView) view;
        }
        // Depth-first through the tree; the first match found is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = find(((ViewGroup) view).getChildAt(i), kind);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The online book's chapter at index, opened from the detail page's 目录. */
    private static Activity openChapterFromList(String bookName, int index) {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity detail = openFromStore(main, bookName);
        detail.findViewById(R.id.btnChapterList).performClick();
        Activity toc = AppRun.follow(detail);
        ListView list = listHolding(toc, ModelOnlineChapter.class);
        // index counts from 0, so index 3 is the fourth chapter.
        list.performItemClick(null, index, index);
        return AppRun.follow(toc);
    }

    /** 更多 -> 我的阅币 -> 购买的书. */
    private static Activity openPurchasedBooks() {
        return openPurchasedBooks(AppRun.start(ActivityMainTab.class, new Intent()));
    }

    private static Activity openPurchasedBooks(ActivityMainTab main) {
        // Tab index 4 is 更多; llCoin opens the coin page.
        Activity more = AppRun.openTab(main, 4);
        more.findViewById(R.id.llCoin).performClick();
        final Activity coin = AppRun.follow(more);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // llBooks shows only once the coin page has loaded, so it is polled before the
                // click.
                return coin.findViewById(R.id.llBooks).getVisibility() == View.VISIBLE;
            }
        }, 5000));
        coin.findViewById(R.id.llBooks).performClick();
        return AppRun.follow(coin);
    }

    /** What the speech engine has been asked to say. */
    private static List<String> spoken() {
        // Reads the spoken texts recorded by the Robolectric shadow of the engine SystemTts holds.
        return shadowOf(((SystemTts) TtsManager.getInstance().getTts()).getTts()).getSpokenTextList();
    }

    /** The store tab's book with this name, tapped: its detail page. */
    private static Activity openFromStore(ActivityMainTab main, final String name) {
        // Tab index 1 is the store; the book is searched for, scrolling down until found, for up
        // to 10 seconds.
        final Activity store = AppRun.openTab(main, 1);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clickBook(store.getWindow().getDecorView(), name) || scroll(store.getWindow().getDecorView());
            }
        }, 10000));
        Activity detail = AppRun.follow(store);
        assertTrue(detail instanceof ActivityBookDetail);
        return detail;
    }

    /** Taps the first list or grid row in the tree that holds the named book (or audio book). */
    private static boolean clickBook(View view, String name) {
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // A row matches a ModelBook by book name or a ModelAudioBook by name.
                if (item instanceof ModelBook && name.equals(((ModelBook) item).getBookName())
                        || item instanceof ModelAudioBook && name.equals(((ModelAudioBook) item).getName())) {
                    // getChildAt takes a visible index, so i minus the first visible position
                    // gives the row's view when it is on screen and null otherwise; the item click
                    // fires either way.
                    list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (clickBook(group.getChildAt(i), name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scrolls the lists in the tree down by half a screen (the rows below are made as they show). */
    private static boolean scroll(View view) {
        // Only lists already laid out, with a height above 0, are scrolled: with a height of 800
        // the list moves by 400.
        if (view instanceof ListView && view.getHeight() > 0) {
            ListView list = (ListView) view;
            list.scrollListBy(list.getHeight() / 2);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
        // The result is always false, so a poll written as clickBook or scroll keeps going until
        // clickBook succeeds.
        return false;
    }

    private static int position(ListView list, int bookId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is cast to ModelBook, so a list holding other types would throw
            // ClassCastException; -1 is returned when no row has the id.
            if (((ModelBook) list.getAdapter().getItem(i)).getBookId() == bookId) {
                return i;
            }
        }
        return -1;
    }

    private static void waitText(final Activity activity, final String text) {
        // The failure message names the missing text, and each wait is capped at 5 seconds.
        assertTrue("shows " + text, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(activity.getWindow().getDecorView()).contains(text);
            }
        }, 5000));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // Down at time t and up 50 ms later, both at height 20, so the view sees a short tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 20, 0));
        AppRun.settle(50);
    }

    /** Presses the positive button of the dialog shown last. */
    private static void confirm() {
        // The last dialog shown must be an AlertDialog with a positive button; assertNotNull fails
        // if none was shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(50);
    }

    /** The coins the server holds for this user. */
    private static double serverCoins(String openId) throws Exception {
        // The reply's value object carries the balance as coin.
        return new JSONObject(get("/BestNovel/getCoinCount.php?openId=" + openId)).getJSONObject("value").getDouble("coin");
    }

    private static String get(String path) throws Exception {
        InputStream in = new URL(ConstantsUtil.URL_BASE + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads 4096-byte chunks until read returns 0 or -1; decoding as UTF-8 happens once at the
        // end, so characters split across chunks stay whole.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
