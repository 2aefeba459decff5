/*
 * Shows the user's recent flight searches, newest first, from the list of string maps that
 * AppUtils.loadRecentQueries returns. Each map carries the keys type, from_code, from_name,
 * to_code, to_name, start_time and return_time. initData either shows the empty-state layout or
 * reverses the list and binds it through an adapter. The adapter draws one-way and round-trip rows
 * differently and greys out rows whose start date is already past. Tapping a row reads the same
 * map again, sets the shared trip state in the FlightSearchState singleton and the application's
 * purchase cart, and opens TQResultActivity with the route and dates.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TicketRecentlyQueryActivity extends BaseActivity {

    private ListView ticketListView;
    private LinearLayout emptyLayout;
    private List<Map<String, String>> recentQueries;
    private BaseListAdapter<Map<String, String>> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView runs before super.onCreate, so the layout is already in place for
        // whatever BaseActivity.onCreate does next.
        setContentView(R.layout.activity_ticket_recently_query);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        ticketListView = (ListView) findViewById(R.id.lvTicketRecentlyQuery);
        emptyLayout = (LinearLayout) findViewById(R.id.llWarnDataNull);

    }

    @Override
    public void initData() {
        loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onLeftClick() {
            }
        });
        loadingHelper.setTitle(R.string.ticket_recently_query_title);
        // May return null or an empty list; both cases lead to the empty view, and no adapter is
        // created then.
        recentQueries = AppUtils.loadRecentQueries(this);
        if (recentQueries == null || recentQueries.size() == 0) {
            showEmptyView();
        } else {
            // Reverses in place, so the last stored entry is shown at the top. The adapter and
            // fillQueryExtras both index this same reversed list, so list positions and map
            // indexes stay in step.
            Collections.reverse(recentQueries);
            buildAdapter();
            ticketListView.setAdapter(adapter);
        }

    }

    @Override
    public void initListeners() {
        bindItemClick();
    }


    private void buildAdapter() {
        adapter = new BaseListAdapter<Map<String, String>>(this, R.layout
                .item_ticket_recently_query, recentQueries) {
            @Override
            protected void convert(ViewHolder holder, Map<String, String> item, int position) {
                // Only an exact match with the one-way button text picks the one-way layout; any
                // other type value, including the round-way text, is drawn as a round trip.
                if (item.get("type").equals(getResources().getString(R.string.btn_text_one_way)))
                    bindOneWay(holder, item, position);
                else
                    bindRoundWay(holder, item, position);

            }

            /**
             * 绑定单程视图
             * @param position item在列表中的位置
             */
            private void bindOneWay(ViewHolder holder, Map<String, String> map, int position) {
                holder.setText(R.id.tvTicketType, map.get("type"));//设置搜索类型
                holder.setText(R.id.tvTicketTime, map.get("start_time"));//设置起飞时间
                holder.setText(R.id.tvTicketCity, map.get("from_name") + "-" + map.get
                        ("to_name"));//设置城市信息
                // 如果item的前往日期过期，将其字体设置成灰色。
                if (!isNotBeforeToday(map.get("start_time"))) {
                    holder.setTextColor(R.id.tvTicketType, getResources().getColor(R.color
                            .group_color_1));
                    holder.setTextColor(R.id.tvTicketTime, getResources().getColor(R.color
                            .group_color_1));
                    holder.setTextColor(R.id.tvTicketCity, getResources().getColor(R.color
                            .group_color_1));
                }
            }

            /**
             * 绑定来回视图
             * @param position item在列表中的位置
             */
            private void bindRoundWay(ViewHolder holder, Map<String, String> map, int position) {
                holder.setText(R.id.tvTicketType, map.get("type"));//设置搜索类型
                // Outbound and return dates are stacked on two lines, and the cities are shown
                // once each way. For example, from A to B shows "A-B" over "B-A".
                holder.setText(R.id.tvTicketTime, map.get("start_time") + "\n" + map.get
                        ("return_time"));//设置起飞和返回时间
                holder.setText(R.id.tvTicketCity, map.get("from_name") + "-" + map.get
                        ("to_name") + "\n" + map.get("to_name") + "-" + map.get("from_name"));//设置城市信息
                // 如果item的前往日期过期，将其字体设置成灰色。
                if (!isNotBeforeToday(map.get("start_time"))) {
                    holder.setTextColor(R.id.tvTicketType, getResources().getColor(R.color
                            .group_color_1));
                    holder.setTextColor(R.id.tvTicketTime, getResources().getColor(R.color
                            .group_color_1));
                    holder.setTextColor(R.id.tvTicketCity, getResources().getColor(R.color
                            .group_color_1));
                }
            }
        };
    }

    /**
     * 绑定ItemClick
     */
    private void bindItemClick() {
        ticketListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TicketRecentlyQueryActivity.this, TQResultActivity
                        .class);
                // i is used directly as an index into recentQueries, which is safe because no
                // header row is added to this ListView.
                intent = fillQueryExtras(intent, i);
                AppUtils.startActivity(TicketRecentlyQueryActivity.this, intent);
            }
        });
    }

    /**
     * 当列表为空时，显示空view
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        ImageView tipImageView = (ImageView) emptyLayout.findViewById(R.id.ivDataNull);
        tipImageView.setImageResource(R.drawable.ic_not_find_data);
        TextView tipText = (TextView) emptyLayout.findViewById(R.id.tvWarnContent);
        tipText.setText(getResources().getString(R.string.ticket_recently_query_null_data_tip));
    }

    /**
     * 执行查询前，将所需要的数据带到下一个activity
     */
    private Intent fillQueryExtras(Intent intent, int i) {
        AirNameInfo mFromCityInfo = new AirNameInfo();
        mFromCityInfo.code = recentQueries.get(i).get("from_code");
        mFromCityInfo.airname = recentQueries.get(i).get("from_name");
        AirNameInfo mToCityInfo = new AirNameInfo();
        mToCityInfo.code = recentQueries.get(i).get("to_code");
        mToCityInfo.airname = recentQueries.get(i).get("to_name");
        // return_time is read for every entry but is only added to the Intent in the round-trip
        // branch below.
        String checkedTime = recentQueries.get(i).get("start_time");
        String checkedReturnTime = recentQueries.get(i).get("return_time");
        intent.putExtra("mFromCityInfo", mFromCityInfo);
        intent.putExtra("mToCityInfo", mToCityInfo);
        intent.putExtra("checkedTime", checkedTime);
        MyApplication myApplication = (MyApplication) getApplication();
        //判断执行单程还是返程查询
        if (recentQueries.get(i).get("type").equals(getResources().getString(R
                .string.btn_text_round_way))) {
            intent.putExtra("checkedReturnTime", checkedReturnTime);
            // Round trips mark the existing purchase cart as the outbound leg and clear the
            // one-way flag. One-way searches set the flag instead and drop the cart, so the result
            // screen sees consistent shared state either way.
            myApplication.getPurchaseCart().setTripType(TripState.TripType.GOTRIP);
            FlightSearchState.getInstance().setOneWay(false);
        } else {
            FlightSearchState.getInstance().setOneWay(true);
            myApplication.setPurchaseCart(null);
        }
        return intent;
    }

    /**
     * 判断输入日期是否不早于今天
     */
    private boolean isNotBeforeToday(String inputTime) {
        Date today = new Date();
        Date inputDate = null;
        Date returnDate = null;
        // Only the date part is parsed, so any time of day in the stored value is ignored.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            inputDate = simpleDateFormat.parse(inputTime);
            // Formatting today and parsing it back truncates the current time to local midnight,
            // so both dates compare at day precision.
            returnDate = simpleDateFormat.parse(simpleDateFormat.format(today));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Equal values count as not before today, so an entry dated today stays in normal colour
        // and only earlier dates are greyed.
        return inputDate.getTime() >= returnDate.getTime();
    }

}
