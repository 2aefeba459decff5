/*
 * Drives a screen where a seller puts one route product up for sale. It loads the product's
 * listing details from the server, lets the user adjust name, category, direct-link switch, target
 * channel and per-row prices, and then submits them. The product arrives as a serialized intent
 * extra. The details request is answered in onResponseSuccess, and a ParseThread parses it off the
 * main thread. Results reach the UI only as numbered messages to the main-thread handler: 1 hides
 * loading, 2 refreshes prices, 3 applies parsed details, 4 opens the success screen. Price edits
 * change the shared priceElements rows in place, so the submit step sends those edited values.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.EditPersonalDataEditActivity;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.widget.ItemText;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CategoryPickerDialog;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;
import com.pelrirex.xunjia.common.purchase.entities.purchase.OrderPriceElement;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.common.purchase.entities.purchase.ShelvesMsgModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description 提交上架信息
 */
public class ShelvesMsgActivity extends Activity implements View.OnClickListener, HttpRequest.HttpCallback {

    /**
     * Tag passed to every AppUtils log call in this class.
     */
    private static final String LOG_TAG = "ShelvesMsg";

    /**
     * The two tabs act as a pair where only one is selected at a time; at submit the selected one
     * decides the "target" parameter.
     */
    private TextView storeTab,cncnBuildTab;
	/**
	 * Gate for selecting cncnBuildTab; while false, a tap on that tab shows an alert and leaves
	 * the selection unchanged.
	 */
	private boolean xinxinBuildEnabled;
	/**
	 * Created by loadProductState, or by submitShelves if still null, and used for both requests;
	 * message 1 dismisses it.
	 */
	private LoadingDialog requestHelper;
	/**
	 * Adapter that reads the same list object as priceElements, so in-place changes to that list
	 * show after notifyDataSetChanged.
	 */
	private PriceAdapter priceAdapter;
	private ConfirmDialog2 priceDialogFactory;
	/**
	 * Holds whichever price number dialog is open, so its listener can dismiss it; the market and
	 * fixed editors share this field.
	 */
	private Dialog currentDialog;
	private void initPriceDialog(){
		priceDialogFactory = new ConfirmDialog2(this);
	}

	
    /**
     * @Description 主线程消息处理
     **/
   private Handler handler = new Handler() {
		
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Message codes: 1 hides loading, 2 replaces price rows, 3 applies parsed listing
            // details, 4 opens the success screen with an optional link.
            switch (msg.what) {
                case 1: // 关闭加载提示
                    if (requestHelper != null) {
                    	
                    	requestHelper.dismiss();
                    }
                    break;
                   
                case 2: // 刷新价格列表
                    if (msg.obj != null) {
                        // Cleared and refilled in place instead of reassigned, because
                        // priceAdapter keeps a reference to this exact list.
                        priceElements.clear();
                        priceElements.addAll((List<OrderPriceElement>) msg.obj);
                    }
                    
                    if (priceAdapter != null) {
                        
                        priceAdapter.notifyDataSetChanged();
                    }
                    break;
                    
                case 3: // 上架信息解析完成
                    
                    // Runs only after ParseThread has assigned shelvesMsg and read its status, so
                    // updateLeagueState can dereference shelvesMsg here.
                    onSubmitStarted();
                    
                    showProductName();
                    
                    updateLeagueState();
                    
                    // Loading is hidden last, after the name and league switch show the parsed
                    // data.
                    handler.sendEmptyMessage(1);
                    break;
                
                case 4: // 上架成功
                   
                    // Link returned by the submit response; it is copied into the intent only when
                    // non-empty.
                    String cn_url = (String) msg.obj;
                    
                    Intent intent = new Intent(ShelvesMsgActivity.this, ShelvesSucActivity.class);
                    
                    if (!TextUtils.isEmpty(cn_url)) {
                        
                        intent.putExtra("cn_url", cn_url);
                   
                    }
                    
                    AppUtils.startActivity(ShelvesMsgActivity.this, intent);
                    
                    // Closes this form once the success screen starts.
                    finish();
                    break;
                   
                default:
                    break;
            }

        }
        
    };
    /**
     * @Description 标题栏
     **/
    private TitleBar titleBar;

    /**
     * @Description 产品名字
     **/
    private ItemText productNameItem;

    /**
     * @Description 产品类型
     **/
    private ItemText typeItem;

    /**
     * @Description 是否直联
     **/
    private ItemText leagueItem;
    
   
    
    /**
     * @Description the list view.
     */
    private ListView priceListView;
    
    /**
     * @Description 提交
     **/
    private CenterPictureTextView sendButton;

    /**
     * @Description 建议售价
     **/
    private List<OrderPriceElement> priceElements = new ArrayList<OrderPriceElement>();

    
    /**
     * @Description the selected category.
     */
    private Categorie selectedCategory = null;
    
    /**
     * @Description the info.
     */
    public ShelvesMsgModel shelvesMsg;
    
    /**
     * @Description the product.
     */
    private Product product;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_shelves_msg);
        
        // The product must be read before initViews, because showProductName and loadProductState
        // both read it, and findViews must run before initViews uses the views.
        readProductFromIntent();
        
        findViews();
        
        initViews();
        
        bindClickListeners();
        
    }

    /**
     * @Description 注册点击事件
     **/
    private void bindClickListeners() {
        
        productNameItem.setOnClickListener(this);
   
       
        typeItem.setOnClickListener(this);
        
        sendButton.setOnClickListener(this);
        
        leagueItem.setOnClickListener(this);
        
        cncnBuildTab.setOnClickListener(this);
        
        storeTab.setOnClickListener(this);
        
    }


    /**
     * @Description 初始化标题和提交按钮
     **/
    private void initViews() {
        
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightButtonClick() {

                Intent intent = new Intent(ShelvesMsgActivity.this, ShelvesNoteActivity.class);

                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.SHELVES);

                AppUtils.startActivity(ShelvesMsgActivity.this, intent);

            }

        });

        // The right title button opens the listing rules screen with note type SHELVES.
        titleBar.setTitle(getResources().getString(R.string.xianlu_shelves));

        titleBar.setRightButtonImage(R.drawable.send_rules);

        // The switch always starts off; updateLeagueState may later hide it or put it in the
        // forbidden state.
        leagueItem.setIcon(R.drawable.switch_off);
        
        showProductName();

        sendButton.setText(R.string.now_shelves);
        
      
		// Starts the async details request; its reply is handled in onResponseSuccess on this
		// activity.
		loadProductState();
	
		initPriceAdapter();

		// The store tab is the default, so a submit without touching the tabs sends target "1".
		storeTab.setSelected(true);

    }

  
    
	/**
     * @Description 初始化上架产品价格适配器.
     */
    private void initPriceAdapter() {
    	
    	// Binds the list view to priceElements, which is empty until message 2 fills it.
    	priceAdapter= new PriceAdapter(this, priceElements);
		
		priceListView.setAdapter(priceAdapter);
		
   }
    
    
    /**
     * @Description  读取上架状态.
     */
    private void loadProductState(){
    	
    	
    	// No request is sent, and only a log line is written, unless the product, its id, the
    	// session user and its uid are all present.
    	if(product != null){
    		
    		if(!TextUtils.isEmpty(product.id)){
    	
    			if(UserSession.userInfo != null){
    				
	    			if(! TextUtils.isEmpty(UserSession.userInfo.uid)){
	    				
	    				// Loading dialog shows its alerts in the llAlert layout of this screen.
	    				requestHelper = new LoadingDialog(ShelvesMsgActivity.this, "");
	    				requestHelper.setAlertLayout((LinearLayout)findViewById(R.id.llAlert));
	    	
	    				Map<String, String> parameters = new HashMap<String, String>(5);
	
	    				parameters.put("uid", UserSession.userInfo.uid);
	    				parameters.put("product_id", product.id);
	    				parameters.put("product_type", "1");//线路
	    				parameters.put("request_type", "1");//上架
	    				
	    				// Uses this activity as the callback, so its onResponseSuccess receives
	    				// the details response.
	    				requestHelper.request(ApiUrls.BASE_URL + ApiUrls.SHELVES_INFO,
	    						parameters, ShelvesMsgActivity.this, true,
	    						false);
	    				
	    			}else{
		    			
		    			AppUtils.log(LOG_TAG, "the product of uid is empty.");
	    				
	    			}
	    			
	 
    			}else{
    			
	    			AppUtils.log(LOG_TAG, "the product of userinfo is empty.");
				}
    			
    		}else{
    			
    			AppUtils.log(LOG_TAG, "the product of name is empty.");
    			
    		}
    		
    	}else{
    		
    		AppUtils.log(LOG_TAG, "the product of object is null.");
    		
    	}
    	
    }

    /**
     * @Description 产品名称
     **/
    private void showProductName() {
    	
    	// Called at creation with the intent's name and again on message 3, after ParseThread may
    	// have replaced product.name with the server's name.
    	if(product != null){
    		
    		if(!TextUtils.isEmpty(product.name)){
    			
    			productNameItem.setContent(product.name);
    
    		}else{
    			
    			AppUtils.log(LOG_TAG, "the product of name is empty.");
    
    		}
    		
    	}else{
    		
    		AppUtils.log(LOG_TAG, "the product of object is null.");
    
    	}
     
    }



    /**
     * @Description 找控件
     **/
    private void findViews() {
    
        productNameItem = (ItemText) findViewById(R.id.itProductName);
        
        typeItem = (ItemText) findViewById(R.id.itType);
        
        sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
        
        leagueItem = (ItemText) findViewById(R.id.itLeague);
    
        priceListView = (ListView) findViewById(R.id.lvPrice);
    
        storeTab = (TextView) findViewById(R.id.tvSelectStore);
		
		cncnBuildTab = (TextView) findViewById(R.id.tvSelectCncnBuild);
		
    	// The dialog factory is ready before any price row can be clicked.
    	initPriceDialog();
 
    }

    /**
     * @Description 读取传递过来的产品.
     */
    private void readProductFromIntent() {
    	
    	Intent intent =getIntent();
    	
    	if(intent != null){
    		
    		// Key "PRODUCT"; if absent, product stays null and later steps only log.
    		product = (Product)intent.getSerializableExtra("PRODUCT");
    	
    	}
    	
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

        Analytics.onPageResume(this, "ShelvesMsg");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
 
        super.onPause();

        Analytics.onPagePause(this, "ShelvesMsg");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
      
        super.onDestroy();

    }

 
    
    /**
     * @Description 跳转页面
     **/
    private void openPersonalEdit(ItemText view, int editType) {

        // Opens the text editor with edit type 1, prefilled with the product name row's current
        // content and title, using request code 0; the result arrives in onActivityResult.
        AppUtils.startActivityForResult(
                this,
                EditPersonalDataEditActivity.createIntent(this, editType, productNameItem
                        .getTextViewContent().getText().toString(), productNameItem
                        .getTextViewTitle().getText().toString()), 0);

    }

    /**
     * @Description activity回传处理
     **/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   
        super.onActivityResult(requestCode, resultCode, data);
        
        if (data != null) {
       
            switch (resultCode) {
                // Result code 10 carries the edited name in "info"; an empty value leaves the row
                // unchanged, and the request code is not checked.
                case 10:
                   
                    String name = data.getStringExtra("info");
                    
                    if (!TextUtils.isEmpty(name)) {
                        productNameItem.setContent(name);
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
				// Tapping the already selected store tab does nothing.
				if(!storeTab.isSelected()){
					storeTab.setSelected(true);
					cncnBuildTab.setSelected(false);
				}
			  break;
				
			case R.id.tvSelectCncnBuild:
				// The break sits inside the if, so the alert below runs only when the tab is not
				// enabled or is already selected.
				if(xinxinBuildEnabled && !cncnBuildTab.isSelected()){
					cncnBuildTab.setSelected(true);
					storeTab.setSelected(false);
					break;
				}
				ToastUtils2.showAlert(this,R.string.error_sheleves_xinxin_bulid,(LinearLayout)findViewById(R.id.llAlert));
			  break;
		
			case R.id.itProductName:

                Analytics.onEvent(this, "XPurchase",
                        "\u7ebf\u8def\u4e0a\u67b6\u9875\u201c\u4ea7\u54c1\u540d\u79f0\u201d\u9009\u9879");
               
                // Each tap logs an analytics event and then opens the matching editor or action.
                openPersonalEdit(productNameItem, 1);
                break;
           
            case R.id.itType:
                
                Analytics.onEvent(this, "XPurchase",
                        "\u7ebf\u8def\u4e0a\u67b6\u9875\u201c\u4ea7\u54c1\u5206\u7c7b\u201d\u9009\u9879");
                
                showCategoryDialog();
                
                break;
                
            case R.id.itLeague:
                Analytics.onEvent(this, "XPurchase",
                        "\u7ebf\u8def\u4e0a\u67b6\u9875\u201c\u662f\u5426\u76f4\u8054\u7f51\u5e97\u8ba2\u5355\u201d\u9009\u9879");
                
                toggleLeague();
                break;
            case R.id.cptxSend:
                
                Analytics.onEvent(this, "XPurchase",
                        "\u7ebf\u8def\u4e0a\u67b6\u9875\u201c\u7acb\u5373\u4e0a\u67b6\u201d\u6309\u94ae");
                
                // Submits the current form state; see submitShelves for the checks that can stop
                // it silently.
                submitShelves();
                
                break;

            default:
                break;
        }

    }

    /**
     * @Description 发送上架请求
     */
    private void submitShelves() {
    	
    	// shelvesMsg is set by ParseThread once details parse, even if their status was not
    	// success, so this alert shows only before any details parsed.
    	if(shelvesMsg == null){
    		
    	   ToastUtils2.showAlert(this, getString(R.string.shelver_empty),
                   (LinearLayout) findViewById(R.id.llAlert));
    	   
    	}else{
    		
    		if(product != null){
        		
        		if(!TextUtils.isEmpty(product.id)){
        	
        			if(UserSession.userInfo != null){
        				
    	    			if(! TextUtils.isEmpty(UserSession.userInfo.uid)){
          				
		    				// Normally already created by loadProductState; created here only if
		    				// that request never ran.
		    				if (requestHelper == null) {
		    					
			    				requestHelper = new LoadingDialog(ShelvesMsgActivity.this,"");
			    				
			    				requestHelper.setAlertLayout((LinearLayout)findViewById(R.id.llAlert));
			                    
		    				}
		       
		    				Map<String, String> parameters = new HashMap<String, String>(9);
		                    
		    				
		                    parameters.put("uid", UserSession.userInfo.uid);
		                    
		                    parameters.put("shelves","1");
		                    
		                    parameters.put("product_id", product.id);
		    				
		    				parameters.put("product_type", "1");
		    				
		                    // Target "2" for the build tab, "1" for the store tab.
		                    if(cncnBuildTab.isSelected()){
		                    	
		                    	parameters.put("target", "2");
		                    	
		                    }else{
		                    	
		                    	 parameters.put("target", "1");
		                    }
		                    
		                    // An empty product name ends the submit with no request and no
		                    // message.
		                    if(TextUtils.isEmpty(productNameItem.getContent())){
	    	                    
		                    	return;
		                    }
		                    
		                    parameters.put("product_name",productNameItem.getContent() );
		                 
		                    
		                    // When no category was picked, id 0 is sent, the same id the category
		                    // picker gives its leading "none" entry.
		                    if(selectedCategory != null){
	    	                    
		                    	parameters.put("categories_id", selectedCategory.categories_id + "");
	     	                    
		                    }else{
	    	                    
		                    	parameters.put("categories_id", 0 + "");
	    	                    
	    	                }
		                    
	    	                // With no price rows there is nothing to submit, so the method returns
	    	                // without alert.
	    	                if(buildPricesJson() == null){
	    	                    
	    	                    return;
	    	                
	    	                }
	    	                
	    	                parameters.put("prices", buildPricesJson());
	    	                
	    	                // Sends 0 (off), 1 (on) or 2 (forbidden), as kept by toggleLeague and
	    	                // updateLeagueState.
	    	                parameters.put("league", leagueState + "");
	    	             
		                    // Submit uses its own callback, so the activity's callback methods
		                    // handle only the details request.
		                    requestHelper.request(ApiUrls.BASE_URL + ApiUrls.SHELVES_SUBMIT,
		    						parameters, new HttpRequest.HttpCallback(){

										@Override
										public void onServiceError(int errorCode) {

											
											AppUtils.log(LOG_TAG,
				                                     "serviceError.");
											
											// Each failure path only logs and hides loading; the
											// user stays on the form.
											handler.sendEmptyMessage(1);
											
											
										}
		
										@Override
										public void onNoNetWorkError() {

											
											AppUtils.log(LOG_TAG,
				                                     "noNetWorkError.");
											
											handler.sendEmptyMessage(1);
											
											
										}
		
										@Override
										public void onResolveDataError(Exception e) {

											AppUtils.log(LOG_TAG,
				                                     "resolveDataError="
				                                             + e);
											
											handler.sendEmptyMessage(1);
											
											
										}
		
										@Override
										public void onResponseError(int errorCode) {

											
											AppUtils.log(LOG_TAG,
				                                     "error_code=" + errorCode);
											
											handler.sendEmptyMessage(1);
										
											
										}

										@Override
										public void onResponseSuccess(String response) {

											
											AppUtils.log(LOG_TAG,
			                                       "response_json_string="
			                                               + response);
											
											handleShelvesResponse(response);
											
										}
		  
		    						}, true,
		    						false);
    		    			
	    			
			                
    	    			}else{
    	    				
    		    			AppUtils.log(LOG_TAG, "the product of uid is empty.");
    		
    	    			}
    	    			
    	    		}else{
    	    			
    	    			AppUtils.log(LOG_TAG, "the product of userinfo is empty.");
    				
    	    		}
        			
        		}else{
        			
        			AppUtils.log(LOG_TAG, "the product of name is empty.");
        		
        		}
        		
        	}else{
        		
        		AppUtils.log(LOG_TAG, "the product of object is null.");
        		
        	}
    		
    	}
    
        
    }
    

    /**
     * @Description 处理上架响应.
     */
    private void handleShelvesResponse(String jsonString) {
    	
        try {
        	
            // Any parse failure, or a null data on success, lands in the empty catch, so no
            // success screen opens.
            ShelvesMsgModel info = AppUtils.parseJson(jsonString, ShelvesMsgModel.class);
        
            // Only a success status with data leads to message 4, which carries data.cn_url.
            if (info.status == AppUtils.STATUS_SUCCESS) {
                
                Message msg = new Message();
      
                msg.what = 4;
           
                msg.obj = info.data.cn_url;
    
                handler.sendMessage(msg);

            }
            
        } catch (Exception e) {
        	
        }
        

        // Sent on every path, including success, so loading is hidden even while the success
        // screen opens.
        handler.sendEmptyMessage(1);

    }

    /**
     * @Description 创建价格json
     **/
    private String buildPricesJson() {
       
        StringBuffer buffer = new StringBuffer();
        
        // Null means there are no rows; submitShelves treats it as a reason to stop.
        if(priceElements == null || priceElements.isEmpty()){
      
            return null;
            
        }
        
        // Builds a JSON array by hand, one object per row, with every value wrapped in quotes as a
        // string. Example: a row with type id 3, market 500, settlement "400", fixed 50,
        // preferential 450 gives
        // [{"p_type_id":"3","p_market":"500","p_settlement":"400","p_fixed":"50","p_preferential":"450"}].
        buffer.append("[");
        
        int count = priceElements.size();
        
        for (int i = 0; i < count; i++) {
      
            OrderPriceElement element = priceElements.get(i);
            
            buffer.append("{");
            
            buffer.append("\"p_type_id\":");
       
            buffer.append("\"");
       
            buffer.append(element.p_type_id);
       
            buffer.append("\",");
     
            buffer.append("\"p_market\":");
        
            buffer.append("\"");
           
            buffer.append(element.p_market);
           
            buffer.append("\",");
            
            buffer.append("\"p_settlement\":");
            
            buffer.append("\"");
           
            buffer.append(element.p_settlement);
            
            buffer.append("\",");
           
            buffer.append("\"p_fixed\":");
          
            buffer.append("\"");
           
            buffer.append(element.p_fixed);
           
            buffer.append("\",");
           
            buffer.append("\"p_preferential\":");
          
            buffer.append("\"");
            
            buffer.append(element.p_preferential);
            
            buffer.append("\"");

            // Only the last object closes without a comma, so the array has no trailing comma.
            if (i == count - 1) {
            
                buffer.append("}");
           
            } else {
            
                buffer.append("},");
            
            }

        }

        buffer.append("]");

        return buffer.toString();
    
    }

    
    /**
     * @Description 显示分类.
     */
	private void showCategoryDialog() {

		// Shows an alert instead of a picker until parsed details contain categories.
		if(shelvesMsg== null || shelvesMsg.data == null || shelvesMsg.data.categories == null){

			ToastUtils2.showAlert(this, R.string.type_empty,
					(LinearLayout) findViewById(R.id.llAlert));

		}else{

			List<Categorie> categories = new ArrayList<Categorie>();
			
			// A synthetic first entry with id 0 lets the user pick no category; it matches the
			// default id 0 sent by submitShelves.
			Categorie categorie = new Categorie();
			
			categorie.categories_id = 0;
			
			categorie.categories_name = getString(R.string.product_type_not);
			
			categories.add(categorie);
			
			categories.addAll(shelvesMsg.data.categories.list);
			
			
			final CategoryPickerDialog categoryPicker = new CategoryPickerDialog(this,categories);
			
			categoryPicker.setOnCategoryPickedListener(new CategoryPickerDialog.OnCategoryPickedListener(){

				@Override
				public void onCategoryPicked(Categorie item) {
					
					
					// A pick updates the type row and selectedCategory, then closes the picker; a
					// null pick leaves the picker open.
					if (item!= null){
						
						typeItem.setContent(item.categories_name);

						selectedCategory = item;
						
						categoryPicker.dismiss();
							
					}
					
				}
				
			});
		}
		

	}
	
	
    /**
     * @Description 直联状态.
     */
    private int leagueState = 0;
  
    
    /**
     * Called from the league row click; the current leagueState decides the next state and icon.
     */
    private void toggleLeague() {
  
        // States: 0 is off, 1 is on, and 2 means the product forbids direct linking. From state 2
        // a tap keeps the state and shows an alert.
        if (leagueState == 0) {
      
            leagueState = 1;
         
            leagueItem.setIcon(R.drawable.switch_on);
        
        } else if (leagueState == 1) {
            
            leagueState = 0;
            
            leagueItem.setIcon(R.drawable.switch_off);
            
        }else if(leagueState == 2){//产品禁止直联，保持开关状态，toast提示该线路禁止直联
        	
        	leagueState = 2;
            
            leagueItem.setIcon(R.drawable.switch_off);
            
            ToastUtils2.showAlert(this, getString(R.string.not_support_league),
                    (LinearLayout) findViewById(R.id.llAlert));

        }
     
    }
    
    @Override
	public void onServiceError(final int errorCode) {

		AppUtils.log(LOG_TAG,
                "serviceError.");
		
		handler.sendEmptyMessage(1);
			
	}

	@Override
	public void onNoNetWorkError() {

		AppUtils.log(LOG_TAG,
                 "noNetWorkError.");
		
		handler.sendEmptyMessage(1);

	}

	@Override
	public void onResolveDataError(Exception e) {

		AppUtils.log(LOG_TAG,
                 "resolveDataError="
                         + e);
		
		handler.sendEmptyMessage(1);
		

	}

	@Override
	public void onResponseError(int errorCode) {

		
		AppUtils.log(LOG_TAG,
                 "error_code=" + errorCode);
		
		handler.sendEmptyMessage(1);

	}

	@Override
	public void onResponseSuccess(String response) {

		AppUtils.log(LOG_TAG,
               "response_json_string="
                       + response);
		
		 // Parsing runs on a new thread; its results come back through handler messages 2, 3 or 1.
		 new ParseThread(response).start();
	}

	private void onSubmitStarted() {

		
	}
	
	
	private void updateLeagueState(){
		
		// Message 3 calls this even when status was not success, so data may be null here.
		if(shelvesMsg.data == null){
			return;
		}
		// Server league value matching AppUtils.STATUS_SUCCESS shows an off switch the user can
		// toggle; 2 shows a switch locked in the forbidden state; 0 hides the row; any other value
		// changes nothing.
		if(shelvesMsg.data.league == AppUtils.STATUS_SUCCESS){
			
			leagueItem.setVisibility(View.VISIBLE);
			
			leagueItem.setIcon(R.drawable.switch_off);
			
			leagueState = 0;
			
		}else if(shelvesMsg.data.league == 2){
			
			leagueItem.setVisibility(View.VISIBLE);
			
			leagueItem.setIcon(R.drawable.switch_off);
			
			leagueState = 2;

		}else if(shelvesMsg.data.league == 0){
			
			leagueItem.setVisibility(View.GONE);
			
		}
		
	}
	
	/**
	 * Parses the details response off the main thread and reports through the handler, since views
	 * may only change on the main thread.
	 */
	private   class ParseThread extends Thread{
		
		String responseJson = null;
		
		public ParseThread(String response_json_string){
			
			responseJson = response_json_string;
			
		}
		
		@Override
		public void run() {
	
			super.run();
			
			// An empty response skips parsing and only hides loading.
			if(!TextUtils.isEmpty(responseJson)){
				
				try {
					
					// Assigned before the status check, so shelvesMsg stays set even when the
					// status is not success.
					shelvesMsg = AppUtils.parseJson(responseJson,ShelvesMsgModel.class);
					
					if(shelvesMsg.status == AppUtils.STATUS_SUCCESS){
						if(product != null){
							// The server's product name replaces the intent's name and shows when
							// message 3 calls showProductName.
							product.name = shelvesMsg.data.product_name;
						}
						
						if(priceElements == null){
							
							priceElements = new ArrayList<OrderPriceElement>();
							
						}

						// The parsed rows are handed to the main thread, where the list is cleared
						// and refilled in place because the adapter holds this same list instance.
						// Replacing it would leave the adapter showing the old rows.
						List<OrderPriceElement> parsedPrices = new ArrayList<OrderPriceElement>();
						
						if(shelvesMsg.data.price != null){
						
							if(shelvesMsg.data.price.list != null){
								
							    parsedPrices.addAll(shelvesMsg.data.price.list);

							    // This runs on the parse thread, so the rows and the list refresh
							    // are posted to the main-thread handler as message 2.
							    handler.sendMessage(handler.obtainMessage(2, parsedPrices));
								
							}else{
								    
								    AppUtils.log(LOG_TAG,
			                             "the price of list is empty.");
						    }
							
						}else{
							
							AppUtils.log(LOG_TAG,
		                             "the OrderPrice is empty.");
					    }
						
					}
					
					// Message 3 is sent whatever the returned status was. It is skipped only when
					// parsing throws, and in that case message 1 is sent directly.
					handler.sendEmptyMessage(3);
					
				} catch (Exception e) {

					AppUtils.logError(LOG_TAG,
                      " " + e);

					// On a parse error message 3 is not sent, so the name, league switch and
					// prices stay as they were.
					handler.sendEmptyMessage(1);

				}
				
				
			}else{
				
				AppUtils.log(LOG_TAG,
                 "the result is empty.");

				handler.sendEmptyMessage(1);
			}
			
		}
		
	}
	
	/**
	 * Lists one editable row per price element; edits change the element objects directly, so
	 * submit sends the edited values.
	 */
	private class PriceAdapter extends BaseAdapter {

		Context context;
		List<OrderPriceElement> elements;

		public PriceAdapter(Context context, List<OrderPriceElement> elements) {

			this.context = context;
			// Kept by reference rather than copied, so the handler's clear and addAll on
			// priceElements show up here.
			this.elements = elements;

		}

		@Override
		public int getCount() {
			
			return elements == null ? 0 : elements.size();

		}

		@Override
		public Object getItem(int index) {

			return elements == null ? null : elements.get(index);

		}

		@Override
		public long getItemId(int index) {


			// Position doubles as the row id.
			return index;

		}

		@Override
		public View getView(final int index, View convertView,
				ViewGroup container) {
			ViewHolder holder = null;
			// Recycled rows reuse their ViewHolder from the tag, so findViewById runs only when a
			// row view is first inflated.
			if (convertView == null) {

				convertView = View.inflate(context, R.layout.shelves_item,
						null);
				
				holder = new ViewHolder();
				
				holder.purePlayPrice = (TextView)convertView.findViewById(R.id.tvPurePlayPrice);
				
				holder.marketPrice = (TextView)convertView.findViewById(R.id.tvMark);
				
				holder.settlementPrice = (TextView)convertView.findViewById(R.id.tvSettlement);
				
				holder.fixedPrice = (TextView)convertView.findViewById(R.id.tvFixed);
				
				holder.preferentialPrice = (TextView)convertView.findViewById(R.id.tvPreferential);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			
			
			// Rebinds values and click listeners on every call, so a recycled view's listeners
			// always edit the element now at this position.
			bindRow(holder,(OrderPriceElement)getItem(index));
			

			return convertView;
		}
	
		/**
		 * Market and fixed prices open number dialogs; settlement and preferential are display
		 * only, and preferential changes only through a fixed price edit.
		 */
		private void bindRow(final ViewHolder holder, final OrderPriceElement element) {
			
	
			if (element != null) {
			
				holder.purePlayPrice.setText(element.p_type);
				
				holder.marketPrice.setText(String.valueOf(element.p_market));
				
				holder.marketPrice.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						currentDialog = priceDialogFactory.createNumberDialog(element.p_type,getString(R.string.market_name), element.p_market, -1, new ConfirmDialog2.OnNumberSetListener() {
							
							@Override
							public void onNumberSet(int value) {

								// A new market price must be above the current preferential price.
								// Example: preferential 450 accepts 460 but rejects 450 with an
								// alert, leaving the old value.
								if(value > element.p_preferential){
									
									element.p_market = value;

									holder.marketPrice.setText(element.p_market+"");
									
								}else{
									
									String format = String.format(ShelvesMsgActivity.this.getString(R.string.xianzhi_marking),element.p_type);

									ToastUtils2.showAlert((ShelvesMsgActivity) context,format,
							                   (LinearLayout) ShelvesMsgActivity.this.findViewById(R.id.llAlert));

								}
								
								// The dialog is dismissed after both accepted and rejected values.
								if(currentDialog != null && currentDialog.isShowing()){
									
									currentDialog.dismiss();
									
								}
								
							}
							
						});
						
						currentDialog.show();
						
					}
					
				});
				
				// Settlement is shown as given; the fixed price editor converts it to a number
				// with Integer.valueOf.
				holder.settlementPrice.setText(element.p_settlement);
				
				holder.fixedPrice.setText(String.valueOf(element.p_fixed));
				
				holder.fixedPrice.setOnClickListener(new View.OnClickListener() {
					
					@Override

					public void onClick(View v) {

						currentDialog = priceDialogFactory.createNumberDialog(element.p_type,getString(R.string.fix_name), element.p_fixed, -1, 
						
						new ConfirmDialog2.OnNumberSetListener() {


							@Override
							public void onNumberSet(int value) {


								// Preferential price is settlement plus fixed. Example: settlement
								// "400" with fixed 50 gives 450, accepted when market is 500,
								// since 500 > 450; fixed 120 gives 520 and is rejected.
								int preferential = Integer.valueOf(element.p_settlement) + value;

								// On rejection neither p_fixed nor p_preferential changes.
								if(element.p_market > preferential){


									element.p_fixed = value;

									element.p_preferential = preferential;


                                    holder.preferentialPrice.setText(element.p_preferential+"");

								    holder.fixedPrice.setText(element.p_fixed+"");
								    
								    
								}else{
									
									String format = String.format(ShelvesMsgActivity.this.getString(R.string.xianzhi_marking),element.p_type);

									ToastUtils2.showAlert((ShelvesMsgActivity) context,format,
							                   (LinearLayout) ShelvesMsgActivity.this.findViewById(R.id.llAlert));

								}
								if(currentDialog != null && currentDialog.isShowing()){

									currentDialog.dismiss();

								}

								
							}

						});

						currentDialog.show();

					}
					
				});
				
				// Shows the preferential price last; a fixed price edit refreshes this view
				// directly without a list refresh.
				holder.preferentialPrice.setText(String.valueOf(element.p_preferential));
				

			}

		}


		
		/**
		 * Caches the five text views of a price row, so a recycled row needs no new lookups.
		 */
		private class ViewHolder{
			
			TextView purePlayPrice, marketPrice,settlementPrice,fixedPrice,preferentialPrice;
			
			
		}

	}

    




}
