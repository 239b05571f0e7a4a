package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.drarano.epccp.R;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** The launcher activity starts against the stand-in server and shows the home tab. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(0, 0);
		server.start();
		HandleStaticValue.SERVER_PORT = server.getXmppPort();
	}

	@After
	public void stopServer() throws Exception {
		ConnectionManager.getInstance().closeConnection();
		server.stop();
	}

	@Test
	public void launcherShowsTheHomeTab() throws Exception {
		ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		MainFragmentActivity activity = controller.get();
		assertEquals("企业服务平台", ((TextView) activity.findViewById(R.id.tv_home_title)).getText().toString());
	}
}
