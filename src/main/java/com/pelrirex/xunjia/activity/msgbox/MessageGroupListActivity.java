/*
 * Lists the user's group messages page by page and opens one in MessageGroupDetailActivity when
 * tapped. Loading starts when handler message 0 starts the pull-to-refresh. A refresh, or a
 * RESULT_OK return from PublishGroupMsgActivity, reloads from page 0. Reaching the last row loads
 * the next page while hasMore is set and no load is running. Responses append to msgList; the
 * handler then ends the refresh and, through showListState and checkLoadMore, shows the empty view
 * or a footer and advances page. When launched with an sms_list extra, it also asks for
 * confirmation and then opens the SMS app addressed to those numbers.
 */
package com.pelrirex.xunjia.activity.msgbox;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;
import com.pelrirex.xunjia.common.message.entities.GroupMsg;
import com.pelrirex.xunjia.common.message.entities.GroupMsgDataItem;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MessageGroupListActivity extends BaseActivity implements View.OnClickListener,
    OnRefreshListener {
  /**
   * Message 0 starts the refresh. Message 1 ends it and posts 2 after 200 ms. Message 2 clears
   * loading and redraws the list state. Message 7 opens the SMS app with the numbers and body
   * carried in the message's Bundle.
   */
  private Handler handler = new Handler() {
    public void handleMessage(android.os.Message msg) {
      switch (msg.what) {
      case 0:
        refreshLayout.startRefresh();
        break;
      case 1:
        stopRefresh(false);
        handler.sendEmptyMessageDelayed(2, 200L);
        break;
      case 2:
        loading = false;
        showListState(total);
        break;
      case 7:
        String strList = msg.getData().getString("sms_list");
        String strBody = msg.getData().getString("sms_body");
        launchSmsApp(strList, strBody);
      default:
        break;
      }
    }
  };
  /**
   * hasMore and loading gate the last-row load. hasMore is set only by checkLoadMore; loading is
   * set when that load starts and cleared by message 2 or onLoadFailed.
   */
  private boolean hasMore = false;
  private boolean loading = false;
  private List<GroupMsgDataItem> msgList;
  /**
   * Index of the next page to request. It is reset to 0 by reload and initListView, and increased
   * only in checkLoadMore when the server total exceeds the loaded count.
   */
  private int page = 0;
  /**
   * Server total as text, taken only from page-0 responses and parsed with Integer.parseInt in
   * checkLoadMore.
   */
  private String total = "0";
  private PullToRefreshListView pullListView;
  private ListView listView;
  private EmptyStateView emptyHelper;
  private HttpRequester httpClient;
  private CommonAdapter<GroupMsgDataItem> msgAdapter;
  private PullToRefreshLayout refreshLayout;
  private TextView titleView;
  private Button rightButton;
  private LinearLayout alertLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // msgList and the layout are set up before super.onCreate, so they exist if the base class
    // runs the init callbacks during its onCreate. The adapter is built over this same list.
    msgList = new ArrayList<GroupMsgDataItem>();
    setContentView(R.layout.activity_message_group);
    super.onCreate(savedInstanceState);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      AppUtils.closeActivity(this);
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void handleIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      if (intent.hasExtra("sms_list")) {
        // Only an Intent carrying sms_list starts the SMS flow; the extra is cast to a list of
        // PhoneNumInfo.
        List<PhoneNumInfo> phones = (List<PhoneNumInfo>) intent.getSerializableExtra("sms_list");
        String body = intent.getStringExtra("sms_body");
        confirmSendSms(phones, body);
      }
    }
  }

  @Override
  public void initViews() {
    alertLayout = (LinearLayout) findViewById(R.id.llAlert);
    titleView = (TextView) this.findViewById(R.id.tvTitle);
    rightButton = (Button) this.findViewById(R.id.btnTitleRight);
    pullListView = (PullToRefreshListView) this.findViewById(R.id.mlvMessage);
    // listView is the inner ListView of the pull list; initRefreshLayout needs it as its pullable
    // child, so it is fetched first.
    listView = pullListView.getRefreshableView();
    initRefreshLayout();
  }

  private void initTitleBar() {
    titleView.setText(R.string.msg_group_title);
    rightButton.setBackgroundResource(R.drawable.transparent);
    rightButton.setTextColor(getResources().getColor(R.color.white));
    rightButton.setVisibility(View.VISIBLE);
    rightButton.setText(getString(R.string.btn_group_send));
    int r = AppUtils.dipToPx(this, 10);
    int rp = AppUtils.dipToPx(this, 15);
    rightButton.setPadding(rp, r, rp, r);
  }

  private void initAdapter() {
    msgAdapter = new CommonAdapter<GroupMsgDataItem>(this, R.layout.item_group_message_list, msgList) {
      @Override
      protected void convert(ViewHolder viewHolder, GroupMsgDataItem item, final int position) {
        bindItem(viewHolder, item);
      }

      private void bindItem(ViewHolder viewHolder, GroupMsgDataItem item) {
        viewHolder.setText(R.id.tvMessageTime, DateUtil.formatTime(MessageGroupListActivity.this, item.createTime));
        viewHolder.setText(R.id.tvMessageContent, item.content.trim());
        bindState(viewHolder, item);
      }

      private void bindState(ViewHolder viewHolder, GroupMsgDataItem item) {
        // Maps the state string to an icon: -1 failed, 1 sent, 0 waiting; any other value sets no
        // image.
        if (item.state.equals("-1")) {
          viewHolder.setImageResource(R.id.ivState, R.drawable.ic_msg_group_faild);
        } else if (item.state.equals("1")) {
          viewHolder.setImageResource(R.id.ivState, R.drawable.ic_msg_group_successed);
        } else if (item.state.equals("0")) {
          viewHolder.setImageResource(R.id.ivState, R.drawable.ic_msg_group_waiting);
        }
      }
    };
    listView.setAdapter(msgAdapter);
  }

  private void showListState(String total) {
    pullListView.hideFooter();
    // On the first page, stackFromBottom is set true if needed and then back to false, so the list
    // always ends up stacked from the top.
    if ((new StringBuilder(String.valueOf(page))).toString().equals("0")) {
      if (!listView.isStackFromBottom()) {
        listView.setStackFromBottom(true);
      }
      listView.setStackFromBottom(false);
    }
    // An empty list shows the empty state, whose button opens PublishGroupMsgActivity with request
    // code 0; onActivityResult reloads when that returns RESULT_OK.
    if (msgList.size() == 0) {
      emptyHelper.showEmpty(getResources().getString(R.string.msg_group_list_null),
          getResources().getString(R.string.msg_group_list_null_btn), R.drawable.ic_groupmsg_null,
          new EmptyStateView.EmptyStateRetryListener() {
            @Override
            public void onRetry() {
              AppUtils.openActivityForResult(MessageGroupListActivity.this,
                  PublishGroupMsgActivity.createIntent(MessageGroupListActivity.this), 0);
            }
          }, null);

    } else {
      emptyHelper.hide();
      checkLoadMore(total);
    }
  }

  /**
   * Runs only when total is non-empty and the list view has rows. Example: total 25 with 10 items
   * moves page to 1 and shows the more footer. Once pages 1 and 2 have brought the count to 25,
   * the check 25 > 25 fails, hasMore clears, and since 25 is at least 10 the no-more footer is
   * shown. With fewer than 10 items, the footer is hidden.
   */
  private void checkLoadMore(String total) {
    if (!TextUtils.isEmpty(total) && listView.getCount() != 0) {
      AppUtils.debugLog("MessageGroupListActivity", "total = " + total + " size =  " + msgList.size());
      if (Integer.parseInt(total) > msgList.size()) {
        page++;
        pullListView.showFooterMore();
        hasMore = true;
      } else {
        hasMore = false;
        if (msgList.size() < 10) {
          pullListView.hideFooter();
        } else {
          pullListView.showFooterNoMore();
        }
      }
    }
  }

  private void stopRefresh(boolean loadMore) {
    refreshLayout.setRefreshComplete();
  }

  /**
   * Ends the refresh and clears loading. The list state is redrawn only when nothing is loaded, so
   * items already shown and their footer stay as they are.
   */
  private void onLoadFailed() {
    stopRefresh(false);
    loading = false;
    if (msgList.size() == 0) {
      showListState(total);
    }
  }

  /**
   * Posts message 0 after 200 ms, which starts the refresh. onRefreshStarted, registered in
   * initRefreshLayout, is what requests page 0.
   */
  private void scheduleStopRefresh() {
    Message message = new Message();
    message.what = 0;
    handler.sendMessageDelayed(message, 200L);
  }

  private void initListView() {
    // The inner list's own pull mode is turned off, and refreshing goes through the refresh layout
    // instead. Request errors are shown in alertLayout, so initViews must have run.
    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
    httpClient = new HttpRequester(this);
    httpClient.setShowErrors(true);
    httpClient.setAlertLayout(alertLayout);
    page = 0;
    hasMore = false;
  }

  private void initRefreshLayout() {
    refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
    ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(this).setup(refreshLayout);
  }

  private void confirmSendSms(final List<PhoneNumInfo> phones, final String body) {
    new ConfirmDialog2(this).createDialog(getResources().getString(R.string.publish_sms_confirm_warn),
        new ConfirmDialog2.ConfirmListener() {
          @Override
          public void onConfirm() {
            // run() is called directly, so sendSms executes on the same thread as the dialog
            // callback; no new thread is started.
            Runnable r = new Runnable() {
              @Override
              public void run() {
                sendSms(phones, body);
              }
            };
            r.run();
          }

          @Override
          public void onCancel() {

          }
        }).show();
  }

  /**
   * Joins the numbers with semicolons (phones 111 and 222 give "111;222") and hands them, with the
   * body, to the handler as message 7.
   */
  private void sendSms(List<PhoneNumInfo> phones, String body) {
    StringBuffer numBuffer = new StringBuffer();
    for (int i = 0; i < phones.size(); i++) {
      if (i != 0) {
        numBuffer.append(";");
      }
      numBuffer.append(phones.get(i).phone);
    }
    Message message = new Message();
    message.what = 7;
    Bundle bundle = new Bundle();
    bundle.putString("sms_list", numBuffer.toString());
    bundle.putString("sms_body", body);
    message.setData(bundle);
    handler.sendMessage(message);
  }

  private void launchSmsApp(String strList, String strBody) {
    // ACTION_SENDTO with an smsto: URI addresses every joined number; the body travels in the
    // sms_body extra.
    Uri smsUri = Uri.parse("smsto:" + strList);
    Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
    intent.putExtra("sms_body", strBody);
    startActivity(intent);
  }

  @Override
  public void initListeners() {
    findViewById(R.id.ivBack).setOnClickListener(this);
    rightButton.setOnClickListener(this);
    pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        // loading is set before the request, so repeated last-row callbacks send no second request
        // until message 2 or a failure clears it.
        if (hasMore && !loading) {
          loading = true;
          loadMsgList();
        }
      }
    });
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // List positions are one ahead of msgList indexes, so position 1 opens msgList item 0.
        GroupMsgDataItem item = msgList.get(pos - 1);
        AppUtils.openActivity(MessageGroupListActivity.this, MessageGroupDetailActivity.createIntent(MessageGroupListActivity.this,
            item));
      }
    });
  }

  @Override
  public void initData() {
    // Order matters here: the empty view and httpClient must exist before the first load, and the
    // adapter must be set before the refresh posted last can deliver data.
    emptyHelper = new EmptyStateView(this, alertLayout, -1);
    initTitleBar();
    initListView();
    initAdapter();
    scheduleStopRefresh();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
    case R.id.ivBack:
      AppUtils.closeActivity(this);
      break;
    case R.id.btnTitleRight:
      // 群发短信
      AppUtils.openActivityForResult(this, PublishGroupMsgActivity.createIntent(this), 0);
      break;
    default:
      break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Any request code that returns RESULT_OK reloads from page 0, whether it came from the title
    // button or the empty-state button.
    if (resultCode == RESULT_OK) {
      reload();
    }
  }

  private void reload() {
    // Resetting page to 0 makes the next response replace msgList and refresh total instead of
    // appending.
    page = 0;
    loadMsgList();
  }

  @Override
  public void onRefreshStarted(View view) {
    reload();
  }

  private void loadMsgList() {
    AppUtils.debugLog("MessageGroupListActivity", "getMsgList");
    Map<String, String> map = new HashMap<String, String>();
    map.put("uid", AppConfig.UserInfo2.uid);
    map.put("page", (new StringBuilder(String.valueOf(page))).toString());
    httpClient.request(ApiUrls.baseUrl + ApiUrls.GROUP_MSG_LIST + "?d=android&ver=3.6&sign=",
        map, responseCallback, true, false);
  }

  private HttpCallbacks.HttpCallback2 responseCallback = new HttpCallbacks.HttpCallback2() {
    @Override
    public void onSuccess(String response) {
      AppUtils.debugLog("MessageGroupListActivity", "response_json_string = " + response);
      GroupMsg msg;
      // 返回具体信息
      msg = AppUtils.parseJson(response, GroupMsg.class);
      // Only the first page clears the list and takes the server total; later pages append to what
      // is already loaded.
      if (page == 0) {
        msgList.clear();
        total = msg.data.total;
      }
      AppUtils.debugLog("MessageGroupListActivity", "mTotal = " + total + " mPage = " + page);
      msgList.addAll(msg.data.list);
      msgAdapter.notifyDataSetChanged();
      // The entry at msgList index 0 is saved to preferences as the last group message.
      if ((msgList != null) && (msgList.size() > 0)) {
        PrefUtil.saveLastGroupMsg(MessageGroupListActivity.this, msgList.get(0).content, msgList.get(0).createTime);
      }
      scheduleLoadMore();
    }

    private void scheduleLoadMore() {
      // after a second, stop refreshing and update the list state
      handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onError(int error) {
      onLoadFailed();
      handleError(error);
    }

    private void handleError(int error) {
      // Error -1 shows a fixed text in the empty view, and -2 shows the uid error string with the
      // code appended. Other codes add nothing beyond onLoadFailed.
      if (error == -1) {
        emptyHelper.showText("事实上事实上事实上", null);
      } else if (error == -2) {
        AlertUtil.showError(MessageGroupListActivity.this, getResources().getString(R.string.error_uid_null) + error,
            alertLayout);
      }
    }

    @Override
    public void onProgress(int progress) {

    }

    @Override
    public void onException(Exception exception) {
      // Exceptions only end the refresh and clear loading; no message is shown here.
      onLoadFailed();
    }
  };
}
