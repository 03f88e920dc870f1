/*
 * Sets up the application process and, once the user has accepted the privacy terms, records
 * first-run data, installs a crash logger, starts OAID lookup and watches activity starts and
 * stops to detect switches between foreground and background. The public init methods each start
 * one ad SDK, at most once per process. They share installDate, which stays null until
 * initAfterAgree has run, and they skip the install day unless the caller passes fromH5 as true.
 * The lifecycle callbacks share mCount, mStartedActivities and lastEnterBackgroundTime. Going to
 * the background plays background music and preloads a splash ad, and returning after a minute or
 * more may open a splash-ad activity.
 */
package com.renlavex.wxreader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.multidex.MultiDexApplication;

import cn.haorui.sdk.core.AdSdk;
import cn.haorui.sdk.core.HRConfig;

import com.adgain.sdk.AdGainSdk;
import com.adgain.sdk.api.AdGainSdkConfig;
import com.adgain.sdk.api.CustomController;
import com.adgain.sdk.api.InitCallback;
import com.alliance.ssp.ad.api.SAAllianceAdInitParams;
import com.alliance.ssp.ad.api.SAAllianceAdSdk;
import com.alliance.ssp.ad.api.YTAdInitSdkListener;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.beizi.fusion.BeiZis;
import com.facebook.soloader.SoLoader;
import com.jiaads.advista.sdk.AdConfig;
import com.jiaads.advista.sdk.AdvistaSdk;
import com.jiaads.advista.sdk.InitListener;
import com.kc.openset.config.OSETSDK;
import com.kc.openset.listener.OSETInitListener;
import com.elvazo.ltsdk.check.LTAdDeviceManager;
import com.elvazo.ltsdk.core.LTAdSdk;
import com.elvazo.ltsdk.interfaces.listener.SdkDeviceInfoListener;
import com.elvazo.ltsdk.interfaces.listener.SdkInitListener;
import com.open.ad.cloooud.api.listener.COaidProvider;
import com.open.ad.polyunion.newedition.contract.DeniedUpDeviceInfo;
import com.open.ad.polyunion.newedition.contract.InitSDKListener;
import com.open.ad.polyunion.view.AdView;
import com.open.ad.polyunion.view.InitSDKConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.tianmu.TianmuSDK;
import com.tianmu.config.TianmuInitConfig;
import com.wangmai.appsdkdex.WMAdSdk;
import com.renlavex.readernovel.activity.ActivityOnlineBookReader;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFragmentFrame;
import com.renlavex.wxreader.activity.ActivityFrame;
import com.renlavex.wxreader.activity.ActivityFromOutAppStart;
import com.renlavex.wxreader.activity.ActivityKpAd;
import com.renlavex.wxreader.activity.ActivityKpAdM;
import com.renlavex.wxreader.activity.ActivityLoading;
import com.renlavex.wxreader.activity.ActivityOutPopRead;
import com.renlavex.wxreader.activity.ActivityPVipCenterWx;
import com.renlavex.readernovel.activity.ActivityTabFrame;
import com.renlavex.wxreader.activity.ActivityVideoReward;
import com.renlavex.wxreader.activity.ActivityYinSiWx;
import com.renlavex.readernovel.asynctask.HttpAddAppEventTask;
import com.renlavex.wxreader.jj.MKpAd;
import com.renlavex.wxreader.jj.MKpAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.TTAdManagerHolder;
import com.renlavex.wxreader.service.ListenService;
import com.renlavex.wxreader.util.ConstantsUtil;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;
import com.renlavex.wxreader.util.MiitHelper;
import com.renlavex.wxreader.util.PackageUtil;
import com.renlavex.wxreader.util.PreferencesUtil;
import com.xiaomi.msg.logger.MIMCLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class MyApp extends MultiDexApplication {
    /**
     * Set in onCreate and read by the crash handler, initOAID and the SDK setup methods. It stays
     * null in a secondary process once consent exists, because onCreate returns before assigning
     * it.
     */
    public static MyApp mInstance = null;

    /**
     * Wall-clock time in milliseconds of the last switch to the background. initAfterAgree seeds
     * it with the current time, so the first return to the foreground soon after launch falls
     * under the one-minute limit and shows no splash ad.
     */
    private long lastEnterBackgroundTime = 0L;
    /**
     * First-run date as "yyyy-MM-dd", loaded or created in initAfterAgree. While it is null, every
     * init method returns without doing anything.
     */
    private String installDate;
    private Long installTime;
    /**
     * Each of these flags turns true only after its init method has passed every guard and called
     * the SDK, so later calls return at once. A call that a guard blocks leaves the flag false and
     * can be retried. No code here resets a flag.
     */
    private boolean mGDTInit;
    private boolean mTTInit;
    private boolean mBZInit;
    private boolean mTMInit;
    private boolean mBDInit;
    private boolean mHYInit;
    private boolean mYTInit;
    private boolean mOAInit;
    private boolean mADGInit;
    /**
     * Public, unlike most of the other flags, so other classes can read whether initMM has already
     * run.
     */
    public boolean mMMInit;
    private boolean mQDInit;
    private boolean mAVInit;
    private boolean mLTInit;
    /**
     * Set only from the success callback in initOA, so it can become true after mOAInit does, or
     * never.
     */
    public boolean mOAInitSuccess;
    /**
     * Read from resources in onCreate and passed as the app name in the config that initOA builds.
     */
    public static String appName;

    @Override
    public void onCreate() {
        // The privacy check below sets the rule: with consent, only the main process goes on.
        // Without consent, every process goes on, and initAfterAgree then returns early on its own
        // check.
        super.onCreate();
        if (BusinessUtil.isAgreePrivacy(this)) {
            // shouldInit is false in secondary processes. Returning here leaves mInstance and
            // appName unset in those processes.
            if (!shouldInit()) {
                return;
            }
        }
        mInstance = this;
        appName = getResources().getString(R.string.app_name);
        // Records the process start time for MKpAdManager before any activity can start.
        MKpAdManager.getInstance().setStartAppTime(System.currentTimeMillis());
        closeAndroidPDialog();
        // Called here for a returning user. The method is public, so it can also be called again
        // after the user accepts, since its own consent check then passes.
        initAfterAgree();
    }

    /**
     * Replaces the default handler for all threads. It writes the version code, a timestamp and
     * the stack trace to the "crash" log and to crashLog.txt under LOG_DIR, then passes the crash
     * on to the previous handler, or ends the process when there is none. Because
     * initAfterAgree installs it, crashes before consent are not recorded here.
     */
    private void catchException() {
        // 设置该CrashHandler为程序的默认处理器
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Builds one line of the form "<version code>;<yyyy-MM-dd HH:mm:ss>;<stack
                // trace>". The same text goes to the log, and the file is written with false as
                // the last argument.
                String infos = MethodsUtil.getStackTrace(ex);
                String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss");
                String crashLogInfo = PackageUtil.getVerCode(mInstance) + ";" + curTime + ";" + infos;
                LogUtil.writeLog("crash", "crash:" + crashLogInfo);
                FileUtil.writeToFile(ConstantsUtil.LOG_DIR + "crashLog.txt", crashLogInfo, false);
                // Chaining to the saved handler keeps the platform's normal crash behaviour.
                // Without one, the process is killed directly with exit code 10.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, ex);
                } else {
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }
        });
    }

    /**
     * True for the main process, whose name equals the package name. An unknown process name, null
     * or empty, also counts as the main process.
     */
    private boolean shouldInit() {
        String packageName = this.getPackageName();
        String processName = MethodsUtil.getProcessName();
        return processName == null || processName.length() == 0 || processName.equals(packageName);
    }

    /**
     * Runs only on API 28 and above and uses reflection. The first block looks up the private
     * String constructor of PackageParser$Package and makes it accessible without calling it. The
     * second sets ActivityThread.mHiddenApiWarningShown to true on the current thread object, so
     * the platform treats its hidden-API warning dialog as already shown.
     */
    private void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This block has its own try, so a failure in the first block does not skip it. Either
            // failure is only printed.
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Number of started activities the lifecycle callbacks have counted. A move from 0 to 1 means
     * the app came to the foreground, and a move from 1 to 0 means it went to the background.
     */
    private int mCount = 0;
    /**
     * Holds the activities counted as started. onActivityStopped decrements mCount only for an
     * activity found here, so stops of activities that were started before the callbacks were
     * registered cannot drive the count below zero.
     */
    private final Set<Activity> mStartedActivities = new HashSet<>();
    public boolean isAppBackground;

    /**
     * Does nothing until privacy consent exists. After that it fills the install fields, starts
     * OAID lookup, installs the crash handler, sets up native libraries and logging, and registers
     * the lifecycle callbacks, in that order.
     */
    public void initAfterAgree() {
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        installDate = PreferencesUtil.getInstance(this).getString("installDate");
        // An empty stored value means this is the first run with consent, so today's date is
        // saved. Example: first use on 2024-03-05 stores "2024-03-05", and the init methods then
        // skip that whole day unless fromH5 is true.
        if (installDate.length() == 0) {
            installDate = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
            PreferencesUtil.getInstance(MyApp.this).putString("installDate", installDate);
        }
        installTime = PreferencesUtil.getInstance(this).getLong("installTime");
        // Stores the current millis only when no install time has been saved yet. The installTime
        // field itself keeps the value read before this store.
        if (installTime == 0L) {
            PreferencesUtil.getInstance(this).putLong("installTime", System.currentTimeMillis());
        }
        // The version code is recorded once, on the first run with consent, and kept across
        // updates.
        if (BusinessUtil.getInstallVersion() <= 0) {
            BusinessUtil.setInstallVersion(PackageUtil.getVerCode(mInstance));
        }
        initOAID();
        // Installed after initOAID, so a crash inside initOAID or earlier in this method is not
        // written to crashLog.txt.
        catchException();
        MIMCLog.enableLog2File(true);
        MIMCLog.setLogSaveLevel(4);
        // The false argument is passed as the native-code flag of SoLoader.init.
        SoLoader.init(this, false);
        // Registered only here, so foreground and background tracking starts only after consent.
        registerLifecycle();
        // Reset after registration so the first foreground check measures from this moment.
        lastEnterBackgroundTime = System.currentTimeMillis();
    }

    /**
     * Created only when no OAID is cached yet.
     */
    private MiitHelper mMiitHelper;

    /**
     * Needs API 21 or above and skips the lookup when "miitOaid" is already stored. initOA,
     * initADG and initLT read the same "miitOaid" preference for their OAID providers.
     */
    private void initOAID() {
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        String oaid = PreferencesUtil.getInstance(mInstance).getString("miitOaid");
        if (oaid.length() > 0) {
            return;
        }
        mMiitHelper = new MiitHelper(null);
        mMiitHelper.getDeviceIds(this);
    }

    /**
     * Shared pattern of the init methods: the flag check, installDate present, not the install day
     * unless fromH5 is true, and consent. GDTAdSdk is initialised and then started, and the start
     * result is only logged. The flag is set without waiting for that result.
     */
    public void initGDT(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initGDT");
        if (mGDTInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        // Install day 2024-03-05 and today 2024-03-05: returns unless fromH5 is true. From
        // 2024-03-06 on, the date test passes for any caller.
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        GDTAdSdk.initWithoutStart(this, "YOUR_GDT_APP_ID");
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                LogUtil.writeLog("GdtUtilTest", "initGDT onStartSuccess");
            }

            @Override
            public void onStartFailed(Exception e) {
                LogUtil.writeLog("GdtUtilTest", "initGDT onStartFailed");
            }
        });
        LogUtil.writeLog("GdtUtilTest", "initGDT do");
        mGDTInit = true;
    }

    public void initTT(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initTT");
        if (mTTInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        // Devices without arm64 support never reach TTAdManagerHolder, and the flag stays false.
        if (!BusinessUtil.supportArm64()) {
            return;
        }
        // Below API N the SDK is not started, but the flag below is still set, so a later call on
        // that device does nothing.
        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.N) {
            TTAdManagerHolder.init(this);
        }
        LogUtil.writeLog("GdtUtilTest", "initTT do");
        mTTInit = true;
    }

    public void initBZ(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initBZ");
        if (mBZInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        // The OAID version is set before BeiZis.init. Below API 21 neither call runs, but the flag
        // is still set.
        if (BusinessUtil.getSdkInt() >= 21) {
            BeiZis.setOaidVersion("1.0.25");
            BeiZis.init(mInstance, "YOUR_BEIZI_APP_ID");
        }
        LogUtil.writeLog("GdtUtilTest", "initBZ do");
        mBZInit = true;
    }

    public void initTM(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initTM");
        if (mTMInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        // Below API 16 TianmuSDK is skipped while the flag is still set.
        if (BusinessUtil.getSdkInt() >= 16) {
            TianmuSDK.getInstance().init(this, new TianmuInitConfig.Builder()
                    .appId("YOUR_TIANMU_APP_ID").debug(false).build());
        }
        LogUtil.writeLog("GdtUtilTest", "initTM do");
        mTMInit = true;
    }

    public void initBD(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initBD");
        if (mBDInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        BDAdConfig bdConfig = new BDAdConfig.Builder()
                .setAppsid("YOUR_BAIDU_APP_SID")
                .build(MyApp.this);
        // The config is built against this Application and then initialised. Afterwards the SDK is
        // allowed to read the device ID.
        bdConfig.init();
        MobadsPermissionSettings.setPermissionReadDeviceID(true);
        LogUtil.writeLog("GdtUtilTest", "initBD do");
        mBDInit = true;
    }

    public void initHY(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initHY");
        if (mHYInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        // downloadConfirm is set to 1 and debug is off. The call is synchronous here and gives no
        // result, so the flag is set straight after it.
        AdSdk.init(this, new HRConfig.Builder()
                .appId("YOUR_HR_APP_ID")
                .enableDebug(false)
                .downloadConfirm(1)
                .setWxAppid("YOUR_WX_APP_ID")
                .build());
        LogUtil.writeLog("GdtUtilTest", "initHY do");
        mHYInit = true;
    }

    public void initYT(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initYT");
        if (mYTInit) {
            return;
        }
        // Unlike the methods above, this one checks the API level first and keeps the flag false
        // below 21, so a call on an old device stays a no-op every time.
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        SAAllianceAdInitParams params = new SAAllianceAdInitParams.Builder()
                .build();
        // The result arrives only in initResult, which just logs it. mYTInit is set before the
        // result, whether or not the SDK starts.
        SAAllianceAdSdk.init("YOUR_YT_APP_ID", mInstance, params, new YTAdInitSdkListener() {
            @Override
            public void initResult(boolean success, String info) {
                LogUtil.writeLog("GdtUtilTest", "initYT initResult " + success + "，" + info);
            }
        });
        LogUtil.writeLog("GdtUtilTest", "initYT do");
        mYTInit = true;
    }

    public void initOA(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initOA");
        if (mOAInit) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        if (BusinessUtil.getSdkInt() >= 21) {
            InitSDKConfig config = new InitSDKConfig.Builder()
                    .AppId("YOUR_OA_APP_ID").appName(appName).debug(false)
                    .setOaidProvider(new COaidProvider() {
                        @Override
                        public String getOaid() {
                            return PreferencesUtil.getInstance(mInstance).getString("miitOaid");
                        }
                    })
                    .setDeniedUpDeviceInfo(new DeniedUpDeviceInfo() {
                    }).build();
            // Success is recorded in the public mOAInitSuccess field, while failure is only
            // logged. Callers can use that field to tell whether the SDK actually started, because
            // mOAInit is set right after this call.
            AdView.initSDK(mInstance, config, new InitSDKListener() {
                @Override
                public void initializeSucceed() {
                    LogUtil.writeLog("GdtUtilTest", "initOA initializeSucceed");
                    mOAInitSuccess = true;
                }

                @Override
                public void initializeFail() {
                    LogUtil.writeLog("GdtUtilTest", "initOA initializeFail");
                }
            });
        }
        LogUtil.writeLog("GdtUtilTest", "initOA do");
        mOAInit = true;
    }

    public void initADG(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initADG");
        if (mADGInit) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        if (BusinessUtil.getSdkInt() >= 21) {
            // Personalised ads are switched on before the config is built and init is called.
            AdGainSdk.getInstance().setPersonalizedAdvertisingOn(true);
            AdGainSdkConfig config = new AdGainSdkConfig.Builder()
                    .appId("YOUR_ADGAIN_APP_ID").showLog(false)
                    .customController(new CustomController() {
                        @Override
                        public boolean canReadLocation() {
                            return true;
                        }

                        @Override
                        public boolean canUsePhoneState() {
                            return true;
                        }

                        @Override
                        public String getOaid() {
                            return PreferencesUtil.getInstance(mInstance).getString("miitOaid");
                        }

                        @Override
                        public boolean canUseAndroidId() {
                            return true;
                        }

                        @Override
                        public boolean canUseWifiState() {
                            return true;
                        }
                    })
                    .setInitCallback(new InitCallback() {
                        @Override
                        public void onSuccess() {
                            LogUtil.writeLog("GdtUtilTest", "initADG onSuccess");
                        }

                        @Override
                        public void onFail(int code, String msg) {
                            LogUtil.writeLog("GdtUtilTest", "initADG onFail " + msg);
                        }
                    }).build();
            AdGainSdk.getInstance().init(mInstance, config);
        }
        LogUtil.writeLog("GdtUtilTest", "initADG do");
        mADGInit = true;
    }

    public void initMM(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initMM");
        if (mMMInit) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 21) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        if (BusinessUtil.getSdkInt() >= 21) {
            WMAdSdk sdk = new WMAdSdk.Builder()
                    .setToken("YOUR_WM_TOKEN")
                    .setkey("YOUR_WM_KEY")
                    .setWXAppId("YOUR_WX_APP_ID").build(mInstance);
            // The callback only logs its result, and mMMInit is set without waiting for it.
            sdk.init(new WMAdSdk.IInitCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.writeLog("GdtUtilTest", "initMM onSuccess");
                }

                @Override
                public void onFail(String error) {
                    LogUtil.writeLog("GdtUtilTest", "initMM onFail " + error);
                }
            });
        }
        LogUtil.writeLog("GdtUtilTest", "initMM do");
        mMMInit = true;
    }

    public void initQD(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initQD");
        if (mQDInit) {
            return;
        }
        // Requires API 24 or above and leaves the flag false below it, like initLT.
        if (BusinessUtil.getSdkInt() < 24) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        // Errors and success are only logged. The flag does not depend on which callback fires.
        OSETSDK.getInstance().init(mInstance, "YOUR_OSET_APP_KEY", new OSETInitListener() {
            @Override
            public void onError(String msg) {
                LogUtil.writeLog("GdtUtilTest", "initQD onError " + msg);
            }

            @Override
            public void onSuccess() {
                LogUtil.writeLog("GdtUtilTest", "initQD onSuccess");
            }
        });
        LogUtil.writeLog("GdtUtilTest", "initQD do");
        mQDInit = true;
    }

    public void initAV(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initAV");
        if (mAVInit) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        // An empty anonymous subclass, so the SDK runs with AdConfig's own defaults.
        AdConfig config = new AdConfig() {
        };
        AdvistaSdk.getInstance().init("YOUR_ADVISTA_APP_ID", this, config, new InitListener() {
            @Override
            public void onInitSuccess() {
                LogUtil.writeLog("GdtUtilTest", "initAV onSuccess");
            }

            @Override
            public void onInitFailed(int code, String message) {
                LogUtil.writeLog("GdtUtilTest", "initAV onError " + message);
            }
        });
        LogUtil.writeLog("GdtUtilTest", "initAV do");
        mAVInit = true;
    }

    public void initLT(boolean fromH5) {
        LogUtil.writeLog("GdtUtilTest", "initLT");
        if (mLTInit) {
            return;
        }
        if (BusinessUtil.getSdkInt() < 24) {
            return;
        }
        // The consent check comes before the date checks here. The result is the same, since all
        // the guards must pass before any SDK call.
        if (!BusinessUtil.isAgreePrivacy()) {
            return;
        }
        if (installDate == null) {
            return;
        }
        String curTime = MethodsUtil.formatTime(Calendar.getInstance().getTime(), "yyyy-MM-dd");
        if (installDate.equals(curTime)) {
            if (!fromH5) {
                return;
            }
        }
        LTAdSdk.setPrivacyEnable(true);
        // The stored OAID is given to the device manager before init. The listener below supplies
        // the same preference value again on request.
        LTAdDeviceManager.setUserOAID(mInstance, PreferencesUtil.getInstance(mInstance).getString("miitOaid"));
        LTAdSdk.getInstance().init(mInstance, "YOUR_LT_APP_ID",
                "YOUR_WX_APP_ID", new SdkDeviceInfoListener() {
                    @Override
                    public String getDevOAid() {
                        return PreferencesUtil.getInstance(mInstance).
                                getString("miitOaid");
                    }

                    // The device-info answers here forbid Android ID and IMEI requests and allow
                    // installed packages, location and OAID.
                    @Override
                    public boolean isUsReqeustAndroidId() {
                        return false;
                    }

                    @Override
                    public boolean isUsRequestImei() {
                        return false;
                    }

                    @Override
                    public boolean isUsRequestInstallPackages() {
                        return true;
                    }

                    @Override
                    public boolean isUsRequestLocation() {
                        return true;
                    }

                    @Override
                    public boolean isUsRequestOAid() {
                        return true;
                    }
                }, new SdkInitListener() {
                    @Override
                    public void onSdkInitSuccess() {
                        LogUtil.writeLog("GdtUtilTest", "initLT onSdkInitSuccess");
                    }

                    @Override
                    public void onSdkInitFailed(int i, String s) {
                        LogUtil.writeLog("GdtUtilTest", "initLT onSdkInitFailed " + s);
                    }
                });
        LogUtil.writeLog("GdtUtilTest", "initLT do");
        mLTInit = true;
    }

    private void registerLifecycle() {
        // Lifecycle callbacks need API 14 or above. Below that no foreground or background
        // tracking happens and no splash ads are shown.
        if (BusinessUtil.getSdkInt() < 14) {
            return;
        }
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities.add(activity);
                // Incremented for every start event, even when the set already held the activity.
                mCount++;
                if (mCount == 1) {
                    //切到前台
                    isAppBackground = false;
                    // Runs on every return to the foreground, with or without consent.
                    // onActivityStopped makes the matching removeUseRunnable call.
                    GlobalManager.getInstance().startUseRunnable();
                    if (BusinessUtil.isAgreePrivacy()) {
                        // The frame activities, the privacy activity and the three named
                        // third-party activities skip the check below. For any other activity, the
                        // app stays open only if the top activity is a reader or reward-video
                        // screen.
                        if (activity instanceof ActivityFrame || activity instanceof ActivityFragmentFrame
                                || activity instanceof ActivityTabFrame) {
                        } else if (activity instanceof ActivityYinSiWx) {
                        } else {
                            String name = activity.getClass().getName();
                            if (name.equals("com.tencent.connect.common.AssistActivity")) {
                            } else if (name.equals("com.xiaomi.mipush.sdk.NotificationClickedActivity")) {
                            } else if (name.equals("com.mobile.auth.gatewayauth.LoginAuthActivity")) {
                            } else {
                                // getTopActivity1 is tried when the first lookup gives null or an
                                // activity that is finishing. Example name sent: "a.B,a.Reader".
                                // When the second lookup also gives null, only the started
                                // activity's name is sent.
                                Activity topActivity = BusinessUtil.getTopActivity();
                                if (topActivity == null || topActivity.isFinishing()) {
                                    topActivity = BusinessUtil.getTopActivity1();
                                }
                                if (topActivity != null) {
                                    name += "," + topActivity.getClass().getName();
                                }
                                if (topActivity instanceof ActivityOnlineBookReader) {
                                } else if (topActivity instanceof ActivityVideoReward) {
                                } else {
                                    // The foreign activity is reported and finished. The return
                                    // skips the music stop and the splash-ad check for this
                                    // foreground switch.
                                    HttpAddAppEventTask.runTaskAlways(name);
                                    LogUtil.writeLog("GdtUtil", "registerLifecycle finish activity " + activity);
                                    activity.finish();
                                    return;
                                }
                            }
                        }
                        if (ListenService.mInstance != null) {
                            ListenService.mInstance.stopPlayBgMusic();
                        }
                        // Example: background at 10:00:00 and back at 10:01:30 gives 90000 ms,
                        // logged as 1.5 minutes, which passes the one-minute test. A negative
                        // value, after the clock moved back, also passes.
                        long timeInBackground = System.currentTimeMillis() - lastEnterBackgroundTime;
                        LogUtil.writeLog("GdtUtilTest", "lastEnterBackgroundTime="
                                + (timeInBackground / 60.0 / 1000.0));
                        if (timeInBackground >= 1000 * 60 || timeInBackground < 0) {
                            long lastShowKpTime = PreferencesUtil.getInstance(mInstance).getLong("lastKpShowTime");
                            long showKpInterval = System.currentTimeMillis() - lastShowKpTime;
                            LogUtil.writeLog("GdtUtilTest", "lastShowKpTime=" + (showKpInterval / 60.0 / 1000.0));
                            // The last splash display must be at least ten minutes (600000 ms)
                            // ago. Example: a splash shown 5 minutes ago gives 300000 ms and no
                            // ad. A negative gap, or no stored time, passes.
                            if (showKpInterval >= 1000 * 60 * 10 || showKpInterval < 0) {
                                Intent fromOutAppIntent = GlobalManager.getInstance().getFromOutAppIntent();
                                // The empty branches list the cases that show no splash: a pending
                                // intent from outside the app, an activity that is finishing,
                                // splash or loading screens already in front, the outside-read
                                // popup, the external start screen and the VIP centre. Only when
                                // all of these fail and checkKpAd agrees is an ad opened.
                                if (fromOutAppIntent != null) {
                                } else if (activity.isFinishing()) {
                                } else if (activity instanceof ActivityLoading) {
                                } else if (activity instanceof ActivityKpAd) {
                                } else if (activity instanceof ActivityKpAdM) {
                                } else if (activity instanceof ActivityOutPopRead) {
                                } else if (activity instanceof ActivityFromOutAppStart) {
                                } else if (activity instanceof ActivityPVipCenterWx) {
                                } else if (ActivityKpAdM.checkKpAd(activity)) {
                                    try {
                                        MKpAd mKpAd = MKpAdManager.getInstance().getKpAd();
                                        // A valid preloaded MKpAd from MKpAdManager opens
                                        // ActivityKpAdM. Otherwise ActivityKpAd is opened.
                                        if (mKpAd != null && mKpAd.isValid()) {
                                            LogUtil.writeLog("GdtUtilTest", "start ActivityKpAdM");
                                            Intent intent = new Intent(activity, ActivityKpAdM.class);
                                            activity.startActivity(intent);
                                        } else {
                                            LogUtil.writeLog("GdtUtilTest", "start ActivityKpAd");
                                            Intent intent = new Intent(activity, ActivityKpAd.class);
                                            activity.startActivity(intent);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Activities stopped without a recorded start, or stopped twice, are ignored. This
                // keeps mCount matched to the set.
                if (!mStartedActivities.remove(activity)) {
                    return;
                }
                mCount--;
                if (mCount == 0) {
                    //切到后台
                    isAppBackground = true;
                    GlobalManager.getInstance().removeUseRunnable();
                    if (BusinessUtil.isAgreePrivacy()) {
                        if (ListenService.mInstance != null) {
                            ListenService.mInstance.playBgMusic();
                        }
                        lastEnterBackgroundTime = System.currentTimeMillis();
                        // Called on every switch to the background with consent. The 1 passed here
                        // goes to MKpAdManager to prepare a splash ad for the next return.
                        MKpAdManager.getInstance().createKpAd(1);
                    }
                }
            }

            // The remaining callbacks are required by the interface and have no work to do here.
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }
}
