/* Stand-in for a helper of the Sogou feed-ads SDK (com.evrovan.feedads.util, which the project does not hold): only what the SDK's files in the project call. */
package com.evrovan.feedads.util;

public final class CryptoUtil {
    private CryptoUtil() {
    }

    /** A request parameter that is not set is sent empty. */
    public static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }
}
