/*
 * Shows one flight and its chosen cabin, fetches live discount policies for it, collects passenger
 * and contact details and builds a ticket order from them. The flight and cabin are looked up from
 * the application-wide search result using two indices passed in the intent, and that lookup has
 * to happen before any method that reads airMsg or bunk. Worker threads parse the policy reply and
 * build the ID-type list, then hand the results back through the handler, so lists, adapters and
 * views are changed on the main thread. The first passenger is entered in fixed views, while any
 * further passengers live in the passengers list shown by passengerAdapter. Several methods share
 * htmlBuffer as a scratch buffer, and each one clears it before use.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo.AirMsg;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketInfo.Bunk;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy.Policy;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SubAirTicketOrder;
import com.pelrirex.xunjia.util.AlertHelper;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AppSession;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.util.CategoryDialog;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity itself handles clicks for the fixed first-passenger views, the add button and the
 * submit button. Rows for added passengers get their own listeners each time a row is bound.
 */
public class AirTicketMsgActivity extends OrderBaseActivity implements OnClickListener{
	/**
	 * 优惠列表
	 */
	private FullDisplayListView policyList;
	/**
	 * 舱位名称
	 */
	private TextView bunkNameView;
	/**
	 * 剩余座位
	 */
	private TextView seatNumView;
	/**
	 * 票面价格
	 */
	private TextView pmPriceView;
	/**
	 * 机建和燃油
	 */
	private TextView airportView;
    /**
     * 旅客列表
     */
    private FullDisplayListView passengerList;
    /**
     * 添加旅客
     */
    private TextView addPassengerView;
    /**
     * 出发日期
     */
    private TextView dayMsgView;
    /**
     * 出发城市
     */
    private TextView fromCityView;
    /**
     * 到达城市
     */
    private TextView toCityView;
    /**
     * 出发时间
     */
    private TextView fromTimeView;
    /**
     * 到达时间
     */
    private TextView toTimeView;
    /**
     * 出发机场
     */
    private CenterPictureTextView fromAirportView;
    /**
     * 到达机场
     */
    private CenterPictureTextView toAirportView;
    /**
     * 航空公司名称
     */
    private TextView airlinesView;
    /**
     * 航空公司图标
     */
    private ImageView airIconView;
    /**
     * 价格合计
     */
    private TextView totalPriceView;
    /**
     * 订单总计
     */
    private TextView totalView;
    /**
     * 提交订单按钮
     */
    private CenterPictureTextView sendView;
    /**
     * 旅客姓名
     */
    private TextView passengerNameView;
    /**
     * 旅客手机号码
     */
    private TextView passengerTelView;
    /**
     * 旅客证件类型
     */
    private TextView checkIdCardView;
    /**
     * 旅客证件号码
     */
    private TextView cardNumView;
    /**
     * 代理人姓名
     */
    private EditText agentNameEdit;
    /**
     * 代理人手机号码
     */
    private EditText agentTelEdit;
    /**
     * 显示拼接后的HTML文本
     */
    private StringBuffer htmlBuffer;
    /**
     * 当前航班基本信息
     */
    private AirMsg airMsg;
    /**
     * 航班查询结果
     */
    private AirTicketInfo airTicketInfo;
    /**
     * 当前舱位信息
     */
    private Bunk bunk;
    /**
     * 优惠查询结果
     */
    private AirTicketPolicy policyResponse;
    /**
     * 优惠数据适配器
     */
    private BaseListAdapter<Policy> policyAdapter;
    /**
     * 旅客信息适配器
     */
    private BaseListAdapter<PassengerInfo> passengerAdapter;
	/**
	 * 当前选中的优惠数据
	 */
	private Policy selectedPolicy;
	/**
	 * 刷新优惠数据
	 */
	private final int MSG_REFRESH_POLICY = 0x01;
	/**
	 * 显示错误视图
	 */
	private final int MSG_SHOW_ERROR = 0x02;
	/**
	 * 刷新旅客列表
	 */
	private final int MSG_REFRESH_PASSENGER = 0x03;
	/**
	 * 刷新价格
	 */
	private final int MSG_REFRESH_PRICE = 0x04;
	/**
	 * 网络错误提示
	 */
	private LinearLayout networkErrorLayout;
	/**
	 * 正常的数据视图
	 */
	private ScrollView dataScrollView;
	/**
	 * 加载对话框
	 */
	private DataLoader loadingDialog;
	/**
	 * 标题栏，右侧按钮打开购买须知
	 */
	private TitleBar noteDialog;
	/**
	 * Stays null until submitOrder passes validation with airMsg, bunk and selectedPolicy all set.
	 * A new object replaces the old one on each successful submit tap.
	 */
	private SubAirTicketOrder order;
	/**
	 * 处理业务的Handler
	 */
	private Handler handler = new Handler(){
		// Runs on the main thread. Worker threads only post message codes or short tasks here, so the lists,
		// adapters and views are changed only on the main thread.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH_POLICY:
				refreshPolicyList();
				break;
			case MSG_SHOW_ERROR:
				showErrorView();
				break;
			case MSG_REFRESH_PASSENGER:
			    if(passengerAdapter!=null){
	                passengerAdapter.notifyDataSetChanged();
                }
				break;
			case MSG_REFRESH_PRICE:
			    updatePriceText(selectedPolicy);
			    break;
			// Code 16 is not one of the named message constants. It calls submit on the order
			// built by submitOrder, and does nothing while no order has been built.
			case 16:
			    if(order!=null){
	                order.submit();
                }
			    break;
			default:
				break;
			}
		}
		// Refills the same list object the adapter was built on, so notifyDataSetChanged sees the
		// new rows. policyResponse is already set whenever this message arrives. It is sent after
		// parseResponse assigns it, or from selectPolicy, which only runs when policies is
		// non-empty and was therefore filled from that response.
		private void refreshPolicyList() {
		    if(policyAdapter!=null){
                policies.clear();
                policies.addAll(policyResponse.data);
                policyAdapter.notifyDataSetChanged();
            }
		}
	};
	/**
	 * 旅客列表
	 */
	private List<PassengerInfo> passengers = new ArrayList<PassengerInfo>();
	/**
	 * 优惠列表
	 */
	private List<Policy> policies = new ArrayList<Policy>();
	/**
	 * 证件类型id
	 */
	private int[] cardIds;
	/**
	 * 证件类型名称
	 */
	private String[] cardNames;
	/**
	 * 请求旅客姓名
	 */
	private final int REQ_PASSENGER_NAME = 0x10;
	/**
	 * 请求旅客电话
	 */
	private final int REQ_PASSENGER_TEL = 0x11;
	/**
	 * 请求第一个旅客证件号码
	 */
	private final int REQ_AGENT_CARD_NUM = 0x12;
	/**
	 * 请求代旅客姓名
	 */
	private final int REQ_PASSENGER_NAME_EDIT = 0x13;
	/**
	 * 请求代旅客电话
	 */
	private final int REQ_PASSENGER_TEL_EDIT = 0x14;
	/**
	 * 请求代旅客证件号码
	 */
	private final int REQ_PASSENGER_CARD_EDIT = 0x15;
	/**
	 * 第一个旅客的证件类型
	 */
	private int identityType = 1;
	/**
	 * 证件类型
	 */
	private List<Categorie> categories = new ArrayList<Categorie>(6);
	/**
	 * 当前操作的旅客在列表中的序号
	 */
	private int currentPassengerIndex;
	/**
	 * 当前选中的航班位置
	 */
	private int airMsgPos;
	/**
	 * 选中的舱位
	 */
	private int flyPosition;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.log("AirTicketMsgActivity","onDestroy.");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.log("AirTicketMsgActivity","onCreate.");
		setContentView(R.layout.activity_airticket_msg);
		// The order matters. initNoteAndData needs the views from bindViews and airMsg/bunk from
		// loadArguments, and it creates htmlBuffer. requestPolicies then reuses htmlBuffer, and
		// its empty-list branch relies on the adapter from initAdapters.
		loadArguments();
		bindViews();
		initNoteAndData();
		initAdapters();
		requestPolicies();
		bindListeners();
	}
	/**
	 * 绑定事件监听
	 */
	private void bindListeners() {
	    policyList.setOnItemClickListener(new OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                final Policy info = (Policy) parent.getAdapter().getItem(position);
                selectPolicy(info);
            }
	    });
	    checkIdCardView.setOnClickListener(this);
	    addPassengerView.setOnClickListener(this);
	    passengerNameView.setOnClickListener(this);
	    passengerTelView.setOnClickListener(this);
	    cardNumView.setOnClickListener(this);
	    sendView.setOnClickListener(this);
    }
	/**
	 * Matches by policy_id, so the selection is the list's own instance and its checkStatue flag
	 * drives the row icon. For example, tapping B in A, B, C checks B and unchecks A and C. The
	 * price message sent inside the loop is handled only after the loop ends, so it reads the
	 * final selectedPolicy. If ids repeat, every match is checked and the last one becomes
	 * selectedPolicy. An empty list does nothing.
	 */
	private void selectPolicy(Policy info){
	    if(!policies.isEmpty()){
            for(Policy p : policies){
                if(p.policy_id.equals(info.policy_id)){
                    selectedPolicy = p;
                    handler.sendEmptyMessage(MSG_REFRESH_PRICE);
                    p.checkStatue = true;
                }else{
                    p.checkStatue = false;
                }
            }
            handler.sendEmptyMessage(MSG_REFRESH_POLICY);
        }
	}
	   
	/**
	 * Hides the bottom order bar (rlSubOrder) together with the scroll view, so only the
	 * network-error layout is left on screen.
	 */
	private void showErrorView() {
	    networkErrorLayout.setVisibility(View.VISIBLE);
	    dataScrollView.setVisibility(View.GONE);
	    findViewById(R.id.rlSubOrder).setVisibility(View.GONE);
    }
	private void showDataView(){
	    networkErrorLayout.setVisibility(View.GONE);
        dataScrollView.setVisibility(View.VISIBLE);
        findViewById(R.id.rlSubOrder).setVisibility(View.VISIBLE);
    }
	/**
	 * 获取优惠信息
	 */
	private void requestPolicies() {
		// Empties any earlier result before the new request, so old policies are not shown while
		// it runs. On the first call from onCreate the list is already empty.
		if(policyAdapter!=null){
        	policies.clear();
        	policyAdapter.notifyDataSetChanged();
        }
	    // A new loader is made for every request. Cancelling it dismisses it and also closes this
	    // page.
	    loadingDialog = new DataLoader(this,"");
	    loadingDialog.setAlertLayout((LinearLayout)findViewById(R.id.llAlert));
	    loadingDialog.setLoaderListener(new DataLoader.LoaderListener() {
	        @Override
	        public void onCancel() {
	            loadingDialog.dismiss();
	            AppUtil.closePage(AirTicketMsgActivity.this);
	        }
	    });
	    // The capacity of 7 matches the seven keys put below.
	    Map<String, String> filed = new HashMap<String, String>(7);
	    AirNameInfo startCity = ((MyApplication)getApplication()).getFromCity();
	    // With no departure city stored in the application object, no request is posted and the
	    // loader is never used.
	    if(startCity!=null){
	        AirNameInfo endCity = ((MyApplication)getApplication()).getToCity();
	        filed.put("from_code", startCity.code);
	        filed.put("to_code", endCity.code);
	        filed.put("aircode", airMsg.air);
	        filed.put("airno", airMsg.flyNum);
	        filed.put("bunk", bunk.bunk);
	        // airtime is the search's start date, one space, then the flight's start time, built
	        // in the shared buffer.
	        htmlBuffer.delete(0, htmlBuffer.length());
	        htmlBuffer.append(airTicketInfo.data.startDate);
	        htmlBuffer.append(" ");
	        htmlBuffer.append(airMsg.startTime);
	        filed.put("airtime", htmlBuffer.toString());
	        filed.put("fare", bunk.fare+"");
	        loadingDialog.postRequest(ApiUrls.baseUrl + ApiUrls.REALTIME_POLICY_QUERY + "?d=android&ver=3.6&sign=", filed, new ApiRequest.ApiCallback() {
                @Override
                public void serviceError() {
                    AppUtil.log("AirTicketMsgActivity", "serviceError");
                    loadingDialog.dismiss();
                    showErrorView();
                }
                @Override
                public void noNetWorkError() {
                    AppUtil.log("AirTicketMsgActivity", "noNetWorkError");
                    loadingDialog.dismiss();
                    showErrorView();
                }
                @Override
                public void resolveDataError(Exception e) {
                    AppUtil.log("AirTicketMsgActivity", "resolveDataError");
                    loadingDialog.dismiss();
                    showErrorView();
                }
                @Override
                public void responseError(String msg) {
                    AppUtil.log("AirTicketMsgActivity", "responseError");
                    loadingDialog.dismiss();
                    showErrorView();
                }
                @Override
                public void responseSuccessed(String json) {
                    AppUtil.log("AirTicketMsgActivity", "responseSuccessed->"+json);
                    showDataView();
                    parseResponse(json);
                    loadingDialog.dismiss();
                }
                private void parseResponse(final String json) {
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                // Parsing runs off the main thread. The first policy is
                                // preselected and marked checked, so the list shows a tick and the
                                // totals are computed without a tap. Empty data leaves
                                // selectedPolicy unset and the totals untouched. Any exception,
                                // including null data, turns into MSG_SHOW_ERROR.
                                AirTicketMsgActivity.this.policyResponse = AppUtil.fromJson(json, AirTicketPolicy.class);
                                Iterator<Policy> iterator = policyResponse.data.iterator();
                                if(iterator.hasNext()){
                                    selectedPolicy = iterator.next();
                                    selectedPolicy.checkStatue = true;
                                    handler.sendEmptyMessage(MSG_REFRESH_PRICE);
                                }
                                handler.sendEmptyMessage(MSG_REFRESH_POLICY);
                            } catch (Exception e) {
                                handler.sendEmptyMessage(MSG_SHOW_ERROR);
                            }
                        }
                    }).start();
                }
            });
	    }
    }
	/**
	 * 初始化各个数据适配器
	 */
	private void initAdapters() {
		policyAdapter = new BaseListAdapter<Policy>(this, R.layout.item_policy_msg, policies) {
            @Override
            protected void bindItem(ViewHolder holder, Policy data, int index) {
            	//设置相应数据
            	try {
            		TextView tvChecked = (TextView) holder.getView(R.id.tvIcon);
            		// The tick icon follows checkStatue, which selectPolicy and parseResponse keep
            		// true for the selected policy only.
            		if(data.checkStatue){
            			tvChecked.setBackgroundResource(R.drawable.quan_hit);
            		}else{
            			tvChecked.setBackgroundResource(R.drawable.quan_normal);
            		}
            		// Shows the rebate percent, the rebate amount and the price, the last two with
            		// a ￥ prefix.
            		holder.setText(R.id.tvPolicyRebate, data.policy_rebate + "%");
            		holder.setText(R.id.tvPRebate, "￥" + data.p_rebate);
            		holder.setText(R.id.tvPrice, "￥" + data.price);
            		// The note and its gap view appear only on the checked row when its note is
            		// non-empty. Every other row hides both, so only one note shows at a time.
            		if(!TextUtils.isEmpty(data.policy_note)&&data.checkStatue){
            			holder.setText(R.id.tvPolicyNote, data.policy_note);
            			holder.getView(R.id.tvPolicyNote).setVisibility(View.VISIBLE);
            			holder.getView(R.id.v_grap).setVisibility(View.VISIBLE);
            			setNoteHeight((TextView) holder.getView(R.id.tvPolicyNote));
            		}else{
            			holder.getView(R.id.tvPolicyNote).setVisibility(View.GONE);
            			holder.getView(R.id.v_grap).setVisibility(View.GONE);
            		}
            	} catch (Exception e) {
            		//出现异常，不用处理
            	}
            }
            /**
             * 设置优惠备注内容的高度
             * @param noteView
             */
            private void setNoteHeight(final TextView noteView) {
            	// 需要一个预览的监听. 准备设置
            	noteView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            		// 用一个标志位, 防止重复设置高度
            		boolean once = false;
            		// Fixed pixel height per text line. For example, a note that wraps to 3 lines
            		// gets 3 × 50 = 150 px.
            		final int noteLineHeight = 50;
            		@Override
            		public boolean onPreDraw() {
            			// Runs just before the first draw, when getLineCount reflects the laid-out
            			// text. The listener removes itself on that first call, and returning true
            			// lets the frame draw.
            			if (!once) {
            				//把高度设置为每行50像素
            				int height = noteView.getLineCount()*(noteLineHeight);
            				AppUtil.log("AirTicketMsgActivity", "the height of note is "+height);
            				noteView.setHeight(height);
            				once = true;
            			}
            			noteView.getViewTreeObserver().removeOnPreDrawListener(this);
            			return true;
            		}
            	});
            }
        };
        policyList.setAdapter(policyAdapter);
        // Holds only the added passengers. The first passenger is in the fixed views above the
        // list, so list position 0 is passenger 2.
        passengerAdapter = new BaseListAdapter<PassengerInfo>(this, R.layout.item_passenger, passengers) {
            @Override
            protected void bindItem(ViewHolder holder, PassengerInfo data, int position) {
                fillPassengerText(holder, data, position);
                bindCloseButton(holder, data, position);
                bindPassengerClicks(holder, data, position);
            }
            // Each handler stores the row's position in currentPassengerIndex before opening an
            // input page or picker. onActivityResult and the picker callback use that index to
            // find which passenger to update.
            private void bindPassengerClicks(ViewHolder holder, final PassengerInfo data, final int position) {
                final TextView nameView = (TextView) holder.getView(R.id.tvPassengerName);
                nameView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        currentPassengerIndex = position;
                        openInputPage(getString(R.string.please_write_passenger_name), nameView.getText().toString().trim(), 1, REQ_PASSENGER_NAME_EDIT);
                    }
                });
                final TextView telView = (TextView) holder.getView(R.id.tvPassengerTel);
                telView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        currentPassengerIndex = position;
                        openInputPage(getString(R.string.please_write_passenger_tel), telView.getText().toString().trim(), 4, REQ_PASSENGER_TEL_EDIT);
                    }
                });
                TextView idCardTypeView = (TextView) holder.getView(R.id.tvCheckIdCard);
                idCardTypeView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        currentPassengerIndex = position;
                        // Any value other than -1 makes the picker write to
                        // passengers.get(currentPassengerIndex) instead of the first passenger's
                        // fields.
                        showCardTypePicker(currentPassengerIndex);
                    }
                });
                final TextView cardNum = (TextView) holder.getView(R.id.tvCardNum);
                cardNum.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        currentPassengerIndex = position;
                        openInputPage(getString(R.string.please_write_passenger_num), cardNum.getText().toString().trim(), 16, REQ_PASSENGER_CARD_EDIT);
                    }
                });
            }
            private void fillPassengerText(ViewHolder holder, 
                    PassengerInfo passengerInfo, int position) {
                // The title number is position + 2 because the fixed first passenger is number 1.
                // For example, row 0 shows 2.
                holder.setText(R.id.tvItemPassengerTitle, String.format(getString(R.string.format_first_passenger), position+2));
                holder.setText(R.id.tvPassengerName, passengerInfo.name);
                holder.setText(R.id.tvPassengerTel, passengerInfo.mobile);
                holder.setText(R.id.tvCheckIdCard, passengerInfo.identityTypeName);
                holder.setText(R.id.tvCardNum, passengerInfo.identityNo);
            }
            // Removes the passenger by the position captured at bind time. After the data-set
            // change notification, rows are rebound with fresh positions.
            private void bindCloseButton(ViewHolder holder, PassengerInfo passengerInfo, final int position){
                ImageView close = (ImageView) holder.getView(R.id.ivPassengerClose);
                close.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        removePassenger(position);
                    }
                });
            }
        };
        passengerList.setAdapter(passengerAdapter);
    }
	/**
	 * 初始化各个组件
	 */
	private void bindViews() {
	    findViewById(R.id.llTop_2).setVisibility(View.GONE);
	    findViewById(R.id.vgrap_2).setVisibility(View.GONE);
		dayMsgView = (TextView) findViewById(R.id.tvDayMsg);
		fromCityView = (TextView) findViewById(R.id.tvFromCity);
		toCityView = (TextView) findViewById(R.id.tvToCity);
		fromTimeView = (TextView) findViewById(R.id.tvFromTime);
		toTimeView = (TextView) findViewById(R.id.tvToTime);
		fromAirportView = (CenterPictureTextView) findViewById(R.id.tvFromAirport);
		toAirportView = (CenterPictureTextView) findViewById(R.id.tvToAirport);
		airIconView = (ImageView) findViewById(R.id.ivIcon);
		airlinesView = (TextView) findViewById(R.id.tvAirlines);
		findViewById(R.id.vGrap_t).setVisibility(View.GONE);
		findViewById(R.id.ivJt).setVisibility(View.GONE);
		policyList = (FullDisplayListView) findViewById(R.id.lvPolicy);
		bunkNameView = (TextView) findViewById(R.id.tvBunkName);
		seatNumView = (TextView) findViewById(R.id.tvZWNum);
		pmPriceView = (TextView) findViewById(R.id.tvPmPrice);
		airportView = (TextView) findViewById(R.id.tvAirport);
		// The error layout and the data scroll view are toggled as a pair by showErrorView and
		// showDataView.
		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		dataScrollView = (ScrollView) findViewById(R.id.svData);
		initPassengerViews();
		initAgentViews();
		initBottomViews();
    }
	private void initBottomViews() {
	    totalPriceView = (TextView) findViewById(R.id.tvTotalPrice);
	    totalView = (TextView) findViewById(R.id.tvTotal);
	    sendView = (CenterPictureTextView) findViewById(R.id.cptxSend);
    }
	private void initAgentViews() {
	    agentNameEdit = (EditText) findViewById(R.id.etAgentName);
	    agentTelEdit = (EditText) findViewById(R.id.etAgentTel);
    }
	private void initPassengerViews() {
		passengerNameView = (TextView) findViewById(R.id.tvPassengerName);
		passengerTelView = (TextView) findViewById(R.id.tvPassengerTel);
		cardNumView = (TextView) findViewById(R.id.tvCardNum);
		passengerList = (FullDisplayListView) findViewById(R.id.lvPassenger);
		addPassengerView = (TextView) findViewById(R.id.tvAddPassgener);
		// The first passenger's form reuses the row layout ids but cannot be removed, so its close
		// icon is hidden.
		findViewById(R.id.ivPassengerClose).setVisibility(View.GONE);
		checkIdCardView = (TextView) findViewById(R.id.tvCheckIdCard);
    }
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A result without data is ignored, and so is an empty "info" value, so the field keeps
	    // its earlier text. The first three codes write straight into the first passenger's fixed
	    // views. The _EDIT codes update the passenger at currentPassengerIndex and refresh the
	    // list.
	    if(data!=null){
	        switch (requestCode) {
            case REQ_PASSENGER_NAME:
                String name = data.getStringExtra("info");
                if(!TextUtils.isEmpty(name)){
                    passengerNameView.setText(name);
                }
                break;
            case REQ_PASSENGER_TEL:
                String tel = data.getStringExtra("info");
                if(!TextUtils.isEmpty(tel)){
                    passengerTelView.setText(tel);
                }
                break;
            case REQ_AGENT_CARD_NUM:
                String number = data.getStringExtra("info");
                if(!TextUtils.isEmpty(number)){
                    cardNumView.setText(number);
                }
                break;
            case REQ_PASSENGER_NAME_EDIT:
                String cardName = data.getStringExtra("info");
                if(!TextUtils.isEmpty(cardName)){
                    // currentPassengerIndex was set by the row click that opened the input page.
                    passengers.get(currentPassengerIndex).name = cardName;
                    handler.sendEmptyMessage(MSG_REFRESH_PASSENGER);
                }
                break;
            case REQ_PASSENGER_TEL_EDIT:
                String pTel = data.getStringExtra("info");
                if(!TextUtils.isEmpty(pTel)){
                    passengers.get(currentPassengerIndex).mobile = pTel;
                    handler.sendEmptyMessage(MSG_REFRESH_PASSENGER);
                }
                break;
            case REQ_PASSENGER_CARD_EDIT:
                String pNumber = data.getStringExtra("info");
                if(!TextUtils.isEmpty(pNumber)){
                    passengers.get(currentPassengerIndex).identityNo = pNumber;
                    handler.sendEmptyMessage(MSG_REFRESH_PASSENGER);
                }
                break;
            default:
                break;
            }
	    }
    }
	/**
	 * 初始化购买须知对话框、显示的数据
     */
	private void initNoteAndData() {
		// Must be created before fillFlightInfo, fillBunkInfo and later requestPolicies, because
		// all of them write into this shared buffer.
		htmlBuffer = new StringBuffer();
		// The title bar's right button opens the notes page, passing the note type, content and
		// titles as string-keyed extras.
		noteDialog = new TitleBar(this, new TitleBar.TitleBarListener() {
            @Override
            public void onRightClick() {
               Intent note = new Intent(AirTicketMsgActivity.this,ShelvesNoteActivity.class);
               note.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SPECIALREMIND);
               note.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", getString(R.string.airticket_order_content));
               note.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", getString(R.string.airticket_order_title));
               note.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE", getString(R.string.tip_title));
               AppUtil.startActivity(AirTicketMsgActivity.this, note);
            }
        });
		noteDialog.setTitle(getResources().getString(R.string.jp_msg_title));
		noteDialog.setRightImage(R.drawable.send_rules);
		fillFlightInfo();
		fillBunkInfo();
		loadCategories();
		// The initial count equals passengers.size() + INITIAL_PASSENGER_COUNT with no added
		// passengers, matching the value that addPassenger and removePassenger pass later.
		setPassengerCountText(INITIAL_PASSENGER_COUNT);
		fillUserInfo();
    }
	/*
	 * 更新价格显示
	 */
	private void updatePriceText(final Policy policy) {
		// A null policy leaves both price views as they were. That is the case before any policy
		// reply, or when the reply has no policies.
		if(policy!=null){
			htmlBuffer.delete(0, htmlBuffer.length());
	        // The first view shows the formula as coloured HTML: [unit(fare) + taxes(build+fuel) −
	        // rebate(p_rebate)] × count(n). White labels come from string resources, and the
	        // orange values come from the bunk, flight and policy.
	        htmlBuffer.append("<font color=\"#FFFFFF\" >[");
	        htmlBuffer.append(getString(R.string.danjia));
	        htmlBuffer.append("(</font>");
	        htmlBuffer.append("<font color=\"#FFa849\" >");
	        htmlBuffer.append(bunk.fare);
	        htmlBuffer.append("</font>");
	        htmlBuffer.append("<font color=\"#FFFFFF\" >) + ");
	        htmlBuffer.append(getString(R.string.ranyou));
	        htmlBuffer.append("(</font>");
	        htmlBuffer.append("<font color=\"#FFa849\" >");
	        double raninTotal = airMsg.p_airport_build+airMsg.p_fuel;
	        htmlBuffer.append(raninTotal);
	        htmlBuffer.append("</font>");
	        htmlBuffer.append("<font color=\"#FFFFFF\" >) - ");
	        htmlBuffer.append(getString(R.string.itme_policy_3));
	        htmlBuffer.append("(</font>");
	        htmlBuffer.append("<font color=\"#FFa849\" >");
	        htmlBuffer.append(policy.p_rebate);
	        htmlBuffer.append("</font>");
	        htmlBuffer.append("<font color=\"#FFFFFF\" >)]x");
	        htmlBuffer.append(getString(R.string.order_book_num));
	        htmlBuffer.append("(");
	        // The +1 counts the first passenger, who is not in the passengers list.
	        htmlBuffer.append(passengers.size()+1);
	        htmlBuffer.append(")");
	        htmlBuffer.append("</font>");
	        totalPriceView.setText(Html.fromHtml(htmlBuffer.toString().trim()));
	        
	        htmlBuffer.delete(0, htmlBuffer.length());
	        htmlBuffer.append("<font color=\"#FFFFFF\" >");
	        htmlBuffer.append(getString(R.string.ticket_total_price));
	        htmlBuffer.append("</font>");
	        htmlBuffer.append("<font color=\"#FFa849\" > ￥");
	        // For example, fare 1000, build 50, fuel 20, rebate 30 and two added passengers give
	        // (1000 + 50 + 20 − 30) × 3 = 3120.
	        double total = (bunk.fare+airMsg.p_airport_build+airMsg.p_fuel-policy.p_rebate)*(passengers.size()+1);
	        htmlBuffer.append(total);
	        htmlBuffer.append("</font>");
	        totalView.setText(Html.fromHtml(htmlBuffer.toString().trim()));
		}
    }
	/**
	 * 自动填写用户信息
	 */
	private void fillUserInfo() {
	    // Prefills the contact name and phone from the session user. An empty or missing value is
	    // only logged and leaves the field empty for manual entry.
	    if(AppSession.userInfo!=null){
            if(!TextUtils.isEmpty(AppSession.userInfo.contact_name)){
                agentNameEdit.setText(AppSession.userInfo.contact_name);
            }else{
                AppUtil.log("AirTicketMsgActivity", "the name of yewu is empty.");
            }
            if(!TextUtils.isEmpty(AppSession.userInfo.cellphone)){
                agentTelEdit.setText(AppSession.userInfo.cellphone);
            }else{
                AppUtil.log("AirTicketMsgActivity", "the tel of yewu is empty.");
            }
        }else{
            AppUtil.log("AirTicketMsgActivity", "userinfo is null.");
        }
    }
    /**
     * 初始化旅客数量，并显示到界面上
     */
    private void setPassengerCountText(int passengerCount) {
        // The count passed in is passengers.size() + 2. That is the number the next added row's
        // title would show, for example 3 after one passenger has been added.
        addPassengerView.setText(String.format(getString(R.string.add_passenger_msg), passengerCount));
    }
    private void loadCategories() {
        // Both arrays are read on the main thread before the worker starts, so cardIds and
        // cardNames are ready for addPassenger as soon as onCreate returns. The loop expects
        // cardNames to be at least as long as cardIds.
        cardIds = getResources().getIntArray(R.array.card_ids);
        cardNames = getResources().getStringArray(R.array.card_names);
        new Thread(new Runnable(){
			@Override
			public void run() {
				final List<Categorie> loaded = new ArrayList<Categorie>(cardIds.length);
				for(int i=0;i<cardIds.length;i++){
		        	final Categorie categorie = new Categorie();
		        	categorie.categories_id = cardIds[i];
		        	categorie.categories_name = cardNames[i];
		        	loaded.add(categorie);
		        }
				// The finished list is swapped in on the main thread. Until then categories is
				// empty, so a picker opened earlier than this would have nothing to list.
				handler.post(new Runnable(){
					@Override
					public void run() {
						AirTicketMsgActivity.this.categories.clear();
						AirTicketMsgActivity.this.categories.addAll(loaded);
					}
				});
			}
        }).start();
    }
	
	/**
	 * 显示航班基本信息
	 */
	private void fillFlightInfo() {
		dayMsgView.setText(formatDateWithWeek(airTicketInfo.data.startDate));
		fromCityView.setText(airTicketInfo.data.fromCityName);
		toCityView.setText(airTicketInfo.data.toCityName);
		fromTimeView.setText(airMsg.startTime);
		toTimeView.setText(airMsg.endTime);
		fromAirportView.setText(airMsg.fromAir);
		toAirportView.setText(airMsg.toAir);
		// The logo is requested only for a non-empty URL; otherwise the layout's default image
		// stays.
		if(!TextUtils.isEmpty(airMsg.airName_logo)){
			loadAirIcon(airIconView, airMsg.airName_logo);
		}
		// The pieces are joined with no separators except one "|" between the flight number and
		// the aircraft type.
		htmlBuffer.delete(0, htmlBuffer.length());
		htmlBuffer.append(airMsg.airName);
		htmlBuffer.append(airMsg.air);
		htmlBuffer.append(airMsg.flyNum);
		htmlBuffer.append("|");
		htmlBuffer.append(airMsg.flyType);
		htmlBuffer.append(airMsg.pause);
		airlinesView.setText(htmlBuffer.toString());
    }
	/**
	 * 填充机票舱位信息
	 */
	private void fillBunkInfo() {
		// The seat name and the cabin code in brackets go on two lines.
		htmlBuffer.delete(0, htmlBuffer.length());
		htmlBuffer.append(bunk.seatName);
		htmlBuffer.append("\n");
		htmlBuffer.append("[");
		htmlBuffer.append(bunk.bunk);
		htmlBuffer.append("]");
		bunkNameView.setText(htmlBuffer.toString());
		String rs = bunk.seatCount;
		// seatCount must parse as an integer. If parsing fails, for example on null or non-numeric
		// text, a fixed resource string is shown instead.
		try {
			seatNumView.setText(getString(R.string.zuowei_t)+Integer.valueOf(rs));
		} catch (Exception e) {
			seatNumView.setText(getString(R.string.zuowei_num_9));
		}
		htmlBuffer.delete(0, htmlBuffer.length());
		htmlBuffer.append("<font color=\"#999999\" ");
		htmlBuffer.append(">");
		htmlBuffer.append(getString(R.string.pm_price));
		htmlBuffer.append("</font>");
		htmlBuffer.append("<font color=\"#4d4d4d\" ");
		htmlBuffer.append(">");
		htmlBuffer.append("￥");
		htmlBuffer.append(bunk.fare);
		htmlBuffer.append("</font>");
		AppUtil.log("AirTicketMsgActivity", htmlBuffer.toString());
		pmPriceView.setText(Html.fromHtml(htmlBuffer.toString()));
		// Shows airport tax plus fuel and their sum. For example, 50 and 20 show as 50 and 20
		// followed by =70.0, since total is a double.
		double total = airMsg.p_airport_build+airMsg.p_fuel;
		htmlBuffer.delete(0, htmlBuffer.length());
		htmlBuffer.append("<font color=\"#999999\" ");
		htmlBuffer.append(">");
		htmlBuffer.append(getString(R.string.airport_build_fuel));
		htmlBuffer.append("</font>");
		htmlBuffer.append("<font color=\"#4d4d4d\" ");
		htmlBuffer.append(">");
		htmlBuffer.append(airMsg.p_airport_build);
		htmlBuffer.append("+");
		htmlBuffer.append(airMsg.p_fuel);
		htmlBuffer.append("=");
		htmlBuffer.append(total);
		htmlBuffer.append("</font>");
		airportView.setText(Html.fromHtml(htmlBuffer.toString()));
	}
	/**
	 * 加载航空公司logo
	 */
	public void loadAirIcon(ImageView iv, String icon) {
		// Uses the AQuery library. The cached placeholder bitmap is preset while the download
		// runs. The image call targets the view with id ivIcon, uses memory and file caching with
		// no target width, and falls back to the same drawable.
		AppUtil.log("AirTicketMsgActivity", "setListIconWithPre url= " + icon);
		final AQuery aq = new AQuery(this);
		final Bitmap loader = aq.getCachedImage(R.drawable.smaill_supplier_logo);
		final BitmapAjaxCallback callback = new BitmapAjaxCallback() {
			@Override
			protected void callback(String actualUrl, ImageView iv, Bitmap bitmap,
					AjaxStatus status) {
				// The callback sets whatever bitmap the download produced on the target ImageView.
				iv.setImageBitmap(bitmap);
			}
		};
		callback.preset(loader);
		callback.animation(-2);
		aq.id(R.id.ivIcon).image(icon, true, true, 0,
                R.drawable.smaill_supplier_logo, callback);
	}
	/**
	 * 读取上个页面传递过来的参数
	 */
	private void loadArguments() {
		airTicketInfo = ((MyApplication) getApplication()).getAirTicketInfo();
		// Both indices default to 0 when the intent omits them.
		airMsgPos = getIntent().getIntExtra("mAirMsgPos", 0);
		// 当前选择舱位的位置
		flyPosition = getIntent().getIntExtra("fly_position", 0);
		// airMsg and bunk are set only when the application holds a search result.
		if(airTicketInfo!=null){
			airMsg = airTicketInfo.data.list.get(airMsgPos);
            bunk = airMsg.fly_list.get(flyPosition);
        }
	}
    @Override
	protected void onResume() {
		super.onResume();
		AppUtil.log("AirTicketMsgActivity","onResume.");
		Analytics.onResume(this, "AirTicketMsgActivity");
	}
    @Override
	protected void onPause() {
		super.onPause();
		AppUtil.log("AirTicketMsgActivity","onPause.");
		Analytics.onPause(this, "AirTicketMsgActivity");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvPassengerName:
			//输入第一个旅客姓名
			openInputPage(getString(R.string.please_write_passenger_name), passengerNameView.getText().toString().trim(), 1, REQ_PASSENGER_NAME);
			break;
		case R.id.tvPassengerTel:
			//输入第一个旅客电话
			openInputPage(getString(R.string.please_write_passenger_tel), passengerTelView.getText().toString().trim(), 4, REQ_PASSENGER_TEL);
			break;
		case R.id.tvCheckIdCard:
			// -1 marks the first passenger, so the picker writes to identityType and
			// checkIdCardView instead of the list.
			showCardTypePicker(-1);
			break;
		case R.id.tvCardNum:
			//输入第一个旅客证件号码
			openInputPage(getString(R.string.please_write_passenger_num), cardNumView.getText().toString().trim(), 16, REQ_AGENT_CARD_NUM);
			break;
		case R.id.tvAddPassgener:
			addPassenger();
			break;
		case R.id.cptxSend:
				Analytics.onEvent(this, "XPurchase", "机票详情页“提交订单”按钮");
			submitOrder();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交订单
	 */
	private void submitOrder() {
		//代理人
		final PassengerInfo agent = new PassengerInfo();
		//代理人姓名
		String name = agentNameEdit.getText().toString().trim();
		// Validation stops at the first empty field and shows its message in llAlert. It checks
		// the contact name and phone, then the first passenger's name, phone and ID number, then
		// each added passenger.
		if(TextUtils.isEmpty(name)){
			AlertHelper.show(this, getString(R.string.error_agent_name), (LinearLayout)findViewById(R.id.llAlert));
			return;
		}else{
			agent.name = name;
		}
		//代理人电话
		String tel = agentTelEdit.getText().toString().trim();
		if(TextUtils.isEmpty(tel)){
			AlertHelper.show(this, getString(R.string.error_agent_tel), (LinearLayout)findViewById(R.id.llAlert));
			return;
		}else{
			agent.mobile = tel;
		}
		//第一个旅客
		final PassengerInfo first = new PassengerInfo();
		//第一个旅客姓名
		String firstName = passengerNameView.getText().toString().trim();
		if(TextUtils.isEmpty(firstName)){
			AlertHelper.show(this, String.format(getString(R.string.error_passenger_name), 1), (LinearLayout)findViewById(R.id.llAlert));
			return;
		}else{
			first.name = firstName;
		}
		//第一个旅客电话
		String firstTel = passengerTelView.getText().toString().trim();
		if(TextUtils.isEmpty(firstTel)){
			AlertHelper.show(this, String.format(getString(R.string.error_passenger_tel), 1), (LinearLayout)findViewById(R.id.llAlert));
			return;
		}else{
			first.mobile = firstTel;
		}
		//第一个旅客证件号码
		String number = cardNumView.getText().toString().trim();
		if(TextUtils.isEmpty(number)){
			AlertHelper.show(this, String.format(getString(R.string.error_passenger_card), 1), (LinearLayout)findViewById(R.id.llAlert));
			return;
		}else{
			first.identityNo = number;
			// The first passenger's ID type comes from identityType, which starts at 1 and is
			// changed only by the picker opened with -1.
			first.identityType = identityType;
		}
		int size = passengers.size();
		PassengerInfo passenger;
		for(int i=0;i<size;i++){
			passenger = passengers.get(i);
			//检测旅客姓名
			if(TextUtils.isEmpty(passenger.name)){
				// Message numbers follow the row titles: the first passenger is 1 and list index i
				// is i + 2.
				AlertHelper.show(this, String.format(getString(R.string.error_passenger_name), i+2), (LinearLayout)findViewById(R.id.llAlert));
				return;
			}
			if(TextUtils.isEmpty(passenger.mobile)){
				AlertHelper.show(this, String.format(getString(R.string.error_passenger_tel), i+2), (LinearLayout)findViewById(R.id.llAlert));
				return;
			}
			if(TextUtils.isEmpty(passenger.identityNo)){
				AlertHelper.show(this, String.format(getString(R.string.error_passenger_card), i+2), (LinearLayout)findViewById(R.id.llAlert));
				return;
			}
		}
		// Only builds the order and hands it the handler. Nothing in this method calls submit; the
		// handler's code-16 branch does.
		if(airMsg!=null&&bunk!=null&&selectedPolicy!=null&&passengers!=null)
		order = new SubAirTicketOrder(AirTicketMsgActivity.this, airMsg, bunk, selectedPolicy, passengers, agent, first, handler);
    }
	/**
	 * Refreshes the count label, the rows and the total together, since the total multiplies by
	 * passengers.size() + 1.
	 */
	private void removePassenger(int position) {
		passengers.remove(position);
		setPassengerCountText(passengers.size()+INITIAL_PASSENGER_COUNT);
		handler.sendEmptyMessage(MSG_REFRESH_PASSENGER);
		handler.sendEmptyMessage(MSG_REFRESH_PRICE);
    }
	/**
	 * 添加旅客的默认人数
	 */
	private final int INITIAL_PASSENGER_COUNT = 2;
	/**
	 * New passengers start with the first ID type from the resource arrays and empty name, phone
	 * and number fields. submitOrder rejects those until they are filled in.
	 */
	private void addPassenger(){
    	PassengerInfo info = new PassengerInfo();
    	info.identityType = cardIds[0];
    	info.identityTypeName = cardNames[0];
    	passengers.add(info);
    	setPassengerCountText(passengers.size()+INITIAL_PASSENGER_COUNT);
    	handler.sendEmptyMessage(MSG_REFRESH_PASSENGER);
    	handler.sendEmptyMessage(MSG_REFRESH_PRICE);
    }
	/**
	 * Only pos == -1 is tested. For any other value the callback uses currentPassengerIndex, which
	 * the row click set just before.
	 */
	private void showCardTypePicker(final int pos){
        final CategoryDialog dialog = new CategoryDialog(this, categories);
        dialog.setListener(new CategoryDialog.CategoryListener(){
            @Override
            public void onSelected(Categorie info) {
                // A null selection keeps the dialog open. A valid selection is applied and then
                // the dialog is dismissed.
                if(info!=null){
                	if(pos==-1){
                		identityType = info.categories_id;
                		checkIdCardView.setText(info.categories_name);
                	}else{
                		PassengerInfo passengerInfo = passengers.get(currentPassengerIndex);
                		if(passengerInfo!=null){
                			passengerInfo.identityType = info.categories_id;
                			passengerInfo.identityTypeName = info.categories_name;
                			handler.sendEmptyMessage(MSG_REFRESH_PASSENGER);
                		}
                	}
                    dialog.dismiss();
                }
            }
        });
    }

}
