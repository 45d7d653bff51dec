/*
 * Shows one photo post chosen by the "id" extra. After the views and adapters are set up, it sends
 * a detail request and a comment-list request. Their replies fill the lists given to the adapters
 * and then notify those adapters. A single onClick switch handles liking, collecting, commenting,
 * sharing, switching between grid and list pictures, and opening profile, car model, topic and
 * liker screens. Liking updates the screen before the request and rolls back on failure, while
 * collecting changes the star only once a reply arrives. The image viewer is opened for a result,
 * so a collect change made there is applied in onActivityResult.
 */
package com.pelvedor.gzq.activity.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.ImageViewerActivity;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.PraiseListActivity;
import com.pelvedor.gzq.activity.cases.TopicDetailActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CommentAdapter;
import com.pelvedor.gzq.adapter.DetailLoveAdapter;
import com.pelvedor.gzq.adapter.DetailPictureAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailCommentEntity;
import com.pelvedor.gzq.entity.DetailCommentListEntity;
import com.pelvedor.gzq.entity.DetailLoveEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.PhotoDetailEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.NetworkUtil;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.glide.BlurTransformation;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that one onClick serves the back button, header, bottom bar,
 * avatar, name, car model row and liker row registered in initViews; picture, topic and more-text
 * clicks use their own listeners.
 */
public class PhotoDetailActivity extends BaseActivity implements OnClickListener {

	private ScrollView dampScrollView;
	private ImageView backgroundImage;
	private TextView moreText, titleText, nameText, timeText, commentNumText, contentText;
	private RoundedImageView photoImage;
	private ImageView backImage;
	private ScrollableListView imageListView, commentListView;
	private MyGridView imageGridView;
	private View moreLineView;
	
	private TextView moreCommentText, topZanCountText, topCommentCountText, topWenText, addressText, bottomZanText
	, bottomCommentText, zanListNumText;
	private TextView carmodelText, modelHeightText, modelBwhText;

	/**
	 * Holds the full body text so the more link can restore it after setExpandableText has capped
	 * it at three lines.
	 */
	private String refitContent = "";
	
	private ImageView topZanIcon, bottomZanIcon, collectImage, bottomPhotoImage;
	private TextView bottomPhotoText;
	
	/* 九宫格适配器 */
	private DetailPictureAdapter pictureGridAdapter;
	/* 详情列表适配器 */
	private DetailPictureAdapter pictureListAdapter;
	/* 评论列表适配器 */
	private CommentAdapter commentAdapter;
	/* 赞列表适配器 */
	private DetailLoveAdapter zanListAdapter;

	/**
	 * Both picture lists get the same items from the detail reply. pictures feeds the list
	 * adapter, the viewer bundle, the blurred header and the share image, while gridPictures feeds
	 * the grid adapter.
	 */
	private List<DetailPictureEntity> pictures = new ArrayList<DetailPictureEntity>();
	private List<DetailPictureEntity> gridPictures = new ArrayList<DetailPictureEntity>();
	/**
	 * Cleared and refilled by each comment reply that has items; its size is compared with
	 * commentCount to decide whether the more-comments link and its divider show.
	 */
	private List<DetailCommentEntity> comments = new ArrayList<DetailCommentEntity>();
	/**
	 * Holds the likers from the detail reply plus one local entry appended when this user likes;
	 * that last entry is removed again if the like request fails.
	 */
	private List<DetailLoveEntity> praiseList = new ArrayList<DetailLoveEntity>();

	private RelativeLayout topZanLayout, topCommentLayout, topWenLayout, zanListRelativeLayout;
	private LinearLayout bottomCommentLayout, bottomCollectLayout, bottomZanLayout, bottomCommentsLayout,
	bottomShareLayout, bottomBigLayout, carmodelLayout, modelHeightLayout, topVisibleLayout, bottomVisibleLayout,
	commentLayout;
	private LinearLayout zanListLayout, topicLayout;

	private GridView zanListGrid;
	private FlowLayout topicFlowLayout;
	/**
	 * Shared by showCommentDialog and by sendComment's reply handler, which dismisses it once the
	 * server answers.
	 */
	private Dialog commentDialog;

	/**
	 * Set from a non-empty "id" extra in loadExtras and sent with every request; otherwise it
	 * stays empty and neither load request is made.
	 */
	public String photoId = "";
	/**
	 * Incremented on each comment reply that has items, and reset to 1 before the list is reloaded
	 * after a comment is sent.
	 */
	private int commentPage = 1;
	/**
	 * Total comment count from the detail reply. It stays 0 until that reply arrives, so a comment
	 * reply that comes first hides the more link.
	 */
	private int commentCount = 0;
	/**
	 * Filled by the detail reply and read later by click handlers; before it arrives the avatar
	 * click does nothing and the share entity gets empty urls.
	 */
	private String userId = "", userType = "", shareUrl = "";
	private String carmodelId = "";
	
	/**
	 * Once isPraised is true the like click does nothing. isCollected picks whether the collect
	 * click sends "2" or "1" and is passed to and read back from the image viewer.
	 */
	private boolean isPraised = false, isCollected = false;
	/**
	 * Label text saved just before an optimistic like so that a failed request can put it back.
	 */
	private String previousZanText = "";

	/**
	 * initViews must run before loadExtras, because the requests started there reply into views
	 * and adapters that initViews looks up and creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_photo_detail);

		initViews();
		loadExtras();

	}

	/**
	 * Both requests start only when the extra exists and is non-empty; otherwise nothing is
	 * fetched and the screen keeps its layout defaults.
	 */
	private void loadExtras() {

		if (getIntent().hasExtra("id")) {

			if (!StringUtils.isEmpty(getIntent().getStringExtra("id"))) {

				photoId = getIntent().getStringExtra("id");
				requestDetail();
				loadComments();
			}
		}
	}

	/**
	 * Fetches the post with the secure client. A failed request is ignored, and the success
	 * handler is the only place in this class that makes the top and bottom layouts visible.
	 */
	private void requestDetail(){
		
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
		.requestPhotoDetailData(photoId).enqueue(new JsonCallback() {
			
			@Override
			public void onResponse(Object o, int code, String msg) {
				handlePhotoDetail((PhotoDetailEntity) o, code, msg);
			}
			
			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
			
			// Most fields are applied only when non-empty, so a missing field leaves whatever the
			// layout already shows.
			public void handlePhotoDetail(PhotoDetailEntity data, int code, String msg){

				if(!StringUtils.isEmpty(data.ulogo)){
					Glide.with(PhotoDetailActivity.this)
					.load(data.ulogo.trim())
					.placeholder(R.drawable.gray)
					.dontAnimate()
					.error(R.drawable.gray)
					.into(photoImage); 
				}
				
				if (!StringUtils.isEmpty(data.address)) {
					addressText.setText(data.address.trim());
				}

				// The car model and height rows appear only when carmodel and type are both
				// present and type is "1"; every other case hides both rows.
				if(!StringUtils.isEmpty(data.carmodel) && !StringUtils.isEmpty(data.type)){
					if(data.type.trim().equals("1")){
						modelHeightLayout.setVisibility(View.VISIBLE);
						carmodelLayout.setVisibility(View.VISIBLE);
						// setPadding takes pixels and setTextSize(float) takes scaled sp; the
						// address is right-aligned and vertically centred while the car model rows
						// are shown.
						addressText.setPadding(0, 0, 56, 0);
						addressText.setTextSize(17);
						addressText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
						
						if(!StringUtils.isEmpty(data.carmodel)){
							// carmodel is split at its last comma: the text after it is shown and
							// the text before it becomes carmodelId. For example "12,Golf" shows
							// "Golf" and sets id "12"; with no comma lastIndexOf gives -1, so the
							// whole string is shown and carmodelId stays empty.
							carmodelText.setText(data.carmodel.trim().substring(data.carmodel.trim().lastIndexOf(",") + 1, data.carmodel.trim().length()));
							if (data.carmodel.trim().lastIndexOf(",") >= 0) {
								carmodelId = data.carmodel.trim().substring(0, data.carmodel.trim().lastIndexOf(","));
							}
						}
						
						if(!StringUtils.isEmpty(data.ulength)){
							modelHeightText.setText(data.ulength.trim());
						}
						
						if(!StringUtils.isEmpty(data.u3w)){
							modelBwhText.setText(data.u3w.trim());
						}
					}else{

						modelHeightLayout.setVisibility(View.GONE);
						carmodelLayout.setVisibility(View.GONE);
					}
				}else{

					modelHeightLayout.setVisibility(View.GONE);
					carmodelLayout.setVisibility(View.GONE);
				}
				
				/* 赞 */
				if(!StringUtils.isEmpty(data.praise) && data.praise.trim().equals("1")){
					// praise "1" marks this post as already liked by the current user and sets
					// both like icons to their liked images; any other value, or none, uses the
					// unliked images.
					isPraised = true;
					bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
					topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
				}else{
					isPraised = false;
					bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
					topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
				}

				// userId and userType decide what the avatar and name clicks open.
				if(!StringUtils.isEmpty(data.uid)){
					userId = data.uid.trim();
				}
				if(!StringUtils.isEmpty(data.utype)){
					userType = data.utype.trim();
				}
				if(!StringUtils.isEmpty(data.love_number)){
					// The liker count label uses love_number untrimmed, while the top count
					// further down trims it.
					zanListNumText.setText(data.love_number + "人赞了");
				}
				if(data.love != null && !data.love.isEmpty()){
					zanListLayout.setVisibility(View.VISIBLE);
					// praiseList is added to without being cleared first, and the grid adapter is
					// notified so the new likers show.
					praiseList.addAll(data.love);
					zanListAdapter.notifyDataSetChanged();
				}else{
					zanListLayout.setVisibility(View.GONE);
				}

				if(data.topic != null && !data.topic.isEmpty()){
					topicLayout.setVisibility(View.VISIBLE);

					LayoutInflater inflater =  LayoutInflater.from(PhotoDetailActivity.this);
					// One tag view per topic is inflated from the tv layout without attaching it,
					// then added to the flow layout. The Topic is stored as the tag so the click
					// can pass it to TopicDetailActivity.
					for (int i=0;i<data.topic.size();i++) {
						final TextView tagView  = (TextView) inflater.inflate(R.layout.tv, topicFlowLayout, false);
						tagView.setText("#"+data.topic.get(i).getName()+"#");
		    			tagView.setTextColor(getResources().getColor(R.color.theme_title_color));
		    			tagView.setTag(data.topic.get(i));
		    			tagView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(PhotoDetailActivity.this,
										TopicDetailActivity.class);
								intent.putExtra("topic_detail_list_topic_object",
										(Topic) tagView.getTag());
								startActivity(intent);
							}
						});
		    			topicFlowLayout.addView(tagView);
		    		}
				}else{
					topicLayout.setVisibility(View.GONE);
				}

				if (!StringUtils.isEmpty(data.name)) {
					titleText.setText(data.name.trim());
				}
				
				if(!StringUtils.isEmpty(data.time)){
					timeText.setText(data.time.trim());
				}

				if (!StringUtils.isEmpty(data.uname)) {
					nameText.setText(data.uname.trim());
				}
				
				if(!StringUtils.isEmpty(data.refitList)){
					refitContent = data.refitList;
					// The text is given to setExpandableText, which decides after layout whether
					// the more link is needed.
					setExpandableText(refitContent, contentText, moreText);
				}

				if(!StringUtils.isEmpty(data.love_number)){

					// Counts above 99 are capped for display; for example "150" shows "99+" and
					// "42" shows "42".
					if (Integer.parseInt(data.love_number) > 99) {
						topZanCountText.setText("99+");
					} else {
						topZanCountText.setText(data.love_number.trim());
					}
				}
				
				/* 评论 */
				if(!StringUtils.isEmpty(data.comment_number)){
					// The same cap applies to comments: "120" shows "99+" in the top counter,
					// while the comment header shows the full number.
					if (Integer.parseInt(data.comment_number) > 99) {
						topCommentCountText.setText("99+");
					} else {
						topCommentCountText.setText(data.comment_number.trim());
					}
					
					commentNumText.setText("评论 " + data.comment_number);
					// If the comment reply has already arrived with fewer items than this total,
					// for example 10 of 25, the more link is shown here; this branch only shows it
					// and never hides it.
					commentCount = Integer.parseInt(data.comment_number);
					if (comments.size() < commentCount) {
						moreCommentText.setVisibility(View.VISIBLE);
						moreLineView.setVisibility(View.VISIBLE);
					}
				}

				if (!StringUtils.isEmpty(data.iscollect)) {
					// Only "0" and "1" are handled; any other value leaves isCollected and the
					// star as they were.
					if (data.iscollect.trim().equals("0")) {
						isCollected = false;
						collectImage
						.setImageResource(R.drawable.used_detail_star_img);
					} else if (data.iscollect.trim().equals("1")) {
						isCollected = true;
						collectImage
						.setImageResource(R.drawable.used_detail_star_img_default);
					}
				}

				if(!StringUtils.isEmpty(data.url)){
					// shareUrl is used by the share dialog and passed to the image viewer.
					shareUrl = data.url;
				}
				
				/* 赞列表 */
				if(data.love != null && !data.love.isEmpty()){
				}
				
				/* 图片列表 */
				if (data.picture != null && !data.picture.isEmpty()) {
					// The header background loads the first picture's bigpath with a blur
					// transformation. Glide is given the application context, so the load follows
					// the application's lifecycle rather than this activity's.
					pictures.addAll(data.picture);
					gridPictures.addAll(data.picture);
					
					Glide.with(getApplicationContext())
			        .load(pictures.get(0).bigpath)
			        .placeholder(R.drawable.img_detail_top_default)
			        .bitmapTransform(new BlurTransformation(getApplicationContext()))
			        .into(backgroundImage);

					pictureListAdapter.notifyDataSetChanged();
					pictureGridAdapter.notifyDataSetChanged();
				}

				// These two layouts are made visible at the end of every detail reply, whichever
				// fields it carried.
				topVisibleLayout.setVisibility(View.VISIBLE);
				bottomVisibleLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The two picture adapters differ only in the list they get and the int passed, 1 for the list
	 * view and 2 for the grid view; both, and the comment adapter, also receive this activity.
	 */
	private void initViews() {
		dampScrollView = (ScrollView) findViewById(R.id.photo_detail_dampview_dv);
		backgroundImage = (ImageView) findViewById(R.id.photo_detail_background_iv);
		moreText = (TextView) findViewById(R.id.photo_detail_more_tv);
		titleText = (TextView) findViewById(R.id.photo_detail_title_tv);
		photoImage = (RoundedImageView) findViewById(R.id.photo_detail_photo_iv);
		nameText = (TextView) findViewById(R.id.photo_detail_name_tv);
		timeText = (TextView) findViewById(R.id.photo_detail_time_tv);
		backImage = (ImageView) findViewById(R.id.photo_detail_back_iv);
		contentText = (TextView) findViewById(R.id.photo_detail_content_tv);
		imageListView = (ScrollableListView) findViewById(R.id.photo_detail_image_lv);
		imageGridView = (MyGridView) findViewById(R.id.photo_detail_image_gv);
		imageGridView.setFocusable(false);
		moreLineView = (View) findViewById(R.id.photo_detail_more_line_view);
		
		moreCommentText = (TextView) findViewById(R.id.photo_detail_more_comment_tv);
		commentListView = (ScrollableListView) findViewById(R.id.photo_detail_comment_lv);
		commentNumText = (TextView) findViewById(R.id.photo_detail_comment_num_tv);
		commentLayout = (LinearLayout) findViewById(R.id.photo_detail_comment_ll);
		
		topZanIcon = (ImageView) findViewById(R.id.photo_detail_top_zan_iv);
		topZanCountText = (TextView) findViewById(R.id.photo_detail_top_zan_tv);
		topCommentCountText = (TextView) findViewById(R.id.photo_detail_top_comment_tv);
		topWenText = (TextView) findViewById(R.id.photo_detail_top_wen_tv);
		addressText = (TextView) findViewById(R.id.photo_detail_address_tv);
		topicFlowLayout = (FlowLayout) findViewById(R.id.photo_detail_topic_fl);
		topicLayout = (LinearLayout) findViewById(R.id.photo_detail_topic_ll);
		topZanLayout = (RelativeLayout) findViewById(R.id.photo_detail_top_zan_rl);
		topCommentLayout = (RelativeLayout) findViewById(R.id.photo_detail_top_comment_rl);
		topWenLayout = (RelativeLayout) findViewById(R.id.photo_detail_top_wen_rl);

		bottomCommentLayout = (LinearLayout) findViewById(R.id.photo_detail_bottom_comment_ll);
		bottomZanIcon = (ImageView) findViewById(R.id.treds_detail_zan_iv);
		bottomCollectLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_collect_ll);
		bottomZanLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_zan_ll);
		bottomCommentsLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_comments_ll);
		bottomShareLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_share_ll);
		bottomBigLayout = (LinearLayout) findViewById(R.id.used_detail_bottom_big_ll);
		bottomZanText = (TextView) findViewById(R.id.treds_detail_zan_tv);
		bottomCommentText = (TextView) findViewById(R.id.treds_detail_comment_tv);
		collectImage = (ImageView) findViewById(R.id.treds_detail_collect_iv);
		bottomPhotoImage = (ImageView) findViewById(R.id.treds_detail_photo_iv);
		bottomPhotoText = (TextView) findViewById(R.id.treds_detail_photo_tv);
		zanListLayout = (LinearLayout) findViewById(R.id.photo_detail_zanlist_ll);
		zanListNumText = (TextView) findViewById(R.id.photo_detail_zanlist_num_tv);
		zanListGrid = (GridView) findViewById(R.id.photo_detail_zanlist_gv);
		zanListRelativeLayout = (RelativeLayout) findViewById(R.id.photo_detail_zanlist_rl);
		carmodelLayout = (LinearLayout) findViewById(R.id.photo_detail_carmodel_ll);
		modelHeightLayout = (LinearLayout) findViewById(R.id.photo_detail_model_height_ll);
		carmodelText = (TextView) findViewById(R.id.photo_detail_carmodel_tv);
		modelHeightText = (TextView) findViewById(R.id.photo_detail_model_height_tv);
		modelBwhText = (TextView) findViewById(R.id.photo_detail_model_bwh_tv);
		
		topVisibleLayout = (LinearLayout) findViewById(R.id.photo_detail_top_visible_ll);
		bottomVisibleLayout = (LinearLayout) findViewById(R.id.photo_detail_bottom_visible_ll);
		
		zanListAdapter = new DetailLoveAdapter(PhotoDetailActivity.this, praiseList, 1);
		zanListGrid.setAdapter(zanListAdapter);

		pictureListAdapter = new DetailPictureAdapter(PhotoDetailActivity.this,
				pictures, 1, this);
		pictureGridAdapter = new DetailPictureAdapter(PhotoDetailActivity.this, gridPictures, 2, this);
		commentAdapter = new CommentAdapter(PhotoDetailActivity.this, comments,
				this);
		imageGridView.setAdapter(pictureGridAdapter);
		imageListView.setAdapter(pictureListAdapter);
		commentListView.setAdapter(commentAdapter);

		bottomCommentLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		moreCommentText.setOnClickListener(this);
		photoImage.setOnClickListener(this);
		nameText.setOnClickListener(this);
		topZanLayout.setOnClickListener(this);
		topCommentLayout.setOnClickListener(this);
		topWenLayout.setOnClickListener(this);
		bottomCollectLayout.setOnClickListener(this);
		bottomZanLayout.setOnClickListener(this);
		bottomCommentsLayout.setOnClickListener(this);
		bottomShareLayout.setOnClickListener(this);
		bottomBigLayout.setOnClickListener(this);
		carmodelLayout.setOnClickListener(this);
		zanListRelativeLayout.setOnClickListener(this);

		// Lifts the line cap for good and hides the link; nothing here collapses the text again.
		moreText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				contentText
				.setMaxLines(Integer.MAX_VALUE);
				moreText
				.setVisibility(View.GONE);
				contentText.setText(refitContent);
			}
		});

		// The viewer always gets pictures with the tapped position; this works for the grid
		// because gridPictures and pictures hold the same items in the same order. It is opened
		// for a result so a collect change made there is returned.
		imageGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("view_image_list",
						(Serializable) pictures);
				bundle.putInt("view_image_index", position);
				bundle.putString("id", photoId);
				bundle.putString("title", titleText.getText().toString());
				bundle.putString("url", shareUrl);
				bundle.putBoolean("is_collected", isCollected);

				openActivityForResult(ImageViewerActivity.class, bundle,
						AppConstants.REQUEST_IMAGE_VIEWER);
			}
		});

		// Same bundle as the grid click, so both display modes open the viewer at the same index
		// for the same picture.
		imageListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putSerializable("view_image_list",
						(Serializable) pictures);
				bundle.putInt("view_image_index", position);
				bundle.putString("id", photoId);
				bundle.putString("title", titleText.getText().toString());
				bundle.putString("url", shareUrl);
				bundle.putBoolean("is_collected", isCollected);

				openActivityForResult(ImageViewerActivity.class, bundle,
						AppConstants.REQUEST_IMAGE_VIEWER);
			}

		});
	}

	/**
	 * 设置可折叠的textview
	 */
	private void setExpandableText(final String str,
			final TextView contentView, final TextView moreView) {

		// getLineCount is only meaningful after layout, so the check is posted to run once the
		// text has been laid out.
		contentView.setText(str);
		contentView.post(new Runnable() {
			@Override
			public void run() {

				// A five-line text is capped at three lines and the more link appears; a two-line
				// text keeps all its lines and the link stays hidden.
				if (contentView.getLineCount() > 3) {
					contentView.setMaxLines(3);
					moreView.setVisibility(View.VISIBLE);
				} else {
					contentView
					.setMaxLines(Integer.MAX_VALUE);
					moreView.setVisibility(View.GONE);
					contentView.setText(str);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {

		// The collect, like and share branches check the network first and show a toast when it is
		// unavailable; collect and like then also require a signed-in user.
		switch (v.getId()) {
		case R.id.photo_detail_back_iv:
			this.finish();

			break;
		// 添加评论
		case R.id.photo_detail_bottom_comment_ll:
		case R.id.used_detail_bottom_comments_ll:
		case R.id.photo_detail_top_comment_rl:
		case R.id.photo_detail_top_wen_rl:
			// checkLogin opens the login screen and returns false when nobody is signed in, so the
			// dialog only opens for a signed-in user.
			if (checkLogin()) {

				showCommentDialog(v, photoId);
			}

			break;
		case R.id.photo_detail_more_comment_tv:
			// Reloads the whole list, which replaces the comments shown rather than adding a page.
			loadComments();

			break;
		case R.id.used_detail_bottom_collect_ll:
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {

				ToastUtil.showCentered("网络异常");
			} else {
				if (checkLogin()) {

					// "2" removes the collect and "1" adds it. The handler below sets the state
					// from the type that was sent, whatever code the reply carries.
					if (isCollected) { 
						requestCollect("2");

					} else { 
						requestCollect("1");
					}
				}
			}

			break;
		case R.id.photo_detail_top_zan_rl:
		case R.id.used_detail_bottom_zan_ll:
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {

				ToastUtil.showCentered("网络异常");
			} else {
				if (checkLogin()) {

					// Liking is one-way here: a second tap after a like, even while its request is
					// still pending, does nothing.
					if (!isPraised) {
						isPraised = true;
						// The new count is read back from the label. A label of "99+" is left as
						// it is; otherwise, for example, "12" becomes "13" and "99" becomes "99+". The server is called
						// only after the screen has been updated.
						previousZanText = topZanCountText.getText().toString();
						if (!topZanCountText.getText().toString().equals("99+")) {
							int zanCount = Integer.parseInt(topZanCountText.getText().toString())+1;
							topZanCountText.setText(zanCount > 99 ? "99+" : zanCount+"");
						}
						zanListNumText.setText(topZanCountText.getText().toString()+ "人赞了");
						
						// getCurrentUser is non-null here because checkLogin has just returned
						// true.
						User user = MyApplication.getCurrentUser();
						
						DetailLoveEntity entity = new DetailLoveEntity();
						entity.id = user.getUid()+"";
						entity.logo = user.getAvatar();
						entity.utype = user.getType()+"";
						entity.username = user.getName();
						// The entry is appended last so that the failure handler in requestPraise
						// can remove it by taking the last element.
						praiseList.add(entity);
						zanListAdapter.notifyDataSetChanged();
						
						zanListLayout.setVisibility(View.VISIBLE);
						bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img_default);
						topZanIcon.setImageResource(R.drawable.img_user_detail_zan_checked);
						
						requestPraise(photoId);
					}
				}
			}

			break;
		case R.id.used_detail_bottom_share_ll:
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance())) {

				ToastUtil.showCentered("网络异常");
			} else {
				ShareEntity entity = new ShareEntity();
				// The title and name are read from their labels, so a share made before the detail
				// reply uses whatever the layout shows.
				entity.setTitle("分享改装圈app的《" + titleText.getText().toString()
						+ "》——" + nameText.getText().toString());
				entity.setTitleUrl(shareUrl);
				entity.setUrl(shareUrl);
				// The share image is the first picture's bigpath, when a picture has been loaded.
				if (!pictures.isEmpty()) {
					entity.setImageUrl(pictures.get(0).bigpath);
				}
				entity.setSiteName("改装圈");
				entity.setSiteUrl(shareUrl);
				entity.setContent(titleText.getText().toString());

				new ShareDialog(PhotoDetailActivity.this).showShareDialog(entity);
			}

			break;

		case R.id.used_detail_bottom_big_ll:
			// The label names the mode to switch to: when it reads the small-picture text, the
			// grid is shown and the label changes to the large-picture text, and the reverse on
			// the next tap.
			if (bottomPhotoText.getText().toString().trim().equals("小图")) {

				bottomPhotoText.setText("大图");
				bottomPhotoImage
				.setImageResource(R.drawable.used_detail_big_img);
				imageGridView.setVisibility(View.VISIBLE);
				imageListView.setVisibility(View.GONE);
			} else {
				bottomPhotoText.setText("小图");
				bottomPhotoImage
				.setImageResource(R.drawable.used_detail_small_img);
				imageListView.setVisibility(View.VISIBLE);
				imageGridView.setVisibility(View.GONE);
			}

			break;
		case R.id.photo_detail_photo_iv:
		case R.id.photo_detail_name_tv:
			if(!StringUtils.isEmpty(userType)){
				// utype "0", "1", "3" and "4" open UserDetailActivity and "2" opens
				// ShopDetailActivity, each with userId; any other value, or an empty type before
				// the detail reply, does nothing.
				if (userType.trim().equals("0") || userType.trim().equals("1") || userType.trim().equals("3") || userType.trim().equals("4")){
					Intent intent = new Intent(PhotoDetailActivity.this, UserDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", userId);
					startActivity(intent);
				}else if(userType.trim().equals("2")){
					Intent intent = new Intent(PhotoDetailActivity.this, ShopDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", userId);
					startActivity(intent);
				}
			}
			
			break;
		case R.id.photo_detail_carmodel_ll:
			Intent intent = new Intent(PhotoDetailActivity.this, UserDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// carmodelId is empty when carmodel had no comma or the detail reply has not arrived,
			// and the screen is still started with it.
			intent.putExtra("id", carmodelId);
			startActivity(intent);
			
			break;
		case R.id.photo_detail_zanlist_rl:
			Intent praiseIntent = new Intent(PhotoDetailActivity.this, PraiseListActivity.class);
			// The liker screen is opened by photoId, not with the praiseList held here.
			praiseIntent.putExtra("id", photoId);
			startActivity(praiseIntent);
			break;
		default:

			break;
		}
	}

	/**
	 * 收藏
	 */
	private void requestCollect(final String type) {
		
		// type is sent as given. On any response the handler sets the star from type, and a failed
		// call leaves the star and isCollected unchanged.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
		.collectContent(photoId, type).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object o, int code, String msg) {
				handleCollect((BaseEntity) o, code, msg);
			}

			public void handleCollect(BaseEntity data, int code, String msg){

				if(type.trim().equals("1")){

					isCollected = true;
					collectImage.setImageResource(R.drawable.used_detail_star_img_default);
				}else{
					isCollected = false;
					collectImage.setImageResource(R.drawable.used_detail_star_img);
				}
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}

	/**
	 * 刷新评论列表
	 */
	public void loadComments() {
		
		// Each reply replaces the shown comments rather than adding to them.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
		.requestDetailCommentListData(photoId).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object o, int code, String msg) {
				handleCommentList((DetailCommentListEntity) o, code, msg);
			}

			// A reply with a missing or empty list leaves the current comments and the comment
			// layout untouched; only the more-link state below is worked out again.
			public void handleCommentList(DetailCommentListEntity data, int code, String msg){

				if(data.list != null && !data.list.isEmpty()){

					LogHelper.error("AA", "展现评论");

					comments.clear();

					commentLayout.setVisibility(View.VISIBLE);
					comments.addAll(data.list);
					commentAdapter.notifyDataSetChanged();
					commentPage++;
				}

				if (comments.size() < commentCount) { // 还有可供加载更多数据
					moreCommentText.setVisibility(View.VISIBLE);
					moreLineView.setVisibility(View.VISIBLE);
				} else {
					moreCommentText.setVisibility(View.GONE);
					moreLineView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}

	/**
	 * 点赞
	 */
	private void requestPraise(String caseId) {
		
		// The second argument is always "1". A response of any kind is ignored, and only
		// onResponseFail undoes the optimistic update made in onClick.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
		.praiseCase(caseId, "1").enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object o, int code, String msg) {
				handlePraise((BaseEntity) o, code, msg);
			}

			public void handlePraise(BaseEntity data, int code, String msg){

				
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {
				// Puts back the saved label, for example "13" back to "12", removes the last liker
				// entry added in onClick, and hides the liker list if that empties it. Both icons
				// return to their unliked images.
				isPraised = false;
				topZanCountText.setText(previousZanText);
				zanListNumText.setText(topZanCountText.getText().toString()+ "人赞了");
				if (!praiseList.isEmpty()) {
					praiseList.remove(praiseList.size() - 1);
				}
				zanListAdapter.notifyDataSetChanged();
				if (praiseList.isEmpty()) {
					zanListLayout.setVisibility(View.GONE);
				}
				bottomZanIcon.setImageResource(R.drawable.used_detail_zan_img);
				topZanIcon.setImageResource(R.drawable.img_user_detail_zan_default);
			}
		});
	}

	/**
	 * 检查是否登录
	 */
	private boolean checkLogin() {

		// Returns true when a current user exists; otherwise it opens LoginActivity and returns
		// false, leaving it to the caller to stop.
		boolean state = true;
		if (MyApplication.getCurrentUser() == null) {
			state = false;
			openActivity(LoginActivity.class);
		}
		return state;
	}

	/**
	 * 评论对话框
	 */
	private void showCommentDialog(View v, final String id) {

		// A call while the dialog is showing dismisses it instead of opening another; otherwise a
		// new dialog and content view are built on each call.
		if (commentDialog != null && commentDialog.isShowing()) {
			commentDialog.dismiss();
		} else {
			commentDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
			LayoutInflater inflater = LayoutInflater.from(this);
			View rootView = inflater.inflate(
					R.layout.dialog_used_detail_edit, null);

			TextView cancelText = (TextView) rootView
					.findViewById(R.id.used_detail_pop_cacle_tv);
			TextView sendText = (TextView) rootView
					.findViewById(R.id.used_detail_pop_send_tv);
			final EditText contentEdit = (EditText) rootView
					.findViewById(R.id.used_detail_pop_content_et);
			

			cancelText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					StringUtils.hideKeyboard(contentEdit);
					if (commentDialog != null && commentDialog.isShowing()) {
						commentDialog.dismiss();
					}
				}
			});

			sendText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Blank or whitespace-only input shows a toast and sends nothing. Otherwise
					// the send view is made unclickable until sendComment's callback makes it
					// clickable again, so a second tap cannot send a duplicate.
					if (contentEdit
							.getText()
							.toString()
							.trim()
							.equals("")) {
						ToastUtil.showCentered("评论不能为空");
					} else {
						
						v.setClickable(false);
						StringUtils.hideKeyboard(contentEdit);
						// replyId is null, so this posts a top-level comment on the post rather
						// than a reply.
						sendComment(contentEdit.getText()
								.toString().trim(), id,
								null, v);
					}
				}
			});

			commentDialog.setOnShowListener(new DialogInterface.OnShowListener() {

				@Override
				public void onShow(DialogInterface dialog) {

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							StringUtils.showKeyboard(contentEdit);
						}
					}, 100);
				}
			});

			commentDialog.show();
			// The window settings are changed after show(). Assigning p.flags replaces every
			// window flag with FLAG_DIM_BEHIND alone, instead of adding it to them.
			commentDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			Window window = commentDialog.getWindow();
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
			p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			window.setAttributes(p); // 设置生效
			commentDialog.setContentView(rootView);
		}
	}

	/**
	 * 发表评论
	 */
	private void sendComment(String content, String id, String replyId,
			final View view) {
		
		// The send view passed in is made clickable again on both success and failure.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
		.commentParts(content, id, replyId).enqueue(new JsonCallback() {

			@Override
			public void onResponse(Object o, int code, String msg) {
				handleCommentSent((BaseEntity) o, code, msg);
			}

			public void handleCommentSent(BaseEntity data, int code, String msg){

				view.setClickable(true);

				if (commentDialog != null && commentDialog.isShowing()) {
					commentDialog.dismiss();
				}
				
				// The count is read back from the label: "99+" stays, "99" becomes "99+" and "12"
				// becomes "13". The short-circuit || keeps parseInt from ever seeing "99+".
				if (topCommentCountText.getText().toString().equals("99+")
						|| (Integer.parseInt(topCommentCountText.getText().toString()) + 1) > 99) {
					topCommentCountText.setText("99+");
				} else {
					topCommentCountText.setText((Integer.parseInt(topCommentCountText.getText().toString()) + 1) + "");
				}
				commentNumText.setText("评论 " + topCommentCountText.getText().toString());

				// 重新加载评论列表
				commentPage = 1;
				// Any response, whatever its code, is treated as success, and the list is fetched
				// again so the new comment shows.
				loadComments();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

				view.setClickable(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A viewer that returns with RESULT_IMAGE_VIEWER may carry "is_collected"; it is applied here so
		// the star matches what was changed in the viewer.
		if (requestCode == AppConstants.REQUEST_IMAGE_VIEWER && resultCode == AppConstants.RESULT_IMAGE_VIEWER) {// 返回
			if (data != null) {

				if(data.hasExtra("is_collected")){
					
					// hasExtra has already been checked, so the false default is used only when
					// the extra is present but not a boolean.
					isCollected = data.getBooleanExtra("is_collected", false);
					
					if(isCollected){
						collectImage.setImageResource(R.drawable.used_detail_star_img_default);
					}else{
						collectImage.setImageResource(R.drawable.used_detail_star_img);
					}
				}
			}
		}
	}
}
