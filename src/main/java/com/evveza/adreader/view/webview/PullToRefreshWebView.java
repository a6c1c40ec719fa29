/*
 * Pull-to-refresh container around a CustomWebView: both constructors register a listener that
 * reloads the page on refresh, and a pull may start only at the page's top or bottom.
 */
package com.evveza.adreader.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.evveza.adreader.view.pullToRefresh.PullToRefreshBase;

public class PullToRefreshWebView extends PullToRefreshBase<CustomWebView> {

    public PullToRefreshWebView(Context context) {
        super(context);
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){

            @Override
            public void onRefresh() {
                getRefreshableView().reload();
            }
        });
    }

    public PullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener(){
            @Override
            public void onRefresh() {
                getRefreshableView().reload();
            }
        });
    }

    @Override
    protected boolean isReadyForPullStart() {
        return refreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        // Content height is in CSS pixels, so it is scaled to screen pixels first; with height
        // 2000, scale 1.5 and an 800px-tall view, this is ready once scrollY reaches 2200.
        return refreshableView.getScrollY() >= (Math.floor(refreshableView.getContentHeight() *
                refreshableView.getScale()) - refreshableView.getHeight());
    }

    @Override
    protected CustomWebView createRefreshableView(Context context, AttributeSet attrs) {
        return new CustomWebView(context, attrs);
    }
}
