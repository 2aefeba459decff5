/*
 * Feeds a list of online photos to an adapter view, one item per photo, reusing item views through
 * a tag-held holder. Each item loads a thumbnail with Glide from a URL joined from the base
 * prefix, the image path, a literal "s" and the extension. A certification icon is shown only for
 * photos whose status is "3".
 */
package com.pelrirex.xunjia.ui.photos.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoOnlineAdapter extends BaseAdapter {

	private static final String TAG = "PhotosOnlineAdapter";
	/**
	 * The caller's list is kept as given, so changes to it appear after the caller notifies the
	 * adapter.
	 */
	private List<PhotosInfo.Photo> mPhotos = new ArrayList<PhotosInfo.Photo>();
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Prefix joined in front of each image path; while it is "" the URL is just the path part.
	 */
	private String mImgUrlBase = "";

	public PhotoOnlineAdapter(Activity context, List<PhotosInfo.Photo> mPhotos) {
		this.mPhotos = mPhotos;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int i) {
		return mPhotos.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		PhotoOnlineAdapter.ViewHolderChild holderChild;
		final PhotosInfo.Photo mPhoto = mPhotos.get(i);
		if (convertView == null) {
			// Inflated with no parent, so each new item view is created outside the list and then
			// handed back to it.
			convertView = mInflater.inflate(R.layout.item_bucket_photo_online, null);
			holderChild = new PhotoOnlineAdapter.ViewHolderChild();
			holderChild.ivPhotoOnline = (ImageView) convertView.findViewById(R.id.ivPhotoOnline);
			holderChild.ivCert = (ImageView) convertView.findViewById(R.id.ivCert);
			convertView.setTag(holderChild);
		} else {
			holderChild = (PhotoOnlineAdapter.ViewHolderChild) convertView.getTag();
		}
		setValues(holderChild, mPhoto, i, viewGroup, convertView);
		return convertView;
	}

	public void setImgUrlBase(String value) {
		this.mImgUrlBase = value;
	}

	/**
	 * Reports an empty prefix as null rather than "".
	 */
	public String getImgUrlBase() {
		if (!TextUtils.isEmpty(this.mImgUrlBase)) {
			return this.mImgUrlBase;
		} else {
			return null;
		}
	}

	/**
	 * 设置相册中每张相片的值
	 */
	private void setValues(ViewHolderChild holderChild, final PhotosInfo.Photo mPhoto, int i, ViewGroup viewGroup, View convertView) {
		// Example: base "B/", imgPath "p/1" and imgExt "jpg" give "B/p/1s.jpg".
		String imagUrl = mImgUrlBase + mPhoto.imgPath + "s" + "." + mPhoto.imgExt;
		// A failed load shows the app logo; the RESULT strategy caches the transformed image on
		// disk rather than the source.
		Glide.with(mContext).load(imagUrl).error(R.drawable.icon_app_logo).diskCacheStrategy(DiskCacheStrategy.RESULT).into(holderChild.ivPhotoOnline);
		NetWorkLog.d("PhotoOnlineAdapter", "imagUrl====" + imagUrl);
		// Both branches set visibility, because a recycled view keeps the icon state of the photo
		// it showed before.
		if (mPhotos.get(i).status.equals("3")) {
			holderChild.ivCert.setVisibility(View.VISIBLE);
		} else {
			holderChild.ivCert.setVisibility(View.GONE);
		}
	}

	/* ViewHolder的实现 */
	static class ViewHolderChild {
		public ImageView ivPhotoOnline;
		public ImageView ivCert;
	}
}
