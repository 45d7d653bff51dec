/*
 * Drives the app's start under Robolectric. The splash screen's timer or its ad leads to
 * TabHostActivity, whose five tab buttons each reveal one tab's layout and whose unread badge
 * follows the chat unread count. The phone-screen test taps through the screens with real touch
 * events. checkScreen gathers faults from every screen into the shared faults list, which the test
 * asserts empty at the end, while tap fails at once through assertUsable. Both run check, which
 * walks the view tree and, for each shown control, asks hit which view a touch at its centre would
 * reach.
 */
package com.pelvedor.gzq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.AccountEndpoints;
import backend.Store;

/**
 * A1: MyApplication, then SplashActivity, then TabHostActivity with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends BackendTest {

	@Before
	public void firstTab() {
		// AppConstants.mainTabIndex is static and outlives a test, so it is reset here; the host
		// then opens on the first tab, which the first isShown check relies on.
		AppConstants.mainTabIndex = 0;
	}

	@Test
	public void splashOpensTheTabsAndEachTabShowsItsLayout() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// The Robolectric application object has to be the same one that MyApplication exposes as
		// its static instance.
		assertSame(app, MyApplication.getInstance());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().start().postCreate(null).resume().get();
		// The version label reads "V" followed by the app's version name.
		assertEquals("V" + app.getVersionName(), ((TextView) splash.findViewById(R.id.splach_version)).getText().toString());
		// without a user there is no ad: after 2 s the timer opens the tabs
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// The timer's start is recorded on the splash's shadow, and the splash finishes itself
		// once it has started the tabs.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// The host is built from the splash's own intent, so it gets whatever extras the splash
		// put there.
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
		// buttons and tabViews are parallel arrays in mainTabIndex order: clicking buttons[i] has
		// to set the index to i and show tabViews[i]. The Me tab is at 3 and Discover at 4.
		int[] buttons = { R.id.tab_host_dynamic, R.id.tab_host_case, R.id.tab_host_used, R.id.tab_host_me, R.id.tab_host_discover };
		// a view of each tab's own layout
		int[] tabViews = { R.id.tab_modified_vf, R.id.tab_case_vf, R.id.used_refresh_list, R.id.mine_message_sv, R.id.discover_gv };
		assertTrue(host.findViewById(tabViews[0]).isShown());
		for (int i = 0; i < buttons.length; i++) {
			host.findViewById(buttons[i]).performClick();
			// Runs the work the click posted to the main looper before any view is checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, AppConstants.mainTabIndex);
			for (int j = 0; j < buttons.length; j++) {
				View tabView = host.findViewById(tabViews[j]);
				if (j == i) {
					assertNotNull(tabView);
					assertTrue(tabView.isShown());
				} else {
					// A tab that has not been opened yet has no view (null); one that was opened
					// earlier stays in the hierarchy but is not shown.
					assertTrue(tabView == null || !tabView.isShown());
				}
			}
		}
	}

	@Test
	public void splashShowsTheAdOfALoggedInUserAndATapOpensIt() throws Exception {
		// Seeds an account on the backend store and signs it in by uid and token, so the splash
		// takes the logged-in path that fetches the ad list.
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
			// At most 100 rounds of 50 ms, about 5 s. Each round lets the server's answer run and
			// then taps the ad image, and the loop stops at the first recorded start.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			splash.findViewById(R.id.advertisement_bg).performClick();
		}
		// the latest start comes first: the ad's screen, then the tabs beneath it
		Intent ad = shadowOf(splash).getNextStartedActivity();
		Intent tabs = shadowOf(splash).getNextStartedActivity();
		assertEquals(TabHostActivity.class.getName(), tabs.getComponent().getClassName());
		assertEquals(IntentWebActivity.class.getName(), ad.getComponent().getClassName());
		// The ad's web screen gets the seeded ad image's URL.
		assertTrue(ad.getStringExtra("url").endsWith("/files/seed/ad1.png"));
	}

	@Test
	public void theUnreadBadgeShowsTheChatUnreadCount() {
		// Sends one text message from a1-sender to a1-receiver and then signs in as the receiver,
		// so one message is unread when the host is built.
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

		// After the conversation is read, the broadcast action makes the host count again. With
		// nothing unread the badge becomes INVISIBLE, not GONE.
		chat.getConversation("a1-sender").markAllMessagesAsRead();
		host.sendBroadcast(new Intent("com.pelvedor.message"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, badge.getVisibility());
	}

	/**
	 * The 360 by 740 dp screen makes the off-screen checks measure against a phone-sized window.
	 */
	@Test
	@Config(qualifiers = "w360dp-h740dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void onAPhoneScreenEveryControlFromTheStartIsSeenAndReachedByATouch() throws Exception {
		Store.User account = backend.store.addUser("13900000002");
		// Stores the password's hash on the account, so typing "secret" on the login screen
		// matches it.
		account.password = AccountEndpoints.hash(account, "secret");
		// A post by another author gives the tabs a row to lay out and check.
		post(author("13900000003", "Racer"), "2", "content", "used wheels", "name", "used wheels", "price", "100");

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash is checked before the 2 s timer opens the tabs.
		checkScreen(splash.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
		// The host's decor view is kept and checked again after each tab switch.
		View tabs = host.getWindow().getDecorView();
		checkScreen(tabs);

		// without a user the Me tab asks for a sign-in
		tap(host.findViewById(R.id.tab_host_me));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		checkScreen(login.getWindow().getDecorView());
		// Tapping a field before typing into it makes tap assert that the field can be seen and
		// reached.
		tap(login.findViewById(R.id.phone));
		((EditText) login.findViewById(R.id.phone)).setText("13900000002");
		tap(login.findViewById(R.id.pwd));
		((EditText) login.findViewById(R.id.pwd)).setText("secret");
		tap(login.findViewById(R.id.login_btn));
		// A successful login opens the tabs again.
		assertEquals(TabHostActivity.class.getName(), next(login).getComponent().getClassName());

		int[] buttons = { R.id.tab_host_dynamic, R.id.tab_host_case, R.id.tab_host_used, R.id.tab_host_me, R.id.tab_host_discover };
		// Parallel to buttons: the publish button of tabs that have one, and 0 for the others.
		// Only the first and third tabs open a publish dialog.
		int[] publish = { R.id.share_publish_case_btn, 0, R.id.img_used_edit, 0, 0 };
		for (int i = 0; i < buttons.length; i++) {
			tap(host.findViewById(buttons[i]));
			assertEquals(i, AppConstants.mainTabIndex);
			// Lets the server's lists fill the tab, so rows that arrive late are checked as well.
			settle();
			checkScreen(tabs);
			if (publish[i] != 0) {
				// the publish button asks what to publish
				tap(host.findViewById(publish[i]));
				waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
				checkScreen(ShadowDialog.getLatestDialog().getWindow().getDecorView());
				ShadowDialog.getLatestDialog().dismiss();
			}
			// Index 1 is the case tab, whose near-shop list is checked by opening a shop.
			if (i == 1) {
				// a nearby shop's row opens the shop
				ListView shops = ((PullToRefreshListView) host.findViewById(R.id.discover_near_shop_list_lv)).getRefreshableView();
				// The first shop sits at position 1, as in the item clicks of TabsTest, so the
				// list needs more than one child before child 1 can be tapped.
				waitFor(() -> shops.getChildCount() > 1);
				tap(shops.getChildAt(1));
				Activity shop = Robolectric.buildActivity(ShopDetailActivity.class, next(host)).setup().get();
				settle();
				checkScreen(shop.getWindow().getDecorView());
			}
		}
		// Every fault from every checked screen is reported at once; an empty list means all of
		// them passed.
		assertEquals(new ArrayList<String>(), faults);
	}

	/** Lets the server's answers land on the main looper. */
	private static void settle() throws InterruptedException {
		// Ten rounds of a 50 ms sleep followed by an idle, about half a second, so answers that
		// the server posts to the main looper get time to arrive and run.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Touches the middle of a view as a finger would, once the view is seen there. */
	private static void tap(View view) {
		assertUsable(view);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view in window coordinates. For example, a 200 by 48 view at (20, 100)
		// is touched at (120, 124).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long now = SystemClock.uptimeMillis();
		// Sending the events to the root lets normal hit-testing, and any view lying over the
		// target, decide who gets the touch. DOWN and UP come 50 ms apart, so this stays a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Gives the click and any delayed work it posts a second to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Every control and filled text under view has a size, lies on the screen and is the one a touch on it reaches. */
	private static void assertUsable(View view) {
		// Uses its own list, so a fault here fails the test right away instead of going into the
		// shared faults list.
		List<String> faults = new ArrayList<String>();
		check(view, view.getRootView(), faults);
		assertEquals(new ArrayList<String>(), faults);
	}

	/**
	 * Filled by checkScreen across all the screens of one test. JUnit makes a new instance for
	 * each test, so the list starts empty each time.
	 */
	private final List<String> faults = new ArrayList<String>();

	/** Notes the faults of a screen (see assertUsable), so that the walk goes on and names them all. */
	private void checkScreen(View root) {
		check(root, root, faults);
	}

	/**
	 * Walks the tree below view depth-first. Faults are tested in order (zero size, then off the
	 * screen, then covered), and only the first one found is noted for each view.
	 */
	private static void check(View view, View root, List<String> faults) {
		// If a view is not shown, none of its descendants are either, so the whole subtree is
		// skipped.
		if (!view.isShown()) {
			return;
		}
		// A control is anything with a click listener or an editable field. Text views with text
		// are checked for size and position too, but not for being reached.
		boolean control = view.hasOnClickListeners() || view instanceof EditText;
		if (control || view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// The resource entry name when the view has an id, otherwise the view's toString.
			String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
			int[] at = new int[2];
			view.getLocationInWindow(at);
			// The root's bounds in window coordinates; the root lies at (0, 0).
			Rect seen = new Rect(0, 0, root.getWidth(), root.getHeight());
			boolean scrolled = false;
			// If any ancestor scrolls (a scroll view, a list or a pager), the view may lie outside
			// the window until scrolled, so the off-screen test is skipped for it.
			for (View up = view; up.getParent() instanceof View; up = (View) up.getParent()) {
				scrolled |= up.getParent() instanceof ScrollView || up.getParent() instanceof HorizontalScrollView || up.getParent() instanceof AbsListView || up.getParent() instanceof ViewPager;
			}
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				faults.add(name + " is 0 px");
			} else if (!scrolled && !seen.contains(new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()))) {
				faults.add(name + " is off the screen");
			} else if (control && view.getGlobalVisibleRect(seen)) {
				View hit = hit(root, seen.centerX(), seen.centerY());
				// Climbs from the hit view to the root. A hit on the control itself or on any view
				// inside it counts as reaching it.
				while (hit != null && hit != view) {
					hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
				}
				// null means the touch ends on another view, or on no clickable view at all.
				if (hit == null) {
					faults.add(name + " is covered");
				}
			}
		}
		// Children are checked even when their parent had a fault, so every fault gets named.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				check(((ViewGroup) view).getChildAt(i), root, faults);
			}
		}
	}

	/** The view a touch at (x, y) in the window goes to: the topmost clickable one there. */
	private static View hit(View view, int x, int y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// A view that is not VISIBLE, or whose window bounds do not hold the point, cannot receive
		// the touch, and neither can its children.
		if (view.getVisibility() != View.VISIBLE || !new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight()).contains(x, y)) {
			return null;
		}
		if (view instanceof ViewGroup) {
			// Children are tried from last to first, because later children are drawn on top of
			// earlier ones.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
				if (hit != null) {
					return hit;
				}
			}
		}
		// Lists count as targets even when they are not clickable, since they take the touches for
		// their rows.
		return view.isClickable() || view.isLongClickable() || view instanceof AbsListView ? view : null;
	}
}
