/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view at the given
 * position to the pager and returns that same view as the page key, and destroyItem removes it.
 * Because the key is the view itself, isViewFromObject is a reference check. No paging state is
 * saved or restored.
 */
package com.velleto.gyy.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class FaceVPAdapter extends PagerAdapter {
    private List<View> views;

    public FaceVPAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position), 0);
        // Returning the view itself is what lets isViewFromObject match a page by identity.
        return views.get(position);
    }

    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }


    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

}
