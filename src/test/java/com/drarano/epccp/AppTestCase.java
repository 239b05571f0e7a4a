package com.drarano.epccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.LoginActivity;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccphandle.bean.RegisterUserInfo;
import com.drarano.epccphandle.common.HandleStaticValue;
import com.drarano.epccphandle.handle.ConnectionManager;
import com.drarano.epccphandle.handle.UserActionImpl;
import com.drarano.epccphandle.protocol.Protocol;
import com.drarano.epccphandle.request.Request301;
import com.drarano.epccphandle.util.JSONUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Base of the job tests: the stand-in server on free ports (the app's web_config already points
 * at 127.0.0.1), the operator's HTTP side, waiting for the app's threads, and the system's part
 * in starting and stopping the services the app asks for.
 */
public abstract class AppTestCase {

	protected StandInServer server;
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<String, ServiceController<? extends Service>>();

	@Before
	public void startStandIn() throws Exception {
		server = new StandInServer(0, 0);
		server.start();
		// Set after start so the app connects to the port actually bound; the IP already comes
		// from web_config.
		HandleStaticValue.SERVER_PORT = server.getXmppPort();
		// Each test is a new process: no database helper nor chat-tab flag is kept from an earlier
		// test, and the InitializeService that the app starts clears the last session (so retry
		// loops left by an earlier test stop)
		DatabaseDao.getInstance(RuntimeEnvironment.getApplication()).DestroyDBHelper();
		EPCCPApplication.IN_CHAT_TAG = false;
		// Plays out the services the application's start asked for, such as InitializeService.
		runServices();
	}

	@After
	public void stopStandIn() throws Exception {
		// Every service created during the test is destroyed before the shared connection and the
		// server go away.
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		ConnectionManager.getInstance().closeConnection();
		server.stop();
	}

	/** Idles the main looper until the condition holds (the app's work runs on its own threads). */
	protected void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		// Each wait gets 30 seconds; the failure names the latest toast, since the app reports
		// most errors by toast.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Runs work posted to the main thread, such as UI updates from the app's threads, so
			// the condition can see it.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Polls every 50 ms.
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
	}

	/** Plays the system's part: creates and starts the services the app asked for, and stops those it stopped. */
	protected void runServices() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent intent;
		// Stops are handled before starts, so a service stopped and started again since the last
		// call ends up freshly created and running.
		while ((intent = app.getNextStoppedService()) != null) {
			ServiceController<? extends Service> stopped = services.remove(intent.getComponent().getClassName());
			// A stop for a service never created here is ignored.
			if (stopped != null) {
				stopped.destroy();
			}
		}
		while ((intent = app.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			try {
				// Only the first start creates the service; later starts reach onStartCommand on
				// the same instance, as on a device.
				if (!services.containsKey(name)) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
					services.put(name, Robolectric.buildService(type, intent).create());
				}
				// Each start is delivered with flags 0 and start id 1.
				services.get(name).withIntent(intent).startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				// A started class missing from the classpath fails the test.
				throw new AssertionError(e);
			}
		}
	}

	protected boolean serviceRunning(Class<? extends Service> type) {
		// Keyed by class name, as in runServices, so this is true from creation until a handled
		// stop.
		return services.containsKey(type.getName());
	}

	/** An account made the app's way (SMS code 301, then the registration IQ). */
	protected void register(String phone, String password, String nickname) throws Exception {
		// A null code asks for an SMS code rather than checking one.
		UserActionImpl.getInstance().getVerificationCode(sms(phone, null));
		RegisterUserInfo user = user(phone, password, smsCode(phone));
		user.setNickname(nickname);
		// The test fails unless registration answers 1.
		assertEquals(1, UserActionImpl.getInstance().userRegister(user));
	}

	/** What the registration screen sends. */
	protected static RegisterUserInfo user(String phone, String password, String vcode) {
		RegisterUserInfo user = new RegisterUserInfo();
		user.setUsername(phone);
		user.setPassword(password);
		// The company code from web_config, or from stored settings if any.
		user.setEcode(HandleStaticValue.COMPANY_CODE);
		user.setMobile(phone);
		user.setRtype("2");
		user.setVcode(vcode);
		// register() overrides this default nickname.
		user.setNickname("nick");
		return user;
	}

	/** A 301: asks for an SMS code, or checks one. */
	protected static Protocol sms(String phone, String vcode) {
		Request301 request = new Request301();
		request.setMobile(phone);
		request.setBzType("2");
		request.setVcode(vcode);
		return protocol("301", JSONUtils.toJSON(request));
	}

	/** A request as the app's screens build it. */
	protected static Protocol protocol(String icode, String data) {
		Protocol protocol = new Protocol();
		// The serial is the icode plus the current nanotime, for example "301_123456789", so
		// serials stay distinct within a run.
		protocol.setSerial(icode + "_" + System.nanoTime());
		protocol.setIcode(icode);
		protocol.setEcode(HandleStaticValue.COMPANY_CODE);
		protocol.setData(data);
		// Requests carry an empty result code and message.
		protocol.setRcode("");
		protocol.setRmsg("");
		return protocol;
	}

	/** Logs in on the login screen as a user does; answers the main screen it lands on. */
	protected MainFragmentActivity login(String phone, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_uname)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// Creates the ChatService the login click asked for.
		runServices();
		// Runs services again for those started once the login succeeded, such as
		// HeartbeatService.
		Intent main = waitForStarted(login, MainFragmentActivity.class);
		runServices();
		// Built from the captured intent so its extras reach the main screen.
		return Robolectric.buildActivity(MainFragmentActivity.class, main).setup().get();
	}

	/** Waits until the activity has started one of that class, and answers its intent. */
	protected Intent waitForStarted(final Activity from, final Class<? extends Activity> type) throws Exception {
		// A one-element array, because the anonymous class can only capture final locals.
		final Intent[] started = new Intent[1];
		waitUntil(type.getSimpleName() + " started", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent next;
				// Drains every activity started so far and keeps the last one of the wanted class;
				// the others are dropped.
				while ((next = shadowOf(from).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
						started[0] = next;
					}
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	protected <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The code the stand-in "sent" to that mobile, as its operator reads it. */
	protected String smsCode(String phone) throws Exception {
		// Fails the test unless the operator side answers 200.
		return op("GET", "/op/sms?mobile=" + phone, null);
	}

	/** A started file server on a free port that fails every request, counting them. */
	protected static HttpServer failingFileServer(final AtomicInteger requests) throws Exception {
		// Bound to loopback only; backlog 0 leaves the system default.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			requests.incrementAndGet();
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		failing.start();
		return failing;
	}

	/** The operator's HTTP side of the stand-in. */
	protected String op(String method, String path, String body) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + path).openConnection();
		http.setRequestMethod(method);
		if (body != null) {
			http.setDoOutput(true);
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// A status other than 200 throws AssertionError, which callers may catch to retry.
		assertEquals(200, http.getResponseCode());
		try (InputStream in = http.getInputStream()) {
			// The whole body, read as UTF-8.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
