/*
 * Drives the 书单 screens through the app's own UI under Robolectric. Each test resets the app with
 * AppRun, reaches ActivityBL from the store tab's header shortcut, and picks up each newly started
 * screen with AppRun.follow. The list pages are private LoadMoreListView fields of ActivityBL,
 * read by reflection, and their adapters are scanned for ModelBL titles or ModelBook names.
 * Loading is asynchronous, so most checks on list contents poll through waitFor for up to 10
 * seconds. One test also queries the server directly over HTTP to confirm that a removal reached
 * it.
 */
package com.renlavex.readernovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.txtbl.ActivityBL;
import com.renlavex.readernovel.txtbl.ActivityBLDetail;
import com.renlavex.readernovel.txtbl.ActivityCreateBL;
import com.renlavex.readernovel.txtbl.ModelBL;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.AppRun;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Book lists (书单): from the 书城 tab's 书单 shortcut, browse the public lists and open one, create
 * a list, favourite another's list, remove a book from one's own list; signed out, the account
 * pages and actions ask the user to sign in. A signed-in user signs in through the app as the
 * stand-in's seeded user (AppRun.signIn).
 */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    /**
     * Clearing the user info leaves each test signed out unless it calls AppRun.signIn, which the
     * tests that need an account do before opening any screen.
     */
    @Before
    public void setUp() {
        AppRun.prepare();
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        AccountManager.getInstance().setUserInfo(null);
    }

    @Test
    public void browsePublicListsAndOpenOne() {
        ActivityBL bl = openBookLists();
        // The hot list is one of ActivityBL's private page fields, fetched by its field name.
        LoadMoreListView hot = page(bl, "mListViewHot");
        assertTrue(waitTitles(hot, "入门武侠书单"));

        // openList waits for the title again and clicks the row at that title's index, returning
        // the detail screen the click started.
        ActivityBLDetail detail = openList(bl, hot, "入门武侠书单");
        assertEquals("入门武侠书单", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
        ListView books = (ListView) detail.findViewById(R.id.listView);
        // Both names are polled together because the detail screen fills its book list after its
        // own load, later than its title is set.
        assertTrue(waitFor(() -> bookNames(books).contains("青石镇剑客") && bookNames(books).contains("铁血长城")));
    }

    @Test
    public void signedOutUserMeetsTheLoginPrompt() {
        ActivityBL bl = openBookLists();
        for (int tab : new int[]{R.id.tvFavorite, R.id.tvMine}) {
            // The last-dialog record is reset on each pass, so the title read below belongs to the
            // dialog this click raised and not the one from the previous tab.
            ShadowAlertDialog.reset();
            bl.findViewById(tab).performClick();
            // The 100 ms settle gives the click's handling time to show the dialog before its
            // title is read.
            AppRun.settle(100);
            assertEquals("请先登录", shadowDialogTitle());
        }
        // Read without waiting: the refused tab switch leaves the mine page with no ModelBL rows
        // at all.
        assertTrue(titles(page(bl, "mListViewMine")).isEmpty());

        ShadowAlertDialog.reset();
        ActivityBLDetail detail = openList(bl, page(bl, "mListViewHot"), "入门武侠书单");
        View favorite = detail.findViewById(R.id.btnRight);
        // The favourite button's visibility is decided after the detail loads, so it is polled
        // before the click.
        assertTrue(waitFor(() -> favorite.getVisibility() == View.VISIBLE));
        favorite.performClick();
        AppRun.settle(100);
        assertEquals("请先登录", shadowDialogTitle());

        ShadowAlertDialog.reset();
        bl.findViewById(R.id.btnRight).performClick();
        // Creating a list is still reachable signed out; the refusal only comes when the form is
        // submitted.
        ActivityCreateBL create = (ActivityCreateBL) AppRun.follow(bl);
        ((EditText) create.findViewById(R.id.etTitle)).setText("没登录的书单");
        create.findViewById(R.id.btnRight).performClick();
        AppRun.settle(100);
        assertEquals("请先登录", shadowDialogTitle());
        // The create screen stays open after the prompt instead of finishing.
        assertFalse(create.isFinishing());
    }

    @Test
    public void createdListShowsUnderMyLists() {
        // Signs in as seeded user 1; the null means the user's data is used unchanged.
        AppRun.signIn(1, null);
        ActivityBL bl = openBookLists();
        bl.findViewById(R.id.btnRight).performClick();
        ActivityCreateBL create = (ActivityCreateBL) AppRun.follow(bl);
        // The nanoTime suffix keeps the name distinct from any list already present, so the later
        // title match can only find this one.
        String name = "周末书单" + System.nanoTime();

        // No name: nothing is sent.
        create.findViewById(R.id.btnRight).performClick();
        // An empty name is stopped with a toast, and the screen is not finished.
        assertEquals("请输入书单名称", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());

        ((EditText) create.findViewById(R.id.etTitle)).setText(name);
        ((EditText) create.findViewById(R.id.etDescription)).setText("周末读的书");
        create.findViewById(R.id.btnRight).performClick();
        // The create request completes asynchronously, so finishing is awaited before the success
        // toast is checked.
        assertTrue(waitFor(create::isFinishing));
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());

        // Switching to the mine tab loads that page, and the new name is then polled in it.
        bl.findViewById(R.id.tvMine).performClick();
        assertTrue(waitTitles(page(bl, "mListViewMine"), name));
    }

    @Test
    public void favouritedListShowsUnderFavourites() {
        AppRun.signIn(1, null);
        ActivityBL bl = openBookLists();
        ActivityBLDetail detail = openList(bl, page(bl, "mListViewHot"), "睡前治愈");
        TextView favorite = (TextView) detail.findViewById(R.id.btnRight);
        // Both the 收藏 label and visibility are polled, since the detail decides them after it
        // knows the list's owner.
        assertTrue(waitFor(() -> "收藏".contentEquals(favorite.getText()) && favorite.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, detail.findViewById(R.id.tvPrompt).getVisibility());

        // Another's list offers no removal.
        ListView books = (ListView) detail.findViewById(R.id.listView);
        // The long-click listener is called directly with a null row view; a false return means
        // the press is not consumed, so no removal dialog is raised.
        assertFalse(books.getOnItemLongClickListener().onItemLongClick(books, null, 0, 0));

        favorite.performClick();
        // The first click relabels the button 已收藏 once the request answers.
        assertTrue(waitFor(() -> "已收藏".contentEquals(favorite.getText())));
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // A second click on an already favourited list only gives the 已经收藏过了 toast.
        favorite.performClick();
        assertEquals("已经收藏过了", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.btnBack).performClick();

        bl.findViewById(R.id.tvFavorite).performClick();
        assertTrue(waitTitles(page(bl, "mListViewFavorite"), "睡前治愈"));
    }

    @Test
    public void ownerRemovesABookFromTheList() {
        // User 2 sees 睡前治愈 as its owner: the favourite button is hidden and the tvPrompt hint is
        // shown.
        AppRun.signIn(2, null);
        ActivityBL bl = openBookLists();
        ActivityBLDetail detail = openList(bl, page(bl, "mListViewHot"), "睡前治愈");
        ListView books = (ListView) detail.findViewById(R.id.listView);
        assertTrue(waitFor(() -> bookNames(books).size() > 0));
        assertEquals(View.GONE, detail.findViewById(R.id.btnRight).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tvPrompt).getVisibility());
        // The first book's name is captured before removal so its absence can be checked both on
        // screen and on the server.
        String removed = bookNames(books).get(0);

        // A true return means the long press was consumed and the confirmation dialog raised,
        // which getLatestDialog then returns.
        assertTrue(books.getOnItemLongClickListener().onItemLongClick(books, null, 0, 0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> !bookNames(books).contains(removed)));
        assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
        // Asks the server for list 2's books, up to 100 on page 0, and checks the removed name is
        // not among them.
        assertFalse(get("/BestNovel/booklist/txtreader/getBLBookList.php?blId=2&page=0&size=100").contains(removed));
    }

    // ---- support ----

    /** From the app's start: the 书城 tab, then the 书单 shortcut of its header. */
    private static ActivityBL openBookLists() {
        // Tab index 1 is the store page whose header holds the 书单 shortcut.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        Activity store = AppRun.openTab(main, 1);
        // The shortcut view exists only once the store page has inflated its header, so it is
        // polled before use.
        assertTrue(waitFor(() -> store.findViewById(R.id.tvBookList) != null));
        View shortcut = store.findViewById(R.id.tvBookList);
        // Checking the label confirms the right view was found before it is clicked.
        assertEquals("书单", ((TextView) shortcut).getText().toString());
        shortcut.performClick();
        return (ActivityBL) AppRun.follow(store);
    }

    private static ActivityBLDetail openList(ActivityBL bl, ListView list, String title) {
        assertTrue(waitTitles(list, title));
        // titles counts only ModelBL rows, so the index equals the adapter position when every row
        // before it is a ModelBL; the row view is passed as null.
        list.performItemClick(null, titles(list).indexOf(title), 0);
        return (ActivityBLDetail) AppRun.follow(bl);
    }

    /** One of ActivityBL's four page lists. */
    private static LoadMoreListView page(ActivityBL bl, String field) {
        try {
            // The name must match a declared field of ActivityBL; a wrong one raises
            // NoSuchFieldException, rethrown unchecked so callers need no throws clause.
            Field f = ActivityBL.class.getDeclaredField(field);
            f.setAccessible(true);
            return (LoadMoreListView) f.get(bl);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows of any other type are skipped, so the result holds only the list titles in
            // adapter order.
            if (item instanceof ModelBL) {
                out.add(((ModelBL) item).getTitle());
            }
        }
        return out;
    }

    private static List<String> bookNames(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Works like titles but collects ModelBook names, for the detail screen's book list.
            if (item instanceof ModelBook) {
                out.add(((ModelBook) item).getBookName());
            }
        }
        return out;
    }

    private static boolean waitTitles(ListView list, String title) {
        return waitFor(() -> titles(list).contains(title));
    }

    private static boolean waitFor(Callable<Boolean> condition) {
        // Every wait in this class uses the same 10 second limit.
        return AppRun.waitFor(condition, 10000);
    }

    private static String shadowDialogTitle() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Returns null when no dialog has been shown since the last reset, so the assertion fails
        // on the value rather than with an exception here.
        if (dialog == null) {
            return null;
        }
        // The title is read through the Robolectric shadow, which records what was set on the
        // dialog.
        CharSequence title = org.robolectric.Shadows.shadowOf(dialog).getTitle();
        return title == null ? null : title.toString();
    }

    /** A reply of the server stand-in. */
    private static String get(String path) {
        // The server listens on the local host at AppRun.PORT.
        try (InputStream in = new URL("http://127.0.0.1:" + AppRun.PORT + path).openStream()) {
            // The \A delimiter makes the Scanner return the whole body as a single token; an empty
            // body would throw NoSuchElementException, wrapped below.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
