/*
 * Shows photo buckets in a list, one row per bucket with its photo count, name and cover image.
 * getView reuses recycled rows through a holder kept in each row's tag. Covers load asynchronously
 * through the shared ImageLoader singleton, using display options built once in the constructor.
 * The adapter keeps the list it is given rather than a copy, so it reads whatever that list holds
 * when a row is drawn.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoBucketItem;

import java.util.List;

public class PhotoBucketAdapter extends BaseAdapter {
	/**
	 * Caches the three child views so findViewById runs only when a row is first inflated, not on
	 * every rebind.
	 */
	private static final class BucketViewHolder {
		public TextView countView;
		public TextView nameView;
		public ImageView coverView;
	}
	
	protected ImageLoader imageLoader;
	private List<PhotoBucketItem> bucketItems;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	private LayoutInflater inflater;

	public PhotoBucketAdapter(Activity context, List<PhotoBucketItem> items) {
		this.bucketItems = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// One placeholder drawable covers loading, an empty URI and a failure; covers are cached
		// in memory and on disk, and RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_share_default).showImageForEmptyUri(R.drawable.ic_share_default)
		.showImageOnFail(R.drawable.ic_share_default).cacheInMemory(true)
		.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		return bucketItems.size();
	}

	@Override
	public Object getItem(int position) {
		return bucketItems.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The id is just the position, so ids are not stable if the list changes.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PhotoBucketItem item = bucketItems.get(position);
		BucketViewHolder viewHolder = null;
		if (convertView == null) {
			// With a null root, layout attributes on the item layout's root are not resolved
			// against the parent.
			convertView = inflater.inflate(R.layout.item_bucket, null);
			viewHolder = new BucketViewHolder();
			viewHolder.countView = (TextView) convertView.findViewById(R.id.tvPhotosNum);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvBucketName);
			viewHolder.coverView = (ImageView) convertView.findViewById(R.id.ivBucketCover);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BucketViewHolder)convertView.getTag();
		}
		
		// Concatenating with an empty string passes text to setText, so the count is shown as a
		// number whatever type num has.
		viewHolder.countView.setText("" + item.num);
		viewHolder.nameView.setText(item.bucket_name);
		imageLoader.displayImage(item.path, viewHolder.coverView, displayOptions);
		return convertView;
	}
}
