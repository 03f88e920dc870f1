/*
 * Runs the app as a user meets it, under Robolectric: the server stand-in on loopback, screens
 * started from the launcher, the main looper and the app's worker threads given time to finish.
 */
package com.renlavex.wxreader;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renlavex.stubserver.StubServer;
import com.renlavex.wxreader.activity.ActivityMore;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.OnlineConfigManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

public final class AppRun {
    public static final int PORT = Integer.getInteger("server.port", 18089);

    private AppRun() {
    }

    /**
     * Starts the server stand-in afresh from its data, forgets the app's singletons, and gives the application the native library folder that a
     * device has and Robolectric leaves empty (SoLoader reads it when the app's setup runs).
     */
    public static void prepare() {
        resetSingletons();
        StubServer.start(PORT).reset();
        File libs = new File(System.getProperty("java.io.tmpdir"), "wxreader-native-libs");
        libs.mkdirs();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libs.getPath();
        // FileProvider keeps the roots of the first test's files; each test has its own directories.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Forgets every singleton of the app's own classes (a static field holding an instance of its
     * class, the application excepted) and the online config read from an earlier test's settings, so that each test starts as a fresh install does; the
     * classes stay loaded between tests while the application, its files and preferences are new.
     */
    public static void resetSingletons() {
        ClassLoader loader = AppRun.class.getClassLoader();
        File classes = new File(loader.getResource("com/renlavex/wxreader/R.class").getPath()).getParentFile().getParentFile().getParentFile();
        List<File> files = new ArrayList<File>();
        listClassFiles(new File(classes, "renlavex"), files);
        for (File file : files) {
            String name = file.getPath().substring(classes.getParent().length() + 1).replace('/', '.').replace(".class", "");
            try {
                Class<?> cls = Class.forName(name, false, loader);
                if (Application.class.isAssignableFrom(cls)) {
                    continue;
                }
                for (Field field : cls.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)
                            && (field.getType() == cls || cls == OnlineConfigManager.class)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (Throwable e) {
                // a class that cannot load here holds no singleton to forget
            }
        }
    }

    private static void listClassFiles(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                listClassFiles(child, out);
            } else if (child.getName().endsWith(".class") && !child.getName().contains("$")) {
                out.add(child);
            }
        }
    }

    /**
     * The screen that tab INDEX of the main tabs hosts, started with the tab's intent (Robolectric's
     * TabHost keeps the tabs' specs but starts no content).
     */
    public static Activity openTab(TabActivity main, int index) {
        main.getTabHost().setCurrentTab(index);
        Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
        return follow(content);
    }

    /** Lets the main looper run, and the requests it started reach the server and come back. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is over. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                settle(50);
            }
            return true;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        settle(100);
        return controller.get();
    }

    /** The activity that the given one started last, created and resumed. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next == null ? null : follow(next);
    }

    /** Starts the activity that the intent names. */
    public static Activity follow(Intent next) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return start(cls, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The server stand-in's data, live: change it only while holding its lock, serverLock(). */
    public static JsonObject serverData() {
        try {
            Object store = serverLock();
            Field data = store.getClass().getDeclaredField("data");
            data.setAccessible(true);
            return (JsonObject) data.get(store);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object serverLock() {
        try {
            Field field = StubServer.class.getDeclaredField("store");
            field.setAccessible(true);
            return field.get(StubServer.start(PORT));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Signs in with QQ as a user does: 更多 → 登录帐号 → QQ登录, 授权登录 on the sign-in screen, its
     * answer back to 更多. The server finds this device's account or makes a new one (no coins, no
     * VIP). Returns the server's record of the account.
     */
    public static JsonObject signIn() {
        return signIn(0, null);
    }

    /**
     * Signs in with QQ as signIn() does, as the server's user with this id (0: a new account):
     * before the answer reaches the app, that user is given this device's QQ identity (which no
     * other user keeps) and edit, when given, changes it (coins, VIP ...).
     */
    public static JsonObject signIn(int userId, Consumer<JsonObject> edit) {
        Activity more = start(ActivityMore.class, new Intent());
        more.findViewById(R.id.llLogin).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(more).getNextStartedActivityForResult();
        Activity qq = follow(request.intent);
        clickText(qq.getWindow().getDecorView(), "授权登录");
        Intent answer = shadowOf(qq).getResultIntent();
        String qqId = JsonParser.parseString(answer.getStringExtra("response")).getAsJsonObject().get("openid").getAsString();
        synchronized (serverLock()) {
            for (JsonElement user : serverData().getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("id").getAsInt() == userId) {
                    user.getAsJsonObject().addProperty("qqId", qqId);
                    if (edit != null) {
                        edit.accept(user.getAsJsonObject());
                    }
                } else if (userId != 0 && qqId.equals(user.getAsJsonObject().get("qqId").getAsString())) {
                    user.getAsJsonObject().addProperty("qqId", "");
                }
            }
        }
        shadowOf(more).receiveResult(request.intent, shadowOf(qq).getResultCode(), answer);
        if (!waitFor(() -> AccountManager.getInstance().getUserInfo() != null, 5000)) {
            throw new AssertionError("not signed in");
        }
        String openId = AccountManager.getInstance().getUserInfo().getOpenId();
        synchronized (serverLock()) {
            for (JsonElement user : serverData().getAsJsonArray("users")) {
                if (user.getAsJsonObject().get("openId").getAsString().equals(openId)) {
                    return user.getAsJsonObject();
                }
            }
        }
        throw new AssertionError("no account " + openId);
    }

    /** Clicks the visible view that shows exactly this text. */
    public static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Every text that the view tree shows, one line each. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into target/screens/NAME.png. */
    public static File snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
