// Stand-in for the GREE SDK's C2DM receiver: hands each C2DM intent to its callbacks, which do
// nothing, as GREE's server isn't here.
package net.gree.asdk.api.notifications.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GreeC2DMReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			onMessage(context, intent);
		}
		else if (intent.hasExtra("error"))
		{
			onError(context, intent.getStringExtra("error"));
		}
		else if (intent.hasExtra("registration_id"))
		{
			onRegistered(context, intent.getStringExtra("registration_id"));
		}
	}

	public void onRegistered(Context context, String registrationId)
	{
	}

	public void onMessage(Context context, Intent intent)
	{
	}

	public void onError(Context context, String errorId)
	{
	}
}
