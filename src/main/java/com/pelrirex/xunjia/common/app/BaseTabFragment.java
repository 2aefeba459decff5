/*
 * Base for tab fragments that keep a single root view across createView calls and report
 * themselves to the hosting MainActivity as the current fragment.
 */
package com.pelrirex.xunjia.common.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.xunjia.common.frame.ui.basecomponent.fragment.BaseFragment;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;

public abstract class BaseTabFragment extends BaseFragment {

	protected MainActivity activity;

	@Override
	public View createView(LayoutInflater inflater, ViewGroup container,
			int layoutId, boolean attachToRoot) {

		// Recomputed on every call from the current user.
		isChild = AppConfig.currentUser.ischild == 1;

		if (rootView != null) {
			// An Android view can have only one parent, so a reused root is detached from its old
			// container before it is returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = super.createView(inflater, container, layoutId, attachToRoot);
		}
		if (activity != null) {
			activity.setCurrentFragment(this);
		}

		return rootView;

	}

	/** The tab's page id; a tab that has one (e.g. the purchase tab, 401) returns it, the others 0. */
	public int getPageId() {
		return 0;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity != null) {
			// Kept only for a MainActivity; otherwise activity stays null and createView skips
			// setCurrentFragment.
			if (activity instanceof MainActivity) {
				this.activity = (MainActivity) activity;
			}
		}

	}

	@Override
	public void attachChild(BaseFragment support) {
		super.attachChild(support);
	}

	@Override
	public void onResume() {

		super.onResume();
	}

}
