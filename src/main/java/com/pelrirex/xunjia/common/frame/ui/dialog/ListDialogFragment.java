/*
 * Dialog fragment that shows a list of strings in a ListView built in code on the base class's
 * transparent dialog. The constructor creates the backing list and onCreateView hands it to an
 * ArrayAdapter that uses the listitem_dialog row layout. The list has a transparent background,
 * padding, and transparent 10-pixel gaps in place of divider lines. An item click listener is
 * attached only when the field holds one at view creation.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrirex.xunjia.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialogFragment extends BaseDialogFragment {

    private List<String> items;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private AdapterView.OnItemClickListener itemClickListener;

    public ListDialogFragment() {
        // Created here so the adapter always gets a non-null list, even when it is empty.
        items = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.TRANSPARENT);
        // ArrayAdapter keeps this list object, so changes to items show up after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getActivity(), R.layout.listitem_dialog, items);
        listView.setAdapter(adapter);
        // These values are raw pixels, not dp, so the spacing looks smaller on denser screens.
        listView.setPadding(20, 0, 20, 20);
        // A transparent drawable with a 10-pixel height turns the divider into empty space between
        // rows.
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        listView.setDividerHeight(10);
        if (null != itemClickListener) {
            listView.setOnItemClickListener(itemClickListener);
        }
        return listView;
    }
}
