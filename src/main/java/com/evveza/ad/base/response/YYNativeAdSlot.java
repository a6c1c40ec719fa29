/*
 * Empty slot type passed to native ad loaders; it carries no fields.
 */
package com.evveza.ad.base.response;

public class YYNativeAdSlot {
}
