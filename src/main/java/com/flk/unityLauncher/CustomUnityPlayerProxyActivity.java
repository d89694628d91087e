/*
 * Opens the Unity player screen and finishes at once, leaving no screen of its own.
 */
package com.flk.unityLauncher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/** Starts the Unity player and closes. */
public class CustomUnityPlayerProxyActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, UnityPlayerActivity.class));
		finish();
	}
}
