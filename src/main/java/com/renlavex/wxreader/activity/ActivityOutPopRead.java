/*
 * A popup reads the newest clipboard text and sends it to speech, either as a web page to fetch or
 * as plain text. Two entry paths share the same record and reading steps. On the clipboard path
 * (initOver, checkCopy, initContent), urlCopyed or preview(String) choose between queueing and
 * reading now from the wait-read setting and the player state. On the button path, onButtonClicked
 * calls urlCopy or preview(String, boolean), and the button pressed decides. Text read at once
 * goes into one fixed temp file in the app's private directory. NovelPreviewMananger reads that
 * file through a ModelTxtBook, and each immediate read overwrites the file. Every path stores a
 * ModelReadRecord through ReadRecordDao.
 */
package com.renlavex.wxreader.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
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

public class ActivityOutPopRead extends ActivityFrame {
    private TextView tvAutoExit;
    private LinearLayout llAd;
    private EditText etText;
    private Button btnPreView,btnSet,btnFindUrl;
    private Button btnClear,btnWait,btnSpeak;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_out_pop_read);
    }

    @Override
    protected void initViews() {
        etText=findViewById(R.id.etText);
        tvAutoExit=findViewById(R.id.tvAutoExit);
        llAd=findViewById(R.id.llAd);
        btnPreView=findViewById(R.id.btnPreView);
        btnSet=findViewById(R.id.btnSet);

        btnSet=findViewById(R.id.btnSet);
        btnClear=findViewById(R.id.btnClear);
        btnWait=findViewById(R.id.btnWait);
        btnSpeak=findViewById(R.id.btnSpeak);

        btnFindUrl=findViewById(R.id.btnFindUrl);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void setValuesForViews() {
        // The checkbox icon reflects the persisted auto-exit flag, which checkCopy also reads to
        // decide whether to close the popup.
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
                // The old value is read before it is inverted, so the icon shows the new state:
                // true becomes false and shows the empty box.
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
                // The reader screen opens only when NovelPreviewMananger holds a book.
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



        btnSpeak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content="";

                content=etText.getText().toString();

                // The check uses trimmed text, so a field holding only spaces is treated as empty;
                // preview trims the text in the same way.
                if(content.trim().length()==0){
                    MethodsUtil.showToast("请输入朗读的内容");
                    return;
                }

                // When checkNBPhone returns true, speaking is blocked with a long toast asking the
                // user to log in and bind a phone number.
                if(BusinessUtil.checkNBPhone(mActivityFrame)){
                    MethodsUtil.showLongToast("根据政策要求登录后绑定手机号进行实名认证才能朗读");
                    return;
                }

                // false asks for immediate reading rather than queueing.
                onButtonClicked(content, false);
            }
        });

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etText.setText("");
            }
        });

        btnWait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etText.getText().toString();


                if(content.trim().length()==0){
                    MethodsUtil.showToast("请输入朗读的内容");
                    return;
                }

                // true queues the content behind whatever is already playing.
                onButtonClicked(content, true);
            }
        });


        btnFindUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlStr=etText.getText().toString();

                if(urlStr.length()==0){
                    return;
                }

                int index=urlStr.toLowerCase().indexOf("http");
                if(index<0){
                    return;
                }

                urlStr=urlStr.substring(index);

                etText.setText(urlStr);
            }
        });
    }

    @Override
    protected void initOver() {
        // The clipboard is read first; the ad and checkBanNetwork follow without waiting for it,
        // because checkCopy only posts a delayed task.
        checkCopy();

        if(!BusinessUtil.isAutoExitOutPopRead()){
            //显示弹窗广告
            FlowPopAdManager.getInstance().doShow(llAd);
        }

        BusinessUtil.checkBanNetwork();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rerunning initOver means each new intent to this activity reads the clipboard again and,
        // if auto-exit is on, closes the popup again.
        initOver();
    }

    private void checkCopy(){
        // The clipboard is read 500 ms after initOver returns, on mHandler. With auto-exit on, the
        // popup closes right after dispatching the content, and playback continues in the
        // managers.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initContent();
                if(BusinessUtil.isAutoExitOutPopRead()){
                    finish();
                }
            }
        },500);
    }

    private void initContent(){
        ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(cmb!=null){
            ClipData clipData=cmb.getPrimaryClip();
            if(clipData!=null){
                int num=clipData.getItemCount();
                if(num>0){
                    // Only the last clip item is used; for a one-item clip that is index 0. Items
                    // with no text, such as a URI-only clip, are ignored.
                    ClipData.Item item=clipData.getItemAt(num-1);
                    CharSequence charSequence=item.getText();
                    if(charSequence!=null&&charSequence.length()!=0) {
                        String content=charSequence.toString();

                        // With URL fetching on, share texts that match either marker pattern and
                        // contain a link are cut at the first "http". The link then reaches the
                        // URL branch below instead of being read as text.
                        if(BusinessUtil.isGetUrlContent()) {
                            if (content.contains("今日头条】") && (content.contains("http://") || content.contains("https://"))) {
                                content = content.substring(content.indexOf("http"));
                            }else
                            if(content.contains("163.com")&&content.contains("newsapp")&&(content.contains("http://")||content.contains("https://"))){
                                //网易新闻
                                content = content.substring(content.indexOf("http"));
                            }

                        }

                        // The field is filled before the phone check, so the user sees the clip
                        // even when reading is blocked.
                        etText.setText(content);

                        if(BusinessUtil.checkNBPhone(mActivityFrame)){
                            MethodsUtil.showLongToast("根据政策要求登录后绑定手机号进行实名认证才能朗读");
                            return;
                        }

                        // With URL fetching off, even a bare link is read aloud as text through
                        // preview.
                        if((content.startsWith("http://")||content.startsWith("https://")) && BusinessUtil.isGetUrlContent()){
                            urlCopyed(content);
                        }else {
                            preview(content);
                        }

                    }

                }
            }
        }
    }

    /**
     * Queues the link when wait-read is on and the player is PLAYING. Otherwise it needs a network
     * before inserting the record and calling loadUrl, so an offline link is dropped without a
     * record.
     */
    private void urlCopyed(String content) {
        ModelReadRecord record = new ModelReadRecord();
        record.setUrl(content);
        record.setType(1);
        record.setTime(System.currentTimeMillis());

        // The queue decision depends on the live play state: with wait-read on but the player
        // paused, the link is loaded at once.
        if (BusinessUtil.isWaitRead()  && NovelPreviewPlayerEngineManager.getInstance().getPlayState() == NovelPreviewPlayerEngineManager.PlayState.PLAYING) {
            record.setWait(1);
            ReadRecordDao.getInstance().insertRecord(record);
            if (GlobalManager.getInstance().getReadWaitListener() != null) {
                GlobalManager.getInstance().getReadWaitListener().onChanged();
            }
            StateNotifyManager.getInstance().showNotifyDialog("已将复制的网址加入朗读队列");
            MethodsUtil.showToast("已将复制的文字加入朗读队列,可以在设置里修改");
            LoadUrlContentManager.getInstance().loadWaitUrl(record);
        } else {
            if (!NetworkManager.checkNetworkAvailable(MyApp.mInstance)) {
                StateNotifyManager.getInstance().showNotifyDialog("检测到当前没有网络,无法获取网页内容朗读!");
                return;
            }
            ReadRecordDao.getInstance().insertRecord(record);
            LoadUrlContentManager.getInstance().loadUrl(record);
        }
    }

    private void preview(String content) {
        // The text is trimmed before storing, so the summary and the temp file never start or end
        // with whitespace.
        content = content.trim();

        ModelReadRecord record = new ModelReadRecord();
        record.setContent(content);
        record.setTime(System.currentTimeMillis());
        String shortContent=content;
        final int maxLength=80;
        // Example: 100 characters give the first 80 plus "...", 83 in all; 80 or fewer stay
        // unchanged.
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
            // The fixed file name means a new immediate read replaces the text of the previous
            // one. The false argument is passed for every write, and the text is encoded as GBK.
            String tempFilePath = MyApp.mInstance.getDir("readingChapterContent", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + "novelPreviewTemp.txt";
            try {
                FileUtil.writeToFile(tempFilePath, content,false,"GBK");
            } catch (Exception e1) {
                // A failed write is only printed; startReadBook is still called with the same
                // path.
                e1.printStackTrace();
            }

            ModelTxtBook book = new ModelTxtBook();
            book.setBookName("文字朗读助手");
            book.setDownloadPath(tempFilePath);

            // The manual-stop flag is cleared before startReadBook is called, on every immediate
            // read.
            NovelPreviewPlayerEngineManager.getInstance().setManualStop(false);

            NovelPreviewMananger.getInstance().startReadBook(book,0, false);
            // Here the record is inserted after reading starts, unlike the queue branch, which
            // inserts first and then notifies the listener.
            ReadRecordDao.getInstance().insertRecord(record);
            StateNotifyManager.getInstance().showNotifyDialog(MethodsUtil.getStartSpeakPromptStr());
        }

    }

    private void onButtonClicked(String content,boolean isWait) {
        if ((content.startsWith("http://") ||content.toString().startsWith("https://"))&& BusinessUtil.isGetUrlContent()) {
            urlCopy(content, isWait);
        } else {
            preview(content, isWait);
        }
    }

    /**
     * Same record as urlCopyed, but the caller's button choice replaces the setting and play-state
     * test. The queue branch calls loadWaitUrl without a network check. The immediate branch
     * returns before inserting when offline.
     */
    private void urlCopy(String content,boolean isWaitRead) {
        ModelReadRecord record = new ModelReadRecord();
        record.setUrl(content);
        record.setType(1);
        record.setTime(System.currentTimeMillis());

        if (isWaitRead) {
            record.setWait(1);
            ReadRecordDao.getInstance().insertRecord(record);
            if (GlobalManager.getInstance().getReadWaitListener() != null) {
                GlobalManager.getInstance().getReadWaitListener().onChanged();
            }
            StateNotifyManager.getInstance().showNotifyDialog("已将复制的网址加入朗读队列");
            LoadUrlContentManager.getInstance().loadWaitUrl(record);
        } else {
            if (!NetworkManager.checkNetworkAvailable(MyApp.mInstance)) {
                StateNotifyManager.getInstance().showNotifyDialog("检测到当前没有网络,无法获取网页内容朗读!");
                return;
            }
            ReadRecordDao.getInstance().insertRecord(record);
            LoadUrlContentManager.getInstance().loadUrl(record);
        }
    }

    /**
     * Same as preview(String), except isWaitRead decides the branch and the queue branch shows
     * only the dialog, with no toast.
     */
    private void preview(String content,boolean isWaitRead) {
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

        if (isWaitRead) {
            record.setWait(1);
            ReadRecordDao.getInstance().insertRecord(record);
            if (GlobalManager.getInstance().getReadWaitListener() != null) {
                GlobalManager.getInstance().getReadWaitListener().onChanged();
            }
            StateNotifyManager.getInstance().showNotifyDialog("已将复制的文字加入朗读队列");

        } else {
            // The temp file is shared with preview(String), so reading from either path replaces
            // the other's text.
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

            // The book always starts at position 0, so the whole pasted text is read from its
            // beginning.
            NovelPreviewMananger.getInstance().startReadBook(book,0, false);

            ReadRecordDao.getInstance().insertRecord(record);
            StateNotifyManager.getInstance().showNotifyDialog(MethodsUtil.getStartSpeakPromptStr());
        }

    }
}
