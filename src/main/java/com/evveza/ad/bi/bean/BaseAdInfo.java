/*
 * Empty abstract supertype that lets AdBase.list hold ad records such as AdPoolInfo.
 */
package com.evveza.ad.bi.bean;

public abstract class BaseAdInfo {
}
