/*
 * An adapter base whose final getView builds each row through createItemView. It then resets that
 * row's sliding controller to closed, so a recycled view does not keep an earlier row's open
 * position. A null provider skips the reset.
 */
package com.zalvafen.echo.ui.custom.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 滑动list methodset
 */
public abstract class SlidingListAdapter extends BaseAdapter {
	/**
	 * 获取itemView
	 */
	protected abstract View createItemView(int position, View convertView, ViewGroup parent);

	/**
	 * 获取滑动控制器
	 */
	protected abstract SliddingableListView.SlidingControllerProvider getSlidingProvider(View v);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View createItemView = createItemView(position, convertView, parent);
		SliddingableListView.SlidingControllerProvider slidingProvider = getSlidingProvider(createItemView);
		if (slidingProvider != null) {
			slidingProvider.getController().reset();
		}
		return createItemView;
	}
}
