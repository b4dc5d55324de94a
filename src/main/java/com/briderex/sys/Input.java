package com.briderex.sys;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.briderex.skate.ProcessingInterface;
import com.briderex.skate.SkateActivity;
import com.briderex.skate.SkateJNILib;

/**
 * Controller input. D-pad and gamepad buttons go to the engine's button channel,
 * touch(0, keyCode, 0, 0, pressed), the one the back key uses; joystick motion goes to tilt, the
 * channel the accelerometer steers through. Both are queued to run on the GL thread.
 */
public class Input
{
	private static final Input sInput = new Input();

	public static Input getInput()
	{
		return sInput;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return onKey(keyCode, true);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return onKey(keyCode, false);
	}

	private boolean onKey(final int keyCode, final boolean pressed)
	{
		if (!isDpadKey(keyCode) && !KeyEvent.isGamepadButton(keyCode))
		{
			return false;
		}

		SkateActivity.processingQueue.add(new ProcessingInterface()
		{
			@Override
			public void process()
			{
				SkateJNILib.touch(0, keyCode, 0, 0, pressed);
			}
		});
		return true;
	}

	private static boolean isDpadKey(int keyCode)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_DPAD_UP_LEFT:
			case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
			case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
			case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
				return true;
			default:
				return false;
		}
	}

	public boolean onGenericMotionEvent(MotionEvent event)
	{
		if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK
				|| event.getActionMasked() != MotionEvent.ACTION_MOVE)
		{
			return false;
		}

		// the stick, or the hat when the stick is centred
		float x = event.getAxisValue(MotionEvent.AXIS_X);
		if (x == 0)
		{
			x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		}
		float y = event.getAxisValue(MotionEvent.AXIS_Y);
		if (y == 0)
		{
			y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
		}

		final float tiltX = x;
		final float tiltY = y;
		SkateActivity.processingQueue.add(new ProcessingInterface()
		{
			@Override
			public void process()
			{
				SkateJNILib.tilt(tiltX, tiltY, 0);
			}
		});
		return true;
	}
}
