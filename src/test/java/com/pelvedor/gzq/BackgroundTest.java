/*
 * Robolectric tests of work that happens away from a visible screen. They cover the push handlers
 * MyApplication installs, reached as the SDK hands over a message or a notification click. They
 * also cover the music service, commanded from the web and video screens, and the reminder alarm
 * armed when the user leaves a screen. Each test runs against the backend server the base class
 * starts. clearCounts resets the static counters and flags in AppConstants before every test, so
 * each test's expected numbers start from zero. MusicService commands are fed to the service by
 * hand through command, and started activities are read back from Robolectric's shadows.
 */
package com.pelvedor.gzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.activity.discover.VideoActivity;
import com.pelvedor.gzq.adapter.VideoListAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.VideoEntity;
import com.pelvedor.gzq.service.MusicService;
import com.pelvedor.gzq.utils.AppSettings;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Store;

/**
 * K1: MyApplication's push handlers, reached through the push stand-in as the SDK hands over a
 * message and a notification click. K2: MusicService played, paused and stopped from
 * IntentWebActivity and VideoActivity; the reminder the base screens arm, its notification, its
 * cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends BackendTest {

	/**
	 * The application Robolectric created; the music test reads the shared media player from it.
	 */
	private MyApplication app;
	/**
	 * Notifications are checked through the shadow of this manager.
	 */
	private NotificationManager notifications;

	@Before
	public void clearCounts() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// These static counters are what the push handler raises and the badges show; zeroing them
		// keeps one test's messages out of another's counts.
		AppConstants.unreadAtCount = 0;
		AppConstants.unreadCommentCount = 0;
		AppConstants.unreadPraiseCount = 0;
		AppConstants.unreadFansCount = 0;
		AppConstants.unreadIntroducerCount = 0;
		// Also reset the tab index and the music-bar flag, the other static state the app keeps in
		// AppConstants.
		AppConstants.mainTabIndex = 0;
		AppConstants.isMusicBarShown = false;
	}

	@Test
	public void pushedMessagesCountByTypeAndLightTheTabBadges() throws Exception {
		// A logged-in user for the tab host to open with.
		logIn("13700000001", "pushed");
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// the me tab listens for the badges once it has been shown
		host.findViewById(R.id.tab_host_me).performClick();
		// Idling after the tab switches lets anything they posted run before messages arrive.
		host.findViewById(R.id.tab_host_dynamic).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Type 1 is sent twice and 2, 3, 5 and 6 once each. Together these give the at count of 2
		// and raise each of the other four counters to 1.
		for (String type : new String[] { "1", "1", "2", "3", "5", "6" }) {
			// The msgType value carries a leading space, which the handler has to tolerate for the
			// counts below to hold.
			push("{'body':{'title':'t" + type + "','text':'x'},'extra':{'msgType':' " + type + "'}}");
		}
		// the app's own layout for builder 1; a message without a type counts nothing
		push("{'body':{'title':'New praise','text':'x','builder_id':1},'extra':{'c':'1'}}");
		// Runs the badge updates the handler posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		// The counters match the typed messages alone, which shows that the untyped builder 1
		// message left them unchanged.
		assertEquals(2, AppConstants.unreadAtCount);
		assertEquals(1, AppConstants.unreadCommentCount);
		assertEquals(1, AppConstants.unreadPraiseCount);
		assertEquals(1, AppConstants.unreadFansCount);
		assertEquals(1, AppConstants.unreadIntroducerCount);
		// Each numbered badge must be visible and show its counter as text.
		assertBadge(host, R.id.modified_dynamic_list_item_at_red_iv, "2");
		assertBadge(host, R.id.modified_dynamic_list_item_comment_red_iv, "1");
		assertBadge(host, R.id.modified_dynamic_list_item_praise_red_iv, "1");
		assertBadge(host, R.id.modified_dynamic_list_item_attention_red_iv, "1");
		// The team mark shows no number; only its visibility is checked.
		assertEquals(View.VISIBLE, host.findViewById(R.id.mine_team_red_iv).getVisibility());
		Notification custom = null;
		// Keeps the last notification that has a custom content view, which is the one built for
		// builder id 1.
		for (Notification shown : shadowOf(notifications).getAllNotifications()) {
			custom = shown.contentView != null ? shown : custom;
		}
		assertEquals(R.layout.notification_view, custom.contentView.getLayoutId());
		// Inflating the RemoteViews into a throwaway parent lets the title be read as an ordinary
		// TextView.
		View view = custom.contentView.apply(app, new FrameLayout(app));
		assertEquals("New praise", ((TextView) view.findViewById(R.id.notification_title)).getText().toString());
	}

	@Test
	public void aClickedPageMessageOpensTheWebScreenAboveTheTabs() throws Exception {
		Store.User account = logIn("13700000002", "reader");
		// The page is served by the test backend, whose base URL is held in the gzq.host property.
		String link = System.getProperty("gzq.host") + "files/news/7.html";
		// Type 1 is a page message; its click starts the web screen and the tab host.
		List<Intent> started = click("{'type':'1','title':'Spring meet','link':'" + link + "'}");
		// Two starts: the web screen first and the tab host second.
		assertEquals(2, started.size());
		assertEquals(TabHostActivity.class.getName(), started.get(1).getComponent().getClassName());
		IntentWebActivity web = Robolectric.buildActivity(IntentWebActivity.class, started.get(0)).setup().get();
		assertEquals("Spring meet", ((TextView) web.findViewById(R.id.web_title_tv)).getText().toString());
		// The web screen loads the pushed link with isshow=1 and the logged-in uid appended as a
		// query.
		assertEquals(link + "?isshow=1&uid=" + account.uid,
				shadowOf((WebView) web.findViewById(R.id.all_wb)).getLastLoadedUrl());

		// a message without a type opens nothing
		assertTrue(click("{'title':'x'}").isEmpty());
	}

	@Test
	public void aClickedContentMessageOpensTheDetailScreenOfItsContentType() throws Exception {
		// Paired by index with contentTypes: 1 and 2 both open the photo detail, 5 the activity, 6
		// the case, 7 the used and 8 the product detail.
		Class<?>[] screens = { PhotoDetailActivity.class, PhotoDetailActivity.class, ActivityDetailActivity.class,
				CaseDetailActivity.class, UsedDetailActivity.class, ProductDetailActivity.class };
		String[] contentTypes = { "1", "2", "5", "6", "7", "8" };
		for (int i = 0; i < screens.length; i++) {
			// Every cid is different ("40" to "45"), so the id check shows which message reached
			// which screen.
			List<Intent> started = click("{'type':'2','ctype':'" + contentTypes[i] + "','cid':'4" + i + "'}");
			assertEquals(2, started.size());
			assertEquals(screens[i].getName(), started.get(0).getComponent().getClassName());
			assertEquals("4" + i, started.get(0).getStringExtra("id"));
			// The tab host is started as well, second in the list.
			assertEquals(TabHostActivity.class.getName(), started.get(1).getComponent().getClassName());
		}
	}

	@Test
	public void aClickedUserMessageOpensTheUserOrTheShopAndAnyOtherTypeTheTabsAlone() throws Exception {
		// User types 0 to 5: only 2 opens the shop detail, and every other type opens the user
		// detail.
		for (String userType : new String[] { "0", "1", "2", "3", "4", "5" }) {
			List<Intent> started = click("{'type':'3','utype':'" + userType + "','uid':'77'}");
			assertEquals(2, started.size());
			Class<?> screen = userType.equals("2") ? ShopDetailActivity.class : UserDetailActivity.class;
			assertEquals(screen.getName(), started.get(0).getComponent().getClassName());
			assertEquals("77", started.get(0).getStringExtra("id"));
		}
		// Type 4 names no target, so the tab host is the only screen started.
		List<Intent> started = click("{'type':'4'}");
		assertEquals(1, started.size());
		assertEquals(TabHostActivity.class.getName(), started.get(0).getComponent().getClassName());
	}

	@Test
	public void theVideoScreensPlayPauseAndCloseTheMusicWithItsNotification() throws Exception {
		String audio = System.getProperty("gzq.host") + "files/audio/exhaust.mp3";
		String page = System.getProperty("gzq.host") + "files/video/1.html";
		// Registers the audio URL with Robolectric's media player so that preparing it succeeds:
		// 180000 ms long, with a 100 ms preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(180000, 100));
		ActivityController<VideoActivity> videoScreen = Robolectric.buildActivity(VideoActivity.class).setup();
		VideoActivity video = videoScreen.get();
		// With no track chosen yet, the player bar is hidden.
		assertEquals(View.GONE, video.findViewById(R.id.video_ll).getVisibility());

		// a row of the video list: its click keeps
		// the audio, pauses the music and opens the page
		VideoEntity row = new Gson().fromJson("{'id':'1','type':'1','title':'Exhaust note','url':'" + page
				+ "','audio':'" + audio + "'}", VideoEntity.class);
		ListView list = ((PullToRefreshListView) video.findViewById(R.id.video_refresh_list)).getRefreshableView();
		// The adapter is built over the single row and its view clicked directly, without going
		// through the list's own loading.
		new VideoListAdapter(video, Collections.singletonList(row)).getView(0, null, list).performClick();
		// Robolectric only records startService intents, so the service is created here and
		// command hands each recorded intent to it.
		MusicService music = Robolectric.buildService(MusicService.class).create().get();
		// The row click's first command to the service is pause.
		command(music, shadowOf(video).getNextStartedService(), "pause");
		// Pausing and stopping the video screen stands for leaving it for the web screen the click
		// started.
		videoScreen.pause().stop();
		IntentWebActivity web = Robolectric.buildActivity(IntentWebActivity.class, shadowOf(video).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) web.findViewById(R.id.all_wb);
		// The client receives the links the page would follow, including its h5type ones.
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// the page's play link: the service loads the audio, plays it once prepared and sends
		// the progress the video screen's player bar follows
		AtomicInteger progress = new AtomicInteger();
		// Counts progress broadcasts so the test can wait for the first one below.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				progress.incrementAndGet();
			}
		}, new IntentFilter("com.player.progress"));
		// The link makes the web screen start MusicService with a replay command.
		client.shouldOverrideUrlLoading(webView, page + "?h5type=2001");
		command(music, shadowOf(web).getNextStartedService(), "replay");
		// Advancing 200 ms passes the 100 ms preparation delay registered above, so the player is
		// prepared and playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The player the service drives is read through the application object.
		MediaPlayer player = app.getMediaPlayer();
		assertEquals(DataSource.toDataSource(audio), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// While the track plays, the notification shows the pause icon and its button sends pause.
		assertMusicNotification("Exhaust note", page, R.drawable.img_video_pause, "pause");
		// waitFor keeps idling the main looper until at least one progress broadcast has arrived.
		waitFor(() -> progress.get() > 0);

		// the page's pause link
		client.shouldOverrideUrlLoading(webView, page + "?h5type=2003");
		// h5type 2003 leads to a pause command.
		command(music, shadowOf(web).getNextStartedService(), "pause");
		assertFalse(player.isPlaying());
		// Once paused, the icon and the button's command both switch to play.
		assertMusicNotification("Exhaust note", page, R.drawable.img_video_play, "play");

		// back on the video screen: its player bar plays on, then closes the music
		web.finish();
		// Bringing the video screen back to the foreground shows the player bar with the track's
		// title.
		videoScreen.restart().start().resume();
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_ll).getVisibility());
		assertEquals("Exhaust note", ((TextView) video.findViewById(R.id.video_title_tv)).getText().toString());
		video.findViewById(R.id.video_state_iv).performClick();
		// While paused, the state icon sends play.
		command(music, shadowOf(video).getNextStartedService(), "play");
		assertTrue(player.isPlaying());
		assertMusicNotification("Exhaust note", page, R.drawable.img_video_pause, "pause");
		video.findViewById(R.id.video_close_iv).performClick();
		// Close stops the player, puts it back in IDLE and removes notification 1.
		command(music, shadowOf(video).getNextStartedService(), "close");
		assertFalse(player.isPlaying());
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
		assertEquals(null, shadowOf(notifications).getNotification(1));
		assertEquals(View.GONE, video.findViewById(R.id.video_ll).getVisibility());
	}

	@Test
	public void leavingTheAppArmsTheReminderItsNotificationOpensTheTabsAndComingBackCancelsIt() throws Exception {
		// Scheduled alarms are read and fired through this shadow.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ActivityController<TabHostActivity> tabs = Robolectric.buildActivity(TabHostActivity.class).setup();
		// with the reminder switched off, leaving arms nothing
		tabs.userLeaving().pause().stop();
		// The reminder is off unless the settings flag is set.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// the reminder switch in the app's settings
		AppSettings.getInstance(app).putBoolean("flag", true);
		// After restarting and leaving again, an RTC_WAKEUP alarm repeating every two days is
		// armed.
		tabs.restart().start().resume().userLeaving().pause().stop();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(2 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Firing the alarm and idling lets the reminder be posted as notification id 1.
		alarms.fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
		Notification reminder = shadowOf(notifications).getNotification(1);
		assertEquals("学习通知", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The reminder's content intent opens TabHostActivity.
		Intent opens = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(TabHostActivity.class.getName(), opens.getComponent().getClassName());

		// Resuming the tabs cancels the armed alarm.
		tabs.restart().start().resume();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// a plain screen arms the same reminder, every two days; the tabs coming back cancel it too
		Robolectric.buildActivity(VideoActivity.class).setup().userLeaving();
		// VideoActivity arms the same two-day interval.
		assertEquals(2 * AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
		// Cycling the tabs through stop and resume cancels the alarm the video screen armed.
		tabs.pause().stop().restart().start().resume();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	/** Hands a message over as the push SDK does when it arrives ('' quotes in the JSON). */
	private void push(String json) throws Exception {
		// Turning single quotes into double quotes lets the tests write JSON inside Java strings.
		UMessage message = new UMessage(new JSONObject(json.replace('\'', '"')));
		// Goes through the message handler registered on the push agent, the same path a delivered
		// message takes.
		PushAgent.getInstance(app).getMessageHandler().handleMessage(app, message);
	}

	/** Clicks the notification of a message with these extras; returns the screens started, the top one first. */
	private List<Intent> click(String extra) throws Exception {
		// Wraps the given extra in a body with after_open set to go_custom, which sends the click
		// to the handler's custom branch.
		UMessage message = new UMessage(new JSONObject(
				("{'body':{'title':'t','text':'x','after_open':'go_custom'},'extra':" + extra + "}").replace('\'', '"')));
		PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, message);
		List<Intent> started = new ArrayList<>();
		// Drains every activity started on the application, so no start carries over into the next
		// click.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			started.add(next);
		}
		return started;
	}

	private static void assertBadge(TabHostActivity host, int id, String count) {
		// A badge passes only when it is visible and its text equals count.
		TextView badge = (TextView) host.findViewById(id);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals(count, badge.getText().toString());
	}

	/** Runs the command a screen sent to the music service, as Android delivers it. */
	private static void command(MusicService music, Intent sent, String cmd) {
		// Checks that the intent targets MusicService and carries the expected CMD extra before
		// running it.
		assertEquals(MusicService.class.getName(), sent.getComponent().getClassName());
		assertEquals(cmd, sent.getStringExtra("CMD"));
		// Delivered with flags 0 and startId 1; idling afterwards runs whatever the command posted
		// to the main looper.
		music.onStartCommand(sent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The music notification: the track's title (opening its page), the state icon and the command its button sends. */
	private void assertMusicNotification(String title, String page, int stateIcon, String buttonCommand) {
		// The music notification uses id 1, the same id the reminder uses.
		Notification notification = shadowOf(notifications).getNotification(1);
		View view = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals(title, ((TextView) view.findViewById(R.id.video_notifitiontitle_tv)).getText().toString());
		ImageView state = (ImageView) view.findViewById(R.id.video_notifitionstate_iv);
		assertEquals(stateIcon, shadowOf(state.getDrawable()).getCreatedFromResId());
		// FLAG_NO_CREATE only looks up the pending intent the notification registered with request
		// code 1 and this action, so its saved intent shows the command the button sends.
		PendingIntent button = PendingIntent.getService(app, 1, new Intent(app, MusicService.class)
				.setAction("com.pelvedor.gzq.service.MusicService"), PendingIntent.FLAG_NO_CREATE);
		assertEquals(buttonCommand, shadowOf(button).getSavedIntent().getStringExtra("CMD"));
		// Request code 2 is the title's click, which opens IntentWebActivity with the page in the
		// url extra.
		PendingIntent titleClick = PendingIntent.getActivity(app, 2, new Intent(app, IntentWebActivity.class),
				PendingIntent.FLAG_NO_CREATE);
		assertEquals(page, shadowOf(titleClick).getSavedIntent().getStringExtra("url"));
	}
}
