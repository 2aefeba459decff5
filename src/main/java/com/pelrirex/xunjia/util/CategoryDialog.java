package com.pelrirex.xunjia.util;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.utils.CategoryPickerDialog;
import com.pelrirex.xunjia.common.purchase.entities.Categorie;

import java.util.List;

/** The older screens' (v1) list picker of categories: the program's CategoryPickerDialog (shown at once), told under the v1 listener. */
public class CategoryDialog extends CategoryPickerDialog {

    public interface CategoryListener {
        void onSelected(Categorie info);
    }

    public CategoryDialog(Context context, List<Categorie> categories) {
        super(context, categories);
    }

    public void setListener(final CategoryListener listener) {
        setOnCategoryPickedListener(new OnCategoryPickedListener() {
            @Override
            public void onCategoryPicked(Categorie categorie) {
                listener.onSelected(categorie);
            }
        });
    }
}
