package com.evveza.adreader.fragment.bookdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.evveza.adreader.R;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.Book;
import com.evveza.adreader.bean.book.BookChapterInfo;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.ClickThrottle;

import java.util.List;

/**
 * Body of the book detail page: score, readers, words and state, the recommendation and intro,
 * the catalog row (opens the chapter panel), the first chapter as a preview with a button that
 * reads on from the next chapter, the copyright line and up to four recommended books.
 */
public class BookDetailFragment extends Fragment {
    /**
     * Cap on the recommendation row: a list of 6 books shows the first 4, and a list of 2 shows
     * both.
     */
    private static final int MAX_RECOMMEND = 4;

    /**
     * Null until onCreateView runs; update checks it before touching any view.
     */
    private View root;
    private BookInfo bookInfo;
    /**
     * Chapter the read-on button opens; 0 until the preview or updateChapterNextId sets it.
     */
    private int nextChapterId;

    public static BookDetailFragment newInstance(String bookId) {
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_book_detail_content, container, false);
        root.findViewById(R.id.tv_read_next).setOnClickListener(v -> {
            // The tap is ignored on a rapid repeat, before update has supplied the book, or when
            // the host is not BookDetailActivity, since the cast below needs that activity.
            if (ClickThrottle.isFastClick() || bookInfo == null || !(getActivity() instanceof BookDetailActivity)) {
                return;
            }
            ((BookDetailActivity) getActivity()).addBookToBookShelf(bookInfo, nextChapterId, false, true, "11-1-11");
        });
        return root;
    }

    /**
     * Fills the page from the loaded detail. templateId is the server's page template; this page
     * has one layout for all of them. showChapters opens the chapter panel.
     */
    public void update(String recommend, String intro, BookChapterInfo chapterInfo, String copyrightName,
                       List<Book> recommendList, BookInfo book, int templateId, int fullFlag, float readers,
                       int words, String wordsDesc, String updateTime, String score, int chapterCount,
                       Runnable showChapters) {
        this.bookInfo = book;
        // bookInfo is kept first so the read-on button can act even when the view is not built
        // yet, but no label is filled from such a call. Below, readers under 10000 show as a whole
        // number (8500.7 gives "8500"), and larger counts go through AppHelper.formatCount with
        // the 万 suffix. Words under 10000, or with no wordsDesc, show as the number plus 字 (9500
        // gives "9500字"); otherwise the server's wordsDesc text is shown.
        if (root == null) return;
        ((TextView) root.findViewById(R.id.tv_score)).setText(TextUtils.isEmpty(score) ? "--" : score);
        ((TextView) root.findViewById(R.id.tv_reader_num)).setText(readers < 10000 ? String.valueOf((int) readers)
                : AppHelper.formatCount((int) readers) + "万");
        ((TextView) root.findViewById(R.id.tv_words_num)).setText(words < 10000 || TextUtils.isEmpty(wordsDesc)
                ? words + "字" : wordsDesc);
        ((TextView) root.findViewById(R.id.tv_book_state)).setText(fullFlag == 0
                ? R.string.book_detail_not_finish : R.string.book_detail_finish);

        TextView recommendView = root.findViewById(R.id.tv_recommend);
        // An empty or null recommendation hides the line rather than leaving a blank gap.
        recommendView.setVisibility(TextUtils.isEmpty(recommend) ? View.GONE : View.VISIBLE);
        recommendView.setText(recommend);
        ((TextView) root.findViewById(R.id.tv_intro)).setText(intro == null ? "" : intro.trim());

        ((TextView) root.findViewById(R.id.tv_catalog_summary)).setText((fullFlag == 0 ? "连载中，共" : "已完结，共")
                + chapterCount + "章" + (TextUtils.isEmpty(updateTime) ? "" : "  " + updateTime));
        // The summary above reads, for example, 连载中，共320章 for fullFlag 0, 320 chapters and an
        // empty updateTime. The row's handler is replaced on each update, so it runs the latest
        // showChapters, and a null one makes the row do nothing.
        root.findViewById(R.id.ll_catalog).setOnClickListener(v -> {
            if (!ClickThrottle.isFastClick() && showChapters != null) showChapters.run();
        });

        View preview = root.findViewById(R.id.ll_chapter_preview);
        if (chapterInfo != null) {
            preview.setVisibility(View.VISIBLE);
            // The read-on target starts at the preview chapter's id; without a preview it keeps
            // its previous value.
            nextChapterId = chapterInfo.getChapterId();
            ((TextView) root.findViewById(R.id.tv_chapter_name)).setText(chapterInfo.getName());
            ((TextView) root.findViewById(R.id.tv_chapter_content)).setText(chapterInfo.getContent());
        } else {
            preview.setVisibility(View.GONE);
        }

        TextView copyrightView = root.findViewById(R.id.tv_copyright);
        copyrightView.setVisibility(TextUtils.isEmpty(copyrightName) ? View.GONE : View.VISIBLE);
        copyrightView.setText(copyrightName);

        bindRecommendList(recommendList);
    }

    private void bindRecommendList(List<Book> recommendList) {
        LinearLayout group = root.findViewById(R.id.ll_recommend_books);
        // The row is cleared first so that a repeated update replaces it instead of appending to
        // it.
        group.removeAllViews();
        root.findViewById(R.id.tv_recommend_title).setVisibility(
                recommendList == null || recommendList.isEmpty() ? View.GONE : View.VISIBLE);
        if (recommendList == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < recommendList.size() && i < MAX_RECOMMEND; i++) {
            Book book = recommendList.get(i);
            View item = inflater.inflate(R.layout.item_book_detail_recommend, group, false);
            ((TextView) item.findViewById(R.id.tv_recommend_name)).setText(book.getBookName());
            Glide.with(this).load(book.getBookPic()).placeholder(R.drawable.default_cover)
                    .into((ImageView) item.findViewById(R.id.iv_recommend_cover));
            item.setOnClickListener(v -> {
                if (ClickThrottle.isFastClick() || getActivity() == null) return;
                // The trace ties the click to event 11-1-12 and the tapped book's id, and the new
                // detail page is opened with it.
                String trace = BiLogManager.getInstance().buildTrace("", "11-1-12", String.valueOf(book.getId()));
                BookDetailActivity.startBookDetail(getActivity(), book.getId(), trace);
            });
            // A width of 0 with weight 1 splits the row evenly, so three books each take a third.
            group.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /**
     * Reading on from the preview starts at this chapter.
     */
    public void updateChapterNextId(int chapterId) {
        nextChapterId = chapterId;
    }
}
