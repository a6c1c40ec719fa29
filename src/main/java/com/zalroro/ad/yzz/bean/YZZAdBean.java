/*
 * Serializable title, description, link and ImageBean for one ad, held in AdDataBean.yzzAdBean.
 * Each getter and setter passes this object and its argument to A with a fixed integer, and each
 * getter casts the result to its declared type.
 */
package com.zalroro.ad.yzz.bean;

import com.baidu.protect.sdk.A;
import com.zalroro.ad.yzz.network.bean.response.ImageBean;

import java.io.Serializable;

/**
 * 方法实现由 com.baidu.protect.sdk.A 在运行时分派
 */
public class YZZAdBean implements Serializable {

    public String title;
    public String desc;
    public String link;
    /**
     * image is a separate ImageBean object rather than a URL string, and it starts null like the
     * three strings.
     */
    public ImageBean image;

    public String getDesc() {
        return (String) A.L(-15122, this, null);
    }

    public ImageBean getImage() {
        return (ImageBean) A.L(-15121, this, null);
    }

    public String getLink() {
        return (String) A.L(-15124, this, null);
    }

    public String getTitle() {
        return (String) A.L(-15123, this, null);
    }

    public void setDesc(String desc) {
        A.V(-15214, this, desc);
    }

    public void setImage(ImageBean image) {
        A.V(-15213, this, image);
    }

    public void setLink(String link) {
        A.V(-15216, this, link);
    }

    public void setTitle(String title) {
        A.V(-15215, this, title);
    }
}
