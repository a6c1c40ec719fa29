/*
 * Fills a single-book ad card for the reader's screen ad from one BookItem: cover, name, author,
 * category, score, rank, description and up to two tags. It has a shelf button on the left and a
 * read button on the right. The right button always opens the book. The left one gets a
 * OneClickListener, and handleButtonClick adds the book to the shelf when it is not there and
 * opens it when it is. bindData also registers a CallbackCache entry, so a shelf add reported for
 * the same book id switches the left button to its in-shelf label and colours; applyColorTheme
 * recolours the card and the enclosing ad container for the reading theme.
 */
package com.evveza.adreader.service.ad.partner.YYTS.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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
import com.evveza.adreader.ad.chapter.ScreenAdController;
import com.evveza.adreader.model.recom.BookItem;
import com.evveza.adreader.manager.recom.AdExposureManager;
import com.evveza.adreader.ad.cache.AdManager;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.shelf.BookShelfManager;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.book.BookInfo;
import com.evveza.adreader.util.ReadThemeConfig;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache2.CallbackCache;
import com.evveza.adreader.util.net.ImageLoader;
import com.evveza.adreader.view.ToastHelper;

public class TSScrennBookOneView extends ConstraintLayout {
    /**
     * Delegates to the two-argument constructor, so a view built in code also gets its layout
     * inflated.
     */
    public TSScrennBookOneView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Only this constructor inflates ad_read_page_screen_book_one_item. It does so after the
     * chained constructor has run super, so a view built through the three-argument constructor
     * alone has no children.
     */
    public TSScrennBookOneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // 在构造函数中填充布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ad_read_page_screen_book_one_item, this);

    }

    /**
     * Only passes the arguments to ConstraintLayout; inflation happens in the two-argument
     * constructor.
     */
    public TSScrennBookOneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Fills the card and wires both buttons and the shelf callback. Colours are set separately by
     * applyColorTheme. Any exception, such as a null bean or a missing view, is printed and the
     * remaining steps are skipped.
     */
    public void bindData(AdContent content, int position, BookItem bean, String trance, ScreenAdController.AdPageListener pageListener, ViewGroup container, int bgColor, int txtColor, boolean isNight, boolean isParchment, ScreenAdController adController) {
        try {
            // Keeps the bean and trace id on the view under resource-id keys, where getTag(id) can
            // read them later.
            setTag(R.id.tuishu_read_bean, bean);
            setTag(R.id.tuishu_read_trance, trance);

            ImageView imgCover = findViewById(R.id.read_screen_book_one_img);
            // The cover loads from imageUrl, the same field handleButtonClick later stores as the
            // shelf image.
            ImageLoader.loadRoundedImage(getContext(), bean.imageUrl, imgCover);

            TextView tvTitle = findViewById(R.id.read_screen_book_one_name);
            tvTitle.setText(bean.bookName);
            TextView tvAuthor = findViewById(R.id.read_screen_book_one_author);
            tvAuthor.setText(bean.authorName);
            TextView tvClassify = findViewById(R.id.read_screen_book_one_classify);
            tvClassify.setText(bean.classifySecondName);
            TextView tvScore = findViewById(R.id.read_screen_book_one_score);
            tvScore.setText(bean.score);
            TextView tvForm = findViewById(R.id.read_screen_book_one_rank);
            tvForm.setText(bean.rankDesc);
            TextView tvIntro = findViewById(R.id.read_screen_book_one_intro_tv);
            tvIntro.setText(bean.description);

            // Each tag is shown on its own when non-empty. "A,B" fills both marks and ",B" fills
            // only mark2. "A," splits to ["A"], because split drops trailing empties, so only
            // mark1 shows. With no tags neither mark is changed here.
            if (!TextUtils.isEmpty(bean.tags)) {
                String[] split = bean.tags.split(",");
                if (split.length > 1) {
                    if (TextUtils.isEmpty(split[0]) == false) {
                        TextView mark1 = findViewById(R.id.read_screen_book_one_mark1);
                        mark1.setVisibility(View.VISIBLE);
                        mark1.setText(split[0]);
                    }
                    if (TextUtils.isEmpty(split[1]) == false) {
                        TextView mark2 = findViewById(R.id.read_screen_book_one_mark2);
                        mark2.setVisibility(View.VISIBLE);
                        mark2.setText(split[1]);
                    }
                } else if (split.length == 1 && TextUtils.isEmpty(split[0]) == false) {
                    TextView mark1 = findViewById(R.id.read_screen_book_one_mark1);
                    mark1.setVisibility(View.VISIBLE);
                    mark1.setText(split[0]);
                }
            }
            // The initial label follows isInShelf; applyColorTheme styles the same button from the
            // same flag.
            TextView btnShelf = findViewById(R.id.read_screen_book_one_btn_left);
            if (bean.isInShelf) {
                btnShelf.setText("在书架");
            } else {
                btnShelf.setText("加书架");
            }

            // 右侧按钮：直接跳转阅读
            View buttonRight = findViewById(R.id.read_screen_book_one_btn_right);
            // Opens the book without checking or changing its shelf state. With a network it
            // notifies AdManager, reports the page read and builds the click trace. It then posts
            // bookRead links to EventBus and hands other links to handleSchemeUrl, which needs an
            // Activity context. With network type code 0 it shows a toast instead.
            buttonRight.setOnClickListener(v -> {
                if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                    AdManager.getInstance().notifyLoaded(content);
                    AdExposureManager.getInstance().reportReadPage(content.getSiteId(), bean.bookId, true, trance,AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bean));
                    bean.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-5",
                            bean.bookId + "", AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bean));
                    if (bean.jumpUrl.contains("evveza://bookStore/bookRead")) {
                        org.greenrobot.eventbus.EventBus.getDefault().post(bean);
                    } else {
                        AppHelper.handleSchemeUrl((Activity) getContext(), bean.jumpUrl, bean.bookName, bean.clickTrace, bean.imageUrl);
                    }
                } else {
                    ToastHelper.show(getContext(), "当前无网络，请重试", Toast.LENGTH_SHORT);
                }
            });

            View buttonLeft = findViewById(R.id.read_screen_book_one_btn_left);
            // The listener receives this view and every binding argument, so the shelf click works
            // with the values captured at bind time.
            buttonLeft.setOnClickListener(new OneClickListener(this, bean, content, trance, position, pageListener, container, bgColor, txtColor, isNight, isParchment, adController));

            // Stores the bean under its book id and a callback under "read_screen" plus the id.
            // Given an Integer book id, the callback ignores a missing or mismatched entry.
            // Otherwise it marks the book in shelf, relabels the left button and re-themes this
            // card and the ad with the captured colours.
            CallbackCache.getInstance().putIntCallback(bean.bookId, bean);
            CallbackCache.getInstance().putCallback("read_screen" + bean.bookId, obj -> {
                Integer bookId = (Integer) obj;
                BookItem book = CallbackCache.getInstance().getIntCallback(bookId);
                if (book == null || bookId != book.bookId) {
                    return;
                } else {
                    book.isInShelf = true;
                    TextView btnShelf1 = findViewById(R.id.read_screen_book_one_btn_left);
                    btnShelf1.setText("在书架");
                    applyColorTheme(book, pageListener, container, bgColor, txtColor, isNight, isParchment);
                    adController.refreshAdTheme(bgColor, txtColor, isNight, isParchment);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolours the card for the reading theme; container must hold ad_inner_container and toast.
     * Night mode uses the night_ad_text resource for both text and tag borders, and day mode picks
     * them from bgColor. Any exception stops the remaining recolouring.
     */
    public void applyColorTheme(BookItem book, ScreenAdController.AdPageListener pageListener, ViewGroup container, int bgColor, int txtColor, boolean isNight, boolean isParchment) {
        try {
            // 获取内容容器
            View adContainer = container.findViewById(R.id.ad_inner_container);

            // 设置广告内部容器的背景和透明度
            if (isParchment) {
                // Parchment with scroll flipping is transparent at alpha 1, while parchment with
                // page flipping gets the parchment drawable and keeps its alpha.
                if (pageListener.isScrollFlipMode()) {
                    adContainer.setBackgroundColor(adContainer.getResources().getColor(android.R.color.transparent));
                    adContainer.setAlpha(1f);
                } else {
                    adContainer.setBackgroundResource(R.drawable.parchment);
                }
            } else {
                // Without parchment, scroll flipping is transparent, while page flipping takes
                // txtColor as the background colour; both reset alpha to 1.
                if (pageListener.isScrollFlipMode()) {
                    adContainer.setAlpha(1f);
                    adContainer.setBackgroundColor(adContainer.getResources().getColor(android.R.color.transparent));
                } else {
                    adContainer.setAlpha(1f);
                    adContainer.setBackgroundColor(txtColor);
                }
            }

            // 初始颜色值
            int txtColors, flagColor;

            // 根据主题模式确定颜色
            if (isNight) {
                // 暗黑模式
                flagColor = container.getResources().getColor(R.color.night_ad_text);
                txtColors = container.getResources().getColor(R.color.night_ad_text);
            } else {
                // 检查 txtColor 是否存在对应的颜色值
                if (ReadThemeConfig.themeTextColors.containsKey(txtColor)) {
                    // Only the toast follows txtColor, and only when ReadThemeConfig maps it;
                    // unmapped values leave it unchanged.
                    TextView toast = container.findViewById(R.id.toast);
                    int textColor = ReadThemeConfig.themeTextColors.get(txtColor);
                    toast.setTextColor(textColor);
                }

                // Each case pairs a text colour with a border colour whose alpha byte is 0x80,
                // about half opacity. There is no panel colour in this card, and every unlisted
                // bgColor takes the default, so 0xfffff5de gives text 0xff544a41.
                switch (bgColor) {
                    case 0xffeeeeee:
                        flagColor = 0xff999999;
                        txtColors = 0xff333333;
                        break;
                    case 0xffbbdec1:
                        flagColor = 0x80344d36;
                        txtColors = 0xff344d36;
                        break;
                    case 0xfff2cbd7:
                        flagColor = 0x808e2d4a;
                        txtColors = 0xff8e2d4a;
                        break;
                    case 0xff494441:
                        flagColor = 0x80999491;
                        txtColors = 0xff999491;
                        break;
                    default:
                        flagColor = 0x80544a41;
                        txtColors = 0xff544a41;
                        break;
                }
            }

            ((TextView) findViewById(R.id.read_screen_book_one_name)).setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_author)).setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_classify)).setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_rank)).setTextColor(txtColors);
            TextView tvUnit = findViewById(R.id.read_screen_book_unit);
            tvUnit.setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_intro)).setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_mark1)).setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_mark2)).setTextColor(txtColors);
            ((TextView) findViewById(R.id.read_screen_book_one_intro_tv)).setTextColor(txtColors);

            // Both tag borders take the border colour whether or not their tags were shown.
            GradientDrawable gradientMask1 = (GradientDrawable) findViewById(R.id.read_screen_book_one_mark1).getBackground();
            gradientMask1.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), flagColor);

            GradientDrawable gradientMask2 = (GradientDrawable) findViewById(R.id.read_screen_book_one_mark2).getBackground();
            gradientMask2.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), flagColor);

            // The two symbol drawables are filled with the text colour, so they change with the
            // theme.
            GradientDrawable gradientSymbol = (GradientDrawable) findViewById(R.id.read_screen_book_synbol).getBackground();
            gradientSymbol.setColor(txtColors);

            GradientDrawable gradientSymbo2 = (GradientDrawable) findViewById(R.id.read_screen_book_synbo2).getBackground();
            gradientSymbo2.setColor(txtColors);

            // In shelf: the outlined drawable is stroked with the border colour and shown at half
            // alpha. Otherwise: fixed red text on bg_red_rectangle_trans_175 at full alpha. The
            // background is swapped before the cast so the stroke lands on the new drawable.
            if (book.isInShelf) {
                ((TextView) findViewById(R.id.read_screen_book_one_btn_left)).setTextColor(txtColors);
                findViewById(R.id.read_screen_book_one_btn_left).setBackgroundResource(R.drawable.bg_screen_btn_rectangle_175);
                GradientDrawable gradientLeft = (GradientDrawable) findViewById(R.id.read_screen_book_one_btn_left).getBackground();
                gradientLeft.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), flagColor);
                findViewById(R.id.read_screen_book_one_btn_left).setAlpha(0.5f);
            } else {
                ((TextView) findViewById(R.id.read_screen_book_one_btn_left)).setTextColor(Color.parseColor("#FD454A"));
                findViewById(R.id.read_screen_book_one_btn_left).setBackgroundResource(R.drawable.bg_red_rectangle_trans_175);
                findViewById(R.id.read_screen_book_one_btn_left).setAlpha(1f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Action for the left shelf button. With network type code 0 it only shows a toast. Otherwise
     * it adds an unshelved book and restyles the card, or opens an already shelved one. There is
     * no catch, so exceptions reach the caller.
     */
    public void handleButtonClick(BookItem bookItem, AdContent content, String traceId, int position, ScreenAdController.AdPageListener pageListener, ViewGroup bookOneView, int bgColor, int txtColor, boolean isNightMode, boolean isParchment, ScreenAdController adController,View v){
        if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
            if (!bookItem.isInShelf) {//加书架
                // The flag is set first so that applyColorTheme below draws the in-shelf style.
                bookItem.isInShelf = true;
                AdExposureManager.getInstance().reportReadBanner(content.getSiteId(), bookItem.bookId, true, traceId,AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bookItem));
                BookInfo info = new BookInfo();
                info.setName(bookItem.bookName);
                info.setSiteBookID(bookItem.bookId);
                info.setImageUrl(bookItem.imageUrl);
                info.setCopyrightName(bookItem.copyrightName);
                info.setAuthor(bookItem.authorName);
                // A source of 1 is stored as "人工"; every other value is stored as "推荐".
                info.setSource(bookItem.source == 1 ? "人工" : "推荐");
                String chapterId = bookItem.firstChapterId;

                // A null firstChapterId becomes 0. A non-numeric value makes Integer.parseInt
                // throw NumberFormatException out of this method.
                BookShelfManager.getInstance().upsertBookSimpleAndUpload(info, Integer.parseInt(chapterId == null ? "0" : chapterId), true, true, true);

                TextView btnShelf = findViewById(R.id.read_screen_book_one_btn_left);
                btnShelf.setText("在书架");
                Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();
                // bookOneView is used as the container, so it must hold ad_inner_container and
                // toast, like the container given to bindData.
                applyColorTheme(bookItem, pageListener, bookOneView, bgColor, txtColor, isNightMode, isParchment);
                adController.refreshAdTheme(bgColor, txtColor, isNightMode, isParchment);
                AppHelper.syncCloudyProgress(getContext(), info);
            } else {//跳转逻辑
                // Same open path as the right button: notify AdManager, report the page read, then
                // store the click trace on the bean.
                AdManager.getInstance().notifyLoaded(content);
                AdExposureManager.getInstance().reportReadPage(content.getSiteId(), bookItem.bookId, true, traceId, AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bookItem));
                bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-5",
                        bookItem.bookId + "", AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bookItem));
                // Links containing the bookRead scheme are posted as the BookItem on the default
                // EventBus. Other links need the context to be an Activity for the cast, and a
                // null jumpUrl throws here.
                if (bookItem.jumpUrl.contains("evveza://bookStore/bookRead")) {
                    org.greenrobot.eventbus.EventBus.getDefault().post(bookItem);
                } else {
                    AppHelper.handleSchemeUrl((Activity) getContext(), bookItem.jumpUrl, bookItem.bookName, bookItem.clickTrace, bookItem.imageUrl);
                }
            }
        } else {

            ToastHelper.show(getContext(), "当前无网络，请重试", Toast.LENGTH_SHORT);
        }
    }
}
