/*
 * Drives the app's discover screens under Robolectric against the backend's Store, reached as
 * backend.store. Each test seeds users, posts, joins, positions, addresses or orders in the Store.
 * It then builds a screen, either through discover(), which taps an entry of the discover tab, or
 * directly from an Intent, and uses waitFor to let the asynchronous loads finish before it reads
 * list rows and texts. Taps are checked through the Intents they start, the toasts they show and
 * the Store records they change. The helpers at the end share the setup: buy() reaches
 * SpecialActivity through the sale detail, saveAddress() and order() write an address and an order
 * straight into the Store, and attached() lays a list out so its rows are real children.
 */
package com.pelvedor.gzq.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.SearchAttentionActivity;
import com.pelvedor.gzq.activity.SearchCityHostActivity;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.cases.HotspotListActivity;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.service.MusicService;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backend.Store;

/**
 * E1-E11: the discover screens, opened from the discover tab's entries or the screen that opens
 * them, load what the backend stand-in holds and act on it; buying a sale item makes an order that
 * the Ping++ stand-in leaves unpaid unless a test answers paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends BackendTest {

	/**
	 * The model is a user with type 1, and only its share post of type "1" should reach the show
	 * list. The praise and follow taps are made on one row view that was built before either
	 * answer came back, so the check that follows re-fetches the row from the adapter.
	 */
	@Test
	public void showTimeListsModelSharesPraisesOneFollowsItsAuthorOpensItsDetailAndListsTheModels() throws Exception {
		Store.User me = logIn(nextPhone(), "show_viewer");
		Store.User model = user("车模小美", 1);
		model.type = 1;
		Store.Post share = post(model, "1", "content", "赛道日写真");
		// A type "6" post by the same author; the row count of exactly 1 below shows it is left
		// out of this list.
		post(model, "6", "content", "不是车模分享");

		ShowTimeActivity show = Robolectric.buildActivity(ShowTimeActivity.class, discover(1)).setup().get();
		ListView list = list(show, R.id.showtime_pull_refresh_list);
		waitFor(() -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("赛道日写真", text(row, R.id.item_show_filed_title_tv));
		assertEquals("+关注", text(row, R.id.item_show_filed_add_friend_btn));
		// Both taps go to the same detached row, so the follow is sent without waiting for the
		// praise answer.
		row.findViewById(R.id.item_show_filed_zan_ll).performClick();
		row.findViewById(R.id.item_show_filed_add_friend_btn).performClick();
		// the row changes once the app has the server's answer
		waitFor(() -> "已关注".equals(text(rows(list).getView(0, null, list), R.id.item_show_filed_add_friend_btn)));
		// Both the praise and the follow are checked in the Store, not only on screen.
		assertTrue(share.praises.contains(me.uid) && me.follows.contains(model.uid));

		rows(list).getView(0, null, list).performClick();
		Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail gets the post id as a string extra, plus the share type the post was created
		// with.
		assertEquals("" + share.id, detail.getStringExtra("id"));
		assertEquals("1", detail.getStringExtra("share_type"));

		// the car-model tab: the models from the server, the one followed above marked so
		show.findViewById(R.id.showtime_car_model_rb).performClick();
		assertTrue(show.findViewById(R.id.showtime_car_model_ll).isShown());
		ListView models = list(show, R.id.showtime_model_refresh_list);
		waitFor(() -> modelRow(models, model.uid) >= 0);
		int at = modelRow(models, model.uid);
		View shown = rows(models).getView(at, null, models);
		assertEquals("车模小美", text(shown, R.id.discover_car_model_list_item_author_tv));
		// Shares count 2, which equals the two posts made above; so the type "6" post left out of
		// the show list still counts here.
		assertEquals("分享 2", text(shown, R.id.discover_car_model_list_item_share_count_tv));
		assertEquals("威望 2", text(shown, R.id.discover_car_model_list_item_prestige_value_tv));
		assertEquals("已关注", text(shown, R.id.discover_car_model_list_item_attention_iv));
		// The list has a header row, so adapter row at is list position at + 1, and the id
		// argument is passed the same way.
		models.performItemClick(null, at + 1, at + 1); // after the list's header row
		Intent page = next(show);
		assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("" + model.uid, page.getStringExtra("id"));
	}

	/**
	 * Events get stop dates 1 and 20 days ahead in two cities, and one of them gets a joiner. The
	 * test checks the default order, the today and month filters, a city pick through
	 * SearchCityHostActivity, and the detail Intent.
	 */
	@Test
	public void nearbyEventsAreFilteredByTimeAndCityAndOpenTheirDetail() throws Exception {
		logIn(nextPhone(), "event_seeker");
		Store.User organiser = user("聚会发起人", 0);
		// inDays(1) is 23 hours ahead, so it falls within the today filter used below; inDays(20)
		// does not.
		Store.Post tomorrow = post(organiser, "5", "name", "明晚夜跑", "city", "杭州市", "active_stopdate", inDays(1));
		Store.Post later = post(organiser, "5", "name", "月底赛道日", "city", "武汉市", "active_stopdate", inDays(20));
		// One joiner, so the join count shown for this event after the city filter is "1".
		backend.store.joins(later.id).add(user("报名者", 0).uid);

		NearActivityActivity near = Robolectric.buildActivity(NearActivityActivity.class, discover(0)).setup().get();
		ListView list = list(near, R.id.discover_near_activity_list_lv);
		// newest first, the operator's (which is over) among them
		waitFor(() -> events(list).size() >= 3);
		assertEquals(java.util.Arrays.asList("" + later.id, "" + tomorrow.id), events(list).subList(0, 2));
		assertTrue(events(list).contains("900001"));
		assertEquals("月底赛道日", text(rows(list).getView(0, null, list), R.id.item_near_activity_title_tv));
		// The today filter leaves only the event that ends within a day; the month filter then
		// brings back both posted events, but not the seeded one.
		near.findViewById(R.id.near_acitivty_today_rb).performClick();
		waitFor(() -> events(list).equals(java.util.Collections.singletonList("" + tomorrow.id)));
		near.findViewById(R.id.near_acitivty_month_rb).performClick();
		waitFor(() -> events(list).equals(java.util.Arrays.asList("" + later.id, "" + tomorrow.id)));

		// a city picked: its events alone
		near.findViewById(R.id.discover_near_activity_city_tv).performClick();
		Intent pick = next(near);
		SearchCityHostActivity host = Robolectric.buildActivity(SearchCityHostActivity.class, pick).setup().get();
		// Child 0 of the pager holds the domestic city list, which has its own filter box.
		View domestic = ((android.view.ViewGroup) host.findViewById(R.id.vPager)).getChildAt(0);
		ListView cities = (ListView) domestic.findViewById(R.id.city_list);
		waitFor(() -> cities.getAdapter() != null && cities.getCount() > 1);
		((EditText) domestic.findViewById(R.id.filter_edit)).setText("武汉");
		cities.performItemClick(null, 0, 0);
		// Sends the host's result back to near as the answer to the pick request; the city label
		// and the list both follow it.
		returnResult(host, near, pick);
		assertEquals("武汉", text(near, R.id.discover_near_activity_city_tv));
		waitFor(() -> events(list).equals(java.util.Collections.singletonList("" + later.id)));
		assertEquals("1", text(rows(list).getView(0, null, list), R.id.item_near_activity_join_tv));

		rows(list).getView(0, null, list).performClick();
		Intent detail = next(near);
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + later.id, detail.getStringExtra("id"));
	}

	/**
	 * Three users are made before logging in, and positions are set for only two of them. The list
	 * shows just the two with a position, closest first, and then filters by gender through the
	 * title menu. A name search still finds the user with no position, and following it is stored.
	 */
	@Test
	public void nearbyUsersAreListedNearestFirstByGenderFoundByNameAndFollowed() throws Exception {
		Store.User near = user("近处的车友", 0);
		// Longitude then latitude. This point is nearer the viewer's recorded place than the
		// second one, so it is row 0.
		backend.store.setPosition(near.uid, 116.40, 39.91);
		Store.User far = user("远处的女车友", 1);
		backend.store.setPosition(far.uid, 116.50, 40.00);
		// This user has no position, so the nearby list counts only 2; the name search below still
		// finds it.
		Store.User unplaced = user("没定位的车友", 0);
		Store.User me = logIn(nextPhone(), "friend_seeker");

		NearFriendActivity screen = Robolectric.buildActivity(NearFriendActivity.class, discover(2)).setup().get();
		ListView list = list(screen, R.id.discover_near_friend_list_lv);
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("近处的车友", text(rows(list).getView(0, null, list), R.id.discover_car_model_list_item_author_tv));
		assertEquals("远处的女车友", text(rows(list).getView(1, null, list), R.id.discover_car_model_list_item_author_tv));
		// where the user looked from is kept (the location stand-in's default place)
		assertEquals(116.397477, backend.store.position(me.uid)[0], 1e-6);

		screen.findViewById(R.id.title).performClick();
		ListView menu = (ListView) screen.findViewById(R.id.menu_list);
		// Menu row 2 leaves only the gender 1 user; the menu is opened first by tapping the title.
		menu.performItemClick(null, 2, 2);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("远处的女车友", text(rows(list).getView(0, null, list), R.id.discover_car_model_list_item_author_tv));

		// by name: refused empty, then found and followed
		EditText search = (EditText) screen.findViewById(R.id.search_edit);
		// With an empty box the search is refused with a toast and nothing is fetched.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		search.setText("没定位");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(list).getCount() == 1 && "没定位的车友".equals(text(rows(list).getView(0, null, list), R.id.discover_car_model_list_item_author_tv)));
		// The follow tap is made on a laid out child rather than a detached getView row, then
		// confirmed by toast and in the Store.
		attached(list, 0).findViewById(R.id.discover_car_model_list_item_attention_iv).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(me.follows.contains(unplaced.uid));
	}

	/**
	 * Two seeded videos are loaded. Praising row 1 records the viewer against video id "2".
	 * Tapping row 0 first sends MusicService a pause command and then opens the video page. A
	 * fresh screen reads the praise count back from the server.
	 */
	@Test
	public void videosAreListedAPraiseIsKeptAndARowPausesTheMusicAndOpensItsPage() throws Exception {
		Store.User me = logIn(nextPhone(), "video_viewer");
		VideoActivity videos = Robolectric.buildActivity(VideoActivity.class, discover(3)).setup().get();
		ListView list = list(videos, R.id.video_refresh_list);
		waitFor(() -> rows(list).getCount() == 2);
		assertEquals("直通排气声浪对比", text(rows(list).getView(0, null, list), R.id.video_item_title_tv));
		rows(list).getView(1, null, list).findViewById(R.id.video_item_praise_layout).performClick();
		waitFor(() -> backend.store.videoSupports("2").contains(me.uid));

		View first = rows(list).getView(0, null, list);
		first.performClick();
		// The service Intent is checked before the activity one; both are queued by the single tap
		// on row 0.
		Intent music = shadowOf(videos).getNextStartedService();
		assertEquals(MusicService.class.getName(), music.getComponent().getClassName());
		assertEquals("pause", music.getStringExtra("CMD"));
		Intent page = next(videos);
		assertEquals(IntentWebActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("/files/seed/video1.html"));

		// reopened, the praised video shows its praise
		VideoActivity again = Robolectric.buildActivity(VideoActivity.class).setup().get();
		ListView list2 = list(again, R.id.video_refresh_list);
		waitFor(() -> rows(list2).getCount() == 2);
		assertEquals(1, ((com.pelvedor.gzq.entity.VideoEntity) rows(list2).getItem(1)).getSupport());
		assertEquals(0, ((com.pelvedor.gzq.entity.VideoEntity) rows(list2).getItem(0)).getSupport());
	}

	@Test
	public void theSaleListShowsTheOperatorsItemsAndOpensTheirDetail() throws Exception {
		Store.User me = logIn(nextPhone(), "sale_viewer");
		// Adds a praise to the seeded item 800002 before the grid loads, so its row shows "1".
		backend.store.target(800002).praises.add(me.uid);
		SaleActivity sale = Robolectric.buildActivity(SaleActivity.class, discover(5)).setup().get();
		// The grid sits inside PullToRefreshGridView, and getRefreshableView gives the real
		// GridView with its adapter.
		GridView grid = ((PullToRefreshGridView) sale.findViewById(R.id.sale_refresh_gv)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 2);
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("碳纤维尾翼", text(row, R.id.sale_item_title_tv));
		assertEquals("¥899", text(row, R.id.sale_item_price_tv));
		assertEquals("1", text(row, R.id.sale_item_zan_tv));
		row.performClick();
		Intent detail = next(sale);
		assertEquals(SaleDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("800002", detail.getStringExtra("id"));
	}

	/**
	 * Paying with no address is refused; a new address is then entered through AddressActivity,
	 * with its area picked in two dialog steps. Two items are paid by Alipay, and when the payment
	 * returns unpaid the order keeps status "111" and nothing counts as sold. The address saved on
	 * the way is shown again on the next purchase.
	 */
	@Test
	public void buyingAsksForAnAddressThenMakesAnOrderThatStaysUnpaidWhenThePaymentAnswersUnpaid() throws Exception {
		Store.User me = logIn(nextPhone(), "buyer");
		SpecialActivity special = buy("800001");
		assertEquals("轮毂清洗套装", text(special, R.id.special_shop_title_tv));
		assertEquals("总价:¥199.00", text(special, R.id.special_shop_bottom_price_tv));
		special.findViewById(R.id.special_shop_pay_tv).performClick();
		// Paying with no consignee set is refused at once with a toast; no order is made.
		assertEquals("请完善您的收货地址", ShadowToast.getTextOfLatestToast());

		// a new address: the area from the app's region list
		special.findViewById(R.id.special_right_address_iv).performClick();
		Intent edit = next(special);
		// An empty oid marks a new address rather than the address of an existing order; compare
		// the order state test, which passes the order id.
		assertEquals("", edit.getStringExtra("oid"));
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class, edit).setup().get();
		((EditText) address.findViewById(R.id.special_address_name_et)).setText("张三");
		((EditText) address.findViewById(R.id.special_address_phone_et)).setText("13912345678");
		((EditText) address.findViewById(R.id.special_address_address_et)).setText("天河路1号");
		((EditText) address.findViewById(R.id.special_address_postcode_et)).setText("510000");
		address.findViewById(R.id.special_address_wan_tv).performClick();
		// Name, phone, address and postcode are filled in, but the area is not, so finishing is
		// refused.
		assertEquals("请选择所在区域", ShadowToast.getTextOfLatestToast());
		address.findViewById(R.id.special_address_city_tv).performClick();
		// The first dialog lists provinces and the second the cities of the one picked; rows are
		// adapter positions.
		pickFromDialog(2); // 广东
		pickFromDialog(1); // 深圳
		assertEquals("广东 深圳", text(address, R.id.special_address_city_tv));
		address.findViewById(R.id.special_address_wan_tv).performClick();
		returnResult(address, special, edit);
		assertEquals("张三 13912345678", text(special, R.id.special_consignee_tv));

		// two of them, paid by Alipay: the payment stand-in answers unpaid
		special.findViewById(R.id.special_num_add_iv).performClick();
		special.findViewById(R.id.special_shop_zfb_cb).performClick();
		special.findViewById(R.id.special_shop_pay_tv).performClick();
		Intent pay = next(special);
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		// Two items at 199.00 come to 398.00, which the charge carries as 39800 in hundredths.
		assertTrue(pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE").contains("\"amount\":39800"));
		Store.Order order = backend.store.orders().get(0);
		assertEquals(me.uid, order.uid);
		assertEquals(2, order.count);
		assertEquals("alipay", order.channel);
		// The area is stored as the picked province and city codes, joined by a comma, beside
		// their shown names.
		assertEquals("440000,440300", order.address.get("area"));
		assertEquals("广东 深圳", order.address.get("areaName"));
		// The order's address has the same aid as the address now saved first for the user, so
		// buying saved the new address.
		assertEquals(order.address.get("aid"), backend.store.addresses(me.uid).get(0).get("aid"));
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		returnResult(payment, special, pay);
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// Advances the main looper 500 ms, so the work the failed payment posts runs before the
		// order status is read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		assertEquals("111", order.status);
		assertEquals(0, backend.store.sold("800001"));
		// No further screen is opened after an unpaid answer.
		assertNull(shadowOf(special).getNextStartedActivity());

		// the next visit brings the saved address back
		SpecialActivity again = buy("800001");
		assertEquals("张三 13912345678", text(again, R.id.special_consignee_tv));
		assertEquals("广东 深圳 天河路1号", text(again, R.id.special_address_tv));
	}

	/**
	 * The buyer has a referee who shared item 800002 and a saved address. The payment is answered
	 * paid, so the app opens OrderStateActivity for the new order. The order reaches status "212",
	 * the item counts one sale, and the referee gets a sale record.
	 */
	@Test
	public void aPaymentTheTestAnswersPaidCompletesTheOrderAndOpensItsState() throws Exception {
		Store.User me = logIn(nextPhone(), "paying_buyer");
		// the buyer's referee shared the item, and earns its commission once it is paid
		Store.User referee = author(nextPhone(), "sharing_referee");
		me.referee = referee.uid;
		// Records that the referee shared item 800002; the map value is 1.
		backend.store.saleShares(referee.uid).put("800002", 1L);
		saveAddress(me);
		SpecialActivity special = buy("800002");
		// The saved address fills the consignee line once loaded, so paying needs no address step
		// here.
		waitFor(() -> "张三 13912345678".equals(text(special, R.id.special_consignee_tv)));
		special.findViewById(R.id.special_shop_pay_tv).performClick();
		Intent pay = next(special);
		// Set before PaymentActivity is built, so that screen returns success instead of its
		// unpaid default.
		PaymentActivity.answerNextPayment("success");
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		returnResult(payment, special, pay);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		Intent state = next(special);
		assertEquals(OrderStateActivity.class.getName(), state.getComponent().getClassName());
		Store.Order order = backend.store.orders().get(0);
		assertEquals("" + order.id, state.getStringExtra("oid"));
		waitFor(() -> "212".equals(order.status));
		assertEquals(1, backend.store.sold("800002"));
		// The referee's first sale record holds 50, compared as a BigDecimal, so its scale must
		// match too.
		assertEquals(new java.math.BigDecimal("50"), backend.store.sales(referee.uid).get(0).amount);

		OrderStateActivity screen = Robolectric.buildActivity(OrderStateActivity.class, state).setup().get();
		waitFor(() -> "待发货".equals(text(screen, R.id.orderstate_state_tv)));
		assertEquals(order.orderNo, text(screen, R.id.orderstate_order_number_tv));
		// For a paid order the left button offers a refund.
		assertEquals("申请退款", text(screen, R.id.orderstate_left_tv));
	}

	/**
	 * For an order with status "212" the address is edited through AddressActivity, which gets the
	 * order id. An emptied name is refused, and the saved change updates both the order's copy and
	 * the user's saved address. Once the status is "311" the address button opens nothing.
	 */
	@Test
	public void theOrderStateChangesItsAddressUntilShippedAfterRefusingAnEmptyField() throws Exception {
		Store.User me = logIn(nextPhone(), "moving_buyer");
		Store.Order order = order(me, "212");
		OrderStateActivity screen = Robolectric.buildActivity(OrderStateActivity.class, new Intent().putExtra("oid", "" + order.id)).setup().get();
		waitFor(() -> "张三 13912345678".equals(text(screen, R.id.orderstate_consignee_tv)));
		screen.findViewById(R.id.orderstate_right_address_iv).performClick();
		Intent edit = next(screen);
		// The order id is passed through, so the form edits this order's address and starts filled
		// with it.
		assertEquals("" + order.id, edit.getStringExtra("oid"));
		AddressActivity address = Robolectric.buildActivity(AddressActivity.class, edit).setup().get();
		EditText name = (EditText) address.findViewById(R.id.special_address_name_et);
		assertEquals("张三", name.getText().toString());
		name.setText("");
		address.findViewById(R.id.special_address_wan_tv).performClick();
		assertEquals("请输入收货人", ShadowToast.getTextOfLatestToast());
		name.setText("李四");
		((EditText) address.findViewById(R.id.special_address_address_et)).setText("深南大道2号");
		address.findViewById(R.id.special_address_wan_tv).performClick();
		// Finishing waits for the server's answer, so the result is sent back only after the
		// activity is finishing.
		waitFor(address::isFinishing);
		returnResult(address, screen, edit);
		assertEquals("广东 深圳 深南大道2号", text(screen, R.id.orderstate_address_tv));
		assertEquals("李四", order.address.get("username"));
		// The saved address changes too, not just the copy order() put into the order.
		assertEquals("深南大道2号", backend.store.addresses(me.uid).get(0).get("address"));

		// once shipped the address stays
		order.status = "311";
		OrderStateActivity shipped = Robolectric.buildActivity(OrderStateActivity.class, new Intent().putExtra("oid", "" + order.id)).setup().get();
		waitFor(() -> "已发货".equals(text(shipped, R.id.orderstate_state_tv)));
		shipped.findViewById(R.id.orderstate_right_address_iv).performClick();
		assertNull(shadowOf(shipped).getNextStartedActivity());
	}

	/**
	 * A refund on a paid order needs a reason picked in the dialog. The picked reason is stored
	 * with the typed text, and the status becomes "221". A second order is given status "311" and
	 * a parcel number; confirming receipt sets it to "411" and hides the shop state row.
	 */
	@Test
	public void theOrderStateAsksARefundWithAReasonAndConfirmsAShippedOrderReceived() throws Exception {
		Store.User me = logIn(nextPhone(), "unhappy_buyer");
		Store.Order paid = order(me, "212");
		OrderStateActivity screen = Robolectric.buildActivity(OrderStateActivity.class, new Intent().putExtra("oid", "" + paid.id)).setup().get();
		waitFor(() -> "申请退款".equals(text(screen, R.id.orderstate_left_tv)));
		screen.findViewById(R.id.orderstate_left_tv).performClick();
		Dialog reasons = ShadowDialog.getLatestDialog();
		// Sending with no reason picked is refused with a toast and the dialog stays open.
		reasons.findViewById(R.id.report_send).performClick();
		assertEquals("请选择退款理由", ShadowToast.getTextOfLatestToast());
		reasons.findViewById(R.id.report_four_iv).performClick();
		((EditText) reasons.findViewById(R.id.report_et)).setText("开裂");
		reasons.findViewById(R.id.report_send).performClick();
		waitFor(() -> "退款中".equals(text(screen, R.id.orderstate_left_tv)));
		assertEquals("221", paid.status);
		// The stored reason is the picked reason's label, a colon, then the typed text.
		assertEquals("商品质量问题:开裂", paid.refundReason);
		assertEquals("退款已受理", text(screen, R.id.orderstate_return_state_tv));

		// shipped by the operator: the parcel shows, and the buyer confirms it received
		Store.Order shipped = order(me, "311");
		shipped.emsCompany = "顺丰速运";
		shipped.emsNo = "SF1000000001";
		OrderStateActivity state = Robolectric.buildActivity(OrderStateActivity.class, new Intent().putExtra("oid", "" + shipped.id)).setup().get();
		// Waits until the screen shows the shipped order's confirm button, proof that the order
		// has loaded.
		waitFor(() -> "确认收货".equals(text(state, R.id.orderstate_right_tv)));
		assertEquals("SF1000000001", text(state, R.id.orderstate_company_number_tv));
		state.findViewById(R.id.orderstate_right_tv).performClick();
		waitFor(() -> "已完成".equals(text(state, R.id.orderstate_state_tv)));
		assertEquals("411", shipped.status);
		assertEquals(View.GONE, state.findViewById(R.id.orderstate_shop_state_ll).getVisibility());
	}

	/**
	 * Two users join the event, the second being the viewer, so the list has two rows. Row 0 is
	 * the other joiner, and tapping its follow button records the follow.
	 */
	@Test
	public void theJoinedListShowsWhoJoinedAnEventAndFollowsOne() throws Exception {
		Store.User me = logIn(nextPhone(), "join_viewer");
		Store.Post event = post(user("发起人", 0), "5", "name", "周末跑山");
		Store.User joined = user("报名的车友", 0);
		backend.store.joins(event.id).add(joined.uid);
		backend.store.joins(event.id).add(me.uid);

		JoinActivityListActivity screen = Robolectric.buildActivity(JoinActivityListActivity.class,
				new Intent().putExtra("id", "" + event.id)).setup().get();
		ListView list = list(screen, R.id.fans_list);
		waitFor(() -> rows(list).getCount() == 2);
		attached(list, 0).findViewById(R.id.fans_attention).performClick();
		waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(me.follows.contains(joined.uid));
	}

	/**
	 * Only the member's post is listed, not one by a user the viewer follows. An empty header
	 * search is refused; a keyword search opens SearchAttentionActivity with the text and the
	 * circle type as an int.
	 */
	@Test
	public void aHotCircleListsItsMembersPostsAndSearchesFromItsHeader() throws Exception {
		Store.User me = logIn(nextPhone(), "hot_viewer");
		Store.User member = user("跑山车友", 0);
		// Ties the member to circle "1", the circleId passed below.
		backend.store.hotspots(member).add("1");
		Store.User followed = user("被关注的人", 0);
		me.follows.add(followed.uid);
		post(member, "6", "content", "涡轮改装");
		post(followed, "6", "content", "关注的人的案例");

		HotspotListActivity hot = Robolectric.buildActivity(HotspotListActivity.class, new Intent()
				.putExtra("circleType", "3").putExtra("circleId", "1").putExtra("title", "周末跑山")).setup().get();
		assertEquals("周末跑山", text(hot, R.id.hotsportlist_title_tv));
		ListView list = list(hot, R.id.hotsportlist_pull_refresh_list);
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("涡轮改装", text(rows(list).getView(0, null, list), R.id.item_show_filed_title_tv));

		EditText search = (EditText) hot.findViewById(R.id.trends_search_et);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		search.setText("涡轮");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent found = next(hot);
		assertEquals(SearchAttentionActivity.class.getName(), found.getComponent().getClassName());
		assertEquals("涡轮", found.getStringExtra("searchStr"));
		// The string extra circleType "3" comes back as int extra type 3.
		assertEquals(3, found.getIntExtra("type", 0));
	}

	/**
	 * Built with no Intent, the screen uses the located city, Beijing, and lists the posted event
	 * there before the seeded one. Tapping the 5000 distance leaves one row, and its tap opens
	 * that event. The screen's search finds the Shanghai event by keyword.
	 */
	@Test
	public void theOlderEventScreenListsTheCitysEventsNearestFirstNarrowsByDistanceAndSearches() throws Exception {
		logIn(nextPhone(), "old_event_seeker");
		Store.User organiser = user("老版聚会发起人", 0);
		Store.Post close = post(organiser, "5", "name", "天安门夜骑", "city", "北京市", "lon", "116.40", "lat", "39.91", "address", "东长安街");
		post(organiser, "5", "name", "外滩夜拍", "city", "上海市", "lon", "121.49", "lat", "31.24");

		// as the located city: the posted event nearest, then the operator's in Shunyi
		ActivitiesActivity events = Robolectric.buildActivity(ActivitiesActivity.class).setup().get();
		ListView list = list(events, R.id.discover_near_activity_list_lv);
		waitFor(() -> rows(list).getCount() >= 2);
		// Items are com.pelvedor.gzq.entity.Activity, not android.app.Activity, hence the full
		// name.
		assertEquals(close.id, ((com.pelvedor.gzq.entity.Activity) rows(list).getItem(0)).getId());
		assertEquals(900001, ((com.pelvedor.gzq.entity.Activity) rows(list).getItem(1)).getId());
		assertEquals("北京市", text(events, R.id.discover_near_activity_city_tv));
		ListView zones = (ListView) events.findViewById(R.id.zone_list);
		// Four rows: a nearby entry and the city's districts.
		waitFor(() -> zones.getAdapter().getCount() == 4); // 附近 and the city's districts

		// Narrows the list to events within that distance, leaving only the one posted close to
		// the centre.
		events.findViewById(R.id.num_5000).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		list.performItemClick(null, 1, 1); // after the list's header row
		Intent detail = next(events);
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + close.id, detail.getStringExtra("id"));

		// the search it opens finds events by keyword
		events.findViewById(R.id.search).performClick();
		Intent searchIntent = next(events);
		PreciseSearchActActivity search = Robolectric.buildActivity(PreciseSearchActActivity.class, searchIntent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_edit);
		box.setText("夜拍");
		// The keyword search finds the Shanghai event, which the located city list does not need
		// to show.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = list(search, R.id.search_list);
		waitFor(() -> rows(found).getCount() == 1);
		assertEquals("外滩夜拍", ((com.pelvedor.gzq.entity.Activity) rows(found).getItem(0)).getName());
	}

	/**
	 * Two users of type 1 are given city ids, and only the first posts. The list puts the Beijing
	 * one first, and its share count of 1 comes from its single post. Menu row 1 filters to the
	 * other gender and sets the title. Opening and following the one row left is checked in the
	 * Store.
	 */
	@Test
	public void theOlderModelScreenListsModelsNearestFirstByGenderOpensOneAndFollowsIt() throws Exception {
		Store.User me = logIn(nextPhone(), "old_model_seeker");
		Store.User near = user("京城车模", 1);
		near.type = 1;
		near.cityId = "110100";
		post(near, "2", "content", "街拍");
		Store.User far = user("魔都男模", 0);
		far.type = 1;
		far.cityId = "310100";

		// no screen of the app opens it: started as Android starts it, with no extras
		NearCarModelActivity screen = Robolectric.buildActivity(NearCarModelActivity.class).setup().get();
		ListView list = list(screen, R.id.discover_find_car_model_list_lv);
		waitFor(() -> rows(list).getCount() >= 2);
		assertEquals(near.uid, ((com.pelvedor.gzq.entity.User) rows(list).getItem(0)).getUid());
		assertEquals(far.uid, ((com.pelvedor.gzq.entity.User) rows(list).getItem(1)).getUid());
		// getView with a null convertView builds a new row, used here only to read its texts.
		View first = rows(list).getView(0, null, list);
		assertEquals("京城车模", text(first, R.id.discover_car_model_list_item_author_tv));
		assertEquals("分享 1", text(first, R.id.discover_car_model_list_item_share_count_tv));

		screen.findViewById(R.id.title).performClick();
		((ListView) screen.findViewById(R.id.menu_list)).performItemClick(null, 1, 1);
		// The title shows the chosen gender as soon as the menu row is tapped, before the list
		// reloads.
		assertEquals("男", text(screen, R.id.title));
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("魔都男模", text(rows(list).getView(0, null, list), R.id.discover_car_model_list_item_author_tv));
		list.performItemClick(null, 1, 1); // after the list's header row
		Intent page = next(screen);
		assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("" + far.uid, page.getStringExtra("id"));

		// attached() gives the row the list itself holds, so the follow answer can redraw it; the
		// check below reads a fresh row.
		attached(list, 0).findViewById(R.id.discover_car_model_list_item_attention_iv).performClick();
		waitFor(() -> "已关注".equals(text(rows(list).getView(0, null, list), R.id.discover_car_model_list_item_attention_iv)));
		assertTrue(me.follows.contains(far.uid));
	}

	/**
	 * A shop search with the title, lon and lat extras opens the found shop. Searching for nothing
	 * clears the earlier results. The same Intent with choose set hands the shop's id and name to
	 * ShareActivity instead.
	 */
	@Test
	public void theShopSearchOpensAShopOrHandsItToThePublishScreen() throws Exception {
		logIn(nextPhone(), "shop_seeker");
		Intent intent = new Intent().putExtra("title", "搜索改装店").putExtra("lon", "116.397477").putExtra("lat", "39.908692");
		PreciseSearchShopActivity search = Robolectric.buildActivity(PreciseSearchShopActivity.class, intent).setup().get();
		EditText box = (EditText) search.findViewById(R.id.search_edit);
		box.setText("轮毂");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = list(search, R.id.search_list);
		waitFor(() -> rows(found).getCount() == 1);
		// Position 1 is the first result, after the header row.
		found.performItemClick(null, 1, 1);
		Intent shop = next(search);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("20002", shop.getStringExtra("id"));
		// a search that finds nothing empties the earlier results
		box.setText("没有这家店");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(found).getCount() == 0);

		// putExtra changes intent itself and returns it, so this screen gets the same title, lon
		// and lat plus choose.
		PreciseSearchShopActivity choose = Robolectric.buildActivity(PreciseSearchShopActivity.class, intent.putExtra("choose", true)).setup().get();
		EditText box2 = (EditText) choose.findViewById(R.id.search_edit);
		box2.setText("轮毂");
		box2.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found2 = list(choose, R.id.search_list);
		waitFor(() -> rows(found2).getCount() == 1);
		found2.performItemClick(null, 1, 1);
		Intent publish = next(choose);
		assertEquals(ShareActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals("20002", publish.getStringExtra("shopId"));
		assertEquals("京西轮毂店", publish.getStringExtra("shopName"));
	}

	/**
	 * After the count box is cleared, plus gives 1 rather than failing on the empty text, and the
	 * total stays at one item's 199.00.
	 */
	@Test
	public void tappingPlusOnAClearedQuantityMakesItOne() throws Exception {
		logIn(nextPhone(), "quantity_buyer");
		SpecialActivity special = buy("800001");
		EditText count = (EditText) special.findViewById(R.id.special_num_et);
		count.setText("");
		special.findViewById(R.id.special_num_add_iv).performClick();
		assertEquals("1", count.getText().toString());
		assertEquals("总价:¥199.00", text(special, R.id.special_shop_bottom_price_tv));
	}

	/** The screen the discover tab's entry at position opens (0 events ... 5 sales). */
	private static Intent discover(int position) throws Exception {
		// Static state that TabHostActivity reads; set to 0 so each call starts on the same tab
		// whatever an earlier test left.
		AppConstants.mainTabIndex = 0;
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		host.findViewById(R.id.tab_host_discover).performClick();
		// Runs the posted work of the tab switch, so the discover grid and its adapter exist
		// before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) host.findViewById(R.id.discover_gv);
		// A grid cell built by the adapter and tapped; the screen it starts is returned as the
		// queued Intent.
		grid.getAdapter().getView(position, null, grid).performClick();
		return next(host);
	}

	/** SpecialActivity as the sale detail's buy button opens it. */
	private static SpecialActivity buy(String saleId) throws Exception {
		// Opens the sale detail for saleId and taps buy, so SpecialActivity gets exactly the
		// Intent the detail makes.
		SaleDetailActivity detail = Robolectric.buildActivity(SaleDetailActivity.class, new Intent().putExtra("id", saleId)).setup().get();
		detail.findViewById(R.id.sale_buttom_buy_tv).performClick();
		SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class, next(detail)).setup().get();
		// Waits for the item title, so callers can read the loaded price and address fields at
		// once.
		waitFor(() -> !text(special, R.id.special_shop_title_tv).isEmpty());
		return special;
	}

	/** Taps the row of the latest area dialog. */
	private static void pickFromDialog(int row) throws Exception {
		// The dialog opens after its list loads, so this waits for a showing dialog. A dialog
		// still showing from an earlier step would pass the wait, so each pick should follow the
		// tap that opens the next dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		((AdapterView<?>) dialog.findViewById(R.id.dialog_adress_lv)).performItemClick(null, row, row);
	}

	/** A default delivery address of the user, as buying with a new one saves it. */
	private static Store.User saveAddress(Store.User u) {
		// The keys are the fields the buying test checks on an address saved by the app; a
		// LinkedHashMap keeps them in insertion order.
		java.util.Map<String, String> a = new java.util.LinkedHashMap<>();
		a.put("aid", backend.store.newAddressId());
		a.put("username", "张三");
		a.put("mobile", "13912345678");
		a.put("area", "440000,440300");
		a.put("areaName", "广东 深圳");
		a.put("address", "天河路1号");
		a.put("postcode", "510000");
		// Inserted at index 0 because the code here reads a user's first address, get(0), as the
		// current one.
		backend.store.addresses(u.uid).add(0, a);
		return u;
	}

	/** An order of the user's, as buying made it, in the given status. */
	private static Store.Order order(Store.User u, String status) {
		// Saves a fresh address first, so the order's copy matches get(0).
		saveAddress(u);
		// Always for item 800001, with one item, channel "wx" and an empty remark; only the status
		// varies.
		Store.Order o = backend.store.addOrder(u.uid, "800001");
		o.count = 1;
		o.channel = "wx";
		o.remark = "";
		o.status = status;
		// A copy, so changing the order's address and changing the saved one are checked apart in
		// the order state test.
		o.address = new java.util.LinkedHashMap<>(backend.store.addresses(u.uid).get(0));
		return o;
	}

	/** The row of a model list that shows user uid, or -1. */
	private static int modelRow(ListView list, int uid) {
		// A linear scan by uid; -1 lets waitFor poll until the row shows up.
		for (int i = 0; i < rows(list).getCount(); i++) {
			if (((com.pelvedor.gzq.entity.ModelUserEntity) rows(list).getItem(i)).getUid() == uid) {
				return i;
			}
		}
		return -1;
	}

	/** The ids of the events a list shows. */
	private static java.util.List<String> events(ListView list) {
		java.util.List<String> ids = new java.util.ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// Items are cast to ShowTimeEntity; a list holding another type throws
			// ClassCastException.
			ids.add(((com.pelvedor.gzq.entity.ShowTimeEntity) rows(list).getItem(i)).id);
		}
		return ids;
	}

	private static ListView list(Activity screen, int id) {
		// The view with this id must be a PullToRefreshListView; its inner ListView holds the
		// adapter and the header row.
		return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
	}

	/** The list's laid out view of row position (after the header row). */
	private static View attached(ListView list, int position) {
		// Runs pending main looper work so the adapter is current before layout.
		shadowOf(Looper.getMainLooper()).idle();
		// A measure and layout at 480 by 800 make the list create child views for its visible
		// rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// Children are counted from the first visible position, and the + 1 skips the header row,
		// so position 0 is the first data row.
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	private static String inDays(int days) {
		// Days ahead of now less one hour, at minute precision. days * 86400000L is a long
		// product, so large counts do not wrap; inDays(20) is 20 × 86400000 − 3600000 ms ahead.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + days * 86400000L - 3600000L));
	}

	/** A registered user other than the one logged in. */
	private static Store.User user(String name, int gender) {
		// Sets the gender on the user made by user(name); the nearby and model tests filter on it.
		Store.User u = user(name);
		u.gender = gender;
		return u;
	}
}
