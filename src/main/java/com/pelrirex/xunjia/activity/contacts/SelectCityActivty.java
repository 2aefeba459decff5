/*
 * Shows a city picker in a ViewPager in one of two modes, chosen by the serialized CityType extra.
 * Air mode has a single CityListFragment page under a plain title. Default mode has a domestic
 * page and an abroad page, switched by a radio group. onCreate must find the views, then read the
 * extras, then build the pager, because setupMode needs both. Page swipes and radio checks stay in
 * step through selectTab and currentPage. A chosen city goes back to the caller under "city_info"
 * with result code 1, either from returnCity or forwarded from SearchCityEditActivity.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.f;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.fragment.city.AbroadCityFragment;
import com.pelrirex.xunjia.fragment.city.CityListFragment;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.model.HotelCityInfo;
import com.pelrirex.xunjia.util.AppUtils;

public class SelectCityActivty extends FragmentActivity {

	/**
	 * Each page fragment is created the first time the adapter asks for it and is kept here, so
	 * later requests for that position reuse the same instance.
	 */
	private CityListFragment chinaFragment = null;
	private AbroadCityFragment abroadFragment = null;

	private ViewPager viewPager;
	private ImageView backButton;
	private LinearLayout editLayout;

	private f pagerAdapter;
	private RadioButton rbChina;
	private RadioButton rbAbroad;
	private RadioGroup cityTypeGroup;

	/**
	 * Only page changes update this; default mode passes it to selectTab at startup, so the first
	 * tab checked is 0.
	 */
	private int currentPage = 0;

	public enum CityType {
		DefaultCity, AirCity
	};

	/**
	 * readIntentExtras overwrites this, with null if the extra is missing, and null falls into the
	 * default branch of setupMode.
	 */
	private CityType cityType = CityType.DefaultCity;
	private TextView titleView;
	private String title = null;
	private AirNameInfo cityInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		AppUtils.logInfo("SelectCityActivty", "onCreate.");
		setContentView(R.layout.activity_select_city);
		findViews();
		readIntentExtras();
		setupMode();

	}

	/**
	 * 选择CityType来确认标题布局
	 */
	private void setupMode() {

		if (CityType.AirCity == cityType) {
			AppUtils.logInfo("SelectCityActivty", "enter airticket citylist.");
			// Air mode shows the title text in place of the radio group and hides the search
			// layout.
			titleView.setVisibility(View.VISIBLE);
			cityTypeGroup.setVisibility(View.GONE);
			titleView.setText(title);
			setupAirPager();
			bindListeners();
			editLayout.setVisibility(View.GONE);
		} else {
			AppUtils.logInfo("SelectCityActivty", "enter photo citylist.");
			setupPhotoPager();
			bindPhotoListeners();
			// Runs after bindPhotoListeners, so checking the radio button here can also fire the
			// group listener, which moves the pager to the same page.
			selectTab(currentPage);
		}

	}

	private void bindListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int postion) {
				AppUtils.logInfo("SelectCityActivty", "onPageSelected = "
						+ postion);
				selectTab(postion);
				currentPage = postion;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(SelectCityActivty.this);
			}
		});
	}

	private void setupAirPager() {
		// Single-page adapter: getCount is 1, and a(int) yields chinaFragment for position 0 and
		// null for any other position.
		pagerAdapter = new f(e()) {

			@Override
			public int getCount() {

				return 1;
			}

			@Override
			public Fragment a(int postion) {
				AppUtils.logInfo("SelectCityActivty", "postion  " + postion);
				Fragment fragment = null;
				switch (postion) {
				case 0:
					if (chinaFragment == null) {
						chinaFragment = new CityListFragment(cityInfo);
					}
					fragment = chinaFragment;
					break;

				default:
					break;
				}
				return fragment;
			}

		};

		// 4 dp converted to pixels for the screen density and truncated by the cast, e.g. 8 px at
		// density 2.0.
		int pageMarge = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(pageMarge);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// getSerializableExtra and getStringExtra return null for a missing key, so cityType,
			// title and cityInfo can all end up null; a null intent keeps their defaults.
			cityType = (CityType) intent
					.getSerializableExtra("com.pelrirex.xunjia.KEY_CITYS_TYPE");
			title = intent.getStringExtra("com.pelrirex.xunjia.KEY_TITLE");
			cityInfo = (AirNameInfo) intent
					.getSerializableExtra("com.pelrirex.xunjia.KEY_CITY_INFO");
		}
	}

	private void findViews() {
		viewPager = (ViewPager) findViewById(R.id.pvTab);
		rbChina = (RadioButton) findViewById(R.id.rbChina);
		rbAbroad = (RadioButton) findViewById(R.id.rbAbroad);
		cityTypeGroup = (RadioGroup) findViewById(R.id.rgGroup);
		editLayout = (LinearLayout) findViewById(R.id.llEdit);
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
	}

	private void setupPhotoPager() {
		// Two pages: position 0 is the domestic list built with cityInfo, position 1 the abroad
		// list, both cached in fields.
		pagerAdapter = new f(e()) {

			@Override
			public int getCount() {

				return 2;
			}

			@Override
			public Fragment a(int postion) {
				AppUtils.logInfo("SelectCityActivty", "postion  " + postion);
				Fragment fragment = null;
				switch (postion) {
				case 0:
					if (chinaFragment == null) {
						chinaFragment = new CityListFragment(cityInfo);
					}
					fragment = chinaFragment;
					break;
				case 1:
					if (abroadFragment == null) {
						abroadFragment = new AbroadCityFragment();
					}
					fragment = abroadFragment;
					break;
				default:
					break;
				}
				return fragment;
			}

		};

		int pageMarge = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(pageMarge);
	}

	private void bindPhotoListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int postion) {
				AppUtils.logInfo("SelectCityActivty", "onPageSelected = "
						+ postion);
				selectTab(postion);
				currentPage = postion;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		cityTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each branch moves the pager with animation; any page change that follows calls
				// selectTab again on the button that is already checked.
				switch (group.getCheckedRadioButtonId()) {
				case R.id.rbChina:
					AppUtils.logInfo("SelectCityActivty", "中国");
					selectTab(0);
					viewPager.setCurrentItem(0, true);
					break;
				case R.id.rbAbroad:
					selectTab(1);
					viewPager.setCurrentItem(1, true);
					// Moving to the abroad page turns auto load off on the domestic fragment, but
					// only if that fragment already exists.
					if (chinaFragment != null) {
						chinaFragment.setAutoLoad(false);
					}
					break;
				default:
					break;
				}

			}
		});

		editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search screen starts with request code 0 and gets isAbroad=true only while
				// the abroad radio is checked; its answer arrives in onActivityResult.
				int id = cityTypeGroup.getCheckedRadioButtonId();
				Intent intent = new Intent(SelectCityActivty.this,
						SearchCityEditActivity.class);
				switch (id) {
				case R.id.rbChina:
					break;
				case R.id.rbAbroad:
					intent.putExtra("isAbroad", true);
					break;
				default:
					break;
				}
				startActivityForResult(intent, 0);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.closeActivity(SelectCityActivty.this);
			}
		});
	}

	private void selectTab(int position) {
		switch (position) {
		case 0:
			rbChina.setChecked(true);
			break;
		case 1:
			rbAbroad.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 把选中的city设为SelectCityActivty的返回结果
	 */
	public void returnCity(HotelCityInfo cityInfo) {
		// Sets result code 1 with the chosen city under "city_info" but does not finish, so the
		// activity stays open until it is closed.
		Intent data = new Intent();
		data.putExtra("city_info", cityInfo);
		AppUtils.logInfo("SelectCityActivty", cityInfo.name);
		setResult(1, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 carrying a "city_info" extra is handled: the same Intent is passed on
		// and the picker closes. The caller therefore gets the same format from either path.
		if (1 == resultCode) {
			if (data != null && data.hasExtra("city_info")) {
				setResult(1, data);
				finish();
			}
		}
	};

}
