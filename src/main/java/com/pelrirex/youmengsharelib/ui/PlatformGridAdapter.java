/*
 * Builds grid cells for a list of share platforms, each a label inflated from the shared item
 * layout with the platform's icon drawn above its text at a fixed 40 dp square. The platform
 * object is stored as the cell's tag. The icon size is converted to pixels once in the
 * constructor, and each getView call inflates a new cell.
 */
package com.pelrirex.youmengsharelib.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrirex.youmengsharelib.SharePlatform;
import com.pelrirex.youmengsharelib.ShareResources;

import java.util.List;

public class PlatformGridAdapter extends BaseAdapter {
	
	
	private Context context;
	private List<SharePlatform> platforms;
	private LayoutInflater inflater;
	
	
	/**
	 * Icon size in pixels, computed from 40 dp at construction and passed to setDrawableBounds for
	 * every cell.
	 */
	private float iconWidth;
	private float iconHeight;
	
	
	
	public PlatformGridAdapter(Context context, List<SharePlatform> platforms){
		this.context = context;
		this.platforms = platforms;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.iconWidth = dpToPx(context, 40);
		this.iconHeight = dpToPx(context, 40);
	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SharePlatform platform = platforms.get(position);
		View itemView = inflater.inflate(ShareResources.Layout2.grid_item_share_platform, null);
		
		//标签
		TextView labelView = (TextView)itemView.findViewById(ShareResources.Id.tvPlatform);
		labelView.setText(platform.getLabel());
		//图标
		labelView.setCompoundDrawables(null, loadDrawable(platform.getIconResId(), iconWidth, iconHeight), null, null);
		
		//保存平台
		itemView.setTag(platform);
		return itemView;
	}

	
	private Drawable loadDrawable(int drawableId, float width, float height){
		// An id of zero or less means the platform has no icon, so the label gets no drawable.
		if(drawableId > 0){
			Resources res = context.getResources();
			return setDrawableBounds(res.getDrawable(drawableId), width, height);
		}else{
			return null;
		}
	}
	
	private Drawable setDrawableBounds(Drawable drawable, float width, float height){
		if(drawable != null){
			// A negative size falls back to the drawable's minimum size; this adapter passes only
			// non-negative sizes.
			int realWidth = (int)(width >= 0 ? width : drawable.getMinimumWidth());
			int realHeight = (int)(height >= 0 ? height : drawable.getMinimumHeight());
			// setCompoundDrawables draws using the drawable's current bounds, so they must be set
			// first.
			drawable.setBounds(0, 0, realWidth, realHeight);
		}
		return drawable;
	}
	
	
	private static int dpToPx(Context ctx, float dp){
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 13 dp at density 1.5 is
		// 19.5, plus 0.5 gives 20.
		return (int) (ctx.getResources().getDisplayMetrics().density * dp + 0.5f);
	}
	
}
