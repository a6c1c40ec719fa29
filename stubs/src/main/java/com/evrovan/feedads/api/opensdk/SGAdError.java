/* Stand-in for the Sogou feed-ads SDK API (com.evrovan.feedads.api, the part the project does not hold): no network; hands back a placeholder ad titled "Ad <mid>". */
package com.evrovan.feedads.api.opensdk;

public class SGAdError {
    private final String errorMessage;

    public SGAdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
