/*
 * Fills the read-page banner through each ad network's controller under Robolectric and checks the
 * returned views. One activity hosts the banner, the factory supplies controllers by network name,
 * and one theme colours every ad. The first test needs a non-null result for each of eight names;
 * the second checks that a video ad's own view is placed in the banner.
 */
package com.evveza.ad.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.ad.AdData;
import com.evveza.ad.macro.AdSite;
import com.evveza.ad.macro.MaterialType;
import com.evveza.ad.model.RpbThemeModel;
import com.evveza.ad.service.AdFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The read-page banner's two slots, filled through each network's controller. */
@RunWith(RobolectricTestRunner.class)
public class ReadDualBannerTest {

    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    private final ReadDualBanner banner = new ReadDualBanner(host, null);
    private final AdFactory factory = new AdFactory();
    private final RpbThemeModel theme = new RpbThemeModel(Color.BLACK, Color.GRAY, "day");

    @Test
    public void everyNetworkWithALayoutFillsTheBanner() {
        // The factory is initialised before any controller is asked for.
        factory.init(host);
        for (String cp : new String[]{"baidu", "guangdiantong", "huawei", "vivo", "toutiao", "xiaomi", "youkeying", "kuaishou"}) {
            AdData ad = new AdData(host, cp, "Title", "Desc", "", theme, MaterialType.TYPE_IMAGE, AdSite.readPageBanner);
            // The network name is the assertion message, so a failure names the network that had
            // no layout.
            assertNotNull(cp, banner.bindDataToView(1, factory.getAdController(cp), ad));
        }
    }

    @Test
    public void aVideoAdShowsItsVideo() {
        factory.init(host);
        for (String cp : new String[]{"vivo", "guangdiantong"}) {
            View video = new View(host);
            AdData ad = new AdData(host, cp, "Title", "Desc", video, theme, MaterialType.TYPE_VIDEO, AdSite.readPageBanner);
            View[] views = banner.bindDataToView(2, factory.getAdController(cp), ad);
            // The video view must be the very same object, as the first child of the second
            // returned view.
            assertSame(cp, video, ((ViewGroup) views[1]).getChildAt(0));
        }
    }
}
