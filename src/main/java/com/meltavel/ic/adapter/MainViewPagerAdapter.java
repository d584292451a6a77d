/*
 * Pages through a list of drawable resource IDs, inflating a fresh page for each position when the
 * pager asks and removing it when the pager releases it; the page view itself is the key object
 * the pager matches against.
 */
package com.meltavel.ic.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavel.ic.R;

import java.util.List;

public class MainViewPagerAdapter extends PagerAdapter {

	/**
	 * Each entry is a drawable resource ID, set as the page image's background.
	 */
	private List<Integer> images;
	private Context context;

	public MainViewPagerAdapter(Context mContext, List<Integer> images) {
		context = mContext;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		View view = LayoutInflater.from(context).inflate(R.layout.main_vp_subview, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.main_vp_iv);

		imageView.setBackgroundResource(images.get(position));

		container.addView(view, 0);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as its key object.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view instantiateItem added, so a page is not kept once the pager drops
		// it.
		container.removeView((View) object);
	}

}
