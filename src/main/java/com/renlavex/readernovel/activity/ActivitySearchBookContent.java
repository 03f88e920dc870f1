/*
 * Finds every paragraph of a downloaded book that contains a keyword, and lets the user pick one
 * match to hand back to the calling screen. The book and keyword arrive as intent extras. The
 * lifecycle hooks build the shared mChapters list and its adapter and bind the views, then
 * initOver starts SearchBookContentTask. The task memory-maps the file, splits it into
 * newline-terminated paragraphs in the book's stored charset, and publishes the growing match
 * list; onProgressUpdate copies that list into mChapters on the UI thread. Stop and back both
 * cancel the task, and choosing a row finishes with that ModelChapter as the result.
 */
package com.renlavex.readernovel.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavex.readernovel.adapter.AdapterSearchBookContentList;
import com.renlavex.readernovel.control.LoadMoreListView;
import com.renlavex.readernovel.db.BookCharsetDao;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelChapter;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.activity.ActivityFrame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ActivitySearchBookContent extends ActivityFrame {
    public static final String BOOK = "book";
    public static final String KEYWORD = "keyword";
    private AdapterSearchBookContentList adapter;
    private String keyword;
    private LoadMoreListView listView;
    private ModelBook mBook;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled in place, so
     * notifyDataSetChanged is enough for the adapter to see new results.
     */
    private List<ModelChapter> mChapters;
    private ProgressBar progressBar;
    private SearchBookContentTask task;
    private TextView tvProgress;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.wx_activity_search_book_content);
    }

    @Override
    protected void initValues() {
        // Read with the literal "keyword", which equals the KEYWORD constant; the adapter receives
        // the same string.
        this.keyword = getIntent().getStringExtra("keyword");
        this.mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);
        this.mChapters = new ArrayList();
        this.adapter = new AdapterSearchBookContentList(this.mChapters, this.mActivityFrame);
        this.adapter.setKeyword(this.keyword);
        this.task = new SearchBookContentTask();
    }

    @Override
    protected void initViews() {
        this.listView = findViewById(R.id.listView);
        this.tvProgress = findViewById(R.id.tvProgress);
        this.progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void setValuesForViews() {
        this.btnBack.setVisibility(View.VISIBLE);
        this.tvTitle.setText("全文搜索" + '\"' + this.keyword + '\"');
        this.btnRight.setText("停止");
        this.btnRight.setVisibility(View.VISIBLE);
        this.listView.getTvEmpty().setText("没有搜索到相关的内容");
    }

    @Override
    protected void setListeners() {
        this.btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivitySearchBookContent.this.onBackPressed();
            }
        });
        this.btnRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Once the task is cancelled, publishProgress posts no new updates, so the list
                // keeps the last batch shown and the stopped status set here is not overwritten.
                ActivitySearchBookContent.this.task.cancel(true);
                ActivitySearchBookContent.this.btnRight.setVisibility(View.GONE);
                ActivitySearchBookContent.this.progressBar.setVisibility(View.GONE);
                ActivitySearchBookContent.this.tvProgress.setText("已停止搜索");
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Clicks on any row past the last result are ignored.
                if (position >= ActivitySearchBookContent.this.mChapters.size()) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("chapter", (Serializable) ActivitySearchBookContent.this.mChapters.get(position));
                // -1 is Activity.RESULT_OK; the caller gets the chosen ModelChapter under
                // "chapter", whose start position is the paragraph's byte offset in the file.
                ActivitySearchBookContent.this.setResult(-1, intent);
                ActivitySearchBookContent.this.finish();
            }
        });
    }

    @Override
    protected void setAdapters() {
        this.listView.setAdapter(this.adapter);
    }

    @Override
    protected void initOver() {
        this.task.executeMyExecutor(new Object[0]);
    }

    @Override
    public void onBackPressed() {
        // Cancels before finishing so no further progress updates are posted to this closing
        // screen.
        this.task.cancel(true);
        finish();
    }

    public class SearchBookContentTask extends AsyncTask<Object, Object, Object> {
        private String mCharsetName;
        /**
         * Time of the last intermediate progress post; it starts at 0, so the first match is
         * always published.
         */
        private long mLastNotifyTime;
        private MappedByteBuffer mBuf = null;
        /**
         * File length in bytes, narrowed to int; it is the end bound for every paragraph scan.
         */
        private int mBufLen = 0;
        /**
         * Byte offset of the next paragraph to scan, advanced by startAnalyse.
         */
        private int mBufBegin = 0;
        private File mBookFile = null;

        public SearchBookContentTask() {
        }

        /**
         * Looks up the charset recorded for this path, maps the whole file read-only and gives the
         * adapter the total byte count. I/O failures are only printed and leave mBuf null.
         */
        public void openBook(String strFilePath) {
            try {
                this.mCharsetName = BookCharsetDao.getInstance().getCharset(strFilePath);
                this.mBookFile = new File(strFilePath);
                long fileLen = this.mBookFile.length();
                this.mBufLen = (int) fileLen;
                RandomAccessFile raf = new RandomAccessFile(this.mBookFile, "r");
                try {
                    this.mBuf = raf.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, fileLen);
                } finally {
                    raf.close();
                }
                ActivitySearchBookContent.this.adapter.setTotalWord(this.mBufLen);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }

        // Reads backwards from changeNum to the start of the preceding paragraph.
        protected byte[] readParagraphBack(int changeNum) {
            // Starts one unit before changeNum and skips a newline found exactly there, so the
            // paragraph ending at changeNum keeps its own terminator. Example, single-byte
            // "ab\ncd\n" with changeNum 6: index 5 is skipped, 4 and 3 are not newlines, index 2
            // is, so i becomes 3 and bytes 3 to 5 ("cd\n") are returned.
            int i = changeNum - 1;
            // The UTF-16 branches step back one byte at a time but match a newline as the pair
            // 10,0 (little-endian) or 0,10 (big-endian), then move past it.
            if (this.mCharsetName.equals("UTF-16LE")) {
                i = changeNum - 2;
                while (i > 0) {
                    byte b1 = this.mBuf.get(i);
                    byte b2 = this.mBuf.get(i + 1);
                    if (b1 == 10 && b2 == 0 && i != changeNum - 2) {
                        i += 2;
                        break;
                    }
                    i--;
                }
            } else if (this.mCharsetName.equals("UTF-16BE")) {
                i = changeNum - 2;
                while (i > 0) {
                    byte b12 = this.mBuf.get(i);
                    byte b22 = this.mBuf.get(i + 1);
                    if (b12 == 0 && b22 == 10 && i != changeNum - 2) {
                        i += 2;
                        break;
                    }
                    i--;
                }
            } else {
                while (true) {
                    if (i <= 0) {
                        break;
                    } else if (this.mBuf.get(i) == 10 && i != changeNum - 1) {
                        i++;
                        break;
                    } else {
                        i--;
                    }
                }
            }
            // Clamps a negative start; for example, changeNum 1 in UTF-16 makes i start at -1.
            if (i < 0) {
                i = 0;
            }
            byte[] buf = new byte[(changeNum - i)];
            for (int j = 0; j < buf.length; j++) {
                buf[j] = this.mBuf.get(i + j);
            }
            return buf;
        }

        // Reads from changeNum up to and including the next line break.
        protected byte[] readParagraphForward(int changeNum) {
            // Returns the bytes from changeNum through the next newline inclusive, or through the
            // end of the file if none follows, so consecutive calls tile the file exactly.
            // Example, single-byte "ab\ncd" from 0: reading a, b and the newline at 2 leaves i at
            // 3, giving 3 bytes; the next call from 3 returns "cd".
            int i = changeNum;
            if (this.mCharsetName.equals("UTF-16LE")) {
                // Reads whole two-byte units and stops one byte short of the end so that i + 1
                // stays in range.
                while (i < this.mBufLen - 1) {
                    byte b1 = this.mBuf.get(i);
                    byte b2 = this.mBuf.get(i + 1);
                    i += 2;
                    if (b1 == 10 && b2 == 0) {
                        break;
                    }
                }
            } else if (this.mCharsetName.equals("UTF-16BE")) {
                while (i < this.mBufLen - 1) {
                    byte b12 = this.mBuf.get(i);
                    byte b22 = this.mBuf.get(i + 1);
                    i += 2;
                    if (b12 == 0 && b22 == 10) {
                        break;
                    }
                }
            } else {
                while (i < this.mBufLen) {
                    if (this.mBuf.get(i++) == 10) {
                        break;
                    }
                }
            }
            byte[] buf = new byte[(i - changeNum)];
            for (int j = 0; j < buf.length; j++) {
                buf[j] = this.mBuf.get(changeNum + j);
            }
            return buf;
        }

        /**
         * Walks the file paragraph by paragraph, decoding each one with the book's charset. Each
         * match becomes a ModelChapter whose start position is the paragraph's byte offset and
         * whose name is its trimmed text. The do-while runs once even for an empty file; there the
         * forward read returns no bytes and the loop ends.
         */
        public void startAnalyse() throws UnsupportedEncodingException {
            List<ModelChapter> resultSearch = new ArrayList<>();
            do {
                byte[] rawString = readParagraphForward(this.mBufBegin);
                String searchStr = new String(rawString, this.mCharsetName);
                if (hasKeyword(searchStr)) {
                    ModelChapter chapter = new ModelChapter();
                    chapter.setStartPos(this.mBufBegin);
                    chapter.setChapterName(searchStr.trim());
                    chapter.setBookId(ActivitySearchBookContent.this.mBook.getBookId());
                    resultSearch.add(chapter);
                    long curTime = System.currentTimeMillis();
                    // Posts at most once a second, and only right after a match; every post
                    // carries the whole accumulated list.
                    if (curTime - this.mLastNotifyTime > 1000) {
                        this.mLastNotifyTime = curTime;
                        publishProgress(this.mBufBegin, this.mBufLen, new ArrayList<>(resultSearch), false);
                    }
                }
                this.mBufBegin += rawString.length;
            } while (this.mBufBegin < this.mBufLen);
            // The final post carries the finished flag, which switches the UI to its completed
            // state even when nothing matched.
            publishProgress(this.mBufBegin, this.mBufLen, resultSearch, true);
        }

        private boolean hasKeyword(String s) {
            // Plain case-sensitive substring test, so an empty keyword matches every paragraph.
            return s != null && s.contains(ActivitySearchBookContent.this.keyword);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            try {
                // A missing download file skips the search, and no progress is posted.
                if (new File(ActivitySearchBookContent.this.mBook.getDownloadPath()).exists()) {
                    openBook(ActivitySearchBookContent.this.mBook.getDownloadPath());
                    startAnalyse();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // clear() only resets position and limit; dropping the reference leaves the mapping to
            // be released with the buffer object.
            if (this.mBuf != null) {
                ((Buffer) this.mBuf).clear();
                this.mBuf = null;
            }
            return null;
        }

        public void executeMyExecutor(Object... params) {
            // Runs on the shared thread pool instead of AsyncTask's default serial executor, so
            // this search does not wait behind other tasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }

        @Override
        protected void onProgressUpdate(Object... objects) {
            // Arguments are, in order: bytes scanned, total bytes, the match list and the finished
            // flag. Example: 500000 of 2000000 bytes shows 25%.
            int current = ((Integer) objects[0]).intValue();
            int total = ((Integer) objects[1]).intValue();
            List<ModelChapter> result = (List) objects[2];
            if (!((Boolean) objects[3]).booleanValue()) {
                TextView progressView = ActivitySearchBookContent.this.tvProgress;
                progressView.setText("正在搜索" + ((current * 100L) / total) + "%");
            } else {
                ActivitySearchBookContent.this.progressBar.setVisibility(View.GONE);
                ActivitySearchBookContent.this.tvProgress.setText("搜索完成,共找到" + result.size() + "处\"" + ActivitySearchBookContent.this.keyword + '\"');
                ActivitySearchBookContent.this.btnRight.setVisibility(View.GONE);
                ActivitySearchBookContent.this.listView.setEmptyViewEmpty();
            }
            // Replaces the list instead of appending, because each post already holds all matches
            // so far.
            ActivitySearchBookContent.this.mChapters.clear();
            ActivitySearchBookContent.this.mChapters.addAll(result);
            ActivitySearchBookContent.this.adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(Object o) {
        }
    }
}
