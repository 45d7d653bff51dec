/*
 * Drives the app's screens about the signed-in user (mentions, praises, comments, followers),
 * friends, phone contacts, teams, the prestige rank and chat under Robolectric, against the
 * backend held by BackendTest, whose Store the tests both seed and inspect. Each test logs a user
 * in and creates data, either on Store objects directly or through the app's own Retrofit calls
 * run by as(). It then builds an activity and uses list() to wait until the adapter holds the
 * expected rows. Finally it clicks rows or buttons and checks the started intent, a toast, a
 * dialog or the Store. row() forces a layout so list children exist before they are read or
 * clicked. Tests share static state: the app's current user, Contacts.rows and the tab indexes in
 * AppConstants.
 */
package com.pelvedor.gzq.activity.modified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.activity.TabHostActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.cases.PraiseListActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.activity.discover.EditFriendActivity;
import com.pelvedor.gzq.activity.me.HeTeamActivity;
import com.pelvedor.gzq.activity.me.MyFansActivity;
import com.pelvedor.gzq.activity.me.MyFriendActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.AtMeEntity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.Comment;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.Function;

import backend.Store;
import retrofit2.Call;

/**
 * G1-G3: the lists about the user (what others did to the user's posts, made first through the
 * app's own calls), friends and their settings, and chatting, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends BackendTest {

	/** The messages tab keeps its last page in a static; the chat test leaves it at the first page. */
	@After
	public void firstMessagesPage() {
		AppConstants.dynamicTabIndex = 0;
	}

	@Test
	public void theListsAboutMeShowTheMentionsCommentsPraisesAndFollowsOthersMade() throws Exception {
		Store.User me = logIn(nextPhone(), "g1_me");
		Store.User fan = user("g1_fan");
		Store.Post mine = post(me, "6", "name", "我的尚酷");
		Store.Post mention = post(fan, "2", "content", "一起跑山", "at", "" + me.uid);
		// Setup goes through as(), so the praise, comment and follow are stored by the same
		// requests the app sends, and each must answer state "1".
		as(fan, api -> api.praiseCase("" + mine.id, "1"));
		as(fan, api -> api.commentParts("轮毂好看", "" + mine.id, null));
		as(fan, api -> api.followSomePeople("" + me.uid, "1"));

		AtMeActivity atMe = Robolectric.buildActivity(AtMeActivity.class, new Intent()).setup().get();
		ListView at = list(atMe, R.id.at_me_list_lv, 1);
		assertEquals("g1_fan", text(row(at, 0), R.id.case_item_author_tv));
		assertEquals("一起跑山", text(row(at, 0), R.id.case_item_news_tv));
		assertEquals("@g1_me ", text(row(at, 0), R.id.case_item_at_string_tv));
		// Click positions include header rows, so position 1 is the mention's row only when the
		// list has one header ahead of it.
		at.performItemClick(null, 1, 0);
		Intent photo = next(atMe);
		assertEquals(PhotoDetailActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("" + mention.id, photo.getStringExtra("id"));

		PraiseMeActivity praiseMe = Robolectric.buildActivity(PraiseMeActivity.class, new Intent()).setup().get();
		ListView praises = list(praiseMe, R.id.praise_me_list_lv, 1);
		assertEquals("g1_fan", text(row(praises, 0), R.id.praise_me_list_item_author_tv));
		praises.performItemClick(null, 1, 0);
		Intent detail = next(praiseMe);
		assertEquals(CaseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("" + mine.id, detail.getStringExtra("id"));

		AttentionMeActivity attentionMe = Robolectric.buildActivity(AttentionMeActivity.class, new Intent()).setup().get();
		ListView followers = list(attentionMe, R.id.attention_me_list_lv, 1);
		assertEquals("g1_fan", text(row(followers, 0), R.id.attention_item_name_tv));
		assertEquals("关注了我", text(row(followers, 0), R.id.attention_item_detail_tv));
		attentionMe.findViewById(R.id.attention_me_type_tv).performClick();
		assertEquals(MyFansActivity.class.getName(), next(attentionMe).getComponent().getClassName());

		// a comment on my case, answered from the list: refused empty, then sent as a reply to it
		CommentMeActivity commentMe = Robolectric.buildActivity(CommentMeActivity.class, new Intent()).setup().get();
		ListView comments = list(commentMe, R.id.comment_me_list_lv, 1);
		assertEquals("轮毂好看", text(row(comments, 0), R.id.comment_me_list_item_comment_tv));
		assertEquals("我的尚酷", text(row(comments, 0), R.id.comment_me_list_item_case_content_tv));
		// The reply area starts the reply screen, and the started intent is used to build it so it
		// gets the same extras.
		row(comments, 0).findViewById(R.id.comment_me_list_item_reply_layout).performClick();
		CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, next(commentMe)).setup().get();
		// Sending with an empty box is refused by a toast; the count of two comments below also
		// shows that nothing was sent then.
		reply.findViewById(R.id.comment_me_reply_send_tv).performClick();
		assertEquals("请填写评论的内容！", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.comment_me_reply_edit_et)).setText("谢谢");
		reply.findViewById(R.id.comment_me_reply_send_tv).performClick();
		// The reply screen finishes itself after a successful send, which is how the test knows
		// the request has been answered.
		waitFor(reply::isFinishing);
		assertEquals(2, mine.comments.size());
		// The reply is stored as the post's second comment, linked to the first through its cid
		// and written by me, not by the fan.
		assertEquals(mine.comments.get(0).get("id"), mine.comments.get(1).get("cid"));
		assertEquals(me.uid, mine.comments.get(1).get("uid"));
	}

	@Test
	public void twoMentionsPraisedInARowAreBothMarkedPraised() throws Exception {
		Store.User me = logIn(nextPhone(), "g1_praiser");
		Store.User fan = user("g1_mentioner");
		Store.Post first = post(fan, "2", "content", "第一条", "at", "" + me.uid);
		Store.Post second = post(fan, "2", "content", "第二条", "at", "" + me.uid);

		AtMeActivity atMe = Robolectric.buildActivity(AtMeActivity.class, new Intent()).setup().get();
		ListView at = list(atMe, R.id.at_me_list_lv, 2);
		// Both praise buttons are pressed before either answer arrives; the waits then require
		// both posts praised in the Store and both adapter items marked, so the second answer must
		// leave the first item's state in place.
		row(at, 0).findViewById(R.id.case_item_praise_layout).performClick();
		row(at, 1).findViewById(R.id.case_item_praise_layout).performClick();
		waitFor(() -> first.praises.contains(me.uid) && second.praises.contains(me.uid));
		waitFor(() -> ((AtMeEntity) rows(at).getItem(0)).getPraise() == 1 && ((AtMeEntity) rows(at).getItem(1)).getPraise() == 1);
	}

	@Test
	public void theSecretaryNotesListNewestFirstAndOpenTheirPage() throws Exception {
		logIn(nextPhone(), "g1_reader");
		ClerkActivity clerk = Robolectric.buildActivity(ClerkActivity.class, new Intent()).setup().get();
		// Only a login precedes this, so the two notes come from the backend's own data; the first
		// row must be the newer one.
		ListView notes = list(clerk, R.id.mytip_lv, 2);
		assertEquals("改装季开幕，来看看今年的活动", text(row(notes, 0), R.id.mytip_item_title_tv));
		row(notes, 0).performClick();
		Intent web = next(clerk);
		assertEquals(IntentWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("改装季开幕", web.getStringExtra("title"));
		// Only the path suffix is compared, so the server's host and port don't affect the check.
		assertTrue(web.getStringExtra("url").endsWith("/files/seed/ad1.png"));
	}

	@Test
	public void aPostsCommentsAreAnsweredAndReportedAndWhoPraisedItIsFollowed() throws Exception {
		Store.User me = logIn(nextPhone(), "g1_viewer");
		Store.User author = user("g1_author");
		Store.Post post = post(author, "6", "name", "蓝色思域");
		as(author, api -> api.praiseCase("" + post.id, "1"));
		as(author, api -> api.commentParts("欢迎交流", "" + post.id, null));

		// the comment list as a post's row opens it
		Intent open = new Intent().putExtra("comment_list_case_id", "" + post.id);
		CommentsActivity comments = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
		ListView list = list(comments, R.id.comment_list_lv, 1);
		assertEquals("g1_author", text(row(list, 0), R.id.comment_list_item_author_tv));
		assertEquals("欢迎交流", text(row(list, 0), R.id.comment_list_item_content_tv));
		// The value shown comes from the comment's data as the list received it.
		assertEquals("1", text(row(list, 0), R.id.comment_list_item_prestige_value_tv));
		row(list, 0).findViewById(R.id.comment_list_item_reply_layout).performClick();
		Intent reply = next(comments);
		assertEquals(CommentReplyActivity.class.getName(), reply.getComponent().getClassName());
		assertEquals("" + post.id, reply.getStringExtra("reply_comment_case_id"));
		assertEquals("" + post.comments.get(0).get("id"), reply.getStringExtra("reply_comment_comment_id"));
		row(list, 0).findViewById(R.id.comment_list_item_report_layout).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		// Sending before a report type is chosen only raises a toast; a report reaches the Store
		// only after a type button is pressed.
		report.findViewById(R.id.send).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.bore).performClick();
		report.findViewById(R.id.send).performClick();
		waitFor(() -> backend.store.reports().size() == 1);
		assertEquals("" + post.comments.get(0).get("id"), backend.store.reports().get(0).get("id"));
		// The report is filed against the comment's id, not the post's, and the chosen option is
		// sent as type "2".
		assertEquals("2", backend.store.reports().get(0).get("type"));

		// who praised it, as the detail's praise row opens it: follow one of them
		PraiseListActivity praises = Robolectric.buildActivity(PraiseListActivity.class, new Intent().putExtra("id", "" + post.id)).setup().get();
		ListView people = list(praises, R.id.fans_list, 1);
		assertEquals("g1_author", text(row(people, 0), R.id.fans_type));
		assertEquals("+关注", text(row(people, 0), R.id.fans_attention));
		row(people, 0).findViewById(R.id.fans_attention).performClick();
		// The button text changes only after the follow request answers, so the test waits on it
		// before reading the Store.
		waitFor(() -> "已关注".equals(text(row(people, 0), R.id.fans_attention)));
		assertTrue(me.follows.contains(author.uid));

		// a praise answered after its row was bound to another comment leaves that row as it shows
		as(author, api -> api.commentParts("再来一条", "" + post.id, null));
		// A fresh screen with the same intent now loads two comments.
		CommentsActivity again = Robolectric.buildActivity(CommentsActivity.class, open).setup().get();
		ListView two = list(again, R.id.comment_list_lv, 2);
		// A row view is made for item 1 with no view to reuse and its praise is pressed. The same
		// view is then rebound to item 0 before the answer arrives. Once item 1's data shows the
		// praise, the view must still show item 0's count " 0", so the late answer may only change
		// the data, not a view now showing another comment.
		View recycled = rows(two).getView(1, null, two);
		recycled.findViewById(R.id.comment_list_item_praise_layout).performClick();
		rows(two).getView(0, recycled, two);
		waitFor(() -> ((Comment) rows(two).getItem(1)).getPraise() == 1);
		assertEquals(" 0", text(recycled, R.id.comment_list_item_praise_tv));
	}

	@Test
	public void phoneContactsShowWhoIsAUserToFollowAndInviteTheOthers() throws Exception {
		Store.User me = logIn(nextPhone(), "g2_me");
		Store.User friend = user("g2_contact");
		// Rows are static and must be set before the provider is created. The first number carries
		// a "+86" prefix in front of a registered user's phone, so it is matched as that user; the
		// second belongs to no user.
		Contacts.rows = new String[][] { { "1", "老张", "+86" + friend.phone }, { "2", "小李", "13912345678" } };
		// Registering under ContactsContract.AUTHORITY routes the app's contacts queries to
		// Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);

		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, new Intent()).setup().get();
		add.findViewById(R.id.add_friend_by_phone).performClick();
		ContractActivity contacts = Robolectric.buildActivity(ContractActivity.class, next(add)).setup().get();
		// Advances the main looper two seconds so the contacts screen's delayed or posted loading
		// runs before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = list(contacts, R.id.list, 2);
		assertEquals("老张", text(row(list, 0), R.id.contract_list_item_name_tv));
		// A contact matched to a user gets a follow label; an unmatched one gets an invite label.
		assertEquals("+ 关注", text(row(list, 0), R.id.contract_list_item_state_tv));
		assertEquals("邀请", text(row(list, 1), R.id.contract_list_item_state_tv));
		// Clicking a follow row follows in place and opens no screen.
		list.performItemClick(row(list, 0), 0, 0);
		waitFor(() -> "已关注".equals(text(row(list, 0), R.id.contract_list_item_state_tv)));
		assertTrue(me.follows.contains(friend.uid));

		// Clicking an invite row opens SendMsgActivity for that number.
		list.performItemClick(row(list, 1), 1, 1);
		SendMsgActivity invite = Robolectric.buildActivity(SendMsgActivity.class, next(contacts)).setup().get();
		assertEquals("手机号：13912345678", text(invite.getWindow().getDecorView(), R.id.phone));
		invite.findViewById(R.id.send).performClick();
		// Send hands off to an SMS app via ACTION_SENDTO; the body must carry my uid, so the
		// invitation points back to me.
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("uid=" + me.uid));
	}

	@Test
	public void aContactWithTwoMobileNumbersHasARowForEach() throws Exception {
		logIn(nextPhone(), "g2_two");
		// One contact with two numbers joined by a comma; Contacts.query splits them into two
		// phone rows, so the list has two rows and the first carries the first number.
		Contacts.rows = new String[][] { { "1", "老王", "13911111111,13922222222" } };
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		ContractActivity contacts = Robolectric.buildActivity(ContractActivity.class, new Intent()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ListView list = list(contacts, R.id.list, 2);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("13911111111", next(contacts).getStringExtra("phone"));
	}

	@Test
	public void myTeamHisTeamAndThePrestigeRankShowTheMembersWhoNamedMe() throws Exception {
		Store.User me = logIn(nextPhone(), "g2_leader");
		Store.Post mine = post(me, "2", "content", "新轮毂");
		// Each of the three members names me as referee, follows me and praises my post. The rank
		// assertions below therefore expect 3 fans and prestige 6, that is 3 follows plus 3
		// praises.
		for (String name : new String[] { "g2_member1", "g2_member2", "g2_member3" }) {
			Store.User member = user(name);
			as(member, api -> api.addReferee("" + me.uid));
			as(member, api -> api.followSomePeople("" + me.uid, "1"));
			as(member, api -> api.praiseCase("" + mine.id, "1"));
		}

		MyTeamActivity team = Robolectric.buildActivity(MyTeamActivity.class, new Intent()).setup().get();
		ListView members = list(team, R.id.myteam_list_lv, 3);
		// My team lists the member who named me last at the top: g2_member3 is row 0.
		assertEquals("g2_member3", text(row(members, 0), R.id.attention_item_name_tv));
		assertEquals("指定我为推荐人", text(row(members, 0), R.id.attention_item_detail_tv));

		HeTeamActivity his = Robolectric.buildActivity(HeTeamActivity.class, new Intent().putExtra("uid", "" + me.uid)).setup().get();
		ListView hisMembers = list(his, R.id.he_team_list_lv, 3);
		// His team uses the same order, so g2_member1, added first, is the last of the three rows;
		// its follow count of 1 is the follow of me.
		assertEquals("g2_member1", text(row(hisMembers, 2), R.id.he_team_name_tv));
		assertEquals("关注 1", text(row(hisMembers, 2), R.id.he_team_attention_tv));

		// from the profile's prestige figure: I come first, with the follows and praises counted
		PrestigeRankActivity rank = Robolectric.buildActivity(PrestigeRankActivity.class, new Intent()).setup().get();
		// The rank holds at most 10 users, so the expected count is the number of named users in
		// the Store capped at 10; e.g. 4 named gives 4 rows, 25 gives 10.
		long named = backend.store.users().stream().filter(u -> u.name != null).count();
		ListView ranked = list(rank, R.id.prestige_rank_list_lv, (int) Math.min(10, named));
		assertEquals("g2_leader", text(row(ranked, 0), R.id.prestige_rank_item_author_tv));
		assertEquals("威望 6", text(row(ranked, 0), R.id.prestige_rank_item_prestige_value_tv));
		assertEquals("粉丝 3", text(row(ranked, 0), R.id.prestige_rank_item_fans_count_tv));
		// The right tab switches to the team section, which must then show the same three members.
		rank.findViewById(R.id.rank_title_right_rb).performClick();
		assertTrue(rank.findViewById(R.id.myteam_ll).isShown());
		list(rank, R.id.myteam_list_lv, 3);
	}

	@Test
	public void myFansAreFollowedBackAndMyCollectedShopsOpen() throws Exception {
		Store.User me = logIn(nextPhone(), "g2_star");
		Store.User fan = user("g2_fan");
		as(fan, api -> api.followSomePeople("" + me.uid, "1"));
		// The shop id is one the backend already holds; its name is checked on the collected list
		// below.
		as(me, api -> api.changeShopCollectStatus("20001", "1"));

		MyFansActivity fans = Robolectric.buildActivity(MyFansActivity.class, new Intent()).setup().get();
		ListView list = list(fans, R.id.fans_list, 1);
		assertEquals("g2_fan", text(row(list, 0), R.id.fans_type));
		assertEquals("+关注", text(row(list, 0), R.id.fans_attention));
		// Following a fan back changes the button once the request answers.
		row(list, 0).findViewById(R.id.fans_attention).performClick();
		waitFor(() -> "已关注".equals(text(row(list, 0), R.id.fans_attention)));
		assertTrue(me.follows.contains(fan.uid));
		// The logo, not the whole row, opens the fan's profile.
		row(list, 0).findViewById(R.id.fans_logo).performClick();
		Intent profile = next(fans);
		assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("" + fan.uid, profile.getStringExtra("id"));

		CollectShopActivity shops = Robolectric.buildActivity(CollectShopActivity.class, new Intent()).setup().get();
		ListView collected = list(shops, R.id.collect_shop_list_lv, 1);
		assertEquals("极速改装工坊", text(row(collected, 0), R.id.discover_near_shop_list_item_name_tv));
		// As with the other pull-to-refresh lists, position 1 is taken past the header.
		collected.performItemClick(null, 1, 0);
		Intent shop = next(shops);
		assertEquals(ShopDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("20001", shop.getStringExtra("id"));
	}

	@Test
	public void myFriendsAreTheUsersIFollowAndARowOpensTheirPage() throws Exception {
		Store.User me = logIn(nextPhone(), "g2_follower");
		Store.User friend = user("g2_followed");
		me.follows.add(friend.uid);
		post(friend, "2", "content", "新尾翼").praises.add(me.uid);
		user("g2_fan_only").follows.add(me.uid);

		// as the me tab's follow count opens it, with no extras
		MyFriendActivity friends = Robolectric.buildActivity(MyFriendActivity.class, new Intent()).setup().get();
		ListView list = list(friends, R.id.myfriend_lv, 1);
		assertEquals("g2_followed", text(row(list, 0), R.id.modified_friend_list_item_author_tv));
		// The friend's prestige is 2: one follow from me plus one praise on the friend's post; the
		// share count is that one post.
		assertEquals("威望 2", text(row(list, 0), R.id.modified_friend_list_item_prestige_value_tv));
		assertEquals("分享 1", text(row(list, 0), R.id.modified_friend_list_item_share_count_tv));
		row(list, 0).performClick();
		Intent page = next(friends);
		assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("" + friend.uid, page.getStringExtra("id"));
	}

	@Test
	public void aFriendsSettingsAreStoredAndReadBack() throws Exception {
		Store.User me = logIn(nextPhone(), "g2_owner");
		Store.User friend = user("g2_friend");
		// The follow is made first so the attention extra of 1 matches the Store.
		as(me, api -> api.followSomePeople("" + friend.uid, "1"));
		Intent open = new Intent().putExtra("id", "" + friend.uid).putExtra("name", friend.name)
				.putExtra("shield", 0).putExtra("attention", 1).putExtra("report", 0);
		EditFriendActivity edit = Robolectric.buildActivity(EditFriendActivity.class, open).setup().get();

		edit.findViewById(R.id.edit_name).performClick();
		Dialog remark = ShadowDialog.getLatestDialog();
		((EditText) remark.findViewById(R.id.edit_bzm)).setText("老王");
		remark.findViewById(R.id.ok).performClick();
		// A two-character remark is refused with this toast, while the five-character one below is
		// saved.
		assertEquals("请填写4-20个字节的备注名", ShadowToast.getTextOfLatestToast());
		((EditText) remark.findViewById(R.id.edit_bzm)).setText("老王的尚酷");
		remark.findViewById(R.id.ok).performClick();
		waitFor(() -> "老王的尚酷".equals(backend.store.remarks(me).get(friend.uid)));

		edit.findViewById(R.id.shield).performClick();
		// Shielding needs no dialog; the Store records it directly.
		waitFor(() -> backend.store.shields(me).contains(friend.uid));
		edit.findViewById(R.id.report).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.ad).performClick();
		report.findViewById(R.id.send).performClick();
		// Complaints about a user are kept apart from the comment reports checked in another test.
		waitFor(() -> backend.store.complaints().size() == 1);
		assertEquals("" + friend.uid, backend.store.complaints().get(0).get("id"));
		// The screen opened with attention 1, so this click unfollows, and the label returns to
		// the follow text.
		edit.findViewById(R.id.attention).performClick();
		waitFor(() -> "关注".equals(text(edit.getWindow().getDecorView(), R.id.attention)));
		assertTrue(!me.follows.contains(friend.uid));
		waitFor(() -> "已投诉".equals(text(edit.getWindow().getDecorView(), R.id.report)));

		EditFriendActivity again = Robolectric.buildActivity(EditFriendActivity.class, open).setup().get();
		// The intent still says shield 0, yet a fresh screen shows the unshield label, so that
		// state is read back from the backend.
		waitFor(() -> "取消屏蔽".equals(text(again.getWindow().getDecorView(), R.id.shield)));
	}

	@Test
	public void aChatOpenedFromAProfileReachesTheOtherUsersChatList() throws Exception {
		Store.User me = logIn(nextPhone(), "g3_me");
		// chatLogin fails when the uid is already held by another chat account, so new users are
		// made until one logs in; the same holds for the friend.
		while (!chatLogin(me)) {
			me = logIn(nextPhone(), "g3_me");
		}
		Store.User friend = user("g3_friend");
		while (!chatLogin(friend)) {
			friend = user("g3_friend");
		}
		EMChatManager chat = EMChatManager.getInstance();
		// The friend's login came last; this puts the chat session back on me, so the message
		// below is sent from me.
		chat.login("" + me.uid, me.chatPassword, null);

		UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class, new Intent().putExtra("id", "" + friend.uid)).setup().get();
		waitFor(() -> "g3_friend".equals(text(profile.getWindow().getDecorView(), R.id.user_detail_title_tv)));
		profile.findViewById(R.id.user_detail_sixin_tv).performClick();
		Intent open = next(profile);
		assertEquals("" + friend.uid, open.getStringExtra("userId"));
		// The chat screen is built from the profile's intent, so it receives the friend's userId.
		ChatActivity talk = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("g3_friend", text(talk.getWindow().getDecorView(), R.id.chat_title));
		((EditText) talk.findViewById(R.id.chat_input)).setText("周末一起改装？");
		talk.findViewById(R.id.chat_send).performClick();

		// the friend's app: the messages tab counts it unread, and its chat list opens the chat
		chatLogin(friend);
		MyApplication.setCurrentUser(appUser(friend));
		AppConstants.mainTabIndex = 0;
		TabHostActivity host = Robolectric.buildActivity(TabHostActivity.class).setup().get();
		// One unread message from me gives a badge of "1".
		assertEquals("1", text(host.getWindow().getDecorView(), R.id.modified_sixin_list_item_team_red_iv));
		host.findViewById(R.id.share_excellent_case_rl).performClick();
		// These two clicks reach the chat history list inside the host, which must then be
		// visible.
		host.findViewById(R.id.modified_sixin_list_item_team_layout).performClick();
		ListView chats = (ListView) host.findViewById(R.id.chat_history_list);
		assertTrue(chats.isShown());
		assertEquals(1, chats.getAdapter().getCount());
		// The row title is my uid followed by the unread count in brackets, and its second line is
		// the last message.
		assertEquals(me.uid + " (1)", text(row(chats, 0), android.R.id.text1));
		assertEquals("周末一起改装？", text(row(chats, 0), android.R.id.text2));
		chats.performItemClick(row(chats, 0), 0, 0);
		assertEquals("" + me.uid, next(host).getStringExtra("userId"));
	}

	// ---- shared steps ----

	/** The list inside the pull-to-refresh (or plain) list view id, once it holds count rows. */
	private static ListView list(Activity activity, int id, int count) throws Exception {
		View view = activity.findViewById(id);
		// A PullToRefreshListView wraps the real ListView; any other view is cast directly and
		// must be a ListView.
		ListView list = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
		// Data loads asynchronously, so the adapter may be null at first. Header rows are counted
		// by the adapter and subtracted: one header and one item gives 2 - 1 = 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	/** The row of item position as the list lays it out (so that it knows its place). */
	private static View row(ListView list, int position) {
		// Without measure and layout the list has no children under Robolectric; the tall fixed
		// area lets rows further down be laid out as well.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Children are indexed from the first visible position and include headers; with one
		// header and no scrolling, item 0 is child 1.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** Runs one of the app's own calls as user who, and puts the app's user back. */
	private static void as(Store.User who, Function<ApiService, Call<BaseEntity>> call) throws Exception {
		// The app's current user decides whose token the call sends, so it is swapped for the call
		// and restored afterwards.
		User saved = MyApplication.getCurrentUser();
		MyApplication.setCurrentUser(appUser(who));
		try {
			// execute() runs synchronously on this thread, so the Store already holds the change
			// when as returns; a state other than "1" fails the test.
			BaseEntity answer = call.apply(ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)).execute().body();
			assertEquals("1", answer.getState());
		} finally {
			// Restored in finally so a failed call still leaves the logged-in user in place for
			// later screens.
			MyApplication.setCurrentUser(saved);
		}
	}

	/**
	 * Logs u into the chat stand-in under its uid, as the app's login does; false where another
	 * test class's server gave the same uid to a chat account before (the stand-in outlives them).
	 */
	private static boolean chatLogin(Store.User u) {
		// A one-element array lets the anonymous callback set the flag that the method returns.
		boolean[] done = { false };
		EMChatManager.getInstance().login("" + u.uid, u.chatPassword, new EMCallBack() {
			@Override
			public void onSuccess() {
				done[0] = true;
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// True only if onSuccess ran before login returned; an error, or a success reported later,
		// gives false.
		return done[0];
	}

	/** The app's user logged in as who. */
	private static User appUser(Store.User who) {
		// Only uid, name and token are copied; the other User fields stay at their defaults.
		User user = new User();
		user.setUid(who.uid);
		user.setName(who.name);
		user.setToken(who.token);
		return user;
	}

	/** Phone contacts as the contacts provider gives them: rows of contact id, name, number. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so tests can set rows before Robolectric creates the provider; empty by default,
		 * giving no contacts.
		 */
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Phone-number queries are told apart from contact queries by the URI prefix, and each
			// gets its own column pair.
			boolean phones = uri.toString().startsWith(Phone.CONTENT_URI.toString());
			MatrixCursor cursor = new MatrixCursor(phones ? new String[] { Phone.CONTACT_ID, Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			for (String[] row : rows) {
				if (!phones) {
					cursor.addRow(new Object[] { row[0], row[1] });
				} else if (selection.equals(Phone.CONTACT_ID + "=" + row[0])) {
					// Each comma-separated number becomes its own phone row for that contact;
					// "13911111111,13922222222" gives two rows.
					for (String number : row[2].split(",")) {
						cursor.addRow(new Object[] { row[0], number });
					}
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as ready.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is used by these tests; the other operations return null or 0 and change
			// nothing.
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
	}
}
