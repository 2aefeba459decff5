package com.pelrirex.basemodule.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrirex.basemodule.R;

/**
 * A v3 screen with the app's title bar above its layout. The bar's left button closes the
 * screen unless the subclass sets its own listener in initTitleBar.
 */
public abstract class BaseTitleBarActivity<T extends BasePresenter> extends BaseFuncActivity<T> {

    protected BaseTitleBar mTitleBar;

    @Override
    protected View createContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout titleContainer = new FrameLayout(this);
        root.addView(titleContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.base_title_bar_height)));
        View content = LayoutInflater.from(this).inflate(getLayoutId(), root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mTitleBar = new BaseTitleBar(this, titleContainer, R.layout.layout_base_title_bar);
        mTitleBar.setRightVisible(false);
        mTitleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // set here already, so that initTitleBar can look up the layout's views
        setContentView(root);
        initTitleBar(mTitleBar);
        return root;
    }

    public BaseTitleBar getTitleBar() {
        return mTitleBar;
    }

    public abstract void initTitleBar(BaseTitleBar titleBar);
}
