/*
 * Lets the user pick one job title from a fixed list and save it through UpdateMyInfoPresenter.
 * getExtra turns the incoming "JOB" extra into an index, and init marks that row. Each tap moves
 * the single mark and records the index in mNowJob. The title-bar "保存" button sends jobs[mNowJob]
 * as the job argument of updateMyInfo, and success() returns RESULT_OK and closes the screen.
 */
package com.pelrirex.xunjia.ui.my.activity.update;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.my.presenter.UpdateMyInfoPresenter;
import com.pelrirex.xunjia.widget.BaseAdapterHelper;
import com.pelrirex.xunjia.widget.QuickAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * @description : 选择职位
 */
public class EditJobActivity extends BaseTitleBarActivity<UpdateMyInfoPresenter> implements IBaseView {
    private String[] jobs = {"董事长", "总经理", "副总经理", "部门总经理", "部门经理", "业务主管", "销售经理", "计调", "导游",
            "客服", "总监", "其他",};
    /**
     * Parallel to jobs: status[i] says whether row i shows the tick, and setSeletc leaves exactly
     * one entry true for an in-range position.
     */
    private boolean[] status = new boolean[jobs.length];
    private ListView lvContent;
    /**
     * Index into jobs, filled by getExtra; it falls back to 0, the first title, when nothing
     * matches.
     */
    private int mNowJob;

    @Override
    public UpdateMyInfoPresenter getPresenter() {
        return new UpdateMyInfoPresenter(this);
    }

    @Override
    public void init() {
        lvContent = (ListView) findView(R.id.lvContent);
        initListView();
        setSeletc(mNowJob);
    }

    private void initListView() {
        final List<String> data = Arrays.asList(jobs);
        final QuickAdapter<String> adapter = new QuickAdapter<String>(this, R.layout.item_mine_edit_job, data) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item, int position) {
                helper.setText(R.id.tvJobName, item);
                // Visibility is set on both branches so each row's tick follows status[position]
                // on every redraw.
                if (status[position]) {
                    helper.setVisible(R.id.ivJobSelect, true);
                } else {
                    helper.setVisible(R.id.ivJobSelect, false);
                }
            }
        };
        lvContent.setAdapter(adapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Updates status before notifyDataSetChanged so the redraw sees the new selection.
                setSeletc(position);
                mNowJob = position;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void setSeletc(int position) {
        for (int i = 0; i < status.length; i++) {
            if (i == position) {
                status[i] = true;
            } else {
                status[i] = false;
            }
        }
    }

    /**
     * Maps a title to its position in jobs, so "导游" gives 8; null, empty or unknown titles give 0,
     * which preselects the first title.
     */
    private int checkIndex(String job) {

        if (TextUtils.isEmpty(job)) {
            return 0;
        }
        for (int i = 0; i < jobs.length; i++) {
            if (job.equals(jobs[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void getExtra() {
        super.getExtra();
        mNowJob = checkIndex(getIntent().getStringExtra("JOB"));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void success() {
        setResult(Activity.RESULT_OK);
        ToastUtil.showToast(this, "修改成功");
        finish();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("选择职位");
        titleBar.setRightVisible(true);
        titleBar.setRightText("保存");
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvContent = (ListView) findViewById(R.id.lvContent);
                String job = jobs[mNowJob];
                // Only the seventh argument, the job, is set; every other field is passed as null.
                mPresenter.updateMyInfo(null, null, null, null, null, null, job, null, null, null);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_edit_job;
    }
}
