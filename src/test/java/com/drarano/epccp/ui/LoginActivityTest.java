package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.service.HeartbeatService;
import com.drarano.epccphandle.util.ValueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

	@Test
	public void rightPasswordReachesMainWithProfile() throws Exception {
		register("13800000001", "secret1", "小明");
		login("13800000001", "secret1");
		assertEquals("小明", ValueUtils.getInstance().getNkname());
		assertTrue(ValueUtils.getInstance().isLogined());
		assertTrue(serviceRunning(HeartbeatService.class));
	}
}
