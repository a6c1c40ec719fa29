/* Stand-in for the vivo ad SDK (com.vivo.ad, com.vivo.mobilead): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.vivo.mobilead.unified.base;

/** A video error; the app only hears of it, it reads nothing from it. */
public class VivoAdError {
}
