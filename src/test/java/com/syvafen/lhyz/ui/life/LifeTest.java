/*
 * Drives the life show list, detail, publish, video preview and video player screens under
 * Robolectric, and checks their text, the intents they start and the records they leave in
 * StandInServer's store. The helpers openList, listView, rows and row read the ListView inside the
 * PullToRefreshListView and skip its header rows, so index 0 is always the first show. popup reads
 * views from the latest PopupWindow, and send taps the title's right button and returns the last
 * toast. When a test follows the app to a later screen, it starts that screen itself from the
 * intent the earlier screen emitted with nextStarted. Login comes before any step that must get
 * past the login check.
 */
package com.syvafen.lhyz.ui.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.LifeItem;
import com.syvafen.lhyz.ui.comment.CommentListActivity;
import com.syvafen.lhyz.ui.map.LocationMapActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.ui.tao.TaoTest;
import com.syvafen.lhyz.ui.video.CompressVideoActivity;
import com.syvafen.lhyz.ui.video.VideoActivity;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Store;
import standin.StandInServer;

/** The life show screens from the home tile "life" and the personal centre's "my life show". */
public class LifeTest extends AppTestCase {

	/**
	 * Starts the list with the given "tag" extra ("other" or "me" in these tests). It then waits
	 * until at least one data row is bound, so callers can read rows and rows straight away.
	 */
	private static LifeMainActivity openList(String tag) {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeMainActivity.class);
		intent.putExtra("tag", tag);
		LifeMainActivity list = start(LifeMainActivity.class, intent);
		waitUntil(() -> rows(list).size() > 0);
		return list;
	}

	/**
	 * The refreshable view is the real ListView inside the PullToRefreshListView, and its count
	 * includes header views.
	 */
	private static ListView listView(Activity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.life_listview)).getRefreshableView();
	}

	/**
	 * Starts at the header count so that only LifeItem data rows are collected. For example, with
	 * 1 header and 10 shows, positions 1 to 10 become indexes 0 to 9.
	 */
	private static List<LifeItem> rows(Activity list) {
		ListView view = listView(list);
		List<LifeItem> rows = new ArrayList<LifeItem>();
		for (int i = view.getHeaderViewsCount(); i < view.getCount(); i++) {
			rows.add((LifeItem) view.getItemAtPosition(i));
		}
		return rows;
	}

	/**
	 * Asks the adapter for a fresh view with no recycled view, so the bound text and visibility
	 * can be read even for rows not laid out on screen. index counts data rows, not headers.
	 */
	private static View row(Activity list, int index) {
		ListView view = listView(list);
		return view.getAdapter().getView(view.getHeaderViewsCount() + index, null, view);
	}

	/**
	 * Only the most recently shown PopupWindow is searched, so call this after the popup holding
	 * the wanted id has opened.
	 */
	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/**
	 * Returns whatever toast was shown last, which can be left over from an earlier step if this
	 * tap shows none.
	 */
	private static String send(Activity screen) {
		screen.findViewById(R.id.common_title_right).performClick();
		return lastToast();
	}

	@Test
	public void publicListShowsApprovedShowsAndLeadsOn() {
		// Eight more approved shows (check_status "20") sit on top of the shows already stored, so
		// the first page fills to 10 rows and a second page is needed.
		for (int i = 0; i < 8; i++) {
			JsonObject show = new JsonObject();
			show.addProperty("uid", "61");
			show.addProperty("type", "2");
			show.addProperty("content", "小记" + i);
			show.addProperty("check_status", "20");
			StandInServer.store().add("liveshows", show);
		}
		LifeMainActivity list = openList("other");
		assertEquals(10, rows(list).size());
		// Pulling the list loads the next page. The wait expects two more rows, 12 in all, and the
		// last row is the show with id "1".
		TaoTest.pull((PullToRefreshListView) list.findViewById(R.id.life_listview), 300, 50);
		waitUntil(() -> rows(list).size() == 12);
		assertEquals("1", rows(list).get(11).getLifeId());

		// Rows 8 onwards are the shows that were already stored before the eight new ones.
		View images = row(list, 8);
		// A row's text is the user name, the time formatted from the stored seconds value, the
		// content, and then two counters.
		assertEquals("小林\n" + com.syvafen.lhyz.util.TimeUtil.formatPHPTime("1401100000") + "\n瘦西湖的荷花开了。\n15\n1\n",
				shownText(images));
		assertEquals(View.VISIBLE, images.findViewById(R.id.image_three).getVisibility());
		View video = row(list, 9);
		assertTrue(shownText(video).startsWith("139****0002\n"));
		// Tapping a video row's video area starts VideoActivity with the file path under the
		// server's base URL.
		video.findViewById(R.id.video_layout).performClick();
		Intent play = nextStarted(list);
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(StandInServer.base() + "/files/life3.mp4", play.getStringExtra("path"));
		assertTrue(shownText(row(list, 11)).endsWith("下雨天，在家听雨。\n4\n0\n"));

		// The head image checks login first, so with nobody logged in it leads to LoginActivity.
		images.findViewById(R.id.life_list_item_user_head_imageview).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		// The click position is the header count plus 9, which is data row 9. The detail intent
		// gets tag, friendName (a masked phone here), id, type and videoStatus, which are checked
		// joined by "|".
		listView(list).performItemClick(null, listView(list).getHeaderViewsCount() + 9, 0);
		Intent detail = nextStarted(list);
		assertEquals("other|13900000002|3|0|20", detail.getStringExtra("tag") + "|"
				+ detail.getStringExtra("friendName") + "|" + detail.getStringExtra("id") + "|"
				+ detail.getStringExtra("type") + "|" + detail.getStringExtra("videoStatus"));

		// The friends button also needs login, and it shows a login toast as well as starting
		// LoginActivity.
		list.findViewById(R.id.common_title_right_friend).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		assertEquals("请先登录", lastToast());
	}

	@Test
	public void myListShowsReviewStatusAndFriendsListNeedsLogin() {
		login(PHONE, PASSWORD);
		LifeMainActivity mine = openList("me");
		// With tag "me" the title changes, and each row adds its review status, which the public
		// list then leaves out.
		assertEquals("我的生活秀", ((android.widget.TextView) mine.findViewById(R.id.common_title_center_text)).getText());
		assertEquals(2, rows(mine).size());
		assertTrue(shownText(row(mine, 0)).contains("审核未通过"));
		assertTrue(shownText(row(mine, 1)).contains("审核通过"));

		LifeMainActivity all = openList("other");
		assertFalse(shownText(row(all, 0)).contains("审核"));
		all.findViewById(R.id.common_title_right_friend).performClick();
		// The friends list is started from the intent the button built, so its "tag" extra is
		// exactly what the app set.
		Intent intent = nextStarted(all);
		assertEquals("friend", intent.getStringExtra("tag"));
		LifeMainActivity friends = start(LifeMainActivity.class, intent);
		waitUntil(() -> rows(friends).size() > 0);
		assertEquals(1, rows(friends).size());
		assertEquals("小林", rows(friends).get(0).getUserName());
	}

	@Test
	public void detailShowsTheShowAndCommentsGoToItsList() {
		// The detail is started directly with the same extras the list would pass, here for show
		// 4, which is an image show.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeInfoActivity.class);
		intent.putExtra("tag", "other");
		intent.putExtra("friendName", "小林");
		intent.putExtra("id", "4");
		intent.putExtra("type", "1");
		intent.putExtra("videoStatus", "");
		LifeInfoActivity info = start(LifeInfoActivity.class, intent);
		waitUntil(() -> shownText(info).contains("小林"));
		assertTrue(shownText(info).contains("瘦西湖的荷花开了。\n评论(1)\n"));
		// The (?s) flag lets ".*" cross line breaks. The pattern needs the commenter's name, then
		// any single line, then the reply label.
		assertTrue(shownText(info).matches("(?s).*小杨\n[^\n]*\n回复\n.*"));
		info.findViewById(R.id.life_info_image_layout).performClick();
		// Tapping the images opens the album with all 4 of the show's image URLs.
		assertEquals(4, nextStarted(info).getStringArrayListExtra("imageUrlList").size());
		info.findViewById(R.id.comment_layout).performClick();
		Intent comments = nextStarted(info);
		assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The comment area hands eventId and comment_type to CommentListActivity, checked joined
		// by "|".
		assertEquals("4|live_show", comments.getStringExtra("eventId") + "|" + comments.getStringExtra("comment_type"));

		EditText text = (EditText) info.findViewById(R.id.life_info_send_comment_edittext);
		// An empty comment is refused with a toast before the login check. A non-empty one with
		// nobody logged in goes to LoginActivity.
		info.findViewById(R.id.life_info_send_button).performClick();
		assertEquals("请输入评论内容", lastToast());
		text.setText("真美");
		info.findViewById(R.id.life_info_send_button).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(info).getComponent().getClassName());
		login(PHONE, PASSWORD);
		// Each comment is waited for before the next is sent, so the four posts reach the server
		// one after another.
		for (String comment : new String[] {"真美", "想去看看", "几点拍的", "下次一起"}) {
			text.setText(comment);
			info.findViewById(R.id.life_info_send_button).performClick();
			waitUntil(() -> shownText(info.findViewById(R.id.comment_listview)).contains(comment));
		}
		assertEquals("评论成功", lastToast());
		ListView shown = (ListView) info.findViewById(R.id.comment_listview);
		// The detail's list holds 3 comments with the newest first, while the store holds 5 for
		// this show: the 1 it had plus the 4 new ones.
		assertEquals(3, shown.getCount());
		assertEquals("下次一起", ((com.syvafen.lhyz.logic.model.CommentItem) shown.getItemAtPosition(0)).getContent());
		assertEquals(5, StandInServer.store().filter("comments", "target", "live_show:4").size());
	}

	@Test
	public void publishWithAPhotoAndPlaceWaitsForReviewInMyList() throws Exception {
		LifeMainActivity list = openList("other");
		// The title's right button opens the publish screen, whose intent is kept to feed its
		// result back to the list at the end.
		list.findViewById(R.id.common_title_right).performClick();
		Intent intent = nextStarted(list);
		LifePublishActivity publish = start(LifePublishActivity.class, intent);
		send(publish);
		assertEquals(LoginActivity.class.getName(), nextStarted(publish).getComponent().getClassName());
		login(PHONE, PASSWORD);
		// After login, an empty text is refused with a toast and nothing is posted.
		assertEquals("亲,说点什么吧", send(publish));

		((EditText) publish.findViewById(R.id.life_publish_content_edittext)).setText("个园的竹子");
		publish.findViewById(R.id.life_publish_address_layout).performClick();
		Intent map = nextStarted(publish);
		assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
		// The map result carries an address and a "point" string. It is handed to the publish
		// screen as the reply to the map intent.
		shadowOf(publish).receiveResult(map, 10000, new Intent().putExtra("address", "扬州市盐阜东路").putExtra("point", "1,2"));
		publish.findViewById(R.id.life_publish_select_imageview).performClick();
		popup(R.id.select_picture).performClick();
		popup(R.id.select_picture).performClick();
		TaoTest.pickPhoto(publish);
		send(publish);
		waitUntil(publish::isFinishing);
		// The newest show must hold the text, type "1", check_status "10", the picked address and
		// one image.
		JsonObject show = StandInServer.store().list("liveshows").get(0).getAsJsonObject();
		assertEquals("个园的竹子|1|10|扬州市盐阜东路|1", Store.str(show, "content") + "|" + Store.str(show, "type") + "|"
				+ Store.str(show, "check_status") + "|" + Store.str(show, "address") + "|" + show.getAsJsonArray("imgs").size());
		LifeMainActivity mine = openList("me");
		// In "me" the unreviewed show is listed with its waiting-for-review label.
		assertTrue(shownText(row(mine, 0)).contains("个园的竹子\n"));
		assertTrue(shownText(row(mine, 0)).contains("等待审核"));

		// The stored show is approved. The publish screen's result code is then handed to the
		// list, which reloads and puts the new show first among 5 rows.
		show.addProperty("check_status", "20");
		shadowOf(list).receiveResult(intent, shadowOf(publish).getResultCode(), null);
		waitUntil(() -> rows(list).size() == 5);
		assertEquals("个园的竹子", rows(list).get(0).getContent());
	}

	/** A video picked in the gallery; its preview screen is started and returned to the caller. */
	private static CompressVideoActivity pickVideo(LifePublishActivity publish) throws Exception {
		publish.findViewById(R.id.life_publish_select_imageview).performClick();
		popup(R.id.select_video).performClick();
		popup(R.id.select_video).performClick();
		// The app only needs a readable file at the picked path. The 2048 zero bytes are never
		// decoded, because the metadata and frame below are registered for that path in
		// ShadowMediaMetadataRetriever.
		File file = new File(publish.getCacheDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[2048]);
		out.close();
		String path = file.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2");
		ShadowMediaMetadataRetriever.addFrame(path, 1000, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		// The file URI is returned as the gallery's RESULT_OK reply to the chooser intent. The
		// publish screen then starts CompressVideoActivity, which the test starts from that
		// intent.
		shadowOf(publish).receiveResult(nextStarted(publish), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		Intent intent = nextStarted(publish);
		CompressVideoActivity preview = start(CompressVideoActivity.class, intent);
		// Confirming the preview sets its result code, which is handed back to the publish screen
		// so that it shows the picked video.
		preview.findViewById(R.id.common_title_right).performClick();
		shadowOf(publish).receiveResult(intent, shadowOf(preview).getResultCode(), null);
		return preview;
	}

	@Test
	public void videoIsPreviewedPostedAndADeletedOneIsNotSent() throws Exception {
		login(PHONE, PASSWORD);
		LifePublishActivity publish = start(LifePublishActivity.class);
		((EditText) publish.findViewById(R.id.life_publish_content_edittext)).setText("古运河夜景");
		CompressVideoActivity preview = pickVideo(publish);
		VideoView player = (VideoView) preview.findViewById(R.id.compress_video_view);
		ShadowVideoView video = shadowOf(player);
		// The preview plays the picked file, and each tap on the player toggles it between paused
		// and started.
		assertTrue(video.getVideoPath().endsWith("clip.mp4"));
		player.start();
		player.performClick();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		player.performClick();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The preview's confirm result code is 2000, and the publish screen then shows its video
		// layout.
		assertEquals(2000, shadowOf(preview).getResultCode());
		assertEquals(View.VISIBLE, publish.findViewById(R.id.life_publish_upload_video_layout).getVisibility());

		// Deleting the video through its popup hides the layout. The show that is sent is then
		// type "2" and nothing is uploaded.
		publish.findViewById(R.id.life_publish_video_imageview).performClick();
		popup(R.id.delete_picture).performClick();
		assertEquals(View.GONE, publish.findViewById(R.id.life_publish_upload_video_layout).getVisibility());
		send(publish);
		waitUntil(publish::isFinishing);
		JsonObject show = StandInServer.store().list("liveshows").get(0).getAsJsonObject();
		assertEquals("a deleted video is not sent", "2", Store.str(show, "type"));
		assertEquals(0, StandInServer.store().list("uploads").size());

		LifePublishActivity again = start(LifePublishActivity.class);
		((EditText) again.findViewById(R.id.life_publish_content_edittext)).setText("古运河夜景");
		// A second publish keeps the video, so it is sent as type "0" with a video_url ending in
		// the file's name.
		pickVideo(again);
		send(again);
		waitUntil(again::isFinishing);
		show = StandInServer.store().list("liveshows").get(0).getAsJsonObject();
		assertEquals("0", Store.str(show, "type"));
		assertTrue(Store.str(show, "video_url").endsWith("clip.mp4"));
	}

	@Test
	public void videoPlaysFromTheListAndTheDetailHoldsUnreviewedOnes() {
		LifeMainActivity list = openList("other");
		// Row 1 is the video show, and its player intent is started as the list emitted it.
		row(list, 1).findViewById(R.id.video_layout).performClick();
		VideoActivity activity = start(VideoActivity.class, nextStarted(list));
		VideoView player = (VideoView) activity.findViewById(R.id.video_view);
		ShadowVideoView video = shadowOf(player);
		assertEquals(StandInServer.base() + "/files/life3.mp4", video.getVideoPath());
		// The test calls the prepared listener itself. The screen then hides its loading view and
		// starts playback, and each later tap toggles playing.
		video.getOnPreparedListener().onPrepared(null);
		assertEquals(View.GONE, activity.findViewById(R.id.video_loading).getVisibility());
		assertTrue(player.isPlaying());
		player.performClick();
		assertFalse(player.isPlaying());
		player.performClick();
		assertTrue(player.isPlaying());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LifeInfoActivity.class);
		intent.putExtra("tag", "other");
		intent.putExtra("id", "3");
		intent.putExtra("type", "0");
		// videoStatus "10" on a video show makes the image area show a waiting-for-review toast
		// and start nothing.
		intent.putExtra("videoStatus", "10");
		LifeInfoActivity info = start(LifeInfoActivity.class, intent);
		waitUntil(() -> shownText(info).contains("运河边"));
		info.findViewById(R.id.life_info_image_layout).performClick();
		assertEquals("视频审核中,请等待...", lastToast());
		assertEquals(null, nextStarted(info));
	}
}
