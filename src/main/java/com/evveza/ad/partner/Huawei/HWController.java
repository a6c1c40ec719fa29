/*
 * Builds the reading-page banner ad view for one partner: inflate picks a layout from site and
 * style, and bindAdData fills that layout from an AdData. Both calls must use the same style,
 * since bindAdData looks up ids from yyad_rpb_huawei_210. Anything unsupported yields null; init
 * does nothing, so nothing must run first.
 */
package com.evveza.ad.partner.Huawei;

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
 * Only siteId 5 at style 210 gets a view here; every other pair returns null from both inflate
 * and bindAdData.
 */
public class HWController extends AdController {
    @Override
    public void init(Context context) {

    }

    @Override
    public View inflate(Context context, int style, int siteId) {
        // Site is checked before style, so style 210 on another site still gives null.
        if (siteId != AdSite.readPageBanner) {
            return null;
        }
        if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
            // This is the contentView that bindAdData later expects.
            return inflate(context, R.layout.yyad_rpb_huawei_210);
        }
        return null;
    }

    @Override
    public View[] bindAdData(int style, View contentView, AdData adData) {
        // Site is read from the ad data here, so it must match the siteId given to inflate.
        if (adData.siteId != AdSite.readPageBanner) {
            return null;
        }
        if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
            // These lookups assume the huawei 210 layout; on any other layout they return null and
            // the calls below throw.
            ViewGroup videoGroup = contentView.findViewById(R.id.rpb_huawei_210_video_group);
            ImageView adPicture = contentView.findViewById(R.id.rpb_huawei_210_img);
            TextView adTitle = contentView.findViewById(R.id.rpb_huawei_210_title);
            TextView adSummary = contentView.findViewById(R.id.rpb_huawei_210_desc);
            ImageView adLogo = contentView.findViewById(R.id.rpb_huawei_210_ad_tag);

            adTitle.setText(adData.title);
            adSummary.setText(adData.desc);

            //字体设置统一
            RpbThemeModel theme = (RpbThemeModel) adData.readTheme;
            // readTheme must be an RpbThemeModel, or the cast above throws ClassCastException.
            adTitle.setTextColor(theme.titleColor);
            adSummary.setTextColor(theme.descColor);

            if (adData.type == MaterialType.TYPE_IMAGE) {//图文
                // Hiding the unused media matters when a view bound as one type is rebound as the
                // other.
                videoGroup.setVisibility(View.GONE);
                adPicture.setVisibility(View.VISIBLE);
                Glide.with(adPicture).load(adData.imgUrl).into(adPicture);
                // Slot order is fixed: root, media, title, summary, logo; an image ad puts
                // adPicture in slot 1, a video ad puts videoGroup there.
                return new View[]{contentView, adPicture, adTitle, adSummary, adLogo};
            } else if (adData.type == MaterialType.TYPE_VIDEO) {//视频
                videoGroup.setVisibility(View.VISIBLE);
                adPicture.setVisibility(View.GONE);
                // Clearing first keeps a single video child across rebinds; addView still throws
                // if adData.view already has a parent.
                videoGroup.removeAllViews();
                videoGroup.addView(adData.view);
                return new View[]{contentView, videoGroup, adTitle, adSummary, adLogo};
            }

        }
        // Also reached for a type that is neither image nor video, after text and colors were
        // already written.
        return null;
    }
}
