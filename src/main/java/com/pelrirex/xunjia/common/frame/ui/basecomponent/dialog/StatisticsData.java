/*
 * Dialog that asks the statistics endpoint for data through a LoadingDialog and offers either to
 * share a text or to close. initData sends the request with the stored callback. The share button
 * acts only once content holds text, and it hides the dialog before handing that text to
 * ShareHelper.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.view.View;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.fragment.BaseFragment;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.HashMap;

/**
 * 统计数据
 */

public class StatisticsData extends BaseDialog {
    private LoadingDialog httpHelper;
    private BaseFragment dataSource;
    StringBuffer content;
    HttpRequest.HttpCallback callback;

    protected StatisticsData() {
        super(null, 0);
    }

    @Override
    public void initViews() {
        super.initViews();
    }

    @Override
    public void initData() {
        super.initData();
        httpHelper = new LoadingDialog(activity);
        if (dataSource != null) {
            // The request carries the fragment's request tag only when a fragment has been set.
            httpHelper.setRequestTag(dataSource.getRequestTag());
        }
        // The request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<String, String>();
        httpHelper.request(ApiUrls.BASE_URL + ApiUrls.STATISTICS_URL, params, callback, true, false);
    }

    @Override
    public void initListeners() {
        super.initListeners();
        findViewById(R.id.iv_share).setOnClickListener(this);
        findViewById(R.id.iv_no).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_share:
                if (content != null) {
                    // The dialog is hidden rather than dismissed before the share screen opens.
                    hide();
                    ShareHelper.shareText(activity, content.toString());
                }
                break;
            case R.id.iv_no:
                dismiss();
                break;
        }
    }
}
