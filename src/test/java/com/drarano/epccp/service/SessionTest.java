/*
 * Covers two ways the logged-in session is lost. A second XMPP login with the same account under
 * another resource must make the app show a toast, finish the main screen, clear the logged-in
 * flag and open LoginActivity. A network-change broadcast must close the old session, restart
 * ChatService and authenticate the same connection again so pushes still arrive. After the server
 * is stopped, the same broadcast ends in a dialog offering a manual reconnect.
 */
package com.drarano.epccp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.LoginActivity;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.util.ValueUtils;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The logged-in session: kicked by a login elsewhere, and reconnecting after a network change. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestCase {

	private static final String PHONE = "13800000008";

	@Test
	public void loginElsewhereSendsThisOneToLogin() throws Exception {
		register(PHONE, "secret8", "阿杰");
		final MainFragmentActivity main = login(PHONE, "secret8");
		// A raw Smack connection stands for the other phone; logging in with the A1-prefixed
		// account under resource 11 is what the app must react to.
		XMPPConnection otherPhone = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", server.getXmppPort()));
		otherPhone.connect();
		otherPhone.login("A1$" + PHONE, "secret8", "11");
		waitUntil("the kick", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "你的账户在别的手机上登录了".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Kicked: the main screen finishes and the logged-in flag is cleared before login is
		// opened.
		assertEquals(true, main.isFinishing());
		assertFalse(ValueUtils.getInstance().isLogined());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// Disconnecting the second client keeps its session from outliving this test.
		otherPhone.disconnect();
	}

	@Test
	public void networkChangeLogsInAgainThenOffersManualReconnect() throws Exception {
		register(PHONE, "secret8", "阿杰");
		final MainFragmentActivity main = login(PHONE, "secret8");
		// The connection is held so the waits below can see this same object drop its
		// authentication and then regain it.
		final XMPPConnection before = ConnectionManager.getInstance().getConnection();
		networkChanged();
		waitUntil("the old session closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !before.isAuthenticated();
			}
		});
		waitUntil("ChatService restarted and logged in again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll runs pending services first, so a ChatService started by the broadcast
				// is live before serviceRunning is checked.
				runServices();
				return serviceRunning(ChatService.class) && before.isAuthenticated();
			}
		});
		Thread.sleep(1000); // the restarted ChatService attaches its chat listener once it sees the connection
		// A push to the user after reconnection must be stored, showing the new session receives
		// messages.
		op("POST", "/op/push?to=a1$" + PHONE + "&icode=206", "{\"from\":\"agent1\",\"body\":[{\"style\":1,\"content\":\"回来了\"}]}");
		waitUntil("a message received on the new session", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DatabaseDao.getInstance(main).getMsgInfoCount() == 1;
			}
		});

		// With the server stopped the next network change cannot log in again, which is what leads
		// to the dialog with the pop_yes button.
		server.stop();
		networkChanged();
		waitUntil("the offer to reconnect by hand", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				runServices();
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Only a showing dialog that holds pop_yes counts, so an unrelated dialog does not
				// end the wait.
				return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.pop_yes) != null;
			}
		});
	}

	/** What the system sends when the phone's mobile network (re)connects. */
	private static void networkChanged() {
		// A connected mobile NetworkInfo is put in the broadcast's EXTRA_NETWORK_INFO extra.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile));
	}
}
