package com.evveza.ad.macro;

/**
 * The controllers shown only have a layout for STYLE_READ_PAGE_BANNER_210; any other style
 * inflates to null.
 */
public interface SingleAdStyle {

    //开屏广告样式(空布局)
    int STYLE_NONE = 200;

    //混合样式 左图右文
    int STYLE_READ_PAGE_BANNER_203 = 203;

    //混合样式 左文右图
    int STYLE_READ_PAGE_BANNER_210 = 210;


}
