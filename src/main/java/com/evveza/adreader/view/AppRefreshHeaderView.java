/*
 * Wraps a LoadingLayout in a SmartRefreshLayout header. The constructor builds the layout and
 * resets it, and onStateChanged turns each refresh state the layout reacts to into one of its
 * reset or show calls.
 */
package com.evveza.adreader.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evveza.adreader.view.pullToRefresh.LoadingLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-to-refresh header of the app's lists: the arrow-and-label LoadingLayout, switched by the
 * SmartRefreshLayout states.
 */
public class AppRefreshHeaderView extends SimpleComponent implements RefreshHeader {
    /**
     * Created once in the constructor and changed afterwards only from onStateChanged.
     */
    private final LoadingLayout loadingLayout;

    public AppRefreshHeaderView(Context context) {
        // Mode 1 gives the default arrow, because only 2 picks the alternate one.
        this(context, 1);
    }

    /**
     * mode 2 shows the alternate arrow, any other value the default one.
     */
    public AppRefreshHeaderView(Context context, int mode) {
        // No attributes and no default style are passed, so this header is only built in code.
        super(context, null, 0);
        loadingLayout = new LoadingLayout(context, mode, "释放立即刷新", "下拉刷新", "正在刷新...");
        addView(loadingLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Starts in the rest look before the first state change arrives.
        loadingLayout.resetState();
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case PullDownToRefresh:
                // The reset comes first, so whatever an earlier refresh left on the layout is
                // cleared before the pull state shows.
                loadingLayout.resetState();
                loadingLayout.showPullState();
                break;
            case ReleaseToRefresh:
                loadingLayout.showReleaseState();
                break;
            case Refreshing:
                loadingLayout.showRefreshingState();
                break;
            // Only None resets the layout. States handled by the default branch, such as
            // RefreshFinish, leave it as it is.
            case None:
                loadingLayout.resetState();
                break;
            default:
                break;
        }
    }
}
