/*
 * Shows a bottom dialog with a horizontal list of share targets and four text actions: copy link,
 * refresh, open in browser and more. newInstance stores the two cancel flags in the fragment
 * arguments, onCreate reads them back, and onCreateView applies them to the dialog before wiring
 * the listeners. Each share or action tap goes to the DialogListener set by the host and then
 * dismisses the dialog; with no listener set, those taps do nothing and the dialog stays open.
 * onStart anchors the window to the bottom at the full screen width.
 */
package com.example.hybrid.widget;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.hybrid.R;
import com.example.hybrid.utils.HybridCommUtil;

/**
 * Hybrid 底部ToolAlert Dialog
 *
 */
public class HybridToolShareDialogFragment extends DialogFragment {

    /**
     * Argument keys for the two cancel flags.
     */
    private static final String DIALOG_CANCELABLE = "dialog_cancelable";
    private static final String DIALOG_CANCELABLE_TOUCH_OUT_SIDE = "dialog_cancelable_touch_out_side";
    private RecyclerView mToolShareList;
    private TextView mToolCopyTv;
    private TextView mToolRefreshTv;
    private TextView mToolWebTv;
    private TextView mToolMoreTv;
    private HybridToolShareListAdapter mAdapter;
    private View view;
    private boolean isCancelable;
    private boolean isCancelableTouchOutSide;
    private DialogListener dialogListener;
    private Activity activity;

    public static HybridToolShareDialogFragment newInstance(boolean isCancelable,
                                                            boolean isCancelableTouchOutSide) {
        // The flags go into the arguments because the framework keeps arguments when it recreates
        // the fragment, while constructor parameters would be lost.
        HybridToolShareDialogFragment dialog = new HybridToolShareDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(DIALOG_CANCELABLE, isCancelable);
        args.putBoolean(DIALOG_CANCELABLE_TOUCH_OUT_SIDE, isCancelableTouchOutSide);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the screen-width lookup in onStart.
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the dialog starts: the window sits at the bottom and spans the screen
        // width, keeping the height already set in its attributes.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(HybridCommUtil.getScreenWidth(activity), getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Both flags default to false when absent.
        isCancelable = args.getBoolean(DIALOG_CANCELABLE, false);
        isCancelableTouchOutSide = args.getBoolean(DIALOG_CANCELABLE_TOUCH_OUT_SIDE, false);
        // setStyle has to run before the dialog is created, which is why it is called here and not
        // in onCreateView.
        setStyle(STYLE_NO_TITLE, R.style.HybridDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent; the dialog's window hosts the returned view.
        view = inflater.inflate(R.layout.hybrid_fragment_tool_share_dialog, null);
        initView();
        // A transparent window background lets the layout's own background show through.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Setting windowAnimations on the window attributes gives this dialog the enter and exit
        // animations of that style.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.HybridDialogAnimations;
        getDialog().setCancelable(isCancelable);
        // 点击它之外部分关闭
        getDialog().setCanceledOnTouchOutside(isCancelableTouchOutSide);
        return view;
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mToolShareList = view.findViewById(R.id.hybrid_tool_share_list);
        mToolCopyTv = view.findViewById(R.id.hybrid_tool_copy_tv);
        mToolRefreshTv = view.findViewById(R.id.hybrid_tool_refresh_tv);
        mToolWebTv = view.findViewById(R.id.hybrid_tool_web_tv);
        mToolMoreTv = view.findViewById(R.id.hybrid_tool_more_tv);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // A horizontal LinearLayoutManager makes the share targets scroll sideways in one row.
        mToolShareList.setLayoutManager(mLayoutManager);
        //设置adapter
        mAdapter = new HybridToolShareListAdapter(getActivity());
        mToolShareList.setAdapter(mAdapter);
        // setListener registers an item click on the adapter, so it must run after the adapter is
        // created.
        setListener();
    }

    /**
     * 监听
     */
    private void setListener() {
        // The cancel button dismisses the dialog whatever the flags or the listener.
        Button hybridCancelDialogBt = view.findViewById(R.id.hybrid_cancel_dialog_bt);
        hybridCancelDialogBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Back is consumed here unless isCancelable, since a touch-outside cancel keeps the dialog
        // itself cancelable; other keys go on to the dialog's default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return !isCancelable;
                }
                return false;
            }
        });

        /**
         * 分享 监听
         */
        mAdapter.setOnItemClick(new HybridToolShareListAdapter.OnItemClick() {
            @Override
            public void itemClick(HybridToolShareListAdapter.ShareEntity s) {
                // The chosen entry reaches the listener before the dialog is dismissed.
                if (null != dialogListener) {
                    dialogListener.onClickShare(s);
                    dismiss();
                }
            }
        });

        /**
         * 复制链接 监听
         */
        mToolCopyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogListener) {
                    dialogListener.onClickCopy();
                    dismiss();
                }
            }
        });

        /**
         * 更多 监听
         */
        mToolMoreTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogListener) {
                    dialogListener.onClickMore();
                    dismiss();
                }
            }
        });

        /**
         * 刷新 监听
         */
        mToolRefreshTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogListener) {
                    dialogListener.onClickRefresh();
                    dismiss();
                }
            }
        });

        /**
         * 在浏览器打开 监听
         */
        mToolWebTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != dialogListener) {
                    dialogListener.onClickWeb();
                    dismiss();
                }
            }
        });
    }

    /**
     * @param dialogListener 对话框监听
     */
    public void setDialogListener(DialogListener dialogListener) {
        // The listener is held only in this field, so the host sets it after newInstance.
        this.dialogListener = dialogListener;
    }

    /**
     * 对话框监听
     */
    public interface DialogListener {

        /**
         * 分享
         */
        void onClickShare(HybridToolShareListAdapter.ShareEntity s);

        /**
         * 复制链接
         */
        void onClickCopy();

        /**
         * 更多按钮
         */
        void onClickMore();

        /**
         * 刷新H5
         */
        void onClickRefresh();

        /**
         * 跳转浏览器
         */
        void onClickWeb();

    }

}
