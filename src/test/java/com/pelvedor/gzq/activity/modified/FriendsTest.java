package com.pelvedor.gzq.activity.modified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.me.MyFansActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import backend.Store;
import retrofit2.Call;

/**
 * G1-G3: the lists about the user (what others did to the user's posts, made first through the
 * app's own calls), friends and their settings, and chatting, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends BackendTest {

	private static long phone = 13800180000L;

	@Test
	public void theListsAboutMeShowTheMentionsCommentsPraisesAndFollowsOthersMade() throws Exception {
		Store.User me = logIn(nextPhone(), "g1_me");
		Store.User fan = user("g1_fan");
		Store.Post mine = post(me, "6", "name", "我的尚酷");
		Store.Post mention = post(fan, "2", "content", "一起跑山", "at", "" + me.uid);
		as(fan, api -> api.praiseCase("" + mine.id, "1"));
		as(fan, api -> api.commentParts("轮毂好看", "" + mine.id, null));
		as(fan, api -> api.followSomePeople("" + me.uid, "1"));

		AtMeActivity atMe = Robolectric.buildActivity(AtMeActivity.class, new Intent()).setup().get();
		ListView at = list(atMe, R.id.at_me_list_lv, 1);
		assertEquals("g1_fan", text(row(at, 0), R.id.case_item_author_tv));
		assertEquals("一起跑山", text(row(at, 0), R.id.case_item_news_tv));
		assertEquals("@g1_me ", text(row(at, 0), R.id.case_item_at_string_tv));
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
		row(comments, 0).findViewById(R.id.comment_me_list_item_reply_layout).performClick();
		CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, next(commentMe)).setup().get();
		reply.findViewById(R.id.comment_me_reply_send_tv).performClick();
		assertEquals("请填写评论的内容！", ShadowToast.getTextOfLatestToast());
		((EditText) reply.findViewById(R.id.comment_me_reply_edit_et)).setText("谢谢");
		reply.findViewById(R.id.comment_me_reply_send_tv).performClick();
		waitFor(reply::isFinishing);
		assertEquals(2, mine.comments.size());
		assertEquals(mine.comments.get(0).get("id"), mine.comments.get(1).get("cid"));
		assertEquals(me.uid, mine.comments.get(1).get("uid"));
	}

	// ---- shared steps ----

	/** The list inside the pull-to-refresh (or plain) list view id, once it holds count rows. */
	private static ListView list(Activity activity, int id, int count) throws Exception {
		View view = activity.findViewById(id);
		ListView list = view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		return list;
	}

	/** The row of item position as the list lays it out (so that it knows its place). */
	private static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Runs one of the app's own calls as user who, and puts the app's user back. */
	private static void as(Store.User who, Function<ApiService, Call<BaseEntity>> call) throws Exception {
		User saved = MyApplication.getCurrentUser();
		User user = new User();
		user.setUid(who.uid);
		user.setName(who.name);
		user.setToken(who.token);
		MyApplication.setCurrentUser(user);
		try {
			BaseEntity answer = call.apply(ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)).execute().body();
			assertEquals("1", answer.getState());
		} finally {
			MyApplication.setCurrentUser(saved);
		}
	}

	/** A registered user with a login on the server. */
	private static Store.User user(String name) {
		Store.User u = backend.store.addUser(nextPhone());
		u.name = name;
		u.password = "x";
		backend.store.newToken(u);
		return u;
	}

	private static String nextPhone() {
		return "" + (++phone);
	}

	/** A post as the publish routes store it, with one uploaded picture. */
	private static Store.Post post(Store.User author, String type, String... fields) {
		Store.Post p = backend.store.addPost(author.uid, type);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			p.fields.put(fields[i], fields[i + 1]);
		}
		p.pictures.add(backend.store.addPicture(author.uid, "", "{host}/files/seed/shop1.png").id);
		return p;
	}
}
