/*
 * Drives a received video message end to end. A file is uploaded to the test server, and a push
 * carrying its URL reaches the logged-in user's chat tab. The row first offers a download, and
 * once downloaded it starts a viewer Intent whose file holds the same bytes as the upload. The
 * stored message also keeps the length given in the push.
 */
package com.drarano.epccp.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.drarano.epccp.AppTestCase;
import com.drarano.epccp.R;
import com.drarano.epccp.db.dao.DatabaseDao;
import com.drarano.epccp.ui.MainFragmentActivity;
import com.drarano.epccp.util.HttpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J38: a received video row downloads the video, then hands it to a player. */
@RunWith(RobolectricTestRunner.class)
public class ChatVideoRowTest extends AppTestCase {

	/** A new process starts with no database helper (an earlier test's user leaves theirs). */
	@Before
	public void noEarlierUsersDatabase() {
		// Dropping the helper makes the next login open its own user's database, so the list and
		// stored message checked below hold only this push.
		DatabaseDao.getInstance(RuntimeEnvironment.getApplication()).DestroyDBHelper();
	}

	@Test
	public void receivedVideoDownloadsThenOpensInAPlayer() throws Exception {
		byte[] video = "3gp video bytes".getBytes(StandardCharsets.UTF_8);
		File file = File.createTempFile("clip", ".3gp");
		Files.write(file.toPath(), video);
		String url = HttpUtil.upload("http://127.0.0.1:" + server.getHttpPort() + "/upload", "35", file);
		register("13800000004", "secret4", "小周");
		MainFragmentActivity main = login("13800000004", "secret4");
		main.findViewById(R.id.tv_menu_two).performClick();
		waitUntil("chat tab", () -> main.findViewById(R.id.chat_message_listview) != null);
		// The body element is itself a JSON string: style 10, an empty pic, time 5 and the
		// uploaded file's url; the time is what getVoideLen later reports.
		op("POST", "/op/push?to=a1$13800000004&icode=202", "{\"from\":\"ent\",\"emtype\":2,\"body\":[\"{\\\"style\\\":10,\\\"pic\\\":\\\"\\\",\\\"time\\\":5,\\\"url\\\":\\\""
				+ url + "\\\"}\"]}");
		ListView chat = (ListView) main.findViewById(R.id.chat_message_listview);
		// Written as 1 + 1: one child is there before the push, plus the video row, which is why
		// child index 1 is read below.
		waitUntil("video row", () -> chat.getChildCount() == 1 + 1);
		TextView state = (TextView) chat.getChildAt(1).findViewById(R.id.message_text_voide_prosize);
		assertEquals("点击下载视频", state.getText().toString());
		assertEquals(5, DatabaseDao.getInstance(main).selectMsgInfoList(1, 10).get(0).getVoideLen());

		// The first click starts the download; only after the label has changed does a second
		// click hand the local file to a player.
		chat.getChildAt(1).findViewById(R.id.message_item_layout_video).performClick();
		waitUntil("downloaded", () -> "点击播放视频".equals(state.getText().toString()));
		chat.getChildAt(1).findViewById(R.id.message_item_layout_video).performClick();
		Intent player = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/3gp", player.getType());
		// The Intent's data points at the downloaded copy, and its bytes must equal what was
		// uploaded.
		assertArrayEquals(video, Files.readAllBytes(new File(player.getData().getPath()).toPath()));
	}
}
