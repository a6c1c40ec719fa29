/*
 * Receives an ad's click, show and close events, and notice of missing ad configuration.
 */
package com.evveza.adreader.ad.cache;

import com.evveza.adreader.bean.ad.AdContent;

public interface AdCallback {
    void adClick();

    void closed(AdContent adContent);

    void noADConfig();

    void showed(AdContent adContent);
}
