package com.evveza.adreader.storage;

import android.content.Context;

import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.model.BookMarkItem;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.FileUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.List;

/**
 * A book's files in the app's own storage: books/<bookId>/<chapterId>.json holds one downloaded
 * chapter (ChapterContent as JSON), books/<bookId>/bookmarks.json the book's bookmarks. Other
 * files (APKs, TTS models) live under the external files dir by their relative path.
 */
public class BookMarkStorage {

    private BookMarkStorage() {
    }

    private static File bookDir(Context context, int bookId) {
        return new File(context.getFilesDir(), "books/" + bookId);
    }

    private static File chapterFile(Context context, int bookId, int chapterId) {
        return new File(bookDir(context, bookId), chapterId + ".json");
    }

    private static void writeText(File file, String text) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileUtils.writeFileString(file, text);
    }

    /**
     * True when the chapter has not been downloaded yet.
     */
    public static boolean isChapterMissing(Context context, int bookId, int chapterId) {
        return !chapterFile(context, bookId, chapterId).exists();
    }

    /**
     * Same test as isChapterMissing (the reader's callers negate it to tell a local chapter).
     */
    public static boolean isChapterCached(Context context, int bookId, int chapterId) {
        return isChapterMissing(context, bookId, chapterId);
    }

    /**
     * Same test as isChapterMissing.
     */
    public static boolean needDownloadChapter(Context context, int bookId, int chapterId) {
        return isChapterMissing(context, bookId, chapterId);
    }

    /**
     * The downloaded chapter, or null when it is not on the device.
     */
    public static ChapterContent getChapterContent(Context context, int bookId, int chapterId) {
        return AppHelper.fromJson2(FileUtils.readFileToString(chapterFile(context, bookId, chapterId)), ChapterContent.class);
    }

    public static void saveChapterContent(Context context, int bookId, int chapterId, ChapterContent content) {
        if (content == null) {
            return;
        }
        writeText(chapterFile(context, bookId, chapterId), AppHelper.toJson(content));
    }

    /**
     * The book's bookmarks, or null when it has none stored.
     */
    public static List<BookMarkItem> getBookMarks(Context context, int bookId) {
        return AppHelper.fromJsonType(FileUtils.readFileToString(new File(bookDir(context, bookId), "bookmarks.json")),
                new TypeToken<List<BookMarkItem>>() {
                }.getType());
    }

    public static void saveBookMarks(Context context, int bookId, List<BookMarkItem> bookMarks) {
        writeText(new File(bookDir(context, bookId), "bookmarks.json"), AppHelper.toJson(bookMarks));
    }

    public static void deleteBookMarks(Context context, int bookId) {
        new File(bookDir(context, bookId), "bookmarks.json").delete();
    }

    /**
     * A file under the external files dir by its relative path ("app/baidu/x.dat" is where
     * ZipUtils.unzipToExternal puts the TTS models); the internal files dir without external
     * storage.
     */
    public static File getAssetFile(Context context, String relativePath) {
        File root = context.getExternalFilesDir(null);
        return new File(root == null ? context.getFilesDir() : root, relativePath);
    }

    /**
     * As getAssetFile, with the file's folder made; null when it cannot be made.
     */
    public static File getFile(Context context, String relativePath) {
        File file = getAssetFile(context, relativePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        return file;
    }
}
