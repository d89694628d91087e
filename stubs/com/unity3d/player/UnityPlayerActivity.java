// Stand-in for the Unity engine's player screen: a plain activity, as the engine isn't here.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity
{
}
