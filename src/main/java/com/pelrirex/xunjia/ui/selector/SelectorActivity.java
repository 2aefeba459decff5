/*
 * Single-choice picker that lists a string-array resource chosen by the TypeSelector passed under
 * "TYPE_SELECTOR" and returns the tapped entry to the caller. getExtra reads the type, and init
 * loads the matching array and wires SelectorAdapter. Item clicks go through ICall, which puts the
 * text under "NAME" and finishes with the type's own code as the result code. The array field is
 * shared by init and by the adapter's binding and item count.
 */
package com.pelrirex.xunjia.ui.selector;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;

public class SelectorActivity extends BaseTitleBarActivity {
    private RecyclerView recycleView;
    TypeSelector typeSelector;
    SelectorAdapter selectorAdapter;
    private String[] array;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_contacts;
    }

    @Override
    public void getExtra() {
        // Both init and initTitleBar branch on this value; only YEWU_TYPE and ZHIWEI_TYPE get an
        // array and a title.
        typeSelector = (TypeSelector) getIntent().getSerializableExtra("TYPE_SELECTOR");
    }

    @Override
    public void init() {
        recycleView = (RecyclerView) findView(R.id.recycleView);

        if (TypeSelector.YEWU_TYPE == typeSelector) {
            array = getResources().getStringArray(R.array.dlg_busi_type);
        } else if (TypeSelector.ZHIWEI_TYPE == typeSelector) {
            array = getResources().getStringArray(R.array.dlg_position);
        }
        // The ICall is the only path from a row click back to the activity result.
        selectorAdapter = new SelectorAdapter(new ICall() {
            @Override
            public void call(String s) {
                Intent intent = new Intent();
                intent.putExtra("NAME", s);

                if (TypeSelector.YEWU_TYPE == typeSelector) {
                    // The result code is the enum's getCode() rather than a standard OK code, so
                    // the caller tells which picker answered from the result code itself.
                    setResult(TypeSelector.YEWU_TYPE.getCode(), intent);
                } else if (TypeSelector.ZHIWEI_TYPE == typeSelector) {
                    setResult(TypeSelector.ZHIWEI_TYPE.getCode(), intent);
                }
                finish();
            }
        });

        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(selectorAdapter);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        if (TypeSelector.YEWU_TYPE == typeSelector) {
            baseTitleBar.setTitleText("业务类型");
        } else if (TypeSelector.ZHIWEI_TYPE == typeSelector) {
            baseTitleBar.setTitleText("职位");
        }

    }


//    类似于listview的adapter
    class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.VH> {
        ICall listener;

        SelectorAdapter(ICall listener) {
            this.listener = listener;
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SelectorActivity.this).inflate(R.layout.dlg_single_choice_item, parent, false);
            return new VH(view);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Each bind attaches a new click listener that captures this position's text, so a
            // recycled holder never reports the value of the row it showed before.
            final String value = array[position];
            holder.tvSingleChoice.setText(value);
            holder.tvSingleChoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.call(value);
                    }
                }
            });
        }

//        等同于 list.size()
        @Override
        public int getItemCount() {
            // Rows map one to one onto the loaded resource array.
            return array.length;
        }

        class VH extends RecyclerView.ViewHolder {
            TextView tvSingleChoice;

            public VH(View itemView) {
                super(itemView);
                tvSingleChoice = (TextView) itemView.findViewById(R.id.tvSingleChoice);
            }
        }
    }

    /**
     * Callback from the adapter to the activity, receiving the chosen text.
     */
    public interface ICall {
        void call(String name);
    }
}
