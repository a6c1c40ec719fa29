/*
 * Describes one ad entry. It has string ids (ad_id, app_id, uniq_id), a supplier, display text
 * (title, desc, link), an int style and an ImageBean. GetPageMsgRes.ad_list holds a list of these.
 * Every accessor, and toString, hands off to A together with a per-member constant.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

/**
 * 广告列表response bean
 */
public class AdListBean implements Serializable {

    public String ad_id;
    public String app_id;
    public String supplier;

    /**
     * An int that reads 0 on the field until it is set.
     */
    public int style;
    /**
     * A separate bean, not a copy of its strings. Serializing an AdListBean also serializes this
     * object, which works because ImageBean implements Serializable.
     */
    public ImageBean image;

    public String desc;
    public String link;
    public String title;
    public String uniq_id;

    /**
     * The getters here differ only in the constant they pass to A.L or A.I; this and null are the
     * same for all of them. Any difference between their results can come only from that constant.
     */
    public String getAd_id() {
        return (String) A.L(-14340, this, null);
    }

    public String getApp_id() {
        return (String) A.L(-14339, this, null);
    }

    public String getDesc() {
        return (String) A.L(-14366, this, null);
    }

    public ImageBean getImage() {
        return (ImageBean) A.L(-14365, this, null);
    }

    public String getLink() {
        return (String) A.L(-14368, this, null);
    }

    public int getStyle() {
        return A.I(-14367, this, null);
    }

    public String getSupplier() {
        return (String) A.L(-14362, this, null);
    }

    public String getTitle() {
        return (String) A.L(-14361, this, null);
    }

    public String getUniq_id() {
        return (String) A.L(-14364, this, null);
    }

    public void setAd_id(String ad_id) {
        A.V(-14363, this, ad_id);
    }

    public void setApp_id(String app_id) {
        A.V(-14358, this, app_id);
    }

    public void setDesc(String desc) {
        A.V(-14357, this, desc);
    }

    public void setImage(ImageBean image) {
        A.V(-14360, this, image);
    }

    public void setLink(String link) {
        A.V(-14359, this, link);
    }

    public void setStyle(int style) {
        A.V(-14354, this, style);
    }

    public void setSupplier(String supplier) {
        A.V(-14353, this, supplier);
    }

    public void setTitle(String title) {
        A.V(-14356, this, title);
    }

    public void setUniq_id(String uniq_id) {
        A.V(-14355, this, uniq_id);
    }

    /**
     * The string comes from A.L rather than from the fields, so logging or concatenating an
     * AdListBean also goes through A.
     */
    @Override
    public String toString() {
        return (String) A.L(-14446, this, null);
    }
}
