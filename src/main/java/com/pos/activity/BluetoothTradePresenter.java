/*
 * Drives a Bluetooth card-terminal session for a payment or cancellation screen: it searches for
 * terminals, lists them, and on a tap starts the job named by tradeParams.resultCode on the
 * connector. A TradeController connector is built only when tradeParams.text is "3", so with any
 * other value startTrade does nothing. Connector callbacks come back through the
 * TransactionCallback methods, and step changes are posted to an internal Handler that flips the
 * shared views. When a card number arrives, a signed transaction query runs on a worker thread and
 * its reply goes to tradeParams.device.onQueryCrd. Success results go to resultListener, and the
 * owner calls startTrade first and release when finishing.
 */
package com.pos.activity;

import app.bank.AppHolder;
import app.bank.BatchInfo;
import app.bank.CommunicationTask;
import app.bank.ListItem;
import app.bank.RequestParams;
import app.bank.SettlementInfo;
import app.codec.StringResources;
import app.devicelist.DeviceListAdapter;
import app.devicelist.TradeController;
import app.payment.AppUtils;
import app.payment.PayConfig;
import app.receipt.StatusFlipper;
import callback.TradeResultCallback;
import callback.TransactionCallback;
import net.HttpClientUtil;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.dom4j.DocumentException;

/**
 * 蓝牙刷卡的代理类
 * 注册数据传输、终端搜索的回调接口
 */
public class BluetoothTradePresenter implements AdapterView.OnItemClickListener, CommunicationManagerBase.DeviceSearchListener, TransactionCallback {
    /**
     * Same object as tradeParams.callback; showStep and the handler switch its displayed child,
     * whose index matches the step value.
     */
    private StatusFlipper views = null;
    private CommunicationTask connector = null;
    private RequestParams tradeParams = null;
    /**
     * Static, so it is shared by every presenter instance; onItemClick sets it and startTrade's
     * connected branch reuses it, so a later presenter works with the last terminal picked by any
     * instance.
     */
    private static ListItem selectedTerminal;
    private DeviceListAdapter deviceAdapter = null;
    private TradeResultCallback resultListener = null;
    private TextView statusText;
    /**
     * The step values are indexes into both the flipper's children and stepTitles.
     */
    public final static int STEP_IDLE = 0;
    /**
     * The two type values are compared with tradeParams.resultCode to choose between receive and
     * sendText.
     */
    public final static int TYPE_TRADE = 8;//刷卡交易
    public final static int TYPE_WITHDRAW = 9;//撤销交易
    public final static int STEP_SEARCHING = 1;
    public final static int STEP_CONNECTING = 2;
    public final static int STEP_READY = 3;
    /**
     * Indexed by step in showStep, so it needs at least four entries for steps 0 to 3.
     */
    private String[] stepTitles;
    final String CHARACTER_SET = "02";
    final String SIGN_TYPE = "MD5";
    final String VERSION = "1.0.0";

    /**
     * matches() needs the whole name to fit, e.g. "M35-12345678" is kept but "M35-123456789" (nine
     * digits) or "XM35-12345678" is dropped.
     */
    private Pattern namePattern;

    /**
     * tradeParams.callback must be set before this, because initStatusBar and initAdapter both
     * read its views.
     */
    public BluetoothTradePresenter(RequestParams params, TradeResultCallback listener) {
        this.tradeParams = params;
        this.views = tradeParams.callback;
        String pt = "^M3[0-9]-[0-9]{8}";
        this.namePattern = Pattern.compile(pt);
        this.resultListener = listener;
        this.initConnector();
        this.initStatusBar();
        this.initAdapter();
    }

    /**
     * Only a connector that was built is closed; the activities call this from onPause once they
     * are finishing.
     */
    public void release() {
        if (this.connector != null) {
            this.connector.close();
        }
    }

    /**
     * 初始化列表数据
     */
    private void initAdapter() {
        this.deviceAdapter = new DeviceListAdapter(tradeParams.context);
        this.tradeParams.callback.itemList.setAdapter(deviceAdapter);
    }

    /**
     * 初始化与POS终端数据的连接
     */
    private void initConnector() {
    	// Any tradeType other than "3" leaves connector null, so later startTrade calls return
    	// without doing anything.
    	if(this.tradeParams.text.equals("3")){
    		this.connector = new TradeController(tradeParams.context, this);
    	}

    }

    /**
     * 已连接时执行初始化指令，否则搜索蓝牙终端
     * resultCode=9，撤销交易，执行receive指令
     * resultCode=8，刷卡交易，执行sendText指令
     */
    public void startTrade() {
        if (this.connector != null) {
            if (this.connector.isConnected()) {
                this.tradeParams.device.showMessage("正在初始化...");
                try {
                    // Withdrawal reads from the terminal and a trade sends the amount; any other
                    // resultCode only shows the initializing message.
                    if (this.tradeParams.resultCode == TYPE_WITHDRAW) {
                        //发送数据
                        try {
                            this.connector.receive(BluetoothTradePresenter.selectedTerminal);
                        } catch (Exception e) {
                            this.tradeParams.device.showToast("交易失败，" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else if (this.tradeParams.resultCode == TYPE_TRADE) {
                        //发送数据
                        try {
                            // title carries the amount, which both activities fill from their
                            // payMoney extra.
                            this.connector.sendText(BluetoothTradePresenter.selectedTerminal, this.tradeParams.title);
                        } catch (Exception e) {
                        	this.tradeParams.device.showToast("交易失败，"+e.getMessage());
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (this.deviceAdapter != null) {
                    // 覆盖上次连接的结果
                    this.deviceAdapter.reload();
                }
                // The loading animation runs until discoverComplete clears it when nothing was
                // found.
                this.views.loadingView.setAnimation(views.loadingAnimation);
                // equals on the class is exact, so a subclass of TradeController would not start a
                // search here.
                if (this.connector.getClass().equals(TradeController.class)) {
                    this.connector.searchDevices(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, this);
                }
            }
        }
    }

    /**
     * Sends the chosen settlement record with a null terminal argument; TradeCancelNextActivity
     * calls it after the user picks a transaction, and any exception becomes a failure toast.
     */
    public void submitTrade(SettlementInfo info) {
        // 发送数据
        try {
            this.connector.sendRequest(null, info);
        } catch (Exception e) {
            this.tradeParams.device.showToast("交易失败，" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void showStep(int step) {
        // Only the upper bound is checked; the one caller here, discoverOneDevice, passes 1.
        if (step < 4) {
            this.views.setDisplayedChild(step);
            this.statusText.setText(this.stepTitles[step]);
        }
    }

    public void initStatusBar() {
        this.statusText = this.views.statusLabel;
        this.views.itemList.setOnItemClickListener(this);
        this.stepTitles = StringResources.getScanStatusMessages();
        this.statusText.setText(stepTitles[0]);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped item is stored and removed from the list, then the same withdraw-or-trade
        // dispatch as startTrade runs against it.
        if (this.deviceAdapter != null && this.tradeParams != null) {
            tradeParams.device.showMessage("正在打开终端...");
            BluetoothTradePresenter.selectedTerminal = this.deviceAdapter.getItemAt(position);
            this.deviceAdapter.removeAt(position);
            if (this.tradeParams.resultCode == TYPE_WITHDRAW) {
                // 发送数据
                try {
                    this.connector.receive(BluetoothTradePresenter.selectedTerminal);
                } catch (Exception e) {
                    tradeParams.device.showToast("交易失败，" + e.getMessage());
                    e.printStackTrace();
                }
            } else if (this.tradeParams.resultCode == TYPE_TRADE) {
                // 发送数据
                try {
                	this.connector.sendText(BluetoothTradePresenter.selectedTerminal, this.tradeParams.title);
                } catch (Exception e) {
                    tradeParams.device.showToast("交易失败，" + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void discoverComplete() {
        // The animation is cleared only when no device was added; if any matched, the list stays
        // for the user to tap.
        if (this.deviceAdapter == null || this.deviceAdapter.getCount() <= 0) {
            tradeParams.device.showToast("找不到匹配的蓝牙");
            views.loadingView.clearAnimation();
        }
    }

    /**
     * 回调函数，进行过滤后将数据添加到设备列表中
     */
    @Override
    public void discoverOneDevice(DeviceInfo info) {
        // Devices with no name are skipped; each match is wrapped in an unselected ListItem whose
        // tag holds the DeviceInfo, and the view moves to step 1.
        if (info.getName() != null && this.namePattern.matcher(info.getName()).matches()) {
            ListItem item = new ListItem();
            item.selected = false;
            item.tag = info;
            this.deviceAdapter.addItem(item);
            this.showStep(1);
        }
    }

    @Override
    public void onStatusCode(int statusCode) {

        // Only codes 0 to 3 are forwarded, the same range as the flipper steps; posting them lets
        // the view change run on the handler's thread.
        if(statusCode>=0&&statusCode<=3) {
            Message msg = handler.obtainMessage(this.MSG_UPDATE_STEP);
            msg.arg1 = statusCode;
            this.handler.sendMessage(msg);
        }
    }
    private final int MSG_UPDATE_STEP = 90000;
	/**
	 * A Handler made with no Looper binds to the thread that builds the presenter, which in both
	 * activities is the main thread during onCreate.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_STEP:
				// Unlike showStep, this changes only the displayed child and leaves statusText as
				// it was.
				BluetoothTradePresenter.this.views.setDisplayedChild(msg.arg1);
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};

    @Override
    public void onCode(int code, String message) {
    	System.err.println("收到消息:" + message+"("+code+")");
        // Code 0 is a progress text shown as a message; other codes become a toast, and three of
        // them have their text replaced: 0x8E10 gives the timeout text, 0x8E11 the cancel text and
        // 20 the disconnected text.
        if (code == 0x0000) {
        	tradeParams.device.showMessage(message);
        } else {
        	if(code==0x8E10){
        		message = "用户操作超时";
        	}else if(code==0x8E11){
        		message = "用户取消操作";
        	}else if(code==20){
        		message = "蓝牙已断开";
        	}
            tradeParams.device.showToast(message);
        }
    }

    @Override
    public void onFlag(boolean flag) { 
        // true moves the view to step 2 through the handler; false shows the connection-failure
        // toast.
        if (flag) {
            Message msg = handler.obtainMessage(this.MSG_UPDATE_STEP);
            msg.arg1 = 2;
            this.handler.sendMessage(msg);
        } else {
            tradeParams.device.showToast("POS连接失败");
        }
    }

    @Override
    public void onDetail(int code, String detail) {
        tradeParams.device.showToast(detail);
    }

    @Override
    public void onMessage(final String cardNo) {
        tradeParams.device.showMessage(StringResources.getQueryingTransactionsMessage());
        // The HTTP call runs off the main thread; its reply and any error toast are handed to
        // tradeParams.device from this worker thread.
        new Thread() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("characterSet", "02");
                params.put("signType", "MD5");
                params.put("type", "qryCrdTxn");
                params.put("version", "1.0.0");
                params.put("merchantId", AppHolder.state.merchantId);
                // Built from the current milliseconds, so two queries in the same millisecond
                // carry the same requestId.
                params.put("requestId", String.valueOf(System.currentTimeMillis()));
                params.put("trmNo", AppHolder.state.terminalNo);
                params.put("mobilelNo", AppHolder.state.mobileNo);
                params.put("cardNo", cardNo);
                params.put("txnDt", AppUtils.getCurrentTimeText());
                // The key list passed here names the same fields put above, and hmac is added only
                // after signing, so it is not among them.
                String sign = PayConfig.signParamsWithKey(params, "characterSet+signType+type+version+merchantId+requestId+trmNo+mobilelNo+cardNo+txnDt",
                        AppHolder.state.signKey);
                params.put("hmac", sign);
                try {
                    Map<String, String> rs = HttpClientUtil.postWithShortTimeout(params);
                    tradeParams.device.onQueryCrd(rs);
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    tradeParams.device.showToast(StringResources.getServerUnreachableMessage());
                } catch (IOException e) {
                    e.printStackTrace();
                    tradeParams.device.showToast("连接服务器失败");
                } catch (DocumentException e) {
                    // A DocumentException means the reply could not be parsed as XML, and it is
                    // reported as "no transaction found".
                    e.printStackTrace();
                    tradeParams.device.showToast(StringResources.getNoTransactionFoundMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    tradeParams.device.showToast("查询失败");
                }
            }
        }.start();
    }

    @Override
    public void onWithdrawSuccess(BatchInfo extra) {
        // Results are dropped when no listener was given.
        if (BluetoothTradePresenter.this.resultListener != null) {
        	BluetoothTradePresenter.this.resultListener.onWithdrawSuccess(extra);
        }
    }

    @Override
    public void onTradeSuccess(BatchInfo extra) {
        if (BluetoothTradePresenter.this.resultListener != null) {
        	BluetoothTradePresenter.this.resultListener.onTradeSuccess(extra);
        }
    }
}
