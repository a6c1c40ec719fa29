/*
 * When the add-to-shelf button of a three-book card is tapped, this listener calls
 * onBookButtonClick on the owning TSScrennBookView. It passes the book, ad content, trace,
 * position, page listener, ad container, theme values and controller that were captured when
 * bindBook built it, followed by the tapped view.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.ad.chapter.ScreenAdController;
import com.evveza.adreader.model.recom.BookItem;

public final class BookClickListener implements View.OnClickListener {

    /**
     * Every field is final and set once in the constructor, so a click always uses the theme and
     * position from when bindBook created this listener. bindBook makes a new listener on each
     * bind.
     */
    public final TSScrennBookView owner;
    public final BookItem book;
    public final AdContent adContent;
    public final String trace;
    public final int pos;
    public final ScreenAdController.AdPageListener config;
    public final ViewGroup container;
    public final int themeColor;
    public final int backColor;
    public final boolean isNight;
    public final boolean isParchment;
    public final ScreenAdController renderCallBack;

    public BookClickListener(TSScrennBookView owner, BookItem book,
                             AdContent adContent, String trace, int pos,
                             ScreenAdController.AdPageListener config, ViewGroup container, int themeColor, int backColor,
                             boolean isNight, boolean isParchment, ScreenAdController renderCallBack) {
        this.owner = owner;
        this.book = book;
        this.adContent = adContent;
        this.trace = trace;
        this.pos = pos;
        this.config = config;
        this.container = container;
        this.themeColor = themeColor;
        this.backColor = backColor;
        this.isNight = isNight;
        this.isParchment = isParchment;
        this.renderCallBack = renderCallBack;
    }

    @Override
    public final void onClick(View view) {
        owner.onBookButtonClick(book, adContent, trace, pos, config, container, themeColor, backColor, isNight, isParchment, renderCallBack, view);
    }
}
