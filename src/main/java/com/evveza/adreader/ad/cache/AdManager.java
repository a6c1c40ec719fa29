/*
 * Keeps a process-wide list of ad slots, each tied to a site id, and routes ad SDK events to them.
 * Listeners such as the Kuaishou ones call the notify and on methods with an AdContent. Several
 * methods first report the event through AdReporter or BiReporter, then find entries whose site id
 * equals the content's site id and call the matching AdSlot hook. Blocked entries stay listed and
 * are skipped by some dispatches; register lifts the block. claimSlot, isShown and releaseSlot
 * share each entry's showed flag under the object's lock, so a second claim fails until a release.
 * Reports use the context from setContext, which is null until then.
 */
package com.evveza.adreader.ad.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evveza.adreader.bus.SpeechControlEvent;
import com.evveza.adreader.ad.report.AdReporter;
import com.evveza.adreader.ad.report.BiReporter;
import com.evveza.adreader.bean.ad.AdContent;
import com.evveza.adreader.bean.ad.AdContentList;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;

public class AdManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * manager that is not fully built.
     */
    private static volatile AdManager instance;
    private Context context;
    /**
     * A copy-on-write list: every loop here walks a snapshot, so a slot hook that registers or
     * unregisters during dispatch cannot break the iteration; each write copies the array.
     */
    private List<SlotEntry> entries = new CopyOnWriteArrayList<>();

    /**
     * One registration of a slot under a site id. A blocked entry stays in the list, so register
     * can re-enable it with its showed flag intact.
     */
    private static class SlotEntry {
        private boolean blocked;
        private volatile boolean showed;
        private AdSlot slot;
        private int siteId;

        SlotEntry(AdSlot adSlot, int siteId) {
            this.slot = adSlot;
            this.siteId = siteId;
            this.blocked = false;
            this.showed = false;
        }
    }

    private AdManager() {
    }

    // a siteId of 0 matches any entry of the slot
    private int indexOf(AdSlot adSlot, int siteId) {
        // Slots are compared by identity and the first match wins. If the list shrinks between the
        // size check and get, the exception is caught and -1 is returned.
        int i = 0;
        try {
            while (true) {
                if (i >= this.entries.size()) {
                    break;
                } else if (this.entries.get(i).slot == adSlot && (siteId == 0 || this.entries.get(i).siteId == siteId)) {
                    return i;
                } else {
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Builds the manager lazily. After clearAll nulls the instance, the next call creates a new
     * manager with no entries and no context.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * The click callbacks of the Kuaishou listeners here call this. It reports an exposure with
     * the flag true, then calls onLoaded on only the first unblocked entry with the content's site
     * id. Later entries for the same site get nothing.
     */
    public void notifyLoaded(AdContent adContent) {
        try {
            AdReporter.reportAdExposure(this.context, adContent, true);
            Iterator<SlotEntry> it = this.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SlotEntry next = it.next();
                if (next.siteId == adContent.getSiteId() && !next.blocked) {
                    next.slot.onLoaded(adContent);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onClosed on every entry with the site id, blocked ones included, and makes no report.
     * notifyClosed differs: it reports and stops at the first match.
     */
    public void notifySkipped(AdContent adContent) {
        try {
            for (SlotEntry slotEntry : this.entries) {
                if (slotEntry.siteId == adContent.getSiteId()) {
                    slotEntry.slot.onClosed(adContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every entry with the list's site id gets the list, whether blocked or not.
     */
    public void notifyListLoaded(AdContentList adContentList) {
        try {
            for (SlotEntry slotEntry : this.entries) {
                if (slotEntry.siteId == adContentList.getSiteId()) {
                    slotEntry.slot.onListLoaded(adContentList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyClosed(AdContent adContent) {
        try {
            // The rewardclose event is posted before any site matching, so every close posts it
            // even when no slot is registered.
            sendRewardClose();
            AdReporter.reportAdContent(this.context, adContent);
            Iterator<SlotEntry> it = this.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SlotEntry next = it.next();
                if (next.siteId == adContent.getSiteId()) {
                    next.slot.onClosed(adContent);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to every entry regardless of site id or block state, so each slot must check the
     * content itself.
     */
    public void notifyReady(Context context, AdContent adContent) {
        try {
            for (SlotEntry slotEntry : this.entries) {
                slotEntry.slot.onReady(context, adContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a fill exposure with the flag false, then calls only the first unblocked slot for
     * the site. The callers shown pass null for both views.
     */
    public void notifyRendered(AdContent adContent, ViewGroup viewGroup, View view) {
        try {
            reportFilled(adContent);
            Iterator<SlotEntry> it = this.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SlotEntry next = it.next();
                if (next.siteId == adContent.getSiteId() && !next.blocked) {
                    next.slot.onRendered(adContent, viewGroup, view);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdManager2 is told of success and a success result is reported before any slot is searched.
     * Both happen even when no slot matches. Returns the first unblocked matching slot's views, or
     * null when none matches or a call throws.
     */
    public View[] requestViews(AdContent adContent, ViewGroup viewGroup, AdSlot3 adBid) {
        try {
            AdManager2.getInstance().onAdLoadSuccess(adContent);
            BiReporter.reportAdResult(this.context, adContent, true, "");
            for (SlotEntry next : this.entries) {
                if (next.siteId == adContent.getSiteId() && !next.blocked) {
                    return next.slot.requestViews(adContent, viewGroup, adBid);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every matching entry gets onDownload, including blocked ones.
     */
    public void notifyPrepared(Context context, AdContent adContent) {
        try {
            for (SlotEntry slotEntry : this.entries) {
                if (slotEntry.siteId == adContent.getSiteId()) {
                    slotEntry.slot.onDownload(context, adContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first matching entry answers even when blocked. With no match, or on an exception, the
     * result is a 0 by 0 size.
     */
    public AdSlot.ViewSize measureSize(AdContent adContent, ViewGroup viewGroup) {
        try {
            for (SlotEntry slotEntry : this.entries) {
                if (slotEntry.siteId == adContent.getSiteId()) {
                    return slotEntry.slot.measureSize(adContent, viewGroup);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new AdSlot.ViewSize(0, 0);
    }

    /**
     * Re-registering the same slot under the same site reuses the entry instead of adding a
     * duplicate. For example, a slot registered for site 7 and then blocked becomes unblocked on a
     * second register(slot, 7), and its showed flag keeps its value.
     */
    public void register(AdSlot adSlot, int siteId) {
        try {
            int indexOf = indexOf(adSlot, siteId);
            if (indexOf >= 0) {
                this.entries.get(indexOf).blocked = false;
            } else {
                this.entries.add(new SlotEntry(adSlot, siteId));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized with claimSlot and releaseSlot so the flag is read consistently. Only the first
     * unblocked entry for the site decides, and with none the answer is false.
     */
    public synchronized boolean isShown(AdContent adContent) {
        for (SlotEntry slotEntry : this.entries) {
            if (slotEntry.siteId == adContent.getSiteId() && !slotEntry.blocked) {
                return slotEntry.showed;
            }
        }
        return false;
    }

    /**
     * A slot that is not registered under the site counts as not blocked.
     */
    public boolean isBlocked(AdSlot adSlot, int siteId) {
        try {
            int indexOf = indexOf(adSlot, siteId);
            if (indexOf < 0) {
                return false;
            }
            return this.entries.get(indexOf).blocked;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The failure is reported as code and message joined by an underscore; code -1 with "no ad
     * available" gives "-1_no ad available". AdManager2 is then told of the error, and only the
     * first qualifying entry's onError runs.
     */
    public void onLoadError(Context context, AdContent adContent, boolean showImmediately, int code, String message) {
        try {
            BiReporter.reportAdResult(this.context, adContent, false, code + "_" + message);
            AdManager2.getInstance().onAdLoadError(adContent);
            Iterator<SlotEntry> it = this.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SlotEntry next = it.next();
                // site 28 is notified even while blocked
                if (next.siteId == adContent.getSiteId() && (!next.blocked || next.siteId == 28)) {
                    next.slot.onError(context, adContent, showImmediately);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like onLoadError, including the load-error call to AdManager2, but the matching slot
     * receives onShowError.
     */
    public void onShowError(AdContent adContent, int code, String message) {
        try {
            BiReporter.reportAdResult(this.context, adContent, false, code + "_" + message);
            AdManager2.getInstance().onAdLoadError(adContent);
            Iterator<SlotEntry> it = this.entries.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SlotEntry next = it.next();
                if (next.siteId == adContent.getSiteId() && (!next.blocked || next.siteId == 28)) {
                    next.slot.onShowError(adContent);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the default EventBus with action rewardclose and value 0; notifyClosed sends it on
     * every call.
     */
    public void sendRewardClose() {
        EventBus.getDefault().post(new SpeechControlEvent("rewardclose", 0));
    }

    /**
     * The rewardplay event is posted before the try, so it goes out even if a slot hook throws.
     * Every entry then gets the call, whatever its site or block state.
     */
    public void onRewardPlay(Context context, AdContent adContent) {
        EventBus.getDefault().post(new SpeechControlEvent("rewardplay", 0));
        try {
            for (SlotEntry next : this.entries) {
                next.slot.onRewardPlay(context, adContent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the slot is not registered under the site. The entry stays listed so
     * register can lift the block.
     */
    public void block(AdSlot adSlot, int siteId) {
        try {
            int indexOf = indexOf(adSlot, siteId);
            if (indexOf < 0) {
                return;
            }
            this.entries.get(indexOf).blocked = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // marks the site's slot as showing; false if it already was
    public synchronized boolean claimSlot(AdContent adContent) {
        // It also returns false when no unblocked entry has the site id. For example, two splash
        // loads for site 5 both reach here: the first gets true and renders, and the second gets
        // false and is reported as preempted.
        for (SlotEntry slotEntry : this.entries) {
            if (slotEntry.siteId == adContent.getSiteId() && !slotEntry.blocked) {
                if (slotEntry.showed) {
                    return false;
                }
                slotEntry.showed = true;
                return true;
            }
        }
        return false;
    }

    /**
     * Nulls the singleton as well as the list. A caller still holding the old reference keeps
     * using the emptied manager, and the next getInstance returns a new one without a context.
     */
    public void clearAll() {
        try {
            this.entries.clear();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With siteId 0, indexOf matches any site, so only the first entry for this slot is removed. A
     * slot registered under several sites needs one call per entry.
     */
    public void unregister(AdSlot adSlot) {
        try {
            int indexOf = indexOf(adSlot, 0);
            if (indexOf < 0) {
                return;
            }
            this.entries.remove(indexOf);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag on the first entry with the site id whether blocked or not, whereas
     * claimSlot and isShown look only at unblocked entries.
     */
    public synchronized void releaseSlot(AdContent adContent) {
        for (SlotEntry next : this.entries) {
            if (next.siteId == adContent.getSiteId()) {
                next.showed = false;
                return;
            }
        }
    }

    /**
     * The stored context is used by every report this class makes. Reports made before this call
     * receive null.
     */
    public void setContext(Context context) {
        try {
            this.context = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reportEvent(AdContent adContent) {
        BiReporter.reportAdSkip(this.context, adContent);
    }

    /**
     * notifyRendered calls this, so each render reports an exposure with the flag false.
     */
    public void reportFilled(AdContent adContent) {
        AdReporter.reportAdExposure(this.context, adContent, false);
    }
}
