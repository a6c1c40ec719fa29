/*
 * Event parameter map preset with result set to 1, used for unzip logging.
 */
package com.evveza.adreader.activity;

import java.util.HashMap;

class TtsUnzipResultMap extends HashMap<String, String> {
    TtsUnzipResultMap(TtsUnzipCallback unzipCallback) {
        put("result", "1");
    }
}
