// Stand-in for Google's GCM client library (com.google.android.gcm) and the push service behind it:
// register() has the stand-in service issue a new registration id and deliver it to the app's
// GCMIntentService; the id is kept in the app's preferences.
package com.google.android.gcm;

import java.util.UUID;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

public final class GCMRegistrar
{
	private static final String PREFS_NAME = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar()
	{
	}

	/**
	 * Throws UnsupportedOperationException when the device can't use the push service.
	 */
	public static void checkDevice(Context context)
	{
		if (Build.VERSION.SDK_INT < 8)
		{
			throw new UnsupportedOperationException("Device must be at least API level 8 (is " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException when <package>.GCMIntentService is not declared as a service.
	 */
	public static void checkManifest(Context context)
	{
		ComponentName service = getIntentService(context);
		try
		{
			context.getPackageManager().getServiceInfo(service, 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("No service " + service.getClassName() + " declared in the manifest", e);
		}
	}

	/**
	 * The kept registration id, "" before any.
	 */
	public static String getRegistrationId(Context context)
	{
		return getPrefs(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * The stand-in push service issues a new id and delivers it to the app's GCMIntentService as a
	 * REGISTRATION intent.
	 */
	public static void register(Context context, String... senderIds)
	{
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.setComponent(getIntentService(context));
		intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(intent);
	}

	public static void onDestroy(Context context)
	{
		// nothing is held between calls
	}

	static void setRegistrationId(Context context, String regId)
	{
		getPrefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	static void clearRegistrationId(Context context)
	{
		getPrefs(context).edit().remove(PROPERTY_REG_ID).commit();
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static ComponentName getIntentService(Context context)
	{
		return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
	}
}
