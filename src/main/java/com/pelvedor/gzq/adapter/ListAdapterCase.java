/*
 * Builds one row per published entry from a list of MinePublishCaseEntity, showing its name, time,
 * an expired badge, a type badge chosen by showType and either a strip of thumbnails or one sized
 * image taken from the comma-separated pics string. Each row gets five click targets: the row
 * opens a detail screen picked by showType, the share area opens a ShareDialog, the comment area
 * opens CommentsActivity after checkLogin, the type badge opens TypeCaseActivity, and the delete
 * area opens a confirmation dialog. A confirmed delete calls the server and then removes the entry
 * from the shared list by id and refreshes the adapter.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.cases.TypeCaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.MinePublishCaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;
import com.makeramen.RoundedImageView;

import retrofit2.Call;

import java.util.List;

/**
 * 我发表的列表
 */
public class ListAdapterCase extends BaseAdapter {

	/**
	 * Used to inflate rows, to give Glide a context and to start every screen this adapter opens.
	 */
	private Context context;

	/**
	 * The caller's list, kept by reference, so a delete removes the entry from that same List
	 * object.
	 */
	private List<MinePublishCaseEntity> entities;
	
	/**
	 * Used only as the host for ShareDialog; the other actions go through context.
	 */
	private Activity activity;

	public ListAdapterCase(Context context, Activity activity,
			List<MinePublishCaseEntity> entities) {
		this.context = context;
		this.entities = entities;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return entities == null ? 0 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the ids of later rows shift after a delete.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is ignored, so no text, visibility
		// or image from an earlier entry can carry into this row.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.listview_mine_publish_item, null);
		TextView timeTv = ViewFinder.findView(convertView,
				R.id.mine_publish_time_tv);
		TextView titleTv = ViewFinder.findView(convertView,
				R.id.mine_publish_title_tv);
		RoundedImageView typeIv = ViewFinder.findView(convertView,
				R.id.mine_publish_type_iv);
		ImageView imgIv = ViewFinder
				.findView(convertView, R.id.item_publish_img_wrap_iv);
		ImageView img1 = ViewFinder
				.findView(convertView, R.id.mine_publish_img_one_iv);
		ImageView img2 = ViewFinder
				.findView(convertView, R.id.mine_publish_img_two_iv);
		ImageView img3 = ViewFinder.findView(convertView,
				R.id.mine_publish_img_three_iv);
		ImageView overdue = ViewFinder.findView(convertView,
				R.id.mine_publish_yishou_iv);
		LinearLayout share = ViewFinder.findView(convertView,
				R.id.mine_publish_share_ll);
		LinearLayout comment = ViewFinder.findView(convertView,
				R.id.mine_publish_comment_ll);
		LinearLayout delete = ViewFinder.findView(convertView,
				R.id.mine_publish_delete_ll);
		
		// A null list or null entry leaves the row with the layout's default content; the
		// listeners below are still attached.
		if (entities != null) {
			if (entities.get(position) != null) {
				// The view held in titleTv shows the item name, and the one held in timeTv shows the
				// time followed by 分享了.
				if (!StringUtils.isEmpty(entities.get(position).name)) {
					titleTv.setText(entities.get(position).name.trim());
				}
				if (!StringUtils.isEmpty(entities.get(position).time)) {
					timeTv.setText(entities.get(position).time.trim() + "分享了");
				}
				// Only the exact value "1", after trimming, shows the expired badge; any other
				// non-empty value hides it, and an empty value leaves the layout default.
				if (!StringUtils.isEmpty(entities.get(position).isExpired)) {
					if (entities.get(position).isExpired.trim().equals("1")) {
						overdue.setVisibility(View.VISIBLE);
					} else {
						overdue.setVisibility(View.GONE);
					}
				}
				// showType 4 and 8 share the same badge drawable; any value not listed keeps the
				// layout's default image.
				switch (entities.get(position).showType) {
				case 1:
					typeIv.setImageResource(R.drawable.type_model_img);
					break;
				case 2:
					typeIv.setImageResource(R.drawable.type_photo_img);
					break;
				case 4:
					typeIv.setImageResource(R.drawable.type_product_img);
					break;
				case 5:
					typeIv.setImageResource(R.drawable.type_activity_img);
					break;
				case 6:
					typeIv.setImageResource(R.drawable.type_case_img);
					break;
				case 7:
					typeIv.setImageResource(R.drawable.type_used_img);
					break;
				case 8:
					typeIv.setImageResource(R.drawable.type_product_img);
					break;
				default:
					break;
				}
				// The number of comma-separated entries in pics picks the layout: two or more fill
				// the thumbnail strip, and one uses the single large image.
				if (!StringUtils.isEmpty(entities.get(position).pics)) {
					
					// For example "a,b,c" gives three entries; String.split drops trailing empty
					// strings, so "a," gives one.
					String imgs[] = entities.get(position).pics.split(",");
					
					img1.setVisibility(View.VISIBLE);
					img2.setVisibility(View.VISIBLE);
					img3.setVisibility(View.VISIBLE);
					
					imgIv.setVisibility(View.GONE);
					// Two or more pictures show the three-thumbnail strip and hide the single
					// large image.
					if (imgs.length > 1) {
						switch (imgs.length) {
						// Three or more entries land here; only the first three are loaded and the
						// rest are ignored.
						default:
							if (!StringUtils.isEmpty(imgs[0])) {
								com.bumptech.glide.Glide.with(context).load(imgs[0])
										.placeholder(R.drawable.gray)
										.dontAnimate()
										.error(R.drawable.gray).into(img1);
							}
							if (!StringUtils.isEmpty(imgs[1])) {
								com.bumptech.glide.Glide.with(context).load(imgs[1])
										.placeholder(R.drawable.gray)
										.dontAnimate()
										.error(R.drawable.gray).into(img2);
							}
							if (!StringUtils.isEmpty(imgs[2])) {
								com.bumptech.glide.Glide.with(context).load(imgs[2])
										.placeholder(R.drawable.gray)
										.dontAnimate()
										.error(R.drawable.gray).into(img3);
							}
							break;
						case 1:
							if (!StringUtils.isEmpty(imgs[0])) {
								com.bumptech.glide.Glide.with(context).load(imgs[0])
										.placeholder(R.drawable.gray)
										.dontAnimate()
										.error(R.drawable.gray).into(img1);
							}
							break;
						// Exactly two entries load the first into img1 and the second into img2.
						case 2:
							if (!StringUtils.isEmpty(imgs[1])) {
								com.bumptech.glide.Glide.with(context).load(imgs[1])
										.placeholder(R.drawable.gray)
										.dontAnimate()
										.error(R.drawable.gray).into(img2);
							}
							if (!StringUtils.isEmpty(imgs[0])) {
								com.bumptech.glide.Glide.with(context).load(imgs[0])
										.placeholder(R.drawable.gray)
										.dontAnimate()
										.error(R.drawable.gray).into(img1);
							}
							break;
						}
					} else {
						
						// One entry hides the strip and shows imgIv alone.
						img1.setVisibility(View.GONE);
						img2.setVisibility(View.GONE);
						img3.setVisibility(View.GONE);
						
						imgIv.setVisibility(View.VISIBLE);
						// Width and height must both be non-zero to size the image from the
						// entity; otherwise the square fallback below is used.
						if (entities.get(position).getWidth() != 0
								&& entities.get(position).getHeight() != 0) {
							// Width scales against 640 and height against 1136. Multiplying before
							// dividing truncates only once: a width of 320 with screenWidth at
							// 720 gives 360.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									(entities.get(position).getWidth()
											* AppConstants.screenWidth / 640),
									(entities.get(position).getHeight()
											* AppConstants.screenHeight / 1136));
							// The left margin is 12/720 of screenWidth, which is 12 when it is
							// 720.
							params.setMargins(AppConstants.screenWidth * 12
									/ 720, 0, 0, 0);
							imgIv.setLayoutParams(params);
							// Only the server-sized image gets loading_small as its background
							// behind the Glide placeholder.
							imgIv.setBackgroundResource(R.drawable.loading_small);
						} else {
							// The square side is 168/720 of screenWidth, which is 168 when it is
							// 720.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									AppConstants.screenWidth * 168 / 720,
									AppConstants.screenWidth * 168 / 720);
							params.setMargins(AppConstants.screenWidth * 12
									/ 720, 0, 0, 0);
							imgIv.setLayoutParams(params);
						}
						if (!StringUtils.isEmpty(imgs[0])) {
							com.bumptech.glide.Glide.with(context).load(imgs[0])
									.placeholder(R.drawable.gray)
									.dontAnimate()
									.error(R.drawable.gray).into(imgIv);
						}
					}
				}
			}
		}

		// The row click opens a detail screen picked by showType, passing the entry id; showType 4
		// and any value not listed start nothing.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entities != null && entities.size() > 0) {
					switch (entities.get(position).showType) {
					// showType 1 and 2 both open PhotoDetailActivity and differ only in the
					// share_type extra, "1" or "2".
					case 1:
						Intent intent = new Intent(context,
								PhotoDetailActivity.class);
						intent.putExtra("share_type", "1");
						intent.putExtra("id", entities.get(position).id);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						break;
					case 2:
						Intent intentPhoto = new Intent(context,
								PhotoDetailActivity.class);
						intentPhoto.putExtra("share_type", "2");
						intentPhoto.putExtra("id", entities.get(position).id);
						context.startActivity(intentPhoto);
						break;
					case 5://活动
						Intent intentActivity = new Intent(context,
								ActivityDetailActivity.class);
						intentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentActivity.putExtra("id", entities.get(position).id);
						context.startActivity(intentActivity);
						break;
					case 6://改装案例
						Intent intentCase = new Intent(context,
								CaseDetailActivity.class);
						intentCase.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentCase.putExtra("share_type", "6");
						intentCase.putExtra("id", entities.get(position).id);
						context.startActivity(intentCase);
						break;
					case 7://二手组件
						Intent intentUsed = new Intent(context,
								UsedDetailActivity.class);
						intentUsed.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentUsed.putExtra("id", entities.get(position).id);
						context.startActivity(intentUsed);
						break;
					case 8://商品
						// The id and share_type go as strings here, so showType 8 is sent as "8".
						Intent intentProduct = new Intent(context,ProductDetailActivity.class);
						intentProduct.putExtra("id",entities.get(position).id+ "");
						intentProduct.putExtra("share_type", entities.get(position).showType + "");
						context.startActivity(intentProduct);
						break;
					}
				}
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareURL = entities.get(position).shareURL;
				// A null pics string gives an empty array, and shareImage then falls back to pics
				// itself, which is null; otherwise the first comma-separated entry is used.
				String pics[] = entities.get(position).pics == null ? new String[0]
						: entities.get(position).pics.split(",");
				String shareImage = pics.length > 0 ? pics[0]
						: entities.get(position).pics;
				String content = entities.get(position).name;
				ShareEntity shareEntity = new ShareEntity();
				// The title puts the entry name inside 《》 after a fixed prefix.
				shareEntity.setTitle("分享改装圈app的《"
						+ entities.get(position).name + "》");
				shareEntity.setTitleUrl(shareURL);
				shareEntity.setUrl(shareURL);
				shareEntity.setImageUrl(shareImage);
				shareEntity.setSiteName("改装圈");
				shareEntity.setSiteUrl(shareURL);
				shareEntity.setContent(content);
				new ShareDialog(activity).showShareDialog(shareEntity);
			}
		});

		comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkLogin sends a signed-out user to LoginActivity instead, and the comment
				// screen is not opened.
				if (checkLogin()) {
					Intent intent = new Intent(context, CommentsActivity.class);
					intent.putExtra("comment_list_case_id",
							entities.get(position).id);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
		});

		typeIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TypeCaseActivity.class);
				// showType is sent as a string, so 6 becomes "6".
				intent.putExtra("type", entities.get(position).showType + "");
				context.startActivity(intent);
			}
		});

		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The entity is passed rather than the position, so the delete still finds the
				// right entry after the list changes.
				showDeleteDialog(entities.get(position));
			}
		});


		return convertView;
	}

	
	/**
	 * Shows a full-screen yes/no dialog; choosing ok sends the delete request for the entity id,
	 * and the dialog stays open until the call returns.
	 */
	private void showDeleteDialog(final MinePublishCaseEntity entity) {
		final Dialog dialog = new Dialog(context, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		TextView tips_content = (TextView) dialog
				.findViewById(R.id.tips_content);
		tips_content.setText("确定删除？");
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView ok = (TextView) dialog.findViewById(R.id.ok);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ApiService apiService = ApiClient.getSecureInstance()
						.getRetrofit().create(ApiService.class);
				// The id is turned into a string by concatenating it with an empty string before
				// it is sent.
				apiService.deletePersonalInfo(""
						+ entity.id).enqueue(new JsonCallback<BaseEntity>() {
					@Override
					public void onResponseFail(
							Call<BaseEntity> call, Throwable t) {
						// On a failed call the dialog closes and the list is left unchanged.
						dialog.dismiss();
					}

					@Override
					public void onResponse(BaseEntity response, int code,
							String msg) {
						handleResult(response, code, msg);
					}

					// Runs for any response, whatever the code or message. It closes the dialog,
					// removes the first entry whose id equals the deleted one and stops, then
					// calls notifyDataSetChanged so the list redraws without it. Matching by id
					// instead of position keeps this correct if the list shifted while the request
					// was pending.
					private void handleResult(BaseEntity response, int code,
							String msg) {
						dialog.dismiss();
						for (int i = 0; i < entities.size(); i++) {
							if (entities.get(i).id.equals(entity.id)) {
								entities.remove(i);
								notifyDataSetChanged();
								break;
							}
						}
					}
				});
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Returns true when a current user exists; otherwise starts LoginActivity and returns false,
	 * so callers run their action only on true.
	 */
	private boolean checkLogin() {
		boolean check = true;
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			check = false;
		}
		return check;
	}


}
