package com.briderex.skate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Push notifications for the sender SkateActivity registers with. The registration id is kept in
 * the app's preferences as the push device token; the engine hands that token to the game's
 * server.
 */
public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG = "GCMIntentService";
	private static final String PUSH_DEVICE_TOKEN_PREF = "PushDeviceToken";

	public static SkateActivity sActivity;

	public GCMIntentService()
	{
		super("YOUR_GCM_PROJECT_NUMBER");
	}

	private static SharedPreferences getPrefs(Context context)
	{
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static boolean isRegisteredOnServer(Context context, String regId)
	{
		return regId.equals(getPushDeviceToken(context));
	}

	public static void serverRegister(Context context, String regId)
	{
		getPrefs(context).edit().putString(PUSH_DEVICE_TOKEN_PREF, regId).commit();
	}

	/**
	 * The id registered for pushes, "" before any.
	 */
	public static String getPushDeviceToken(Context context)
	{
		return getPrefs(context).getString(PUSH_DEVICE_TOKEN_PREF, "");
	}

	@Override
	protected void onRegistered(Context context, String regId)
	{
		serverRegister(context, regId);
	}

	@Override
	protected void onUnregistered(Context context, String regId)
	{
		getPrefs(context).edit().remove(PUSH_DEVICE_TOKEN_PREF).commit();
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		// A push can start this service while no game is running; there is nothing to hand it to.
		if (sActivity != null)
		{
			sActivity.receivedPushNotification(intent.getStringExtra("message"));
		}
	}

	@Override
	protected void onError(Context context, String errorId)
	{
		Log.e(TAG, "GCM error: " + errorId);
	}
}
