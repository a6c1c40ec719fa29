/*
 * Group-style codes numbered from 500, plus a START_INDEX constant of 1.
 */
package com.evveza.ad.macro;

public interface AdGroupStyle {

    int START_INDEX = 1;

    //不指定组样式 所有样式都可挑选
    int GROUP_STYLE_NONE = 500;

    //单条广告
    int GROUP_STYLE_SINGLE = 501;

    //支持双栏
    int GROUP_STYLE_DUAL_BANNER = 502;


}
