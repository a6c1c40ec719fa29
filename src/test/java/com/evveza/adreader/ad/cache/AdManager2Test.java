/*
 * Tests for AdManager2 and the ad classes, run under Robolectric with a paused main looper, so
 * posted work runs only when the looper is idled or a ScreenWait helper advances it. The tests
 * find what was shown by collecting every TextView whose text starts with "Ad ". Several tests set
 * the static AdFill.fillAds flags of the two SDK packages to false so that network returns no ad.
 * The @After method sets both back to true for the next test. Tests that need a screen call host()
 * first, which gives the AdManager2 singleton a fresh activity and a sized box to fill.
 */
package com.evveza.adreader.ad.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evveza.adreader.R;
import com.evveza.adreader.ScreenWait;
import com.evveza.adreader.activity.SplashActivity;
import com.evveza.adreader.activity.TestEvveZaApplication;
import com.evveza.adreader.ad.chapter.BookshelfCoverAd;
import com.evveza.adreader.ad.chapter.VipVideoAd;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.storage.AppPrefs;
import com.evveza.adreader.util.AppHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad places against the stand-in server's configuration (stubs/server/data/library.json, "ads") and the
 * stand-in networks, whose placeholders are titled "Ad <place id>".
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AdManager2Test {

    /**
     * Activity built by host(); it is replaced on each call, and the AdManager2 singleton is
     * attached to it.
     */
    private Activity host;
    /**
     * Ad container inside the host, given a fixed 300x200 px size so the ad code gets a container
     * with real dimensions.
     */
    private FrameLayout box;

    /**
     * The fill flags are static, so a false value would otherwise carry into every later test in
     * the same JVM.
     */
    @After
    public void networksFillAgain() {
        com.bytedance.sdk.openadsdk.AdFill.fillAds = true;
        com.qq.e.comm.AdFill.fillAds = true;
    }

    /** A screen that hosts an ad place in a laid-out box, as the app's screens do. */
    private void host() {
        // setup() takes the activity through create, start and resume before views are added to
        // it.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        box = new FrameLayout(host);
        root.addView(box, new FrameLayout.LayoutParams(300, 200));
        host.setContentView(root);
        // AdManager2 is a process-wide singleton, so every test that shows ads must attach its own
        // activity here, or the singleton keeps the context of an earlier test.
        AdManager2.getInstance().attachContext(host);
    }

    /**
     * Depth-first walk that returns the matching texts in view-tree order, including nested
     * groups. It returns an empty list when nothing matches, and the waits below rely on that.
     */
    private static List<String> placeholders(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith("Ad ")) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(placeholders(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Closes the full-screen video the stand-in network shows, which ends the video with its reward. */
    private static void watchVideo(String placeholder) {
        // Each clause guards the next: getLatestDialog() is null until a dialog has opened, and a
        // dialog that was already closed must not match.
        ScreenWait.until("video " + placeholder, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && placeholders(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(placeholder));
        ShadowDialog.getLatestDialog().dismiss();
        // Dismissal posts its callbacks to the paused main looper; idling here runs them,
        // including the reward handling, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void splashShowsTheFirstNetworkThatLoads() {
        // site 1 asks its four networks at once; Pangle and GDT have no ad, Baidu and Kuaishou have one
        com.bytedance.sdk.openadsdk.AdFill.fillAds = false;
        com.qq.e.comm.AdFill.fillAds = false;
        // The preferences are written before the activity is built, so they are already in place
        // when setup() runs its lifecycle.
        AppHelper.putBoolean("user_agreement", true);
        AppPrefs.saveSexTypeName("boy");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_ad_container);

        // Waits for the first placeholder to appear, then checks that only one placeholder is
        // there.
        ScreenWait.until("a splash ad", () -> !placeholders(container).isEmpty());
        List<String> shown = placeholders(container);
        assertEquals(1, shown.size());
        // Both filling networks are asked at once, so either may answer first; the test accepts
        // either place id but never both.
        assertTrue(shown.get(0), shown.get(0).equals("Ad 8100003") || shown.get(0).equals("Ad 5100000004"));
    }

    @Test
    public void aFailingEntryFallsThroughToTheNext() {
        // site 11 lists Pangle, then GDT; Pangle has no ad
        com.bytedance.sdk.openadsdk.AdFill.fillAds = false;
        // Only the Pangle flag is cleared, so GDT still fills and is the only entry that can bind.
        host();
        List<AdContent> bound = new ArrayList<>();
        BookshelfCoverAd cover = new BookshelfCoverAd();
        // Only onAdBound does anything: it records the content and adds the view, which is what
        // puts the placeholder into box for the last assertion.
        cover.setBinder(new BookshelfCoverAd.BookshelfCoverBinder() {
            @Override
            public void onAdBound(AdContent adContent, ViewGroup container, View view, AdViewHandler handler) {
                bound.add(adContent);
                container.addView(view);
            }

            @Override
            public void adClick() {
            }

            @Override
            public void closed(AdContent adContent) {
            }

            @Override
            public void noADConfig() {
            }

            @Override
            public void showed(AdContent adContent) {
            }
        });
        // Attaching the container is what starts the load; the binder must be set first or the
        // bound ad has nowhere to go.
        cover.attachContainer(box);

        ScreenWait.until("the shelf cover ad", () -> !bound.isEmpty());
        assertEquals("guangdiantong", bound.get(0).getCp());
        // A size of one shows that the failed Pangle entry bound nothing before GDT did.
        assertEquals(1, bound.size());
        assertEquals(List.of("Ad 7001100002"), placeholders(box));
    }

    @Test
    public void theReadEndListAdGoesToTheGroupItWasAskedFor() {
        // site 15's first network is GDT; the list is asked for first, then its ad is shown from the reply
        host();
        List<ViewGroup> asked = new ArrayList<>();
        // The anonymous AdSlot for site 15 is not stored by the test; asked can only grow if the
        // ad code calls this override. It returns null and adds no view.
        new AdSlot(15) {
            @Override
            public View[] requestViews(AdContent adContent, ViewGroup viewGroup, AdSlot3 adBid) {
                asked.add(viewGroup);
                return null;
            }
        };
        // box is passed as the first group and a separate FrameLayout as the second; the assertion
        // below expects only box, so the reply must go to the first group.
        AdManager2.getInstance().showReadEndListAd(box, new FrameLayout(host), 11000, 11003, false, null, null, null, 4, null);

        ScreenWait.until("the read-end ad", () -> !asked.isEmpty());
        assertEquals(List.of(box), asked);
    }

    @Test
    public void rewardedVideoForSite14BlocksTheFeedSitesForItsMinutes() {
        host();
        // The VIP video goes through watchVideo, and its reward is what starts the cooldown
        // checked next.
        new VipVideoAd().show();
        watchVideo("Ad 5140000001");
        // site 14's entry gives 1200 s: twenty minutes without the chapter-end, banner, page and insert ads
        assertTrue(AdManager2.getInstance().isInAdCooldown());
        // Server hit count taken before the blocked calls, so that only requests made after this
        // point are counted.
        int asked = TestEvveZaApplication.SERVER.hits("/api/ad/conf/new_list");
        AdManager2.getInstance().showChapterTailAd(box, 11000, 11003, false, null, null);
        AdManager2.getInstance().showBannerAd(box, 11000, 11003, false, null, null, 4);
        // a store feed is not blocked: its request is the only one the server gets
        AdManager2.getInstance().showListAd(null, new FrameLayout(host));
        ScreenWait.until("the store feed asked for", () -> TestEvveZaApplication.SERVER.hits("/api/ad/conf/new_list") > asked);
        // Exactly one more hit proves the chapter-tail and banner calls sent no request, while the
        // store feed sent one.
        assertEquals(asked + 1, TestEvveZaApplication.SERVER.hits("/api/ad/conf/new_list"));

        // Time left on the reward, in milliseconds. 1200 s is 1,200,000 ms, that is 20 minutes, so
        // the value must be at most 20 minutes; the 19-minute floor leaves up to a minute for the
        // time the test has taken since the reward.
        long freeFor = AppPrefs.getRewardVideoViewTime() - System.currentTimeMillis();
        assertTrue(freeFor + " ms", freeFor > Duration.ofMinutes(19).toMillis() && freeFor <= Duration.ofMinutes(20).toMillis());
    }
}
