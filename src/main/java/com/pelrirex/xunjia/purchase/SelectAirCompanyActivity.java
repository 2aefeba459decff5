/*
 * Lets the user pick an airline and returns the choice to the calling activity. onCreate reads the
 * "code" extra and starts LoadAirlinesThread, which fetches airlines from MessageDao, puts an "all
 * airlines" entry with code "00" at the front, marks the first entry whose code equals that extra
 * and fills airList. The thread then sends message 1 to messageHandler, whose adapter shows each
 * airline with a checkmark on the marked one. Tapping a row sets RESULT_OK with the chosen
 * AirNameInfo under "airInfo" and finishes.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.AirNameInfo;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来选择航空公司的Activity
 */
public class SelectAirCompanyActivity extends Activity {

    /**
     * Code passed in by the caller; null or empty means no entry gets marked. It is read by the
     * loader thread, so it must be set before that thread starts.
     */
    private String airCode;
    private TitleBar titleBar;
    private CommonAdapter<AirNameInfo> airAdapter;
    private ListView airListView;
    /**
     * Filled once by the loader thread, then used as the adapter's data.
     */
    private List<AirNameInfo> airList = new ArrayList<AirNameInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logD("SelectAirCompanyActivity", "onCreate");
        setContentView(R.layout.activity_select_air_company);
        initTitleBar();
        initListView();
        // Reads the extra before starting the loader, which needs airCode when it marks the
        // matching entry.
        readIntentAndLoad();
        setItemClickListener();
    }

    private void initListView() {
        airListView = (ListView) findViewById(R.id.select_air_company_listview);
    }

    private void setItemClickListener() {
        airListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // Position 0 is the "all airlines" entry, so picking it returns code "00".
                        AirNameInfo info = (AirNameInfo) parent
                                .getItemAtPosition(position);
                        Intent intent = new Intent();
                        intent.putExtra("airInfo", info);
                        // The caller receives this intent in onActivityResult and reads the choice
                        // from "airInfo".
                        setResult(Activity.RESULT_OK, intent);
                        AppUtils.finishActivity(SelectAirCompanyActivity.this);
                    }
                });
    }

    private void readIntentAndLoad() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no intent, airCode stays null and nothing is marked.
            airCode = intent.getStringExtra("code");
        }

        new LoadAirlinesThread().start();
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onBackClick() {
            }

        });

        titleBar.setTitle(getResources().getString(R.string.select_airline_company));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logD("SelectAirCompanyActivity", "onDestroy");

    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logD("SelectAirCompanyActivity", "onPause");
        Analytics.onPageEnd(this, "SelectAirCompanyActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logD("SelectAirCompanyActivity", "onResume");
        Analytics.onPageStart(this, "SelectAirCompanyActivity");
    }

    // Loads the airlines off the UI thread, marks the one passed in and notifies the handler
    private class LoadAirlinesThread extends Thread {
        public void run() {
            super.run();
            // getAirlines must return a list that accepts inserts, because the "all airlines"
            // entry is added at index 0.
            List<AirNameInfo> airlineList = MessageDao.getInstance(
                    SelectAirCompanyActivity.this).getAirlines();
            AirNameInfo info = new AirNameInfo();
            info.airname = SelectAirCompanyActivity.this
                    .getString(R.string.airlines_all);
            // "00" marks the "all airlines" entry; the adapter hides the code column for it.
            info.code = "00";
            info.checked = false;
            airlineList.add(0, info);

            // Only the first match is marked because of the break: with airCode "00" the leading
            // "all airlines" entry is checked, with "AB" the first airline coded "AB".
            for (AirNameInfo obj : airlineList) {
                if (!TextUtils.isEmpty(airCode)
                        && obj.code.equals(airCode)) {
                    obj.checked = true;
                    break;
                }
            }
            airList.addAll(airlineList);
            // The handler builds the adapter from airList after this message, which keeps view
            // changes off the loader thread.
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Created with no looper argument during activity construction, so it is bound to the main
     * thread's looper and handleMessage runs on the UI thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 1 is the only one sent, by LoadAirlinesThread once airList is filled.
                case 1:
                    airAdapter = new CommonAdapter<AirNameInfo>(
                            SelectAirCompanyActivity.this,
                            R.layout.item_layout_air, airList) {
                        @Override
                        protected void convert(
                                ViewHolder holder, AirNameInfo t, int i) {
                            holder.setText(R.id.tvCode, t.code);
                            holder.setText(R.id.tvAirName, t.airname);
                            if (t.checked) {
                                holder.getView(R.id.ivChecked).setVisibility(
                                        View.VISIBLE);
                            } else {
                                holder.getView(R.id.ivChecked).setVisibility(
                                        View.GONE);
                            }
                            View codeView = holder.getView(R.id.tvCode);
                            // INVISIBLE rather than GONE keeps the hidden code's space in the row
                            // layout.
                            if (t.code.equals("00")) {
                                codeView.setVisibility(View.INVISIBLE);
                            } else {
                                codeView.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                    airListView.setAdapter(airAdapter);
                    break;
            }
        }
    };
}
