/*
 * Binds VideoEntity records to list rows. Each getView inflates a new row and shows the thumbnail,
 * title and intro, plus the zan icon taken from support. Opening a row or its comment area stores
 * the page url, and the audio url and title when present, in static MyApplication fields. It then
 * sends a pause command to MusicService and starts IntentWebActivity. Sharing opens a ShareDialog,
 * and praise updates support before its request returns.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.VideoEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.service.MusicService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.StringUtils;

import java.util.List;
import retrofit2.Call;

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private List<VideoEntity> videos;//视频列表数据源
	public VideoListAdapter(Context context,List<VideoEntity> videos) {
		this.context = context;
		this.videos = videos;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return null == videos ? 0: videos.size();
	}

	@Override
	public Object getItem(int position) {
		// There is no null check, so callers must only ask for positions below getCount().
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		//加载布局文件
		convertView = LayoutInflater.from(context).inflate(R.layout.listview_video_item, null);
		// convertView is always replaced by the fresh inflate above, so these lookups and every
		// listener are rebuilt on each call.
		ImageView  photoIV= (ImageView) ViewFinder.findView(convertView, R.id.video_item_photo_iv);//视频缩略图
		ImageView  playIV= (ImageView) ViewFinder.findView(convertView, R.id.video_item_play_iv);//视频播放
		TextView contentTV= (TextView) ViewFinder.findView(convertView, R.id.video_item_content_tv);//视频简介
		TextView titleTV= (TextView) ViewFinder.findView(convertView, R.id.video_item_title_tv);//视频标题

		//点赞头部布局
		final ImageView zanIV= (ImageView) ViewFinder.findView(convertView, R.id.video_zan_iv);//赞
		RelativeLayout  shareRL=(RelativeLayout)ViewFinder.findView(convertView,R.id.video_item_share_layout);//分享布局
		RelativeLayout  commentRL=(RelativeLayout)ViewFinder.findView(convertView,R.id.video_item_comment_layout);//评论布局
		LinearLayout  praiseLL= (LinearLayout)ViewFinder.findView(convertView,R.id.video_item_praise_layout);//赞

		// A null or empty list, or a null entry, leaves the inflated defaults but the listeners
		// are still attached.
		if(videos!=null&&!videos.isEmpty()&&videos.get(position)!=null){
			if (!StringUtils.isEmpty(videos.get(position).getImg())){
				com.bumptech.glide.Glide.with(context).load(videos.get(position).getImg()).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoIV);
			}
			if (!StringUtils.isEmpty(videos.get(position).getTitle())){
				titleTV.setText(videos.get(position).getTitle());
			}
			if (!StringUtils.isEmpty(videos.get(position).getIntro())){
				contentTV.setText(videos.get(position).getIntro());
			}
			// Only support 1 shows the pressed icon; 0 or any other value shows the plain one.
			if (videos.get(position).getSupport() == 1){
				zanIV.setImageResource(R.drawable.excellentcase_zan_press);
			} else {
				zanIV.setImageResource(R.drawable.excellentcase_zan);
			}
		}
		//分享
		shareRL.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v)
			 {
				 ShareEntity entity =new ShareEntity();
				 entity.setTitle("分享改装圈app的《"+videos.get(position).getTitle()+"》");
				 entity.setTitleUrl(videos.get(position).getUrl());
				 entity.setUrl(videos.get(position).getUrl());
				 entity.setImageUrl(videos.get(position).getImg());
				 entity.setSiteName("改装圈");
			     entity.setSiteUrl(videos.get(position).getUrl());
		     	 entity.setContent(videos.get(position).getIntro());;
		         //面板弹出分享框
				 ShareDialog dialog=new ShareDialog((Activity) context);
		         dialog.showShareDialog(entity);
			 }
		 });

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,IntentWebActivity.class);
				intent.putExtra("url",videos.get(position).getUrl());
				intent.putExtra("type",videos.get(position).getType());
				MyApplication.getInstance();
				// currentVideoPageUrl always takes the url. currentAudioUrl and currentAudioTitle
				// change only when audio is non-empty; otherwise they keep their earlier values.
				MyApplication.currentVideoPageUrl = videos.get(position).getUrl();
				if(!StringUtils.isEmpty(videos.get(position).getAudio())){
					MyApplication.currentAudioUrl = videos.get(position).getAudio();
					MyApplication.currentAudioTitle = videos.get(position).getTitle();
				}

				Intent pauseIntent = new Intent(context, MusicService.class);
				// The pause command is sent as the "CMD" extra; it goes out before the page opens
				// so playback stops first.
				pauseIntent.setAction("com.pelvedor.gzq.service.MusicService");
				pauseIntent.putExtra("CMD", "pause");
				context.startService(pauseIntent);
				context.startActivity(intent);
			}
		});

		commentRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,IntentWebActivity.class);
				intent.putExtra("url",videos.get(position).getUrl());
				intent.putExtra("type",videos.get(position).getType());
				// The comment extra set to true is the only difference from a plain row tap; the
				// url, type and shared fields are set the same way.
				intent.putExtra("comment",true);
				MyApplication.getInstance();
				MyApplication.currentVideoPageUrl = videos.get(position).getUrl();
				if(!StringUtils.isEmpty(videos.get(position).getAudio())){
					MyApplication.currentAudioUrl = videos.get(position).getAudio();
					MyApplication.currentAudioTitle = videos.get(position).getTitle();
				}

				Intent pauseIntent = new Intent(context, MusicService.class);
				pauseIntent.setAction("com.pelvedor.gzq.service.MusicService");
				pauseIntent.putExtra("CMD", "pause");
				context.startService(pauseIntent);
				context.startActivity(intent);
			}
		});

		praiseLL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a row whose support is 0 sends the request. The icon and support change
				// locally, and a failed request sets support back.
				if(videos.get(position).getSupport() == 0){
					zanIV.setImageResource(R.drawable.excellentcase_zan_press);
					// The entity is held in a final local so the failure callback resets this same
					// object even if the list changes meanwhile.
					final VideoEntity video = videos.get(position);
					// Setting support to 1 at once means a second tap finds support no longer 0
					// and sends nothing.
					video.setSupport(1);
					// This call uses the plain client, not the secure one, and passes only the
					// video id.
					ApiClient.getInstance().getRetrofit().create(ApiService.class).supportByList(videos.get(position).getId()).enqueue(new DialogCallback<String>() {
						@Override
						public void onSuccess(String body, int code, String msg) {

						}

						@Override
						public void onResponseFail(Call<String> call, Throwable t) {
							video.setSupport(0);
							// Redrawing rebuilds the row from support 0, so the icon returns to
							// the plain one.
							notifyDataSetChanged();
						}
					});
				}

			}
		});
		return convertView;
	}
	
}
