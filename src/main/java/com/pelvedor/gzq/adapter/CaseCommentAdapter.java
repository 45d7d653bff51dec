/*
 * Binds Comment items to reusable comment_list_item rows and handles praise taps on them. getView
 * inflates a row once, stores a CommentHolder as its tag, and then re-tags the avatar, reply,
 * report and praise views with the current comment on every bind. Click listeners therefore read
 * the comment from the tapped view at click time. A praise tap first passes checkLoggedIn, then
 * togglePraise sends the request asynchronously. Its response reaches onPraiseResult, which flips
 * the comment's praise state, redraws the row if it still shows that comment, and copies the
 * result to every list entry with the same id.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.Comment;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;

import java.util.ArrayList;

import retrofit2.Call;

public class CaseCommentAdapter extends ListBaseAdapter<Comment> {
	/**
	 * Activity passed to the constructor, used for Glide loads, detail intents and drawable
	 * lookups.
	 */
	private Context context = null;
	/**
	 * Points at the holder of whichever row getView is binding; it is only meaningful during that
	 * call.
	 */
	private CommentHolder holder;
    /**
     * Caller-supplied handlers for reply and report taps; the tapped view's tag holds the row's
     * Comment.
     */
    private View.OnClickListener replyListener = null;
    private View.OnClickListener reportListener = null;
	/**
	 * Together with selectedComment, this holds the most recent praise click; each request keeps
	 * its own copy of them for its response callback.
	 */
	private View itemView;
	private Comment selectedComment = null;

	public CaseCommentAdapter(Activity context, ArrayList<Comment> items, View.OnClickListener replyListener, View.OnClickListener reportListener) {
		super(context);
		this.context = context;
        this.replyListener = replyListener;
        this.reportListener = reportListener;
		setItems(items);
	}

	@Override
	public View getView(int position, View view, ViewGroup paramViewGroup) {
		// A new row gets its view lookups and its avatar and praise listeners once; a recycled row
		// only recovers its holder from the tag.
		if (view == null) {
			view = activity.getLayoutInflater().inflate(R.layout.comment_list_item, null);
			
			holder = new CommentHolder();
			holder.avatarLayout = view.findViewById(R.id.comment_list_item_avatar_layout);
			holder.avatarView = (ImageView) view.findViewById(R.id.comment_list_item_avatar_iv);
			holder.authorView = (TextView) view.findViewById(R.id.comment_list_item_author_tv);
			holder.timeView = (TextView) view.findViewById(R.id.comment_list_item_time_tv);
			holder.contentView = (TextView) view.findViewById(R.id.comment_list_item_content_tv);
			holder.prestigeView = (TextView) view.findViewById(R.id.comment_list_item_prestige_value_tv);
            holder.reportLayout = view.findViewById(R.id.comment_list_item_report_layout);
            holder.replyLayout = view.findViewById(R.id.comment_list_item_reply_layout);
            holder.praiseLayout = view.findViewById(R.id.comment_list_item_praise_layout);
            holder.praiseView = (TextView) view.findViewById(R.id.comment_list_item_praise_tv);
            
            holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is reset on each bind, so this is the comment the row shows now, not
					// the one it showed when the listener was made.
					Comment comment = (Comment)v.getTag();
					
					// A utype of 2 opens the shop page and any other value opens the user page;
					// the uid is passed as a string extra named "id".
					if (comment.getUtype() == 2) {
		            	Intent it = new Intent(context, ShopDetailActivity.class);
						it.putExtra("id", ""+comment.getUid());
						context.startActivity(it);
		            } else {
		            	Intent it = new Intent(context, UserDetailActivity.class);
						it.putExtra("id", ""+comment.getUid());
						context.startActivity(it);
		            }
				}
            });
			
			holder.praiseLayout.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) {  
	            	// Without a logged-in user the tap only opens the login screen and sends no
	            	// request.
	            	if (checkLoggedIn()) {
	            		itemView = v;
	            		selectedComment = (Comment) v.getTag();
	            		togglePraise(selectedComment);
	            	}
	           }  
	        });
			
 			view.setTag(holder);
		} else {
			holder = (CommentHolder) view.getTag();
		}
		
		Comment comment = getItem(position);
		
		// Avatar loads use a gray image both as placeholder and as error fallback, without a
		// fade-in.
		com.bumptech.glide.Glide.with(context).load(comment.getUlogo()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(holder.avatarView);
        holder.authorView.setText(comment.getUname());
        holder.timeView.setText(comment.getTime());
        holder.contentView.setText(comment.getContent());
        holder.prestigeView.setText(comment.getPrestige()+"");
        
        // The report listener is set on every bind, while its tag is set further down so the
        // handler sees this row's comment.
        holder.reportLayout.setOnClickListener(reportListener);
        
        holder.replyLayout.setTag(comment);
        holder.replyLayout.setOnClickListener(replyListener);
        
        holder.avatarLayout.setTag(comment);
        
        // The leading space separates the count from the thumbs icon drawn to its left.
        holder.praiseView.setText(" "+comment.getLove_number());
        // A praise of 1 shows the pressed icon; every other value shows the plain one.
        if (comment.getPraise() == 1) {
        	Drawable drawable = context.getResources().getDrawable(R.drawable.excellentcase_zan_press);
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
        	Drawable drawable = context.getResources().getDrawable(R.drawable.excellentcase_zan);
            holder.praiseView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        
        holder.praiseLayout.setTag(comment);
        holder.reportLayout.setTag(comment);
		return view;
	}
	
	private void togglePraise(final Comment comment) {
        // Copied before the request is enqueued, so a later praise tap that overwrites itemView
        // cannot redirect this response.
        final View view = itemView;
        int praise = 1;
        
        // An already praised comment is sent with 2
        if (comment.getPraise() == 1) {
        	praise = 2;
        }
        
		// The request runs asynchronously; onResponseFail is empty, so a failed call leaves the
		// praise state and count as they were.
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		apiService.commentPraise(""+comment.getId(), ""+praise).enqueue(new JsonCallback<BaseEntity>() {
			@Override
			public void onResponseFail(Call<BaseEntity> call, Throwable t) {
			}
			
			@Override
			public void onResponse(BaseEntity data, int code, String message) {
				// Any response that reaches here flips the state; data, code and message are
				// passed on but onPraiseResult does not read them.
				onPraiseResult(view, comment, data, code, message);
			}
		});
    }
	
	/**
	 * Flips praise between 1 and 0 and moves the count by one. For example, a praised comment with
	 * 10 loves becomes unpraised with 9. The value 2 is only sent to the server, never stored. The
	 * row is redrawn only while it still shows this comment.
	 */
	private void onPraiseResult(View itemView, Comment selectedComment, BaseEntity data, int code, String message) {
        // Looked up under the tapped view, which togglePraise captured when the request was sent.
        TextView praiseView = (TextView) itemView.findViewById(R.id.comment_list_item_praise_tv);
        // Reference comparison: once getView has rebound this row to another comment, the tag is a
        // different object and the redraw is skipped, although the model still changes.
        boolean sameRow = itemView.getTag() == selectedComment;

        if (selectedComment.getPraise() == 1) {
        	selectedComment.setPraise(0);
        	selectedComment.setLove_number(selectedComment.getLove_number() - 1);
        	
        	if (sameRow) {
        		Drawable drawable = context.getResources().getDrawable(R.drawable.excellentcase_zan);
        		praiseView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        		praiseView.setText(" "+selectedComment.getLove_number());
        	}
        } else {
        	selectedComment.setPraise(1);
        	selectedComment.setLove_number(selectedComment.getLove_number() + 1);
                
        	if (sameRow) {
        		Drawable drawable = context.getResources().getDrawable(R.drawable.excellentcase_zan_press);
        		praiseView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        		praiseView.setText(" "+selectedComment.getLove_number());
        	}
        }
        
        // A linear scan over all items. If the same comment id appears twice, for example, both
        // entries get the new praise flag and count, so they stay in step when redrawn.
        for (Comment item : getItems()) {
        	if (item.getId() == selectedComment.getId()) {
        		item.setPraise(selectedComment.getPraise());
            	item.setLove_number(selectedComment.getLove_number());
        	}
        }
    }
	
	/**
	 * Returns false and starts LoginActivity when there is no current user; otherwise returns true
	 * and does nothing else.
	 */
	private boolean checkLoggedIn() {
        boolean loggedIn = true;

        if (MyApplication.getCurrentUser() == null) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            activity.startActivity(loginIntent);
            loggedIn = false;
        }

        return loggedIn;
    }

	/**
	 * Caches one inflated row's child views so rebinding avoids repeated findViewById calls.
	 */
	class CommentHolder {
		View avatarLayout;
		ImageView avatarView;
		TextView authorView;
		TextView timeView;
		TextView contentView;
		TextView prestigeView;
		View reportLayout;
		View replyLayout;
		View praiseLayout;
		TextView praiseView;
	}
}
