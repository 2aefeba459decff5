/*
 * Shows the full-screen native keyboard that PEEditText opens on a touch release. It reads the
 * field name and vibration flag from the launch extras and opens a native handle under that name.
 * It draws that handle on a translucent GL surface layered on top and feeds the handle its
 * touches. StartInfo and CloseInfo broadcasts bracket its lifetime, and each touch that changes
 * the input sends kbdchanged so fields remask. The window is marked secure, and on API level 10 a
 * text view is also layered over the surface.
 */
package com.melvitix.powerenter;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PEKbdActivity extends Activity {
	private float screenWidth, screenHeigh;
	private String PEKbdName;
	protected boolean vibrator_flag;
	protected Vibrator vibrator;
	private GLSurfaceView glView;
	private PEJNILib saKbd;
	private int KbdhoveType;
	private TextView edit;
	private RelativeLayout root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Hide the title bar.
		 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On level 10 only, a non-focusable TextView is added over the surface and seeded with
		// "a". At 50 ms and again at 100 ms it gets two more characters and is reset to one space.
		if (getAndroidSDKVersion() == 10) {
			root = new RelativeLayout(this);

			// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

			setContentView(root);

			// Must come before setRenderer, because the renderer callbacks use saKbd, which this
			// call creates.
			keyboardAttrsInit();

			glView = new GLSurfaceView(this);
			glView.setZOrderOnTop(true);
			// Requests RGBA at 8 bits each with a 16-bit depth buffer and no stencil. Together
			// with the translucent format and setZOrderOnTop, the surface's alpha lets the content
			// behind it show through.
			glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			glView.setRenderer(PERenderer);
			glView.setOnTouchListener(kbdViewListener);
			glView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			root.addView(glView);

			edit = new TextView(this);
			edit.setFocusable(false);
			edit.setGravity(Gravity.TOP);
			edit.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			edit.setText("a");
			root.addView(edit);

			new Handler().postDelayed(new Runnable() {
				public void run() {
					for (int i = 0; i < 2; i++) {
						edit.append("a", 0, 1);
					}
					edit.setText(" ");
				}
			}, 50);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					for (int i = 0; i < 2; i++) {
						edit.append("a", 0, 1);
					}
					edit.setText(" ");
				}
			}, 100);
		} else {
			root = new RelativeLayout(this);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

			setContentView(root);

			keyboardAttrsInit();

			glView = new GLSurfaceView(this);
			glView.setZOrderOnTop(true);
			glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			glView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			glView.setRenderer(PERenderer);
			glView.setOnTouchListener(kbdViewListener);

			root.addView(glView);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Makes registered PEEditText views set kbdSatation to 1. setPackage keeps the broadcast
		// inside this app.
		Intent intent = new Intent();
		intent.setAction("com.melvitix.powerenter.action.Send_msg");
		intent.putExtra("PEKbdName", PEKbdName);
		intent.putExtra("PEKbdInfo", "StartInfo");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// GLSurfaceView has to be told of resume and pause so its render thread follows the
		// activity.
		glView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		glView.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the onStart broadcast and sets kbdSatation back to 0.
		Intent intent = new Intent();
		intent.setAction("com.melvitix.powerenter.action.Send_msg");
		intent.putExtra("PEKbdName", PEKbdName);
		intent.putExtra("PEKbdInfo", "CloseInfo");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	private void keyboardAttrsInit(){
		  // Expects the extras PEEditText puts in its Intent. Without them getExtras returns null
		  // and the next line throws.
		  Bundle bundle = getIntent().getExtras(); 
		  saKbd = new PEJNILib(bundle.getString("saEditTextName"));
		  PEKbdName = bundle.getString("saEditTextName");
		  vibrator_flag = bundle.getBoolean("kbdVibrator");
		  DisplayMetrics metrics = new DisplayMetrics();
		  getWindowManager().getDefaultDisplay().getMetrics(metrics);
		  screenWidth = metrics.widthPixels;
		  screenHeigh = metrics.heightPixels;
		  
		  // In landscape the native type is forced to QWERTY, whatever softkbdType the field was
		  // given.
		  if (screenWidth>screenHeigh) {
			  saKbd.setSoftKbdType(PEEditTextAttrSet.SOFT_KBD_QWERTY);
		  }
	  }
	
	public static int getAndroidSDKVersion() {  
		// Parses the release's SDK string; for example "10" gives 10.
		return Integer.valueOf(Build.VERSION.SDK); 
    }  

	/** Renders the native keyboard on the GL surface. */
	private GLSurfaceView.Renderer PERenderer = new GLSurfaceView.Renderer() {

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			saKbd.surfaceCreated();
		}
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// When width equals height, KbdhoveType keeps its previous value, which is 0 on the
			// first change.
			if (screenWidth<screenHeigh) {
				KbdhoveType = 0;
			}else if (screenHeigh < screenWidth) {
				KbdhoveType = 1;
			}
			saKbd.setKbdhoveType(KbdhoveType,width, height);
			saKbd.surfaceChanged(width, height);
		}
		public void onDrawFrame(GL10 gl) {
			saKbd.drawFrame();
		}
	};
	
	private View.OnTouchListener kbdViewListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Only down, up and move reach the handle; other actions fall through to return false.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					|| event.getAction() == MotionEvent.ACTION_UP 
					|| event.getAction() == MotionEvent.ACTION_MOVE 
					) {
				int Action = saKbd.touchEvent(event.getAction(), event.getX(), event.getY());
				// Vibrates for 50 ms only when kbdVibrator was true and the handle answers a press
				// with -1.
				if (vibrator_flag == true && Action == -1 && event.getAction() == MotionEvent.ACTION_DOWN) {
					vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
					long pattern = 50; // Millisecond
					vibrator.vibrate(pattern);
				}
				if (Action == -1 || Action == -3) {
					return true;
				}else if (Action == -2) {
					// finish leads to onDestroy and so to the CloseInfo broadcast; the listener
					// itself still returns false.
					finish();
				}else{
					// On level 10 the overlay TextView is refilled with one space per plaintext
					// character, so 3 characters give three spaces.
					if (getAndroidSDKVersion() == 10) {
						edit.setText("");
						for (int i = 0; i < saKbd
								.getPlaintextLenght(); i++) {
							edit.append(" ", 0, 1);
						}
					}
					Intent intent = new Intent();
					intent.setAction("com.melvitix.powerenter.action.Send_msg");
					intent.putExtra("PEKbdInfo", "kbdchanged");
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				}
			}
			return false;				
		}
	};
}
