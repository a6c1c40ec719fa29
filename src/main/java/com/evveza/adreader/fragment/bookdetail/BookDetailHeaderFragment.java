/*
 * Fills the header of a book detail screen: cover image, title, an author and category line, the
 * finish state, a paid, free or VIP tag or a loaded mark, and a clickable rank or category badge.
 * The host inflates the fragment and calls update once the views are bound. update loads the cover
 * with Glide, takes its most populous Palette swatch, and reports through the callback the nearest
 * entry of a fixed color table, or null. One Handler message, shared by update, the load listener
 * and onDestroyView, sends a null report after 2500 ms unless a result cancels it first. Badge
 * clicks log through the hosting BookDetailActivity and open the badge's jump URL.
 */
package com.evveza.adreader.fragment.bookdetail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evveza.adreader.R;
import com.evveza.adreader.storage.BiLogManager;
import com.evveza.adreader.activity.BookDetailActivity;
import com.evveza.adreader.bean.rank.RankItem;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.ClickThrottle;
import com.evveza.adreader.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BookDetailHeaderFragment extends Fragment {
    private static final String TAG = "BookDetailHeaderFragment";
    private RoundImageView bookPicView;
    private TextView mBookName;
    private TextView mBookAuthor;
    private ImageView mBookTag;
    private ImageView mBookMark;
    /**
     * Replaced on every update call and read by the delayed fallback, so the fallback always
     * reports to the most recent caller.
     */
    private OnColorPaletteCallback mCallback;
    private LinearLayout llRankRoot;
    private ImageView imgRank;
    private TextView tvRank;
    private TextView mTvBookState;
    private TextView imgRankText;
    // Reports "no color" if the palette is not ready in time
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sends null to whatever callback the latest update stored, not to the callback of the
            // request that scheduled this message.
            mCallback.onColorPalette(null);
        }
    };
    /**
     * Sixteen entries, eight pairs of hex colors; the color callback only ever reports one of
     * these strings.
     */
    private static String[] BG_COLOR = new String[]{
            "#6C0000", "#B44444", // 暗红
            "#620051", "#B44485", // 暗紫
            "#090062", "#4E44B4", // 暗蓝
            "#001A62", "#4471B4", // 暗蓝
            "#005862", "#44A6B4", // 暗青
            "#006221", "#44B444", // 森绿
            "#623E00", "#B48A44", // 暗黄
            "#373737", "#939393", // 铁灰 蛋壳灰
    };

    /**
     * Gets either one of the BG_COLOR strings or null, never a color computed directly from the
     * cover.
     */
    public interface OnColorPaletteCallback {
        void onColorPalette(String iconColor);
    }

    private int getBookNameLineCount(TextView tv, String text) {
        TextPaint paint = tv.getPaint();
        int width = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.margin_l) * 3 - getResources().getDimensionPixelOffset(R.dimen.book_detail_width);

        StaticLayout staticLayout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setLineSpacing(14f, 1f);

            builder.setIncludePad(false);
            staticLayout = builder.build();
        } else {
            staticLayout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1.4f, false);
        }
        return staticLayout.getLineCount();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_book_detail_header, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bookPicView = (RoundImageView) view.findViewById(R.id.iv_book_pic);
        mBookName = (TextView) view.findViewById(R.id.tv_book_name);
        mBookAuthor = (TextView) view.findViewById(R.id.tv_book_author);
        mBookTag = (ImageView) view.findViewById(R.id.iv_tag);
        mBookMark = (ImageView) view.findViewById(R.id.iv_mark);
        llRankRoot = view.findViewById(R.id.ll_rank_root);
        imgRank = view.findViewById(R.id.img_rank);
        imgRankText = view.findViewById(R.id.book_rank_text);
        tvRank = view.findViewById(R.id.tv_rank);
        mTvBookState = view.findViewById(R.id.tv_book_state);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending 2500 ms fallback so it cannot reach the callback after the header's
        // views are gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Uses the views bound in onViewCreated, so it must be called after that. The callback gets
     * null when there is no cover URL, the load fails, the palette is null or has no swatches, or the 2500 ms
     * fallback fires.
     */
    @SuppressLint("SetTextI18n")
    public void update(String bookName, String authorName, String Category, RankItem rankItem, int recommendCode, String logoURL, int bookTag, int maskPublish, String logoMark, int bookState, String trackInfo, String biExpandField, @NonNull OnColorPaletteCallback callback) {
        // Stored before any async work so the handler fallback has a target.
        mCallback = callback;
        boolean isTagChange = false;
        BookDetailActivity bookDetailActivity = null;
        // Cover loading, the tag and the mark all depend on an attached activity; when getActivity
        // is null they are skipped and no color is reported.
        if(getActivity() != null){
             bookDetailActivity = (BookDetailActivity) getActivity();
        // With no URL the default cover is shown and null is reported at once, with no fallback
        // timer started.
        if (TextUtils.isEmpty(logoURL)) {
            Glide.with(getActivity().getApplicationContext()).load(R.drawable.cover_default_white).into(bookPicView);
            callback.onColorPalette(null);
        } else {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.cover_default_white)
                    .error(R.drawable.cover_default_white);
            // Armed before the load starts; onLoadFailed or the palette result removes it,
            // otherwise null is reported after 2500 ms.
            mHandler.sendEmptyMessageDelayed(0,2500);
            Glide.with(getActivity().getApplicationContext())
                    .load(logoURL)
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Cancels the fallback before reporting, so this failure path does not
                            // also schedule a second report.
                            mHandler.removeCallbacksAndMessages(null);
                            callback.onColorPalette(null);
                            // Returning false lets Glide still apply the error drawable to the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Palette generation runs asynchronously, so this lambda runs after
                            // onResourceReady has returned.
                            Palette.from(drawableToBitmap(drawable)).generate(palette -> {
                                mHandler.removeCallbacksAndMessages(null);
                                // A null palette or one with no swatches reports null instead of
                                // picking a color.
                                if (palette != null && !palette.getSwatches().isEmpty()) {
                                    List<Palette.Swatch> l = new ArrayList<>(palette.getSwatches());
                                    // Sorts by population descending (t1 minus swatch), so index 0
                                    // is the swatch covering the most pixels.
                                    Collections.sort(l, (swatch, t1) -> t1.getPopulation() - swatch.getPopulation());
                                    int[] rgb = int2rgb(l.get(0).getRgb());
                                    int N = BG_COLOR.length;
                                    List<BgColor> colorList = new ArrayList<>(N);

                                    // Pick the background color nearest to the dominant swatch in HSV cone space
                                    for (String c : BG_COLOR) {
                                        int[] bgRgb = hex2rgb(c);
                                        // An entry that fails to parse is skipped rather than
                                        // scored.
                                        if (bgRgb != null) {
                                            // The weights are 100·cos 30° ≈ 86.6 for the
                                            // brightness axis and 100·sin 30° = 50 for the hue
                                            // disc.
                                            double weightV = 100.0d * Math.cos(Math.PI / 6);
                                            double weightS = 100.0d * Math.sin(Math.PI / 6);
                                            HSV swatchHsv = new HSV(rgb);
                                            HSV bgHsv = new HSV(bgRgb);
                                            // Each color maps to the point (50·V·S·cos H,
                                            // 50·V·S·sin H, 86.6·(1−V)), with H converted from
                                            // degrees to radians. For a pure red swatch (H=0, S=1,
                                            // V=1) that is (50, 0, 0); any gray (S=0) sits on the
                                            // axis at (0, 0, 86.6·(1−V)), so only brightness
                                            // separates grays.
                                            double diffV = weightS * swatchHsv.V * swatchHsv.S * Math.cos(swatchHsv.H / 180.0f * Math.PI) - weightS * bgHsv.V * bgHsv.S * Math.cos(bgHsv.H / 180.0f * Math.PI);
                                            double diffH = weightS * swatchHsv.V * swatchHsv.S * Math.sin(swatchHsv.H / 180.0f * Math.PI) - weightS * bgHsv.V * bgHsv.S * Math.sin(bgHsv.H / 180.0f * Math.PI);
                                            // Darker colors lie further along this axis, so a
                                            // bright swatch is far from the dark entries even when
                                            // hue matches.
                                            double diffS = weightV * (1.0f - swatchHsv.V) - weightV * (1.0f - bgHsv.V);
                                            // d is the Euclidean distance between the swatch point
                                            // and the table color's point.
                                            double d = Math.sqrt(diffV * diffV + diffH * diffH + diffS * diffS);
                                            colorList.add(new BgColor(c, d));
                                        }
                                    }

                                    // Ascending by distance; the sort is stable, so on equal
                                    // distances the earlier BG_COLOR entry stays first.
                                    Collections.sort(colorList, (c1, c2) -> {
                                        if (c1.hsvDistance == c2.hsvDistance) {
                                            return 0;
                                        } else if (c1.hsvDistance < c2.hsvDistance) {
                                            return -1;
                                        } else {
                                            return 1;
                                        }
                                    });
                                    // Reports the nearest table color.
                                    callback.onColorPalette(colorList.get(0).colorHex);
                                } else {
                                    callback.onColorPalette(null);
                                }
                            });
                            // False again lets Glide set the loaded drawable into bookPicView.
                            return false;
                        }

                        private Bitmap drawableToBitmap(Drawable drawable) {
                            final int width = drawable.getIntrinsicWidth();
                            final int height = drawable.getIntrinsicHeight();
                            // Uses the drawable's intrinsic size; translucent drawables get
                            // ARGB_8888 to keep alpha, while opaque ones use RGB_565 at half the
                            // memory.
                            Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, width, height);
                            drawable.draw(canvas);
                            return bitmap;
                        }

                        // Pairs a table color with its distance from the swatch so the list can be
                        // sorted.
                        class BgColor {
                            String colorHex;
                            double hsvDistance;

                            BgColor(String colorHex, double hsvDistance) {
                                this.colorHex = colorHex;
                                this.hsvDistance = hsvDistance;
                            }
                        }

                        // Wraps Color.colorToHSV output: H in degrees from 0 to 360, S and V from
                        // 0 to 1.
                        class HSV {
                            float H;
                            float S;
                            float V;

                            HSV(int[] rgb) {
                                final float[] hsv = new float[3];
                                // Alpha is forced to 0xFF so the conversion sees a fully opaque
                                // color.
                                Color.colorToHSV(Color.argb(0xFF, rgb[0], rgb[1], rgb[2]), hsv);
                                this.H = hsv[0];
                                this.S = hsv[1];
                                this.V = hsv[2];
                            }
                        }

                        // Takes the low 24 bits as red, green and blue; any alpha byte is ignored.
                        private int[] int2rgb(int color) {
                            int r = (color >> 16) & 0xFF;
                            int g = (color >> 8) & 0xFF;
                            int b = color & 0xFF;
                            return new int[]{r, g, b};
                        }

                        private int[] hex2rgb(String hex) {
                            try {
                                // Integer.decode accepts the leading '#', so "#RRGGBB" parses as a
                                // hex number; a malformed string returns null.
                                int d = Integer.decode(hex);
                                return int2rgb(d);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    })
                    .into(bookPicView);
        }

        // The tag shows when the book is tagged and not a masked publication; recommendCode of
        // zero or less picks one icon, a positive value the other.
        if (bookTag == 1 && maskPublish != 1) {
            isTagChange = true;
            mBookTag.setVisibility(View.VISIBLE);
            if (recommendCode <= 0)
                mBookTag.setBackgroundResource(R.drawable.ic_xianmian);
            else
                mBookTag.setBackgroundResource(R.drawable.ic_pay);
        } else {
            // maskPublish equal to 1 always shows the VIP icon, whatever bookTag is.
            if (maskPublish != 1) {
                mBookTag.setVisibility(View.GONE);
            } else {
                mBookTag.setVisibility(View.VISIBLE);
                isTagChange = true;
                mBookTag.setBackgroundResource(R.drawable.ic_vip);

            }
        }
        // The remote mark loads only when no tag is shown, so the two never appear together.
        if (!isTagChange && !TextUtils.isEmpty(logoMark)) {
            mBookMark.setVisibility(View.VISIBLE);
            try {
                Glide.with(getContext().getApplicationContext())
                        .load(logoMark)
                        .placeholder(R.drawable.person_dujia)
                        .into(mBookMark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

        mBookName.setText(bookName);

        // Author name, then the formatted category text, then the recommend text only when
        // recommendCode is nonzero.
        String bookInfo = authorName + mBookAuthor.getContext().getString(R.string.book_detail_header_info4, Category);
        if (recommendCode != 0) bookInfo += mBookAuthor.getContext().getString(R.string.book_detail_header_info3, String.valueOf(recommendCode));
        SpannableString span = new SpannableString(bookInfo);
        // Only the leading authorName.length() characters get the author color; the rest keeps the
        // view's default color.
        span.setSpan(new ForegroundColorSpan(mBookAuthor.getResources().getColor(R.color.book_detail_author)),
                0, authorName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mBookAuthor.setText(span);

        // A bookState of 0 means not finished; any other value shows finished.
        mTvBookState.setText(bookState == 0 ? R.string.book_detail_not_finish : R.string.book_detail_finish);

        // The badge needs a rank item with both a description and a jump URL; otherwise the else
        // branch hides the row and adjusts margins.
        if (rankItem != null && !TextUtils.isEmpty(rankItem.rankDesc) && !TextUtils.isEmpty(rankItem.jumpUrl)) {
            // Cleared first, so a rank icon or an unlisted classify value shows no number left
            // over from an earlier call.
            imgRankText.setText("");

            // A nonzero classify with a second-level name means a category badge. Codes 11, 21 and
            // 31 each choose a background and show seq; other codes keep the current image and
            // still log the show event.
            if(rankItem.classify != 0 && !TextUtils.isEmpty(rankItem.classifySecondName)){
                if(rankItem.classify == 11) {
                    imgRank.setBackgroundResource(R.drawable.book_detail_rank_man);
                    imgRankText.setText("" + rankItem.seq);
                } else if(rankItem.classify == 21) {
                    imgRank.setBackgroundResource(R.drawable.book_detail_rank_wm);
                    imgRankText.setText("" + rankItem.seq);
                } else if(rankItem.classify == 31) {
                    imgRank.setBackgroundResource(R.drawable.book_detail_rank_chuban);
                    imgRankText.setText("" + rankItem.seq);
                }
                    if(bookDetailActivity != null)
                        bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_BOOK_CLASSIFY, BookDetailActivity.BI_ACTION_SHOW);
            } else {
                // Otherwise it is a rank badge, whose icon comes from the item's URL.
                if(bookDetailActivity != null)
                    bookDetailActivity.bookDetailReport(BookDetailActivity.SITE_BOOK_RANK, BookDetailActivity.BI_ACTION_SHOW);
                Glide.with(imgRank.getContext().getApplicationContext()).load(rankItem.iconUrl).into(imgRank);
            }
            tvRank.setText(rankItem.rankDesc);
            // The lambda needs an effectively final copy of the activity reference.
            BookDetailActivity finalBookDetailActivity = bookDetailActivity;
            llRankRoot.setOnClickListener(mView -> {
                // Repeated taps within the throttle window are ignored.
                if (ClickThrottle.isFastClick()) {
                    return;
                }
                // Without an attached activity, trackInfo is passed on unchanged and no click is
                // logged.
                String trackData = trackInfo;
                if(finalBookDetailActivity != null) {
                    if(rankItem.classify != 0 && !TextUtils.isEmpty(rankItem.classifySecondName)){
                        // The trace step is "11-1-" followed by the site constant; the same
                        // classify test as the show branch picks the site.
                        trackData = BiLogManager.getInstance().buildTrace(trackData, "11-1-" + BookDetailActivity.SITE_BOOK_CLASSIFY, biExpandField);
                        finalBookDetailActivity.bookDetailReport(BookDetailActivity.SITE_BOOK_CLASSIFY, BookDetailActivity.BI_ACTION_CLICK);
                    } else {
                        trackData = BiLogManager.getInstance().buildTrace(trackData, "11-1-" + BookDetailActivity.SITE_BOOK_RANK, biExpandField);
                        finalBookDetailActivity.bookDetailReport(BookDetailActivity.SITE_BOOK_RANK, BookDetailActivity.BI_ACTION_CLICK);
                    }
                }
                // Opens the badge target with the possibly extended trace data.
                AppHelper.handleSchemeUrl(getActivity(), rankItem.jumpUrl, "", trackData);
            });
        } else {
            // With no badge the name and author lines are re-spaced.
            llRankRoot.setVisibility(View.GONE);
            int margin = 0;
            TextPaint textPaint = mBookName.getPaint();
            textPaint.setTextSize(mBookName.getTextSize());
            // Measures the title as one unbroken line. If the view has not been laid out yet,
            // getWidth returns 0, so any non-empty title takes the extra margin.
            int textLength = (int) textPaint.measureText(mBookName.getText().toString());
            int width = mBookName.getWidth();
            // Book name wraps: push the author line down
            if (textLength > width) {
                margin = mBookName.getResources().getDimensionPixelSize(R.dimen.progress_dian_width);
            }

            // The casts require these views to sit in LinearLayout parents. The author's top
            // margin is reset on every call, to 0 or to the wrap margin.
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) mBookAuthor.getLayoutParams();
            textParams.topMargin = margin;
            mBookAuthor.setLayoutParams(textParams);

            // The title's top margin becomes padding_top.
            textParams = (LinearLayout.LayoutParams) mBookName.getLayoutParams();
            textParams.topMargin = mBookName.getResources().getDimensionPixelSize(R.dimen.padding_top);
            mBookName.setLayoutParams(textParams);

            // The state text is held to the bottom with the same padding_top value as its bottom
            // margin.
            int margi = mBookName.getResources().getDimensionPixelSize(R.dimen.padding_top);
            textParams = (LinearLayout.LayoutParams) mTvBookState.getLayoutParams();
            textParams.bottomMargin = margi;
            mTvBookState.setLayoutParams(textParams);
            mTvBookState.setGravity(Gravity.BOTTOM);
        }

    }



}
