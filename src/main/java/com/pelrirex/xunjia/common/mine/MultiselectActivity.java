/*
 * Lets the user pick one or more languages from a fixed list and returns them to the caller. The
 * list is shown through MultiSelectAdapter, tapping a row toggles its checkbox, and the title
 * bar's right text submits. The chosen ids and names are returned as comma-joined strings with
 * result code 1008, or a toast is shown if nothing is checked.
 */
package com.pelrirex.xunjia.common.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.mine.cert.MultiSelectAdapter;

import java.util.Map;

public class MultiselectActivity extends Activity implements AdapterView.OnItemClickListener {

    private CenterTitleBar titleBar;
    private ListView listView;
    private MultiSelectAdapter adapter;

    /**
     * Parallel to languageIds: the name at index i pairs with the id at the same index. The ids
     * are not in list order.
     */
    private String[] languageNames = new String[]{"普通话", "英语", "粤语", "日语", "韩语", "泰语", "小语种"};
    private int[] languageIds = new int[]{1, 2, 5, 3, 6, 7, 4};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiselect_layout);
        bindViews();
    }

    private void bindViews() {
        // The caller's current language string is passed straight to the adapter together with the
        // names.
        String curLang = getIntent().getStringExtra("curLang");

        titleBar = (CenterTitleBar) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.list_mul);

        adapter = new MultiSelectAdapter(this, languageNames, curLang);

        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        initTitleBar();
    }

    private void initTitleBar() {
        titleBar.initBackButton();

        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiselectActivity.this.finish();
            }
        });

        titleBar.setTitle("语言选择");
        titleBar.setRightText("完成");

        titleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
    }

    /**
     * Walks the adapter positions and, for each checked one, appends the matching id and name,
     * each followed by a comma. With rows 1 and 3 checked, the ids become "2,3" and the names
     * "英语,日语" once the trailing comma is cut.
     */
    private void submitSelection() {
        Map<Integer, Boolean> originalData = adapter.getCheckedStates();
        int count = adapter.getCount();

        StringBuffer textBuffer = new StringBuffer();
        StringBuffer idBuffer = new StringBuffer();

        for (int i = 0; i < count; i++) {
            // count was just read from the same adapter, so pos equals i.
            int pos = i - (count - adapter.getCount());

            // A position missing from the checked-state map counts as unchecked.
            if (originalData.get(i) != null && originalData.get(i).booleanValue()) {
                idBuffer.append(languageIds[pos]);
                textBuffer.append(languageNames[pos]);

                textBuffer.append(",");
                idBuffer.append(",");
            }
        }

        if (TextUtils.isEmpty(textBuffer.toString())) {
            ToastUtils.showToast("至少选择一项");
        } else {
            Intent data = new Intent();
            // Drops the trailing comma. This is reached only when at least one item was appended,
            // so the length is at least two.
            data.putExtra("selectId", idBuffer.substring(0, idBuffer.length() - 1));
            data.putExtra("selectLang", textBuffer.substring(0, textBuffer.length() - 1));
            setResult(1008, data);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows whose tag is the adapter's ViewHolder react to a tap, and the tap toggles that
        // row's checkbox.
        if (view.getTag() instanceof MultiSelectAdapter.ViewHolder) {
            ((MultiSelectAdapter.ViewHolder) view.getTag()).checkBox.toggle();
        }
    }
}
