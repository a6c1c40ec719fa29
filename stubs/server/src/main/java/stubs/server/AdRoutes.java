/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ads and uploads: the ad configuration per site id (the stand-in ad networks the data lists),
 * the app's own ad server (a book of the data as the creative), reward-video grants, the
 * floating-ad and matrix slots, and the BI and log uploads, which are taken and answered.
 */
final class AdRoutes {

    private AdRoutes() {
    }

    static void register(StubServer s) {
        Library lib = s.library;
        JsonObject ads = lib.root.getAsJsonObject("ads");

        // AdContentList of the site: the data's options and networks, each entry marked with
        // the site and the book and chapter it is asked for.
        s.on("/api/ad/conf/new_list", r -> adList(ads, r.num("siteId", 0), r));
        s.on("/api/ad/conf/list", r -> {
            List<?> list = (List<?>) adList(ads, r.num("siteId", 0), r).get("adContentList");
            return list.isEmpty() ? new StubServer.Fail(1, "noADConfig") : list.get(0);
        });
        // NewScreenAdConfig of the reading-page site: one sub-strategy holding the site's list.
        s.on("/api/ad/conf/getAdResult", r -> {
            int siteId = r.num("siteId", 15);
            Map<String, Object> list = adList(ads, siteId, r);
            Map<String, Object> sub = new LinkedHashMap<>();
            sub.put("siteCfgId", siteId * 100 + 1);
            sub.put("times", list.get("times"));
            sub.put("dayTimes", -1);
            sub.put("mPageNumForDisplay", list.get("firstShowPage"));
            sub.put("adContentList", list);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tacticsId", siteId);
            m.put("contentListConfig", Arrays.asList(sub));
            return m;
        });
        // The app's own ad server (cp "evveza"): a book of the data, picked by the code.
        s.on("/api/ad/info/get", r -> {
            List<JsonObject> books = lib.books;
            JsonObject b = books.get(Math.floorMod(r.get("code").hashCode(), books.size()));
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("title", Library.str(b, "bookName"));
            data.put("description", Library.str(b, "recommend"));
            data.put("image", r.abs(Library.str(b, "bookPic")));
            data.put("icon", r.abs(Library.str(b, "bookPic")));
            data.put("downloadable", 0);
            data.put("height", 160);
            data.put("showReport", r.abs("api/ad/info/report?event=show&code=" + r.get("code") + "&bookId=" + Library.id(b)));
            data.put("clickReport", r.abs("api/ad/info/report?event=click&code=" + r.get("code") + "&bookId=" + Library.id(b)));
            data.put("gotoUrl", "evveza://bookStore/bookRead?bookId=" + Library.id(b) + "&chapterId=" + (Library.id(b) + 1));
            data.put("deepLinkUrl", "");
            data.put("apkUrl", "");
            return data;
        });
        // A rewarded video was watched: the server grants what its extra asks for (type 2 and 10
        // unlock the chapter, 14 the coins of the data's chest task, the store's treasure box).
        s.on("/assemble/app/video/notify", r -> {
            Users.User u = r.user();
            if (r.get("extra").startsWith("{")) {
                JsonObject extra = JsonParser.parseString(r.get("extra")).getAsJsonObject();
                int type = extra.has("type") ? extra.get("type").getAsInt() : 0;
                if (type == 2 || type == 10) {
                    int chapterId = extra.get("chapterId").getAsInt();
                    if (lib.bookOfChapter(chapterId) == null) {
                        return new StubServer.Fail(1, "章节不存在");
                    }
                    // One video opens the chapter and the ones after it, as many as the data gives.
                    int per = lib.root.getAsJsonObject("chapterUnlock").get("chaptersPerVideo").getAsInt();
                    synchronized (u) {
                        for (int id = chapterId; id < chapterId + per && lib.bookOfChapter(id) != null; id++) {
                            u.unlocked.add(id);
                        }
                        u.videoUnlocks.merge(Users.now().substring(0, 10), 1, Integer::sum);
                    }
                } else if (type == 14) {
                    JsonObject chest = lib.root.getAsJsonObject("appInfo").getAsJsonObject("chestTask");
                    if (chest == null || extra.get("taskId").getAsInt() != chest.get("id").getAsInt()) {
                        return new StubServer.Fail(1, "宝箱不存在");
                    }
                    synchronized (u) {
                        u.coins += chest.get("coins").getAsInt();
                    }
                }
            }
            return null;
        });
        s.on("/goway/act/app/signin/byVideo", r -> {
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("type", 1);
            extra.put("signDate", r.get("signDate"));
            extra.put("subType", r.get("subType"));
            extra.put("userId", r.user().userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("extra", StubServer.GSON.toJson(extra));
            return m;
        });
        s.on("/assemble/app/video/getSign", r -> {
            Map<String, Object> extra = new LinkedHashMap<>();
            extra.put("type", r.num("notifyType", 0));
            extra.put("taskId", r.num("taskId", 0));
            extra.put("levelId", r.num("levelId", 0));
            extra.put("userId", r.user().userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("extra", StubServer.GSON.toJson(extra));
            return m;
        });
        s.on("/goway/retent/app/ads/getAdTabType", r -> lib.root.get("adTab"));
        s.on("/goway/retent/app/shelf/toggleAdBanner", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("adType", lib.root.get("shelfBannerAdType").getAsInt());
            return m;
        });
        s.on("/goway/act/app/assemble/getShelfBenefit", r -> {
            Users.User u = r.user();
            Map<String, Object> vip = new LinkedHashMap<>();
            vip.put("isFirstVip", u.hadVip ? 0 : 1);
            vip.put("jumpUrl", Library.str(lib.root, "vipUrl"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("signIn", signIn(u));
            m.put("vipBenefit", vip);
            return m;
        });
        s.on("/goway/act/app/signin/getSignInState", r -> signIn(r.user()));
        // The "matrix" slots of the user centre: the data's books as items.
        s.on("/goway/retent/app/ads/item/getList", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", lib.books.size());
            m.put("list", matrixItems(lib, r, r.num("page", 1), r.num("psize", 20), r.num("adsPosId", 0)));
            return m;
        });

        // ---------------------------------------------------------------- uploads
        // BI events, ad logs, error logs and the ad trackers: taken and answered. The login
        // reports get the channel and device ids back (ChannelInfo).
        StubServer.Handler upload = r -> {
            if (r.path.equals("/api/login/create.do") || r.path.equals("/api/login2/create.do")) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("channelId", r.get("channelId"));
                m.put("udid2", r.ident.getOrDefault("deviceId", ""));
                return m;
            }
            return null;
        };
        s.on("/api/", upload);
        s.on("/app/", upload);
    }

    /**
     * AdContentList of a site: empty (no networks) for a site the data does not list.
     */
    private static Map<String, Object> adList(JsonObject ads, int siteId, Req r) {
        JsonObject site = ads.has(String.valueOf(siteId)) ? ads.getAsJsonObject(String.valueOf(siteId)) : new JsonObject();
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[]{"mode", "times", "way", "adPosition", "displayFlag", "firstShowPage", "concurrency",
                "isMultiLevel", "showDislike", "dislikeTime", "enableMatNotify", "failThreshold", "failExpires", "retryCount"}) {
            m.put(key, site.has(key) ? site.get(key).getAsInt() : 0);
        }
        m.put("siteId", siteId);
        m.put("siteCfgId", siteId * 100 + 1);
        m.put("tacticsId", siteId);
        m.put("bookId", r.num("bookId", 0));
        m.put("chapterId", r.num("chapterId", 0));
        List<Object> list = new ArrayList<>();
        if (site.has("list")) {
            for (JsonElement e : site.getAsJsonArray("list")) {
                JsonObject ad = e.getAsJsonObject().deepCopy();
                // the app's own entries name a page or image of this server by its path
                for (String key : new String[]{"appKey", "placeId"}) {
                    if (Library.str(ad, key).startsWith("/")) {
                        ad.addProperty(key, r.abs(Library.str(ad, key)));
                    }
                }
                ad.addProperty("siteId", siteId);
                ad.addProperty("siteCfgId", siteId * 100 + 1);
                ad.addProperty("tacticsId", siteId);
                ad.addProperty("bookId", r.num("bookId", 0));
                ad.addProperty("chapterId", r.num("chapterId", 0));
                list.add(ad);
            }
        }
        m.put("adContentList", list);
        m.put("defaultAdContentList", new ArrayList<>());
        return m;
    }

    /**
     * A page of the items of a "matrix" slot (adsPosId): the data's books, each opening in the reader.
     */
    static List<Object> matrixItems(Library lib, Req r, int page, int psize, int adsPosId) {
        List<Object> items = new ArrayList<>();
        for (JsonObject b : Library.page(lib.books, page, psize)) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", Library.id(b));
            item.put("style", 1);
            item.put("action", 1);
            item.put("jumpUrl", "evveza://bookStore/bookRead?bookId=" + Library.id(b) + "&chapterId=" + (Library.id(b) + 1));
            item.put("adsPosId", adsPosId);
            item.put("desc", Library.str(b, "recommend"));
            item.put("displayName", Library.str(b, "bookName"));
            item.put("imageUrl", r.abs(Library.str(b, "bookPic")));
            item.put("dotFreq", 0);
            items.add(item);
        }
        return items;
    }

    private static Map<String, Object> signIn(Users.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("title", "每日签到");
        m.put("coinDesc", "已有" + u.coins + "金币");
        m.put("jumpText", "去签到");
        m.put("isGeneral", 1);
        return m;
    }
}
