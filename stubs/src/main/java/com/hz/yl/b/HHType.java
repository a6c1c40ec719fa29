/* Stand-in for the Luomi ad SDK (com.hz.yl.b): no network; shows a placeholder ad titled "Ad <app key>". */
package com.hz.yl.b;

public enum HHType {
    BIG_BANNER
}
