/*
 * Pages full-screen through the user's online photos, which are loaded from the local
 * ContactsStore cache on a background thread, not passed in the Intent. The Intent supplies only
 * the starting index, the image URL base and a total that is written back with the cache. showPage
 * fills the title, share-status and date labels for the page at currentPosition, which the pager
 * listener and result handling both move. The details button opens
 * PhotosLoadOnlinePhotosDetialActivity. Its result 12 (edited) patches the current item in place,
 * and its result 11 (deleted) removes it. Either one rewrites the cache through saveData and sets
 * updated, so leaving returns result 12 with an "update" flag.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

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
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.HackyViewPager;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineData;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItem;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotosLoadOnlinePhotosFullActivity extends BaseActivity
		implements View.OnClickListener {

	private LinearLayout alertLayout;
	/**
	 * The same list object is handed to the pager adapter. A removal here is therefore seen by the
	 * adapter once notifyDataSetChanged runs.
	 */
	private List<PhotosOnlineDataItem> photos = new ArrayList<PhotosOnlineDataItem>();
	/**
	 * imgUrlBase prefixes every image URL. total is only carried through to the saved cache
	 * record.
	 */
	private String imgUrlBase = "", total;
	private ContactsStore photoRepository;
	private ViewPager viewPager;
	/**
	 * Index of the visible page. It starts from the "position" extra (-1 when absent), and
	 * showPage turns negatives into 0.
	 */
	private int currentPosition;
	private TextView titleText, toolbarTitle, shareStatusText,
			originalStatusText;
	private CommentPanelController barHelper;
	private RelativeLayout titleBar;
	private Button rightButton;
	private PhotoPagerAdapter pagerAdapter;
	private boolean updated;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto_fulls);
		super.onCreate(savedInstanceState);
	}

	private void toggleTitleBar() {
		if (!barHelper.isShown()) {
			barHelper.show(titleBar);
		} else {
			barHelper.hide(titleBar);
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
	 * A negative position is shown as page 0, so the default -1 opens the first photo. With an
	 * empty list, only the index is stored and the labels keep their old text.
	 */
	private void showPage(int position) {
		if (position < 0) {
			position = 0;
		}
		currentPosition = position;
		if (photos.size() > 0) {
			titleText.setText(photos.get(position).name);
			updateShareStatus(photos.get(position).status);
			toolbarTitle.setText(DateUtils.formatDate(photos.get(position).uploadTime));
		}
	}

	/**
	 * "0" hides both status labels. "1", "2" and "3" show unshared in gold, reviewing in gray and
	 * shared in green. Any other value shows the labels with whatever text they had.
	 */
	private void updateShareStatus(String status) {
		if (status.equals("0")) {
			shareStatusText.setVisibility(View.GONE);
			originalStatusText.setVisibility(View.GONE);
		} else {
			originalStatusText.setVisibility(View.VISIBLE);
			shareStatusText.setVisibility(View.VISIBLE);
			if (status.equals("1")) {
				shareStatusText
						.setText(R.string.upload_detial_share_status_un_share);
				shareStatusText
						.setTextColor(getResources().getColor(R.color.text_gold));
			} else if (status.equals("2")) {
				shareStatusText
						.setText(R.string.upload_detial_share_status_reviewing);
				shareStatusText
						.setTextColor(getResources().getColor(R.color.text_gray));
			} else if (status.equals("3")) {
				shareStatusText
						.setText(R.string.upload_detial_share_status_share);
				shareStatusText
						.setTextColor(getResources().getColor(R.color.text_green));
			}
		}
	}

	public static Intent createIntent(Context context, String imgUrlBase,
			int position, String total) {
		Intent intent = new Intent(context, PhotosLoadOnlinePhotosFullActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("total", total);
		intent.putExtra("img_url_base", imgUrlBase);
		return intent;
	}

	private void loadPhotoImage(int layoutId, View view,
			PhotosOnlineDataItem data, final PhotoView photoView) {
		// With imgUrlBase "B", imgPath "P" and imgExt "jpg", the URL becomes "BPb.jpg".
		final String url = imgUrlBase + data.imgPath + "b." + data.imgExt;
		AQuery http = new AQuery(view);
		BitmapAjaxCallback config = new BitmapAjaxCallback() {
			@Override
			protected void callback(String url, ImageView imageView, Bitmap bitmap,
					AjaxStatus headers) {
				// The tap listener is attached only once the bitmap has loaded, so taps before
				// then do not toggle the title bar.
				imageView.setImageBitmap(bitmap);
				// A tap on the photo shows or hides the title bar
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					@Override
					public void onPhotoTap(View view, float x, float y) {
						toggleTitleBar();
					}
				});
			}
		};
		// AQuery loads into the page's ivPhoto, showing pbPhoto as progress, caching in memory and
		// on file, with no target width and ic_new_default as the fallback image.
		http.id(layoutId).progress(R.id.pbPhoto)
				.image(url, true, true, 0, R.drawable.ic_new_default,
				config);
	}

	/**
	 * Like the ivBack button, this returns 12 only after an edit or deletion, finishes, and still
	 * passes the event to super.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (updated) {
				Intent data = new Intent();
				data.putExtra("update", updated);
				setResult(12, data);
			}
			AppUtils.finishActivity(PhotosLoadOnlinePhotosFullActivity.this);
		}
		return super.onKeyUp(keyCode, event);
	}

	class PhotoPagerAdapter extends PagerAdapter {

		private List<PhotosOnlineDataItem> items;
		private LayoutInflater inflater;

		public PhotoPagerAdapter(Context context, List<PhotosOnlineDataItem> items) {
			this.items = items;
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Each page's tag is its photo, matched with equals. After a removal, pages whose photo is
		 * gone report POSITION_NONE and are destroyed by notifyDataSetChanged, while the others
		 * report their new index.
		 */
		@Override
		public int getItemPosition(Object object) {
			Object tag = ((View) object).getTag();
			for (int i = 0; i < items.size(); i++) {
				if (tag.equals(items.get(i))) {
					return i;
				}
			}
			return POSITION_NONE;
		}

		/**
		 * Inflates a page, starts its image load, adds it to the pager and tags it with its photo
		 * for getItemPosition.
		 */
		public View createPage(ViewGroup container, int position) {
			View view = inflater.inflate(R.layout.item_uploadphoto_fulls,
					null);
			PhotosOnlineDataItem photo = items.get(position);
			PhotoView photoView = (PhotoView) view.findViewById(R.id.ivPhoto);
			loadPhotoImage(R.id.ivPhoto, view, photo, photoView);
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setTag(photo);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 12) {
			AppUtils.logDebug(this.getClass().getSimpleName(),
					"PHOTO_EDIT_RESULT");
			updated = true;
			if (data != null) {
				PhotosOnlineDataItem photo = (PhotosOnlineDataItem) data
						.getSerializableExtra("new_photo_info");
				// Fields are copied into the existing object rather than replacing it, so the page
				// view's tag still matches this element in getItemPosition.
				photos.get(currentPosition).id = photo.id;
				photos.get(currentPosition).imgExt = photo.imgExt;
				photos.get(currentPosition).imgPath = photo.imgPath;
				photos.get(currentPosition).info = photo.info;
				photos.get(currentPosition).name = photo.name;
				photos.get(currentPosition).status = photo.status;
				photos.get(currentPosition).uploadTime = photo.uploadTime;
				showPage(currentPosition);
				// Persists the edited list so the cache, which initData reads from, reflects the
				// change.
				saveData();
			}
		} else if (resultCode == 11) {
			updated = true;
			ToastUtils2.showSuccess(PhotosLoadOnlinePhotosFullActivity.this,
					R.string.upload_detial_delete_successed, alertLayout);
			// Drops the deleted photo at the current index and has the pager discard its page
			// before the index is corrected.
			photos.remove(currentPosition);
			pagerAdapter.notifyDataSetChanged();
			clampAndShow();
			saveData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Keeps currentPosition inside the list after a removal. For example, with 3 photos and index
	 * 2 deleted, the size is 2, so the index becomes 1. Deleting the only photo gives -1, which
	 * showPage stores as 0 with nothing to display.
	 */
	private void clampAndShow() {
		if (photos.size() > currentPosition) {
			showPage(currentPosition);
		} else {
			currentPosition = photos.size() - 1;
			showPage(currentPosition);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.logDebug(this.getClass().getSimpleName(), "mUpdate = " + updated);
			if (updated) {
				Intent data = new Intent();
				data.putExtra("update", updated);
				setResult(12, data);
			}

			AppUtils.finishActivity(PhotosLoadOnlinePhotosFullActivity.this);

			break;

		case R.id.btnTitleRight:
			// Guards the get below while the list is still loading or after every photo was
			// deleted.
			if (photos.isEmpty()) {
				break;
			}
			// The detail screen can return 12 or 11, both handled in onActivityResult against
			// currentPosition.
			Intent intent = PhotosLoadOnlinePhotosDetialActivity.createIntent(this, photos
					.get(currentPosition));
			AppUtils.startActivityForResult(this, intent, 0);
			break;
		}

	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		if (intent != null) {
			imgUrlBase = intent.getStringExtra("img_url_base");
			// -1 when the extra is missing; showPage later treats it as page 0.
			currentPosition = intent.getIntExtra("position", -1);
			total = intent.getStringExtra("total");
		}
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		viewPager = (HackyViewPager) findViewById(R.id.vpPhotos);
		titleText = (TextView) findViewById(R.id.tvPhotoTitle);
		toolbarTitle = (TextView) findViewById(R.id.tvTitle);
		shareStatusText = (TextView) findViewById(R.id.tvPhotoShareStatus);
		originalStatusText = (TextView) findViewById(R.id.tvPhotoOriginalStatus);
		titleBar = (RelativeLayout) findViewById(R.id.rlTitle);
		rightButton = (Button) findViewById(R.id.btnTitleRight);
	}

	@Override
	public void initData() {
		updated = false;
		photoRepository = ContactsStore.getInstance(this);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.upload_detial_btn);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setBackgroundDrawable(null);
		barHelper = new CommentPanelController(true);

		// The list is read and filled off the UI thread before any adapter exists. The adapter and
		// pager are then set up on the UI thread, once the list is complete.
		new Thread(new Runnable() {
			@Override
			public void run() {
				photos.clear();
				// Photos are loaded with -1 and the current user's uid, the same arguments
				// saveData uses to delete and rewrite them.
				photos.addAll(photoRepository.loadPhotos(-1, UserSession.userInfo.uid).list);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pagerAdapter = new PhotoPagerAdapter(
								PhotosLoadOnlinePhotosFullActivity.this, photos);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(currentPosition);
						// Fills the labels for the starting page directly, rather than relying on
						// the page listener.
						showPage(currentPosition);
					}
				});
			}
		}).start();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnTitleRight).setOnClickListener(this);
		viewPager.setPageMargin(AppUtils.dipToPx(this, 10.0F));
		// Selecting a page refreshes the labels, and any scroll-state change hides a shown title
		// bar.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				AppUtils.logDebug(PhotosLoadOnlinePhotosFullActivity.class.getSimpleName(),
						"onPageScrollStateChanged = " + state);
				if (barHelper.isShown()) {
					barHelper.hide(titleBar);
				}
			}
		});
	}

	// Replaces the cached photo list with the current one
	protected void saveData() {
		// The copy is taken on the calling thread, so later changes to photos cannot alter the
		// list being written.
		final List<PhotosOnlineDataItem> snapshot = new ArrayList<PhotosOnlineDataItem>(photos);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Locking on the class keeps two saves from interleaving their delete and save
				// steps on the cache.
				synchronized (PhotosLoadOnlinePhotosFullActivity.class) {
					photoRepository.deletePhotos(-1, UserSession.userInfo.uid);
					PhotosOnlineData photoList = new PhotosOnlineData();
					photoList.imgUrlBase = imgUrlBase;
					photoList.total = total;
					photoList.list = snapshot;
					photoRepository.savePhotos(photoList, -1, UserSession.userInfo.uid);
				}
			}
		}).start();
	}
}
