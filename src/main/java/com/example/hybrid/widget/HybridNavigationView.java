/*
 * Builds a hybrid page's title bar from an inflated layout with a left icon, a middle title area,
 * a right button area and a close text. Requests from the page (title, segment title, right
 * buttons, clickable title, removal by tag) rebuild the middle or right area, and the
 * clickable-title and removal requests report back by calling jsCallNativeCallback on the given
 * WebView. Taps are forwarded to a NavigationAction, which the host must register with
 * setNavigationAction before right buttons, segments or taps are used. setDensity must also be
 * called before any text is built, since every text size is divided by it. Right-button requests
 * pass through a map field that persists between calls and holds at most one type-to-value entry,
 * so each request adds at most one view.
 */
package com.example.hybrid.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.hybrid.R;
import com.example.hybrid.action.HybridActionRemoveViewTag;
import com.example.hybrid.action.HybridActionRightButton;
import com.example.hybrid.action.HybridActionSegmentTitle;
import com.example.hybrid.action.HybridActionSetClickable;
import com.example.hybrid.action.HybridActionTitle;
import com.example.hybrid.core.HybridConfig;
import com.example.hybrid.core.HybridJsFunctionHelper;
import com.example.hybrid.core.HybridNetWork;
import com.example.hybrid.interfaces.HybridDownloadImageView;
import com.example.hybrid.utils.HybridColorUtils;
import com.example.hybrid.utils.HybridCommUtil;
import com.example.hybrid.utils.HybridStringUtils;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hybrid 自定义导航
 *
 */
public class HybridNavigationView extends RelativeLayout {

    /**
     * Receives taps and callback ids; null until setNavigationAction is called, and every use
     * dereferences it without a null check.
     */
    private NavigationAction mNavigationAction;
    private Context mContext;
    private TextView mTitleClose;
    private ViewGroup mRightLayout;
    private ImageView mLeftIcon;
    private ViewGroup mTitleLayout;
    /**
     * Title icon shared between setTitleIcon, which writes it either at once or from the download
     * callback, and applyTitleIcon, which reads it.
     */
    private Drawable iconDrawable;
    /**
     * Set by the host through setDensity; it stays 0 until then, and text sizes are divided by it.
     */
    private float density;
    /**
     * Keys of the map entries: 1 builds a text button and 2 builds an image button.
     */
    private static final int TEXT_VIEW_TYPE = 1;
    private static final int IMAGE_VIEW_TYPE = 2;
    /**
     * Pending right-button entry, kept from one request to the next; filterRepeat leaves at most
     * one entry in it.
     */
    private final Map<Integer, String> map = new LinkedHashMap<>();

    public HybridNavigationView(Context context) {
        this(context, null);
    }

    public HybridNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so init inflates the layout however the view is
     * created.
     */
    public HybridNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 自定义导航样式初始化
     *
     * @param context context
     */
    private void init(Context context) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's views as children, which the
        // findViewById calls below rely on.
        inflater.inflate(R.layout.hybrid_widget_navgation, this);
        mRightLayout = findViewById(R.id.hybrid_navigation_right);
        mLeftIcon = findViewById(R.id.hybrid_icon);
        mTitleLayout = findViewById(R.id.hybrid_navigation_middle);
        mTitleClose = findViewById(R.id.hybrid_title_close);
    }

    /**
     * 添加导航标题
     *
     * @param param navigationParam bean
     */
    public void setNavigationTitle(HybridActionTitle.HybridParamTitle param) {
        // Clears any earlier title text or segment group, so only the new text view remains.
        mTitleLayout.removeAllViews();
        setTitleLayoutView(param.getTitle());
    }

    /**
     * 设置右侧按钮
     * 先移除所有的
     *
     * @param param paramsBean
     */
    public void setRightButton(HybridActionRightButton.HybridParamRightButton param) {
        // The host gets the callback id and runs its own removeAllButton before this view changes
        // its right area; mNavigationAction must already be set.
        mNavigationAction.setJSTag(param.getCallbackId());
        mNavigationAction.removeAllButton(param.getCallbackId());
        appendRightNavigation(param);
    }

    public void setSegmentTitle(HybridActionSegmentTitle.HybridParamSegmentTitle segmentTitleParam) {
        mNavigationAction.setJSTag(segmentTitleParam.getCallbackId());
        mTitleLayout.removeAllViews();
        // With an empty segment list nothing is added, so the title area stays empty after the
        // clear above.
        getRadioGroup(segmentTitleParam);
    }

    /**
     * 添加左侧icon
     *
     * @param iconName 资源id || 图片URL
     */
    public HybridNavigationView appendNavigation(String iconName, int visibility) {
        // The visibility is applied before the image loads; the icon name resolves to a bundled
        // resource or is loaded as a URL. Returns this so calls can be chained.
        setImageResource(mLeftIcon, iconName, visibility);
        setLeftViewClick(mLeftIcon);
        return this;
    }

    public void removeRightButtonByTag(HybridActionRemoveViewTag.HybridParamRemoveViewTag tagParam, WebView webView) {
        removeRightLayoutView(tagParam.getCallbackId(), tagParam.getTag(), webView);
    }

    public void setTitleClickable(HybridActionSetClickable.HybridParamSetClickable param, WebView mWebView) {
        // A title is built only when the middle area is empty; a title left by setNavigationTitle
        // or a segment group stays as it is and gets no click listener or icon.
        if (mTitleLayout.getChildCount() == 0) {
            mTitleLayout.removeAllViews();
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final TextView textView = getTextView(8, param.getText(), R.dimen.hybrid_navigation_title_size);
            mTitleLayout.addView(textView, params);
            setTitleClickableClick(textView, param);
            setTitleIcon(textView, param);
        }
        // The callback with a null payload is sent in both cases, so the page hears back even when
        // no title was built.
        HybridJsFunctionHelper.callJsFunction(mWebView, "jsCallNativeCallback", param.getCallbackId(), null);
    }

    public void removeAllButton(String callbackId, WebView mWebView) {
        // Passing the empty string removes every child, tagged or not.
        removeRightLayoutView(callbackId, "", mWebView);
    }

    /**
     * Reuses the inflated close text view; each call replaces its text and its click listener.
     */
    public TextView getLeftTextView(String title, OnClickListener listener) {
        mTitleClose.setText(title);
        mTitleClose.setOnClickListener(listener);
        return mTitleClose;
    }
    /**************************************************************************************************************************/

    /**
     * 移除右侧布局按钮
     *
     * @param tag    元素标识
     * @param webView the webview
     */
    private void removeRightLayoutView(String callbackId, String tag, WebView webView) {
        int childCount = mRightLayout.getChildCount();
        // 倒序遍历，移除时不会跳过后面的子view
        for (int i = childCount - 1; i >= 0; i--) {
            View childAt = mRightLayout.getChildAt(i);
            if (childAt != null) {
                // Children whose tag matches the given one are removed; an empty tag removes all.
                // Tags must be String or null, or the cast throws ClassCastException.
                if (TextUtils.isEmpty(tag) || TextUtils.equals((String) childAt.getTag(), tag)) {
                    mRightLayout.removeView(childAt);
                    // One callback goes out per removed child. With three children and one match,
                    // one callback is sent; none are sent if nothing is removed.
                    HybridJsFunctionHelper.callJsFunction(webView, "jsCallNativeCallback", callbackId, HybridStringUtils.getJsonObject("errno", "0"));
                }
            }
        }
    }

    /**
     * 设置标题图标
     *
     * @param param PARAM
     */
    private void setTitleIcon(final TextView view, final HybridActionSetClickable.HybridParamSetClickable param) {
        // The name ic_title_arrow_down selects the bundled arrow, which is applied at once; any
        // other value, an empty one included, goes to HybridNetWork.showImageView as an image
        // source.
        if (!TextUtils.isEmpty(param.getIcon()) && "ic_title_arrow_down".equals(param.getIcon())) {
            iconDrawable = getResources().getDrawable(R.drawable.hybrid_ic_title_arrow_down);
        } else {
            // The icon is applied only inside the success callback, once iconDrawable holds the
            // downloaded bitmap; the early return keeps applyTitleIcon from running before the
            // download ends.
            HybridNetWork.showImageView(param.getIcon(), new HybridDownloadImageView() {
                @Override
                public void downloadSuccessful(Bitmap bitmap) {
                    iconDrawable = new BitmapDrawable(bitmap);
                    applyTitleIcon(view, param);
                }
            });
            return;
        }
        applyTitleIcon(view, param);
    }

    private void applyTitleIcon(TextView view, HybridActionSetClickable.HybridParamSetClickable param) {
        // The icon is drawn as a 15 dp square with 6 dp between icon and text.
        int widthSize = HybridCommUtil.dip2px(mContext, 15);
        int drawablePadding = HybridCommUtil.dip2px(mContext, 6);
        Drawable drawable = HybridCommUtil.getDrawable(iconDrawable, widthSize, widthSize);
        view.setCompoundDrawablePadding(drawablePadding);
        // iconPos 1 puts the icon left of the text and any other value puts it on the right;
        // setCompoundDrawables uses the bounds the drawable already carries, not its intrinsic
        // size.
        if (param.getIconPos() == 1) {
            view.setCompoundDrawables(drawable, null, null, null);
        } else {
            view.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * 根据type添加右侧导航新按钮
     */
    private void appendRightNavigation(HybridActionRightButton.HybridParamRightButton param) {
        // data is the map field itself, not a copy, and holds at most one entry, so the loop adds
        // at most one view per request.
        Map<Integer, String> data = filterRightNavigationData(param);
        // A MATCH_PARENT height with vertical centring lets the button fill the bar's height while
        // its content sits in the middle.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        for (Map.Entry<Integer, String> next : data.entrySet()) {
            Integer type = next.getKey();
            switch (type) {
                case TEXT_VIEW_TYPE:
                    // Text button: at most 8 ems wide, one line ending in an ellipsis, with 15 dp
                    // padding on each side.
                    final TextView textView = getTextView(8, param.getText(), R.dimen.hybrid_navigation_tight_text_size);
                    setRightButtonListener(textView, param);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(HybridCommUtil.dip2px(mContext, 15f), 0, HybridCommUtil.dip2px(mContext, 15f), 0);
                    // removeRightButtonByTag matches against this tag to find the view later.
                    textView.setTag(param.getTag());
                    mRightLayout.addView(textView, params);
                    break;

                case IMAGE_VIEW_TYPE:
                    ImageView imageView = new ImageView(mContext);
                    imageView.setPadding(HybridCommUtil.dip2px(mContext, 15f), 0, HybridCommUtil.dip2px(mContext, 15f), 0);
                    // A visibility of 0 is View.VISIBLE.
                    setImageResource(imageView, param.getIcon(), 0);
                    setRightButtonListener(imageView, param);
                    imageView.setTag(param.getTag());
                    mRightLayout.addView(imageView, params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * filter right navigation data
     * 过滤导航数据
     */
    private Map<Integer, String> filterRightNavigationData(HybridActionRightButton.HybridParamRightButton param) {
        // keepOrg true (or 1) keeps the current right buttons beside the new one; without it they
        // are cleared first.
        if (!Boolean.TRUE.equals(param.getKeepOrg())) {
            if (HybridStringUtils.confirmDataType(param.getKeepOrg()) != 1) {
                mRightLayout.removeAllViews();
            }
        }

        if (!TextUtils.isEmpty(param.getText())) {
            filterRepeat(TEXT_VIEW_TYPE, param.getText());
        }

        if (!TextUtils.isEmpty(param.getIcon())) {
            filterRepeat(IMAGE_VIEW_TYPE, param.getIcon());
        }
        // The same map instance is returned every time, and its entry stays until the next
        // filterRepeat call.
        return map;
    }

    /**
     * filter right navigation repeat data
     */
    private void filterRepeat(Integer type, String value) {
        // containsValue can only be true when the map is non-empty, so any prior entry (an earlier
        // call's, or this call's text) is dropped and the new one stored; the right views stay,
        // as keepOrg left them. For example, text "Share" then icon "ic_x" in one call leaves
        // only {2: "ic_x"}.
        if (map.size() > 0 || map.containsValue(value)) {
            map.clear();
            map.put(type, value);
        } else {
            map.put(type, value);
        }
    }

    /**
     * 加载图片`GLIDE`
     */
    private void setImageResource(ImageView mImageView, String param, int visibility) {
        // 0 shows the view, 4 hides it but keeps its space, and 8 removes it from the layout.
        mImageView.setVisibility(visibility);
        int resourceId = HybridConfig.IconMapping.mapping(param);
        // mapping returns -1 when the name has no bundled icon, and the name is then loaded as an
        // image URL through Glide.
        if (resourceId == -1) {
            //网络图片
            Glide.with(mImageView.getContext()).load(param).into(mImageView);
        } else {
            mImageView.setImageResource(resourceId);
        }
    }

    /**
     * 按钮构建
     */
    private TextView getTextView(int line, String s, int dimensionPixelSize) {
        // line caps the width in ems; longer text is kept to one line and cut with a trailing
        // ellipsis.
        final TextView textView = new TextView(mContext);
        textView.setMaxEms(line);
        textView.setSingleLine();
        // The pixel dimension is divided by density and truncated, and setTextSize reads the
        // result as sp; for example 54 px at density 3.0 gives 18.
        textView.setTextSize(initTextViewSize(HybridCommUtil.getDimension(mContext, dimensionPixelSize)));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(s);
        textView.setTextColor(Color.BLACK);
        // Fake bold makes the paint draw the text bolder without needing a bold typeface.
        textView.getPaint().setFakeBoldText(true);
        return textView;
    }

    /**
     * Segment title view
     */
    private void getRadioGroup(HybridActionSegmentTitle.HybridParamSegmentTitle param) {
        final int white = Color.parseColor("#ffffff");
        // parseColor throws IllegalArgumentException for a colour string it cannot read, and this
        // runs before the empty-list check below.
        final int tintColor = Color.parseColor(param.getTintColor());
        // The 1 dp stroke becomes the group's padding, and with the tint as the group's background
        // it shows as a border around the buttons.
        final int strokeWidth = HybridCommUtil.dip2px(mContext, 1);
        final int hPadding = HybridCommUtil.dip2px(mContext, 8);
        final int vPadding = HybridCommUtil.dip2px(mContext, 8);
        // Collections.max throws NoSuchElementException on an empty list, so this check must come
        // before it.
        if (param.getSegments().size() > 0) {
            String max = Collections.max(param.getSegments(), new HybridStringUtils.StringSort());
            final LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            final RadioGroup.LayoutParams rbParams = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RadioGroup radioGroup = new RadioGroup(mContext);
            radioGroup.setPadding(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            radioGroup.setBackgroundColor(tintColor);
            for (String text : param.getSegments()) {
                // A new colour list and background are made for each button, because a Drawable
                // keeps per-view state and should not be shared by several views.
                ColorStateList textColor = HybridColorUtils.getSegmentTitleTextColor(tintColor, white);
                StateListDrawable background = HybridColorUtils.getSegmentRadioButtonBgDrawable(new ColorDrawable(white), new ColorDrawable(tintColor));
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(HybridStringUtils.set(text, max));
                // All buttons get the same text size, which depends only on how many segments
                // there are.
                radioButton.setTextSize(initRadioViewTextSize(param.getSegments()));
                radioButton.setTextColor(textColor);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setPadding(hPadding, vPadding, hPadding, vPadding);
                // A transparent button drawable hides the radio circle, so the checked state shows
                // only through the background and text colour.
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setBackground(background);
                radioGroup.addView(radioButton, rbParams);
            }
            setSegmentTitleListener(radioGroup, param);
            mTitleLayout.addView(radioGroup, linearParams);
        }
    }

    private void setTitleLayoutView(String text) {
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = getTextView(8, text, R.dimen.hybrid_navigation_title_size);
        mTitleLayout.addView(textView, params);
    }
    /**************************************************************************************************************************/

    /**
     * set button listener
     * 设置按钮监听
     */
    private void setRightButtonListener(View v, final HybridActionRightButton.HybridParamRightButton param) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag and the isDefaultShare flag go to the host as they are; the view itself
                // does nothing else on the tap.
                mNavigationAction.rightViewClick(param.getTag(), param.isDefaultShare());
            }
        });
    }

    private void setSegmentTitleListener(RadioGroup radioGroup, final HybridActionSegmentTitle.HybridParamSegmentTitle param) {
        // RadioGroup gives each added RadioButton a generated id, so the button at the selected
        // index can be checked by id; selected must be a valid index into the segments. Checking
        // before the listener is attached means the initial selection sends no segmentTitle event.
        radioGroup.check(radioGroup.getChildAt(param.getSelected()).getId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is mapped back to a position, which goes out as a string under
                // segmentIndex: tapping the third segment sends "2".
                RadioButton radioButton = group.findViewById(checkedId);
                int indexInRadioGroup = group.indexOfChild(radioButton);
                JSONObject jsonObject = HybridStringUtils.getJsonObject("segmentIndex", String.valueOf(indexInRadioGroup));
                mNavigationAction.segmentTitle(param.getTag(), jsonObject);
            }
        });
    }


    private void setLeftViewClick(View v) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationAction.leftViewClick();
            }
        });
    }

    private void setTitleClickableClick(View v, final HybridActionSetClickable.HybridParamSetClickable param) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap hands the title's tag and the request's callback id to the host.
                mNavigationAction.titleClickableClick(param.getTag(), param.getCallbackId());
            }
        });
    }
    /**************************************************************************************************************************/

    /**
     * 初始化单选按钮view大小
     *
     * @param segments Segment集合
     * @return 当前按钮需要显示的px值
     */
    private int initRadioView(List<String> segments) {
        // More than three segments select the default-size resource, three or fewer the other one;
        // the pixel value is divided by density and the result passed to dip2px.
        if (segments.size() > 3) {
            int dimension = HybridCommUtil.getDimension(mContext, R.dimen.hybrid_navigation_title_button_default_size);
            return HybridCommUtil.dip2px(mContext, dimension / getDensity());
        } else {
            int dimension = HybridCommUtil.getDimension(mContext, R.dimen.hybrid_navigation_title_button_size);
            return HybridCommUtil.dip2px(mContext, dimension / getDensity());
        }
    }

    private int initRadioViewTextSize(List<String> segments) {
        float dimension;
        // Same split as initRadioView, over three segments taking the default text size; for
        // example 42 px at density 3.0 gives 14, truncated to an int.
        if (segments.size() > 3) {
            dimension = HybridCommUtil.getDimension(mContext, R.dimen.hybrid_navigation_tight_text_default_size);
            return (int) (dimension / getDensity());
        } else {
            dimension = HybridCommUtil.getDimension(mContext, R.dimen.hybrid_navigation_tight_text_size);
            return (int) (dimension / getDensity());
        }
    }

    private int initTextViewSize(int dimen) {
        // Divides by the density field, so setDensity must have been called before any text view
        // is built.
        return (int) (dimen / density);
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void setNavigationAction(NavigationAction navigationAction) {
        // Must be called before setRightButton, setSegmentTitle or any tap on the views this class
        // builds.
        this.mNavigationAction = navigationAction;
    }

    /**
     * Host callbacks for taps on the bar and for the callback ids of incoming page requests.
     */
    public interface NavigationAction {
        /**
         * Receives the callback id of each setRightButton and setSegmentTitle request before the
         * views change.
         */
        void setJSTag(String callbackId);

        void removeAllButton(String callbackId);

        /**
         * isDefaultShare is the int flag carried by the right-button request.
         */
        void rightViewClick(String tag, int isDefaultShare);

        void leftViewClick();

        /**
         * Receives the segment group's tag and the JSON object holding the newly checked index.
         */
        void segmentTitle(String tag, JSONObject jsonObject);

        void titleClickableClick(String tag, String callbackId);
    }
}
