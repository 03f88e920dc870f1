/*
 * Stand-in for the app's backend: its memory. Loaded from stubdata.json (books with text
 * chapters, audio books with chapters, channels, subjects, users, urls, online config ...) and
 * changed by the requests (coins, check-ins, favourites, play counts ...). Entities stay Gson
 * JsonObjects whose keys are the app's model field names; the helpers here turn them into the
 * shapes the app's models read. Callers hold the Store's lock (StubServer does).
 */
package com.renlavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class Store {
    final JsonObject data;
    /** Crash logs and app events the app sent, newest last. */
    final JsonArray crashLogs = new JsonArray();
    final JsonArray events = new JsonArray();

    private Store(JsonObject data) {
        this.data = data;
    }

    /** Puts the data back as the data file has it, and forgets the logs. */
    synchronized void reset() {
        JsonObject fresh = load().data;
        for (String key : new ArrayList<String>(data.keySet())) {
            data.remove(key);
        }
        for (Map.Entry<String, JsonElement> entry : fresh.entrySet()) {
            data.add(entry.getKey(), entry.getValue());
        }
        while (crashLogs.size() > 0) {
            crashLogs.remove(0);
        }
        while (events.size() > 0) {
            events.remove(0);
        }
    }

    static Store load() {
        try {
            InputStream in = StubServer.class.getResourceAsStream("/stubdata.json");
            if (in == null) {
                in = new FileInputStream("stubs/server/data/stubdata.json");
            }
            try {
                return new Store(JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject());
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("stubdata.json: " + e, e);
        }
    }

    // ---- reading JsonObjects ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double dbl(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** The array under key, created empty when missing. */
    static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key) || !o.get(key).isJsonArray()) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    List<JsonObject> all(String key) {
        return list(arr(data, key));
    }

    /** The entity of data[key] whose idKey is id, or null. */
    JsonObject find(String key, String idKey, int id) {
        for (JsonObject o : all(key)) {
            if (num(o, idKey) == id) {
                return o;
            }
        }
        return null;
    }

    /** Items [page*size, page*size+size) of a list; empty past its end. */
    static <T> List<T> page(List<T> items, int page, int size) {
        int from = Math.max(0, page) * Math.max(1, size);
        if (from >= items.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(items.subList(from, Math.min(items.size(), from + Math.max(1, size))));
    }

    static JsonArray toArray(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** The request's page ("page", "size" with defSize) of items. */
    static JsonArray pageOf(List<JsonObject> items, StubServer.Request req, int defSize) {
        return toArray(page(items, req.getInt("page", 0), req.getInt("size", defSize)));
    }

    /** items ordered by the time (ms) under timeKey, newest first. */
    static List<JsonObject> newest(List<JsonObject> items, String timeKey) {
        items.sort(Comparator.comparingLong((JsonObject o) -> o.get(timeKey).getAsLong()).reversed());
        return items;
    }

    /** One more than the largest idKey in a, so new records get fresh ids. */
    static int newId(JsonArray a, String idKey) {
        int max = 0;
        for (JsonObject o : list(a)) {
            max = Math.max(max, num(o, idKey));
        }
        return max + 1;
    }

    /** Parses "1,2,3," into ints, skipping blanks and non-numbers. */
    static List<Integer> ids(String text, String separator) {
        List<Integer> ids = new ArrayList<Integer>();
        if (text == null) {
            return ids;
        }
        for (String s : text.split(separator)) {
            try {
                ids.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException e) {
                // blank or not a number
            }
        }
        return ids;
    }

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    static String day(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    /** The day n days from today, "yyyy-MM-dd". */
    static String dayFromToday(int n) {
        return day(System.currentTimeMillis() + n * 24L * 3600 * 1000);
    }

    static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
    }

    /** The online config value for key as an int, or def. */
    int config(String key, int def) {
        try {
            return Integer.parseInt(str(data.getAsJsonObject("onlineConfig"), key));
        } catch (Exception e) {
            return def;
        }
    }

    // ---- users ----

    JsonObject user(String openId) {
        if (openId == null || openId.isEmpty()) {
            return null;
        }
        for (JsonObject u : all("users")) {
            if (openId.equals(str(u, "openId"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject requireUser(StubServer.Request req) {
        JsonObject user = user(req.get("openId"));
        if (user == null) {
            throw new StubServer.Failure("请先登录");
        }
        return user;
    }

    /** A user as ModelUserInfo reads it: its plain fields, not the records (lists) kept beside it. */
    static JsonObject userInfo(JsonObject user) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("memberEndDate") && !e.getKey().equals("cancelApplyTime")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        return o;
    }

    /** A user as ModelPlayer (another reader) reads it. */
    static JsonObject player(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", num(user, "id"));
        o.addProperty("nickName", str(user, "nickName"));
        o.addProperty("headerUrl", str(user, "headerUrl"));
        o.addProperty("sex", num(user, "sex"));
        o.addProperty("userCity", str(user, "userCity"));
        o.addProperty("signature", str(user, "signature"));
        o.addProperty("vip", vip(user, "yVipExpireDate") || vip(user, "tVipExpireDate"));
        return o;
    }

    /** Whether the membership whose end date ("yyyy-MM-dd...") is under key runs today. */
    static boolean vip(JsonObject user, String key) {
        String end = user == null ? "" : str(user, key);
        return end.length() >= 10 && end.substring(0, 10).compareTo(today()) >= 0;
    }

    // ---- books ----

    JsonObject book(int bookId) {
        return find("books", "bookId", bookId);
    }

    /** A text book as ModelBook reads it, with its cover and chapter summary filled in. */
    JsonObject bookJson(JsonObject book, String base) {
        JsonObject o = book.deepCopy();
        for (String key : new String[]{"chapters", "gender", "bl", "readCount", "collectCount", "monthHotValue"}) {
            o.remove(key);
        }
        JsonArray chapters = arr(book, "chapters");
        o.addProperty("chapterCount", chapters.size());
        if (chapters.size() > 0) {
            o.addProperty("lastChapterName", str(chapters.get(chapters.size() - 1).getAsJsonObject(), "title"));
        }
        if (str(o, "bookCover").isEmpty()) {
            o.addProperty("bookCover", base + "/media/cover/book" + num(book, "bookId") + ".png");
        }
        o.addProperty("coverImage", str(o, "bookCover"));
        o.addProperty("isAudioBook", 0);
        return o;
    }

    /** The chapter of book with this id (bookId*1000 + its order, 1-based), or null. */
    static JsonObject chapter(JsonObject book, int chapterId) {
        JsonArray chapters = arr(book, "chapters");
        int index = chapterId - num(book, "bookId") * 1000 - 1;
        return index >= 0 && index < chapters.size() ? chapters.get(index).getAsJsonObject() : null;
    }

    JsonArray booksJson(List<Integer> bookIds, String base) {
        JsonArray a = new JsonArray();
        for (int id : bookIds) {
            JsonObject b = book(id);
            if (b != null) {
                a.add(bookJson(b, base));
            }
        }
        return a;
    }

    // ---- audio books ----

    JsonObject audioBook(int id) {
        return find("audioBooks", "id", id);
    }

    /** An audio book as ModelAudioBook reads it. */
    JsonObject audioBookJson(JsonObject book, String base) {
        JsonObject o = book.deepCopy();
        for (String key : new String[]{"chapters", "gender", "monthPlayCount"}) {
            o.remove(key);
        }
        JsonArray chapters = arr(book, "chapters");
        o.addProperty("chapterCount", chapters.size());
        if (chapters.size() > 0) {
            o.addProperty("lastChapterTitle", str(chapters.get(chapters.size() - 1).getAsJsonObject(), "title"));
        }
        if (str(o, "coverImage").isEmpty()) {
            o.addProperty("coverImage", base + "/media/cover/audio" + num(book, "id") + ".png");
        }
        return o;
    }

    JsonArray audioBooksJson(List<Integer> ids, String base) {
        JsonArray a = new JsonArray();
        for (int id : ids) {
            JsonObject b = audioBook(id);
            if (b != null) {
                a.add(audioBookJson(b, base));
            }
        }
        return a;
    }

    /** An audio chapter as ModelAudioChapter reads it; audioUrl is "" while the user may not play it. */
    static JsonObject audioChapterJson(JsonObject book, JsonObject chapter, JsonObject user, String base) {
        JsonObject o = chapter.deepCopy();
        o.addProperty("bookId", num(book, "id"));
        o.addProperty("audioUrl", mayPlay(book, chapter, user) ? audioUrl(chapter, base) : "");
        return o;
    }

    /** Where an audio chapter's sound is served (Media). */
    static String audioUrl(JsonObject chapter, String base) {
        return base + "/media/audio/" + num(chapter, "id") + ".wav";
    }

    /** A chapter is played when free, bought, or the book is free for a 听书会员 (vipFree 1) and the user is one. */
    static boolean mayPlay(JsonObject book, JsonObject chapter, JsonObject user) {
        return num(chapter, "price") == 0 || bought(user, "purchasedAudioChapters", num(chapter, "id"))
                || num(book, "vipFree") == 1 && vip(user, "tVipExpireDate");
    }

    /**
     * Whether the user's purchase rows under key (purchasedChapters for text, purchasedAudioChapters
     * for audio; {chapterId, bookId, title, price, time}) hold this chapter.
     */
    static boolean bought(JsonObject user, String key, int chapterId) {
        if (user != null) {
            for (JsonObject p : list(arr(user, key))) {
                if (num(p, "chapterId") == chapterId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Spends price coins of the user and adds the purchase row under key (see bought). */
    static void buy(JsonObject user, String key, int bookId, int chapterId, String title, int price) {
        user.addProperty("coin", dbl(user, "coin") - price);
        JsonObject purchase = new JsonObject();
        purchase.addProperty("chapterId", chapterId);
        purchase.addProperty("bookId", bookId);
        purchase.addProperty("title", title);
        purchase.addProperty("price", price);
        purchase.addProperty("time", System.currentTimeMillis());
        arr(user, key).add(purchase);
    }

    /** The account's rows under key, newest first; a device without account has none. */
    List<JsonObject> rows(StubServer.Request req, String key) {
        JsonObject user = user(req.get("openId"));
        List<JsonObject> rows = user == null ? new ArrayList<JsonObject>() : list(arr(user, key));
        Collections.reverse(rows);
        return rows;
    }

    /** The account's purchase rows under key, newest first, of one book (bookId 0: all). */
    private List<JsonObject> purchases(StubServer.Request req, String key, int bookId) {
        List<JsonObject> rows = rows(req, key);
        rows.removeIf(p -> bookId != 0 && num(p, "bookId") != bookId);
        return rows;
    }

    /**
     * The request's page of the account's purchase rows under key, of its "bookId" (0: all), as
     * ModelPurchasedChapter reads them (time as text).
     */
    JsonArray purchasesJson(StubServer.Request req, String key) {
        JsonArray a = new JsonArray();
        for (JsonObject row : page(purchases(req, key, req.getInt("bookId", 0)), req.getInt("page", 0), req.getInt("size", 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("chapterId", num(row, "chapterId"));
            o.addProperty("title", str(row, "title"));
            o.addProperty("price", num(row, "price"));
            o.addProperty("time", time(row.get("time").getAsLong()));
            a.add(o);
        }
        return a;
    }

    /** The request's page of the ids of the books the account bought chapters of (key), each once. */
    List<Integer> purchasedBookIds(StubServer.Request req, String key) {
        List<Integer> ids = new ArrayList<Integer>();
        for (JsonObject p : purchases(req, key, 0)) {
            if (!ids.contains(num(p, "bookId"))) {
                ids.add(num(p, "bookId"));
            }
        }
        return page(ids, req.getInt("page", 0), req.getInt("size", 20));
    }

    /** The audio chapter with this id, and its book as [book, chapter]; null when unknown. */
    JsonObject[] audioChapter(int chapterId) {
        for (JsonObject book : all("audioBooks")) {
            for (JsonObject c : list(arr(book, "chapters"))) {
                if (num(c, "id") == chapterId) {
                    return new JsonObject[]{book, c};
                }
            }
        }
        return null;
    }

    /**
     * The ids of a channel's pool to show: the first size ids, or for a swap (换一换) the pool's ids
     * not shown now, topped up from the shown ones when too few remain.
     */
    static List<Integer> pick(JsonArray pool, int size, List<Integer> shown) {
        List<Integer> fresh = new ArrayList<Integer>();
        List<Integer> old = new ArrayList<Integer>();
        for (JsonElement e : pool) {
            (shown.contains(e.getAsInt()) ? old : fresh).add(e.getAsInt());
        }
        fresh.addAll(old);
        return fresh.subList(0, Math.min(size <= 0 ? fresh.size() : size, fresh.size()));
    }
}
