/*
 * Builds three message tab fragments in init and swaps in any fragment already registered under
 * the tag "mcTab" plus its index, so a restored activity reuses those fragments instead of adding
 * duplicates; it then shows tab 0. setListener wires each tab's text to showTab and needs tabs, so
 * it must run after init. showTab hides every other added fragment, shows or first adds the chosen
 * one, recolors the tab texts and records the index in current.
 */
package com.pelrirex.xunjia.lyt.main;

import android.graphics.Color;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrirex.basemodule.BaseActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.lyt.msg.fragment.MCCommissMsgFragment;
import com.pelrirex.xunjia.lyt.msg.fragment.MCNotifyMsgFragment;
import com.pelrirex.xunjia.lyt.msg.fragment.MCOrderMsgFragment;

/**
 * 商户（陌愁）平台首页：订单消息、通知中心、佣金消息三个页签。
 */
public class MCMainActivity extends BaseActivity {

    private final Fragment[] fragments = new Fragment[3];
    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab(0) is not skipped by the equality check.
     */
    private int current = -1;

    @Override
    public int getLayoutId() {
        return R.layout.mc_activity_main;
    }

    @Override
    public void init() {
        fragments[0] = MCOrderMsgFragment.newInstance();
        fragments[1] = MCNotifyMsgFragment.newInstance();
        fragments[2] = MCCommissMsgFragment.newInstance();
        for (int i = 0; i < fragments.length; i++) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag("mcTab" + i);
            if (restored != null) {
                fragments[i] = restored;
            }
        }
        tabs = new TextView[]{findView(R.id.tvMcTabOrder), findView(R.id.tvMcTabNotify), findView(R.id.tvMcTabCommiss)};
        showTab(0);
    }

    @Override
    public void setListener() {
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(v -> showTab(index));
        }
    }

    private void showTab(int index) {
        if (index == current) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        if (fragments[index].isAdded()) {
            transaction.show(fragments[index]);
        } else {
            transaction.add(R.id.flMcContent, fragments[index], "mcTab" + index);
        }
        // commitAllowingStateLoss lets a tap after the state is saved still switch tabs instead of
        // throwing, but that switch may not survive a restore.
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? Color.parseColor("#FF2F9BE8") : Color.GRAY);
        }
        current = index;
    }
}
