/*
 * Lets the user pick exactly one job title from a fixed list and saves it to the server. The
 * incoming "job" extra is matched to an index, and that index drives both the check marks (through
 * jobSelected) and the value sent on save. A successful save returns RESULT_OK and closes the
 * screen. A failure is only logged and leaves the screen open so the user can save again.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MineEditJobInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MineEditJobInfoActivity.class.getSimpleName();
    private CenterTitleBar titleBar;
    private ListView jobList;
    private LinearLayout llAlert;
    /**
     * The fixed title list; the selection is tracked by its index in this array.
     */
    private String[] jobTitles = {"董事长", "总经理", "副总经理", "部门总经理", "部门经理", "业务主管", "销售经理",
            "计调", "导游", "客服", "总监", "其他"};
    /**
     * Flags parallel to jobTitles, read by the adapter when binding. After selectJob, exactly one
     * is true.
     */
    private boolean[] jobSelected = new boolean[jobTitles.length];
    private int selectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_edit_job);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // Runs before initData, so selectedIndex is ready when the list first binds.
        String job = getIntent().getStringExtra("job");
        selectedIndex = findJobIndex(job);
    }

    public static Intent createIntent(Context context, String job) {
        Intent intent = new Intent(context, MineEditJobInfoActivity.class);
        intent.putExtra("job", job);
        return intent;
    }

    @Override
    public void initViews() {
        titleBar = (CenterTitleBar) findView(R.id.title);
        llAlert = (LinearLayout) findView(R.id.llAlert);

        jobList = (ListView) findView(R.id.lvContent);
    }

    @Override
    public void initData() {
        titleBar.setTitle("选择职位");
        titleBar.setRightText("保存");
        titleBar.initBackButton();
        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This sends the title at the current index, so saving without a tap sends the
                // title that matched the incoming extra, or index 0.
                String job = jobTitles[selectedIndex];
                saveJob(job);
            }
        });
        // The flags are set before the adapter is attached, so the first bind already shows the
        // check mark.
        selectJob(selectedIndex);
        initJobList();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * 初始化职位列表
     */
    private void initJobList() {
        // The adapter reads jobSelected for each position, so the check marks follow the flags
        // rather than the ListView's own choice state.
        List<String> list = Arrays.asList(jobTitles);
        final BaseListAdapter<String> adapter = new BaseListAdapter<String>(this,
                R.layout.item_mine_edit_job, list) {
            @Override
            protected void convert(ViewHolder holder, String item, int position) {
                holder.setText(R.id.tvJobName, item);
                if (jobSelected[position]) {
                    holder.setChecked(R.id.ivJobSelect, true);
                } else {
                    holder.setChecked(R.id.ivJobSelect, false);
                }
            }
        };
        jobList.setAdapter(adapter);
        jobList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both the flags and the index are updated, then notifyDataSetChanged rebinds
                // every row so the old check mark clears.
                selectJob(position);
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 保存职位
     * @param job 职位名称
     */
    private void saveJob(String job) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("job_title", job);
        // Sends the chosen title as job_title to the update endpoint. On success the screen
        // finishes with RESULT_OK, and every failure callback only logs.
        loadingDialog.post(ApiUrls.baseUrl + ApiUrls.updateJobUrl, params, new HttpRequest.HttpCallback() {
            @Override
            public void onException(Exception e) {
                AppUtils.logInfo("MineDetailInfo", "e: " + e.getMessage());
            }

            @Override
            public void onSuccess(String response) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onStatusError(int httpCode) {
                AppUtils.logInfo("MineDetailInfo", "code: " + httpCode);
            }

            @Override
            public void onResultError(int errorCode) {
                AppUtils.logInfo("MineDetailInfo", "code: " + errorCode);
            }

            @Override
            public void onComplete() {
            }
        }, true, false);
    }

    /**
     * Looks for an exact string match and returns the first matching index. A null, empty or
     * unknown title falls back to 0; for example "导游" gives 8 and "经理" gives 0.
     */
    private int findJobIndex(String job) {
        int selIndex = 0;
        if (TextUtils.isEmpty(job)) {
            return selIndex;
        }
        for (int i = 0; i < jobTitles.length; i++) {
            if (job.equals(jobTitles[i])) {
                return i;
            }
        }
        return selIndex;
    }

    /**
     * Sets only the flag at the given index. An index outside the array would leave every flag
     * false, but the callers pass only list positions or findJobIndex results.
     */
    private void selectJob(int index) {
        for (int i = 0; i < jobSelected.length; i++) {
            if (i == index) {
                jobSelected[i] = true;
            } else {
                jobSelected[i] = false;
            }
        }
    }
}
