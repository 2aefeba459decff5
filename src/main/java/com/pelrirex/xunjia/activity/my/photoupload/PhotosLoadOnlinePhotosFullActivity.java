/*
 * Shows the user's stored online photos as a swipeable full-screen pager that starts at a given
 * index, and keeps the local copy in step with edits and deletions made on the detail screen.
 * initViews loads the list from MessageDao on a worker thread, then builds the adapter on the UI
 * thread over the same list object, so later removals appear after notifyDataSetChanged.
 * currentPosition tracks the page on screen, and the title button opens
 * PhotosLoadOnlinePhotosDetialActivity for that photo. Result 12 copies the edited fields into
 * that entry, and result 11 removes it. After either change the whole list is written back in the
 * background, and on leaving, the caller gets code 12 with an "update" flag.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.photos.PhotosOnlineData;
import com.pelrirex.xunjia.model.photos.PhotosOnlineDataItem;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.FilterPanel;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.views.HackyViewPager;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotosLoadOnlinePhotosFullActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A single list shared with the adapter. Entries are edited in place and removed by index at
	 * currentPosition.
	 */
	private List<PhotosOnlineDataItem> photoList = new ArrayList<PhotosOnlineDataItem>();
	/**
	 * The total count from the launch intent, saved unchanged alongside the list in saveAllPhotos.
	 */
	private String totalCount;
	private TextView titleText, shareStatusView, originalStatusView, timeView;
	private Button rightButton;
	private ViewPager photoPager;
	private PhotoPagerAdapter adapter;
	/**
	 * Index of the page on screen. It starts as the intent's "position" (default -1), and
	 * showPosition and adjustPosition keep it in range.
	 */
	private int currentPosition;
	/**
	 * Set after any edit or deletion; it makes leaving the screen report code 12.
	 */
	private boolean updated;
	private MessageDao dataService;
	private FilterPanel viewHelper;
	private RelativeLayout titleBar;
	private LinearLayout alertLayout;
	/**
	 * Prefix of every image URL, replaced by the intent's "img_url_base" in readIntentExtras.
	 */
	private String imgUrlBase = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto_fulls);
		super.onCreate(savedInstanceState);
	}

	/**
	 * A tap on a photo switches the title bar between the two FilterPanel states, chosen by
	 * isActive.
	 */
	private void toggleTitleVisibility() {
		if (!viewHelper.isActive()) {
			viewHelper.activate(titleBar);
		} else {
			viewHelper.deactivate(titleBar);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PhotosLoadOnlinePhotosFullActivity");
		Analytics.onEventBegin(this, "XPhoto", "照片");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XPhoto", "照片");
		Analytics.onPageEnd(this, "PhotosLoadOnlinePhotosFullActivity");
	}

	/**
	 * Negative positions, such as the -1 default, become 0. With an empty list the index is still
	 * stored, but nothing is shown, so the title, status and time keep their last values.
	 */
	private void showPosition(int position) {
		if (position < 0) {
			position = 0;
		}
		currentPosition = position;
		if (photoList.size() > 0) {
			titleText.setText(photoList.get(position).name);
			updateShareStatus(photoList.get(position).status);
			timeView.setText(DateUtil.formatTime(photoList.get(position).uploadTime));
		}
	}

	/**
	 * "0" hides both status views. "1", "2" and "3" show them with unshared gold, reviewing gray
	 * or shared green text. Any other non-null value shows the views with whatever text they last
	 * held.
	 */
	private void updateShareStatus(String shareStatus) {
		if (shareStatus.equals("0")) {
			shareStatusView.setVisibility(View.GONE);
			originalStatusView.setVisibility(View.GONE);
		} else {
			originalStatusView.setVisibility(View.VISIBLE);
			shareStatusView.setVisibility(View.VISIBLE);
			if (shareStatus.equals("1")) {
				shareStatusView.setText(R.string.upload_detial_share_status_un_share);
				shareStatusView.setTextColor(getResources().getColor(R.color.text_gold));
			} else if (shareStatus.equals("2")) {
				shareStatusView.setText(R.string.upload_detial_share_status_reviewing);
				shareStatusView.setTextColor(getResources().getColor(R.color.text_gray));
			} else if (shareStatus.equals("3")) {
				shareStatusView.setText(R.string.upload_detial_share_status_share);
				shareStatusView.setTextColor(getResources().getColor(R.color.text_green));
			}
		}
	}

	/**
	 * The list itself is not passed, because initViews reads it from MessageDao, so position must
	 * index that stored list.
	 */
	public static Intent createIntent(Context pageContext, String imgUrlBase, int position, String totalCount) {
		Intent intent = new Intent(pageContext, PhotosLoadOnlinePhotosFullActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("total", totalCount);
		intent.putExtra("img_url_base", imgUrlBase);
		return intent;
	}

	/**
	 * Each page is a view tagged with its item, so getItemPosition can find where that item moved
	 * after the list changes.
	 */
	class PhotoPagerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private List<PhotosOnlineDataItem> photos;

		public PhotoPagerAdapter(Context context, List<PhotosOnlineDataItem> photos) {
			this.photos = photos;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		/**
		 * Looks up the page's tagged item in the current list using equals. A deleted item yields
		 * POSITION_NONE, so the pager discards that page on notifyDataSetChanged, while later
		 * items report their shifted index.
		 */
		@Override
		public int getItemPosition(java.lang.Object object) {
			View itemView = (View) object;
			Object object1 = itemView.getTag();
			for (int i = 0; i < photos.size(); i++) {
				if (object1.equals(photos.get(i))) {
					return i;
				}
			}
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		/**
		 * Inflates a page, starts its image load, and adds it to the container filling both
		 * dimensions (-1 is MATCH_PARENT). It then tags the page with its item for
		 * getItemPosition.
		 */
		public View createPage(ViewGroup container, int position) {
			final View currentView = inflater.inflate(R.layout.item_uploadphoto_fulls, null);
			PhotosOnlineDataItem item = photos.get(position);
			final PhotoView photoView = (PhotoView) currentView.findViewById(R.id.ivPhoto);
			loadPhoto(R.id.ivPhoto, currentView, item, photoView);
			container.addView(currentView, -1, -1);
			currentView.setTag(item);
			return currentView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View currentView = (View) object;
			container.removeView((View) currentView);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * The URL is the base, then the path, then "b.", then the extension; base "B", path "p/7" and
	 * extension "jpg" give "Bp/7b.jpg". AQuery shows the pbPhoto progress bar, uses memory and
	 * file caches with no target width, and falls back to ic_new_default.
	 */
	private void loadPhoto(int viewId, View view, PhotosOnlineDataItem photoItem, final PhotoView photoView) {
		String filePath = imgUrlBase + photoItem.imgPath + "b." + photoItem.imgExt;
		AQuery aq = new AQuery(view);
		BitmapAjaxCallback callback = new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bitmap, AjaxStatus status) {
				// set image first and then set Attacher
				iv.setImageBitmap(bitmap);
				// The attacher is created only after the bitmap is in place. The callback
				// registered on it takes a view and two coordinates and toggles the title bar.
				PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
				attacher.a(new PhotoViewAttacher.d() {

					@Override
					public void a(View view, float x, float y) {
						toggleTitleVisibility();
					}

				});
			}
		};
		aq.id(viewId).progress(R.id.pbPhoto).image(filePath, true, true, 0, R.drawable.ic_new_default, callback);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 4 is KeyEvent.KEYCODE_BACK. The result has to be set before finishing for the caller to
		// receive it.
		if (keyCode == 4) {
			if (updated) {
				Intent intent = new Intent();
				intent.putExtra("update", updated);
				setResult(12, intent);
			}
			AppUtils.finishActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The list, not its items, is copied first, so the worker thread writes a fixed set of entries
	 * even if photoList changes meanwhile. The class lock keeps each delete-then-save pair from
	 * overlapping another save started by this screen.
	 */
	protected void saveAllPhotos() {
		final List<PhotosOnlineDataItem> snapshot = new ArrayList<PhotosOnlineDataItem>(photoList);
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (PhotosLoadOnlinePhotosFullActivity.class) {
					dataService.deletePhotos(-1, AppConfig.userInfo.uid);
					PhotosOnlineData data = new PhotosOnlineData();
					data.imgUrlBase = imgUrlBase;
					data.total = totalCount;
					data.list = snapshot;
					dataService.savePhotos(data, -1, AppConfig.userInfo.uid);
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 12 brings the edited item back from the detail screen. Its fields are copied into
		// the existing entry instead of swapping the object, so the page tag, which holds that
		// same object, still matches in getItemPosition.
		if (resultCode == 12) {
			AppUtils.log("PhotosLoadOnlinePhotosFullActivity", "PHOTO_EDIT_RESULT");
			// 编辑完成
			updated = true;
			if (data != null) {
				PhotosOnlineDataItem newPhotoItem = (PhotosOnlineDataItem) data.getSerializableExtra("new_photo_info");
				photoList.get(currentPosition).id = newPhotoItem.id;
				photoList.get(currentPosition).imgExt = newPhotoItem.imgExt;
				photoList.get(currentPosition).imgPath = newPhotoItem.imgPath;
				photoList.get(currentPosition).info = newPhotoItem.info;
				photoList.get(currentPosition).name = newPhotoItem.name;
				photoList.get(currentPosition).status = newPhotoItem.status;
				photoList.get(currentPosition).uploadTime = newPhotoItem.uploadTime;
				// Refreshes the overlay text for the edited entry, then saves.
				showPosition(currentPosition);
				saveAllPhotos();
			}
		} else if (resultCode == 11) {
			// 删除成功
			updated = true;
			AlertUtil.showSuccess(this, R.string.upload_detial_delete_successed, alertLayout);
			// The order matters: remove the entry, let the pager drop the page, then clamp
			// currentPosition before showing and saving.
			photoList.remove(currentPosition);
			adapter.notifyDataSetChanged();
			adjustPosition();
			saveAllPhotos();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps currentPosition valid after a removal. Example: with three photos, deleting index 2
	 * leaves size 2, which is not greater than 2, so the index becomes 1. Deleting the only photo
	 * gives -1, which showPosition turns into 0 with nothing to show.
	 */
	private void adjustPosition() {
		if (photoList.size() > currentPosition) {
			showPosition(currentPosition);
		} else {
			currentPosition = photoList.size() - 1;
			showPosition(currentPosition);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ivBack:
			AppUtils.log("PhotosLoadOnlinePhotosFullActivity", "mUpdate = " + updated);
			if (updated) {
				Intent intent = new Intent();
				intent.putExtra("update", updated);
				setResult(12, intent);
			}
			AppUtils.finishActivity(this);
			break;
		case R.id.btnTitleRight:
			// nothing to show while the list is empty or not loaded yet
			if (currentPosition >= 0 && currentPosition < photoList.size()) {
				// Request code 0; the detail screen reports back through result codes 12 and 11,
				// handled in onActivityResult.
				AppUtils.startForResult(this, PhotosLoadOnlinePhotosDetialActivity.createIntent(this, photoList.get(currentPosition)), 0);
			}
			break;
		}
	}

	@Override
	public void readIntentExtras() {
		Intent data = getIntent();
		if (data != null) {
			imgUrlBase = data.getStringExtra("img_url_base");
			// -1 when the extra is absent; showPosition later clamps it to 0.
			currentPosition = data.getIntExtra("position", -1);
			totalCount = data.getStringExtra("total");
		}
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		photoPager = (HackyViewPager) findViewById(R.id.vpPhotos);
		titleText = (TextView) findViewById(R.id.tvPhotoTitle);
		timeView = (TextView) findViewById(R.id.tvTitle);
		shareStatusView = (TextView) findViewById(R.id.tvPhotoShareStatus);
		originalStatusView = (TextView) findViewById(R.id.tvPhotoOriginalStatus);
		titleBar = (RelativeLayout) findViewById(R.id.rlTitle);
		rightButton = (Button) findViewById(R.id.btnTitleRight);
	}

	@Override
	public void initViews() {
		updated = false;
		dataService = MessageDao.getInstance(this);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.upload_detial_btn);
		viewHelper = new FilterPanel(true);
		// Loading runs off the UI thread. Until the list is filled, the title button's bounds
		// check stops it from opening details.
		new Thread(new Runnable() {

			@Override
			public void run() {
				photoList.clear();
				photoList.addAll(dataService.loadPhotos(-1, AppConfig.userInfo.uid).list);
				// The adapter and pager are touched only on the UI thread, and only after the list
				// is filled.
				PhotosLoadOnlinePhotosFullActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adapter = new PhotoPagerAdapter(PhotosLoadOnlinePhotosFullActivity.this, photoList);
						photoPager.setAdapter(adapter);
						photoPager.setCurrentItem(currentPosition);
						showPosition(currentPosition);
					}
				});
			}
		}).start();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnTitleRight).setOnClickListener(this);
		// Puts a 10dp gap between pages, converted to pixels.
		photoPager.setPageMargin(AppUtils.dipToPx(this, 10f));
		photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {
				AppUtils.log("PhotosLoadOnlinePhotosFullActivity", "onPageScrollStateChanged = " + position);
				if (viewHelper.isActive()) {
					viewHelper.deactivate(titleBar);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentPosition and the overlay text on the page swiped to; edits and
				// deletions use this index.
				showPosition(position);
			}
		});
	}
}
