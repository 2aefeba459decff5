package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import app.receipt.EmptyStateView;
import callback.CompleteCallback;

/**
 * <p>
 * Basic dialog class for displaying info purposes. The view of this dialog contains
 * a text message and a button for the user to press to continue with the corresponding
 * flow.
 * 
 * </p>
 */
public class MessageDialog
	extends Dialog
{
	private CompleteCallback actionListener = null;
	private EmptyStateView dialogView = null;

	/**
	 * <p>
	 * Public class constructor to initialize this object.
	 * </p>
	 * 
	 * @param context object contains information of current application state
	 * @param message value for the text displayed in the dialog's message
	 * @param listener interface callback object to handle the user interactions
	 *     with the views of the dialog
	 */
	public MessageDialog(Context context, String message, CompleteCallback listener)
	{
		super(context);
		this.actionListener = listener;
		// Built in the constructor so the message is set before show. A null message keeps the
		// view's default text.
		this.dialogView = new EmptyStateView(getContext());
		
		if (message != null)
			this.dialogView.messageText.setText(message);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.setContentView(dialogView);
        // A transparent window background removes the default dialog frame, so only the view's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Back key and outside taps are ignored, so only the action button closes the dialog.
        setCancelable(false);
        
        this.dialogView.actionButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // onDone runs before dismiss. With a null listener the button only closes the
                // dialog.
                if (actionListener != null)
                	actionListener.onDone();
                
                dismiss();
            }
        });
    }
}
