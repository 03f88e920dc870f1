/*
 * Stand-in for the app's backend: the app-wide and account paths (online config, status, update
 * check, logs, web list, sign-in, coins and memberships, VIP rights, profile and heads, check-in, video
 * reward, cloud favourites and the public link list, purchase histories). Each answers from the Store in the shape its task reads.
 */
package com.renlavex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import static com.renlavex.stubserver.Store.arr;
import static com.renlavex.stubserver.Store.list;
import static com.renlavex.stubserver.Store.num;
import static com.renlavex.stubserver.Store.str;

/**
 * Registers the backend's app-wide and account routes on a StubServer; each handler reads
 * parameters from req, reads or changes the JSON kept by store, and answers by filling reply,
 * mostly under "value". A handler fails by throwing StubServer.Failure with a message. State is
 * shared through the store: the users' arrays (checkIns, videoRewards, heads) and data.urls are
 * written by some routes and read by others, and both check-in and video rewards add to the same
 * coin balance. Deleted favourites stay in data.urls marked disabled, which the listing and
 * content routes skip. The private helpers at the end compute check-in runs, rewards left today,
 * purchase pages and url lists.
 */
class AppApi {

    /**
     * Only registers handlers; each lambda reads store.data when its request arrives, not now.
     */
    static void register(StubServer server, final Store store) {
        // ---- start of the app ----
        server.route("/BestNovel/getAppOnlineConfig.php", (req, reply) ->
                reply.add("value", store.data.get("onlineConfig")));

        server.route("/BestNovel/getAppStatus.php", (req, reply) ->
                reply.addProperty("value", num(store.data, "appStatus")));

        server.route("/BestNovel/getAdHost.php", (req, reply) ->
                reply.addProperty("value", str(store.data, "adHost")));

        // An update only when the data names a higher version code than the one sent.
        server.route("/BestNovel/checkAppUpdate.php", (req, reply) -> {
            // deepCopy keeps the hasUpate flag out of the stored appUpdate object, which every
            // later check reads again.
            JsonObject update = store.data.getAsJsonObject("appUpdate").deepCopy();
            // A request without version counts as 0; a stored versionCode of 12 against version 11
            // gives true, and against 12 gives false.
            update.addProperty("hasUpate", num(update, "versionCode") > req.getInt("version", 0));
            reply.add("value", update);
        });

        server.route("/api/addCrashLog.php", (req, reply) -> {
            JsonObject log = new JsonObject();
            log.addProperty("deviceId", req.get("deviceId", ""));
            log.addProperty("version", req.get("version", ""));
            log.addProperty("log", req.get("log", ""));
            // Times here are the server clock in epoch milliseconds; the app sends none.
            log.addProperty("time", System.currentTimeMillis());
            store.crashLogs.add(log);
            reply.addProperty("value", "ok");
        });

        server.route("/BestNovel/addAppEvent.php", (req, reply) -> {
            JsonObject event = new JsonObject();
            event.addProperty("deviceId", req.get("deviceId", ""));
            event.addProperty("event", req.get("event", ""));
            event.addProperty("time", System.currentTimeMillis());
            // Events pile up in store.events with no limit or deduplication.
            store.events.add(event);
            reply.addProperty("value", "ok");
        });

        server.route("/BestNovel/getWebList.php", (req, reply) ->
                reply.add("value", arr(store.data, "webList")));

        // Coins and 读书/听书会员 dates of the account; "memberEndDate" is the 特权会员 end date.
        // A device without an account has no coins and no membership.
        server.route("/BestNovel/getCoinCount.php", (req, reply) -> {
            JsonObject user = store.user(req.get("openId"));
            JsonObject value;
            // When store.user gives null, the reply carries zero coins and empty dates instead of
            // failing, unlike getMyInfo below.
            if (user != null) {
                value = Store.userInfo(user);
            } else {
                value = new JsonObject();
                value.addProperty("coin", 0.0);
                value.addProperty("yVipExpireDate", "");
                value.addProperty("tVipExpireDate", "");
            }
            reply.add("value", value);
            // memberEndDate sits at the top level of the reply beside value, not inside it.
            reply.addProperty("memberEndDate", user == null ? "" : str(user, "memberEndDate"));
        });

        // ---- account ----
        server.route("/api/getMyInfo.php", (req, reply) -> {
            JsonObject user = store.user(req.get("openId"));
            if (user == null) {
                throw new StubServer.Failure("用户不存在");
            }
            reply.add("value", Store.userInfo(user));
        });

        // Sign-in with a QQ identity (qqId) or a phone number finds the account that has it or makes
        // a new one (no coins, no VIP); given the openId of an account, binds the number to it.
        server.route("/api/bindAccount.php", (req, reply) -> {
            String qqId = req.get("qqId", "");
            String phoneNum = req.get("phoneNum", "");
            JsonObject user = null;
            // A non-empty openId means binding: only the phone number is written onto that
            // account, qqId is ignored, and a blank number fails.
            if (!req.get("openId", "").isEmpty()) {
                user = store.requireUser(req);
                if (phoneNum.isEmpty()) {
                    throw new StubServer.Failure("手机号不正确");
                }
                user.addProperty("phoneNum", phoneNum);
            } else {
                // When both are sent, only qqId is matched, yet a new account below still stores
                // both qqId and phoneNum.
                String key = qqId.isEmpty() ? "phoneNum" : "qqId";
                String id = qqId.isEmpty() ? phoneNum : qqId;
                if (id.isEmpty()) {
                    throw new StubServer.Failure("登录失败");
                }
                // There is no break: if several accounts hold the same id, the one latest in users
                // is taken.
                for (JsonObject u : store.all("users")) {
                    if (id.equals(str(u, key))) {
                        user = u;
                    }
                }
                if (user == null) {
                    JsonArray users = arr(store.data, "users");
                    int newId = Store.newId(users, "id");
                    user = new JsonObject();
                    user.addProperty("id", newId);
                    // openId is a random UUID; later requests send it to name this account.
                    user.addProperty("openId", UUID.randomUUID().toString());
                    user.addProperty("nickName", "书友" + newId);
                    // These are derived from newId: id 7 gives the nickname 书友7 and the
                    // yuetingNumber "100007".
                    user.addProperty("yuetingNumber", String.valueOf(100000 + newId));
                    user.addProperty("signature", "");
                    user.addProperty("qqId", qqId);
                    user.addProperty("weiXinId", "");
                    user.addProperty("sex", 0);
                    // qq reads 已绑定 only after a QQ sign-in; a phone sign-in leaves it empty.
                    user.addProperty("qq", qqId.isEmpty() ? "" : "已绑定");
                    user.addProperty("weixin", "");
                    user.addProperty("weibo", "");
                    user.addProperty("phoneNum", phoneNum);
                    user.addProperty("headerUrl", "");
                    user.addProperty("coin", 0.0);
                    user.addProperty("yVipExpireDate", "");
                    user.addProperty("tVipExpireDate", "");
                    user.addProperty("memberEndDate", "");
                    users.add(user);
                }
            }
            reply.add("value", Store.userInfo(user));
        });

        server.route("/api/changeSex.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            // A missing sex reads as -1 and fails the check, as does any value but 0 or 1.
            int sex = req.getInt("sex", -1);
            if (sex != 0 && sex != 1) {
                throw new StubServer.Failure("性别不正确");
            }
            user.addProperty("sex", sex);
            reply.addProperty("value", "修改成功");
        });

        // headId 0 takes a new image url as head and keeps it among the user's heads.
        server.route("/api/updateUserHead.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            String url = req.get("imageUrl", "");
            if (url.isEmpty()) {
                throw new StubServer.Failure("头像地址不能为空");
            }
            JsonArray heads = arr(user, "heads");
            boolean known = false;
            for (JsonObject h : list(heads)) {
                // known is an OR over every head, so a url already listed is not added again but
                // still becomes headerUrl below.
                known |= url.equals(str(h, "imageUrl"));
            }
            if (!known) {
                JsonObject head = new JsonObject();
                head.addProperty("id", Store.newId(heads, "id"));
                head.addProperty("imageUrl", url);
                heads.add(head);
            }
            user.addProperty("headerUrl", url);
            reply.addProperty("value", "设置成功");
        });

        // An uploaded head image (form field "image", Base64 of its bytes) is kept in data.uploads
        // and served at /media/upload/<name>; the value is its address, which updateUserHead takes.
        server.route("/api/uploadUserHead.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            byte[] image;
            try {
                // The basic decoder rejects line breaks and URL-safe characters with
                // IllegalArgumentException; a missing field decodes to zero bytes and fails below
                // instead.
                image = Base64.getDecoder().decode(req.get("image", ""));
            } catch (IllegalArgumentException e) {
                throw new StubServer.Failure("图片数据不正确");
            }
            if (image.length == 0) {
                throw new StubServer.Failure("图片不能为空");
            }
            JsonArray uploads = arr(store.data, "uploads");
            // The number counts all users' uploads: user 5, when 2 uploads exist, gets
            // head5_3.jpg.
            String name = "head" + num(user, "id") + "_" + (uploads.size() + 1) + ".jpg";
            JsonObject upload = new JsonObject();
            upload.addProperty("name", name);
            // The Base64 text is stored as sent; the decode above only checks it.
            upload.addProperty("data", req.get("image"));
            uploads.add(upload);
            // The address starts with req.base, as link() does for stored paths.
            reply.addProperty("value", req.base + "/media/upload/" + name);
        });

        server.route("/api/delUserHead.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonArray heads = arr(user, "heads");
            // headId defaults to 0; only the first head with that id is removed, and headerUrl
            // stays even if it was that head.
            int headId = req.getInt("headId", 0);
            for (int i = 0; i < heads.size(); i++) {
                if (num(heads.get(i).getAsJsonObject(), "id") == headId) {
                    heads.remove(i);
                    reply.addProperty("value", "删除成功");
                    return;
                }
            }
            throw new StubServer.Failure("头像不存在");
        });

        server.route("/api/unBindAccount.php", (req, reply) -> {
            // Changes nothing in the store; only the account lookup is required.
            store.requireUser(req);
            reply.addProperty("value", "退出登录成功");
        });

        server.route("/api/applyCancelAccount.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            // Only the request time is recorded; the account stays usable, and cancelAccountDay
            // only supplies the number shown in the message.
            user.addProperty("cancelApplyTime", System.currentTimeMillis());
            reply.addProperty("value", "注销申请已提交，账户将在" + store.config("cancelAccountDay", 15) + "天后注销");
        });

        // ---- check-in: user.checkIns holds {id, date, coin, days, time}, oldest first ----
        server.route("/api/getCheckInStatus.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject last = lastCheckIn(user);
            String today = Store.today();
            String yesterday = Store.dayFromToday(-1);
            // A run survives only if the last check-in was today or yesterday: a last check-in
            // yesterday with days 4 shows 4 and checked 0, while one two days back shows 0.
            boolean run = last != null && (today.equals(str(last, "date")) || yesterday.equals(str(last, "date")));
            // rule and recommendChannels come from the shared checkIn config, the same for every
            // user.
            JsonObject checkIn = store.data.getAsJsonObject("checkIn");
            reply.addProperty("value", run ? num(last, "days") : 0);
            reply.addProperty("totalCoin", totalCheckInCoin(user));
            reply.addProperty("checked", last != null && today.equals(str(last, "date")) ? 1 : 0);
            reply.addProperty("rule", str(checkIn, "rule"));
            List<JsonObject> channels = new ArrayList<JsonObject>();
            for (JsonElement id : arr(checkIn, "channelIds")) {
                // Channel ids that find does not resolve are left out; the rest keep the
                // configured order.
                JsonObject c = store.find("channels", "id", id.getAsInt());
                if (c != null) {
                    channels.add(c);
                }
            }
            reply.add("recommendChannels", NovelApi.channelsJson(store, channels, req.base));
        });

        // Coins for the n-th day of a run: coins[n-1], the last entry from then on.
        server.route("/api/checkIn.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject last = lastCheckIn(user);
            String today = Store.today();
            if (last != null && today.equals(str(last, "date"))) {
                throw new StubServer.Failure("今天已经签到过了");
            }
            String yesterday = Store.dayFromToday(-1);
            // Only yesterday's record continues the run; an older one restarts at day 1, even
            // though it keeps its old days.
            int days = last != null && yesterday.equals(str(last, "date")) ? num(last, "days") + 1 : 1;
            JsonArray coins = arr(store.data.getAsJsonObject("checkIn"), "coins");
            // coins must hold at least one entry: with [10, 20, 30], days 1 to 3 earn 10, 20 and
            // 30, and day 5 earns 30.
            int coin = coins.get(Math.min(days, coins.size()) - 1).getAsInt();
            JsonArray checkIns = arr(user, "checkIns");
            JsonObject record = new JsonObject();
            // Ids count from 1 in check-in order.
            record.addProperty("id", checkIns.size() + 1);
            record.addProperty("date", today);
            record.addProperty("coin", coin);
            record.addProperty("days", days);
            record.addProperty("time", System.currentTimeMillis());
            checkIns.add(record);
            // The balance goes through Store.dbl, so it may hold fractions though awards are
            // whole; value is the new balance, and totalCoin is all check-in awards ever.
            user.addProperty("coin", Store.dbl(user, "coin") + coin);
            reply.addProperty("value", Store.dbl(user, "coin"));
            // days is the run length after this check-in, 1 for a fresh start.
            reply.addProperty("days", days);
            reply.addProperty("totalCoin", totalCheckInCoin(user));
        });

        server.route("/api/getCheckInHistory.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            List<JsonObject> records = list(arr(user, "checkIns"));
            // Reversed so that paging starts at the newest check-in.
            Collections.reverse(records);
            reply.add("value", Store.pageOf(records, req, 20));
        });

        // ---- video reward: user.videoRewards holds {date, coin, adId, time} ----
        server.route("/api/checkVideoReward.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            // videoRewardsLeft throws when none remain, so a reply always carries a positive
            // count.
            reply.addProperty("value", videoRewardsLeft(store, user));
        });

        server.route("/api/videoReward.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            // Counted before this reward is stored, so with 20 a day and 19 done, left is 1, the
            // reward is paid and the prompt says 0 more.
            int left = videoRewardsLeft(store, user);
            int coin = num(store.data.getAsJsonObject("videoReward"), "coin");
            JsonObject record = new JsonObject();
            record.addProperty("date", Store.today());
            record.addProperty("coin", coin);
            // adId is stored as sent and not checked.
            record.addProperty("adId", req.get("adId", ""));
            record.addProperty("time", System.currentTimeMillis());
            arr(user, "videoRewards").add(record);
            user.addProperty("coin", Store.dbl(user, "coin") + coin);
            reply.addProperty("value", Store.dbl(user, "coin"));
            reply.addProperty("rewardCoin", coin);
            reply.addProperty("prompt", "获得" + coin + "阅币，今天还可以领取" + (left - 1) + "次");
        });

        // ---- cloud favourites and public urls: data.urls ----
        server.route("/api/favoriteUrl.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            String content = req.get("content", "");
            String url = req.get("url", "");
            // Whitespace counts as empty; a text without a url, or a url without text, is
            // accepted.
            if (content.trim().isEmpty() && url.trim().isEmpty()) {
                throw new StubServer.Failure("收藏的内容不能为空");
            }
            JsonObject fav = new JsonObject();
            // Ids come from all of data.urls, so favourites of every user and the public links
            // share one id sequence.
            fav.addProperty("id", Store.newId(arr(store.data, "urls"), "id"));
            fav.addProperty("userId", num(user, "id"));
            fav.addProperty("title", req.get("title", ""));
            fav.addProperty("url", url);
            fav.addProperty("tags", req.get("tags", ""));
            // open and type default to 0: a private link, which getUrls lists only once open is
            // set to 1.
            fav.addProperty("open", req.getInt("open", 0));
            fav.addProperty("type", req.getInt("type", 0));
            fav.addProperty("content", content);
            fav.addProperty("praiseCount", 0);
            fav.addProperty("readCount", 0);
            fav.addProperty("createTime", System.currentTimeMillis());
            arr(store.data, "urls").add(fav);
            reply.addProperty("value", "收藏成功");
        });

        server.route("/api/setUrlDisable.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject fav = store.find("urls", "id", req.getInt("favoriteId", 0));
            // Deleting only marks disabled, so the entry keeps its id; deleting it twice, or
            // deleting someone else's, fails the same way.
            if (fav == null || num(fav, "userId") != num(user, "id") || fav.has("disabled")) {
                throw new StubServer.Failure("没有找到这个收藏");
            }
            fav.addProperty("disabled", true);
            reply.addProperty("value", "删除成功");
        });

        // The owner, or the moderator (user id 3), sets whether a url is public.
        server.route("/api/setUrlOpen.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            JsonObject url = store.find("urls", "id", req.getInt("id", 0));
            if (url == null) {
                throw new StubServer.Failure("没有找到这个网址");
            }
            if (num(user, "id") != 3 && num(user, "id") != num(url, "userId")) {
                throw new StubServer.Failure("没有权限");
            }
            // open is always rewritten, defaulting to 0, so a call without it makes the url
            // private; an empty title or tags keep the old ones.
            url.addProperty("open", req.getInt("open", 0));
            if (!req.get("title", "").isEmpty()) {
                url.addProperty("title", req.get("title"));
            }
            if (!req.get("tags", "").isEmpty()) {
                url.addProperty("tags", req.get("tags"));
            }
            reply.addProperty("value", "设置成功");
        });

        server.route("/api/addUrlReadCount.php", (req, reply) -> {
            // Needs no account; every call adds one, however often the same reader opens it.
            JsonObject url = store.find("urls", "id", req.getInt("id", 0));
            if (url == null) {
                throw new StubServer.Failure("没有找到这个网址");
            }
            url.addProperty("readCount", num(url, "readCount") + 1);
            reply.addProperty("value", "ok");
        });

        // Other readers see a user's public links and texts (open 1).
        server.route("/api/getUserOpenUrls.php", (req, reply) -> {
            // userId defaults to 0; entries of any type are listed, and content is included.
            List<JsonObject> urls = urls(store, u -> num(u, "userId") == req.getInt("userId", 0) && num(u, "open") == 1);
            // page and size default to 0 and 20 before Store.page slices the list.
            reply.add("value", urlsJson(Store.page(urls, req.getInt("page", 0), req.getInt("size", 20)), req.base, true));
        });

        // The account's own favourites, newest first; content only with includeContent=1.
        server.route("/api/getUserFavoriteUrls.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            // Private and public entries of every type are listed.
            List<JsonObject> urls = urls(store, u -> num(u, "userId") == num(user, "id"));
            reply.add("value", urlsJson(Store.page(urls, req.getInt("page", 0), req.getInt("size", 20)), req.base,
                    req.getInt("includeContent", 0) == 1));
        });

        // A favourite text, Base64 of its UTF-8 bytes; the owner's, or anyone's public one.
        server.route("/api/getUserFavoriteContentById.php", (req, reply) -> {
            JsonObject user = store.user(req.get("openId"));
            JsonObject fav = store.find("urls", "id", req.getInt("favoriteId", 0));
            // && binds before ||: it fails when the favourite is missing, deleted, or private and
            // not the caller's; a public text needs no account.
            if (fav == null || fav.has("disabled") || num(fav, "open") != 1 && (user == null || num(user, "id") != num(fav, "userId"))) {
                throw new StubServer.Failure("没有找到这个收藏");
            }
            reply.addProperty("value", Base64.getEncoder().encodeToString(str(fav, "content").getBytes(StandardCharsets.UTF_8)));
        });

        // The public links (type 0, open 1): sort "hot" by read count, otherwise newest first;
        // "books" are the most read books, shown between the links.
        server.route("/api/getUrls.php", (req, reply) -> {
            List<JsonObject> urls = urls(store, u -> num(u, "type") == 0 && num(u, "open") == 1);
            if ("hot".equals(req.get("sort"))) {
                // List.sort is stable, so equal read counts keep the newest-first order that urls
                // gives.
                urls.sort(Comparator.comparingInt((JsonObject u) -> num(u, "readCount")).reversed());
            }
            JsonArray value = new JsonArray();
            for (JsonObject u : Store.page(urls, req.getInt("page", 0), req.getInt("size", 20))) {
                // Only these five fields are sent, so content and the owner's id stay out of the
                // list.
                JsonObject o = new JsonObject();
                o.addProperty("id", num(u, "id"));
                o.addProperty("title", str(u, "title"));
                o.addProperty("url", link(u, req.base));
                o.addProperty("tags", str(u, "tags"));
                o.addProperty("readCount", num(u, "readCount"));
                value.add(o);
            }
            List<JsonObject> books = store.all("books");
            books.sort(Comparator.comparingInt((JsonObject b) -> num(b, "readCount")).reversed());
            List<Integer> ids = new ArrayList<Integer>();
            // Math.min keeps subList in range: with fewer than four books all are taken, and with
            // none the ids are empty.
            for (JsonObject b : books.subList(0, Math.min(4, books.size()))) {
                ids.add(num(b, "bookId"));
            }
            reply.add("value", value);
            // The books go beside value in the reply, built by store.booksJson from the chosen ids
            // in order.
            reply.add("books", store.booksJson(ids, req.base));
        });

        // The stored heads array is sent as is, ids included, which delUserHead takes as headId.
        server.route("/api/getUserHeads.php", (req, reply) -> reply.add("value", arr(store.requireUser(req), "heads")));

        server.route("/api/editMyInfo.php", (req, reply) -> {
            JsonObject user = store.requireUser(req);
            // The nickname is trimmed before the emptiness check; a missing signature clears the
            // old one.
            String nickName = req.get("nickName", "").trim();
            if (nickName.isEmpty()) {
                throw new StubServer.Failure("昵称不能为空");
            }
            user.addProperty("nickName", nickName);
            user.addProperty("signature", req.get("signature", "").trim());
            reply.add("value", Store.userInfo(user));
        });

        server.route("/BestNovel/getVipRightsV2.php", (req, reply) -> {
            JsonObject rights = store.data.getAsJsonObject("vipRights");
            // The price travels in ext and the rights list in value.
            reply.addProperty("ext", str(rights, "price"));
            reply.add("value", arr(rights, "rights"));
        });

        server.route("/api/getVideoRewardHistory.php", (req, reply) ->
                reply.add("value", Store.pageOf(store.rows(req, "videoRewards"), req, 20)));

        // user.buyCoinHistory rows {coin, price, time}.
        server.route("/api/getBuyCoinHistory.php", (req, reply) ->
                reply.add("value", Store.pageOf(store.rows(req, "buyCoinHistory"), req, 1000)));

        // ---- purchase histories: user.rechargeHistory rows {type, month, price, time}, type 1 特权, 2 读书, 3 听书会员 ----
        server.route("/api/getRechargeHistory.php", (req, reply) -> reply.add("value", history(store, req, 1)));
        server.route("/BestNovel/vv/getBuyYVipHistory.php", (req, reply) -> reply.add("value", history(store, req, 2)));
        server.route("/BestNovel/vv/getBuyTVipHistory.php", (req, reply) -> reply.add("value", history(store, req, 3)));
    }

    private static JsonObject lastCheckIn(JsonObject user) {
        JsonArray checkIns = arr(user, "checkIns");
        // Relies on checkIns being oldest first; null when the user never checked in, which
        // callers read as no run.
        return checkIns.size() == 0 ? null : checkIns.get(checkIns.size() - 1).getAsJsonObject();
    }

    private static int totalCheckInCoin(JsonObject user) {
        // Sums every check-in, not only the current run.
        int total = 0;
        for (JsonObject c : list(arr(user, "checkIns"))) {
            total += num(c, "coin");
        }
        return total;
    }

    /** Rewards left today (online config videoRewardPerDay); none left is a failure. */
    private static int videoRewardsLeft(Store store, JsonObject user) {
        int done = 0;
        String today = Store.today();
        for (JsonObject r : list(arr(user, "videoRewards"))) {
            if (today.equals(str(r, "date"))) {
                done++;
            }
        }
        // Today's entries are matched by date string; with a limit of 20 and 5 done today, 15 are
        // left.
        int left = store.config("videoRewardPerDay", 20) - done;
        if (left <= 0) {
            throw new StubServer.Failure("今天的视频奖励已经领完了，明天再来吧");
        }
        return left;
    }

    /** The account's purchase rows of one type, newest first. */
    private static JsonArray history(Store store, StubServer.Request req, int type) {
        List<JsonObject> rows = store.rows(req, "rechargeHistory");
        // removeIf filters the list from rows before paging, so page sizes count only rows of this
        // type.
        rows.removeIf(r -> num(r, "type") != type);
        return Store.pageOf(rows, req, 1000);
    }

    /** The favourites and links (data.urls, not deleted) that match, newest first. */
    private static List<JsonObject> urls(Store store, Predicate<JsonObject> match) {
        List<JsonObject> urls = new ArrayList<JsonObject>();
        for (JsonObject u : store.all("urls")) {
            // Disabled entries are dropped for every caller before match is tried.
            if (!u.has("disabled") && match.test(u)) {
                urls.add(u);
            }
        }
        return Store.newest(urls, "createTime");
    }

    /** A link's address; the server's own pages (a path) under the address the app used. */
    private static String link(JsonObject url, String base) {
        // A stored "/p/1" becomes base followed by "/p/1"; full addresses pass unchanged.
        return str(url, "url").startsWith("/") ? base + str(url, "url") : str(url, "url");
    }

    /** Favourites as ModelFaviriteUrl reads them. */
    private static JsonArray urlsJson(List<JsonObject> urls, String base, boolean withContent) {
        JsonArray a = new JsonArray();
        for (JsonObject u : urls) {
            // deepCopy keeps the rewritten url and the blanked content out of the stored entry.
            JsonObject o = u.deepCopy();
            o.addProperty("url", link(u, base));
            if (!withContent) {
                // content stays as a key but empty, so readers still find the field.
                o.addProperty("content", "");
            }
            a.add(o);
        }
        return a;
    }
}
