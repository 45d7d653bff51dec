/*
 * Robolectric tests that drive the app's detail screens against an in-process backend, whose store
 * the tests seed and read directly. Each test creates users and posts in the store and logs a
 * viewer in. It then opens a screen with the item's id as the "id" extra, clicks its views and
 * dialogs, and waits for the store to change. Finally it reopens the screen to check what a fresh
 * load shows. The helpers at the end share one order rule: send, report and share act on the
 * latest dialog, so each must be called right after the click that shows that dialog.
 */
package com.pelvedor.gzq.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

/**
 * C1-C11: the detail screens load their item by the "id" extra and run their actions against the
 * backend stand-in; what they store is seen again on reload.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends BackendTest {

	@Test
	public void caseDetailPraisesCollectsCommentsRepliesAndReportsAndShowsThemOnReload() throws Exception {
		Store.User author = user("case_author");
		// After the type, post() takes alternating key and value strings. "6" is the type every
		// post opened in CaseDetailActivity here is made with.
		Store.Post post = post(author, "6", "name", "我的GTI改装", "refitList", "换了轮毂和排气", "topic", "2",
				"models", "401,4", "user", "20003");
		Store.User me = logIn(nextPhone(), "case_viewer");

		CaseDetailActivity detail = open(CaseDetailActivity.class, post);
		assertEquals("case_author", text(detail, R.id.case_detail_name_tv));
		assertEquals("大众", text(detail, R.id.case_detail_type_tv));
		assertEquals("由申城车艺", text(detail, R.id.case_detail_author_tv));
		// Praise and collect are both clicked before a single wait, so the condition below only
		// holds once both requests have reached the store.
		detail.findViewById(R.id.used_detail_bottom_zan_ll).performClick();
		detail.findViewById(R.id.used_detail_bottom_collect_ll).performClick();
		waitFor(() -> post.praises.contains(me.uid) && post.collects.containsKey(me.uid));

		// a comment: refused empty, then sent and listed
		detail.findViewById(R.id.used_detail_bottom_comments_ll).performClick();
		// An empty text is refused on the client with a toast, and no comment is stored. The next
		// send again goes to the latest dialog.
		send(ShadowDialog.getLatestDialog(), "");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		send(ShadowDialog.getLatestDialog(), "好看");
		ListView comments = (ListView) detail.findViewById(R.id.case_detail_comment_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1);

		// the comment's row: praise it, answer it, report it
		View row = comments.getAdapter().getView(0, null, comments);
		row.findViewById(R.id.detail_comment_list_zan_iv).performClick();
		Map<String, Object> comment = post.comments.get(0);
		// Each stored comment is a map whose "praises" entry is a set of uids.
		waitFor(() -> ((java.util.Set<?>) comment.get("praises")).contains(me.uid));
		// Clicking the row opens a choice dialog. Its comment entry opens a second dialog, which
		// is the latest one when send types into it.
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_comment_tv).performClick();
		send(ShadowDialog.getLatestDialog(), "谢谢");
		waitFor(() -> comments.getAdapter().getCount() == 2);
		// A reply is stored after the comment it answers, with "cid" set to that comment's "id".
		assertEquals(comment.get("id"), post.comments.get(1).get("cid"));
		// Adapter position 1 holds the store's first comment, because the list shows comments in
		// reverse of the store's order. That is why the assertion below expects the report to name
		// comments.get(0).
		report(comments, 1);
		waitFor(() -> backend.store.reports().size() == 1);
		// Report ids are strings, so the comment id is turned into a string before comparing.
		assertEquals("" + post.comments.get(0).get("id"), backend.store.reports().get(0).get("id"));

		// reopened, the screen shows what the server stored
		CaseDetailActivity again = open(CaseDetailActivity.class, post);
		// A fresh load shows one praise from the first screen and two comments: the comment and
		// its reply.
		assertEquals("1", text(again, R.id.case_detail_top_zan_tv));
		assertEquals("评论 2", text(again, R.id.case_detail_comment_num_tv));
		// Collect toggles. The reopened screen knows the post is collected, so this click removes
		// the collect.
		again.findViewById(R.id.used_detail_bottom_collect_ll).performClick();
		waitFor(() -> !post.collects.containsKey(me.uid));

		// a row bound again to a comment without text keeps none of the earlier comment's
		post.comments.get(1).put("content", "");
		ListView listed = (ListView) open(CaseDetailActivity.class, post).findViewById(R.id.case_detail_comment_lv);
		waitFor(() -> listed.getAdapter().getCount() == 2);
		// Position 1 is the first comment, 好看. Its row is then passed as convertView for position
		// 0, the cleared reply, and the content view must end up empty.
		View reused = listed.getAdapter().getView(1, null, listed);
		assertEquals("好看", text(reused, R.id.detail_comment_list_content_tv));
		listed.getAdapter().getView(0, reused, listed);
		assertEquals("", text(reused, R.id.detail_comment_list_content_tv));
	}

	@Test
	public void praisingACaseOrAnActivityWithMoreThan99PraisesKeepsTheCappedCount() throws Exception {
		Store.Post post = post(user("popular_author"), "6", "name", "人气改装");
		Store.Post event = post(user("popular_organiser"), "5", "name", "百人聚会", "active_stopdate", "2999年01月01日 10:00");
		// 120 extra praisers, uids 900001 to 900120, push both counts past 99 before either screen
		// loads.
		for (int uid = 900001; uid <= 900120; uid++) {
			post.praises.add(uid);
			event.praises.add(uid);
		}
		Store.User me = logIn(nextPhone(), "late_fan");

		CaseDetailActivity detail = open(CaseDetailActivity.class, post);
		// 120 praises show as 99+. After this viewer's praise makes 121, the label must still read
		// 99+.
		assertEquals("99+", text(detail, R.id.case_detail_top_zan_tv));
		detail.findViewById(R.id.used_detail_bottom_zan_ll).performClick();
		waitFor(() -> post.praises.contains(me.uid));
		assertEquals("99+", text(detail, R.id.case_detail_top_zan_tv));

		ActivityDetailActivity activity = open(ActivityDetailActivity.class, event);
		assertEquals("99+", text(activity, R.id.activity_detail_top_zan_tv));
		// The activity screen takes praise from its top block, not from a bottom bar as the case
		// screen does.
		activity.findViewById(R.id.activity_detail_top_zan_rl).performClick();
		waitFor(() -> event.praises.contains(me.uid));
		assertEquals("99+", text(activity, R.id.activity_detail_top_zan_tv));
	}

	@Test
	public void photoDetailShowsTheCarModelPraisesCommentsAndSharesThroughTheShareStandIn() throws Exception {
		Store.User author = user("photo_author");
		// carmodel holds an id and a name joined by a comma. The screen is expected to show only
		// the name part.
		Store.Post post = post(author, "1", "name", "街拍", "carmodel", author.uid + ",photo_author", "address", "北京");
		Store.User me = logIn(nextPhone(), "photo_viewer");

		PhotoDetailActivity detail = open(PhotoDetailActivity.class, post);
		assertEquals("photo_author", text(detail, R.id.photo_detail_carmodel_tv));
		detail.findViewById(R.id.used_detail_bottom_zan_ll).performClick();
		// The count label is checked with no wait, so the screen updates it on the click itself.
		assertEquals("1人赞了", text(detail, R.id.photo_detail_zanlist_num_tv));
		detail.findViewById(R.id.used_detail_bottom_comments_ll).performClick();
		send(ShadowDialog.getLatestDialog(), "拍得好");
		ListView comments = (ListView) detail.findViewById(R.id.photo_detail_comment_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1 && post.praises.contains(me.uid));
		// A row built fresh for position 0 carries the praise button for the only comment.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.detail_comment_list_zan_iv).performClick();
		waitFor(() -> ((java.util.Set<?>) post.comments.get(0).get("praises")).contains(me.uid));

		detail.findViewById(R.id.used_detail_bottom_share_ll).performClick();
		// share() picks an icon and runs the main looper, so the completion toast exists by the
		// next line.
		share();
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());

		PhotoDetailActivity again = open(PhotoDetailActivity.class, post);
		// A fresh load shows the stored praise and comment counts.
		assertEquals("1", text(again, R.id.photo_detail_top_zan_tv));
		assertEquals("评论 1", text(again, R.id.photo_detail_comment_num_tv));
	}

	@Test
	public void productDetailOfAPostAndOfASeededProductCollectsAndRepliesToAComment() throws Exception {
		Store.User seller = user("product_seller");
		Store.Post post = post(seller, "8", "name", "碳纤维尾翼", "price", "2500", "tel", "13900001111",
				"delyaddress", "北京|||朝阳区", "refitList", "全新未装");
		Store.User me = logIn(nextPhone(), "product_viewer");

		ProductDetailActivity detail = open(ProductDetailActivity.class, post);
		// The price string is expected with a ¥ prefix.
		assertEquals("¥2500", text(detail, R.id.product_detail_sale_tv));
		// delyaddress parts split by ||| are expected joined by a space.
		assertEquals("北京 朝阳区", text(detail, R.id.product_detail_address_tv));
		detail.findViewById(R.id.used_detail_bottom_collect_ll).performClick();
		waitFor(() -> post.collects.containsKey(me.uid));
		// The comment is added straight into the store after the screen has loaded. The list shows
		// it only after the more-comments click below reloads it.
		Map<String, Object> question = backend.store.addComment(post, seller.uid, "包邮吗", 0);
		detail.findViewById(R.id.product_detail_more_comment_tv).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.product_detail_comment_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		// The reply goes through the same row click and dialog chain as on the case screen, and is
		// linked by "cid".
		comments.getAdapter().getView(0, null, comments).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_comment_tv).performClick();
		send(ShadowDialog.getLatestDialog(), "包邮");
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(question.get("id"), post.comments.get(1).get("cid"));

		// the operator's products open the same way
		ProductDetailActivity seeded = open(ProductDetailActivity.class, backend.store.target(700001));
		assertEquals("运动排气", text(seeded, R.id.product_detail_title_tv));
		assertEquals("极速改装工坊", text(seeded, R.id.product_detail_name_tv));
	}

	@Test
	public void saleDetailDislikesCollectsReportsACommentAndRecordsTheShare() throws Exception {
		Store.User me = logIn(nextPhone(), "sale_viewer");
		Store.Post sale = backend.store.target(800001);
		// A comment by the viewer is stored before the screen opens, so the list has one row at
		// load.
		Map<String, Object> comment = backend.store.addComment(sale, me.uid, "什么时候发货", 0);

		SaleDetailActivity detail = open(SaleDetailActivity.class, sale);
		assertEquals("¥199", text(detail, R.id.sale_detail_sale_prise_tv));
		// Dislike comes first, then praise. The praise click is refused with a toast because the
		// viewer has already disliked, and no praise reaches the store.
		detail.findViewById(R.id.sale_detail_top_shit_rl).performClick();
		detail.findViewById(R.id.sale_detail_top_zan_rl).performClick();
		assertEquals("您已踩过", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.sale_buttom_collect_ll).performClick();
		waitFor(() -> backend.store.dislikes(800001).contains(me.uid) && sale.collects.containsKey(me.uid));
		assertTrue(sale.praises.isEmpty());

		ListView comments = (ListView) detail.findViewById(R.id.model_detail_comment_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		report(comments, 0);
		// The report is found by string id among all stored reports, not by position.
		waitFor(() -> backend.store.reports().stream().anyMatch(r -> r.get("id").equals("" + comment.get("id"))));

		// a share the stand-in completes is recorded for the sale item
		detail.findViewById(R.id.sale_buttom_share_ll).performClick();
		share();
		// Sale shares are kept per user, keyed by the item id as a string.
		waitFor(() -> backend.store.saleShares(me.uid).containsKey("800001"));

		detail.findViewById(R.id.sale_buttom_service_ll).performClick();
		// The service button starts another screen whose userId extra is the fixed value below,
		// not the sale's id.
		assertEquals("885327", next(detail).getStringExtra("userId"));
	}

	@Test
	public void usedDetailShowsThePricesTakesADislikeAndItsOwnerTakesItOffSale() throws Exception {
		Store.User seller = user("used_seller");
		// pu_price is the second price the discount is figured against. yxtime lies far in the
		// future, so the listing counts as on sale.
		Store.Post post = post(seller, "7", "name", "原厂轮毂", "price", "3000", "pu_price", "5000", "r_shop", "20002",
				"yxtime", "2999-01-01", "usedtime", "一年");
		Store.User me = logIn(nextPhone(), "used_viewer");
		backend.store.addComment(post, seller.uid, "可小刀", 0);

		UsedDetailActivity detail = open(UsedDetailActivity.class, post);
		// A price of 3000 against a pu_price of 5000 is six tenths, shown as 6.0折.
		assertEquals("6.0折", text(detail, R.id.used_detail_copon_tv));
		assertEquals("京西轮毂店", text(detail, R.id.used_detail_shop_tv));
		assertEquals("出售中", text(detail, R.id.used_detail_baby_state_tv));
		detail.findViewById(R.id.used_detail_top_shit_rl).performClick();
		ListView comments = (ListView) detail.findViewById(R.id.model_detail_comment_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.detail_comment_list_zan_iv).performClick();
		waitFor(() -> backend.store.dislikes(post.id).contains(me.uid)
				&& ((java.util.Set<?>) post.comments.get(0).get("praises")).contains(me.uid));
		// A fresh load shows the one stored dislike.
		assertEquals("1", text(open(UsedDetailActivity.class, post), R.id.used_detail_top_shit_tv));

		// the seller ends the listing
		signIn(seller);
		UsedDetailActivity own = open(UsedDetailActivity.class, post);
		own.findViewById(R.id.used_detail_baby_state_ll).performClick();
		// The state click opens a confirm dialog, and its confirm entry ends the listing.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_end_uesdcase_sure_tv).performClick();
		waitFor(() -> own.findViewById(R.id.used_detail_yishou_iv).getVisibility() == View.VISIBLE);
		// Ending the sale sets yxtime before today. The yyyy-MM-dd strings are zero-padded, so
		// comparing them as text orders them as dates.
		assertTrue(post.field("yxtime").compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0);
		// A fresh load keeps the sold marker visible, so the change was stored, not just shown.
		assertEquals(View.VISIBLE, open(UsedDetailActivity.class, post).findViewById(R.id.used_detail_yishou_iv).getVisibility());
	}

	@Test
	public void shopDetailListsItsCasesProductsAndCouponsCollectsTheShopAndACouponIsTaken() throws Exception {
		Store.User owner = user("shop_customer");
		// The "user" field ties the case to shop 20001, which the shop's case tab counts.
		Store.Post work = post(owner, "6", "name", "GTI轮毂升级", "user", "20001");
		Store.User me = logIn(nextPhone(), "shop_viewer");
		// The shop comment's content is set on the record the store returns, and the reviews block
		// shows it.
		backend.store.addShopComment("20001", owner.uid).content = "做工细致";

		// The shop screen takes the shop id itself as its extra, not a post id, so open() is not
		// used.
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "20001")).setup().get();
		// The tab labels carry counts, so waiting on both labels waits for both lists to load.
		waitFor(() -> text(shop, R.id.shop_detail_three_rb).equals("产品(1)") && text(shop, R.id.shop_detail_two_rb).equals("案例(1)"));
		assertEquals("极速改装工坊", text(shop, R.id.shop_detailt_title_tv));
		assertEquals("010-60000001", text(shop, R.id.shop_detail_phone_tv));
		assertEquals("车友点评(1)", text(shop, R.id.shop_detail_carfrends_num_tv));
		assertEquals("做工细致", text(shop, R.id.shop_detail_carfrends_comment_content_tv));
		ListView cases = (ListView) shop.findViewById(R.id.shop_detail_two_lv);
		waitFor(() -> cases.getAdapter().getCount() == 1);
		// Clicking the case row starts the case detail with the post id as a string extra.
		cases.getAdapter().getView(0, null, cases).performClick();
		Intent opened = next(shop);
		assertEquals(CaseDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("" + work.id, opened.getStringExtra("id"));
		shop.findViewById(R.id.shop_detail_bottom_collent_tv).performClick();
		waitFor(() -> backend.store.shopCollects(me.uid).containsKey("20001"));
		shop.findViewById(R.id.shop_detail_bottom_task_tv).performClick();
		// The contact button passes the shop id as userId.
		assertEquals("20001", next(shop).getStringExtra("userId"));

		// C9: the shop's coupon opens its detail, where it is taken once
		android.view.ViewGroup coupons = (android.view.ViewGroup) shop.findViewById(R.id.shop_detail_bottom_hv);
		((android.view.ViewGroup) coupons.getChildAt(0)).getChildAt(0).performClick();
		// The intent started by the coupon click above opens the coupon detail. Its button reads
		// 领取 until the coupon is taken.
		CouponsDetailActivity coupon = Robolectric.buildActivity(CouponsDetailActivity.class, next(shop)).setup().get();
		waitFor(() -> text(coupon, R.id.coupons_detail_get_btn).equals("领取"));
		assertEquals("改装工时9折", text(coupon, R.id.coupons_detail_title_tv));
		coupon.findViewById(R.id.coupons_detail_get_btn).performClick();
		waitFor(() -> "已领取".equals(text(coupon, R.id.coupons_detail_get_btn)));
		// Coupon takers are a map from uid to the code issued.
		assertTrue(backend.store.couponTakers("1").containsKey(me.uid));
		// A fresh coupon screen for id 1 finds the viewer among the takers and shows the stored
		// code.
		CouponsDetailActivity again = Robolectric.buildActivity(CouponsDetailActivity.class, new Intent().putExtra("id", "1")).setup().get();
		waitFor(() -> text(again, R.id.coupons_detail_get_btn).equals("已领取"));
		assertEquals(backend.store.couponTakers("1").get(me.uid), text(again, R.id.coupons_detail_code_tv));

		ShopDetailActivity reopened = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "20001")).setup().get();
		waitFor(() -> text(reopened, R.id.shop_detail_three_rb).equals("产品(1)"));
		// Collecting the shop toggles, so this click on the reopened screen removes the collect.
		reopened.findViewById(R.id.shop_detail_bottom_collent_tv).performClick();
		waitFor(() -> !backend.store.shopCollects(me.uid).containsKey("20001"));
	}

	@Test
	public void userDetailFollowsAndUnfollowsAndShowsThePosts() throws Exception {
		Store.User other = user("followed_one");
		post(other, "1", "name", "我的第一张街拍");
		Store.User me = logIn(nextPhone(), "follower");

		// The user screen takes the user's uid as a string extra.
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("id", "" + other.uid)).setup().get();
		waitFor(() -> text(detail, R.id.user_detail_attention_setting_tv).equals("关注"));
		assertEquals("followed_one", text(detail, R.id.user_detail_title_tv));
		detail.findViewById(R.id.user_detail_attention_setting_tv).performClick();
		waitFor(() -> text(detail, R.id.user_detail_attention_setting_tv).equals("已关注"));
		assertTrue(me.follows.contains(other.uid));
		// The second tab shows the user's posts list.
		detail.findViewById(R.id.user_detail_rg_two_rb).performClick();
		ListView posts = (ListView) detail.findViewById(R.id.user_detail_publlish_lv);
		waitFor(() -> posts.getAdapter().getCount() == 1);

		UserDetailActivity again = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("id", "" + other.uid)).setup().get();
		waitFor(() -> text(again, R.id.user_detail_attention_setting_tv).equals("已关注"));
		// Following toggles, so the reopened screen's click unfollows.
		again.findViewById(R.id.user_detail_attention_setting_tv).performClick();
		waitFor(() -> text(again, R.id.user_detail_attention_setting_tv).equals("关注"));
		assertTrue(!me.follows.contains(other.uid));
	}

	@Test
	public void activityDetailJoinsRepliesAndItsOrganiserEndsItWithASummary() throws Exception {
		Store.User organiser = user("organiser");
		Store.Post event = post(organiser, "5", "name", "周末跑山", "address", "妙峰山", "linkman", "老李", "tel", "13800009999",
				"active_stopdate", "2999年01月01日 10:00", "refitList", "早上八点集合");
		// The organiser's question is the only comment at load, so it sits at position 0.
		Map<String, Object> question = backend.store.addComment(event, organiser.uid, "有人一起吗", 0);
		Store.User me = logIn(nextPhone(), "joiner");

		ActivityDetailActivity detail = open(ActivityDetailActivity.class, event);
		assertEquals("老李", text(detail, R.id.activity_detail_linkman_tv));
		// Each state label spans two lines, joined by \n.
		assertEquals("报名\n参加", text(detail, R.id.activity_detail_state_tv));
		// For a viewer, the state click joins the event.
		detail.findViewById(R.id.activity_detail_state_tv).performClick();
		waitFor(() -> text(detail, R.id.activity_detail_state_tv).equals("已经\n报名"));
		assertTrue(backend.store.joins(event.id).contains(me.uid));
		ListView comments = (ListView) detail.findViewById(R.id.activity_detail_comment_lv);
		comments.getAdapter().getView(0, null, comments).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_comment_tv).performClick();
		send(ShadowDialog.getLatestDialog(), "我来");
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(question.get("id"), event.comments.get(1).get("cid"));
		// A fresh load counts the one join.
		assertEquals("1人参加", text(open(ActivityDetailActivity.class, event), R.id.activity_detail_join_activity_num_tv));

		// the organiser ends it: an empty summary is refused, a written one is stored and shown
		signIn(organiser);
		ActivityDetailActivity own = open(ActivityDetailActivity.class, event);
		// For the organiser the same label offers to end the event.
		assertEquals("终止\n聚会", text(own, R.id.activity_detail_state_tv));
		own.findViewById(R.id.activity_detail_state_tv).performClick();
		// The intent is kept so the end screen's result can be handed back to this screen.
		Intent toEnd = next(own);
		ActivityEndActivity end = Robolectric.buildActivity(ActivityEndActivity.class, toEnd).setup().get();
		// Publishing with an empty summary is refused with a toast before any request.
		end.findViewById(R.id.activity_end_publish_tv).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) end.findViewById(R.id.activity_end_edit_et)).setText("圆满结束");
		end.findViewById(R.id.activity_end_publish_tv).performClick();
		// The end screen finishes once the summary is accepted. Only then is its result passed
		// back.
		waitFor(end::isFinishing);
		returnResult(end, own, toEnd);
		assertEquals("聚会\n结束", text(own, R.id.activity_detail_state_tv));
		assertEquals("圆满结束", event.field("summary"));
		ActivityDetailActivity ended = open(ActivityDetailActivity.class, event);
		assertEquals("聚会\n结束", text(ended, R.id.activity_detail_state_tv));
		// A fresh load shows the stored summary at the start of the content.
		assertTrue(text(ended, R.id.activity_detail_content_tv).startsWith("圆满结束"));
	}

	@Test
	public void olderActivityDetailLoadsPraisesCollectsAndJoins() throws Exception {
		Store.User organiser = user("old_organiser");
		// The stop date here uses the dash form, unlike the other activity tests.
		Store.Post event = post(organiser, "5", "name", "夜间试驾", "address", "奥森", "tel", "13800008888",
				"active_stopdate", "2999-01-01 10:00");
		Store.User me = logIn(nextPhone(), "old_joiner");

		// This screen takes event.id as passed, not turned into a string as open() does. It has no
		// author view for open() to wait on.
		com.pelvedor.gzq.activity.discover.ActDetailActivity detail = Robolectric.buildActivity(
				com.pelvedor.gzq.activity.discover.ActDetailActivity.class, new Intent().putExtra("id", event.id)).setup().get();
		waitFor(() -> text(detail, R.id.act_name).equals("夜间试驾"));
		assertEquals("old_organiser", text(detail, R.id.act_host));
		detail.findViewById(R.id.act_zan).performClick();
		// The praise count shows 1 once the request has come back.
		waitFor(() -> text(detail, R.id.zan_hand).equals("1"));
		detail.findViewById(R.id.act_collect).performClick();
		detail.findViewById(R.id.act_apply_btn).performClick();
		// Collect and join are both clicked before the wait on the join toast.
		waitFor(() -> "报名成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(event.praises.contains(me.uid) && event.collects.containsKey(me.uid));
		assertTrue(backend.store.joins(event.id).contains(me.uid));

		// an event the server does not have: the logo opens nothing and share goes without a picture
		com.pelvedor.gzq.activity.discover.ActDetailActivity missing = Robolectric.buildActivity(
				com.pelvedor.gzq.activity.discover.ActDetailActivity.class, new Intent().putExtra("id", 999999)).setup().get();
		// The event id is absent from the store, so these clicks run on a screen with no loaded
		// event.
		missing.findViewById(R.id.act_logo).performClick();
		missing.findViewById(R.id.act_share).performClick();
		// Neither click may start another activity.
		assertTrue(shadowOf(missing).getNextStartedActivity() == null);
	}

	@Test
	public void imageViewerPagesThePicturesCollectsAndSavesOne() throws Exception {
		Store.User author = user("viewer_author");
		Store.Post post = post(author, "2", "name", "两张图");
		// One more picture with a caption is added, making two pages in the viewer.
		post.pictures.add(backend.store.addPicture(author.uid, "侧面", "{host}/files/seed/ad1.png").id);
		Store.User me = logIn(nextPhone(), "picture_viewer");
		PhotoDetailActivity detail = open(PhotoDetailActivity.class, post);
		ListView pictures = (ListView) detail.findViewById(R.id.photo_detail_image_lv);
		// performItemClick with a null view still fires the list's item listener for position 0,
		// which starts the viewer.
		pictures.performItemClick(null, 0, 0);
		Intent toViewer = next(detail);

		com.pelvedor.gzq.activity.ImageViewerActivity viewer = Robolectric.buildActivity(
				com.pelvedor.gzq.activity.ImageViewerActivity.class, toViewer).setup().get();
		// The progress label is page number over count: 1/2 on open, 2/2 after moving to index 1.
		assertEquals("1/2", text(viewer, R.id.image_view_progress_tv));
		((android.support.v4.view.ViewPager) viewer.findViewById(R.id.image_view_vp)).setCurrentItem(1);
		assertEquals("2/2", text(viewer, R.id.image_view_progress_tv));
		// The caption follows the current page.
		assertEquals("侧面", text(viewer, R.id.image_content_tv));
		// a long press offers to save the picture, which lands in the download folder
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) viewer.findViewById(R.id.image_view_vp);
		pager.getChildAt(1).performLongClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save_img_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_save_img_tv).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片成功保存至"));
		// Exactly one file is expected in the download directory after the save.
		assertEquals(1, new java.io.File(com.pelvedor.gzq.config.AppConstants.DOWNLOAD_DIRECTORY).list().length);
		viewer.findViewById(R.id.image_view_collect_layout).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(post.collects.containsKey(me.uid));
		// Back is pressed through onKeyDown, and the viewer's result then goes to the detail
		// screen. After that the detail treats the post as collected, so its collect click removes
		// it.
		viewer.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		returnResult(viewer, detail, toViewer);
		detail.findViewById(R.id.used_detail_bottom_collect_ll).performClick();
		waitFor(() -> !post.collects.containsKey(me.uid));
	}

	@Test
	public void webPagesOpenAndRunTheirAppLinks() throws Exception {
		Store.User me = logIn(nextPhone(), "web_reader");
		Intent page = new Intent().putExtra("url", "http://pages.example/a").putExtra("title", "专题").putExtra("isShow", true)
				.putExtra("shareurl", "http://pages.example/a").putExtra("sharetitle", "专题");
		com.pelvedor.gzq.activity.IntentWebActivity web = Robolectric.buildActivity(com.pelvedor.gzq.activity.IntentWebActivity.class, page).setup().get();
		android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.all_wb);
		// With isShow set, isshow=1 and the logged-in uid are appended as a query to the page URL.
		assertEquals("http://pages.example/a?isshow=1&uid=" + me.uid, shadowOf(view).getLastLoadedUrl());
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		// The client is called directly with app links. h5type 3001 with showType 6 and id 12
		// starts the case detail with id "12".
		client.shouldOverrideUrlLoading(view, "http://pages.example/a?h5type=3001&showType=6&id=12");
		Intent detail = next(web);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("12", detail.getStringExtra("id"));
		// h5type 2001 starts a service with CMD set to replay instead of a screen.
		client.shouldOverrideUrlLoading(view, "http://pages.example/a?h5type=2001");
		assertEquals("replay", shadowOf(web).getNextStartedService().getStringExtra("CMD"));
		// The share icon uses the shareurl and sharetitle extras and ends with the same completion
		// toast.
		web.findViewById(R.id.web_share_detail_iv).performClick();
		share();
		assertEquals("分享完成", ShadowToast.getTextOfLatestToast());

		// WebActivity opens (its handler no longer asks an unattached context for the looper)
		com.pelvedor.gzq.activity.WebActivity plain = Robolectric.buildActivity(com.pelvedor.gzq.activity.WebActivity.class,
				new Intent().putExtra("url", "http://pages.example/b").putExtra("title", "说明")).setup().get();
		assertEquals("说明", text(plain, R.id.web_title_tv));
		// The plain web screen loads the URL unchanged, with no query added.
		assertEquals("http://pages.example/b", shadowOf((android.webkit.WebView) plain.findViewById(R.id.all_wb)).getLastLoadedUrl());

		com.pelvedor.gzq.activity.me.IntegralActivity integral = Robolectric.buildActivity(com.pelvedor.gzq.activity.me.IntegralActivity.class).setup().get();
		// The points screen loads a fixed page path on the server.
		assertTrue(shadowOf((android.webkit.WebView) integral.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/web/integral/indexs.html"));

		// the coupon page: the web page while none is taken, the list once one is
		com.pelvedor.gzq.activity.me.CouponActivity none = Robolectric.buildActivity(com.pelvedor.gzq.activity.me.CouponActivity.class).setup().get();
		android.webkit.WebView couponWeb = (android.webkit.WebView) none.findViewById(R.id.webview);
		// With no coupon taken, the web view is shown.
		waitFor(() -> couponWeb.getVisibility() == View.VISIBLE);
		// Putting a code straight into the takers map for coupon 1 makes the viewer a holder,
		// skipping the coupon screen.
		backend.store.couponTakers("1").put(me.uid, "000000000001");
		com.pelvedor.gzq.activity.me.CouponActivity mine = Robolectric.buildActivity(com.pelvedor.gzq.activity.me.CouponActivity.class).setup().get();
		ListView coupons = ((com.handmark.pulltorefresh.library.PullToRefreshListView) mine.findViewById(R.id.coupon_lv)).getRefreshableView();
		waitFor(() -> coupons.getAdapter().getCount() > 1);
	}

	/** Makes u the app's logged-in user. */
	private static void signIn(Store.User u) {
		// Builds the app's own user entity with a fresh store token and makes it current, so later
		// requests carry this user's token.
		com.pelvedor.gzq.entity.User user = new com.pelvedor.gzq.entity.User();
		user.setUid(u.uid);
		user.setName(u.name);
		user.setToken(backend.store.newToken(u));
		com.pelvedor.gzq.MyApplication.setCurrentUser(user);
	}

	/** Picks QQ in the share dialog; the share stand-in answers on the main looper. */
	private static void share() {
		android.widget.GridView icons = (android.widget.GridView) ShadowDialog.getLatestDialog().findViewById(R.id.common_share_icons_gv);
		// Position 3 is clicked with the view the adapter builds for it.
		icons.performItemClick(icons.getAdapter().getView(3, null, icons), 3, 3);
		// Idling runs the callback posted to the main looper, so the toast or store record exists
		// when the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Reports the comment in row position: refused without a type, then sent as "sex". */
	private static void report(ListView comments, int position) {
		// The row click opens the choice dialog, and its report entry opens the report dialog.
		comments.getAdapter().getView(position, null, comments).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_jubao_tv).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		// Sending with no type chosen is refused with a toast and leaves the dialog up for the
		// second send.
		report.findViewById(R.id.send).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.sex).performClick();
		((EditText) report.findViewById(R.id.edit)).setText("广告");
		report.findViewById(R.id.send).performClick();
	}

	/** Types text into a comment dialog and sends it. */
	private static void send(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.used_detail_pop_content_et)).setText(text);
		// The caller checks the result: a toast for empty text, a store change otherwise.
		dialog.findViewById(R.id.used_detail_pop_send_tv).performClick();
	}

	/** The screen opened with the post's id as its callers put it, once the detail has landed. */
	private static <T extends Activity> T open(Class<T> screen, Store.Post post) throws Exception {
		// The id goes in as a string made from post.id, the form the screens read.
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("id", "" + post.id)).setup().get();
		// Text in the author name view means the detail response has landed. Idling the main
		// looper then runs whatever that response posted before the caller asserts.
		waitFor(() -> !text(activity, authorView(activity)).isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The view each screen shows the author's name in. */
	private static int authorView(Activity activity) {
		// Any screen not named falls through to the activity detail view, which is how
		// ActivityDetailActivity is matched.
		return activity instanceof CaseDetailActivity ? R.id.case_detail_name_tv
				: activity instanceof PhotoDetailActivity ? R.id.photo_detail_name_tv
				: activity instanceof ProductDetailActivity ? R.id.product_detail_name_tv
				: activity instanceof SaleDetailActivity ? R.id.sale_detail_name_tv
				: activity instanceof UsedDetailActivity ? R.id.used_detail_name_tv
				: R.id.activity_detail_name_tv;
	}
}
