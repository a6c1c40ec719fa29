/*
 * Shows a larger recommended-book card (cover, title, score, description, tags or word count, rank
 * line and a shelf button) and keeps it themed. bindData fills the views, wires the button and
 * registers CallbackCache entries keyed by the book id; the button either adds the book to the
 * shelf or, once shelved, opens it. Both the click path and the cache callback call applyTheme, so
 * the button's look follows the BookItem's isInShelf flag. applyTheme sets text, border, dot and
 * rank-badge colours from the night flag and the theme value. It also recolours a TextView and a
 * mask view passed in from outside.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class TSChapterBookView extends ConstraintLayout {

    public TSChapterBookView(@NonNull Context context) {
        this(context, null);
    }

    public TSChapterBookView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only the two-argument constructor inflates, after the chained constructor has run; the
        // three-argument constructor on its own adds no children.
        inflater.inflate(R.layout.ad_read_page_screen_book_3n_item, this);
    }

    public TSChapterBookView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);


    }

    /**
     * The theme, night flag and the two outside views are captured by the click listener and the
     * cache callback, so later restyling from those paths uses the values given at bind time. The
     * card is shown before any field is read, and any exception is only printed.
     */
    public void bindData(BookItem book, int ad_bid, String mBid, int currentTheme, boolean isNightMode, TextView book_richtxt_4, View book_btn_mask_4) {

        try {
            setVisibility(VISIBLE);
            ImageLoader.loadRoundedImage(getContext(), book.bookCover, findViewById(R.id.read_screen_book_img));
            ((TextView) findViewById(R.id.read_screen_book_title)).setText(book.bookName);
            ((TextView) findViewById(R.id.read_screen_book_score)).setText(book.score + "分");
            ((TextView) findViewById(R.id.read_screen_book_content)).setText(book.description);

            // When tags exist, up to two tag chips replace the dot and word count; with no tags,
            // the chips are hidden and the word count is shown.
            if (!TextUtils.isEmpty(book.tags)) {
                findViewById(R.id.read_screen_book_synbol).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_words).setVisibility(View.GONE);

                // String.split drops trailing empty strings, so "A," gives one label and goes to
                // the single-chip branch, while "A,B,C" gives three labels and only A and B are
                // shown.
                String[] labels = book.tags.split(",");

                if (labels.length > 1) {
                    // Chips are only switched to visible here, never hidden, so ",B" shows just
                    // the second chip and the first keeps whatever visibility it already had.
                    if (!TextUtils.isEmpty(labels[0])) {
                        TextView tab = findViewById(R.id.read_screen_book_mark1);
                        tab.setVisibility(View.VISIBLE);
                        tab.setText(labels[0]);
                    }

                    if (!TextUtils.isEmpty(labels[1])) {
                        TextView tab = findViewById(R.id.read_screen_book_mark2);
                        tab.setVisibility(View.VISIBLE);
                        tab.setText(labels[1]);
                    }
                } else if (labels.length == 1) {
                    if (!TextUtils.isEmpty(labels[0])) {
                        TextView tab = findViewById(R.id.read_screen_book_mark1);
                        tab.setVisibility(View.VISIBLE);
                        tab.setText(labels[0]);
                    }
                }
            } else {
                findViewById(R.id.read_screen_book_mark1).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_mark2).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_synbol).setVisibility(View.VISIBLE);
                findViewById(R.id.read_screen_book_words).setVisibility(View.VISIBLE);

                ((TextView) findViewById(R.id.read_screen_book_words)).setText(book.words);
            }

            TextView book_rank = findViewById(R.id.read_screen_book_rank);
            ConstraintLayout book_rank_icon = findViewById(R.id.read_screen_book_rank_root);
            ImageView book_rank_arrow = findViewById(R.id.read_screen_book_arrow);
            TextView book_rank_top = findViewById(R.id.read_screen_book_top);

            if (!TextUtils.isEmpty(book.rankDesc)) {
                // With the marker present, the text is bolded from the first marker to the end (a
                // six-character string with the marker at index 3 bolds characters 3 to 5), and
                // the arrow is hidden. Otherwise the rank badge is hidden and the text is shown
                // plainly in the top view. An empty rankDesc leaves all four views untouched.
                if (book.rankDesc.contains("第")) {
                    SpannableString spannableString = new SpannableString(book.rankDesc);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                            book.rankDesc.indexOf("第"),
                            book.rankDesc.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    book_rank.setText(spannableString);
                    book_rank_arrow.setVisibility(GONE);
                } else {
                    book_rank_icon.setVisibility(GONE);
                    book_rank_top.setVisibility(VISIBLE);
                    book_rank_top.setText(book.rankDesc);
                }
            }

            // The label reflects the shelf flag only at bind time; the click and callback paths
            // below relabel the button when the flag changes.
            if (book.isInShelf) {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("在书架");
            } else {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("加书架");
            }

            findViewById(R.id.read_screen_book_3n_btn).setOnClickListener(v -> {
                // A network code of 0 goes to the no-network toast, and nothing is reported or
                // changed.
                if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                    if (!book.isInShelf) {//加书架
                        // The flag is set before anything else, so even if a later step throws,
                        // the next tap takes the open-book branch.
                        book.isInShelf = true;
                        AdExposureManager.getInstance().reportReadBanner(3, book.bookId, true, mBid, AdExposureManager.getInstance().buildBookParams(2, ad_bid, book));

                        BookInfo info = new BookInfo();
                        info.setName(book.bookName);
                        info.setSiteBookID(book.bookId);
                        info.setImageUrl(book.bookCover);
                        info.setCopyrightName(book.copyrightName);
                        info.setAuthor(book.authorName);
                        // Source 1 maps to one label and every other value to the other.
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

                        ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("在书架");

                        Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();

                        // Restyles the button into its shelved look (outline, half alpha) now that
                        // isInShelf is true.
                        applyTheme(book, currentTheme, isNightMode, book_richtxt_4, book_btn_mask_4);

                        AppHelper.syncCloudyProgress(getContext(), info);
                    } else {
                        AdExposureManager.getInstance().reportReadPage(3, book.bookId, true, mBid, AdExposureManager.getInstance().buildBookParams(2, ad_bid, book));
                        // The trace is stored on the book so that both the event and the scheme
                        // handler below receive it.
                        book.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-6", book.bookId + "", AdExposureManager.getInstance().buildBookParams(2, ad_bid, book));

                        // Links with the in-app read scheme are posted as the BookItem on the
                        // EventBus; any other link goes to handleSchemeUrl. This needs the view's
                        // context to be an Activity, otherwise the cast throws inside the click
                        // handler.
                        if (book.jumpUrl.contains("evveza://bookStore/bookRead")) {
                            EventBus.getDefault().post(book);
                        } else {
                            AppHelper.handleSchemeUrl((android.app.Activity) getContext(),
                                    book.jumpUrl, book.bookName, book.clickTrace, book.bookCover);
                        }
                    }
                } else {
                    ToastHelper.show(getContext(), "当前无网络，请重试", 0);
                }
            });

            // The book is cached under its id so that the callback below can find it by id alone.
            CallbackCache.getInstance().putIntCallback(book.bookId, book);

            // refresh the button once the book is added to the bookshelf elsewhere
            CallbackCache.getInstance().putCallback("read_chapter" + book.bookId, bookId -> {
                // The argument must be an Integer id; the id check guards against a cached entry
                // that does not match the requested one.
                BookItem item = CallbackCache.getInstance().getIntCallback((Integer) bookId);

                if (item != null && ((int) bookId) == item.bookId) {
                    item.isInShelf = true;
                    ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("在书架");

                    // Passes the captured book, not the cached item, so the restyled button
                    // follows the captured book's own isInShelf flag.
                    applyTheme(book, currentTheme, isNightMode, book_richtxt_4, book_btn_mask_4);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Everything runs inside one try, so a failure partway through, such as a background that is
     * not a GradientDrawable, skips every later step. For example, night mode keeps text
     * 0xFF999491 and rank 0xFF5B5450 but sets the border to 0xFFDDDDDD, whatever the theme.
     */
    public void applyTheme(BookItem book, int currentTheme, boolean isNightMode, TextView book_txt_3, View book_btn_mask_3) {
        int textcolor = 0xFF999491;
        int markbordercolor = 0x80544A41;
        int rankbgcolor = 0xFF5B5450;

        try {

            if (isNightMode) {
                markbordercolor = 0xFFDDDDDD;
                book_btn_mask_3.setVisibility(View.VISIBLE);
            } else {
                // In day mode, theme 0xFF494441 changes only the border and keeps the default text
                // and rank colours, while 0xFFFFF5DE and any unlisted theme take the default
                // branch.
                book_btn_mask_3.setVisibility(View.GONE);
                // 根据主题设置文本颜色
                switch (currentTheme) {
                    case 0xFFEEEEEE:
                        markbordercolor = 0xFF999999;
                        textcolor = 0xFF333333;
                        rankbgcolor = 0xFFE5E5E5;
                        break;
                    case 0xFFBBDEC1:
                        markbordercolor = 0x80344D36;
                        textcolor = 0xFF344D36;
                        rankbgcolor = 0xFFA1CBA9;
                        break;
                    case 0xFFF2CBD7:
                        markbordercolor = 0x808E2D4A;
                        textcolor = 0xFF8E2D4A;
                        rankbgcolor = 0xFFF1B9CA;
                        break;
                    case 0xFF494441:
                        markbordercolor = 0x80999491;
                        break;
                    case 0xFFFFF5DE:
                    default:
                        rankbgcolor = 0xFFEFD6A5;
                        textcolor = 0xFF544A41;
                        break;
                }
            }
            ((TextView) findViewById(R.id.read_screen_book_title)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_screen_book_content)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_screen_book_words)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_screen_book_rank)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_screen_book_mark1)).setTextColor(textcolor);
            ((TextView) findViewById(R.id.read_screen_book_mark2)).setTextColor(textcolor);
            ((TextView) book_txt_3).setTextColor(textcolor);

            // The chip borders are 0.5dp strokes, which requires the chip backgrounds to be
            // GradientDrawables.
            GradientDrawable drawable1 = ((GradientDrawable) findViewById(R.id.read_screen_book_mark1).getBackground());
            drawable1.setStroke(AppHelper.dpToPxCompat(getContext(), 0.5f), markbordercolor);

            GradientDrawable drawable2 = ((GradientDrawable) ((TextView) findViewById(R.id.read_screen_book_mark2)).getBackground());
            drawable2.setStroke(AppHelper.dpToPxCompat(getContext(), 0.5f), markbordercolor);

            GradientDrawable drawable = ((GradientDrawable) findViewById(R.id.read_screen_book_synbol).getBackground());
            drawable.setColor(textcolor);

            // The shelved state uses an outline background stroked with the border colour at half
            // alpha; the unshelved state uses the red background with white text at full alpha.
            if (book.isInShelf) {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setTextColor(textcolor);
                findViewById(R.id.read_screen_book_3n_btn).setBackgroundResource(R.drawable.bg_screen_btn_rectangle_175);

                // The stroke is applied after setBackgroundResource, so it goes on the newly set
                // drawable rather than the previous one.
                GradientDrawable readBtnBg = ((GradientDrawable) findViewById(R.id.read_screen_book_3n_btn).getBackground());
                readBtnBg.setStroke(AppHelper.dpToPxCompat(getContext(), 0.5f), markbordercolor);
                findViewById(R.id.read_screen_book_3n_btn).setAlpha(0.5f);
            } else {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setTextColor(0xffffffff);
                findViewById(R.id.read_screen_book_3n_btn).setBackgroundResource(R.drawable.bg_red_rectangle_button_175);

                findViewById(R.id.read_screen_book_3n_btn).setAlpha(1f);
            }

            // The badge is tinted only when rankDesc contains the marker, the same case in which
            // bindData leaves the badge visible.
            if (book != null && !TextUtils.isEmpty(book.rankDesc) && book.rankDesc.contains("第")) {
                GradientDrawable book_rank_icon_drawable = ((GradientDrawable) findViewById(R.id.read_screen_book_rank_root).getBackground());
                book_rank_icon_drawable.setColor(rankbgcolor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
