/*
 * Drives the account screens end to end under Robolectric: each test builds real activities,
 * clicks their views, builds the next screen from the intent the last one started, and compares
 * what MyApplication and EMChatManager hold with the records in backend.store. Private static
 * helpers carry the shared flows: register walks from the login screen through the four register
 * screens using pickCity and pickBrand, and socialLogin drives one social button to the tabs. The
 * system properties gzq.sharesdk and gzq.sharesdk.user are set before social clicks to choose the
 * outcome and identity the test then asserts, and the @After method clears them.
 */
package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import com.easemob.chatuidemo.activity.AlertDialog;
import com.easemob.chatuidemo.activity.LoginEasemobActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.me.CarBrandActivity;
import com.pelvedor.gzq.activity.me.EditPwdActivity;
import com.pelvedor.gzq.activity.me.MineBaseSetActivity;
import com.pelvedor.gzq.activity.me.MyQrActivity;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.entity.RefreeUserInfo;
import com.pelvedor.gzq.entity.User;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AccountEndpoints;
import backend.Store;

/**
 * A4: a user registers through RegisterOneActivity to RegisterFourActivity and ends logged in.
 * A2: LoginActivity logs that user in and opens the tabs; empty fields are refused.
 * A3: LoginActivity's social login. A5: ForgetPwdActivity. A6: MineBaseSetActivity.
 * A7: the chat login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTest {

	/**
	 * System properties last for the whole JVM, so both gzq.sharesdk keys are cleared after every
	 * test; otherwise a later LoginActivity in the same run could still read the values the
	 * social-login test set.
	 */
	@After
	public void socialSignInCompletes() {
		System.clearProperty("gzq.sharesdk");
		System.clearProperty("gzq.sharesdk.user");
	}

	@Test
	public void usersRegisterInFourStepsWithOrWithoutARefereeAndEndLoggedIn() throws Exception {
		// A null referee makes register tap the skip button on step four instead of searching for
		// a referee.
		User user = register("13800000001", "secret1", "racer_one", null);
		Store.User stored = backend.store.userByPhone("13800000001");
		assertEquals(stored.uid, user.getUid());
		assertEquals(stored.token, user.getToken());
		assertEquals("racer_one", stored.name);
		// The city and models come from the picks register makes: 北京 in step one, and in step
		// three the first brand with its first model, stored together as "101,1".
		assertEquals("110100", stored.cityId);
		assertEquals("101,1", stored.models);
		// skipping the referee logs in to the chat account: the uid with the password the server gave
		assertEquals("" + stored.uid, EMChatManager.getInstance().getCurrentUser());
		// The User the app holds carries the chat password from the store record, not secret1, the
		// password typed in step two.
		assertEquals(stored.chatPassword, user.getPassword());
		// the nick just sent is the app's user's name
		assertEquals("racer_one", text(Robolectric.buildActivity(MyQrActivity.class).setup().get(), R.id.name));

		// the next user names the first as referee
		User second = register("13800000003", "secret3", "racer_three", "racer_one");
		Store.User stored3 = backend.store.userByPhone("13800000003");
		assertEquals(stored3.uid, second.getUid());
		assertEquals(stored3.token, second.getToken());
		// The store records the first user's uid as referee, so the row tapped in the referee
		// search was the one named racer_one.
		assertEquals(stored.uid, stored3.referee);
		// The chat session now belongs to the second user: its uid replaced the first user's
		// login.
		assertEquals("" + stored3.uid, EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void loginRefusesEmptyFieldsThenLogsTheUserInAndOpensTheTabs() throws Exception {
		register("13800000002", "secret2", "racer_two", null);
		// register ends with the new user logged in; clearing it lets the login screen start as if
		// nobody were signed in.
		MyApplication.clearCurrentUser();

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText phone = (EditText) login.findViewById(R.id.phone);
		EditText pwd = (EditText) login.findViewById(R.id.pwd);
		pwd.setText("secret2");
		login.findViewById(R.id.login_btn).performClick();
		// The phone is checked first: with only a password filled, the click stops at the
		// empty-phone toast.
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		phone.setText("13800000002");
		pwd.setText("");
		login.findViewById(R.id.login_btn).performClick();
		// With the phone filled and the password cleared, the password check refuses the click
		// next.
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// Idling the main looper runs anything the refused clicks posted, so the two null checks
		// below would also catch a late navigation or a late login.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity consumes the next started intent and returns null when none was
		// started.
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
		// The name comes from the store record made at registration, not from anything typed on
		// this screen.
		assertEquals("racer_two", user.getName());
		// Building TabHostActivity from the exact intent login started shows the tabs can open
		// with what it passed.
		assertNotNull(Robolectric.buildActivity(TabHostActivity.class, tabs).setup().get());
	}

	@Test
	public void socialLoginReportsCancelAndErrorThenMakesANewAccountOnceAndLogsItIn() throws Exception {
		MyApplication.clearCurrentUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		System.setProperty("gzq.sharesdk", "cancel");
		login.findViewById(R.id.login_qq).performClick();
		// Idling the main looper lets any posted callback run before the toast is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
		System.setProperty("gzq.sharesdk", "error");
		login.findViewById(R.id.login_wb).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
		// After a cancel and an error nothing was started and nobody is logged in.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(MyApplication.getCurrentUser());

		// a QQ account the server has not seen becomes an account named after it
		System.setProperty("gzq.sharesdk", "complete");
		System.setProperty("gzq.sharesdk.user", "qq-4242,阿飞,");
		// Counting users before the login lets the test prove exactly one account was added.
		int users = backend.store.users().size();
		Store.User made = socialLogin(login, R.id.login_qq);
		assertEquals(users + 1, backend.store.users().size());
		// The new account's name equals the second comma-separated field of gzq.sharesdk.user, and
		// it has no phone.
		assertEquals("阿飞", made.name);
		assertNull(made.phone);

		// the same account again logs in that user
		MyApplication.clearCurrentUser();
		// A new LoginActivity is built because the first one finished when it opened the tabs.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// assertSame requires the very record made above, and the unchanged count below shows no
		// second account was made for the same social identity.
		assertSame(made, socialLogin(login, R.id.login_qq));
		assertEquals(users + 1, backend.store.users().size());
	}

	@Test
	public void aForgottenPasswordIsResetWithTheTextedCodeAndTheNewOneLogsIn() throws Exception {
		Store.User account = logIn("13800000021", "racer_21");
		MyApplication.clearCurrentUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forget_pwd).performClick();
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next(login)).setup().get();
		// Next with nothing filled is refused with the code prompt before any code is requested.
		forget.findViewById(R.id.reget_pwd_next_step).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		((EditText) forget.findViewById(R.id.phone)).setText("13800000021");
		// Clearing toasts means only a toast raised by this click can satisfy the wait below.
		ShadowToast.reset();
		forget.findViewById(R.id.get_verify_code).performClick();
		// the screen holds the code once the server's answer has landed
		waitFor(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) forget.findViewById(R.id.verify_code)).setText(backend.store.code("2", "13800000021"));
		// The code typed is the one the store keeps for this phone under "2", where register reads
		// it under "1"; next then starts the edit screen.
		forget.findViewById(R.id.reget_pwd_next_step).performClick();
		Intent toEdit = next(forget);
		// No user is logged in at this point, so the intent must carry the forget flag and the
		// account's uid.
		assertTrue(toEdit.getBooleanExtra("forget", false));
		assertEquals(account.uid, toEdit.getIntExtra("uid", 0));

		EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class, toEdit).setup().get();
		((EditText) edit.findViewById(R.id.pwd)).setText("renewed");
		edit.findViewById(R.id.submit_pwd).performClick();
		Intent toLogin = next(edit);
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// The store keeps AccountEndpoints.hash of the account and the new text, so the plain word
		// renewed is never compared directly.
		assertEquals(AccountEndpoints.hash(account, "renewed"), account.password);

		login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.phone)).setText("13800000021");
		((EditText) login.findViewById(R.id.pwd)).setText("renewed");
		login.findViewById(R.id.login_btn).performClick();
		assertEquals(TabHostActivity.class.getName(), next(login).getComponent().getClassName());
		// The reset keeps the account's token: the token the new login hands the app is the one
		// the record already had.
		assertEquals(account.token, MyApplication.getCurrentUser().getToken());
	}

	@Test
	public void baseSetStoresNickCarAndCityAfterRefusingAMissingCar() throws Exception {
		Store.User account = logIn("13800000022", "racer_22");
		Intent intent = new Intent().putExtra("nick", "racer_22");
		MineBaseSetActivity set = Robolectric.buildActivity(MineBaseSetActivity.class, intent).setup().get();
		((EditText) set.findViewById(R.id.base_set_nick_et)).setText("racer_22b");
		// No brand has been picked yet, so the finish button is refused with the brand toast and
		// nothing is saved.
		set.findViewById(R.id.base_set_wan_tv).performClick();
		assertEquals("请选择关注品牌", ShadowToast.getTextOfLatestToast());

		pickBrand(set, R.id.base_set_attention_ll);
		pickCity(set, R.id.base_set_city_ll, "上海");
		set.findViewById(R.id.base_set_wan_tv).performClick();
		// The screen may finish after the click returns, so the test waits for it before reading
		// the result code and the stored fields.
		waitFor(set::isFinishing);
		assertEquals(12001, shadowOf(set).getResultCode());
		// The nick typed, 上海 and the pickBrand choice have all reached the store record.
		assertEquals("racer_22b", account.name);
		assertEquals("310100", account.cityId);
		assertEquals("101,1", account.models);
	}

	@Test
	public void chatLoginAsksForANickThenLogsIntoTheChatAndOpensTheChatList() throws Exception {
		// Logging out of the chat first matters because, as the end of this test shows, a
		// logged-in chat user makes this screen go straight to MainActivity.
		EMChatManager.getInstance().logout(null);
		LoginEasemobActivity chatLogin = Robolectric.buildActivity(LoginEasemobActivity.class).setup().get();
		((EditText) chatLogin.findViewById(R.id.username)).setText("a7-user");
		((EditText) chatLogin.findViewById(R.id.password)).setText("");
		chatLogin.findViewById(R.id.login).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		// The empty password is refused before any nick prompt opens.
		assertNull(shadowOf(chatLogin).getNextStartedActivity());

		((EditText) chatLogin.findViewById(R.id.password)).setText("pw7");
		chatLogin.findViewById(R.id.login).performClick();
		// With both fields filled the screen opens the AlertDialog activity, prefilled with the
		// username as asserted below, to ask for a nick.
		Intent ask = next(chatLogin);
		AlertDialog nick = Robolectric.buildActivity(AlertDialog.class, ask).setup().get();
		assertEquals("a7-user", ((EditText) nick.findViewById(R.id.alert_edit)).getText().toString());
		((EditText) nick.findViewById(R.id.alert_edit)).setText("Seven");
		nick.findViewById(R.id.alert_ok).performClick();
		// Only after the dialog's result is returned to the login screen are the chat user and the
		// nick Seven set, as checked next.
		returnResult(nick, chatLogin, ask);
		assertEquals("a7-user", EMChatManager.getInstance().getCurrentUser());
		assertEquals("Seven", MyApplication.currentUserNick);
		assertEquals(MainActivity.class.getName(), next(chatLogin).getComponent().getClassName());

		// logged in already, the screen goes straight to the chat list
		LoginEasemobActivity again = Robolectric.buildActivity(LoginEasemobActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
	}

	@Test
	public void aRefereeSearchWithoutMatchesNoLongerShowsTheEarlierResults() throws Exception {
		logIn("13800000031", "racer_31");
		author("13800000032", "racer_32");
		Intent pick = new Intent().putExtra("user", MyApplication.getCurrentUser());
		SearchRefereeActivity search = Robolectric.buildActivity(SearchRefereeActivity.class, pick).setup().get();
		EditText box = (EditText) search.findViewById(R.id.referee_filter_edit);
		ListView found = ((PullToRefreshListView) search.findViewById(R.id.referee_list)).getRefreshableView();
		box.setText("racer_32");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The first search shows the one user whose nick holds racer_32.
		waitFor(() -> rows(found).getCount() == 1);
		box.setText("nobody");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The second search has no match, so this wait passes only once the earlier row is gone
		// from the list.
		waitFor(() -> rows(found).getCount() == 0);
	}

	/** Signs in through the ShareSDK stand-in by the button; returns the account the tabs opened for. */
	private static Store.User socialLogin(LoginActivity login, int button) throws Exception {
		login.findViewById(button).performClick();
		Intent tabs = next(login);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertTrue(login.isFinishing());
		User user = MyApplication.getCurrentUser();
		// The record is found by the uid the app ended with; its token and name must then match
		// the app's User.
		Store.User account = backend.store.user(user.getUid());
		assertEquals(account.token, user.getToken());
		assertEquals(account.name, user.getName());
		return account;
	}

	/** Picks the city by name in SearchCityHostActivity, opened by the caller's view. */
	private static void pickCity(Activity caller, int view, String name) throws Exception {
		caller.findViewById(view).performClick();
		Intent pick = next(caller);
		SearchCityHostActivity cities = Robolectric.buildActivity(SearchCityHostActivity.class, pick).setup().get();
		final ListView cityList = (ListView) cities.findViewById(R.id.city_list);
		// The list fills only after the city data arrives; the wait keeps the lookup below off an
		// empty or missing adapter.
		waitFor(() -> cityList.getAdapter() != null && cityList.getAdapter().getCount() > 0);
		// row starts at -1 and ends at the last index whose city name equals name.
		int row = -1;
		for (int i = 0; i < cityList.getAdapter().getCount(); i++) {
			if (name.equals(((City) cityList.getAdapter().getItem(i)).getName())) {
				row = i;
			}
		}
		cityList.performItemClick(null, row, row);
		// The caller receives the picked city through returnResult; register then checks it shows
		// 北京.
		returnResult(cities, caller, pick);
	}

	/** Picks 奥迪 A4L (ids "101,1") in CarBrandActivity, opened by the caller's view. */
	private static void pickBrand(Activity caller, int view) throws Exception {
		caller.findViewById(view).performClick();
		Intent brandPick = next(caller);
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, brandPick).setup().get();
		final ListView brandList = (ListView) brands.findViewById(R.id.car_brand_list);
		waitFor(() -> brandList.getAdapter() != null && brandList.getAdapter().getCount() > 0);
		brandList.performItemClick(null, 0, 0); // 奥迪, the first by pinyin
		// Tapping a brand shows a dialog of its models; ShadowDialog.getLatestDialog returns the
		// one shown last.
		Dialog models = ShadowDialog.getLatestDialog();
		ListView modelList = (ListView) models.findViewById(R.id.dialog_brand_lv);
		modelList.performItemClick(null, 0, 0); // A4L
		returnResult(brands, caller, brandPick);
	}

	/** Goes from the login screen through the four register screens; returns the user logged in. */
	private static User register(String phoneNum, String password, String nick, String referee) throws Exception {
		// Clearing the current user matters on the second call in one test, when the first user is
		// still logged in.
		MyApplication.clearCurrentUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.go_register).performClick();
		RegisterOneActivity one = Robolectric.buildActivity(RegisterOneActivity.class, next(login)).setup().get();

		// step one: city, phone, the code the server texted
		pickCity(one, R.id.search_city, "北京");
		assertEquals("北京", ((TextView) one.findViewById(R.id.city_name)).getText().toString());

		((EditText) one.findViewById(R.id.phone)).setText(phoneNum);
		// register can run twice in one test; without this reset the first run's code-sent toast
		// would satisfy the wait before the second request had answered.
		ShadowToast.reset();
		one.findViewById(R.id.get_verify_code).performClick();
		// the screen holds the code once the server's answer has landed
		waitFor(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) one.findViewById(R.id.verify_code)).setText(backend.store.code("1", phoneNum));
		one.findViewById(R.id.register_next_step).performClick();
		Intent toTwo = next(one);
		// After step one the store already has a record for the phone, and its uid travels to step
		// two in the intent.
		assertEquals(backend.store.userByPhone(phoneNum).uid, toTwo.getIntExtra("uid", 0));

		// step two: password
		RegisterTwoActivity two = Robolectric.buildActivity(RegisterTwoActivity.class, toTwo).setup().get();
		((EditText) two.findViewById(R.id.pwd)).setText(password);
		two.findViewById(R.id.submit_pwd).performClick();
		Intent toThree = next(two);

		// step three: nick and brand
		RegisterThreeActivity three = Robolectric.buildActivity(RegisterThreeActivity.class, toThree).setup().get();
		((EditText) three.findViewById(R.id.nick_name)).setText(nick);
		pickBrand(three, R.id.set_brand);
		three.findViewById(R.id.set_account_next_step).performClick();
		Intent toFour = next(three);
		// A current user is set by the end of step three, before any referee is chosen.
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
			// The wait asks for more than one row; the loop below then steps over rows that are
			// not a RefreeUserInfo or carry another uname.
			waitFor(() -> found.getAdapter().getCount() > 1);
			int row = 0;
			while (!(found.getItemAtPosition(row) instanceof RefreeUserInfo)
					|| !referee.equals(((RefreeUserInfo) found.getItemAtPosition(row)).getUname())) {
				row++;
			}
			found.performItemClick(null, row, row); // the row that shows the referee
			returnResult(search, four, refereePick);
			// The chosen referee's nick is shown on step four before it is confirmed.
			assertEquals(referee, ((TextView) four.findViewById(R.id.referee)).getText().toString());
			four.findViewById(R.id.referee_confirm).performClick();
		}
		Intent tabs = next(four);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		// All five screens of the flow, login included, have finished once the tabs open.
		for (Activity a : new Activity[] { login, one, two, three, four }) {
			assertTrue(a.isFinishing());
		}
		return MyApplication.getCurrentUser();
	}
}
