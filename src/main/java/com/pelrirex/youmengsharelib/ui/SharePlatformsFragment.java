/*
 * Shows a dialog with a grid of share platforms. Tapping a cell starts a share through ShareHelper
 * with the held share content, then dismisses the dialog. When the share completes, the post
 * listener shows a short result toast for any platform except SMS. The toast uses an application
 * context captured in onCreateView, so onCreateView must run before a result arrives.
 */
package com.pelrirex.youmengsharelib.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pelrirex.youmengsharelib.ShareInfo;
import com.pelrirex.youmengsharelib.ShareHelper;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.pelrirex.youmengsharelib.ShareResources;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class SharePlatformsFragment extends DialogFragment implements View.OnClickListener {

	private GridView gridView;
	/**
	 * The adapter and the click handler index this same list, so a grid position maps to the same
	 * platform in both.
	 */
	private List<SharePlatform> platforms = new ArrayList<SharePlatform>();
	private ShareInfo shareContent;
	private SoftReference<Context> contextRef;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(ShareResources.Layout2.fragment_share_platforms, container, false);

		
		gridView = (GridView) root.findViewById(ShareResources.Id.gvPlatforms);
		gridView.setAdapter(new PlatformGridAdapter(getActivity(), platforms));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SharePlatform platform = platforms.get(position);
				ShareHelper.share(getActivity(), platform, shareContent, postListener);
				
				// Allowing state loss avoids the exception a plain dismiss throws once the
				// activity's state has been saved.
				SharePlatformsFragment.this.dismissAllowingStateLoss();
			}

		});
		gridView.setSelector(android.R.color.white);
		getDialog().setCanceledOnTouchOutside(true);
		
		// The application context outlives the activity, so a toast can still be shown after the
		// dialog is gone.
		contextRef = new SoftReference<>(getActivity().getApplicationContext());
		
		return root;
	}
	


	@Override
	public void onClick(View v) {}
	
	
	private SocializeListeners.SnsPostListener postListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			
			//（非短信应用分享）分享结果提示
			if(platform != SHARE_MEDIA.SMS){
				// Null once the soft reference has been cleared or collected, in which case no
				// toast is shown.
				Context ctx = contextRef.get();
				if(ctx != null){
					// Code 200 shows the success message and 40000 the cancel message; any other
					// code shows the failure message.
					if (eCode == 200) {
						Toast.makeText(ctx, "分享成功", Toast.LENGTH_SHORT).show();
					} else if (eCode == 40000) {
						Toast.makeText(ctx, "取消分享", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, "分享失败", Toast.LENGTH_SHORT).show();
					}
				}
				
				// Cleared after the first non-SMS result, so later results find no context and
				// show nothing until onCreateView runs again.
				contextRef.clear();
			}
			
		}
	};


}
