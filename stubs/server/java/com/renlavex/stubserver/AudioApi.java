/*
 * Stand-in for the app's backend: the audio-book paths (有声 home pages and 换一换, sorted book
 * lists, details, chapter lists and sounds, play-count upload, buying chapters, purchases,
 * rewards). Audio channels come from data.audioChannels (tab 1
 * 男生 / 2 女生, a pool of bookIds of which "size" are shown); chapter ids are unique across books,
 * and a chapter's sound is /media/audio/<id>.wav (Media).
 */
package com.renlavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.cryptonode.jncryptor.Cryptor;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import static com.renlavex.stubserver.Store.arr;
import static com.renlavex.stubserver.Store.list;
import static com.renlavex.stubserver.Store.num;
import static com.renlavex.stubserver.Store.str;

class AudioApi {

    static void register(StubServer server, final Store store) {
        // Page 0: [banner {books: [{imageUrl, book}]}, channels...]; later pages: channels only.
        server.route("/BestNovel/audio/getHomeRecommendAudioNovels.php", (req, reply) -> {
            int tab = req.getInt("type1", 1);
            int page = req.getInt("page", 0);
            JsonArray value = new JsonArray();
            if (page == 0) {
                JsonArray banner = new JsonArray();
                for (JsonObject p : store.all("audioPmd")) {
                    JsonObject book = store.audioBook(num(p, "bookId"));
                    if (num(p, "tab") == tab && book != null) {
                        JsonObject item = new JsonObject();
                        item.addProperty("imageUrl", str(p, "imageUrl").isEmpty()
                                ? req.base + "/media/cover/apmd" + num(p, "bookId") + ".png" : str(p, "imageUrl"));
                        item.add("book", store.audioBookJson(book, req.base));
                        banner.add(item);
                    }
                }
                JsonObject first = new JsonObject();
                first.add("books", banner);
                value.add(first);
            }
            List<JsonObject> channels = new ArrayList<JsonObject>();
            for (JsonObject c : store.all("audioChannels")) {
                if (num(c, "tab") == tab) {
                    channels.add(c);
                }
            }
            for (JsonObject c : Store.page(channels, page, NovelApi.CHANNELS_PER_PAGE)) {
                JsonObject o = c.deepCopy();
                for (String key : new String[]{"tab", "bookIds", "size"}) {
                    o.remove(key);
                }
                o.add("books", store.audioBooksJson(Store.pick(arr(c, "bookIds"), num(c, "size"), new ArrayList<Integer>()), req.base));
                value.add(o);
            }
            reply.add("value", value);
        });

        // sort: month_play_count, all_play_count, av_score or update_time, highest first.
        server.route("/BestNovel/audio/getAudioBookList.php", (req, reply) -> {
            String sort = req.get("sort", "update_time");
            final String key = "month_play_count".equals(sort) ? "monthPlayCount"
                    : "all_play_count".equals(sort) ? "playCount"
                    : "av_score".equals(sort) ? "avScore" : "updateTime";
            List<JsonObject> books = store.all("audioBooks");
            books.sort((a, b) -> Double.compare(Store.dbl(b, key), Store.dbl(a, key)));
            JsonArray value = new JsonArray();
            for (JsonObject b : Store.page(books, req.getInt("page", 0), req.getInt("size", 20))) {
                value.add(store.audioBookJson(b, req.base));
            }
            reply.add("value", value);
        });

        server.route("/BestNovel/audio/changeHomeRecommendAudioList.php", (req, reply) -> {
            JsonObject channel = audioChannel(store, req);
            List<Integer> shown = Store.ids(req.get("existBookIds"), ",");
            reply.add("value", store.audioBooksJson(Store.pick(arr(channel, "bookIds"), num(channel, "size"), shown), req.base));
        });

        // data: a JSON array of play counts {bookId, chapterId, count (or playCount; 1 if absent)}.
        server.route("/BestNovel/audio/addPlayCount.php", (req, reply) -> {
            JsonElement data;
            try {
                data = JsonParser.parseString(req.get("data", "[]"));
            } catch (RuntimeException e) {
                throw new StubServer.Failure("数据格式不正确");
            }
            if (!data.isJsonArray()) {
                throw new StubServer.Failure("数据格式不正确");
            }
            int added = 0;
            for (JsonObject row : list(data.getAsJsonArray())) {
                int count = row.has("count") ? num(row, "count") : row.has("playCount") ? num(row, "playCount") : 1;
                JsonObject[] found = store.audioChapter(num(row, "chapterId"));
                JsonObject book = found != null ? found[0] : store.audioBook(num(row, "bookId"));
                if (book == null) {
                    continue;
                }
                if (found != null) {
                    found[1].addProperty("playCount", num(found[1], "playCount") + count);
                }
                book.addProperty("playCount", num(book, "playCount") + count);
                book.addProperty("monthPlayCount", num(book, "monthPlayCount") + count);
                added += count;
            }
            reply.addProperty("value", added);
        });

        // ids "12#40": the chapters not yet bought are paid for together and recorded in
        // user.purchasedAudioChapters; too few coins answers "阅币余额不足#<balance>#<needed>".
        // The reply lists the chapters with their audioUrl.
        server.route("/BestNovel/audio/txtreader/buyAudioChapters.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject book = audioBook(store, req.getInt("bookId", 0));
            List<JsonObject> chapters = new ArrayList<JsonObject>();
            int needed = 0;
            for (int id : Store.ids(req.get("ids"), "#")) {
                for (JsonObject c : list(arr(book, "chapters"))) {
                    if (num(c, "id") == id) {
                        chapters.add(c);
                        if (!Store.bought(user, "purchasedAudioChapters", id)) {
                            needed += num(c, "price");
                        }
                    }
                }
            }
            if (chapters.isEmpty()) {
                throw new StubServer.Failure("没有选择章节");
            }
            double coin = Store.dbl(user, "coin");
            if (coin < needed) {
                throw new StubServer.Failure("阅币余额不足#" + coin + "#" + needed);
            }
            JsonArray value = new JsonArray();
            for (JsonObject c : chapters) {
                if (num(c, "price") > 0 && !Store.bought(user, "purchasedAudioChapters", num(c, "id"))) {
                    buy(user, book, c);
                }
                value.add(Store.audioChapterJson(book, c, user, req.base));
            }
            reply.add("value", value);
            reply.addProperty("leftCoin", Store.dbl(user, "coin"));
        });

        server.route("/BestNovel/audio/getAudioBookDetailById.php", (req, reply) -> {
            JsonObject book = audioBook(store, req.getInt("bookId", 0));
            reply.add("value", store.audioBookJson(book, req.base));
            reply.add("hotComments", CommunityApi.hotComments(store, num(book, "id")));
        });

        // A channel's whole pool (the "更多" of a 有声 channel).
        server.route("/BestNovel/audio/getMoreRecommendAudioNovels.php", (req, reply) -> {
            List<Integer> ids = NovelApi.ints(arr(audioChannel(store, req), "bookIds"));
            reply.add("value", store.audioBooksJson(Store.page(ids, req.getInt("page", 0), req.getInt("size", 20)), req.base));
        });

        // sort 0: first chapter first, otherwise newest first. audioUrl is set for the chapters
        // this reader may play (free, bought, or a 听书会员 on a member-free book).
        server.route("/BestNovel/audio/txtreader/getAudioChapterList.php", (req, reply) -> {
            JsonObject book = audioBook(store, req.getInt("bookId", 0));
            JsonObject user = store.user(req.get("openId"));
            List<JsonObject> chapters = list(arr(book, "chapters"));
            if (req.getInt("sort", 0) != 0) {
                Collections.reverse(chapters);
            }
            JsonArray value = new JsonArray();
            for (JsonObject c : Store.page(chapters, req.getInt("page", 0), req.getInt("size", 20))) {
                value.add(Store.audioChapterJson(book, c, user, req.base));
            }
            reply.add("value", value);
        });

        // The sound of a chapter. A paid one not bought: with autoBy=1 it is bought now when the
        // coins suffice ("ext" tells, "leftCoin" is the new balance); otherwise the reply asks
        // for the price ("需要N阅币") or says the balance is too low ("阅币余额不足").
        StubServer.Route audioUrlRoute = (req, reply) -> {
            JsonObject[] found = store.audioChapter(req.getInt("chapterId", 0));
            if (found == null) {
                throw new StubServer.Failure("章节不存在");
            }
            JsonObject book = found[0];
            JsonObject chapter = found[1];
            JsonObject user = store.user(req.get("openId"));
            int price = num(chapter, "price");
            if (!Store.mayPlay(book, chapter, user)) {
                if (user == null) {
                    throw new StubServer.Failure("本章为收费章节,请先登录后购买收听");
                }
                double coin = Store.dbl(user, "coin");
                if (coin < price) {
                    throw new StubServer.Failure("阅币余额不足,收听本章需要" + price + "阅币,当前余额" + coin + "阅币");
                }
                if (req.getInt("autoBy", 0) != 1) {
                    throw new StubServer.Failure("收听本章需要" + price + "阅币,当前余额" + coin + "阅币");
                }
                buy(user, book, chapter);
                reply.addProperty("ext", "已购买本章,花费" + price + "阅币");
            }
            if (user != null) {
                reply.addProperty("leftCoin", Store.dbl(user, "coin"));
            }
            reply.addProperty("value", Store.audioUrl(chapter, req.base));
        };
        server.route("/BestNovel/audio/txtreader/getAudioUrl.php", audioUrlRoute);
        server.route("/BestNovel/audio/txtreader/getAudioUrlV1.php", audioUrlRoute);

        server.route("/BestNovel/audio/txtreader/getPurchasedAudioBooks.php", (req, reply) ->
                reply.add("value", store.audioBooksJson(store.purchasedBookIds(req, "purchasedAudioChapters"), req.base)));

        server.route("/BestNovel/audio/txtreader/getPurchasedAudioChapters.php", (req, reply) ->
                reply.add("value", store.purchasesJson(req, "purchasedAudioChapters")));

        // The body is the app's Cryptor.encode(text): Base64 of AES256JNCryptor data under
        // Cryptor.PASSWORD. The text is a form: openId, bookId, coin. The coins go from the
        // reader to the book (data.rewards); the reply is the reader's new balance.
        server.route("/BestNovel/audio/rewardAudioBook.php", (req, reply) -> {
            StubServer.Request form = new StubServer.Request();
            try {
                byte[] data = new AES256JNCryptor().decryptData(Base64.getDecoder().decode(req.body.trim()), Cryptor.PASSWORD.toCharArray());
                StubServer.parseForm(new String(data, "UTF-8"), form.params);
            } catch (Exception e) {
                throw new StubServer.Failure("数据格式不正确");
            }
            JsonObject user = store.requireUser(form);
            JsonObject book = audioBook(store, form.getInt("bookId", 0));
            int coin = form.getInt("coin", 0);
            if (coin <= 0) {
                throw new StubServer.Failure("打赏的阅币数不正确");
            }
            if (Store.dbl(user, "coin") < coin) {
                throw new StubServer.Failure("阅币余额不足");
            }
            user.addProperty("coin", Store.dbl(user, "coin") - coin);
            JsonArray rewards = arr(store.data, "rewards");
            JsonObject reward = new JsonObject();
            reward.addProperty("id", Store.newId(rewards, "id"));
            reward.addProperty("bookId", num(book, "id"));
            reward.addProperty("userId", num(user, "id"));
            reward.addProperty("coin", coin);
            reward.addProperty("time", System.currentTimeMillis());
            rewards.add(reward);
            reply.addProperty("value", Store.dbl(user, "coin"));
        });
    }

    private static JsonObject audioBook(Store store, int id) {
        JsonObject book = store.audioBook(id);
        if (book == null) {
            throw new StubServer.Failure("书籍不存在");
        }
        return book;
    }

    private static JsonObject audioChannel(Store store, StubServer.Request req) {
        JsonObject channel = store.find("audioChannels", "id", req.getInt("channelId", 0));
        if (channel == null) {
            throw new StubServer.Failure("没有这个频道");
        }
        return channel;
    }

    /** Spends the chapter's price and records the purchase in user.purchasedAudioChapters. */
    private static void buy(JsonObject user, JsonObject book, JsonObject chapter) {
        Store.buy(user, "purchasedAudioChapters", num(book, "id"), num(chapter, "id"), str(chapter, "title"), num(chapter, "price"));
    }
}
