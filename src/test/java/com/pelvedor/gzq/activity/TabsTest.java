/*
 * Exercises the five tabs of TabHostActivity, and the standalone near-shop and news screens,
 * against the in-process backend store. Each test seeds users and posts in backend.store, opens
 * the screen, waits until its lists hold the seeded rows, then clicks rows and buttons and checks
 * the intent each click starts. The helpers read lists through their adapters (names, rowView,
 * header, listIn) rather than through laid-out children, pull fakes a pull-to-refresh drag, and
 * tabs picks the opening tab through the static AppConstants.mainTabIndex. The static tab indexes,
 * the profile reload flag and the gzq.location property are reset after each test, so no test
 * inherits another's state.
 */
package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.discover.NearActivityActivity;
import com.pelvedor.gzq.activity.discover.NearFriendActivity;
import com.pelvedor.gzq.activity.discover.NearShopActivity;
import com.pelvedor.gzq.activity.discover.NewsActivity;
import com.pelvedor.gzq.activity.discover.SaleActivity;
import com.pelvedor.gzq.activity.discover.ShowTimeActivity;
import com.pelvedor.gzq.activity.discover.VideoActivity;
import com.pelvedor.gzq.adapter.IndicatorAdapter;
import com.pelvedor.gzq.activity.cases.HotspotListActivity;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.activity.me.MineBaseSetActivity;
import com.pelvedor.gzq.activity.me.MineMessageActivity;
import com.pelvedor.gzq.activity.me.MyFansActivity;
import com.pelvedor.gzq.activity.me.MyFriendActivity;
import com.pelvedor.gzq.activity.me.SetActivity;
import com.pelvedor.gzq.activity.me.VerifyActivity;
import com.pelvedor.gzq.activity.modified.CommentMeActivity;
import com.pelvedor.gzq.activity.modified.PrestigeRankActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.CaseEntity;
import com.pelvedor.gzq.entity.CollectEntity;
import com.pelvedor.gzq.entity.MessageInfo;
import com.pelvedor.gzq.entity.MinePublishCaseEntity;
import com.pelvedor.gzq.entity.NearShopEntity;
import com.pelvedor.gzq.entity.NewsEntiy;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.entity.SiftEntity;
import com.pelvedor.gzq.entity.UsedEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import backend.Store;

/**
 * B1 to B5: the five tabs of TabHostActivity load the server's lists and run their actions;
 * B1 also discover/NearShopActivity and discover/NewsActivity.
 */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends BackendTest {

	@After
	public void locatedAtTheDefault() {
		// Removing the property puts the next test back at the default location.
		System.clearProperty("gzq.location");
		// These indexes are static and decide which tab and sub-page a host opens on, so each is
		// set back to the first.
		AppConstants.mainTabIndex = AppConstants.caseTabIndex = AppConstants.dynamicTabIndex = 0;
		AppConstants.isProfileReloadNeeded = true;
	}

	@Test
	public void theCaseTabListsShopsByZoneCityAndDistanceTheTopicCasesAndTheLatestParts() throws Exception {
		logIn("13600000001", "tab_case");
		Store.User author = author("13600000002", "改装师");
		// Posts are made oldest first. The exhaust is the newest, which is why it heads the
		// latest-parts list.
		post(author, "1", "A4L 赛道版");
		Store.Post wheels = post(author, "6", "十八寸锻造轮毂");
		// Puts the wheels in topic "2", the topic page opened below. Clearing its pictures makes
		// it the post shared with no picture.
		wheels.fields.put("topic", "2");
		wheels.pictures.clear();
		Store.Post exhaust = post(author, "8", "HKS 排气");
		// beside the first shop, some 15 km from the second
		System.setProperty("gzq.location", "39.975,116.49,北京市,北京市,朝阳区,110105,010,北京市朝阳区酒仙桥路");
		// Makes the case tab open on its near-shop page.
		AppConstants.caseTabIndex = 0;
		TabHostActivity host = tabs(1);

		// the located city's shops, best rated first; its districts to pick from
		ListView shops = ((PullToRefreshListView) host.findViewById(R.id.discover_near_shop_list_lv)).getRefreshableView();
		Function<Object, String> shopName = item -> ((NearShopEntity) item).getUname();
		waitFor(() -> Arrays.asList("极速改装工坊", "京西轮毂店").equals(names(shops, shopName)));
		ListView zones = (ListView) host.findViewById(R.id.zone_list);
		// Picking the zone at position 3 narrows the shops to those of that district and puts the
		// district's name in the title.
		waitFor(() -> zones.getCount() == 5);
		zones.performItemClick(null, 3, 3);
		waitFor(() -> Arrays.asList("京西轮毂店").equals(names(shops, shopName)));
		assertEquals("海淀区", ((TextView) host.findViewById(R.id.near_title)).getText().toString());

		// another city picked: its shops and its districts
		host.findViewById(R.id.all_cases_city_tv).performClick();
		Intent pick = next(host);
		assertEquals(SearchCityHostActivity.class.getName(), pick.getComponent().getClassName());
		// Hands the city picker's answer back with result code 100 and the city_id and city_name
		// extras, as the picker would.
		shadowOf(host).receiveResult(pick, 100, new Intent().putExtra("city_id", "310100").putExtra("city_name", "上海"));
		// The new city's shops and its four zones come in together.
		waitFor(() -> Arrays.asList("申城车艺").equals(names(shops, shopName)) && zones.getCount() == 4);
		assertEquals("上海", ((TextView) host.findViewById(R.id.all_cases_city_tv)).getText().toString());

		// within 1000 m of the device
		host.findViewById(R.id.near_shop_near_button_layout).performClick();
		// The 1000 m filter goes by the device's location, not the picked city, so the shop beside
		// the device comes back.
		host.findViewById(R.id.num_1000).performClick();
		waitFor(() -> Arrays.asList("极速改装工坊").equals(names(shops, shopName)));
		// The first shop is at position 1. Its row opens ShopDetailActivity with the shop's id in
		// "id".
		shops.performItemClick(null, 1, 1);
		Intent shop = next(host);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("20001", shop.getStringExtra("id"));

		// the topic pager: the recommended cases, then a topic's
		host.findViewById(R.id.excellent_case_list_btn).performClick();
		// The indicator's first child holds the topic tabs: four of them, with the topic "2" tab
		// at index 2.
		ViewGroup topicTabs = (ViewGroup) ((ViewGroup) host.findViewById(R.id.case_indicator)).getChildAt(0);
		waitFor(() -> topicTabs.getChildCount() == 4);
		assertEquals("轮毂搭配", ((TextView) topicTabs.getChildAt(2)).getText().toString());
		topicTabs.getChildAt(2).performClick();
		ViewGroup pager = (ViewGroup) host.findViewById(R.id.case_pager);
		// listIn reads the page's list through the pager's adapter, so pages that are not laid out
		// can be read as well.
		ListView topicCases = listIn(pager, 2);
		waitFor(() -> Arrays.asList("十八寸锻造轮毂").equals(names(topicCases, item -> ((CaseEntity) item).getContent())));
		// The first page, the recommended cases, holds only the type "1" post.
		assertEquals(Arrays.asList("A4L 赛道版"), names(listIn(pager, 0), item -> ((CaseEntity) item).getContent()));
		rowView(topicCases, 0).performClick();
		Intent detail = next(host);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + wheels.id, detail.getStringExtra("id"));
		// shared without a picture, as it has none
		rowView(topicCases, 0).findViewById(R.id.listview_case_item_share_iv).performClick();
		// The share icon on the row opens ShareDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.pelvedor.gzq.utils.ShareDialog);

		// the latest modified parts
		host.findViewById(R.id.all_case_list_btn).performClick();
		ListView parts = ((PullToRefreshListView) host.findViewById(R.id.modified_refresh_list)).getRefreshableView();
		// the newest first
		waitFor(() -> names(parts, item -> ((ProductsEntity) item).content).indexOf("HKS 排气") == 0);
		rowView(parts, 0).performClick();
		detail = next(host);
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + exhaust.id, detail.getStringExtra("id"));
	}

	@Test
	public void theNearShopsScreenListsByPlaceZoneAndDistanceAndReturnsTheShopPicked() throws Exception {
		logIn("13600000003", "near_shop");
		// Places the device at the same spot as the case-tab test.
		System.setProperty("gzq.location", "39.975,116.49,北京市,北京市,朝阳区,110105,010,北京市朝阳区酒仙桥路");
		// as the share screen opens it, to pick a shop
		NearShopActivity near = Robolectric.buildActivity(NearShopActivity.class, new Intent().putExtra("choose", true)).setup().get();
		// With "choose" set, tapping a shop goes back to ShareActivity with the shop's id and name
		// instead of opening its details.
		ListView shops = ((PullToRefreshListView) near.findViewById(R.id.discover_near_shop_list_lv)).getRefreshableView();
		Function<Object, String> shopName = item -> ((NearShopEntity) item).getUname();
		// the located city's, nearest first
		waitFor(() -> Arrays.asList("极速改装工坊", "京西轮毂店").equals(names(shops, shopName)));
		ListView zones = (ListView) near.findViewById(R.id.zone_list);
		waitFor(() -> zones.getCount() == 4);
		// This screen's zone list holds four entries.
		zones.performItemClick(null, 2, 2);
		waitFor(() -> Arrays.asList("京西轮毂店").equals(names(shops, shopName)));
		near.findViewById(R.id.near_shop_near_button_layout).performClick();
		near.findViewById(R.id.num_1000).performClick();
		waitFor(() -> Arrays.asList("极速改装工坊").equals(names(shops, shopName)));
		shops.performItemClick(null, 1, 1);
		Intent share = next(near);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("20001", share.getStringExtra("shopId"));
		assertEquals("极速改装工坊", share.getStringExtra("shopName"));
	}

	@Test
	public void theNewsScreenListsTheNewsOfEachChannelAndATapOpensIt() throws Exception {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ViewGroup channels = (ViewGroup) ((ViewGroup) news.findViewById(R.id.news_indicator)).getChildAt(0);
		// The channels come from the server; the first one is checked by its name.
		waitFor(() -> channels.getChildCount() == 2);
		assertEquals("政策", ((TextView) channels.getChildAt(0)).getText().toString());
		ViewGroup pager = (ViewGroup) news.findViewById(R.id.news_pager);
		Function<Object, String> title = item -> ((NewsEntiy) item).getTitle();
		waitFor(() -> Arrays.asList("改装合规指南").equals(names(listIn(pager, 0), title)));
		channels.getChildAt(1).performClick();
		ListView second = listIn(pager, 1);
		waitFor(() -> Arrays.asList("赛道日报名开启").equals(names(second, title)));
		rowView(second, 0).performClick();
		Intent page = next(news);
		assertEquals(IntentWebActivity.class.getName(), page.getComponent().getClassName());
		// The news row opens a web screen at the seeded file's URL.
		assertTrue(page.getStringExtra("url").endsWith("/files/seed/shop1.png"));
	}

	@Test
	public void theUsedTabPagesTheUsedPartsAndOffersToSellOrBuyOnceThePhoneIsVerified() throws Exception {
		Store.User me = logIn("13600000004", "tab_used");
		Store.User seller = author("13600000005", "卖家");
		Store.Post first = post(seller, "7", "二手轮毂 1");
		// expected is kept newest first. The first post goes in alone and each later one is
		// inserted at index 0, giving [12, 11, ..., 2, 1].
		List<String> expected = new ArrayList<>(Arrays.asList(first.field("content")));
		for (int i = 2; i <= 12; i++) {
			expected.add(0, post(seller, "7", "二手轮毂 " + i).field("content"));
		}
		// A type "8" post, which must stay out of the used list.
		post(seller, "8", "新品排气");
		TabHostActivity host = tabs(2);
		PullToRefreshListView pull = (PullToRefreshListView) host.findViewById(R.id.used_refresh_list);
		ListView used = pull.getRefreshableView();
		Function<Object, String> content = item -> ((UsedEntity) item).content;
		// The first page holds 10 rows, the 10 newest.
		waitFor(() -> expected.subList(0, 10).equals(names(used, content)));
		// Pulling up at the end of the list loads the next page, which adds the last two.
		pull(pull, true);
		waitFor(() -> expected.equals(names(used, content)));
		// Row 11 is the oldest post, the first one made.
		rowView(used, 11).performClick();
		Intent detail = next(host);
		assertEquals(UsedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + first.id, detail.getStringExtra("id"));

		// without a phone the seller is asked to verify one first
		String phone = me.phone;
		// With no phone on the stored account, the publish button asks for verification first. The
		// phone is put back once the dialog has been checked.
		me.phone = null;
		host.findViewById(R.id.img_used_edit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("发布二手内容需要验证您的手机号，以备买家和您联系.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(VerifyActivity.class.getName(), next(host).getComponent().getClassName());
		me.phone = phone;
		// Each choice pairs a dialog view id, written as a string, with the publishTag it must
		// pass on. Both choices open ShareActivity with share_type "7".
		String[][] choices = {{"" + R.id.dialog_sale_used_tv, "0"}, {"" + R.id.dialog_buy_used_tv, "1"}};
		for (String[] choice : choices) {
			// Clears the recorded dialogs, so the next wait can only be met by the dialog this
			// click opens.
			ShadowDialog.reset();
			host.findViewById(R.id.img_used_edit).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() != null);
			ShadowDialog.getLatestDialog().findViewById(Integer.parseInt(choice[0])).performClick();
			Intent publish = next(host);
			assertEquals(ShareActivity.class.getName(), publish.getComponent().getClassName());
			assertEquals("7", publish.getStringExtra("share_type"));
			assertEquals(Integer.parseInt(choice[1]), publish.getIntExtra("publishTag", 0));
		}
	}

	@Test
	public void theTrendsTabListsAllAndTheCirclesTrendsPublishesAndOpensTheMessagesClearingTheirMarks() throws Exception {
		Store.User me = logIn("13600000006", "tab_trends");
		// Same series as friend, and no city, so the only circle followed is the series circle
		// "101".
		me.models = "101,1";
		me.cityId = null;
		Store.User friend = author("13600000007", "车友");
		friend.models = "101,1";
		Store.User stranger = author("13600000008", "路人");
		// stranger follows me, which gives the "new fan" message, and praises mine, which gives
		// the praise message.
		stranger.follows.add(me.uid);
		Store.Post mine = post(me, "6", "我的案例");
		mine.praises.add(stranger.uid);
		Map<String, Object> comment = new HashMap<>();
		comment.put("id", 1);
		comment.put("uid", friend.uid);
		comment.put("content", "真帅");
		comment.put("cid", 0);
		// A comment by friend on mine, stamped in epoch seconds a minute after now.
		comment.put("createtime", System.currentTimeMillis() / 1000 + 60);
		comment.put("praises", new HashSet<Integer>());
		mine.comments.add(comment);
		// Only followed users' posts appear on the circle page, which is why the stranger's post
		// is missing from it.
		me.follows.add(friend.uid);
		post(friend, "6", "车友的案例");
		post(stranger, "2", "路人随手拍");
		// Makes the trends tab open on the page with all trends.
		AppConstants.dynamicTabIndex = 0;
		TabHostActivity host = tabs(0);

		// all trends, newest first
		ListView trends = ((PullToRefreshListView) host.findViewById(R.id.trends_pull_refresh_list)).getRefreshableView();
		Function<Object, String> content = item -> ((ShowTimeEntity) item).content;
		// The size guard keeps subList from failing while fewer than three rows have come in. Rows
		// after the first three are not checked.
		waitFor(() -> names(trends, content).size() >= 3
				&& Arrays.asList("路人随手拍", "车友的案例", "我的案例").equals(names(trends, content).subList(0, 3)));
		rowView(trends, 0).performClick();
		Intent detail = next(host);
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());

		// the circles followed (the own series, no city); the trends of the first circle's members
		host.findViewById(R.id.all_case_list_btn).performClick();
		PullToRefreshListView circlePull = (PullToRefreshListView) host.findViewById(R.id.a_trends_pull_refresh_list);
		assertTrue(circlePull.isShown() && !host.findViewById(R.id.trends_pull_refresh_list).isShown());
		// The circle tags sit in a header row of the circle list.
		ViewGroup tags = (ViewGroup) header(circlePull.getRefreshableView(), R.id.item_attention_fl);
		waitFor(() -> tags.getChildCount() == 1);
		assertEquals("奥迪A4L", ((TextView) tags.getChildAt(0)).getText().toString());
		// the first load may race the circles; a pull reloads with them
		waitFor(() -> !names(circlePull.getRefreshableView(), content).isEmpty());
		pull(circlePull, false);
		waitFor(() -> Arrays.asList("车友的案例", "我的案例").equals(names(circlePull.getRefreshableView(), content)));
		tags.getChildAt(0).performClick();
		Intent circle = next(host);
		assertEquals(HotspotListActivity.class.getName(), circle.getComponent().getClassName());
		// The tag opens HotspotListActivity for circle type "2" with the series id "101", the
		// first field of models.
		assertEquals("2", circle.getStringExtra("circleType"));
		assertEquals("101", circle.getStringExtra("circleId"));

		// the publish pop-up: a case, then an event (after the phone check)
		host.findViewById(R.id.share_publish_case_btn).performClick();
		// The publish pop-up hides its product entry for this user. The case entry starts a share
		// of type "6" and the event entry one of type "5".
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.pop_fachanpin_rl).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_faanli_rl).performClick();
		assertEquals("6", next(host).getStringExtra("share_type"));
		host.findViewById(R.id.share_publish_case_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.pop_fahuodong_rl).performClick();
		Intent event = next(host);
		assertEquals(ShareActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("5", event.getStringExtra("share_type"));

		// the messages: a comment and a praise of my case, a new fan; the secretary's note
		host.findViewById(R.id.share_excellent_case_rl).performClick();
		ListView messages = ((PullToRefreshListView) host.findViewById(R.id.tab_modified_dynamic_list_lv)).getRefreshableView();
		// The three messages in order: the comment, the praise and the follow.
		waitFor(() -> Arrays.asList("真帅", "赞了你", "关注了你").equals(names(messages, item -> ((MessageInfo) item).content)));
		JsonArray notes = backend.store.seed("clerk");
		assertEquals(notes.get(notes.size() - 1).getAsJsonObject().get("content").getAsString(),
				((TextView) header(messages, R.id.modified_dynamic_list_item_secretary_contents_tv)).getText().toString());
		// The first row shows its unread mark until it is opened. Opening it starts the case's
		// detail and makes the store record message "c1" as seen.
		View unread = rowView(messages, 0).findViewById(R.id.dynamic_item_middle_red_view);
		assertEquals(View.VISIBLE, unread.getVisibility());
		rowView(messages, 0).performClick();
		detail = next(host);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + mine.id, detail.getStringExtra("id"));
		assertEquals(Arrays.asList("c1"), new ArrayList<>(backend.store.seenMessages(me)));
		rowView(messages, 2).performClick();
		Intent fan = next(host);
		assertEquals(UserDetailActivity.class.getName(), fan.getComponent().getClassName());
		assertEquals("" + stranger.uid, fan.getStringExtra("id"));
		pull((PullToRefreshListView) host.findViewById(R.id.tab_modified_dynamic_list_lv), false);
		// After a pull reloads the list, the opened comment comes back with status 1, while the
		// praise, not opened, keeps 0.
		waitFor(() -> rows(messages).getCount() == 3 && ((MessageInfo) rows(messages).getItem(0)).status == 1);
		assertEquals(0, ((MessageInfo) rows(messages).getItem(1)).status);

		// the comments badge counted by a push, cleared on the server once seen
		AppConstants.unreadCommentCount = 3;
		// The push broadcast makes the tab read the static unread comment count into the badge.
		// Tapping the comment row hides the badge and clears "comment" on the server.
		host.sendBroadcast(new Intent("com.pelvedor.message"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView badge = (TextView) header(messages, R.id.modified_dynamic_list_item_comment_red_iv);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		header(messages, R.id.modified_dynamic_list_item_comment_layout).performClick();
		assertEquals(CommentMeActivity.class.getName(), next(host).getComponent().getClassName());
		waitFor(() -> badge.getVisibility() == View.GONE && backend.store.badgesCleared(me).containsKey("comment"));

		// the chat list under the team row
		header(messages, R.id.modified_sixin_list_item_team_layout).performClick();
		// The team row brings in the chat history fragment and shows its container.
		assertTrue(host.getChatHistoryFragment().isAdded());
		assertTrue(host.findViewById(R.id.tab_modified_letter_list_fragment_container).isShown());
	}

	@Test
	public void theDiscoverTabShowsThePicksAndStarsAndEachEntryOpensItsScreenClearingItsBadge() throws Exception {
		Store.User me = logIn("13600000009", "tab_discover");
		Store.User star = author("13600000010", "改装车主");
		// Type 5 puts this author in the stars grid, as the check on its uid below shows.
		star.type = 5;
		TabHostActivity host = tabs(4);
		GridView picks = (GridView) host.findViewById(R.id.discover_jingxuan_gv);
		// The picks grid holds one seeded entry, opened as a web screen.
		waitFor(() -> picks.getCount() == 1);
		assertEquals("改装合规指南", ((SiftEntity) picks.getItemAtPosition(0)).getName());
		// getView makes a fresh row from the adapter and clicks it, whether or not the grid has
		// laid out that row.
		picks.getAdapter().getView(0, null, picks).performClick();
		Intent pick = next(host);
		assertEquals(IntentWebActivity.class.getName(), pick.getComponent().getClassName());
		assertTrue(pick.getStringExtra("url").endsWith("/files/seed/ad1.png"));
		host.findViewById(R.id.discover_star_rb).performClick();
		GridView stars = (GridView) host.findViewById(R.id.discover_star_gv);
		waitFor(() -> stars.getCount() == 1);
		stars.getAdapter().getView(0, null, stars).performClick();
		assertEquals("" + star.uid, next(host).getStringExtra("id"));

		// the entries; video, news and sales lit by a push until seen
		AppConstants.unreadVideoCount = AppConstants.unreadNewsCount = AppConstants.unreadGoodsCount = 1;
		// The three counters were set to 1 just before this broadcast. badges is parallel to
		// screens: null for an entry without a badge, otherwise the key the server clears once
		// that screen is opened.
		host.sendBroadcast(new Intent("com.pelvedor.message"));
		shadowOf(Looper.getMainLooper()).idle();
		GridView entries = (GridView) host.findViewById(R.id.discover_gv);
		Class<?>[] screens = {NearActivityActivity.class, ShowTimeActivity.class, NearFriendActivity.class, VideoActivity.class,
				NewsActivity.class, SaleActivity.class};
		String[] badges = {null, null, null, "video", "news", "goods"};
		for (int i = 0; i < screens.length; i++) {
			View entry = entries.getAdapter().getView(i, null, entries);
			assertEquals(badges[i] != null ? View.VISIBLE : View.GONE, entry.findViewById(R.id.discover_item_red_iv).getVisibility());
			entry.performClick();
			assertEquals(screens[i].getName(), next(host).getComponent().getClassName());
		}
		// Once all six screens have been opened, the server has cleared all three badges, and rows
		// rebuilt for entries 3 to 5 show no red mark.
		waitFor(() -> backend.store.badgesCleared(me).keySet().containsAll(Arrays.asList("video", "news", "goods"))
				&& Arrays.asList(3, 4, 5).stream().allMatch(i -> View.GONE == entries.getAdapter().getView(i, null, entries)
						.findViewById(R.id.discover_item_red_iv).getVisibility()));
	}

	@Test
	public void theMeTabShowsTheProfileEditsItListsPublishesAndCollectionsAndOpensTheMeScreens() throws Exception {
		Store.User me = logIn("13600000011", "tab_me");
		me.models = "101,1";
		me.intro = "爱改装";
		Store.User other = author("13600000012", "车友");
		other.follows.add(me.uid);
		me.follows.add(other.uid);
		Store.Post mine = post(me, "6", "我的改装");
		Store.Post collected = post(other, "2", "车友随手拍");
		collected.collects.put(me.uid, System.currentTimeMillis() / 1000);
		// Makes the Me tab fetch the profile when it opens.
		AppConstants.isProfileReloadNeeded = true;
		TabHostActivity host = tabs(3);
		// The title shows the name given at login. The intro, the one follow each way, the car
		// brand of models "101,1" and the city follow it.
		waitFor(() -> "tab_me".equals(text(host, R.id.mine_title_tv)));
		assertEquals("爱改装", text(host, R.id.mine_content_num_tv));
		assertEquals("1", text(host, R.id.mine_attention_num_tv));
		assertEquals("1", text(host, R.id.mine_fans_num_tv));
		assertEquals("奥迪", text(host, R.id.mine_attention_cartype_right_tv));
		assertEquals("北京", text(host, R.id.mine_location_right_tv));

		// the job: an empty one is dropped, a given one stored
		for (String job : new String[] {"", "改装技师"}) {
			// The empty job is entered first and is dropped; only the second one reaches the
			// profile.
			host.findViewById(R.id.mine_profession_right_rv).performClick();
			((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.mine_edit_et)).setText(job);
			// The confirm button of the edit dialog sends the value typed into its field.
			ShadowDialog.getLatestDialog().findViewById(R.id.mine_edit_sure_tv).performClick();
		}
		waitFor(() -> "改装技师".equals(text(host, R.id.mine_profession_right_tv)));
		assertEquals("改装技师", backend.store.profile(me).get("job"));
		// the place lived in, picked by province and city
		host.findViewById(R.id.mine_location_right_rv).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView provinces = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_adress_lv);
		// The dialog reuses one list: position 1 picks the province, then position 0 of the same
		// list picks that province's first city, stored as "310100".
		provinces.performItemClick(null, 1, 1);
		ListView cities = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_adress_lv);
		cities.performItemClick(null, 0, 0);
		waitFor(() -> "上海".equals(text(host, R.id.mine_location_right_tv)));
		assertEquals("310100", me.cityId);

		// the publishes, the collections, each opening its detail
		host.findViewById(R.id.mine_rg_two_rb).performClick();
		ListView published = (ListView) host.findViewById(R.id.mine_publlish_lv);
		waitFor(() -> Arrays.asList("我的改装").equals(names(published, item -> ((MinePublishCaseEntity) item).name)));
		rowView(published, 0).performClick();
		assertEquals("" + mine.id, next(host).getStringExtra("id"));
		host.findViewById(R.id.mine_rg_three_rb).performClick();
		ListView collects = (ListView) host.findViewById(R.id.mine_collect_lv);
		// Collections are matched by the collected post's id, kept in showId.
		waitFor(() -> Arrays.asList("" + collected.id).equals(names(collects, item -> ((CollectEntity) item).showId)));
		rowView(collects, 0).performClick();
		Intent detail = next(host);
		assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + collected.id, detail.getStringExtra("id"));
		// a collection let go, on the server and in the list
		rowView(collects, 0).findViewById(R.id.mine_collect_delete_ll).performClick();
		// Confirming the delete dialog removes the collection both from the list and from the
		// post's collects map on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> names(collects, item -> ((CollectEntity) item).showId).isEmpty());
		assertTrue(collected.collects.isEmpty());

		// the me/ screens
		host.findViewById(R.id.mine_photo_rv).performClick();
		Intent profile = next(host);
		assertEquals(MineMessageActivity.class.getName(), profile.getComponent().getClassName());
		// The profile screen gets the name and the intro as "name" and "sign".
		assertEquals("tab_me", profile.getStringExtra("name"));
		assertEquals("爱改装", profile.getStringExtra("sign"));
		host.findViewById(R.id.mine_setting_iv).performClick();
		Intent settings = next(host);
		assertEquals(SetActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals(me.phone, settings.getStringExtra("phone"));
		host.findViewById(R.id.mine_fans_tv).performClick();
		assertEquals(MyFansActivity.class.getName(), next(host).getComponent().getClassName());
		host.findViewById(R.id.mine_attention_tv).performClick();
		assertEquals(MyFriendActivity.class.getName(), next(host).getComponent().getClassName());
		host.findViewById(R.id.mine_team_right_rv).performClick();
		Intent team = next(host);
		assertEquals(PrestigeRankActivity.class.getName(), team.getComponent().getClassName());
		// The team row opens the rank screen with team 1, and the server then has the "introducer"
		// badge cleared.
		assertEquals(1, team.getIntExtra("team", 0));
		waitFor(() -> backend.store.badgesCleared(me).containsKey("introducer"));
	}

	@Test
	public void anIncompleteProfileIsCompletedWithTheCarItHas() throws Exception {
		Store.User me = logIn("13600000013", "no_city");
		me.models = "101,1";
		// A series but no city makes the profile incomplete, so the tab asks to complete it.
		me.cityId = null;
		AppConstants.isProfileReloadNeeded = true;
		TabHostActivity host = tabs(3);
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mine_sure_tv) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mine_sure_tv).performClick();
		Intent complete = next(host);
		assertEquals(MineBaseSetActivity.class.getName(), complete.getComponent().getClassName());
		// The completion screen gets the brand read from the user's models.
		assertEquals("奥迪", complete.getStringExtra("cartype"));
		MineBaseSetActivity baseSet = Robolectric.buildActivity(MineBaseSetActivity.class, complete).setup().get();
		baseSet.findViewById(R.id.base_set_city_ll).performClick();
		// The city picker's answer comes back with result code 100 and the new city's extras.
		shadowOf(baseSet).receiveResult(next(baseSet), 100, new Intent().putExtra("city_id", "310100").putExtra("city_name", "上海"));
		// The done button saves the city on the server and finishes the screen, while the car
		// models stay as they were.
		baseSet.findViewById(R.id.base_set_wan_tv).performClick();
		waitFor(baseSet::isFinishing);
		assertEquals("310100", me.cityId);
		assertEquals("101,1", me.models);
		// back on the tab, which reads the profile again
		returnResult(baseSet, host, complete);
		// After the result is returned, the tab reads the profile again and shows the new city.
		waitFor(() -> "上海".equals(text(host, R.id.mine_location_right_tv)));
	}

	/** The tabs, opened at tab index as the start opens them. */
	private static TabHostActivity tabs(int index) {
		// The host reads this static index when it is built, so it has to be set first.
		AppConstants.mainTabIndex = index;
		return Robolectric.buildActivity(TabHostActivity.class).setup().get();
	}

	/** A drag of the list past its release distance: up at its end, else down at its top. */
	private static void pull(PullToRefreshListView list, boolean up) {
		// 1000 px is past the release distance either way. A negative y is an upward drag, which
		// pulls at the end of the list.
		float to = up ? -1000 : 1000;
		// laid out tall enough to show all its rows, so that it stands at both ends
		ListView rows = list.getRefreshableView();
		// An exact 480 by 20000 px layout puts every row on screen, so the list is both at its top
		// and at its end, whichever way it is dragged.
		rows.requestLayout();
		rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rows.layout(0, 0, 480, 20000);
		long t = SystemClock.uptimeMillis();
		// The events go straight to the pull-to-refresh view's onTouchEvent and are not dispatched
		// down the tree. It sees a press at (0, 0), a move to (0, to) and a release there.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, to, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, to, 0));
	}

	/** A post as the publish routes store it. */
	private static Store.Post post(Store.User author, String shareType, String content) {
		// The share type goes to addPost, and the content is stored under the "content" field.
		Store.Post p = backend.store.addPost(author.uid, shareType);
		p.fields.put("content", content);
		return p;
	}

	/** What name gives for each row of a list. */
	private static List<String> names(ListView list, Function<Object, String> name) {
		List<String> names = new ArrayList<>();
		// rows(list) is checked on every round, and the names stay empty while it is null, so
		// waits on a list with no adapter yet just keep failing.
		for (int i = 0; rows(list) != null && i < rows(list).getCount(); i++) {
			names.add(name.apply(rows(list).getItem(i)));
		}
		return names;
	}

	/** The text of a text view. */
	private static String text(TabHostActivity host, int id) {
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	/** The view with id in the header rows of a list. */
	private static View header(ListView list, int id) {
		// Each header view is built afresh through the adapter and searched for id. If no header
		// holds it, the helper throws an AssertionError.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getHeadersCount(); i++) {
			View found = adapter.getView(i, null, list).findViewById(id);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no header view " + id);
	}

	/** Row i as the list's adapter makes it, to tap. */
	private static View rowView(ListView list, int i) {
		// A fresh row from the adapter, not the laid-out child, so the listeners the adapter sets
		// run when it is clicked.
		return rows(list).getView(i, null, list);
	}

	/** The list of page i of a pager of pull-to-refresh lists (the pages its IndicatorAdapter holds). */
	private static ListView listIn(ViewGroup pager, int i) {
		try {
			// IndicatorAdapter keeps its pages in the private field "views", read here by
			// reflection. Each page holds its list under item_news_refush_lv.
			java.lang.reflect.Field views = IndicatorAdapter.class.getDeclaredField("views");
			views.setAccessible(true);
			View page = ((List<View>) views.get(((ViewPager) pager).getAdapter())).get(i);
			return ((PullToRefreshListView) page.findViewById(R.id.item_news_refush_lv)).getRefreshableView();
		} catch (ReflectiveOperationException e) {
			// A missing or renamed field surfaces as a test failure, not a checked exception.
			throw new AssertionError(e);
		}
	}
}
