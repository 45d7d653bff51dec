package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.me.CarBrandActivity;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.entity.RefreeUserInfo;
import com.pelvedor.gzq.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/**
 * A4: a user registers through RegisterOneActivity to RegisterFourActivity and ends logged in.
 * A2: LoginActivity logs that user in and opens the tabs; empty fields are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {

	@Test
	public void usersRegisterInFourStepsWithOrWithoutARefereeAndEndLoggedIn() throws Exception {
		User user = register("13800000001", "secret1", "racer_one", null);
		Store.User stored = backend.store.userByPhone("13800000001");
		assertEquals(stored.uid, user.getUid());
		assertEquals(stored.token, user.getToken());
		assertEquals("racer_one", stored.name);
		assertEquals("110100", stored.cityId);
		assertEquals("101,1", stored.models);
		// skipping the referee logs in to the chat account: the uid with the password the server gave
		assertEquals("" + stored.uid, EMChatManager.getInstance().getCurrentUser());
		assertEquals(stored.chatPassword, user.getPassword());

		// the next user names the first as referee
		User second = register("13800000003", "secret3", "racer_three", "racer_one");
		Store.User stored3 = backend.store.userByPhone("13800000003");
		assertEquals(stored3.uid, second.getUid());
		assertEquals(stored3.token, second.getToken());
		assertEquals(stored.uid, stored3.referee);
	}

	@Test
	public void loginRefusesEmptyFieldsThenLogsTheUserInAndOpensTheTabs() throws Exception {
		register("13800000002", "secret2", "racer_two", null);
		MyApplication.clearCurrentUser();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.phone);
		EditText pwd = (EditText) login.findViewById(R.id.pwd);
		pwd.setText("secret2");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000002");
		pwd.setText("");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(MyApplication.getCurrentUser());

		pwd.setText("secret2");
		login.findViewById(R.id.login_btn).performClick();
		Intent tabs = next(login);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(login.isFinishing());
		Store.User stored = backend.store.userByPhone("13800000002");
		User user = MyApplication.getCurrentUser();
		assertEquals(stored.uid, user.getUid());
		assertEquals(stored.token, user.getToken());
		assertEquals("racer_two", user.getName());
		assertNotNull(Robolectric.buildActivity(TabHostActivity.class, tabs).setup().get());
	}

	/** Goes from the login screen through the four register screens; returns the user logged in. */
	private static User register(String phoneNum, String password, String nick, String referee) throws Exception {
		MyApplication.clearCurrentUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.go_register).performClick();
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class, next(login)).setup().get();

		// step one: city, phone, the code the server texted
		one.findViewById(R.id.search_city).performClick();
		Intent pick = next(one);
		SearchCityHostActivity cities = Robolectric.buildActivity(SearchCityHostActivity.class, pick).setup().get();
		final ListView cityList = (ListView) cities.findViewById(R.id.city_list);
		waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > 0);
		int beijing = -1;
		for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
			if ("北京".equals(((City) cityList.getAdapter().getItem(i)).getName())) {
				beijing = i;
			}
		}
		cityList.performItemClick(null, beijing, beijing);
		returnResult(cities, one, pick);
		assertEquals("北京", ((TextView) one.findViewById(R.id.city_name)).getText().toString());

		((EditText) one.findViewById(R.id.phone)).setText(phoneNum);
		one.findViewById(R.id.get_verify_code).performClick();
		waitFor(() -> backend.store.code("1", phoneNum) != null);
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) one.findViewById(R.id.verify_code)).setText(backend.store.code("1", phoneNum));
		one.findViewById(R.id.register_next_step).performClick();
		Intent toTwo = next(one);
		assertEquals(backend.store.userByPhone(phoneNum).uid, toTwo.getIntExtra("uid", 0));

		// step two: password
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, toTwo).setup().get();
		((EditText) two.findViewById(R.id.pwd)).setText(password);
		two.findViewById(R.id.submit_pwd).performClick();
		Intent toThree = next(two);

		// step three: nick and brand
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, toThree).setup().get();
		((EditText) three.findViewById(R.id.nick_name)).setText(nick);
		three.findViewById(R.id.set_brand).performClick();
		Intent brandPick = next(three);
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, brandPick).setup().get();
		final ListView brandList = (ListView) brands.findViewById(R.id.car_brand_list);
		waitFor(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
		brandList.performItemClick(null, 0, 0); // 奥迪, the first by pinyin
		Dialog models = ShadowDialog.getLatestDialog();
		ListView modelList = (ListView) models.findViewById(R.id.dialog_brand_lv);
		modelList.performItemClick(null, 0, 0); // A4L
		returnResult(brands, three, brandPick);
		three.findViewById(R.id.set_account_next_step).performClick();
		Intent toFour = next(three);
		assertNotNull(MyApplication.getCurrentUser());

		// step four: the referee found by nick, or none
		RegisterFourActivity four = Robolectric.buildActivity(RegisterFourActivity.class, toFour).setup().get();
		if (referee == null) {
			four.findViewById(R.id.referee_jump).performClick();
		} else {
			four.findViewById(R.id.choose_referee).performClick();
			Intent refereePick = next(four);
			SearchRefereeActivity search = Robolectric.buildActivity(SearchRefereeActivity.class, refereePick).setup().get();
			((EditText) search.findViewById(R.id.referee_filter_edit)).setText(referee);
			((EditText) search.findViewById(R.id.referee_filter_edit)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			final ListView found = ((PullToRefreshListView) search.findViewById(R.id.referee_list)).getRefreshableView();
			waitFor(() -> found.getAdapter().getCount() > 1);
			int row = 0;
			while (!(found.getItemAtPosition(row) instanceof RefreeUserInfo)
					|| !referee.equals(((RefreeUserInfo) found.getItemAtPosition(row)).getUname())) {
				row++;
			}
			found.performItemClick(null, row, row); // the row that shows the referee
			returnResult(search, four, refereePick);
			assertEquals(referee, ((TextView) four.findViewById(R.id.referee)).getText().toString());
			four.findViewById(R.id.referee_confirm).performClick();
		}
		Intent tabs = next(four);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		for (Activity a : new Activity[] { login, one, two, three, four }) {
			assertTrue(a.isFinishing());
		}
		return MyApplication.getCurrentUser();
	}
}
