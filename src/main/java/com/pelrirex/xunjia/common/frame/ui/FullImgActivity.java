/*
 * Shows a list of image addresses full screen in a swipeable pager. Each page first shows a small
 * version in a placeholder view, then loads the large version with AQuery and switches to a
 * zoomable PhotoView once a bitmap arrives. When a base address is given, each list entry is
 * treated as a key that gets "_s.jpg" for the small image and "_b.jpg" for the large one;
 * otherwise the entry is used as it is. A tap on the photo or the page background, or the back
 * key, closes the page.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CirclePageIndicator;
import com.pelrirex.xunjia.common.frame.customviews.HackyViewPager;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * @ClassName: FullImgActivity
 * @Description: 全屏显示网络图片
 */
public class FullImgActivity extends BaseActivity implements OnClickListener {

    private List<String> imageUrls;
    private HackyViewPager pager;
    private CirclePageIndicator pageIndicator;
    private RelativeLayout titleBackground;
    private int position;// 点击的哪一张图片

    private TextView pageText;
    private String baseUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, and both run before
        // super.onCreate.
        setContentView(R.layout.activity_full_image);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        Intent intent = getIntent();
        if (intent != null) {
            baseUrl = intent.getStringExtra("img_base");
            // Without the "position" extra, the indicator starts at the first image.
            position = intent.getIntExtra("position", 0);
            imageUrls = intent.getStringArrayListExtra("imgs");
        }
    }

    @Override
    public void initViews() {
        pageText = (TextView) findViewById(R.id.tvPager);
        pager = (HackyViewPager) findViewById(R.id.vpFullImage);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.cpiPager);
        titleBackground = (RelativeLayout) findViewById(R.id.rlTitleBg);

    }

    @Override
    public void initData() {
        // The title area is hidden so the images fill the screen.
        titleBackground.setVisibility(View.GONE);
        pager.setAdapter(new ImagePagerAdapter(imageUrls));
        updateIndicator();

    }

    @Override
    public void initListeners() {
        pageIndicator.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePageText(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * One image or none shows no indicator at all. More than 12 images switch from the dot
     * indicator to an "n/total" text: 15 images at position 2 show "3/15". Only with more than one
     * image is the indicator bound to the pager and moved to the start position.
     */
    private void updateIndicator() {
        if (imageUrls.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
            if (imageUrls.size() > 12) {
                pageText.setVisibility(View.VISIBLE);
                pageIndicator.setVisibility(View.INVISIBLE);
                updatePageText(position);
            } else {
                pageText.setVisibility(View.INVISIBLE);
                pageIndicator.setVisibility(View.VISIBLE);
            }

            pageIndicator.setViewPager(pager);
            pageIndicator.setCurrentItem(position);
        } else {
            pageIndicator.setVisibility(View.INVISIBLE);
        }
    }

    private void updatePageText(int position) {
        // position is 0-based, so 1 is added for display.
        pageText.setText(position + 1 + "/" + imageUrls.size());
    }

    private void closeActivity() {
        AppUtils.finishActivity(FullImgActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:// 返回
                closeActivity();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the superclass does not handle it as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 加载大图
     *
     * @param layoutId
     * @param view
     * @param url
     */
    private void loadImage(int layoutId, View view, String url, final PhotoView photoView, final ImageView defaultImage) {

        // The placeholder, which loadThumb has already given the small image, stays visible until
        // the large bitmap arrives.
        defaultImage.setVisibility(View.VISIBLE);
        // For example, base B and entry k give Bk_b.jpg here and Bk_s.jpg in loadThumb.
        if (!TextUtils.isEmpty(baseUrl))
            url = baseUrl + url + "_b.jpg";
        com.androidquery.AQuery httpClient = new com.androidquery.AQuery(view);
        com.androidquery.callback.BitmapAjaxCallback httpConfig = new com.androidquery.callback.BitmapAjaxCallback() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            protected void callback(String url, ImageView view_, Bitmap bmp, com.androidquery.callback.AjaxStatus headers) {
                // A null bitmap means the load failed, so the small image stays on screen in place
                // of the photo.
                if (bmp != null) {
                    defaultImage.setVisibility(View.GONE);
                    photoView.setVisibility(View.VISIBLE);
                } else {
                    photoView.setVisibility(View.GONE);
                    defaultImage.setVisibility(View.VISIBLE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    view_.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                view_.setImageBitmap(bmp);
                // The zoom attacher is created after the bitmap is set, and a single tap on the
                // photo closes the page.
                uk.co.senab.photoview.PhotoViewAttacher photoViewAttacher = new uk.co.senab.photoview.PhotoViewAttacher(photoView);

                // 点击图片关闭页面
                photoViewAttacher.setOnPhotoTapListener(new uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        closeActivity();
                    }
                });
            }
        };
        // Loads into the ivPhoto view of this page, with pbPhoto as the progress view. Memory and
        // file caching are on, and the target width of 0 and fallback of 0 mean no down-scaling
        // and no fallback image.
        httpClient.id(layoutId).progress(R.id.pbPhoto).image(url, true, true, 0, 0, httpConfig);

    }

    /**
     * Builds one page per address. Each page object is its own view, so isViewFromObject compares
     * by identity and destroyItem removes that same view.
     */
    class ImagePagerAdapter extends PagerAdapter {

        List<String> urls = new ArrayList<String>();

        public ImagePagerAdapter(List<String> imageUrls) {
            this.urls = imageUrls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position) {
            // The page is inflated without a parent, and the container then adds it with full-size
            // layout params.
            View view = getLayoutInflater().inflate(R.layout.item_image, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.ivPhoto);
            ImageView defaultImage = (ImageView) view.findViewById(R.id.ivPhotoDefault);
            RelativeLayout imgBg = (RelativeLayout) view.findViewById(R.id.rlImgBg);

            bindBackClick(imgBg);

            loadThumb(position, defaultImage);
            loadImage(R.id.ivPhoto, view, urls.get(position), photoView, defaultImage);

            container.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            view.setTag(urls.get(position));
            return view;
        }

        private void bindBackClick(RelativeLayout imgBg) {
            imgBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The background closes the page with finish and its own fade transition
                    // instead of closeActivity.
                    finish();
                    overridePendingTransition(R.anim.alpha_in_left, R.anim.fade_out);

                }
            });
        }

        /**
         * 加载缩略图
         *
         * @param position
         * @param view
         */
        private void loadThumb(int position, ImageView view) {
            // Without a base address, the small and large loads use the same entry.
            String url = urls.get(position);
            if (!TextUtils.isEmpty(baseUrl))
                url = baseUrl + urls.get(position) + "_s.jpg";
            ImageLoader.display(FullImgActivity.this, url, view, R.drawable.img_default);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

}
