/*
 * Stand-in for the app's backend: the text-book paths (书城 home pages and 换一换, channel,
 * category, tag, ranking and search lists, subjects, banners, time-limited free books, book
 * details, the bookshelf's checks, a book's table of contents and chapter texts, purchases).
 * Channels come from data.channels: tab 1 男生 / 2 女生, section 0 home / 20 纯爱 / 3 完本 /
 * 21 新书 / 22 排行 / -1 list only; a channel's pool is its bookIds, or without them every book of
 * the tab's gender (only finished ones when "end" is 1, ordered by "sort"), of which "size" are
 * shown in a row. A chapter's id is bookId*1000 + its order (1-based); price 0 is free.
 */
package com.renlavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.renlavex.stubserver.Store.arr;
import static com.renlavex.stubserver.Store.list;
import static com.renlavex.stubserver.Store.num;
import static com.renlavex.stubserver.Store.str;

class NovelApi {
    /** Channels per page of a home list; the app asks for more while a page is not empty. */
    static final int CHANNELS_PER_PAGE = 3;
    static final int AUDIO_CHANNEL_ID = 6001;

    static void register(StubServer server, final Store store) {
        // ---- home pages: page 0 is [banner {books: [{imageUrl, book}]}, the audio channel 6001
        // (home only), channels...]; later pages: channels only, [] past the end ----
        server.route("/BestNovel/vv/getHomeRecommendNovelListV3.php", (req, reply) ->
                reply.add("value", homePage(store, req, req.getInt("type2", 0))));

        server.route("/BestNovel/end/getHomeRecommendNovelList.php", (req, reply) ->
                reply.add("value", homePage(store, req, 3)));

        server.route("/BestNovel/v21/getHomeNewNovelList.php", (req, reply) ->
                reply.add("value", channelsJson(store, channels(store, req.getInt("type1", 1), 21), req.base)));

        server.route("/BestNovel/v21/getHomeRankingNovelList.php", (req, reply) ->
                reply.add("value", channelsJson(store, channels(store, req.getInt("type1", 1), 22), req.base)));

        server.route("/BestNovel/vv/changeHomeRecommendNovelList.php", (req, reply) -> {
            JsonObject channel = channel(store, req);
            List<Integer> shown = Store.ids(req.get("existBookIds"), ",");
            reply.add("value", store.booksJson(Store.pick(pool(store, channel), num(channel, "size"), shown), req.base));
        });

        // ---- a channel's whole list: end and sort narrow and order it ----
        StubServer.Route channelList = (req, reply) -> {
            List<JsonObject> books = filter(channelBooks(store, channel(store, req)), "end", req.get("end"));
            reply.add("value", booksPage(store, sort(books, req.get("sort")), req));
        };
        server.route("/BestNovel/vv/getNovelListByChannelId.php", channelList);
        server.route("/BestNovel/v2/getRecommendNovelList1.php", channelList);
        server.route("/BestNovel/vv/getNewNovelList.php", (req, reply) ->
                reply.add("value", booksPage(store, sort(channelBooks(store, channel(store, req)), "update_time"), req)));

        // ---- category / tag lists: type2, type3, tag, end filter; sort orders ----
        server.route("/BestNovel/vv/getBestNovelList.php", (req, reply) -> {
            List<JsonObject> books = store.all("books");
            for (String key : new String[]{"type2", "type3", "end"}) {
                books = filter(books, key, req.get(key));
            }
            String tag = req.get("tag", "");
            books.removeIf(b -> !tag.isEmpty() && !("," + str(b, "tags") + ",").contains("," + tag + ","));
            reply.add("value", booksPage(store, sort(books, req.get("sort")), req));
        });

        // The 男生 / 女生 groups, each with its categories (type2) and their sub-categories (type3).
        server.route("/BestNovel/getTypeListStore.php", (req, reply) ->
                reply.add("value", arr(store.data, "bookTypes")));

        // A keyword matches a book whose name, author or tags ("武侠,江湖") contain it.
        server.route("/BestNovel/vv/searchNovelV1.php", (req, reply) -> {
            String keyword = req.get("keyword", "").trim();
            List<JsonObject> books = store.all("books");
            books.removeIf(b -> keyword.isEmpty() || !(str(b, "bookName").contains(keyword) || str(b, "author").contains(keyword)
                    || str(b, "tags").contains(keyword)));
            reply.add("value", booksPage(store, books, req));
        });

        // 热门搜索: the most read books' names; 人气好书: the best rated; 热门标签: data.tags.
        server.route("/BestNovel/getHotSearchListV1.php", (req, reply) -> {
            reply.add("value", names(sort(store.all("books"), "read_count"), 6));
            reply.add("recommends", names(sort(store.all("books"), "average_score"), 6));
            reply.add("tags", arr(store.data, "tags"));
        });

        server.route("/BestNovel/getHotTags.php", (req, reply) -> reply.add("value", arr(store.data, "tags")));

        // The search field's hint: the name of this month's hottest book.
        server.route("/BestNovel/v2/getRecommendSearchKey.php", (req, reply) ->
                reply.addProperty("value", str(sort(store.all("books"), "month_hot_value").get(0), "bookName")));

        // ---- other store sections; type1 is the gender ----
        server.route("/BestNovel/v22/getLatestSignBookList.php", (req, reply) -> {
            List<JsonObject> books = filter(store.all("books"), "gender", req.get("type1"));
            books.sort(Comparator.comparingInt((JsonObject b) -> num(b, "bookId")).reversed());
            reply.add("value", booksPage(store, books, req));
        });

        // Books that have paid chapters, most recently updated first.
        server.route("/BestNovel/v22/getLatestChargeBookList.php", (req, reply) -> {
            List<JsonObject> books = filter(store.all("books"), "gender", req.get("type1"));
            books.removeIf(b -> list(arr(b, "chapters")).stream().allMatch(c -> num(c, "price") == 0));
            reply.add("value", booksPage(store, sort(books, "update_time"), req));
        });

        server.route("/BestNovel/v22/getFreeEndBookList.php", (req, reply) -> {
            List<JsonObject> books = new ArrayList<JsonObject>();
            for (JsonObject row : timeFree(store, true)) {
                JsonObject b = store.book(num(row, "bookId"));
                if (num(b, "end") == 1 && num(b, "gender") == req.getInt("type1", 1)) {
                    books.add(b);
                }
            }
            reply.add("value", booksPage(store, books, req));
        });

        server.route("/BestNovel/vv/getTimeFreeingNovels.php", (req, reply) ->
                reply.add("value", timeFreeJson(store, timeFree(store, true), req.base)));
        server.route("/BestNovel/vv/getSoonTimeFreeNovels.php", (req, reply) ->
                reply.add("value", timeFreeJson(store, timeFree(store, false), req.base)));

        // Banners of one gender (every section), as ModelPaoMaDeng.
        server.route("/BestNovel/v22/getPmdList.php", (req, reply) ->
                reply.add("value", Store.pageOf(Store.list(banner(store, req.getInt("type1", 1), null, req.base)), req, 20)));

        server.route("/BestNovel/getNovelSubjectList.php", (req, reply) -> {
            JsonArray value = new JsonArray();
            for (JsonObject s : Store.page(store.all("subjects"), req.getInt("page", 0), req.getInt("size", 20))) {
                JsonObject o = s.deepCopy();
                o.remove("bookIds");
                if (str(o, "imageUrl").isEmpty()) {
                    o.addProperty("imageUrl", req.base + "/media/cover/subject" + num(s, "id") + ".png");
                }
                value.add(o);
            }
            reply.add("value", value);
        });

        server.route("/BestNovel/getNovelSubjectBookList.php", (req, reply) -> {
            JsonObject subject = store.find("subjects", "id", req.getInt("subjectId", 0));
            if (subject == null) {
                throw new StubServer.Failure("专题不存在");
            }
            reply.add("value", store.booksJson(Store.page(ints(arr(subject, "bookIds")), req.getInt("page", 0), req.getInt("size", 20)), req.base));
        });

        // The books put on a new reader's empty shelf.
        server.route("/BestNovel/getReaderRecommendBooks.php", (req, reply) ->
                reply.add("value", store.booksJson(ints(arr(store.data, "readerRecommendBookIds")), req.base)));

        // ---- one book ----
        server.route("/BestNovel/getNovelById.php", (req, reply) ->
                reply.add("value", store.bookJson(book(store, req.getInt("bookId", 0)), req.base)));

        server.route("/BestNovel/vv/getNovelByIdV1.php", (req, reply) -> {
            JsonObject book = book(store, req.getInt("bookId", 0));
            List<JsonObject> others = store.all("books");
            others.removeIf(b -> b == book || !str(b, "author").equals(str(book, "author")));
            reply.add("value", store.bookJson(book, req.base));
            reply.addProperty("bookUserId", num(book, "bookUserId"));
            reply.add("othersBooks", booksJson(store, others, req.base));
            reply.add("similarBooks", booksJson(store, similar(store, book, 4), req.base));
            reply.add("hotComment", CommunityApi.hotComments(store, num(book, "bookId")));
            reply.addProperty("timeFree", isTimeFree(store, num(book, "bookId")) ? 1 : 0);
        });

        server.route("/BestNovel/v22/getSimilarBooks.php", (req, reply) ->
                reply.add("value", booksJson(store, similar(store, book(store, req.getInt("bookId", 0)), req.getInt("size", 4)), req.base)));

        server.route("/BestNovel/getTagsByBookId.php", (req, reply) ->
                reply.addProperty("value", str(book(store, req.getInt("bookId", 0)), "tags")));

        server.route("/BestNovel/editBookTag.php", (req, reply) -> {
            book(store, req.getInt("bookId", 0)).addProperty("tags", req.get("tag", ""));
            reply.addProperty("value", "标签已修改");
        });

        server.route("/BestNovel/endBook.php", (req, reply) -> {
            book(store, req.getInt("id", 0)).addProperty("end", 1);
            reply.addProperty("value", "已标记为完本");
        });

        server.route("/BestNovel/reportBook.php", (req, reply) -> {
            book(store, req.getInt("bookId", 0));
            JsonObject report = new JsonObject();
            for (String key : new String[]{"bookId", "bookName", "ext", "device"}) {
                report.addProperty(key, req.get(key, ""));
            }
            report.addProperty("time", System.currentTimeMillis());
            arr(store.data, "bookReports").add(report);
            reply.addProperty("value", "举报成功,我们会尽快处理");
        });

        // bookIds "1,2,3," -> [{bookId, lastChapterName, chapterCount}] for the books known here.
        server.route("/BestNovel/v21/getLastChapterTitles.php", (req, reply) -> {
            JsonArray value = new JsonArray();
            for (int id : Store.ids(req.get("bookIds"), ",")) {
                JsonObject book = store.book(id);
                if (book != null) {
                    JsonObject b = store.bookJson(book, req.base);
                    JsonObject row = new JsonObject();
                    row.addProperty("bookId", id);
                    row.addProperty("lastChapterName", str(b, "lastChapterName"));
                    row.addProperty("chapterCount", num(b, "chapterCount"));
                    value.add(row);
                }
            }
            reply.add("value", value);
        });

        server.route("/BestNovel/addCollectCount.php", (req, reply) -> {
            JsonObject book = book(store, req.getInt("bookId", 0));
            book.addProperty("collectCount", num(book, "collectCount") + 1);
            reply.addProperty("value", "ok");
        });

        // ---- chapters ----
        server.route("/BestNovel/getChapterList.php", (req, reply) -> {
            JsonObject book = book(store, req.getInt("bookId", 0));
            JsonArray value = new JsonArray();
            for (int i = 0; i < arr(book, "chapters").size(); i++) {
                value.add(chapterJson(book, i));
            }
            reply.add("value", value);
        });

        // A book's paid chapters with the coins each has earned (price x its buyers).
        server.route("/BestNovel/getChapterEarnCoinList.php", (req, reply) -> {
            JsonObject book = book(store, req.getInt("bookId", 0));
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (int i = 0; i < arr(book, "chapters").size(); i++) {
                JsonObject c = chapterJson(book, i);
                if (num(c, "price") > 0) {
                    int buyers = 0;
                    for (JsonObject u : store.all("users")) {
                        buyers += Store.bought(u, "purchasedChapters", num(c, "id")) ? 1 : 0;
                    }
                    c.addProperty("earnCoin", buyers * num(c, "price"));
                    rows.add(c);
                }
            }
            reply.add("value", Store.pageOf(rows, req, 20));
        });

        // A paid chapter is given to a reader who bought it or is a 读书会员, and to everyone
        // while the book is time-limited free; otherwise it is refused with its price.
        server.route("/BestNovel/getChapterContent.php", (req, reply) -> {
            JsonObject book = book(store, req.getInt("bookId", 0));
            int chapterId = req.getInt("chapterId", 0);
            JsonObject chapter = Store.chapter(book, chapterId);
            if (chapter == null) {
                throw new StubServer.Failure("章节不存在");
            }
            JsonObject user = store.user(req.get("openId"));
            int price = num(chapter, "price");
            if (price > 0 && !isTimeFree(store, num(book, "bookId")) && !Store.vip(user, "yVipExpireDate")
                    && !Store.bought(user, "purchasedChapters", chapterId)) {
                throw new StubServer.Failure("本章为收费章节,需要" + price + "阅币," + (user == null ? "请先登录" : "购买后才能阅读"));
            }
            book.addProperty("readCount", num(book, "readCount") + 1);
            reply.addProperty("value", str(chapter, "content"));
        });

        // ---- purchases of text chapters: user.purchasedChapters ----
        // A signed-in reader buys one chapter with coins; one bought before costs nothing again.
        // Too few coins is refused ("阅币余额不足..."); "leftCoin" is the balance after paying.
        server.route("/BestNovel/buyChapter.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject book = book(store, req.getInt("bookId", 0));
            int chapterId = req.getInt("chapterId", 0);
            JsonObject chapter = Store.chapter(book, chapterId);
            if (chapter == null) {
                throw new StubServer.Failure("章节不存在");
            }
            int price = num(chapter, "price");
            if (price > 0 && !Store.bought(user, "purchasedChapters", chapterId)) {
                double coin = Store.dbl(user, "coin");
                if (coin < price) {
                    throw new StubServer.Failure("阅币余额不足,本章需要" + price + "阅币,当前余额" + coin + "阅币");
                }
                Store.buy(user, "purchasedChapters", num(book, "bookId"), chapterId, str(chapter, "title"), price);
            }
            reply.addProperty("value", "购买成功");
            reply.addProperty("leftCoin", Store.dbl(user, "coin"));
        });

        server.route("/api/getPurchasedBooks.php", (req, reply) ->
                reply.add("value", store.booksJson(store.purchasedBookIds(req, "purchasedChapters"), req.base)));

        server.route("/api/getPurchasedChapters.php", (req, reply) ->
                reply.add("value", store.purchasesJson(req, "purchasedChapters")));
    }

    private static JsonObject book(Store store, int bookId) {
        JsonObject book = store.book(bookId);
        if (book == null) {
            throw new StubServer.Failure("书籍不存在");
        }
        return book;
    }

    /** A chapter (index in its book) as ModelOnlineChapter reads it, with price and length. */
    static JsonObject chapterJson(JsonObject book, int index) {
        JsonObject c = arr(book, "chapters").get(index).getAsJsonObject();
        int bookId = num(book, "bookId");
        JsonObject o = new JsonObject();
        o.addProperty("id", bookId * 1000 + index + 1);
        o.addProperty("chapterId", bookId * 1000 + index + 1);
        o.addProperty("bookId", bookId);
        o.addProperty("orderId", index + 1);
        o.addProperty("title", str(c, "title"));
        o.addProperty("chapterName", str(c, "title"));
        o.addProperty("price", num(c, "price"));
        o.addProperty("wordCount", str(c, "content").length());
        return o;
    }

    /** The home list of a tab (type1) and section, for the request's page. */
    private static JsonArray homePage(Store store, StubServer.Request req, int section) {
        int tab = req.getInt("type1", 1);
        int page = req.getInt("page", 0);
        JsonArray value = new JsonArray();
        if (page == 0) {
            JsonObject first = new JsonObject();
            first.add("books", banner(store, tab, section, req.base));
            value.add(first);
            if (section == 0) {
                value.add(homeAudioChannel(store, tab, req.base));
            }
        }
        for (JsonElement c : channelsJson(store, Store.page(channels(store, tab, section), page, CHANNELS_PER_PAGE), req.base)) {
            value.add(c);
        }
        return value;
    }

    /** The banner entries (data.pmd) of a tab and section (null: any) as ModelPaoMaDeng. */
    private static JsonArray banner(Store store, int tab, Integer section, String base) {
        JsonArray banner = new JsonArray();
        for (JsonObject p : store.all("pmd")) {
            JsonObject book = store.book(num(p, "bookId"));
            if (num(p, "tab") == tab && (section == null || num(p, "section") == section) && book != null) {
                JsonObject item = new JsonObject();
                item.addProperty("imageUrl", str(p, "imageUrl").isEmpty()
                        ? base + "/media/cover/pmd" + num(p, "bookId") + ".png" : str(p, "imageUrl"));
                item.add("book", store.bookJson(book, base));
                banner.add(item);
            }
        }
        return banner;
    }

    private static List<JsonObject> channels(Store store, int tab, int section) {
        List<JsonObject> channels = new ArrayList<JsonObject>();
        for (JsonObject c : store.all("channels")) {
            if (num(c, "tab") == tab && num(c, "section") == section) {
                channels.add(c);
            }
        }
        return channels;
    }

    private static JsonObject channel(Store store, StubServer.Request req) {
        JsonObject channel = store.find("channels", "id", req.getInt("channelId", 0));
        if (channel == null) {
            throw new StubServer.Failure("没有这个频道");
        }
        return channel;
    }

    /** A channel's books: its bookIds, or every book of its tab's gender (see the top). */
    private static List<JsonObject> channelBooks(Store store, JsonObject channel) {
        List<JsonObject> books = new ArrayList<JsonObject>();
        if (channel.has("bookIds")) {
            for (int id : ints(arr(channel, "bookIds"))) {
                if (store.book(id) != null) {
                    books.add(store.book(id));
                }
            }
            return books;
        }
        books = filter(store.all("books"), "gender", num(channel, "tab") == 0 ? null : "" + num(channel, "tab"));
        books = filter(books, "end", channel.has("end") ? str(channel, "end") : null);
        return sort(books, str(channel, "sort"));
    }

    private static JsonArray pool(Store store, JsonObject channel) {
        JsonArray ids = new JsonArray();
        for (JsonObject b : channelBooks(store, channel)) {
            ids.add(num(b, "bookId"));
        }
        return ids;
    }

    /** Channels as ModelRecommendChannel reads them, each with its first "size" books. */
    static JsonArray channelsJson(Store store, List<JsonObject> channels, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject c : channels) {
            JsonObject o = c.deepCopy();
            for (String key : new String[]{"tab", "section", "bookIds", "size", "sort", "end"}) {
                o.remove(key);
            }
            o.add("books", store.booksJson(Store.pick(pool(store, c), num(c, "size"), new ArrayList<Integer>()), base));
            a.add(o);
        }
        return a;
    }

    /** The 有声 channel on the home page: audio books of the tab's gender. */
    private static JsonObject homeAudioChannel(Store store, int tab, String base) {
        JsonObject def = store.data.getAsJsonObject("homeAudioChannel");
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonObject b : store.all("audioBooks")) {
            if (num(b, "gender") == tab && ids.size() < num(def, "size")) {
                ids.add(num(b, "id"));
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", AUDIO_CHANNEL_ID);
        o.addProperty("title", str(def, "title"));
        o.addProperty("hasMore", true);
        o.add("books", store.audioBooksJson(ids, base));
        return o;
    }

    // ---- lists of books ----

    /** The books whose int key equals value; all of them when value is null or empty. */
    private static List<JsonObject> filter(List<JsonObject> books, String key, String value) {
        List<JsonObject> result = new ArrayList<JsonObject>();
        for (JsonObject b : books) {
            if (value == null || value.trim().isEmpty() || ("" + num(b, key)).equals(value.trim())) {
                result.add(b);
            }
        }
        return result;
    }

    /**
     * Books ordered by the app's sort name (the rankings rankingContinue / rankingWord by days of
     * continuous updates / words updated this month), highest first; other names keep the order.
     */
    private static List<JsonObject> sort(List<JsonObject> books, String sort) {
        final String key = "update_time".equals(sort) ? "updateTime" : "read_count".equals(sort) ? "readCount"
                : "month_hot_value".equals(sort) ? "monthHotValue" : "average_score".equals(sort) ? "averageScore"
                : "rankingContinue".equals(sort) ? "cuDay" : "rankingWord".equals(sort) ? "muWord" : null;
        if (key != null) {
            books.sort((a, b) -> Double.compare(Store.dbl(b, key), Store.dbl(a, key)));
        }
        return books;
    }

    private static JsonArray booksJson(Store store, List<JsonObject> books, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books) {
            a.add(store.bookJson(b, base));
        }
        return a;
    }

    /** The request's page (page, size default 20) of books as ModelBook. */
    private static JsonArray booksPage(Store store, List<JsonObject> books, StubServer.Request req) {
        return booksJson(store, Store.page(books, req.getInt("page", 0), req.getInt("size", 20)), req.base);
    }

    /** Other books of the same gender, those of the same category first, then the most read. */
    private static List<JsonObject> similar(Store store, JsonObject book, int size) {
        List<JsonObject> books = sort(filter(store.all("books"), "gender", "" + num(book, "gender")), "read_count");
        books.removeIf(b -> b == book);
        books.sort(Comparator.comparingInt((JsonObject b) -> num(b, "type2") == num(book, "type2") ? 0 : 1));
        return books.subList(0, Math.min(size, books.size()));
    }

    private static JsonArray names(List<JsonObject> books, int count) {
        JsonArray a = new JsonArray();
        for (JsonObject b : books.subList(0, Math.min(count, books.size()))) {
            a.add(str(b, "bookName"));
        }
        return a;
    }

    static List<Integer> ints(JsonArray a) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonElement e : a) {
            ids.add(e.getAsInt());
        }
        return ids;
    }

    // ---- time-limited free books: data.timeFree {bookId, startDay, endDay} in days from today ----

    /** The rows free today (now) or starting later (!now). */
    private static List<JsonObject> timeFree(Store store, boolean now) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject row : store.all("timeFree")) {
            boolean running = num(row, "startDay") <= 0 && num(row, "endDay") >= 0;
            if (store.book(num(row, "bookId")) != null && (now ? running : num(row, "startDay") > 0)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static boolean isTimeFree(Store store, int bookId) {
        for (JsonObject row : timeFree(store, true)) {
            if (num(row, "bookId") == bookId) {
                return true;
            }
        }
        return false;
    }

    /** Rows as ModelTimeFreeNovel: {novel, startDate, endDate}. */
    private static JsonArray timeFreeJson(Store store, List<JsonObject> rows, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) {
            JsonObject o = new JsonObject();
            o.add("novel", store.bookJson(store.book(num(row, "bookId")), base));
            o.addProperty("startDate", Store.dayFromToday(num(row, "startDay")));
            o.addProperty("endDate", Store.dayFromToday(num(row, "endDay")));
            a.add(o);
        }
        return a;
    }
}
