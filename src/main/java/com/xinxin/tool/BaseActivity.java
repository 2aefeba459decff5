package com.xinxin.tool;

import android.os.Bundle;
import android.text.Html;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.EditPersonalDataEditActivity;

import com.pelrirex.xunjia.common.frame.utils.SignUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The base of the older (v1) screens. A screen calls setContentView before super.onCreate; then
 * this base runs the screen's init hooks in order: reading the intent, finding the views, the
 * data, then the listeners. Each hook is empty here; a screen defines only those it needs.
 */
public abstract class BaseActivity extends FragmentActivity {

    /** What a screen's request-parameter builder is asked for. */
    public enum Request {
        GetType, GetType1, GetType2
    }

    /** The same, under the name other screens use. */
    public enum RequestType {
        GetType, GetType1, GetType2
    }

    /** A text buffer the screen shares between the texts it builds; empty it before each use. */
    protected StringBuilder textBuilder = new StringBuilder();

    /** The screen's settings, made by createPageSettings before onCreate (none by default). */
    protected Object pageSettings;

    protected Object createPageSettings() {
        return null;
    }

    protected void clearTextBuilder() {
        textBuilder.setLength(0);
    }

    protected void resetTextBuilder() {
        clearTextBuilder();
    }

    /**
     * Shows or hides a state layout (no data, network error); while it shows, the content is
     * hidden.
     */
    protected void showStateLayout(LinearLayout stateLayout, boolean show, ScrollView content) {
        if (stateLayout != null) {
            stateLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (content != null) {
            content.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /** A title in dark text followed by an amount in grey ("￥12.50元"). */
    protected void showAmount(String title, double amount, TextView view) {
        clearTextBuilder();
        textBuilder.append("<font color=\"#111111\">").append(title).append("</font>");
        textBuilder.append("<font color=\"#999999\">")
                .append(String.format(getString(R.string.order_detail_total_price_1), amount))
                .append(getString(R.string.yuan)).append("</font>");
        view.setText(Html.fromHtml(textBuilder.toString()));
    }

    /**
     * Opens the one-field editor (title, current text, input type) for an amount; the text comes
     * back to onActivityResult under the request code as extra "info".
     */
    protected void showAmountInput(String title, String current, int inputType, int requestCode) {
        startActivityForResult(EditPersonalDataEditActivity.createIntent(this, inputType, current, title), requestCode);
    }

    protected void openInputPage(String title, String current, int inputType, int requestCode) { showAmountInput(title, current, inputType, requestCode); }

    /**
     * The url (ending in "sign=") with the signature of the parameters, then the parameters, as
     * url-encoded query.
     */
    protected String buildSignedUrl(String url, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            try {
                query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return url + SignUtils.sign(query.toString()) + (query.length() > 0 ? "&" + query : "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pageSettings = createPageSettings();
        super.onCreate(savedInstanceState);
        // the intent
        handleIntent();
        getIntentData();
        readIntent();
        readIntentExtras();
        initParams();
        // the views
        initViews();
        findViews();
        // the data
        initData();
        initComponents();
        setupViews();
        // the listeners
        initListeners();
        setListeners();
    }

    public void handleIntent() {
    }

    public void getIntentData() {
    }

    public void readIntent() {
    }

    public void readIntentExtras() {
    }

    public void initParams() {
    }

    public void initViews() {
    }

    public void findViews() {
    }

    public void initData() {
    }

    public void initComponents() {
    }

    public void setupViews() {
    }

    public void initListeners() {
    }

    public void setListeners() {
    }
}
