/*
 * Shows a breakdown of frozen funds passed in through Intent extras: an amount for each of two
 * order types, their sum, the amount in process and the order count for each type. Each amount
 * defaults to 0.0 and each count to 0 when its extra is absent. Amounts are written either through
 * the shared textBuilder or through showAmount, and counts through showCount as two-colored HTML.
 */
package com.pelrirex.xunjia.purchase;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;

public class FreezeActivity extends OrderBaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppUtil.log("FreezeActivity", "onCreate");
        setContentView(R.layout.activity_freeze);

        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onLeftClick() {

            }
        });

        titleBar.setTitle(getString(R.string.available_balance_page));

        showBalances();
    }

    private void showBalances() {

        // fz_balance fills tvFreeze under the fz_balance label.
        double fz_balance = getIntent().getDoubleExtra("fz_balance", 0.0);
        showAmount(getString(R.string.fz_balance), fz_balance, (TextView) findViewById(R.id.tvFreeze));

        // 冻结余额
        double fz_xl = getIntent().getDoubleExtra("fz_xl", 0.0);

        // textBuilder is shared by every field here, so it is cleared before each value is built.
        textBuilder.delete(0, textBuilder.length());
        // The amount is formatted with order_detail_total_price_1 and followed by the yuan suffix.
        textBuilder.append(String.format(getString(R.string.order_detail_total_price_1), fz_xl));
        textBuilder.append(getString(R.string.yuan));
        ((TextView) findViewById(R.id.tvXLBalance)).setText(textBuilder.toString()
                .trim());

        // 冻结余额
        textBuilder.delete(0, textBuilder.length());
        double fz_mp = getIntent().getDoubleExtra("fz_mp", 0.0);
        textBuilder.append(String.format(getString(R.string.order_detail_total_price_1), fz_mp));
        textBuilder.append(getString(R.string.yuan));
        ((TextView) findViewById(R.id.tvMPBalance)).setText(textBuilder.toString()
                .trim());

        // tvTotal and tvTXBalance below both show fz_dealing, read from the same extra.
        showAmount(getString(R.string.a_total_of), getIntent().getDoubleExtra("fz_dealing", 0.0), (TextView) findViewById(R.id.tvTotal));
        // tvWhole shows the sum of the two type amounts; for fz_xl 100.0 and fz_mp 50.5 it shows
        // 150.5 under the a_total_of label.
        showAmount(getString(R.string.a_total_of), fz_xl + fz_mp, (TextView) findViewById(R.id.tvWhole));

        showCount(getString(R.string.order_type_xianlu), getIntent().getIntExtra("fz_xl_num", 0), (TextView) findViewById(R.id.tvXlOrder));
        showCount(getString(R.string.order_type_menpiao), getIntent().getIntExtra("fz_mp_num", 0), (TextView) findViewById(R.id.tvMPOrder));

        textBuilder.delete(0, textBuilder.length());
        double fz_dealing = getIntent().getDoubleExtra("fz_dealing", 0.0);
        textBuilder.append(String.format(getString(R.string.order_detail_total_price_1), fz_dealing));
        textBuilder.append(getString(R.string.yuan));
        ((TextView) findViewById(R.id.tvTXBalance)).setText(textBuilder.toString()
                .trim());
    }

    /**
     * Wraps the title in a #111111 font tag and the num_order count text in a #999999 font tag,
     * then renders the markup with Html.fromHtml so each part keeps its color.
     */
    protected void showCount(String title, int dealingCount, TextView txtDispaly) {

        textBuilder.delete(0, textBuilder.length());
        textBuilder.append("<font color=\"#111111\">");
        textBuilder.append(title);
        textBuilder.append("</font>");
        textBuilder.append("<font color=\"#999999\">");
        textBuilder.append(String.format(getString(R.string.num_order), dealingCount));
        textBuilder.append("</font>");
        txtDispaly.setText(Html.fromHtml(textBuilder.toString().trim()));
    }

    @Override
    protected void onResume() {

        super.onResume();
        AppUtil.log("FreezeActivity", "onResume");
    }

    @Override
    protected void onPause() {

        super.onPause();
        AppUtil.log("FreezeActivity", "onPause");
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        AppUtil.log("FreezeActivity", "onDestroy");
    }
}
