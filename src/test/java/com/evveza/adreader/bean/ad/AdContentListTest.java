/*
 * Checks that an AdContentList parsed with Gson skips a network that reached its failure
 * threshold, and uses it again once its failures have expired.
 */
package com.evveza.adreader.bean.ad;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdContentListTest {

    @Test
    public void aNetworkThatFailedItsThresholdRestsUntilItsFailuresExpire() {
        // With a threshold of 2, two load errors are enough to put toutiao at rest.
        AdContentList site = new Gson().fromJson("{\"failThreshold\":2,\"failExpires\":600,\"adContentList\":["
                + "{\"cp\":\"toutiao\",\"placeId\":\"1\"},{\"cp\":\"baidu\",\"placeId\":\"2\"}]}", AdContentList.class);
        // The first round starts at the first entry in the list.
        AdContent toutiao = site.getAdContent(null);
        assertEquals("toutiao", toutiao.getCp());
        site.loadError(toutiao);
        site.loadError(toutiao);

        // each new round starts one place further on: without the rest the third one would start at toutiao
        assertEquals("baidu", site.getAdContent(null).getCp());
        assertEquals("baidu", site.getAdContent(null).getCp());

        // Setting the expiry to 0 makes the recorded failures count as expired, so toutiao is
        // offered again.
        site.setFailExpires(0);
        assertEquals("toutiao", site.getAdContent(null).getCp());
    }
}
