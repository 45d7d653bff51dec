/*
 * Fills each row of a list of collected posts with the author avatar and a user-type badge, a
 * content-type tag, title, share time, a sold mark, images, and follow, like, share, comment and
 * delete actions. getView inflates a new row on each call, binds it from the entity at that
 * position, and attaches listeners that read the same shared list only when clicked, so later
 * changes to the list reach them. A follow response sets isAttention on every row of the same uid
 * and refreshes the adapter, while a like sets isSupport locally before its request is sent.
 * Follow, like and comment first call checkLogin, which opens the login screen when no user is
 * signed in.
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
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.SaleDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CollectEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;
import com.makeramen.RoundedImageView;

import java.util.List;
import retrofit2.Call;

/**
 * The list passed in is kept, not copied, so the follow callbacks and the like click change the
 * caller's list, and notifyDataSetChanged redraws from it.
 */
public class CollectAdapter extends BaseAdapter {
	/**
	 * Used for inflating, image loading and starting screens; activity is used only to host the
	 * share dialog.
	 */
	private Context context;
	private Activity activity;
	private List<CollectEntity> entities;
	/**
	 * Handles delete taps. Each delete view carries its row's CollectEntity as a tag, so this one
	 * listener can tell which row was tapped.
	 */
	private View.OnClickListener clickListener;
	/**
	 * Shared by all rows: each getView call points them at the views of the row it just inflated.
	 */
	TextView titleTv, shopNameTv;

	public CollectAdapter(Context context, Activity activity, List<CollectEntity> entities, View.OnClickListener clickListener) {
		this.context = context;
		this.entities = entities;
		this.activity = activity;
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list shows nothing.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position and has no link to the entity it shows.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		// A new row is inflated on every call and the view passed in is not reused, so every
		// lookup below targets fresh views.
		view = LayoutInflater.from(context).inflate(R.layout.listview_mine_collect_item, null);
		ImageView photoIv = ViewFinder.findView(view, R.id.mine_collect_photo_iv);
		ImageView yishouIv = ViewFinder.findView(view, R.id.mine_collect_yishou_iv);// 此贴已售
		ImageView photoTypeIv = ViewFinder.findView(view, R.id.mine_collect_photo_type_iv);
		TextView addFriendBtn = ViewFinder.findView(view, R.id.mine_collect_add_friend_btn);// 加好友
		shopNameTv = ViewFinder.findView(view, R.id.mine_collect_shopname_tv);
		TextView timeTv = ViewFinder.findView(view, R.id.mine_collect_time_tv);
		titleTv = ViewFinder.findView(view, R.id.mine_collect_title_tv);
		RoundedImageView typeIv = ViewFinder.findView(view, R.id.mine_collect_type_iv);
		ImageView imgWrapIv = ViewFinder.findView(view, R.id.item_collect_img_wrap_iv);
		ImageView imgOneIv = ViewFinder.findView(view, R.id.mine_collect_img_one_iv);
		ImageView imgTwoIv = ViewFinder.findView(view, R.id.mine_collect_img_two_iv);
		ImageView imgThreeIv = ViewFinder.findView(view, R.id.mine_collect_img_three_iv);

		ImageView zanIv = ViewFinder.findView(view, R.id.mine_collect_zan_iv);
		LinearLayout zanAllLl = ViewFinder.findView(view, R.id.item_zan_all_ll);
		ImageView zanListIv = ViewFinder.findView(view, R.id.item_zan_list_iv);
		LinearLayout zanListLl = ViewFinder.findView(view, R.id.item_zan_list_ll);
		LinearLayout zanCommentLl = ViewFinder.findView(view, R.id.item_zan_comment_ll);
		LinearLayout showTimeZanComment = ViewFinder.findView(view, R.id.showtime_zan_comment_ll);
		ScrollableListView commentListLv = ViewFinder.findView(view, R.id.item_comment_list_lv);
		TextView seeAllCommentTv = ViewFinder.findView(view, R.id.item_see_all_comment_tv);
		LinearLayout zanLl = ViewFinder.findView(view, R.id.mine_collect_zan_ll);
		LinearLayout shareLl = ViewFinder.findView(view, R.id.mine_collect_share_ll);
		LinearLayout commentLl = ViewFinder.findView(view, R.id.mine_collect_comment_ll);
		LinearLayout deleteLl = ViewFinder.findView(view, R.id.mine_collect_delete_ll);

		// For a null entity, binding is skipped and the layout defaults show, but the listeners
		// below are still attached.
		if (entities != null && entities.get(position) != null) {
			// The tag lets the shared delete listener find which entity to act on.
			deleteLl.setTag(entities.get(position));
			// The avatar loads with a rounded transform of radius 5, and the gray drawable shows
			// while loading and on error.
			if (!StringUtils.isEmpty(entities.get(position).avatar)) {
				com.bumptech.glide.Glide.with(context).load(entities.get(position).avatar).transform(new BitmapTransformation[] { new GlideRoundTransform(context, 5) })
						.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoIv);
			}
			// Made visible first so that only userType 0 hides it; values outside 0 to 5 keep it
			// visible with the layout's background.
			photoTypeIv.setVisibility(View.VISIBLE);
			switch (entities.get(position).userType) {
			case 0:// 普通
				photoTypeIv.setVisibility(View.GONE);
				break;
			case 1:// 模特
				photoTypeIv.setBackgroundResource(R.drawable.utype_model_img);
				break;
			case 2:// 商户
				photoTypeIv.setBackgroundResource(R.drawable.utype_shop_img);
				break;
			case 3:// 车友
				photoTypeIv.setBackgroundResource(R.drawable.utype_car_img);
				break;
			case 4:// 摄影师
				photoTypeIv.setBackgroundResource(R.drawable.utype_photo_img);
				break;
			case 5:// 改装车主
				photoTypeIv.setBackgroundResource(R.drawable.utype_modified_car_img);
				break;
			}
			// showType 3 and any unlisted value keep the layout's default tag image, and 4 and 8
			// share the same product image.
			switch (entities.get(position).showType) {
			case 1: // 车模
				typeIv.setImageResource(R.drawable.type_model_img);
				break;
			case 2: // 车展
				typeIv.setImageResource(R.drawable.type_photo_img);
				break;
			case 4://商品
				typeIv.setImageResource(R.drawable.type_product_img);
				break;
			case 5: // 活动
				typeIv.setImageResource(R.drawable.type_activity_img);
				break;
			case 6: // 案例
				typeIv.setImageResource(R.drawable.type_case_img);
				break;
			case 7: // 二手
				typeIv.setImageResource(R.drawable.type_used_img);
				break;
			case 8://配件
				typeIv.setImageResource(R.drawable.type_product_img);
				break;
			}
			// An empty isExpired leaves the sold mark as the layout has it; only the trimmed value
			// "1" shows it.
			if (!StringUtils.isEmpty(entities.get(position).isExpired)) {
				if (entities.get(position).isExpired.trim().equals("1")) {
					yishouIv.setVisibility(View.VISIBLE);
				} else {
					yishouIv.setVisibility(View.GONE);
				}
			}
			// The time is trimmed before the fixed suffix is added, so " 10:30 " shows as "10:30"
			// followed by that suffix.
			if (!StringUtils.isEmpty(entities.get(position).time)) {
				timeTv.setText(entities.get(position).time.trim() + " 分享了");
			}
			if (entities.get(position).isSupport == 1) {
				zanIv.setImageResource(R.drawable.excellentcase_zan_press);
			} else {
				zanIv.setImageResource(R.drawable.excellentcase_zan);
			}
			if (!StringUtils.isEmpty(entities.get(position).username)) {
				shopNameTv.setText(entities.get(position).username);
			}
			if (!StringUtils.isEmpty(entities.get(position).name)) {
				titleTv.setText(entities.get(position).name);
			}

			// isAttention values other than 0 and 1 keep the layout's button text.
			if (entities.get(position).isAttention == 0) {
				addFriendBtn.setText("+关注");
			} else if (entities.get(position).isAttention == 1) {
				addFriendBtn.setText("已关注");
			}
			if (!StringUtils.isEmpty(entities.get(position).pics)) {
				// String.split drops trailing empty parts, so "a.jpg," gives one entry and takes
				// the single-image path, while ",a.jpg" gives two entries whose empty first one is
				// skipped by the isEmpty check.
				String picsCut[] = entities.get(position).pics.split(",");
				imgOneIv.setVisibility(View.VISIBLE);
				imgTwoIv.setVisibility(View.VISIBLE);
				imgThreeIv.setVisibility(View.VISIBLE);
				imgWrapIv.setVisibility(View.GONE);
				// Two or more entries use the thumbnail strip. Two entries fill the first two
				// slots and leave the third visible but unloaded; three or more fill all three
				// slots and ignore the rest.
				if (picsCut.length > 1) {
					switch (picsCut.length) {
					case 1:
						if (!StringUtils.isEmpty(picsCut[0])) {
							com.bumptech.glide.Glide.with(context).load(picsCut[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgOneIv);
						}
						break;
					case 2:
						if (!StringUtils.isEmpty(picsCut[0])) {
							com.bumptech.glide.Glide.with(context).load(picsCut[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgOneIv);
						}
						if (!StringUtils.isEmpty(picsCut[1])) {
							com.bumptech.glide.Glide.with(context).load(picsCut[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgTwoIv);
						}
						break;
					default:
						if (!StringUtils.isEmpty(picsCut[0])) {
							com.bumptech.glide.Glide.with(context).load(picsCut[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgOneIv);
						}
						if (!StringUtils.isEmpty(picsCut[1])) {
							com.bumptech.glide.Glide.with(context).load(picsCut[1]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgTwoIv);
						}
						if (!StringUtils.isEmpty(picsCut[2])) {
							com.bumptech.glide.Glide.with(context).load(picsCut[2]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgThreeIv);
						}
						break;
					}
				} else {

					// A single picture hides the strip and shows one larger image view instead.
					imgOneIv.setVisibility(View.GONE);
					imgTwoIv.setVisibility(View.GONE);
					imgThreeIv.setVisibility(View.GONE);
					imgWrapIv.setVisibility(View.VISIBLE);
					// Without a known size the image gets a square of side HOME_PHOTO_WIDTH * 168
					// / 720. With HOME_PHOTO_WIDTH 1080 that is 252 by 252, with a left margin of
					// 1080 * 12 / 720 = 18.
					if (entities.get(position).getWidth() == 0 || entities.get(position).getHeight() == 0) {
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppConstants.HOME_PHOTO_WIDTH * 168 / 720, AppConstants.HOME_PHOTO_WIDTH * 168 / 720);
						params.setMargins(AppConstants.HOME_PHOTO_WIDTH * 12 / 720, 0, 0, 0);
						imgWrapIv.setLayoutParams(params);
					} else {
						// Otherwise width and height scale separately, multiplying before dividing
						// in integer math. A 320 by 568 entity with HOME_PHOTO_WIDTH 1080 and
						// HOME_PHOTO_HEIGHT 1920 gives 320*1080/640 = 540 by 568*1920/1136 = 960.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(entities.get(position).getWidth() * AppConstants.HOME_PHOTO_WIDTH / 640, entities.get(position).getHeight()
								* AppConstants.HOME_PHOTO_HEIGHT / 1136);
						params.setMargins(AppConstants.HOME_PHOTO_WIDTH * 12 / 720, 0, 0, 0);
						imgWrapIv.setLayoutParams(params);
						imgWrapIv.setBackgroundResource(R.drawable.loading_small);
					}
					if (!StringUtils.isEmpty(picsCut[0])) {
						com.bumptech.glide.Glide.with(context).load(picsCut[0]).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(imgWrapIv);
					}
				}
			}
		}
		// The row click reads the list when tapped, not when bound, and isGoods 1 opens
		// SaleDetailActivity whatever the showType.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (entities != null && entities.size() > 0) {
					if (entities.get(position).isGoods == 1) {
						Intent intent = new Intent(context, SaleDetailActivity.class);
						intent.putExtra("id", entities.get(position).showId);
						context.startActivity(intent);
					} else {
						// showType 4 and any unlisted value open nothing.
						switch (entities.get(position).showType) {
						case 1: // 车模
							Intent intentCameraman = new Intent(context, PhotoDetailActivity.class);
							intentCameraman.putExtra("share_type", "1");
							intentCameraman.putExtra("id", entities.get(position).showId);
							intentCameraman.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentCameraman);
							break;
						case 2: // 车展
							Intent intentExhibition = new Intent(context, PhotoDetailActivity.class);
							intentExhibition.putExtra("share_type", "2");
							intentExhibition.putExtra("id", entities.get(position).showId);
							context.startActivity(intentExhibition);
							break;
						case 5: // 活动
							Intent intentActivity = new Intent(context, ActivityDetailActivity.class);
							intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentActivity.putExtra("id", entities.get(position).showId);
							context.startActivity(intentActivity);
							break;
						case 6: // 案例
							Intent intentCase = new Intent(context, CaseDetailActivity.class);
							intentCase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentCase.putExtra("share_type", "6");
							intentCase.putExtra("id", entities.get(position).showId);
							context.startActivity(intentCase);
							break;
						case 7: // 二手
							Intent intentSecondhand = new Intent(context, UsedDetailActivity.class);
							intentSecondhand.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentSecondhand.putExtra("id", entities.get(position).showId);
							context.startActivity(intentSecondhand);
							break;
						case 8: // 配件
							Intent intentAccessory = new Intent(context, ProductDetailActivity.class);
							// The id goes through string concatenation, and share_type here is the
							// int showType, while the photo and case branches put a String
							// literal.
							intentAccessory.putExtra("id", entities.get(position).showId + "");
							intentAccessory.putExtra("share_type", entities.get(position).showType);
							context.startActivity(intentAccessory);
							break;
						}
					}
				}
			}
		});

		// 头像
		photoIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// userType 2 opens ShopDetailActivity, the other listed types open
				// UserDetailActivity, and any other value does nothing.
				switch (entities.get(position).userType) {
				case 0:// 普通
				case 1:// 模特
				case 3:// 车友
				case 4:// 摄影师
				case 5:// 改装车主
					Intent intentUser = new Intent(context, UserDetailActivity.class);
					intentUser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentUser.putExtra("id", entities.get(position).uid);
					context.startActivity(intentUser);
					break;
				case 2:// 商户
					Intent intentShop = new Intent(context, ShopDetailActivity.class);
					intentShop.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intentShop.putExtra("id", entities.get(position).uid);
					context.startActivity(intentShop);
					break;
				}
			}
		});

		// 关注
		addFriendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					// The uid comes from the row. userType 2 uses the shop endpoint and every
					// other type uses the user endpoint.
					if (entities.get(position).userType == 2) {
						followShop(entities.get(position).uid);
					} else
						followUser(entities.get(position).uid);
				}
			}
		});

		// 点赞
		zanLl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					// An already-liked row only resets the icon. Otherwise the flag is set and the
					// list redrawn before the request, and since likeCase ignores the response,
					// the row stays liked even if the request fails.
					if (entities.get(position).isSupport == 1) {
						zanIv.setImageResource(R.drawable.excellentcase_zan_press);
					} else {
						zanIv.setImageResource(R.drawable.excellentcase_zan_press);
						entities.get(position).isSupport = 1;
						notifyDataSetChanged();
						likeCase(entities.get(position).showId);
					}
				}
			}
		});

		// 分享
		shareLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareUrl = entities.get(position).shareURL;
				String pic = entities.get(position).pics;
				// A null pics gives an empty array, which falls through to a null image URL.
				String[] picCut = pic == null ? new String[0] : pic.split(",");
				String picSingle;
				if (picCut.length > 0) {
					picSingle = picCut[0];
				} else {
					picSingle = entities.get(position).pics;
				}
				String shareContent = entities.get(position).name;
				ShareEntity shareEntity = new ShareEntity();
				// The title wraps the entity name in fixed text and appends the username; Java
				// concatenation turns a null name or username into "null".
				shareEntity.setTitle("分享改装圈app的《" + entities.get(position).name + "》——" + entities.get(position).username);
				shareEntity.setTitleUrl(shareUrl);
				shareEntity.setUrl(shareUrl);
				shareEntity.setImageUrl(picSingle);
				shareEntity.setSiteName("改装圈");
				shareEntity.setSiteUrl(shareUrl);
				shareEntity.setContent(shareContent);
				new ShareDialog(activity).showShareDialog(shareEntity);
			}
		});

		// 评论
		commentLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					// 跳转到评论
					Intent intent = new Intent(context, CommentsActivity.class);
					intent.putExtra("comment_list_case_id", entities.get(position).showId);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});
		// 点击标签跳转到相关标签案例列表
		typeIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到某个类型案例列表
				Intent intent = new Intent(context, TypeCaseActivity.class);
				// The type is passed as a String, so showType 6 becomes "6".
				intent.putExtra("type", entities.get(position).showType + "");
				context.startActivity(intent);
			}
		});

		// Delete is left to the caller's listener, which finds the entity through the tag set
		// during binding; for a null entity the tag stays unset.
		deleteLl.setOnClickListener(clickListener);

		return view;
	}

	// 关注用户
	private void followUser(final String uid) {
		// The code and message are not checked. Any response marks every row with this uid as
		// followed, since one author can appear in several rows. On failure nothing changes and
		// the button stays "+关注".
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).followSomePeople(uid, "1")
				.enqueue(new JsonCallback<BaseEntity>() {

			@Override
			public void onResponse(BaseEntity response,int code, String message) {
				// 1 关注
				for (int i = 0; i < entities.size(); i++) {
					// equals is called on each row's uid, so every row needs a non-null uid here.
					if (entities.get(i).uid.equals(uid)) {
						CollectEntity entity = entities.get(i);
						entity.isAttention = 1;
						// Removing and re-adding the same object at index i keeps the list's size
						// and order, so the loop index stays valid.
						entities.remove(i);
						entities.add(i, entity);
					}
				}
				notifyDataSetChanged();
				ToastUtil.showCentered("关注成功");
			}

			@Override
			public void onResponseFail(Call<BaseEntity> call,Throwable t) {

			}
		});
	}

	// 关注门店
	private void followShop(final String uid) {
		// Works like followUser but calls the shop endpoint. Any response sets isAttention to 1 on
		// all rows with this uid, refreshes and shows a toast, and a failure is ignored.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).changeShopCollectStatus(uid, "1")
				.enqueue(new JsonCallback<BaseEntity>() {

			@Override
			public void onResponse(BaseEntity response, int code,String message) {
				// 1 关注
				for (int i = 0; i < entities.size(); i++) {
					if (entities.get(i).uid.equals(uid)) {
						CollectEntity entity = entities.get(i);
						entity.isAttention = 1;
						entities.remove(i);
						entities.add(i, entity);
					}
				}
				notifyDataSetChanged();
				ToastUtil.showCentered("关注成功");
			}

			@Override
			public void onResponseFail(Call<BaseEntity> call,Throwable t) {

			}
		});
	}

	// 点赞
	private void likeCase(String showId) {
		// Both callbacks are empty, so the isSupport value set by the like click is never rolled
		// back.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).praiseCase(showId, "1")
				.enqueue(new JsonCallback<BaseEntity>() {

			@Override
			public void onResponse(BaseEntity response, int code,String message) {
			}

			@Override
			public void onResponseFail(Call<BaseEntity> call,Throwable t) {

			}
		});
	}

	/**
	 * Returns true when a current user exists. Otherwise it starts LoginActivity and returns
	 * false, so callers skip their action.
	 */
	private boolean checkLogin() {
		boolean result = true;
		if (MyApplication.getCurrentUser() == null) {
			Intent intentLogin = new Intent(context, LoginActivity.class);
			context.startActivity(intentLogin);
			result = false;
		}
		return result;
	}

}
