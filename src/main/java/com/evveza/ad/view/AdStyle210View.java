/*
 * Builds and fills the 210-style native ad view for one response. createAdView picks a layout by
 * the response's cp: separate ones for guangdiantong, huawei and vivo, and a shared mix layout for
 * any other. It stores the video group, image, title, description and tag views in inherited
 * fields before handing off to YYAdView. bindDataToView relies on those fields, so it must come
 * after createAdView. It sets the text, a partner logo background and either video or image media,
 * registers the click views with the response, and finally applies theme colours through
 * updateTheme.
 */
package com.evveza.ad.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveza.ad.R;
import com.evveza.ad.base.ThemeModel;
import com.evveza.ad.base.YYAdView;
import com.evveza.ad.base.response.ad.YYNativeAdResponse;
import com.evveza.ad.macro.MaterialType;
import com.evveza.ad.model.RpbThemeModel;
import com.evveza.ad.utils.YYUtils;

public class AdStyle210View extends YYAdView {

    /**
     * Every branch assigns the same five fields from its own layout's ids, so the rest of the
     * class works the same whichever layout was chosen. A null cp falls through to the mix layout,
     * because equals on the literal returns false for null.
     */
    @Override
    public YYAdView createAdView(Context context, YYNativeAdResponse response) {
        //构建布局，关联view
        if ("guangdiantong".equals(response.getCp())) {
            inflate(context, R.layout.yyad_rpb_gdt_210);
            videoGroup = rootView.findViewById(R.id.rpb_gdt_210_video_group);
            adImageView = rootView.findViewById(R.id.rpb_gdt_210_img);
            titleView = rootView.findViewById(R.id.rpb_gdt_210_title);
            descView = rootView.findViewById(R.id.rpb_gdt_210_desc);
            logoView = rootView.findViewById(R.id.rpb_gdt_210_ad_tag);
        } else if ("huawei".equals(response.getCp())) {
            inflate(context, R.layout.yyad_rpb_huawei_210);
            videoGroup = rootView.findViewById(R.id.rpb_huawei_210_video_group);
            adImageView = rootView.findViewById(R.id.rpb_huawei_210_img);
            titleView = rootView.findViewById(R.id.rpb_huawei_210_title);
            descView = rootView.findViewById(R.id.rpb_huawei_210_desc);
            logoView = rootView.findViewById(R.id.rpb_huawei_210_ad_tag);
        }else if ("vivo".equals(response.getCp())) {
            inflate(context, R.layout.yyad_rpb_vivo_210);
            videoGroup = rootView.findViewById(R.id.rpb_vivo_210_video_group);
            adImageView = rootView.findViewById(R.id.rpb_vivo_210_img);
            titleView = rootView.findViewById(R.id.rpb_vivo_210_title);
            descView = rootView.findViewById(R.id.rpb_vivo_210_desc);
            logoView = rootView.findViewById(R.id.rpb_vivo_210_ad_tag);
        } else {
            inflate(context, R.layout.yyad_rpb_mix_210);
            videoGroup = rootView.findViewById(R.id.rpb_mix_210_video_group);
            adImageView = rootView.findViewById(R.id.rpb_mix_210_img);
            titleView = rootView.findViewById(R.id.rpb_mix_210_title);
            descView = rootView.findViewById(R.id.rpb_mix_210_desc);
            logoView = rootView.findViewById(R.id.rpb_mix_210_ad_tag);
        }
        // The fields are set before the superclass call, so they are in place whenever control
        // returns here.
        return super.createAdView(context, response);
    }

    @Override
    public void bindDataToView(ViewGroup attachView, int position, ThemeModel theme) {
        super.bindDataToView(attachView, position, theme);
        titleView.setText(adResponse.getTitle());
        descView.setText(adResponse.getDesc());
        //logo
        View[] clicks = new View[0];
        // guangdiantong, huawei, vivo and any unlisted cp get no background here, so their tag
        // views keep whatever background they already have.
        if ("baidu".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_bd_radius_2dp);
        } else if ("toutiao".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_tt_radius_2dp);
        } else if ("kuaishou".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_ks_radius_2dp);
        } else if ("xiaomi".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_xm_radius_2dp);
        } else if ("youkeying".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_kl_radius_2dp);
        } else if ("evveza".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_yy_radius_2dp);
        } else if ("yueyoutuishu".equals(adResponse.getCp())) {
            logoView.setBackgroundResource(R.mipmap.yyad_logo_yyts_radius_2dp);
        }
        //video or pic
        if (adResponse.getType() == MaterialType.TYPE_VIDEO) {
            videoGroup.setVisibility(View.VISIBLE);
            adImageView.setVisibility(View.GONE);
            // addView throws IllegalStateException if this view already has a parent, so it must
            // not be attached elsewhere when binding. Without a view, the group is shown empty.
            if (adResponse.getView() != null) {
                videoGroup.addView(adResponse.getView());
            }
            clicks = new View[]{rootView, videoGroup, titleView, descView, logoView};
        } else if (adResponse.getType() == MaterialType.TYPE_IMAGE) {
            videoGroup.setVisibility(View.GONE);
            adImageView.setVisibility(View.VISIBLE);
            // Only the first URL is loaded. A null or empty list leaves the image view showing
            // whatever it had before.
            if (adResponse.getImageUrls() != null && adResponse.getImageUrls().size() > 0) {
                YYUtils.loadImage(adResponse.getImageUrls().get(0), adImageView);
            }
            clicks = new View[]{rootView, adImageView, titleView, descView, logoView};
        }
        // rootView is passed as the container and also appears first in the clickable list on both
        // media branches.
        adResponse.registerViewForInteraction(rootView, clicks, null);

        // The same theme given to the base binding recolours the text. A null theme leaves the
        // current colours as they are.
        updateTheme(theme);
    }

    @Override
    public void updateTheme(ThemeModel themeModel) {
        // The guard lets this run before createAdView has set the views. The cast requires an
        // RpbThemeModel, and any other ThemeModel subtype throws ClassCastException.
        if (titleView != null && descView != null && themeModel != null) {
            RpbThemeModel theme = (RpbThemeModel) themeModel;
            titleView.setTextColor(theme.titleColor);
            descView.setTextColor(theme.descColor);
        }
    }
}
