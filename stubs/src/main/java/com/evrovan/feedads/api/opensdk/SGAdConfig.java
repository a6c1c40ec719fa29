/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network. */
package com.evrovan.feedads.api.opensdk;

/** The app's settings for the SDK, handed to AdSdkInitializer.init. */
public class SGAdConfig {
    private final boolean debug;

    public SGAdConfig(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }
}
