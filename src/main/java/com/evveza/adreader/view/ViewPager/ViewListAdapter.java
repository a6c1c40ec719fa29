/*
 * Shows a fixed list of ready-made views in a ViewPager. Each view is added to the pager when its
 * position is created and removed when it is destroyed. The view itself is returned as the page
 * key, and the list is held by reference.
 */
package com.evveza.adreader.view.ViewPager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * View适配器
 */
public class ViewListAdapter extends PagerAdapter {
    private ArrayList<View> views;

    public ViewListAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the key, so an identity check is enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }
}
