package com.drarano.epccp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarano.epccp.ui.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The start (README): the stand-in server on its default ports, then the launcher activity as
 * the manifest names it, in Robolectric; prints the texts the first screen shows.
 * Run with: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = new StandInServer(5222, 8080);
		server.start();
		try {
			MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(100);
			}
			System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
			print(activity.getWindow().getDecorView(), "");
		} finally {
			server.stop();
		}
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
