/*
 * Robolectric tests that drive the 书城 tab of ActivityMainTab and the screens it opens, checking
 * the texts lists show, the intents taps start and the data the server on AppRun.PORT holds. Most
 * tests open the store with openStore, find a list by polling with listShowing until some list
 * shows a given text, and tap through clickItem, clickText or tap. Started screens are read back
 * with shadowOf(activity).getNextStartedActivity(), which hands out each recorded intent once, and
 * are then entered with AppRun.follow. Rows are built straight from the adapter by build, so texts
 * further down a list can be read without scrolling. Failure tests take the server away with
 * StubServer.start(AppRun.PORT).stop() and start it again in a finally block.
 */
package com.renlavex.readernovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.activity.ActivityBookStoreBL;
import com.renlavex.readernovel.activity.ActivityBookStoreNew;
import com.renlavex.readernovel.activity.ActivityBookStoreRanking;
import com.renlavex.readernovel.activity.ActivityBookStoreSubject;
import com.renlavex.readernovel.activity.ActivityBookStoreTimeFree;
import com.renlavex.readernovel.activity.ActivityBookStoreType;
import com.renlavex.readernovel.activity.ActivityBookSubjectDetail;
import com.renlavex.readernovel.activity.ActivityCateBooksList;
import com.renlavex.readernovel.activity.ActivityEndRecommendNovels;
import com.renlavex.readernovel.activity.ActivityOnlineBookReader;
import com.renlavex.readernovel.activity.ActivityPmdList;
import com.renlavex.readernovel.activity.ActivityRecommendNovelList;
import com.renlavex.readernovel.activity.ActivityRecommendNovelListSort;
import com.renlavex.readernovel.activity.ActivityReplyComment;
import com.renlavex.readernovel.activity.ActivityWxBookStore;
import com.renlavex.readernovel.control.MyViewPager;
import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelBookType;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.ActivityWxAudioBookStore;
import com.renlavex.stubserver.StubServer;
import com.renlavex.wxreader.AppRun;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.OnlineConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The novel store (书城 tab) and the screens it leads to, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        // Runs before every test; the privacy agreement is marked as accepted before any screen is
        // started.
        AppRun.prepare();
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // the shelf outlives a test (its database helper is a singleton): start without the books shelved here
        BookDao.getInstance().deleteHistory(101);
        // 101 is the book detailAddsToShelfAndStartsReading puts on the shelf and 104 the one
        // pastBannersStartReadingWithTheShelfCopyWhenShelved adds, so each test starts with
        // isExist false and fromBookShelf false for both.
        BookDao.getInstance().deleteHistory(104);
    }

    // ---- J1 ----

    @Test
    public void storeShowsMaleThenFemaleRecommendationsWithPaging() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        // Asserts the male page is the one in use before btnFemale is pressed further down.
        assertFalse(BusinessUtil.likeFemale());
        // the 4th male channel comes with page 1, when the list reaches its end
        assertFalse(rows(male).contains("完本精选"));
        // scrollToEnd brings the load-more footer into view; waitRows then rebuilds every row
        // until the next page's channel appears.
        scrollToEnd(male);
        waitRows(male, "完本精选");

        store.findViewById(R.id.btnFemale).performClick();
        listShowing(store, "女生热门");
        // The same tap that switches the page also flips the stored preference that
        // BusinessUtil.likeFemale reads.
        assertTrue(BusinessUtil.likeFemale());
    }


    // ---- J2 ----

    @Test
    public void bannerTapOpensItsBookDetail() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        // The banner is tapped only once the online config reports PmdRType as "detail", the value
        // under which this test expects the tap to open ActivityBookDetail.
        waitConfig("PmdRType", "detail");
        // views walks the tree depth-first from the list, so index 0 is the first banner pager in
        // tree order.
        MyViewPager banner = views(male, MyViewPager.class).get(0);
        // A touch down and up is sent instead of performClick, so the pager receives the gesture a
        // finger would make.
        tap(banner);
        // The intent is only recorded, not run; AppRun.follow(intent) below starts the detail
        // screen from it.
        Intent intent = shadowOf(store).getNextStartedActivity();
        assertEquals(ActivityBookDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("横推", intent.getStringExtra(ActivityBookDetail.FROM_RECOMMEND_POS));
        // the first male banner is 玄门问道
        Activity detail = AppRun.follow(intent);
        waitText(detail.getWindow().getDecorView(), "玄门问道");
    }

    // ---- J3 ----

    @Test
    public void headerShortcutsOpenTheirSections() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        // Each assertOpens clicks its view and takes exactly one recorded intent, so every check
        // reads the intent of its own click and none is left over for the next.
        assertOpens(store, male.findViewById(R.id.tvType), ActivityBookStoreType.class);
        assertOpens(store, male.findViewById(R.id.tvPop), ActivityBookStoreRanking.class);
        assertOpens(store, male.findViewById(R.id.tvEnd), ActivityEndRecommendNovels.class);
        assertOpens(store, male.findViewById(R.id.ivMorePmd), ActivityPmdList.class);
        assertOpens(store, male.findViewById(R.id.tvAudio), ActivityWxAudioBookStore.class);
        assertOpens(store, male.findViewById(R.id.tvNew), ActivityBookStoreNew.class);
        assertOpens(store, male.findViewById(R.id.tvTimeFree), ActivityBookStoreTimeFree.class);
        assertOpens(store, male.findViewById(R.id.tvSubject), ActivityBookStoreSubject.class);
        Intent vip = assertOpens(store, male.findViewById(R.id.tvVip), ActivityRecommendNovelListSort.class);
        // The 会员, 免费 and 短篇 shortcuts all open ActivityRecommendNovelListSort and differ only in
        // the channelId extra they pass.
        assertEquals("31008", vip.getStringExtra("channelId"));
        Intent free = assertOpens(store, male.findViewById(R.id.tvFree), ActivityRecommendNovelListSort.class);
        assertEquals("31010", free.getStringExtra("channelId"));
        Intent shortBooks = assertOpens(store, male.findViewById(R.id.tvShort), ActivityRecommendNovelListSort.class);
        assertEquals("2203", shortBooks.getStringExtra("channelId"));
        assertEquals("短篇专区", shortBooks.getStringExtra("channelName"));

        // on the female page the same places are the female channels, and 短篇 is 纯爱
        store.findViewById(R.id.btnFemale).performClick();
        ListView female = listShowing(store, "女生热门");
        // The same tvVip id on the female page passes the female channel id 32008 rather than the
        // male 31008.
        assertEquals("32008", assertOpens(store, female.findViewById(R.id.tvVip), ActivityRecommendNovelListSort.class)
                .getStringExtra("channelId"));
        assertEquals("纯爱", ((TextView) female.findViewById(R.id.tvShort)).getText().toString());
        // On the female page tvShort opens the 纯爱 store, not the sorted channel list.
        assertOpens(store, female.findViewById(R.id.tvShort), ActivityBookStoreBL.class);
    }

    // ---- J4 ----

    @Test
    public void subjectsTabListsSubjectsAndOpensOne() {
        ActivityWxBookStore store = openStore();
        listShowing(store, "男生热门");
        store.findViewById(R.id.btnSubject).performClick();
        // Waits for a list showing this subject title, which only appears once the subjects page
        // has loaded.
        ListView subjects = listShowing(store, "江湖夜雨十年灯");
        // clickItem builds row 0 from the adapter and passes the adapter's own item id, as a real
        // tap on that row would.
        clickItem(subjects, 0);
        Activity detail = AppRun.follow(store);
        assertTrue(detail instanceof ActivityBookSubjectDetail);
        waitText(detail.getWindow().getDecorView(), "刀光剑影之外");
    }

    // ---- J5 ----

    @Test
    public void channelBookOpensItsDetail() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        // row builds each adapter row and measures it, so the nested book list inside the channel
        // row has laid-out children.
        View row = row(male, "男生热门");
        ListView books = (ListView) row.findViewById(R.id.listView);
        // The name is read from the adapter before the tap so it can be looked for on the detail
        // page.
        String name = ((ModelBook) books.getAdapter().getItem(0)).getBookName();
        clickItem(books, 0);
        Intent intent = shadowOf(store).getNextStartedActivity();
        // The detail screen is told which channel the book came from through FROM_RECOMMEND_POS.
        assertEquals("男生热门", intent.getStringExtra(ActivityBookDetail.FROM_RECOMMEND_POS));
        Activity detail = AppRun.follow(intent);
        assertTrue(detail instanceof ActivityBookDetail);
        waitText(detail.getWindow().getDecorView(), name);
    }

    // ---- J6 ----

    @Test
    public void changeSwapsAChannelsBooks() {
        ActivityWxBookStore store = openStore();
        final ListView male = listShowing(store, "男生热门");
        final String before = texts(row(male, "男生热门"));
        assertTrue(before.contains("玄门问道"));
        // flChange asks the server for other books of the same channel.
        row(male, "男生热门").findViewById(R.id.flChange).performClick();
        // the pool's books that were not shown come instead (星海拾荒者, 铁血长城, 电竞之王者归来)
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(row(male, "男生热门")).contains("星海拾荒者");
            }
        }, 10000));
        // The new set must not repeat a book that was shown before.
        assertFalse(texts(row(male, "男生热门")).contains("玄门问道"));
    }

    @Test
    public void changeFailureKeepsTheBooks() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        View row = row(male, "男生热门");
        String before = texts(row);
        // Starting and at once stopping the server leaves nothing answering on the port while the
        // swap is asked for.
        StubServer.start(AppRun.PORT).stop();
        try {
            row.findViewById(R.id.flChange).performClick();
            // The spinner is visible straight after the click, before any reply or failure has
            // arrived.
            assertEquals(View.VISIBLE, row.findViewById(R.id.pbLoadingChangeBook).getVisibility());
            final View spinner = row.findViewById(R.id.pbLoadingChangeBook);
            // The spinner hiding marks the failed request as handled; the change label must come
            // back in its place.
            assertTrue(AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return spinner.getVisibility() != View.VISIBLE;
                }
            }, 10000));
            assertEquals(View.VISIBLE, row.findViewById(R.id.tvChange).getVisibility());
            // The row rebuilt from the adapter shows exactly the earlier texts, so the failure
            // left the channel's books unchanged.
            assertEquals(before, texts(row(male, "男生热门")));
        } finally {
            // Started again even when an assertion above fails, so the tests after this one reach
            // a server.
            StubServer.start(AppRun.PORT);
        }
    }

    // ---- J7 ----

    @Test
    public void moreOpensTheWholeChannelByItsId() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        // The channel's 更多 passes the channel's id and name; 男生热门 is channel "12".
        Intent intent = assertOpens(store, row(male, "男生热门").findViewById(R.id.tvMore), ActivityRecommendNovelList.class);
        assertEquals("12", intent.getStringExtra("channelId"));
        assertEquals("男生热门", intent.getStringExtra("channelName"));
        // 精品推荐 shows its 更多 on the right; the audio channel goes to the audio store
        assertEquals("13", assertOpens(store, row(male, "精品推荐").findViewById(R.id.tvRightMore),
                ActivityRecommendNovelList.class).getStringExtra("channelId"));
        // The audio channel's 更多 opens the audio store instead of the channel list.
        assertOpens(store, row(male, "有声小说").findViewById(R.id.tvMore), ActivityWxAudioBookStore.class);
    }

    // ---- J16 ----

    @Test
    public void channelListSwitchesToTheFemaleChannel() {
        ActivityWxBookStore store = openStore();
        // Opens the whole 男生热门 channel through its 更多.
        row(listShowing(store, "男生热门"), "男生热门").findViewById(R.id.tvMore).performClick();
        Activity list = AppRun.follow(store);
        assertTrue(list instanceof ActivityRecommendNovelList);
        ListView books = listShowing(list, "玄门问道");
        assertFalse(rows(books).contains("春日小馆"));
        list.findViewById(R.id.btnFemale).performClick();
        // The same ListView is polled after the switch, because the gender switch reloads the list
        // in place rather than opening a new screen.
        waitRows(books, "春日小馆");
        assertFalse(rows(books).contains("玄门问道"));
        assertTrue(BusinessUtil.likeFemale());
        clickItem(books, 0);
        // null makes assertOpens skip clicking, since clickItem above has already tapped the first
        // book.
        assertOpens(list, null, ActivityBookDetail.class);
    }

    // ---- J8 ----

    @Test
    public void blStoreShowsItsChannelsAndBanner() {
        ActivityWxBookStore store = openStore();
        // The 纯爱 shortcut only exists on the female page, so the gender is switched first.
        store.findViewById(R.id.btnFemale).performClick();
        ListView female = listShowing(store, "女生热门");
        female.findViewById(R.id.tvShort).performClick();
        Activity bl = AppRun.follow(store);
        assertTrue(bl instanceof ActivityBookStoreBL);
        ListView list = listShowing(bl, "纯爱热门");
        assertTrue(texts(row(list, "纯爱热门")).contains("少年与海"));
        // The 纯爱 store shows only its own channels, none of the store's female channels.
        assertFalse(rows(list).contains("女生热门"));
        // its banner is 少年与海 too, and always opens the detail page
        tap(views(list, MyViewPager.class).get(0));
        Intent intent = assertOpens(bl, null, ActivityBookDetail.class);
        // The banner book's id is checked through the ModelBook passed in the BOOK extra; 205 is
        // 少年与海.
        assertEquals(205, ((ModelBook) intent.getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    // ---- J9 ----

    @Test
    public void newBooksShowsItsFourTabs() {
        // header opens the store, taps the tvNew shortcut and checks that exactly
        // ActivityBookStoreNew came up.
        Activity screen = header(ActivityBookStoreNew.class, R.id.tvNew);
        ListView channels = listShowing(screen, "新书速递");
        assertTrue(rows(channels).contains("电竞之王者归来"));
        screen.findViewById(R.id.tvSign).performClick();
        // pageList finds the list on pager page 1, the one tvSign selects, once it shows the book.
        ListView signed = pageList(screen, 1, "铁血长城");
        assertEquals(106, ((ModelBook) signed.getAdapter().getItem(0)).getBookId());
        // 完本 (the tab labelled tvEnd): the finished male books, newest first
        screen.findViewById(R.id.tvEnd).performClick();
        // The 完本 tab is pager page 3; its first row is the newest finished male book, 铁血长城, whose
        // id is 105.
        ListView ended = pageList(screen, 3, "星海拾荒者");
        assertEquals("铁血长城", ((ModelBook) ended.getAdapter().getItem(0)).getBookName());
        clickItem(ended, 0);
        assertEquals(105, ((ModelBook) assertOpens(screen, null, ActivityBookDetail.class)
                .getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    // ---- J10 + J11 ----

    @Test
    public void subjectScreenOpensASubjectsBooks() {
        Activity screen = header(ActivityBookStoreSubject.class, R.id.tvSubject);
        ListView subjects = listShowing(screen, "治愈系小日子");
        // Taps the second subject, 一碗热面's subject, whose books are checked below.
        clickItem(subjects, 1);
        Activity detail = AppRun.follow(screen);
        assertTrue(detail instanceof ActivityBookSubjectDetail);
        ListView books = listShowing(detail, "一碗热面");
        waitRows(books, "长街灯火");
        assertTrue(rows(books).contains("春日小馆"));
        // Only the chosen subject's books are listed, not books of other subjects.
        assertFalse(rows(books).contains("青石镇剑客"));
        // row 0 is the subject's header
        clickItem(books, 1);
        assertEquals(201, ((ModelBook) assertOpens(detail, null, ActivityBookDetail.class)
                .getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    // ---- J12 ----

    @Test
    public void timeFreeShowsFreeNowAndSoonTabs() {
        Activity screen = header(ActivityBookStoreTimeFree.class, R.id.tvTimeFree);
        ListView now = listShowing(screen, "星海拾荒者");
        // The 免费阅读时间 line appears in the rows of books free now.
        assertTrue(rows(now).contains("免费阅读时间"));
        assertFalse(rows(now).contains("玄门问道"));
        // The selected tab is recognised by its text colour: the tapped tab takes selected_color
        // and the other tab loses it.
        int selected = screen.getResources().getColor(R.color.selected_color);
        TextView tvNow = (TextView) screen.findViewById(R.id.tvNow);
        TextView tvSoon = (TextView) screen.findViewById(R.id.tvSoon);
        assertEquals(selected, tvNow.getCurrentTextColor());
        tvSoon.performClick();
        // The 即将免费 tab is pager page 1 and lists 玄门问道, which the 免费 page does not.
        ListView soon = pageList(screen, 1, "玄门问道");
        assertEquals(selected, tvSoon.getCurrentTextColor());
        assertFalse(selected == tvNow.getCurrentTextColor());
        clickItem(soon, 0);
        assertOpens(screen, null, ActivityBookDetail.class);
    }

    @Test
    public void timeFreeBookWithoutABriefStillShows() {
        // The shared server data is edited while holding its lock, so no reply is built from a
        // half-edited book list.
        synchronized (AppRun.serverLock()) {
            for (JsonElement book : AppRun.serverData().getAsJsonArray("books")) {
                // Each book loses its allInfo field before the screen opens, so the free-now list
                // must still show rows for books with no brief.
                book.getAsJsonObject().remove("allInfo");
            }
        }
        Activity screen = header(ActivityBookStoreTimeFree.class, R.id.tvTimeFree);
        assertTrue(rows(listShowing(screen, "星海拾荒者")).contains("免费阅读时间"));
    }

    // ---- J13 ----

    @Test
    public void categoriesListGroupsAndOpenACategory() {
        ActivityWxBookStore store = openStore();
        store.findViewById(R.id.btnFemale).performClick();
        ListView female = listShowing(store, "女生热门");
        female.findViewById(R.id.tvType).performClick();
        Activity types = AppRun.follow(store);
        ListView list = listShowing(types, "现代言情");
        // a reader of the female page sees the 女生 group first
        assertTrue(texts(build(list, 0)).contains("女生"));
        assertTrue(texts(build(list, 1)).contains("都市"));
        // Row 1 is built and measured, so its category grid has children that clickItem can tap.
        AdapterView<?> grid = (AdapterView<?>) build(list, 1).findViewById(R.id.gridView);
        clickItem(grid, 0);
        Intent intent = assertOpens(types, null, ActivityCateBooksList.class);
        // The category passed on is a ModelBookType, whose name must be the tapped category.
        assertEquals("都市", ((ModelBookType) intent.getSerializableExtra(ActivityCateBooksList.CATE)).getName());
    }

    // ---- J14 ----

    @Test
    public void categoryBooksFollowSubTypeAndStateFilters() {
        // category(0, "玄幻") opens 玄幻 from the male group row of the 分类 screen.
        Activity cate = category(0, "玄幻");
        ListView books = listShowing(cate, "玄门问道");
        assertFalse(rows(books).contains("青石镇剑客"));
        // Each filter tap reloads the same list: 异世大陆 and 完本 match no book here, while 东方玄幻 and 连载
        // bring 玄门问道 back.
        clickText(books, "异世大陆");
        waitRows(books, "没有符合条件的小说");
        clickText(books, "东方玄幻");
        waitRows(books, "玄门问道");
        clickText(books, "完本");
        waitRows(books, "没有符合条件的小说");
        clickText(books, "连载");
        waitRows(books, "玄门问道");
        clickItem(books, 1);
        assertOpens(cate, null, ActivityBookDetail.class);
    }

    @Test
    public void categoryLoadFailureOffersARetry() {
        Activity types = categories();
        StubServer.start(AppRun.PORT).stop();
        try {
            // The server is down when the category is tapped, so the category screen opens with a
            // failed first load.
            clickItem((AdapterView<?>) build(listShowing(types, "都市"), 0).findViewById(R.id.gridView), 0);
            Activity cate = AppRun.follow(types);
            ListView books = listShowing(cate, "加载失败,点击重试");
            // The server comes back before the retry text is tapped, so the retry's request gets a
            // reply and the books load.
            StubServer.start(AppRun.PORT);
            clickText(books, "加载失败,点击重试");
            waitRows(books, "都市小神医");
        } finally {
            StubServer.start(AppRun.PORT);
        }
    }


    // ---- J15 ----

    @Test
    public void tagOfADetailListsItsBooksBySortAndState() {
        // Opens 少年与海 through the 纯爱 store, then waits for its 校园 tag before tapping the 纯爱 tag.
        Activity detail = blBookDetail("少年与海");
        waitText(detail.getWindow().getDecorView(), "校园");
        clickText(detail.getWindow().getDecorView(), "纯爱");
        Activity tag = AppRun.follow(detail);
        // The tag screen's title is the tag name after the prefix "标签: ".
        assertEquals("标签: 纯爱", ((TextView) tag.findViewById(R.id.tvTitle)).getText().toString());
        ListView books = listShowing(tag, "长街灯火");
        // newest first, then best rated first, then only the finished one
        assertEquals(206, ((ModelBook) books.getAdapter().getItem(1)).getBookId());
        clickText(books, "好评排行");
        waitRows(books, "少年与海");
        assertEquals(205, ((ModelBook) books.getAdapter().getItem(1)).getBookId());
        clickText(books, "完本");
        waitRows(books, "少年与海");
        // The 完本 filter drops 长街灯火, which is still being serialised, and keeps the finished 少年与海.
        assertFalse(rows(books).contains("长街灯火"));
    }

    // ---- J17 ----

    @Test
    public void vipZoneSortsFiltersAndSwitchesGender() {
        ActivityWxBookStore store = openStore();
        // tvVip on the male page opens the VIP zone.
        listShowing(store, "男生热门").findViewById(R.id.tvVip).performClick();
        Activity zone = AppRun.follow(store);
        ListView books = listShowing(zone, "玄门问道");
        // this month's hottest first, then best rated first
        assertEquals(104, ((ModelBook) books.getAdapter().getItem(1)).getBookId());
        clickText(books, "好评排行");
        waitRows(books, "青石镇剑客");
        // After 好评排行 the second row is 101, 青石镇剑客, where the default order had 104 there.
        assertEquals(101, ((ModelBook) books.getAdapter().getItem(1)).getBookId());
        zone.findViewById(R.id.btnFemale).performClick();
        // The zone's own gender switch reloads its list with female books and also flips the
        // stored preference checked below.
        waitRows(books, "春日小馆");
        assertFalse(rows(books).contains("青石镇剑客"));
        assertTrue(BusinessUtil.likeFemale());
        clickText(books, "完本");
        // No female VIP book is finished, so the 完本 filter leaves only the empty-result row; 全部
        // brings the books back.
        waitRows(books, "没有符合条件的小说");
        clickText(books, "全部");
        waitRows(books, "春日小馆");
        clickItem(books, 1);
        assertOpens(zone, null, ActivityBookDetail.class);
    }

    @Test
    public void vipZoneLoadFailureOffersARetry() {
        ActivityWxBookStore store = openStore();
        ListView male = listShowing(store, "男生热门");
        StubServer.start(AppRun.PORT).stop();
        try {
            male.findViewById(R.id.tvVip).performClick();
            // The zone opens while the server is down, so its list first shows only the retry row.
            ListView books = listShowing(AppRun.follow(store), "加载失败,点击重试");
            StubServer.start(AppRun.PORT);
            clickText(books, "加载失败,点击重试");
            waitRows(books, "玄门问道");
        } finally {
            StubServer.start(AppRun.PORT);
        }
    }

    // ---- J18 ----

    @Test
    public void finishedBooksShowRecommendAndRankingTabsPerGender() {
        Activity end = header(ActivityEndRecommendNovels.class, R.id.tvEnd);
        // Page 0 of the 完本 screen holds the recommendation channels, one of which is 男生完本.
        ListView recommend = pageList(end, 0, "男生完本");
        assertTrue(texts(row(recommend, "男生完本")).contains("星海拾荒者"));
        end.findViewById(R.id.tvMonth).performClick();
        ListView month = pageList(end, 1, "铁血长城");
        // The monthly ranking is pager page 1; its top male book is 102, 铁血长城, and 青石镇剑客 is not on
        // it.
        assertEquals(102, ((ModelBook) month.getAdapter().getItem(0)).getBookId());
        assertFalse(rows(month).contains("青石镇剑客"));
        end.findViewById(R.id.btnFemale).performClick();
        // The gender switch reloads the same month list with female books; 202 then heads it.
        waitRows(month, "宫墙柳");
        assertFalse(rows(month).contains("铁血长城"));
        clickItem(month, 0);
        assertEquals(202, ((ModelBook) assertOpens(end, null, ActivityBookDetail.class)
                .getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    // ---- J19 ----

    @Test
    public void pastBannersStartReadingWithTheShelfCopyWhenShelved() {
        // The past-banners screen, opened by the store's ivMorePmd shortcut.
        Activity pmd = header(ActivityPmdList.class, R.id.ivMorePmd);
        ListView list = listShowing(pmd, "玄门问道");
        clickItem(list, 0);
        // A past banner starts reading straight away with ActivityOnlineBookReader, not the detail
        // page.
        Intent read = assertOpens(pmd, null, ActivityOnlineBookReader.class);
        ModelBook book = (ModelBook) read.getSerializableExtra("book");
        assertEquals(104, book.getBookId());
        // 104 was taken off the shelf in setUp, so the first start is not marked as coming from
        // the shelf.
        assertFalse(read.getBooleanExtra("fromBookShelf", false));

        // The book from the intent is put on the shelf, so the same tap now has to find the shelf
        // copy and set fromBookShelf.
        BookDao.getInstance().addBook(book);
        clickItem(list, 0);
        read = assertOpens(pmd, null, ActivityOnlineBookReader.class);
        assertTrue(read.getBooleanExtra("fromBookShelf", false));
    }

    // ---- ranking ----

    @Test
    public void rankingListsBooksByTheChosenRanking() {
        Activity ranking = header(ActivityBookStoreRanking.class, R.id.tvPop);
        ListView books = listShowing(ranking, "重生之千金归来");
        // The default ranking puts 203, 重生之千金归来, first.
        assertEquals(203, ((ModelBook) books.getAdapter().getItem(0)).getBookId());
        // The ranking names are tapped by their shown text anywhere on the screen, not through the
        // list.
        clickText(ranking.getWindow().getDecorView(), "好评榜");
        waitRows(books, "春日小馆");
        assertEquals(201, ((ModelBook) books.getAdapter().getItem(0)).getBookId());
        // 连更榜: the most days of continuous updates first
        clickText(ranking.getWindow().getDecorView(), "连更榜");
        waitRows(books, "玄门问道");
        // On 连更榜 the top book is 104, 玄门问道.
        assertEquals(104, ((ModelBook) books.getAdapter().getItem(0)).getBookId());
        clickItem(books, 0);
        assertOpens(ranking, null, ActivityBookDetail.class);
    }

    // ---- book detail ----

    @Test
    public void detailShowsBookTagsSimilarBooksAndComments() {
        // 青石镇剑客 from the 精品推荐 grid is book 101, the id the shelf and praise checks below use.
        Activity detail = maleBookDetail("精品推荐", "青石镇剑客");
        View page = detail.getWindow().getDecorView();
        waitText(page, "林听风 著");
        waitText(page, "武侠");
        // The comments are rows of the detail screen's listView; this polls until the first
        // comment's text appears.
        waitRows((ListView) detail.findViewById(R.id.listView), "开头的打铁写得很有味道");
        AdapterView<?> similar = (AdapterView<?>) detail.findViewById(R.id.gvSimilar);
        waitText(similar, "电竞之王者归来");
        clickItem(similar, 0);
        Intent other = assertOpens(detail, null, ActivityBookDetail.class);
        // The similar-books grid opens another book's detail, never book 101 itself.
        assertFalse(101 == ((ModelBook) other.getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    @Test
    public void detailAddsToShelfAndStartsReading() {
        Activity detail = maleBookDetail("精品推荐", "青石镇剑客");
        detail.findViewById(R.id.btnRead).performClick();
        // Before adding, reading starts as a book not from the shelf.
        assertFalse(assertOpens(detail, null, ActivityOnlineBookReader.class).getBooleanExtra("fromBookShelf", false));
        Button add = (Button) detail.findViewById(R.id.btnAddShelf);
        add.performClick();
        assertTrue(BookDao.getInstance().isExist(101));
        assertEquals("已在书架", add.getText().toString());
        // Once shelved, the button shows 已在书架 and is disabled, so it cannot add the book twice.
        assertFalse(add.isEnabled());
        detail.findViewById(R.id.btnRead).performClick();
        Intent read = assertOpens(detail, null, ActivityOnlineBookReader.class);
        // After adding, reading starts from the shelf copy of the same book 101.
        assertTrue(read.getBooleanExtra("fromBookShelf", false));
        assertEquals(101, ((ModelBook) read.getSerializableExtra("book")).getBookId());
    }

    @Test
    public void detailReportsTheBook() {
        Activity detail = maleBookDetail("精品推荐", "青石镇剑客");
        detail.findViewById(R.id.btnRight).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the third entry of the report dialog's list; no item view is needed for
        // performItemClick to report the choice.
        dialog.getListView().performItemClick(null, 2, 2);
        // The success toast only comes after the server has answered the report, so it is waited
        // for, not checked at once.
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "举报成功,我们会尽快处理".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 10000));
    }

    // ---- J36 ----

    @Test
    public void praisingACommentCountsOnceOnTheServer() throws Exception {
        Activity detail = maleBookDetail("精品推荐", "青石镇剑客");
        ListView list = listShowing(detail, "开头的打铁写得很有味道");
        // praiseCount reads the count of comment 1 of book 101 from the server over HTTP, not from
        // the screen.
        final int before = praiseCount(101, 1);
        View row = row(list, "开头的打铁");
        row.findViewById(R.id.tvPraiseCount).performClick();
        // The row must show the count plus one, e.g. 4 when the server had 3; any row text
        // containing that number satisfies the wait.
        waitRows(list, "" + (before + 1));
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The server's own count must rise by exactly one.
                return praiseCount(101, 1) == before + 1;
            }
        }, 10000));
        row(list, "开头的打铁").findViewById(R.id.tvPraiseCount).performClick();
        // A second tap is refused on the device with a toast.
        assertEquals("已经赞过了", ShadowToast.getTextOfLatestToast());
        AppRun.settle(300);
        // After a short settle the server count is still before plus one, so the second tap sent
        // no praise.
        assertEquals(before + 1, praiseCount(101, 1));
    }

    @Test
    public void failedPraiseTakesTheCountBack() {
        Activity detail = maleBookDetail("精品推荐", "青石镇剑客");
        final ListView list = listShowing(detail, "开头的打铁写得很有味道");
        // The shown count is kept as text, so the check below compares what the row displays and
        // not a parsed number.
        final String before = praiseText(list);
        StubServer.start(AppRun.PORT).stop();
        try {
            row(list, "开头的打铁").findViewById(R.id.tvPraiseCount).performClick();
            // With the server down the praise cannot be sent, so within 5000 ms the row must show
            // the count it had before the tap.
            assertTrue(AppRun.waitFor(() -> before.equals(praiseText(list)), 5000));
        } finally {
            StubServer.start(AppRun.PORT);
        }
    }

    // ---- J37 ----

    @Test
    public void replyCountOpensTheCommentsReplies() {
        Activity detail = maleBookDetail("精品推荐", "青石镇剑客");
        ListView list = listShowing(detail, "开头的打铁写得很有味道");
        // The reply count of the comment's row opens the replies screen.
        row(list, "开头的打铁").findViewById(R.id.tvReplyCount).performClick();
        Activity replies = AppRun.follow(detail);
        assertTrue(replies instanceof ActivityReplyComment);
        // Replies are shown numbered by floor, as "1楼" followed by the reply text.
        waitText(replies.getWindow().getDecorView(), "1楼  同感，打铁那段写得很细。");
        assertTrue(texts(replies.getWindow().getDecorView()).contains("听书人"));
    }

    // ---- failure path ----

    @Test
    public void storeShowsRetryWhileServerIsDownAndRetryLoads() {
        // The server is down before the store opens, so its first load fails.
        StubServer.start(AppRun.PORT).stop();
        try {
            ActivityWxBookStore store = openStore();
            ListView male = listShowing(store, "加载失败,点击重试");
            // The failed load shows only the retry row, none of the channels.
            assertFalse(rows(male).contains("男生热门"));
            StubServer.start(AppRun.PORT);
            clickText(male, "加载失败,点击重试");
            waitRows(male, "男生热门");
        } finally {
            StubServer.start(AppRun.PORT);
        }
    }

    // ---- helpers ----

    /** The store, then the header shortcut with this id, which opens the screen. */
    private static Activity header(Class<? extends Activity> screen, int id) {
        ActivityWxBookStore store = openStore();
        listShowing(store, "男生热门").findViewById(id).performClick();
        Activity next = AppRun.follow(store);
        // Compares the exact class, so a subclass of the expected screen would fail.
        assertEquals(screen, next.getClass());
        return next;
    }

    /** The store's 分类 screen (male page). */
    private static Activity categories() {
        Activity types = header(ActivityBookStoreType.class, R.id.tvType);
        // Waits for the 分类 list to be loaded before callers build its group rows.
        listShowing(types, "都市");
        return types;
    }

    /** The book list of a category of group row (0 男生, 1 女生) of the 分类 screen. */
    private static Activity category(int group, String name) {
        Activity types = categories();
        // Rows of the 分类 list are group rows, each with a grid of category names.
        AdapterView<?> grid = (AdapterView<?>) build(listShowing(types, "都市"), group).findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Grid items are the category names as strings, compared with equals.
            if (name.equals(grid.getAdapter().getItem(i))) {
                clickItem(grid, i);
                return AppRun.follow(types);
            }
        }
        throw new AssertionError("no category " + name);
    }

    /** The detail page of a grid book of a channel row of the store's male page. */
    private static Activity maleBookDetail(String channel, String name) {
        ActivityWxBookStore store = openStore();
        // The channel's books sit in a gridView inside its row; the row is built and measured so
        // that grid has children.
        AdapterView<?> books = (AdapterView<?>) row(listShowing(store, channel), channel).findViewById(R.id.gridView);
        clickBook(books, name);
        Activity detail = AppRun.follow(store);
        assertTrue(detail instanceof ActivityBookDetail);
        return detail;
    }

    /** Taps the item of the adapter view that is the book with this name. */
    private static void clickBook(AdapterView<?> books, String name) {
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            // Items are ModelBook instances and are matched by book name; the first match is
            // tapped.
            if (name.equals(((ModelBook) books.getAdapter().getItem(i)).getBookName())) {
                clickItem(books, i);
                return;
            }
        }
        throw new AssertionError("no book " + name);
    }

    /** The detail page of a book of the 纯爱 store's 纯爱热门 channel. */
    private static Activity blBookDetail(String name) {
        ActivityWxBookStore store = openStore();
        store.findViewById(R.id.btnFemale).performClick();
        listShowing(store, "女生热门").findViewById(R.id.tvShort).performClick();
        Activity bl = AppRun.follow(store);
        // The 纯爱热门 row lists its books in a nested listView rather than a grid.
        clickBook((AdapterView<?>) row(listShowing(bl, "纯爱热门"), "纯爱热门").findViewById(R.id.listView), name);
        // Returns whatever screen the tap started without checking its class; callers read its
        // texts.
        return AppRun.follow(bl);
    }

    /** The praise count that the row of the comment "开头的打铁..." shows. */
    private static String praiseText(ListView list) {
        // The comment's row is found anew each call, so the text reflects the adapter's current
        // data.
        return ((TextView) row(list, "开头的打铁").findViewById(R.id.tvPraiseCount)).getText().toString();
    }

    /** The server's praise count of a book's comment. */
    private static int praiseCount(int bookId, int commentId) throws Exception {
        // Only the first page of 20 comments is read; a comment beyond it ends in the
        // AssertionError below.
        JSONArray comments = get("/BestNovel/v2/getNovelCommentList.php?page=0&size=20&bookId=" + bookId).getJSONArray("value");
        for (int i = 0; i < comments.length(); i++) {
            if (comments.getJSONObject(i).getInt("id") == commentId) {
                return comments.getJSONObject(i).getInt("praiseCount");
            }
        }
        throw new AssertionError("no comment " + commentId);
    }

    /** The main tabs, then the 书城 tab, its first page loaded. */
    private static ActivityWxBookStore openStore() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // Tab index 1 is the 书城 tab; it is cast to the store screen so its ids can be reached.
        ActivityWxBookStore store = (ActivityWxBookStore) AppRun.openTab(main, 1);
        return store;
    }

    /** The row of the list whose texts contain the text (built by its adapter). */
    private static View row(ListView list, String text) {
        // Walks adapter positions, not attached children, so rows further down than the screen
        // shows are found too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = build(list, i);
            if (row != null && texts(row).contains(text)) {
                return row;
            }
        }
        // Fails the test when no built row contains the text.
        throw new AssertionError("no row shows " + text);
    }

    /** Row i of the list as its adapter builds it, measured and laid out (so lists inside it have rows). */
    private static View build(AdapterView<?> list, int i) {
        // A null convertView makes the adapter build a fresh view each call, one not attached to
        // the list.
        View row = list.getAdapter().getView(i, null, list);
        if (row != null) {
            // A list not yet laid out has width 0, so 480 is used; the height is UNSPECIFIED so
            // the row takes its full content height, and nested lists get rows.
            int width = list.getWidth() > 0 ? list.getWidth() : 480;
            row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Layout gives the row and its children positions and sizes, so nested adapter views
            // create their child views.
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        }
        return row;
    }

    /** Taps item i of an adapter view, as the list does for a tap on that row. */
    private static void clickItem(AdapterView<?> list, int i) {
        // The built row stands in as the clicked view, with position and adapter item id as a real
        // tap passes them; a short settle lets the started work run.
        list.performItemClick(build(list, i), i, list.getAdapter().getItemId(i));
        AppRun.settle(50);
    }

    /** Taps the shown view with this text. */
    private static void clickText(View root, String text) {
        for (TextView tv : views(root, TextView.class)) {
            // Only shown views with exactly this text count; the first one in tree order is
            // clicked.
            if (tv.isShown() && tv.getText().toString().equals(text)) {
                tv.performClick();
                AppRun.settle(50);
                return;
            }
        }
        // Fails when no shown view has this text.
        throw new AssertionError("nothing shows " + text);
    }

    /** Clicks the view (null: nothing, the click happened already) and checks the screen it starts. */
    private static Intent assertOpens(Activity from, View view, Class<?> screen) {
        // A null view means the caller already clicked, so only the started intent is checked.
        if (view != null) {
            view.performClick();
        }
        // Takes the next recorded intent; two checks in a row need two clicks.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** A tap (down and up in place) on the view. */
    private static void tap(View view) {
        // Both events share one down time; the up follows 50 ms later at the same point (10, 10)
        // in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppRun.settle(50);
    }

    /**
     * Polls the stored online config until the key holds the value, failing with the key's name
     * after 10000 ms.
     */
    private static void waitConfig(final String key, final String value) {
        assertTrue(key, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return value.equals(OnlineConfigManager.getConfigParams(MyApp.mInstance, key));
            }
        }, 10000));
    }

    /** The server's reply to a GET of path (after the base address) as JSON. */
    private static JSONObject get(String path) throws Exception {
        InputStream in = new URL("http://127.0.0.1:" + AppRun.PORT + path).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which stops the loop.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 only after all are read, so a multi-byte character split
        // across two buffers is not broken.
        return new JSONObject(out.toString("UTF-8"));
    }

    /** The list on page PAGE of the screen's pager (R.id.vpPager), once it shows the text. */
    private static ListView pageList(Activity activity, int page, String text) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpPager);
        View root = activity.getWindow().getDecorView();
        // Measures and lays the screen out at its current size so the pager's pages get their left
        // edges.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Pages sit side by side, so page N starts at N times the pager width: with a 480-wide
            // pager, page 3 starts at 1440.
            if (child.getLeft() == page * pager.getWidth()) {
                // The first ListView inside that page is the one returned once it shows the text.
                ListView list = views(child, ListView.class).get(0);
                waitRows(list, text);
                return list;
            }
        }
        // Only pages the pager currently holds as children can be found; others end in this error.
        throw new AssertionError("no page " + page);
    }

    /** Waits until a list of the screen shows the text (on screen or in a row further down), and returns it. */
    private static ListView listShowing(final Activity activity, final String text) {
        // A one-element array carries the found list out of the anonymous Callable, which can only
        // capture final locals.
        final ListView[] found = new ListView[1];
        boolean shown = AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ListView lv : views(activity.getWindow().getDecorView(), ListView.class)) {
                    // texts covers rows already drawn and rows covers built rows further down, so
                    // a list matches wherever the text sits.
                    if (lv.isShown() && lv.getAdapter() != null && (texts(lv).contains(text) || rows(lv).contains(text))) {
                        found[0] = lv;
                        return true;
                    }
                }
                return false;
            }
        }, 10000);
        if (!shown) {
            // On failure every list's rows are listed, with their line breaks turned into '|',
            // along with the latest toast, to show what the screen held.
            StringBuilder lists = new StringBuilder();
            for (ListView lv : views(activity.getWindow().getDecorView(), ListView.class)) {
                lists.append(" [").append(lv.getAdapter() == null ? "" : rows(lv).replace('\n', '|')).append(']');
            }
            throw new AssertionError("no list shows " + text + ":" + lists + " toast " + ShadowToast.getTextOfLatestToast());
        }
        return found[0];
    }

    private static void waitText(final View view, final String text) {
        assertTrue("shows " + text, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(view).contains(text);
            }
        }, 10000));
    }

    /** The texts of every row of the list's adapter, laid out or not. */
    private static String rows(ListView list) {
        // Builds every adapter row, footers included when the adapter has them, and joins their
        // texts without separators.
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = build(list, i);
            if (row != null) {
                out.append(texts(row));
            }
        }
        return out.toString();
    }

    private static void waitRows(final ListView list, final String text) {
        assertTrue("rows show " + text, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains(text);
            }
        }, 10000));
    }

    /**
     * All text matching goes through AppRun.texts, so every helper reads views the same way.
     */
    private static String texts(View view) {
        return AppRun.texts(view);
    }

    /** Scrolls the list to its last row and lays it out (the load-more footer comes into view). */
    private static void scrollToEnd(ListView list) {
        // Selects the last data row: with 10 books and one footer, getCount is 11 and the
        // selection is 9.
        list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        // Measuring and laying out at the list's own size applies the selection, so visible
        // positions are up to date.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Scrolls by a full list height at most 20 times, until the last position, the footer, is
        // visible.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight());
        }
        AppRun.settle(50);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root)) {
            out.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }
}
