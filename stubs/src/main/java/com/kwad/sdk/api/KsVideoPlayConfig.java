/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api): no network; hands back a placeholder ad titled "Ad <position id>". */
package com.kwad.sdk.api;

/** How a rewarded video plays (the app passes null: the defaults). */
public class KsVideoPlayConfig {
}
