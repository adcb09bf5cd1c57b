/*
 * Opens the coupon list, the points mall, the goods detail, the points help, my points and my
 * exchanges with the same bare intent the personal centre sends. Each test waits for the screen's
 * asynchronous load and compares the rows' rendered text with the data the store holds. Rows are
 * read through the adapter wrapped inside each PullToRefreshListView, so header views never count.
 * The exchange test also reads the StandInServer store afterwards to check the score, stock,
 * payment and exchange rows it wrote. open and rows are package-level and reused by
 * CreditRulesTest.
 */
package com.syvafen.lhyz.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.syvafen.lhyz.AppTestCase;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.IntegralItem;
import com.syvafen.lhyz.ui.personal.integral.IntegralCenterActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralDetailActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralHelpActivity;
import com.syvafen.lhyz.ui.personal.integral.MyExchageActivity;
import com.syvafen.lhyz.ui.personal.integral.MyExchangeDetailActivity;
import com.syvafen.lhyz.ui.personal.integral.MyIncomeView;
import com.syvafen.lhyz.ui.personal.integral.MyIntegralActivity;
import com.syvafen.lhyz.ui.personal.integral.MyOutcomeView;
import com.syvafen.lhyz.widget.view.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.StandInServer;
import standin.Store;

/**
 * The jobs of the personal centre's coupons, points mall, my points and my exchanges, each started with
 * the intent the personal centre sends.
 */
public class CreditJobsTest extends AppTestCase {

	/** The intent PersonalCenterActivity (or a screen of this area) sends for the screen. */
	static <T extends Activity> T open(Class<T> type) {
		// The intent carries no extras, so each screen must load everything itself from the login
		// state and the server.
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The rows of the pull-to-refresh list (without its header). */
	static ListAdapter rows(View root, int listId) {
		ListView list = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
		// The list adds header views, so its adapter is a HeaderViewListAdapter; the wrapped
		// adapter counts only data rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	static String row(View root, int listId, int index) {
		ListView list = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
		// A fresh row view is built with no convertView and flattened to its shown texts, each
		// followed by a newline.
		return shownText(rows(root, listId).getView(index, null, list));
	}

	static void clickRow(View root, int listId, int index) {
		ListView list = ((PullToRefreshListView) root.findViewById(listId)).getRefreshableView();
		// Positions in the ListView include the header, so data row 0 is position 1. This assumes
		// exactly one header view, unlike PersonalCentreTest, which reads getHeaderViewsCount.
		list.performItemClick(null, index + 1, 0);
	}

	@Test
	public void myCouponsShowTypeStatusLimitAndDiscount() {
		login(PHONE, PASSWORD);
		MyCouponActivity screen = open(MyCouponActivity.class);
		View root = screen.getWindow().getDecorView();
		// The list fills only after the server answers, hence the wait for all three coupons.
		waitUntil(() -> rows(root, R.id.mycoupon_listview).getCount() == 3);

		// The hour is matched by \d\d, so the check holds whatever hour the timestamp renders
		// with.
		assertTrue(row(root, R.id.mycoupon_listview, 0).matches(
				"城南小馆\n全场菜品八五折\n满50.0元使用\n有效期至：2030-01-01 \\d\\d:00\n券号：CP20250101001\n8.5\n折\n"));
		// a voucher without a name still shows its value
		assertTrue(row(root, R.id.mycoupon_listview, 1).matches(
				"万家超市\n满100.0元使用\n有效期至：2030-01-01 \\d\\d:00\n券号：CP20250102002\n20元代金券\n"));
		assertTrue(row(root, R.id.mycoupon_listview, 2).contains("免费体验课一次\n不限金额\n"));
		assertTrue(row(root, R.id.mycoupon_listview, 2).endsWith("体验券\n"));
		ListView list = ((PullToRefreshListView) root.findViewById(R.id.mycoupon_listview)).getRefreshableView();
		// Collected for all three rows so one assertion shows every stamp's visibility.
		int[] stamps = new int[3];
		for (int i = 0; i < 3; i++) {
			stamps[i] = rows(root, R.id.mycoupon_listview).getView(i, null, list)
					.findViewById(R.id.status_imageview).getVisibility();
		}
		// 8 is View.GONE and 0 is View.VISIBLE: the first coupon shows no status stamp, the other
		// two do.
		assertEquals("[8, 0, 0]", Arrays.toString(stamps));
	}

	@Test
	public void pointsMallListsGoodsScoreAndOpensDetailAndHelp() {
		login(PHONE, PASSWORD);
		IntegralCenterActivity mall = open(IntegralCenterActivity.class);
		View root = mall.getWindow().getDecorView();
		// The score arrives in its own answer, so both the five goods and the 500 are awaited.
		waitUntil(() -> rows(root, R.id.integral_listview).getCount() == 5 && shownText(mall).contains("500"));
		assertTrue(shownText(mall).contains("我的积分：\n500\n"));
		// Each row reads status, name and price; rows 3 and 4 are sold out and ended.
		assertEquals("进行中\n洗车一次\n100积分\n", row(root, R.id.integral_listview, 0));
		assertEquals("已兑完\n保温杯\n300积分\n", row(root, R.id.integral_listview, 3));
		assertEquals("已结束\n新年台历\n50积分\n", row(root, R.id.integral_listview, 4));

		mall.findViewById(R.id.help_button).performClick();
		assertEquals(IntegralHelpActivity.class.getName(), nextStarted(mall).getComponent().getClassName());
		clickRow(root, R.id.integral_listview, 0);
		Intent detail = nextStarted(mall);
		assertEquals(IntegralDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Row 0 is goods 5, so the list is not in id order; the detail receives the whole item as
		// the integralItem extra.
		assertEquals("5", ((IntegralItem) detail.getSerializableExtra("integralItem")).getId());
	}

	@Test
	public void exchangeFromTheDetailLowersTheScore() {
		login(PHONE, PASSWORD);
		IntegralCenterActivity mall = open(IntegralCenterActivity.class);
		waitUntil(() -> rows(mall.getWindow().getDecorView(), R.id.integral_listview).getCount() == 5);
		clickRow(mall.getWindow().getDecorView(), R.id.integral_listview, 0);
		// The captured intent is replayed to start the detail, as the system would.
		IntegralDetailActivity detail = start(IntegralDetailActivity.class, nextStarted(mall));
		waitUntil(() -> shownText(detail).contains("剩余"));
		// Goods 5 costs 100, with 4 exchanged and 6 left before the exchange.
		assertTrue(shownText(detail).contains("所需积分：\n100\n4已兑换\n剩余6人\n"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buttom_view).getVisibility());

		detail.findViewById(R.id.exchange_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The confirm dialog names the price before anything is charged.
		assertTrue(shownText(dialog.getWindow().getDecorView()).contains("兑换此商品将扣除您100积分"));
		dialog.findViewById(R.id.common_dialog_confirm).performClick();
		waitUntil(detail::isFinishing);
		assertEquals("兑换成功", lastToast());

		// the score is lowered, a payment row and an exchange are added, the goods has one less left
		Store store = StandInServer.store();
		// 500 minus the price of 100 leaves 400, and exnum rises from 4 to 5.
		assertEquals("400", Store.str(store.find("scores", "uid", "1"), "score"));
		assertEquals("5", Store.str(store.byId("mallgoods", "5"), "exnum"));
		JsonObject pay = store.list("credits").get(0).getAsJsonObject();
		// One string so a mismatch shows all four fields of the payment at once.
		assertEquals("1 pay -100 兑换洗车一次", Store.str(pay, "uid") + " " + Store.str(pay, "type") + " "
				+ Store.str(pay, "credit") + " " + Store.str(pay, "score_name"));
		JsonObject exchange = store.list("exchanges").get(0).getAsJsonObject();
		assertEquals("5 100 30", Store.str(exchange, "goodsid") + " " + Store.str(exchange, "use_score") + " "
				+ Store.str(exchange, "mount"));
	}

	@Test
	public void helpShowsHowToGetPoints() {
		IntegralHelpActivity help = open(IntegralHelpActivity.class);
		WebView web = (WebView) help.findViewById(R.id.help_webview);
		// The help text is fetched and then loaded as data with a base URL, so the test waits for
		// that call rather than for a loaded URL.
		waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>每日签到：+10积分</p>"));
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Pre-order depth-first: the view itself is tested before its children, and the first
		// match in child order wins; null if the tree holds none.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void myPointsShowIncomeAndPaymentsAndOpenTheMall() {
		login(PHONE, PASSWORD);
		MyIntegralActivity screen = open(MyIntegralActivity.class);
		MyIncomeView income = find(screen.getWindow().getDecorView(), MyIncomeView.class);
		// The income and payment lists share the id myintegral_listview, so the lookup starts from
		// the income view to pick the right one.
		waitUntil(() -> rows(income, R.id.myintegral_listview).getCount() == 2);
		assertTrue(row(income, R.id.myintegral_listview, 0).matches("参加城市骑行活动\n2025-01-02 \\d\\d:00\n\\+20\n"));

		// The second child of the indicator's first child is the payments tab.
		View tabs = screen.findViewById(R.id.myintegral_tab_indicator);
		((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(1).performClick();
		MyOutcomeView outcome = find(screen.getWindow().getDecorView(), MyOutcomeView.class);
		waitUntil(() -> rows(outcome, R.id.myintegral_listview).getCount() == 1);
		// The payments list shows the spent 200 points as -200.
		assertTrue(row(outcome, R.id.myintegral_listview, 0).startsWith("兑换城南小馆50元代金券\n"));
		assertTrue(row(outcome, R.id.myintegral_listview, 0).endsWith("-200\n"));

		// The title's right button leads to the mall.
		screen.findViewById(R.id.common_title_right).performClick();
		assertEquals(IntegralCenterActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
	}

	@Test
	public void myExchangesListAndOpenTheDetail() {
		login(PHONE, PASSWORD);
		MyExchageActivity screen = open(MyExchageActivity.class);
		View root = screen.getWindow().getDecorView();
		waitUntil(() -> rows(root, R.id.myexchage_listview).getCount() == 1);
		assertTrue(row(root, R.id.myexchage_listview, 0).matches("城南小馆50元代金券\n兑换时间:2025-01-03 \\d\\d:00\n200 积分\n"));

		clickRow(root, R.id.myexchage_listview, 0);
		MyExchangeDetailActivity detail = start(MyExchangeDetailActivity.class, nextStarted(screen));
		// (?s) lets .* span the lines between the fields, such as the rest of the exchange time.
		assertTrue(shownText(detail).matches("(?s).*城南小馆50元代金券\n所用积分：\n200\n抵扣金额: 50元\n兑换时间: 2025-.*"
				+ "凭券到店消费可抵扣50元。.*每人限兑一次，兑换后请在有效期内使用。\n"));
	}
}
