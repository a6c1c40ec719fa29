/*
 * Builds the reading-page banner ad view: inflate chooses a layout from site and style, and
 * bindAdData fills it from an AdData. bindAdData relies on the yyad_rpb_vivo_210 ids, so it needs
 * the view inflate returned for the same style. Unsupported site, style or material type yields
 * null; init is empty, so no setup call comes first.
 */
package com.evveza.ad.partner.Vivo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evveza.ad.AdData;
import com.evveza.ad.R;
import com.evveza.ad.macro.AdSite;
import com.evveza.ad.macro.MaterialType;
import com.evveza.ad.macro.SingleAdStyle;
import com.evveza.ad.model.RpbThemeModel;
import com.evveza.ad.partner.AdController;

/**
 * Only siteId 5 at style 210 is handled; other pairs get null from both methods.
 */
public class VVController extends AdController {
    @Override
    public void init(Context context) {

    }

    @Override
    public View inflate(Context context, int style, int siteId) {
        // Site is tested before style, so style 210 on another site still gets null.
        if (siteId != AdSite.readPageBanner) {
            return null;
        }
        if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
            // Unlike the mix-layout controllers, this one inflates a layout of its own.
            return inflate(context, R.layout.yyad_rpb_vivo_210);
        }
        return null;
    }

    @Override
    public View[] bindAdData(int style, View contentView, AdData adData) {
        // Site is read from the ad data here, so it must equal the siteId passed to inflate.
        if (adData.siteId != AdSite.readPageBanner) {
            return null;
        }
        if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
            // Each lookup assumes the vivo 210 layout; a different layout gives null views and the
            // calls below throw.
            ViewGroup videoGroup = contentView.findViewById(R.id.rpb_vivo_210_video_group);
            ImageView adPicture = contentView.findViewById(R.id.rpb_vivo_210_img);
            TextView adTitle = contentView.findViewById(R.id.rpb_vivo_210_title);
            TextView adSummary = contentView.findViewById(R.id.rpb_vivo_210_desc);
            //VV的 不用动态设置logo图片
            ImageView adLogo = contentView.findViewById(R.id.rpb_vivo_210_ad_tag);

            // No logo background is set, so the logo shown is whatever the layout itself declares.
            adTitle.setText(adData.title);
            adSummary.setText(adData.desc);

            //字体设置统一
            RpbThemeModel theme = (RpbThemeModel) adData.readTheme;
            // readTheme must be an RpbThemeModel, or the cast above throws ClassCastException.
            adTitle.setTextColor(theme.titleColor);
            adSummary.setTextColor(theme.descColor);

            if (adData.type == MaterialType.TYPE_IMAGE) {//图文
                // Both containers are toggled so a view rebound from video to image, or back,
                // shows no stale media.
                videoGroup.setVisibility(View.GONE);
                adPicture.setVisibility(View.VISIBLE);
                Glide.with(adPicture).load(adData.imgUrl).into(adPicture);
                // Fixed order: root, media, title, summary, logo; an image ad puts adPicture at
                // index 1, a video ad videoGroup.
                return new View[]{contentView, adPicture, adTitle, adSummary, adLogo};
            } else if (adData.type == MaterialType.TYPE_VIDEO) {//视频
                videoGroup.setVisibility(View.VISIBLE);
                adPicture.setVisibility(View.GONE);
                // Removing old children first keeps one video per bind; addView throws if
                // adData.view already has a parent.
                videoGroup.removeAllViews();
                videoGroup.addView(adData.view);
                return new View[]{contentView, videoGroup, adTitle, adSummary, adLogo};
            }

        }
        // Also reached for a type that is neither image nor video, with text and colors already
        // written.
        return null;
    }
}
