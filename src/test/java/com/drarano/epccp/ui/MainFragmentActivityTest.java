package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.ui.fragment.LeftSlideMenuFragment;
import com.drarano.epccp.util.SharedPreferencesUtil;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main shell: the launcher's first screen, the side menu, leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest extends AppTestCase {

	@Test
	public void launcherShowsTheHomeTab() throws Exception {
		// A null intent, as the launcher starts it.
		MainFragmentActivity activity = open(MainFragmentActivity.class, null).get();
		// Lets the home tab's fragment lay out.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("企业服务平台", ((TextView) activity.findViewById(R.id.tv_home_title)).getText().toString());
	}

	@Test
	public void sideMenuShowsTheUserAndSwitchesTabs() throws Exception {
		register("13800000007", "secret7", "阿强");
		final MainFragmentActivity main = login("13800000007", "secret7");
		// One message from an agent must show an unread count of 1 in the side menu.
		op("POST", "/op/push?to=a1$13800000007&icode=206",
				"{\"from\":\"agent1\",\"body\":[{\"style\":1,\"content\":\"在吗\"}]}");
		waitUntil("the unread count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The menu's views are static fields of LeftSlideMenuFragment.
				return "1".equals(LeftSlideMenuFragment.tv_unread_num.getText().toString())
						&& LeftSlideMenuFragment.tv_unread_num.getVisibility() == View.VISIBLE;
			}
		});
		main.findViewById(R.id.btn_show_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertEquals("阿强", LeftSlideMenuFragment.tv_nickname.getText().toString());

		// Menu three opens the settings tab, closes the menu and stores tab 2.
		main.findViewById(R.id.tv_menu_three).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		assertNotNull(main.findViewById(R.id.tv_setting_nickname));
		assertEquals(2, SharedPreferencesUtil.getInstance(main).getSharedInt(Constant.DEFAULT_CURRENT_TAB));
		// Menu one returns to the home tab and stores tab 0.
		main.findViewById(R.id.tv_menu_one).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(main.findViewById(R.id.tv_home_title));
		assertEquals(0, SharedPreferencesUtil.getInstance(main).getSharedInt(Constant.DEFAULT_CURRENT_TAB));
	}

	@Test
	public void secondBackWithinTwoSecondsFinishesEveryActivity() throws Exception {
		MainFragmentActivity main = open(MainFragmentActivity.class, null).get();
		// A second activity shows that the second back finishes every activity, not just the main
		// one.
		LoginActivity other = open(LoginActivity.class, null).get();
		// The first back only shows a toast.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次后台运行企客通", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second back comes at once, well within two seconds.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}
}
