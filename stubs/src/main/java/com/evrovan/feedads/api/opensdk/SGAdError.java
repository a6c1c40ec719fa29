/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the first commit does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

public class SGAdError {
    private final int errorCode;
    private final String errorMessage;

    public SGAdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
