/*
 * Click listener for a TSScrennBookOneView card. It keeps the item, ad content, trace, position,
 * page listener, container, colours, night and parchment flags and controller it was built with.
 * On click it forwards them unchanged, followed by the clicked view, to the owner's
 * handleButtonClick.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.ad.chapter.ScreenAdController;
import com.evveza.adreader.model.recom.BookItem;

public final class OneClickListener implements View.OnClickListener {
    /**
     * No field is reassigned after the constructor, so the listener reflects a single bind. New
     * colours or flags reach the owner only through a newly constructed listener.
     */
    public final TSScrennBookOneView owner;
    public final BookItem book;
    public final AdContent adContent;
    public final String trace;
    public final int pos;
    public final ScreenAdController.AdPageListener config;
    public final ViewGroup container;
    public final int textColor;
    public final int backColor;
    public final boolean isNight;
    public final boolean isParchment;
    public final ScreenAdController renderCallBack;

    public OneClickListener(TSScrennBookOneView owner, BookItem book, AdContent adContent, String trace, int pos, ScreenAdController.AdPageListener config,
                            ViewGroup container, int textColor, int backColor, boolean isNight, boolean isParchment, ScreenAdController renderCallBack) {
        this.owner = owner;
        this.book = book;
        this.adContent = adContent;
        this.trace = trace;
        this.pos = pos;
        this.config = config;
        this.container = container;
        this.textColor = textColor;
        this.backColor = backColor;
        this.isNight = isNight;
        this.isParchment = isParchment;
        this.renderCallBack = renderCallBack;
    }

    @Override
    public final void onClick(View view) {
        owner.handleButtonClick(book, adContent, trace, pos, config, container, textColor, backColor, isNight, isParchment, renderCallBack, view);
    }
}
