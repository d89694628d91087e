package com.evnodex.wrc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.content.Intent;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest
{
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	private static String toUnity(Intent intent)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(intent.addCategory("com.evnodex.wrc"));
		// Broadcast delivery is queued on the main looper; idling it lets the receiver run before
		// the log is read.
		idleMainLooper();
		// Exactly one log line proves the intent led to a single message.
		assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
		return ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
	}

	@Test
	public void registrationReachesUnity()
	{
		assertEquals("UnitySendMessage GreeReceiver OnRegistered \"reg-42\"",
			toUnity(new Intent(REGISTRATION).putExtra("registration_id", "reg-42")));
	}

	@Test
	public void messageReachesUnityAsOneJsonObjectOfAllExtras()
	{
		// The split limit of 4 keeps the JSON argument whole even though it contains spaces;
		// sent[0] is "UnitySendMessage".
		String[] sent = toUnity(new Intent("com.google.android.c2dm.intent.RECEIVE")
			.putExtra("message", "go").putExtra("badge", 3)).split(" ", 4);
		assertEquals("GreeReceiver OnMessage", sent[1] + " " + sent[2]);
		// The argument is a JSON string whose content is itself a JSON object. Parsing twice and
		// comparing trees ignores key order.
		assertEquals(JsonParser.parseString("{\"message\":\"go\",\"badge\":3}"),
			JsonParser.parseString(JsonParser.parseString(sent[3]).getAsString()));
	}

	@Test
	public void errorReachesUnity()
	{
		assertEquals("UnitySendMessage GreeReceiver OnError \"SERVICE_NOT_AVAILABLE\"",
			toUnity(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE")));
	}
}
