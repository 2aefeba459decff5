/*
 * Shows the fare policies for one flight leg, lets the user pick one and hands it back to the
 * caller as the activity result. initParams reads the flight details and any earlier pick from the
 * intent, and initData uses them to send a GET request. Round trips take their request parameters
 * from the shared purchase cart; one-way trips build them from the intent fields. The response is
 * parsed on a worker thread, which then posts a message to a Handler on the main thread. That
 * handler either binds the list or shows the error layout. Row taps keep exactly one matching
 * policy checked, and the confirm button returns checkedPolicy.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.purchase.entities.purchase.AirTicketPolicy;

import java.util.HashMap;
import java.util.Map;

public class TicketPolicyActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Flight details copied from intent extras in initParams; buildParams sends them as query
     * parameters only on the one-way path.
     */
    private String fromCode;
    private String toCode;
    private String airCode;
    private String airNo;
    private String bunk;
    private String airTime;
    private String fare;
    /**
     * The policy picked so far. It starts as the "checkPolicy" extra and may be null, is replaced
     * by selectPolicy, and is what the confirm button returns.
     */
    private AirTicketPolicy.Policy checkedPolicy;
    /**
     * When true, the request parameters come from the cart. In that case roundType 0 selects the
     * go leg and any other value selects the return leg.
     */
    private boolean roundTrip;
    private int roundType;
    private TextView childExplainView;
    private CenterPictureTextView sendButton;
    private LinearLayout networkErrorLayout;
    private FullDisplayListView policyListView;
    private RelativeLayout ticketShowLayout;
    /**
     * Written on the parse thread in parsePolicy and read on the main thread only after msgLoaded
     * is handled, so the list is never bound before parsing ends.
     */
    protected AirTicketPolicy ticketPolicy;
    private BaseListAdapter<AirTicketPolicy.Policy> policyAdapter;
    private Map<String, String> requestParams;
    private TripState policyManager;
    /**
     * Message codes posted to handler: loaded and failed by the parse thread, refresh by
     * selectPolicy.
     */
    private final int msgLoaded = 1;
    private final int msgFailed = 2;
    private final int msgRefresh = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.item_policy_title);
        super.onCreate(savedInstanceState);
        AppUtils.logDebug("TicketPolicyActivity", "onCreate.");
    }

    @Override
    public void initViews() {
        childExplainView = (TextView) findViewById(R.id.tv_child_ticket_explain);
        childExplainView.setOnClickListener(this);
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
        sendButton.setOnClickListener(this);

        networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
        policyListView = (FullDisplayListView) findViewById(R.id.lvPolicy);
        policyListView.setOnItemClickListener(this);
        ticketShowLayout = (RelativeLayout) findViewById(R.id.rlIPT_Show);
    }

    @Override
    public void initData() {
        // The title bar click does nothing on this screen.
        loadingHelper = getTitleBar(TicketPolicyActivity.this, new TitleBar.TitleBarListener() {
            @Override
            public void onTitleClick() {

            }
        });
        loadingHelper.setTitle(getResources().getString(R.string.policy_title));

        dataHelper = getLoadingDialog("");
        dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
        // Cancelling the loading dialog also finishes the activity, so the user leaves instead of
        // seeing an empty list.
        dataHelper.setDialogCallback(new LoadingDialog.DialogCallback() {
            @Override
            public void onCancel() {
                dataHelper.dismissDialog();
                AppUtils.finishActivity(TicketPolicyActivity.this);
            }
        });

        policyManager = ((MyApplication) getApplication()).getPurchaseCart();
        // initData reads roundTrip, roundType and the flight fields, so it depends on initParams
        // having already filled them.
        if (roundTrip) {
            if (roundType == 0) {
                requestParams = policyManager.getGoPolicyParams();
            } else {
                requestParams = policyManager.getReturnPolicyParams();
            }
        } else {
            requestParams = buildParams(DataType.GetType);
        }

        // The four error callbacks all end the same way: the dialog is dismissed and the error
        // layout replaces the list. On success the raw body goes to parsePolicy, and the dialog is
        // dismissed while parsing may still be running.
        dataHelper.requestGet(ApiUrls.BASE_URL + ApiUrls.TICKET_POLICY, requestParams,
                new HttpRequest.HttpCallback() {
                    @Override
                    public void onServiceError(int error) {
                        AppUtils.logDebug("TicketPolicyActivity", "serviceError");
                        dataHelper.dismissDialog();
                        showError();
                    }

                    @Override
                    public void onNoNetworkError() {
                        AppUtils.logDebug("TicketPolicyActivity", "noNetWorkError");
                        dataHelper.dismissDialog();
                        showError();
                    }

                    @Override
                    public void onResolveDataError(Exception e) {
                        AppUtils.logDebug("TicketPolicyActivity", "resolveDataError");
                        dataHelper.dismissDialog();
                        showError();
                    }

                    @Override
                    public void onResponseError(int error) {
                        AppUtils.logDebug("TicketPolicyActivity", "responseError");
                        dataHelper.dismissDialog();
                        showError();
                    }

                    @Override
                    public void onResponseSuccess(String res) {
                        AppUtils.logDebug("TicketPolicyActivity", "responseSuccessed->" + res);
                        parsePolicy(res);
                        dataHelper.dismissDialog();
                    }
                }, true, false);

        // Underlines the child-ticket explanation text.
        childExplainView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        sendButton.setText(R.string.confirm);
    }

    /**
     * Parses the JSON off the main thread and reports back only through handler, because views
     * must be touched on the main thread. If a policy was passed in, the first entry with the same
     * policy_id is marked checked, so the list opens with that row highlighted. Any exception,
     * including a parse failure or a null data list, posts msgFailed instead of msgLoaded.
     */
    protected void parsePolicy(final String res) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    ticketPolicy = AppUtils.parseJson(res, AirTicketPolicy.class);
                    if (null != checkedPolicy) {
                        for (AirTicketPolicy.Policy Policy : ticketPolicy.data) {
                            if (Policy.policy_id.equals(checkedPolicy.policy_id)) {
                                Policy.checkStatue = true;
                                break;
                            }
                        }
                    }
                    handler.sendEmptyMessage(msgLoaded);
                } catch (Exception e) {
                    handler.sendEmptyMessage(msgFailed);
                    AppUtils.logError("TicketPolicyActivity", "parseWebData->" + e);
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the error layout and hides the list. showList does the reverse, so only one of the two
     * is visible at a time.
     */
    private void showError() {
        networkErrorLayout.setVisibility(View.VISIBLE);
        ticketShowLayout.setVisibility(View.GONE);
    }

    private void showList() {
        networkErrorLayout.setVisibility(View.GONE);
        ticketShowLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Created in a field initializer on the main thread, so its messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgLoaded:
                    bindPolicyAdapter();
                    break;
                case msgFailed:
                    showError();
                    break;
                // Redraws rows after selectPolicy has changed checkStatue flags. The null check
                // covers a tap that arrives before msgLoaded has built the adapter.
                case msgRefresh:
                    if (null != policyAdapter) {
                        policyAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Builds the adapter over ticketPolicy.data. convert reads each entity's checkStatue at bind
     * time, so a selection change shows up once notifyDataSetChanged runs.
     */
    protected void bindPolicyAdapter() {
        policyAdapter = new BaseListAdapter<AirTicketPolicy.Policy>(
                TicketPolicyActivity.this, R.layout.item_policy_msg,
                ticketPolicy.data) {
            @Override
            protected void convert(ViewHolder h, AirTicketPolicy.Policy entity, int position) {
                try {
                    TextView tvIcon = (TextView) h.getView(R.id.tvIcon);
                    // The filled circle marks the checked row and the empty circle marks every
                    // other row.
                    if (entity.checkStatue) {
                        tvIcon.setBackgroundResource(R.drawable.quan_hit);
                    } else {
                        tvIcon.setBackgroundResource(R.drawable.quan_normal);
                    }

                    // The first figure is shown as a percent, and the next two are prefixed with
                    // the yuan sign.
                    h.setText(R.id.tvPolicyRebate, entity.policy_rebate + "%");
                    h.setText(R.id.tvPRebate, "￥" + entity.p_rebate);
                    h.setText(R.id.tvPrice, "￥" + entity.price);

                    if (entity.support_child) {
                        h.setText(R.id.tvChild, TicketPolicyActivity.this.getResources().getString(R.string.policy_support_child));
                        h.setTextColor(R.id.tvChild, TicketPolicyActivity.this.getResources().getColor(R.color.text_ticket_green));
                    } else {
                        h.setText(R.id.tvChild, TicketPolicyActivity.this.getResources().getString(R.string.policy_not_support_child));
                        h.setTextColor(R.id.tvChild, TicketPolicyActivity.this.getResources().getColor(R.color.red));
                    }

                    // The note and its spacer appear only on a checked row whose note is
                    // non-empty. Every other row hides both, which matters because recycled views
                    // keep the visibility they last had.
                    if (!TextUtils.isEmpty(entity.policy_note) && entity.checkStatue) {
                        h.setText(R.id.tvPolicyNote, entity.policy_note);
                        h.getView(R.id.tvPolicyNote).setVisibility(View.VISIBLE);
                        h.getView(R.id.v_grap).setVisibility(View.VISIBLE);
                        fitNoteHeight((TextView) h.getView(R.id.tvPolicyNote));
                    } else {
                        h.getView(R.id.tvPolicyNote).setVisibility(View.GONE);
                        h.getView(R.id.v_grap).setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    AppUtils.logError("TicketPolicyActivity", "convert:" + e);
                }
            }

            // Sets the note's height once, from its line count, before it is first drawn.
            private void fitNoteHeight(final TextView note) {
                // The line count is known only after layout, so the height is set in the first
                // pre-draw pass. TextView.setHeight takes pixels, so three lines give 50 × 3 = 150
                // px. The listener then removes itself, and the heightApplied flag stops a second
                // resize if a pass comes in before removal takes effect. Returning true lets that
                // frame draw.
                note.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            final int lineHeight = 50;
                            boolean heightApplied = false;

                            @Override
                            public boolean onPreDraw() {
                                if (!heightApplied) {
                                    int height = lineHeight * note.getLineCount();
                                    AppUtils.logDebug("TicketPolicyActivity", "the height of note is " + height);
                                    note.setHeight(height);
                                    heightApplied = true;
                                    note.getViewTreeObserver().removeOnPreDrawListener(this);
                                }
                                return true;
                            }
                        });
            }
        };
        // Swapping to the list also hides an error layout left from an earlier failure.
        policyListView.setAdapter(policyAdapter);
        showList();
    }

    @Override
    public void initParams() {
        // Missing string extras come back null, and buildParams puts them into the map as null
        // values.
        fromCode = this.getIntent().getStringExtra("from_code");
        toCode = this.getIntent().getStringExtra("to_code");
        airCode = this.getIntent().getStringExtra("aircode");
        airNo = this.getIntent().getStringExtra("airno");
        bunk = this.getIntent().getStringExtra("bunk");
        airTime = this.getIntent().getStringExtra("airtime");
        fare = this.getIntent().getStringExtra("fare");
        // Null when no policy has been chosen yet.
        checkedPolicy = (AirTicketPolicy.Policy) this.getIntent().getSerializableExtra("checkPolicy");
        roundTrip = getIntent().getBooleanExtra("isRoundTrip", false);
        roundType = getIntent().getIntExtra("roundType", 0);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing extra is stored here.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.logDebug("TicketPolicyActivity", "onResume.");
        // pageStart here is paired with pageEnd in onPause under the same page name.
        Analytics.pageStart(this, "TicketPolicyActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.logDebug("TicketPolicyActivity", "onPause.");
        Analytics.pageEnd(this, "TicketPolicyActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.logDebug("TicketPolicyActivity", "onDestroy.");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cptxSend:
                Intent intent = new Intent();
                intent.putExtra("checkPolicy", checkedPolicy);
                setResult(RESULT_OK, intent);
                AppUtils.finishActivity(TicketPolicyActivity.this);
                break;

        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        AppUtils.logDebug("TicketPolicyActivity", "the item is clicked.");
        // The tapped entity is looked up through the adapter by position.
        selectPolicy((AirTicketPolicy.Policy) parent.getAdapter().getItem(position));
    }

    /**
     * Clears checkStatue on every entry whose policy_id differs and sets it on each match, keeping
     * the last match as checkedPolicy. An empty list changes nothing and sends no refresh. The
     * refresh goes through handler, so the redraw runs on the main thread.
     */
    private void selectPolicy(AirTicketPolicy.Policy policy) {
        if (!ticketPolicy.data.isEmpty()) {
            for (AirTicketPolicy.Policy Policy : ticketPolicy.data) {
                if (!Policy.policy_id.equals(policy.policy_id)) {
                    Policy.checkStatue = false;
                } else {
                    Policy.checkStatue = true;
                    checkedPolicy = Policy;
                }
            }
            handler.sendEmptyMessage(msgRefresh);
        }
    }

    @Override
    public void initListeners() {
    }

    /**
     * Only GetType fills the seven flight fields, matching the map's initial capacity of 7. Any
     * other type returns an empty map.
     */
    public Map<String, String> buildParams(DataType type) {
        Map<String, String> map = new HashMap<String, String>(7);
        if (DataType.GetType == type) {
            map.put("from_code", fromCode);
            map.put("to_code", toCode);
            map.put("aircode", airCode);
            map.put("airno", airNo);
            map.put("bunk", bunk);
            map.put("airtime", airTime);
            map.put("fare", fare);
        }
        return map;
    }

}
