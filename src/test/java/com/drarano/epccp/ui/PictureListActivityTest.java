/*
 * Checks the full-screen picture viewer opened from chat. Two PNGs, 40 and 60 pixels wide, are
 * uploaded and pushed as picture messages. Tapping the second row opens the viewer on page 2 of 2,
 * a right swipe moves to page 1, and a tap on that page closes the viewer. Each page's image is
 * read back from the pager's fragment, and its bitmap width tells which picture it shows.
 */
package com.drarano.epccp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** J35: a chat picture opens full screen; a swipe pages through the conversation's pictures. */
@RunWith(RobolectricTestRunner.class)
public class PictureListActivityTest extends AppTestCase {

	/** A new process starts with no database helper (an earlier test's user leaves theirs). */
	@Before
	public void noEarlierUsersDatabase() {
		// Clears the helper so login opens this user's database, keeping pictures from earlier
		// tests out of the chat list.
		DatabaseDao.getInstance(RuntimeEnvironment.getApplication()).DestroyDBHelper();
	}

	@Test
	public void chatPictureOpensFullScreenAndSwipesToTheOtherOne() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		register("13800000003", "secret3", "小李");
		MainFragmentActivity main = login("13800000003", "secret3");
		main.findViewById(R.id.tv_menu_two).performClick();
		waitUntil("chat tab", () -> main.findViewById(R.id.chat_message_listview) != null);
		// Pushed in order 40 then 60, so the first row is the narrow picture and the second the
		// wide one.
		for (int width : new int[] { 40, 60 }) {
			op("POST", "/op/push?to=a1$13800000003&icode=206",
					"{\"from\":\"agent1\",\"fname\":\"客服\",\"body\":[\"{\\\"style\\\":2,\\\"pic\\\":\\\"" + picture(width) + "\\\"}\"]}");
		}
		ListView chat = (ListView) main.findViewById(R.id.chat_message_listview);
		// One child before the pushes plus two picture rows, so the second picture sits at child
		// index 2.
		waitUntil("two picture rows", () -> chat.getChildCount() == 1 + 2);
		chat.getChildAt(2).findViewById(R.id.message_item_layout_image).performClick();

		PictureListActivity viewer = open(PictureListActivity.class, waitForStarted(main, PictureListActivity.class)).get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.picture_list_activity_viewpager);
		TextView pageInfo = (TextView) viewer.findViewById(R.id.picture_list_page_info_text);
		// The tapped row is the last picture, so the viewer starts on page 2 of 2 and loads the
		// 60-pixel image.
		assertEquals("2/2", pageInfo.getText().toString());
		waitUntil("the tapped picture", () -> width(page(pager, 1)) == 60);

		swipeRight(pager);
		assertEquals("1/2", pageInfo.getText().toString());
		waitUntil("the first picture", () -> width(page(pager, 0)) == 40);

		tap(page(pager, 0));
		assertTrue(viewer.isFinishing());
	}

	/** A picture that wide on the file server; answers its path relative to the download base. */
	private String picture(int width) throws Exception {
		// Each call writes a new temp PNG of the given width by 30 pixels, uploads it, and returns
		// the path placed in the pic field.
		File file = File.createTempFile("pic", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return HttpUtil.upload("http://127.0.0.1:" + server.getHttpPort() + "/upload", "33", file);
	}

	/** The picture on the pager's page at that position. */
	private static ImageView page(ViewPager pager, int position) {
		// instantiateItem returns the fragment for that position; its view may not exist yet, and
		// then null is returned so the caller keeps waiting.
		View page = ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
		return page == null ? null : (ImageView) page.findViewById(R.id.samiple_picture_image_show);
	}

	private static int width(ImageView view) {
		// Yields 0 for a missing view or for a drawable that is not a bitmap, so a picture still
		// loading never matches a width.
		return view != null && view.getDrawable() instanceof BitmapDrawable
				? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** A finger drawn from left to right across the pager. */
	private static void swipeRight(View pager) {
		long t = SystemClock.uptimeMillis();
		// Traced: the finger starts at x = 10 and moves 25 pixels every 20 ms for ten moves,
		// ending at 260 after 200 ms; a rightward drag pages back to the previous item.
		float y = pager.getHeight() / 2f;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * 25, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 260, y, 0));
		// Advances the main looper by one second so the page scroll settles and the page label has
		// changed before it is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart form a tap rather than a drag, which
		// closes the viewer.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}
}
