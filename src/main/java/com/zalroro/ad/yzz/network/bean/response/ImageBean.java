/*
 * Holds up to three image strings, img1 to img3, declared in the order img2, img3, img1. That
 * order does not affect the accessors, each of which passes its own constant to A. Unset images
 * stay null.
 */
package com.zalroro.ad.yzz.network.bean.response;

import com.baidu.protect.sdk.A;

import java.io.Serializable;

public class ImageBean implements Serializable {

    public String img2;
    public String img3;
    public String img1;

    public String getImg1() {
        return (String) A.L(-14409, this, null);
    }

    public String getImg2() {
        return (String) A.L(-14412, this, null);
    }

    public String getImg3() {
        return (String) A.L(-14411, this, null);
    }

    public void setImg1(String img1) {
        A.V(-14406, this, img1);
    }

    public void setImg2(String img2) {
        A.V(-14405, this, img2);
    }

    public void setImg3(String img3) {
        A.V(-14408, this, img3);
    }
}
