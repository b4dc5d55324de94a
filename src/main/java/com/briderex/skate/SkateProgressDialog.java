/*
 * Shows a progress dialog in the SkateDialog style through the static show overloads, each of
 * which ends in the six-argument form. That form inflates skate_progress_bar as content, stores
 * the message and shows the dialog; message text, sizes and animations are applied later in
 * onWindowFocusChanged. Sizes scale with SkateActivity.sActivity's screen scale, so sActivity must
 * be set before the dialog gains focus. onStop cancels the bounce animation that focus changes
 * start.
 */
package com.briderex.skate;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

@SuppressLint("NewApi")

public class SkateProgressDialog extends Dialog {
	/**
	 * This dialog's own message, shown each time its focus changes.
	 */
	CharSequence mMessage;

	// the bounce of the background, one per dialog
	ObjectAnimator mBounceAnim;

	/**
	 * Not cancelable and without a cancel listener.
	 */
	public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message) 
	{
		return show(context, title, message, false);
	}

	public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) 
	{
		return show(context, title, message, indeterminate, false, null);
	}

	public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) 
	{
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static SkateProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) 
	{
		
	       SkateProgressDialog dialog = new SkateProgressDialog(context);
	       dialog.setTitle(title);
	       dialog.setCancelable(cancelable);
	       dialog.setOnCancelListener(cancelListener);
			
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating with a null parent drops the root's layout params; the explicit
			// WRAP_CONTENT params below take their place.
			View v = inflater.inflate(R.layout.skate_progress_bar, null);
			
			dialog.addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	
	       // Only stored here; dlg_text receives it in onWindowFocusChanged.
	       dialog.mMessage = message;

	       dialog.show();

	       return dialog;
	  }
	
	
	/**
	 * Runs on every focus gain and loss, each time redoing the layout and restarting the bounce.
	 * Sizes scale a 640x800 frame and a 512x512 background, e.g. scale 1.5 -> 960x1200 and
	 * 768x768.
	 */
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus)
	{
		FrameLayout dialogParent = (FrameLayout) findViewById(R.id.dlg_parent);
		dialogParent.setLayoutParams(new FrameLayout.LayoutParams((int)(640.0f * SkateActivity.sActivity.getScreenScaleX()),
				(int)(800.0f * SkateActivity.sActivity.getScreenScaleY()),  Gravity.CENTER));			

        TextView tv = (TextView)findViewById(R.id.dlg_text);
        tv.setText(mMessage);

		// animate the background
		FrameLayout dialogBackground = (FrameLayout) findViewById(R.id.dlg_bg);
		dialogBackground.setLayoutParams(new FrameLayout.LayoutParams((int)(512.0f * SkateActivity.sActivity.getScreenScaleX()),
				(int)(512.0f * SkateActivity.sActivity.getScreenScaleY()),  Gravity.CENTER));						
		// The cast needs dlg_bg's background to be an AnimationDrawable, otherwise
		// ClassCastException.
		AnimationDrawable animationDrawable = (AnimationDrawable) dialogBackground.getBackground();
		animationDrawable.start();

		
		// ObjectAnimator exists only from API level 11, so catching NoClassDefFoundError lets the
		// dialog still show on older platforms, without the bounce.
		try
		{	
			// Cancelling the earlier animator keeps two infinite bounces from driving the same
			// view.
			if (mBounceAnim != null)
				mBounceAnim.cancel();
			// Bounces between -100 and +25 scaled pixels, reversing every 1000 ms, until the dialog stops.
			mBounceAnim = ObjectAnimator.ofFloat(dialogBackground, "translationY", (-100.0f * SkateActivity.sActivity.getScreenScaleY()), (25.0f * SkateActivity.sActivity.getScreenScaleY()));
			mBounceAnim.setRepeatCount(ObjectAnimator.INFINITE);
			mBounceAnim.setRepeatMode(ObjectAnimator.REVERSE);
		    mBounceAnim.setDuration(1000);
			mBounceAnim.start();			
		}
		catch(NoClassDefFoundError e){}
		catch(Exception e){}
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// The bounce repeats without end, so it is cancelled when the dialog stops.
		if (mBounceAnim != null)
			mBounceAnim.cancel();
	}
	
	
	public SkateProgressDialog(Context context) {
		super(context, R.style.SkateDialog);
	}
}
