/*
 * Fills a recommended-book ad card inside the reader's screen ad with one BookItem, then keeps its
 * shelf button and colours in step with the reading theme. bindData fills the views inflated by
 * the two-argument constructor. It gives the shelf button a MatterClickListener and registers a
 * CallbackCache entry, so a later shelf add for the same book id switches the button to its
 * in-shelf state. applyColorTheme recolours the card and the surrounding ad container from the
 * page background, text colour, night and parchment flags. handleButtonClick either adds the book
 * to the shelf or opens it, depending on BookItem.isInShelf.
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

import com.mobile.auth.gatewayauth.utils.ReflectionUtils;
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

public class TSScrennBookMatterView extends ConstraintLayout {
    /**
     * Delegates to the two-argument constructor, so a view built in code also gets its layout
     * inflated.
     */
    public TSScrennBookMatterView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Only this constructor inflates ad_read_page_screen_book_matter_item. The chained
     * three-argument constructor runs first, so the children are attached after super has set up
     * the ConstraintLayout. A view built through the three-argument constructor alone has no
     * children for bindData to find.
     */
    public TSScrennBookMatterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
        // 在构造函数中填充布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ad_read_page_screen_book_matter_item, this);

    }

    /**
     * Only passes the arguments to ConstraintLayout; inflation happens in the two-argument
     * constructor.
     */
    public TSScrennBookMatterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Fills the card from bean and wires its button. content, position and trance are kept for the
     * reporting calls made on click, and the theme arguments are captured for re-theming after a
     * shelf add. Colours are not set here; applyColorTheme sets them. Any exception, such as a
     * null bean or a missing view, is printed and the remaining steps are skipped.
     */
    public void bindData(AdContent content, int position, BookItem bean, String trance, ScreenAdController.AdPageListener pageListener, ViewGroup container, int bgColor, int txtColor, boolean isNight, boolean isParchment, ScreenAdController adController) {
        try {
            // Keeps the bean and trace id on the view under resource-id keys, where getTag(id) can
            // read them later.
            setTag(R.id.tuishu_read_bean, bean);
            setTag(R.id.tuishu_read_trance, trance);

            TextView textTitle = findViewById(R.id.text_title);
            textTitle.setText(bean.title);
            ImageView imgLogo = findViewById(R.id.img_logo);
            // The last two arguments go straight to ImageLoader.loadTransformedImage. The header
            // image comes from imageUrl, while the cover below uses bookPic.
            ImageLoader.loadTransformedImage(getContext(), bean.imageUrl, imgLogo,true,5);

            TextView tvTitle = findViewById(R.id.book_title);
            tvTitle.setText(bean.bookName);
            TextView tvForm = findViewById(R.id.read_screen_book_score);
            tvForm.setText(bean.score);

            ImageView imgCover = findViewById(R.id.read_screen_matter_book_img);
            ImageLoader.loadRoundedImage(getContext(), bean.bookPic, imgCover);
            // Two tags of exactly two characters each fill both marks; in every other case at most
            // one tag is shown, in tv_mark2. For "AB,CD" both marks show. For "ABC,DE" the length
            // check fails and mark2 shows "ABC". For ",DE" split gives ["", "DE"] and mark2 shows
            // "DE".
            if (!TextUtils.isEmpty(bean.tags)) {
                String[] split = bean.tags.split(",");
                if (split.length > 1) {
                    if (TextUtils.isEmpty(split[0]) == false && split[0].length() == 2
                            && TextUtils.isEmpty(split[1]) == false && split[1].length() == 2) {
                        TextView mark1 = findViewById(R.id.tv_mark1);
                        mark1.setVisibility(View.VISIBLE);
                        mark1.setText(split[0]);
                        TextView mark2 = findViewById(R.id.tv_mark2);
                        mark2.setVisibility(View.VISIBLE);
                        mark2.setText(split[1]);
                    } else {
                        if (TextUtils.isEmpty(split[0]) == false) {
                            TextView mark1 = findViewById(R.id.tv_mark2);
                            mark1.setVisibility(View.VISIBLE);
                            mark1.setText(split[0]);
                        } else if (TextUtils.isEmpty(split[1]) == false) {
                            TextView mark1 = findViewById(R.id.tv_mark2);
                            mark1.setVisibility(View.VISIBLE);
                            mark1.setText(split[1]);
                        }
                    }

                } else if (split.length == 1 && TextUtils.isEmpty(split[0]) == false) {
                    TextView mark1 = findViewById(R.id.tv_mark2);
                    mark1.setVisibility(View.VISIBLE);
                    mark1.setText(split[0]);
                }
            } else { //不含tags时显示排行描述，去掉描边
                // The rank description takes the mark2 slot. A stroke colour of 0 has zero alpha,
                // so the 0.5dp border is drawn invisible. The cast needs tv_mark2's background to
                // be a GradientDrawable; otherwise the ClassCastException ends bindData through
                // the catch.
                TextView tvTag = findViewById(R.id.tv_mark2);
                tvTag.setVisibility(VISIBLE);
                tvTag.setText(bean.rankDesc);
                GradientDrawable gradientDrawable = (GradientDrawable) tvTag.getBackground();
                gradientDrawable.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), 0);
                tvTag.setAlpha(.6f);
                LayoutParams layoutParams = (LayoutParams) tvTag.getLayoutParams(); // 获取当前的布局参数

                // 修改左边距
                layoutParams.leftMargin = ReflectionUtils.getActivity().getResources().getDimensionPixelSize(R.dimen.progress_dian_margin);

                // 应用新的布局参数
                tvTag.setLayoutParams(layoutParams);
            }


            // The initial label follows isInShelf; applyColorTheme later styles the same button
            // from the same flag.
            TextView btnShelf = findViewById(R.id.read_screen_matter_btn);
            if (bean.isInShelf) {
                btnShelf.setText("在书架");
            } else {
                btnShelf.setText("加书架");
            }
            // 按钮点击事件
            View buttonRight = findViewById(R.id.read_screen_matter_btn);
            // The listener receives this view and every binding argument, so a click works with
            // the values captured at bind time.
            buttonRight.setOnClickListener(new MatterClickListener(this, bean, content, trance, position, pageListener, container, bgColor, txtColor, isNight, isParchment, adController));

            // Stores the bean under its book id, then a callback under "read_screen" plus the id.
            // When called with an Integer book id, the callback looks the bean up again and
            // ignores a missing or mismatched entry. Otherwise it marks the book in shelf,
            // relabels the button and re-themes this card and the ad with the colours captured
            // here.
            CallbackCache.getInstance().putIntCallback(bean.bookId, bean);
            CallbackCache.getInstance().putCallback("read_screen" + bean.bookId, obj -> {
                // The cast requires the caller to pass an Integer; any other type throws
                // ClassCastException inside the callback.
                Integer bookId = (Integer) obj;
                BookItem book = CallbackCache.getInstance().getIntCallback(bookId);
                if (book == null || bookId != book.bookId) {
                    return;
                } else {
                    book.isInShelf = true;
                    TextView btnShelfLeft = findViewById(R.id.read_screen_matter_btn);
                    btnShelfLeft.setText("在书架");
                    applyColorTheme(book, pageListener, container, bgColor, txtColor, isNight, isParchment);
                    adController.refreshAdTheme(bgColor, txtColor, isNight, isParchment);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recolours the card for the current reading theme; container must hold ad_inner_container and
     * toast views. Night mode takes the night_ad_text resource for text and lines, with a fixed
     * panel colour. Day mode picks a palette from bgColor. On any exception, such as a null
     * pageListener or a background that is not a GradientDrawable, the rest of the recolouring is
     * skipped.
     */
    public void applyColorTheme(BookItem book, ScreenAdController.AdPageListener pageListener, ViewGroup container, int bgColor, int txtColor, boolean isNight, boolean isParchment) {
        try {
            // 获取内容容器
            View adContainer = container.findViewById(R.id.ad_inner_container);

            // 设置广告内部容器的背景和透明度
            if (isParchment) {
                // Parchment with scroll flipping gets a transparent background and alpha 1.
                // Parchment with page flipping gets the parchment drawable and keeps its current
                // alpha.
                if (pageListener.isScrollFlipMode()) {
                    adContainer.setBackgroundColor(adContainer.getResources().getColor(android.R.color.transparent));
                    adContainer.setAlpha(1f);
                } else {
                    adContainer.setBackgroundResource(R.drawable.parchment);
                }
            } else {
                // Without parchment, scroll flipping is transparent, while page flipping uses
                // txtColor as the container's background colour; both reset alpha to 1.
                if (pageListener.isScrollFlipMode()) {
                    adContainer.setAlpha(1f);
                    adContainer.setBackgroundColor(adContainer.getResources().getColor(android.R.color.transparent));
                } else {
                    adContainer.setAlpha(1f);
                    adContainer.setBackgroundColor(txtColor);
                }
            }

            // 初始颜色值
            int titleColor, starLineColor, backGroundColor;

            // 根据主题模式确定颜色
            if (isNight) {
                // 暗黑模式
                titleColor = container.getResources().getColor(R.color.night_ad_text);
                starLineColor = container.getResources().getColor(R.color.night_ad_text);
                backGroundColor = 0xff494441;
            } else {
                // 检查 txtColor 是否存在对应的颜色值
                if (ReadThemeConfig.themeTextColors.containsKey(txtColor)) {
                    // Only the toast's text colour follows txtColor, and only when ReadThemeConfig
                    // maps it; an unmapped value leaves the toast as it was.
                    TextView toast = container.findViewById(R.id.toast);
                    int textColor = ReadThemeConfig.themeTextColors.get(txtColor);
                    toast.setTextColor(textColor);
                }

                // Each case sets a title colour, a line colour with alpha byte 0x80 (about half
                // opacity) and a bottom panel colour. The listed cases reuse bgColor as the panel
                // colour. 0xfffff5de and every unlisted value share the default, whose panel
                // colour is 0xffffe9be, so bgColor 0xff123456 gives title 0xff544a41 and panel
                // 0xffffe9be.
                switch (bgColor) {
                    case 0xffeeeeee:
                        starLineColor = 0xff999999;
                        titleColor = 0xff333333;
                        backGroundColor = 0xffeeeeee;
                        break;
                    case 0xffbbdec1:
                        starLineColor = 0x80344d36;
                        titleColor = 0xff344d36;
                        backGroundColor = 0xffbbdec1;
                        break;
                    case 0xfff2cbd7:
                        starLineColor = 0x808e2d4a;
                        titleColor = 0xff8e2d4a;
                        backGroundColor = 0xfff2cbd7;
                        break;
                    case 0xff494441:
                        starLineColor = 0x80999491;
                        titleColor = 0xff999491;
                        backGroundColor = 0xff494441;
                        break;
                    case 0xfffff5de:
                    default:
                        starLineColor = 0x80544a41;
                        titleColor = 0xff544a41;
                        backGroundColor = 0xffffe9be;
                        break;
                }
            }

            ((TextView) findViewById(R.id.text_title)).setTextColor(titleColor);
            ((TextView) findViewById(R.id.book_title)).setTextColor(titleColor);
            ((TextView) findViewById(R.id.tv_mark1)).setTextColor(titleColor);
            ((TextView) findViewById(R.id.tv_mark2)).setTextColor(titleColor);
            TextView tvUnit = findViewById(R.id.read_screen_book_unit);
            tvUnit.setTextColor(titleColor);
            // tv_mark1 always takes the line colour as its 0.5dp border, even when it is hidden.
            GradientDrawable gradientDrawable = (GradientDrawable) ((TextView) findViewById(R.id.tv_mark1)).getBackground();
            gradientDrawable.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), starLineColor);
            // The bottom root's GradientDrawable is filled with the panel colour chosen above, so
            // its fill follows the theme rather than the layout.
            GradientDrawable gradientDrawable2 = (GradientDrawable) findViewById(R.id.read_screen_matter_bottom_root).getBackground();
            gradientDrawable2.setColor(backGroundColor);
            // With empty tags, mark2 keeps a transparent border, matching how bindData shows the
            // rank description there; otherwise it is outlined like mark1.
            if (!TextUtils.isEmpty(book.tags)) {
                GradientDrawable gradientDrawableTwo = (GradientDrawable) ((TextView) findViewById(R.id.tv_mark2)).getBackground();
                gradientDrawableTwo.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), starLineColor);
            } else {
                GradientDrawable gradientDrawableTwo = (GradientDrawable) ((TextView) findViewById(R.id.tv_mark2)).getBackground();
                gradientDrawableTwo.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), 0);
            }

            // In shelf: the outlined drawable is set, stroked with the line colour and shown at
            // half alpha. Otherwise: the red drawable with white text at full alpha. The
            // background is replaced before the cast so the stroke lands on the new drawable.
            if (book.isInShelf) {
                ((TextView) findViewById(R.id.read_screen_matter_btn)).setTextColor(titleColor);
                findViewById(R.id.read_screen_matter_btn).setBackgroundResource(R.drawable.bg_screen_btn_rectangle_175);
                GradientDrawable gradientLeft = (GradientDrawable) findViewById(R.id.read_screen_matter_btn).getBackground();
                gradientLeft.setStroke(AppHelper.dpToPxCompat(getContext(), .5f), starLineColor);
                findViewById(R.id.read_screen_matter_btn).setAlpha(0.5f);
            } else {
                ((TextView) findViewById(R.id.read_screen_matter_btn)).setTextColor(Color.parseColor("#ffffff"));
                findViewById(R.id.read_screen_matter_btn).setBackgroundResource(R.drawable.bg_red_rectangle_button_175);
                findViewById(R.id.read_screen_matter_btn).setAlpha(1f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Click action for the shelf button. With network type code 0 it only shows a no-network
     * toast. A book not yet in the shelf is added and the card restyled; a book already in the
     * shelf is opened, so the first click adds and the next one reads. This method has no catch,
     * so its exceptions reach the caller.
     */
    public void handleButtonClick(BookItem bookItem, AdContent content, String traceId, int position, ScreenAdController.AdPageListener pageListener, ViewGroup bookMatterView, int bgColor, int txtColor, boolean isNightMode, boolean isParchment, ScreenAdController adController,View v){
                if (AppHelper.getNetworkTypeCode(getContext()) != 0) {
                    if (!bookItem.isInShelf) {//加书架
                        // The flag is set first so that applyColorTheme below sees it and draws
                        // the in-shelf style.
                        bookItem.isInShelf = true;
                        AdExposureManager.getInstance().reportReadBanner(content.getSiteId(), bookItem.bookId, true, traceId,AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bookItem));
                        BookInfo info = new BookInfo();
                        info.setName(bookItem.bookName);
                        info.setSiteBookID(bookItem.bookId);
                        info.setImageUrl(bookItem.bookPic);
                        info.setCopyrightName(bookItem.copyrightName);
                        info.setAuthor(bookItem.authorName);
                        // A source of 1 is stored as "人工"; every other value is stored as "推荐".
                        info.setSource(bookItem.source == 1 ? "人工" : "推荐");
                        String chapterId = bookItem.firstChapterId;

                        // A null firstChapterId becomes 0. A value that is not a decimal integer
                        // makes Integer.parseInt throw NumberFormatException out of this method.
                        // The three true flags go unchanged to upsertBookSimpleAndUpload.
                        BookShelfManager.getInstance().upsertBookSimpleAndUpload(info, Integer.parseInt(chapterId == null ? "0" : chapterId), true, true, true);

                        TextView btnShelf = findViewById(R.id.read_screen_matter_btn);
                        btnShelf.setText("在书架");
                        Toast.makeText(getContext(), "已加入书架", Toast.LENGTH_SHORT).show();
                        // bookMatterView is used as the container, so it must hold
                        // ad_inner_container and toast, like the container given to bindData.
                        applyColorTheme(bookItem, pageListener, bookMatterView, bgColor, txtColor, isNightMode, isParchment);
                        adController.refreshAdTheme(bgColor, txtColor, isNightMode, isParchment);
                        AppHelper.syncCloudyProgress(getContext(), info);
                    } else {//跳转逻辑
                        // Notifies AdManager, reports the page read and stores a click trace on
                        // the bean before navigating.
                        AdManager.getInstance().notifyLoaded(content);
                        AdExposureManager.getInstance().reportReadPage(content.getSiteId(), bookItem.bookId, true, traceId, AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bookItem));
                        bookItem.clickTrace = BiLogManager.getInstance().buildTraceWithParams("", "12-28-5",
                                bookItem.bookId + "", AdExposureManager.getInstance().buildBookParams(position,content.getBookId(),bookItem));
                        // Links containing the bookRead scheme post the BookItem on the default
                        // EventBus. Any other link goes to AppHelper.handleSchemeUrl, whose cast
                        // requires the view's context to be an Activity. A null jumpUrl throws at
                        // this check.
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
