package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.CaseSearchActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.ShowTimeAdapter2;
import com.pelvedor.gzq.adapter.UsedShowAdapter;
import com.pelvedor.gzq.entity.ModifiedCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
		Store.Post turboCase = post(other, "6", "涡轮增压案例");
		post(other, "6", "氙气大灯案例");
		Store.Post turboUsed = post(other, "7", "二手涡轮");

		// as the trends tab opens it
		Intent intent = new Intent().putExtra("type", 3).putExtra("searchStr", "涡轮");
		SearchAttentionActivity search = Robolectric.buildActivity(SearchAttentionActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) search.findViewById(R.id.all_search_pager);
		waitFor(() -> "案例(1)".equals(pager.getAdapter().getPageTitle(0)));
		assertEquals("随拍(0)", pager.getAdapter().getPageTitle(1));
		assertEquals("车友(1)", pager.getAdapter().getPageTitle(5));
		assertEquals("二手(1)", pager.getAdapter().getPageTitle(7));
		ListView cases = listOf(pager, ShowTimeAdapter2.class);
		assertEquals(1, rows(cases).getCount());
		rows(cases).getView(0, null, cases).performClick();
		Intent detail = next(search);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + turboCase.id, detail.getStringExtra("id"));
		assertEquals("6", detail.getStringExtra("share_type"));

		// the used parts tab asks for its own kind
		ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.all_search_indicator)).getChildAt(0);
		tabs.getChildAt(7).performClick();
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
		for (Object[] screen : screens) {
			Store.Post hit = post(other, (String) screen[1], "碳纤维引擎盖");
			post(other, (String) screen[1], "碳纤维以外的尾翼");
			Intent intent = new Intent().putExtra("searchStr", (String) screen[2]);
			Activity search = Robolectric.buildActivity((Class<? extends Activity>) screen[0], intent).setup().get();
			ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_case_refresh_list)).getRefreshableView();
			waitFor(() -> rows(list).getCount() > 0);

			EditText box = (EditText) search.findViewById(R.id.search_attention_et);
			box.setText(" ");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
			box.setText("引擎盖");
			box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> rows(list).getCount() == 1);
			rows(list).getView(0, null, list).performClick();
			Intent detail = next(search);
			assertEquals(((Class<?>) screen[3]).getName(), detail.getComponent().getClassName());
			assertEquals("" + hit.id, detail.getStringExtra("id"));
		}
	}

	@Test
	public void theCaseSearchFindsPostsOfEveryKindAndOpensTheDetailOfTheirKind() throws Exception {
		logIn("13700000005", "searcher3");
		Store.User other = author("13700000006", "排气党");
		post(other, "6", "直通排气案例");
		Store.Post used = post(other, "7", "二手排气");
		post(other, "7", "二手轮毂");

		CaseSearchActivity search = Robolectric.buildActivity(CaseSearchActivity.class).setup().get();
		EditText box = (EditText) search.findViewById(R.id.case_search_edit);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		box.setText("排气");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.case_search_list_lv)).getRefreshableView();
		waitFor(() -> rows(list).getCount() == 2);
		int row = 0;
		while (((ModifiedCase) rows(list).getItem(row)).getId() != used.id) {
			row++;
		}
		list.performItemClick(null, row + 1, row + 1); // after the list's header row
		Intent detail = next(search);
		assertEquals(UsedDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + used.id, detail.getStringExtra("id"));
	}

	/** A registered user other than the one logged in. */
	private static Store.User author(String phone, String name) {
		Store.User u = backend.store.addUser(phone);
		u.name = name;
		return u;
	}

	/** A post as the publish routes store it. */
	private static Store.Post post(Store.User author, String shareType, String content) {
		Store.Post p = backend.store.addPost(author.uid, shareType);
		p.fields.put("content", content);
		return p;
	}

	/** The rows of a list, without the header row the pull-to-refresh list puts first. */
	private static ListAdapter rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** The list under root whose rows an adapter of the given kind makes, or null. */
	private static ListView listOf(View root, Class<?> kind) {
		if (root instanceof ListView && kind.isInstance(rows((ListView) root))) {
			return (ListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView found = listOf(((ViewGroup) root).getChildAt(i), kind);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
