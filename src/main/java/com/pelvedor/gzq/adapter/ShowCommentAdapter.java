/*
 * Shows at most five comments, each as one TextView line of "name:content" with the name and colon
 * colored. Tapping a line opens the user or shop detail page, chosen by the comment's utype. Rows
 * are looked up through ViewFinder on every bind instead of through a holder.
 */
package com.pelvedor.gzq.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.CommentListEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.ArrayList;
import java.util.List;

public class ShowCommentAdapter extends BaseAdapter {

	/**
	 * Either the caller's list or a new list holding its first five entries.
	 */
	private List<CommentListEntity> comments;
	private Context context;

	public ShowCommentAdapter(Context context, List<CommentListEntity> comment) {
		this.context = context;
		this.comments = comment;
		
		// Only the first five comments are shown
		if(comment.size()>5){
			List<CommentListEntity> temp = new ArrayList<CommentListEntity>();
			
			// Copies indices 0 to 4; for example, 8 comments leave a list of 5.
			for(int j=0;j<comment.size();j++){
				if(j<5){
					temp.add(comment.get(j));
				}
			}
			comments = temp;
		}
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, since the entities carry no numeric one here.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only inflate when there is no recycled row to reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_show_comment_item, null);
		}

		TextView commentName = (TextView) ViewFinder.findView(convertView, R.id.item_show_comment_name_tv);

		if (comments != null) {
			// Both parts are trimmed, so "Ann " and " hi" become "Ann:hi".
			String text = comments.get(position).uname.trim() + ":" + comments.get(position).contents.trim();

			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// The span ends at the trimmed name's length plus one to include the colon; for "Ann"
			// it covers characters 0 to 4, "Ann:". Exclusive-inclusive means text inserted at its
			// end would take the same color.
			style.setSpan(new ForegroundColorSpan(Color.parseColor("#018be6")), 0, comments.get(position).uname.trim().length() + 1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			commentName.setText(style);
		}

		// Replaced on every bind so the listener captures this row's position.
		commentName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Utypes 0, 1, 3 and 4 open the user page, 2 opens the shop page, and any other
				// value does nothing.
				switch (comments.get(position).utype) {
				case 0:
				case 1:
				case 3:
				case 4:
					Intent userIntent = new Intent(context, UserDetailActivity.class);
					// The constructor takes any Context; this flag lets startActivity work when
					// that context is not an Activity.
					userIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The user page gets an id only when the uid is non-empty, while the shop page
					// always receives it.
					if (!StringUtils.isEmpty(comments.get(position).uid)) {
						userIntent.putExtra("id", comments.get(position).uid);
					}
					context.startActivity(userIntent);
					break;
				case 2:
					Intent shopIntent = new Intent(context, ShopDetailActivity.class);
					shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					shopIntent.putExtra("id", comments.get(position).uid);
					context.startActivity(shopIntent);
					break;
				default:
					break;
				}
			}
		});

		return convertView;
	}

}
