/*
 * Robolectric tests of the me screens that list the user's own posts, collections, sales and
 * orders, and show an event ticket. Each test seeds the in-process backend store directly with
 * users, posts, collects, sales, orders and joins, then builds an activity and uses waitFor until
 * the asynchronous load has filled the list. It then checks row texts, the intent started on a
 * click, and how the store changed after deletes, uncollects and withdrawals. The three private
 * helpers reach the list inside a PullToRefreshListView and inflate single rows through its
 * adapter.
 */
package com.pelvedor.gzq.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.TicketActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.discover.OrderStateActivity;
import com.pelvedor.gzq.config.AppConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * J1: the user's own publishes and collections (with delete and uncollect), the sales list with its
 * withdrawal, and an event ticket shown as code and QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnListsTest extends BackendTest {

	@After
	public void meTabLoadsItsProfileAgain() {
		// The flag is a static field and outlives each test's activities, so a test that leaves it
		// false would stop a later test's me tab from loading the profile.
		AppConstants.isProfileReloadNeeded = true;
	}

	@Test
	public void myIssueListsOwnPostsByTypeOpensOneAndDeletesOne() throws Exception {
		// The logged-in user, whose posts the list should show.
		Store.User me = logIn("13600000001", "poster");
		Store.Post snap = post(me, "2", "name", "周末随拍");
		Store.Post improved = post(me, "6", "name", "A4L 改装");
		// Another user's case, so the list must show only the two posts by the logged-in user.
		post(author("13600000002", "other"), "6", "name", "别人的案例");

		MyIssueActivity issues = Robolectric.buildActivity(MyIssueActivity.class).setup().get();
		ListView list = list(issues);
		waitFor(() -> rows(list).getCount() == 2);
		// Row 0 holds the case that was posted second.
		assertEquals("A4L 改装", text(list, 0, R.id.case_item_news_tv));
		assertEquals("poster", text(list, 0, R.id.case_item_author_tv));

		// 案例 only
		issues.findViewById(R.id.title).performClick();
		((ListView) issues.findViewById(R.id.menu_list)).performItemClick(null, 4, 0);
		// Menu position 4 picks the case category, which leaves the one own post of type "6".
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("案例", ((TextView) issues.findViewById(R.id.title)).getText().toString());
		// Position 1 rather than 0, because item-click positions count the pull-to-refresh header
		// before the data rows, so this opens row 0.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(issues).getNextStartedActivity();
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen gets the post id as a string and the post type as "share_type".
		assertEquals("" + improved.id, detail.getStringExtra("id"));
		assertEquals("6", detail.getStringExtra("share_type"));

		row(list, 0).findViewById(R.id.case_item_delete_tv).performClick();
		// Delete asks in a dialog, and only its ok button removes the post.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> rows(list).getCount() == 0);
		assertNull(backend.store.post(improved.id));
		// The other own post is left as it was.
		assertEquals(snap, backend.store.post(snap.id));
	}

	@Test
	public void myCollectListsCollectedPostsAndEventsAndUncollectsOne() throws Exception {
		Store.User me = logIn("13600000011", "collector");
		Store.Post used = post(author("13600000012", "seller"), "7", "name", "二手轮毂");
		// Event 900001 already exists in the store; the assertions below expect its title and
		// organiser.
		Store.Post event = backend.store.target(900001);
		used.collects.put(me.uid, 1L);
		// The used item has no pictures, which the reuse check below relies on.
		used.pictures.clear();
		event.collects.put(me.uid, 2L);

		MyCollectActivity collects = Robolectric.buildActivity(MyCollectActivity.class).setup().get();
		ListView list = list(collects);
		waitFor(() -> rows(list).getCount() == 2);
		// the event's row bound again to the item without pictures shares nothing
		View reused = rows(list).getView(0, null, list);
		// Binds row 1, the picture-less item, into the view made for row 0, as ListView recycling
		// would.
		rows(list).getView(1, reused, list);
		// The latest dialog is remembered so the test can tell whether the share tap opens a new
		// one.
		Object shown = ShadowDialog.getLatestDialog();
		reused.findViewById(R.id.case_item_share).performClick();
		// The same dialog object means the share tap opened nothing.
		assertTrue(shown == ShadowDialog.getLatestDialog());
		assertEquals("春季改装车聚会", text(list, 0, R.id.case_item_news_tv));
		assertEquals("极速改装工坊", text(list, 0, R.id.case_item_author_tv));
		assertEquals("二手轮毂", text(list, 1, R.id.case_item_news_tv));
		// With the header counted, position 1 is row 0, the event, so it opens an activity detail.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(collects).getNextStartedActivity();
		assertEquals(ActivityDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("900001", detail.getStringExtra("id"));

		// cancelling keeps it; confirming lets it go on the server and drops the row
		row(list, 0).findViewById(R.id.case_item_delete_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// After cancel the collect entry for this user is still in the store.
		assertTrue(event.collects.containsKey(me.uid));
		row(list, 0).findViewById(R.id.case_item_delete_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> rows(list).getCount() == 1);
		assertFalse(event.collects.containsKey(me.uid));
		assertEquals("二手轮毂", text(list, 0, R.id.case_item_news_tv));

		// a category with nothing collected shows no rows
		collects.findViewById(R.id.title).performClick();
		((ListView) collects.findViewById(R.id.menu_list)).performItemClick(null, 2, 0);
		// Menu position 2 selects a category in which nothing is collected.
		waitFor(() -> rows(list).getCount() == 0);
	}

	@Test
	public void salesOfASharedItemAreListedAndWithdrawnOnceWeChatIsBound() throws Exception {
		Store.User me = logIn("13600000021", "sharer");
		Store.User buyer = author("13600000022", "buyer");
		// Makes the buyer a referral of the logged-in user, so the buyer's purchase counts as a
		// sale for them.
		buyer.referee = me.uid;
		backend.store.saleShares(me.uid).put("800001", 1L);
		// The sale that every screen below shows as 40.00.
		backend.store.sell(buyer, "800001", 2);

		// the me tab shows the amount and opens the sales (it loads the profile while the flag is set)
		AppConstants.mainTabIndex = 3;
		AppConstants.isProfileReloadNeeded = true;
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TextView total = (TextView) tabs.findViewById(R.id.mine_saleamount_right_tv);
		// The amount appears only after the profile load finishes.
		waitFor(() -> "40.00".equals(total.getText().toString()));
		tabs.findViewById(R.id.mine_saleamount_right_rv).performClick();
		Intent toAmount = shadowOf(tabs).getNextStartedActivity();
		assertEquals(SaleAmountActivity.class.getName(), toAmount.getComponent().getClassName());

		// Built from the intent the tab started, as the app would.
		SaleAmountActivity amount = Robolectric.buildActivity(SaleAmountActivity.class, toAmount).setup().get();
		ListView records = ((PullToRefreshListView) amount.findViewById(R.id.activity_sale_amount_list)).getRefreshableView();
		waitFor(() -> rows(records).getCount() == 1);
		assertEquals("40.00", ((TextView) amount.findViewById(R.id.activity_sale_amount_money_tv)).getText().toString());
		assertEquals("buyer", text(records, 0, R.id.listview_amount_name_tv));
		// The row shows the amount with 元 and the state 未提现 until a withdrawal.
		assertEquals("40.00元", text(records, 0, R.id.listview_amount_sale_tv));
		assertEquals("未提现", text(records, 0, R.id.listview_amount_sale_state_tv));
		amount.findViewById(R.id.activity_sale_amount_withdraw_tv).performClick();
		Intent toDraw = next(amount);
		// The amount is passed on to the withdrawal screen as text.
		assertEquals("40.00", toDraw.getStringExtra("money"));

		// without a WeChat account to pay to, the tap asks for one to be bound; back from there it can
		ActivityController<SaleDrawActivity> drawing = Robolectric.buildActivity(SaleDrawActivity.class, toDraw).setup();
		TextView now = (TextView) drawing.get().findViewById(R.id.activity_saledraw_now_tv);
		waitFor(() -> "立即提现40.00元".equals(now.getText().toString()));
		// No WeChat account is bound yet, so this tap opens BindSocialActivity instead of
		// withdrawing.
		now.performClick();
		assertEquals(BindSocialActivity.class.getName(), next(drawing.get()).getComponent().getClassName());
		// Binds WeChat straight in the store, as if done on the screen just opened.
		backend.store.bindSocial(me, "2", "wx-sharer");
		// Pausing and resuming makes the screen check the binding again; the wait lets its dialog
		// close before the next tap.
		drawing.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		now.performClick();
		waitFor(() -> "48小时内钱会打到您的微信账户".equals(ShadowToast.getTextOfLatestToast()));
		// The withdrawn sale now has status 2 in the store.
		assertEquals(2, backend.store.sales(me.uid).get(0).status);

		// nothing left to withdraw: the button does nothing
		SaleDrawActivity empty = Robolectric.buildActivity(SaleDrawActivity.class, toDraw).setup().get();
		TextView title = (TextView) empty.findViewById(R.id.activity_saledraw_title_tv);
		waitFor(() -> "暂无可提现的销售额".equals(title.getText().toString()));
		// The withdraw button gets no click listener when there is nothing to withdraw.
		assertFalse(empty.findViewById(R.id.activity_saledraw_now_tv).hasOnClickListeners());

		// back on the sales list, reloaded
		empty.findViewById(R.id.activity_saledraw_back_iv).performClick();
		// Hands the finished draw screen's result to the sales list for the request that opened
		// it, which makes the list reload and show 提现中.
		returnResult(empty, amount, toDraw);
		waitFor(() -> "提现中".equals(text(records, 0, R.id.listview_amount_sale_state_tv)));
	}

	@Test
	public void myOrdersListsTheUsersOrdersNewestFirstAndOneOpensItsState() throws Exception {
		Store.User me = logIn("13600000041", "orderer");
		// Another user's order, which the list must not show.
		backend.store.addOrder(author("13600000042", "other").uid, "800001");
		Store.Order first = backend.store.addOrder(me.uid, "800001");
		Store.Order second = backend.store.addOrder(me.uid, "800002");
		first.count = second.count = 1;
		// A different status on the second order.
		second.status = "212";

		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.myorder_list)).getRefreshableView();
		waitFor(() -> rows(list).getCount() == 2);
		// Row 0 is the order added last.
		assertEquals("碳纤维尾翼", text(list, 0, R.id.myorder_item_shop_title_tv));
		assertEquals("订单号:" + first.orderNo, text(list, 1, R.id.myorder_item_order_nuber));
		// Clicks the row view itself, not the list item, so there is no header offset and row 1 is
		// the first order.
		row(list, 1).performClick();
		Intent state = shadowOf(orders).getNextStartedActivity();
		assertEquals(OrderStateActivity.class.getName(), state.getComponent().getClassName());
		// The order state screen gets the order id as "oid".
		assertEquals("" + first.id, state.getStringExtra("oid"));
	}

	@Test
	public void ticketOfAJoinedEventShowsItsCodeAsTextAndQrCode() throws Exception {
		Store.User me = logIn("13600000031", "visitor");
		Intent intent = new Intent().putExtra("id", "900001");

		// not joined: refused, the screen keeps its defaults
		TicketActivity none = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
		// Without a join the server refuses and the toast appears.
		waitFor(() -> "您没有报名该活动".equals(ShadowToast.getTextOfLatestToast()));
		// The code stays empty because nothing was loaded.
		assertEquals("", ((TextView) none.findViewById(R.id.ticket_code_tv)).getText().toString());

		// Joins the event in the store, so a new ticket screen can load the code.
		backend.store.joins(900001).add(me.uid);
		TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, intent).setup().get();
		TextView code = (TextView) ticket.findViewById(R.id.ticket_code_tv);
		waitFor(() -> code.getText().length() > 0);
		// The code shown is the one the store issues for this user at this event.
		assertEquals(backend.store.ticketCode(900001, me.uid), code.getText().toString());
		assertEquals("春季改装车聚会", ((TextView) ticket.findViewById(R.id.ticket_title_tv)).getText().toString());
		assertEquals("北京市顺义区车友公园", ((TextView) ticket.findViewById(R.id.ticket_address_tv)).getText().toString());
		assertEquals("2026-04-01 09:00", ((TextView) ticket.findViewById(R.id.ticket_start_time_tv)).getText().toString());
		// The QR image encodes the same text as the code shown.
		assertEquals(code.getText().toString(), qrText((ImageView) ticket.findViewById(R.id.ticket_qr_iv)));
	}

	private static ListView list(Activity activity) {
		// The issue and collect screens both put their list under this id; the list inside the
		// pull-to-refresh view is the one holding the adapter.
		return ((PullToRefreshListView) activity.findViewById(R.id.referee_list)).getRefreshableView();
	}

	private static View row(ListView list, int position) {
		ListAdapter rows = rows(list);
		// Inflates a new view from the adapter with no view to reuse, so clicks and texts come
		// from a freshly bound row, not from the one on screen.
		return rows.getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}
}
