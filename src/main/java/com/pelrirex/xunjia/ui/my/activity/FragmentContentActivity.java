/*
 * Opens one of two fragments full screen, chosen by an int extra. getIntent builds the launch
 * Intent carrying the tab, and init reads it back and puts the matching fragment into flContent.
 * The extra defaults to TAB_PEER when it is missing.
 */
package com.pelrirex.xunjia.ui.my.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.pelrirex.basemodule.base.BaseFuncActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.PeerFragment;
import com.pelrirex.xunjia.ui.procure.ProcureFragment;

/**
 * <pre>
 *     desc   : 同行/采购Fragment容器Activity
 * </pre>
 */
public class FragmentContentActivity extends BaseFuncActivity {
    // 同行Tab
    public static final int TAB_PEER = 0;

    // 采购Tab
    public static final int TAB_PURCHASE = 1;

    /**
     * Extra key written by getIntent and read by init; its value is expected to be TAB_PEER or
     * TAB_PURCHASE.
     */
    public static final String ARGS_TAB = "tab";
    // 当前选中的Tab
    private int mTab = TAB_PEER;

    /**
     * @param tab     进入时默认显示的tab
     */
    public static Intent getIntent(Context context, int tab) {
        Intent intent = new Intent(context, FragmentContentActivity.class);
        intent.putExtra(ARGS_TAB, tab);
        return intent;
    }

    @Override
    public void init() {
        // Defaults to TAB_PEER when the extra is missing; any value other than 0 or 1 makes
        // getFragment return null and the container stays empty.
        mTab = getIntent().getIntExtra(ARGS_TAB, TAB_PEER);
        final Fragment fragment = getFragment(mTab);
        if (null == fragment) {
            return;
        }

        // commitAllowingStateLoss lets the replace go through even after state has been saved,
        // instead of throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flContent, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Builds a new instance on each call: 0 gives PeerFragment, 1 gives ProcureFragment, anything
     * else gives null.
     */
    private Fragment getFragment(int tab) {
        Fragment fragment;
        switch (tab) {
            case TAB_PEER:
                fragment = PeerFragment.newInstance();
                break;
            case TAB_PURCHASE:
                fragment = ProcureFragment.newInstance();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_fragment_content;
    }

}
