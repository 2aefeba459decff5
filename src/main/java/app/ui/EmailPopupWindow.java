/*
 * Shows a full-screen popup that collects an email address and passes it, trimmed, to the
 * registered listener. The constructor builds the content view and wires both of its buttons to
 * onClick. Skip reports at once and closes. Send reports and closes only when the text fits the
 * address pattern; otherwise it shows a message and the popup stays open. setListener must be
 * called before either button is tapped, because onClick calls the listener with no check.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import app.codec.UiStrings;
import app.image.EmailValidator;
import app.info.ElectronicReceiptView;

public class EmailPopupWindow extends PopupWindow implements View.OnClickListener {

	private ElectronicReceiptView contentView = null;
	private Context context;

	public EmailPopupWindow(Context context) {
		super();
		contentView = new ElectronicReceiptView(context);
		this.context = context;
		setContentView(contentView);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setOutsideTouchable(false);

		bindClickListeners();
	}

	private void bindClickListeners() {
		contentView.skipButton.setOnClickListener(this);
		contentView.sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.electronic_receipt_skip_button:
			// Skip passes whatever was typed, even empty text, and closes without checking it.
			listener.onConfirm(contentView.emailInput.getText().toString()
					.trim(), 1);
			dismiss();
			break;
		case R.id.electronic_receipt_send_button:
			if (!EmailValidator.isValidEmail(contentView.emailInput.getText()
					.toString().trim(), "^\\w+((_\\w+)|(-\\w+)|(\\.\\w+))*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$")) {
				new MessageDialog(context, UiStrings.getInvalidEmailMessage(),
						null).show();
			} else {
				listener.onConfirm(contentView.emailInput.getText().toString()
						.trim(), 0);
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	private OnEmailConfirmListener listener;

	public interface OnEmailConfirmListener {
		/**
		 * Called with the entered address when the user sends (valid is 0)
		 * or skips (valid is 1).
		 */
		public void onConfirm(String email, int valid);
	}

	public void setListener(OnEmailConfirmListener paraListener) {
		this.listener = paraListener;
	}

}
