package com.briderex.skate;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The game view. It is its own renderer, so the engine is started, stepped and fed input on the
 * GL thread; the UI thread only queues work through SkateActivity.processingQueue.
 */
public class SkateView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	public static SkateActivity sActivity;

	// The engine is initialised once per process; later surfaces reinit or resize it.
	private static boolean sEngineInitialized = false;

	// Set by onSurfaceCreated: the GL context and its textures are new.
	private boolean mNewSurface = false;

	// Off while a purchase is in progress.
	private boolean mTouchesEnabled = true;

	public SkateView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setRenderer(this);
	}

	public void enableTouches(boolean enable)
	{
		mTouchesEnabled = enable;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		mNewSurface = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		if (!sEngineInitialized)
		{
			sEngineInitialized = true;
			initEngine(width, height);
		}
		else if (mNewSurface)
		{
			SkateJNILib.reinit(sActivity, width, height);
		}
		else
		{
			SkateJNILib.resize(width, height);
		}
		mNewSurface = false;
	}

	/**
	 * Hands the engine the APK, the main expansion file in getObbDir(), the first Google account
	 * name and the app's name.
	 */
	private void initEngine(int width, int height)
	{
		Context context = getContext();
		String packageName = context.getPackageName();
		int versionCode;
		try
		{
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			// our own package is always installed
			throw new RuntimeException(e);
		}

		String apkPath = context.getApplicationInfo().sourceDir;
		File obbFile = new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb");

		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		String email = accounts.length > 0 ? accounts[0].name : "";

		// File.length() is 0 for a missing expansion file.
		SkateJNILib.init(sActivity, width, height, false, apkPath, obbFile.getPath(), email,
				context.getString(R.string.app_name), new File(apkPath).length(), obbFile.length());
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		SkateActivity.processQueue();
		SkateJNILib.step();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!mTouchesEnabled)
		{
			return true;
		}

		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL)
		{
			// these concern every pointer
			for (int i = 0; i < event.getPointerCount(); i++)
			{
				queueTouch(action, event.getPointerId(i), event.getX(i), event.getY(i));
			}
		}
		else
		{
			int index = event.getActionIndex();
			queueTouch(action, event.getPointerId(index), event.getX(index), event.getY(index));
		}
		return true;
	}

	private static void queueTouch(final int action, final int pointerId, final float x, final float y)
	{
		SkateActivity.processingQueue.add(new ProcessingInterface()
		{
			@Override
			public void process()
			{
				SkateJNILib.touch(action, pointerId, x, y, true);
			}
		});
	}
}
