/*
 * Wraps one platform DatePicker in a vertical, centered LinearLayout that sizes to its content.
 * The picker is a public field, so the host reads and sets the date on it directly.
 */
package app.ui2;

import android.content.Context;
import android.view.Gravity;
import android.widget.DatePicker;
import android.widget.LinearLayout;

public class DatePickerView extends LinearLayout
{
	public DatePicker datePicker = null;

	public DatePickerView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		LayoutParams ps = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(ps);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(getContext());
		datePicker.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		this.addView(datePicker);
	}

}
