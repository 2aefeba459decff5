/*
 * A two-option panel: tapping the photo entry calls BitmapUtils2.openGallery and tapping the
 * camera entry calls BitmapUtils2.openCamera, each with the host activity.
 */
package com.pelrirex.linechat.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.linechat.LineChatResources.IdRes;
import com.pelrirex.linechat.LineChatResources.LayoutRes;
import com.pelrirex.linechat.util.BitmapUtils2;

public class MoreFragment extends Fragment {

	private TextView cameraView;
	private TextView photoView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(LayoutRes.fragment_more, container, false);
		findViews(view);
		setListeners();
		return view;
	}

	/**
	 * The views must be found before setListeners runs, since that method attaches click handlers
	 * to both of them.
	 */
	protected void findViews(View view) {
		photoView = (TextView) view.findViewById(IdRes.tvPhoto);
		cameraView = (TextView) view.findViewById(IdRes.tvCamera);
	}

	protected void setListeners() {
		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapUtils2.openGallery(getActivity());
			}
		});
		cameraView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BitmapUtils2.openCamera((Context) getActivity());
			}
		});
	}
}
