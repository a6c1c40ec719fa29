package com.evveza.adreader.fragment.bookdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.reader.BookMarkManager;
import com.evveza.adreader.view.ReadPage.CatalogView;

/**
 * Chapter panel of the book detail page: the book's catalog, loaded once the detail is known. A
 * tap on a chapter adds the book to the shelf and opens the reader there; further taps are ignored
 * until the page shows again (setHeadingToReadPage(false) from onResume).
 */
public class BookDetailChaptersFragment extends Fragment implements CatalogView.CatalogListener {

    private CatalogView catalogView;
    private BookInfo bookInfo;
    private int fullFlag;
    private boolean headingToReadPage = false;

    public static BookDetailChaptersFragment newInstance(String bookId) {
        BookDetailChaptersFragment fragment = new BookDetailChaptersFragment();
        Bundle args = new Bundle();
        args.putString("bookId", bookId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        int bookId = Integer.parseInt(requireArguments().getString("bookId", "0"));
        catalogView = new CatalogView(requireActivity(), bookId, 0);
        catalogView.setCatalogListener(this);
        return catalogView;
    }

    public void update(int fullFlag, int chapterCount, BookInfo book) {
        this.fullFlag = fullFlag;
        this.bookInfo = book;
        if (catalogView != null) catalogView.loadChapters(false);
    }

    public void setHeadingToReadPage(boolean headingToReadPage) {
        this.headingToReadPage = headingToReadPage;
    }

    @Override
    public void gotoChapter(int chapterId) {
        if (headingToReadPage || bookInfo == null || !(getActivity() instanceof BookDetailActivity)) return;
        headingToReadPage = true;
        BookDetailActivity activity = (BookDetailActivity) getActivity();
        activity.hideChapters();
        activity.addBookToBookShelf(bookInfo, chapterId, false, true, "11-1-13");
    }

    @Override
    public void gotoMark(int chapterId) {
        gotoChapter(chapterId);
    }

    /** The detail page keeps no bookmarks. */
    @Override
    public BookMarkManager getMarkEngine() {
        return null;
    }

    /** No chapter is being downloaded from this page. */
    @Override
    public int getDLCurrentChapterId() {
        return 0;
    }

    /** The detail page shows the server's chapter count, so the loaded count is not kept. */
    @Override
    public void setChapterCount(int count) {
        // nothing to update: the count shown comes with the book detail
    }

    @Override
    public boolean isFinished() {
        return fullFlag != 0;
    }
}
