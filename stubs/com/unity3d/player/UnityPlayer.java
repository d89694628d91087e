// Stand-in for the Unity engine's UnityPlayer, which isn't here: a message to Unity is logged.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String object, String method, String message)
	{
		Log.i("UnityPlayer", "UnitySendMessage " + object + " " + method + " " + message);
	}
}
