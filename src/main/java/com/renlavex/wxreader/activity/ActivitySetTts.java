/*
 * Lets the user pick which text-to-speech engine the reader uses, and set its speaker and speed.
 * On each resume, refreshEngines rebuilds the shared mEngines list from the engines the platform
 * reports plus fixed extra entries, and the adapter built over that same list redraws. Tapping a
 * row stores the choice through BusinessUtil as a package name and a tts type of 0, 1 or 5, resets
 * TtsManager, and after half a second speaks a test prompt on the new engine. Opening the page
 * stops any ongoing playback. The account bind listener registered in setListeners is removed
 * again in onDestroy.
 */
package com.renlavex.wxreader.activity;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renlavex.readernovel.manager.PlayerEngineManager;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.util.DialogUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.adapter.AdapterSystemTtsList;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.manager.AccountManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.model.ModelTtsEngine;
import com.renlavex.wxreader.model.ModelWeb;
import com.renlavex.wxreader.tts.MyTts;
import com.renlavex.wxreader.tts.RemoteTts;
import com.renlavex.wxreader.tts.SystemTts;
import com.renlavex.wxreader.tts.TtsManager;
import com.renlavex.wxreader.tts.ali.ActivityBuyAliTts;
import com.renlavex.wxreader.tts.ali.AliTts;
import com.renlavex.wxreader.util.GdtUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统朗读引擎设置页面
 */
public class ActivitySetTts extends ActivityFrame implements AccountManager.OnBindListener {

    //** 朗读引擎列表 **//
    private List<ModelTtsEngine> mEngines;

    //** ui **//
    private ListView mListView;
    /**
     * The adapter holds the same list object as mEngines, so the list is always cleared and
     * refilled in place and never replaced; a new list object would leave the adapter showing
     * stale rows.
     */
    private AdapterSystemTtsList mAdapter;
    /**
     * Holds the prompt text, speed bar and test buttons; it comes after the engine rows, so its
     * list position equals mEngines.size().
     */
    private View mFooter;
    private TextView tvPrompt;
    /**
     * Its progress value is passed straight to the active engine as the speaking speed.
     */
    private SeekBar sbSpeakSpeed;

    //** 临时TextToSpeech **//
    private TextToSpeech mTempSpeech;

    @Override
    protected void setMyContentView() {
        setContentView( R.layout.wx_activity_set_tts );
    }

    @Override
    protected void initValues() {
        mEngines = new ArrayList<>();
        // The adapter keeps this list reference (see mAdapter), which is why refreshEngines only
        // mutates it.
        mAdapter = new AdapterSystemTtsList( mEngines , mActivityFrame );
    }

    @Override
    protected void initViews() {

        // Inflated with no parent because addFooterView attaches it to the ListView.
        mFooter = LayoutInflater.from(mActivityFrame).inflate(R.layout.view_footer_set_tts, null);
        tvPrompt = mFooter.findViewById(R.id.tvPrompt);
        mListView = findViewById( R.id.listView );
        sbSpeakSpeed = mFooter.findViewById( R.id.sbSpeakSpeed );
        // On older platform levels a ListView accepts footers only before setAdapter is called,
        // which happens later in setAdapters.
        mListView.addFooterView( mFooter );
    }

    @Override
    protected void setValuesForViews() {

        // onResume also calls setValuesForViews, so these texts and the speed bar are reapplied
        // every time the page comes back to the front.
        tvTitle.setText( "设置朗读引擎" );
        btnRight.setVisibility( View.VISIBLE );
        btnRight.setText( "视频教程" );
        tvPrompt.setText("温馨提示：\n1，请勾选需要使用的朗读引擎并按提示操作进行设置，如果点朗读出现没有声音的情况，请将所选的朗读引擎设置为允许后台运行和自启动。\n"
        +"2，如果正在朗读中，进入本页面后朗读会自动暂停,设置完朗读引擎后请手动点朗读按钮继续朗读。\n"
        +"3，有问题的请加QQ：12345678或者微信：reader_helper咨询。");
        // Resyncs the bar with the stored speed, undoing any drag that was not saved.
        sbSpeakSpeed.setProgress( BusinessUtil.getSpeakSpeed() );
    }

    @Override
    protected void setListeners() {

        btnRight.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessUtil.gotoVideoGuide( mActivityFrame , false );
            }
        } );

        mListView.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                // Filters out the footer row, whose position is mEngines.size() and is not an
                // engine.
                if (position < 0 || position >= mEngines.size()) {
                    return true;
                }

                ModelTtsEngine engineInfo = mEngines.get(position);

                // Only the "alitts" row reacts to a long press. It opens the purchase page, or the
                // login prompt when no account is bound. Returning true in every case consumes the
                // press, so no regular click follows.
                if(engineInfo.getEngineInfo().name.equals("alitts")){

                    if( !BusinessUtil.isBindAccount() ){
                        AccountManager.promptLogin( mActivityFrame );
                        return true;
                    }

                    startActivity( new Intent( mActivityFrame , ActivityBuyAliTts.class ) );
                }

                return true;
            }
        } );

        mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position < 0 || position >= mEngines.size()) {
                    return;
                }

                // For the "alitts" row there are three outcomes. If AliTts is already active, the
                // purchase page opens. If there is no purchase info, the login prompt or the
                // purchase page opens and nothing is switched. Otherwise type 5 is stored and the
                // code falls through to the reset below.
                if( mEngines.get(position).getEngineInfo().name.equals("alitts") ){

                    if( TtsManager.getInstance().getTts() instanceof  AliTts ){
                        startActivity( new Intent( mActivityFrame , ActivityBuyAliTts.class ) );
                        return;
                    }
                    else if( AliTts.getBuyInfo() == null ){

                        if( !BusinessUtil.isBindAccount() ){
                            AccountManager.promptLogin( mActivityFrame );
                            return;
                        }

                        startActivity( new Intent( mActivityFrame , ActivityBuyAliTts.class ) );
                        return;
                    }
                    else{
                        BusinessUtil.setTtsType( 5 );
                    }
                }
                else{

                    ModelTtsEngine engineInfo = mEngines.get(position);
                    // Example: tapping the Google row while com.google.android.tts is not
                    // installed offers its download and leaves the current engine unchanged.
                    if (!MethodsUtil.checkAppInstalled(engineInfo.getEngineInfo().name)) {
                        TtsManager.promptDownloadEngine(mActivityFrame,  engineInfo);
                        return;
                    }

                    // Type 0 rows use the platform engine named by the package. The SDK row, set
                    // to type 1 in refreshEngines, takes the RemoteTts path instead.
                    if( engineInfo.getTtsType() == 0 ){

                        // Tapping the engine that is already active as SystemTts returns early, so
                        // there is no reset and no test prompt.
                        if( BusinessUtil.getSystemTtsEngine().equals( engineInfo.getEngineInfo().name ) && TtsManager.getInstance().getTts() instanceof SystemTts ){
                            return;
                        }

                        BusinessUtil.setSystemTtsEngine( engineInfo.getEngineInfo().name );
                        BusinessUtil.setTtsType( 0 );
                    }
                    else{

                        // Same early return when a RemoteTts is already active.
                        if( TtsManager.getInstance().getTts() instanceof RemoteTts ){
                            return;
                        }

                        BusinessUtil.setTtsType( 1 );
                    }
                }

                // resetTts rebuilds the engine from the settings just stored. Readiness is checked
                // only once, 500 ms later. A SystemTts or AliTts that is not initialised by then
                // gets no test prompt.
                TtsManager.getInstance().resetTts();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyTts tts = TtsManager.getInstance().getTts();
                        if( tts instanceof SystemTts && ( (SystemTts)(tts) ).isInited() ){
                            MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome,如果切换引擎朗读发音人没有变化或没有声音,请设置所选的引擎允许后台运行和自启动", true);
                            MethodsUtil.showToast("如果切换引擎朗读发音人没有变化,请设置所选的引擎允许后台运行和自启动");
                        }
                        else if( tts instanceof RemoteTts ){
                            // For RemoteTts, an engine that is not installed leads to the setup
                            // prompt instead of a spoken sample.
                            if( TtsManager.getInstance().isTtsInstalled( mActivityFrame ) ){
                                MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome,如果切换引擎朗读发音人没有变化或没有声音,请设置所选的引擎允许后台运行和自启动", true);
                            }
                            else{
                                TtsManager.getInstance().promptSetEngine(mActivityFrame);
                            }
                            MethodsUtil.showToast("如果切换引擎朗读发音人没有变化,请设置所选的引擎允许后台运行和自启动");
                        }
                        else if( tts instanceof AliTts ){
                            if( ((AliTts) tts).initialized() ){
                                MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome", true);
                            }
                        }
                    }
                },500);

                // Redraws the rows right away, before the delayed prompt runs.
                mAdapter.notifyDataSetChanged();
            }
        } );

        mFooter.findViewById( R.id.btnTest ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The test button speaks a sample only when TtsManager reports an engine as
                // installed; otherwise it shows the engine setup prompt.
                if( TtsManager.getInstance().isTtsInstalled( mActivityFrame ) ){

                    // When checkNBPhone returns true, speaking is refused with a real-name
                    // verification notice before any engine is used.
                    if( BusinessUtil.checkNBPhone( mActivityFrame ) ){
                        MethodsUtil.showLongToast( "根据政策要求登录后绑定手机号进行实名认证才能朗读" );
                        return;
                    }

                    // The Ali engine gets the short sample and no toast; other engines also show
                    // the long text as a toast.
                    if( TtsManager.getInstance().getTts() instanceof  AliTts ){
                        MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome", true);
                        return;
                    }
                    MethodsUtil.showToast("您好,欢迎使用朗读助手,Welcome,如果朗读没有声音或发音人没有变化,请设置所选的引擎允许后台运行和自启动");
                    MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome,如果朗读没有声音或发音人没有变化,请设置所选的引擎允许后台运行和自启动",true);
                }
                else{
                    TtsManager.getInstance().promptSetEngine(mActivityFrame);
                }
            }
        } );

        mFooter.findViewById( R.id.btnSpeaker ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaker selection is delegated to whichever engine is current.
                TtsManager.getInstance().getTts().chooseSpeaker( mActivityFrame );
            }
        } );

        mFooter.findViewById( R.id.btnDefaultSpeed ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting progress from code does not trigger onStopTrackingTouch, so the value of
                // 20 is pushed to the engine explicitly here.
                sbSpeakSpeed.setProgress( 20 );
                TtsManager.getInstance().getTts().setSpeakSpeed( sbSpeakSpeed.getProgress() );
                MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome", true);
            }
        } );

        mFooter.findViewById( R.id.btnBackground ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModelWeb modelWeb = new ModelWeb();
                modelWeb.setUrl("https://m.reader.example/pages/Html/background/guide.html");
                modelWeb.setTitle("设置后台运行教程");
                Intent intent = new Intent(mActivityFrame, ActivityWeb.class);
                intent.putExtra("web", modelWeb);
                startActivity(intent);
            }
        });

        // The speed is applied only when a drag ends, so each release gives one update and one
        // sample prompt, not one per step.
        sbSpeakSpeed.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                TtsManager.getInstance().getTts().setSpeakSpeed( sbSpeakSpeed.getProgress() );
                MethodsUtil.speakSinglePrompt("您好,欢迎使用朗读助手,Welcome", true);
            }
        } );
        
        tvPrompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the prompt text itself aloud, using the current engine.
                MethodsUtil.speakSinglePrompt(tvPrompt.getText().toString(), true);
            }
        });

        mFooter.findViewById( R.id.btnOutMp3 ).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MP3 export opens only while AliTts is the current engine; any other engine gets
                // an explanatory dialog.
                if( TtsManager.getInstance().getTts() instanceof AliTts ){
                    startActivity( new Intent( mActivityFrame , ActivityExportMp3.class ) );
                }
                else{
                    DialogUtil.showOneButtonDialog( mActivityFrame , "提示" , "仅阿里朗读引擎支持导出合成后的mp3音频文件，请开通并勾选阿里朗读引擎后再试！" , "知道了",null , true );
                }
            }
        });

        // Paired with the removal in onDestroy; while registered, bindSuccess redraws the list
        // after an account is bound.
        AccountManager.getInstance().getBindListeners().add( this );
    }

    @Override
    protected void setAdapters() {

        mListView.setAdapter( mAdapter );
    }

    @Override
    protected void initOver() {

        // Stops the main player and the preview player if either is playing, and marks each stop
        // as manual. This matches the prompt's note that reading must be restarted by hand.
        if( PlayerEngineManager.getInstance().getPlayState() == PlayerEngineManager.PlayState.PLAYING ) {
            PlayerEngineManager.getInstance().stopSpeak(true);
            PlayerEngineManager.getInstance().setManualStop(true);
        }

        if( NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING ) {
            NovelPreviewPlayerEngineManager.getInstance().stopSpeak(true);
            NovelPreviewPlayerEngineManager.getInstance().setManualStop(true);
        }

        // Background music is released as well, so only test prompts sound on this page.
        GlobalManager.getInstance().releaseBgMusic();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reapplies the texts and the stored speed on every return to the page.
        setValuesForViews();

        // Refreshes now and again at 1 to 5 seconds. Each posted run skips its work once the
        // activity is finishing. Every refresh clears and rebuilds the list, so the repeats never
        // stack duplicate rows.
        refreshEngines();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }

                refreshEngines();
            }
        }, 1000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }

                refreshEngines();
            }
        }, 2000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }

                refreshEngines();
            }
        }, 3000);


        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }

                refreshEngines();
            }
        }, 4000);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }

                refreshEngines();
            }
        }, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mTempSpeech exists only if some refresh ran while the active engine was not a SystemTts,
        // so it may be null here.
        if( mTempSpeech != null ){
            mTempSpeech.shutdown();
        }

        // 停止试听
        NovelPreviewPlayerEngineManager.getInstance().stopSpeak( true );
        // Marked as a manual stop, as in initOver.
        NovelPreviewPlayerEngineManager.getInstance().setManualStop( true );
        // Unregisters so that bindSuccess no longer reaches this activity after it is destroyed.
        AccountManager.getInstance().getBindListeners().remove( this );
    }

    /**
     * 刷新引擎列表
     */
    private void refreshEngines(){

        // Clears in place because the adapter shares this list.
        mEngines.clear();

        TextToSpeech speech;
        // Reuses the TextToSpeech of an active SystemTts to list engines. Otherwise one instance
        // with no init listener is created lazily and kept in mTempSpeech for later refreshes.
        if( TtsManager.getInstance().getTts() instanceof  SystemTts ){
            speech = ( (SystemTts)(TtsManager.getInstance().getTts()) ).getTts();
        }
        else{
            if( mTempSpeech == null ){
                mTempSpeech = new TextToSpeech( MyApp.mInstance , null );
            }
            speech = mTempSpeech;
        }

        List<TextToSpeech.EngineInfo> engines = speech.getEngines();
        // These flags record whether Google and the iflytek package were reported, so download
        // rows are added only for engines that are missing.
        boolean isAddVoiceXF = true;
        boolean isAddGoogle = true;

        // A null or empty result skips the loop, and only the fixed entries below are added.
        if (engines != null && engines.size() > 0) {
            for (TextToSpeech.EngineInfo engineInfo : engines) {

                ModelTtsEngine modelTtsEngine = new ModelTtsEngine();
                modelTtsEngine.setEngineInfo( engineInfo );
                mEngines.add(modelTtsEngine);

                if( engineInfo.name.equals("com.google.android.tts") ){
                    isAddGoogle = false;
                }

                if( engineInfo.name.equals("com.iflytek.vflynote") ){
                    isAddVoiceXF = false;
                }
            }
        }

        // Example: if the platform reports only com.svox.pico, the list becomes pico, an iflytek
        // download row, a Google download row (unless isPardon or app audit applies), then the SDK
        // row and the Ali row.
        if( isAddVoiceXF && GlobalManager.getInstance().isAppAudit() == false ){
            TextToSpeech.EngineInfo engineInfoXF = new TextToSpeech.EngineInfo();
            engineInfoXF.label = "讯飞语记";
            engineInfoXF.name = "com.iflytek.vflynote";
            ModelTtsEngine modelTtsEngine = new ModelTtsEngine();
            modelTtsEngine.setEngineInfo( engineInfoXF );
            modelTtsEngine.setDownloadUrl( BusinessUtil.getYuJiUrl() );
            mEngines.add(modelTtsEngine);
        }

        if (isAddGoogle && GdtUtil.isPardon() == false && GlobalManager.getInstance().isAppAudit() == false) {
            TextToSpeech.EngineInfo engineInfoGoogle = new TextToSpeech.EngineInfo();
            engineInfoGoogle.label = "Google文字转语音引擎";
            engineInfoGoogle.name = "com.google.android.tts";
            ModelTtsEngine modelTtsEngine = new ModelTtsEngine();
            modelTtsEngine.setEngineInfo( engineInfoGoogle );
            modelTtsEngine.setDownloadUrl( BusinessUtil.getGoogleTtsUrl() );
            mEngines.add(modelTtsEngine);
        }

        // This details pass covers the platform rows and the download rows. It runs before the SDK
        // and Ali rows are added, so those keep their own details. It also renames the iflytek
        // type-0 row to the "(系统)" label.
        for (ModelTtsEngine modelTtsEngine : mEngines) {
            if( modelTtsEngine.getEngineInfo().name.equals("com.google.android.tts") ){
                modelTtsEngine.setDetail( "首次安装后需要等待一两分钟才能使用" );
            }
            else if( modelTtsEngine.getEngineInfo().name.equals("com.iflytek.vflynote") ){
                modelTtsEngine.getEngineInfo().label = "讯飞语记(系统)";
                modelTtsEngine.setDetail( "首次安装后或者朗读没声音或卡死时，打开一次讯飞语记APP，允许APP需要的权限" );
            } else if( modelTtsEngine.getEngineInfo().name.equals("com.svox.pico") ){
                modelTtsEngine.setDetail( "此引擎不能朗读中文" );
            }
            else{
                modelTtsEngine.setDetail( "" );
            }
        }

        // Adds a second row with the same iflytek package name but type 1, which the click handler
        // routes to RemoteTts. Like the download rows, it is hidden during app audit.
        if( GlobalManager.getInstance().isAppAudit() == false ) {
            TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
            info.label = "讯飞语记(SDK)";
            info.name = "com.iflytek.vflynote";
            ModelTtsEngine modelTtsEngine = new ModelTtsEngine();
            modelTtsEngine.setTtsType( 1 );
            modelTtsEngine.setEngineInfo(info);
            modelTtsEngine.setDownloadUrl(BusinessUtil.getYuJiUrl());
            modelTtsEngine.setDetail("首次安装后或者朗读没声音时，打开一次讯飞语记APP，比'讯飞语记(系统)'可以设置更快的语速");

            mEngines.add(modelTtsEngine);
        }

        {
            // The Ali row is always added last, has no download URL, and uses type 5, the same
            // value the click handler stores for it.
            TextToSpeech.EngineInfo info = new TextToSpeech.EngineInfo();
            info.label = "阿里朗读引擎";
            info.name = "alitts";
            ModelTtsEngine modelTtsEngine = new ModelTtsEngine();
            modelTtsEngine.setTtsType( 5 );
            modelTtsEngine.setEngineInfo(info);
            modelTtsEngine.setDetail("不依赖其它APP，使用更稳定、更方便，11个发音人，支持导出MP3音频");

            mEngines.add(modelTtsEngine);
        }

        // One redraw after the whole list is rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindSuccess() {
        // Redraws after an account is bound, because the Ali row's tap and long-press handling
        // depends on the bound state.
        mAdapter.notifyDataSetChanged();
    }
}
