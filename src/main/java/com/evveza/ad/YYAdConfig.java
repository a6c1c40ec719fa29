/*
 * Ad settings created through the nested Builder; build copies debug into a new object, so later
 * builder changes leave built configs untouched.
 */
package com.evveza.ad;

public class YYAdConfig {

    // 默认为false
    public boolean debug;

    public static class Builder {
        // 默认为false
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public YYAdConfig build() {
            YYAdConfig adConfig = new YYAdConfig();
            adConfig.debug = debug;
            return adConfig;
        }
    }
}
