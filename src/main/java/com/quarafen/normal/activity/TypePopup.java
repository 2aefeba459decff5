/*
 * A full-width, focusable popup that lists TradeItems as a grid of buttons, with 完成 and 取消 buttons
 * below. Tapping a button stores its index, turns it red and turns the others black.
 * getSelectedItem reads the item at that index. Both bottom buttons dismiss the popup first and
 * then tell the callback set through setCallback, if there is one. The first item is selected when
 * the popup is built.
 */
package com.quarafen.normal.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import app.bank.TradeItem;

/**
 * Chooser of the transaction type to query: the types as buttons in rows of the given number of
 * columns; tapping one selects it, "完成" closes the popup and tells the callback, "取消" closes it and tells the callback so.
 */
public class TypePopup extends PopupWindow {
    /**
     * Kept in the given order; button i shows items.get(i), and select and getSelectedItem rely on
     * that pairing.
     */
    private final List<TradeItem> items;
    private final List<Button> buttons = new ArrayList<Button>();
    /**
     * Index into items, stored by select as given; getSelectedItem reads items at it, so it must
     * stay below items.size().
     */
    private int selected = 0;
    private Callback callback;

    public interface Callback {
        void onFinishBtnClick();

        void onCancel();
    }

    public TypePopup(Activity activity, int columns, List<TradeItem> items) {
        super(activity);
        // A null list becomes empty, so getSelectedItem then returns null.
        this.items = items == null ? new ArrayList<TradeItem>() : items;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        GridLayout grid = new GridLayout(activity);
        // With 3 columns and 7 items, the buttons fill rows of 3, 3 and 1.
        grid.setColumnCount(columns);
        for (int i = 0; i < this.items.size(); i++) {
            // Copied to a final local so each click listener keeps its own index.
            final int index = i;
            Button b = new Button(activity);
            b.setText(this.items.get(i).getName());
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            buttons.add(b);
            grid.addView(b);
        }
        root.addView(grid);
        Button done = new Button(activity);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs; the selection is kept, so the callback can
                // still read getSelectedItem.
                dismiss();
                if (callback != null) {
                    callback.onFinishBtnClick();
                }
            }
        });
        root.addView(done);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
        root.addView(cancel);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(true);
        // Marks the first button red; with no items it only stores 0.
        select(0);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void select(int index) {
        selected = index;
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setTextColor(i == index ? Color.RED : Color.BLACK);
        }
    }

    /**
     * Returns the item as Object, so callers must cast it to TradeItem.
     */
    public Object getSelectedItem() {
        return items.isEmpty() ? null : items.get(selected);
    }
}
