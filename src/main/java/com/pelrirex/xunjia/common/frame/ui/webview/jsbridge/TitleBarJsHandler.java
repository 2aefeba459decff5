/*
 * Lets JavaScript in a WebView drive a CenterTitleBar in four ways: set the title text, add and
 * remove right-side buttons, make the title clickable with an icon, or replace the centre with a
 * segmented RadioGroup. Right buttons are tagged with their event name, and removeButtonByTag
 * finds them later by that tag. Clicks on buttons, title clicks and segment changes go back to
 * JavaScript as nativeCallJs events through JsFunctionHelper.sendEvent. Each request's outcome is
 * answered on jsCallNativeCallback with the callback id the request carried. Icons come from five
 * named drawables or, failing that, are loaded from a URL with Universal Image Loader.
 */
package com.pelrirex.xunjia.common.frame.ui.webview.jsbridge;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelrirex.ots.xxjscore.core.JsFunctionHelper;
import com.pelrirex.ots.xxjscore.core.TitleBarHandler;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.utils.ColorUtils;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleBarJsHandler implements TitleBarHandler {

    private static final String TAG = TitleBarJsHandler.class.getSimpleName();
    private Context context;
    /**
     * Shared target of every title, button and segment change; right buttons live in its right
     * button container.
     */
    private CenterTitleBar titleBar;
    /**
     * Receives every event and response sent back to JavaScript.
     */
    private WebView webView;

    public TitleBarJsHandler(Context context, WebView webView, CenterTitleBar titleBar) {
        this.context = context;
        this.webView = webView;
        this.titleBar = titleBar;
    }

    /**
     * 添加标题栏中间的标题文字
     *
     * @param title 标题内容
     */
    @Override
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    /**
     * 添加titleBar右侧按钮
     *
     * @param text       标题栏按钮的标题
     * @param icon       标题栏按钮的图片(为空时使用text)
     * @param eventName  点击时回传给js的事件名
     * @param styleIndex <ul>
     *                   <li>0 : 先移除所有右侧按钮再添加</li>
     *                   <li>1 : 先移除最后一个可见按钮之前的按钮再添加</li>
     *                   <li>其他 : 保留之前的按钮直接添加</li>
     *                   </ul>
     * @param callback   回调ID
     */
    @Override
    public void addActionButtonKeepOrg(String text, String icon, final String eventName, int styleIndex, final String callback) {
        // Whatever the style, addButton runs exactly once after the optional cleanup, and
        // addButton itself answers the callback.
        if (styleIndex == 0) {
            //移除所有的按钮
            titleBar.clearRightButtons();
            addButton(eventName, text, icon, callback);
        } else if (styleIndex == 1) {
            //移除最后一个可见按钮之前的按钮
            removeHiddenRightButtons();
            addButton(eventName,text,icon,callback);
        } else {
            //保留之前的按钮
            addButton(eventName,text,icon,callback);
        }
    }

    /**
     * 创建右侧的ImageButton
     * @param titleBar 标题栏
     * @param drawable 资源图片
     * @param eventName 事件名称
     * @return ImageButton--用于显示到标题栏上
     */
    private ImageButton createRightImageButton(CenterTitleBar titleBar, Drawable drawable, final String eventName) {
        // Clicks send a nativeCallJs event carrying only eventName; the other two arguments are
        // empty strings.
        ImageButton btn = titleBar.addRightImageButton(drawable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.logDebug(TAG, "liuxy ---- callJsFunction 3 ---- addImageButton ---- addRightImageButton");
                JsFunctionHelper.sendEvent(webView,"nativeCallJs","",eventName,"");
            }
        });
        return btn;
    }

    /**
     * 移除右侧按钮栏中最后一个可见按钮之前的所有按钮
     */
    public void removeHiddenRightButtons(){
        //从右到左查找第一个显示的View,并移除该View左侧所有的View
        ViewGroup rightButtonContainer = titleBar.getRightButtonContainer();
        // endIndex starts at the last child, so if no child is visible, every child except the
        // last is removed.
        int childCount = rightButtonContainer.getChildCount();
        int endIndex = childCount - 1;
        // Scans right to left for the first visible child. Example: with four children where only
        // index 3 is hidden, endIndex becomes 2, and removeViews(0, 2) drops indices 0 and 1,
        // keeping the last visible button and the hidden one after it.
        for(int i = childCount-1; i >= 0; i--) {
            View child = rightButtonContainer.getChildAt(i);
            if(child != null && child.getVisibility() == View.VISIBLE){
                endIndex = i;
                break;
            }
        }
        // endIndex 0 means the first child is the last visible one, so nothing is removed; an
        // empty container also skips this step because endIndex is -1.
        if(endIndex > 0){
            rightButtonContainer.removeViews(0,endIndex);
        }
    }

    /**
     * 添加按钮
     */
    private void addButton(final String eventName,String text,String iconName,final String callback){
        // Stays null on the remote-icon path, because that button is created only when the image
        // arrives.
        View btn = null;
        // A null or empty icon name makes a text button; any other name is first checked against
        // the local icon names.
        if (TextUtils.isEmpty(iconName)) {
            //添加标题
            btn = titleBar.addRightTextButton(text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommUtil.logDebug(TAG, "liuxy ---- callJsFunction 3 ---- addButton ---- addRightTextButton");
                    // Same event shape as image buttons: only eventName is carried.
                    JsFunctionHelper.sendEvent(webView,"nativeCallJs","",eventName,"");
                }
            });
        } else {
            //添加图标
            Drawable drawable = null;
            // -1 means iconName is none of the named local icons, and it is then treated as an
            // image URL.
            int iconResId = getIconResource(context,iconName);
            if (iconResId == -1) {
                //网络加载
                drawable = null;
            } else {
                //资源加载
                drawable = context.getResources().getDrawable(iconResId);
            }
            if (drawable != null) {
                // A local icon yields the button synchronously, so it is tagged and answered by
                // the shared code below.
                btn = createRightImageButton(titleBar, drawable, eventName);
            } else {
                // Asynchronous load: on completion the button is created, tagged and the callback
                // answered inside onLoadingComplete; if loading fails or is cancelled, nothing is
                // added and JavaScript gets no response.
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(iconName, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        if (drawable != null) {
                            ImageButton btn = createRightImageButton(titleBar, drawable, eventName);
                            if(btn != null){
                                // Tagging with eventName matches the synchronous path, so
                                // removeButtonByTag can find this button too.
                                btn.setTag(eventName);
                                CommUtil.logDebug("XltJsTitle", "liuxy ---- callJsFunction 1 ---- addButton ---- onLoadingComplete");
                                JsFunctionHelper.sendResponse(webView,"jsCallNativeCallback",callback,"");
                            }
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
        // On the remote path btn is still null here, so the "cannot add" debug line is logged even
        // though the button may appear later.
        if (btn != null) {
            // The tag is the event name, which removeButtonByTag compares with TextUtils.equals.
            btn.setTag(eventName);
            CommUtil.logDebug("XltJsTitle", "liuxy ---- callJsFunction 1 ---- addButton ---- btn != null");
            JsFunctionHelper.sendResponse(webView,"jsCallNativeCallback",callback,"");
        } else {
            Log.d(TAG, "无法添加button，text == " + text + "  iconName == " + iconName);
        }
    }

    /**
     * 设置标题为切换按钮
     *
     * @param array       切换按钮标题数组
     * @param eventName   切换时回传给js的事件名
     * @param callback    回调ID
     * @param color       按钮选中颜色
     * @param defaultTabs 默认选中的按钮下标
     */
    @Override
    public void setSegmentTitle(String[] array, final String eventName, String callback, @ColorRes String color, int defaultTabs) {
        // Builds a horizontal, wrap-content group with 1dp padding and the given colour as its
        // background, so that colour shows in the 1dp gap around the segments.
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setBackgroundColor(context.getResources().getColor(R.color.rb_title_bg_checked));
        // This call replaces the resource colour set just above; Color.parseColor needs a string
        // such as "#ff8800" and throws IllegalArgumentException on anything it cannot parse.
        radioGroup.setBackgroundColor(Color.parseColor(color));
        int padding = CommUtil.dpToPx(context, 1);
        radioGroup.setPadding(padding, padding, padding, padding);
        radioGroup.setGravity(Gravity.CENTER);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        radioGroup.setOrientation(RadioGroup.HORIZONTAL);
        // Right after this, success is reported to JavaScript, before any segment button exists or
        // the group is placed in the title bar.
        radioGroup.setLayoutParams(layoutParams);

        //回调设置标题成功
        JsFunctionHelper.sendResponse(webView,"jsCallNativeCallback",callback,"");

        //添加按钮
        addSegmentButtons(radioGroup, array, color);
        // Out-of-range defaultTabs falls back to 0. An empty array leaves no child at index 0,
        // so nothing is checked.
        if (defaultTabs < 0 || defaultTabs >= radioGroup.getChildCount()) {
            defaultTabs = 0;
        }

        //默认选中的按钮
        View defaultBtn = radioGroup.getChildAt(defaultTabs);
        // check() runs before the listener below is attached, so the default selection is not
        // reported to JavaScript as a change.
        if (defaultBtn != null) {
            radioGroup.check(defaultBtn.getId());
        }

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button; the data sent is that button's position
                // among the group's children. Example: selecting the third segment sends
                // {"segmentIndex": 2}.
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("segmentIndex",radioGroup.indexOfChild((RadioButton) radioGroup.findViewById(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommUtil.logDebug(TAG, "liuxy ---- callJsFunction 3 ---- setSegments ---- setOnCheckedChangeListener");
                JsFunctionHelper.sendEvent(webView, "nativeCallJs", "", eventName, jsonObject);
            }
        });
        titleBar.setCenterView(radioGroup);
    }

    private void addSegmentButtons(RadioGroup radioGroup, String[] array, String color) {
        for (int i = 0; i < array.length; i++) {
            String text = array[i];
            RadioButton radioButton = createSegmentButton(context, text, color);
            // Each segment is a fixed 92dp wide, so the wrap-content group grows with the number
            // of titles.
            int width = CommUtil.dpToPx(context, 92f);
            RadioGroup.LayoutParams rbTabsLp = new RadioGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            radioGroup.addView(radioButton, rbTabsLp);
        }
    }

    /**
     * Text colour comes from a state list built from the given colour and white, and the
     * background from white and the given colour, so the selected segment stands out from the
     * rest.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private RadioButton createSegmentButton(Context context, String text, String color) {
        RadioButton radioButton = new RadioButton(context);
        radioButton.setText(text);

        int textNormalColor = Color.parseColor("#ffffff");
        int textCheckColor = Color.parseColor(color);
        radioButton.setTextColor(ColorUtils.createColorStateList(context, textCheckColor, textNormalColor));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        radioButton.setLines(1);
        // A transparent button drawable removes the radio circle, leaving only the text on its
        // coloured block.
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setGravity(Gravity.CENTER);
        int padding = CommUtil.dpToPx(context, 3);
        radioButton.setPadding(padding, padding, padding, padding);

        Drawable stateListDrawable = ColorUtils.createStateListDrawable(context, new ColorDrawable(textNormalColor), new ColorDrawable(textCheckColor));

        radioButton.setBackground(stateListDrawable);
        return radioButton;
    }

    @Override
    public void addActionButton(String desc, final int imgOrTxt, String imgUrl, final String eventName, final String callback) {
        // showTitle returns the title TextView, which is kept so an icon can be attached later,
        // possibly after a remote load; clicks send eventName with the request's callback id as
        // the third argument.
        final TextView textView = titleBar.showTitle(desc, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommUtil.logDebug(TAG, "liuxy ---- callJsFunction 3 ---- setTitleClickable ---- setTitle");
                JsFunctionHelper.sendEvent(webView,"nativeCallJs",callback,eventName,"");
            }
        });

        //设置成功，通知js
        CommUtil.logDebug("XltJsTitle", "liuxy ---- callJsFunction 1 ---- setTitleClickable");
        // Success is answered right away, before any icon is loaded, so a remote icon may appear
        // after JavaScript already has its reply.
        JsFunctionHelper.sendResponse(webView,"jsCallNativeCallback",callback,"");

        // Only the name "ic_title_arrow_down" maps to a bundled drawable; any other non-empty
        // value is loaded as an image URL, and a failed load leaves the title without an icon.
        if (!TextUtils.isEmpty(imgUrl)) {
            //添加图标
            if ("ic_title_arrow_down".equals(imgUrl)) {
                //加载本地图片
                setTitleIcon(textView, context.getResources().getDrawable(R.drawable.ic_title_arrow_down), imgOrTxt);
            } else {
                //加载远程图片
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imgUrl, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason b) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, final Bitmap bitmap) {
                        BitmapDrawable drawable = new BitmapDrawable(bitmap);
                        if (drawable != null) {
                            setTitleIcon(textView, drawable, imgOrTxt);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }
        }
    }

    /**
     * 设置标题栏位置的图标
     *
     * @param textView 标题按钮
     * @param drawable 左右图标drawable
     * @param imgOrTxt <ul><li>1:左边</li><li>其他:右边</li><ul/>
     */
    private void setTitleIcon(TextView textView, Drawable drawable, int imgOrTxt) {
        // Icons are scaled to 15dp squares and sit 6dp from the text; imgOrTxt 1 places the icon
        // on the left, any other value on the right.
        int width = CommUtil.dpToPx(context, 15);
        int height = CommUtil.dpToPx(context, 15);
        Drawable realDrawable = ImageUtils.resizeDrawable(drawable, width, height);
        textView.setCompoundDrawablePadding(CommUtil.dpToPx(context, 6));
        if (imgOrTxt == 1) {
            textView.setCompoundDrawables(realDrawable, null, null, null);
        } else {
            textView.setCompoundDrawables(null, null, realDrawable, null);
        }
    }

    @Override
    public void removeAllButtons(String callback) {
        //删除所有的按钮
        titleBar.clearRightButtons();

        //通知js删除所有按钮成功
        JSONObject result = new JSONObject();
        try {
            // Answered after every clear, with errno as the string "0", whereas removeButtonByTag
            // sends the number 0.
            result.put("errno","0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommUtil.logDebug(TAG, "liuxy ---- callJsFunction 2 ---- removeAllButton");
        JsFunctionHelper.sendJsonResponse(webView,"jsCallNativeCallback",callback,result);
    }

    @Override
    public void removeButtonByTag(String btnId, String callback) {
        //根据TagName查找按钮并删除
        ViewGroup rightButtonContainer = titleBar.getRightButtonContainer();
        int childCount = rightButtonContainer.getChildCount();
        // Iterates from the end, so removing a child does not shift the indices still to be
        // visited. Every child whose tag equals btnId is removed, and each removal sends its own
        // reply. With no match JavaScript gets no reply, and a null btnId matches children that
        // have no tag.
        for(int i = childCount - 1; i >= 0; i --){
            View child = rightButtonContainer.getChildAt(i);
            if(child != null && TextUtils.equals((String)child.getTag(),btnId)){
                //删除按钮
                rightButtonContainer.removeView(child);

                //回调成功
                JSONObject result = new JSONObject();
                try {
                    result.put("errno",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CommUtil.logDebug(TAG, "liuxy ---- callJsFunction 2 ---- removeButtonByTag");
                JsFunctionHelper.sendJsonResponse(webView,"jsCallNativeCallback",callback,result);
            }
        }
    }

    private int getIconResource(Context context, @NonNull String iconName) {
        // Parallel arrays: a name's index picks the drawable at the same index; for example "more"
        // sits at index 3 and gives R.drawable.ic_more.
        String[] names = {"search", "refresh", "collection", "more", "share"};
        int[] ic = {R.drawable.ic_action_search, R.drawable.ic_refresh, R.drawable.ic_collection, R.drawable.ic_more, R.drawable.ic_share};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(iconName)) {
                return ic[i];
            }
        }
        // -1 is the value addButton reads as "not a local icon"; matching is exact and
        // case-sensitive.
        return -1;
    }
}
