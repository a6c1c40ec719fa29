/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The users of the stand-in server, kept in memory while it runs: who they are, their sex, coins,
 * VIP time, bought chapters, auto-buy choices, cloud bookshelf (with the reading progress of each
 * book) and their purchase records.
 */
final class Users {

    static final String DATE = "yyyy-MM-dd HH:mm:ss";

    static final class User {
        final String userId;
        String token;
        String deviceId;
        String phone = "";
        String wxName = "";
        /**
         * 0 unknown, 1 girl, 2 boy (as UserSaveInfo.transferSex maps them).
         */
        int sex;
        int isBind;
        int coins;
        long cashAmount;
        Date vipEnd;
        boolean hadVip;
        final String createTime = now();
        final Set<Integer> unlocked = new LinkedHashSet<>();
        /**
         * Chapters unlocked by rewarded videos, per day (yyyy-MM-dd).
         */
        final Map<String, Integer> videoUnlocks = new HashMap<>();
        final Map<Integer, Integer> autoBuy = new HashMap<>();
        /**
         * bookId → {bookId, chapterId, offset, source, updateTime}, newest last.
         */
        final LinkedHashMap<Integer, Map<String, Object>> cloud = new LinkedHashMap<>();
        /**
         * Chapter purchases: {bookId, chapterId, price, time}.
         */
        final java.util.List<Map<String, Object>> buys = new java.util.ArrayList<>();
        /**
         * VIP exchanges: {id, days, coins, time}.
         */
        final java.util.List<Map<String, Object>> vipRecords = new java.util.ArrayList<>();

        User(String userId) {
            this.userId = userId;
            this.token = UUID.randomUUID().toString().replace("-", "");
        }

        boolean isVip() {
            return vipEnd != null && vipEnd.after(new Date());
        }

        String sexName() {
            return sex == 1 ? "girl" : sex == 2 ? "boy" : "unknown";
        }

        /**
         * UserSaveInfo as the app stores it.
         */
        Map<String, Object> saveInfo() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", userId);
            m.put("token", token);
            m.put("isBind", isBind);
            m.put("sex", sex);
            m.put("status", 1);
            m.put("phone", phone);
            m.put("wxName", wxName);
            return m;
        }
    }

    private final AtomicInteger nextId = new AtomicInteger(100001);
    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> byDevice = new HashMap<>();
    /**
     * Sign-in identities: "phone:…", "wx:…", "qq:…", "ym:…".
     */
    private final Map<String, User> byAccount = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Random random = new Random();
    int newUserCoins;

    /**
     * Forgets every user, sign-in and sent code (a fresh server for the next run of the app).
     */
    synchronized void clear() {
        byId.clear();
        byDevice.clear();
        byAccount.clear();
        phoneCodes.clear();
    }

    synchronized void setCoins(int coins) {
        for (User user : byId.values()) {
            synchronized (user) {
                user.coins = coins;
            }
        }
    }

    static String now() {
        return new SimpleDateFormat(DATE).format(new Date());
    }

    static int sexOf(String name) {
        return "girl".equals(name) ? 1 : "boy".equals(name) ? 2 : 0;
    }

    private User create(String deviceId) {
        User user = new User(String.valueOf(nextId.getAndIncrement()));
        user.deviceId = deviceId;
        user.coins = newUserCoins;
        byId.put(user.userId, user);
        byDevice.put(deviceId, user);
        return user;
    }

    private String device(Req r) {
        String deviceId = r.ident.get("deviceId");
        return deviceId == null || deviceId.isEmpty() ? "ip:" + r.remoteIp : deviceId;
    }

    /**
     * The user the request names in _p, else the device's user, else a new guest for the device.
     */
    synchronized User current(Req r) {
        User user = byId.get(r.ident.get("userId"));
        if (user == null) {
            user = byDevice.get(device(r));
        }
        if (user == null) {
            user = create(device(r));
            user.sex = sexOf(r.ident.get("sex"));
        }
        return user;
    }

    /**
     * The auto-login: the same user again, with a fresh token.
     */
    synchronized User login(Req r) {
        User user = current(r);
        user.token = UUID.randomUUID().toString().replace("-", "");
        byDevice.put(device(r), user);
        return user;
    }

    /**
     * After a logout the device gets a new guest.
     */
    synchronized User logout(Req r) {
        return create(device(r));
    }

    /**
     * Signs in with an outside account: its user if there is one, else the current user takes the
     * account (bound from then on).
     */
    synchronized User signIn(Req r, String account) {
        User user = byAccount.get(account);
        if (user == null) {
            user = current(r);
            byAccount.put(account, user);
        }
        user.isBind = 1;
        user.token = UUID.randomUUID().toString().replace("-", "");
        byDevice.put(device(r), user);
        return user;
    }

    /**
     * Binds an outside account to the current user; false when another user has it.
     */
    synchronized boolean bind(Req r, String account) {
        User user = current(r);
        User owner = byAccount.get(account);
        if (owner != null && owner != user) {
            return false;
        }
        byAccount.put(account, user);
        user.isBind = 1;
        return true;
    }

    synchronized String sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        System.out.println("stand-in SMS to " + phone + ": " + code);
        return code;
    }

    synchronized boolean checkCode(String phone, String code) {
        return code != null && !code.isEmpty() && code.equals(phoneCodes.get(phone));
    }

    synchronized String phoneCode(String phone) {
        return phoneCodes.get(phone);
    }
}
