/*
 * A GridView that measures its height to fit all its rows rather than the height its parent
 * offers.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	    // Measure with an unbounded AT_MOST height so that every row is laid out.
	    @Override
	    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	        // Shifting right by 2 gives 2^29 - 1, which fits in MeasureSpec's size bits, since its
	        // top two bits hold the mode.
	        int heightSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
	        super.onMeasure(widthMeasureSpec, heightSpec);
	    }

}
