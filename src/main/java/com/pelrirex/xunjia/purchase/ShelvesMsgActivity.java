/*
 * Puts a route product on the shelves: it reads a Product from the launching Intent, loads that
 * product's shelving data from the server, and shows the name, a category picker, an editable
 * price list per price type and a league switch. The load response is parsed on a LoadDataThread,
 * which hands results back to the main thread through myHandler messages 2 and 3. Each load or
 * submit path, on success or failure, ends by posting message 1, which cancels the shared
 * requestLoader. The send button posts the edited fields with a prices JSON array built from
 * priceElements. On success, message 4 opens the success screen and closes this one. The price
 * adapter edits the same OrderPriceElement objects that submitShelves serializes, so edits need no
 * copy-back.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.account.EditPersonalDataEditActivity;
import com.pelrirex.xunjia.model.Categorie;
import com.pelrirex.xunjia.model.purchase.OrderPrice;
import com.pelrirex.xunjia.model.purchase.OrderPriceElement;
import com.pelrirex.xunjia.model.purchase.Product;
import com.pelrirex.xunjia.model.purchase.ShelvesMsgModel;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.CategoryPicker;
import com.pelrirex.xunjia.util.CategoryPicker.CategoryListener;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.ConfirmDialog2.EditDialogListener;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.ItemText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上架信息
 */
public class ShelvesMsgActivity extends Activity implements OnClickListener, HttpCallback2 {

    private TitleBar titleBar;
    private ItemText productNameItem;
    private ItemText typeItem;
    private CenterPictureTextView sendButton;
    private ItemText leagueItem;
    private ListView priceListView;
    private TextView selectStoreView;
    private TextView selectBuildView;

    /**
     * Gates the website-build target in onClick: while false, tapping that option only shows an
     * alert and the store target stays selected.
     */
    private boolean hasBuildOption;

    /** 商品信息 */
    private Product product;

    private PriceAdapter priceAdapter;

    /**
     * Passed to PriceAdapter as the same list instance, so refilling it and editing its elements
     * both show in the list and in what buildPricesJson sends.
     */
    private List<OrderPriceElement> priceElements = new ArrayList<OrderPriceElement>();

    /**
     * Created by requestProductMsg and reused by submitShelves when already present; message 1
     * cancels it once a response or failure has been handled.
     */
    private HttpRequester requestLoader;

    /**
     * Holds the most recently shown price edit dialog so its confirm listener can dismiss it; both
     * editable price columns share this one field.
     */
    private Dialog dialog;

    private ConfirmDialog2 editDialogHelper;

    /**
     * Parsed load response, null until LoadDataThread sets it; submitShelves and
     * showCategoryPicker show an alert instead of acting while it is null.
     */
    public ShelvesMsgModel shelvesMsg;

    /** 当前所选的品类 */
    private Categorie selectedCategory = null;

    /**
     * Main-thread dispatcher for request results: 1 cancels the loader, 2 swaps in a new price
     * list, 3 applies loaded data to the views, and 4 opens the success screen.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {// 消息接收
            case 1:
                if (requestLoader != null) {
                    requestLoader.cancel();
                }
                break;

            case 2:// 通知Adapter
                // A null obj skips the swap but still refreshes the adapter with the current list.
                if (msg.obj != null) {
                    priceElements.clear();
                    priceElements.addAll((List<OrderPriceElement>) msg.obj);
                }
                if (priceAdapter != null) {
                    priceAdapter.notifyDataSetChanged();
                }
                break;

            // LoadDataThread posts 2 before 3 from one thread to this handler, so the prices are
            // in place before the name and league views update; message 1 then ends the request.
            case 3:
                onDataLoaded();
                showProductName();
                updateLeagueVisibility();
                myHandler.sendEmptyMessage(1);
                break;
            case 4:
                // cn_url is whatever the submit response returned and may be null; the extra is
                // added only when it is non-empty.
                String cn_url = (String) msg.obj;
                Intent intent = new Intent(ShelvesMsgActivity.this, ShelvesSucActivity.class);
                if (!TextUtils.isEmpty(cn_url)) {
                    intent.putExtra("cn_url", cn_url);
                }
                AppUtils.startActivity(ShelvesMsgActivity.this, intent);
                // Closing this screen leaves the success screen in its place, so back does not
                // return to the submitted form.
                finish();
                break;
            default:
                break;
            }
        }

    };
    /** 是否直连网店订单 */
    private int leagueState = 0;

    /**
     * Called from findViews, so the helper exists before any price row can open an edit dialog.
     */
    private void initDialogHelper() {
        editDialogHelper = new ConfirmDialog2(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shelves_msg);
        // Order matters: the product must be read before initTitleBar shows its name and starts
        // the load, and the views must be found before initTitleBar and bindListeners use them.
        readProductFromIntent();
        findViews();
        initTitleBar();
        bindListeners();
    }

    /**
     * 绑定点击监听
     */
    private void bindListeners() {
        productNameItem.setOnClickListener(this);
        typeItem.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        leagueItem.setOnClickListener(this);
        selectBuildView.setOnClickListener(this);
        selectStoreView.setOnClickListener(this);
    }

    /**
     * Besides the title bar, sets the rest of the starting screen: league switch off, the send
     * label, the load request, the price adapter and the store target; the right icon opens the
     * shelving rules note screen.
     */
    private void initTitleBar() {
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightClick() {
                Intent intent = new Intent(ShelvesMsgActivity.this, ShelvesNoteActivity.class);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SHELVES);
                AppUtils.startActivity(ShelvesMsgActivity.this, intent);
            }

        });
        titleBar.setTitle(getResources().getString(R.string.xianlu_shelves));
        titleBar.setRightIcon(R.drawable.send_rules);
        leagueItem.setIcon(R.drawable.switch_off); // 默认为无直连

        showProductName();
        sendButton.setText(R.string.now_shelves);
        requestProductMsg();

        initPriceList();
        // Store is the default target; submitShelves sends target 2 only when the build view is
        // selected instead.
        selectStoreView.setSelected(true);
    }

    private void initPriceList() {
        priceAdapter = new PriceAdapter(this, priceElements);
        priceListView.setAdapter(priceAdapter);
    }

    /**
     * 请求服务器，获取产品请求数据
     */
    private void requestProductMsg() {
        // Needs a product with an id and a user with a uid; each missing piece is only logged and
        // no request is sent, so the screen keeps no loaded data.
        if (product != null) {
            if (!TextUtils.isEmpty(product.id)) {
                if (AppConfig.userInfo != null) {
                    if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                        // 开启服务请求数据
                        requestLoader = new HttpRequester(this, "");
                        requestLoader.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
                        Map<String, String> paramsMap = new HashMap<String, String>(5);
                        paramsMap.put("uid", AppConfig.userInfo.uid);
                        paramsMap.put("product_id", product.id);
                        // Product type 1 is the route type, the same value submitShelves sends.
                        paramsMap.put("product_type", "1");
                        paramsMap.put("request_type", "1");
                        // This activity is the callback, so the answer arrives in its onResponse
                        // and the failure methods below.
                        requestLoader.request("http://b2b.travel.example/api/app/get_product_msg?d=android&ver=3.6&sign=",
                                paramsMap, this, true, false);
                    } else {
                        AppUtils.logWarning("ShelvesMsg", "the product of uid is empty.");
                    }
                } else {
                    AppUtils.logWarning("ShelvesMsg", "the product of userinfo is empty.");
                }
            } else {
                AppUtils.logWarning("ShelvesMsg", "the product of name is empty.");
            }
        } else {
            AppUtils.logWarning("ShelvesMsg", "the product of object is null.");
        }
    }

    /**
     * Runs at start with the name from the Intent and again after loading, when product.name has
     * been replaced by the server's product_name.
     */
    private void showProductName() {
        if (product != null) {
            if (!TextUtils.isEmpty(product.name)) {
                productNameItem.setContent(product.name);
            } else {
                AppUtils.logWarning("ShelvesMsg", "the product of name is empty.");
            }
        } else {
            AppUtils.logWarning("ShelvesMsg", "the product of object is null.");
        }
    }

    private void findViews() {
        productNameItem = (ItemText) findViewById(R.id.itProductName);
        typeItem = (ItemText) findViewById(R.id.itType);
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
        leagueItem = (ItemText) findViewById(R.id.itLeague);
        priceListView = (ListView) findViewById(R.id.lvPrice);
        selectStoreView = (TextView) findViewById(R.id.tvSelectStore);
        selectBuildView = (TextView) findViewById(R.id.tvSelectCncnBuild);
        initDialogHelper();
    }

    /**
     * product stays null when there is no Intent or no PRODUCT extra; loading and submitting then
     * only log warnings.
     */
    private void readProductFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            product = (Product) intent.getSerializableExtra("PRODUCT");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "ShelvesMsg");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "ShelvesMsg");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens the shared text editor prefilled with the name item's current text and title, using
     * request code 0; the edited text comes back through onActivityResult under result code 10.
     */
    private void openEditor(ItemText item, int requestCode) {
        AppUtils.startActivityForResult(this,
                EditPersonalDataEditActivity.createIntent(this, requestCode, productNameItem
                        .getTextViewContent().getText().toString(), productNameItem.getTextViewTitle()
                        .getText().toString()), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 10 with a non-empty info extra changes the name; a null data Intent or
        // blank text leaves the current name in place.
        if (data != null) {
            String info = null;
            switch (resultCode) {
            // Intent 传值修改Item的值
                case 10:
                    info = data.getStringExtra("info");
                    if (!TextUtils.isEmpty(info)) {
                        productNameItem.setContent(info);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tvSelectStore:
            // The store and build views act as a radio pair with exactly one selected; tapping the
            // already selected store view changes nothing.
            if (!selectStoreView.isSelected()) {
                selectStoreView.setSelected(true);
                selectBuildView.setSelected(false);
            }
            break;
        case R.id.tvSelectCncnBuild:
            // The build target can be chosen only when hasBuildOption is true; tapping it while
            // already selected also shows the alert, so the way back is to tap the store view.
            if (!hasBuildOption || selectBuildView.isSelected()) {
                AlertUtil.showAlert(this, R.string.error_sheleves_xinxin_bulid,
                        (LinearLayout) findViewById(R.id.llAlert));
            } else {
                selectBuildView.setSelected(true);
                selectStoreView.setSelected(false);
            }

            break;
        case R.id.itProductName:
            // Each tap is reported to analytics before its action runs.
            Analytics.onEvent(this, "XPurchase", "线路上架页“产品名称”选项");
            openEditor(productNameItem, 1);
            break;
        case R.id.itType:
            Analytics.onEvent(this, "XPurchase", "线路上架页“产品分类”选项");
            showCategoryPicker();
            break;
        case R.id.itLeague:
            Analytics.onEvent(this, "XPurchase",
                    "线路上架页“是否直联网店订单”选项");
            toggleLeague();
            break;
        case R.id.cptxSend:
            Analytics.onEvent(this, "XPurchase",
                    "线路上架页“立即上架”按钮");
            submitShelves();
            break;
        default:
            break;
        }

    }

    /**
     * 保存用户的修改
     */
    private void submitShelves() {
        // Needs loaded data, a product id, a user uid and a non-empty name; missing product or
        // user pieces are logged, while an empty name or an empty price list sends nothing without
        // any message.
        if (shelvesMsg == null) {// 数据为空，不请求接口
            AlertUtil.showAlert(this, getString(R.string.shelver_empty), (LinearLayout) findViewById(R.id.llAlert));
        } else {
            if (product != null) {
                if (!TextUtils.isEmpty(product.id)) {
                    if (AppConfig.userInfo != null) {
                        if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                            // Reuses the loader from the load request when it exists; a new one is
                            // set up with the same alert layout otherwise.
                            if (requestLoader == null) {
                                requestLoader = new HttpRequester(this, "");
                                // 设置开启临时提醒文本框
                                requestLoader.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
                            }
                            Map<String, String> paramsMap = new HashMap<String, String>(9);

                            paramsMap.put("uid", AppConfig.userInfo.uid);
                            paramsMap.put("shelves", "1");
                            paramsMap.put("product_id", product.id);// 产品ID
                            paramsMap.put("product_type", "1");// 线路
                            if (selectBuildView.isSelected()) {
                                // 发布到建站
                                paramsMap.put("target", "2");
                            } else {
                                // 发布到门店
                                paramsMap.put("target", "1");
                            }
                            if (!TextUtils.isEmpty(productNameItem.getContent())) {
                                paramsMap.put("product_name", productNameItem.getContent());// 产品名称
                                // Category id 0 matches the no-category entry that
                                // showCategoryPicker puts first, so picking that entry and picking
                                // nothing send the same value.
                                if (selectedCategory != null) {
                                    paramsMap.put("categories_id", selectedCategory.categories_id + "");// 品类ID
                                } else {
                                    paramsMap.put("categories_id", "0");// 不选品类
                                }
                                // buildPricesJson returns null for an empty price list, and then
                                // no request is sent.
                                if (buildPricesJson() != null) {
                                    paramsMap.put("prices", buildPricesJson());// 体价
                                    // leagueState is sent as it stands: 0 or 1 from the switch, or
                                    // 2 when the server marked the league as not allowed.
                                    paramsMap.put("league", leagueState + "");// 是否参加联盟直联网店订单
                                    // 开始执行发送数据
                                    requestLoader.request("http://b2b.travel.example/api/app/set_shelves?d=android&ver=3.6&sign=",
                                            paramsMap, new HttpCallback2() {

                                        // Each failure of the submit is logged and only ends the
                                        // request through message 1; the form stays as it was.
                                        @Override
                                        public void onServiceError(int errorCode) {
                                            AppUtils.logWarning("ShelvesMsg", "serviceError.");
                                            myHandler.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onNoNetwork() {
                                            AppUtils.logWarning("ShelvesMsg", "noNetWorkError.");
                                            myHandler.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onResolveError(Exception e) {
                                            AppUtils.logWarning("ShelvesMsg", "resolveDataError=" + e);
                                            myHandler.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onErrorCode(int errorCode) {
                                            AppUtils.logWarning("ShelvesMsg", "error_code=" + errorCode);
                                            myHandler.sendEmptyMessage(1);
                                        }

                                        @Override
                                        public void onResponse(String result) {
                                            AppUtils.logWarning("ShelvesMsg", "response_json_string="
                                                    + result);
                                            handleSubmitResult(result);
                                        }
                                    }, true, false);
                                }
                            }
                        } else {
                            AppUtils.logWarning("ShelvesMsg", "the product of uid is empty.");
                        }
                    } else {
                        AppUtils.logWarning("ShelvesMsg", "the product of userinfo is empty.");
                    }
                } else {
                    AppUtils.logWarning("ShelvesMsg", "the product of name is empty.");
                }
            } else {
                AppUtils.logWarning("ShelvesMsg", "the product of object is null.");
            }
        }
    }

    /**
     * 处理上传结果
     */
    private void handleSubmitResult(String response) {
        // Only a success status posts message 4 with the returned cn_url; a failing status or a
        // parse exception posts nothing else, and message 1 is posted in all cases to end the
        // request.
        try {
            ShelvesMsgModel temp = (ShelvesMsgModel) AppUtils.fromJson(response, ShelvesMsgModel.class);
            if (temp.status == AppUtils.STATUS_SUCCESS) {
                Message message = new Message();
                message.what = 4;
                message.obj = temp.data.cn_url;
                myHandler.sendMessage(message);
            }
        } catch (Exception e) {
        }
        myHandler.sendEmptyMessage(1);
    }

    /**
     * 拼接体价JSON串
     */
    private String buildPricesJson() {
        // Null or an empty list returns null, which submitShelves treats as nothing to send.
        String result = null;
        if (priceElements != null && !priceElements.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            sb.append("[");
            int size = priceElements.size();
            // One object per element in list order, each value quoted as a string: an element with
            // type id 3, market 500, settlement 300, fixed 50 and preferential 350 gives
            // {"p_type_id":"3","p_market":"500","p_settlement":"300","p_fixed":"50","p_preferential":"350"}.
            for (int i = 0; i < size; i++) {
                OrderPriceElement temp = priceElements.get(i);
                sb.append("{");
                sb.append("\"p_type_id\":");
                sb.append("\"");
                sb.append(temp.p_type_id);
                sb.append("\",");
                sb.append("\"p_market\":");
                sb.append("\"");
                sb.append(temp.p_market);
                sb.append("\",");
                sb.append("\"p_settlement\":");
                sb.append("\"");
                sb.append(temp.p_settlement);
                sb.append("\",");
                sb.append("\"p_fixed\":");
                sb.append("\"");
                sb.append(temp.p_fixed);
                sb.append("\",");
                sb.append("\"p_preferential\":");
                sb.append("\"");
                sb.append(temp.p_preferential);
                sb.append("\"");
                // Only the last object closes without a comma, so two elements give [{...},{...}].
                if (i == size - 1) {

                    sb.append("}");

                } else {
                    sb.append("},");
                }
            }
            sb.append("]");
            result = sb.toString();
        }
        return result;
    }

    /**
     * 弹出选择品类
     */
    private void showCategoryPicker() {
        // Without loaded categories an alert is shown and no picker opens.
        if (shelvesMsg == null || shelvesMsg.data == null || shelvesMsg.data.categories == null) {// 数据为空，不请求接口
            AlertUtil.showAlert(this, R.string.type_empty, (LinearLayout) findViewById(R.id.llAlert));
        } else {
            List<Categorie> sizes = new ArrayList<Categorie>();

            // A synthetic entry with id 0 and the no-category label goes first, ahead of the
            // server's categories in their given order.
            Categorie category = new Categorie();
            category.categories_id = 0;
            category.categories_name = getString(R.string.product_type_not);

            sizes.add(category);
            sizes.addAll(shelvesMsg.data.categories.list);

            final CategoryPicker picker = new CategoryPicker(ShelvesMsgActivity.this, sizes);
            picker.setListener(new CategoryListener() {

                @Override
                public void onCategorySelected(Categorie category) {
                    // The chosen entry, including the id-0 one, becomes selectedCategory and its
                    // name is shown; the picker closes only when a non-null category arrives.
                    if (category != null) {
                        typeItem.setContent(category.categories_name);// 修改UI
                        selectedCategory = category;
                        picker.dismiss();
                    }
                }

            });
        }
    }

    /**
     * 切换联盟状态
     */
    private void toggleLeague() {
        // States are 0 for off, 1 for on and 2 for not allowed. A tap on 2 keeps the state and
        // shows an alert.
        if (leagueState == 0) {// 关->开
            leagueState = 1;
            leagueItem.setIcon(R.drawable.switch_on);
        } else if (leagueState == 1) {// 开->关
            leagueState = 0;
            leagueItem.setIcon(R.drawable.switch_off);
        } else if (leagueState == 2) {// 不可直联 ->
            // State 2 is kept as it is; the icon is set back to off and the alert says the league
            // is not supported.
            leagueState = 2;
            leagueItem.setIcon(R.drawable.switch_off);
            AlertUtil.showAlert(this, getString(R.string.not_support_league), (LinearLayout) findViewById(R.id.llAlert));
        }
    }

    /**
     * These failure callbacks serve the load request; each logs the problem and posts message 1 so
     * the loader is cancelled and the screen stays without loaded data.
     */
    @Override
    public void onServiceError(int errorCode) {
        AppUtils.logWarning("ShelvesMsg", "serviceError.");
        myHandler.sendEmptyMessage(1);
    }

    @Override
    public void onNoNetwork() {
        AppUtils.logWarning("ShelvesMsg", "noNetWorkError.");
        myHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResolveError(Exception object) {
        AppUtils.logWarning("ShelvesMsg", "resolveDataError=" + object);
        myHandler.sendEmptyMessage(1);
    }

    @Override
    public void onErrorCode(int errorCode) {
        AppUtils.logWarning("ShelvesMsg", "error_code=" + errorCode);
        myHandler.sendEmptyMessage(1);
    }

    @Override
    public void onResponse(String result) {
        AppUtils.logWarning("ShelvesMsg", "response_json_string=" + result);
        // Parsing runs on a new thread; the results reach the views through myHandler messages.
        new LoadDataThread(result).start();
    }

    /**
     * 对请求数据线程下载的数据进行解析
     */
    private class LoadDataThread extends Thread {
        /**
         * Raw load response text handed in by onResponse.
         */
        String result = null;

        public LoadDataThread(String result) {
            this.result = result;
        }

        /**
         * An empty result is logged and the request is ended through message 1.
         */
        public void run() {
            super.run();
            if (!TextUtils.isEmpty(result)) {
                try {
                    // 解析数据
                    shelvesMsg = (ShelvesMsgModel) AppUtils.fromJson(result, ShelvesMsgModel.class);
                    // A non-success status skips the name and price update but still posts message
                    // 3, so the league view is still updated from the parsed data.
                    if (shelvesMsg.status == AppUtils.STATUS_SUCCESS) {
                        if (product != null) {
                            // The server's product name replaces the one from the Intent; message
                            // 3 later shows it.
                            product.name = shelvesMsg.data.product_name;
                        }
                        // The list is cleared and refilled in place on the main thread because
                        // PriceAdapter holds this same instance.
                        if (priceElements == null) {
                            priceElements = new ArrayList<OrderPriceElement>();
                        }
                        // A fresh list is handed to message 2, so the main thread copies from a
                        // list this thread no longer changes.
                        List<OrderPriceElement> loaded = new ArrayList<OrderPriceElement>();
                        OrderPrice priceTemp = shelvesMsg.data.price;
                        if (priceTemp != null) {
                            List<OrderPriceElement> templist = priceTemp.list;
                            if (templist != null) {
                                loaded.addAll(templist);
                                // 通知刷新adapter
                                myHandler.sendMessage(myHandler.obtainMessage(2, loaded));
                            } else {
                                AppUtils.logWarning("ShelvesMsg", "the price of list is empty.");
                            }
                        } else {
                            AppUtils.logWarning("ShelvesMsg", "the OrderPrice is empty.");
                        }

                    }
                    // 通知主线程初始化Activity
                    myHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    // After an exception, message 3 is not posted; message 1 ends the request.
                    AppUtils.logError("ShelvesMsg", " " + e);
                    myHandler.sendEmptyMessage(1);
                }
            } else {
                AppUtils.logWarning("ShelvesMsg", "the result is empty.");
                myHandler.sendEmptyMessage(1);
            }
        }

    }

    private void onDataLoaded() {
    }

    /**
     * 根据数据更新界面
     */
    private void updateLeagueVisibility() {
        // Without loaded data the league view keeps its starting state: visible, off, state 0.
        if (shelvesMsg == null || shelvesMsg.data == null) {
            return;
        }
        // Checked in this order: STATUS_SUCCESS shows the switch off and usable (state 0), 2 shows
        // it off but locked (state 2), 0 hides it; any other value changes nothing.
        if (shelvesMsg.data.league == AppUtils.STATUS_SUCCESS) {// 可以直联网店订单
            leagueItem.setVisibility(View.VISIBLE);
            leagueItem.setIcon(R.drawable.switch_off);
            leagueState = 0;
        } else if (shelvesMsg.data.league == 2) {// 不可直联网店订单
            leagueItem.setVisibility(View.VISIBLE);
            leagueItem.setIcon(R.drawable.switch_off);
            leagueState = 2;
        } else if (shelvesMsg.data.league == 0) {// 不存在直联网店订单
            leagueItem.setVisibility(View.GONE);
        }
    }

    /**
     * 体价适配器
     */
    private class PriceAdapter extends BaseAdapter {

        Context context;

        /**
         * The activity's priceElements instance, so refilling that list and calling
         * notifyDataSetChanged is enough to refresh the rows.
         */
        List<OrderPriceElement> prices;

        public PriceAdapter(Context context, List<OrderPriceElement> prices) {
            this.context = context;
            this.prices = prices;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, and getItem then returns null, which updatePriceRow
            // skips.
            return prices == null ? 0 : prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices == null ? null : (OrderPriceElement) prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PriceViewHolder holder = null;

            // Rows are inflated once and reused; the holder caches the five TextViews on the row's
            // tag so recycled rows skip the view lookups.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.shelves_item, null);
                holder = new PriceViewHolder();

                holder.purePlayPrice = (TextView) convertView.findViewById(R.id.tvPurePlayPrice);
                holder.markPrice = (TextView) convertView.findViewById(R.id.tvMark);
                holder.settlementPrice = (TextView) convertView.findViewById(R.id.tvSettlement);
                holder.fixedPrice = (TextView) convertView.findViewById(R.id.tvFixed);
                holder.preferentialPrice = (TextView) convertView.findViewById(R.id.tvPreferential);

                convertView.setTag(holder);
            } else {
                holder = (PriceViewHolder) convertView.getTag();
            }
            // 更新体价显示
            updatePriceRow(holder, (OrderPriceElement) getItem(position));

            return convertView;
        }

        /**
         * 分项体价
         */
        private class PriceViewHolder {
            /**
             * Shows the price type label, p_type, which also titles the edit dialogs.
             */
            TextView purePlayPrice;
            TextView markPrice;
            TextView settlementPrice;
            TextView fixedPrice;
            TextView preferentialPrice;
        }

        /**
         * 更新一行体价的显示及编辑
         */
        private void updatePriceRow(final PriceViewHolder holder, final OrderPriceElement element) {
            // Only the market and fixed columns open an editor; listeners are set again on each
            // bind, so a recycled row edits the element now at its position.
            if (element != null) {
                // 类型
                holder.purePlayPrice.setText(element.p_type);

                // 标注
                holder.markPrice.setText(element.p_market + "");
                holder.markPrice.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog = editDialogHelper.showEditDialog(element.p_type,
                                getString(R.string.market_name), element.p_market, -1,
                                new EditDialogListener() {

                                    // Market must exceed the preferential price: with preferential
                                    // 350, entering 400 is stored and shown, while 350 or less
                                    // shows the alert and keeps the old value.
                                    @Override
                                    public void onValueConfirmed(int price) {
                                        // 市场标注须大于优惠
                                        if (price > element.p_preferential) {
                                            element.p_market = price;
                                            holder.markPrice.setText(element.p_market + "");
                                        } else {
                                            String format = String
                                                    .format(getString(R.string.xianzhi_marking),
                                                            element.p_type);
                                            AlertUtil.showAlert(
                                                    ((ShelvesMsgActivity) context), format,
                                                    (LinearLayout) findViewById(R.id.llAlert));
                                        }

                                        // The dialog is dismissed whether or not the value was
                                        // accepted.
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                });
                        dialog.show();
                    }
                });

                // 结算
                holder.settlementPrice.setText(element.p_settlement);

                // 定制
                holder.fixedPrice.setText(element.p_fixed + "");
                holder.fixedPrice.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog = editDialogHelper.showEditDialog(element.p_type,
                                getString(R.string.fix_name), element.p_fixed, -1,
                                new EditDialogListener() {

                                    @Override
                                    public void onValueConfirmed(int price) {
                                        // p_settlement is held as text and must parse as an
                                        // integer; the new preferential price is settlement plus
                                        // fixed, so settlement 300 with fixed 50 gives 350,
                                        // accepted only if market 500 is greater.
                                        int settlement = Integer.valueOf(element.p_settlement);
                                        int sum = settlement + price;
                                        // 市场标注须大于优惠
                                        if (element.p_market > sum) {
                                            element.p_fixed = price;
                                            // The preferential price is only ever set here, so
                                            // editing the fixed price is the one way to change it.
                                            element.p_preferential = sum;// 优惠 = 结算 + 定制
                                            // 更改显示
                                            holder.preferentialPrice.setText(element.p_preferential + "");
                                            holder.fixedPrice.setText(element.p_fixed + "");
                                        } else {
                                            String format = String
                                                    .format(getString(R.string.xianzhi_marking),
                                                            element.p_type);
                                            AlertUtil.showAlert(
                                                    ((ShelvesMsgActivity) context), format,
                                                    (LinearLayout) findViewById(R.id.llAlert));
                                        }
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }

                                });
                        dialog.show();
                    }
                });

                // 优惠
                holder.preferentialPrice.setText(element.p_preferential + "");// 优惠不可点击编辑
            }
        }

    }
}
