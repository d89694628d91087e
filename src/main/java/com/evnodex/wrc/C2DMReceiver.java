/*
 * Passes push-notification callbacks for registration, incoming messages and errors to the Unity
 * object "GreeReceiver", each after the superclass has handled it. Every payload goes through
 * sendMessage, which encodes it as a JSON string and names the Unity method.
 */
package com.evnodex.wrc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import net.gree.asdk.api.notifications.c2dm.GreeC2DMReceiver;
import net.gree.vendor.com.google.gson.Gson;

import org.json.JSONObject;

public class C2DMReceiver extends GreeC2DMReceiver {
	private static final String RECEIVER = "GreeReceiver";
	private static final String TAG = "C2DMReceiver";

	@Override
	public void onRegistered(Context context, String registrationId) {
		Log.v(TAG, "onRegistered registraionId = " + registrationId + ", sendMessage!");
		super.onRegistered(context, registrationId);

		sendMessage("OnRegistered", registrationId);
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		Log.v(TAG, "onMessage, sendMessage!");
		super.onMessage(context, intent);

        Bundle bundle = intent.getExtras();
        HashMap <String, Object> dict = new HashMap <String, Object> ();
        // Each extra becomes a map entry, so JSONObject can serialize the whole payload as one
        // object.
        for(String key : bundle.keySet()) {
            dict.put(key, bundle.get(key));
        }

		sendMessage("OnMessage", new JSONObject(dict).toString());
	}

    @Override
	public void onError(Context context, String errorId) {
		Log.v(TAG, "onError errorId = " + errorId + " , sendMessage!");
		super.onError(context, errorId);

		sendMessage("OnError", errorId);
	}

	/**
	 * メッセージをJSONにしてUnityのレシーバーへ送ります。
	 * @param method Unity側のメソッド名
	 * @param message 送るメッセージ
	 */
	private static void sendMessage(String method, String message) {
		Gson gson = new Gson();
		// Serializing a String yields a quoted, escaped JSON literal: registration id abc arrives
		// as "abc" with quotes, and OnMessage's object text is wrapped once more.
		String json = gson.toJson(message);

        try {
            // Unity側のメソッドを呼び出します。
    		UnityPlayer.UnitySendMessage(RECEIVER, method, json);
        } catch(UnsatisfiedLinkError e) {
            // If the native Unity call cannot be linked, the message is dropped and only this
            // warning is logged.
            Log.w(TAG, "Unsatisfied link error occurs. Application process may not exit.");
        }
	}
}
