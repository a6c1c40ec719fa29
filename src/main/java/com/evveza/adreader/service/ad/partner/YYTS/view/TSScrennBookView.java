/*
 * Renders one recommended book inside a reading-page ad as a card with cover, title, score,
 * category, tags or word count, a rank line and a shelf button. bindBook fills the card, installs
 * a BookClickListener holding every rendering value, and registers the item and a refresh callback
 * in CallbackCache under the book id. A tap reaches onBookButtonClick: the first tap on an
 * off-shelf book adds it to the shelf, and later taps report the click and open the book. Both
 * that path and the cached callback set isInShelf before applyButtonStyle recolours the card and
 * its ad container, then ask the ScreenAdController to refresh its theme.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evveza.adreader.R;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.ad.chapter.ScreenAdController;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ReadThemeConfig;
import com.evveza.adreader.util.cache2.CallbackCache;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.ToastHelper;

import org.greenrobot.eventbus.EventBus;

public class TSScrennBookView extends ConstraintLayout {

    public TSScrennBookView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Only this constructor inflates the card layout, and the one-argument constructor reaches it.
     * A view built through the three-argument constructor directly has no children, so the lookups
     * in the methods below find nothing.
     */
    public TSScrennBookView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.ad_read_page_screen_book_3n_item, this);
    }

    public TSScrennBookView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Handles a tap using the values captured by BookClickListener: an off-shelf book is added to
     * the shelf, and an on-shelf book is opened.
     */
    public void onBookButtonClick(BookItem item, AdContent adContent, String trace, int pos, ScreenAdController.AdPageListener config, ViewGroup container, int themeColor,
                                  int backColor, boolean isNight, boolean isParchment, ScreenAdController renderCallBack, View view) {

        // A network type code of 0 is treated as offline: nothing is reported or changed, and only
        // a no-network toast is shown.
        if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
            if (!item.isInShelf) {
                // Set before the shelf write and before applyButtonStyle, so the styling takes the
                // in-shelf branch. The next tap on this item then goes to the open branch instead
                // of adding the book again.
                item.isInShelf = true;
                AdExposureManager.getInstance().reportReadBanner(adContent.getSiteId(), item.bookId, true, trace,
                        AdExposureManager.getInstance().buildBookParams(pos, adContent.getBookId(), item));
                BookInfo bookInfo = new BookInfo();
                bookInfo.setName(item.bookName);
                bookInfo.setSiteBookID(item.bookId);
                bookInfo.setImageUrl(item.imageUrl);
                bookInfo.setCopyrightName(item.copyrightName);
                bookInfo.setAuthor(item.authorName);
                bookInfo.setSource(item.source == 1 ? "人工" : "推荐");
                // A null first chapter id, or one that does not parse as an int, is stored as
                // chapter 0.
                int bookChapterId;
                try {
                    bookChapterId = Integer.parseInt((item.firstChapterId == null) ? "0" : item.firstChapterId);
                } catch (NumberFormatException nfe) {
                    bookChapterId = 0;
                }
                BookShelfManager.getInstance().upsertBookSimpleAndUpload(bookInfo, bookChapterId, true, true, true);
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("在书架");
                Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();
                applyButtonStyle(item, config, container, themeColor, backColor, isNight, isParchment);
                // The controller is refreshed with the same four theme values this card was just
                // styled with, as the cached callback in bindBook also does.
                renderCallBack.refreshAdTheme(themeColor, backColor, isNight, isParchment);
                AppHelper.syncCloudyProgress(getContext(), bookInfo);
            } else {
                AdManager.getInstance().notifyLoaded(adContent);
                AdExposureManager.getInstance().reportReadPage(adContent.getSiteId(), item.bookId, true, trace,
                        AdExposureManager.getInstance().buildBookParams(pos, adContent.getBookId(), item));
                item.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-5",
                        "" + item.bookId, AdExposureManager.getInstance().buildBookParams(pos, adContent.getBookId(), item));
                // Links containing the in-app book-read scheme are posted as the BookItem on the
                // default EventBus. Any other link goes to handleSchemeUrl, which needs the view's
                // context to be an Activity, or the cast throws a ClassCastException that this
                // method does not catch.
                if (item.jumpUrl.contains("evveza://bookStore/bookRead")) {
                    EventBus.getDefault().post(item);
                } else {
                    AppHelper.handleSchemeUrl((Activity) getContext(), item.jumpUrl, item.bookName, item.clickTrace, item.imageUrl);
                }
            }
        } else {
            ToastHelper.show(getContext(), "当前无网络，请重试", Toast.LENGTH_SHORT);
        }
    }


    /**
     * Each call sets every colour, background and alpha it touches rather than adjusting them, so
     * it can be repeated. Card views are found in this view, while ad_inner_container and toast
     * are found in the passed container. Any exception, such as a missing view or a background
     * that is not a GradientDrawable, is caught and printed, and the styling already applied
     * stays.
     */
    public void applyButtonStyle(BookItem item, ScreenAdController.AdPageListener config, ViewGroup container, int themeColor, int backColor,
                                 boolean isNight, boolean isParchment) {
        try {
            View rootView = container.findViewById(R.id.ad_inner_container);
            // Scroll-flip mode always gets a transparent container at full alpha. In page mode,
            // parchment uses its drawable and any other theme paints backColor.
            if (isParchment) {
                if (config.isScrollFlipMode()) {
                    rootView.setBackgroundColor(rootView.getResources().getColor(
                            android.R.color.transparent));
                    rootView.setAlpha(1.0f);
                } else {
                    rootView.setBackgroundResource(R.drawable.parchment);
                }
            } else {
                if (config.isScrollFlipMode()) {
                    rootView.setAlpha(1.0f);
                    rootView.setBackgroundColor(rootView.getResources().getColor(
                            android.R.color.transparent));
                } else {
                    rootView.setAlpha(1f);
                    rootView.setBackgroundColor(backColor);
                }
            }

            // In night mode only separateLine changes (to 0xFFDDDDDD), as with themeColor
            // 0xFF494441, and the other two defaults stay; other theme cases overwrite two or
            // three values. The 0x80 top byte makes a divider about half transparent.
            int rankBackground = 0xFF5B5450;
            int builtInColor = 0xFF999491;
            int separateLine = 0x80544A41;
            // 是否为夜间模式
            if (isNight) {
                separateLine = 0xFFDDDDDD;
            } else {
                // The hint text colour is looked up by backColor. It changes only outside night
                // mode and only when ReadThemeConfig has an entry; otherwise it keeps its earlier
                // colour.
                if (ReadThemeConfig.themeTextColors.containsKey(backColor))
                    ((TextView) container.findViewById(R.id.toast)).setTextColor(ReadThemeConfig.themeTextColors.get(backColor));
                //获取主题背景色
                switch (themeColor) {
                    // Example: themeColor 0xFFBBDEC1 gives text 0xFF344D36, divider 0x80344D36 and
                    // rank box 0xFFA1CBA9. A colour with no case goes to default, which sets text
                    // 0xFF544A41 and rank box 0xFFEFD6A5 and keeps the 0x80544A41 divider.
                    case 0xFFEEEEEE:
                        separateLine = 0xFF999999;
                        builtInColor = 0xFF333333;
                        rankBackground = 0xFFE5E5E5;
                        break;
                    case 0xFFBBDEC1:
                        separateLine = 0x80344D36;
                        builtInColor = 0xFF344D36;
                        rankBackground = 0xFFA1CBA9;
                        break;
                    case 0xFFF2CBD7:
                        separateLine = 0x808E2D4A;
                        builtInColor = 0xFF8E2D4A;
                        rankBackground = 0xFFF1B9CA;
                        break;
                    case 0xFF494441:
                        separateLine = 0x80999491;
                        break;
                    default:
                        rankBackground = 0xFFEFD6A5;
                        builtInColor = 0xFF544A41;
                        break;
                }
            }

            ((TextView) findViewById(R.id.read_screen_book_title)).setTextColor(builtInColor);
            ((TextView) findViewById(R.id.read_screen_book_content)).setTextColor(builtInColor);
            ((TextView) findViewById(R.id.read_screen_book_words)).setTextColor(builtInColor);
            ((TextView) findViewById(R.id.read_screen_book_rank)).setTextColor(builtInColor);
            ((TextView) findViewById(R.id.read_screen_book_top)).setTextColor(builtInColor);
            ((TextView) findViewById(R.id.read_screen_book_mark1)).setTextColor(builtInColor);
            ((TextView) findViewById(R.id.read_screen_book_mark2)).setTextColor(builtInColor);
            ((GradientDrawable) findViewById(R.id.read_screen_book_mark1).getBackground())
                    .setStroke(AppHelper.dpToPxCompat(this.getContext(), 0.5f), separateLine);
            ((GradientDrawable) ((TextView) findViewById(R.id.read_screen_book_mark2)).getBackground())
                    .setStroke(AppHelper.dpToPxCompat(this.getContext(), 0.5f), separateLine);
            ((GradientDrawable) findViewById(R.id.read_screen_book_synbol).getBackground())
                    .setColor(builtInColor);
            // An on-shelf button is dimmed to 0.5 alpha on an outlined drawable stroked with the
            // divider colour. The background resource is set before getBackground, so the stroke
            // lands on the new drawable.
            if (item.isInShelf) {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setTextColor(builtInColor);
                findViewById(R.id.read_screen_book_3n_btn).setBackgroundResource(
                        R.drawable.bg_screen_btn_rectangle_175);
                ((GradientDrawable) findViewById(R.id.read_screen_book_3n_btn).getBackground())
                        .setStroke(AppHelper.dpToPxCompat(this.getContext(), 0.5f), separateLine);
                findViewById(R.id.read_screen_book_3n_btn).setAlpha(0.5f);
            } else {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setTextColor(Color.parseColor("#ffffff"));
                // An off-shelf button keeps white text on the red drawable at full alpha, whatever
                // the theme.
                findViewById(R.id.read_screen_book_3n_btn).setBackgroundResource(
                        R.drawable.bg_red_rectangle_button_175);
                findViewById(R.id.read_screen_book_3n_btn).setAlpha(1f);
            }
            // The rank box is coloured only when rankDesc contains 第, the same test bindBook uses
            // to show that box.
            if (item != null && !TextUtils.isEmpty(item.rankDesc)
                    && item.rankDesc.contains("第"))
                ((GradientDrawable) findViewById(R.id.read_screen_book_rank_root).getBackground())
                        .setColor(rankBackground);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets texts and visibility only; colours come from applyButtonStyle. The theme values passed
     * here are captured by the listener and the cached callback and stay fixed until the next
     * bind. Any exception is caught and printed, so a failure part-way leaves a partly filled card
     * and skips the listener and cache setup after it.
     */
    public void bindBook(AdContent adContent, int pos, BookItem item, String trace, ScreenAdController.AdPageListener config, ViewGroup container, int themeColor, int backColor,
                         boolean isNight, boolean isParchment, ScreenAdController renderCallBack) {
        try {
            setTag(R.id.tuishu_read_bean, item);
            setTag(R.id.tuishu_read_trance, trace);

            setVisibility(View.VISIBLE);
            ImageLoader.loadRoundedImage(getContext(), item.imageUrl, (ImageView) findViewById(R.id.read_screen_book_img));
            ((TextView) findViewById(R.id.read_screen_book_title)).setText(item.bookName);
            ((TextView) findViewById(R.id.read_screen_book_score)).setText(item.score + "分");

            ((TextView) findViewById(R.id.read_screen_book_content)).setText(item.classifySecondName);
            // With tags, the word count and its symbol are hidden, and at most the first two
            // comma-separated tags can appear. Without tags, the word count is shown instead.
            if (!TextUtils.isEmpty(item.tags)) {
                findViewById(R.id.read_screen_book_synbol).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_words).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_mark1).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_mark2).setVisibility(View.GONE);
                // Examples: "A,B,C" shows A and B; "A," splits to one element and shows A; ",B"
                // shows only B; "," splits to an empty array, so neither a tag nor the word count
                // appears.
                String[] tags = item.tags.split(",");
                if (tags.length > 1) {
                    if (!TextUtils.isEmpty(tags[0])) {
                        TextView t1 = (TextView) findViewById(R.id.read_screen_book_mark1);
                        t1.setVisibility(View.VISIBLE);
                        t1.setText(tags[0]);
                    }
                    if (!TextUtils.isEmpty(tags[1])) {
                        TextView t2 = (TextView) findViewById(R.id.read_screen_book_mark2);
                        t2.setVisibility(View.VISIBLE);
                        t2.setText(tags[1]);
                    }
                } else if (tags.length == 1) {
                    if (!TextUtils.isEmpty(tags[0])) {
                        TextView t1 = (TextView) findViewById(R.id.read_screen_book_mark1);
                        t1.setVisibility(View.VISIBLE);
                        t1.setText(tags[0]);
                    }
                }
            } else {
                findViewById(R.id.read_screen_book_mark1).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_mark2).setVisibility(View.GONE);
                findViewById(R.id.read_screen_book_synbol).setVisibility(View.VISIBLE);
                findViewById(R.id.read_screen_book_words).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.read_screen_book_words)).setText(item.wordsDesc);
            }

            //填充榜单信息
            TextView tvRank = findViewById(R.id.read_screen_book_rank);
            ConstraintLayout llRank = findViewById(R.id.read_screen_book_rank_root);
            ImageView arrowRank = findViewById(R.id.read_screen_book_arrow);
            TextView tvTop = findViewById(R.id.read_screen_book_top);
            arrowRank.setVisibility(View.GONE);
            // A non-empty rankDesc without 第 goes to the plain top label; an empty one hides both
            // the label and the rank box.
            if (!TextUtils.isEmpty(item.rankDesc)) {
                //如果带有第几字样  就展示榜单布局
                if (item.rankDesc.contains("第")) {
                    llRank.setVisibility(View.VISIBLE);
                    tvTop.setVisibility(View.GONE);
                    // The bold span runs from the first 第 to the end. With 第 at index 3 of a
                    // 6-character text, characters 3 to 5 are bold.
                    SpannableString spanStr = new SpannableString(item.rankDesc);
                    //设置字体加粗
                    spanStr.setSpan(new StyleSpan(Typeface.BOLD),
                            item.rankDesc.indexOf("第"), item.rankDesc.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvRank.setText(spanStr);
                } else {
                    llRank.setVisibility(View.GONE);
                    tvTop.setVisibility(View.VISIBLE);
                    tvTop.setText(item.rankDesc);
                }
            } else {
                llRank.setVisibility(View.GONE);
                tvTop.setVisibility(View.GONE);
            }


            if (item.isInShelf) {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("在书架");
            } else {
                ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("加书架");
            }
            // A new listener replaces the previous one on each bind and carries this bind's item
            // and theme values.
            findViewById(R.id.read_screen_book_3n_btn).setOnClickListener(new BookClickListener(this, item, adContent, trace, pos,
                    config, container, themeColor, backColor, isNight, isParchment, renderCallBack));

            // The item is cached under its int id, and a callback under "read_screen" plus the id.
            // Running that callback marks the book on-shelf and restyles it, without the report,
            // shelf upload or toast of onBookButtonClick.
            CallbackCache.getInstance().putIntCallback(item.bookId, item);
            CallbackCache.getInstance().putCallback("read_screen" + item.bookId, bookId -> {
                BookItem cachedBook = CallbackCache.getInstance().getIntCallback((Integer) bookId);
                // The argument must be an Integer. The callback acts only when an item is cached
                // for it and that item's bookId matches; otherwise it does nothing.
                if ((cachedBook != null) && ((Integer) bookId == cachedBook.bookId)) {
                    cachedBook.isInShelf = true;
                    ((TextView) findViewById(R.id.read_screen_book_3n_btn)).setText("在书架");
                    applyButtonStyle(cachedBook, config, container, themeColor, backColor, isNight, isParchment);
                    renderCallBack.refreshAdTheme(themeColor, backColor, isNight, isParchment);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
