package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.Store;

/**
 * A1: MyApplication, then SplashActivity, then TabHostActivity with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

	@Before
	public void firstTab() {
		AppConstants.defaultTabIndex = 0;
	}

	@Test
	public void splashOpensTheTabsAndEachTabShowsItsLayout() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertSame(app, MyApplication.getInstance());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume().get();
		assertEquals("V" + app.getVersionName(), ((TextView) splash.findViewById(R.id.splach_version)).getText().toString());
		// without a user there is no ad: after 2 s the timer opens the tabs
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
		int[] buttons = { R.id.tab_host_dynamic, R.id.tab_host_case, R.id.tab_host_used, R.id.tab_host_me, R.id.tab_host_discover };
		// a view of each tab's own layout
		int[] tabViews = { R.id.tab_modified_vf, R.id.tab_case_vf, R.id.used_refresh_list, R.id.mine_message_sv, R.id.discover_gv };
		assertTrue(host.findViewById(tabViews[0]).isShown());
		for (int i = 0; i < buttons.length; i++) {
			host.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, AppConstants.defaultTabIndex);
			for (int j = 0; j < buttons.length; j++) {
				View tabView = host.findViewById(tabViews[j]);
				if (j == i) {
					assertNotNull(tabView);
					assertTrue(tabView.isShown());
				} else {
					assertTrue(tabView == null || !tabView.isShown());
				}
			}
		}
	}

	@Test
	public void splashShowsTheAdOfALoggedInUserAndATapOpensIt() throws Exception {
		Store.User account = backend.store.addUser("13900000001");
		User user = new User();
		user.setUid(account.uid);
		user.setToken(backend.store.newToken(account));
		MyApplication.setCurrentUser(user);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume().get();
		// Robolectric would play the 2 s fade through in one idle and run the timer to the tabs with it
		splash.findViewById(R.id.splash_root).clearAnimation();
		// the ad list comes back from the server on the main looper
		for (int i = 0; i < 100 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			splash.findViewById(R.id.advertisement_bg).performClick();
		}
		// the latest start comes first: the ad's screen, then the tabs beneath it
		Intent ad = shadowOf(splash).getNextStartedActivity();
		Intent tabs = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals(IntentWebActivity.class.getName(), ad.getComponent().getClassName());
		assertTrue(ad.getStringExtra("url").endsWith("/files/seed/ad1.png"));
	}

	@Test
	public void theUnreadBadgeShowsTheChatUnreadCount() {
		EMChatManager chat = EMChatManager.getInstance();
		chat.login("a1-sender", "p", null);
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody("hello"));
		message.setReceipt("a1-receiver");
		chat.sendMessage(message, null);
		chat.login("a1-receiver", "p", null);

		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		TextView badge = (TextView) host.findViewById(R.id.unread_msg_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		chat.getConversation("a1-sender").markAllMessagesAsRead();
		host.sendBroadcast(new Intent("com.pelvedor.message"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}
}
