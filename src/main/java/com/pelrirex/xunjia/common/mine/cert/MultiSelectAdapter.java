/*
 * Backs a list of check-box rows, one text per row, and records which rows are checked in a map
 * keyed by row position. The constructor pre-checks rows whose text appears in a comma-separated
 * string. getView draws each row from that map and writes user toggles back into it, and
 * getCheckedStates hands the same map to callers.
 */
package com.pelrirex.xunjia.common.mine.cert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

import java.util.HashMap;
import java.util.Map;

public class MultiSelectAdapter extends BaseAdapter {

    /**
     * 文本内容
     */
    private String[] items = null;
    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 选中状态列表
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();

    /**
     * 构造方法
     */
    public MultiSelectAdapter(Context context, String[] items, String certs) {
        this.items = items;
        this.context = context;
        applySelection(certs);
    }

    /**
     * 应用选择
     *
     * @param certs 逗号分隔的字符串
     */
    public void applySelection(String certs) {

        if (TextUtils.isEmpty(certs)) {
            return;
        }

        // Each piece must equal an item exactly, with no trimming. Items {"A","B","C"} with certs
        // "C,A" give {0=true, 2=true}, but "C, A" checks only row 2. Only true is ever put here,
        // so earlier checks are kept, and null or empty input changes nothing.
        String[] ids = certs.split(",");

        for (int i = 0; i < items.length; i++) {
            for (int j = 0; j < ids.length; j++) {
                if (ids[j].equals(items[i])) {
                    checkedStates.put(i, true);
                }
            }
        }
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public Object getItem(int index) {
        return items[index];
    }

    @Override
    public long getItemId(int index) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        ViewGroup viewGroup = null;

        // 使用缓冲的View对象
        if (convertView == null) {
            viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(
                    R.layout.list_multiselect_item_layout, parent, false);
        } else {
            viewGroup = (ViewGroup) convertView;
        }

        // 设置文本内容
        TextView tvText = (TextView) viewGroup.findViewById(R.id.tvTitle);
        tvText.setText(items[position]);

        // 设置选择状态
        CheckBox cbSelectBox = (CheckBox) viewGroup.findViewById(R.id.cbCheckBox);
        // The listener is replaced on every bind and must be set before setChecked below. A
        // recycled check box still carries its previous position's listener, and setChecked would
        // otherwise write this row's state into that old position.
        cbSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkedStates.put(position, isChecked);
            }
        });


        // A row drawn for the first time gets an explicit false entry, so every position drawn so
        // far has a key.
        if (checkedStates.get(position) == null) {
            checkedStates.put(position, false);
            cbSelectBox.setChecked(checkedStates.get(position));
        } else {
            cbSelectBox.setChecked(checkedStates.get(position));
        }

        // 设置缓存的View数据
        ViewHolder holder = new ViewHolder();
        holder.checkBox = cbSelectBox;
        holder.title = tvText;
        viewGroup.setTag(holder);
        return viewGroup;

    }

    /**
     * 控件类
     */
    public static class ViewHolder {

        /**
         * 文本内容
         */
        public TextView title = null;

        /**
         * 选中按钮
         */
        public CheckBox checkBox = null;

        /**
         * 数据
         */
        public Object data = null;
    }


    /**
     * Returns the adapter's own map field, so toggles made later still show through to the caller.
     */
    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

}
