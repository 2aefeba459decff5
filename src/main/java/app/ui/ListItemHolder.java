/*
 * Groups the checkbox and three text views of one list row in public fields.
 */
package app.ui;

import android.widget.CheckBox;
import android.widget.TextView;

class ListItemHolder {
	
	public CheckBox checkBox;
	public TextView title;
	public TextView subtitle;
	public TextView amount;
}
