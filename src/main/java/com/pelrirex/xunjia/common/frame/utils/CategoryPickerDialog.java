package com.pelrirex.xunjia.common.frame.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelrirex.xunjia.common.purchase.entities.Categorie;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog listing categories by name (ID types, genders, payment methods, line categories); it
 * shows as soon as it is made. A tap hands the category to the listener, which dismisses the
 * dialog when it accepts the pick.
 */
public class CategoryPickerDialog extends Dialog {

    public interface OnCategoryPickedListener {
        void onCategoryPicked(Categorie categorie);
    }

    private final List<Categorie> categories;
    private OnCategoryPickedListener listener;

    public CategoryPickerDialog(Context context, List<Categorie> categories) {
        super(context);
        this.categories = categories == null ? new ArrayList<Categorie>() : categories;
        List<String> names = new ArrayList<String>();
        for (Categorie c : this.categories) {
            names.add(c.categories_name);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onCategoryPicked(CategoryPickerDialog.this.categories.get(position));
                }
            }
        });
        setContentView(listView);
        setCanceledOnTouchOutside(true);
        show();
    }

    public void setOnCategoryPickedListener(OnCategoryPickedListener listener) {
        this.listener = listener;
    }
}
