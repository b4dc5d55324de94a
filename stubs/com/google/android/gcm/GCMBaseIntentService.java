// Stand-in for Google's GCM client library (com.google.android.gcm): the base of the app's
// GCMIntentService. It takes the push service's REGISTRATION and RECEIVE intents on its worker
// thread and hands them to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService
{
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";

	/**
	 * senderIds: the senders the app registers with; the stand-in service has only the one app.
	 */
	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService");
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected final void onHandleIntent(Intent intent)
	{
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (ACTION_REGISTRATION.equals(action))
		{
			String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			if (regId != null)
			{
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			}
			else if (intent.getStringExtra(EXTRA_UNREGISTERED) != null)
			{
				String oldRegId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.clearRegistrationId(context);
				onUnregistered(context, oldRegId);
			}
			else
			{
				onError(context, intent.getStringExtra(EXTRA_ERROR));
			}
		}
		else if (ACTION_RECEIVE.equals(action))
		{
			onMessage(context, intent);
		}
	}
}
