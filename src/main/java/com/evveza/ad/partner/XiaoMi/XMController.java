/*
 * Builds the reading-page banner ad view: inflate picks a layout from site and style, and
 * bindAdData fills it from an AdData. bindAdData expects the yyad_rpb_mix_210 view that inflate
 * returns, since it finds children by that layout's ids. Unsupported site, style or material type
 * yields null; init is empty, so nothing needs calling before inflate.
 */
package com.evveza.ad.partner.XiaoMi;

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
 * Answers only for siteId 5 at style 210, inflating the mix layout other controllers share.
 */
public class XMController extends AdController {
    @Override
    public void init(Context context) {

    }

    @Override
    public View inflate(Context context, int style, int siteId) {
        // Site is checked before style, so style 210 at another site still returns null.
        if (siteId != AdSite.readPageBanner) {
            return null;
        }
        if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
            // The same layout serves several controllers; only the logo set in bindAdData differs.
            return inflate(context, R.layout.yyad_rpb_mix_210);
        }
        return null;
    }

    @Override
    public View[] bindAdData(int style, View contentView, AdData adData) {
        // Site comes from the ad data, so it must agree with the siteId passed to inflate.
        if (adData.siteId != AdSite.readPageBanner) {
            return null;
        }
        if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
            // Lookups assume the mix 210 layout; if contentView came from elsewhere they return
            // null and later calls throw.
            ViewGroup videoGroup = contentView.findViewById(R.id.rpb_mix_210_video_group);
            ImageView adPicture = contentView.findViewById(R.id.rpb_mix_210_img);
            TextView adTitle = contentView.findViewById(R.id.rpb_mix_210_title);
            TextView adSummary = contentView.findViewById(R.id.rpb_mix_210_desc);
            //XM logo单独处理
            ImageView adLogo = contentView.findViewById(R.id.rpb_mix_210_ad_tag);
            // Set on every bind because the shared layout has no fixed logo.
            adLogo.setBackgroundResource(R.mipmap.yyad_logo_xm_radius_2dp);
            adTitle.setText(adData.title);
            adSummary.setText(adData.desc);

            //字体设置统一
            RpbThemeModel theme = (RpbThemeModel) adData.readTheme;
            // readTheme must be an RpbThemeModel, or the cast above throws ClassCastException.
            adTitle.setTextColor(theme.titleColor);
            adSummary.setTextColor(theme.descColor);

            if (adData.type == MaterialType.TYPE_IMAGE) {//图文
                // Toggling both containers hides media left over from a previous bind of the other
                // type.
                videoGroup.setVisibility(View.GONE);
                adPicture.setVisibility(View.VISIBLE);
                Glide.with(adPicture).load(adData.imgUrl).into(adPicture);
                // Order is fixed: root, media, title, summary, logo; index 1 is adPicture for
                // image ads and videoGroup for video ads.
                return new View[]{contentView, adPicture, adTitle, adSummary, adLogo};
            } else if (adData.type == MaterialType.TYPE_VIDEO) {//视频
                videoGroup.setVisibility(View.VISIBLE);
                adPicture.setVisibility(View.GONE);
                // Clearing first keeps one video child on rebinding; addView still throws if
                // adData.view already has a parent.
                videoGroup.removeAllViews();
                videoGroup.addView(adData.view);
                return new View[]{contentView, videoGroup, adTitle, adSummary, adLogo};
            }

        }
        // Also reached when type is neither image nor video, after text, colors and logo were set.
        return null;
    }
}
