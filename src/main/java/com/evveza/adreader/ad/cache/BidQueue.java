/*
 * Holds AdSlot3 bids and picks the best one that has not expired. Capacity is enforced only when a
 * pick is made.
 */
package com.evveza.adreader.ad.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BidQueue {
    /**
     * Upper size bound, applied only at the end of pickBest.
     */
    private int capacity;
    private List<AdSlot3> items = new ArrayList<>();

    public BidQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Null bids are ignored. No trimming happens here, so the list can exceed capacity until the
     * next pick.
     */
    public void add(AdSlot3 adBid) {
        if (adBid != null) {
            this.items.add(adBid);
        }
    }

    // highest ecpm wins, newer bid on ties; expired bids are dropped
    public AdSlot3 pickBest(AdSlot3 adBid) {
        // Starting at 0, a bid with ecpm level 0 wins only through a creation time above 0, and a
        // negative level is never picked. For bids at level 5 created at 100 and 200, the one at
        // 200 wins.
        int bestEcpm = 0;
        long bestTime = 0;
        if (adBid != null) {
            this.items.add(adBid);
        }
        Iterator<AdSlot3> it = this.items.iterator();
        AdSlot3 best = null;
        while (it.hasNext()) {
            AdSlot3 next = it.next();
            if (next.isExpired()) {
                it.remove();
            } else if (next.getEcpmLevel() > bestEcpm || (next.getEcpmLevel() == bestEcpm && next.getCreatedTime() > bestTime)) {
                bestEcpm = next.getEcpmLevel();
                bestTime = next.getCreatedTime();
                best = next;
            }
        }
        // Oldest bids are trimmed until the list is back within capacity, however many were
        // added.
        while (this.items.size() > this.capacity) {
            this.items.remove(0);
        }
        return best;
    }

    /**
     * Removes only the first bid identical to the argument; equals is not used.
     */
    public void remove(AdSlot3 adBid) {
        Iterator<AdSlot3> it = this.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (adBid == it.next()) {
                it.remove();
                break;
            }
        }
    }
}
