package com.drarano.epccp.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.drarano.epccp.AppTestCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 16: the session is kept alive while logged in. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest extends AppTestCase {

	@Test
	public void heartbeatRunsAndStoppedChatServiceIsRestartedOnTheMinuteTick() throws Exception {
		register("13800000301", "secret1", "小明");
		login("13800000301", "secret1");
		// Logging in starts the heartbeat.
		assertTrue(HeartbeatManager.getInstance().isRun());

		Context app = RuntimeEnvironment.getApplication();
		app.stopService(new Intent(app, ChatService.class));
		// Applies the stop, as the system would.
		runServices();
		assertFalse(serviceRunning(ChatService.class));
		// The minute tick must start ChatService again; runServices inside the wait creates it.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		waitUntil("ChatService restarted", () -> {
			runServices();
			return serviceRunning(ChatService.class);
		});
		// the session lives: a message pushed to the user comes in and is receipted (pushed again
		// until the restarted ChatService has attached its listener)
		waitUntil("a pushed message receipted", () -> {
			try {
				op("POST", "/op/push?to=a1$13800000301&icode=206", "{\"from\":\"agent7\",\"body\":[{\"style\":1,\"content\":\"在吗\"}]}");
			} catch (AssertionError notLoggedIn) {
				return false;
			}
			// Gives the receipt time to come back before it is checked.
			Thread.sleep(300);
			return op("GET", "/op/receipts?account=a1$13800000301", null).contains("2060");
		});
	}
}
