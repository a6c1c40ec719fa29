/*
 * Base for pager pages that report visits. enter() and leave() flip the entered flag and notify
 * PageVisitTracker under the concrete class's simple name. Each returns true only when the state
 * actually changes, so repeated calls are ignored.
 */
package com.evveza.adreader.activity.ViewPagerView;

import android.content.Context;
import android.widget.RelativeLayout;

import app.reader.core.service.page.PageVisitTracker;

public class ViewPagerBase extends RelativeLayout {

    public boolean entered = false;

    public ViewPagerBase(Context context) {
        super(context);
    }

    public boolean enter() {
        if (!entered) {
            PageVisitTracker.onEnter(getClass().getSimpleName());
            entered = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean leave() {
        if (entered) {
            PageVisitTracker.onLeave(getClass().getSimpleName());
            entered = false;
            return true;
        } else {
            return false;
        }
    }
}
