/*
 * Robolectric tests of the account screens reached from the me tab: social binding, password
 * change, phone verification, QR code, logout, profile edits, nickname and the full-size head
 * picture. Each test logs in through BackendTest, builds each next screen from the intent the
 * previous one started, and checks both the UI and the backend store. Results go back to the
 * calling screen through returnResult or receiveResult. The system property "gzq.sharesdk.user"
 * supplies the social account a QQ sign-in yields, and it is cleared after each test.
 */
package com.pelvedor.gzq.activity.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.db.UserDb;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import backend.AccountEndpoints;
import backend.Store;

/**
 * A3: BindSocialActivity. A5: EditPwdActivity from the settings, VerifyActivity. A6: SetActivity and
 * the screens it opens, MineMessageActivity with EditIntroActivity, SetNickActivity, UserPhotoActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends BackendTest {

	@After
	public void socialSignInCompletes() {
		// Clears the property so a later test gets no social account from a QQ tap.
		System.clearProperty("gzq.sharesdk.user");
	}

	@Test
	public void bindSocialShowsBindsAndUnbindsAndTheBoundAccountLogsItsUserIn() throws Exception {
		Store.User account = logIn("13700000001", "binder");
		BindSocialActivity bind = Robolectric.buildActivity(BindSocialActivity.class).setup().get();
		TextView qq = (TextView) bind.findViewById(R.id.bind_qq_tv);
		// The screen starts unbound and shows 未绑定 once the bindings are loaded.
		waitFor(() -> "未绑定".equals(qq.getText().toString()));
		bind.findViewById(R.id.bind_wx).performClick();
		// The WeChat tap stops at a toast saying WeChat is not installed.
		assertEquals("您未安装微信", ShadowToast.getTextOfLatestToast());

		// Set before the QQ tap so that the sign-in yields the account id qq-binder.
		System.setProperty("gzq.sharesdk.user", "qq-binder,Binder QQ,");
		bind.findViewById(R.id.bind_qq).performClick();
		waitFor(() -> "已绑定".equals(qq.getText().toString()));
		// The QQ binding is stored under social type "3".
		assertEquals("qq-binder", backend.store.social(account, "3"));
		assertEquals("未绑定", ((TextView) bind.findViewById(R.id.bind_wx_tv)).getText().toString());

		// the bound QQ account logs in the phone user
		MyApplication.clearCurrentUser();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_qq).performClick();
		assertEquals(TabHostActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals(account.uid, MyApplication.getCurrentUser().getUid());

		// A fresh screen reads the binding back from the server; tapping a bound entry unbinds it.
		bind = Robolectric.buildActivity(BindSocialActivity.class).setup().get();
		TextView qqAgain = (TextView) bind.findViewById(R.id.bind_qq_tv);
		waitFor(() -> "已绑定".equals(qqAgain.getText().toString()));
		bind.findViewById(R.id.bind_qq).performClick();
		waitFor(() -> "未绑定".equals(qqAgain.getText().toString()));
		assertNull(backend.store.social(account, "3"));
	}

	@Test
	public void settingsChangeThePasswordWhichLogsOut() throws Exception {
		Store.User account = logIn("13700000002", "pwd_changer");
		AppConstants.isProfileReloadNeeded = false; // as the me tab's first load leaves it
		SetActivity set = openSettings("13700000002");
		set.findViewById(R.id.edit_pwd).performClick();
		EditPwdActivity edit = Robolectric.buildActivity(EditPwdActivity.class, next(set)).setup().get();
		// An empty password is refused before anything is sent.
		edit.findViewById(R.id.submit_pwd).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) edit.findViewById(R.id.pwd)).setText("changed");
		edit.findViewById(R.id.submit_pwd).performClick();
		Intent tabs = next(edit);
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		// The store keeps the hash of the new password, not the text.
		assertEquals(AccountEndpoints.hash(account, "changed"), account.password);
		assertNull(MyApplication.getCurrentUser());
		// The change logs the user out of both the app and the chat session.
		assertNull(EMChatManager.getInstance().getCurrentUser());
		// the me tab it opens asks for a login
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, tabs).setup().get();
		assertEquals(LoginActivity.class.getName(), next(host).getComponent().getClassName());
	}

	@Test
	public void verifyBindsANewPhoneWithTheTextedCodeAndTheSettingsShowIt() throws Exception {
		Store.User account = logIn("13700000003", "phone_changer");
		SetActivity set = openSettings("13700000003");
		set.findViewById(R.id.set_about_phone_rl).performClick();
		// The intent is kept so the result can be delivered to SetActivity for this request.
		Intent request = next(set);
		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, request).setup().get();
		((EditText) verify.findViewById(R.id.phonenumber)).setText("13700000033");
		// Clears earlier toasts, so the wait below sees only the toast from this request.
		ShadowToast.reset();
		verify.findViewById(R.id.get_verify_code).performClick();
		// the screen holds the code once the server's answer has landed
		waitFor(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) verify.findViewById(R.id.vericode)).setText("x");
		// The wrong code is refused at once, checked against the code the screen holds.
		verify.findViewById(R.id.register_next_step).performClick();
		assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());

		((EditText) verify.findViewById(R.id.vericode)).setText(backend.store.code("3", "13700000033"));
		verify.findViewById(R.id.register_next_step).performClick();
		waitFor(verify::isFinishing);
		assertEquals("13700000033", account.phone);
		// Delivers the verify screen's result to the settings, which then show the new phone.
		returnResult(verify, set, request);
		assertEquals("13700000033", ((TextView) set.findViewById(R.id.set_about_phone_tv)).getText().toString());
	}

	@Test
	public void settingsShowTheQrAndBindEntriesAndLogOutToTheLoginScreen() throws Exception {
		Store.User account = logIn("13700000004", "qr_owner");
		SetActivity set = openSettings("13700000004");
		assertEquals("13700000004", ((TextView) set.findViewById(R.id.set_about_phone_tv)).getText().toString());
		set.findViewById(R.id.bind_social).performClick();
		assertEquals(BindSocialActivity.class.getName(), next(set).getComponent().getClassName());

		set.findViewById(R.id.my_qr).performClick();
		MyQrActivity qr = Robolectric.buildActivity(MyQrActivity.class, next(set)).setup().get();
		assertEquals("qr_owner", ((TextView) qr.findViewById(R.id.name)).getText().toString());
		// The QR code encodes the text "modified" followed by the user's uid.
		assertEquals("modified" + account.uid, qrText((ImageView) qr.findViewById(R.id.qr)));

		set.findViewById(R.id.set_login_out_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		assertEquals(LoginActivity.class.getName(), next(set).getComponent().getClassName());
		assertTrue(set.isFinishing());
		assertNull(MyApplication.getCurrentUser());
		// Logging out also removes the user saved in the local database.
		assertNull(new UserDb(RuntimeEnvironment.getApplication()).loadUser());
	}

	@Test
	public void profileEditsOfNameGenderHeadAndIntroAreStoredAndShownOnTheMeTab() throws Exception {
		Store.User account = logIn("13700000005", "editor");
		// Extras as the me tab passes them; sex "0" is shown as 男.
		Intent intent = new Intent().putExtra("photo", "").putExtra("sex", "0").putExtra("sign", "").putExtra("name", "editor");
		MineMessageActivity mine = Robolectric.buildActivity(MineMessageActivity.class, intent).setup().get();
		assertEquals("男", ((TextView) mine.findViewById(R.id.mine_message_sex_right_tv)).getText().toString());

		mine.findViewById(R.id.mine_message_nickname_rl).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mine_edit_et)).setText("editor_2");
		ShadowDialog.getLatestDialog().findViewById(R.id.mine_edit_sure_tv).performClick();
		// The nickname is stored once the server call returns.
		waitFor(() -> "editor_2".equals(account.name));

		mine.findViewById(R.id.mine_message_sex_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_mine_message_gender_female).performClick();
		TextView sex = (TextView) mine.findViewById(R.id.mine_message_sex_right_tv);
		waitFor(() -> "女".equals(sex.getText().toString()));
		// Female is stored as gender 1.
		assertEquals(1, account.gender);

		// the picture SelectPhotoActivity hands back is uploaded as the head picture
		File picture = File.createTempFile("head", ".png");
		// A few bytes starting with a PNG header, enough to compare after upload.
		Files.write(picture.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		mine.findViewById(R.id.mine_message_photo_rv).performClick();
		Intent pick = next(mine);
		// The picker is opened with share_type "1000".
		assertEquals("1000", pick.getStringExtra("share_type"));
		Intent picked = new Intent().putStringArrayListExtra("share_image_list", new ArrayList<>(Arrays.asList(picture.getPath())));
		// Hands back the file path as the picker's result, which starts the upload.
		shadowOf(mine).receiveResult(pick, Activity.RESULT_OK, picked);
		waitFor(() -> account.logo != null);
		// The store key is the part of the logo URL after "/files/", seven characters long; its
		// bytes must equal the file's.
		assertArrayEquals(Files.readAllBytes(picture.toPath()), backend.store.file(account.logo.substring(account.logo.indexOf("/files/") + 7)).bytes);

		mine.findViewById(R.id.mine_message_sign_rl).performClick();
		Intent toIntro = next(mine);
		EditIntroActivity intro = Robolectric.buildActivity(EditIntroActivity.class, toIntro).setup().get();
		((EditText) intro.findViewById(R.id.edit_intro_edit_et)).setText("  tuned and lowered ");
		intro.findViewById(R.id.edit_intro_sure_tv).performClick();
		waitFor(intro::isFinishing);
		// The introduction is stored with its leading and trailing spaces removed.
		assertEquals("tuned and lowered", account.intro);
		returnResult(intro, mine, toIntro);
		assertEquals("tuned and lowered", ((TextView) mine.findViewById(R.id.mine_message_sign_right_tv)).getText().toString());

		// the me tab reads the profile back from the server
		AppConstants.mainTabIndex = 3;
		TabHostActivity tabs = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TextView title = (TextView) tabs.findViewById(R.id.mine_title_tv);
		waitFor(() -> "editor_2".equals(title.getText().toString()));
		assertEquals("tuned and lowered", ((TextView) tabs.findViewById(R.id.mine_content_num_tv)).getText().toString());
		ImageView gender = (ImageView) tabs.findViewById(R.id.mine_photo_type_rv);
		assertEquals(R.drawable.img_mine_girl, shadowOf(gender.getDrawable()).getCreatedFromResId());
		// Compares paths only, dropping the host from both sides, since the app's URL host may
		// differ from the store's.
		assertEquals(account.logo.replace(Store.HOST, ""), MyApplication.getCurrentUser().getAvatar().replaceAll("^http://[^/]+", ""));
	}

	@Test
	public void setNickRefusesAnEmptyOrTakenNickAndStoresANewOne() throws Exception {
		// The first user takes the nickname; the second login makes old_nick the current user.
		logIn("13700000006", "taken_nick");
		Store.User account = logIn("13700000007", "old_nick");
		SetNickActivity nick = Robolectric.buildActivity(SetNickActivity.class).setup().get();
		EditText field = (EditText) nick.findViewById(R.id.nick_et);
		assertEquals("old_nick", field.getText().toString());
		field.setText("");
		nick.findViewById(R.id.right_btn).performClick();
		assertEquals("昵称不能为空！", ShadowToast.getTextOfLatestToast());
		field.setText("taken_nick");
		nick.findViewById(R.id.right_btn).performClick();
		// A taken nickname is refused by the server and the name stays as it was.
		waitFor(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("old_nick", account.name);

		field.setText("new_nick");
		nick.findViewById(R.id.right_btn).performClick();
		waitFor(nick::isFinishing);
		assertEquals("new_nick", account.name);
		assertEquals("new_nick", MyApplication.getCurrentUser().getName());
		assertEquals(101, shadowOf(nick).getResultCode());
		// Finishes with result code 101 and the new nickname as the "nick" extra.
		assertEquals("new_nick", shadowOf(nick).getResultIntent().getStringExtra("nick"));
	}

	@Test
	public void aUsersHeadPictureOpensFullSizeFromTheirPageAndATapClosesIt() throws Exception {
		Store.User other = logIn("13700000008", "pictured");
		// The head picture is a stored file and logo holds its URL.
		other.logo = backend.store.addFile("head.png", "image/png", new byte[] { 1, 2, 3 });
		other.intro = "pictured's page";
		// A second login makes the viewer current, so the page shown belongs to another user.
		logIn("13700000009", "viewer");
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("id", "" + other.uid)).setup().get();
		TextView sign = (TextView) detail.findViewById(R.id.user_detail_content_num_tv);
		waitFor(() -> "pictured's page".equals(sign.getText().toString()));
		detail.findViewById(R.id.user_detail_photo_rv).performClick();
		Intent full = next(detail);
		// The full-size screen gets the picture's URL as "photoStr", compared without the host.
		assertEquals(other.logo.replace(Store.HOST, ""), full.getStringExtra("photoStr").replaceAll("^http://[^/]+", ""));

		UserPhotoActivity photo = Robolectric.buildActivity(UserPhotoActivity.class, full).setup().get();
		photo.findViewById(R.id.userphoto_iv).performClick();
		// One tap on the picture closes the screen.
		assertTrue(photo.isFinishing());
	}

	/** SetActivity as the me tab opens it, with the phone the profile gave. */
	private static SetActivity openSettings(String phone) {
		return Robolectric.buildActivity(SetActivity.class, new Intent().putExtra("phone", phone)).setup().get();
	}
}
