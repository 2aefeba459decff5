package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import app.receipt.PromoBannerView;
import callback.CancelCallback;

/**
 * <p>
 * Basic dialog class for confirmation purposes. The view of this dialog contains
 * an image banner, title text and two confirmation buttons that can be used to
 * trigger actions.
 * 
 * </p>
 */
public class ConfirmDialog
	extends Dialog
{
	private CancelCallback actionListener = null;
	private PromoBannerView dialogView = null;

	/**
	 * <p>
	 * Public class constructor to initialize this object.
	 * </p>
	 * 
	 * @param context object contains information of current application state
	 * @param title value for the text displayed as the dialog's title
	 * @param image bitmap representing the image for the dialog banner
	 * @param listener interface callback object to handle the user interactions
	 *     with the views of the dialog
	 */
	public ConfirmDialog(Context context, String title, Bitmap image, CancelCallback listener)
	{
		super(context);
		this.actionListener = listener;
		// The view is built in the constructor so title and image can be applied before the dialog
		// is shown. A null title or image keeps the view's defaults.
		this.dialogView = new PromoBannerView(getContext());
		
		if (image != null)
			this.dialogView.bannerImage.setImageBitmap(image);
		
		if (title != null)
			this.dialogView.titleText.setText(title);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // requestFeature must be called before setContentView, otherwise the window throws at
        // runtime.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(dialogView);
        // Back key and outside taps are ignored, so the user can close the dialog only with one of
        // the two buttons.
        setCancelable(false);
        
        this.dialogView.leftButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The left button maps to onCancel. The callback runs before dismiss, and the
                // dialog still closes when no listener was given.
                if (actionListener != null)
                	actionListener.onCancel();
                
                dismiss();
            }
        });
        
        this.dialogView.rightButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The right button maps to onConfirm.
                if (actionListener != null)
                	actionListener.onConfirm();
                
                dismiss();
            }
        });
    }
}
