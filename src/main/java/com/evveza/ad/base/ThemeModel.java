package com.evveza.ad.base;

/**
 * 这个类可以继承或者修改
 */
public abstract class ThemeModel {
}
