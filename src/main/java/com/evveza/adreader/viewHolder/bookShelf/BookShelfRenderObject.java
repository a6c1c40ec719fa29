/*
 * Single object the bookshelf passes to every holder's renderView; ad holders read the ad fields,
 * book holders read bookShelfItem.
 */
package com.evveza.adreader.viewHolder.bookShelf;

import android.view.View;

import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.model.BookShelfItem;

/*** 书架传递给ViewHolder的实体类 */
public class BookShelfRenderObject {

    public View adView;
    public AdContent adContent;
    public BookShelfItem bookShelfItem;
    public int adIndex;
}
