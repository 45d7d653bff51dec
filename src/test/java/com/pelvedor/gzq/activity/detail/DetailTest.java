package com.pelvedor.gzq.activity.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.BackendTest;
import com.pelvedor.gzq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.Store;

/**
 * C1-C11: the detail screens load their item by the "id" extra and run their actions against the
 * backend stand-in; what they store is seen again on reload.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends BackendTest {

	private static long phone = 13700000000L;

	@Test
	public void caseDetailPraisesCollectsCommentsRepliesAndReportsAndShowsThemOnReload() throws Exception {
		Store.User author = user("case_author");
		Store.Post post = post(author, "6", "name", "我的GTI改装", "refitList", "换了轮毂和排气", "topic", "2",
				"models", "401,4", "user", "20001");
		Store.User me = logIn(nextPhone(), "case_viewer");

		CaseDetailActivity detail = open(CaseDetailActivity.class, post);
		assertEquals("case_author", text(detail, R.id.case_detail_name_tv));
		assertEquals("大众", text(detail, R.id.case_detail_type_tv));
		assertEquals("由极速改装工坊", text(detail, R.id.case_detail_author_tv));
		detail.findViewById(R.id.used_detail_bottom_zan_ll).performClick();
		detail.findViewById(R.id.used_detail_bottom_collect_ll).performClick();
		waitFor(() -> post.praises.contains(me.uid) && post.collects.containsKey(me.uid));

		// a comment: refused empty, then sent and listed
		detail.findViewById(R.id.used_detail_bottom_comments_ll).performClick();
		send(ShadowDialog.getLatestDialog(), "");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		send(ShadowDialog.getLatestDialog(), "好看");
		ListView comments = (ListView) detail.findViewById(R.id.case_detail_comment_lv);
		waitFor(() -> comments.getAdapter().getCount() == 1);

		// the comment's row: praise it, answer it, report it
		View row = comments.getAdapter().getView(0, null, comments);
		row.findViewById(R.id.detail_comment_list_zan_iv).performClick();
		Map<String, Object> comment = post.comments.get(0);
		waitFor(() -> ((java.util.Set<?>) comment.get("praises")).contains(me.uid));
		row.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_comment_tv).performClick();
		send(ShadowDialog.getLatestDialog(), "谢谢");
		waitFor(() -> comments.getAdapter().getCount() == 2);
		assertEquals(comment.get("id"), post.comments.get(1).get("cid"));
		report(comments, 1);
		waitFor(() -> backend.store.reports().size() == 1);
		assertEquals("" + post.comments.get(0).get("id"), backend.store.reports().get(0).get("id"));

		// reopened, the screen shows what the server stored
		CaseDetailActivity again = open(CaseDetailActivity.class, post);
		assertEquals("1", text(again, R.id.case_detail_top_zan_tv));
		assertEquals("评论 2", text(again, R.id.case_detail_comment_num_tv));
		again.findViewById(R.id.used_detail_bottom_collect_ll).performClick();
		waitFor(() -> !post.collects.containsKey(me.uid));
	}

	/** Reports the comment in row position: refused without a type, then sent as "sex". */
	private static void report(ListView comments, int position) {
		comments.getAdapter().getView(position, null, comments).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_jubao_tv).performClick();
		Dialog report = ShadowDialog.getLatestDialog();
		report.findViewById(R.id.send).performClick();
		assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
		report.findViewById(R.id.sex).performClick();
		((EditText) report.findViewById(R.id.edit)).setText("广告");
		report.findViewById(R.id.send).performClick();
	}

	/** Types text into a comment dialog and sends it. */
	private static void send(Dialog dialog, String text) {
		((EditText) dialog.findViewById(R.id.used_detail_pop_content_et)).setText(text);
		dialog.findViewById(R.id.used_detail_pop_send_tv).performClick();
	}

	/** The screen opened with the post's id as its callers put it, once the detail has landed. */
	private static <T extends Activity> T open(Class<T> screen, Store.Post post) throws Exception {
		T activity = Robolectric.buildActivity(screen, new Intent().putExtra("id", "" + post.id)).setup().get();
		waitFor(() -> activity.findViewById(visibleWhenLoaded(activity)).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static int visibleWhenLoaded(Activity activity) {
		if (activity instanceof CaseDetailActivity) {
			return R.id.case_detail_bottom_visible_ll;
		}
		throw new IllegalArgumentException(activity.toString());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Store.User user(String name) {
		Store.User u = backend.store.addUser(nextPhone());
		u.name = name;
		u.password = "x";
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
		p.pictures.add(backend.store.addPicture(author.uid, "正面", "{host}/files/seed/shop1.png").id);
		return p;
	}
}
