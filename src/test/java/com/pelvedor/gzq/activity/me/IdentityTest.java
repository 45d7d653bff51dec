/*
 * Tests the verification forms and the follow settings through Robolectric against the backend
 * store. Each form test fills in its fields, sends the form through confirm, and reads the stored
 * Auth by the form's code or name. Each field that opens another screen is driven by a helper: the
 * helper builds that screen from the started intent, acts on it, and copies its result back with
 * returnResult. takePictures writes PNG bytes to the file the picker's camera intent names, so the
 * upload reads a real file. A form opened with the "type" extra set to 1 loads the stored form so
 * it can be changed.
 */
package com.pelvedor.gzq.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCarActivity;
import com.pelvedor.gzq.activity.cases.AttentionTypeActivity;
import com.pelvedor.gzq.activity.cases.EventsActivity;
import com.pelvedor.gzq.activity.cases.SelectCaseActivity;
import com.pelvedor.gzq.activity.modified.SelectorBrandActivity;
import com.pelvedor.gzq.activity.share.SelectPhotoActivity;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.entity.BrandEntity;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.CityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import backend.Store;

/**
 * I1: the verification page opens each form; a form's pictures are taken and uploaded (or its works
 * picked), a social account bound, and the form sent, stored, shown again and updated. I2: whose
 * trends to follow, the circles of interest and the followed series and brands are stored and shown
 * again.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest extends BackendTest {

	/** A 1x1 PNG: what the camera stand-in writes where the app asked for the photo. */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", Base64.DEFAULT);

	@Test
	public void theShopFormIsSentWithItsPicturesThenShownAgainAndUpdated() throws Exception {
		// The shop form is stored under the name "shop" for this user, which is how it is read
		// back below.
		Store.User me = logIn("13900000001", "shopkeeper");
		// as the verification page opens it for a new shop
		IdentityShopActivity shop = Robolectric.buildActivity(IdentityShopActivity.class).setup().get();
		// Sending before an identity is chosen is refused with a toast.
		shop.findViewById(R.id.shop_integral_send_tv).performClick();
		assertEquals("请选择身份", ShadowToast.getTextOfLatestToast());
		shop.findViewById(R.id.shop_integral_type_modified_shop_rb).performClick();
		type(shop, R.id.shop_integral_company_name_et, "极速改装有限公司");
		type(shop, R.id.shop_integral_shop_name_et, "极速改装");
		// The form shows the region as names but stores it as a comma-joined pair of province and
		// city codes, as the "city" assertion shows.
		pickRegion(shop.findViewById(R.id.shop_integral_location_tv), "广东", "深圳");
		shop.findViewById(R.id.shop_integral_location_map_tv).performClick();
		Intent pick = next(shop);
		EventsActivity map = Robolectric.buildActivity(EventsActivity.class, pick).setup().get();
		// A click on the map picks the point whose address is later checked to contain 东长安街.
		map.onMapClick(new LatLng(39.9095, 116.399));
		// Idling the main looper runs the work the click posted before the back key ends the map
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		// The back key finishes the map screen with the picked location as its result, which
		// returnResult then hands to the form.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		returnResult(map, shop, pick);
		type(shop, R.id.shop_integral_input_address_et, "科技园1号");
		// The 动力 checkbox sets "modifytypes", and the radio button below sets "appPopleJob" to
		// 总经理.
		shop.findViewById(R.id.shop_integral_dongli_cb).performClick();
		shop.findViewById(R.id.shop_integral_job_jl_rb).performClick();
		// The maker is searched as "hks" and stored as "HKS", so the search does not require the
		// stored case.
		pickMaker(shop, R.id.shop_integral_dl_brand_tv, "hks");
		pickMaker(shop, R.id.shop_integral_sale_brand_tv, "bbs");
		shop.findViewById(R.id.shop_integral_cartype_tv).performClick();
		pick = next(shop);
		SearchCarActivity series = Robolectric.buildActivity(SearchCarActivity.class, pick).setup().get();
		ListView brands = (ListView) series.findViewById(R.id.search_car_brand_list);
		waitFor(() -> brands.getAdapter() != null && brands.getCount() > 0);
		// The first brand row is picked, and it is stored as "changeStyle" 奥迪.
		brands.performItemClick(null, 0, 0);
		series.findViewById(R.id.search_car_finish).performClick();
		returnResult(series, shop, pick);
		type(shop, R.id.shop_integral_user_et, "王经理");
		type(shop, R.id.shop_integral_phonenumber_et, "13900000001");
		// Each of the three picture fields uploads one photo. The field reads 已上传 only after its
		// upload is done, so each one is awaited before the next.
		for (int picture : new int[] {R.id.shop_integral_charter_tv, R.id.shop_integral_shop_photo_tv, R.id.shop_integral_shop_logo_tv}) {
			takePictures(shop, picture, 1);
			waitFor(() -> "已上传".equals(text(shop, picture)));
		}
		// The form finishes itself only after the server has accepted it.
		confirm(shop, R.id.shop_integral_send_tv);
		waitFor(shop::isFinishing);
		Store.Auth sent = backend.store.auth(me, "shop");
		assertEquals("极速改装", sent.fields.get("name"));
		assertEquals("440000,440300", sent.fields.get("city"));
		assertEquals("动力", sent.fields.get("modifytypes"));
		assertEquals("总经理", sent.fields.get("appPopleJob"));
		assertEquals("HKS", sent.fields.get("agentBrand"));
		assertEquals("奥迪", sent.fields.get("changeStyle"));
		assertTrue(sent.fields.get("locationAddress").contains("东长安街"));
		// "shenfen" "1" comes from the modified-shop radio chosen at the start.
		assertEquals("1", sent.fields.get("shenfen"));

		// shown again to change it, as the page opens it for a shop verified or refused
		IdentityShopActivity edit = Robolectric.buildActivity(IdentityShopActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		waitFor(() -> "极速改装".equals(text(edit, R.id.shop_integral_shop_name_et)));
		assertEquals("广东 深圳", text(edit, R.id.shop_integral_location_tv));
		assertTrue(((RadioButton) edit.findViewById(R.id.shop_integral_job_jl_rb)).isChecked());
		assertTrue(((RadioButton) edit.findViewById(R.id.shop_integral_type_modified_shop_rb)).isChecked());
		// The sale-brand field shows a count of brands, not their names.
		assertEquals("选择了1个品牌", text(edit, R.id.shop_integral_sale_brand_tv));
		assertEquals("已上传", text(edit, R.id.shop_integral_shop_logo_tv));
		type(edit, R.id.shop_integral_shop_name_et, "极速改装南山店");
		confirm(edit, R.id.shop_integral_send_tv);
		waitFor(edit::isFinishing);
		assertEquals("极速改装南山店", backend.store.auth(me, "shop").fields.get("name"));
		// Only the name is changed, so the license picture uploaded the first time must be sent
		// again unchanged.
		assertEquals(sent.fields.get("license"), backend.store.auth(me, "shop").fields.get("license"));
	}

	@Test
	public void theVerificationPageOpensEachFormWhosePicturesAreUploadedAndWhoseStoredFormIsShownAgain() throws Exception {
		Store.User me = logIn("13900000002", "owner");
		IdentityActivity page = Robolectric.buildActivity(IdentityActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The page loads its URL with the user's uid and token as query parameters.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("?uid=" + me.uid + "&token=" + me.token));
		// each link of the page: the form it opens and whether to change a form sent before
		Object[][] links = {{"1001", IdentityShopActivity.class, 0}, {"1002", IdentityShopActivity.class, 1},
				{"1004", IdentityCarActivity.class, 0}, {"10041", IdentityCarActivity.class, 1},
				{"1005", IdentityModifiedActivity.class, 0}, {"10051", IdentityModifiedActivity.class, 1},
				{"1006", IdentityCameraActivity.class, 0}, {"10061", IdentityCameraActivity.class, 1},
				{"1007", IdentityModelActivity.class, 0}, {"10071", IdentityModelActivity.class, 1}};
		// Each link is simulated by its h5type. Type 0 starts a new form and type 1 changes one
		// sent before; the codes for changing add a trailing 1 to the car, modified, camera and
		// model codes (10041, 10051, 10061, 10071), while the shop uses 1002.
		for (Object[] link : links) {
			Intent form = link(page, "h5type=" + link[0]);
			assertEquals(((Class<?>) link[1]).getName(), form.getComponent().getClassName());
			assertEquals(link[2], form.getIntExtra("type", 0));
		}

		// the car owner's form: two photos of the car taken and uploaded, the fields filled
		ActivityController<IdentityCarActivity> form = Robolectric.buildActivity(IdentityCarActivity.class, link(page, "h5type=1004")).setup();
		IdentityCarActivity car = form.get();
		// This form reads 上传成功 after the upload, unlike the shop form's 已上传.
		takePictures(car, R.id.car_integral_mycar_tv, 2);
		waitFor(() -> "上传成功".equals(text(car, R.id.car_integral_mycar_tv)));
		fillPerson(car, "car_integral");
		type(car, R.id.car_integral_work_place_et, "车厂");
		type(car, R.id.car_integral_job_et, "工程师");
		car.findViewById(R.id.car_integral_cartype_tv).performClick();
		Intent pick = next(car);
		// pickSeries returns the picker so that its result can be handed back to the form.
		returnResult(pickSeries(pick), car, pick);
		assertEquals("奥迪A4L", text(car, R.id.car_integral_cartype_tv));
		// with no social account bound the form is refused
		car.findViewById(R.id.car_integral_send_tv).performClick();
		assertEquals("请至少绑定一个社交账号", ShadowToast.getTextOfLatestToast());
		// one bound on the bind screen the form opens; back on the form it is counted
		car.findViewById(R.id.car_integral_bind_tv).performClick();
		assertEquals(BindSocialActivity.class.getName(), next(car).getComponent().getClassName());
		// The binding is added to the store directly. Social type "2" is sent later as apptype
		// "weixin".
		backend.store.bindSocial(me, "2", "wx-owner");
		// Pausing and resuming makes the form re-read the bound accounts, so the count becomes
		// one.
		form.pause().resume();
		waitFor(() -> "已绑定1个账号".equals(text(car, R.id.car_integral_bind_tv)));
		confirm(car, R.id.car_integral_send_tv);
		waitFor(car::isFinishing);
		// The car owner's form is stored under the code "4".
		Store.Auth sent = backend.store.auth(me, "4");
		assertEquals("张三", sent.fields.get("name"));
		assertEquals("1", sent.fields.get("gender"));
		// fillPerson sets month index 2 in the date picker, which the form writes as "1990-3-7".
		assertEquals("1990-3-7", sent.fields.get("birthday"));
		assertEquals("330000,330200", sent.fields.get("fromPlace"));
		assertEquals("110000,110100", sent.fields.get("place"));
		// "carType" holds the series id 101 picked in pickSeries.
		assertEquals("101", sent.fields.get("carType"));
		assertEquals("weixin", sent.fields.get("apptype"));
		String pictures = sent.fields.get("pic");
		// The two uploaded pictures are stored as comma-separated ids, kept here to compare after
		// the change.
		assertEquals(2, pictures.split(",").length);

		// read back to change it, and the change stored
		IdentityCarActivity change = Robolectric.buildActivity(IdentityCarActivity.class, link(page, "h5type=10041")).setup().get();
		waitFor(() -> "张三".equals(text(change, R.id.car_integral_name_et)));
		// The stored gender "1" is shown again as the girl radio button being checked.
		assertTrue(((RadioButton) change.findViewById(R.id.car_integral_sex_girl_rb)).isChecked());
		assertEquals("浙江 宁波", text(change, R.id.car_integral_native_place_tv));
		assertEquals("北京 北京", text(change, R.id.car_integral_upor_location_tv));
		assertEquals("奥迪A4L", text(change, R.id.car_integral_cartype_tv));
		assertEquals("上传成功", text(change, R.id.car_integral_mycar_tv));
		waitFor(() -> "已绑定1个账号".equals(text(change, R.id.car_integral_bind_tv)));
		type(change, R.id.car_integral_job_et, "设计师");
		confirm(change, R.id.car_integral_send_tv);
		waitFor(change::isFinishing);
		assertEquals("设计师", backend.store.auth(me, "4").fields.get("job"));
		// Changing only the job leaves the stored picture ids as they were.
		assertEquals(pictures, backend.store.auth(me, "4").fields.get("pic"));
	}

	@Test
	public void thePhotographersFormIsSentWithTheWorkPicked() throws Exception {
		Store.User me = logIn("13900000005", "shooter");
		// Binding before the form opens means the count is shown without a resume. Social type "3"
		// is sent as apptype "qq".
		backend.store.bindSocial(me, "3", "qq-shooter");
		// A type "2" post by this user is the only work the picker lists.
		Store.Post work = backend.store.addPost(me.uid, "2");
		work.fields.put("name", "赛道日");
		IdentityCameraActivity camera = Robolectric.buildActivity(IdentityCameraActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		fillPerson(camera, "cameraman_integral");
		type(camera, R.id.cameraman_integral_work_place_et, "车厂");
		type(camera, R.id.cameraman_integral_device_et, "单反");
		type(camera, R.id.cameraman_integral_style_et, "赛车");
		waitFor(() -> "已绑定1个账号".equals(text(camera, R.id.cameraman_integral_bind_tv)));
		camera.findViewById(R.id.cameraman_integral_send_tv).performClick();
		// The form refuses to send until a work has been chosen.
		assertEquals("请选择您的作品", ShadowToast.getTextOfLatestToast());
		camera.findViewById(R.id.cameraman_integral_mycar_tv).performClick();
		Intent pick = next(camera);
		SelectCaseActivity works = Robolectric.buildActivity(SelectCaseActivity.class, pick).setup().get();
		ListView list = ((PullToRefreshListView) works.findViewById(R.id.select_case_refresh_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 2); // after the pull-to-refresh header
		// Position 1 is the first post, because position 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("赛道日", ((TextView) row.findViewById(R.id.listview_select_case_item_title_tv)).getText().toString());
		// Tapping the row selects it, and the send button returns the selection to the form, which
		// then reads 已选择.
		row.performClick();
		works.findViewById(R.id.select_case_send_tv).performClick();
		returnResult(works, camera, pick);
		assertEquals("已选择", text(camera, R.id.cameraman_integral_mycar_tv));
		confirm(camera, R.id.cameraman_integral_send_tv);
		waitFor(camera::isFinishing);
		Store.Auth sent = backend.store.auth(me, "2");
		// "show" holds the picked post's id.
		assertEquals("" + work.id, sent.fields.get("show"));
		assertEquals("单反", sent.fields.get("device"));
		assertEquals("qq", sent.fields.get("apptype"));
	}

	@Test
	public void theModelsFormIsSentWithItsMeasuresAndPictures() throws Exception {
		Store.User me = logIn("13900000006", "model");
		// Social type "1" is sent as apptype "weibo".
		backend.store.bindSocial(me, "1", "wb-model");
		IdentityModelActivity model = Robolectric.buildActivity(IdentityModelActivity.class,
				new Intent().putExtra("type", 0)).setup().get();
		takePictures(model, R.id.model_integral_mycar_tv, 2);
		waitFor(() -> "上传成功".equals(text(model, R.id.model_integral_mycar_tv)));
		fillPerson(model, "model_integral");
		type(model, R.id.model_integral_brokerage_firm_et, "星光经纪");
		type(model, R.id.model_integral_style_et, "车展");
		// Each option call picks a row by its index. Row 10 of height is stored as "170cm", row 20
		// of weight as "50kg", row 6 of shoe size as "37码" and row 25 of waist as "/W60cm/".
		option(model, R.id.model_integral_height_tv, 10);
		option(model, R.id.model_integral_weight_tv, 20);
		option(model, R.id.model_integral_shoe_size_tv, 6);
		option(model, R.id.model_integral_waist_tv, 25);
		model.findViewById(R.id.model_integral_weekend_rb).performClick();
		waitFor(() -> "已绑定1个账号".equals(text(model, R.id.model_integral_bind_tv)));
		confirm(model, R.id.model_integral_send_tv);
		waitFor(model::isFinishing);
		Store.Auth sent = backend.store.auth(me, "1");
		assertEquals("170cm", sent.fields.get("length"));
		assertEquals("50kg", sent.fields.get("weight"));
		assertEquals("37码", sent.fields.get("xiema"));
		// Only the waist is picked, and "u3w" holds it as "/W60cm/".
		assertEquals("/W60cm/", sent.fields.get("u3w"));
		assertEquals("车展", sent.fields.get("style"));
		assertEquals("周末", sent.fields.get("time"));
		assertEquals("星光经纪", sent.fields.get("company"));
		// "school" comes from fillPerson.
		assertEquals("车校", sent.fields.get("school"));
		assertEquals(2, sent.fields.get("pic").split(",").length);
		assertEquals("weibo", sent.fields.get("apptype"));
	}

	@Test
	public void theFollowTypeCirclesAndSeriesChosenAreStoredAndShownAgain() throws Exception {
		Store.User me = logIn("13900000003", "fan");
		backend.store.followedBrands(me).add("3"); // 本田, a whole brand as MyBrandActivity follows it
		// as the trends and the me tab open it
		Intent intent = new Intent().putExtra("type", 1);
		AttentionTypeActivity attention = Robolectric.buildActivity(AttentionTypeActivity.class, intent).setup().get();
		GridView cities = (GridView) attention.findViewById(R.id.attention_type_address_gv);
		// The address grid is expected to hold one city.
		waitFor(() -> cities.getCount() == 1);
		// Choosing "all" stores the follow type "2" at once, without any send.
		attention.findViewById(R.id.attention_type_all_rb).performClick();
		waitFor(() -> "2".equals(backend.store.followType(me)));

		attention.findViewById(R.id.attention_type_hot_tv).performClick();
		Intent pick = next(attention);
		HotspotActivity hotspot = Robolectric.buildActivity(HotspotActivity.class, pick).setup().get();
		FlowLayout circles = (FlowLayout) hotspot.findViewById(R.id.hotspot_fl);
		// Three circles are shown, and the second one, 漂移, is stored as id "2".
		waitFor(() -> circles.getChildCount() == 3);
		CheckBox drift = (CheckBox) circles.getChildAt(1);
		assertEquals("漂移", drift.getText().toString());
		// A single tap saves the circle and finishes the screen.
		drift.performClick();
		waitFor(hotspot::isFinishing);
		assertEquals(Collections.singletonList("2"), backend.store.hotspots(me));
		returnResult(hotspot, attention, pick);
		GridView hot = (GridView) attention.findViewById(R.id.attention_hot_gv);
		// After the result is handed back, the attention screen's circle grid shows the one circle
		// chosen.
		waitFor(() -> hot.getCount() == 1);

		attention.findViewById(R.id.attention_type_edit_tv).performClick();
		pick = next(attention);
		CarBrandActivity series = pickSeries(pick);
		returnResult(series, attention, pick);
		// The series is stored as "c101", after the brand "3" that was seeded.
		waitFor(() -> backend.store.followedBrands(me).equals(Arrays.asList("3", "c101")));
		attention.findViewById(R.id.attention_type_back_iv).performClick();
		// The back button sets result code 102, with the followed ids joined by commas and the
		// series' "c" dropped: "3" and "c101" give "3,101".
		assertEquals(102, shadowOf(attention).getResultCode());
		assertEquals("3,101", shadowOf(attention).getResultIntent().getStringExtra("brandId"));

		// shown again
		AttentionTypeActivity again = Robolectric.buildActivity(AttentionTypeActivity.class, intent).setup().get();
		GridView followed = (GridView) again.findViewById(R.id.attention_type_gv);
		waitFor(() -> followed.getCount() == 2);
		assertEquals("奥迪A4L", ((BrandEntity) followed.getItemAtPosition(1)).name);
		assertEquals("漂移", ((BrandEntity) ((GridView) again.findViewById(R.id.attention_hot_gv)).getItemAtPosition(0)).name);
		// The follow type stored above is shown again as the "all" radio button being checked.
		assertTrue(((RadioButton) again.findViewById(R.id.attention_type_all_rb)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.attention_type_edit_tv).getVisibility());
	}

	@Test
	public void theBackKeyReturnsTheFollowedSeriesIdsAsTheBackButtonDoes() throws Exception {
		Store.User me = logIn("13900000091", "fan9");
		// Only a series is followed, so the returned ids must be "101".
		backend.store.followedBrands(me).add("c101");
		Intent intent = new Intent().putExtra("type", 1);
		AttentionTypeActivity attention = Robolectric.buildActivity(AttentionTypeActivity.class, intent).setup().get();
		GridView followed = (GridView) attention.findViewById(R.id.attention_type_gv);
		waitFor(() -> followed.getCount() == 1);
		// The back key must give the same code 102 and "brandId" as the back button.
		attention.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(102, shadowOf(attention).getResultCode());
		assertEquals("101", shadowOf(attention).getResultIntent().getStringExtra("brandId"));
	}

	@Test
	public void aFollowedBrandIsUnfollowedAndTheCarListReturnsTheTappedCar() throws Exception {
		Store.User me = logIn("13900000004", "fan2");
		// The series comes first in the list and the brand 宝马 second.
		backend.store.followedBrands(me).addAll(Arrays.asList("c101", "2"));
		MyBrandActivity mine = Robolectric.buildActivity(MyBrandActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.brand_list);
		// The wait is on child views rather than on the count, because the delete button is
		// reached through the laid-out first child.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("奥迪A4L", ((Car) list.getItemAtPosition(0)).getName());
		list.getChildAt(0).findViewById(R.id.brand_delete).performClick();
		waitFor(() -> list.getCount() == 1);
		// Deleting the first row removes "c101" from the store and leaves "2".
		assertEquals(Collections.singletonList("2"), backend.store.followedBrands(me));
		assertEquals("宝马", ((Car) list.getItemAtPosition(0)).getName());

		MyCarActivity cars = Robolectric.buildActivity(MyCarActivity.class).setup().get();
		ListView carList = (ListView) cars.findViewById(R.id.brand_list);
		// The car list is expected to hold five rows.
		waitFor(() -> carList.getAdapter() != null && carList.getCount() == 5);
		// Tapping row 1 ends the screen with code 10000 and the car's id and name: "2" and 宝马.
		carList.performItemClick(null, 1, 1);
		assertEquals(10000, shadowOf(cars).getResultCode());
		assertEquals("2", shadowOf(cars).getResultIntent().getStringExtra("car_id"));
		assertEquals("宝马", shadowOf(cars).getResultIntent().getStringExtra("car_name"));
	}

	/** The screen the verification page's link opens, as its intent. */
	private static Intent link(IdentityActivity page, String query) throws Exception {
		// The page's own WebViewClient is handed a URL whose query selects the form. The page
		// starts that form, and next returns the started intent.
		WebView web = (WebView) page.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.identity.example/auth/auth258.php?" + query);
		return next(page);
	}

	/**
	 * Opens the picture picker from the form's field, takes count photos with its camera cell
	 * (writing a PNG where the camera was asked to put it), picks them and hands them back. A
	 * picker for one picture ("1000") takes the last photo itself.
	 */
	private static void takePictures(Activity form, int field, int count) throws Exception {
		// The field starts the picker, and the intent it starts carries "share_type", which
		// decides below whether photos are picked.
		form.findViewById(field).performClick();
		Intent request = next(form);
		SelectPhotoActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, request).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.select_photo_image_list_gv);
		for (int i = 0; i < count; i++) {
			// Grid cell 0 is the camera cell, and each click on it asks for one new photo.
			grid.getAdapter().getView(0, null, grid).findViewById(R.id.select_photo_image_list_item_camera_iv).performClick();
			ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The camera intent names its output file in EXTRA_OUTPUT. The PNG is written there
			// before the result is given, so the picker finds the file.
			File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
			Files.write(photo.toPath(), PNG);
			// A RESULT_OK with no data tells the picker that the photo is now at the output path.
			shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		}
		// The new photos sit at positions 1 to count and are tapped to select them. For share type
		// "1000" this is skipped, because that picker takes its photo itself.
		for (int i = 1; i <= count && !"1000".equals(request.getStringExtra("share_type")); i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.select_photo_image_list_item_image_iv).performClick();
		}
		// The OK button ends the picker with the chosen photos, which returnResult hands back to
		// the form.
		picker.findViewById(R.id.select_photo_ok_layout).performClick();
		returnResult(picker, form, request);
	}

	/** Fills the fields every personal form has (ids prefix + "_name_et" ...): name, gender, birthday, places, email, phone, school. */
	private static void fillPerson(Activity form, String prefix) throws Exception {
		// The ids are resolved by name, so the same steps serve every form whose ids differ only
		// by prefix.
		type(form, id(prefix, "name_et"), "张三");
		form.findViewById(id(prefix, "sex_girl_rb")).performClick();
		form.findViewById(id(prefix, "birthday_tv")).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so 2 is March, and the field shows "1990-3-7".
		date.updateDate(1990, 2, 7);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the work posted by the positive button update the field
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1990-3-7", text(form, id(prefix, "birthday_tv")));
		pickRegion(form.findViewById(id(prefix, "native_place_tv")), "浙江", "宁波");
		pickRegion(form.findViewById(id(prefix, "upor_location_tv")), "北京", "北京");
		type(form, id(prefix, "mailbox_et"), "zhang@example.com");
		type(form, id(prefix, "phone_et"), "13900000002");
		type(form, id(prefix, "school_et"), "车校");
	}

	private static int id(String prefix, String name) {
		// Resources.getIdentifier looks the id up by name in the app's package and returns 0 when
		// no such id exists.
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(prefix + "_" + name, "id", "com.pelvedor.gzq");
	}

	/** Picks the option in row of the list the form's field opens. */
	private static void option(Activity form, int field, int row) {
		// The row is passed as both position and id, because the dialog's list may handle either.
		form.findViewById(field).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_adress_lv)).performItemClick(null, row, row);
	}

	/** Picks province then city in the dialog the field opens from the app's region list. */
	private static void pickRegion(View field, String... names) throws Exception {
		// The region dialog fills its list after opening, and picking a province reloads it with
		// that province's cities, so each name is waited for.
		field.performClick();
		for (String name : names) {
			waitFor(() -> row(name) >= 0);
			ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_adress_lv);
			list.performItemClick(null, row(name), row(name));
		}
		// The field must end with the city, the second name given.
		assertTrue(((TextView) field).getText().toString().endsWith(names[1]));
	}

	/** The row of the open region dialog that shows name, or -1. */
	private static int row(String name) {
		// -1 is returned while no dialog is showing or the name is not yet listed, which keeps the
		// caller's waitFor polling.
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = dialog == null || !dialog.isShowing() ? null : (ListView) dialog.findViewById(R.id.dialog_adress_lv);
		for (int i = 0; list != null && i < list.getCount(); i++) {
			if (name.equals(((CityInfo) list.getItemAtPosition(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	/** Picks the parts maker found by name in the makers' picker the field opens. */
	private static void pickMaker(Activity form, int field, String name) throws Exception {
		// The maker picker is searched by name, and the single result is selected and sent back to
		// the form.
		form.findViewById(field).performClick();
		Intent pick = next(form);
		SelectorBrandActivity makers = Robolectric.buildActivity(SelectorBrandActivity.class, pick).setup().get();
		EditText box = (EditText) makers.findViewById(R.id.selector_brand_search_et);
		box.setText(name);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) makers.findViewById(R.id.selector_brand_search_lv);
		waitFor(() -> found.getCount() == 1);
		found.performItemClick(null, 0, 0);
		makers.findViewById(R.id.selector_brand_send_tv).performClick();
		returnResult(makers, form, pick);
	}

	/** Picks 奥迪 A4L in the series picker. */
	private static CarBrandActivity pickSeries(Intent pick) throws Exception {
		// Picking the first brand row opens a dialog of its series. The first series, which the
		// tests expect to be 奥迪 A4L, is then chosen.
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, pick).setup().get();
		ListView brandList = (ListView) brands.findViewById(R.id.car_brand_list);
		waitFor(() -> brandList.getAdapter() != null && brandList.getCount() > 0);
		brandList.performItemClick(null, 0, 0);
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_brand_lv)).performItemClick(null, 0, 0);
		// The picker is returned so that the caller hands its result back with returnResult.
		return brands;
	}

	/** Sends the form from its send button, confirming in the dialog it asks. */
	private static void confirm(Activity form, int send) {
		// Each form asks for confirmation before sending. The message is checked so that the wrong
		// dialog is not accepted.
		form.findViewById(send).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("审核过程中不能修改资料，您确认信息无误可以提交了吗？", ((TextView) dialog.findViewById(R.id.tips_content)).getText().toString());
		dialog.findViewById(R.id.ok).performClick();
	}

	/**
	 * Sets the text directly on the EditText, without simulating key events.
	 */
	private static void type(Activity form, int field, String text) {
		((EditText) form.findViewById(field)).setText(text);
	}
}
