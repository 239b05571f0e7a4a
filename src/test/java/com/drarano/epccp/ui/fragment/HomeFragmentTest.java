/*
 * Robolectric tests of the home tab in the main screen. Items are published with the feed helper
 * and the main screen is built straight through Robolectric. The list rows, the banner and the
 * pictures come after setup, so the tests wait for them by polling. The cases cover item styles
 * with and without pictures, the offline toast, paging by dragging to the list's end, and opening
 * a link or a detail screen. They also cover an unknown style, an empty banner, a picture URL that
 * keeps failing, and the Timer threads that must end when the screen is destroyed.
 */
package com.drarano.epccp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.ui.HomeMessageDetailActivity;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.util.HttpUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab (jobs J21-J23): the feed the operator publishes, paging and opening an item. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTestCase {

	@Test
	public void showsFeedInStyleRowsBannerAndCompanyNameOrSaysOffline() throws Exception {
		// One uploaded picture serves both the banner and the style 3 row.
		String pic = picture();
		// Style 8 is the banner, with five picture slots; only the first is filled here.
		feed("{\"style\":8,\"pic1\":\"" + pic + "\",\"title1\":\"春季招聘\",\"content1\":\"\",\"url1\":\"\",\"pic2\":\"\",\"pic3\":\"\",\"pic4\":\"\",\"pic5\":\"\"}");
		feed("{\"style\":1,\"title\":\"放假通知\",\"content\":\"五一放假三天\",\"url\":\"\"}");
		feed("{\"style\":3,\"title\":\"新品发布\",\"content\":\"欢迎参观\",\"url\":\"\",\"pic\":\"" + pic + "\"}");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_message_listview);
		ImageView banner = (ImageView) main.findViewById(R.id.home_image_onepic);
		waitUntil("rows and pictures", () -> row(list, "放假通知") != null && row(list, "新品发布") != null
				&& shows(banner) && shows((ImageView) row(list, "新品发布").findViewById(R.id.home_list_item_imgad)));
		// The last item fed is the first child, so the list shows the newest item on top.
		assertEquals("新品发布", text(list.getChildAt(0), R.id.home_list_item_tvtitle));
		assertEquals("五一放假三天", text(row(list, "放假通知"), R.id.home_list_item_tvcontent));
		// A style 1 row is text only and has no picture view at all.
		assertNull(row(list, "放假通知").findViewById(R.id.home_list_item_imgad));
		assertEquals("春季招聘", text(main.getWindow().getDecorView(), R.id.home_one_title));
		assertEquals("企业服务平台", text(main.getWindow().getDecorView(), R.id.tv_home_title));

		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the second main screen built next must show the offline toast.
		shadowOf(network).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		assertEquals("网络异常,请检查您的网络连接!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scrollingToTheEndAppendsTheNextPageUntilNoMore() throws Exception {
		// Eleven items make one more than the ten shown first. The first page holds items 11 down
		// to 2, and item 1 only comes with the second page.
		for (int i = 1; i <= 11; i++) {
			feed("{\"style\":1,\"title\":\"通知" + i + "\",\"content\":\"\",\"url\":\"\"}");
		}
		// Set before the screen is built, so the list is created in touch mode.
		new Instrumentation().setInTouchMode(true); // as a finger on the screen does
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_message_listview);
		// The count is one above the number of items: ten rows plus one more view in the list.
		waitUntil("first page", () -> list.getCount() == 10 + 1);
		dragToEnd(list);
		waitUntil("next page", () -> list.getCount() == 11 + 1 && row(list, "通知1") != null);
		dragToEnd(list);
		waitUntil("no more", () -> "没有更多数据...".equals(ShadowToast.getTextOfLatestToast()));
		// After the last page, the list has no footer left.
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void tappingAnItemOpensItsLinkOrItsDetail() throws Exception {
		String pic = picture();
		feed("{\"style\":1,\"title\":\"官网\",\"content\":\"\",\"url\":\"http://www.example.com/news\"}");
		feed("{\"style\":6,\"title\":\"展会\",\"content\":\"三张现场照片\",\"url\":\"\",\"pic1\":\"" + pic + "\",\"pic2\":\"" + pic
				+ "\",\"pic3\":\"" + pic + "\"}");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_message_listview);
		// Both rows must be laid out before they can be clicked.
		waitUntil("rows", () -> row(list, "官网") != null && row(list, "展会") != null);

		row(list, "官网").findViewById(R.id.home_list_item_layout).performClick();
		// The start is recorded on the application, so the browser intent is read from there.
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://www.example.com/news"), browser.getData());

		// A row without a URL opens the detail screen instead of a browser.
		row(list, "展会").findViewById(R.id.home_list_item_layout).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeMessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen is opened with the intent the click started, and its three pictures
		// are awaited after it opens.
		View page = open(HomeMessageDetailActivity.class, detail).get().getWindow().getDecorView();
		assertEquals("展会", text(page, R.id.home_message_detail_text_title));
		assertEquals("三张现场照片", text(page, R.id.home_message_detail_text_content));
		waitUntil("three pictures", () -> shows((ImageView) page.findViewById(R.id.home_message_detail_image_ad1))
				&& shows((ImageView) page.findViewById(R.id.home_message_detail_image_ad2))
				&& shows((ImageView) page.findViewById(R.id.home_message_detail_image_ad3)));
	}

	@Test
	public void anUnknownStyleAndABannerWithoutPicturesLeaveTheFeedShown() throws Exception {
		// A banner with every picture slot empty and an item of the unknown style 9 must not stop
		// the list from showing.
		feed("{\"style\":8,\"pic1\":\"\",\"pic2\":\"\",\"pic3\":\"\",\"pic4\":\"\",\"pic5\":\"\"}");
		feed("{\"style\":9,\"title\":\"新样式\"}");
		feed("{\"style\":1,\"title\":\"放假通知\",\"content\":\"\",\"url\":\"\"}");
		MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.home_message_listview);
		waitUntil("rows", () -> row(list, "放假通知") != null);
		// The list count is expected to be 3, written as 2 + 1 like the paging test's 10 + 1.
		assertEquals(2 + 1, list.getCount());
	}

	@Test
	public void aPictureThatCannotBeHadIsAskedForOnceMoreNotForever() throws Exception {
		// Counts the requests the failing file server has seen, as the waits below read it.
		AtomicInteger tries = new AtomicInteger();
		HttpServer gone = failingFileServer(tries);
		try {
			String pic = "http://127.0.0.1:" + gone.getAddress().getPort() + "/gone.png";
			// The same unobtainable URL fills two banner slots and the style 3 row, so several
			// pictures depend on it.
			feed("{\"style\":8,\"pic1\":\"" + pic + "\",\"title1\":\"\",\"pic2\":\"" + pic + "\",\"title2\":\"\",\"pic3\":\"\",\"pic4\":\"\",\"pic5\":\"\"}");
			feed("{\"style\":3,\"title\":\"新品发布\",\"content\":\"\",\"url\":\"\",\"pic\":\"" + pic + "\"}");
			Robolectric.buildActivity(MainFragmentActivity.class).setup();
			waitUntil("tries", () -> tries.get() > 0);
			// The previous count sits in a one-element array so the lambda can update it. Starting
			// at -1 means the first poll never counts as settled.
			int[] last = { -1 };
			// Each poll waits 500 ms, idles the looper, then passes only if the count has not
			// changed since the last poll. Counts of 4 then 4 end the wait; 4 then 5 do not.
			waitUntil("no more tries", () -> {
				Thread.sleep(500);
				shadowOf(Looper.getMainLooper()).idle();
				boolean same = tries.get() == last[0];
				last[0] = tries.get();
				return same;
			});
		} finally {
			// Stopped in finally, so the server lets its port go even when a wait fails.
			gone.stop(0);
		}
	}

	@Test
	public void leavingTheHomeTabStopsItsTimers() throws Exception {
		// Threads alive before the test are excluded, so only Timer threads started by this test's
		// screens are counted. java.util.Timer names its threads "Timer-" followed by a number.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		Callable<Boolean> stopped = () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t));
		// A home tab with no banner is built and destroyed first, and its timer must end too.
		Robolectric.buildActivity(MainFragmentActivity.class).setup().pause().stop().destroy();
		waitUntil("timer of a home tab without banner stopped", stopped);
		String pic = picture();
		feed("{\"style\":8,\"pic1\":\"" + pic + "\",\"title1\":\"\",\"pic2\":\"" + pic + "\",\"title2\":\"\",\"pic3\":\"\",\"pic4\":\"\",\"pic5\":\"\"}");
		ActivityController<MainFragmentActivity> main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		LinearLayout points = (LinearLayout) main.get().findViewById(R.id.gallery_point_linear);
		// Two filled banner slots give two points in the indicator row.
		waitUntil("banner", () -> points.getChildCount() == 2);
		main.pause().stop().destroy();
		// Destroying the screen with a banner must end its timer as well.
		waitUntil("banner timer stopped", stopped);
	}

	/** A 40x30 picture on the file server; answers its path relative to the download base. */
	private String picture() throws Exception {
		// The PNG is 40x30 pixels; the shows helper checks its width.
		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The chat tests see this same 33 as the prefix of uploaded picture paths.
		return HttpUtil.upload("http://127.0.0.1:" + server.getHttpPort() + "/upload", "33", file);
	}

	private void feed(String item) throws Exception {
		// Each call publishes one item, wrapped in a body array with ttype 1.
		op("POST", "/op/feed", "{\"ttype\":1,\"body\":[" + item + "]}");
	}

	/** The list row with that title, if shown. */
	private static View row(ListView list, String title) {
		// Only children laid out now are searched, so a row scrolled off the screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			View title1 = list.getChildAt(i).findViewById(R.id.home_list_item_tvtitle);
			if (title1 != null && title.equals(((TextView) title1).getText().toString())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Whether the view shows the uploaded picture (the placeholders are 48x48). */
	private static boolean shows(ImageView view) {
		// A null or non-bitmap drawable counts as not shown.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 40;
	}

	/** A slow drag up over the whole list, as a thumb pushes it to its end, then lets go. */
	private static void dragToEnd(ListView list) {
		// The finger starts 10 px above the list's bottom. Forty moves of 40 px each, one every
		// 100 ms, carry it 1600 px up, and the up event comes at 5000 ms at that same end point.
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		float y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 40; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 5000, MotionEvent.ACTION_UP, x, y - 1600, 0));
	}
}
