/*
 * Shows a list of airlines to pick from and returns the tapped entry to the caller. onCreate reads
 * the "code" extra and starts a worker thread. That thread gets the airline list from
 * ContactsStore, puts an extra entry with code "00" at the front, and marks the entry whose code
 * matches as checked. It then sends message 1 to the handler, which builds the adapter and
 * attaches it to the list view. A tap puts that entry under "airInfo" with RESULT_OK and closes
 * the screen.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择航空公司Activity
 *
 */
public class SelectAirCompanyActivity extends Activity {

	private TitleBar titleBar;
	/**
	 * The loader thread fills this list, and the handler then passes it to the adapter.
	 */
	private List<AirNameInfo> airNames = new ArrayList<AirNameInfo>();
	private ListView listView;
	/**
	 * Null when there is no intent or no "code" extra, and then no row is marked as checked.
	 */
	private String airCode;
	private BaseListAdapter<AirNameInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.log("SelectAirCompanyActivity", "onCreate");
		this.setContentView(R.layout.activity_select_air_company);
		initTitleBar();
		initListView();
		// airCode must be set before the loader thread starts, because the thread compares each
		// entry's code with it.
		readIntentAndLoad();
		setItemClickListener();
	}

	/*
	 * 初始化ListView
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.select_air_company_listview);
	}

	/*
	 * 设置ListView的单击事件
	 */
	private void setItemClickListener() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AirNameInfo tmp = (AirNameInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.putExtra("airInfo", tmp);
				setResult(Activity.RESULT_OK, intent);
				AppUtils.closeActivity(SelectAirCompanyActivity.this);
			}
		});
	}

	/*
	 * 获取Intent，并开启线程加载数据
	 */
	private void readIntentAndLoad() {
		Intent intent = getIntent();
		if (intent != null) {
			airCode = intent.getStringExtra("code");
		}
		new AirlineLoaderThread().start();
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initTitleBar() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onLeftClick() {
			}
		});
		titleBar.setTitle(this.getResources().getString(
				R.string.select_airline_company));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.log("SelectAirCompanyActivity", "onDestroy");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.log("SelectAirCompanyActivity", "onPause");
		Analytics.onPageEnd(this, "SelectAirCompanyActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.log("SelectAirCompanyActivity", "onResume");
		Analytics.onPageStart(this, "SelectAirCompanyActivity");
	}

	private class AirlineLoaderThread extends Thread {
		@Override
		public void run() {
			super.run();
			List<AirNameInfo> tmp = ContactsStore.getInstance(
					SelectAirCompanyActivity.this).getAirNames();
			AirNameInfo air = new AirNameInfo();
			air.airname = getString(R.string.airlines_all);
			// "00" marks this entry, and convert later hides the code column for it.
			air.code = "00";
			air.checked = false;
			tmp.add(0, air);
			// Only the first match is checked because of the break. For example, with airCode "00"
			// only the extra entry at index 0 gets the check mark.
			for (AirNameInfo t : tmp) {
				if (!TextUtils.isEmpty(airCode) && t.code.equals(airCode)) {
					t.checked = true;
					break;
				}
			}
			airNames.addAll(tmp);
			// The adapter is built in the handler, not on this worker thread.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 该handler用来处理线程中加载的数据
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter = new BaseListAdapter<AirNameInfo>(
						SelectAirCompanyActivity.this,
						R.layout.item_layout_air, airNames) {

					@Override
					protected void convert(ViewHolder helper,
							AirNameInfo item, int position) {
						helper.setText(R.id.tvCode, item.code);
						helper.setText(R.id.tvAirName, item.airname);
						if (item.checked) {
							helper.getView(R.id.ivChecked).setVisibility(
									View.VISIBLE);
						} else {
							helper.getView(R.id.ivChecked).setVisibility(
									View.GONE);
						}
						View tp = helper.getView(R.id.tvCode);
						// INVISIBLE, not GONE, keeps the code column's space, so this entry's name
						// lines up with the other rows.
						if (item.code.equals("00")) {
							tp.setVisibility(View.INVISIBLE);
						} else {
							tp.setVisibility(View.VISIBLE);
						}
					}

				};
				listView.setAdapter(adapter);
				break;

			default:
				break;
			}
		}
	};
}
