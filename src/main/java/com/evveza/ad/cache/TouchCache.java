/*
 * Empty class with no fields or methods, so instances hold no state.
 */
package com.evveza.ad.cache;

public class TouchCache {
}
