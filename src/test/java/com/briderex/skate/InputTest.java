/*
 * Feeds touches, keys, joystick motion and accelerometer readings into a started game and checks,
 * in order, the engine calls that ShadowSkateJNILib records. motion() builds MotionEvents from x,y
 * pairs with pointer ids starting at 4. key() sends a down and an up for one key from a device
 * with the given sources and returns whether onKeyDown handled it. The second test covers the
 * rules: touches ignored during a purchase, every pointer reported on a move, only some keys
 * taken, and controller versus remote-control detection.
 */
package com.briderex.skate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputTest
{
    private SkateActivity activity;

    @Before
    public void setUp()
    {
        GameHarness.resetProcess();
        activity = GameHarness.start();
    }

    /** J4: touches, keys, joystick and accelerometer reach the engine. */
    @Test
    public void inputReachesTheEngine()
    {
        activity.getView().onTouchEvent(motion(MotionEvent.ACTION_DOWN, 0, 10, 20));
        key(KeyEvent.KEYCODE_BACK, 0);
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD));
        activity.onGenericMotionEvent(motion(MotionEvent.ACTION_MOVE, InputDevice.SOURCE_JOYSTICK, 0.5f, -0.25f));
        GameHarness.frame();
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1, -2, 3}).build());
        // Touch calls carry action, pointer id, x, y and true; each key gives a true then a false
        // call with its code in second place, back arriving as 3. The joystick's x and y pass
        // through with z 0, while the accelerometer's (1,-2,3) arrives negated as (-1,2,-3).
        assertEquals(List.of("touch(0,3,0.0,0.0,true)", "touch(0,3,0.0,0.0,false)", "touch(0,4,10.0,20.0,true)",
                "touch(0,21,0.0,0.0,true)", "touch(0,21,0.0,0.0,false)", "tilt(0.5,-0.25,0.0)", "tilt(-1.0,2.0,-3.0)"), ShadowSkateJNILib.calls);
        assertTrue(activity.usingController());
        assertTrue(activity.usingRemoteControl());
    }

    /** J4: touches off during a purchase, moves of every pointer, the keys Input takes. */
    @Test
    public void inputRules()
    {
        // No touch call results from this down, made while a purchase is processing.
        activity.setProcessingRequestPurchase(true);
        activity.getView().onTouchEvent(motion(MotionEvent.ACTION_DOWN, 0, 10, 20));
        activity.setProcessingRequestPurchase(false);
        activity.getView().onTouchEvent(motion(MotionEvent.ACTION_MOVE, 0, 1, 2, 3, 4));
        // The pointer index 1 is shifted into the action, so only that pointer, id 5 at (3,4), is
        // reported, with the masked action 5.
        activity.getView().onTouchEvent(motion(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 1, 2, 3, 4));
        // A letter key from a D-pad device is not taken and does not mark a controller in use.
        assertFalse(key(KeyEvent.KEYCODE_A, InputDevice.SOURCE_DPAD));
        assertFalse(activity.usingController());
        key(KeyEvent.KEYCODE_DPAD_UP, InputDevice.SOURCE_DPAD);
        key(KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD);
        GameHarness.frame();
        assertEquals(List.of("selectMenuElement(refresh_currencies_button)", "touch(2,4,1.0,2.0,true)", "touch(2,5,3.0,4.0,true)",
                "touch(5,5,3.0,4.0,true)",
                "touch(0,19,0.0,0.0,true)", "touch(0,19,0.0,0.0,false)", "touch(0,96,0.0,0.0,true)", "touch(0,96,0.0,0.0,false)"), ShadowSkateJNILib.calls);
        // After only D-pad and gamepad keys a controller is reported, but remote control is not.
        assertTrue(activity.usingController());
        assertFalse(activity.usingRemoteControl());
    }

    private static MotionEvent motion(int action, int source, float... xy)
    {
        // Ids start at 4, so a reported 4 or 5 is a pointer id rather than an index of 0 or 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++)
        {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i + 4;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        // The source argument sets the device class, e.g. joystick for generic motion; pressure
        // and size are 1 and the other fields are zero.
        return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, source, 0);
    }

    private boolean key(int code, int sources)
    {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, code);
        // A non-alphabetic keyboard with the given sources makes the event come from a D-pad or
        // gamepad device.
        shadowOf(event).setDevice(new InputDevice.Builder().setSources(sources).setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC).build());
        boolean handled = activity.onKeyDown(code, event);
        activity.onKeyUp(code, event);
        return handled;
    }
}
