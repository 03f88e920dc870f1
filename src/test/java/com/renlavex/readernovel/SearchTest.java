package com.renlavex.readernovel;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.activity.ActivitySearchHistory;
import com.renlavex.readernovel.activity.ActivitySearchMain;
import com.renlavex.readernovel.activity.ActivitySearchResult;
import com.renlavex.readernovel.activity.ActivityTagBooksList;
import com.renlavex.readernovel.db.SearchHistoryDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelSearchHistory;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.AppRun;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (J20–J22): the store's search box, the search home, results and the search history. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        AppRun.prepare();
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
    }

    /** The search home, reached as a user does: main tabs → 书城 → its search box. */
    private ActivitySearchMain openSearchMain() {
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity store = AppRun.openTab(main, 1);
        store.findViewById(R.id.etSearch).performClick();
        final Activity search = AppRun.follow(store);
        assertTrue(search instanceof ActivitySearchMain);
        // the hot searches, recommendations and tags arrive from the server
        waitFor(search, "热门标签");
        return (ActivitySearchMain) search;
    }

    private static void waitFor(final Activity screen, final String text) {
        assertTrue(screen.getClass().getSimpleName() + " shows " + text, AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(screen.getWindow().getDecorView()).contains(text);
            }
        }, 10000));
    }

    private static ActivitySearchResult search(Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.etSearch)).setText(keyword);
        screen.findViewById(R.id.btnSearch).performClick();
        Activity result = AppRun.follow(screen);
        assertTrue(result instanceof ActivitySearchResult);
        waitLoaded(result);
        return (ActivitySearchResult) result;
    }

    /** Runs until the result list is no longer waiting for a page. */
    private static void waitLoaded(final Activity result) {
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !booksOf(result).isEmpty() || AppRun.texts(result.getWindow().getDecorView()).contains("没有搜索结果");
            }
        }, 10000));
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listView);
    }

    /** The names of the books the result list holds, in order. */
    private static List<String> booksOf(Activity result) {
        ListAdapter adapter = list(result).getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ModelBook) adapter.getItem(i)).getBookName());
        }
        return names;
    }

    /** Scrolls the list to its end as a finger would. */
    private static void scrollToEnd(ListView listView) {
        for (int i = 0; i < 50 && listView.getLastVisiblePosition() < listView.getCount() - 1; i++) {
            listView.scrollListBy(listView.getHeight() / 2);
        }
    }

    /** The chip grid of the search home's channel titled TITLE. */
    private static GridView chips(Activity search, String title) {
        ListView listView = list(search);
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            if (tvTitle != null && title.contentEquals(tvTitle.getText()) && row.findViewById(R.id.llContent).getVisibility() == View.VISIBLE) {
                return (GridView) row.findViewById(R.id.gridView);
            }
        }
        return null;
    }

    private static Activity tapChip(Activity search, String title, String key) {
        GridView grid = chips(search, title);
        assertNotNull(title, grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (key.equals(grid.getAdapter().getItem(i))) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return AppRun.follow(search);
            }
        }
        throw new AssertionError(title + " has no chip " + key);
    }

    // J20 + J21: a word that two books carry (as a tag) lists exactly those two.
    @Test
    public void searchFromTheStoreListsTheBooksThatCarryTheWord() {
        ActivitySearchMain search = openSearchMain();
        String shown = AppRun.texts(search.getWindow().getDecorView());
        assertTrue(shown, shown.contains("热门搜索") && shown.contains("长街灯火") && shown.contains("人气好书"));

        ActivitySearchResult result = search(search, "逆袭");
        assertEquals(Arrays.asList("都市小神医", "重生之千金归来"), booksOf(result));
        waitFor(result, "都市小神医");

        // a word no book carries
        EditText etSearch = (EditText) result.findViewById(R.id.etSearch);
        etSearch.setText("无此书");
        result.findViewById(R.id.btnSearch).performClick();
        waitLoaded(result);
        assertTrue(booksOf(result).isEmpty());
        waitFor(result, "没有搜索结果");
    }

    // J20: chips search their key; a tag chip opens the tag's books instead.
    @Test
    public void chipsSearchTheirKeyOrOpenTheTag() {
        ActivitySearchMain search = openSearchMain();

        Activity result = tapChip(search, "热门搜索", "少年与海");
        assertTrue(result instanceof ActivitySearchResult);
        waitLoaded(result);
        assertEquals(Arrays.asList("少年与海"), booksOf(result));

        Activity tag = tapChip(search, "热门标签", "武侠");
        assertTrue(tag instanceof ActivityTagBooksList);
        assertEquals("武侠", tag.getIntent().getStringExtra(ActivityTagBooksList.TAG));
    }

    // J20/J21 rules: a blank keyword is refused; an untouched empty field searches the suggested hint.
    @Test
    public void blankKeywordIsRefused() {
        final ActivitySearchMain search = openSearchMain();
        final EditText etSearch = (EditText) search.findViewById(R.id.etSearch);
        // the suggestion: the server's hottest book of the month
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "重生之千金归来".contentEquals(etSearch.getHint());
            }
        }, 10000));
        search.findViewById(R.id.btnSearch).performClick();
        Intent hinted = shadowOf(search).getNextStartedActivity();
        assertEquals("重生之千金归来", hinted.getStringExtra(ActivitySearchResult.KEYWORD));

        // touching the field drops the suggestion: now an empty field is refused
        long now = SystemClock.uptimeMillis();
        etSearch.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        ShadowToast.reset();
        etSearch.setText("   ");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // on the result screen a blank keyword keeps the results shown
        ActivitySearchResult result = search(search, "逆袭");
        ShadowToast.reset();
        ((EditText) result.findViewById(R.id.etSearch)).setText(" ");
        result.findViewById(R.id.btnSearch).performClick();
        AppRun.settle(200);
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(2, booksOf(result).size());
    }

    // J21: pages of 20, the next page loads at the list's end, a new keyword starts over, a tap opens the book.
    @Test
    public void resultsPageRefineAndOpenABook() {
        final ActivitySearchResult result = search(openSearchMain(), "短篇");
        assertEquals(20, booksOf(result).size());

        final ListView listView = list(result);
        // scrolled to the end, the list shows its load-more footer and asks for page 1
        scrollToEnd(listView);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return booksOf(result).size() == 21;
            }
        }, 10000));
        assertEquals("短篇·归途", booksOf(result).get(20));

        EditText etSearch = (EditText) result.findViewById(R.id.etSearch);
        etSearch.setText("闻笛 ");
        etSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitLoaded(result);
        assertEquals(20, booksOf(result).size());
        assertEquals("短篇·旧邮筒", booksOf(result).get(0));

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        Activity detail = AppRun.follow(result);
        assertTrue(detail instanceof ActivityBookDetail);
        assertEquals(1, ((ModelBook) detail.getIntent().getSerializableExtra(ActivityBookDetail.BOOK)).getBookId());
    }

    // J22: a search is kept once, newest first; the history (from the search home's 更多) re-runs it.
    @Test
    public void historyKeepsSearchesAndRerunsThem() {
        ActivitySearchMain search = openSearchMain();
        search(search, "林");
        search(search, "逆袭");
        search(search, "林");
        List<String> kept = new ArrayList<String>();
        for (ModelSearchHistory h : SearchHistoryDao.getInstance().getSearchHistory()) {
            kept.add(h.getKeyword());
        }
        assertEquals(Arrays.asList("林", "逆袭"), kept.subList(0, 2));
        assertEquals(kept.indexOf("林"), kept.lastIndexOf("林"));

        // back on the search home: its 历史搜索 row is read again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(search);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(search);
        AppRun.settle(100);
        GridView historyChips = chips(search, "历史搜索");
        assertEquals("林", historyChips.getAdapter().getItem(0));
        ViewGroup row = (ViewGroup) historyChips.getParent().getParent();
        row.findViewById(R.id.tvMore).performClick();
        Activity history = AppRun.follow(search);
        assertTrue(history instanceof ActivitySearchHistory);
        waitFor(history, "逆袭");

        ListView listView = list(history);
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Activity again = AppRun.follow(history);
        assertTrue(again instanceof ActivitySearchResult);
        waitLoaded(again);
        assertEquals(Arrays.asList("都市小神医", "重生之千金归来"), booksOf(again));
    }
}
