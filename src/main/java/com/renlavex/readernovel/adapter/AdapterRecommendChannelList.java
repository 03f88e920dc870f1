/*
 * Binds each recommendation channel row: a title, the channel's books split across a vertical
 * list, a grid and a horizontal strip, an optional featured-book banner, a change button and two
 * kinds of more link. setValuesForViews first decides which books go to which of the three
 * sections from the book count. It then rebuilds each section only when that section's tag is not
 * the current channel object, so rebinding the same channel reuses the built adapters and
 * children. Taps open a book or audio book detail screen, and when RecommendDataManager gives the
 * channel a recommend position a click is recorded; the strip also records impressions.
 * changeBooks fetches a replacement set, writes it into the channel's own list, clears the three
 * tags and calls notifyDataSetChanged so the next bind rebuilds everything.
 */
package com.renlavex.readernovel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renlavex.readernovel.activity.ActivityBookDetail;
import com.renlavex.readernovel.activity.ActivityEndRecommendNovels;
import com.renlavex.readernovel.activity.ActivityRecommendNovelList;
import com.renlavex.readernovel.activity.ActivityRecommendNovelListSort;
import com.renlavex.readernovel.asynctask.HttpAddAppEventTask;
import com.renlavex.readernovel.asynctask.HttpChangeHomeRecommendNovelList;
import com.renlavex.readernovel.asynctask.HttpRequestBaseTask;
import com.renlavex.readernovel.asynctask.ModelHttpFailed;
import com.renlavex.readernovel.control.MyGridView;
import com.renlavex.readernovel.control.MyListView;
import com.renlavex.readernovel.manager.RecommendDataManager;
import com.renlavex.readernovel.model.ModelBook;
import com.renlavex.readernovel.model.ModelRecommendChannel;
import com.renlavex.readernovel.util.BusinessUtil;
import com.renlavex.readernovel.wxaudio.ActivityAudioBookDetail;
import com.renlavex.readernovel.wxaudio.ActivityWxAudioBookStore;
import com.renlavex.readernovel.wxaudio.model.ModelAudioBook;
import com.renlavex.wxreader.R;
import com.renlavex.wxreader.app.MyApp;
import com.renlavex.wxreader.util.LogUtil;
import com.renlavex.wxreader.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * List adapter over ModelRecommendChannel rows; the single displayAuthor flag is shared by all
 * rows and switches the text under grid and strip books from type name to author.
 */
public class AdapterRecommendChannelList extends AdapterBaseList<ModelRecommendChannel> {

    /**
     * Read only while a grid or strip is being built, so a change reaches a row only once its
     * section tags no longer match its channel.
     */
    private boolean displayAuthor;

    public AdapterRecommendChannelList(List<ModelRecommendChannel> data, Context context) {
        super(data, context);
    }

    @Override
    protected int getLayResId() {
        return R.layout.wx_item_recommend_channel_list;
    }

    @Override
    protected ViewHolder getViewHolder() {
        return new MyViewHolder();
    }

    @Override
    protected void initViews(View contentView) {
        // getViewHolder returns MyViewHolder, which is why this cast of the base adapter's holder
        // is expected to hold.
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        viewHolder.pbLoadingChangeBook = (ProgressBar) contentView.findViewById(R.id.pbLoadingChangeBook);
        viewHolder.flChange = (FrameLayout) contentView.findViewById(R.id.flChange);
        viewHolder.tvChange = (TextView) contentView.findViewById(R.id.tvChange);
        viewHolder.tvMore = (TextView) contentView.findViewById(R.id.tvMore);
        viewHolder.tvRightMore = (TextView) contentView.findViewById(R.id.tvRightMore);
        viewHolder.tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        viewHolder.gridView = (MyGridView) contentView.findViewById(R.id.gridView);
        viewHolder.listView = (MyListView) contentView.findViewById(R.id.listView);
        viewHolder.llBooks = (LinearLayout) contentView.findViewById(R.id.llBooks);
        viewHolder.scBooks = (HorizontalScrollView) contentView.findViewById(R.id.scBooks);
        viewHolder.rlBzbk = (RelativeLayout) contentView.findViewById(R.id.rlBzbk);
        viewHolder.ivBzbkBg = (ImageView) contentView.findViewById(R.id.ivBzbkBg);
        viewHolder.ivBkBookCover = (ImageView) contentView.findViewById(R.id.ivBkBookCover);
        viewHolder.tvBkBookName = (TextView) contentView.findViewById(R.id.tvBkBookName);
        viewHolder.tvBkTypeName = (TextView) contentView.findViewById(R.id.tvBkTypeName);
        viewHolder.tvBkName = (TextView) contentView.findViewById(R.id.tvBkName);
    }

    @Override
    protected void setValuesForViews(View contentView, final int position) {

        final MyViewHolder viewHolder = (MyViewHolder) holder;
        final ModelRecommendChannel channel = mItems.get(position);

        // The title is hidden for a null or empty title as well as when the channel asks to hide
        // it.
        if (channel.getTitle() == null || channel.getTitle().length() == 0 || channel.isHideTitle()) {
            viewHolder.tvTitle.setVisibility(View.GONE);
        } else {
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(channel.getTitle());
        }

        List<ModelBook> listBooks = new ArrayList<ModelBook>();
        List<ModelBook> gridBooks = new ArrayList<ModelBook>();
        List<ModelBook> scrollBooks = new ArrayList<ModelBook>();
        // Split by count: 0 to 2 books all go to the list; 3 and 5 put the first in the list and
        // the rest in the grid; 4 all go to the grid; 8 go to the strip or the grid by
        // isSingleRow; any other count (6, 7, 9 and up) falls to the random split below.
        if (channel.getBooks().size() <= 2) {
            listBooks.addAll(channel.getBooks());
        } else if (channel.getBooks().size() == 3) {
            /**
             * 1
             * 23
             */
            for (int i = 0; i < channel.getBooks().size(); i++) {
                if (i == 0) {
                    listBooks.add(channel.getBooks().get(i));
                } else {
                    gridBooks.add(channel.getBooks().get(i));
                }
            }
        } else if (channel.getBooks().size() == 4) {
            /**
             * 1234
             */
            gridBooks.addAll(channel.getBooks());
        } else if (channel.getBooks().size() == 5) {
            /**
             * 1
             * 2345
             */
            for (int i = 0; i < channel.getBooks().size(); i++) {
                if (i == 0) {
                    listBooks.add(channel.getBooks().get(i));
                } else {
                    gridBooks.add(channel.getBooks().get(i));
                }
            }
        } else if (channel.getBooks().size() == 8) {
            if (channel.isSingleRow()) {
                scrollBooks.addAll(channel.getBooks());
            } else {
                gridBooks.addAll(channel.getBooks());
            }
        } else {
            // A fresh coin flip on every bind: r == 0 puts book 1 in the list and the rest in the
            // strip, otherwise books 1 and 2 go to the grid and the rest to the strip; with 7
            // books that is 1 list + 6 strip or 2 grid + 5 strip. Sections whose tag already
            // matches the channel are not rebuilt, so a rebind keeps the earlier split on screen.
            Random random = new Random();
            int r = random.nextInt(2);
            if (r == 0) {
                /**
                 * 1
                 * 234..
                 */
                for (int i = 0; i < channel.getBooks().size(); i++) {
                    if (i == 0) {
                        listBooks.add(channel.getBooks().get(i));
                    } else {
                        scrollBooks.add(channel.getBooks().get(i));
                    }
                }
            } else {
                /**
                 * 12
                 * 3456..
                 */
                for (int i = 0; i < channel.getBooks().size(); i++) {
                    if (i == 0 || i == 1) {
                        gridBooks.add(channel.getBooks().get(i));
                    } else {
                        scrollBooks.add(channel.getBooks().get(i));
                    }
                }
            }
        }

        // The banner appears only for a channel whose title equals this literal and that has at
        // least one book; unlike the tag-cached sections, it picks a new random book on every
        // bind.
        if (channel.getTitle() != null && channel.getTitle().equals("本周爆款") && channel.getBooks() != null && channel.getBooks().size() > 0) {
            Random random = new Random();
            // nextInt(size) returns 0 to size - 1, always a valid index, and size is already known
            // to be above zero.
            int position2 = random.nextInt(channel.getBooks().size());
            final ModelBook book = channel.getBooks().get(position2);
            MethodsUtil.setImageViewImageRound(book.getBookCover(), viewHolder.ivBkBookCover);
            viewHolder.rlBzbk.setVisibility(View.VISIBLE);
            viewHolder.tvBkBookName.setText(book.getBookName() + " | ");
            viewHolder.tvBkName.setText(channel.getTitle());
            viewHolder.tvBkTypeName.setText(book.getTypeName());
            // Same click rule as the list and grid: FROM_RECOMMEND_POS is added and a click is
            // recorded only when getRecommendPos returns non-null, otherwise the detail screen
            // opens without them.
            viewHolder.rlBzbk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ActivityBookDetail.class);
                    intent.putExtra(ActivityBookDetail.BOOK, book);
                    String recommendPos = RecommendDataManager.getRecommendPos(channel);
                    if (recommendPos != null) {
                        intent.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                        RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                    }
                    mContext.startActivity(intent);
                }
            });
        } else {
            viewHolder.rlBzbk.setVisibility(View.GONE);
        }

        // The tag holds the channel this section was last built for; the identity test means a
        // different channel object, or the null set by changeBooks, forces a rebuild, while the
        // same object skips it.
        if (viewHolder.listView.getTag() != channel) {
            if (listBooks.size() > 0) {
                viewHolder.listView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.listView.setVisibility(View.GONE);
            }
            viewHolder.listView.setTag(channel);
            // A new adapter per rebuild, carrying the channel so it can attribute its own items.
            AdapterBookListRecommend adapter = new AdapterBookListRecommend(listBooks, mContext);
            adapter.setChannel(channel);
            viewHolder.listView.setAdapter(adapter);
            viewHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    // listBooks here is the list from the bind that built the adapter, so the
                    // position the adapter reports indexes the same list.
                    ModelBook book = listBooks.get(position);
                    // A value of 1 opens the audio detail screen with a converted ModelAudioBook
                    // and records nothing; any other value opens the regular detail screen.
                    if (book.getIsAudioBook() == 1) {
                        ModelAudioBook audioBook = book.toAudioBook();
                        Intent intent = new Intent(mContext, ActivityAudioBookDetail.class);
                        intent.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ActivityBookDetail.class);
                        intent.putExtra(ActivityBookDetail.BOOK, book);
                        String recommendPos = RecommendDataManager.getRecommendPos(channel);
                        if (recommendPos != null) {
                            intent.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                        }
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        if (viewHolder.gridView.getTag() != channel) {
            if (gridBooks.size() > 0) {
                viewHolder.gridView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.gridView.setVisibility(View.GONE);
            }
            viewHolder.gridView.setTag(channel);
            // Grid counts reachable above are 0, 2, 4 or 8; two books (from a 3-book channel or
            // the random split) get a two-column AdapterBookListRecommend1, the rest four columns
            // of AdapterBookGrid.
            if (gridBooks.size() == 2) {
                viewHolder.gridView.setNumColumns(2);

                AdapterBookListRecommend1 adapter = new AdapterBookListRecommend1(gridBooks, mContext);
                adapter.setChannel(channel);
                viewHolder.gridView.setAdapter(adapter);
            } else {
                viewHolder.gridView.setNumColumns(4);

                AdapterBookGrid adapter = new AdapterBookGrid(gridBooks, mContext);
                adapter.setChannel(channel);
                // Channel id 8100000 hides the type text in its grid cells; displayAuthor is
                // handed over here only, at build time.
                if (channel.getId() == 8100000) {
                    adapter.setHideType(true);
                }
                adapter.setDisplayAuthor(displayAuthor);
                viewHolder.gridView.setAdapter(adapter);
            }
            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                    ModelBook book = gridBooks.get(position);
                    if (book.getIsAudioBook() == 1) {
                        ModelAudioBook audioBook = book.toAudioBook();
                        Intent intent = new Intent(mContext, ActivityAudioBookDetail.class);
                        intent.putExtra(ActivityAudioBookDetail.BOOK, audioBook);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ActivityBookDetail.class);
                        intent.putExtra(ActivityBookDetail.BOOK, book);
                        String recommendPos = RecommendDataManager.getRecommendPos(channel);
                        if (recommendPos != null) {
                            intent.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                        }
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        // The strip is built by hand from inflated children rather than an adapter, so all its
        // state is reset before refilling.
        if (viewHolder.llBooks.getTag() != channel) {
            if (scrollBooks.size() > 0) {
                viewHolder.llBooks.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llBooks.setVisibility(View.GONE);
            }
            viewHolder.llBooks.setTag(channel);
            // removeAllViews drops the previous channel's children, and scrollTo(0, 0) returns to
            // the start so the first four children, marked shown below, are the ones in view.
            viewHolder.llBooks.removeAllViews();
            viewHolder.scBooks.scrollTo(0, 0);
            // View.setOnScrollChangeListener exists from API 23, so on older devices only the
            // first four strip books record an impression.
            if (BusinessUtil.getSdkInt() >= 23) {
                viewHolder.scBooks.setOnScrollChangeListener(new HorizontalScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // 检测每一个的展现
                        int childCount = viewHolder.llBooks.getChildCount();
                        // Child i matches scrollBooks.get(i) because children are added in list
                        // order and nothing else is added to llBooks; a child tagged "show" is
                        // skipped, so each book is recorded at most once per build.
                        for (int i = 0; i < childCount; i++) {
                            View childView = viewHolder.llBooks.getChildAt(i);
                            if ((childView.getTag() == null || !childView.getTag().equals("show"))) {
                                // A child counts as shown once its right edge (x plus width) is
                                // left of scrollX plus screen width; e.g. screen 1080, scrollX
                                // 300, child x 1100 and width 229 gives 1380 > 1329, so it is
                                // recorded.
                                if (viewHolder.scBooks.getScrollX() + MethodsUtil.getScreenWidth() > childView.getX() + childView.getWidth()) {
                                    childView.setTag("show");
                                    String recommendPos = RecommendDataManager.getRecommendPos(channel);
                                    if (recommendPos != null) {
                                        RecommendDataManager.getInstance().addRecommendDataShow(scrollBooks.get(i).getBookId(), recommendPos);
                                    }
                                    LogUtil.writeLog("GdtUtil", "show,book=" + scrollBooks.get(i).getBookName());
                                }
                            }
                        }
                    }
                });
            }
            // Usable width is the screen width minus 31 dp in pixels; e.g. 1080 px at density 3
            // gives 1080 - 93 = 987.
            int allWidth = MethodsUtil.getScreenWidth() - (int) (31 * MethodsUtil.getScreenDensity());
            int leftWidth;
            // More than four books divides by 4.3, so each is narrower than a quarter (987 / 4.3 =
            // 229 px) and part of a fifth fits; four or fewer split evenly (987 / 4 = 246 px).
            if (scrollBooks.size() > 4) {
                leftWidth = (int) (allWidth / 4.3);
            } else {
                leftWidth = allWidth / 4;
            }
            for (int i = 0; i < scrollBooks.size(); i++) {
                final ModelBook book = scrollBooks.get(i);
                // Inflated without a parent, so the width and margin set below and passed to
                // addView are the ones that apply.
                View childView = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.wx_item_book_grid, null);

                TextView tvTitle = (TextView) childView.findViewById(R.id.tvTitle);
                TextView tvType = (TextView) childView.findViewById(R.id.tvType);
                FrameLayout flCover = (FrameLayout) childView.findViewById(R.id.flCover);
                ImageView ivImage = (ImageView) childView.findViewById(R.id.ivImage);

                // Indices 0 to 3 are recorded as shown as soon as they are built and tagged so the
                // scroll check skips them.
                if (i <= 3) {
                    childView.setTag("show");
                    String recommendPos = RecommendDataManager.getRecommendPos(channel);
                    if (recommendPos != null) {
                        RecommendDataManager.getInstance().addRecommendDataShow(book.getBookId(), recommendPos);
                    }
                }
                tvTitle.getLayoutParams().width = leftWidth;
                tvType.getLayoutParams().width = leftWidth;
                flCover.getLayoutParams().width = leftWidth;
                // Covers keep a 3:4 width-to-height ratio using integer math; 229 * 4 / 3 = 305.
                flCover.getLayoutParams().height = leftWidth * 4 / 3;
                ivImage.getLayoutParams().width = leftWidth;
                ivImage.getLayoutParams().height = leftWidth * 4 / 3;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every item but the first gets a 7 dp gap on its left.
                if (i != 0) {
                    layoutParams.leftMargin = (int) (7 * MethodsUtil.getScreenDensity());
                }

                viewHolder.llBooks.addView(childView, layoutParams);

                tvTitle.setText(book.getBookName());
                if (displayAuthor) {
                    tvType.setText(book.getAuthor());
                } else {
                    tvType.setText(book.getTypeName());
                }
                MethodsUtil.setBookCoverImage(book.getBookName(), book.getBookCover(), ivImage);

                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Audio books open their own detail screen and return before any recommend
                        // position is added or recorded.
                        if (book.getIsAudioBook() == 1) {
                            Intent audioIntent = new Intent(mContext, ActivityAudioBookDetail.class);
                            audioIntent.putExtra(ActivityAudioBookDetail.BOOK, book.toAudioBook());
                            mContext.startActivity(audioIntent);
                            return;
                        }
                        Intent intent = new Intent(mContext, ActivityBookDetail.class);
                        intent.putExtra(ActivityBookDetail.BOOK, book);
                        String recommendPos = RecommendDataManager.getRecommendPos(channel);
                        if (recommendPos != null) {
                            intent.putExtra(ActivityBookDetail.FROM_RECOMMEND_POS, recommendPos);
                            RecommendDataManager.getInstance().addRecommendData(book.getBookId(), recommendPos, 1, 0, 0);
                        }
                        mContext.startActivity(intent);
                    }
                });
            }
        }

        // 更换
        if (channel.getChange() != null && channel.getChange().equals("1")) {
            viewHolder.flChange.setVisibility(View.VISIBLE);
        } else {
            viewHolder.flChange.setVisibility(View.GONE);
        }
        // The listener is set on every bind, even when the button is hidden; each tap records an
        // app event with channel id and title before asking for new books.
        viewHolder.flChange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                HttpAddAppEventTask.runTaskAlways("ClickChannelChange_" + channel.getId() + "_" + channel.getTitle());
                changeBooks(channel, viewHolder);
            }
        });

        // With more enabled, isRightMore chooses which of the two links is shown; the other one is
        // always hidden, and both hide when there is no more.
        if (channel.isHasMore()) {
            if (channel.isRightMore()) {
                viewHolder.tvRightMore.setVisibility(View.VISIBLE);
                viewHolder.tvMore.setVisibility(View.GONE);
            } else {
                viewHolder.tvMore.setVisibility(View.VISIBLE);
                viewHolder.tvRightMore.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvMore.setVisibility(View.GONE);
            viewHolder.tvRightMore.setVisibility(View.GONE);
        }

        // Routing is the same as tvMore's and only the event prefix differs: 6001 opens the audio
        // store, 31003, 32003 and 33003 the end recommend screen, the listed ids the sort screen,
        // 31008 and 32008 the sort screen plus end = 1 when hosted by ActivityEndRecommendNovels,
        // and any other id the plain list with newBook false.
        viewHolder.tvRightMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HttpAddAppEventTask.runTaskAlways("ClickChannelRightMore_" + channel.getId() + "_" + channel.getTitle());
                int id = channel.getId();
                if(id == 6001) {
                    Intent intent = new Intent(mContext, ActivityWxAudioBookStore.class);
                    mContext.startActivity(intent);
                } else if (id == 31003 || id == 32003 || id == 33003) {
                    Intent intent = new Intent(mContext, ActivityEndRecommendNovels.class);
                    mContext.startActivity(intent);
                } else if(id == 2 || id == 3 || id == 4 || id == 7 || id == 5 || id == 6
                        || id == 3002 || id == 3003 || id == 3004 || id == 3001 || id == 2001 || id == 1001) {
                    Intent intent = new Intent(mContext, ActivityRecommendNovelListSort.class);
                    // The id is passed as a String through the "" + concatenation, so the target
                    // screen must read it as a string extra.
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    mContext.startActivity(intent);
                } else if(id == 31008 || id == 32008) {
                    Intent intent = new Intent(mContext, ActivityRecommendNovelListSort.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    if(mContext instanceof ActivityEndRecommendNovels) {
                        intent.putExtra("end", 1);
                    }
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ActivityRecommendNovelList.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    intent.putExtra("newBook", false);
                    mContext.startActivity(intent);
                }
            }
        });

        // The second more link, with the same routing by channel id as tvRightMore.
        viewHolder.tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpAddAppEventTask.runTaskAlways("ClickChannelMore_" + channel.getId() + "_" + channel.getTitle());
                // 更多
                int id = channel.getId();
                if(id == 6001) {
                    Intent intent = new Intent(mContext, ActivityWxAudioBookStore.class);
                    mContext.startActivity(intent);
                } else if (id == 31003 || id == 32003 || id == 33003) {
                    Intent intent = new Intent(mContext, ActivityEndRecommendNovels.class);
                    mContext.startActivity(intent);
                } else if(id == 2 || id == 3 || id == 4 || id == 7 || id == 5 || id == 6
                        || id == 3002 || id == 3003 || id == 3004 || id == 3001 || id == 2001 || id == 1001) {
                    Intent intent = new Intent(mContext, ActivityRecommendNovelListSort.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    mContext.startActivity(intent);
                } else if(id == 31008 || id == 32008) {
                    Intent intent = new Intent(mContext, ActivityRecommendNovelListSort.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    if(mContext instanceof ActivityEndRecommendNovels) {
                        intent.putExtra("end", 1);
                    }
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ActivityRecommendNovelList.class);
                    intent.putExtra("channelId", "" + channel.getId());
                    intent.putExtra("channelName", channel.getTitle());
                    intent.putExtra("newBook", false);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs the request for a replacement book set for one channel and rebinds its row when the
     * request succeeds.
     */
    private void changeBooks(final ModelRecommendChannel channel, final MyViewHolder viewHolder) {
        // The change label gives way to a progress bar until the request ends; success, failure
        // and exception all restore it.
        viewHolder.tvChange.setVisibility(View.GONE);
        viewHolder.pbLoadingChangeBook.setVisibility(View.VISIBLE);
        HttpChangeHomeRecommendNovelList.runTask(channel, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelBook>>() {
            @Override
            public void responseSuccess(List<ModelBook> result, HttpRequestBaseTask<List<ModelBook>> task) {
                // The channel object stays the same, so without clearing these tags the identity
                // checks in setValuesForViews would skip rebuilding all three sections.
                viewHolder.listView.setTag(null);
                viewHolder.gridView.setTag(null);
                viewHolder.llBooks.setTag(null);
                // Books are replaced inside the channel's existing list; the new count then picks
                // the section split on the next bind.
                channel.getBooks().clear();
                channel.getBooks().addAll(result);
                // Rebinds all rows; only this channel's row has cleared tags, so the other rows
                // keep their built sections.
                notifyDataSetChanged();
                viewHolder.tvChange.setVisibility(View.VISIBLE);
                viewHolder.pbLoadingChangeBook.setVisibility(View.GONE);
            }

            @Override
            public void responseSuccess(List<ModelBook> result) {

            }

            // Failure leaves the channel's books unchanged and only restores the change label.
            @Override
            public void responseFailed(ModelHttpFailed result, Object settings) {
                viewHolder.tvChange.setVisibility(View.VISIBLE);
                viewHolder.pbLoadingChangeBook.setVisibility(View.GONE);
            }

            @Override
            public void responseException(Exception result, Object settings) {
                viewHolder.tvChange.setVisibility(View.VISIBLE);
                viewHolder.pbLoadingChangeBook.setVisibility(View.GONE);
            }

        });
    }

    public boolean isDisplayAuthor() {
        return displayAuthor;
    }

    /**
     * Affects only sections built after the call; already built grids and strips keep their text
     * until their tags are cleared.
     */
    public void setDisplayAuthor(boolean displayAuthor) {
        this.displayAuthor = displayAuthor;
    }

    /**
     * Holds one row's views, looked up once in initViews; the list, grid and strip containers also
     * carry in their tags the channel they were built for.
     */
    class MyViewHolder extends ViewHolder {
        TextView tvTitle;
        TextView tvMore;
        TextView tvRightMore;
        MyGridView gridView;
        MyListView listView;
        LinearLayout llBooks;
        HorizontalScrollView scBooks;
        FrameLayout flChange;
        TextView tvChange;
        ProgressBar pbLoadingChangeBook;

        // 本周爆款
        RelativeLayout rlBzbk;
        ImageView ivBzbkBg;
        ImageView ivBkBookCover;
        TextView tvBkBookName;
        TextView tvBkTypeName;
        TextView tvBkName;
    }
}
