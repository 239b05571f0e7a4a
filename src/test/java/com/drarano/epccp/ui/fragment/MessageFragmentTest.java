package com.drarano.epccp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.EPCCPApplication;
import com.drarano.epccp.R;
import com.drarano.epccp.constant.Constant;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.ui.SamplePictureActivity;
import com.drarano.epccp.ui.widget.PopupDialog;
import com.drarano.epccp.util.HttpUtil;
import com.drarano.epccp.util.SharedPreferencesUtil;
import com.drarano.epccp.util.VoiceProcess;
import com.drarano.epccp.vo.MsgInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The chat-tab jobs, from the message tab, its rows and buttons, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest extends AppTestCase {

	/**
	 * The microphone: the recorder writes its file when it starts; stopped before any audio has
	 * come (right after starting), it throws, as a device's does.
	 */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * Start time of the current recording, for the 200 ms rule in stop.
		 */
		private long started;

		@Implementation
		@Override
		protected void start() {
			super.start();
			started = System.currentTimeMillis();
			// The file appears as soon as recording starts, which the voice test counts on when it
			// lists the voice directory.
			try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
				out.write("#!AMR\n".getBytes());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}

		@Implementation
		@Override
		protected void stop() {
			// Under 200 ms the recorder throws, which the short press in the voice test runs into.
			if (System.currentTimeMillis() - started < 200) {
				throw new RuntimeException("stop failed.");
			}
			super.stop();
		}
	}

	/** MediaStore's scan of the file a camera is to write (Android does it when the app starts the camera). */
	@Implements(MediaStore.class)
	public static class MediaScanner {
		@Implementation
		protected static Uri scanFile(ContentResolver resolver, File file) {
			// Answers the file's own Uri in place of a scan.
			return Uri.fromFile(file);
		}
	}

	private MainFragmentActivity main;
	private ListView list;

	/** Logs in; the main screen opens on the message tab, the tab the user was last on. */
	private void chatTab(String phone) throws Exception {
		register(phone, "secret1", "小明");
		// Tab 1 is the message tab.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).setSharedInt(Constant.DEFAULT_CURRENT_TAB, 1);
		// Set before login, so the chat finds external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = login(phone, "secret1");
		// Runs the tab's posted work before the list is looked up.
		idle();
		list = (ListView) main.findViewById(R.id.chat_message_listview);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows without the list's header. */
	private MsgInfo row(int i) {
		// Position 0 of the adapter is the header, so row i sits at i + 1.
		return (MsgInfo) list.getAdapter().getItem(i + 1);
	}

	private int rows() {
		return list.getAdapter().getCount() - 1;
	}

	private View rowView(int i) {
		// Child indexes count from the first visible position; a row scrolled out of view gives
		// null.
		return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
	}

	private JsonArray sent(String to) throws Exception {
		return JsonParser.parseString(op("GET", "/op/messages?to=" + to, null)).getAsJsonArray();
	}

	private JsonObject body(JsonArray sent, int i) {
		// The first entry of the message's body.
		return sent.get(i).getAsJsonObject().getAsJsonObject("data").getAsJsonArray("body").get(0).getAsJsonObject();
	}

	private void sendText(String text) {
		((EditText) main.findViewById(R.id.chat_edit_sendmessage)).setText(text);
		main.findViewById(R.id.chat_btn_send).performClick();
	}

	/** The row's failed mark (the adapter gives it the row's position as its id). */
	private View mark(int i) {
		return rowView(i).findViewById(i);
	}

	/** Waits until the 2080 has marked the row delivered (state 0 told to the screen, no failed mark). */
	private void waitDelivered(final int i) throws Exception {
		// Only the first broadcast matching the row's serial is judged; it, the row's own state
		// and the hidden mark must all agree.
		waitUntil("row " + i + " delivered", () -> {
			for (Intent told : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if (rows() > i && "com.drarano.epccp.broadcast.messageSendStateBroadcast".equals(told.getAction())
						&& row(i).getSerialNum().equals(told.getStringExtra("serialNum"))) {
					// -1 stands in for a broadcast without a sendState extra, so such a broadcast
					// never passes.
					return told.getIntExtra("sendState", -1) == 0 && row(i).getSendState() == 0 && mark(i).getVisibility() == View.GONE;
				}
			}
			return false;
		});
	}

	private void touch(View v, int action, float x, float y, long downTime, long time) {
		v.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
	}

	/** A finger drag over the view, from (x, y) by (dx, dy). */
	private void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
		for (int i = 1; i <= 10; i++) {
			// Ten steps, 10 ms apart; the finger lifts 110 ms after touching down.
			touch(v, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, t, t + i * 10);
		}
		touch(v, MotionEvent.ACTION_UP, x + dx, y + dy, t, t + 110);
	}

	/** The display's part: draws frames, which run the views' scroll animations. */
	private void frames(int count) {
		// Each frame moves the main looper on 50 ms and draws the window, which runs the views'
		// scroll animations.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			main.getWindow().getDecorView().draw(canvas);
		}
	}

	/** Opens the preview screen and taps its "send"; answers the screen, which has finished. */
	private SamplePictureActivity previewSend(Intent preview) {
		assertEquals(SamplePictureActivity.class.getName(), preview.getComponent().getClassName());
		SamplePictureActivity screen = Robolectric.buildActivity(SamplePictureActivity.class, preview).setup().get();
		screen.findViewById(R.id.samiple_picture_title_btn_send).performClick();
		assertTrue(screen.isFinishing());
		return screen;
	}

	/** The preview screen's result back at the chat tab. */
	private void back(Intent preview, SamplePictureActivity screen) {
		// Hands the preview screen's result to the main screen, as the system does when a started
		// activity finishes.
		shadowOf(main).receiveResult(preview, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** Opens the "+" tool panel and taps its tool (0 picture, 1 camera); answers the intent it starts. */
	private Intent tool(int key) {
		main.findViewById(R.id.chat_btn_add).performClick();
		idle();
		GridView tools = (GridView) ((ViewPager) main.findViewById(R.id.chat_tool_guidepages)).getChildAt(0);
		// The tool's key serves as both the position and the id of the click.
		tools.performItemClick(tools.getChildAt(key), key, key);
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	private static void png(File file) throws IOException {
		// Makes the parent directories, such as DCIM or the camera's output directory, before
		// writing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Job 4: the tab shows the last page of the stored conversation; pulling down loads the older page. */
	@Test
	public void historyShowsLastPageAndPullingDownLoadsOlder() throws Exception {
		chatTab("13800000101");
		// Twelve messages make a page of ten and a last page of two, m10 and m11.
		for (int i = 0; i < 12; i++) {
			op("POST", "/op/push?to=a1$13800000101&icode=206", "{\"from\":\"agent7\",\"body\":[{\"style\":1,\"content\":\"m" + i + "\"}]}");
		}
		waitUntil("12 rows", () -> rows() == 12);
		// Leaving the tab and coming back reloads the conversation from the database, which shows
		// the last page.
		main.findViewById(R.id.tv_menu_one).performClick();
		main.findViewById(R.id.tv_menu_two).performClick();
		idle();
		list = (ListView) main.findViewById(R.id.chat_message_listview);
		waitUntil("last page", () -> rows() == 2);
		assertEquals("m10", row(0).getMsgContent());
		// A 300 px drag down on the pull-down view asks for the older page.
		drag(main.findViewById(R.id.chat_activity_pull_down_view), 100, 50, 0, 300);
		// The pull's scroll animation runs only as frames are drawn.
		frames(10);
		waitUntil("older page", () -> rows() == 12);
		for (int i = 0; i < 12; i++) {
			assertEquals("m" + i, row(i).getMsgContent());
		}
	}

	/** Job 5: text with a face shows as a row with the face's image, goes out as 208 and is marked delivered. */
	@Test
	public void textWithFaceIsSentAndMarkedDelivered() throws Exception {
		chatTab("13800000102");
		sendText("你好/微笑");
		waitUntil("208", () -> sent("A1").size() == 1);
		// The face "/微笑" goes out as "/f001".
		assertEquals("你好/f001", body(sent("A1"), 0).get("content").getAsString());
		waitDelivered(0);
		Spanned text = (Spanned) ((TextView) rowView(0).findViewById(R.id.message_item_text_content)).getText();
		ImageSpan[] faces = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		// The face's image starts at 2, right after "你好".
		assertEquals(2, text.getSpanStart(faces[0]));
	}

	/** Job 6: faces from the panel's first and last page go in at the cursor. */
	@Test
	public void facesFromThePanelPagesGoInAtTheCursor() throws Exception {
		chatTab("13800000103");
		EditText edit = (EditText) main.findViewById(R.id.chat_edit_sendmessage);
		edit.setText("ab");
		// The cursor goes between "a" and "b".
		edit.setSelection(1);
		main.findViewById(R.id.chat_btn_face).performClick();
		idle();
		ViewPager pages = (ViewPager) main.findViewById(R.id.chat_face_guidePages);
		GridView first = (GridView) pages.getChildAt(0);
		// The third face of the first page.
		first.performItemClick(first.getChildAt(2), 2, 2);
		// Two leftward swipes go from page 0 to page 2, the last.
		drag(pages, 300, 50, -280, 0);
		frames(10);
		drag(pages, 300, 50, -280, 0);
		frames(10);
		assertEquals(2, pages.getCurrentItem());
		GridView last = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			// The pager keeps its pages as children in no fixed order, so the last page is found
			// by its first face's id, 42.
			if (((GridView) pages.getChildAt(i)).getAdapter().getItemId(0) == 42) {
				last = (GridView) pages.getChildAt(i);
			}
		}
		last.performItemClick(last.getChildAt(0), 0, 42);
		// Both faces land between "a" and "b", with the cursor right after them.
		String expected = "a" + EPCCPApplication.FACE_LIST.get(2).faceZWName + EPCCPApplication.FACE_LIST.get(42).faceZWName;
		assertEquals(expected + "b", edit.getText().toString());
		assertEquals(expected.length(), edit.getSelectionStart());
	}

	/**
	 * Job 7: two pictures from the gallery, sent one right after the other: each is previewed,
	 * uploaded (33), sent as 208 with its own upload and marked delivered.
	 */
	@Test
	public void galleryPicturesArePreviewedUploadedAndSent() throws Exception {
		chatTab("13800000104");
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.png");
		png(picture);
		Intent[] previews = new Intent[2];
		SamplePictureActivity[] screens = new SamplePictureActivity[2];
		// Both previews are sent before either result reaches the chat, so the two uploads
		// overlap.
		for (int i = 0; i < 2; i++) {
			Intent pick = tool(0);
			assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			previews[i] = shadowOf(main).getNextStartedActivityForResult().intent;
			assertEquals(picture.getPath(), previews[i].getStringExtra("picPath"));
			screens[i] = previewSend(previews[i]);
		}
		back(previews[0], screens[0]);
		back(previews[1], screens[1]);
		waitUntil("two 208", () -> sent("A1").size() == 2);
		waitDelivered(0);
		waitDelivered(1);
		JsonArray sent = sent("A1");
		// Each 208 carries its own upload path, even though the same file was picked twice.
		assertNotEquals(body(sent, 0).get("pic").getAsString(), body(sent, 1).get("pic").getAsString());
		for (int i = 0; i < 2; i++) {
			String pic = body(sent, i).get("pic").getAsString();
			assertTrue(pic, pic.startsWith("33/"));
			// Rows and sent messages may come in different orders, so they are paired by serial.
			int row = row(0).getSerialNum().equals(sent.get(i).getAsJsonObject().get("serial").getAsString()) ? 0 : 1;
			assertEquals(row(row).getSerialNum(), sent.get(i).getAsJsonObject().get("serial").getAsString());
			assertEquals(pic, row(row).getMsgContent());
		}
	}

	/** Job 8: a photo from the camera is previewed, uploaded (33), sent as 208 and marked delivered. */
	@Test
	@Config(shadows = MediaScanner.class)
	public void cameraPhotoIsPreviewedUploadedAndSent() throws Exception {
		chatTab("13800000105");
		Intent camera = tool(1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told where to write; the photo is put there as a camera would.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(output.getPath()));
		// A camera that writes to EXTRA_OUTPUT gives no data in its result.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent preview = shadowOf(main).getNextStartedActivityForResult().intent;
		back(preview, previewSend(preview));
		waitUntil("208", () -> sent("A1").size() == 1);
		assertTrue(body(sent("A1"), 0).get("pic").getAsString().startsWith("33/"));
		waitDelivered(0);
		assertEquals(output.getPath(), row(0).getPicPath());
	}

	/** Job 9: hold to talk and release sends the voice (31, 208 with its length); sliding up cancels; too short is refused. */
	@Test
	@Config(shadows = Microphone.class)
	public void voiceIsSentOnReleaseCancelledBySlidingUpAndRefusedWhenShort() throws Exception {
		chatTab("13800000106");
		// Gives external storage free space to report while recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		main.findViewById(R.id.chat_btn_voice).performClick();
		idle();
		View speak = main.findViewById(R.id.chat_btn_speak);
		long t = SystemClock.uptimeMillis();
		touch(speak, MotionEvent.ACTION_DOWN, 10, 5, t, t);
		// A 2 s hold in real time; the length is counted in whole seconds, so at least 2.
		Thread.sleep(2000);
		touch(speak, MotionEvent.ACTION_UP, 10, 5, t, t);
		waitUntil("208", () -> sent("A1").size() == 1);
		JsonObject voice = body(sent("A1"), 0);
		assertEquals("3", voice.get("style").getAsString());
		assertTrue(voice.get("url").getAsString().startsWith("31/"));
		waitDelivered(0);
		assertEquals(voice.get("time").getAsInt(), row(0).getVoiceLen());
		assertTrue(row(0).getVoiceLen() >= 2);

		Set<String> files = new HashSet<String>(Arrays.asList(new File(VoiceProcess.FILE_PATH).list()));
		touch(speak, MotionEvent.ACTION_DOWN, 10, 5, t, t);
		// Held 1.1 s, well past the microphone's 200 ms, so the recording's file already exists.
		Thread.sleep(1100);
		assertEquals(files.size() + 1, new File(VoiceProcess.FILE_PATH).list().length);
		// Moving up to y -300, above the button, cancels: the file is removed and no row is added.
		touch(speak, MotionEvent.ACTION_MOVE, 10, -300, t, t);
		touch(speak, MotionEvent.ACTION_UP, 10, -300, t, t);
		idle();
		assertEquals(files, new HashSet<String>(Arrays.asList(new File(VoiceProcess.FILE_PATH).list())));
		assertEquals(1, rows());

		// the length is counted in whole seconds of the clock: press and release within one second
		while (System.currentTimeMillis() % 1000 > 500) {
			Thread.sleep(20);
		}
		// Released at once, the recorder throws on stop, so nothing is added or sent.
		touch(speak, MotionEvent.ACTION_DOWN, 10, 5, t, t);
		touch(speak, MotionEvent.ACTION_UP, 10, 5, t, t);
		idle();
		// A half-second wait, then another idle, lets any late send show up before the counts are
		// checked.
		Thread.sleep(500);
		idle();
		assertEquals(1, rows());
		assertEquals(1, sent("A1").size());
	}

	/**
	 * Job 11 (and the failing end of job 5): a message that failed is resent from its mark and
	 * delivered; one that gets no answer is told at once and ends marked failed, while the
	 * resent one stays delivered.
	 */
	@Test
	public void failedMessageIsResentFromItsMark() throws Exception {
		chatTab("13800000107");
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network, the send fails at once and the row shows its failed mark.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		sendText("hello");
		idle();
		assertEquals(View.VISIBLE, mark(0).getVisibility());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		mark(0).performClick();
		idle();
		// sInstance is the popup last shown, here the resend question.
		assertEquals("重新发送", PopupDialog.sInstance.title.getText().toString());
		PopupDialog.sInstance.btn_yes.performClick();
		waitUntil("resent 208", () -> sent("A1").size() == 1);
		assertEquals("hello", body(sent("A1"), 0).get("content").getAsString());
		waitDelivered(0);
		assertEquals(1, rows());

		// With the server stopped, the next send gets no answer.
		server.stop();
		ShadowToast.reset();
		sendText("again");
		waitUntil("told at once", () -> "消息发送失败！".equals(ShadowToast.getTextOfLatestToast()));
		// the app waits 50 s for an answer
		Thread.sleep(40000);
		waitUntil("no answer marked failed", () -> row(1).getSendState() == 1 && mark(1).getVisibility() == View.VISIBLE);
		// The failure of the second message leaves the resent first one delivered.
		assertEquals(0, row(0).getSendState());
		assertEquals(View.GONE, mark(0).getVisibility());
	}

	/** Job 12: a received voice is downloaded and played with its animation; a broken copy is fetched again. */
	@Test
	public void receivedVoiceIsDownloadedAndPlayedWithItsAnimation() throws Exception {
		chatTab("13800000108");
		File recorded = new File(main.getCacheDir(), "hi.amr");
		Files.write(recorded.toPath(), "#!AMR\nvoice".getBytes());
		String url = HttpUtil.upload("http://127.0.0.1:" + server.getHttpPort() + "/upload", "31", recorded);
		// The local copy is named after the url's last part; deleting it first means its
		// appearance proves the download.
		final File local = new File(VoiceProcess.FILE_PATH + url.substring(url.lastIndexOf('/') + 1));
		local.delete();
		op("POST", "/op/push?to=a1$13800000108&icode=206", "{\"from\":\"agent7\",\"body\":[{\"style\":3,\"url\":\"" + url + "\",\"time\":3}]}");
		waitUntil("downloaded", () -> rows() == 1 && local.exists());
		// Every source reports 3000 ms, so a 4 s idle plays the voice to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ImageView icon = (ImageView) rowView(0).findViewById(R.id.message_item_image_voice);
		rowView(0).findViewById(R.id.message_item_layout_voice).performClick();
		idle();
		assertTrue(VoiceProcess.player.isPlaying());
		assertTrue(((AnimationDrawable) icon.getBackground()).isRunning());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(VoiceProcess.player.isPlaying());
		assertFalse(icon.getBackground() instanceof AnimationDrawable);

		Files.write(local.toPath(), "broken".getBytes());
		// Playing the local copy now throws, so the row fetches the file again and its bytes
		// return to the uploaded ones.
		ShadowMediaPlayer.addException(DataSource.toDataSource(local.getPath()), new IOException("cannot play"));
		rowView(0).findViewById(R.id.message_item_layout_voice).performClick();
		waitUntil("fetched again", () -> new String(Files.readAllBytes(local.toPath())).equals("#!AMR\nvoice"));
	}

	/** A received picture that its server cannot give is fetched once more, then left as failed. */
	@Test
	public void pictureThatCannotBeHadIsNotFetchedWithoutEnd() throws Exception {
		chatTab("13800000109");
		AtomicInteger gets = new AtomicInteger();
		HttpServer broken = failingFileServer(gets);
		op("POST", "/op/push?to=a1$13800000109&icode=206", "{\"from\":\"agent7\",\"body\":[{\"style\":2,\"pic\":\"http://127.0.0.1:"
				+ broken.getAddress().getPort() + "/p.png\"}]}");
		// At least two requests: the first fetch and one more.
		waitUntil("tried again", () -> rows() == 1 && gets.get() >= 2);
		// Twenty frames, one second of the main looper, let the tries settle; the next twenty must
		// add none.
		frames(20);
		int tries = gets.get();
		frames(20);
		broken.stop(0);
		assertEquals(tries, gets.get());
	}
}
