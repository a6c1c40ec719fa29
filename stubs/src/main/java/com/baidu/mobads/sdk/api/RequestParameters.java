/* Stand-in for the Baidu mobads ad SDK (com.baidu.mobads.sdk.api): no network; hands back a placeholder ad titled "Ad <place id>". */
package com.baidu.mobads.sdk.api;

/** The request's targeting and sizes; the placeholder answer needs none of them. */
public class RequestParameters {
    private RequestParameters() {
    }

    public static class Builder {
        public Builder addExtra(String key, String value) {
            return this;
        }

        /** How to confirm app downloads; the placeholder ads download nothing. */
        public Builder downloadAppConfirmPolicy(int policy) {
            return this;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
