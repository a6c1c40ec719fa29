/*
 * Lays out a full-page reading-screen ad card: a media area on top that shows a poster, a video or
 * the provider's own content view, and a bottom bar with icon, title, description, app details and
 * a call-to-action button. The attribute constructor inflates the layout and caches the children.
 * buildClickableViews then fills them from one ad and returns the views to be treated as
 * clickable. applyTheme colors the bottom bar to match the reading background. adjustLayout sizes
 * the media area for the current orientation and remembers that orientation so it only does the
 * work on a change; the embedded remove-ad cover is exposed to callers and can be hidden.
 */
package com.evveza.adreader.service.ad.handler.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.MediaView;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.evveza.adreader.R;
import com.evveza.ad.model.AdAppInfo;
import com.evveza.adreader.ad.cache.AdViewHandler;
import com.evveza.adreader.ad.cache.AdSlot3;
import com.evveza.adreader.bus.AdPopEvent;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.util.AppHelper;
import com.evveza.adreader.util.cache.AppInfoHolder;
import com.evveza.adreader.util.net.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ScreenPageAdHighLightView extends RelativeLayout {
    FrameLayout videoPosterContainer;
    NativeVideoView videoView;
    ImageView posterImage;
    ImageView cpLogoImage;
    AdRemoveCoverView removeCoverView;
    RelativeLayout bottomContainer;
    FrameLayout appInfoContainer;
    TextView descText;
    TextView titleText;
    TextView buttonText;
    ConstraintLayout bottomButtonLayout;
    ImageView adIcon;
    MediaView gdtMediaView;
    View markRight;
    /**
     * Orientation last applied by adjustLayout; -1 matches no Configuration orientation constant,
     * so the first call always lays out.
     */
    int orientation = -1;

    /**
     * Inflates nothing, so every child field stays null with this constructor.
     */
    public ScreenPageAdHighLightView(Context context) {
        super(context);
    }

    /**
     * Shows one media variant chosen by provider code and poster URL, fills the texts and gathers
     * the clickable views, with videoContainer always first. Any exception while binding returns
     * null instead of an array, so callers must handle null.
     */
    public View[] buildClickableViews(View videoContainer, AdContent ad, String title,
                                      String desc, String buttonText, String adLogoUrl,
                                      String posterUrl, View rootContentView,
                                      AdViewHandler adViewHandler, AdSlot3 adSlot3) {
        List<View> viewlist = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(buttonText)) {
                buttonText = "查看详情";
            }
            if (!TextUtils.isEmpty(title)) {
                title = title.trim();
            }
            if (!TextUtils.isEmpty(desc)) {
                desc = desc.trim();
            }
            // Keeps the description from being the only text: with no description the title moves
            // into it and a fixed slogan becomes the title. With a description, a short title gets
            // the slogan appended; a 6-character title with minLen 10 becomes title plus space
            // plus slogan, while a 12-character one stays as it is.
            if (TextUtils.isEmpty(desc)) {
                if (!TextUtils.isEmpty(title)) {
                    desc = title;
                }
                title = "支持正版阅读";
            } else {
                if (!TextUtils.isEmpty(title)) {
                    int minLen = 0;
                    // One provider's splash ads use a 3-character minimum, and every other ad uses
                    // 10.
                    if (ad.getCp().equals("baidu")
                            && ad.getStyle().equals("splash")) {
                        minLen = 3;
                    } else {
                        minLen = 10;
                    }
                    if (title.length() < minLen) {
                        title += " 支持正版阅读";
                    }
                } else {
                    title = "支持正版阅读";
                }
            }

            // Every media variant and the background are hidden first so a reused card shows
            // nothing from a previous ad; the branches below turn on only the one that applies.
            posterImage.setVisibility(GONE);
            videoPosterContainer.setVisibility(GONE);
            gdtMediaView.setVisibility(GONE);
            videoView.setVisibility(GONE);
            titleText.setText(title);
            descText.setVisibility(GONE);
            if (!TextUtils.isEmpty(desc)) {
                descText.setVisibility(VISIBLE);
                descText.setText(desc);
            }
            findViewById(R.id.v_bg).setVisibility(View.GONE);

            this.buttonText.setText(buttonText);

            viewlist.add(videoContainer);

            // For this provider, adType 2 shows the native video view and any other type loads the
            // poster image.
            if (ad.getCp().equals("vivo")) {
                if (ad.adType == 2) {
                    videoView.setVisibility(VISIBLE);
                    viewlist.add(videoView);
                } else {
                    posterImage.setVisibility(VISIBLE);
                    ImageLoader.loadImage(getContext(), posterUrl, posterImage);
                    viewlist.add(posterImage);
                }
            } else {
                // A poster URL with this prefix is never loaded as an image; the media view is
                // shown instead.
                if (posterUrl != null && posterUrl.startsWith("gdt_video#")) {
                    gdtMediaView.setVisibility(VISIBLE);
                    viewlist.add(gdtMediaView);
                } else {
                    // One provider's splash ads hide the bottom button row; this branch shows it
                    // for all others, and the other branches leave it as it was.
                    if (ad.getCp().equals("baidu")
                            && ad.getStyle().equals("splash")) {
                        bottomButtonLayout.setVisibility(GONE);
                    } else {
                        bottomButtonLayout.setVisibility(VISIBLE);
                    }
                    // With no poster URL, the provider's rendered view is moved into the container
                    // after any earlier child is removed, and it counts as clickable only for one
                    // provider.
                    if (TextUtils.isEmpty(posterUrl)) {
                        videoPosterContainer.setVisibility(VISIBLE);
                        videoPosterContainer.removeAllViews();
                        videoPosterContainer.addView(rootContentView);
                        if (ad.getCp().equals("huawei")) {
                            viewlist.add(rootContentView);
                        }
                    } else {
                        // The background strip appears only when the ad's size type is 2.
                        findViewById(R.id.v_bg).setVisibility(ad.getSizeType() == 2 ? View.VISIBLE : View.GONE);
                        posterImage.setVisibility(VISIBLE);
                        ImageLoader.loadImage(getContext(), posterUrl, posterImage);
                        viewlist.add(posterImage);
                        descText.setVisibility(VISIBLE);
                    }
                }
            }


            // The bottom bar, the card itself, the logo and both texts are always clickable;
            // bindAppInfo appends the app-detail views before the button, mark and button row.
            viewlist.add(bottomContainer);
            viewlist.add(ScreenPageAdHighLightView.this);
            viewlist.add(cpLogoImage);
            viewlist.add(titleText);
            viewlist.add(descText);

            // A null ad, provider code or slot throws somewhere in this method, and the catch
            // turns the whole result into null.
            loadIcon(ad.getCp(), adLogoUrl, posterUrl, adSlot3);
            setCpLogo(ad.getCp());
            bindAppInfo(ad.getCp(), adSlot3.loader, viewlist);

            viewlist.add(this.buttonText);

            viewlist.add(markRight);
            viewlist.add(bottomButtonLayout);
            View[] views = new View[viewlist.size()];
            viewlist.toArray(views);
            return views;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the provider code to its logo drawable; an unknown code leaves res at 0, which clears
     * the image, and a null code throws on the string switch.
     */
    private void setCpLogo(String cp) {
        int res = 0;
        switch (cp) {
            case "evveza":
                res = R.drawable.style_0_yy;
                break;
            case "toutiao":
                res = R.drawable.style_0_tt;
                break;
            case "jingzhuntong":
                res = R.drawable.style_0_jd;
                break;
            case "xiaomi":
                res = R.drawable.style_0_xm;
                break;
            case "baidu":
                res = R.drawable.style_0_bd;
                break;
            case "sogou":
                res = R.drawable.style_0_sg;
                break;
            case "kuaishou":
                res = R.drawable.style_0_ks;
                break;
            case "guangdiantong":
                res = R.drawable.style_0_gdt;
                break;
            case "aid":
                res = R.drawable.style_0_ad;
                break;
            case "huawei":
                res = R.drawable.style_0_hw;
                break;
            case "vivo":
                res = R.drawable.style_0_vv;
                break;
            case "youkeying":
                res = R.drawable.style_0_kv;
                break;
        }

        cpLogoImage.setImageResource(res);
    }

    /**
     * Shows the app-detail block only when the ad carries AdAppInfo, prefixing the version with V
     * so versionName 2.1 shows V2.1; empty fields keep the layout's text. Permission and privacy
     * taps post an AdPopEvent with codes 1 and 2 on the default EventBus, and the block's views
     * are added to the clickable list passed in.
     */
    @SuppressLint("SetTextI18n")
    private void bindAppInfo(String cp, AdAppInfo appInfo, List<View> listener) {
        if (appInfo != null) {
            appInfoContainer.setVisibility(VISIBLE);
            TextView appVerInfo = findViewById(R.id.normal_ad_app_version);
            TextView appAuthor = findViewById(R.id.normal_ad_app_author_name);
            if (!TextUtils.isEmpty(appInfo.versionName)) {
                appVerInfo.setText("V" + appInfo.versionName);
            }
            if (!TextUtils.isEmpty(appInfo.authorName)) {
                appAuthor.setText(appInfo.authorName);
            }
            findViewById(R.id.normal_ad_app_permissions).setVisibility(VISIBLE);
            findViewById(R.id.normal_ad_exp_line).setVisibility(VISIBLE);
            findViewById(R.id.normal_ad_app_privacy).setVisibility(VISIBLE);
            if ("kuaishou".equals(cp)) {
                if (TextUtils.isEmpty(appInfo.permissionsUrl)) {
                    findViewById(R.id.normal_ad_app_permissions).setVisibility(VISIBLE);
                    findViewById(R.id.normal_ad_exp_line).setVisibility(VISIBLE);
                }
                if (TextUtils.isEmpty(appInfo.privacyAgreement)) {
                    findViewById(R.id.normal_ad_exp_line).setVisibility(VISIBLE);
                    findViewById(R.id.normal_ad_app_privacy).setVisibility(VISIBLE);
                }
            }
            findViewById(R.id.normal_ad_app_permissions).setOnClickListener(v -> EventBus.getDefault().post(new AdPopEvent(1, appInfo)));
            findViewById(R.id.normal_ad_app_privacy).setOnClickListener(v -> EventBus.getDefault().post(new AdPopEvent(2, appInfo)));
            listener.add(appInfoContainer);
            listener.add(appVerInfo);
            listener.add(appAuthor);
        } else {
            appInfoContainer.setVisibility(GONE);
        }
    }

    /**
     * A non-empty logo URL is always loaded first; otherwise a bundled logo is picked per provider
     * code, and unknown codes load the poster URL into the icon.
     */
    private void loadIcon(String cp, String adLogoUrl, String posterUrl, AdSlot3 adSlot3) {
        if (!TextUtils.isEmpty(adLogoUrl)) {
            Glide.with(getContext())
                    .load(adLogoUrl)
                    .thumbnail(0.1f)
                    .into(adIcon);
        } else {
            switch (cp) {
                case "toutiao":
                    adIcon.setImageResource(R.drawable.logo_csj);
                    break;
                case "baidu":
                    adIcon.setImageResource(R.drawable.logo_baidu);
                    break;
                case "sogou":
                    adIcon.setImageResource(R.drawable.logo_sogou);
                    break;
                case "kuaishou":
                    adIcon.setImageResource(R.drawable.logo_kuaishou);
                    break;
                case "guangdiantong":
                    adIcon.setImageResource(R.drawable.logo_gdt);
                    break;
                case "huawei":
                    adIcon.setImageResource(R.drawable.huawei_logo);
                    break;
                case "vivo": {
                    // This provider's response is tried in order: a ready logo bitmap, then a mark
                    // URL, then the bundled logo.
                    if (adSlot3.vivoNativeResponse.getAdLogo() != null) {
                        adIcon.setImageBitmap(adSlot3.vivoNativeResponse.getAdLogo());
                    } else {
                        if (!TextUtils.isEmpty(adSlot3.vivoNativeResponse.getAdMarkUrl())) {
                            ImageLoader.loadImage(getContext(), adSlot3.vivoNativeResponse.getAdMarkUrl(), adIcon);
                        } else {
                            adIcon.setImageResource(R.drawable.logo_vivo);
                        }
                    }
                }
                break;
                default:
                    Glide.with(getContext())
                            .load(posterUrl)
                            .thumbnail(0.1f)
                            .into(adIcon);
                    break;
            }
        }
    }

    /**
     * Text, button and icon views are looked up inside the bottom container, so their ids resolve
     * within that subtree only.
     */
    public ScreenPageAdHighLightView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.layout_read_screen_ad_hl, this);

        videoPosterContainer = findViewById(R.id.video_poster);
        gdtMediaView = findViewById(R.id.gdt_media_view);
        videoView = findViewById(R.id.nvv_video_hl);
        posterImage = findViewById(R.id.img_poster);
        cpLogoImage = findViewById(R.id.cp_logo);
        removeCoverView = findViewById(R.id.native_ad_remove_hl);
        bottomContainer = findViewById(R.id.bottom_container_hl);
        appInfoContainer = findViewById(R.id.normal_ad_app_info);
        descText = bottomContainer.findViewById(R.id.text_desc);
        titleText = bottomContainer.findViewById(R.id.text_title);
        buttonText = bottomContainer.findViewById(R.id.button);
        bottomButtonLayout = bottomContainer.findViewById(R.id.rl_bottom_btn);
        adIcon = bottomContainer.findViewById(R.id.ad_hl_icon);
        markRight = bottomContainer.findViewById(R.id.iv_mark_right);
    }

    public AdRemoveCoverView getRemoveCoverView() {
        return removeCoverView;
    }

    /**
     * Night mode keeps the grey bar with a light title. The four listed light backgrounds get a
     * white bar, a dark description and a grey title, and the one dark background only changes the
     * title. Any other background makes the bar, title and description fully transparent.
     */
    public void applyTheme(int readBg, int
            titleColor, boolean night, boolean hasBg) {
        int containerBgColor = 0xFF605C5A;
        int titleTextColor = 0x00000000;
        int descTextColor = 0xFFAEAEAE;
        if (night) {
            titleTextColor = 0xFFE4E4E4;
        } else {
            if (readBg == 0xFFFFF5DE || readBg == 0xFFEEEEEE || readBg == 0xFFBBDEC1 || readBg == 0xFFF2CBD7) {
                containerBgColor = 0xFFFFFFFF;
                descTextColor = 0xFF222222;
                titleTextColor = 0xFF838383;
            } else if (readBg == 0xFF494441){
                titleTextColor = 0xFF838383;
            } else {
                containerBgColor = 0x00000000;
                descTextColor = 0x00000000;
            }
        }
        descText.setTextColor(descTextColor);
        titleText.setTextColor(titleTextColor);
        bottomContainer.setBackgroundColor(containerBgColor);
    }

    /**
     * Width is the screen width minus 30dp; if dpToPx(30) returns 90 on a 1080px screen, width is
     * 990 and portrait height is 990 times 0.5636, which truncates to 557. Landscape uses 0.94
     * when width over height is at most 0.5192308, otherwise 0.7272, and turns on the cover's big
     * mode.
     */
    public ScreenPageAdHighLightView adjustLayout(View adView, int activityOrientation) {
        if (orientation == activityOrientation) {
            return this;
        }
        DisplayMetrics metrics = AppInfoHolder.getInstance().getDisplayMetrics();
        int width = metrics.widthPixels - AppHelper.dpToPx(30);
        int height;
        if (activityOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (((float) metrics.widthPixels / metrics.heightPixels) <= 0.5192308f) {
                removeCoverView.setBigMode(false);
                height = (int) (width * 0.94f);
            } else {
                boolean isLandscape = activityOrientation == Configuration.ORIENTATION_LANDSCAPE;
                removeCoverView.setBigMode(isLandscape);
                height = (int) (width * 0.7272f);
            }
        } else {
            removeCoverView.setBigMode(false);
            height = (int) (width * 0.5636f);
        }
        ConstraintLayout coverView = findViewById(R.id.cl_ad_top);
        ViewGroup.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
        layoutParams.height = height;
        coverView.setLayoutParams(layoutParams);
        // The poster gets the same height as the top container; its width wraps content with
        // adjusted bounds in landscape and is 0 in portrait, which a ConstraintLayout treats as
        // match constraints.
        layoutParams = (ConstraintLayout.LayoutParams) posterImage.getLayoutParams();
        layoutParams.height = height;
        posterImage.setAdjustViewBounds(activityOrientation == Configuration.ORIENTATION_LANDSCAPE);
        layoutParams.width = activityOrientation == Configuration.ORIENTATION_LANDSCAPE ?
                FrameLayout.LayoutParams.WRAP_CONTENT : 0;
        posterImage.setLayoutParams(layoutParams);
        // Only portrait sets FIT_XY; a later switch to landscape leaves that scale type in place.
        if (activityOrientation == Configuration.ORIENTATION_PORTRAIT) {
            posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        orientation = activityOrientation;
        return this;
    }

    /**
     * The null check covers a card built with the code-only constructor, where the cover is never
     * looked up.
     */
    public ScreenPageAdHighLightView hideRemoveCover() {
        if (removeCoverView != null) {
            removeCoverView.setVisibility(GONE);
        }
        return this;
    }
}
