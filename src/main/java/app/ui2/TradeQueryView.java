package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import app.info.TitleBar;

/**
 * The transaction query screen: title bar, start and end date, the type row (name and a button
 * to choose), a summary line with the record count, the list, and an empty-list view.
 */
public class TradeQueryView extends LinearLayout {
    public TitleBar header;
    public TextView startDateText;
    public TextView endDateText;
    public RelativeLayout categoryRow;
    public TextView categoryValue;
    public TextView searchButton;
    public LinearLayout summaryRow;
    public TextView countText;
    public PullToRefreshListView listView;
    public LinearLayout emptyView;

    public TradeQueryView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        header = new TitleBar(context);
        addView(header);

        LinearLayout dates = new LinearLayout(context);
        dates.setOrientation(HORIZONTAL);
        startDateText = text(context, "");
        endDateText = text(context, "");
        dates.addView(startDateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dates.addView(text(context, "至"));
        dates.addView(endDateText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(dates);

        categoryRow = new RelativeLayout(context);
        categoryValue = text(context, "全部交易");
        categoryRow.addView(categoryValue);
        searchButton = text(context, "选择");
        // the ids tftjar_QueryTradeActivity.onClick tells them apart by
        searchButton.setId(196609);
        startDateText.setId(196610);
        endDateText.setId(196611);
        categoryRow.setId(196612);
        RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        categoryRow.addView(searchButton, right);
        addView(categoryRow);

        summaryRow = new LinearLayout(context);
        summaryRow.addView(text(context, "交易笔数："));
        countText = text(context, "0");
        summaryRow.addView(countText);
        addView(summaryRow);

        listView = new PullToRefreshListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        emptyView = new LinearLayout(context);
        emptyView.addView(text(context, "暂无交易记录"));
        emptyView.setVisibility(View.GONE);
        addView(emptyView);
    }

    private static TextView text(Context context, String s) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setTextColor(Color.BLACK);
        t.setPadding(10, 10, 10, 10);
        return t;
    }
}
