/*
 * Shows a chapter-style book card (cover, title, the book's title field as content, and the rank
 * text) with a shelf button, and keeps it themed. bindData fills the views, wires the button and
 * registers CallbackCache entries keyed by the book id so that an outside shelf event can relabel
 * and restyle it. The button adds the book to the shelf on the first tap and opens it after that.
 * applyTheme picks text and border colours from the night flag and the theme value, and restyles
 * the button by the BookItem's isInShelf flag.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache2.CallbackCache;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class TSChapterMatterView extends ConstraintLayout {

    public TSChapterMatterView(@NonNull Context context) {
        this(context, null);
    }

    public TSChapterMatterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only this constructor inflates, after the chained constructor runs; the three-argument
        // constructor on its own adds no children.
        inflater.inflate(R.layout.ad_read_page_chapter_matter_item, this);
    }

    public TSChapterMatterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The theme, night flag and mask view are captured by the listener and the callback at bind
     * time. The card becomes visible before any field is read, and exceptions are only printed.
     */
    public void bindData(BookItem book, int ad_bid, String mBid, int currentTheme, boolean isNightMode, View book_btn_mask_5) {
        try {
            setVisibility(VISIBLE);
            ImageLoader.loadRoundedImage(getContext(), book.bookCover, findViewById(R.id.read_chapter_matter_img));
            ((TextView) findViewById(R.id.read_chapter_matter_title)).setText(book.bookName);
            ((TextView) findViewById(R.id.read_chapter_matter_content)).setText(book.title);
            ((TextView) findViewById(R.id.read_chapter_matter_rank)).setText(book.rankDesc);

            if (book.isInShelf) {
                ((TextView) findViewById(R.id.read_chapter_matter_btn)).setText("在书架");
            } else {
                ((TextView) findViewById(R.id.read_chapter_matter_btn)).setText("加书架");
            }

            findViewById(R.id.read_chapter_matter_btn).setOnClickListener(v -> {
                // Code 0 shows the no-network toast, and nothing else happens.
                if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                    if (!book.isInShelf) {//加书架
                        // The flag is flipped first, so any later tap opens the book even if a
                        // following step throws.
                        book.isInShelf = true;
                        AdExposureManager.getInstance().reportReadBanner(3, book.bookId, true, mBid, AdExposureManager.getInstance().buildBookParams(2, ad_bid, book));

                        BookInfo info = new BookInfo();
                        info.setName(book.bookName);
                        info.setSiteBookID(book.bookId);
                        // The shelf entry's image comes from imageUrl, while the card's cover
                        // above is loaded from bookCover.
                        info.setImageUrl(book.imageUrl);
                        info.setCopyrightName(book.copyrightName);
                        info.setAuthor(book.authorName);
                        info.setSource(book.source == 1 ? "人工" : "推荐");

                        // A null chapterId, or one that does not parse as an int, means chapter 0.
                        String yfdsf = book.firstChapterId != null ? book.firstChapterId : "0";
                        int cc;
                        try {
                            cc = Integer.parseInt(yfdsf);
                        } catch (NumberFormatException nfe) {
                            cc = 0;
                        }
                        BookShelfManager.getInstance().upsertBookSimpleAndUpload(info, cc, true, true, true);

                        ((TextView) findViewById(R.id.read_chapter_matter_btn)).setText("在书架");

                        Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();

                        // Switches the button to its shelved outline style now that isInShelf is
                        // true.
                        applyTheme(book, currentTheme, isNightMode, book_btn_mask_5);

                        AppHelper.syncCloudyProgress(getContext(), info);
                    } else {
                        AdExposureManager.getInstance().reportReadPage(3, book.bookId, true, mBid, AdExposureManager.getInstance().buildBookParams(2, ad_bid, book));
                        book.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", book.bookId + "", AdExposureManager.getInstance().buildBookParams(2, ad_bid, book));

                        // In-app read links are posted as the BookItem on the EventBus; any other
                        // link goes to handleSchemeUrl, which needs the context to be an Activity.
                        if (book.jumpUrl.contains("evveza://bookStore/bookRead")) {
                            EventBus.getDefault().post(book);
                        } else {
                            AppHelper.handleSchemeUrl((Activity) getContext(),
                                    book.jumpUrl, book.bookName, book.clickTrace, book.bookCover);
                        }
                    }
                } else {
                    ToastHelper.show(getContext(), "当前无网络，请重试", 0);
                }
            });

            // Cached by id so that the callback can look the book up when it only receives the id.
            CallbackCache.getInstance().putIntCallback(book.bookId, book);

            // refresh the button once the book is added to the bookshelf elsewhere
            CallbackCache.getInstance().putCallback("read_chapter" + book.bookId, bookId -> {
                // The argument must be an Integer; the id comparison rejects a cached entry for a
                // different id.
                BookItem item = CallbackCache.getInstance().getIntCallback((Integer) bookId);

                if (item != null && ((int) bookId) == item.bookId) {
                    item.isInShelf = true;
                    ((TextView) findViewById(R.id.read_chapter_matter_btn)).setText("在书架");

                    applyTheme(book, currentTheme, isNightMode, book_btn_mask_5);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Night mode keeps text 0xFF999491 and uses border 0xFFC9C9C9; in day mode, theme 0xFF494441
     * changes only the border, and any unlisted theme gets text 0xFF544A41 with the default
     * border.
     */
    public void applyTheme(BookItem book, int currentTheme, boolean isNightMode, View book_btn_mask_5) {
        int textcolor = 0xFF999491;
        int markbordercolor = 0x80544A41;
        try {

            if (isNightMode) {
                markbordercolor = 0xFFC9C9C9;
                book_btn_mask_5.setVisibility(View.VISIBLE);
            } else {
                book_btn_mask_5.setVisibility(View.GONE);
                switch (currentTheme) {
                    case 0xFFEEEEEE:
                        markbordercolor = 0xFF999999;
                        textcolor = 0xFF333333;
                        break;
                    case 0xFFBBDEC1:
                        markbordercolor = 0x80344D36;
                        textcolor = 0xFF344D36;
                        break;
                    case 0xFFF2CBD7:
                        markbordercolor = 0x808E2D4A;
                        textcolor = 0xFF8E2D4A;
                        break;
                    case 0xFF494441:
                        markbordercolor = 0x80999491;
                        break;
                    case 0xFFFFF5DE:
                    default:
                        textcolor = 0xFF544A41;
                        break;
                }
            }
            ((TextView) findViewById(R.id.read_chapter_matter_title)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_chapter_matter_content)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_chapter_matter_rank)).setTextColor(textcolor);

            // The shelved button gets the outline drawable stroked at 0.5dp with half alpha, and
            // the unshelved button gets the red drawable with white text.
            if (book.isInShelf) {
                ((TextView) findViewById(R.id.read_chapter_matter_btn)).setTextColor(textcolor);
                findViewById(R.id.read_chapter_matter_btn).setBackgroundResource(R.drawable.bg_screen_btn_rectangle_175);

                // The stroke follows setBackgroundResource so it lands on the new drawable; a
                // non-GradientDrawable background throws, and the alpha step is then skipped.
                GradientDrawable readBtnBg = ((GradientDrawable) findViewById(R.id.read_chapter_matter_btn).getBackground());
                readBtnBg.setStroke(AppHelper.dpToPxCompat(getContext(), 0.5f), markbordercolor);
                findViewById(R.id.read_chapter_matter_btn).setAlpha(0.5f);
            } else {
                ((TextView) findViewById(R.id.read_chapter_matter_btn)).setTextColor(0xffffffff);
                findViewById(R.id.read_chapter_matter_btn).setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
                findViewById(R.id.read_chapter_matter_btn).setAlpha(1f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

}
