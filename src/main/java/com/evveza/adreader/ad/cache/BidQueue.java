package com.evveza.adreader.ad.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds pending bids; after each pick the oldest bid is dropped while the list is over capacity.
 */
public class BidQueue {
    private int capacity;
    private List<AdSlot3> items = new ArrayList<>();

    public BidQueue(int i) {
        this.capacity = i;
    }

    public void add(AdSlot3 adBid) {
        if (adBid != null) {
            this.items.add(adBid);
        }
    }

    // highest ecpm wins, newer bid on ties; expired bids are dropped
    public AdSlot3 pickBest(AdSlot3 adBid) {
        int i = 0;
        long j = 0;
        if (adBid != null) {
            this.items.add(adBid);
        }
        Iterator<AdSlot3> it = this.items.iterator();
        AdSlot3 best = null;
        while (it.hasNext()) {
            AdSlot3 next = it.next();
            if (next.isExpired()) {
                it.remove();
            } else if (next.getEcpmLevel() > i || (next.getEcpmLevel() == i && next.getCreatedTime() > j)) {
                i = next.getEcpmLevel();
                j = next.getCreatedTime();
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
     * Matches by identity and removes at most one bid.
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
