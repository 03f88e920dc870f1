/*
 * Shows a fixed list of views as the pages of a ViewPager and forwards page changes to the given
 * listener.
 */
package com.renlavex.readernovel.util;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerUtil {
	private final ViewPager mViewPager;

	public ViewPagerUtil(ViewPager viewPager, final List<View> views, ViewPager.OnPageChangeListener listener) {
		mViewPager = viewPager;
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = views.get(position);
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Replaces the listener of an earlier ViewPagerUtil on the same pager (callers rebuild it).
		mViewPager.setOnPageChangeListener(listener);
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}
}
