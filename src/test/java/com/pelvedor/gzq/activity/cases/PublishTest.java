/*
 * Robolectric tests that drive the publish screen, ShareActivity, and the pickers it opens, then
 * check what the backend store received and where the app lists it. Each test logs in, calls open
 * for a share type, fills fields with text, and picks pictures, a car and a category through
 * helpers that tap the picker activities and pass their results back. send then runs the upload
 * service by hand and returns the new post. The static pictureCount and the backend store are
 * shared across calls. Each picker's request must be read from getNextStartedActivity right after
 * the tap that starts it, because a later tap would queue another intent.
 */
package com.pelvedor.gzq.activity.cases;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchModifiedActivity;
import com.pelvedor.gzq.activity.SearchUsedActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.activity.discover.PoiSearchActivity;
import com.pelvedor.gzq.activity.me.CarBrandActivity;
import com.pelvedor.gzq.activity.share.CarModelActivity;
import com.pelvedor.gzq.activity.share.SelectPhotoActivity;
import com.pelvedor.gzq.db.PublishDao;
import com.pelvedor.gzq.entity.CaseEntity;
import com.pelvedor.gzq.entity.CaseProductEntity;
import com.pelvedor.gzq.entity.MinePublishCaseEntity;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.UsedEntity;
import com.pelvedor.gzq.service.UpDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Store;

/**
 * D1: ShareActivity drafts each share type, UpDataService uploads its pictures and posts it, and the
 * post shows where the app lists it. D2: the pickers hand their picks back, and the post carries them.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest extends BackendTest {

	/**
	 * Incremented before each use, so file names start at photo1.png. It is never reset, so a
	 * later pick in any test does not overwrite a file an earlier pick returned, whose bytes are
	 * compared with the upload.
	 */
	private static int pictureCount;

	@Test
	public void eachShareTypeIsDraftedUploadedPostedAndListed() throws Exception {
		// The phone and name given here are what the 聚会 and 二手 forms are expected to fill in from
		// the account further down.
		Store.User me = logIn("13800000011", "racer");

		// 随拍: no title, then no picture, is refused and nothing is drafted
		ShareActivity share = open("2");
		// Validation runs in a fixed order: with both title and pictures empty, only the title
		// message is shown; the picture message appears only once a title is set.
		share.findViewById(R.id.case_share_send_tv).performClick();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		text(share, R.id.case_share_title_edit_et, "周末随拍");
		share.findViewById(R.id.case_share_send_tv).performClick();
		assertEquals("请至少选择一张图片", ShadowToast.getTextOfLatestToast());
		// Both refusals must stop before anything is stored, so the draft table stays empty and no
		// upload service is started.
		assertTrue(PublishDao.getInstance(share).queryAll().isEmpty());
		assertNull(shadowOf(share).getNextStartedService());
		// Keeps the first file so its bytes can later be compared with the file the backend
		// stored.
		File picture = pick(share, 1).get(0);
		Store.Post snap = send(share);
		assertEquals("2", snap.type);
		assertEquals("周末随拍", snap.field("name"));
		// This address is the location that open waited for; the 随拍 post sends it unchanged.
		assertEquals("北京市东城区东长安街", snap.field("address"));
		// The stored picture's url holds the file key after "/files/". The offset 7 is the length
		// of that marker, so a url ending in "/files/abc" yields the key "abc".
		String url = backend.store.picture(snap.pictures.get(0)).url;
		assertArrayEquals(Files.readAllBytes(picture.toPath()),
				backend.store.file(url.substring(url.indexOf("/files/") + 7)).bytes);

		// 聚会: the contact comes from the account
		share = open("5");
		EditText linkman = (EditText) share.findViewById(R.id.case_share_people_et);
		// The contact name is filled in after the screen opens, so the test waits for it rather
		// than reading it at once.
		waitFor(() -> "racer".equals(linkman.getText().toString()));
		assertEquals("13800000011", ((TextView) share.findViewById(R.id.case_share_phonenumber_et)).getText().toString());
		text(share, R.id.case_share_title_edit_et, "周六车友聚会");
		pick(share, 1);
		Store.Post meeting = send(share);
		assertEquals("5", meeting.type);
		assertEquals("racer", meeting.field("linkman"));
		assertEquals("13800000011", meeting.field("tel"));

		// 案例: six pictures, the list, a car series and a category
		share = open("6");
		text(share, R.id.case_share_title_edit_et, "A4L 改装");
		text(share, R.id.case_share_description_edit_et, "排气 轮毂");
		// Six pictures go through a single SelectPhotoActivity pass; the assertion below expects
		// all six to reach the post.
		pick(share, 6);
		pickCar(share);
		category(share, 0);
		Store.Post improved = send(share);
		assertEquals("6", improved.type);
		assertEquals(6, improved.pictures.size());
		// "101" is the series that pickCar selects, and "2" is the id of category index 0. The
		// description field is sent under the key refitList.
		assertEquals("101", improved.field("models"));
		assertEquals("2", improved.field("type"));
		assertEquals("排气 轮毂", improved.field("refitList"));

		// 二手: the phone comes from the account; the region from the province and city dialogs
		share = open("7");
		EditText phone = (EditText) share.findViewById(R.id.used_phone_number_et);
		// The phone is filled in asynchronously from the logged-in account's number, as the
		// contact was for type 5.
		waitFor(() -> "13800000011".equals(phone.getText().toString()));
		text(share, R.id.case_share_title_edit_et, "二手轮毂");
		text(share, R.id.used_buy_prise_et, "2000");
		text(share, R.id.used_sale_prise_et, "1500");
		category(share, 0);
		share.findViewById(R.id.used_choose_city).performClick();
		// Tapping the region opens a province dialog first; the city dialog that follows replaces
		// it as the latest dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Picking the first province and then the first city yields the region "北京北京", which forms
		// the first half of delyaddress below.
		Dialog provinces = ShadowDialog.getLatestDialog();
		((ListView) provinces.findViewById(R.id.dialog_adress_lv)).performItemClick(null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_adress_lv)).performItemClick(null, 0, 0);
		text(share, R.id.used_address_et, "酒仙桥路1号");
		pick(share, 1);
		Store.Post used = send(share);
		assertEquals("7", used.type);
		assertEquals("1500", used.field("price"));
		assertEquals("2000", used.field("pu_price"));
		// delyaddress joins the chosen region and the typed street with "|||".
		assertEquals("北京北京|||酒仙桥路1号", used.field("delyaddress"));

		// 全新配件: phone and region come back from the last part posted
		share = open("8");
		TextView region = (TextView) share.findViewById(R.id.used_choose_city);
		// No region is picked for type 8; the form is expected to restore the region of the part
		// posted just before, the 二手 one, and to send the same street.
		waitFor(() -> "北京北京".equals(region.getText().toString()));
		text(share, R.id.case_share_title_edit_et, "全新排气");
		text(share, R.id.chanpin_sale_et, "3800");
		category(share, 0);
		pick(share, 1);
		Store.Post part = send(share);
		assertEquals("8", part.type);
		assertEquals("3800", part.field("price"));
		assertEquals("北京北京|||酒仙桥路1号", part.field("delyaddress"));

		// listed: used and new parts in their searches, all five on the user's page
		assertEquals("" + used.id, ((UsedEntity) listed(search(SearchUsedActivity.class, "二手轮毂"), 1)).id);
		// Position 1 is read because position 0 of these lists is a header row.
		assertEquals("" + part.id, ((ProductsEntity) listed(search(SearchModifiedActivity.class, "全新排气"), 1)).id);
		Intent profile = new Intent().putExtra("id", "" + me.uid);
		// The profile is opened by the user's uid passed as a string; the second tab switches the
		// list to that user's publishes.
		UserDetailActivity page = Robolectric.buildActivity(UserDetailActivity.class, profile).setup().get();
		page.findViewById(R.id.user_detail_rg_two_rb).performClick();
		ListView publishes = (ListView) page.findViewById(R.id.user_detail_publlish_lv);
		waitFor(() -> publishes.getAdapter().getCount() == 5);
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			ids.add(((MinePublishCaseEntity) publishes.getAdapter().getItem(i)).id);
		}
		// The page lists the five posts newest first, the reverse of the order they were sent in.
		assertEquals(Arrays.asList("" + part.id, "" + used.id, "" + improved.id, "" + meeting.id,
				"" + snap.id), ids);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void thePickersReturnTheirPicksWhichTheModelShotShowsAndSends() throws Exception {
		Store.User me = logIn("13800000012", "shooter");
		// This user is set up so CarModelActivity lists it: the test expects exactly one row after
		// the header, and the form shows its name.
		Store.User model = backend.store.addUser("13800000013");
		model.name = "小雅";
		model.type = 1;
		model.gender = 2;
		model.cityId = "110100";
		Store.User friend = backend.store.addUser("13800000014");
		friend.name = "阿杰";
		// The friend is followed, so the friend picker lists them.
		me.follows.add(friend.uid);
		ShareActivity share = open("1");
		text(share, R.id.case_share_title_edit_et, "夜拍");
		pick(share, 2);

		// ImageEditActivity: a caption for the first picture, the second one dropped
		GridView grid = (GridView) share.findViewById(R.id.case_share_image_list_gv);
		// Tapping picture cell 0 starts ImageEditActivity; the captured request lets returnResult
		// route the result to the request's code.
		grid.getAdapter().getView(0, null, grid).performClick();
		Intent request = shadowOf(share).getNextStartedActivity();
		ImageEditActivity edit = Robolectric.buildActivity(ImageEditActivity.class, request).setup().get();
		text(edit, R.id.case_share_image_description_edit_et, "前脸");
		// Leaving through back keeps the caption. The second edit uses delete instead, which
		// removes that picture from the form.
		edit.findViewById(R.id.case_share_image_edit_back_iv).performClick();
		returnResult(edit, share, request);
		grid.getAdapter().getView(1, null, grid).performClick();
		request = shadowOf(share).getNextStartedActivity();
		edit = Robolectric.buildActivity(ImageEditActivity.class, request).setup().get();
		edit.findViewById(R.id.case_share_image_edit_delete_iv).performClick();
		returnResult(edit, share, request);
		// Two cells remain, one picture and the add cell, and the kept picture shows the marker
		// that it has a caption.
		assertEquals(2, grid.getAdapter().getCount()); // one picture and the add cell
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.had_content_iv).getVisibility());

		// CarModelActivity: the models near the located user
		share.findViewById(R.id.case_share_carmodel_layout).performClick();
		request = shadowOf(share).getNextStartedActivity();
		CarModelActivity models = Robolectric.buildActivity(CarModelActivity.class, request).setup().get();
		ListView modelList = ((PullToRefreshListView) models.findViewById(R.id.share_car_model_list_lv)).getRefreshableView();
		waitFor(() -> modelList.getAdapter().getCount() == 2);
		// Position 1 is the first model after the list's header.
		modelList.getAdapter().getView(1, null, modelList).performClick();
		returnResult(models, share, request);
		assertEquals("小雅", ((TextView) share.findViewById(R.id.case_share_carmodel_tv)).getText().toString());

		// FriendSelectorActivity: the users followed
		share.findViewById(R.id.case_share_friend_layout).performClick();
		request = shadowOf(share).getNextStartedActivity();
		FriendSelectorActivity friends = Robolectric.buildActivity(FriendSelectorActivity.class, request).setup().get();
		ListView friendList = ((PullToRefreshListView) friends.findViewById(R.id.friend_selector_list_lv)).getRefreshableView();
		waitFor(() -> friendList.getAdapter().getCount() == 2);
		// Position 1 is the followed friend, after the header; the send button returns the
		// selection.
		friendList.performItemClick(null, 1, 1);
		friends.findViewById(R.id.friend_selector_reply_send_tv).performClick();
		returnResult(friends, share, request);
		assertEquals("阿杰", ((TextView) share.findViewById(R.id.case_share_friend_tv)).getText().toString());

		// TopicListActivity: an operator's topic found, and a new one made
		share.findViewById(R.id.case_share_topic_layout).performClick();
		request = shadowOf(share).getNextStartedActivity();
		TopicListActivity topics = Robolectric.buildActivity(TopicListActivity.class, request).setup().get();
		ListView topicList = ((PullToRefreshListView) topics.findViewById(R.id.topic_list_lv)).getRefreshableView();
		EditText keyword = (EditText) topics.findViewById(R.id.topic_list_search_edit);
		keyword.setText("跑山");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Position 2 selects the existing 周末跑山 topic, while position 1 would create a new one.
		waitFor(() -> topicList.getAdapter().getCount() == 3); // "新建...#跑山#", 周末跑山
		topicList.performItemClick(null, 2, 2);
		keyword.setText("夜跑");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// No topic matches 夜跑, so only the header and the create row are listed, and position 1
		// creates a new topic.
		waitFor(() -> topicList.getAdapter().getCount() == 2);
		topicList.performItemClick(null, 1, 1);
		ViewGroup chips = (ViewGroup) topics.findViewById(R.id.add_topic_fl);
		// One chip appears for each selected topic, the found one and the created one.
		waitFor(() -> chips.getChildCount() == 2);
		topics.findViewById(R.id.add_top_send_tv).performClick();
		// Index 1 is the topic created second. Its id is checked in the post's topic field, where
		// the found topic's id, 1, comes first.
		Topic made = ((List<Topic>) shadowOf(topics).getResultIntent().getSerializableExtra("select_topic")).get(1);
		assertEquals("夜跑", made.getName());
		returnResult(topics, share, request);
		assertEquals("已选择2个标签", ((TextView) share.findViewById(R.id.case_share_topic_tv)).getText().toString());

		// PoiSearchActivity: a place found by keyword near the located user
		share.findViewById(R.id.case_share_location_layout).performClick();
		request = shadowOf(share).getNextStartedActivity();
		PoiSearchActivity places = Robolectric.buildActivity(PoiSearchActivity.class, request).setup().get();
		ListView placeList = (ListView) places.findViewById(R.id.list_view);
		// The nearby list must be loaded before the keyword search replaces it with a single
		// match.
		waitFor(() -> placeList.getAdapter().getCount() > 0);
		EditText place = (EditText) places.findViewById(R.id.poi_search_et);
		place.setText("洗车");
		place.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> placeList.getAdapter().getCount() == 1);
		placeList.performItemClick(null, 0, 0);
		returnResult(places, share, request);
		assertEquals("北京市王府井洗车中心", ((TextView) share.findViewById(R.id.case_share_location_tv)).getText().toString());

		// The form already holds one picture, so send is called without another pick.
		Store.Post shot = send(share);
		// The car model is sent as the model's uid and name joined by a comma. Friends are sent as
		// uids, and topics as ids in the order they were picked.
		assertEquals(model.uid + ",小雅", shot.field("carmodel"));
		assertEquals("" + friend.uid, shot.field("at"));
		assertEquals("1," + made.getId(), shot.field("topic"));
		assertEquals("北京市王府井洗车中心", shot.field("address"));
		// Only the captioned picture is uploaded, and its caption is stored as the picture's
		// content.
		assertEquals(1, shot.pictures.size());
		assertEquals("前脸", backend.store.picture(shot.pictures.get(0)).content);

		// TopicDetailActivity: the new topic lists the post
		TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class,
				new Intent().putExtra("topic_detail_list_topic_object", made)).setup().get();
		ListView topicCases = ((PullToRefreshListView) detail.findViewById(R.id.topic_detail_list_lv)).getRefreshableView();
		// Row 1 is the post itself, after the header; it shows the post tagged with the new topic.
		assertEquals("" + shot.id, ((CaseEntity) listed(topicCases, 1)).getId());
		// its author's avatar opens the author's page
		topicCases.getAdapter().getView(1, null, topicCases).findViewById(R.id.case_item_avatar_layout).performClick();
		// The avatar tap is expected to start UserDetailActivity with the author's uid as the
		// string extra "id".
		Intent author = shadowOf(detail).getNextStartedActivity();
		assertEquals(UserDetailActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("" + me.uid, author.getStringExtra("id"));
	}

	@Test
	public void aShopLinksItsProductsToACaseAndTheDetailAndIdentityPickersReturnTheirPicks() throws Exception {
		// The shop type is set both in the store and on the app's current user, since the form and
		// the server each read their own copy.
		Store.User shop = logIn("13800000015", "极速工坊");
		shop.type = 2;
		MyApplication.getCurrentUser().setType(2);
		// A type 8 product is seeded directly in the store, so the shop's product list has one
		// entry to link. Its models and type fields are shown by name in the list row.
		Store.Post product = backend.store.addPost(shop.uid, "8");
		product.fields.put("name", "运动排气");
		product.fields.put("type", "2");
		product.fields.put("models", "101");
		product.fields.put("delyaddress", "北京北京|||酒仙桥路1号");
		product.pictures.add(backend.store.addPicture(shop.uid, "", backend.store.addFile("p.png", "image/png", new byte[] {1})).id);

		// AboutProductActicity: the shop's own products, linked to the case it posts
		ShareActivity share = open("6");
		share.findViewById(R.id.case_share_related_products_layout).performClick();
		Intent request = shadowOf(share).getNextStartedActivity();
		AboutProductActicity own = Robolectric.buildActivity(AboutProductActicity.class, request).setup().get();
		ListView ownList = ((PullToRefreshListView) own.findViewById(R.id.about_profuct_refresh_list)).getRefreshableView();
		waitFor(() -> ownList.getAdapter().getCount() == 2);
		View row = ownList.getAdapter().getView(1, null, ownList);
		// Series 101 is shown as 奥迪 A4L and category 2 as 动力改装, the same ids pickCar and
		// category(0) use.
		assertEquals("车型:奥迪 A4L", ((TextView) row.findViewById(R.id.about_product_list_item_model_tv)).getText().toString());
		assertEquals("动力改装", ((TextView) row.findViewById(R.id.about_product_list_item_type_tv)).getText().toString());
		row.performClick();
		own.findViewById(R.id.about_profuct_send_tv).performClick();
		returnResult(own, share, request);
		assertEquals("已关联1个本店产品", ((TextView) share.findViewById(R.id.case_share_related_products_tv)).getText().toString());
		text(share, R.id.case_share_title_edit_et, "店内改装案例");
		text(share, R.id.case_share_description_edit_et, "运动排气");
		pick(share, 6);
		pickCar(share);
		category(share, 0);
		Store.Post improved = send(share);
		// The linked product's id is sent under modifyPPs.
		assertEquals("" + product.id, improved.field("modifyPPs"));

		// SelectCaseActivity, as the verification of a modified car opens it: the user's cases
		Intent choose = new Intent().putExtra("selectId", "").putExtra("type", "5");
		SelectCaseActivity cases = Robolectric.buildActivity(SelectCaseActivity.class, choose).setup().get();
		ListView caseList = ((PullToRefreshListView) cases.findViewById(R.id.select_case_refresh_list)).getRefreshableView();
		waitFor(() -> caseList.getAdapter().getCount() == 2);
		caseList.getAdapter().getView(1, null, caseList).performClick();
		cases.findViewById(R.id.select_case_send_tv).performClick();
		// The screen answers with result code 13003 and the chosen case's id as selectId.
		assertEquals(13003, shadowOf(cases).getResultCode());
		assertEquals("" + improved.id, shadowOf(cases).getResultIntent().getStringExtra("selectId"));

		// DialogProductActivity, as the case detail opens it, leads to the local and the shop's other products
		Intent about = new Intent().putExtra("productList", new ArrayList<CaseProductEntity>())
				.putExtra("id", "" + improved.id).putExtra("uid", "" + shop.uid).putExtra("aboutStr", "所有相关产品");
		// The product list passed in is empty; the two links below are checked for the shop's
		// seeded product.
		DialogProductActivity dialog = Robolectric.buildActivity(DialogProductActivity.class, about).setup().get();
		dialog.findViewById(R.id.dialog_case_product_more_tv).performClick();
		// The local products screen is built from the intent the dialog started.
		AboutNativeActicity local = Robolectric.buildActivity(AboutNativeActicity.class, next(dialog)).setup().get();
		assertEquals("" + product.id, ((ProductsEntity) listed(((PullToRefreshListView) local.findViewById(
				R.id.about_native_list)).getRefreshableView(), 2)).id); // after the list and search headers
		dialog.findViewById(R.id.dialog_case_product_other_tv).performClick();
		AboutOtherActicity other = Robolectric.buildActivity(AboutOtherActicity.class, next(dialog)).setup().get();
		assertEquals("" + product.id, ((ProductsEntity) listed(((PullToRefreshListView) other.findViewById(
				R.id.about_native_list)).getRefreshableView(), 2)).id);

		// EventsActivity, as the shop verification opens it: a tap on the map, reverse geocoded
		EventsActivity map = Robolectric.buildActivity(EventsActivity.class).setup().get();
		MapView view = (MapView) map.findViewById(R.id.map);
		// A down and an up at the map centre, 50 ms apart and stamped with the uptime clock, make
		// a tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		// Running the main looper lets the tap and the reverse geocode deliver their callbacks
		// before the back key is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		// Back finishes the map with result code 101, carrying the geocoded address and the
		// latitude as strings.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(101, shadowOf(map).getResultCode());
		assertEquals("北京市东城区东长安街1号", shadowOf(map).getResultIntent().getStringExtra("address"));
		assertEquals("39.908692", shadowOf(map).getResultIntent().getStringExtra("lat"));
	}

	/** Opens the publish screen as its callers do, once the location has filled the place. */
	private static ShareActivity open(String shareType) throws Exception {
		// Callers pass share_type as a string, "1" to "8" in these tests, and the layout and the
		// fields sent depend on it.
		Intent intent = new Intent().putExtra("share_type", shareType);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		TextView place = (TextView) share.findViewById(R.id.case_share_location_tv);
		// Every form is used only once the location text is filled, since some types send it as
		// the address.
		waitFor(() -> place.getText().length() > 0);
		return share;
	}

	/**
	 * Casting to TextView lets the same helper fill both EditText fields and plain text views.
	 */
	private static void text(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Puts count new pictures in the gallery and picks them through SelectPhotoActivity; returns their files. */
	private static List<File> pick(ShareActivity share, int count) throws Exception {
		final List<File> files = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			// Each file goes in the activity's cache dir under a name made unique by the shared
			// counter.
			File file = new File(share.getCacheDir(), "photo" + (++pictureCount) + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				// A 4x4 PNG at quality 100 is a small, valid image whose bytes can be compared
				// after upload.
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			files.add(file);
		}
		// Registering the "media" authority makes the gallery query return only this call's files.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor rows = new MatrixCursor(columns);
				for (File file : files) {
					// Each row gives a file path and its index, 0 to count-1, in the requested
					// column order, so the gallery is expected to ask for just these two columns,
					// path first.
					rows.addRow(new Object[] {file.getPath(), files.indexOf(file)});
				}
				return rows;
			}

			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		GridView grid = (GridView) share.findViewById(R.id.case_share_image_list_gv);
		// The last grid cell is the add cell, which starts SelectPhotoActivity.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).performClick();
		Intent request = shadowOf(share).getNextStartedActivity();
		SelectPhotoActivity photos = Robolectric.buildActivity(SelectPhotoActivity.class, request).setup().get();
		GridView gallery = (GridView) photos.findViewById(R.id.select_photo_image_list_gv);
		// Ticking starts at gallery position 1, which leaves position 0 untouched, so count files
		// fill positions 1 to count.
		for (int i = 1; i <= count; i++) {
			gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.select_photo_image_list_item_image_iv).performClick();
		}
		photos.findViewById(R.id.select_photo_ok_layout).performClick();
		// The OK tap sets the result, and returnResult hands it to the form under the request's
		// code.
		returnResult(photos, share, request);
		return files;
	}

	/** Picks 奥迪 A4L (series 101) through CarBrandActivity. */
	private static void pickCar(ShareActivity share) throws Exception {
		share.findViewById(R.id.case_share_car_layout).performClick();
		Intent request = shadowOf(share).getNextStartedActivity();
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, request).setup().get();
		ListView brandList = (ListView) brands.findViewById(R.id.car_brand_list);
		// The adapter can still be null before the brand list loads, so both null and empty are
		// checked.
		waitFor(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
		// The first brand opens a series dialog, and its first series is the 101 the post is
		// checked for.
		brandList.performItemClick(null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_brand_lv)).performItemClick(null, 0, 0);
		returnResult(brands, share, request);
	}

	/** Ticks the category shown at index (0 is 动力改装, id 2). */
	private static void category(ShareActivity share, int index) {
		GridView spells = (GridView) share.findViewById(R.id.spell_gv);
		// The view built for index is clicked directly, so no scrolling or layout is needed.
		spells.getAdapter().getView(index, null, spells).performClick();
	}

	/** Sends the form: a draft is kept, UpDataService uploads and posts it, the draft goes; returns the post. */
	private static Store.Post send(ShareActivity share) throws Exception {
		// The post count is taken first, so the wait below notices the one new post.
		final int before = backend.store.posts().size();
		share.findViewById(R.id.case_share_send_tv).performClick();
		// A valid form finishes the screen after it stores the draft and starts the service.
		assertTrue(share.isFinishing());
		final PublishDao drafts = PublishDao.getInstance(share);
		// Exactly one draft must exist, which means no draft from an earlier send was left behind.
		assertEquals(1, drafts.queryAll().size());
		Intent start = shadowOf(share).getNextStartedService();
		assertEquals(UpDataService.class.getName(), start.getComponent().getClassName());
		ServiceController<UpDataService> service = Robolectric.buildService(UpDataService.class, start).create()
				.startCommand(0, 1);
		// Both conditions are needed: the post appears once uploaded, and the draft is removed
		// afterwards.
		waitFor(() -> backend.store.posts().size() > before && drafts.queryAll().isEmpty());
		// The service is destroyed, so the next send starts a fresh instance.
		service.destroy();
		// The first post in the store is taken as the new one, so the store is expected to list
		// newest first, which matches the order checked on the user page.
		return backend.store.posts().get(0);
	}

	/** Opens a search screen on keyword as the search tabs do. */
	private static ListView search(Class<? extends Activity> screen, String keyword) {
		// The keyword is passed as the searchStr extra, and both search screens use the same list
		// view id.
		Activity search = Robolectric.buildActivity(screen, new Intent().putExtra("searchStr", keyword)).setup().get();
		return ((PullToRefreshListView) search.findViewById(R.id.search_case_refresh_list)).getRefreshableView();
	}

	/** The row at position of list once the server's answer has filled it (position 0 is the header). */
	private static Object listed(final ListView list, int position) throws Exception {
		// The count must exceed position, so a row past the header is filled in before it is read.
		waitFor(() -> list.getAdapter().getCount() > position);
		return list.getAdapter().getItem(position);
	}
}
