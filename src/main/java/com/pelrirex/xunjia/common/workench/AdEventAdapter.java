/*
 * Fills a ViewPager with one inflated image page per AdEventItem. Each page is tagged with its
 * item, so the shared click listener can open that item's target_url in a web view activity.
 * getItemPosition uses the same tag to find a page's current index after the list changes. No
 * pager state is saved or restored.
 */
package com.pelrirex.xunjia.common.workench;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.fragment.BaseFragment;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.workench.model.AdEventItem;

import java.util.List;

public class AdEventAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private List<AdEventItem> items;
	private BaseFragment fragment;

	/**
	 * One listener serves every page. It reads the item from the clicked view's tag, which
	 * instantiateItem sets, and ignores a view whose tag is null.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AdEventItem item = (AdEventItem) v.getTag();
			if (item != null) {
				ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
				CommonWebViewActivity.start2(fragment.getActivity(), item.target_url, true);
			}
		}
	};

	public AdEventAdapter(BaseFragment fragment, List<AdEventItem> items) {
		this.items = items;
		this.fragment = fragment;
		// The inflater comes from the fragment's activity, so the fragment must already be
		// attached when the adapter is built.
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		ViewPager viewPager = ((ViewPager) container);
		viewPager.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {

	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages are matched by their tag using equals. POSITION_NONE makes ViewPager destroy and
		// rebuild a page whose item is no longer in the list.
		Object tag = ((View) object).getTag();
		for (int i = 0; i < items.size(); i++) {
			if (tag.equals(items.get(i))) {
				return i;
			}
		}
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		AdEventItem item = items.get(position);
		// The page is inflated without a parent and attached below with addView. The returned view
		// is also the key that isViewFromObject compares by identity.
		View imageLayout = inflater.inflate(R.layout.item_event_img, null);
		ImageLoadUtil.displayNewsImage(imageLayout, item.img_url, R.id.ivEvent, 0, false, -1);
		imageLayout.setTag(item);
		imageLayout.setOnClickListener(itemClickListener);
		((ViewPager) container).addView(imageLayout);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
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
