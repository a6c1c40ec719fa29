/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The data the stand-in server ships (stubserver/library.json and the files beside it on the
 * class path), with the book views the app's beans read. Chapter ids are bookId + n, n from 1.
 */
final class Library {

    final JsonObject root;
    final List<JsonObject> books = new ArrayList<>();

    private Library(JsonObject root) {
        this.root = root;
        for (JsonElement e : root.getAsJsonArray("books")) {
            books.add(e.getAsJsonObject());
        }
    }

    static Library load() throws IOException {
        try (InputStream in = resource("library.json")) {
            return new Library(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    static InputStream resource(String name) throws IOException {
        InputStream in = Library.class.getClassLoader().getResourceAsStream("stubserver/" + name);
        if (in == null) {
            throw new IOException("stubserver/" + name + " is not on the class path");
        }
        return in;
    }

    static byte[] file(String name) throws IOException {
        try (InputStream in = resource(name)) {
            return StubServer.readAll(in);
        }
    }

    // ------------------------------------------------------------------ books

    JsonObject book(int id) {
        for (JsonObject b : books) {
            if (id(b) == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * The book a chapter id belongs to.
     */
    JsonObject bookOfChapter(int chapterId) {
        for (JsonObject b : books) {
            int n = chapterId - id(b);
            if (n >= 1 && n <= chapterCount(b)) {
                return b;
            }
        }
        return null;
    }

    static int id(JsonObject b) {
        return b.get("id").getAsInt();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static int chapterCount(JsonObject b) {
        return b.getAsJsonArray("chapters").size();
    }

    /**
     * Chapter n (from 1), or null.
     */
    static JsonObject chapter(JsonObject b, int n) {
        JsonArray chapters = b.getAsJsonArray("chapters");
        return n >= 1 && n <= chapters.size() ? chapters.get(n - 1).getAsJsonObject() : null;
    }

    static boolean paid(JsonObject chapter) {
        return chapter.has("paid") && chapter.get("paid").getAsBoolean();
    }

    static List<String> paragraphs(JsonObject chapter) {
        List<String> list = new ArrayList<>();
        for (JsonElement p : chapter.getAsJsonArray("text")) {
            list.add(p.getAsString());
        }
        return list;
    }

    static String text(JsonObject chapter) {
        return String.join("\n", paragraphs(chapter));
    }

    static int words(JsonObject b) {
        int words = 0;
        for (JsonElement c : b.getAsJsonArray("chapters")) {
            words += text(c.getAsJsonObject()).length();
        }
        return words;
    }

    static boolean hasPaid(JsonObject b) {
        for (JsonElement c : b.getAsJsonArray("chapters")) {
            if (paid(c.getAsJsonObject())) {
                return true;
            }
        }
        return false;
    }

    JsonObject classify(int id) {
        for (JsonElement e : root.getAsJsonArray("classifies")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    String secondName(int secondId) {
        for (JsonElement c : root.getAsJsonArray("classifies")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("seconds")) {
                if (s.getAsJsonObject().get("id").getAsInt() == secondId) {
                    return str(s.getAsJsonObject(), "name");
                }
            }
        }
        return "";
    }

    /**
     * The classify group of a sex name ("boy"/"girl"), or null.
     */
    JsonObject classifyOfSex(String sex) {
        for (JsonElement e : root.getAsJsonArray("classifies")) {
            if (str(e.getAsJsonObject(), "sex").equals(sex)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject rank(int id) {
        for (JsonElement e : root.getAsJsonArray("ranks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The rank's books in its order, of one classify group (0 = all).
     */
    List<JsonObject> rankBooks(JsonObject rank, int classify) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement id : rank.getAsJsonArray("books")) {
            JsonObject b = book(id.getAsInt());
            if (b != null && (classify == 0 || b.get("classify").getAsInt() == classify)) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * One book as the app's book beans read it: every bean takes the fields it knows (Book,
     * BookStoreRankListBean, BuiltinBookInfo, BookItem, SearchResultData …), so the names of
     * each are here with values their types accept.
     */
    Map<String, Object> card(JsonObject b, Req r) {
        Map<String, Object> m = new LinkedHashMap<>();
        int id = id(b);
        int count = chapterCount(b);
        String name = str(b, "bookName");
        String author = str(b, "authorName");
        String cover = r.abs(str(b, "bookPic"));
        String intro = str(b, "intro");
        int words = words(b);
        String wordsDesc = words >= 10000 ? String.format("%.1f万字", words / 10000.0) : words + "字";
        int readers = b.get("readers").getAsInt();
        String readersDesc = readers >= 10000 ? (readers / 10000) + "万人在读" : readers + "人在读";
        int classify = b.get("classify").getAsInt();
        int second = b.get("classifySecond").getAsInt();
        JsonObject group = classify(classify);
        m.put("id", id);
        m.put("bookId", id);
        m.put("siteBookID", id);
        m.put("bookName", name);
        m.put("name", name);
        m.put("title", name);
        m.put("authorName", author);
        m.put("author", author);
        m.put("subTitle", author);
        m.put("bookPic", cover);
        m.put("bookCover", cover);
        m.put("imageUrl", cover);
        m.put("iconUrl", "");
        m.put("intro", intro);
        m.put("bookIntro", intro);
        m.put("description", intro);
        m.put("recommend", str(b, "recommend"));
        m.put("classify", classify);
        m.put("classifyName", group == null ? "" : str(group, "name"));
        m.put("classifySecond", second);
        m.put("classifySecondName", secondName(second));
        m.put("classifyTag", secondName(second));
        m.put("tag", str(b, "tag"));
        m.put("tags", str(b, "tag"));
        m.put("words", words);
        m.put("wordsDesc", wordsDesc);
        m.put("words_desc", wordsDesc);
        m.put("fullFlag", b.get("fullFlag").getAsInt());
        m.put("chapterCount", count);
        m.put("firstChapterId", String.valueOf(id + 1));
        m.put("latestChapterId", id + count);
        m.put("latestChapterName", str(chapter(b, count), "title"));
        m.put("readers", readers);
        m.put("readerDesc", readersDesc);
        m.put("readersDesc", readersDesc);
        m.put("score", str(b, "score"));
        m.put("scoreReaders", str(b, "score") + "分");
        m.put("copyrightName", str(b, "copyrightName"));
        m.put("source", "1");
        m.put("tips", "");
        m.put("isFee", hasPaid(b) ? 1 : 0);
        m.put("isVipFree", 0);
        m.put("unitCprice", b.has("price") ? b.get("price").getAsInt() : 0);
        m.put("status", 1);
        m.put("updateTime", str(b, "updateTime"));
        m.put("jumpUrl", "evveza://bookStore/bookRead?bookId=" + id + "&chapterId=" + (id + 1));
        return m;
    }

    List<Map<String, Object>> cards(List<JsonObject> list, Req r) {
        List<Map<String, Object>> cards = new ArrayList<>();
        for (JsonObject b : list) {
            cards.add(card(b, r));
        }
        return cards;
    }

    /**
     * The books the request's filters let through, in the request's order: classify (group id),
     * classifySecond / classifySecondList (second ids), tag / tagList (tag words), fullFlag (1
     * finished, 0 going on, else all), wordsRange ("min-max" characters), orderBy (words,
     * update, else readers).
     */
    List<JsonObject> filter(Req r) {
        int classify = r.num("classify", 0);
        Set<Integer> seconds = new HashSet<>();
        for (String s : (r.get("classifySecond") + "," + r.get("classifySecondList")).split(",")) {
            try {
                seconds.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
            }
        }
        seconds.remove(0);
        seconds.remove(-1);
        List<String> tags = new ArrayList<>();
        for (String t : (r.get("tag") + "," + r.get("tagList")).split(",")) {
            if (!t.trim().isEmpty() && !t.trim().equals("-1") && !t.trim().equals("0")) {
                tags.add(t.trim());
            }
        }
        int fullFlag = r.num("fullFlag", -1);
        long minWords = 0;
        long maxWords = Long.MAX_VALUE;
        String range = r.get("wordsRange");
        if (range.matches("\\d+-\\d+")) {
            minWords = Long.parseLong(range.substring(0, range.indexOf('-')));
            maxWords = Long.parseLong(range.substring(range.indexOf('-') + 1));
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books) {
            if (classify > 0 && b.get("classify").getAsInt() != classify) {
                continue;
            }
            if (!seconds.isEmpty() && !seconds.contains(b.get("classifySecond").getAsInt())) {
                continue;
            }
            if ((fullFlag == 0 || fullFlag == 1) && b.get("fullFlag").getAsInt() != fullFlag) {
                continue;
            }
            int words = words(b);
            if (words < minWords || words > maxWords) {
                continue;
            }
            boolean tagged = tags.isEmpty();
            for (String t : tags) {
                tagged |= str(b, "tag").contains(t) || secondName(b.get("classifySecond").getAsInt()).equals(t);
            }
            if (tagged) {
                list.add(b);
            }
        }
        sort(list, r.get("orderBy"));
        return list;
    }

    static void sort(List<JsonObject> list, String orderBy) {
        String key = orderBy.toLowerCase();
        if (key.contains("word") || key.equals("2")) {
            list.sort(Comparator.comparingInt(Library::words).reversed());
        } else if (key.contains("update") || key.contains("time") || key.equals("3")) {
            list.sort(Comparator.comparing((JsonObject b) -> str(b, "updateTime")).reversed());
        } else {
            list.sort(Comparator.comparingInt((JsonObject b) -> b.get("readers").getAsInt()).reversed());
        }
    }

    /**
     * The books whose title or author holds the keyword.
     */
    List<JsonObject> search(String keyword) {
        List<JsonObject> list = new ArrayList<>();
        String k = keyword.trim().toLowerCase();
        if (k.isEmpty()) {
            return list;
        }
        for (JsonObject b : books) {
            if (str(b, "bookName").toLowerCase().contains(k) || str(b, "authorName").toLowerCase().contains(k)) {
                list.add(b);
            }
        }
        return list;
    }

    /**
     * Page (from 1) of a list.
     */
    static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    /**
     * Books other than the given ids, the same group first, then by readers.
     */
    List<JsonObject> others(Set<Integer> exclude, int preferClassify) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject b : books) {
            if (!exclude.contains(id(b))) {
                list.add(b);
            }
        }
        sort(list, "");
        list.sort(Comparator.comparingInt((JsonObject b) -> b.get("classify").getAsInt() == preferClassify ? 0 : 1));
        return list;
    }

    /**
     * The ids in comma lists, in order ("id-source" entries count by their id).
     */
    static Set<Integer> ids(String... lists) {
        Set<Integer> ids = new java.util.LinkedHashSet<>();
        for (String list : lists) {
            for (String s : list.split("[,\\s]+")) {
                String id = s.contains("-") ? s.substring(0, s.indexOf('-')) : s;
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    // ------------------------------------------------------------------ archives

    /**
     * A zip of the given entries.
     */
    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /**
     * JSON with every character outside ASCII as a \\u escape, so a reader that decodes each read
     * chunk on its own (ZipUtils.unzipTextEntries) cannot split a character.
     */
    static String asciiJson(String json) {
        StringBuilder sb = new StringBuilder(json.length() * 2);
        for (char c : json.toCharArray()) {
            if (c < 128) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
