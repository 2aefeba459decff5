/*
 * Builds and submits an air ticket order. The constructor stores the flight, bunk, policy,
 * passenger, agent and insurance inputs, then starts a background thread. That thread fills the
 * shared params map from those inputs and from the FlightSearchState singleton, and then sends
 * MSG_UPDATE_SUB to the given Handler. After that message, submit() or sendAndResult() posts
 * params to the order URL behind a LoadingDialog. A reply with status "1" opens
 * TicketDetailActivity for the new order number and closes the current page.
 */
package com.pelrirex.xunjia.common.purchase.entities.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.AirNameInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;
import com.pelrirex.xunjia.common.purchase.FlightSearchState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 提交航线数据处理
 * 
 * 
 */

public class SubAirTicketOrder extends BaseModel
{
    
    private static final String TAG = "SubAirTicketOrder";
    
    /**
     * The what-code sent to handler once params is complete; receiving it is the cue that
     * submitting may start.
     */
    public static final int MSG_UPDATE_SUB = 16;
    
    /**
     * Used only by sendAndResult() for the dialog, the layout lookup and navigation; the filling
     * thread never reads it.
     */
    private Activity activity;
    private AirTicketInfo.AirMsg airMsg;
    private AirTicketInfo.Bunk bunkInfo;
    private AirTicketPolicy.Policy checkPolicy;
    private List<PassengerInfo> passengerList;
    private PassengerInfo agent;
    private Handler handler;
    
    /**
     * May be null, as the second constructor passes; in that case no secures entry is put.
     */
    private AirTicketInsurance mAirTicketInsurance;
    
    /**
     * Request fields written by the init() thread and read by sendAndResult(). Up to 31 keys are
     * put, and the initial capacity is only a sizing hint.
     */
    private Map<String, String> params = new HashMap<String, String>(30);
    
    /**
     * airMsg, bunkInfo, checkPolicy, agent, passengerList and handler are all dereferenced on the
     * init() thread once both cities are set. A null in any of them ends that thread before
     * MSG_UPDATE_SUB is sent.
     */
    public SubAirTicketOrder(Activity activity, AirTicketInfo.AirMsg airMsg, AirTicketInfo.Bunk bunkInfo,
            AirTicketPolicy.Policy checkPolicy,
            List<PassengerInfo> passengerList, AirTicketInsurance airTicketInsurance,
            PassengerInfo agent, Handler handler)
    {
        this.activity = activity;
        this.airMsg = airMsg;
        this.bunkInfo = bunkInfo;
        this.checkPolicy = checkPolicy;
        this.passengerList = passengerList;
        this.agent = agent;
        this.handler = handler;
        mAirTicketInsurance = airTicketInsurance;
        
        // Kept last, so that every field is assigned before the thread that reads them starts.
        init();
    }
    
    /** The older order page (v1, purchase.AirTicketMsgActivity): its first passenger apart from the others, no insurance. */
    public SubAirTicketOrder(Activity activity, AirTicketInfo.AirMsg airMsg, AirTicketInfo.Bunk bunkInfo,
            AirTicketPolicy.Policy checkPolicy, List<PassengerInfo> passengers, PassengerInfo agent, PassengerInfo first, Handler handler)
    {
        // Delegates with the combined list from withFirst() and a null insurance, which keeps
        // secures out of params.
        this(activity, airMsg, bunkInfo, checkPolicy, withFirst(first, passengers), (AirTicketInsurance) null, agent, handler);
    }

    /**
     * Copies others into a new ArrayList and inserts first at index 0, leaving the caller's list
     * untouched. For example, first P0 with others [P1, P2] gives [P0, P1, P2]. others must not be
     * null.
     */
    private static List<PassengerInfo> withFirst(PassengerInfo first, List<PassengerInfo> others)
    {
        List<PassengerInfo> all = new java.util.ArrayList<PassengerInfo>(others);
        all.add(0, first);
        return all;
    }

    /**
     * Same as sendAndResult(). Call it only after MSG_UPDATE_SUB has arrived; before that, params
     * may be only partly filled.
     */
    public void submit() { sendAndResult(); }

    /**
     * Reads FlightSearchState and the stored inputs on a new thread and writes the request fields
     * into params. Nothing is sent to the handler unless the start date is non-empty and both
     * cities are set.
     */
    private void init()
    {
        // One buffer is reused for every pipe-joined pair, so each use clears it first.
        final StringBuffer text = new StringBuffer();
        
        // The thread is neither joined nor kept, so its progress can be seen only through
        // MSG_UPDATE_SUB.
        new Thread(new Runnable() {
            
            @Override
            public void run()
            {
                
                // These are read on the worker thread, so the singleton must already hold the
                // search's date and cities when this object is built.
                String speDate = FlightSearchState.getInstance().getStartDate();
                AirNameInfo fromCity = FlightSearchState.getInstance().getFromCity();
                AirNameInfo toCity = FlightSearchState.getInstance().getToCity();
                
                // The checks nest. An empty start date skips everything, a null fromCity stops
                // after the flight and airport fields, and a null toCity stops after from_code; in
                // each case MSG_UPDATE_SUB is not sent.
                if (!TextUtils.isEmpty(speDate))
                {
                    // 出发时间
                    params.put("start_date", speDate);
                    // 航班时间
                    text.delete(0, text.length());
                    // Joins two values with a pipe, e.g. A and B give "A|B"; airPort, terminal and
                    // agent use the same form.
                    text.append(airMsg.startTime).append("|").append(airMsg.endTime);
                    params.put("airtime", text.toString());
                    
                    // 航空公司
                    params.put("airco_code", airMsg.air);
                    params.put("airName", airMsg.airName);
                    // 机场
                    text.delete(0, text.length());
                    text.append(airMsg.fromAir).append("|").append(airMsg.toAir);
                    
                    params.put("airPort", text.toString());
                    // Numeric values are turned into text by concatenating them with an empty
                    // string; fare, rebate and the policy numbers below do the same.
                    params.put("p_airport_build", airMsg.p_airport_build + "");
                    params.put("p_fuel", airMsg.p_fuel + "");
                    
                    if (fromCity != null)
                    {
                        params.put("from_code", fromCity.code);
                        if (toCity != null)
                        {
                            params.put("to_code", toCity.code);
                            
                            // 航班号
                            params.put("airno", airMsg.flyNum);
                            params.put("flyType", airMsg.flyType);
                            
                            // 机场航站楼
                            text.delete(0, text.length());
                            text.append(airMsg.fromTerminal).append("|").append(airMsg.toTerminal);
                            params.put("terminal", text.toString());
                            
                            // 舱位
                            params.put("bunk", bunkInfo.bunk);
                            params.put("fare", bunkInfo.fare + "");
                            params.put("seatCount", bunkInfo.seatCount);
                            params.put("rebate", bunkInfo.rebate + "");
                            params.put("seatName", bunkInfo.seatName);
                            
                            // 政策
                            params.put("policy_id", checkPolicy.policy_id);
                            params.put("policy_type", checkPolicy.policy_type + "");
                            params.put("policy_rebate", checkPolicy.policy_rebate + "");
                            params.put("ordinary_time", checkPolicy.ordinary_time);
                            params.put("weekend_time", checkPolicy.weekend_time);
                            params.put("policy_note", checkPolicy.policy_note);
                            params.put("ordinary_devil", checkPolicy.ordinary_devil);
                            params.put("weekend_devil", checkPolicy.weekend_devil);
                            
                            // 代理人信息
                            text.delete(0, text.length());
                            // Sends the agent as a single name|mobile field.
                            text.append(agent.name).append("|").append(agent.mobile);
                            params.put("agent", text.toString());
                            
                            // 乘机人信息
                            StringBuffer nameBuffer = new StringBuffer();
                            StringBuffer mobileBuffer = new StringBuffer();
                            StringBuffer identityNoBuffer = new StringBuffer();
                            StringBuffer identityTypeBuffer=new StringBuffer();
                            int size = passengerList.size();
                            // Builds four parallel pipe-joined lists in passenger order, with a
                            // pipe after every entry but the last. For two passengers A and B,
                            // passengerName becomes "A|B" and document_type joins their int
                            // identity types, such as "1|2". An empty list gives four empty
                            // strings.
                            for (int i = 0; i < size; i++)
                            {
                                PassengerInfo passenger = passengerList.get(i);
                                nameBuffer.append(passenger.name);
                                mobileBuffer.append(passenger.mobile);
                                identityNoBuffer.append(passenger.identityNo);
                                identityTypeBuffer.append(passenger.identityType);
                                if (i != size - 1)
                                {
                                    nameBuffer.append("|");
                                    mobileBuffer.append("|");
                                    identityNoBuffer.append("|");
                                    identityTypeBuffer.append("|");
                                }
                            }
                            // The four fields share passenger order, so position i in each one
                            // refers to the same passenger.
                            params.put("passengerName", nameBuffer.toString());
                            params.put("document_type",identityTypeBuffer.toString());
                            params.put("nodocuments", identityNoBuffer.toString());
                            params.put("mobile", mobileBuffer.toString());
                            
                            // 保险
                            try
                            {
                                // secures is added only when the insurance and its list are both
                                // non-null. A JSONException from upload() is printed, and the
                                // order still goes ahead without secures.
                                if (null != mAirTicketInsurance && null != mAirTicketInsurance.getList())
                                {
                                    params.put("secures", mAirTicketInsurance.upload());
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                            
                            // Sent after the last put, so the handler hears from this thread only
                            // once params holds the full request.
                            handler.sendEmptyMessage(MSG_UPDATE_SUB);
                        }
                        
                    }
                }
            }
        }).start();
        
    }
    
    /**
     * Shape of the submit reply: the status inherited from CustomDataModel, plus order_no and
     * order_status under data.
     */
    public class AirTicketOrderInfo extends CustomDataModel
    {
        
        public Data data;
        
        public class Data extends BaseModel
        {
            public String order_no;
            public String order_status;
        }
        
    }
    
    /**
     * Posts params to ApiUrls.BASE_URL plus SUBMIT_AIR_TICKET_ORDER through a LoadingDialog on the
     * activity. Each failure callback only logs and dismisses the dialog. On success, the reply is
     * parsed before the dialog is dismissed.
     */
    public void sendAndResult()
    {
        final LoadingDialog loadingDialog = new LoadingDialog(activity, "");
        // The activity's layout must supply the llAlert container that is handed to the dialog.
        loadingDialog.setAlertLayout((LinearLayout)activity.findViewById(R.id.llAlert));
        loadingDialog.post(ApiUrls.BASE_URL + ApiUrls.SUBMIT_AIR_TICKET_ORDER, params, new HttpRequest.HttpCallback() {
            
            @Override
            public void onNoNetwork()
            {
                AppUtils.logD(TAG, "noNetWorkError");
                loadingDialog.dismiss();
                
            }
            
            @Override
            public void onResolveDataError(Exception e)
            {
                AppUtils.logD(TAG, "resolveDataError->" + e);
                loadingDialog.dismiss();
            }
            
            @Override
            public void onServiceError(int errorNo)
            {
                AppUtils.logD(TAG, "serviceError");
                loadingDialog.dismiss();
                
            }
            
            @Override
            public void onResponseError(int statusCode)
            {
                AppUtils.logD(TAG, "responseError->" + statusCode);
                loadingDialog.dismiss();
            }
            
            @Override
            public void onResponseSuccess(String response)
            {
                AppUtils.logD(TAG, "responseSuccessed->" + response);
                // Parsing runs before dismiss, so the dialog stays up until the detail page has
                // been started or the reply has been rejected.
                parseResponse(response);
                loadingDialog.dismiss();
            }
            
            private void parseResponse(String response)
            {
                try
                {
                    if (!TextUtils.isEmpty(response))
                    {
                        // A reply that lacks data makes data.data.order_no throw; the catch below
                        // logs it and the user stays on this page.
                        AirTicketOrderInfo data = AppUtils.parseJson(response,
                                AirTicketOrderInfo.class);
                        // Only status "1" counts as success. Any other status is dropped without
                        // notice, and the dialog is then dismissed.
                        if (!TextUtils.isEmpty(data.status) && "1".equals(data.status))
                        {// 接口数据有效
                            Intent intent = new Intent(activity, TicketDetailActivity.class);
                            intent.putExtra("order_no", data.data.order_no);
                            intent.putExtra("enter_type", TicketDetailActivity.EnterType.PAY);
                            AppUtils.startActivity(activity, intent);
                            // Starts the detail page for the new order_no, then closes this page
                            // through AppUtils.
                            AppUtils.finishActivity(activity);
                        }
                    }
                    else
                    {
                        AppUtils.logD(TAG, "the result is empty.");
                    }
                    
                }
                catch (Exception e)
                {
                    // Catches any exception, including a null parsed object, and only logs it.
                    AppUtils.logE(TAG, "paseWebData:" + e);
                }
                
            }
        }, true, false);
        
    }
    
}
