/*
 * Robolectric tests of the app's launch. A fresh start of ActivityLoading shows a consent dialog.
 * Accepting it stores the answer and leads to ActivityMainTab, while refusing it finishes the
 * screen and starts nothing. Once the answer is stored, a later start skips the dialog. The last
 * test opens ActivityMainTab directly and checks, by tab index, the text each tab shows. setUp
 * runs AppRun.prepare before every test.
 */
package com.renlavex.wxreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.activity.ActivityWxBookShelf;
import com.renlavex.readernovel.activity.ActivityWxBookStore;
import com.renlavex.readernovel.wxaudio.ActivityWxAudioBookStore;
import com.renlavex.wxreader.activity.ActivityLoading;
import com.renlavex.wxreader.activity.ActivityMainTab;
import com.renlavex.wxreader.activity.ActivityMore;
import com.renlavex.wxreader.activity.ActivityReader;
import com.renlavex.wxreader.app.MyApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: consent on the first run, then the main tabs with their content. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppRun.prepare();
    }

    /**
     * Robolectric records the most recently shown dialog. The cast assumes it is an AlertDialog,
     * and the result is null when no dialog has been shown in this test.
     */
    private AlertDialog consentDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void freshInstallAsksConsentThenOpensMainTabs() {
        ActivityLoading loading = AppRun.start(ActivityLoading.class, new Intent());
        AlertDialog dialog = consentDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);

        // Read back after the click, so accepting must have stored the answer by the time settle
        // returns.
        assertTrue(BusinessUtil.isAgreePrivacy());
        Activity next = AppRun.follow(loading);
        assertTrue(next instanceof ActivityMainTab);
        // Entry i must match the tab index that openTab takes, so reordering the app's tabs means
        // reordering this array.
        Class<?>[] tabs = {ActivityReader.class, ActivityWxBookStore.class, ActivityWxBookShelf.class,
                ActivityWxAudioBookStore.class, ActivityMore.class};
        for (int i = 0; i < tabs.length; i++) {
            // The cast relies on the instanceof assertion above, which ends the test first if it
            // fails.
            assertEquals(tabs[i], AppRun.openTab((ActivityMainTab) next, i).getClass());
        }
    }

    @Test
    public void consentOnTheLoadingScreenLeavesTheAppInFrontWhenItStops() {
        // Built through Robolectric's controller rather than AppRun.start, so the test can later
        // pause and stop this same activity.
        ActivityController<ActivityLoading> loading = Robolectric.buildActivity(ActivityLoading.class, new Intent()).setup();
        consentDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertTrue(AppRun.follow(loading.get()) instanceof ActivityMainTab);
        // Stopping the loading screen after the main tabs have opened must not mark the app as
        // being in the background.
        loading.pause().stop();
        assertFalse(MyApp.mInstance.isAppBackground);
    }

    @Test
    public void refusingConsentStartsNothing() {
        ActivityLoading loading = AppRun.start(ActivityLoading.class, new Intent());
        consentDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle(100);

        assertFalse(BusinessUtil.isAgreePrivacy());
        assertTrue(loading.isFinishing());
        // getNextStartedActivity gives null when this activity started no intent, so refusing
        // consent leads nowhere.
        assertNull(shadowOf(loading).getNextStartedActivity());
    }

    @Test
    public void laterStartSkipsTheQuestion() {
        // Storing consent before the start stands for any run after the first one.
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        ActivityLoading loading = AppRun.start(ActivityLoading.class, new Intent());

        // Robolectric clears the latest dialog between tests, so null means this start showed no
        // dialog at all.
        assertNull(ShadowAlertDialog.getLatestDialog());
        assertTrue(AppRun.follow(loading) instanceof ActivityMainTab);
    }

    @Test
    public void eachTabShowsItsContent() {
        BusinessUtil.setAgreePrivacy(MyApp.mInstance, true);
        // Starts the tab host directly, skipping the loading screen and its consent step.
        ActivityMainTab main = AppRun.start(ActivityMainTab.class, new Intent());
        // Each string is looked for in the tab at the same index, in the same order as the class
        // array in the first test.
        String[] expected = {"输入文字朗读", "青石镇剑客", "书架", "青石镇剑客（有声版）", "关于"};
        for (int i = 0; i < expected.length; i++) {
            // Both locals are final because the anonymous Callable below captures them.
            final Activity tab = AppRun.openTab(main, i);
            final String text = expected[i];
            // The check is a Callable so that AppRun.waitFor can evaluate it again, with 10000 as
            // its limit. The message names the tab index and the missing text when it fails.
            assertTrue("tab " + i + " shows " + text, AppRun.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Searches the text of the whole window's decor view, so text anywhere in the
                    // tab's window counts.
                    return AppRun.texts(tab.getWindow().getDecorView()).contains(text);
                }
            }, 10000));
        }
    }
}
