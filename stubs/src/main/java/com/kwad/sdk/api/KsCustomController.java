/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

/** Lets the app decide what device details the SDK may read; the stand-in reads none. */
public abstract class KsCustomController {
    public String getMacAddress() {
        return null;
    }
}
