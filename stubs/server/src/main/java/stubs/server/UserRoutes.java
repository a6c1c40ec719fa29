/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Users: sign-in and account binding, sex, VIP and coins, the user centre, the cloud bookshelf
 * with reading progress, purchase records, the reading and task settings, app info and update,
 * and the web page that the app's H5 links open.
 */
final class UserRoutes {

    private static final Random RANDOM = new Random();

    private UserRoutes() {
    }

    private static String date(Date d) {
        return d == null ? null : new SimpleDateFormat(Users.DATE).format(d);
    }

    /**
     * VipInfo of the user.
     */
    private static Map<String, Object> vipInfo(Users.User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("readVipEndTime", date(u.vipEnd));
        m.put("allVipEndTime", date(u.vipEnd));
        m.put("isBind", u.isBind);
        m.put("isFirstVip", !u.hadVip);
        return m;
    }

    private static Object signedIn(Users.User u) {
        return u.saveInfo();
    }

    private static JsonObject copy(JsonObject o) {
        return o == null ? new JsonObject() : o.deepCopy();
    }

    static void register(StubServer s) {
        Library lib = s.library;
        Users users = s.users;

        // ---------------------------------------------------------------- sign-in
        s.on("/assemble/app/auth/autoLogin", r -> signedIn(users.login(r)));
        s.on("/goway/uc/app/user/pcode/send", r -> {
            String phone = Req.desDecrypt(r.get("phone"), Req.P_KEY);
            if (phone == null || !phone.matches("1\\d{10}")) {
                return new StubServer.Fail(1, "手机号格式不正确");
            }
            users.sendCode(phone);
            return null;
        });
        s.on("/goway/uc/app/user/login/loginByPhone", r -> {
            String phone = Req.desDecrypt(r.get("phone"), Req.P_KEY);
            if (!users.checkCode(phone, Req.desDecrypt(r.get("pcode"), Req.P_KEY))) {
                return new StubServer.Fail(1, "验证码错误");
            }
            Users.User u = users.signIn(r, "phone:" + phone);
            u.phone = phone;
            return signedIn(u);
        });
        s.on("/goway/uc/app/user/bind/bindPhone", r -> {
            String phone = Req.desDecrypt(r.get("phone"), Req.P_KEY);
            if (!users.checkCode(phone, Req.desDecrypt(r.get("pcode"), Req.P_KEY))) {
                return new StubServer.Fail(1, "验证码错误");
            }
            if (!users.bind(r, "phone:" + phone)) {
                return new StubServer.Fail(2, "该手机号已绑定其他账号");
            }
            r.user().phone = phone;
            return signedIn(r.user());
        });
        s.on("/goway/uc/app/user/login/loginByWechatCode", r -> signIn(users, r, "wx:", r.get("code")));
        s.on("/goway/uc/app/user/login/loginByQQ", r -> signIn(users, r, "qq:", r.get("openId")));
        s.on("/goway/uc/app/user/login/loginByYM", r -> signIn(users, r, "ym:", r.get("token")));
        s.on("/goway/uc/app/user/bind/bindWechatByCode", r -> {
            if (r.get("code").isEmpty()) {
                return new StubServer.Fail(1, "缺少授权码");
            }
            if (!users.bind(r, "wx:" + r.get("code"))) {
                return new StubServer.Fail(2, "该微信已绑定其他账号");
            }
            r.user().wxName = "微信用户" + r.get("code").substring(0, Math.min(4, r.get("code").length()));
            return signedIn(r.user());
        });
        s.on("/goway/uc/app/user/login/logout", r -> signedIn(users.logout(r)));
        s.on("/goway/uc/app/user/bind/checkBind", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("is_bind", r.user().isBind);
            return m;
        });
        s.on("/goway/uc/app/user/updateSex", r -> {
            int sex = Users.sexOf(r.get("updateSex"));
            if (sex == 0 && !"unknown".equals(r.get("updateSex"))) {
                return new StubServer.Fail(1, "性别取值不正确");
            }
            r.user().sex = sex;
            return signedIn(r.user());
        });
        s.on("/goway/open/app/user/getAuthCode", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("authCode", Integer.toHexString(RANDOM.nextInt()) + Integer.toHexString((r.user().userId + r.get("openAppId")).hashCode()));
            m.put("openAppId", r.get("openAppId"));
            return m;
        });

        // ---------------------------------------------------------------- VIP, coins, records
        s.on("/assemble/app/read/getVipInfo", r -> vipInfo(r.user()));
        s.on("/goway/act/app/coinVip/exchange", r -> {
            Users.User u = r.user();
            JsonObject cfg = lib.root.getAsJsonObject("readCfg").getAsJsonObject("coinVipCfg");
            boolean first = r.num("isFirst", 0) == 1 && !u.hadVip;
            int days = cfg.get(first ? "firstDay" : "normalDay").getAsInt();
            int amount = cfg.get(first ? "firstAmount" : "normalAmount").getAsInt();
            synchronized (u) {
                if (u.coins < amount) {
                    return new StubServer.Fail(1, "金币不足");
                }
                u.coins -= amount;
                long from = u.isVip() ? u.vipEnd.getTime() : System.currentTimeMillis();
                u.vipEnd = new Date(from + days * 24L * 3600 * 1000);
                u.hadVip = true;
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("id", u.vipRecords.size() + 1);
                record.put("days", days);
                record.put("coins", amount);
                record.put("time", Users.now());
                u.vipRecords.add(record);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("vipEndTime", date(u.vipEnd));
            return m;
        });
        s.on("/goway/ads/app/vip/getUserRcdList", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> rec : r.user().vipRecords) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", rec.get("id"));
                m.put("sendTypeDesc", "金币兑换" + rec.get("days") + "天会员");
                m.put("insdt", rec.get("time"));
                m.put("payTypeDesc", "金币");
                m.put("payAmountDesc", rec.get("coins") + "金币");
                list.add(m);
            }
            return page(list, r);
        });
        // Recharges go through the billing stand-in, which never takes money: the list stays empty.
        s.on("/goway/uc/app/account/getYBRechargeList", r -> page(new ArrayList<>(), r));
        s.on("/assemble/app/asset/getBookList", r -> {
            Map<Integer, Map<String, Object>> byBook = new LinkedHashMap<>();
            for (Map<String, Object> buy : r.user().buys) {
                int bookId = (Integer) buy.get("bookId");
                JsonObject b = lib.book(bookId);
                Map<String, Object> m = byBook.computeIfAbsent(bookId, k -> new LinkedHashMap<>());
                m.put("id", bookId);
                m.put("bookId", bookId);
                m.put("bookName", Library.str(b, "bookName"));
                m.put("bookPic", r.abs(Library.str(b, "bookPic")));
                m.put("totalCost", (m.containsKey("totalCost") ? (Integer) m.get("totalCost") : 0) + (Integer) buy.get("price"));
                m.put("isSent", 0);
                m.put("isDel", 0);
                m.put("updateTime", buy.get("time"));
            }
            return page(new ArrayList<>(byBook.values()), r);
        });
        s.on("/assemble/app/asset/getBookDetailList", r -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> buy : r.user().buys) {
                if ((Integer) buy.get("bookId") == r.num("bookId", 0)) {
                    JsonObject b = lib.book((Integer) buy.get("bookId"));
                    int chapterId = (Integer) buy.get("chapterId");
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", list.size() + 1);
                    m.put("chapterId", chapterId);
                    m.put("name", Library.str(Library.chapter(b, chapterId - Library.id(b)), "title"));
                    m.put("createTime", buy.get("time"));
                    m.put("payTypeDesc", buy.get("price") + "阅币");
                    list.add(m);
                }
            }
            return page(list, r);
        });
        // The billing stand-in: no order is ever paid.
        s.on("/api/recharge/checking", r -> new StubServer.Fail(1, "订单未支付"));
        s.on("/asset/updateAuto", r -> {
            r.user().autoBuy.put(r.num("bookId", 0), r.num("autoBuy", 0));
            return null;
        });

        // ---------------------------------------------------------------- user centre
        s.on("/assemble/app/ucenter/home", r -> {
            Users.User u = r.user();
            Map<String, Object> user = new LinkedHashMap<>(u.saveInfo());
            user.put("id", Integer.parseInt(u.userId));
            user.put("deviceId", u.deviceId);
            user.put("nickName", u.phone.isEmpty() ? (u.wxName.isEmpty() ? "读者" + u.userId : u.wxName)
                    : u.phone.substring(0, 3) + "****" + u.phone.substring(7));
            user.put("wechatNickName", u.wxName);
            user.put("image", "");
            user.put("createTime", u.createTime);
            user.put("updateTime", Users.now());
            Map<String, Object> acct = new LinkedHashMap<>();
            acct.put("coins", u.coins);
            acct.put("amount", u.cashAmount);
            user.put("acctInfo", acct);
            Map<String, Object> uc = new LinkedHashMap<>();
            uc.put("User", user);
            uc.put("dailyReadage", 0);
            uc.put("dailyMsg", "");
            uc.put("totalMsg", "");
            Map<String, Object> ads = new LinkedHashMap<>();
            ads.put("allVipEndTime", date(u.vipEnd));
            ads.put("readVipEndTime", date(u.vipEnd));
            ads.put("readVipStatus", u.isVip() ? 2 : 0);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("uc", uc);
            m.put("ads", ads);
            // The profile's recommended section: the data's matrix with its first page of items.
            JsonObject matrix = copy(lib.root.getAsJsonObject("matrix"));
            matrix.add("list", StubServer.GSON.toJsonTree(AdRoutes.matrixItems(lib, r, 1, 4, matrix.get("id").getAsInt())));
            Map<String, Object> retent = new LinkedHashMap<>();
            retent.put("matrix", matrix);
            m.put("retent", retent);
            JsonObject urls = copy(lib.root.getAsJsonObject("urls"));
            for (String key : urls.keySet()) {
                urls.addProperty(key, r.abs(urls.get(key).getAsString()));
            }
            m.put("urls", urls);
            return m;
        });

        // ---------------------------------------------------------------- web pages
        // The app's H5 links open the one page of data/h5: the user centre's urls and the data's vipUrl and
        // rechargeUrl, and the pages the code names (agreements, welfare, VIP, cash-out, raffle records, a
        // book's end page, the user centre's login and bind pages).
        StubServer.Handler page = r -> new StubServer.Raw("text/html; charset=utf-8", Library.file("h5/page.html"));
        for (String path : new String[]{"/h5/", "/appProtocol.html", "/benefit", "/privilegeVIP", "/recharge", "/cash",
                "/newRaffleRecord", "/endpage"}) {
            s.on(path, page);
        }

        // ---------------------------------------------------------------- app
        s.on("/assemble/app/basic/getAppInfo", r -> {
            JsonObject info = copy(lib.root.getAsJsonObject("appInfo"));
            info.addProperty("voicePkgDlUrl", r.abs(Library.str(info, "voicePkgDlUrl")));
            return info;
        });
        s.on("/goway/goinfra/app/pkg/checkAppUpdate", r -> copy(s.appUpdate));
        s.on("/goway/tui/app/user/register", r -> null);
        s.on("/noway/app/ip", r -> new StubServer.Raw("text/plain; charset=utf-8", r.remoteIp.getBytes(StandardCharsets.UTF_8)));
        s.on("/api/index", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("ip", r.remoteIp);
            return new StubServer.Raw("application/json; charset=utf-8", StubServer.GSON.toJson(m).getBytes(StandardCharsets.UTF_8));
        });

        // ---------------------------------------------------------------- cloud bookshelf
        s.on("/goway/uland/app/cloudyShelf/save", r -> {
            int bookId = r.num("bookId", 0);
            if (lib.book(bookId) == null) {
                return new StubServer.Fail(1, "书籍不存在");
            }
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("bookId", bookId);
            entry.put("chapterId", r.num("chapterId", bookId + 1));
            entry.put("offset", r.num("offset", 0));
            entry.put("source", r.get("source"));
            entry.put("updateTime", r.get("updateTime").isEmpty() ? Users.now() : r.get("updateTime"));
            Users.User u = r.user();
            synchronized (u) {
                u.cloud.remove(bookId);
                u.cloud.put(bookId, entry);
            }
            return null;
        });
        s.on("/goway/uland/app/cloudyShelf/get", r -> r.user().cloud.get(r.num("bookId", 0)));
        s.on("/goway/uland/app/cloudyShelf/query", r -> cloudShelf(lib, r, true));
        s.on("/goway/uland/app/cloudyShelf/pull", r -> cloudShelf(lib, r, false));
        s.on("/goway/uland/app/cloudyShelf/delete", r -> {
            Users.User u = r.user();
            synchronized (u) {
                for (int id : Library.ids(r.get("bookIds"))) {
                    u.cloud.remove(id);
                }
            }
            return null;
        });

        // ---------------------------------------------------------------- reading settings and tasks
        StubServer.Handler readCfg = r -> {
            JsonObject cfg = copy(lib.root.getAsJsonObject("readCfg"));
            Users.User u = r.user();
            cfg.add("vipInfo", StubServer.GSON.toJsonTree(vipInfo(u)));
            cfg.addProperty("isAutoBuy", u.autoBuy.getOrDefault(r.num("bookId", 0), 0));
            return cfg;
        };
        s.on("/assemble/app/read/getInitCfg", readCfg);
        s.on("/goway/act/app/assemble/getReadCfg", readCfg);
        s.on("/goway/act/app/task/addTimerRcd", r -> addCoins(r.user(), r.num("coins", 0)));
        // The full-screen ad's reward: data is the coins it gave.
        s.on("/goway/act/app/task/updateFullScreenStatus", r -> {
            int coins = lib.root.getAsJsonObject("readCfg").get("fullScreenMaxCoins").getAsInt();
            addCoins(r.user(), coins);
            return coins;
        });
        s.on("/goway/act/app/task/finishEasyGrowAd", r ->
                addCoins(r.user(), lib.root.getAsJsonObject("readCfg").getAsJsonObject("wblAdCfg").get("maxCoins").getAsInt()));
        for (String task : new String[]{"firstLogin", "TaskCheckCB", "readAgeReqReward", "newBookUpload", "newBookReward",
                "getReadTask", "getReadAgeTask"}) {
            s.on("/goway/act/app/task/" + task, r -> addCoins(r.user(), 0));
        }

        // ---------------------------------------------------------------- cash raffle
        s.on("/goway/act/app/cashRaffle/getConfInfo", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("prizeList", lib.root.getAsJsonArray("rafflePrizes"));
            return m;
        });
        s.on("/goway/act/app/cashRaffle/draw", r -> {
            com.google.gson.JsonArray prizes = lib.root.getAsJsonArray("rafflePrizes");
            JsonObject prize = prizes.get(RANDOM.nextInt(prizes.size())).getAsJsonObject();
            Users.User u = r.user();
            synchronized (u) {
                u.cashAmount += prize.get("cash").getAsInt();
            }
            Map<String, Object> state = new LinkedHashMap<>();
            state.put("cashAmount", u.cashAmount);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("prize", prize);
            m.put("userState", state);
            return m;
        });
    }

    private static Object signIn(Users users, Req r, String kind, String account) {
        if (account.isEmpty()) {
            return new StubServer.Fail(1, "登录凭证为空");
        }
        return signedIn(users.signIn(r, kind + account));
    }

    private static Map<String, Object> addCoins(Users.User u, int coins) {
        synchronized (u) {
            u.coins += Math.max(0, coins);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("coins", u.coins);
        return m;
    }

    /**
     * PageResult {list, count} of the request's page (psize 20 by default).
     */
    private static Map<String, Object> page(List<Object> all, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", all.size());
        m.put("list", Library.page(all, r.num("page", 1), r.num("psize", 20)));
        return m;
    }

    /**
     * QueryCloudyShelfBean of the user, newest first: one page, or all (pull).
     */
    private static Map<String, Object> cloudShelf(Library lib, Req r, boolean paged) {
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> entries;
        Users.User u = r.user();
        synchronized (u) {
            entries = new ArrayList<>(u.cloud.values());
        }
        java.util.Collections.reverse(entries);
        for (Map<String, Object> entry : entries) {
            JsonObject b = lib.book((Integer) entry.get("bookId"));
            Map<String, Object> item = lib.card(b, r);
            item.putAll(entry);
            list.add(item);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", list.size());
        m.put("list", paged ? Library.page(list, r.num("page", 1), r.num("psize", 10)) : list);
        return m;
    }
}
