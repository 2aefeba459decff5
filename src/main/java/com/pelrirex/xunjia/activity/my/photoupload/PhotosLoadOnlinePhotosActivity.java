/*
 * Shows the online photos of the uid held in AppConfig.UserInfo2 in a grid. It loads them from the
 * server 20 at a time and caches the list through MessageDao under album -1 and that uid. On start
 * a cached list is shown if there is one; otherwise page 0 is requested. Every request outcome in
 * the HTTP callback posts message 3 to the handler, so about 1.2 s later onPageLoaded clears the
 * loading flag, refreshes the grid and sets the next page and the footer. Pull-to-refresh goes
 * back to page 0, and infinite scroll asks for the next page while hasNextPage is set.
 * onActivityResult then checks the newest local photo's EXIF before opening PhotoUploadActivity,
 * prepends returned photos, or reloads the cached list.
 */
package com.pelrirex.xunjia.activity.my.photoupload;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.pelrirex.xunjia.adapter.photos.PhotosOnlineAdapter;
import com.pelrirex.xunjia.model.photos.PhotoItem;
import com.pelrirex.xunjia.model.photos.PhotosOnline;
import com.pelrirex.xunjia.model.photos.PhotosOnlineData;
import com.pelrirex.xunjia.model.photos.PhotosOnlineDataItem;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.FilterPanel;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.util.scroll.InfiniteScrollHelper;
import com.pelrirex.xunjia.views.MyGridView;
import com.xinxin.tool.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

/**
 * 加载线上相片
 */
@SuppressWarnings("deprecation")
public class PhotosLoadOnlinePhotosActivity extends BaseActivity implements View.OnClickListener,
		uk.co.senab.actionbarpulltorefresh.library.a.b_2 {
	private MyGridView photoGrid;
	private TextView refreshingText;
	private ImageView lineView;
	private ImageView refreshingIcon;
	private TextView titleView;
	private LinearLayout alertLayout;
	private LinearLayout dataNullLayout;
	private TextView warnContentView;
	/**
	 * This is the page number sent with the next request. It returns to 0 on pull-to-refresh and
	 * follows the items loaded (20 a page) in onPageLoaded while more pages remain and the last
	 * request did not fail.
	 */
	private int page = 0;
	/**
	 * Set by every failing callback and read once, then cleared, in onPageLoaded; while set, page
	 * is not advanced, so the next load asks for the same page again.
	 */
	private boolean pageFailed;
	/**
	 * Guards requestPhotos against overlapping requests; set there and cleared only in
	 * onPageLoaded, so it stays true until the delayed handler chain after a response has run.
	 */
	private boolean loading;
	/**
	 * Set by onPageLoaded; the infinite-scroll listener only requests more while it is true.
	 */
	private boolean hasNextPage;
	private PhotosOnlineAdapter adapter;
	/**
	 * Server item count kept as a string; empty until a first page or cached list arrives, then
	 * incremented by prependPhotos and passed to AppUtils.hasNextPage and the full-screen
	 * activity.
	 */
	private String total = "";
	/**
	 * Gates the upload button in onClick: true after a successful or cached load and after most
	 * error codes, false for error codes -6 and -3.
	 */
	private boolean listLoaded = false;
	private RelativeLayout filterBackground;
	private LinearLayout filterLayout;
	private RelativeLayout refreshingLayout;
	private InfiniteScrollHelper scrollHelper;
	private ScrollView scrollView;
	private HttpRequester requester;
	/**
	 * Only used inside checkLocalPhotos, which opens and closes it in the same call.
	 */
	private Cursor photoCursor;
	private FilterPanel filterPanel;
	private MessageDao messageDao;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Loading dialog shown from onActivityResult and dismissed when the delayed
	 * HANDLE_CHECK_PHOTOS message runs.
	 */
	private AlertDialog resultDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs.
		setContentView(R.layout.activity_uploadphoto_photos_online);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Appends without clearing; applyFirstPage clears first when page is 0.
	 */
	private void addItems(List<PhotosOnlineDataItem> items) {
		photoDataItems.addAll(items);
	}

	public void completeRefresh(boolean success) {
		refreshLayout.b();
	}

	/**
	 * Toggles between the empty-state layout and the grid from the current item count, so it must
	 * run after the list has been changed.
	 */
	private void updateEmptyView() {
		if (photoDataItems.size() == 0) {
			dataNullLayout.setVisibility(View.VISIBLE);
			photoGrid.setVisibility(View.GONE);
		} else {
			photoGrid.setVisibility(View.VISIBLE);
			dataNullLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Every outcome posts message 3 (HANDLE_COMPLETE_REFRESH) after 1000 ms, which calls
	 * completeRefresh and 200 ms later onPageLoaded, so loading is always cleared about 1.2 s
	 * after a response. Failures set pageFailed first.
	 */
	private HttpCallbacks.HttpCallback2 callback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onHttpError(int statusCode) {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
		}

		@Override
		public void onSuccess(String responseInfo) {
			// A successful response re-enables the upload button even if an earlier error code had
			// disabled it.
			listLoaded  = true;
			PhotosOnline data = (PhotosOnline) AppUtils.fromJson(responseInfo, PhotosOnline.class);
			applyFirstPage(data.data);
			handler.sendEmptyMessageDelayed(3, 1000);
			// Runs after applyFirstPage has changed photoDataItems, so the snapshot it caches
			// holds the new page.
			cachePhotos();
			updateEmptyView();
		}

		@Override
		public void onResultError(int errorCode) {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
			showError(errorCode);
			updateEmptyView();
		}

		/**
		 * <p>
		 * 处理错误消息 -6:代表不显示错误 -5:代表图片集为空
		 */
		private void showError(int errorCode) {
			// Defaults to true, so unknown codes and -5, -4, -2, -1 leave the upload button
			// usable. Only -6 and -3 turn it off, and -6 shows no alert.
			listLoaded = true;
			switch (errorCode) {
			case -6:
				listLoaded = false;
				break;
			case -5:
				AlertUtil.show(PhotosLoadOnlinePhotosActivity.this, R.string.error_upload_photo_get_list_empty,
						alertLayout);
				break;
			case -4:
				AlertUtil.show(PhotosLoadOnlinePhotosActivity.this, R.string.error_upload_photo_get_list_no_bucket,
						alertLayout);
				break;
			case -3:
				AlertUtil.show(PhotosLoadOnlinePhotosActivity.this, R.string.error_upload_photo_get_list_permission_limit,
						alertLayout);
				listLoaded = false;
				break;
			case -2:
				AlertUtil.show(PhotosLoadOnlinePhotosActivity.this, R.string.error_upload_photo_get_list_type,
						alertLayout);
				break;
			case -1:
				AlertUtil.show(PhotosLoadOnlinePhotosActivity.this, R.string.error_upload_photo_get_list_uid_empty,
						alertLayout);
				break;
			}
		}

		@Override
		public void onException(Exception e) {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
		}

		@Override
		public void onFailure() {
			pageFailed = true;
			handler.sendEmptyMessageDelayed(3, 1000);
		}
	};

	/**
	 * Page size 20 here must match the division by 20 in onPageLoaded. albumID -1 is the same
	 * album key used for the MessageDao cache. A call made while a request is running does
	 * nothing.
	 */
	private void requestPhotos() {
		if (!loading) {
			loading = true;
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppConfig.UserInfo2.uid);
			params.put("albumID", String.valueOf(-1));
			params.put("page", page + "");
			params.put("pageSize", "20");
			requester.post("http://www.photos-api.example/appsoft.php/appsoft/api/get_photos_list?d=android&ver=3.6&sign=",
					params, callback, true, false);
		}
	}

	/**
	 * Copies the list on the calling thread before starting the thread, so the background write
	 * never iterates photoDataItems while the UI changes it. The write deletes the cached album,
	 * then saves total, the adapter's image URL base and the snapshot.
	 */
	protected void cachePhotos() {
		// 缓存列表
		final ArrayList<PhotosOnlineDataItem> snapshot = new ArrayList<PhotosOnlineDataItem>(photoDataItems);
		new Thread(new Runnable() {

			@Override
			public void run() {
				messageDao.deletePhotos(-1, AppConfig.UserInfo2.uid);
				PhotosOnlineData model = new PhotosOnlineData();
				model.imgUrlBase = adapter.getImgUrlBase();
				model.total = total;
				model.list = snapshot;
				messageDao.savePhotos(model, -1, AppConfig.UserInfo2.uid);
			}
		}).start();
	}

	/**
	 * For page 0 the response replaces the list and total; for later pages it is only appended.
	 * The image URL base is replaced only when the response has a non-empty one, so a blank value
	 * keeps the previous base.
	 */
	private void applyFirstPage(PhotosOnlineData model) {
		if (page == 0) {
			total = model.total;
			photoDataItems.clear();
			if (!TextUtils.isEmpty(model.imgUrlBase)) {
				adapter.setImgUrlBase(model.imgUrlBase);
			}
		}
		addItems(model.list);
	}

	/**
	 * Unlike applyFirstPage, this always replaces the list, then posts HANDLE_LOAD_CAHCHE_COMPLETE
	 * at once so onPageLoaded sets page and footer from the cached count, e.g. 45 cached items
	 * give page 2.
	 */
	private void loadCachedData(PhotosOnlineData model) {
		total = model.total;
		photoDataItems.clear();
		if (!TextUtils.isEmpty(model.imgUrlBase)) {
			adapter.setImgUrlBase(model.imgUrlBase);
		}
		photoDataItems.addAll(model.list);
		handler.sendEmptyMessage(HANDLE_LOAD_CAHCHE_COMPLETE);
	}

	/**
	 * The list given to the adapter in initData; loads, prepends and reloads all change it in
	 * place and then notify the adapter.
	 */
	private ArrayList<PhotosOnlineDataItem> photoDataItems = new ArrayList<PhotosOnlineDataItem>();

	private void loadInitialData() {
		PhotosOnlineData cachedModel = messageDao.loadPhotos(-1, AppConfig.UserInfo2.uid);
		// A cached list is shown at once and counts as loaded. Without a cache the first page is
		// requested.
		if (cachedModel != null) {
			listLoaded  = true;
			loadCachedData(cachedModel);
		} else {
			// HANDLE_SHOW_LOADING has the value 0, so after 500 ms the handler runs its
			// HANDLE_SUCCESS case, stopPullRefresh.
			handler.sendEmptyMessageDelayed(HANDLE_SHOW_LOADING, 500);
			requestPhotos();
		}
		scrollView.smoothScrollTo(0, 20);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back first closes an open filter panel and consumes the key; only with the panel closed
		// does it finish the activity, and then the key also goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!filterPanel.isClosed()) {
				filterPanel.toggle(filterBackground, filterLayout, null, false);
				return true;
			}
			AppUtils.finish(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Needs the views found in initViews. setListeners relies on the scrollHelper created here,
	 * and initData relies on requester and messageDao.
	 */
	private void initState() {
		lineView.setVisibility(View.GONE);
		hideFooter();
		loading = false;
		hasNextPage = false;
		scrollHelper = new InfiniteScrollHelper(scrollView);
		titleView.setText(R.string.home_upload_photo);
		requester = new HttpRequester(this, null);
		requester.setErrorView(alertLayout);
		messageDao = MessageDao.getInstance(this);
		photoGrid.setSelector(R.color.transparent);
	}

	/**
	 * Queries external images newest first and checks the newest one's EXIF. If it lacks the data
	 * that ImageLoader.isExifValid requires, the second newest is tried. A photo that passes is
	 * opened in PhotoUploadActivity with the extra "1"; when neither passes, an alert is shown.
	 */
	private void checkLocalPhotos() {
		ContentResolver cr = this.getContentResolver();
		photoCursor = MediaStore.Images.Media.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
				MediaStore.Images.ImageColumns.DATE_ADDED + " DESC");
		PhotoItem photoItem = readPhotoItem(photoCursor, false);
		final int status_has_model = checkPhotoValid(photoItem);
		AppUtils.log("PhotosLoadOnlinePhotosActivity", "status_has_model = " + status_has_model);
		// 有效直接跳转到上传
		if (status_has_model == PHOTO_VALID_WITH_MODEL) {
			AppUtils.startActivityForResult(this, PhotoUploadActivity.createIntent(this, photoItem, "1"), 0);
		} else if (status_has_model == PHOTO_VALID_WITHOUT_MODEL) {
			// 如果没有机型信息，获取第二张相片检测
			AppUtils.log("PhotosLoadOnlinePhotosActivity", "getphoto second");
			final PhotoItem item2 = readPhotoItem(photoCursor, true);
			if (checkPhotoValid(item2) == PHOTO_VALID_WITH_MODEL) {
				AppUtils.startActivityForResult(this, PhotoUploadActivity.createIntent(this, item2, "1"), 0);
			} else {
				AppUtils.log("PhotosLoadOnlinePhotosActivity", "getphoto second error");
				AlertUtil.show(this, R.string.error_upload_photo_no_model, alertLayout);
			}
		}
		photoCursor.close();
	}

	/**
	 * 图片列表加载完成
	 */
	protected void onPageLoaded() {
		loading = false;
		boolean failed = pageFailed;
		pageFailed = false;
		adapter.notifyDataSetChanged();
		// This runs after errors too, but page goes up only when the last request did not fail.
		if (AppUtils.hasNextPage(total, photoDataItems.size())) {
			if (!failed) {
				page = photoDataItems.size() / 20;
			}
			hasNextPage = true;
			showFooterLoading();
		} else {
			hasNextPage = false;
			updateFooter();
		}
	}

	/**
	 * Calls moveToFirst each time, so second always reads the row at index 1 whatever the cursor's
	 * earlier position. Returns null for a null or empty cursor, or when second is asked for and
	 * only one row exists.
	 */
	private PhotoItem readPhotoItem(Cursor photoCursor2, boolean second) {
		PhotoItem photoItem = null;
		if (photoCursor2 != null && photoCursor2.moveToFirst()) {
			if (second && !photoCursor2.moveToNext()) {
				// 没有第二张相片
				return null;
			}
			String bucket = photoCursor2.getString(photoCursor2.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
			String mData = photoCursor2.getString(photoCursor2.getColumnIndex(MediaStore.Images.Media.DATA));
			String displayName = photoCursor2.getString(photoCursor2.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			String size = photoCursor2.getString(photoCursor2.getColumnIndex(MediaStore.Images.Media.SIZE));
			long id = photoCursor2.getLong(photoCursor2.getColumnIndex(MediaStore.Images.Media._ID));
			long dataaddtime = photoCursor2.getLong(photoCursor2.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
			AppUtils.log("PhotosLoadOnlinePhotosActivity", "getPhotoItem data_add_time  = " + dataaddtime + " name= " + displayName
					+ " path = " + mData + " size = " + size);
			photoItem = new PhotoItem();
			photoItem.bucketName = bucket;
			photoItem.uri = "file://" + mData;
			photoItem.path = mData;
			photoItem.displayName = displayName;
			photoItem.id = id;
			photoItem.dateAdded = dataaddtime;
		}
		return photoItem;
	}

	/**
	 * WITHOUT_MODEL is the result for every case that does not pass: null item, missing file, an
	 * exception while reading EXIF, or isExifValid returning false on the date, model and
	 * thumbnail values.
	 */
	private int checkPhotoValid(PhotoItem photoItem) {
		int valid = PHOTO_VALID_WITHOUT_MODEL;
		if (photoItem != null && new File(photoItem.path).exists()) {
			try {
				ExifInterface exifInterface = new ExifInterface(photoItem.path);
				String time = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
				String model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
				boolean hasthumb = exifInterface.hasThumbnail();
				AppUtils.log("PhotosLoadOnlinePhotosActivity", "exifInterface = " + exifInterface + " model = " + model + " hasThumbnail = "
						+ hasthumb);
				if (ImageLoader.isExifValid(time, model, hasthumb)) {
					// has model
					valid = PHOTO_VALID_WITH_MODEL;
				}
			} catch (Exception e) {
			}
		}
		return valid;
	}

	private static final int PHOTO_VALID_WITH_MODEL = 1;
	private static final int PHOTO_VALID_WITHOUT_MODEL = 0;

	/**
	 * Message codes for handler; 3 is also posted as a literal from the HTTP callback.
	 */
	private static final int HANDLE_SUCCESS = 0;
	private static final int HANDLE_CHECK_PHOTOS = 1;
	private static final int HANDLE_NOTIFY_DATA_CHANGED = 2;
	private static final int HANDLE_COMPLETE_REFRESH = 3;
	private static final int HANDLE_LOAD_CAHCHE_COMPLETE = 4;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_LOAD_CAHCHE_COMPLETE:
				onPageLoaded();
				break;
			case HANDLE_COMPLETE_REFRESH:
				completeRefresh(false);
				// The 200 ms gap runs onPageLoaded after completeRefresh.
				handler.sendEmptyMessageDelayed(HANDLE_LOAD_CAHCHE_COMPLETE, 200);
				break;
			case HANDLE_NOTIFY_DATA_CHANGED:
				adapter.notifyDataSetChanged();
				break;
			case HANDLE_SUCCESS:
				stopPullRefresh();
				break;
			case HANDLE_CHECK_PHOTOS:
				// Dismisses the loading dialog shown by onActivityResult before the local photo
				// check starts.
				dismissResultDialog();
				checkLocalPhotos();
				break;
			}
		}
	};

	private void dismissResultDialog() {
		if (resultDialog != null) {
			resultDialog.dismiss();
		}
	}

	private void stopPullRefresh() {
		refreshLayout.c();
	}

	/**
	 * Has the same value as HANDLE_SUCCESS, so the handler treats it as that case.
	 */
	private static final int HANDLE_SHOW_LOADING = 0;

	private void updateFooter() {
		// Lists under 24 items hide the footer entirely; from 24 up the footer stays with the
		// no-more text and a stopped, hidden icon.
		if (photoDataItems.size() < 24) {
			hideFooter();
		} else {
			refreshingLayout.setVisibility(View.VISIBLE);
			refreshingText.setText(R.string.pull_loading_no_more);
			refreshingIcon.clearAnimation();
			refreshingIcon.setVisibility(View.GONE);

		}
	}
	private void hideFooter() {
		refreshingLayout.setVisibility(View.GONE);
	}

	private void showFooterLoading() {
		refreshingLayout.setVisibility(View.VISIBLE);
		refreshingText.setText(R.string.pull_loading_label);
		refreshingIcon.setVisibility(View.VISIBLE);
		// Two full turns about the icon's centre every 1200 ms at constant speed, repeated until
		// updateFooter clears it.
		final RotateAnimation animation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1200);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		refreshingIcon.startAnimation(animation);
	}

	private void initPullToRefresh() {
		refreshLayout = (PullToRefreshLayout) this.findViewById(R.id.ptrLayout);
		// Now setup the PullToRefreshLayout
		uk.co.senab.actionbarpulltorefresh.library.a_2.a(this)
				.a(scrollView)
				.a(this)
				.a(refreshLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.log("PhotosLoadOnlinePhotosActivity", "onActivityResult = " + resultCode + " requestCode =" + requestCode);
		// Branches on resultCode first; the camera path is recognised by RESULT_OK together with
		// request code 16, the code passed to takePhoto in this class.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == 16) {
				resultDialog = AppUtils.showLoading(this, "");
				handler.sendEmptyMessageDelayed(HANDLE_CHECK_PHOTOS, 1000);
			}
			break;
		// Same delayed local photo check as the camera result, without a request-code test.
		case 14:
			resultDialog = AppUtils.showLoading(this, "");
			handler.sendEmptyMessageDelayed(HANDLE_CHECK_PHOTOS, 1000);
			break;
		// The returned photos are prepended. type then chains to the camera again or to the bucket
		// picker.
		case 13:
			if (data != null) {
				PhotosOnlineData model = (PhotosOnlineData) data.getSerializableExtra("data");
				prependPhotos(model);
				String type = data.getStringExtra("type");
				if ("camera".equals(type)) {
					AppUtils.takePhoto(this, 16, alertLayout);
				} else if ("bucket".equals(type)) {
					AppUtils.startActivityForResult(this, new Intent(this, PhotosLoadBucketActivity.class), 0);
				}
			}
			break;
		case 12:
			AppUtils.log("PhotosLoadOnlinePhotosActivity", "RESULT_CODE_EDIT + data = " + data);
			// Replaces the list with the cached copy, which prependPhotos and successful loads
			// keep current.
			PhotosOnlineData cachedModel = messageDao.loadPhotos(-1, AppConfig.UserInfo2.uid);
			photoDataItems.clear();
			photoDataItems.addAll(cachedModel.list);
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * total goes up by one per call whatever the list size: empty becomes "1", "37" becomes "38".
	 * A non-numeric total makes parseInt throw. The grid is notified 200 ms later, but the cache
	 * snapshot is taken at once.
	 */
	private void prependPhotos(PhotosOnlineData model) {
		if (model != null) {
			adapter.setImgUrlBase(model.imgUrlBase);
			// 添加前先更新一次全局total
			if (TextUtils.isEmpty(total)) {
				total = "1";
			} else {
				int temp = Integer.parseInt(total) + 1;
				total = temp + "";
			}
			photoDataItems.addAll(0, model.list);
			handler.sendEmptyMessageDelayed(HANDLE_NOTIFY_DATA_CHANGED, 200);
			cachePhotos();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBgFilter:
		case R.id.llCancel:
			filterPanel.toggle(filterBackground, filterLayout, null, false);
			break;
		case R.id.ivBack:
			AppUtils.finish(this);
			break;
		case R.id.llUploadPhoto:
			// Before any successful load, or after error -6 or -3, the button only shows a limit
			// alert.
			if (listLoaded) {
				SharedPreferences pres = getSharedPreferences("upload_first", MODE_PRIVATE);
				// Keyed by uid and defaulting to true, so each user sees the rule screen until
				// that flag is stored false.
				boolean isfirst = pres.getBoolean(AppConfig.UserInfo2.uid, true);
				if (isfirst) {
					AppUtils.startActivityForResult(this, new Intent(this, PhotoUploadRuleActivity.class), 0);
				} else {
					filterPanel.toggle(filterBackground, filterLayout, false, null);
				}
			} else {
				AlertUtil.show(this, R.string.error_upload_photo_limit, alertLayout);
			}
			break;
		case R.id.llPhotoBucket:
			AppUtils.startActivityForResult(this, new Intent(this, PhotosLoadBucketActivity.class), 0);
			break;
		case R.id.llCamera:
			// The panel is toggled before the camera opens; the result comes back in
			// onActivityResult under request code 16.
			filterPanel.toggle(filterBackground, filterLayout, null , false);
			AppUtils.takePhoto(this, 16, alertLayout);
			break;
		}
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(this, "PhotosLoadOnlinePhotosActivity");
		Analytics.onEventStart(this, "XPhoto", "\u76f8\u518c");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onEventEnd(this, "XPhoto", "\u76f8\u518c");
		Analytics.onPageEnd(this, "PhotosLoadOnlinePhotosActivity");
		// Runs on every pause so the panel is closed without animation when the activity comes
		// back.
		resetFilter();
		super.onPause();
	}

	private void resetFilter() {
		AppUtils.log("PhotosLoadOnlinePhotosActivity", "initFilter");
		// Hides both views and clears their animations directly, then records the closed state
		// through update.
		if (filterPanel.isOpen()) {
			filterLayout.setVisibility(View.INVISIBLE);
			filterBackground.setVisibility(View.GONE);
			filterLayout.clearAnimation();
			filterBackground.clearAnimation();
			filterPanel.update(false, true);
		}
	}

	@Override
	public void beforeInit() {
	}

	@Override
	public void onRefreshStarted(View view) {
		// Resetting page makes the response replace the list rather than append to it. It is
		// reset only when no request is running.
		if (!loading) {
			page = 0;
		}
		// With a request already running this call does nothing, and that request's completion
		// ends the pull through message 3.
		requestPhotos();
	}

	@Override
	public void initViews() {
		refreshingLayout = (RelativeLayout) findViewById(R.id.rlRefreshing);
		refreshingText = (TextView) findViewById(R.id.tvRefreshing);
		lineView = (ImageView) findViewById(R.id.ivLine);
		refreshingIcon = (ImageView) findViewById(R.id.ivRefreshing);
		scrollView = (ScrollView) findViewById(R.id.svPhotos);
		photoGrid = (MyGridView) findViewById(R.id.gvPhotosOnline);
		titleView = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		dataNullLayout = (LinearLayout) findViewById(R.id.llDataNull);
		warnContentView = (TextView) findViewById(R.id.tvWarnContent);
		filterBackground = (RelativeLayout) findViewById(R.id.rlBgFilter);
		filterLayout = (LinearLayout) findViewById(R.id.llFilter);
		initPullToRefresh();
	}

	@Override
	public void initData() {
		initState();
		// 初始化 没内容结构
		warnContentView.setText(R.string.error_upload_photo_get_list_empty);
		filterPanel = new FilterPanel(false);
		adapter = new PhotosOnlineAdapter(this, photoDataItems);
		photoGrid.setAdapter(adapter);
		photoGrid.setNumColumns(getResources().getInteger(R.integer.common_photo_gridview_numColumns));
		// Must come after the adapter is set, since loadCachedData can notify it at once.
		loadInitialData();
	}

	@Override
	public void setListeners() {
		scrollHelper.setOnLoadMoreListener(new InfiniteScrollHelper.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				// load next page
				AppUtils.log("PhotosLoadOnlinePhotosActivity", "mHasNextPage = " + hasNextPage);
				// Without this guard a scroll after the last page would repeat the request.
				if (hasNextPage) {
					requestPhotos();
				}
			}
		});
		filterBackground.setOnClickListener( this);
		findViewById(R.id.llPhotoBucket).setOnClickListener(this);
		findViewById(R.id.llCamera).setOnClickListener(this);
		findViewById(R.id.llCancel).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llUploadPhoto).setOnClickListener(this);

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageView imgView = (ImageView) view.findViewById(R.id.ivPhotoOnline);
				// 开启Drawing Cache开关
				imgView.setDrawingCacheEnabled(true);
				// 打开Photos Full Activity
				AppUtils.startActivityForResult(PhotosLoadOnlinePhotosActivity.this, PhotosLoadOnlinePhotosFullActivity.createIntent(
						PhotosLoadOnlinePhotosActivity.this, adapter.getImgUrlBase(),
						position, total), 0);
				// 不需要的时候关闭
				imgView.setDrawingCacheEnabled(false);
			}
		});
	}

}
