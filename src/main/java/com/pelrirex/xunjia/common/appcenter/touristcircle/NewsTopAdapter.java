/*
 * Supplies the pages of a ViewPager of top news images, with one page per item in the list it is
 * given. Each page inflates an image layout, loads the image from the base URL joined with the
 * item's image path, and is tagged with its item. The tag lets getItemPosition find a page's item
 * again after the list changes.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewTopDataItem;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;

import java.util.List;

public class NewsTopAdapter extends PagerAdapter {

	private String imageBaseUrl;
	private List<TravelNewTopDataItem> items;
	private LayoutInflater inflater;

	public NewsTopAdapter(Context ctx, List<TravelNewTopDataItem> items) {
		this.items = items;
		imageBaseUrl = "";
		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * An empty or null path leaves the current base unchanged, so it stays "" unless a non-empty
	 * path is set.
	 */
	public void setImageBaseUrl(String imgPath) {
		if(!TextUtils.isEmpty(imgPath)){
			imageBaseUrl = imgPath;
		}
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Looks up the page's tagged item by equals. A missing item returns POSITION_NONE, so the
	 * pager drops that page on notifyDataSetChanged. POSITION_UNCHANGED (-1) can serve as the "not
	 * found" marker because real indices are never negative.
	 */
	@Override
	public int getItemPosition(Object object) {
		View view = (View) object;
		Object tag = view.getTag();
		int ret = POSITION_UNCHANGED;
		for (int i = 0; i < items.size(); i++) {
			if (tag.equals(items.get(i))) {
				ret = i;
				break;
			}
		}
		if (ret == POSITION_UNCHANGED) {
			ret = POSITION_NONE;
		}
		return ret;
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		TravelNewTopDataItem item = items.get(position);
		
		View view = createItemView(item);
		// Add the view to the ViewPager
		((ViewPager) pager).addView(view);
		// The tag links this view to its item for getItemPosition.
		view.setTag(item);
		return view;
	}
	
	private View createItemView(TravelNewTopDataItem item){
		View contentView = inflater.inflate(R.layout.item_news_top_image, null);
		
		// With the default base of "", the URL is just item.imgPath.
		String imageUrl = imageBaseUrl + item.imgPath;
		ImageUtils2.displayNewsImage(contentView, imageUrl, R.id.ivNewsTop, 0, false, -1);
		
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Returning null saves no page state, and restoreState ignores what it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
