/*
 * Stand-in for the app's backend: what readers share (book and audio-book comments with their
 * replies and praise, rewards, 书单 book lists, community topics, other readers' profiles and the
 * black list, private and system messages, feedback, background-music topics). Records keep the author's
 * user id; names and heads are filled in from data.users when answering.
 */
package com.renlavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static com.renlavex.stubserver.Store.arr;
import static com.renlavex.stubserver.Store.list;
import static com.renlavex.stubserver.Store.num;
import static com.renlavex.stubserver.Store.str;

class CommunityApi {

    static void register(StubServer server, final Store store) {
        // ---- comments: data.comments {id, bookId, comment, score, device, publishTime,
        // praiseCount, top}; data.commentReplies {id, commentId, floor, replyFloor, userId, ...} ----

        // value: newest first; ext: the most praised; topComment: the pinned one, if any.
        server.route("/BestNovel/v2/getNovelCommentList.php", (req, reply) -> {
            List<JsonObject> comments = Store.newest(comments(store, req.getInt("bookId", 0)), "publishTime");
            JsonArray value = new JsonArray();
            for (JsonObject c : Store.page(comments, req.getInt("page", 0), req.getInt("size", 20))) {
                value.add(commentJson(store, c));
            }
            reply.add("value", value);
            reply.add("ext", hotComments(store, req.getInt("bookId", 0)));
            for (JsonObject c : comments) {
                if (num(c, "top") == 1) {
                    reply.add("topComment", commentJson(store, c));
                }
            }
        });

        server.route("/BestNovel/praiseComment.php", (req, reply) -> {
            JsonObject comment = store.find("comments", "id", req.getInt("commentId", 0));
            if (comment == null) {
                throw new StubServer.Failure("评论不存在");
            }
            comment.addProperty("praiseCount", num(comment, "praiseCount") + 1);
            reply.addProperty("value", "ok");
        });

        server.route("/BestNovel/getCommentReplyList.php", (req, reply) ->
                reply.add("value", Store.pageOf(replies(store, "commentReplies", "commentId", req.getInt("commentId", 0)), req, 20)));

        server.route("/BestNovel/getCommentReplyConversation.php", (req, reply) -> {
            List<JsonObject> replies = replies(store, "commentReplies", "commentId", req.getInt("commentId", 0));
            reply.add("value", Store.pageOf(conversation(replies, req.getInt("floor", 0)), req, 20));
        });

        // ---- rewards (打赏): data.rewards {id, bookId, userId, coin, time}, newest first ----
        server.route("/Novel/getRewardList2.php", (req, reply) -> {
            String bookId = req.get("bookId", "");
            String authorId = req.get("authorId", "");
            JsonArray value = new JsonArray();
            for (JsonObject r : Store.newest(store.all("rewards"), "time")) {
                JsonObject book = store.book(num(r, "bookId"));
                JsonObject audioBook = store.audioBook(num(r, "bookId"));
                if ((bookId.isEmpty() || bookId.equals("" + num(r, "bookId")))
                        && (authorId.isEmpty() || book != null && authorId.equals("" + num(book, "bookUserId")))) {
                    JsonObject o = withUser(store, r);
                    o.addProperty("bookName", book != null ? str(book, "bookName") : audioBook != null ? str(audioBook, "name") : "");
                    value.add(o);
                }
            }
            reply.add("value", value);
        });

        // ---- 书单: data.booklists {id, userId, title, description, createTime, favoriteUserIds,
        // books [{id (booklistBookId), bookId, time}]} ----

        // sort "hot": most favourited first, otherwise newest first; bookId: the lists holding it.
        server.route("/BestNovel/booklist/getBLList.php", (req, reply) -> {
            int bookId = req.getInt("bookId", 0);
            List<JsonObject> lists = new ArrayList<JsonObject>();
            for (JsonObject bl : Store.newest(store.all("booklists"), "createTime")) {
                if (bookId <= 0 || contains(bl, bookId)) {
                    lists.add(bl);
                }
            }
            if ("hot".equals(req.get("sort"))) {
                lists.sort(Comparator.comparingInt((JsonObject bl) -> arr(bl, "favoriteUserIds").size()).reversed());
            }
            reply.add("value", blsJson(store, Store.page(lists, req.getInt("page", 0), req.getInt("size", 10)), req.base));
        });

        server.route("/BestNovel/booklist/txtreader/getMyBLList.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            List<JsonObject> lists = Store.newest(store.all("booklists"), "createTime");
            lists.removeIf(bl -> num(bl, "userId") != num(user, "id"));
            reply.add("value", blsJson(store, Store.page(lists, req.getInt("page", 0), req.getInt("size", 10)), req.base));
        });

        server.route("/BestNovel/booklist/txtreader/getMyFavoriteBLList.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            List<JsonObject> lists = Store.newest(store.all("booklists"), "createTime");
            lists.removeIf(bl -> !has(arr(bl, "favoriteUserIds"), num(user, "id")));
            reply.add("value", blsJson(store, Store.page(lists, req.getInt("page", 0), req.getInt("size", 10)), req.base));
        });

        // The list's books, last added first; favorite / selfBook tell how the reader stands to it.
        server.route("/BestNovel/booklist/txtreader/getBLBookList.php", (req, reply) -> {
            JsonObject bl = booklist(store, req.getInt("blId", 0));
            JsonObject user = store.user(req.get("openId"));
            List<JsonObject> entries = Store.newest(list(arr(bl, "books")), "time");
            reply.add("value", blBooksJson(store, Store.page(entries, req.getInt("page", 0), req.getInt("size", 20)), req.base));
            reply.addProperty("favorite", user != null && has(arr(bl, "favoriteUserIds"), num(user, "id")) ? 1 : 0);
            reply.addProperty("selfBook", user != null && num(bl, "userId") == num(user, "id") ? 1 : 0);
        });

        server.route("/BestNovel/booklist/txtreader/favoriteBooklist.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject bl = booklist(store, req.getInt("blId", 0));
            if (num(bl, "userId") == num(user, "id")) {
                throw new StubServer.Failure("不能收藏自己的书单");
            }
            JsonArray favorites = arr(bl, "favoriteUserIds");
            if (has(favorites, num(user, "id"))) {
                reply.addProperty("value", "已经收藏过这个书单了");
                return;
            }
            favorites.add(num(user, "id"));
            reply.addProperty("value", "收藏成功");
        });

        server.route("/BestNovel/booklist/txtreader/createBL.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            String title = req.get("title", "").trim();
            if (title.isEmpty()) {
                throw new StubServer.Failure("书单名称不能为空");
            }
            JsonArray lists = arr(store.data, "booklists");
            JsonObject bl = new JsonObject();
            bl.addProperty("id", Store.newId(lists, "id"));
            bl.addProperty("userId", num(user, "id"));
            bl.addProperty("title", title);
            bl.addProperty("description", req.get("description", "").trim());
            bl.addProperty("createTime", System.currentTimeMillis());
            bl.add("favoriteUserIds", new JsonArray());
            bl.add("books", new JsonArray());
            lists.add(bl);
            reply.addProperty("value", "创建成功");
        });

        server.route("/BestNovel/booklist/txtreader/removeBook.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            int entryId = req.getInt("booklistBookId", 0);
            for (JsonObject bl : store.all("booklists")) {
                JsonArray books = arr(bl, "books");
                for (int i = 0; i < books.size(); i++) {
                    if (num(books.get(i).getAsJsonObject(), "id") == entryId) {
                        if (num(bl, "userId") != num(user, "id")) {
                            throw new StubServer.Failure("只能移除自己书单里的书");
                        }
                        books.remove(i);
                        reply.addProperty("value", "移除成功");
                        return;
                    }
                }
            }
            throw new StubServer.Failure("书单里没有这本书");
        });

        // ---- topics: data.topicTypes, data.topics {id, typeId, userId, book, top, title, content,
        // createTime, praiseUserIds}, data.topicReplies {id, topicId, floor, replyFloor, userId, ...} ----
        server.route("/api/topic/getTopicTypeList.php", (req, reply) -> reply.add("value", arr(store.data, "topicTypes")));

        // book: that kind of topic only; userId: one reader's topics; the pinned topic of the
        // kind goes to "topTopic" (page 0 of the general list), the black-listed readers' are left out.
        server.route("/api/topic/getTopicList.php", (req, reply) -> {
            JsonObject me = store.user(req.get("openId"));
            int userId = req.getInt("userId", 0);
            List<JsonObject> topics = new ArrayList<JsonObject>();
            for (JsonObject t : Store.newest(store.all("topics"), "createTime")) {
                boolean blocked = me != null && has(arr(me, "blackList"), num(t, "userId"));
                if (num(t, "book") == req.getInt("book", num(t, "book")) && (userId <= 0 || num(t, "userId") == userId) && !blocked) {
                    if (userId <= 0 && num(t, "top") == 1) {
                        if (req.getInt("page", 0) == 0) {
                            reply.add("topTopic", topicJson(store, t, me));
                        }
                    } else {
                        topics.add(t);
                    }
                }
            }
            JsonArray value = new JsonArray();
            for (JsonObject t : Store.page(topics, req.getInt("page", 0), req.getInt("size", 20))) {
                value.add(topicJson(store, t, me));
            }
            reply.add("value", value);
        });

        server.route("/api/topic/getTopicPraiseList.php", (req, reply) -> {
            List<JsonObject> players = new ArrayList<JsonObject>();
            for (JsonElement id : arr(topic(store, req.getInt("topicId", 0)), "praiseUserIds")) {
                JsonObject u = store.find("users", "id", id.getAsInt());
                if (u != null) {
                    players.add(Store.player(u));
                }
            }
            reply.add("value", Store.pageOf(players, req, 20));
        });

        // Floor order, newest first with sort=1; needDetail=1 adds the topic itself.
        server.route("/api/topic/getTopicReplyList.php", (req, reply) -> {
            JsonObject topic = topic(store, req.getInt("topicId", 0));
            List<JsonObject> replies = replies(store, "topicReplies", "topicId", num(topic, "id"));
            if (req.getInt("sort", 0) == 1) {
                Collections.reverse(replies);
            }
            reply.add("value", Store.pageOf(replies, req, 20));
            if (req.getInt("needDetail", 0) == 1) {
                reply.add("topic", topicJson(store, topic, store.user(req.get("openId"))));
            }
        });

        server.route("/api/topic/getTopicReplyConversation.php", (req, reply) -> {
            List<JsonObject> replies = replies(store, "topicReplies", "topicId", req.getInt("topicId", 0));
            reply.add("value", Store.pageOf(conversation(replies, req.getInt("floor", 0)), req, 20));
        });

        // ---- other readers ----
        server.route("/api/getPlayerInfo.php", (req, reply) -> {
            JsonObject user = store.find("users", "id", req.getInt("userId", 0));
            if (user == null) {
                throw new StubServer.Failure("用户不存在");
            }
            reply.add("value", Store.player(user));
        });

        // A keyword matches a nickname that contains it or the exact 阅听号.
        server.route("/api/searchPlayer.php", (req, reply) -> {
            String keyword = req.get("keyword", "").trim();
            List<JsonObject> players = new ArrayList<JsonObject>();
            for (JsonObject u : store.all("users")) {
                if (!keyword.isEmpty() && (str(u, "nickName").contains(keyword) || str(u, "yuetingNumber").equals(keyword))) {
                    players.add(Store.player(u));
                }
            }
            reply.add("value", Store.pageOf(players, req, 20));
        });

        // user.blackList: ids whose topics this reader no longer sees; the reply is the whole list.
        server.route("/api/topic/addBlackList.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            int id = req.getInt("userId", 0);
            if (store.find("users", "id", id) == null || id == num(user, "id")) {
                throw new StubServer.Failure("不能把这个用户加入黑名单");
            }
            JsonArray blackList = arr(user, "blackList");
            if (!has(blackList, id)) {
                blackList.add(id);
            }
            reply.add("value", blackList);
        });

        // ---- messages: data.messages {id, toUserId, fromUserId, type, sourceContent, content, createTime} ----
        // The ones sent to the account, newest first, with the sender as ModelMessagePrivate reads it.
        server.route("/api/getPrivateMessages.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject m : store.all("messages")) {
                if (num(m, "toUserId") == num(user, "id")) {
                    JsonObject o = m.deepCopy();
                    JsonObject from = Store.player(store.find("users", "id", num(m, "fromUserId")));
                    o.addProperty("headUrl", str(from, "headerUrl"));
                    o.addProperty("nickName", str(from, "nickName"));
                    o.addProperty("userSex", num(from, "sex"));
                    o.addProperty("userCity", str(from, "userCity"));
                    o.addProperty("userIsVip", from.get("vip").getAsBoolean());
                    rows.add(o);
                }
            }
            reply.add("value", Store.pageOf(Store.newest(rows, "createTime"), req, 20));
        });

        // data.systemMessages {type (1 = HTML), title, content, createTime}, for every reader, newest
        // first; a link to a path ("/pages/...") is given under the address the app used.
        server.route("/api/getSystemMessages.php", (req, reply) -> {
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject m : store.all("systemMessages")) {
                JsonObject o = m.deepCopy();
                o.addProperty("content", str(m, "content").replace("href=\"/", "href=\"" + req.base + "/"));
                rows.add(o);
            }
            reply.add("value", Store.pageOf(Store.newest(rows, "createTime"), req, 20));
        });

        // The answer goes to the sender as a reply (书评 → 书评回复) to what was said.
        server.route("/api/replyMessage.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject message = store.find("messages", "id", req.getInt("messageId", 0));
            if (message == null || num(message, "toUserId") != num(user, "id")) {
                throw new StubServer.Failure("消息不存在");
            }
            String content = req.get("content", "").trim();
            if (content.isEmpty()) {
                throw new StubServer.Failure("回复内容不能为空");
            }
            JsonArray messages = arr(store.data, "messages");
            JsonObject answer = new JsonObject();
            answer.addProperty("id", Store.newId(messages, "id"));
            answer.addProperty("toUserId", num(message, "fromUserId"));
            answer.addProperty("fromUserId", num(user, "id"));
            answer.addProperty("type", num(message, "type") == 0 ? 1 : num(message, "type"));
            answer.addProperty("sourceContent", str(message, "content"));
            answer.addProperty("content", content);
            answer.addProperty("createTime", System.currentTimeMillis());
            messages.add(answer);
            reply.addProperty("value", "回复成功");
        });

        server.route("/api/addReport.php", (req, reply) -> {
            String content = req.get("content", "").trim();
            if (content.isEmpty()) {
                throw new StubServer.Failure("反馈内容不能为空");
            }
            JsonObject report = new JsonObject();
            for (String key : new String[]{"openId", "deviceId", "content", "contact"}) {
                report.addProperty(key, req.get(key, ""));
            }
            report.addProperty("time", System.currentTimeMillis());
            arr(store.data, "feedback").add(report);
            reply.addProperty("value", "提交成功,感谢您的反馈");
        });

        // ---- background-music topics: data.bgMusicTopics {id, title, description, praiseCount} ----
        server.route("/TxtBook/getBgMusicTopics.php", (req, reply) ->
                reply.add("value", Store.pageOf(store.all("bgMusicTopics"), req, 20)));

        server.route("/TxtBook/praiseBgMusicTopic.php", (req, reply) -> {
            JsonObject topic = store.find("bgMusicTopics", "id", req.getInt("id", 0));
            if (topic == null) {
                throw new StubServer.Failure("主题不存在");
            }
            topic.addProperty("praiseCount", num(topic, "praiseCount") + 1);
            reply.addProperty("value", "ok");
        });
    }

    // ---- comments ----

    private static List<JsonObject> comments(Store store, int bookId) {
        List<JsonObject> comments = store.all("comments");
        comments.removeIf(c -> num(c, "bookId") != bookId);
        return comments;
    }

    /** A comment as ModelBookComment / ModelAudioBookComment read it, its reply count counted. */
    private static JsonObject commentJson(Store store, JsonObject comment) {
        JsonObject o = comment.deepCopy();
        o.addProperty("replyCount", replies(store, "commentReplies", "commentId", num(comment, "id")).size());
        return o;
    }

    /** A book's (or audio book's) three most praised comments. */
    static JsonArray hotComments(Store store, int bookId) {
        List<JsonObject> comments = comments(store, bookId);
        comments.sort(Comparator.comparingInt((JsonObject c) -> num(c, "praiseCount")).reversed());
        JsonArray a = new JsonArray();
        for (JsonObject c : comments.subList(0, Math.min(3, comments.size()))) {
            a.add(commentJson(store, c));
        }
        return a;
    }

    /** The replies (data[key]) to one comment or topic, in floor order, with their authors. */
    private static List<JsonObject> replies(Store store, String key, String parentKey, int parentId) {
        List<JsonObject> replies = new ArrayList<JsonObject>();
        for (JsonObject r : store.all(key)) {
            if (num(r, parentKey) == parentId) {
                replies.add(withUser(store, r));
            }
        }
        replies.sort(Comparator.comparingInt((JsonObject r) -> num(r, "floor")));
        return replies;
    }

    /** The reply on floor and the replies it answers (replyFloor), back to the first, oldest first. */
    private static List<JsonObject> conversation(List<JsonObject> replies, int floor) {
        List<JsonObject> chain = new ArrayList<JsonObject>();
        while (floor > 0) {
            JsonObject found = null;
            for (JsonObject r : replies) {
                if (num(r, "floor") == floor) {
                    found = r;
                }
            }
            if (found == null || chain.contains(found)) {
                break;
            }
            chain.add(0, found);
            floor = num(found, "replyFloor");
        }
        return chain;
    }

    /** A copy of a record with its author's nickName and headerUrl (from its userId). */
    private static JsonObject withUser(Store store, JsonObject record) {
        JsonObject o = record.deepCopy();
        JsonObject user = store.find("users", "id", num(record, "userId"));
        o.addProperty("nickName", user != null ? str(user, "nickName") : "");
        o.addProperty("headerUrl", user != null ? str(user, "headerUrl") : "");
        return o;
    }

    private static boolean has(JsonArray ids, int id) {
        for (JsonElement e : ids) {
            if (e.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    // ---- book lists ----

    private static JsonObject booklist(Store store, int id) {
        JsonObject bl = store.find("booklists", "id", id);
        if (bl == null) {
            throw new StubServer.Failure("书单不存在");
        }
        return bl;
    }

    private static boolean contains(JsonObject bl, int bookId) {
        for (JsonObject e : list(arr(bl, "books"))) {
            if (num(e, "bookId") == bookId) {
                return true;
            }
        }
        return false;
    }

    /** Lists as ModelBL reads them: {id, title, description, books}, plus owner and counts. */
    private static JsonArray blsJson(Store store, List<JsonObject> lists, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject bl : lists) {
            JsonObject o = withUser(store, bl);
            o.remove("favoriteUserIds");
            o.addProperty("favoriteCount", arr(bl, "favoriteUserIds").size());
            o.addProperty("bookCount", arr(bl, "books").size());
            o.add("books", blBooksJson(store, Store.newest(list(arr(bl, "books")), "time"), base));
            a.add(o);
        }
        return a;
    }

    /** Entries as ModelBLBook reads them: {id, book}; a book no longer known is left out. */
    private static JsonArray blBooksJson(Store store, List<JsonObject> entries, String base) {
        JsonArray a = new JsonArray();
        for (JsonObject e : entries) {
            JsonObject book = store.book(num(e, "bookId"));
            if (book != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", num(e, "id"));
                o.add("book", store.bookJson(book, base));
                a.add(o);
            }
        }
        return a;
    }

    // ---- topics ----

    private static JsonObject topic(Store store, int id) {
        JsonObject topic = store.find("topics", "id", id);
        if (topic == null) {
            throw new StubServer.Failure("话题不存在");
        }
        return topic;
    }

    /** A topic with its author, reply and praise counts, and whether this reader praised it. */
    private static JsonObject topicJson(Store store, JsonObject topic, JsonObject me) {
        JsonObject o = withUser(store, topic);
        JsonArray praise = arr(topic, "praiseUserIds");
        o.remove("praiseUserIds");
        o.addProperty("praiseCount", praise.size());
        o.addProperty("praised", me != null && has(praise, num(me, "id")) ? 1 : 0);
        o.addProperty("replyCount", replies(store, "topicReplies", "topicId", num(topic, "id")).size());
        return o;
    }
}
