/*
 * Bundles one row's checkbox and its amount, date and status text views.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class RowHolder {
	public CheckBox checkBox;
	public TextView amountView;
	public TextView dateView;
	public TextView statusView;
}
