/*
 * Tests MerchantDetailActivity as the merchant home opens it, using MerchantTest's static helpers
 * home, tapRow, pullList and adapter. detail(i, comments) opens recommended shop i and waits for
 * both the comment heading and the expected number of comment rows. The tests then check the shown
 * text, started intents, popups and dialogs. They also check counters in StandInServer's store
 * that the screen's calls change, such as viewnum, phonenum and the stored shop comments. Each
 * test that needs login logs in before opening the detail.
 */
package com.syvafen.lhyz.ui.merchant;

import static com.syvafen.lhyz.ui.merchant.MerchantTest.adapter;
import static com.syvafen.lhyz.ui.merchant.MerchantTest.home;
import static com.syvafen.lhyz.ui.merchant.MerchantTest.pullList;
import static com.syvafen.lhyz.ui.merchant.MerchantTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.baidu.mapapi.map.MapView;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.album.ViewPagerAlbumActivity;
import com.syvafen.lhyz.logic.model.CouponItem;
import com.syvafen.lhyz.logic.model.MerchantCommentItem;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;
import standin.StandInServer;

/**
 * The merchant detail (opened from a recommended shop on the merchant home), its comments, coupons,
 * dialling and map, against the server stand-in.
 */
public class MerchantDetailTest extends AppTestCase {

	/** The detail of recommended shop i, as the merchant home opens it, once the shop and its comments are in. */
	private static MerchantDetailActivity detail(int i, int comments) {
		MerchantMainActivity main = home();
		tapRow((ListView) main.findViewById(R.id.merchant_main_listview), i);
		// The detail is started from the intent the home's row tap emitted, so it gets the same
		// shopId extra.
		MerchantDetailActivity detail = start(MerchantDetailActivity.class, nextStarted(main));
		ListView list = pullList(detail, R.id.bis_comment_listview);
		// The shop text and the comments arrive separately, so both the heading and the comment
		// count must be in before the detail is returned.
		waitUntil(() -> shownText(detail).contains("网友点评") && adapter(list).getCount() == comments);
		return detail;
	}

	private static List<String> comments(ListView list) {
		List<String> out = new ArrayList<String>();
		// adapter unwraps any header adapter, so i runs over comment items only.
		for (int i = 0; i < adapter(list).getCount(); i++) {
			out.add(((MerchantCommentItem) adapter(list).getItem(i)).getContent());
		}
		return out;
	}

	private static String started(android.app.Activity activity) {
		// Fails with an exception if no activity was started, so use it only where a screen must
		// start.
		return nextStarted(activity).getComponent().getClassName();
	}

	private static float rating(MerchantDetailActivity detail) {
		// The rating bar shows the shop's average score.
		return ((RatingBar) detail.findViewById(R.id.lhyz_shop_info_rating_bar)).getRating();
	}

	@Test
	public void detailShowsTheShopAndOpensSharePhotosCommentsAndDials() {
		login(PHONE, PASSWORD);
		MerchantDetailActivity detail = detail(0, 3);
		String shown = shownText(detail);
		for (String text : new String[] {"冶春茶社", "领券", "浏览 121 次", "0514-87364568", "8次", "扬州市广陵区丰乐下街8号",
				"翡翠烧卖最为有名", "网友点评（4）", "1/3"}) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
		assertEquals("the newest three", Arrays.asList("人太多，排了半小时队。", "三丁包名不虚传。", "环境好，临河吃早茶很舒服。"),
				comments(pullList(detail, R.id.bis_comment_listview)));
		// The score shown is 4.0, and reading the detail has raised the stored viewnum to 121.
		assertEquals(4.0f, rating(detail), 0.01f);
		assertEquals("the read counted a visit", 121, Store.num(StandInServer.store().byId("shops", "1"), "viewnum"));

		ViewPager pager = (ViewPager) detail.findViewById(R.id.merchant_info_image_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// The pager's children are created after layout, so the test waits for one before tapping
		// it.
		waitUntil(() -> pager.getChildCount() > 0);
		pager.getChildAt(0).performClick();
		Intent album = nextStarted(detail);
		assertEquals(ViewPagerAlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(3, album.getStringArrayListExtra("imageUrlList").size());

		// The title's right button shares through WXEntryActivity with text naming the shop. The
		// comment title opens the full list with shopId 1.
		detail.findViewById(R.id.common_title_right).performClick();
		Intent share = nextStarted(detail);
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("shareContent").contains("冶春茶社"));
		detail.findViewById(R.id.lhyz_shop_detail_comment_title).performClick();
		Intent comments = nextStarted(detail);
		assertEquals(MerchantCommentListActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(1, comments.getIntExtra("shopId", 0));

		// When logged in, the coupon popup loads the shop's 2 coupons into its list.
		detail.findViewById(R.id.lhyz_shop_detail_coupons).performClick();
		PopupWindow tickets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView couponList = (ListView) tickets.getContentView().findViewById(R.id.get_tickets_listview);
		waitUntil(() -> couponList.getAdapter() != null && couponList.getAdapter().getCount() == 2);
		assertEquals("满100减20", ((CouponItem) couponList.getAdapter().getItem(0)).getName());

		// The phone dialog lists 2 numbers. Confirming starts ACTION_CALL with a "tel:" URI, and
		// the stored phonenum rises from 8 to 9.
		detail.findViewById(R.id.lhyz_shop_detail_phone_layout).performClick();
		Dialog dial = ShadowDialog.getLatestDialog();
		assertEquals("the shop's phone and its other way", 2,
				((ListView) dial.findViewById(R.id.lhyz_dail_phone_listview)).getAdapter().getCount());
		dial.findViewById(R.id.common_dialog_confirm).performClick();
		Intent call = nextStarted(detail);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0514-87364568", call.getDataString());
		waitUntil(() -> Store.num(StandInServer.store().byId("shops", "1"), "phonenum") == 9);
	}

	@Test
	public void mapMarksTheShop() {
		MerchantDetailActivity detail = detail(0, 3);
		detail.findViewById(R.id.lhyz_shop_detail_map_location_layout).performClick();
		Intent intent = nextStarted(detail);
		assertEquals("merchant", intent.getStringExtra("flag"));
		// The map screen is started from the detail's intent, whose "flag" extra is "merchant".
		ShopAddressMapActivity map = start(ShopAddressMapActivity.class, intent);
		MapView mapView = (MapView) map.findViewById(R.id.show_location_map_view);
		assertEquals("冶春茶社", mapView.getOverlays().get(0).getItem(0).getTitle());
		// Map centre values are in millionths of a degree. 32401000 is 32.401 and 119430000 is
		// 119.43, and each is allowed to differ by 1.
		assertEquals(32401000, mapView.getMapCenter().getLatitudeE6(), 1);
		assertEquals(119430000, mapView.getMapCenter().getLongitudeE6(), 1);
		assertTrue(shownText(map).contains("冶春茶社"));
	}

	@Test
	public void commentListPagesAndTakesANewComment() {
		login(PHONE, PASSWORD);
		MerchantDetailActivity detail = detail(0, 3);
		detail.findViewById(R.id.lhyz_shop_detail_comment_title).performClick();
		MerchantCommentListActivity screen = start(MerchantCommentListActivity.class, nextStarted(detail));
		ListView list = pullList(screen, R.id.event_comment_listview);
		// The full list shows all 4 comments, newest first.
		waitUntil(() -> adapter(list).getCount() == 4);
		assertEquals("人太多，排了半小时队。", comments(list).get(0));

		((EditText) screen.findViewById(R.id.send_comment_edittext)).setText("周末再来");
		((RatingBar) screen.findViewById(R.id.lhyz_comment_rating_bar)).setRating(5);
		// Sending with a rating of 5 adds the comment at the top, making 5 rows, and a success
		// toast is shown.
		screen.findViewById(R.id.send_comment_button).performClick();
		waitUntil(() -> adapter(list).getCount() == 5);
		assertEquals("周末再来", comments(list).get(0));
		assertEquals("评论成功", lastToast());
		assertTrue(shownText(list).contains("小杨"));
	}

	@Test
	public void sendingACommentChecksTextAndLoginAndTheRatingJoinsTheScore() {
		MerchantDetailActivity detail = detail(0, 3);
		EditText input = (EditText) detail.findViewById(R.id.lhyz_shop_detail_comment_input);
		View send = detail.findViewById(R.id.lhyz_comment_shop_submit);
		// An empty input is refused with a toast. A filled one with nobody logged in goes to
		// LoginActivity, and the stored count of 5 shop comments shows nothing was posted.
		send.performClick();
		assertEquals("请输入评论内容", lastToast());
		input.setText("一般般");
		send.performClick();
		assertEquals("not logged in", LoginActivity.class.getName(), started(detail));
		assertEquals(5, StandInServer.store().list("shopcomments").size());

		login(PHONE, PASSWORD);
		((RatingBar) detail.findViewById(R.id.lhyz_comment_rating_bar)).setRating(1);
		send.performClick();
		waitUntil(() -> "评论成功".equals(lastToast()) && comments(pullList(detail, R.id.bis_comment_listview)).contains("一般般"));
		// After a successful send the input is cleared.
		assertEquals("", input.getText().toString());

		MerchantDetailActivity again = detail(0, 3);
		// Reopening the shop counts the new rating of 1: (3+5+4+4+1)/5 = 17/5 = 3.4, and the
		// heading becomes 5.
		assertEquals("(3+5+4+4+1)/5", 3.4f, rating(again), 0.01f);
		assertTrue(shownText(again).contains("网友点评（5）"));
	}

	@Test
	public void couponsWithoutLoginGoToLoginAndAnIntroWithPicturesUsesTheWebView() {
		MerchantDetailActivity detail = detail(0, 3);
		detail.findViewById(R.id.lhyz_shop_detail_coupons).performClick();
		// With nobody logged in, the coupon button shows the login-timeout string and starts
		// LoginActivity.
		waitUntil(() -> detail.getString(R.string.ysh_login_timeout).equals(lastToast()));
		assertEquals(LoginActivity.class.getName(), started(detail));

		// Shop 4 has no comments. Its introduction contains pictures, so the web view is shown and
		// the plain text view is hidden.
		MerchantDetailActivity withPictures = detail(4, 0);
		assertEquals(View.VISIBLE, withPictures.findViewById(R.id.lhyz_shop_detail_introduce_webview).getVisibility());
		assertEquals(View.GONE, withPictures.findViewById(R.id.lhyz_shop_detail_introduce).getVisibility());
	}
}
