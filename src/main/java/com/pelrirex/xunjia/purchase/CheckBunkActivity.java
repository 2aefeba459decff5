/*
 * Shows the cabin (bunk) choices for one flight taken from the AirTicketInfo held by
 * MyApplication: a header describing the flight and one row per entry in fly_list. fromQuery
 * selects the mode. In single mode, tapping a row starts TicketOrderActivity directly. In
 * round-trip mode it saves ticketInfo into the purchase manager's current leg and stores the
 * intent there. It then opens the order through the manager for the go leg, or starts
 * RoundTripSubTicketActivity otherwise. initData and the row binding read airMsg and ticketInfo,
 * which readIntentExtras sets.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.purchase.AirTicketInfo;
import com.pelrirex.xunjia.mypurchase.RoundTripSubTicketActivity;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.views.CenterPictureTextView;

public class CheckBunkActivity extends OrderBaseActivity{

    private ListView bunkListView;
    private CommonAdapter<AirTicketInfo.Bunk> bunkAdapter;
    private View headView;
    private TextView dayMsgView;
    private TextView fromCityView;
    private TextView toCityView;
    private TextView fromTimeView;
    private TextView toTimeView;
    private CenterPictureTextView fromAirportView;
    private CenterPictureTextView toAirportView;
    private ImageView airlineIconView;
    private TextView airlinesView;
    private AirTicketInfo.AirMsg airMsg;
    /**
     * true selects the single-leg flow; onCreate sets it from the open query screens before
     * anything else reads it.
     */
    private boolean fromQuery = true;
    /**
     * Index into ticketInfo.data.list taken from the "position" extra, forwarded as "mAirMsgPos"
     * when a bunk is tapped.
     */
    private int airMsgPosition = 0;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logDebug("CheckBunkActivity", "onDestroy.");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the STicketQueryActivity check runs second and forces true even when
        // TicketQueryActivity reports a round trip. With neither screen open, the default true
        // remains.
        TicketQueryActivity queryActivity = (TicketQueryActivity)ActivityRegistry.getInstance().getActivity(TicketQueryActivity.class.getSimpleName());
        if(queryActivity != null) {
            fromQuery = queryActivity.oneWay;
        }

        if(ActivityRegistry.getInstance().isActivityOpen(STicketQueryActivity.class.getSimpleName())){
            fromQuery = true;
        }

        setContentView(R.layout.activity_checkbunk);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("CheckBunkActivity", "onCreate.");

        MyApplication myApplication = (MyApplication)this.getApplication();
        // In round-trip mode this screen is registered under a key specific to the current leg, so
        // the go-leg and return-leg instances are kept apart.
        if(!fromQuery) {
            if (myApplication.getPurchaseManager().tripType == OrderDetail.TripType.GOTRIP) {
                //去程航班选座
                ActivityRegistry.getInstance().register("GOTRIP_CheckBunkActivity", this);
            }
            if (myApplication.getPurchaseManager().tripType == OrderDetail.TripType.RETURNTRIP) {
                //返程航班选座
                ActivityRegistry.getInstance().register("RETURNTRIP_CheckBunkActivity", this);
            }
        }
    }

    @Override
    public void bindListeners() {
        bunkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Analytics.onEvent(CheckBunkActivity.this,"XPurchase","选择舱位页“预定”按钮");
                AppUtils.logDebug("CheckBunkActivity", "position=" + i);
                Intent intent = new Intent(CheckBunkActivity.this, TicketOrderActivity.class);

                // Row 0 of the ListView is the header added in initData, so i - 1 is the index
                // into fly_list; for example, tapping the first bunk gives i = 1 and fly_position
                // 0.
                intent.putExtra("fly_position", i - 1);
                intent.putExtra("mAirMsgPos", airMsgPosition);

                if(fromQuery){
                    AppUtils.startActivity(CheckBunkActivity.this, intent);
                }else{
                    registerCloseReceiver();
                    startOrder(intent);
                }

            }
        });
    }

    /**
     * 保存当前行程的机票信息
     */
    private void registerCloseReceiver(){
        // Stores this screen's ticketInfo on goTrip or returnTrip to match the current trip type,
        // and skips a leg object that is null.
        OrderDetail orderDetail = ((MyApplication)getApplication()).getPurchaseManager();

        if(orderDetail.tripType == OrderDetail.TripType.GOTRIP && orderDetail.goTrip != null ){
            orderDetail.goTrip.ticketInfo = this.ticketInfo;
        }

        if(orderDetail.tripType == OrderDetail.TripType.RETURNTRIP && orderDetail.returnTrip != null){
            orderDetail.returnTrip.ticketInfo = this.ticketInfo;
        }
    }



    /**
     * 开启下单页面
     */
    private void startOrder(Intent intent){
        MyApplication myApplication = (MyApplication)this.getApplication();
        // The intent is saved before navigating, so whichever screen opens next can read it from
        // the purchase manager. A trip type other than GOTRIP goes to RoundTripSubTicketActivity.
        saveTripIntent(intent);
        if(myApplication.getPurchaseManager().tripType == OrderDetail.TripType.GOTRIP){
            myApplication.getPurchaseManager().openOrder(this);
        }else {
            AppUtils.startActivity(this,new Intent(this, RoundTripSubTicketActivity.class));
        }
    }

    /**
     * 保存机票信息
     *
     * @param intent 保存Trip Intent
     */
    private void saveTripIntent(Intent intent){
        ((MyApplication)getApplication()).getPurchaseManager().setTripIntent(intent);
    }

    @Override
    public void bindViews() {
        // Inflated without a parent and attached later as a non-selectable list header. The views
        // set to GONE below are parts of the shared header layout this screen does not use.
        headView = getLayoutInflater().inflate(R.layout.item_checkbunk_head_view, null);

        dayMsgView = (TextView)headView.findViewById(R.id.tvDayMsg);
        fromCityView = (TextView)headView.findViewById(R.id.tvFromCity);
        toCityView = (TextView)headView.findViewById(R.id.tvToCity);
        fromTimeView = (TextView)headView.findViewById(R.id.tvFromTime);
        toTimeView = (TextView)headView.findViewById(R.id.tvToTime);
        fromAirportView = (CenterPictureTextView)headView.findViewById(R.id.tvFromAirport);
        toAirportView = (CenterPictureTextView)headView.findViewById(R.id.tvToAirport);
        headView.findViewById(R.id.llTop_2).setVisibility(View.GONE);
        headView.findViewById(R.id.vgrap_2).setVisibility(View.GONE);
        airlineIconView = (ImageView)headView.findViewById(R.id.ivIcon);
        airlinesView = (TextView) headView.findViewById(R.id.tvAirlines);
        headView.findViewById(R.id.vGrap_t).setVisibility(View.GONE);
        headView.findViewById(R.id.ivJt).setVisibility(View.GONE);
        bunkListView = (ListView)findViewById(R.id.lvMessage);
    }

    @Override
    public void initData() {
        titleBar = initTitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onBackClick() {
            }
        });

        MyApplication myApplication = (MyApplication)this.getApplication();
        // The title depends on the mode: a generic title for single mode, and a go-leg or
        // return-leg title in round-trip mode.
        if (!fromQuery) {
            if (myApplication.getPurchaseManager().getTripType() == OrderDetail.TripType.GOTRIP) {
                titleBar.setTitle(getResources().getString(R.string.check_go_trip_bunk_top_title));
            }
            if (myApplication.getPurchaseManager().getTripType() == OrderDetail.TripType.RETURNTRIP) {
                titleBar.setTitle(getResources().getString(R.string.check_return_trip_bunk_top_title));
            }
        }else{
            titleBar.setTitle(getResources().getString(R.string.check_bunk_top_title));
        }

        dayMsgView.setText(formatDateWithWeek(ticketInfo.data.startDate));
        fromCityView.setText(ticketInfo.data.fromCityName);
        toCityView.setText(ticketInfo.data.toCityName);

        fromTimeView.setText(airMsg.startTime);
        toTimeView.setText(airMsg.endTime);
        fromAirportView.setText(airMsg.fromAir);
        toAirportView.setText(airMsg.toAir);
        // The airline logo is only fetched when a logo URL is present; otherwise the header keeps
        // its layout image.
        if(!TextUtils.isEmpty(airMsg.airName_logo)) {
            loadAirlineLogo(airlineIconView, airMsg.airName_logo);
        }

        StringBuffer stringBuffer = new StringBuffer();
        // Airline name, code and flight number are joined with no separator; only the bar divides
        // them from the aircraft type and stop info.
        stringBuffer.append(airMsg.airName).append(airMsg.air).append(airMsg.flyNum)
                .append("|").append(airMsg.flyType).append(airMsg.pause);
        airlinesView.setText(stringBuffer.toString());

        // Added before unregisterCloseReceiver sets the adapter; older ListView versions reject
        // headers added after an adapter.
        bunkListView.addHeaderView(headView, null, false);

        unregisterCloseReceiver();
    }

    private void setSelectText(ViewHolder holder){
        MyApplication myApplication = (MyApplication)this.getApplication();
        TextView twSelect = (TextView) holder.getView(R.id.tvSelect);
        // Round-trip labels say which leg is being chosen and use text size 12; single mode shows
        // the booking label instead.
        if(!fromQuery) {
            if (myApplication.getPurchaseManager().tripType == OrderDetail.TripType.GOTRIP) {
                holder.setText(R.id.tvSelect, getString(R.string.airticket_select_go_trip));
                twSelect.setTextSize(12);
            } else if (myApplication.getPurchaseManager().tripType == OrderDetail.TripType.RETURNTRIP) {
                holder.setText(R.id.tvSelect, getString(R.string.airticket_select_return_trip));
                twSelect.setTextSize(12);
            }
        }else{
            holder.setText(R.id.tvSelect, getString(R.string.airticket_yuding));
        }
    }

    /**
     * 初始化舱位列表适配器
     */
    private void unregisterCloseReceiver(){
        // Builds the bunk list adapter. One StringBuffer is shared by every row and emptied before
        // each text piece is built.
        final StringBuffer stringBuffer = new StringBuffer();
        bunkAdapter = new CommonAdapter<AirTicketInfo.Bunk>(this, R.layout.item_bunk, airMsg.fly_list) {
            @Override
            protected void convert(ViewHolder holder, AirTicketInfo.Bunk bunk, int position) {
                setSelectText(holder);
                stringBuffer.delete(0, stringBuffer.length());
                // Bunk name text is the seat name, a newline, then the cabin code in brackets,
                // such as "name\n[Y]".
                stringBuffer.append(bunk.seatName);
                stringBuffer.append("\n");
                stringBuffer.append("[");
                stringBuffer.append(bunk.bunk);//显示code，bunk
                stringBuffer.append("]");
                holder.setText(R.id.tvBunkName, stringBuffer.toString());

                stringBuffer.delete(0, stringBuffer.length());
                stringBuffer.append("￥");
                stringBuffer.append(bunk.price);
                holder.setText(R.id.tvJsPrice, stringBuffer.toString());

                stringBuffer.delete(0, stringBuffer.length());
                // Html.fromHtml renders the label in grey and the fare amount in a darker grey.
                stringBuffer.append("<font color=\"#999999\" ");
                stringBuffer.append(">");
                stringBuffer.append(getString(R.string.pm_price));
                stringBuffer.append("</font>");
                stringBuffer.append("<font color=\"#4d4d4d\" ");
                stringBuffer.append(">");
                stringBuffer.append("￥");
                stringBuffer.append(bunk.fare);
                stringBuffer.append("</font>");
                AppUtils.logDebug("CheckBunkActivity", stringBuffer.toString());
                holder.setText(R.id.tvPmPrice, Html.fromHtml(stringBuffer.toString()));

                stringBuffer.delete(0, stringBuffer.length());
                stringBuffer.append(getString(R.string.f_price));
                stringBuffer.append("￥");
                stringBuffer.append(bunk.seat_return);
                holder.setText(R.id.tvFanPrice, stringBuffer.toString());

                stringBuffer.delete(0, stringBuffer.length());
                // The rebate percentage comes from airMsg.policy_return, so every row of the
                // flight shows the same value.
                stringBuffer.append("<font color=\"#999999\" ");
                stringBuffer.append(">");
                stringBuffer.append(getString(R.string.rebate_item));
                stringBuffer.append("</font>");
                stringBuffer.append("<font color=\"#0dc17b\" ");
                stringBuffer.append(">");
                stringBuffer.append(airMsg.policy_return);
                stringBuffer.append("%");
                stringBuffer.append("</font>");

                AppUtils.logDebug("CheckBunkActivity", stringBuffer.toString());
                holder.setText(R.id.tvfd, Html.fromHtml(stringBuffer.toString()));
                setBunkFooter(holder, bunk, position);
            }

            private void setBunkFooter(ViewHolder holder, AirTicketInfo.Bunk bunk, int position){
                // 判断是否是最后一个，设置footer
                View vGrapB = holder.getView(R.id.vGrapB);//每个舱位item底部不间隔条

                // The bottom gap is shown only for the last row; for example, with 3 bunks,
                // position 2 gives 3 == size. Other rows set it to GONE, which also resets
                // recycled rows.
                if(position + 1 == airMsg.fly_list.size()){
                    vGrapB.setVisibility(View.VISIBLE);
                }else{
                    vGrapB.setVisibility(View.GONE);
                }
            }
        };

        bunkListView.setAdapter(bunkAdapter);
    }


    /**
     * 加载航空公司logo图像
     *
     * @param aQuery
     * @param url
     */
    public void loadAirlineLogo(ImageView aQuery, String url){
        AppUtils.logDebug("CheckBunkActivity", "setListIconWithPre url= " + url);
        // The bitmap is loaded into the header's ivIcon with memory and file caching enabled and
        // the supplier drawable as fallback. The callback puts whatever bitmap arrives into the
        // view.
        AQuery aQueryTemp =  new AQuery(this);

        Bitmap placeHolder = aQueryTemp.getCachedImage(R.drawable.smaill_supplier_logo);
        BitmapAjaxCallback callback = new BitmapAjaxCallback(){
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                iv.setImageBitmap(bm);
            }
        };

        callback.a(placeHolder);
        callback.e(-2);
        aQueryTemp.id(headView.findViewById(R.id.ivIcon))
                .image(url, true, true, 0, R.drawable.smaill_supplier_logo,
                        callback);
    }

    @Override
    public void readIntentExtras() {
        // ticketInfo is the instance MyApplication holds. The "position" extra defaults to 0 and
        // must index data.list, or get throws.
        ticketInfo = getAirTicketInfo();
        Intent intent = getIntent();
        airMsgPosition = intent.getIntExtra("position", 0);

        airMsg = ticketInfo.data.list.get(airMsgPosition);
    }

    private AirTicketInfo getAirTicketInfo(){
        return ((MyApplication)getApplication()).getAirTicketInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logDebug("CheckBunkActivity", "onResume.");
        // Analytics page tracking is paired: onResume starts it and onPause ends it under the same
        // page name.
        Analytics.onResume(this, "CheckBunkActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logDebug("CheckBunkActivity", "onPause.");
        Analytics.onPause(this, "CheckBunkActivity");
    }
}
