/*
 * Shows the user's uploaded photos as full-screen, swipeable pages, starting at the page index
 * passed in the launch intent, with a title bar that shows the current photo's name, share status
 * and upload date. The photo list comes from the upload manager and is shared with the pager
 * adapter. Each page loads its image through Glide, and a tap on a loaded image slides the title
 * bar in or out. The detail button opens the current photo in a detail screen with request code
 * 12, and the result refreshes the title bar; back and the back arrow both finish with result code
 * 12.
 */
package com.pelrirex.xunjia.ui.photos.activity;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.pelrirex.api.manager.UploadImageManager;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.basemodule.base.BaseFuncActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.FilterAnimation;
import com.pelrirex.xunjia.widget.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPreviewActivity extends BaseFuncActivity {
    private ViewPager vpPhotos;
    private String mTotal;
    private RelativeLayout rlTitle;
    private Button btnDetial;
    private ImageView ivBack;
    private TextView tvPhotoTitle, tvPhotoShareStatus, tvPhotoUploadTime, tvPhotoOriginalStatus;
    /**
     * Starts as an empty list but initData replaces it with the upload manager's list, and the
     * adapter then holds that same list object.
     */
    private List<PhotosInfo.Photo> mPhotosOnlineDataItems = new ArrayList<>();
    private SamplePagerAdapter mAdapter;
    /**
     * Prefix joined in front of each photo's path when the image URL is built; it becomes null if
     * the launch intent has no "img_url_base" extra.
     */
    private String mImgUrlBase = "";
    private FilterAnimation mAnimation;
    /**
     * Index of the page now shown. It is seeded from the intent, updated by initPhotoInfo on each
     * page change, and read by the detail button to pick the photo.
     */
    private int mPosition = 0;

    @Override
    public void init() {
        mAnimation = new FilterAnimation(true);

        // Views must be looked up first, because initData writes to the title bar views and sets
        // the pager's adapter.
        initView();
        initData();
    }

    private void initData() {
        btnDetial.setVisibility(View.VISIBLE);
        btnDetial.setText(R.string.upload_detial_btn);
        btnDetial.setTextColor(getResources().getColor(R.color.title_bar_right_btn_text));
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_titlebar_narrow_left));
        // The emptied list is then dropped: the field is pointed at the manager's list, so pages
        // and labels read the manager's data directly.
        mPhotosOnlineDataItems.clear();
        mPhotosOnlineDataItems = UploadImageManager.getInstance().getPhotosInfo().list;
        mAdapter = new SamplePagerAdapter(PhotoPreviewActivity.this,
                mPhotosOnlineDataItems);
        vpPhotos.setAdapter(mAdapter);
        // mPosition may still be -1 from getExtra; initPhotoInfo clamps it to 0 for the labels and
        // stores the clamped value.
        vpPhotos.setCurrentItem(mPosition);
        initPhotoInfo(mPosition);
    }

    private void initView() {
        vpPhotos = (HackyViewPager) findViewById(R.id.vpPhotos);
        tvPhotoTitle = (TextView) findViewById(R.id.tvPhotoTitle);
        tvPhotoShareStatus = (TextView) findViewById(R.id.tvPhotoShareStatus);
        tvPhotoUploadTime = (TextView) findViewById(R.id.tvTitle);
        tvPhotoOriginalStatus = (TextView) findViewById(R.id.tvPhotoOriginalStatus);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
        btnDetial = (Button) findViewById(R.id.btnTitleRight);
    }

    @Override
    public void setListener() {
        // Converts 10dp to pixels, rounding to the nearest pixel: density 2.0 gives 20.5, which
        // casts to 20, and density 2.75 gives 28.
        int pageMargin = (int) (getResources().getDisplayMetrics().density * 10 + 0.5f);
        vpPhotos.setPageMargin(pageMargin);
        vpPhotos.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition and the title bar labels in step with the page the user has
                // swiped to.
                initPhotoInfo(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ClickView(findView(R.id.btnTitleRight)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                Intent intent = new Intent(PhotoPreviewActivity.this, PhotosDetailActivity.class);
                // The cast throws ClassCastException at run time unless the Photo object is
                // Serializable; request code 12 is the one onActivityResult checks.
                intent.putExtra("PhotosInfo", (Serializable) mPhotosOnlineDataItems.get(mPosition));
                startActivityForResult(intent, 12);
            }
        });
        ClickView(findView(R.id.ivBack)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Returns the same result code as the hardware back key in onKeyUp, so the caller
                // sees both exits the same way.
                setResult(12);

                finish();
            }
        });
    }

    @Override
    public void getExtra() {
        super.getExtra();
        Intent bundle = this.getIntent();

        if (bundle != null) {
            mImgUrlBase = bundle.getStringExtra("img_url_base");
            // Uses -1 when the extra is absent; later steps clamp it to the first page.
            mPosition = bundle.getIntExtra("position", -1);
            mTotal = bundle.getStringExtra("total");
        }
    }

    /**
     * The id lookup and the photoView argument both resolve to the page's R.id.ivPhoto view, so
     * the image loads into that view and its tap listener is set on it.
     */
    private void updateImg(final int id, final View view, final PhotosInfo.Photo item, final PhotoView photoView) {
        final PhotoView ivPhotos = (PhotoView) view.findViewById(id);


        // Appends "b." and the extension to the stored path: base "B/", imgPath "p1" and imgExt
        // "jpg" give "B/p1b.jpg".
        String imgPath = mImgUrlBase + item.imgPath + "b." + item.imgExt;


        Glide.with(view.getContext())
                .load(imgPath)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new GlideDrawableImageViewTarget(ivPhotos) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        // Setting the drawable lets the PhotoView's own attacher recompute its
                        // matrix for the loaded image. The tap toggle is wired only after a
                        // successful load.
                        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                            @Override
                            public void onPhotoTap(View view, float v, float v1) {
                                fillDownOrUp();
                            }
                        });
                    }
                });

    }

    /**
     * Clamps a negative index to 0, records it as the current page and fills the labels. The list
     * must hold more than the index, or get throws.
     */
    private void initPhotoInfo(int position) {
        if (position < 0) {
            position = 0;
        }
        mPosition = position;
        // With an empty list the labels are left as they are instead of calling get(0) on nothing.
        if (mPhotosOnlineDataItems.size() > 0) {
            tvPhotoTitle.setText(mPhotosOnlineDataItems.get(position).name);
            initPhotoStatus(mPhotosOnlineDataItems.get(position).status);
            tvPhotoUploadTime.setText(DateUtils.formateTimeYMDOnly(mPhotosOnlineDataItems.get(position).uploadTime));

        }

    }

    /**
     * The status must be non-null. "0" hides both labels, and "1", "2" and "3" each set their own
     * text and colour. Any other value shows both labels with whatever text they held before.
     */
    private void initPhotoStatus(String mStatus) {
        if (mStatus.equals("0")) {
            tvPhotoShareStatus.setVisibility(View.GONE);
            tvPhotoOriginalStatus.setVisibility(View.GONE);
        } else {
            tvPhotoOriginalStatus.setVisibility(View.VISIBLE);
            tvPhotoShareStatus.setVisibility(View.VISIBLE);
            if (mStatus.equals("1")) {
                tvPhotoShareStatus.setText(R.string.upload_detial_share_status_un_share);
                tvPhotoShareStatus.setTextColor(getResources().getColor(R.color.text_gold));
            } else if (mStatus.equals("2")) {
                tvPhotoShareStatus.setText(R.string.upload_detial_share_status_reviewing);
                tvPhotoShareStatus.setTextColor(getResources().getColor(R.color.text_gray));
            } else if (mStatus.equals("3")) {
                tvPhotoShareStatus.setText(R.string.upload_detial_share_status_share);
                tvPhotoShareStatus.setTextColor(getResources().getColor(R.color.text_green));
            }
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Handles back on key release, so the caller gets result code 12 here too, not the default
        // cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(12);
            finish();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Updates only the title and share labels from the returned photo; the entry in the shared
        // list is left unchanged. A null result intent is ignored.
        if (requestCode == 12) {
            if (data != null) {
                PhotosInfo.Photo photo = (PhotosInfo.Photo) data.getSerializableExtra("new_photo_info");
                tvPhotoTitle.setText(photo.name);
                initPhotoStatus(photo.status);
            }
        }
    }

    private void fillDownOrUp() {
        // Uses the animation's own visibility flag to choose the direction, so each tap flips the
        // title bar between shown and hidden.
        if (!mAnimation.isVisible()) {
            mAnimation.showWithSlide(rlTitle);
        } else {
            mAnimation.hideWithSlide(rlTitle);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_uploadphoto_fulls_new;
    }


    /**
     * Builds one page per photo. Each page view is tagged with its Photo so getItemPosition can
     * locate it again when the data changes.
     */
    class SamplePagerAdapter extends PagerAdapter {
        private List<PhotosInfo.Photo> mItems;
        private LayoutInflater mInflater;

        public SamplePagerAdapter(Context context, List<PhotosInfo.Photo> items) {
            super();
            mItems = items;
            mInflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Finds the tagged photo's current index by equals, so a page stays in place even if
            // its photo has moved in the list.
            Object tag = ((View) object).getTag();
            for (int i = 0; i < mItems.size(); i++) {
                if (tag.equals(mItems.get(i))) {
                    return i;
                }
            }
            // Returned for a photo no longer in the list, which tells ViewPager to destroy that
            // page.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent, so the layout's root params are dropped; addView below
            // supplies MATCH_PARENT in both directions.
            View view = mInflater.inflate(R.layout.item_uploadphoto_fulls,
                    null);
            PhotosInfo.Photo item = mItems.get(position);

            PhotoView photoView = (PhotoView) view.findViewById(R.id.ivPhoto);
            updateImg(R.id.ivPhoto, view, item, photoView);
            // Now just add PhotoView to ViewPager and return it
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // The tag is read back by getItemPosition.
            view.setTag(item);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object returned by instantiateItem is the view itself, which is why
            // isViewFromObject compares them by reference.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


}
