/*
 * Checks the app's search and picker screens under Robolectric against the store behind
 * BackendTest: each test seeds users and posts, builds a screen with the extras a caller would
 * put, triggers searches through the keyboard search action or clicks, reads rows through the
 * lists' adapters and follows the intent a tapped row starts. Posts are seeded with a share type
 * string, and the assertions tie "6" to CaseDetailActivity, "7" to UsedDetailActivity and "8" to
 * ProductDetailActivity. Paging is driven by scrolling a list to its end and then sending a down,
 * move and up touch to its PullToRefreshListView. listOf finds, anywhere in a ViewPager's view
 * tree, the list whose adapter has a given class, so a tab's list can be read without knowing how
 * its pages are laid out.
 */
package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.CaseSearchActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.ProductsAdapter;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.adapter.UsedShowAdapter;
import com.pelvedor.gzq.entity.ModifiedCase;

import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;
import com.pelvedor.gzq.activity.cases.AttentionTypeActivity;
import com.pelvedor.gzq.activity.cases.SelectorCityActivity;
import com.pelvedor.gzq.activity.me.IdentityShopActivity;
import com.pelvedor.gzq.activity.me.MineBaseSetActivity;
import com.pelvedor.gzq.activity.me.MyBrandActivity;
import com.pelvedor.gzq.activity.modified.SelectorBrandActivity;
import com.pelvedor.gzq.activity.modified.SelectorBrandTypeActivity;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.entity.CityEntity;
import com.pelvedor.gzq.entity.SelectorBrandEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * H1: the search screens find what the server holds for a keyword and a tapped result opens its
 * detail. H2: the city pickers and the posts fitted to a car. H3: the brand and model pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends BackendTest {

	@Test
	public void theSearchOfAllKindsCountsEachTabAndATappedResultOpensItsDetail() throws Exception {
		logIn("13700000001", "searcher");
		Store.User other = author("13700000002", "涡轮哥");
		// post takes the author, a share type, a field name and its value; 涡轮 appears in one
		// type-6 post and one type-7 post, while the 氙气 case must stay out of every count.
		Store.Post turboCase = post(other, "6", "content", "涡轮增压案例");
		post(other, "6", "content", "氙气大灯案例");
		Store.Post turboUsed = post(other, "7", "content", "二手涡轮");

		// as the trends tab opens it
		Intent intent = new Intent().putExtra("type", 3).putExtra("searchStr", "涡轮");
		SearchAttentionActivity search = Robolectric.buildActivity(SearchAttentionActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) search.findViewById(R.id.all_search_pager);
		// Titles carry counts: tab 0 has the one type-6 match, tab 1 none, tab 5 the author whose
		// nick 涡轮哥 holds the keyword, tab 7 the one type-7 match.
		waitFor(() -> "案例(1)".equals(pager.getAdapter().getPageTitle(0)));
		assertEquals("随拍(0)", pager.getAdapter().getPageTitle(1));
		assertEquals("车友(1)", pager.getAdapter().getPageTitle(5));
		assertEquals("二手(1)", pager.getAdapter().getPageTitle(7));
		// The case tab's list is found by its ShowFieldAdapter rather than by position.
		ListView cases = listOf(pager, ShowFieldAdapter.class);
		assertEquals(1, rows(cases).getCount());
		// The row view built by the adapter carries its own click handler, so it is clicked
		// directly instead of through the ListView.
		rows(cases).getView(0, null, cases).performClick();
		Intent detail = next(search);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + turboCase.id, detail.getStringExtra("id"));
		// The detail intent carries the post id as a string and the share type of the row tapped.
		assertEquals("6", detail.getStringExtra("share_type"));

		// the used parts tab asks for its own kind
		ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.all_search_indicator)).getChildAt(0);
		tabs.getChildAt(7).performClick();
		// The used list may not exist until its tab is chosen, so listOf can return null and is
		// checked before rows are counted.
		waitFor(() -> listOf(pager, UsedShowAdapter.class) != null && rows(listOf(pager, UsedShowAdapter.class)).getCount() == 1);
		ListView used = listOf(pager, UsedShowAdapter.class);
		rows(used).getView(0, null, used).performClick();
		detail = next(search);
		assertEquals(UsedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + turboUsed.id, detail.getStringExtra("id"));
	}

	@Test
	public void eachOneKindSearchRefusesAnEmptyKeywordAndFindsTheMatchingItem() throws Exception {
		logIn("13700000003", "searcher2");
		Store.User other = author("13700000004", "碳纤维控");
		// screen, share type, the extra its caller puts, the detail a row opens
		Object[][] screens = {
				{SearchCaseActivity.class, "6", "", CaseDetailActivity.class},
				{SearchModifiedActivity.class, "8", "", ProductDetailActivity.class},
				{SearchUsedActivity.class, "7", "尾翼", UsedDetailActivity.class}};
		// Each pass adds two posts of that screen's type sharing 碳纤维, but only one holds 引擎盖, so a
		// search for 引擎盖 must leave exactly one row.
		for (Object[] screen : screens) {
			Store.Post hit = post(other, (String) screen[1], "content", "碳纤维引擎盖");
			post(other, (String) screen[1], "content", "碳纤维以外的尾翼");
			Intent intent = new Intent().putExtra("searchStr", (String) screen[2]);
			Activity search = Robolectric.buildActivity((Class<? extends Activity>) screen[0], intent).setup().get();
			ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_case_refresh_list)).getRefreshableView();
			// The screen first lists results for the caller's keyword, empty for two screens and
			// 尾翼 for the used one; a row must show before the box is used.
			waitFor(() -> rows(list).getCount() > 0);

			EditText box = (EditText) search.findViewById(R.id.search_attention_et);
			// A lone space is refused with the same toast as an empty box.
			box.setText(" ");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
			box.setText("引擎盖");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> rows(list).getCount() == 1);
			rows(list).getView(0, null, list).performClick();
			Intent detail = next(search);
			// Each screen's row opens the detail of its own share type, checked against the fourth
			// column of screens.
			assertEquals(((Class<?>) screen[3]).getName(), detail.getComponent().getClassName());
			assertEquals("" + hit.id, detail.getStringExtra("id"));
		}
	}

	@Test
	public void theCaseSearchFindsPostsOfEveryKindAndOpensTheDetailOfTheirKind() throws Exception {
		logIn("13700000005", "searcher3");
		Store.User other = author("13700000006", "排气党");
		post(other, "6", "content", "直通排气案例");
		Store.Post used = post(other, "7", "content", "二手排气");
		post(other, "7", "content", "二手轮毂");

		CaseSearchActivity search = Robolectric.buildActivity(CaseSearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.case_search_edit);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty box is refused with a toast before any request.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		box.setText("排气");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.case_search_list_lv)).getRefreshableView();
		// 排气 matches the type-6 case and the type-7 post 二手排气 but not 二手轮毂, so two rows of mixed
		// kinds are listed.
		waitFor(() -> rows(list).getCount() == 2);
		int row = 0;
		// The row index of the used post is found by id, since the order of the two rows is not
		// fixed by the test.
		while (((ModifiedCase) rows(list).getItem(row)).getId() != used.id) {
			row++;
		}
		list.performItemClick(null, row + 1, row + 1); // after the list's header row
		Intent detail = next(search);
		assertEquals(UsedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + used.id, detail.getStringExtra("id"));
	}

	@Test
	public void aNewCaseSearchAfterPagingShowsOnlyTheNewKeywordsFirstPage() throws Exception {
		logIn("13700000091", "searcher9");
		Store.User other = author("13700000092", "改灯党");
		post(other, "6", "content", "氛围灯案例");
		post(other, "6", "content", "蝴蝶门案例甲");
		post(other, "6", "content", "蝴蝶门案例乙");

		CaseSearchActivity search = Robolectric.buildActivity(CaseSearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.case_search_edit);
		box.setText("蝴蝶门");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.case_search_list_lv);
		ListView list = pull.getRefreshableView();
		// The first search must have ended its refresh, because the pull below is checked to start
		// a new one.
		waitFor(() -> rows(list).getCount() == 2 && !pull.isRefreshing());
		// pull up for the next page, which is empty
		waitFor(() -> {
			// scrollListBy is repeated inside the wait until the last child's bottom fits inside
			// the list, meaning the list sits at its end.
			list.scrollListBy(5000);
			View last = list.getChildAt(list.getChildCount() - 1);
			return last != null && list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
		});
		// A down at y 500, a move to y 200 and an up make a 300-pixel upward drag, which at the
		// list's end asks for the next page.
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200, 0));
		// The drag started a load; the next wait lets that empty second page come back before the
		// keyword changes.
		assertTrue(pull.isRefreshing());
		waitFor(() -> !pull.isRefreshing());

		box.setText("氛围灯");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// After paging 蝴蝶门, a new keyword must show only its own one match, not keep the old rows
		// or their page.
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("氛围灯案例", ((ModifiedCase) rows(list).getItem(0)).getContent());
	}

	@Test
	public void aSearchOfAllKindsListsItsResultsOnceFromAnyTabAndPagesOnInTheTabItJumpsTo() throws Exception {
		logIn("13700000093", "searcher10");
		Store.User other = author("13700000094", "尾翼控");
		post(other, "6", "content", "鸭尾翼案例");
		// Twenty-one type-8 posts are enough for a first page of 10 and a second page ending at
		// 20, as the later waits check.
		for (int i = 0; i < 21; i++) {
			post(other, "8", "content", "碳纤维定风翼" + i);
		}
		SearchAttentionActivity search = Robolectric.buildActivity(SearchAttentionActivity.class).setup().get();
		ViewPager pager = (ViewPager) search.findViewById(R.id.all_search_pager);
		EditText box = (EditText) search.findViewById(R.id.search_attention_et);
		box.setText("鸭尾翼");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView cases = listOf(pager, ShowFieldAdapter.class);
		waitFor(() -> rows(cases).getCount() == 1);

		// searched again from the used parts tab, the one case is listed once
		ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.all_search_indicator)).getChildAt(0);
		// Searching again with the used tab selected moves the pager back to the case tab at index
		// 0.
		tabs.getChildAt(7).performClick();
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> pager.getCurrentItem() == 0 && rows(cases).getCount() == 1);
		// After the pause the count is read again, so a late second answer that appended the same
		// case again would fail the test.
		Thread.sleep(500);
		waitFor(() -> rows(cases).getCount() == 1);

		// no case has the keyword: the jump to the parts tab lists its first page, and a pull up the second
		box.setText("定风翼");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No case holds 定风翼, so the pager jumps to index 6, whose list uses ProductsAdapter, and
		// shows the first 10 of the 21 type-8 posts.
		waitFor(() -> pager.getCurrentItem() == 6 && listOf(pager, ProductsAdapter.class) != null
				&& rows(listOf(pager, ProductsAdapter.class)).getCount() == 10);
		ListView parts = listOf(pager, ProductsAdapter.class);
		// The refreshable ListView's parent is the PullToRefreshListView that takes the drag.
		PullToRefreshListView pull = (PullToRefreshListView) parts.getParent();
		waitFor(() -> {
			parts.scrollListBy(5000);
			View last = parts.getChildAt(parts.getChildCount() - 1);
			return last != null && parts.getLastVisiblePosition() == parts.getCount() - 1 && last.getBottom() <= parts.getHeight();
		});
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 200, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 200, 0));
		// A pull up in the tab it jumped to loads the second page, growing the list from 10 to 20
		// rows.
		waitFor(() -> rows(parts).getCount() == 20);
	}

	@Test
	public void theCityPickersReturnTheCityToTheScreenThatAskedAndTheFollowedCityIsStored() throws Exception {
		Store.User me = logIn("13700000007", "picker");
		// the followed city: AttentionTypeActivity opens SelectorCityActivity; a tapped city is followed
		AttentionTypeActivity attention = Robolectric.buildActivity(AttentionTypeActivity.class).setup().get();
		GridView followed = (GridView) attention.findViewById(R.id.attention_type_address_gv);
		// The followed-city grid starts with one city before any pick.
		waitFor(() -> followed.getCount() == 1);
		attention.findViewById(R.id.attention_type_edit_address_tv).performClick();
		Intent pick = next(attention);
		SelectorCityActivity selector = Robolectric.buildActivity(SelectorCityActivity.class, pick).setup().get();
		GridView all = (GridView) selector.findViewById(R.id.selector_all_city_tv);
		waitFor(() -> all.getCount() > 0);
		int shanghai = 0;
		// The index of 上海 is found by the cname of each CityEntity in the grid.
		while (!"上海".equals(((CityEntity) all.getItemAtPosition(shanghai)).cname)) {
			shanghai++;
		}
		// The city is picked through the checkbox inside its row view, not by an item click on the
		// grid.
		all.getAdapter().getView(shanghai, null, all).findViewById(R.id.item_selector_city_cb).performClick();
		waitFor(selector::isFinishing);
		// The followed city is stored by the time the selector finishes.
		assertEquals("310100", me.cityId);
		returnResult(selector, attention, pick);
		// The grid still holds a single city, now 上海, after the result comes back.
		waitFor(() -> followed.getAdapter().getCount() == 1 && "上海".equals(((CityEntity) followed.getAdapter().getItem(0)).cname));

		// the city of the profile: an overseas city found by the filter
		MineBaseSetActivity baseSet = Robolectric.buildActivity(MineBaseSetActivity.class).setup().get();
		baseSet.findViewById(R.id.base_set_city_ll).performClick();
		pick = next(baseSet);
		SearchCityHostActivity host = Robolectric.buildActivity(SearchCityHostActivity.class, pick).setup().get();
		host.findViewById(R.id.search_overseas_city_btn).performClick();
		// The overseas list lives in the fragment reached through SearchCityFragment.instance, so
		// views are looked up in its view.
		View overseas = SearchCityFragment.instance.getView();
		ListView cities = (ListView) overseas.findViewById(R.id.city_list);
		waitFor(() -> cities.getAdapter() != null && cities.getCount() > 1);
		EditText filter = (EditText) overseas.findViewById(R.id.filter_edit);
		filter.setText("巴黎");
		// A filter with no matching city shows the no-result layout.
		assertEquals(View.VISIBLE, overseas.findViewById(R.id.title_layout_no_result).getVisibility());
		filter.setText("东"); // 东京, among the hot cities and under D
		assertEquals("东京", ((City) cities.getAdapter().getItem(0)).getName());
		cities.performItemClick(null, 0, 0);
		returnResult(host, baseSet, pick);
		assertEquals("东京", ((TextView) baseSet.findViewById(R.id.base_set_city_tv)).getText().toString());
	}

	@Test
	public void theCarTypeScreenListsThePostsFittedToTheBrandOrTheSeries() throws Exception {
		logIn("13700000008", "fitter");
		Store.User other = author("13700000009", "改装师");
		Store.Post audi = post(other, "6", "content", "A4L 刷ECU");
		// Only the type-6 post tagged "101" should be listed; the other post is tagged "201".
		audi.fields.put("models", "101");
		post(other, "6", "content", "3系 宽体").fields.put("models", "201");

		// as a case's detail opens it from its brand, then from its series
		String[][] extras = {{"1", "brand", "奥迪"}, {"101", null, "A4L"}};
		for (String[] extra : extras) {
			Intent intent = new Intent().putExtra("id", extra[0]).putExtra("type", extra[1]).putExtra("title", extra[2]);
			CarTypeActivity carType = Robolectric.buildActivity(CarTypeActivity.class, intent).setup().get();
			ListView list = ((PullToRefreshListView) carType.findViewById(R.id.topic_detail_list_lv)).getRefreshableView();
			waitFor(() -> rows(list).getCount() > 0);
			assertEquals(1, rows(list).getCount());
			// For both openings the single row is the A4L post, and the title shown is the title
			// extra.
			assertEquals(audi.field("content"), ((ShowTimeEntity) rows(list).getItem(0)).content);
			assertEquals(extra[2], ((TextView) carType.findViewById(R.id.title)).getText().toString());
		}
	}

	@Test
	public void theBrandPickersReturnTheBrandsAndTheFollowedOnesAreStored() throws Exception {
		Store.User me = logIn("13700000010", "brandfan");
		// followed brands: MyBrandActivity opens the brand and model picker
		MyBrandActivity myBrands = Robolectric.buildActivity(MyBrandActivity.class).setup().get();
		myBrands.findViewById(R.id.right_btn).performClick();
		Intent pick = next(myBrands);
		SearchCarAndModelActivity models = Robolectric.buildActivity(SearchCarAndModelActivity.class, pick).setup().get();
		ListView brands = (ListView) models.findViewById(R.id.brand_list);
		// The picker lists five brands once its data has arrived.
		waitFor(() -> brands.getAdapter() != null && brands.getCount() == 5);
		// 奥迪 first by pinyin: its model Q5 alone; 宝马 second: the whole brand
		((ListView) brands.getAdapter().getView(0, null, brands).findViewById(R.id.model_list)).performItemClick(null, 1, 1);
		// Tapping the selector of the second brand follows the whole brand rather than one model.
		brands.getAdapter().getView(1, null, brands).findViewById(R.id.car_selector).performClick();
		// The back key, not a finish button, closes this picker and returns its picks.
		models.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(models, myBrands, pick);
		waitFor(() -> backend.store.followedBrands(me).size() == 2);
		// The store keeps the two follows in pick order, as the strings "c102" and "2".
		assertEquals(Arrays.asList("c102", "2"), backend.store.followedBrands(me));
		// read back where the app reads them
		MyBrandActivity again = Robolectric.buildActivity(MyBrandActivity.class).setup().get();
		ListView list = (ListView) again.findViewById(R.id.brand_list);
		waitFor(() -> list.getCount() == 2);
		// MyBrandActivity reads back the model pick as brand plus model name and the brand pick as
		// the brand alone.
		assertEquals("奥迪Q5", ((Car) list.getItemAtPosition(0)).getName());
		assertEquals("宝马", ((Car) list.getItemAtPosition(1)).getName());

		// a shop's brands: the brand picker returns the names, the parts makers' picker its picks
		IdentityShopActivity shop = Robolectric.buildActivity(IdentityShopActivity.class).setup().get();
		shop.findViewById(R.id.shop_integral_cartype_tv).performClick();
		pick = next(shop);
		SearchCarActivity carPicker = Robolectric.buildActivity(SearchCarActivity.class, pick).setup().get();
		ListView carList = (ListView) carPicker.findViewById(R.id.search_car_brand_list);
		waitFor(() -> carList.getAdapter() != null && carList.getCount() == 5);
		carList.performItemClick(null, 0, 0);
		// Rows 0 and 4 are tapped, so the shop screen reports two brands after the finish button.
		carList.performItemClick(null, 4, 4);
		carPicker.findViewById(R.id.search_car_finish).performClick();
		returnResult(carPicker, shop, pick);
		assertEquals("选择了2个品牌", ((TextView) shop.findViewById(R.id.shop_integral_cartype_tv)).getText().toString());

		// the parts makers' picker: a maker it doesn't know is added to a category, then found
		shop.findViewById(R.id.shop_integral_dl_brand_tv).performClick();
		pick = next(shop);
		SelectorBrandActivity makers = Robolectric.buildActivity(SelectorBrandActivity.class, pick).setup().get();
		ListView categoryBrands = (ListView) makers.findViewById(R.id.selector_brand_content_lv);
		waitFor(() -> categoryBrands.getCount() > 0);
		EditText box = (EditText) makers.findViewById(R.id.selector_brand_search_et);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty box is refused before any search.
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		box.setText("Mugen");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) makers.findViewById(R.id.selector_brand_search_lv);
		// Mugen is not among the makers, and its single result row opens SelectorBrandTypeActivity
		// with the keyword as searchStr.
		waitFor(() -> found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		Intent adding = next(makers);
		assertEquals("Mugen", adding.getStringExtra("searchStr"));
		SelectorBrandTypeActivity type = Robolectric.buildActivity(SelectorBrandTypeActivity.class, adding).setup().get();
		ViewGroup categories = (ViewGroup) type.findViewById(R.id.selector_brand_type_selector_fl);
		assertEquals("排气", ((TextView) categories.getChildAt(0)).getText().toString());
		// The first category, 排气, is chosen for the new maker before it is sent.
		categories.getChildAt(0).performClick();
		type.findViewById(R.id.selector_brand_type_send_tv).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the server's answer
		box.setText("mugen");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The lower-case search mugen finds the added maker named Mugen.
		waitFor(() -> rows(found).getCount() == 1 && "Mugen".equals(((SelectorBrandEntity) rows(found).getItem(0)).cname));
		found.performItemClick(null, 0, 0);
		makers.findViewById(R.id.selector_brand_send_tv).performClick();
		returnResult(makers, shop, pick);
		// One maker was picked, and the shop screen shows that count.
		assertEquals("选择了1个品牌", ((TextView) shop.findViewById(R.id.shop_integral_dl_brand_tv)).getText().toString());
	}

	/** The list under root whose rows an adapter of the given kind makes, or null. */
	private static ListView listOf(View root, Class<?> kind) {
		// A ListView matches when the object rows returns for it is an instance of kind.
		if (root instanceof ListView && kind.isInstance(rows((ListView) root))) {
			return (ListView) root;
		}
		// Otherwise children are searched depth first in order and the first match wins; a view
		// that is neither a match nor a ViewGroup ends its branch with null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = listOf(((ViewGroup) root).getChildAt(i), kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
