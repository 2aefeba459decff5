/*
 * Builds and updates a hybrid page's navigation bar from parameter objects: a left icon, a middle
 * area, and a right area of text or image buttons. The middle area holds a plain title, a
 * clickable title with an icon, or a segmented radio group. Each setter clears or rebuilds its
 * area. Taps on the left icon, right buttons, segments and clickable title go to the host through
 * the NavigationAction, while some methods answer the page directly through jsCallNativeCallback
 * on the given WebView. The right-button path keeps state in the map field from one call to the
 * next.
 */
package cncn.mochou.hybrid.widget;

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

import cncn.mochou.R;
import cncn.mochou.hybrid.action.MCHybridActionRemoveViewTag;
import cncn.mochou.hybrid.action.MCHybridActionRightButton;
import cncn.mochou.hybrid.action.MCHybridActionSegmentTitle;
import cncn.mochou.hybrid.action.MCHybridActionSetClickable;
import cncn.mochou.hybrid.action.MCHybridActionTitle;
import cncn.mochou.hybrid.core.MCHybridConfig;
import cncn.mochou.hybrid.core.MCHybridJsFunctionHelper;
import cncn.mochou.hybrid.core.MCHybridNetWork;
import cncn.mochou.hybrid.interfaces.MCHybridDownloadImageView;
import cncn.mochou.hybrid.utils.MCHybridColorUtils;
import cncn.mochou.hybrid.utils.MCHybridCommUtil;
import cncn.mochou.hybrid.utils.MCHybridStringUtils;

import com.bumptech.glide.Glide;
import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MCHybridNavigationView extends RelativeLayout {

    private ViewGroup mRightLayout;
    private ImageView mLeftIcon;
    private ViewGroup mTitleLayout;

    private Context mContext;
    private NavigationAction mNavigationAction;
    private static final int TEXT_VIEW_TYPE = 0x01;
    private static final int IMAGE_VIEW_TYPE = 0x02;
    /**
     * Type-to-value entries for the right button being built, keyed by TEXT_VIEW_TYPE or
     * IMAGE_VIEW_TYPE; it lives across calls, so filterRightNavigationData returns this same
     * instance every time and filterRepeat edits it in place.
     */
    private final Map<Integer, String> map = new LinkedHashMap<>();
    /**
     * Screen density supplied by setDensity; it is zero until then, and every text size here is
     * computed by dividing by it, so setDensity must be called before any title or button is
     * built.
     */
    private float density;
    private TextView mTitleClose;
    /**
     * Title icon chosen by setTitleIcon, either the bundled arrow or a downloaded bitmap, then
     * read by applyTitleIcon; it keeps its last value between calls.
     */
    private Drawable iconDrawable;

    public MCHybridNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Chains through the two-argument constructor to the three-argument one with style 0, so init
     * runs once on every construction path.
     */
    public MCHybridNavigationView(Context context) {
        this(context, null);
    }

    public MCHybridNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Context context) {

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to this RelativeLayout, which is
        // why the findViewById calls below can find them.
        inflater.inflate(R.layout.mc_hybrid_widget_navgation, this);

        mRightLayout = findViewById(R.id.hybrid_navigation_right);
        mLeftIcon = findViewById(R.id.hybrid_icon);
        mTitleLayout = findViewById(R.id.hybrid_navigation_middle);
        mTitleClose = findViewById(R.id.hybrid_title_close);
    }


    /**
     * Replaces whatever the middle area held, including a segment group or clickable title, with
     * one plain white bold title.
     */
    public void setNavigationTitle(MCHybridActionTitle.HybridParamTitle hybridParamTitle) {
        mTitleLayout.removeAllViews();
        setTitleLayoutView(hybridParamTitle.getTitle());
    }


    /**
     * Reports the callback id to the host and asks it to drop all right buttons before new ones
     * are added; whether the right area is cleared again here depends on keepOrg in
     * filterRightNavigationData.
     */
    public void setRightButton(MCHybridActionRightButton.MCHybridParamRightButton hybridParam) {
        mNavigationAction.setJSTag(hybridParam.getCallbackId());
        mNavigationAction.removeAllButton(hybridParam.getCallbackId());
        appendRightNavigation(hybridParam);
    }


    /**
     * Clears the middle area first, so an empty segment list leaves no title at all.
     */
    public void setSegmentTitle(MCHybridActionSegmentTitle.MCHybridParamSegmentTitle hybridParam) {
        mNavigationAction.setJSTag(hybridParam.getCallbackId());
        mTitleLayout.removeAllViews();
        getRadioGroup(hybridParam);
    }

    /**
     * The icon comes from a mapped local resource or a Glide load and gets the given visibility;
     * taps call leftViewClick, and returning this lets calls be chained.
     */
    public MCHybridNavigationView appendNavigation(String icon, int visibility) {
        setImageResource(mLeftIcon, icon, visibility);
        setLeftViewClick(mLeftIcon);
        return this;
    }


    public void removeRightButtonByTag(MCHybridActionRemoveViewTag.MCHybridParamRemoveViewTag hybridParam, WebView webView) {
        removeRightLayoutView(hybridParam.getCallbackId(), hybridParam.getTag(), webView);
    }


    public void setTitleClickable(MCHybridActionSetClickable.MCHybridParamSetClickable hybridParam, WebView webView) {
        // Builds a clickable title only when the middle area is empty; a title or segment group
        // already shown is kept as is.
        if (mTitleLayout.getChildCount() == 0) {
            mTitleLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            TextView textView = getTextView(8, hybridParam.getText(), R.dimen.mc_hybrid_navigation_title_size);
            mTitleLayout.addView(textView, layoutParams);
            setTitleClickableClick(textView, hybridParam);
            setTitleIcon(textView, hybridParam);
        }
        // Sent whether or not a title was built, with the callback id and no data.
        MCHybridJsFunctionHelper.callJsFunction(webView, "jsCallNativeCallback", hybridParam.getCallbackId(), null);
    }

    /**
     * An empty tag makes removeRightLayoutView remove every right button and send one callback for
     * each one removed.
     */
    public void removeAllButton(String callbackId, WebView webView) {
        removeRightLayoutView(callbackId, "", webView);
    }

    /**
     * Reuses the close text view from the inflated layout instead of creating one; each call
     * replaces its text and click listener.
     */
    public TextView getLeftTextView(String text, View.OnClickListener listener) {
        mTitleClose.setText(text);
        mTitleClose.setOnClickListener(listener);
        return mTitleClose;
    }


    /**
     * Removes every right child whose tag matches tag and keeps the others. With "" as tag, every
     * child is removed. Child tags must be Strings or null, or the cast throws. One callback is sent
     * per removed child, so nothing removed means no callback.
     */
    private void removeRightLayoutView(String callbackId, String tag, WebView webView) {
        // Walk backwards so removing a child does not skip the next one
        for (int i = mRightLayout.getChildCount() - 1; i >= 0; i--) {
            View view = mRightLayout.getChildAt(i);
            if (view != null) {
                if (!TextUtils.isEmpty(tag) && !TextUtils.equals((String) view.getTag(), tag)) {
                    continue;
                }
                mRightLayout.removeView(view);
                MCHybridJsFunctionHelper.callJsFunction(webView, "jsCallNativeCallback", callbackId, MCHybridStringUtils.getJsonObject("errno", "0"));
            }
        }
    }

    private void setTitleIcon(final TextView titleTextView, final MCHybridActionSetClickable.MCHybridParamSetClickable hybridParam) {
        // Only the exact name ic_title_arrow_down selects the bundled arrow, applied at once; any
        // other value goes to MCHybridNetWork.showImageView and is applied only when the download
        // succeeds.
        if (!TextUtils.isEmpty(hybridParam.getIcon()) && "ic_title_arrow_down".equals(hybridParam.getIcon())) {
            iconDrawable = getResources().getDrawable(R.drawable.mc_hybrid_ic_title_arrow_down);
        } else {
            MCHybridNetWork.showImageView(hybridParam.getIcon(), new MCHybridDownloadImageView() {
                @Override
                public void downloadSuccessful(Bitmap bitmap) {
                    iconDrawable = new BitmapDrawable(bitmap);
                    applyTitleIcon(titleTextView, hybridParam);
                }
            });
            // Returning here keeps applyTitleIcon from running now with the previous iconDrawable
            // before the download has finished.
            return;
        }
        applyTitleIcon(titleTextView, hybridParam);
    }

    private void applyTitleIcon(TextView titleTextView, MCHybridActionSetClickable.MCHybridParamSetClickable hybridParam) {
        int defaultIconWidth = 15;
        int defaultIconHeight = 15;
        int defaultPadding = 6;
        // The icon is sized to 15 by 15 dp with 6 dp between icon and text, each converted with
        // dip2px.
        int dip2px_w = MCHybridCommUtil.dip2px(mContext, defaultIconWidth);
        int dip2px_h = MCHybridCommUtil.dip2px(mContext, defaultIconHeight);
        int dip2px_padding = MCHybridCommUtil.dip2px(mContext, defaultPadding);

        // A downloaded icon is applied from the download callback, once iconDrawable holds it.
        Drawable drawable = MCHybridCommUtil.getDrawable(iconDrawable, dip2px_w, dip2px_h);
        titleTextView.setCompoundDrawablePadding(dip2px_padding);

        // iconPos 1 puts the icon left of the text; every other value puts it on the right.
        if (hybridParam.getIconPos() == 1) {
            titleTextView.setCompoundDrawables(drawable, null, null, null);
        } else {
            titleTextView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Builds one view for each entry in the shared map, in insertion order. Both view types share
     * one LayoutParams that fills the right area's height and centres vertically.
     */
    private void appendRightNavigation(MCHybridActionRightButton.MCHybridParamRightButton hybridParam) {
        Map<Integer, String> data = filterRightNavigationData(hybridParam);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        for (Map.Entry<Integer, String> entry : data.entrySet()) {
            switch (entry.getKey()) {
                case TEXT_VIEW_TYPE:
                    // Long text is cut by getTextView to one line of at most 8 ems ending in an
                    // ellipsis.
                    TextView textView = getTextView(8, hybridParam.getText(), R.dimen.mc_hybrid_navigation_tight_text_size);
                    setRightButtonListener(textView, hybridParam);
                    int default_pads = 15;
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(MCHybridCommUtil.dip2px(mContext, default_pads), 0, MCHybridCommUtil.dip2px(mContext, default_pads), 0);
                    // This tag is what removeRightButtonByTag later compares with when it removes
                    // this button.
                    textView.setTag(hybridParam.getTag());
                    mRightLayout.setVisibility(View.VISIBLE);
                    mRightLayout.addView(textView, layoutParams);
                    break;
                case IMAGE_VIEW_TYPE:
                    ImageView imageView = new ImageView(mContext);
                    int defaultPaddingLeftAndRight = 15;
                    int defaultPaddingTopAndBottom = 0;
                    imageView.setPadding(MCHybridCommUtil.dip2px(mContext, defaultPaddingLeftAndRight),
                            defaultPaddingTopAndBottom,
                            MCHybridCommUtil.dip2px(mContext, defaultPaddingLeftAndRight),
                            defaultPaddingTopAndBottom);
                    // Visibility 0 is View.VISIBLE, so right icons are shown; the icon string goes
                    // through the same mapping-or-Glide lookup as the left icon.
                    setImageResource(imageView, hybridParam.getIcon(), 0);
                    setRightButtonListener(imageView, hybridParam);
                    imageView.setTag(hybridParam.getTag());
                    mRightLayout.setVisibility(View.VISIBLE);
                    mRightLayout.addView(imageView, layoutParams);
                    break;
                default:
                    break;
            }
        }
    }

    private Map<Integer, String> filterRightNavigationData(MCHybridActionRightButton.MCHybridParamRightButton hybridParam) {
        // keepOrg true (or 1) keeps the existing right buttons beside the new one; without it they
        // are cleared first.
        if (!Boolean.TRUE.equals(hybridParam.getKeepOrg()) && MCHybridStringUtils.confirmDataType(hybridParam.getKeepOrg()) != 1) {
            mRightLayout.removeAllViews();
        }
        // Example: with text "Share" and an icon both set, the text entry is stored, then the icon
        // call clears it, so the map holds only IMAGE_VIEW_TYPE and a single image button is
        // built.
        if (!TextUtils.isEmpty(hybridParam.getText())) {
            filterRepeat(TEXT_VIEW_TYPE, hybridParam.getText());
        }
        if (!TextUtils.isEmpty(hybridParam.getIcon())) {
            filterRepeat(IMAGE_VIEW_TYPE, hybridParam.getIcon());
        }
        // Returns the field itself, so the entries remain until the next call changes them.
        return map;
    }


    /**
     * When the map is empty the value cannot be present, so the first branch runs. Any later call
     * clears the map (an earlier call's entry, or this call's text) before storing the new entry;
     * the right area stays as keepOrg left it.
     */
    private void filterRepeat(Integer key, String value) {
        if (map.size() <= 0 && !map.containsValue(value)) {
            map.put(key, value);
        } else {
            map.clear();
            map.put(key, value);
        }
    }


    private void setImageResource(ImageView v, String iconStr, int visibility) {
        v.setVisibility(visibility);
        // A mapping result of -1 sends the string to Glide as a load source; any other result is
        // used as a local resource id.
        int mapping = MCHybridConfig.IconMapping.mapping(iconStr);
        if (mapping == -1) {
            Glide.with(v.getContext()).load(iconStr).into(v);
        } else {
            v.setImageResource(mapping);
        }
    }

    /**
     * Shared style for titles and text buttons: one line, at most maxEms wide, ellipsized at the
     * end, white and fake-bold.
     */
    private TextView getTextView(int maxEms, String title, int textSize) {
        TextView textView = new TextView(mContext);
        textView.setMaxEms(maxEms);
        textView.setSingleLine();
        // The dimension value divided by density is passed to setTextSize, which reads it as sp;
        // for example 52 at density 3.0 gives 17, since the cast to int drops the fraction.
        textView.setTextSize(initTextViewSize(MCHybridCommUtil.getDimension(mContext, textSize)));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(title);
        textView.setTextColor(Color.WHITE);
        textView.getPaint().setFakeBoldText(true);
        return textView;
    }


    /**
     * tintColor must be a string Color.parseColor accepts, or it throws before anything is added.
     * An empty segment list adds nothing.
     */
    private void getRadioGroup(MCHybridActionSegmentTitle.MCHybridParamSegmentTitle hybridParam) {
        int white_color = Color.parseColor("#ffffff");
        int tint_color = Color.parseColor(hybridParam.getTintColor());
        int dividerSize = 1;
        int paddingTopAndBottom = 8;
        int paddingLeftAndRight = 8;
        int default_padding = MCHybridCommUtil.dip2px(mContext, dividerSize);
        int paddingTop = MCHybridCommUtil.dip2px(mContext, paddingTopAndBottom);
        int paddingLeft = MCHybridCommUtil.dip2px(mContext, paddingLeftAndRight);

        if (hybridParam.getSegments().size() > 0) {
            // segmentMax is the greatest title under StringSort; it is passed with each title to
            // MCHybridStringUtils.set to make the button text.
            String segmentMax = Collections.max(hybridParam.getSegments(), new MCHybridStringUtils.StringSort());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RadioGroup.LayoutParams radioGroupParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            RadioGroup radioGroup = new RadioGroup(mContext);
            // The group background is the tint colour and its padding is 1 dp, so a 1 dp band of
            // tint shows around the buttons.
            radioGroup.setPadding(default_padding, default_padding, default_padding, default_padding);
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
            radioGroup.setBackgroundColor(tint_color);
            for (String title : hybridParam.getSegments()) {
                ColorStateList colorStateList = MCHybridColorUtils.getSegmentTitleTextColor(tint_color, white_color);
                StateListDrawable drawable = MCHybridColorUtils.getSegmentRadioButtonBgDrawable(new ColorDrawable(white_color), new ColorDrawable(tint_color));
                RadioButton radioButton = new RadioButton(mContext);
                radioButton.setText(MCHybridStringUtils.set(title, segmentMax));
                // More than three segments selects the tight_text_default_size dimension,
                // otherwise tight_text_size; the list size is checked again for each button.
                radioButton.setTextSize(initRadioViewTextSize(hybridParam.getSegments()));
                radioButton.setTextColor(colorStateList);
                radioButton.setGravity(Gravity.CENTER);
                radioButton.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                // A transparent button drawable hides the radio circle, so only the text and the
                // state background show.
                radioButton.setButtonDrawable(android.R.color.transparent);
                radioButton.setBackground(drawable);
                radioGroup.addView(radioButton, radioGroupParams);
            }
            setSegmentTitleListener(radioGroup, hybridParam);
            mTitleLayout.addView(radioGroup, layoutParams);
        }
    }


    private void setTitleLayoutView(String titleString) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mTitleLayout.addView(getTextView(8, titleString, R.dimen.mc_hybrid_navigation_title_size), layoutParams);
    }

    private void setRightButtonListener(View v, final MCHybridActionRightButton.MCHybridParamRightButton hybridParam) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the tag and isDefaultShare from the parameter object captured when this
                // button was built.
                mNavigationAction.rightViewClick(hybridParam.getTag(), hybridParam.isDefaultShare());
            }
        });
    }

    private void setSegmentTitleListener(RadioGroup v, final MCHybridActionSegmentTitle.MCHybridParamSegmentTitle hybridParam) {
        // getSelected must be a valid index into the segments, because getChildAt returns null
        // otherwise and getId would throw. RadioGroup gives every added RadioButton without an id
        // a generated one, so check can use it.
        final View viewChild = v.getChildAt(hybridParam.getSelected());
        // Checking before the listener is attached keeps the initial selection from being reported
        // to the host.
        v.check(viewChild.getId());
        v.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkRadioButton = group.findViewById(checkedId);
                // The index is zero-based: tapping the third segment sends segmentIndex "2".
                int radioButtonIndex = group.indexOfChild(checkRadioButton);
                JSONObject jsonObj = MCHybridStringUtils.getJsonObject("segmentIndex", String.valueOf(radioButtonIndex));
                mNavigationAction.segmentTitle(hybridParam.getTag(), jsonObj);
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

    private void setTitleClickableClick(View v, final MCHybridActionSetClickable.MCHybridParamSetClickable hybridParam) {
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigationAction.titleClickableClick(hybridParam.getTag(), hybridParam.getCallbackId());
            }
        });
    }


    private int initRadioView(List<String> title) {
        int default_dp = 0;
        float getScaledSize;
        if (title.size() > 3) {
            default_dp = MCHybridCommUtil.getDimension(mContext, R.dimen.mc_hybrid_navigation_title_button_default_size);
            getScaledSize = default_dp / getDensity();
            return MCHybridCommUtil.dip2px(mContext, getScaledSize);

        } else {
            default_dp = MCHybridCommUtil.getDimension(mContext, R.dimen.mc_hybrid_navigation_title_button_size);
            getScaledSize = default_dp / getDensity();
            return MCHybridCommUtil.dip2px(mContext, getScaledSize);
        }
    }

    private int initRadioViewTextSize(List<String> title) {
        if (title.size() > 3) {
            // The dimension value is divided by density and truncated, as in initTextViewSize.
            return (int) (MCHybridCommUtil.getDimension(mContext, R.dimen.mc_hybrid_navigation_tight_text_default_size) / getDensity());
        } else {
            return (int) (MCHybridCommUtil.getDimension(mContext, R.dimen.mc_hybrid_navigation_tight_text_size) / getDensity());
        }
    }


    private int initTextViewSize(int textViewSize) {
        return (int) (textViewSize / density);
    }


    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * Must be set before setRightButton, setSegmentTitle or any tap, because those call it without
     * a null check.
     */
    public void setNavigationAction(NavigationAction navigationAction) {
        mNavigationAction = navigationAction;
    }

    /**
     * Host side of the bar: it receives the tap callbacks, plus the callback id and button reset
     * requests that setRightButton and setSegmentTitle send.
     */
    public interface NavigationAction {

        /**
         * Left button click event
         */
        void leftViewClick();

        /**
         * Right button click event("导航栏右侧按钮点击" 回调)
         *
         * @param tag          tag
         * @param isDefaultTag isDefaultShare
         */
        void rightViewClick(String tag, int isDefaultTag);

        /**
         * Title segment click event("导航栏中间切片按钮点击" 回调)
         *
         * @param tag        tag
         * @param jsonObject segmentIndex
         */
        void segmentTitle(String tag, JSONObject jsonObject);

        /**
         * Title clickable click event("设置导航栏标题可点击模式" 回调)
         *
         * @param tag        tag
         * @param callbackId callbackId
         */
        void titleClickableClick(String tag, String callbackId);

        /**
         * Set js action tag("H5 端回调标识")
         *
         * @param callbackId callbackId
         */
        void setJSTag(String callbackId);

        /**
         * Remove navigation all right button("移除导航栏所有的点击按钮")
         *
         * @param callbackId callbackId
         */
        void removeAllButton(String callbackId);
    }
}
