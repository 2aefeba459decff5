/*
 * Holds a transaction row's three text views; stored as the row's tag so that a recycled row
 * reuses them.
 */
package app.model;

import android.widget.TextView;

class ViewHolder {
	public TextView timeView;
	public TextView typeView;
	public TextView amountView;
}
