/*
 * Fills a photo grid with one thumbnail cell per photo, each with a progress bar that tracks its
 * download. getView reuses cells through a holder kept in the view's tag. It then starts an
 * ImageLoader request with two callbacks. One listener resets the bar when loading starts and
 * hides it on success or failure. A separate progress listener turns byte counts into a percentage
 * and shows the bar once that percentage is above zero.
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
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
	/**
	 * Holds the thumbnail and its progress bar so a recycled cell is rebound without looking up
	 * views again.
	 */
	private static final class PhotoGridViewHolder {
		public ImageView thumbnail;
		public ProgressBar progressBar;
	}
	
	protected ImageLoader imageLoader;
	private List<PhotoItem> photoItems;
	private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	private LayoutInflater inflater;

	public PhotoGridAdapter(Activity context, List<PhotoItem> items) {
		this.photoItems = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance();
		// Unlike the bucket cover options, this leaves out cacheInMemory, so thumbnails are cached
		// on disk only.
		displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_share_default).showImageForEmptyUri(R.drawable.ic_share_default)
		.showImageOnFail(R.drawable.ic_share_default).cacheOnDisk(true)
		.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	}
	
	@Override
	public int getCount() {
		return photoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return photoItems.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PhotoItem item = photoItems.get(position);
		PhotoGridViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bucket_photo, null);
			viewHolder = new PhotoGridViewHolder();
			viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.ivPhoto);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbPhoto);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhotoGridViewHolder)convertView.getTag();
		}
		// A final copy is needed because the anonymous listeners below capture it, and viewHolder
		// itself is reassigned.
		final PhotoGridViewHolder tempViewHolder = viewHolder;
		
		com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Resetting to zero does not make the bar visible; only a positive progress update
				// does that.
				tempViewHolder.progressBar.setProgress(0);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
				tempViewHolder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				tempViewHolder.progressBar.setVisibility(View.GONE);
			}
		};
		
		imageLoader.displayImage(item.show_path, viewHolder.thumbnail,
				displayOptions, listener, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view,
					int current, int total) {
				// For example, with current 512 and total 2048, 100.0f * 512 / 2048 gives 25.0,
				// which rounds to 25.
				int progress = Math.round(100.0f * current / total);
				// A recycled cell whose bar was hidden stays hidden until its first positive
				// update, so a load that reports no progress never shows the bar.
				if(progress > 0 )
				tempViewHolder.progressBar.setVisibility(View.VISIBLE);
				tempViewHolder.progressBar.setProgress(progress);
			}
		});
		
		return convertView;
	}
}
