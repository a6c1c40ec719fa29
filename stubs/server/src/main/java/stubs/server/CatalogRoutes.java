/* Part of the stand-in for the app's own server, which can't be had (see StubServer). */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The book catalogue: store channels and blocks, classify, ranks, search, book detail, the
 * shelf's book lookups and the recommendations, all from the data's books by the request's
 * parameters.
 */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    static void register(StubServer s) {
        Library lib = s.library;

        // ---------------------------------------------------------------- store
        s.on("/goway/goread/app/bookStore/getMain", r -> channels(lib, r));
        s.on("/goway/goread/app/bookStore/getSingle", r -> {
            for (Map<String, Object> channel : channels(lib, r)) {
                if (channel.get("id").equals(r.num("chanId", -1))) {
                    return channel;
                }
            }
            return new StubServer.Fail(1, "频道不存在");
        });
        s.on("/goway/goread/app/bookStore/toggle", r -> storeBlocks(lib, r));
        s.on("/goway/goread/app/feed/getFeedModuleInfo", r -> {
            int page = Math.max(1, r.num("page", 1));
            List<JsonObject> books = lib.filter(r);
            List<JsonObject> pageBooks = Library.page(books, page, r.num("psize", 20));
            Map<String, Object> feed = map("id", r.num("feedModuleId", 0), "page", page + 1, "type", 2, "displayName", "");
            if (!pageBooks.isEmpty()) {
                List<Object> items = new ArrayList<>();
                for (JsonObject b : pageBooks) {
                    Map<String, Object> card = lib.card(b, r);
                    Map<String, Object> item = map("id", Library.id(b), "type", 2, "style", items.size() % 3 == 0 ? 1 : 2,
                            "displayName", card.get("bookName"), "bookId", Library.id(b), "bookName", card.get("bookName"),
                            "imageUrl", card.get("bookPic"), "jumpUrl", card.get("jumpUrl"), "alg", "", "recomType", 0,
                            "start", 0, "list", Arrays.asList(card));
                    items.add(item);
                }
                feed.put("list", items);
            }
            return feed;
        });
        s.on("/goway/goread/app/feed/click", r -> null);
        s.on("/goway/goread/app/section/book/list", r -> {
            JsonObject rank = lib.rank(r.num("sectionId", 0));
            List<JsonObject> books = rank == null ? lib.filter(r) : lib.rankBooks(rank, 0);
            List<Integer> first = new ArrayList<>(Library.ids(r.get("priorityBookIds")));
            books.sort((a, b) -> Boolean.compare(!first.contains(Library.id(a)), !first.contains(Library.id(b))));
            return lib.cards(Library.page(books, r.num("page", 1), 20), r);
        });
        s.on("/goway/goread/app/section/recommend/list", r -> {
            List<JsonObject> books = lib.others(new HashSet<>(), 0);
            int start = Math.max(0, r.num("start", 0)) % Math.max(1, books.size());
            List<JsonObject> turn = new ArrayList<>(books.subList(start, books.size()));
            turn.addAll(books.subList(0, start));
            List<JsonObject> shown = turn.subList(0, Math.min(3, turn.size()));
            return map("start", start + shown.size(), "recomType", r.num("recomType", 0), "alg", "",
                    "recommendList", lib.cards(shown, r));
        });
        s.on("/goway/goread/app/rank/getTreeWithBookByRankId", r -> {
            JsonObject rank = lib.rank(r.num("rankId", 0));
            return rank == null ? new StubServer.Fail(1, "榜单不存在")
                    : map("id", rank.get("id").getAsInt(), "name", Library.str(rank, "name"),
                    "list", lib.cards(lib.rankBooks(rank, 0), r));
        });

        // ---------------------------------------------------------------- classify
        s.on("/goway/goread/app/classify/index", r -> {
            List<Object> groups = new ArrayList<>();
            int chosen = r.num("classify", 0);
            for (JsonElement e : lib.root.getAsJsonArray("classifies")) {
                JsonObject c = e.getAsJsonObject();
                List<Object> seconds = new ArrayList<>();
                Set<String> tagWords = new java.util.LinkedHashSet<>();
                for (JsonElement sec : c.getAsJsonArray("seconds")) {
                    seconds.add(map("id", sec.getAsJsonObject().get("id").getAsInt(), "name", Library.str(sec.getAsJsonObject(), "name")));
                }
                for (JsonObject b : lib.books) {
                    if (b.get("classify").getAsInt() == c.get("id").getAsInt()) {
                        tagWords.addAll(Arrays.asList(Library.str(b, "tag").split(",")));
                    }
                }
                List<Object> tags = new ArrayList<>();
                for (String t : tagWords) {
                    tags.add(map("id", tags.size() + 1, "name", t));
                }
                groups.add(map("id", c.get("id").getAsInt(), "name", Library.str(c, "name"),
                        "choice", c.get("id").getAsInt() == chosen || (chosen == 0 && groups.isEmpty()) ? 1 : 0,
                        "items", map("classifyList", seconds, "roleList", new ArrayList<>(), "tagList", tags)));
            }
            return groups;
        });
        s.on("/goway/goread/app/classify/getCondition", r -> {
            JsonObject c = lib.classify(r.num("classify", 0));
            List<Object> seconds = new ArrayList<>();
            seconds.add(map("id", 0, "name", "全部", "value", ""));
            if (c != null) {
                for (JsonElement sec : c.getAsJsonArray("seconds")) {
                    int id = sec.getAsJsonObject().get("id").getAsInt();
                    seconds.add(map("id", id, "name", Library.str(sec.getAsJsonObject(), "name"), "value", String.valueOf(id)));
                }
            }
            return Arrays.asList(
                    map("key", "classifySecond", "choseKey", 0, "list", seconds),
                    map("key", "wordsRange", "choseKey", 0, "list", Arrays.asList(map("id", 0, "name", "不限", "value", ""),
                            map("id", 1, "name", "3千字以下", "value", "0-3000"), map("id", 2, "name", "3千字以上", "value", "3000-100000000"))),
                    map("key", "fullFlag", "choseKey", 0, "list", Arrays.asList(map("id", 0, "name", "全部", "value", "-1"),
                            map("id", 1, "name", "已完结", "value", "1"), map("id", 2, "name", "连载中", "value", "0"))),
                    map("key", "orderBy", "choseKey", 0, "list", Arrays.asList(map("id", 0, "name", "最热", "value", "readers"),
                            map("id", 1, "name", "字数", "value", "words"), map("id", 2, "name", "最新", "value", "updateTime"))));
        });
        s.on("/goway/goread/app/classify/search", r -> map("list", lib.cards(Library.page(lib.filter(r), r.num("page", 1), r.num("psize", 20)), r)));
        s.on("/goway/goread/app/classify/v352/search", r -> map("list", lib.cards(Library.page(lib.filter(r), r.num("page", 1), r.num("psize", 20)), r)));
        s.on("/goway/goread/app/classify/v352/index", r -> {
            List<Object> groups = new ArrayList<>();
            int chosen = r.num("classify", 0);
            for (JsonElement e : lib.root.getAsJsonArray("classifies")) {
                JsonObject c = e.getAsJsonObject();
                int cid = c.get("id").getAsInt();
                List<Object> secondList = new ArrayList<>();
                for (JsonElement sec : c.getAsJsonArray("seconds")) {
                    int sid = sec.getAsJsonObject().get("id").getAsInt();
                    List<JsonObject> books = new ArrayList<>();
                    for (JsonObject b : lib.books) {
                        if (b.get("classifySecond").getAsInt() == sid) {
                            books.add(b);
                        }
                    }
                    secondList.add(map("id", sid, "name", Library.str(sec.getAsJsonObject(), "name"), "parentId", cid,
                            "recommend", books.isEmpty() ? "" : Library.str(books.get(0), "bookName"),
                            "list", classifyFilters(sid, books), "bookList", lib.cards(books, r)));
                }
                groups.add(map("id", cid, "name", Library.str(c, "name"), "recommend", "", "parentId", 0,
                        "choice", cid == chosen || (chosen == 0 && groups.isEmpty()) ? 1 : 0,
                        "secondClassify", map("id", cid, "name", Library.str(c, "name"), "secondList", secondList),
                        "tagTypeList", new ArrayList<>()));
            }
            return groups;
        });
        s.on("/goway/goread/app/classify/getNavTab", r -> {
            JsonObject c = lib.classify(r.num("classify", 0));
            List<Object> tabs = new ArrayList<>();
            if (c != null) {
                for (JsonElement sec : c.getAsJsonArray("seconds")) {
                    JsonObject so = sec.getAsJsonObject();
                    tabs.add(map("name", Library.str(so, "name"), "filed", "classifySecond", "title", Library.str(so, "name"),
                            "isDefault", tabs.isEmpty() ? 1 : 0, "status", 1, "seq", tabs.size() + 1, "orderBy", "readers",
                            "list", Arrays.asList(map("type", 1, "name", Library.str(so, "name"), "id", so.get("id").getAsInt())),
                            "referId", so.get("id").getAsInt()));
                }
            }
            JsonObject rank = lib.rank(r.num("navTabId", 0));
            return map("id", r.num("navTabId", 0), "name", rank == null ? (c == null ? "" : Library.str(c, "name")) : Library.str(rank, "name"),
                    "tabList", tabs);
        });

        // ---------------------------------------------------------------- ranks
        s.on("/goway/goread/app/rank/index", r -> {
            int classify = r.num("classify", 0);
            int rankId = r.num("rankId", 0);
            List<Object> classifyList = new ArrayList<>();
            for (JsonElement e : lib.root.getAsJsonArray("classifies")) {
                JsonObject c = e.getAsJsonObject();
                int cid = c.get("id").getAsInt();
                classifyList.add(map("id", cid, "parentId", 0, "name", Library.str(c, "name"),
                        "choice", cid == classify || (classify <= 0 && classifyList.isEmpty()) ? 1 : 0, "recommend", ""));
            }
            if (classify <= 0) {
                classify = lib.root.getAsJsonArray("classifies").get(0).getAsJsonObject().get("id").getAsInt();
            }
            List<Object> nav = new ArrayList<>();
            JsonObject chosen = null;
            for (JsonElement e : lib.root.getAsJsonArray("ranks")) {
                JsonObject rank = e.getAsJsonObject();
                int id = rank.get("id").getAsInt();
                boolean choice = id == rankId || (rankId <= 0 && nav.isEmpty());
                if (choice) {
                    chosen = rank;
                }
                Map<String, Object> item = map("id", id, "name", Library.str(rank, "name"), "displayName", Library.str(rank, "name"),
                        "units", Library.str(rank, "units"), "unit", Library.str(rank, "units"), "templateId", 0,
                        "maxCount", lib.rankBooks(rank, classify).size(), "style", 1, "choice", choice ? 1 : 0, "parentId", 0,
                        "parentIdPath", "", "isLeaf", 1, "multiple", 0, "rankType", 1, "source", 1, "orderNo", id,
                        "imageUrl", "", "color", 0, "isMore", 1, "intro", "", "status", 1, "classify", classify, "isShowHead", 0);
                nav.add(map("id", id, "seq", id, "name", Library.str(rank, "name"), "type", 1,
                        "value", String.valueOf(classify * 100 + id), "hide", 0, "rankList", Arrays.asList(item)));
            }
            return map("topNavList", nav, "classifyList", classifyList,
                    "bookList", chosen == null ? new ArrayList<>() : lib.cards(lib.rankBooks(chosen, classify), r));
        });
        // rankId is the chosen rank; value is the top nav's, classify * 100 + rank id (as rank/index hands it out).
        s.on("/goway/goread/app/rank/searchBook", r -> {
            int value = r.num("value", 0);
            JsonObject rank = lib.rank(r.num("rankId", 0));
            if (rank == null) {
                return new ArrayList<>();
            }
            List<Object> list = new ArrayList<>();
            int page = Math.max(1, r.num("page", 1));
            List<JsonObject> books = Library.page(lib.rankBooks(rank, value / 100), page, 20);
            for (JsonObject b : books) {
                Map<String, Object> card = rankCard(lib, rank, b, r);
                // the place in the rank, from 0 (the list shows it plus one, a medal for the first three)
                card.put("sort", (page - 1) * 20 + list.size());
                card.put("iconId", list.size() < 3 ? list.size() + 1 : 0);
                card.put("isGoRead", 0);
                card.put("units", Library.str(rank, "units"));
                list.add(card);
            }
            return list;
        });
        s.on("/goway/goread/app/rank/bookList", r -> {
            JsonObject rank = lib.rank(r.num("rankId", 0));
            return rank == null ? new ArrayList<>() : lib.cards(Library.page(lib.rankBooks(rank, 0), r.num("page", 1), r.num("psize", 20)), r);
        });

        // ---------------------------------------------------------------- search
        s.on("/goway/goread/app/search/index", r -> {
            List<Map<String, Object>> hot = lib.cards(lib.others(new HashSet<>(), 0), r);
            for (Map<String, Object> card : hot) {
                card.put("sectionId", 0);
            }
            return map("hotKeywordList", lib.root.getAsJsonArray("hotKeywords"), "hotBookList", hot);
        });
        s.on("/goway/goread/app/search/getBookByAssociateWord", r -> {
            List<Object> list = new ArrayList<>();
            for (JsonObject b : lib.search(r.get("keyword"))) {
                list.add(map("id", Library.id(b), "bookPic", r.abs(Library.str(b, "bookPic")), "title", Library.str(b, "bookName"),
                        "subTitle", Library.str(b, "authorName"), "isVipFree", 0, "iconUrl", ""));
            }
            return list;
        });
        s.on("/goway/goread/app/search/getBookByKeyword", r -> {
            List<JsonObject> found = lib.search(r.get("keyword"));
            found.retainAll(lib.filter(r));
            Library.sort(found, r.get("orderBy"));
            Map<String, Object> result = map("count", found.size(),
                    "list", lib.cards(Library.page(found, r.num("page", 1), r.num("psize", 20)), r));
            Set<Integer> shown = new HashSet<>();
            for (JsonObject b : found) {
                shown.add(Library.id(b));
            }
            result.put("recommendList", r.num("withRecommend", 0) == 1 && found.isEmpty()
                    ? lib.cards(lib.others(shown, 0), r) : new ArrayList<>());
            return result;
        });
        s.on("/goway/goread/app/search/getCondition", r -> {
            List<Object> groups = new ArrayList<>();
            groups.add(map("id", 0, "name", "全部", "value", ""));
            for (JsonElement e : lib.root.getAsJsonArray("classifies")) {
                JsonObject c = e.getAsJsonObject();
                groups.add(map("id", c.get("id").getAsInt(), "name", Library.str(c, "name"), "value", c.get("id").getAsString()));
            }
            return map("sort", map("key", "orderBy", "maxCount", 1, "list", Arrays.asList(
                            map("id", 1, "name", "人气", "value", "readers"), map("id", 2, "name", "字数", "value", "words"),
                            map("id", 3, "name", "更新", "value", "updateTime"))),
                    "filter", Arrays.asList(
                            map("key", "classify", "title", "频道", "maxCount", 1, "list", groups),
                            map("key", "fullFlag", "title", "状态", "maxCount", 1, "list", Arrays.asList(
                                    map("id", 1, "name", "全部", "value", "-1"), map("id", 2, "name", "已完结", "value", "1"),
                                    map("id", 3, "name", "连载中", "value", "0")))));
        });

        // ---------------------------------------------------------------- book detail
        s.on("/goway/goread/app/book/detail", r -> {
            JsonObject b = lib.book(r.num(0, "bookId", "book_id"));
            if (b == null) {
                return new StubServer.Fail(1, "书籍不存在");
            }
            Map<String, Object> book = lib.card(b, r);
            JsonObject first = Library.chapter(b, 1);
            book.put("chapterInfo", map("chapterId", Library.id(b) + 1, "name", Library.str(first, "title"),
                    "content", Library.text(first)));
            book.put("recommendList", lib.cards(sameClassifyFirst(lib, b), r));
            Map<String, Object> rank = null;
            for (JsonElement e : lib.root.getAsJsonArray("ranks")) {
                List<JsonObject> ranked = lib.rankBooks(e.getAsJsonObject(), b.get("classify").getAsInt());
                int seq = ranked.indexOf(b) + 1;
                if (seq > 0 && rank == null) {
                    rank = map("classify", b.get("classify").getAsInt(), "classifySecondName", book.get("classifySecondName"),
                            "source", 1, "seq", seq, "iconUrl", "",
                            "rankDesc", book.get("classifyName") + Library.str(e.getAsJsonObject(), "name") + "第" + seq + "名",
                            "jumpUrl", "evveza://tabV3/rank");
                }
            }
            return map("book", book, "rank", rank, "jumpVipUrl", "", "score", Library.str(b, "score"), "style", 1);
        });
        s.on("/api/book/detailRecomList", r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            Set<Integer> exclude = Library.ids(r.get("ignoredIdList"));
            List<JsonObject> list = b == null ? lib.others(exclude, 0) : sameClassifyFirst(lib, b);
            list.removeIf(x -> exclude.contains(Library.id(x)));
            return lib.cards(list, r);
        });
        s.on("/goway/goread/app/shelf/reportFirstBookEvent", r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            JsonObject c = b == null ? null : lib.classify(b.get("classify").getAsInt());
            return map("sex", c == null ? "unknown" : Library.str(c, "sex"));
        });

        // ---------------------------------------------------------------- shelf books
        StubServer.Handler shelfBook = r -> {
            JsonObject b = lib.book(r.num("bookId", 0));
            if (b == null) {
                return new StubServer.Fail(1, "书籍不存在");
            }
            int chapterId = r.num("chapterId", 0);
            Map<String, Object> card = lib.card(b, r);
            card.put("curReadChapterId", String.valueOf(chapterId > Library.id(b) && chapterId <= Library.id(b)
                    + Library.chapterCount(b) ? chapterId : Library.id(b) + 1));
            return card;
        };
        s.on("/goway/goread/app/shelf/getBookDetail", shelfBook);
        s.on("/api/shelf/book/info", shelfBook);
        s.on("/goway/goread/app/shelf/getBookList", r -> {
            List<JsonObject> list = new ArrayList<>();
            JsonObject wanted = lib.book(r.num("bookId", 0));
            if (wanted != null) {
                list.add(wanted);
            }
            JsonObject group = lib.classifyOfSex(r.get("sex"));
            for (JsonObject b : lib.others(new HashSet<>(), 0)) {
                if (b != wanted && (group == null || b.get("classify").getAsInt() == group.get("id").getAsInt())) {
                    list.add(b);
                }
            }
            return builtIns(lib, list, wanted, r);
        });
        s.on("/goway/goread/app/shelf/pullBook", r -> {
            List<JsonObject> list = new ArrayList<>();
            for (int id : Library.ids(r.get("book_ids"))) {
                if (lib.book(id) != null) {
                    list.add(lib.book(id));
                }
            }
            JsonObject pushed = lib.book(s.pushedBook);
            s.pushedBook = 0;
            if (pushed != null && !list.contains(pushed)) {
                list.add(pushed);
            }
            return builtIns(lib, list, pushed, r);
        });
        s.on("/goway/goread/app/book/checkState", r -> {
            List<Object> states = new ArrayList<>();
            com.google.gson.JsonArray shelf = com.google.gson.JsonParser.parseString(r.get("data").isEmpty() ? "[]" : r.get("data")).getAsJsonArray();
            for (JsonElement e : shelf) {
                JsonObject item = e.getAsJsonObject();
                int id = item.get("bookId").getAsInt();
                JsonObject b = lib.book(id);
                int known = item.has("chapterCount") ? item.get("chapterCount").getAsInt() : 0;
                states.add(map("bookId", id, "updated", b != null && Library.chapterCount(b) > known ? 1 : 0,
                        "imgName", b == null ? "" : r.abs(Library.str(b, "bookPic")),
                        "fullFlag", b == null ? 0 : b.get("fullFlag").getAsInt(), "del", b == null ? 1 : 0));
            }
            return states;
        });
        s.on("/api/shelf/book/ids_push", r -> null);
        s.on("/goway/retent/app/shelf/getShelfRecommend", r -> {
            Set<Integer> onShelf = Library.ids(r.get("shelfBookIds"), r.get("exposeBookIds"));
            JsonObject reading = lib.book(r.num("readerBookId", 0));
            List<JsonObject> others = lib.others(onShelf, reading == null ? 0 : reading.get("classify").getAsInt());
            List<Object> banner = new ArrayList<>();
            List<Object> icons = new ArrayList<>();
            for (JsonObject b : others) {
                String detail = "/bookStore/bookDetail?book_id=" + Library.id(b);
                banner.add(map("bookId", Library.id(b), "title", Library.str(b, "bookName"),
                        "iconUrl", r.abs(Library.str(b, "bookPic")), "jumpUrl", detail));
                icons.add(map("bookId", Library.id(b), "iconUrl", r.abs(Library.str(b, "bookPic")), "jumpUrl", detail));
            }
            List<Map<String, Object>> add = lib.cards(others.subList(0, Math.min(1, others.size())), r);
            for (Map<String, Object> card : add) {
                card.put("recomId", card.get("id"));
            }
            return map("1", map("list", banner), "2", map("list", banner), "3", map("list", add),
                    "6", map("list", icons.subList(0, Math.min(1, icons.size()))));
        });

        // ---------------------------------------------------------------- recommendations
        s.on("/goway/retent/app/readRecom/getConf", r -> {
            Set<Integer> exclude = Library.ids(r.get("ignoreIds"), r.get("bookId"));
            JsonObject reading = lib.book(r.num("bookId", 0));
            List<JsonObject> books = lib.others(exclude, reading == null ? 0 : reading.get("classify").getAsInt());
            if (books.isEmpty()) {
                return null;
            }
            List<Map<String, Object>> items = lib.cards(books, r);
            for (Map<String, Object> item : items) {
                item.put("type", 1);
                item.put("isInShelf", false);
            }
            Map<String, Object> conf = map("style", 1, "showCount", 1, "isRow", 0, "startChapter", 2, "chapterStep", 2, "list", items);
            return map("id", r.num("siteId", 0), "type", 1, "cacheDay", 1, "manConf", conf, "recomConf", conf);
        });
        s.on("/goway/retent/app/chapter/getEndRecommend", r -> {
            Set<Integer> exclude = Library.ids(r.get("bookIdList"), r.get("bookId"));
            JsonObject reading = lib.book(r.num("bookId", 0));
            return map("startChapter", 1, "chapterStep", 1, "priorityType", 1,
                    "list", lib.cards(lib.others(exclude, reading == null ? 0 : reading.get("classify").getAsInt()), r));
        });
        StubServer.Handler newUserPop = r -> {
            Set<Integer> exclude = Library.ids(r.get("ignoreBookIdList"), r.get("shelfBookIds"), r.get("exposeBookIds"),
                    r.get("bookId"), r.get("readerBookId"));
            List<Map<String, Object>> items = lib.cards(lib.others(exclude, 0), r);
            for (Map<String, Object> item : items) {
                item.put("type", 1);
                item.put("style", 1);
                item.put("imageUrl", item.get("bookPic"));
            }
            return map("id", 1, "name", "新书推荐", "status", 1, "days", 0, "counts", 1, "startTime", "", "endTime", "",
                    "list", Arrays.asList(map("startMin", 0, "endMin", 24 * 60, "counts", 1, "list", items)));
        };
        s.on("/goway/goread/app/config/newbPop/getCfgInfo", newUserPop);
        s.on("/goway/goread/app/config/newPop/getRecommendList", newUserPop);
    }

    /**
     * The store's channels: one per classify group (blocks), then the data's feed channel.
     */
    private static List<Map<String, Object>> channels(Library lib, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        String sex = r.user().sexName();
        for (JsonElement e : lib.root.getAsJsonArray("classifies")) {
            JsonObject c = e.getAsJsonObject();
            list.add(map("id", c.get("id").getAsInt(), "name", Library.str(c, "name"),
                    "choice", Library.str(c, "sex").equals(sex) ? 1 : 0, "feedPage", 0));
        }
        JsonObject feed = lib.root.getAsJsonObject("feedChannel");
        list.add(map("id", feed.get("id").getAsInt(), "name", Library.str(feed, "name"), "choice", 0, "feedPage", 1));
        boolean chosen = false;
        for (Map<String, Object> channel : list) {
            chosen |= channel.get("choice").equals(1);
        }
        if (!chosen) {
            list.get(0).put("choice", 1);
        }
        return list;
    }

    /**
     * A channel's blocks: a banner of its books, then one block per rank (items are JSON text, as
     * BookStoreDataList carries them).
     */
    private static List<Object> storeBlocks(Library lib, Req r) {
        int chan = r.num("chanId", 0);
        List<Object> blocks = new ArrayList<>();
        List<Object> banner = new ArrayList<>();
        for (JsonObject b : lib.books) {
            if (b.get("classify").getAsInt() == chan) {
                banner.add(map("id", Library.id(b), "displayName", Library.str(b, "bookName"),
                        "imageUrl", r.abs(Library.str(b, "bookPic")),
                        "jumpUrl", "evveza://bookStore/bookRead?bookId=" + Library.id(b) + "&chapterId=" + (Library.id(b) + 1)));
            }
        }
        if (banner.isEmpty()) {
            return blocks;
        }
        blocks.add(map("id", chan * 100 + 1, "type", 1, "displayName", "", "subTitle", "", "items", StubServer.GSON.toJson(banner)));
        for (JsonElement e : lib.root.getAsJsonArray("ranks")) {
            JsonObject rank = e.getAsJsonObject();
            List<JsonObject> books = lib.rankBooks(rank, chan);
            if (books.isEmpty()) {
                continue;
            }
            int id = rank.get("id").getAsInt();
            Map<String, Object> item = map("id", id, "type", 1, "name", Library.str(rank, "name"),
                    "displayName", Library.str(rank, "name"), "subTitle", "", "imageUrl", "", "color", 0,
                    "unit", Library.str(rank, "units"), "source", "1", "isMore", 1, "isShowHead", 0, "isShowReaders", 1,
                    "isShowScore", 1, "list", rankCards(lib, rank, books, r));
            blocks.add(map("id", chan * 100 + 10 + id, "type", 3, "displayName", Library.str(rank, "name"), "subTitle", "",
                    "items", StubServer.GSON.toJson(Arrays.asList(item))));
        }
        return blocks;
    }

    /**
     * A book as a rank lists it: readerDesc is the rank's measure, which the app shows with the rank's
     * units after it (readers in 万 for a 人在读 rank, the score for a 分 rank).
     */
    private static Map<String, Object> rankCard(Library lib, JsonObject rank, JsonObject b, Req r) {
        Map<String, Object> card = lib.card(b, r);
        int readers = b.get("readers").getAsInt();
        card.put("readerDesc", Library.str(rank, "units").contains("分") ? Library.str(b, "score")
                : readers >= 10000 ? (readers / 10000) + "万" : String.valueOf(readers));
        return card;
    }

    private static List<Map<String, Object>> rankCards(Library lib, JsonObject rank, List<JsonObject> books, Req r) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (JsonObject b : books) {
            list.add(rankCard(lib, rank, b, r));
        }
        return list;
    }

    /**
     * A second classify's pages as ClassifyActivity shows them (by "filed"): "rank", its books by readers
     * with their tags to narrow them by (option 0 is all), and "isEnd", its finished books.
     */
    private static List<Object> classifyFilters(int secondId, List<JsonObject> books) {
        List<Object> tags = new ArrayList<>();
        tags.add(map("type", 1, "name", "全部", "id", 0));
        Set<String> words = new java.util.LinkedHashSet<>();
        for (JsonObject b : books) {
            words.addAll(Arrays.asList(Library.str(b, "tag").split(",")));
        }
        for (String word : words) {
            tags.add(map("type", 1, "name", word, "id", tags.size()));
        }
        return Arrays.asList(map("name", "热门", "filed", "rank", "title", "热门", "isDefault", 1, "status", 1, "seq", 1,
                        "orderBy", "readers", "list", tags, "referId", secondId),
                map("name", "完结", "filed", "isEnd", "title", "完结", "isDefault", 0, "status", 1, "seq", 2,
                        "orderBy", "readers", "list", new ArrayList<>(), "referId", secondId));
    }

    private static List<JsonObject> sameClassifyFirst(Library lib, JsonObject b) {
        Set<Integer> exclude = new HashSet<>();
        exclude.add(Library.id(b));
        return lib.others(exclude, b.get("classify").getAsInt());
    }

    /**
     * BuiltinBookInfo rows; the wanted book (a deep link's) opens at once.
     */
    private static List<Object> builtIns(Library lib, List<JsonObject> books, JsonObject wanted, Req r) {
        List<Object> list = new ArrayList<>();
        for (JsonObject b : books) {
            Map<String, Object> card = lib.card(b, r);
            card.put("id", list.size() + 1);
            card.put("builtInId", list.size() + 1);
            card.put("sectionId", 0);
            card.put("unit", "");
            card.put("bottomColour", 0);
            card.put("bottomText", "");
            card.put("dftOpen", b == wanted ? 1 : 0);
            card.put("curReadChapterId", String.valueOf(Library.id(b) + 1));
            list.add(card);
        }
        return list;
    }
}
