/*
 * Builds one list row that shows three label/value pairs (date, amount, status) in a
 * RelativeLayout, plus a 30dp check box pinned to the right edge. The constructor sets every field
 * to null, then init creates each view, gives it a fixed id, and places later views relative to
 * earlier ones through those ids. The labels form a left column, and each value sits to the right
 * of its label. Label texts are fixed here, while the value views and the indicator are public so
 * callers can fill in text and checked state.
 */
package app.receipt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.codec.ColorPalette;
import app.codec.DimenUtil;
import app.ui.StateBackgroundCheckBox;

public class TransactionInfoView extends RelativeLayout{


    private TextView dateLabel;
    private  TextView amountLabel;
    private  TextView statusLabel;

    public TextView dateValue;
    public TextView amountValue;
    public TextView statusValue;
    public StateBackgroundCheckBox indicator;

    /**
     * These ids are referenced only by the RelativeLayout rules below. Rules resolve ids among
     * this view's own children, so the ids must be unique within this row.
     */
    private final int dateLabelId=800;
    private final  int dateValueId=801;
    private  final int amountLabelId=802;
    private   final int amountValueId=803;
    private  final int statusLabelId=804;
    private  final int statusValueId=805;

    public TransactionInfoView(Context context) {
        super(context);

        dateLabel=null;
        amountLabel=null;
        statusLabel=null;

        dateValue=null;
        amountValue=null;
        statusValue=null;
        indicator=null;

        init();
    }

    private void init() {


        // AbsListView.LayoutParams is the params type a ListView or GridView uses for its item
        // views, which matches this view's use as a list row.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.WHITE);
        // The 10dp side padding adds to each label's 20dp left margin, so the label column starts
        // 30dp from the row's left edge.
        setPadding(DimenUtil.dipToPx(10), 0, DimenUtil.dipToPx(10), 0);

        // 时间日期标签
        LayoutParams dateLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // This view has no position rules, so it anchors the top-left corner, and every other view
        // is placed relative to it directly or indirectly.
        dateLabelParams.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(5), 0, 0);

        dateLabel = new TextView(getContext());
        dateLabel.setId(dateLabelId);
        dateLabel.setLayoutParams(dateLabelParams);
        dateLabel.setText("时间日期:");
        dateLabel.setTextColor(ColorPalette.mediumGray());
        dateLabel.setTextSize(DimenUtil.pxToFloat(13));
        addView(dateLabel);
        //时间日期内容
        LayoutParams dateValueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dateValueParams.setMargins(DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), 0, 0);
        // The value uses the same 5dp top margin as its label, so with no BELOW rule the two tops
        // line up on the first row.
        dateValueParams.addRule(RelativeLayout.RIGHT_OF, dateLabelId);

        dateValue = new TextView(getContext());
        dateValue.setId(dateValueId);
        dateValue.setTextColor(ColorPalette.mediumGray());
        dateValue.setTextSize( DimenUtil.pxToFloat(13) );
        dateValue.setLayoutParams(dateValueParams);
        addView(dateValue);
        // 交易金额标签
        LayoutParams amountLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountLabelParams.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(5), 0, 0);
        // The second row is placed below the date value rather than the date label. If the value
        // wraps onto more lines, the row moves down with it.
        amountLabelParams.addRule(RelativeLayout.BELOW, dateValueId);

        amountLabel = new TextView(getContext());
        amountLabel.setId(amountLabelId);

        amountLabel.setText("交易金额:");

        amountLabel.setTextColor(ColorPalette.mediumGray());
        amountLabel.setTextSize(DimenUtil.pxToFloat(13));
        amountLabel.setLayoutParams(amountLabelParams);
        addView(amountLabel);
        //交易金额内容
        LayoutParams amountValueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        amountValueParams.setMargins(DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), 0, 0);
        amountValueParams.addRule(RelativeLayout.RIGHT_OF, amountLabelId);
        // Both amount views use BELOW dateValueId with the same 5dp top margin, so their tops
        // align while RIGHT_OF keeps the value beside its label.
        amountValueParams.addRule(RelativeLayout.BELOW, dateValueId);

        amountValue = new TextView(getContext());
        amountValue.setId(amountValueId);
        amountValue.setLayoutParams(amountValueParams);
        amountValue.setTextColor(ColorPalette.mediumGray());
        amountValue.setTextSize(DimenUtil.pxToFloat(13));
        addView(amountValue);


        // 交易状态标签
        LayoutParams stautsLabelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stautsLabelParams.setMargins(DimenUtil.dipToPx(20), DimenUtil.dipToPx(5), 0, 0);
        // The status label is placed below amountLabel, but its value is placed below amountValue.
        // Their tops match only while those two amount views have equal height.
        stautsLabelParams.addRule(RelativeLayout.BELOW, amountLabelId);

        statusLabel = new TextView(getContext());
        statusLabel.setId(statusLabelId);
        statusLabel.setLayoutParams(stautsLabelParams);
        statusLabel.setText("交易状态:");
        statusLabel.setTextColor(ColorPalette.mediumGray());
        statusLabel.setTextSize(DimenUtil.pxToFloat(13));
        addView(statusLabel);

        //交易状态内容
        LayoutParams stautsValueParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        stautsValueParams.setMargins(DimenUtil.dipToPx(5), DimenUtil.dipToPx(5), 0, 0);
        stautsValueParams.addRule(RelativeLayout.RIGHT_OF, statusLabelId);
        stautsValueParams.addRule(RelativeLayout.BELOW, amountValueId);

        statusValue = new TextView(getContext());
        statusValue.setId(statusValueId);
        statusValue.setLayoutParams(stautsValueParams);
        statusValue.setTextColor(ColorPalette.mediumGray());
        statusValue.setTextSize(DimenUtil.pxToFloat(13));
        addView(statusValue);

        // 右侧指示器
        LayoutParams indicatorParams = new LayoutParams(DimenUtil.dipToPx(30), DimenUtil.dipToPx(30));
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        indicatorParams.rightMargin = DimenUtil.dipToPx(20);
        // Baseline alignment with amountValue places the box on the middle row, level with the
        // amount text, rather than at the top of the row.
        indicatorParams.addRule(RelativeLayout.ALIGN_BASELINE, amountValueId);
        indicator = new StateBackgroundCheckBox(getContext());
        indicator.setLayoutParams(indicatorParams);
        // A transparent button drawable hides the standard check mark, so only the view's own
        // background remains visible to show its state.
        indicator.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        addView(indicator);
    }
}
