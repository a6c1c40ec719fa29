/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Chapters: the chapter list, one chapter's text (or its paywall), the zip batch of chapters for
 * whole-book downloads, the audio of a chapter for listening, and the files the server hands out
 * (covers, the audio file, the offline voice package).
 */
final class ChapterRoutes {

    /**
     * At most this many chapters go into one batch archive.
     */
    private static final int BATCH = 20;

    private ChapterRoutes() {
    }

    static void register(StubServer s) {
        Library lib = s.library;
        s.users.newUserCoins = lib.root.get("newUserCoins").getAsInt();

        s.on("/userCenter/downloadChapterList", r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            if (b == null) {
                return new StubServer.Fail(1, "书籍不存在");
            }
            List<Object> list = new ArrayList<>();
            for (int n = 1; n <= Library.chapterCount(b); n++) {
                JsonObject c = Library.chapter(b, n);
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("chapterID", Library.id(b) + n);
                info.put("chapterName", Library.str(c, "title"));
                // The book's chapter count: the reader's progress bar reads it from each entry.
                info.put("chapterCount", Library.chapterCount(b));
                info.put("isVip", Library.paid(c) ? 1 : 0);
                list.add(info);
            }
            return list;
        });
        s.on("/userCenter/v310/downloadChapter", r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            int chapterId = r.num("chapterId", 0);
            if (b == null || Library.chapter(b, chapterId - Library.id(b)) == null) {
                return new StubServer.Fail(1, "章节不存在");
            }
            Users.User user = r.user();
            if (!open(user, b, chapterId, r.num("autoBuy", 0) == 1)) {
                return payInfo(user, b, chapterId, r);
            }
            return content(b, chapterId);
        });
        StubServer.Handler batch = r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            if (b == null) {
                return new StubServer.Fail(1, "书籍不存在");
            }
            Users.User user = r.user();
            Map<String, byte[]> entries = new LinkedHashMap<>();
            int from = Math.max(r.num("chapterId", 0), Library.id(b) + 1);
            for (int id = from; id <= Library.id(b) + Library.chapterCount(b) && entries.size() < BATCH; id++) {
                if (!open(user, b, id, false)) {
                    break;
                }
                entries.put(id + ".json", Library.asciiJson(StubServer.GSON.toJson(content(b, id))).getBytes(StandardCharsets.US_ASCII));
            }
            return new StubServer.Raw("application/zip", Library.zip(entries));
        };
        s.on("/userCenter/v342/batchDLChapter", batch);
        s.on("/userCenter/batchDLChapter", batch);
        // The audio of a chapter for net listening: the data's audio file, with the chapter's
        // paragraphs spread over its length (start/end in ms ↔ character offsets in the text).
        s.on("/userCenter/chapterAudio", r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            int chapterId = r.num("chapterId", 0);
            JsonObject c = b == null ? null : Library.chapter(b, chapterId - Library.id(b));
            if (c == null) {
                return new StubServer.Fail(1, "章节不存在");
            }
            if (!open(r.user(), b, chapterId, false)) {
                return new StubServer.Fail(2, "章节未解锁");
            }
            String audio = Library.str(lib.root, "audio");
            byte[] wav = Library.file(audio);
            // A PCM WAV: byte rate at offset 28, data after the 44-byte header.
            int byteRate = (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16 | (wav[31] & 0xff) << 24;
            long duration = (wav.length - 44) * 1000L / byteRate;
            String text = Library.text(c);
            List<Object> segments = new ArrayList<>();
            int offset = 0;
            for (String p : Library.paragraphs(c)) {
                Map<String, Object> seg = new LinkedHashMap<>();
                seg.put("start_time", duration * offset / text.length());
                seg.put("end_time", duration * (offset + p.length()) / text.length());
                seg.put("start_coord", offset);
                seg.put("end_coord", offset + p.length());
                segments.add(seg);
                offset += p.length() + 1;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("bookId", Library.id(b));
            m.put("chapterId", chapterId);
            m.put("audioSex", r.num("audioSex", 0));
            m.put("audioUrl", r.abs(audio));
            m.put("duration", duration);
            m.put("list", segments);
            return m;
        });

        s.on("/covers/", r -> new StubServer.Raw("image/png", Library.file(r.path.substring(1))));
        s.on("/audio/", r -> new StubServer.Raw("audio/wav", Library.file(r.path.substring(1))));
        // The offline TTS voice package (TtsEngine's and DownloadTtsService's URLs): a zip of the
        // model files the data names.
        StubServer.Handler voice = r -> {
            Map<String, byte[]> entries = new LinkedHashMap<>();
            for (JsonElement name : lib.root.getAsJsonArray("voicePackage")) {
                entries.put("baidu/" + name.getAsString(), ("stand-in voice model " + name.getAsString()).getBytes(StandardCharsets.UTF_8));
            }
            return new StubServer.Raw("application/zip", Library.zip(entries));
        };
        s.on("/static/app/baidu.tar.gz", voice);
        s.on("/apks/baidu/OfflineTTSDatFiles.tar.gz", voice);
    }

    /**
     * Whether the user may read the chapter: free, VIP, bought before, or bought now from the
     * coins when buy is set and they suffice.
     */
    static boolean open(Users.User user, JsonObject b, int chapterId, boolean buy) {
        if (!Library.paid(Library.chapter(b, chapterId - Library.id(b))) || user.isVip()) {
            return true;
        }
        synchronized (user) {
            if (user.unlocked.contains(chapterId)) {
                return true;
            }
            int price = b.get("price").getAsInt();
            if (!buy || user.coins < price) {
                return false;
            }
            user.coins -= price;
            user.unlocked.add(chapterId);
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("bookId", Library.id(b));
            record.put("chapterId", chapterId);
            record.put("price", price);
            record.put("time", Users.now());
            user.buys.add(record);
            return true;
        }
    }

    /**
     * ChapterContent; previous / next are "firstpage" / "lastpage" at the ends.
     */
    static Map<String, Object> content(JsonObject b, int chapterId) {
        int n = chapterId - Library.id(b);
        JsonObject c = Library.chapter(b, n);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("chapterId", chapterId);
        m.put("title", Library.str(c, "title"));
        m.put("content", Library.text(c));
        m.put("isLocked", 0);
        m.put("isVip", Library.paid(c) ? 1 : 0);
        m.put("previousChapterId", n == 1 ? "firstpage" : String.valueOf(chapterId - 1));
        m.put("nextChapterId", n == Library.chapterCount(b) ? "lastpage" : String.valueOf(chapterId + 1));
        return m;
    }

    /**
     * The paywall of a locked chapter (DLChapterPayInfo, isLocked 1): its first paragraph, the
     * price and the user's balance.
     */
    private static Map<String, Object> payInfo(Users.User user, JsonObject b, int chapterId, Req r) {
        Map<String, Object> m = content(b, chapterId);
        JsonObject c = Library.chapter(b, chapterId - Library.id(b));
        m.put("content", Library.paragraphs(c).get(0));
        m.put("isLocked", 1);
        m.put("price", b.get("price").getAsInt());
        m.put("balance", user.coins);
        m.put("preChapterId", m.get("previousChapterId"));
        m.put("isVipFree", 0);
        m.put("isOpenVideo", 1);
        m.put("isSuperUnlock", 0);
        // Rewarded videos a day may unlock chapters; the ones watched today are used.
        JsonObject unlock = r.server.library.root.getAsJsonObject("chapterUnlock");
        m.put("unlockPer", unlock.get("chaptersPerVideo").getAsInt());
        m.put("unlockTotal", unlock.get("videoTimes").getAsInt());
        synchronized (user) {
            m.put("unlockUsed", user.videoUnlocks.getOrDefault(Users.now().substring(0, 10), 0));
        }
        m.put("rechargeUrl", Library.str(r.server.library.root, "rechargeUrl") + "?bookId=" + Library.id(b) + "&chapterId=" + chapterId);
        m.put("vipUrl", Library.str(r.server.library.root, "vipUrl") + "?bookId=" + Library.id(b));
        return m;
    }
}
