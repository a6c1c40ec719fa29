/*
 * Holds one chapter's text and its neighbour links for the paging reader, filled by load from
 * either a supplied pay-info object or the chapter content stored by BookMarkStorage. When no pay
 * info is given and the stored chapter is locked, load may cut the text to a preview and build its
 * own pay info for the super unlock. Neighbour ids are kept as strings, where "firstpage" and
 * "lastpage" mark the ends and the int getters turn them into 0. saveNextChapterId updates both
 * this object and the stored copy of the chapter.
 */
package com.evveza.adreader.view.ReadPage.paging;

import android.content.Context;
import android.text.TextUtils;

import com.evveza.adreader.reader.SuperUnlockManager;
import com.evveza.adreader.bean.chapter.DLChapterPayInfo;
import com.evveza.adreader.bean.pay.ChapterContent;
import com.evveza.adreader.bean.read.SuperUnlockCfg;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.storage.BookMarkStorage;

public class ChapterPage {

    private String content;
    private String title;
    private String prevChapterId;
    private String nextChapterId;
    private int bookId;
    private int chapterId;
    private boolean vip;
    private boolean unlockEnabled;
    private DLChapterPayInfo payInfo;


    private int pageIndex;

    /**
     * True for null or empty content; load returns its negation, so a chapter with no text reports
     * failure.
     */
    private boolean hasNoContent() {
        return content == null || TextUtils.isEmpty(content);
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    private String normalizeText(String src) {
        if (src == null)
            return "";
        String result = src.replaceAll("　+", " ");
        result = result.replaceAll(" +", " ");
        result = result.replaceAll("\r\n", "\n");
        result = result.replaceAll("\n+", "\n");
        result = result.replaceAll("\n ", "\n");
        // Trims at most one leading space, one leading newline and one trailing newline, in that
        // order.
        result = result.startsWith(" ") ? result.substring(1) : result;
        result = result.startsWith("\n") ? result.substring(1) : result;
        result = result.endsWith("\n") ? result.substring(0, result.length() - 1) : result;
        return result;
    }

    /**
     * Newlines are removed rather than replaced by a space, so a two-line title joins with no gap.
     */
    private String stripNewlines(String text) {
        if (text == null) return "";
        return text.replace("\r\n", "").replace("\n", "");
    }

    public String getCleanTitle() {
        if (TextUtils.isEmpty(title)) return "";
        return title.replaceAll(" +", " ");
    }

    public String getContent() {
        return content;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public DLChapterPayInfo getPayInfo() {
        return payInfo;
    }

    public String getTitle() {
        return title;
    }

    public boolean isUnlockEnabled() {
        return unlockEnabled;
    }

    /**
     * True only for the exact "firstpage" marker; an empty or numeric id gives false.
     */
    public boolean isFirstPage() {
        if (TextUtils.isEmpty(prevChapterId)) return false;
        if ("firstpage".equals(prevChapterId)) return true;
        return false;
    }

    /**
     * After load this is also true when load built the super-unlock pay info itself.
     */
    boolean hasPayInfo() {
        return payInfo != null;
    }

    public boolean isVip() {
        return vip;
    }

    /**
     * Returns true when the content ends up non-empty. Fields are only overwritten on paths that
     * find data: with null payInfo and no stored content, the text, title and neighbour ids keep
     * values from any earlier load.
     */
    public boolean load(Context context, int bookId, int chapterId, DLChapterPayInfo payInfo, SuperUnlockCfg cfg, SuperUnlockManager superUnlockManager) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.payInfo = payInfo;
        if (payInfo == null) {
            ChapterContent chapterContent = BookMarkStorage.getChapterContent(context, bookId, chapterId);
            if (chapterContent != null) {
                this.content = normalizeText(chapterContent.getContent());
                this.title = stripNewlines(chapterContent.getTitle());
                this.prevChapterId = chapterContent.getPreviousChapterId();
                this.nextChapterId = chapterContent.getNextChapterId();
                this.vip = chapterContent.isVip();
                // All of these must hold: cfg present with super unlock enabled, a manager
                // present, no valid VIP, the stored chapter flagged locked (1), and this chapter
                // not yet unlocked by the manager.
                if (cfg != null && cfg.enableSuperUnlock() && superUnlockManager != null && !AppPrefs.isVipValid() && chapterContent.getIsLocked() == 1
                        && !superUnlockManager.isUnlocked(chapterId)) {
                    // Locked chapter: keep only a preview and offer the super unlock instead
                    DLChapterPayInfo unlockPayInfo = new DLChapterPayInfo();
                    unlockPayInfo.setChapterId(chapterId);
                    unlockPayInfo.setTitle(title);
                    // Keeps at most the first 100 characters of the normalized text. For example,
                    // a 2,500-character chapter keeps characters 0–99, while a 60-character one
                    // stays whole.
                    content = content.substring(0, Math.min(100, content.length()));
                    unlockPayInfo.setContent(content);
                    unlockPayInfo.setUnlockPer(cfg.getChapterNum());
                    unlockPayInfo.setIsOpenVideo(1);
                    unlockPayInfo.setPreChapterId(prevChapterId);
                    unlockPayInfo.setNextChapterId(nextChapterId);
                    unlockPayInfo.setIsSuperUnlock(1);
                    unlockPayInfo.setIsLocked(1);
                    this.payInfo = unlockPayInfo;
                }
            }
        } else {
            // With pay info supplied, the chapter is always marked VIP, and unlockEnabled is left
            // as it was.
            this.content = normalizeText(payInfo.getContent());
            this.title = stripNewlines(payInfo.getTitle());
            this.prevChapterId = payInfo.getPreChapterId();
            this.nextChapterId = payInfo.getNextChapterId();
            this.vip = true;
        }

        return !hasNoContent();
    }

    /**
     * Any value other than empty or "lastpage" must be numeric, or Integer.parseInt throws
     * NumberFormatException.
     */
    public int getNextChapterId() {
        if (TextUtils.isEmpty(nextChapterId)) return 0;
        if ("lastpage".equals(nextChapterId)) return 0;
        return Integer.parseInt(nextChapterId);
    }

    public int getPreviousChapterId() {
        if (TextUtils.isEmpty(prevChapterId)) return 0;
        if ("firstpage".equals(prevChapterId)) return 0;
        return Integer.parseInt(prevChapterId);
    }

    /**
     * Only a positive id is kept, both in this object and in the stored ChapterContent when one
     * exists. The parsed value is returned either way. For example, "42" is stored and 42
     * returned, while "-1" changes nothing and returns -1.
     */
    public int saveNextChapterId(Context context, String nextChapterId) {
        if (TextUtils.isEmpty(nextChapterId)) return 0;
        if ("lastpage".equals(nextChapterId)) return 0;
        int next = Integer.parseInt(nextChapterId);
        if (next > 0) {
            this.nextChapterId = nextChapterId;
            ChapterContent chapterContent = BookMarkStorage.getChapterContent(context, bookId, chapterId);
            if (chapterContent != null) {
                chapterContent.setNextChapterId(nextChapterId);
                BookMarkStorage.saveChapterContent(context, bookId, chapterId, chapterContent);
            }
        }
        return next;
    }

    public void setUnlockEnabled(boolean unlockEnabled) {
        this.unlockEnabled = unlockEnabled;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
