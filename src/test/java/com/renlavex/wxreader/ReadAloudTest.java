/*
 * Drives the read-aloud features end to end under Robolectric, each test acting as a user does and
 * checking the results. Every test starts from setUp: AppRun.prepare, privacy consent given,
 * speech stopped, nobody signed in and the readRecord table empty. A test opens a row of the 朗读
 * tab through openRow, then types, clicks and answers dialogs. After each action the helpers
 * settle the main looper, so the app's worker threads and server requests can finish. Results are
 * read from what the shadow speech engine was asked to say (spoken), the ReadRecordDao history and
 * queue, toasts and dialog messages, and plain GETs to the local server.
 */
package com.renlavex.wxreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.readernovel.db.BookDao;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.activity.ActivityFavoriteText;
import com.renlavex.wxreader.activity.ActivityFromOutAppStart;
import com.renlavex.wxreader.activity.ActivityInput;
import com.renlavex.wxreader.activity.ActivityLoading;
import com.renlavex.wxreader.activity.ActivityMyFavoriteUrls;
import com.renlavex.wxreader.activity.ActivityNovelPreviewReader;
import com.renlavex.wxreader.activity.ActivityOutAppRead;
import com.renlavex.wxreader.activity.ActivityOutPopRead;
import com.renlavex.wxreader.activity.ActivityReadRecord;
import com.renlavex.wxreader.activity.ActivityReadWait;
import com.renlavex.wxreader.activity.ActivityReader;
import com.renlavex.wxreader.activity.ActivityTextView;
import com.renlavex.wxreader.activity.ActivityUrls;
import com.renlavex.wxreader.activity.ActivityWebView;
import com.renlavex.wxreader.activity.ActivityWebViewSever;
import com.renlavex.wxreader.adapter.AdapterGuangChangList;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.model.ModelFunction;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.model.ModelUrl;
import com.renlavex.wxreader.tts.SystemTts;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.util.ConstantsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading aloud: typed, copied and shared text and links, history, queue, favourites. */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {

    /**
     * AppRun.prepare runs first, so the calls below act on the singletons and server data it has
     * just reset rather than on an earlier test's.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.prepare();
        // Consent is given by default; sharedLinkNeedsConsentANetworkAndAPage turns it off for one
        // step to see the start screen send the user to ActivityLoading instead.
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // As in a fresh process: nothing is read, no floating control, nobody signed in, no
        // records; the engine belongs to this application.
        NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
        TtsManager.getInstance().resetTts();
        AccountManager.getInstance().setUserInfo(null);
        // Raw SQL empties the readRecord table, so history and queue sizes start at zero;
        // emptyFieldIsNotRead asserts exactly that.
        ReadRecordDao.getInstance().execSql("DELETE FROM readRecord", null);
    }

    // ------------------------------------------------------------------ support

    /** The 朗读 tab, and the screen that its row NAME opens. */
    private static Activity openRow(String name) {
        // A new ActivityReader is built on every call, and the screens opened earlier stay alive.
        // queueFollowsNewTextsAndReadsOrDeletesThem depends on this: its queue screen keeps
        // updating while a second openRow opens the input screen.
        ActivityReader reader = AppRun.start(ActivityReader.class, new Intent());
        ListView list = reader.findViewById(R.id.listView);
        AdapterGuangChangList adapter = (AdapterGuangChangList) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows match on the exact ModelFunction name, so a renamed row fails here with "no
            // row".
            if (name.equals(((ModelFunction) adapter.getItem(i)).getName())) {
                shadowOf(list).performItemClick(i);
                // Gives the activity the click started, looked up on the reader's shadow and then
                // on the application's shadow. It is null when the row starts no screen, as the
                // floating-control row does in popupFromControl.
                return AppRun.follow(reader);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** What the speech engine has been asked to say. */
    private static List<String> spoken() {
        // The shadow of the SystemTts engine keeps every text passed to speak, in order, for the
        // whole test. Tests compare the full list, so an extra or repeated utterance fails them.
        return shadowOf(((SystemTts) TtsManager.getInstance().getTts()).getTts()).getSpokenTextList();
    }

    private static void waitSpoken(final String text) {
        // Polls for up to 10 s; AppRun.waitFor settles the main looper for 50 ms between checks.
        // The failure message includes everything heard so far.
        assertTrue("spoken: " + text + " in " + spoken(), AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spoken().contains(text);
            }
        }, 10000));
    }

    private static AlertDialog dialog() {
        // Only for AlertDialogs, whose buttons, message and title the tests read; the row menus
        // are plain dialogs and go through clickInDialog instead.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(int button) {
        // The button constant is one of DialogInterface.BUTTON_POSITIVE, BUTTON_NEUTRAL and so on.
        // The settle afterwards lets the handler's posted work run before the test checks results.
        dialog().getButton(button).performClick();
        AppRun.settle(50);
    }

    /** Runs the main looper's clock on, for the screens' delayed steps. */
    private static void later(long millis) {
        // Moves the paused main looper's clock forward, so tasks posted with a delay of up to this
        // many milliseconds run. For example, later(600) runs the popup's and the start screen's
        // delayed steps. The settle that follows lets any requests those steps start come back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppRun.settle(50);
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Fails the test when the condition does not hold within 10 s.
        assertTrue(AppRun.waitFor(condition, 10000));
    }

    private static String page(String name) {
        return "http://127.0.0.1:" + AppRun.PORT + "/pages/" + name;
    }

    /** A GET to the server stand-in, for its state. */
    private static String server(String pathAndQuery) throws Exception {
        // A direct GET that bypasses the app. Tests use it to read server state (getUrls.php,
        // getUserFavoriteUrls.php) and also to add data (favoriteUrl.php) before a screen loads
        // it.
        InputStream in = new URL("http://127.0.0.1:" + AppRun.PORT + pathAndQuery).openStream();
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String enc(String s) throws Exception {
        // Form encoding: spaces become '+', and Chinese text becomes its UTF-8 bytes as %XX
        // escapes.
        return URLEncoder.encode(s, "UTF-8");
    }

    /** A record as reading leaves it: a text (type 0) or a link (type 1), in history or queued. */
    private static void record(int type, String text, int wait) {
        // Inserts a record straight into the DAO, as reading would leave it. Type 1 stores only
        // the URL. Type 0 stores the text as both content and shortContent. wait 1 places it in
        // the queue and 0 in the history. Each call is newer than the last, so in
        // historyOpensReadsQueuesDeletesAndClears the second record is row 0.
        ModelReadRecord r = new ModelReadRecord();
        r.setType(type);
        if (type == 1) {
            r.setUrl(text);
        } else {
            r.setContent(text);
            r.setShortContent(text);
        }
        r.setWait(wait);
        r.setTime(System.currentTimeMillis());
        ReadRecordDao.getInstance().insertRecord(r);
    }

    private static void copy(String text) {
        ((ClipboardManager) MyApp.mInstance.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", text));
    }

    private static void tapItem(ListView list, int position) {
        // The shadow calls the list's item-click listener for this position, as a tap does.
        shadowOf(list).performItemClick(position);
        AppRun.settle(50);
    }

    private static void longPressItem(ListView list, int position) {
        // Calls the long-click listener directly, with a null view and the position passed as the
        // id, because the tests here need no touch events.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AppRun.settle(50);
    }

    /** A view of the latest plain dialog (the row menus). */
    private static void clickInDialog(int id) {
        // The row menus are found as ShadowDialog's latest dialog, and their tvAdd and tvDel views
        // are clicked by id.
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(id).performClick();
        AppRun.settle(50);
    }

    private static String message() {
        // The message of the latest AlertDialog. It fails when the latest dialog has no message.
        return shadowOf(dialog()).getMessage().toString();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void click(Activity screen, int id) {
        // Clicks, then settles 50 ms for the click's posted work.
        screen.findViewById(id).performClick();
        AppRun.settle(50);
    }

    // ------------------------------------------------------------------ J7 ActivityInput

    @Test
    public void typedTextIsReadThenTheQueuedTextFollows() {
        Activity input = openRow("输入文字朗读");
        // The 输入文字朗读 row opens ActivityInput.
        assertTrue(input instanceof ActivityInput);
        type(input, R.id.etText, "排队的文字在后面。");
        // btnWait queues the text without reading it, which is why the queue's first entry is
        // checked at once.
        click(input, R.id.btnWait);
        assertEquals("排队的文字在后面。", ReadRecordDao.getInstance().getWaitArray().get(0).getShortContent());

        // The padding spaces are dropped and the text is spoken sentence by sentence: "第一句话。" and
        // "第二句话！" are separate entries. The queued text follows once the typed text ends, which is
        // why waitSpoken waits for it.
        type(input, R.id.etText, "  第一句话。第二句话！  ");
        click(input, R.id.btnRight);
        waitSpoken("排队的文字在后面。");
        assertEquals(Arrays.asList("第一句话。", "第二句话！", "排队的文字在后面。"), spoken());
        // Both are history now (newest id first); the queue is empty.
        List<ModelReadRecord> history = ReadRecordDao.getInstance().getHistoryRecords();
        assertEquals("第一句话。第二句话！", history.get(0).getShortContent());
        assertEquals(0, history.get(0).getType());
        assertEquals("排队的文字在后面。", history.get(1).getShortContent());
        assertEquals(0, ReadRecordDao.getInstance().getWaitArray().size());
    }

    @Test
    public void emptyFieldIsNotRead() {
        Activity input = openRow("输入文字朗读");
        // Both buttons show the same toast for an empty field, and neither speaks nor stores a
        // record.
        click(input, R.id.btnRight);
        assertEquals("请输入朗读的内容", ShadowToast.getTextOfLatestToast());
        click(input, R.id.btnWait);
        assertEquals("请输入朗读的内容", ShadowToast.getTextOfLatestToast());
        assertTrue(spoken().isEmpty());
        assertEquals(0, ReadRecordDao.getInstance().getHistoryRecords().size());
        assertEquals(0, ReadRecordDao.getInstance().getWaitArray().size());
    }

    @Test
    public void typedTextIsExportedAndAddedToTheShelf() throws Exception {
        Activity input = openRow("输入文字朗读");
        type(input, R.id.etText, "导出的一段文字。");
        // The export asks for confirmation first, and its result appears as a message once the
        // file has been written off the main thread.
        click(input, R.id.btnExport);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(dialog()).getMessage().toString().startsWith("导出成功");
            }
        }, 5000));
        // The saved path is whatever follows the prefix "导出成功，已保存到" in the message.
        String path = shadowOf(dialog()).getMessage().toString().substring("导出成功，已保存到".length());
        // The exported file is written in GBK, not UTF-8.
        assertEquals("导出的一段文字。", new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("GBK")));
        // A second positive answer adds the exported file to the shelf. The book is stored under
        // CACHE_BOOK_DIR with the same file name and is named after it without ".txt"; for
        // example, a file "abc.txt" becomes book "abc".
        press(DialogInterface.BUTTON_POSITIVE);
        String cached = ConstantsUtil.CACHE_BOOK_DIR + new File(path).getName();
        assertEquals(new File(path).getName().replace(".txt", ""), BookDao.getInstance().getBookByPath(cached).getBookName());
    }

    // ------------------------------------------------------------------ J8 ActivityOutPopRead

    /** Opens the floating control from the 朗读 tab and taps its 朗读, which brings up the popup. */
    private static Activity popupFromControl() {
        // With overlay permission granted, the row shows the floating control in the window
        // manager and starts no screen, so openRow returns null.
        ShadowSettings.setCanDrawOverlays(true);
        assertNull(openRow("打开悬浮朗读控件"));
        WindowManager wm = (WindowManager) MyApp.mInstance.getSystemService(Context.WINDOW_SERVICE);
        // The window manager's shadow lists the views added to it, and the control is the last
        // one. Every child is cast to TextView and searched for the text 朗读.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        ViewGroup control = (ViewGroup) views.get(views.size() - 1);
        for (int i = 0; i < control.getChildCount(); i++) {
            TextView item = (TextView) control.getChildAt(i);
            if ("朗读".equals(item.getText().toString())) {
                item.performClick();
                // The popup is started from the application, so its intent is on the application's
                // shadow, not on any activity's.
                return AppRun.follow(shadowOf(MyApp.mInstance).getNextStartedActivity());
            }
        }
        throw new AssertionError("no 朗读 on the floating control");
    }

    @Test
    public void floatingControlReadsTheCopiedText() {
        copy("复制来的第一句。复制来的第二句。");
        Activity popup = popupFromControl();
        assertTrue(popup instanceof ActivityOutPopRead);
        // The popup's delayed step fills etText from the clipboard and starts reading.
        later(600);
        waitSpoken("复制来的第二句。");
        assertEquals(Arrays.asList("复制来的第一句。", "复制来的第二句。"), spoken());
        assertEquals("复制来的第一句。复制来的第二句。", text(popup, R.id.etText));
        assertEquals("复制来的第一句。复制来的第二句。", ReadRecordDao.getInstance().getHistoryRecords().get(0).getShortContent());
        // Auto exit is off in a fresh install, so the popup stays open after reading. The next
        // test turns it on.
        assertFalse(popup.isFinishing());
        click(popup, R.id.btnPreView);
        // btnPreView opens ActivityNovelPreviewReader, which shows the popup's text in tvContent.
        Activity preview = AppRun.follow(popup);
        assertTrue(preview instanceof ActivityNovelPreviewReader);
        assertEquals("复制来的第一句。复制来的第二句。", text(preview, R.id.tvContent));

        // 提取网址 keeps the link of a shared text, and 朗读 reads its page.
        type(popup, R.id.etText, "看看这篇 " + page("article2.html"));
        // btnFindUrl cuts the field down to the link it contains.
        click(popup, R.id.btnFindUrl);
        assertEquals(page("article2.html"), text(popup, R.id.etText));
        click(popup, R.id.btnSpeak);
        // Reading a link fetches the page and speaks its text. The record it leaves stores the
        // URL, and the page title as its shortContent.
        waitSpoken("把书放在随手拿得到的地方。");
        ModelReadRecord link = ReadRecordDao.getInstance().getHistoryRecords().get(0);
        assertEquals(page("article2.html"), link.getUrl());
        assertEquals("如何养成读书的习惯", link.getShortContent());
    }

    @Test
    public void copiedNewsShareIsCutToItsLinkAndThePopupLeavesWhenSetTo() {
        copy("【今日头条】秋日的河边 " + page("article1.html"));
        Activity popup = popupFromControl();
        // tvAutoExit switches the stored setting on, which BusinessUtil reports at once.
        click(popup, R.id.tvAutoExit);
        assertTrue(BusinessUtil.isAutoExitOutPopRead());
        later(600);
        assertEquals(page("article1.html"), text(popup, R.id.etText));
        // With auto exit on, the popup finishes itself after cutting the share text to its link,
        // yet reading continues, as waitSpoken confirms.
        assertTrue(popup.isFinishing());
        waitSpoken("散步的人不多，远处有人在放风筝。");
    }

    // ------------------------------------------------------------------ J3 / J9 shared link

    /** Another app opens LINK with this app; the screen that reads it. */
    private static Activity shareLink(String link) {
        // An ACTION_VIEW intent, as another app sends it, opens the start screen, which forwards
        // the link and finishes within 600 ms of looper time.
        Activity start = AppRun.start(ActivityFromOutAppStart.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        later(600);
        assertTrue(start.isFinishing());
        Activity read = null;
        // Drains every intent the start screen sent, so none is left for later checks. Only the
        // ActivityOutAppRead intent is followed; when there is none the method returns null.
        for (Intent next; (next = shadowOf(start).getNextStartedActivity()) != null; ) {
            if (ActivityOutAppRead.class.getName().equals(next.getComponent().getClassName())) {
                read = AppRun.follow(next);
            }
        }
        return read;
    }

    @Test
    public void linkSharedFromAnotherAppIsFetchedAndRead() {
        Activity read = shareLink(page("article1.html"));
        assertEquals(page("article1.html"), text(read, R.id.etText));
        waitSpoken("散步的人不多，远处有人在放风筝。");
        // The title is spoken first, then the page's sentences in page order.
        assertEquals(Arrays.asList("秋日的河边", "傍晚的风从河面上吹过来，带着一点凉意。", "岸边的柳树已经开始落叶，一片一片漂在水上。",
                "散步的人不多，远处有人在放风筝。"), spoken());
        ModelReadRecord r = ReadRecordDao.getInstance().getHistoryRecords().get(0);
        assertEquals(1, r.getType());
        assertEquals(page("article1.html"), r.getUrl());
        assertEquals("秋日的河边", r.getShortContent());
    }

    @Test
    public void sharedLinkNeedsConsentANetworkAndAPage() {
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, false);
        Activity start = AppRun.start(ActivityFromOutAppStart.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page("article1.html"))));
        // Without consent, the start screen forwards to ActivityLoading instead of reading, and
        // finishes.
        assertEquals(ActivityLoading.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);

        // A missing page is reported with a toast that carries the HTTP status.
        shareLink(page("missing.html"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取网页内容失败,HTTP 404".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // With no active network, the link is refused with a toast before any fetch.
        shadowOf((ConnectivityManager) MyApp.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shareLink(page("article2.html"));
        AppRun.settle(100);
        assertEquals("检测到当前没有网络,无法获取网页内容朗读!", ShadowToast.getTextOfLatestToast());
        assertTrue(spoken().isEmpty());
        // After both failed attempts, exactly one history record exists and nothing has been
        // spoken.
        assertEquals(1, ReadRecordDao.getInstance().getHistoryRecords().size());
    }

    // ------------------------------------------------------------------ J10 history

    @Test
    public void historyOpensReadsQueuesDeletesAndClears() {
        record(0, "历史里的一段文字。", 0);
        record(1, page("article2.html"), 0);
        // Both records are shown on the history screen; the link is shown as its URL.
        Activity screen = openRow("朗读记录");
        assertTrue(screen instanceof ActivityReadRecord);
        String shown = AppRun.texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("历史里的一段文字。") && shown.contains(page("article2.html")));
        ListView list = screen.findViewById(R.id.listView);

        // Newest first: the link opens in the web view, whose button reads the page.
        tapItem(list, 0);
        Activity web = AppRun.follow(screen);
        assertTrue(web instanceof ActivityWebView);
        // btnRead on the web view reads the page that is shown.
        click(web, R.id.btnRead);
        waitSpoken("读完一本，写下三句话的感想。");

        // A text record opens ActivityTextView with the saved text.
        tapItem(list, 1);
        Activity text = AppRun.follow(screen);
        assertTrue(text instanceof ActivityTextView);
        assertEquals("历史里的一段文字。", text(text, R.id.tvContent));

        longPressItem(list, 1);
        // tvAdd in the row menu queues the record. getRecord returns its text by id.
        clickInDialog(R.id.tvAdd);
        List<ModelReadRecord> queue = ReadRecordDao.getInstance().getWaitArray();
        assertEquals(1, queue.size());
        assertEquals("历史里的一段文字。", ReadRecordDao.getInstance().getRecord(queue.get(0).getId()));

        longPressItem(list, 0);
        // Deleting asks for confirmation. Afterwards only the text record remains in the history.
        clickInDialog(R.id.tvDel);
        press(DialogInterface.BUTTON_POSITIVE);
        List<ModelReadRecord> history = ReadRecordDao.getInstance().getHistoryRecords();
        assertEquals(1, history.size());
        assertEquals(0, history.get(0).getType());

        // btnRight clears the whole history after confirmation. The queued copy stays, and the
        // list shows no rows.
        click(screen, R.id.btnRight);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ReadRecordDao.getInstance().getHistoryRecords().size());
        assertEquals(1, ReadRecordDao.getInstance().getWaitArray().size());
        assertEquals(0, rows(list));
    }

    // ------------------------------------------------------------------ J11 queue

    @Test
    public void queueFollowsNewTextsAndReadsOrDeletesThem() {
        // The queue screen is opened before any text is queued. It then shows texts queued from
        // the input screen without being reopened.
        Activity queue = openRow("待读队列");
        assertTrue(queue instanceof ActivityReadWait);
        Activity input = openRow("输入文字朗读");
        type(input, R.id.etText, "第一条排队的文字。");
        click(input, R.id.btnWait);
        type(input, R.id.etText, "第二条排队的文字。");
        click(input, R.id.btnWait);
        String shown = AppRun.texts(queue.getWindow().getDecorView());
        assertTrue(shown, shown.contains("第一条排队的文字。") && shown.contains("第二条排队的文字。"));

        ListView list = queue.findViewById(R.id.listView);
        longPressItem(list, 1);
        // Long press on a queue row asks to delete it directly, without a menu, and confirms with
        // a toast.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ReadRecordDao.getInstance().getWaitArray().size());

        tapItem(list, 0);
        Activity text = AppRun.follow(queue);
        // btnMore reads the text. Once it is read, the entry leaves the queue, moves into the
        // history and disappears from the still-open queue screen.
        click(text, R.id.btnMore);
        waitSpoken("第一条排队的文字。");
        assertEquals(0, ReadRecordDao.getInstance().getWaitArray().size());
        assertEquals("第一条排队的文字。", ReadRecordDao.getInstance().getHistoryRecords().get(0).getShortContent());
        assertFalse(AppRun.texts(queue.getWindow().getDecorView()).contains("第一条排队的文字。"));
    }

    @Test
    public void queueDeletesTheChosenRowAfterTheQueueMoves() {
        // Three queued texts, shown as 一, 二, 三; the long press picks row 1, which is 二.
        record(0, "一。", 1);
        record(0, "二。", 1);
        record(0, "三。", 1);
        Activity queue = openRow("待读队列");
        longPressItem((ListView) queue.findViewById(R.id.listView), 1);
        // While the question is open, the first one leaves the queue and the list reloads.
        ReadRecordDao.getInstance().delete(ReadRecordDao.getInstance().getWaitArray().get(0).getId());
        GlobalManager.getInstance().getReadWaitListener().onChanged();
        press(DialogInterface.BUTTON_POSITIVE);
        List<ModelReadRecord> left = ReadRecordDao.getInstance().getWaitArray();
        assertEquals(1, left.size());
        assertEquals("三。", left.get(0).getShortContent());
    }

    // ------------------------------------------------------------------ J12 ActivityTextView

    /** History row 0 opened: a saved text's screen. */
    private static Activity savedText(String content) {
        // One saved text, which is row 0 of the history, opened on ActivityTextView.
        record(0, content, 0);
        Activity history = openRow("朗读记录");
        tapItem((ListView) history.findViewById(R.id.listView), 0);
        Activity text = AppRun.follow(history);
        assertTrue(text instanceof ActivityTextView);
        return text;
    }

    @Test
    public void savedTextIsReadAgainOrQueuedWhileAnotherIsRead() {
        Activity text = savedText("保存过的文字。");
        // btnMore reads the saved text again.
        click(text, R.id.btnMore);
        waitSpoken("保存过的文字。");

        Activity input = openRow("输入文字朗读");
        type(input, R.id.etText, "正在朗读的文字。");
        // performClick without a settle, so the second reading is still in progress when btnMore
        // is clicked again.
        input.findViewById(R.id.btnRight).performClick();
        text.findViewById(R.id.btnMore).performClick();
        // While another text is being read, btnMore asks first. The positive answer has the saved
        // text read after the current one, which the spoken list of three then shows in order.
        assertTrue(message().contains("当前正在朗读中"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return spoken().size() == 3;
            }
        });
        assertEquals(Arrays.asList("保存过的文字。", "正在朗读的文字。", "保存过的文字。"), spoken());
    }

    @Test
    public void savedTextIsExportedAndShared() throws Exception {
        // On a device the public folders lie in the external storage, which the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Activity text = savedText("要导出的文字。");
        click(text, R.id.btnExport);
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message().startsWith("导出成功");
            }
        });
        File saved = new File(message().substring("导出成功，已保存到".length()));
        assertEquals("要导出的文字。", new String(Files.readAllBytes(saved.toPath()), Charset.forName("GBK")));
        // The neutral button shares the export through a chooser that wraps ACTION_SEND. The
        // exported file is not added to the shelf's cache folder, unlike the positive button in
        // typedTextIsExportedAndAddedToTheShelf.
        press(DialogInterface.BUTTON_NEUTRAL);
        Intent chooser = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(new File(ConstantsUtil.CACHE_BOOK_DIR + saved.getName()).exists());
    }

    // ------------------------------------------------------------------ J13 ActivityFavoriteText

    @Test
    public void savedTextIsKeptInCloudFavourites() throws Exception {
        // Signs in as server user 1, whose favourites the query below reads with openId
        // test-openid-1.
        AppRun.signIn(1, null);
        // nanoTime makes the text one that no favourite on the server already holds, so the first
        // save is not refused as a duplicate.
        String content = "收藏到云端的文字" + System.nanoTime() + "。";
        Activity text = savedText(content);
        click(text, R.id.btnRight);
        Activity fav = AppRun.follow(text);
        assertTrue(fav instanceof ActivityFavoriteText);
        // The title counts the text's UTF-16 characters; for example, a 20-character text shows
        // "要收藏的内容(20)".
        assertEquals("要收藏的内容(" + content.length() + ")", text(fav, R.id.tvContentTitle));
        type(fav, R.id.etTags, "随笔");
        click(fav, R.id.btnRight);
        // The save asks for confirmation, and reports success in a dialog once the server has
        // answered.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message().equals("收藏成功\n\n可以到主页收藏中查看");
            }
        });
        String mine = server("/api/getUserFavoriteUrls.php?openId=test-openid-1&page=0&size=100&includeContent=1");
        assertTrue(mine, mine.contains(content) && mine.contains("随笔"));

        click(fav, R.id.btnRight);
        // Saving the same content again is refused with a message.
        assertEquals("已经收藏了", message());
    }

    @Test
    public void favouriteNeedsTextWithinTheLimitAndASignedInUser() {
        Activity text = savedText("一段文字");
        click(text, R.id.btnRight);
        Activity fav = AppRun.follow(text);
        type(fav, R.id.etContent, "");
        click(fav, R.id.btnRight);
        // Checks run in order: an empty text first, then the 60000-character limit, then sign-in.
        assertEquals("收藏的内容不能为空", message());
        char[] tooLong = new char[60001];
        Arrays.fill(tooLong, '字');
        type(fav, R.id.etContent, new String(tooLong));
        // The count in the title follows the field's text as it changes, before any click.
        assertEquals("要收藏的内容(60001)", text(fav, R.id.tvContentTitle));
        click(fav, R.id.btnRight);
        assertEquals("收藏的内容字数不能超过60000", message());
        type(fav, R.id.etContent, "一段文字");
        click(fav, R.id.btnRight);
        // Nobody is signed in, so a text within the limit ends at a dialog titled 请先登录.
        assertEquals("请先登录", shadowOf(dialog()).getTitle().toString());
    }

    // ------------------------------------------------------------------ J14 ActivityMyFavoriteUrls

    @Test
    public void cloudFavouritesOpenQueueAndDelete() throws Exception {
        AppRun.signIn(1, null);
        String title = "我收藏的网页" + System.nanoTime();
        // A link favourite is added for user 1 directly on the server, before the screen loads its
        // list.
        server("/api/favoriteUrl.php?openId=test-openid-1&type=0&open=0&title=" + enc(title) + "&url=" + enc(page("weather.html")));
        Activity screen = openRow("我的收藏");
        assertTrue(screen instanceof ActivityMyFavoriteUrls);
        final Activity s = screen;
        final String t = title;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(s.getWindow().getDecorView()).contains(t);
            }
        });
        ListView list = screen.findViewById(R.id.listView);

        tapItem(list, 0);
        // The intent is only inspected, not followed: tapping a favourite opens
        // ActivityWebViewSever with isMine set.
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityWebViewSever.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isMine", false));

        longPressItem(list, 0);
        // Queuing a link favourite fetches its page in the background. The test waits until the
        // queued record's text holds the page's words, and the record keeps the URL.
        clickInDialog(R.id.tvAdd);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<ModelReadRecord> queue = ReadRecordDao.getInstance().getWaitArray();
                return queue.size() == 1 && String.valueOf(ReadRecordDao.getInstance().getRecord(queue.get(0).getId())).contains("今天多云转晴");
            }
        });
        assertEquals(page("weather.html"), ReadRecordDao.getInstance().getWaitArray().get(0).getUrl());

        longPressItem(list, 0);
        clickInDialog(R.id.tvDel);
        // Deleting asks for confirmation, then removes the favourite both from the list and from
        // the server.
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "删除成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(AppRun.texts(screen.getWindow().getDecorView()).contains(title));
        assertFalse(server("/api/getUserFavoriteUrls.php?openId=test-openid-1&page=0&size=100").contains(title));
    }

    @Test
    public void cloudFavouritesLoadTwentyAtATime() throws Exception {
        for (int i = 0; i < 20; i++) {
            // Twenty text favourites are added for user 2 before sign-in. total also counts any
            // favourites user 2 already had in the server's data, so it is at least 20.
            server("/api/favoriteUrl.php?openId=test-openid-2&type=1&content=" + enc("第" + i + "条收藏的文字"));
        }
        String all = server("/api/getUserFavoriteUrls.php?openId=test-openid-2&page=0&size=1000");
        final int total = com.google.gson.JsonParser.parseString(all).getAsJsonObject().getAsJsonArray("value").size();
        AppRun.signIn(2, null);
        Activity screen = openRow("我的收藏");
        final ListView list = screen.findViewById(R.id.listView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The first page shows exactly 20 rows, not counting the footer.
                return rows(list) == 20;
            }
        });
        // Scrolling to the end brings the load-more footer on screen.
        for (int i = 0; i < 20; i++) {
            // Twenty scrolls of one list height each move the list to its end, where the footer
            // asks for the next page. The test then waits until every favourite is shown.
            list.scrollListBy(list.getHeight());
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == total;
            }
        });
    }

    // ------------------------------------------------------------------ J15 ActivityUrls

    /** The list of the 大家都在听 page that shows TITLE. */
    private static ListView listShowing(final Activity screen, final String title) {
        // Waits until the title is visible anywhere on the screen, and only then searches the
        // lists.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(screen.getWindow().getDecorView()).contains(title);
            }
        });
        return findList(screen.getWindow().getDecorView(), title);
    }

    private static ListView findList(View view, String title) {
        // Depth first: returns the first ListView whose visible texts contain the title, or null
        // when none does.
        if (view instanceof ListView && AppRun.texts(view).contains(title)) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void publicLinksAreQueuedAndReadInTurn() throws Exception {
        Activity screen = openRow("大家都在听");
        assertTrue(screen instanceof ActivityUrls);
        ListView list = listShowing(screen, "如何养成读书的习惯");
        // Footer rows are not links. The dialog's count below is expected to equal this number,
        // since nothing has been read or queued yet.
        int links = list.getAdapter().getCount() - list.getFooterViewsCount();
        ModelUrl first = (ModelUrl) list.getAdapter().getItem(0);
        int readCount = readCount(first.getId());

        // btnRight queues every link that is neither read nor queued, and states the count. The
        // positive answer starts reading with the first article.
        click(screen, R.id.btnRight);
        assertEquals("已将未朗读过和不在朗读队列的" + links + "文章添加到朗读队列,点确定后开始朗读第一篇文章", message());
        press(DialogInterface.BUTTON_POSITIVE);
        waitSpoken(first.getTitle());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReadRecordDao.getInstance().getWaitArray().isEmpty();
            }
        });
        // Every link ends up in the history once the queue is empty.
        assertEquals(links, ReadRecordDao.getInstance().getHistoryRecords().size());
        assertTrue(spoken().contains("把书放在随手拿得到的地方。") && spoken().contains("散步的人不多，远处有人在放风筝。"));

        // Each read is counted once on the server, a second apart; a second tap adds nothing.
        later(1000L * links + 500);
        final int id = first.getId();
        final int counted = readCount + 1;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return readCount(id) == counted;
            }
        });
        click(screen, R.id.btnRight);
        // Everything is now read, so the count is 0 and the message has no part about starting to
        // read.
        assertEquals("已将未朗读过和不在朗读队列的0文章添加到朗读队列", message());

        // 最热 loads its own list, most read first.
        click(screen, R.id.tvHot);
        // The 最热 tab shows a second ListView, found as the list that is not the first one.
        final ListView hot = otherList(screen.getWindow().getDecorView(), list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(hot) > 0;
            }
        });
        String top = server("/api/getUrls.php?page=0&size=1&sort=hot");
        // Matching on the JSON text "\"id\":N," checks that the tab's first row is the server's
        // most-read link.
        assertTrue(top.contains("\"id\":" + ((ModelUrl) hot.getAdapter().getItem(0)).getId() + ","));
    }

    private static int rows(ListView list) {
        // Only data rows: the header and footer views that the adapter also counts are subtracted.
        return list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    /** The list in the view tree that is not the given one. */
    private static ListView otherList(View view, ListView not) {
        // Depth first: returns the first ListView other than the given one, or null when there is
        // none.
        if (view instanceof ListView && view != not) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = otherList(((ViewGroup) view).getChildAt(i), not);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int readCount(int id) throws Exception {
        // Looks only among the 100 newest links; an id not among them fails with "no url".
        String all = server("/api/getUrls.php?page=0&size=100&sort=new");
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(all).getAsJsonObject().getAsJsonArray("value")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("readCount").getAsInt();
            }
        }
        throw new AssertionError("no url " + id);
    }

    @Test
    public void onlyTheModeratorTakesALinkOffTheList() throws Exception {
        String title = "公开的网页" + System.nanoTime();
        // User 1 adds a link with open=1, which the 大家都在听 list then shows.
        server("/api/favoriteUrl.php?openId=test-openid-1&type=0&open=1&title=" + enc(title) + "&url=" + enc(page("notes.html")));
        Activity screen = openRow("大家都在听");
        ListView list = listShowing(screen, title);
        // The long press is not handled, and returns false, both when nobody is signed in and when
        // user 1, who added the link, is signed in.
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        AppRun.signIn(1, null);
        assertFalse(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));

        // Signs out before signing in as user 3.
        AccountManager.getInstance().setUserInfo(null);
        AppRun.signIn(3, null);
        // Signed in as user 3, the long press asks to take the link off the list. After
        // confirmation it disappears from the screen and from the server's list.
        longPressItem(list, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        final Activity s = screen;
        final String t = title;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !AppRun.texts(s.getWindow().getDecorView()).contains(t);
            }
        });
        assertFalse(server("/api/getUrls.php?page=0&size=100&sort=new").contains(title));
    }
}
