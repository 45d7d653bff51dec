/*
 * Drives the shop screens in Robolectric against the backend store that BackendTest provides. Each
 * test first seeds the store with a logged-in user, comments or posts. It then builds an activity
 * from the intent its calling screen would send and waits for its list to load. Finally it taps
 * views and checks both the intent that was started next and what the store recorded. Lists are
 * reached through each PullToRefreshListView's refreshable view. shopCases reaches
 * ShopCaseActivity the way a user does, through a brand chip on shop 20001's detail screen.
 */
package com.pelvedor.gzq.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.AddCommentFinishActivity;
import com.pelvedor.gzq.activity.cases.SearchShopActivity;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.cases.ShopCaseActivity;
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.entity.ShopCommentEntity;
import com.pelvedor.gzq.entity.ShopEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/**
 * F1: a shop's comments, adding one with its ratings, the screen after it, the shop's cases and
 * parts by brand, the posts of one type, and the shop search.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopTest extends BackendTest {

	@Test
	public void aCommentSentWithItsRatingsIsStoredAndListedFirst() throws Exception {
		// The logged-in user is the author that the newly stored comment must carry.
		Store.User me = logIn("13600000001", "点评人");
		// A second user's comment on the same shop gives the list one row before anything is sent.
		// Its id is what the report must carry.
		Store.ShopComment earlier = backend.store.addShopComment("20001", author("13600000002", "老车友").uid);
		earlier.content = "做工细致";
		earlier.serve = earlier.price = earlier.technique = 5;

		// as the shop's detail opens them
		Intent intent = new Intent().putExtra("id", "20001").putExtra("shop_icon", "http://127.0.0.1/logo.png")
				.putExtra("shop_name", "极速改装工坊").putExtra("shop_url", "http://127.0.0.1/shop/20001");
		// The controller is kept so that the screen can later be paused and resumed, which reloads
		// the list after the new comment is stored.
		ActivityController<ShopCommentsActivity> controller = Robolectric.buildActivity(ShopCommentsActivity.class, intent).setup();
		ShopCommentsActivity comments = controller.get();
		ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_list_lv)).getRefreshableView();
		// Only the seeded comment exists at this point.
		waitFor(() -> rows(list).getCount() == 1);
		// a report needs a type
		rows(list).getView(0, null, list).findViewById(R.id.shop_comment_list_item_report_tv).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		// Sending with no type chosen is refused with a toast, and the store records nothing.
		report.findViewById(R.id.send).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		// Choosing this option makes the report go through with class "1", as the assertions below
		// check.
		report.findViewById(R.id.sex).performClick();
		report.findViewById(R.id.send).performClick();
		waitFor(() -> backend.store.reports().size() == 1);
		// The report is keyed by the reported comment's id, compared as a string.
		assertEquals("" + earlier.id, backend.store.reports().get(0).get("id"));
		assertEquals("1", backend.store.reports().get(0).get("class"));

		// The publish button starts the add screen with the intent returned here, which is then
		// used to build that screen.
		comments.findViewById(R.id.comment_list_publish_comment_btn).performClick();
		Intent add = next(comments);
		assertEquals(AddShopCommentActivity.class.getName(), add.getComponent().getClassName());
		// with a Weibo account bound the comment is also shared there
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		// The listener is cleared before the account call so that no callback into other code runs
		// during the test.
		weibo.setPlatformActionListener(null);
		weibo.showUser(null);
		Intent finished;
		try {
			AddShopCommentActivity adding = Robolectric.buildActivity(AddShopCommentActivity.class, add).setup().get();
			adding.findViewById(R.id.right_btn).performClick();
			// A send with empty content is refused with a toast before anything is stored.
			assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
			((RatingBar) adding.findViewById(R.id.ratingbar1)).setRating(5);
			((RatingBar) adding.findViewById(R.id.ratingbar2)).setRating(4);
			((RatingBar) adding.findViewById(R.id.ratingbar3)).setRating(3);
			((EditText) adding.findViewById(R.id.content)).setText("换了排气，声浪很正");
			((EditText) adding.findViewById(R.id.shop_comment_sale_et)).setText("3000");
			// With three ratings of 5, 4 and 3, content and an amount spent filled in, the send is
			// accepted.
			adding.findViewById(R.id.right_btn).performClick();
			finished = next(adding);
			// The add screen finishes itself once it has started the screen that follows it.
			assertTrue(adding.isFinishing());
		} finally {
			// Removing the account in finally keeps the Weibo binding from leaking into later
			// tests, even when an assertion inside the block fails.
			weibo.removeAccount();
		}
		// Index 0 is read because the new comment must be listed ahead of the earlier one.
		Store.ShopComment stored = backend.store.shopComments("20001").get(0);
		assertEquals(me.uid, stored.uid);
		assertEquals("换了排气，声浪很正", stored.content);
		// The amount spent is kept as the typed string "3000", not as a number.
		assertEquals("3000", stored.spentmoney);
		// The expected 4.0 matches the mean of the three ratings: (5 + 4 + 3) / 3 = 4.
		assertEquals(4.0, stored.rank(), 0);
		assertEquals(AddCommentFinishActivity.class.getName(), finished.getComponent().getClassName());
		// The shop URL from the opening intent is passed on under the key "shopUrl".
		assertEquals("http://127.0.0.1/shop/20001", finished.getStringExtra("shopUrl"));

		// the screen after it offers to publish a case
		AddCommentFinishActivity done = Robolectric.buildActivity(AddCommentFinishActivity.class, finished).setup().get();
		// The case button leads to ShareActivity with share type "6". That is the same code the
		// case posts carry in the next test.
		done.findViewById(R.id.shop_comment_anli_ll).performClick();
		Intent share = next(done);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("6", share.getStringExtra("share_type"));

		// back on the comments, the new one comes first with its rating
		controller.pause().resume();
		waitFor(() -> rows(list).getCount() == 2);
		// The entity holds the rank as a string, here "4" from the stored comment.
		ShopCommentEntity first = (ShopCommentEntity) rows(list).getItem(0);
		assertEquals("4", first.getRank());
		View row = rows(list).getView(0, null, list);
		// The row shows the logged-in user's name as the author.
		assertEquals("点评人", ((TextView) row.findViewById(R.id.shop_comment_list_item_author_tv)).getText().toString());
		assertEquals("换了排气，声浪很正", ((TextView) row.findViewById(R.id.shop_comment_list_item_content_tv)).getText().toString());
	}

	@Test
	public void aBrandOfTheShopListsItsCasesOrPartsAndOtherShopsAreOfferedWhenItHasNone() throws Exception {
		// Shop 20001 has one 奥迪 case (model 101), and shop 20002 has the Q5 and 3系 cases. Only the
		// type "7" posts carry the brands in "modifyPPs".
		logIn("13600000003", "看案例");
		Store.User author = author("13600000004", "改装师傅");
		// post takes a type and then key/value pairs. "user" ties the post to a shop id, and
		// "models" ties it to a model.
		Store.Post audi = post(author, "6", "user", "20001", "models", "101", "name", "A4L 宽体套件");
		// A picture is attached so that the row's first image view is expected to be shown.
		audi.pictures.add(backend.store.addPicture(author.uid, "", "{host}/files/seed/shop1.png").id);
		post(author, "6", "user", "20002", "models", "102", "name", "Q5 轮毂");
		Store.Post bmw = post(author, "6", "user", "20002", "models", "201", "name", "3系 刷ECU");
		// "modifyPPs" is a comma-separated list of makers. "HKS" matches this post but not the one
		// with 天蝎排气.
		Store.Post wing = post(author, "7", "r_shop", "20001", "modifyPPs", "Mugen,HKS", "name", "二手尾翼");
		post(author, "7", "r_shop", "20001", "modifyPPs", "天蝎排气", "name", "二手中尾段");

		// a modified-car chip of the shop's detail
		ShopCaseActivity cases = shopCases("奥迪", "z");
		ListView list = ((PullToRefreshListView) cases.findViewById(R.id.shop_case_refresh_list)).getRefreshableView();
		// Exactly one row is expected, because the Q5 case of the same make belongs to shop 20002.
		waitFor(() -> rows(list).getCount() == 1);
		View row = rows(list).getView(0, null, list);
		assertEquals("A4L 宽体套件", ((TextView) row.findViewById(R.id.listview_shopdetail_item_title_tv)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.listview_shopdetail_item_img_one_iv).getVisibility());
		// Tapping a case row opens CaseDetailActivity with the post's id as a string.
		row.performClick();
		Intent detail = next(cases);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + audi.id, detail.getStringExtra("id"));

		// a sale brand chip: the shop's parts of that brand
		ShopCaseActivity parts = shopCases("HKS", "s");
		ListView partList = ((PullToRefreshListView) parts.findViewById(R.id.shop_case_refresh_list)).getRefreshableView();
		waitFor(() -> rows(partList).getCount() == 1);
		rows(partList).getView(0, null, partList).performClick();
		detail = next(parts);
		assertEquals(UsedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + wing.id, detail.getStringExtra("id"));

		// a brand the shop has no case of: the other shops' are offered
		ShopCaseActivity none = shopCases("宝马", "z");
		ListView noneList = ((PullToRefreshListView) none.findViewById(R.id.shop_case_refresh_list)).getRefreshableView();
		waitFor(() -> none.findViewById(R.id.shop_case_no_ll).getVisibility() == View.VISIBLE);
		// The empty panel's button loads other shops' cases of the brand; here that is the one at
		// shop 20002.
		none.findViewById(R.id.shop_case_no_sure_btn).performClick();
		waitFor(() -> rows(noneList).getCount() == 1);
		rows(noneList).getView(0, null, noneList).performClick();
		assertEquals("" + bmw.id, next(none).getStringExtra("id"));
	}

	@Test
	public void theListOfAPostsTypeShowsThatTypeAndSearchesInIt() throws Exception {
		logIn("13600000005", "看分类");
		Store.User author = author("13600000006", "贴膜达人");
		// Two cases and one type "7" post share the word 碳纤维. A search within type "6" must return
		// only the case.
		Store.Post carbon = post(author, "6", "content", "碳纤维前唇案例");
		post(author, "6", "content", "氛围灯案例");
		post(author, "7", "content", "碳纤维二手前唇");

		// as a trends row's type icon opens it
		TypeCaseActivity typed = Robolectric.buildActivity(TypeCaseActivity.class, new Intent().putExtra("type", "6")).setup().get();
		ListView list = ((PullToRefreshListView) typed.findViewById(R.id.typecase_search_all_refush_lv)).getRefreshableView();
		// The wait asks for at least the two seeded cases. Every row loaded is then checked to be
		// of type 6.
		waitFor(() -> rows(list).getCount() >= 2);
		for (int i = 0; i < rows(list).getCount(); i++) {
			// The entity's type is an int, so it is compared with 6 rather than "6".
			assertEquals(6, ((ShowTimeEntity) rows(list).getItem(i)).type);
		}
		EditText box = (EditText) typed.findViewById(R.id.search_attention_et);
		// A query made of a single space counts as empty and is refused with a toast.
		box.setText(" ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("碳纤维");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The wait ends only once the list has been replaced by exactly the matching case, so the
		// type "7" post with the same word must be left out.
		waitFor(() -> rows(list).getCount() == 1 && ("" + carbon.id).equals(((ShowTimeEntity) rows(list).getItem(0)).id));
	}

	@Test
	public void theShopSearchListsTheMatchingShopsWithTheirRatingAndOpensTheTappedOne() throws Exception {
		logIn("13600000007", "找店");
		// A comment rated 1 on all three scores lowers shop 20002's rank in the search result.
		Store.ShopComment low = backend.store.addShopComment("20002", author("13600000008", "挑剔").uid);
		low.content = "一般";
		low.serve = low.price = low.technique = 1;

		// as the first tab's search box opens it
		SearchShopActivity search = Robolectric.buildActivity(SearchShopActivity.class,
				new Intent().putExtra("searchStr", "轮毂")).setup().get();
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_list)).getRefreshableView();
		waitFor(() -> rows(list).getCount() == 1);
		// The rows hold ShopEntity items, which carry the name and the float rank.
		ShopEntity shop = (ShopEntity) rows(list).getItem(0);
		assertEquals("京西轮毂店", shop.uname);
		assertEquals(2.5f, shop.rank, 0); // the operator's 4 and the comment's 1

		EditText box = (EditText) search.findViewById(R.id.search_attention_et);
		box.setText(" ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		// A second query from the screen's own box replaces the first result set.
		box.setText("闵行");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> rows(list).getCount() == 1 && "申城车艺".equals(((ShopEntity) rows(list).getItem(0)).uname));
		// Tapping a shop opens ShopDetailActivity with the shop's id as a string.
		rows(list).getView(0, null, list).performClick();
		Intent detail = next(search);
		assertEquals(ShopDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("20003", detail.getStringExtra("id"));
	}

	/** ShopCaseActivity opened by the brand chip of shop 20001's detail: a modified model ("z") or a sale brand. */
	private static ShopCaseActivity shopCases(String brand, String type) throws Exception {
		// A fresh detail screen for shop 20001 is built on each call, so callers share no state.
		ShopDetailActivity shop = Robolectric.buildActivity(ShopDetailActivity.class, new Intent().putExtra("id", "20001")).setup().get();
		// "z" selects the modified-brand chip group, and any other type selects the sale-brand
		// group.
		ViewGroup chips = (ViewGroup) shop.findViewById("z".equals(type) ? R.id.shop_detail_modified_brand_fl : R.id.shop_detail_sale_brand_fl);
		// The chips are added only after the detail has loaded, so the search below waits for
		// them.
		waitFor(() -> chips.getChildCount() > 0);
		// Every chip whose text equals the brand is clicked. The intent it starts is then checked
		// to carry the caller's type, so the type both chooses the group and checks the intent.
		for (int i = 0; i < chips.getChildCount(); i++) {
			if (brand.equals(((TextView) chips.getChildAt(i)).getText().toString())) {
				chips.getChildAt(i).performClick();
			}
		}
		Intent intent = next(shop);
		assertEquals(type, intent.getStringExtra("type"));
		return Robolectric.buildActivity(ShopCaseActivity.class, intent).setup().get();
	}
}
