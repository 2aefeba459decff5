/*
 * Shows one group message passed in the launch Intent, then fetches its delivery detail from the
 * server. onCreate reads the item, finds the views, fills in the time, title and linked content,
 * and posts handler message 0 after 200 ms to start the pull-to-refresh. The refresh listener
 * sends the detail request. The request callback stores the parsed GroupMsgDetial in groupDetail
 * and posts message 2, which ends the refresh and fills in the count and the tappable member
 * names. groupDetail is the state shared between the network callback and the handler.
 */
package com.pelrirex.xunjia.activity.msgbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.message.entities.GroupMsgDataItem;
import com.pelrirex.xunjia.common.message.entities.GroupMsgDetial;
import com.pelrirex.xunjia.common.message.entities.GroupMsgDetialDataSendItem;
import com.pelrirex.xunjia.common.message.LinkSpan;
import com.pelrirex.xunjia.common.message.MemberMatchSpan;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;
import com.pelrirex.xunjia.util.AppUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MessageGroupDetailActivity extends Activity implements View.OnClickListener, OnRefreshListener {
  /**
   * Message 0 starts the refresh. Message 2 ends it and renders groupDetail; if no detail has been
   * parsed yet, only the refresh is stopped.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
      case 0:
        refreshLayout.startRefresh();
        break;
      case 2:
        stopRefresh(false);
        updateDetail();
        break;
      default:
        break;
      }
    }
  };
  private GroupMsgDataItem groupMsgItem;
  private TextView timeView;
  private TextView titleView;
  private TextView contentView;
  private TextView membersView;
  private TextView groupNumView;
  private PullToRefreshLayout refreshLayout;
  private HttpRequester httpClient;
  private GroupMsgDetial groupDetail;
  private ScrollView scrollView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_message_group_detial);
    readIntent();
    findViews();
    initData();
    bindListeners();
  }

  /**
   * Builds the Intent this screen expects: the item goes under the key "item" as a Serializable,
   * which readIntent reads back.
   */
  public static Intent createIntent(Context context, GroupMsgDataItem item) {
    Intent intent = new Intent(context, MessageGroupDetailActivity.class);
    intent.putExtra("item", item);
    return intent;
  }

  private void bindListeners() {
    findViewById(R.id.ivBack).setOnClickListener(this);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      AppUtils.closeActivity(this);
      // Returning true consumes the back key after closing, so the base class does not handle it
      // as well.
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * The client must exist before showMessage, which schedules the refresh that leads to
   * requestDetail.
   */
  private void initData() {
    createHttpClient();
    showMessage();
  }

  private void createHttpClient() {
    httpClient = new HttpRequester(this);
  }

  private void updateDetail() {
    if (groupDetail != null) {
      showGroupNum(groupDetail.data.totalNum);
      showMembers(groupDetail.data.sendList);
    }
  }

  /**
   * Joins member names with ", " and records each name's start and end offsets in its item, so a
   * MemberMatchSpan can be laid over it. The end is taken after the separator, so for names Li and
   * Wang, item 0 gets 0 to 4 (Li plus the comma and space) and item 1 gets 4 to 8. An empty list
   * gives empty text.
   */
  private void showMembers(List<GroupMsgDetialDataSendItem> sendList) {
    int i = 0;
    StringBuffer stringBuffer = new StringBuffer();
    int end = sendList.size();
    // record where each member name starts and ends in the joined text
    for (int j = 0; j < end; j++) {
      sendList.get(j).start_p = stringBuffer.length();
      if (j == end - 1) {
        stringBuffer.append(sendList.get(j).name);
      } else {
        stringBuffer.append(sendList.get(j).name);
        stringBuffer.append(", ");
      }
      sendList.get(j).end_p = stringBuffer.length();
    }
    SpannableString ss = new SpannableString(stringBuffer.toString());
    for (; i < end; i++) {
      GroupMsgDetialDataSendItem sendItem = sendList.get(i);
      ss.setSpan(new MemberMatchSpan(sendItem, this), sendList.get(i).start_p, sendList.get(i).end_p,
          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    membersView.setText(ss);
    // LinkMovementMethod lets the member spans receive taps.
    membersView.setMovementMethod(LinkMovementMethod.getInstance());
  }

  private void showGroupNum(String free) {
    // The count goes into the format placeholder of the resource string. showMessage first calls
    // this with an empty string, before any detail has arrived.
    String message = String.format(getResources().getString(R.string.msg_group_detial_num).toString(), free);
    groupNumView.setText(message);
  }

  private void stopRefresh(boolean loadMore) {
    refreshLayout.setRefreshComplete();
  }

  private void showMessage() {
    if (null != groupMsgItem) {
      timeView.setText(DateUtil.formatTime(this, groupMsgItem.createTime));
      titleView.setText(groupMsgItem.title);
      showContent(groupMsgItem.content);
    }
    showGroupNum("");
    // Message 0 starts the refresh after 200 ms; the detail request itself is made from
    // onRefreshStarted, not here.
    handler.sendEmptyMessageDelayed(0, 200);
  }

  /**
   * Marks each link found by AppUtil.extractLinks with a LinkSpan. The search resumes after the
   * previous match, so a repeated link maps to its next occurrence: in "a.com and a.com" the spans
   * cover 0 to 5 and 10 to 15.
   */
  private void showContent(String content) {
    SpannableString ss = new SpannableString(content);
    List<String> links = AppUtil.extractLinks(content);
    int from = 0;
    for (String link : links) {
      int s = content.indexOf(link, from);
      int e = s + link.length();
      from = e;
      ss.setSpan(new LinkSpan(this, link, null), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    contentView.setText(ss);
    contentView.setMovementMethod(TextViewFixTouchConsume.ClickableLinkMovementMethod.getInstance());
  }

  private HttpCallbacks.HttpCallback2 requestCallback = new HttpCallbacks.HttpCallback2() {
    @Override
    public void onSuccess(String response) {
      groupDetail = AppUtils.parseJson(response, GroupMsgDetial.class);
      // Success delays message 2 by 500 ms, while errors and exceptions post it at once; either
      // way the refresh is ended.
      handler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(int error) {
      handler.sendEmptyMessage(2);
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onException(Exception exception) {
      handler.sendEmptyMessage(2);
    }

  };

  @Override
  public void onRefreshStarted(View view) {
    requestDetail();
  }

  /**
   * Needs groupMsgItem from the Intent for the message id; the uid comes from AppConfig.UserInfo2.
   */
  private void requestDetail() {
    Map<String, String> map = new HashMap<String, String>();
    map.put("uid", AppConfig.UserInfo2.uid);
    map.put("id", groupMsgItem.id);
    httpClient.request(ApiUrls.baseUrl + ApiUrls.GROUP_MSG_DETAIL + "?d=android&ver=3.6&sign=",
        map, requestCallback, true, false);
  }

  private void findViews() {
    titleView = (TextView) findViewById(R.id.tvTitle);
    contentView = (TextView) findViewById(R.id.tvMsgContent);
    timeView = (TextView) findViewById(R.id.tvMsgTime);
    groupNumView = (TextView) findViewById(R.id.tvGroupNum);
    membersView = (TextView) findViewById(R.id.tvMembers);
    scrollView = (ScrollView) findViewById(R.id.svMain);

    // initRefresh needs scrollView, found just above, as the pullable child.
    initRefresh();
  }

  private void initRefresh() {
    refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
    ActionBarPullToRefresh.from(this).theseChildrenArePullable(scrollView).listener(this).setup(refreshLayout);
  }

  private void readIntent() {
    Intent intent = this.getIntent();
    if (null != intent) {
      groupMsgItem = (GroupMsgDataItem) intent.getSerializableExtra("item");
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.ivBack:
      AppUtils.closeActivity(this);
      break;
    default:
      break;
    }
  }
}
