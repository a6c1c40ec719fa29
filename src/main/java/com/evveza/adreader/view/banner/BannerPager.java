/*
 * Wraps the caller's page adapter in an inner RecyclerView adapter. With two or more pages it
 * reports Integer.MAX_VALUE items, starts near the middle of that range and folds each position
 * back with a modulo, so the pager can move either way. A PagerSnapHelper settles each scroll on a
 * single page. Each settle (scroll idle, or a jump made by setCurrentItem) passes the folded index
 * to the listeners once per new position. Auto run is one delayed Runnable guarded by the running
 * flag; touch, visibility, attach and window-scroll events stop it or post it again.
 */
package com.evveza.adreader.view.banner;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless banner carousel on a RecyclerView. The BannerPageAdapter holds the real pages; with more
 * than one page the pager shows them in a loop, and when auto run is on it moves to the next page
 * every delay time while it is on screen (hidden, on a hidden tab or scrolled away it rests, and
 * goes on once it is back). Listeners get the real index of each page that settles on screen.
 */
public class BannerPager extends RecyclerView {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public interface OnPageShowListener {
        void onPageShow(int position);
    }

    public interface OnBannerItemSelectListener {
        void onSelected(int position);
    }

    /**
     * Holds the real pages. Its positions run from 0 to getItemCount() - 1; the pager maps its own
     * endless positions onto them with getBannerPosition.
     */
    public abstract static class BannerPageAdapter<VH extends BannerPageHolder> {
        public abstract int getItemCount();

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract VH onCreateView(ViewGroup parent, int viewType);

        /**
         * Folds an endless position onto a real page. With 3 pages, position 7 gives 7 % 3 = 1.
         * Negative positions or an empty adapter give 0.
         */
        public int getBannerPosition(int adapterPosition) {
            int count = getItemCount();
            if (count <= 0 || adapterPosition < 0) {
                return 0;
            }
            return adapterPosition % count;
        }
    }

    public static class BannerPageHolder extends RecyclerView.ViewHolder {
        /**
         * Views found by id are cached, so repeated binds skip the view-tree search.
         */
        private final SparseArray<View> views = new SparseArray<>();
        private Object data;

        public BannerPageHolder(@NonNull View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T findViewById(int id) {
            return (T) getView(id);
        }

        public void setData(Object data) {
            this.data = data;
        }

        public void bindData(Object data) {
            setData(data);
        }

        public Object getData() {
            return data;
        }
    }

    private BannerPageAdapter<BannerPageHolder> bannerAdapter;
    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<OnPageShowListener> pageShowListeners = new ArrayList<>();
    private OnBannerItemSelectListener itemSelectListener;
    /**
     * Delay in milliseconds between automatic page moves; zero or less turns auto run off in
     * schedule.
     */
    private int delayTime = 3000;
    private boolean autoRun = true;
    /**
     * True while nextPageTask is posted. It stops schedule from posting a second copy that would
     * double the speed.
     */
    private boolean running;
    /**
     * Endless position last announced to listeners. A value of -1 means none yet, so the next
     * settle always announces.
     */
    private int currentPosition = -1;

    private final Runnable nextPageTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so the schedule call at the end can post the next run. An
            // early return leaves it cleared, and a later schedule can start again.
            running = false;
            // The task rests while the view is hidden, fully outside the window, has no adapter,
            // or has a single page (nothing to move to).
            if (!autoRun || !isShown() || !getGlobalVisibleRect(new Rect()) || bannerAdapter == null || bannerAdapter.getItemCount() <= 1) {
                return;
            }
            int position = findCurrentPosition();
            if (position != NO_POSITION) {
                smoothScrollToPosition(position + 1);
            }
            // The task posts itself again even if no position was found, so the loop goes on until
            // something stops it.
            schedule();
        }
    };

    /** A scroll in the window may bring a resting banner back on screen. */
    private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = this::schedule;

    private final RecyclerView.Adapter<BannerPageHolder> loopAdapter = new RecyclerView.Adapter<BannerPageHolder>() {
        @NonNull
        @Override
        public BannerPageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Views are only created when getItemCount is above zero, which needs bannerAdapter to
            // be set.
            return bannerAdapter.onCreateView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerPageHolder holder, int position) {
            bannerAdapter.onBindViewHolder(holder, bannerAdapter.getBannerPosition(position));
        }

        @Override
        public int getItemCount() {
            if (bannerAdapter == null) {
                return 0;
            }
            int count = bannerAdapter.getItemCount();
            // A single page gives 1, so it is shown without a loop. No adapter, or zero pages,
            // gives an empty pager.
            return count > 1 ? Integer.MAX_VALUE : count;
        }
    };

    public BannerPager(@NonNull Context context) {
        this(context, null);
    }

    public BannerPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Snapping makes each fling or smooth scroll end with one page centred, so
        // findCurrentPosition sees a whole page.
        new PagerSnapHelper().attachToRecyclerView(this);
        setAdapter(loopAdapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    // Listeners are told only when motion stops, not for each page passed in
                    // mid-scroll.
                    dispatchPageShown();
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void setBannerAdapter(BannerPageAdapter<? extends BannerPageHolder> adapter) {
        this.bannerAdapter = (BannerPageAdapter<BannerPageHolder>) adapter;
        // Forgets the last announced position, so the new adapter's first page is announced even
        // if its position is the same.
        currentPosition = -1;
        refresh();
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setAutoRun(boolean autoRun) {
        this.autoRun = autoRun;
        if (autoRun) {
            schedule();
        } else {
            stop();
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces any earlier listener rather than adding to it.
        pageChangeListeners.clear();
        if (listener != null) {
            pageChangeListeners.add(listener);
        }
    }

    public void addOnPageShowListener(OnPageShowListener listener) {
        pageShowListeners.add(listener);
    }

    public void setOnBannerItemSelectListener(OnBannerItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Takes the adapter's current pages and goes back to the first one.
     */
    public void refresh() {
        loopAdapter.notifyDataSetChanged();
        // Reset after the notify, so the jump below is announced even when it lands on the
        // position already shown.
        currentPosition = -1;
        setCurrentItem(0);
    }

    public void start() {
        refresh();
        schedule();
    }

    public void restart() {
        // Removes any pending task and clears running, so the next run waits a full delay instead
        // of firing early.
        stop();
        start();
    }

    public void startAutoPlay() {
        start();
    }

    /**
     * Shows the page of the given real index. With a loop the pager starts in the middle of its
     * range, so it can scroll both ways.
     */
    public void setCurrentItem(int index) {
        if (bannerAdapter == null || bannerAdapter.getItemCount() <= 0) {
            return;
        }
        int count = bannerAdapter.getItemCount();
        int position = index;
        if (count > 1) {
            // Starting near the middle leaves room to scroll either way. middle - middle % count
            // is a multiple of count, so the position folds back to index. With 5 pages:
            // 1073741823 % 5 = 3, 1073741820 + 2 = 1073741822, and 1073741822 % 5 = 2.
            int middle = Integer.MAX_VALUE / 2;
            position = middle - middle % count + index;
        }
        scrollToPosition(position);
        // Posted because the jump is laid out later; reading the position now would give the old
        // page.
        post(this::dispatchPageShown);
    }

    private void schedule() {
        // The running check keeps to one pending task; delayTime of zero or less disables auto
        // run.
        if (!autoRun || running || delayTime <= 0) {
            return;
        }
        running = true;
        postDelayed(nextPageTask, delayTime);
    }

    private void stop() {
        running = false;
        removeCallbacks(nextPageTask);
    }

    private int findCurrentPosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            // During a scroll no page may be fully visible, so the first partly visible one is
            // used.
            int position = manager.findFirstCompletelyVisibleItemPosition();
            return position != NO_POSITION ? position : manager.findFirstVisibleItemPosition();
        }
        return NO_POSITION;
    }

    private void dispatchPageShown() {
        if (bannerAdapter == null || bannerAdapter.getItemCount() <= 0) {
            return;
        }
        int position = findCurrentPosition();
        // Snap idle and setCurrentItem can both report the same page; only a new position reaches
        // the listeners.
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        int index = bannerAdapter.getBannerPosition(position);
        for (OnPageChangeListener listener : pageChangeListeners) {
            listener.onPageSelected(index);
        }
        for (OnPageShowListener listener : pageShowListeners) {
            listener.onPageShow(index);
        }
        if (itemSelectListener != null) {
            itemSelectListener.onSelected(index);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A finger on the banner holds the auto run; it goes on once the finger leaves.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger down removes the pending move. Up or cancel posts a fresh full delay.
            stop();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedule();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Window scrolls call schedule, which does nothing while a task is pending.
        getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
        schedule();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks parents, so a hidden tab or container pauses the banner too.
        if (isShown()) {
            schedule();
        } else {
            stop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the task before leaving the window and unhooks the scroll watcher, so no calls
        // reach this view once it is detached.
        stop();
        getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
        super.onDetachedFromWindow();
    }
}
