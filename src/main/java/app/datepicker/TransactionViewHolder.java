/*
 * Holds a transaction row's three text views so getView can reuse them from the view tag.
 */
package app.datepicker;

import android.widget.TextView;

class TransactionViewHolder {
	
	public TextView dateText;
	public TextView typeText;
	public TextView amountText;
	
}
