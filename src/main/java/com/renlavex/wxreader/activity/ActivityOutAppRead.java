/*
 * Handles a web link opened from outside the app: initOver takes the VIEW intent stored in
 * GlobalManager, clears it, and passes an http or https URL to urlCopyed, which saves a
 * ModelReadRecord and either queues the page or loads it for reading at once. The screen also
 * toggles the persisted auto-exit flag, opens the preview reader when a book is active, and opens
 * settings. onNewIntent reruns initOver, so a link that arrives while the activity is already open
 * is handled the same way; the link must be stored in GlobalManager before launch, because
 * getIntent is never read.
 */
package com.renlavex.wxreader.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.db.ReadRecordDao;
import com.renlavex.wxreader.jj.FlowPopAdManager;
import com.renlavex.wxreader.manager.GlobalManager;
import com.renlavex.wxreader.manager.LoadUrlContentManager;
import com.renlavex.wxreader.manager.NetworkManager;
import com.renlavex.wxreader.manager.NovelPreviewMananger;
import com.renlavex.wxreader.manager.NovelPreviewPlayerEngineManager;
import com.renlavex.wxreader.manager.StateNotifyManager;
import com.renlavex.wxreader.model.ModelReadRecord;
import com.renlavex.wxreader.model.ModelTxtBook;
import com.renlavex.wxreader.util.FileUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.io.File;

public class ActivityOutAppRead extends ActivityFrame{
    private TextView tvAutoExit;
    private LinearLayout llAd;
    private EditText etText;
    private Button btnPreView,btnSet;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_out_app_read);
    }

    @Override
    protected void initViews() {
        etText=findViewById(R.id.etText);
        tvAutoExit=findViewById(R.id.tvAutoExit);
        llAd=findViewById(R.id.llAd);
        btnPreView=findViewById(R.id.btnPreView);
        btnSet=findViewById(R.id.btnSet);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setValuesForViews() {
        // The checkbox icon mirrors the persisted auto-exit flag each time view values are set.
        if (BusinessUtil.isAutoExitOutPopRead()){
            tvAutoExit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected,0,0,0);
        }else {
            tvAutoExit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected,0,0,0);
        }
    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void setListeners() {
        tvAutoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old value is read before it is inverted, so the icon follows the new state:
                // false becomes true and shows the selected box.
                boolean isAutoExit=BusinessUtil.isAutoExitOutPopRead();
                BusinessUtil.setAutoExitOutPopRead(!isAutoExit);
                if (!isAutoExit){
                    tvAutoExit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_selected,0,0,0);
                }else {
                    tvAutoExit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_checkbox_unselected,0,0,0);
                }
            }
        });

        btnPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reader screen opens only while NovelPreviewMananger holds a book; otherwise
                // a toast says nothing is being read aloud.
                if(NovelPreviewMananger.getInstance().getBook()==null){
                    MethodsUtil.showToast("没有在朗读");
                    return;
                }
                startActivity(new Intent(mActivityFrame,ActivityNovelPreviewReader.class));
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivityFrame,ActivitySetting.class));
            }
        });



    }

    @Override
    protected void initOver() {
        Intent intent = GlobalManager.getInstance().getFromOutAppIntent();
        if (intent != null) {
            // Clearing the stored intent consumes it, so a later initOver call, such as one from
            // onNewIntent with no new link, does not load the same URL again.
            GlobalManager.getInstance().setFromOutAppIntent(null);

            String action = intent.getAction();
            String scheme = intent.getScheme();
            if (Intent.ACTION_VIEW.equals(action)) {
                // Only VIEW intents with an http or https scheme are handled; any other action or
                // scheme, or a null scheme, leaves the field empty and still reaches the ad step.
                if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
                    String url=intent.getDataString();
                    etText.setText(url);
                    urlCopyed(url);
                }
            }
        }

        // The flow ad is placed in llAd only when auto-exit is off.
        if (!BusinessUtil.isAutoExitOutPopRead()) {
            FlowPopAdManager.getInstance().doShow(llAd);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initOver();
    }

    /**
     * Builds a type 1 record holding the URL and the current time, then chooses between queueing
     * and reading at once. Example: with wait-read on and the player in PLAYING, the record gets
     * wait=1, is inserted, the optional wait listener is told, and loadWaitUrl fetches it for
     * later. In any other state (wait-read off, or the player paused or idle), the network is
     * checked first.
     */
    private void urlCopyed(String content) {
        ModelReadRecord record = new ModelReadRecord();
        record.setUrl(content);
        record.setType(1);
        record.setTime(System.currentTimeMillis());

        if (BusinessUtil.isWaitRead()  && NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
            record.setWait(1);
            ReadRecordDao.getInstance().insertRecord(record);
            // The wait listener is optional; when none is registered, the insert still happens.
            if (GlobalManager.getInstance().getReadWaitListener() != null) {
                GlobalManager.getInstance().getReadWaitListener().onChanged();
            }
            StateNotifyManager.getInstance().showNotifyDialog("已将复制的网址加入朗读队列");
            MethodsUtil.showToast("已将复制的文字加入朗读队列,可以在设置里修改");
            LoadUrlContentManager.getInstance().loadWaitUrl(record);
        } else {
            // Offline, the method returns before the insert, so the link leaves no stored record.
            if (!NetworkManager.checkNetworkAvailable(MyApp.mInstance)) {
                StateNotifyManager.getInstance().showNotifyDialog("检测到当前没有网络,无法获取网页内容朗读!");
                return;
            }
            ReadRecordDao.getInstance().insertRecord(record);
            LoadUrlContentManager.getInstance().loadUrl(record);
        }
    }

    private void preview(String content) {
        content = content.trim();

        ModelReadRecord record = new ModelReadRecord();
        record.setContent(content);
        record.setTime(System.currentTimeMillis());
        String shortContent=content;
        final int maxLength=80;
        if (shortContent.length()>maxLength){
            shortContent=shortContent.substring(0,maxLength)+"...";
        }
        record.setShortContent(shortContent);
        record.setType(0);

        if (BusinessUtil.isWaitRead() && NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
            record.setWait(1);
            ReadRecordDao.getInstance().insertRecord(record);
            if (GlobalManager.getInstance().getReadWaitListener() != null) {
                GlobalManager.getInstance().getReadWaitListener().onChanged();
            }
            StateNotifyManager.getInstance().showNotifyDialog("已将复制的文字加入朗读队列");
            MethodsUtil.showToast("已将复制的文字加入朗读队列,可以在设置里修改");
        } else {
            String tempFilePath = MyApp.mInstance.getDir("readingChapterContent", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "novelPreviewTemp.txt";
            try {
                FileUtil.writeToFile(tempFilePath, content,false,"GBK");
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            ModelTxtBook book = new ModelTxtBook();
            book.setBookName("文字朗读助手");
            book.setDownloadPath(tempFilePath);

            NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);

            NovelPreviewMananger.getInstance().startReadBook(book,0, false);
            ReadRecordDao.getInstance().insertRecord(record);
            StateNotifyManager.getInstance().showNotifyDialog(MethodsUtil.getStartSpeakPromptStr());
        }

    }
}
