/*
 * Hosts the city picker in a ViewPager whose layout depends on a CityType intent extra. In AirCity
 * mode it shows a title and a single domestic-city page, and hides the tabs and the search bar.
 * Otherwise it shows two pages, domestic and abroad, kept in sync with two radio tabs. In that
 * mode the search bar opens SearchCityEditActivity for the selected tab. Results travel as result
 * code 1 with a "city_info" extra: setResultCity sets one directly, and onActivityResult passes a
 * search result back unchanged and finishes.
 */
package com.pelrirex.xunjia.common.frame.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.peer.contacts.AbroadCityFragment;

/**
 * 选择城市列表
 */
public class SelectCityActivty extends FragmentActivity {

	/**
	 * Passed between activities as a Serializable extra, read in readIntent.
	 */
	public static enum CityType {
		DefaultCity, AirCity
	}

	private ChinaCityFragment cityFragment = null;
	private AbroadCityFragment contactsFragment = null;
	private FragmentPagerAdapter pagerAdapter;
	private ViewPager viewPager;

	private RadioButton chinaRadio;
	private RadioButton abroadRadio;

	private RadioGroup tabGroup;
	private LinearLayout editLayout;
	private ImageView backButton;

	private TextView titleView;

	/**
	 * Starts at 0, so the default mode opens with the China tab checked. The page-change listener
	 * updates it.
	 */
	private int currentPage = 0;
	private CityType cityType = CityType.DefaultCity;

	private String title = null;
	private AirNameInfo airInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.logInfo("SelectCityActivty", "onCreate.");
		setContentView(R.layout.activity_select_city);
		// Views must be found and the intent read before setupMode, which uses both.
		findViews();
		readIntent();
		setupMode();
	}

	private void setupMode() {
		// If the type extra is missing, cityType is null. The constant-first comparison is then
		// false, so the default two-tab mode is used.
		if (CityType.AirCity == cityType) {
			AppUtils.logInfo("SelectCityActivty", "enter airticket citylist.");
			titleView.setVisibility(View.VISIBLE);
			tabGroup.setVisibility(View.GONE);
			titleView.setText(title);
			setupAirPager();
			bindAirListeners();
			editLayout.setVisibility(View.GONE);
		} else {
			AppUtils.logInfo("SelectCityActivty", "enter photo citylist.");
			setupPhotoPager();
			bindPhotoListeners();
			checkTab(currentPage);
		}
	}
	
	private void bindAirListeners() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				AppUtils.logInfo("SelectCityActivty", "onPageSelected = " + position);
				checkTab(position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		editLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		 backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.goBack(SelectCityActivty.this);
			}
		});
	}
	
	private void setupAirPager() {
		// One page only. getItem keeps the fragment in cityFragment, so the same instance is
		// returned if the adapter asks for it again.
		pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return 1;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				AppUtils.logInfo("SelectCityActivty", "postion  " + position);
				switch (position) {
				case 0:

					if (null == cityFragment) {
						cityFragment = new ChinaCityFragment(airInfo);
					}
					fragment = cityFragment;
					break;
				default:
					break;
				}
				return fragment;
			}
		};

		// 4 dp converted to pixels for the current screen, for example 8 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(pageMargin);
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			cityType = (CityType) intent.getSerializableExtra("com.pelrirex.xunjia.KEY_CITYS_TYPE");
			// Each extra that is absent reads as null.
			title = intent.getStringExtra("com.pelrirex.xunjia.KEY_TITLE");
			airInfo = (AirNameInfo) intent.getSerializableExtra("com.pelrirex.xunjia.KEY_CITY_INFO");
		}
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.pvTab);
		chinaRadio = (RadioButton) findViewById(R.id.rbChina);
		abroadRadio = (RadioButton) findViewById(R.id.rbAbroad);
		tabGroup = (RadioGroup) findViewById(R.id.rgGroup);
		editLayout = (LinearLayout) findViewById(R.id.llEdit);
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
	}

	private void setupPhotoPager() {
		pagerAdapter = new FragmentPagerAdapter(
				getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// Position 0 is the domestic fragment and position 1 is the abroad fragment. These
				// match checkTab's indices and the radio tab cases.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = null;
				AppUtils.logInfo("SelectCityActivty", "postion  " + position);
				switch (position) {
				case 0:

					if (null == cityFragment) {
						cityFragment = new ChinaCityFragment(airInfo);
					}
					fragment = cityFragment;
					break;
				case 1:
					if (null == contactsFragment) {
						contactsFragment = new AbroadCityFragment();
					}
					fragment = contactsFragment;
					break;
				default:
					break;
				}
				return fragment;
			}
		};

		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(pageMargin);
	}

	private void bindPhotoListeners() {

		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				AppUtils.logInfo("SelectCityActivty", "onPageSelected = " + position);
				// Swiping checks the matching radio button, which fires onCheckedChanged and calls
				// setCurrentItem for the page already shown. That call does not change pages, so
				// the loop stops there.
				checkTab(position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked id is read back from the group, which gives the same value as
				// checkedId here.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rbChina:
					AppUtils.logInfo("SelectCityActivty", "中国");
					checkTab(0);
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.rbAbroad:
					checkTab(1);
					viewPager.setCurrentItem(1, true);
					// Switching to the abroad tab deactivates the domestic fragment. Nothing in
					// this listener reactivates it when the China tab is chosen again.
					if (cityFragment != null) {

						cityFragment.setActive(false);
					}
					break;
				default:
					break;
				}
			}
		});

		editLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checked tab decides whether the search screen gets the "isAbroad" extra.
				// That screen tests only whether the key is present.
				int id = tabGroup.getCheckedRadioButtonId();
				Intent intent = new Intent(SelectCityActivty.this, SearchCityEditActivity.class);
				switch (id) {
				case R.id.rbChina:
					break;
				case R.id.rbAbroad:
					intent.putExtra("isAbroad", true);
					break;
				}
				// The request code is not checked in onActivityResult, which filters only on
				// result code and extra.
				startActivityForResult(intent, 0);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.goBack(SelectCityActivty.this);
			}
		});
	}

	private void checkTab(int position) {
		// Positions other than 0 and 1 leave the tabs unchanged.
		switch (position) {
		case 0:
			chinaRadio.setChecked(true);
			break;
		case 1:
			abroadRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回城市搜索结果
	 */
	public void setResultCity(HotelCityInfo cityInfo) {
		Intent intent = new Intent();
		intent.putExtra("city_info", cityInfo);
		// cityInfo must be non-null, because its name is read for logging.
		AppUtils.logInfo("SelectCityActivty", cityInfo.name);
		// Only the result is set; the caller must finish the activity for it to be delivered.
		setResult(1, intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only result code 1 carrying "city_info" is forwarded. The same Intent becomes this
		// activity's result, so the picked city reaches this activity's caller unchanged. Other
		// results leave this screen open.
		if (resultCode == 1) {
			if (data != null) {
				if (data.hasExtra("city_info")) {
					setResult(1, data);
					finish();
				}
			}
		}
	}

}
