/*
 * Controller passed to the Kuaishou SDK that returns null for the MAC address, so no MAC value is
 * supplied through it.
 */
package com.evveza.adreader.ad.kuaishou;

import com.kwad.sdk.api.KsCustomController;

public class KuaishouCustomController extends KsCustomController {
    @Override
    public String getMacAddress() {
        return null;
    }
}
