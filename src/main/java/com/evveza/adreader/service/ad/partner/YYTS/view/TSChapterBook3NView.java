/*
 * Fills a compact book card (cover, title and score) from a BookItem and recolours it for the
 * reader's theme. setData shows the card, fills its views and registers two CallbackCache entries
 * keyed by the book id, so that a later callback under "read_chapter" plus that id can flag the
 * cached item as shelved. applyTextColor picks one text colour from the night flag and the theme
 * value, applies it to a TextView passed in and to the title, and toggles a mask view passed in.
 * hide takes the card out of layout.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.util.cache2.CallbackCache;
import com.evveza.adreader.util.net.ImageLoader;

public class TSChapterBook3NView extends ConstraintLayout {

    public TSChapterBook3NView(@NonNull Context context) {
        this(context, null);
    }

    public TSChapterBook3NView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // Inflation happens only here, after the chained three-argument constructor returns, so
        // the one- and two-argument constructors attach the layout, while the three-argument
        // constructor on its own adds no children.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ad_read_page_chapter_book_3n_item, this);
    }

    public TSChapterBook3NView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(BookItem book) {
        try {
            // The card is made visible before any field is read, so a null book leaves it shown
            // but unfilled, and the exception is only printed.
            setVisibility(VISIBLE);
            ImageLoader.loadRoundedImage(getContext(), book.bookCover, findViewById(R.id.read_chapter_book_img));
            ((TextView) findViewById(R.id.read_chapter_book_title)).setText(book.bookName);
            ((TextView) findViewById(R.id.read_chapter_book_score)).setText(book.score);


            CallbackCache.getInstance().putIntCallback(book.bookId, book);

            // mark the cached book as shelved once it is added to the bookshelf
            CallbackCache.getInstance().putCallback("read_chapter" + book.bookId, bookId -> {
                // The callback's argument must be an Integer id; the item is fetched again from
                // the cache instead of using the captured book.
                BookItem item = CallbackCache.getInstance().getIntCallback((Integer) bookId);

                if (item != null && ((int) bookId) == item.bookId) {
                    item.isInShelf = true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyTextColor(int currentTheme, boolean isNightMode, TextView book_richtxt_4, View book_btn_mask_4) {
        // This default stays in night mode and for theme 0xFF494441, whose case leaves it
        // unchanged. For example, day mode with theme 0xFFBBDEC1 gives 0xFF344D36, and any
        // unlisted theme falls to default and gets 0xFF544A41.
        int textcolor = 0xFF999491;

        try {

            if (isNightMode) {
                book_btn_mask_4.setVisibility(View.VISIBLE);
            } else {
                book_btn_mask_4.setVisibility(View.GONE);
                // 根据主题设置文本颜色
                switch (currentTheme) {
                    case 0xFFEEEEEE:
                        textcolor = 0xFF333333;
                        break;
                    case 0xFFBBDEC1:
                        textcolor = 0xFF344D36;
                        break;
                    case 0xFFF2CBD7:
                        textcolor = 0xFF8E2D4A;
                        break;
                    case 0xFF494441:
                        break;
                    case 0xFFFFF5DE:
                    default:
                        textcolor = 0xFF544A41;
                        break;
                }
            }
            book_richtxt_4.setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_chapter_book_title)).setTextColor(textcolor);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
