/*
 * Fills the header of the book detail screen: cover, title, author, info line, word and chapter
 * count and a badge. It also derives a theme colour from the cover and hands it to the caller.
 * bindHeader must run after onViewCreated has found the views. Glide loads the cover, and once it
 * is ready the drawable becomes a bitmap, the most populous Palette swatch is taken and matched to
 * the nearest presetColors entry by distance in an HSV cone; ColorCallback gets that entry, or
 * null when there is no cover, the load fails or no swatch is found. countLines measures the title
 * so the spacing below it can shrink for wrapped titles.
 */
package com.evveza.adreader.frament.bookdetail;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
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
import com.evveza.adreader.view.RoundImageView;

import com.evveza.adreader.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookDetailHeaderFragment extends Fragment {
    /**
     * Returns the shared array itself, so a change made through it alters the sixteen colours
     * offered to every later match.
     */
    public static String[] getPresetColors() {
        return presetColors;
    }

    /**colors*/
   public static String[] presetColors = {"#6C0000", "#B44444", "#620051", "#B44485",
           "#090062", "#4E44B4", "#001A62", "#4471B4",
           "#005862", "#44A6B4", "#006221", "#44B444",
           "#623E00", "#B48A44", "#373737", "#939393"};

    public TextView titleView;
    public TextView authorView;
    public RoundImageView coverImage;
    public TextView infoView;
    public TextView wordCountView;
    public ImageView badgeView;
    /**
     * Lays the text out with StaticLayout at the width the title gets beside the badge: screen
     * width minus three margin_l paddings and the badge width, e.g. 1080 - 3 * 48 - 120 = 816
     * pixels. On API 23 and up the builder adds 14 pixels of spacing with multiplier 1; older
     * versions use multiplier 1 and 1.4 added pixels. Spacing changes line height, not the line
     * count returned.
     */
    public final int countLines(TextView textView, String contentText) {
        TextPaint textPaint = textView.getPaint();

        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int titlePadding = resources.getDimensionPixelSize(R.dimen.margin_l);
        int badgeWidth = resources.getDimensionPixelOffset(2131099732);

        int width = metrics.widthPixels - titlePadding * 3 - badgeWidth;

        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder builder =
                    StaticLayout.Builder.obtain(contentText, 0, contentText.length(), textPaint, width);
            builder.setAlignment(Layout.Alignment.ALIGN_NORMAL);
            builder.setLineSpacing(14.f, 1.f);
            builder.setIncludePad(false);
            layout = builder.build();

        } else {
            layout = new StaticLayout(contentText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.f,
                    1.4f, false);
        }
        int lines;
        lines = layout.getLineCount();
        return lines;
    }

    /**
     * Cover, colour and badge are handled only while the fragment has an activity; without one
     * colorCallback is never called. The text views are filled in either way.
     */
    public void bindHeader(String title, String author, String type, int statusType,
                           float wordCount, String updateTime, int chapterCount, String cover,
                           int siteType, int freeFlag,  @NotNull
                                   ColorCallback colorCallback) {
        if (getActivity() != null) {
            if (!TextUtils.isEmpty(cover)) {
                // Placeholder and error use the same drawable as the no-cover branch below.
                RequestOptions options = new RequestOptions()
                        .placeholder(2131165452)
                        .error(2131165452);

                Glide.with(getActivity().getApplicationContext())
                        .load(cover)
                        .apply(options)
                        .listener(new RequestListener<Drawable>() {
                            // Draws the drawable into a new bitmap at its intrinsic size. It uses
                            // ARGB_8888 unless the drawable reports itself opaque, when RGB_565
                            // halves the memory. It relies on the drawable reporting a positive
                            // intrinsic width and height, as createBitmap requires.
                            public final Bitmap drawableToBitmap(Drawable drawable) {
                                int intrinsicWidth = drawable.getIntrinsicWidth();
                                int intrinsicHeight = drawable.getIntrinsicHeight();
                                Bitmap.Config config;
                                if (drawable.getOpacity() != PixelFormat.OPAQUE) {
                                    config = Bitmap.Config.ARGB_8888;
                                } else {
                                    config = Bitmap.Config.RGB_565;
                                }

                                Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, config);
                                Canvas canvas = new Canvas(bitmap);
                                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                                drawable.draw(canvas);
                                return bitmap;
                            }

                            // Splits a packed colour into red, green and blue, dropping alpha:
                            // 0xFFB44444 gives {180, 68, 68}.
                            public final int[] toRgbArray(int colorValue) {
                                return new int[]{
                                        colorValue >> 16 & 0xFF,
                                        colorValue >> 8 & 0xFF,
                                        colorValue & 0xFF
                                };
                            }

                            // Integer.decode accepts the # prefix, so #B44444 decodes to 0xB44444.
                            // A string it cannot parse yields null, and the caller skips that
                            // preset.
                            public final int[] parseHexColor(String hexColor) {
                                try {
                                    return toRgbArray(Integer.decode(hexColor));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            // Hue in degrees from 0 to 360, saturation and value from 0 to 1,
                            // computed by Color.colorToHSV with alpha forced to opaque.
                            public class HsvColor {
                                public float h;
                                public float s;
                                public float v;

                                public HsvColor(int[] rgbArray) {
                                    float[] hsv = new float[3];
                                    Color.colorToHSV(Color.argb(0xFF, rgbArray[0], rgbArray[1], rgbArray[2]),
                                            hsv);
                                    h = hsv[0];
                                    s = hsv[1];
                                    v = hsv[2];
                                }
                            }

                            // Pairs a preset string with its distance from the cover colour so the
                            // presets can be sorted by closeness.
                            public class ColorDistance {
                                public String hexColor;
                                public double distance;

                                public ColorDistance(String hexColor, double distance) {
                                    this.hexColor = hexColor;
                                    this.distance = distance;
                                }
                            }

                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                colorCallback.onColorPicked(null);
                                // Returning false lets Glide show the error drawable as usual.
                                return false;
                            }

                            @Override
                            public boolean
                            onResourceReady(Drawable resource,
                                            Object model,
                                            Target<Drawable> target,
                                            DataSource dataSource,
                                            boolean isFirstResource) {
                                // Returning false at the end lets Glide still put the drawable
                                // into coverImage while the colour is worked out.
                                Bitmap bitmap = drawableToBitmap(resource);
                                // generate is asynchronous, so onColorPicked is called from its
                                // callback after onResourceReady has already returned.
                                Palette.from(bitmap).generate(palette -> {
                                    if (palette != null && !palette.getSwatches().isEmpty()) {
                                        List<Palette.Swatch> swatches = new ArrayList<>(palette.getSwatches());
                                        // Sorted by population in descending order, so index 0 is
                                        // the swatch covering the most pixels. Collections.sort is
                                        // stable, so ties keep Palette's order.
                                        Collections.sort(swatches,
                                                (first, second) -> second.getPopulation() - first.getPopulation());
                                        int mainColor = swatches.get(0).getRgb();
                                        Logger.log("BookDetailHeaderFragment", swatches.get(0).getRgb() +
                                                " -> " + swatches.get(0).getPopulation());

                                        int[] mainColorRGB = toRgbArray(mainColor);
                                        Logger.log("BookDetailHeaderFragment",
                                                "mainColorRGB: " + mainColorRGB[0] +
                                                        "," + mainColorRGB[1] + "," + mainColorRGB[2]);

                                        int presetColorCount = getPresetColors().length;
                                        List<ColorDistance> colorDistances = new ArrayList<>(presetColorCount);

                                        // Maps HSV onto a cone with a 30-degree half-angle. x =
                                        // 100 cos 30° ≈ 86.6 is the cone's height and y = 100 sin
                                        // 30° = 50 its radius at full value.
                                        double r = Math.PI / 6;
                                        double x = 100.0 * Math.cos(r);
                                        double y = 100.0 * Math.sin(r);
                                        for (String hex : getPresetColors()) {
                                            int[] color2 = parseHexColor(hex);
                                            if (null != color2) {
                                                HsvColor hsvColor1 = new HsvColor(mainColorRGB);
                                                HsvColor hsvColor2 = new HsvColor(color2);

                                                // Each colour becomes a point at radius v * s * 50
                                                // and angle h around the axis, with height 86.6 * (1
                                                // - v), so dark colours meet near the apex whatever
                                                // their hue. Cover red (0, 1, 1) gives (50, 0, 0);
                                                // preset #B44444 (h 0, s 0.622, v 0.706) gives
                                                // (21.96, 0, 25.47), a distance of about 37.9.
                                                double color1X = hsvColor1.v * y *
                                                        hsvColor1.s * Math.cos(hsvColor1.h / 180F * Math.PI);
                                                double color1Y = hsvColor1.v * y *
                                                        hsvColor1.s * Math.sin(hsvColor1.h / 180F * Math.PI);
                                                double color1Z = x * (1.F - hsvColor1.v);

                                                double color2X = hsvColor2.v * y *
                                                        hsvColor2.s * Math.cos(hsvColor2.h / 180F * Math.PI);
                                                double color2Y = hsvColor2.v * y *
                                                        hsvColor2.s * Math.sin(hsvColor2.h / 180F * Math.PI);
                                               double color2Z = x * (1.F - hsvColor2.v);

                                                double distance = Math.sqrt((color1X - color2X) * (color1X - color2X) +
                                                        (color1Y - color2Y) * (color1Y - color2Y) +
                                                        (color1Z - color2Z) * (color1Z - color2Z));

                                                colorDistances.add(new ColorDistance(hex, distance));
                                            }
                                        }

                                        // Ascending by distance, so index 0 is the nearest preset.
                                        // Equal distances keep array order, so the earlier preset
                                        // wins a tie.
                                        Collections.sort(colorDistances, (o1, o2) -> {
                                            if (o1.distance == o2.distance) {
                                                return 0;
                                            } else if (o1.distance < o2.distance) {
                                                return -1;
                                            }
                                            return 1;
                                        });

                                        colorCallback.onColorPicked(colorDistances.get(0).hexColor);
                                    } else {
                                        // No swatches means no colour can be derived, so the
                                        // caller gets null.
                                        colorCallback.onColorPicked(null);
                                    }
                                });
                                return false;
                            }
                        }).into(coverImage);
            } else {
                // Without a cover URL the placeholder drawable is loaded and the callback gets
                // null synchronously.
                Glide.with(getActivity().getApplicationContext())
                        .load(2131165452)
                        .into(coverImage);
                colorCallback.onColorPicked(null);
            }

            // Uses the same siteType 1 and freeFlag other than 1 test as the bottom bar, with one
            // drawable when chapterCount is 0 or less and another otherwise. freeFlag 1 gets a
            // third drawable, and any other case hides the badge.
            if (siteType == 1 && freeFlag != 1) {
                badgeView.setVisibility(View.VISIBLE);
                if (chapterCount <= 0) {
                    badgeView.setBackgroundResource(2131165580);
				} else {
                    badgeView.setBackgroundResource(2131165575);
                }
            } else if (freeFlag == 1) {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBackgroundResource(2131165579);

			} else {
                badgeView.setVisibility(View.GONE);
            }
        }
        titleView.setText(title);
        authorView.setText(author);
        // Formats type, one of two status strings and updateTime into one string resource.
        // statusType 0 picks the first status string and any other value the second.
        String infoViewText = getString(2131689570, type,
                getString(statusType == 0 ? 2131689575 : 2131689566),
                updateTime);
        infoView.setText(infoViewText);

        // wordCount is a float, so it is printed with a decimal part, e.g. 12.0f gives 12.0
        // followed by the unit text. The chapter suffix is appended whenever chapterCount is not
        // 0, so negative counts still show.
        String wordText = wordCount + getString(2131689571);
        if (0 != chapterCount) {
            wordText += getString(2131689572, String.valueOf(chapterCount));
        }
        SpannableString spannableString = new SpannableString(wordText);

        // The span ends at the length of the same String.valueOf conversion used to build
        // wordText, so the larger bold style covers exactly the number, e.g. the first 4
        // characters for 12.0.
        spannableString.setSpan(new RelativeSizeSpan(1.2f), 0, String.valueOf(wordCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, String.valueOf(wordCount).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordCountView.setText(spannableString);

        int lines = countLines(titleView, title);
        Resources resources = getResources();

        // A one-line title puts margin_l above the author, info and word-count views; a wrapped
        // title puts the smaller margin_m there.
        int topMargin = resources.getDimensionPixelSize(lines == 1 ? R.dimen.margin_l : R.dimen.margin_m);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) authorView.getLayoutParams();
        params.topMargin = topMargin;
        authorView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) infoView.getLayoutParams();
        params.topMargin = topMargin;
        infoView.setLayoutParams(params);

        params = (LinearLayout.LayoutParams) wordCountView.getLayoutParams();
        params.topMargin = topMargin;
        wordCountView.setLayoutParams(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up in onViewCreated, not here, so bindHeader called before
        // onViewCreated would find null fields.
        View view = inflater.inflate(2131427474, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        coverImage = view.findViewById(R.id.cover);
        titleView = view.findViewById(R.id.title);
        authorView = view.findViewById(R.id.author);
        infoView = view.findViewById(R.id.info);
        wordCountView = view.findViewById(R.id.wordCount);
        badgeView = view.findViewById(R.id.badgeView);
    }

    /**
     * Receives a presetColors entry, or null when no colour could be derived from the cover.
     */
    public interface ColorCallback {
        void onColorPicked(String color);
    }
}
