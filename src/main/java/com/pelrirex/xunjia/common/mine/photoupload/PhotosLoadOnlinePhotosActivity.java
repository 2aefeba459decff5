/*
 * Shows the signed-in user's online photos (album -1) in a grid, fetched 20 per page and cached
 * per user through ContactsStore. On start the cached list is shown if there is one; otherwise a
 * first page is requested. Further pages load when the scroll view reaches the bottom. Each server
 * callback posts handler message 3 after one second, then message 4 runs onPageFinished, which
 * clears isLoading and sets the next page. The upload button opens a menu for the camera or a
 * local album. After a camera result, the newest one or two device images are checked by their
 * EXIF data, and a passing image is sent to PhotoUploadActivity.
 */
package com.pelrirex.xunjia.common.mine.photoupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.widget.MyGridView;
import com.pelrirex.xunjia.common.frame.http.HttpHandler;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.scroll.ScrollBottomDetector;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnline;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineData;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotosOnlineDataItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class PhotosLoadOnlinePhotosActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout refreshingLayout;
	private TextView loadingLabel;
	private ImageView lineImage, refreshingIcon;
	private ScrollView scrollView;
	private MyGridView photoGrid;
	private PhotoGridAdapter photoAdapter;
	/**
	 * Zero-based page sent as "page"; reset to 0 for a full refresh and otherwise derived from the
	 * item count in onPageFinished.
	 */
	private int pageIndex = 0;
	/**
	 * Set by every failure callback and read once, then cleared, in onPageFinished, so a failed
	 * page is requested again.
	 */
	private boolean pageFailed;
	/**
	 * Item count as text from the server, or from the cache; it stays "" until the first page or
	 * cached data arrives.
	 */
	private String total = "";
	private TextView titleText, warnContent;
	private LinearLayout alertLayout, dataNullLayout;
	private LoadingDialog httpRequester;
	/**
	 * isLoading blocks a second request until onPageFinished clears it; hasNextPage lets the
	 * scroll-to-bottom listener request more.
	 */
	private boolean isLoading, hasNextPage;
	private RelativeLayout filterBackground;
	private LinearLayout filterLayout;
	private Cursor imageCursor;
	private AlertDialog progressDialog;

	private CommentPanelController filterMenu;

	private ContactsStore photoCache;

	private ScrollBottomDetector scrollLoader;

	private PullToRefreshLayout refreshLayout;

	/**
	 * Gates the upload button; it is set by cached data, a successful page, or a server error
	 * other than -6 and -3.
	 */
	private boolean hasLoaded;

	/**
	 * Every callback path posts message 3 one second later, so the pull-to-refresh spinner stops
	 * and onPageFinished still runs after a failure.
	 */
	private HttpHandler.HttpCallback httpCallback = new HttpHandler.HttpCallback() {
		@Override
		public void onHttpError(int errorCode) {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
		}

		@Override
		public void onServerError(int errorCode) {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
			handleErrorCode(errorCode);
			updateEmptyView();
		}

		// Codes -1, -2, -4 and -5 show an alert and leave uploads allowed. -3 alerts and blocks
		// uploads, and -6 blocks them silently. Any other code is neither alerted nor blocking.
		private void handleErrorCode(int errorCode) {
			hasLoaded = true;
			switch (errorCode) {
			case -6:
				hasLoaded = false;
				break;
			case -5:
				ToastUtils2.showAlert(PhotosLoadOnlinePhotosActivity.this,
						R.string.error_upload_photo_get_list_empty, alertLayout);
				break;
			case -4:
				ToastUtils2.showAlert(PhotosLoadOnlinePhotosActivity.this,
						R.string.error_upload_photo_get_list_no_bucket,
						alertLayout);
				break;
			case -3:
				ToastUtils2
						.showAlert(PhotosLoadOnlinePhotosActivity.this,
								R.string.error_upload_photo_get_list_permission_limit,
								alertLayout);
				hasLoaded = false;
				break;
			case -2:
				ToastUtils2.showAlert(PhotosLoadOnlinePhotosActivity.this,
						R.string.error_upload_photo_get_list_type, alertLayout);
				break;
			case -1:
				ToastUtils2.showAlert(PhotosLoadOnlinePhotosActivity.this,
						R.string.error_upload_photo_get_list_uid_empty,
						alertLayout);
				break;
			}
		}

		@Override
		public void onSuccess(String json) {
			hasLoaded = true;
			PhotosOnline photoOnline = AppUtils.parseJson(json,
					PhotosOnline.class);
			appendPage(photoOnline.data);
			handler.sendEmptyMessageDelayed(3, 1000);

			// Runs on its own thread and saves a copy of photoItems as it is now. The old
			// cache entry for album -1 and this user is deleted first, so the save replaces it.
			cachePhotos();
			updateEmptyView();
		}

		@Override
		public void onNoNetwork() {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
		}

		@Override
		public void onException(Exception e) {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
		}
	};

	private ArrayList<PhotosOnlineDataItem> photoItems = new ArrayList<PhotosOnlineDataItem>();

	/**
	 * Message codes: 0 starts a refresh from page 0, 1 closes the progress dialog and checks the
	 * newest local photo, 2 refreshes the grid, 3 stops the pull spinner and queues 4 after 200
	 * ms, and 4 finishes a page.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				refreshFromStart();
				break;
			case 1:
				dismissProgress();
				queryLocalPhotos();
				break;
			case 2:
				photoAdapter.notifyDataSetChanged();
				break;
			case 3:
				setRefreshComplete(false);
				handler.sendEmptyMessageDelayed(4, 200);
				break;
			case 4:
				onPageFinished();
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_uploadphoto_photos_online);
		super.onCreate(savedInstanceState);
	}

	private void addItems(List<PhotosOnlineDataItem> items) {
		photoItems.addAll(items);
	}

	public void setRefreshComplete(boolean hasCache) {
		refreshLayout.setRefreshComplete();
	}

	/**
	 * Shows the empty-state layout instead of the grid whenever no items are held, including after
	 * a failed first load.
	 */
	private void updateEmptyView() {
		if (photoItems.size() == 0) {
			dataNullLayout.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
		} else {
			photoGrid.setVisibility(View.VISIBLE);
			dataNullLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * pageSize is fixed at 20, the same divisor onPageFinished uses to compute pageIndex, so the
	 * two values must change together.
	 */
	private void requestPage() {
		if (!isLoading) {
			isLoading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", UserSession.currentUser.uid);
			params.put("albumID", String.valueOf(-1));
			params.put("page", "" + pageIndex);
			params.put("pageSize", "20");
			httpRequester.request(ApiUrls.BASE_URL + ApiUrls.PHOTO_LIST, params,
					httpCallback, true, false);
		}
	}

	protected void cachePhotos() {
		// The list is copied on the calling thread before the worker starts. Later changes to
		// photoItems therefore do not reach the saved data, though imgUrlBase and total are read
		// when the worker runs.
		final ArrayList<PhotosOnlineDataItem> snapshot = new ArrayList<PhotosOnlineDataItem>(photoItems);
		new Thread(new Runnable() {

			@Override
			public void run() {
				photoCache.deletePhotos(-1, UserSession.currentUser.uid);
				PhotosOnlineData data = new PhotosOnlineData();
				data.imgUrlBase = photoAdapter.getImgUrlBase();
				data.total = total;
				data.list = snapshot;
				photoCache.savePhotos(data, -1, UserSession.currentUser.uid);
			}
		}).start();
	}

	private void appendPage(PhotosOnlineData data) {
		// Page 0 replaces the list and total, while later pages only append. The image base URL is
		// kept unless the server sends a non-empty one.
		if (pageIndex == 0) {
			total = data.total;
			photoItems.clear();
			if (!TextUtils.isEmpty(data.imgUrlBase)) {
				photoAdapter.setImgUrlBase(data.imgUrlBase);
			}
		}
		addItems(data.list);
	}

	private void applyCachedData(PhotosOnlineData data) {
		total = data.total;
		photoItems.clear();
		if (!TextUtils.isEmpty(data.imgUrlBase)) {
			photoAdapter.setImgUrlBase(data.imgUrlBase);
		}
		photoItems.addAll(data.list);
		// Cached data goes through the same page-finish step as a server page. If more pages
		// remain, pageIndex moves past the cached pages and load-more continues from there.
		handler.sendEmptyMessage(4);
	}

	private void loadInitialData() {
		PhotosOnlineData data = photoCache.getPhotos(-1, UserSession.currentUser.uid);
		// A cache hit shows the cached list and sends no request. A miss schedules message 0 after
		// 500 ms, which requests page 0.
		if (data != null) {
			hasLoaded = true;
			applyCachedData(data);
		} else {
			handler.sendEmptyMessageDelayed(0, 500);
		}
		scrollView.smoothScrollTo(0, 20);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes an open upload menu and consumes the key. Otherwise it finishes
			// the activity and still passes the key to the superclass.
			if (!filterMenu.isClosed()) {
				filterMenu.toggle(filterBackground, filterLayout, null, false);
				return true;
			} else {
				AppUtils.finishActivity(this);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Uses views found in initViews, so it must run after them. It also creates the scroll
	 * detector, request helper and cache that initListeners and loadInitialData rely on.
	 */
	private void initViews2() {
		lineImage.setVisibility(View.GONE);
		hideLoadingFooter();
		isLoading = false;
		hasNextPage = false;
		scrollLoader = new ScrollBottomDetector(scrollView);
		titleText.setText(R.string.home_upload_photo);
		httpRequester = new LoadingDialog(this, null);
		httpRequester.setAlertLayout(alertLayout);
		photoCache = ContactsStore.getInstance(this);
		photoGrid.setSelector(R.color.transparent);
	}

	private void queryLocalPhotos() {
		// Images are sorted newest first by DATE_ADDED, so getPhotoItem reads the latest image,
		// and with forward=true the one before it.
		imageCursor = MediaStore.Images.Media.query(getContentResolver(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		PhotoItem photoItem = getPhotoItem(imageCursor, false);
		int status_has_model = checkModelStatus(photoItem);
		AppUtils.log("PhotosLoadOnlinePhotosActivity", "status_has_model = "
				+ status_has_model);
		// A status of 1 uploads the newest image at once. A status of 0 tries the second newest
		// before showing the no-model alert.
		if (status_has_model == 1) {
			Intent intent = PhotoUploadActivity.createUploadIntent(this,
					photoItem, "1");
			AppUtils.startActivity(this, intent, 0);
		} else if (status_has_model == 0) {
			AppUtils.log("PhotosLoadOnlinePhotosActivity", "getphoto second");
			// checks the second newest photo and uploads it if it passes
			PhotoItem secondItem = getPhotoItem(imageCursor, true);
			status_has_model = checkModelStatus(secondItem);
			if (status_has_model == 1) {
				Intent intent = PhotoUploadActivity.createUploadIntent(this,
						secondItem, "1");
				AppUtils.startActivity(this, intent, 0);
			} else {
				AppUtils.log("PhotosLoadOnlinePhotosActivity",
						"getphoto second error");
				ToastUtils2.showAlert(this, R.string.error_upload_photo_no_model,
						alertLayout);
			}
		}
		imageCursor.close();
	}

	protected void onPageFinished() {

		isLoading = false;
		boolean failed = pageFailed;
		pageFailed = false;
		photoAdapter.notifyDataSetChanged();
		// The next page follows from the items loaded, 20 per page. For example, with total "45"
		// and 20 items loaded, pageIndex becomes 1 and the footer spinner stays visible. A failed
		// request leaves pageIndex, so the same page is asked again.
		if (AppUtils.hasMorePages(total, photoItems.size())) {
			if (!failed) {
				pageIndex = photoItems.size() / 20;
			}
			hasNextPage = true;
			showLoadingFooter();
		} else {
			// With no pages left, the footer is hidden or switched to the no-more text by
			// updateLoadMoreState.
			hasNextPage = false;
			updateLoadMoreState();
		}
	}

	/**
	 * Returns null when the cursor is null or has no rows. When forward is true, it reads the
	 * second row instead of the first, and returns null if there is none.
	 */
	private PhotoItem getPhotoItem(Cursor imageCursor2, boolean forward) {
		PhotoItem item = null;
		if (imageCursor2 != null && imageCursor2.moveToFirst()) {
			if (forward) {
				if (!imageCursor2.moveToNext()) {
					return item;
				}
			}
			String bucketName = imageCursor2.getString(imageCursor2
					.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

			String data = imageCursor2.getString(imageCursor2
					.getColumnIndex(MediaStore.Images.Media.DATA));

			String name = imageCursor2.getString(imageCursor2
					.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

			String size = imageCursor2.getString(imageCursor2
					.getColumnIndex(MediaStore.Images.Media.SIZE));

			long id = imageCursor2.getLong(imageCursor2
					.getColumnIndex(MediaStore.Images.Media._ID));

			long data_add_time = imageCursor2.getLong(imageCursor2
					.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
			AppUtils.log("PhotosLoadOnlinePhotosActivity", "getPhotoItem data_add_time  = "+data_add_time+" name= " + name
					+ " path = " + data + " size = " + size);
			item = new PhotoItem();
			item.bucketName = bucketName;
			item.show_path = "file://" + data;
			item.path = data;
			item.name = name;
			item.id = id;
			item.date_add = data_add_time;
		}

		return item;
	}

	private int checkModelStatus(PhotoItem item) {
		// Returns 1 only when ImageLoader.isCameraPhoto accepts the EXIF date, model and thumbnail
		// flag. A null item, a missing file or any exception while reading EXIF yields 0.
		int type = 0;
		if (item == null) {
			return type;
		}
		File file = new File(item.path);
		if (file.exists()) {
			try {
				ExifInterface exifInterface = new ExifInterface(item.path);
				String datetime = exifInterface
						.getAttribute(ExifInterface.TAG_DATETIME);
				String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				boolean hasThumbnail = exifInterface.hasThumbnail();
				AppUtils.log("PhotosLoadOnlinePhotosActivity", "exifInterface = "+exifInterface+" model = "+model+" hasThumbnail = "+hasThumbnail);
				if (ImageLoader.isCameraPhoto(datetime, model,hasThumbnail)) {
					type = 1;
				}
			} catch (Exception e) {
			}
		}
		return type;
	}

	/**
	 * Closes the dialog opened in onActivityResult before message 1 queries local photos; it does
	 * nothing if none was shown.
	 */
	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void refreshFromStart() {
		// With pageIndex 0, the result goes through appendPage's replace branch, so the list and
		// total start over.
		refreshLayout.setRefreshing(true);
		pageIndex = 0;
		requestPage();
	}

	private void updateLoadMoreState() {
		// Fewer than 24 items hides the footer. From 24 on, the footer stays with the no-more
		// text, and the spinner's endless animation is cleared and hidden.
		if (photoItems.size() < 24) {
			hideLoadingFooter();
		} else {
			refreshingLayout.setVisibility(View.VISIBLE);
			loadingLabel.setText(R.string.pull_loading_no_more);
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);
		}
	}

	private void hideLoadingFooter() {
		refreshingLayout.setVisibility(View.GONE);
	}

	private void showLoadingFooter() {
		refreshingLayout.setVisibility(View.VISIBLE);
		loadingLabel.setText(R.string.pull_loading_label);
		refreshingIcon.setVisibility(View.VISIBLE);
		// Two full turns about the icon's centre every 1200 ms, repeated until updateLoadMoreState
		// clears it.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 2 * 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1200L);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
		refreshingIcon.startAnimation(rotateAnimation);
	}

	private void initRefreshLayout() {
		// The pullable child is the scroll view, so initViews must find scrollView before calling
		// this.
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptrLayout);
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this).theseChildrenArePullable(scrollView).setup(refreshLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.log("PhotosLoadOnlinePhotosActivity", "onActivityResult = "+resultCode+" requestCode ="+requestCode);
		// The branch is chosen by resultCode. Only RESULT_OK also checks requestCode 16, the code
		// openCamera is given in this class.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 16) {
				progressDialog = AppUtils.showProgressDialog(this, "");
				// The one-second delay runs message 1, which closes the dialog and checks the
				// newest local image.
				handler.sendEmptyMessageDelayed(1, 1000);
			}
			break;
		case 12:
			AppUtils.log("PhotosLoadOnlinePhotosActivity", "RESULT_CODE_EDIT + data = "+data);
			// Replaces the list with the cached copy for album -1 and this user.
			PhotosOnlineData folder = photoCache.getPhotos(-1,
					UserSession.currentUser.uid);
			photoItems.clear();
			photoItems.addAll(folder.list);
			photoAdapter.notifyDataSetChanged();
			break;
		case 13:
			// Prepends the returned photos, then reopens the camera or the album picker according
			// to the "type" extra.
			if (data != null) {
				PhotosOnlineData loaded = (PhotosOnlineData) data
						.getSerializableExtra("data");
				prependData(loaded);
				String fromType = data.getStringExtra("type");
				if ("camera".equals(fromType)) {
					AppUtils.openCamera(this, 16, alertLayout);
				} else if ("bucket".equals(fromType)) {
					Intent intent = new Intent(this,
							PhotosLoadBucketActivity.class);
					AppUtils.startActivity(this, intent, 0);
				}
			}
			break;
		case 14:
			// Same path as a camera result: progress dialog, then the newest-photo check one
			// second later.
			progressDialog = AppUtils.showProgressDialog(this, "");
			handler.sendEmptyMessageDelayed(1, 1000);
			break;
		}

	}

	private void prependData(PhotosOnlineData data) {
		if (data != null) {
			photoAdapter.setImgUrlBase(data.imgUrlBase);
			// total grows by one for each call, whatever the size of data.list. For example, "45"
			// becomes "46", and an empty total becomes "1".
			if (TextUtils.isEmpty(total)) {
				total = "1";
			} else {
				total = "" + (Integer.parseInt(total) + 1);
			}
			photoItems.addAll(0, data.list);
			// The grid refresh waits 200 ms through message 2. The new list is cached and the
			// empty view updated right away.
			handler.sendEmptyMessageDelayed(2, 200);
			cachePhotos();
			updateEmptyView();
		}
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		refreshingLayout = (RelativeLayout) findViewById(R.id.rlRefreshing);
		loadingLabel = (TextView) findViewById(R.id.tvRefreshing);
		lineImage = (ImageView) findViewById(R.id.ivLine);
		refreshingIcon = (ImageView) findViewById(R.id.ivRefreshing);
		scrollView = (ScrollView) findViewById(R.id.svPhotos);
		photoGrid = (MyGridView) findViewById(R.id.gvPhotosOnline);
		titleText = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		dataNullLayout = (LinearLayout) findViewById(R.id.llDataNull);
		warnContent = (TextView) findViewById(R.id.tvWarnContent);
		filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
		filterLayout = (LinearLayout) findViewById(R.id.llFilter);
		initRefreshLayout();

	}

	@Override
	public void initData() {
		// initViews2 must come first because it creates httpRequester and photoCache. photoAdapter
		// must exist before loadInitialData, which may set its image base URL.
		initViews2();
		warnContent.setText(R.string.error_upload_photo_get_list_empty);
		filterMenu = new CommentPanelController(false);
		photoAdapter = new PhotoGridAdapter(this, photoItems);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setNumColumns(getResources().getInteger(
				R.integer.common_photo_gridview_numColumns));
		loadInitialData();

	}

	@Override
	public void initListeners() {
		scrollLoader.setOnScrollBottomListener(new ScrollBottomDetector.OnScrollBottomListener() {

			@Override
			public void onScrolledToBottom() {
				AppUtils.log("PhotosLoadOnlinePhotosActivity", "mHasNextPage = "+hasNextPage);
				// Only requested while more pages remain. requestPage's isLoading check stops a
				// second request while one is pending.
				if (hasNextPage) {
					requestPage();
				}
			}
		});
		filterBackground.setOnClickListener(this);
		findViewById(R.id.llPhotoBucket).setOnClickListener(this);
		findViewById(R.id.llCamera).setOnClickListener(this);
		findViewById(R.id.llCancel).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llUploadPhoto).setOnClickListener(this);
		
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View imageView,
					int position, long id) {
				ImageView showImageView = (ImageView) imageView
						.findViewById(R.id.ivPhotoOnline);
				showImageView.setDrawingCacheEnabled(true);
				// The full-screen view gets the image base URL, the tapped position and the total;
				// the cell's drawing cache is on only for this call.
				AppUtils.startActivity(
						PhotosLoadOnlinePhotosActivity.this,PhotosLoadOnlinePhotosFullActivity.createIntent(
								PhotosLoadOnlinePhotosActivity.this, photoAdapter.getImgUrlBase(),
								position,total) ,0);
				showImageView.setDrawingCacheEnabled(false);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		case R.id.rlBgFilter:
			filterMenu.toggle(filterBackground, filterLayout, null, false);
			break;
		case R.id.llCamera:
			filterMenu.toggle(filterBackground, filterLayout, null, false);
			AppUtils.openCamera(this, 16, alertLayout);
			break;
		case R.id.llCancel:
			filterMenu.toggle(filterBackground, filterLayout, null, false);
			break;
		case R.id.llUploadPhoto:
			// Uploads are blocked until a page or cache has loaded without a -6 or -3 error.
			if (hasLoaded) {
				SharedPreferences preferences = getSharedPreferences(
						"upload_first", Context.MODE_PRIVATE);
				// The per-user flag in "upload_first" defaults to true, so the rule screen opens
				// until false is stored for this uid. Only then does the button toggle the upload
				// menu, with arguments in the reverse order of the other toggles.
				if (preferences.getBoolean(UserSession.currentUser.uid, true)) {
					Intent intent = new Intent(this,
							PhotoUploadRuleActivity.class);
					AppUtils.startActivity(this, intent, 0);
				} else {
					filterMenu.toggle(filterBackground, filterLayout, false, null);
				}
			} else {
				ToastUtils2.showAlert(this, R.string.error_upload_photo_limit, alertLayout);
			}
			
			break;
		case R.id.llPhotoBucket:
			Intent intent = new Intent(this, PhotosLoadBucketActivity.class);
			AppUtils.startActivity(this, intent, 0);
			break;
		}
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(this, "PhotosLoadOnlinePhotosActivity");
		// The "XPhoto" event starts in onResume and ends in onPause, so each visible period is one
		// event.
		Analytics.onEventStart(this, "XPhoto", "相册");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onEventEnd(this, "XPhoto", "相册");
		Analytics.onPageEnd(this, "PhotosLoadOnlinePhotosActivity");
		// Resets an open upload menu without animation, so the activity never resumes with it half
		// shown.
		hideFilterIfShown();
		super.onPause();
	}

	private void hideFilterIfShown() {
		AppUtils.log("PhotosLoadOnlinePhotosActivity", "initFilter");
		// Hides both menu layers, clears running animations and then updates the controller's
		// state, so isOpened and the views agree.
		if (filterMenu.isOpened()) {
			filterLayout.setVisibility(View.INVISIBLE);
			filterBackground.setVisibility(View.GONE);
			filterLayout.clearAnimation();
			filterBackground.clearAnimation();
			filterMenu.setState(false, true);
		}
	}

}
