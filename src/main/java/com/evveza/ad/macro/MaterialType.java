package com.evveza.ad.macro;

/**
 * 300-series codes. TYPE_NONE matches neither controller branch, so binding returns null for it.
 */
public interface MaterialType {

    //未知/加载中
    int TYPE_NONE = 300;
    //图片
    int TYPE_IMAGE = 301;
    //视频
    int TYPE_VIDEO = 302;
    //整体模版
    int TYPE_MODULE = 303;

}
