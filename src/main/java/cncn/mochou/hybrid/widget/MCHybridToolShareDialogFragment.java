/*
 * Bottom dialog showing share targets in one horizontal row above a cancel button. newInstance
 * stores two cancel flags in the arguments. onCreate reads them, onCreateView inflates the layout,
 * wires the adapter and listeners and applies the flags, and onStart pins the window to the bottom
 * at full screen width. Tapping a share item hands it to the DialogListener and closes the dialog.
 */
package cncn.mochou.hybrid.widget;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cncn.mochou.R;
import cncn.mochou.hybrid.utils.MCHybridCommUtil;

public class MCHybridToolShareDialogFragment extends DialogFragment {


    private static final String DIALOG_CANCELABLE = "dialog_cancelable";
    private static final String DIALOG_CANCELABLE_TOUCH_OUT_SIDE = "dialog_cancelable_touch_out_side";

    private RecyclerView mToolShareList;
    private MCHybridToolShareListAdapter mAdapter;
    private boolean isCancelable;
    private boolean isCancelableTouchOutSide;
    private DialogListener dialogListener;
    private View view;
    private Activity activity;

    /**
     * 创建对话框实例
     *
     * @param cancelable         点击物理键返回键，可以取消
     * @param touchOutsideCancel 点击对话框之外区域可以取消
     * @return 对话框实例
     */
    public static MCHybridToolShareDialogFragment newInstance(boolean cancelable, boolean touchOutsideCancel) {
        MCHybridToolShareDialogFragment f = new MCHybridToolShareDialogFragment();
        Bundle args = new Bundle();
        // The flags go in the arguments bundle so the framework keeps them when it recreates the
        // fragment.
        args.putBoolean(DIALOG_CANCELABLE, cancelable);
        args.putBoolean(DIALOG_CANCELABLE_TOUCH_OUT_SIDE, touchOutsideCancel);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for onStart, which needs it to read the screen width.
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();

        // By onStart the dialog exists; it is placed at the bottom and stretched to the screen
        // width while keeping the height its window already has.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(MCHybridCommUtil.getScreenWidth(activity), getDialog().getWindow().getAttributes().height);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance: without arguments getArguments returns
        // null and this dereference throws. A missing key reads as false.
        Bundle data = getArguments();
        isCancelable = data.getBoolean(DIALOG_CANCELABLE, false);
        isCancelableTouchOutSide = data.getBoolean(DIALOG_CANCELABLE_TOUCH_OUT_SIDE, false);
        // setStyle only takes effect before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.MCHybridDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before any content is set on the window, as Window
        // requires.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with no parent because the dialog window, not the container, hosts this view.
        view = inflater.inflate(R.layout.mc_hybrid_fragment_tool_share_dialog, null);
        // initView needs the view field assigned just above.
        initView();
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().getAttributes().windowAnimations = R.style.MCHybridDialogAnimations;
        getDialog().setCancelable(isCancelable);
        getDialog().setCanceledOnTouchOutside(isCancelableTouchOutSide);
        return view;
    }

    private void initView() {
        mToolShareList = view.findViewById(R.id.hybrid_tool_share_list);
        // A horizontal LinearLayoutManager makes the share targets a single scrolling row.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mToolShareList.setLayoutManager(mLayoutManager);
        mAdapter = new MCHybridToolShareListAdapter(getActivity());
        mToolShareList.setAdapter(mAdapter);
        setListener();
    }

    /**
     * Uses view and mAdapter from initView, so it must run after them.
     */
    private void setListener() {
        ((Button) view.findViewById(R.id.hybrid_cancel_dialog_bt))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return !isCancelable;
                }
                // Back is consumed here unless isCancelable, since a touch-outside cancel keeps the
                // dialog itself cancelable; other keys go to the dialog's default handling.
                return false;
            }
        });

        mAdapter.setOnItemClick(new MCHybridToolShareListAdapter.OnItemClick() {
            @Override
            public void itemClick(MCHybridToolShareListAdapter.ShareEntity shareEntity) {
                // With no listener set, a tap does nothing and the dialog stays open; otherwise
                // the dialog closes right after onClickShare returns.
                if (dialogListener != null) {
                    dialogListener.onClickShare(shareEntity);
                    dismiss();
                }
            }
        });
    }

    /**
     * Host callbacks for the dialog; item taps reach the host through onClickShare.
     */
    public interface DialogListener {

        /**
         * 点击分享item
         *
         * @param shareEntity shareEntity
         */
        public void onClickShare(MCHybridToolShareListAdapter.ShareEntity shareEntity);

        /**
         * 点击复制
         */
        public void onClickCopy();

        /**
         * 点击重新刷新
         */
        public void onClickRefresh();

        /**
         * 点击在线浏览
         */
        public void onClickWeb();

        /**
         * 点击更多
         */
        public void onClickMore();
    }

    /**
     * The item click reads this field at tap time, so it can be set before or after the dialog is
     * shown.
     */
    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }
}
