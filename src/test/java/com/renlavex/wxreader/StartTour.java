/*
 * The app's start command (README): runs the app from its launcher as a user would, with the
 * server stand-in running: consent, then each main tab. Prints the text of every screen it reaches
 * and writes a PNG of each under target/screens/. Not part of the test suite.
 */
package com.renlavex.wxreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.renlavex.wxreader.activity.ActivityLoading;
import com.renlavex.wxreader.activity.ActivityMainTab;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("==== " + name + " (" + activity.getClass().getSimpleName() + ")");
        System.out.println(AppRun.texts(activity.getWindow().getDecorView()));
        System.out.println("---- " + AppRun.snapshot(activity, name));
    }

    @Test
    public void tour() throws Exception {
        AppRun.prepare();
        // Native graphics look up their JNI classes on the first file decode; one here, on the main
        // thread, keeps the image threads from being the first.
        File warm = File.createTempFile("warm", ".png");
        FileOutputStream out = new FileOutputStream(warm);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        BitmapFactory.decodeFile(warm.getPath());
        warm.delete();
        ActivityLoading loading = AppRun.start(ActivityLoading.class, new Intent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("==== 隐私政策 dialog");
        System.out.println(AppRun.texts(dialog.getWindow().getDecorView()));
        show("00-loading", loading);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(200);

        ActivityMainTab main = (ActivityMainTab) AppRun.follow(loading);
        String[] titles = {"朗读", "书城", "书架", "有声", "更多"};
        for (int i = 0; i < titles.length; i++) {
            Activity tab = AppRun.openTab(main, i);
            AppRun.settle(3000);
            show(String.format("%02d-tab-%s", i + 1, titles[i]), tab);
        }
    }
}
