/*
 * Renders style-210 read-page-banner ads into the yyad_rpb_gdt_210 layout and binds AdData text,
 * theme colors and image or video into it. bindAdData relies on ids from that layout, so inflate
 * must produce the view first; other sites or styles return null.
 */
package com.evveza.ad.partner.GuangDianTong;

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

public class GDTController extends AdController {


    @Override
    public void init(Context context) {

    }

    @Override
    public View[] bindAdData(int style, View view, AdData adData) {
        if (adData.siteId == AdSite.readPageBanner) {
            if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
                ViewGroup videoContainer = view.findViewById(R.id.rpb_gdt_210_video_group);
                ImageView imageView = view.findViewById(R.id.rpb_gdt_210_img);
                TextView title = view.findViewById(R.id.rpb_gdt_210_title);
                TextView desc = view.findViewById(R.id.rpb_gdt_210_desc);
                // Unlike BDController, the ad-tag view is left as the layout defines it.
                ImageView type = view.findViewById(R.id.rpb_gdt_210_ad_tag);
                //设置标题和描述
                title.setText(adData.title);
                desc.setText(adData.desc);

                //设置文字样式
                RpbThemeModel rpbThemeModel = (RpbThemeModel) adData.readTheme;
                // Throws ClassCastException unless readTheme is an RpbThemeModel.
                title.setTextColor(rpbThemeModel.titleColor);
                desc.setTextColor(rpbThemeModel.descColor);


                // TYPE_NONE or TYPE_MODULE match neither branch and fall through to null after the
                // text has been set.
                if (adData.type == MaterialType.TYPE_IMAGE) {
                    videoContainer.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // Glide ties the load to the image view, so a rebind replaces the earlier
                    // request.
                    Glide.with(imageView).load(adData.imgUrl).into(imageView);
                    return new View[]{view, imageView, title, desc, type};
                } else if (adData.type == MaterialType.TYPE_VIDEO) {
                    videoContainer.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                    // Old children are dropped so only this ad's video shows; the video view must
                    // be detached from any other parent.
                    videoContainer.removeAllViews();
                    videoContainer.addView(adData.view);
                    // Five views returned in fixed order: root, media, title, description, tag.
                    return new View[]{view, videoContainer, title, desc, type};
                }
            }
        }
        return null;
    }

    @Override
    public View inflate(Context context, int style, int site) {
        if (site == AdSite.readPageBanner) {
            if (style == SingleAdStyle.STYLE_READ_PAGE_BANNER_210) {
                return inflate(context, R.layout.yyad_rpb_gdt_210);
            }
        }
        return null;
    }

}
