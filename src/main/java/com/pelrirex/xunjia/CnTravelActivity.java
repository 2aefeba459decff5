/*
 * Shows a looping pager of events fetched from the server, with a dot indicator, plus a slide-up
 * menu inflated lazily from a ViewStub. The layout is handed to setupLayout, and initView,
 * loadEvents and initMenuLayouts override hooks of BaseActivity. One shared click listener serves
 * both the menu toggle button and the menu entries. bindClickListeners gives TextView entries
 * numeric ids from a start value, and the listener's numeric cases match those ids. The event
 * request's success callback fills the pager and binds the indicator.
 */
package com.pelrirex.xunjia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.common.frame.ui.WebviewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.adapter.EventPagerAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.Event;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.util.AppSession;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.pelrirex.xunjia.common.frame.customviews.AutoScrollViewPager;
import com.pelrirex.xunjia.common.frame.customviews.CirclePageIndicator;

import java.util.HashMap;

public class CnTravelActivity extends BaseActivity {

	private AutoScrollViewPager viewPager;
	private CirclePageIndicator indicator;
	/**
	 * Inflated at most once; after that, menuView holds the result.
	 */
	private ViewStub menuStub;
	/**
	 * Null until the first open tap; later taps only flip its visibility.
	 */
	private View menuView;
	private DataLoader eventLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setupLayout(savedInstanceState, R.layout.activity_cntravel, 0);
	}

	@Override
	public void initView() {
		super.initView();
		findViewById(R.id.iv_draw_menu).setOnClickListener(clickListener);
		menuStub = (ViewStub) findViewById(R.id.vs_menu);
		viewPager = (AutoScrollViewPager) findViewById(R.id.vp_event);
		indicator = (CirclePageIndicator) findViewById(R.id.cpi_event);
		viewPager.setCycle(true);
		viewPager.setStopScrollWhenTouch(true);
		findViewById(R.id.iv_open_menu).setOnClickListener(clickListener);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void loadEvents() {
		super.loadEvents();
		eventLoader = new DataLoader(this);
		HashMap<String, String> params = new HashMap<String, String>();
		// All query values are written into the URL string, so the parameter map goes out empty.
		eventLoader.load(ApiUrls.baseUrl + ApiUrls.EVENT_LIST_V1 + "?d=android&ver=3.6&sign=",
				params, eventCallback);
	}

	ApiRequest.ApiCallback eventCallback = new ApiRequest.ApiCallback() {

		@Override
		public void onStart() {
		}

		@Override
		public void onSuccess(String resultStr) {
			// The parsed event list becomes the pager's pages, and the indicator is bound only
			// after the adapter is set so it attaches to a pager that already has pages.
			Event event = AppUtil.parseJson(resultStr, Event.class);
			viewPager.setAdapter(new EventPagerAdapter(CnTravelActivity.this,	event.data.list));
			indicator.setViewPager(viewPager);
		}

		// Failure, exception, start and finish do nothing, so the pager keeps no adapter if the
		// request does not succeed.
		@Override
		public void onFail(String resultStr) {
		}

		@Override
		public void onException(Exception ex) {
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * 菜单项的点击监听器
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			AppUtil.logInfo("..........mCKListener....>" + v.getId());
			switch (v.getId()) {
			// Ids 200 to 203 are those bindClickListeners gives to TextViews at positions 0 to 3
			// of llyt_center_menu_two (start 200); for example, the third child gets 202. Each
			// opens MyPurchaseActivity with the read URI permission flag.
			case 200:
				Intent intent2 = new Intent(CnTravelActivity.this, MyPurchaseActivity.class);
				intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityWithAnim(intent2, false);				
				break;
			case 201:

				Intent intent3 = new Intent(CnTravelActivity.this, MyPurchaseActivity.class);
				intent3.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityWithAnim(intent3, false);				
				break;
			case 202:

				Intent intent4 = new Intent(CnTravelActivity.this, MyPurchaseActivity.class);
				intent4.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityWithAnim(intent4, false);				
				break;
			case 203:

				Intent intent5 = new Intent(CnTravelActivity.this, MyPurchaseActivity.class);
				intent5.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivityWithAnim(intent5, false);				
				break;
			
			case R.id.llyt_shop_manage:				
				// Fills the url_shop format string with the current user's id, so AppSession.user
				// must be set before this entry is tapped.
				String url = String.format(getResources().getString(R.string.url_shop).toString(), AppSession.user.id);
				startActivityWithAnim(WebviewActivity.createIntent(CnTravelActivity.this, url, 0), false);
				break;
			case R.id.llyt_buy_manage:
				Intent intent = new Intent(CnTravelActivity.this, MyPurchaseActivity.class);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivityWithAnim(intent, false);
				break;
			// The first tap inflates the stub and keeps the view, since a ViewStub inflates only
			// once; later taps flip visibility with the matching animation and swap the button
			// icon between open and close.
			case R.id.iv_open_menu:
				ImageView run = (ImageView)v;
				if(menuView==null){					
					menuView = menuStub.inflate();
					menuView.startAnimation(createOpenAnimation());
					menuView.setVisibility(View.VISIBLE);
				run.setImageResource(R.drawable.ic_cntravel_menu_close);
				}else{
					if(menuView.getVisibility() == View.VISIBLE){
						menuView.startAnimation(createCloseAnimation());
						menuView.setVisibility(View.GONE);
						run.setImageResource(R.drawable.ic_cntravel_menu_open);
					}else{
						menuView.startAnimation(createOpenAnimation());
						menuView.setVisibility(View.VISIBLE);
						run.setImageResource(R.drawable.ic_cntravel_menu_close);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void initMenuLayouts() {
		super.initMenuLayouts();
		LinearLayout llyt_gallery = (LinearLayout) findViewById(R.id.llyt_one);
		// Start 0 keeps the layout's own ids; the 100 block gets ids 100 and up, which no numeric
		// case in the listener matches, so they reach default.
		bindClickListeners(llyt_gallery, 0);
		LinearLayout llyt_center1 = (LinearLayout) findViewById(R.id.llyt_center_menu_one);
		bindClickListeners(llyt_center1, 100);
		LinearLayout llyt_center2 = (LinearLayout) findViewById(R.id.llyt_center_menu_two);
		bindClickListeners(llyt_center2, 200);
	}

	/**
	 * 为菜单按钮添加监听
	 * 
	 * @param root
	 * @param startNum 非0时，TextView 子项的 id 从该值起按位置编号
	 */
	void bindClickListeners(LinearLayout root, int startNum) {
		View temp;
		// The id uses the child's position among all children, so a non-TextView child still uses
		// up a number. For example, children TextView, LinearLayout, TextView with start 200 give
		// ids 200 and 202. LinearLayout children keep their ids but still get the listener.
		for (int i = 0; i < root.getChildCount(); i++) {
			temp = root.getChildAt(i);
			if (temp instanceof TextView) {
				if (startNum != 0) {
					temp.setId(startNum + i);
				}
				temp.setOnClickListener(clickListener);
			} else if (temp instanceof LinearLayout) {
				temp.setOnClickListener(clickListener);
			}
		}
	}

	private Animation createOpenAnimation() {
		// Slides up from one full own height below its place (Y from 1 to 0, relative to self)
		// over 400 ms.
		Animation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(400);
		return animation;
	}

	private Animation createCloseAnimation() {
		// Slides down from its place by its own height over 400 ms; setFillAfter keeps the view at
		// the end offset once the animation finishes.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1f);
		animation.setDuration(400);
		animation.setFillAfter(true);
		return animation;
	}
}
