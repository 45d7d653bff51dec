/*
 * Binds case posts to list rows showing the author, text, up to three pictures and share, comment
 * and praise controls, with mode changing what is shown. Each row's avatar, comment and praise
 * listeners are attached once and read the current case or its id from view tags that getView
 * refreshes on every bind. A praise tap checks login, then togglePraise sends a request whose
 * response flips the case's praise flag and count and copies them onto list entries with the same
 * id.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ScreenUtils;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;

import java.util.ArrayList;

public class CaseAdapter extends ListBaseAdapter<CaseEntity> {

	private ViewHolder holder;
	private Context context = null;
	/**
	 * The praise view and case of the most recent tap; togglePraise reads clickedView when it is
	 * called.
	 */
	private View clickedView;
	private CaseEntity clickedCase = null;
	/**
	 * Layout variant fixed at construction; 2 and 4 hide the avatar and widen the pictures, and
	 * each adds its own hiding rules in getView.
	 */
	private int mode;

	public CaseAdapter(Activity context, ArrayList<CaseEntity> list, int mode) {
		super(context);
		this.context = context;
		this.mode = mode;
		setItems(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.case_list_item, null);

			holder = new ViewHolder();
			holder.avatarLayout = convertView.findViewById(R.id.case_item_avatar_layout);
			holder.avatar = (ImageView) convertView.findViewById(R.id.case_item_avatar_iv);
			holder.userTypeIcon = (ImageView) convertView.findViewById(R.id.case_item_user_type_iv);
			holder.author = (TextView) convertView.findViewById(R.id.case_item_author_tv);
			holder.time = (TextView) convertView.findViewById(R.id.case_item_time_tv);
			holder.news = (TextView) convertView.findViewById(R.id.case_item_news_tv);
			holder.atText = (TextView) convertView.findViewById(R.id.case_item_at_string_tv);
			holder.imageLayout = convertView.findViewById(R.id.case_item_image_layout);
			holder.image1 = (ImageView) convertView.findViewById(R.id.case_item_image_1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.case_item_image_2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.case_item_image_3);
			holder.operateLayout = convertView.findViewById(R.id.case_item_operate_button_layout);
			holder.shareLayout = convertView.findViewById(R.id.case_item_share_layout);
			holder.commentLayout = convertView.findViewById(R.id.case_item_comment_layout);
			holder.commentText = (TextView) convertView.findViewById(R.id.case_item_comment_tv);
			holder.praiseLayout = convertView.findViewById(R.id.case_item_praise_layout);
			holder.praiseText = (TextView) convertView.findViewById(R.id.case_item_praise_tv);
			holder.bottomLine = convertView.findViewById(R.id.case_item_bottom_line);

			// 根据宽度计算图片大小
			int imageWidth = 0;
			// Horizontal space taken by the avatar column, subtracted from the screen width along
			// with the row margins to get the width left for the three pictures.
			float otherWidth = context.getResources().getDimension(R.dimen.case_item_avatar_layout_width) + context.getResources().getDimension(R.dimen.case_item_avatar_layout_right_margin);
			if (mode == 2 || mode == 4) {
				otherWidth = 0;
			}
			imageWidth = (int)(ScreenUtils.getScreenWidth(context) - otherWidth - context.getResources().getDimension(R.dimen.me_fans_list_item_margin_left) - context.getResources().getDimension(R.dimen.me_fans_list_item_margin_right));

			int imageMarginRL = (int)context.getResources().getDimension(R.dimen.case_item_image_right_left_margin);
			// Splits the remaining width across three pictures after four margins; for example an
			// 870 px width with 10 px margins gives (870 - 40) / 3 = 276 px, the integer division
			// dropping the remainder.
			int singleImageWidth = (imageWidth - imageMarginRL*4)/3;

			// Stored in a field because rows with two or more pictures reapply it to image1 in
			// getView after a single-picture row has replaced image1's size with wrap content.
			imageParams = new LinearLayout.LayoutParams(singleImageWidth, singleImageWidth);
			imageParams.setMargins(0, 0, imageMarginRL, 0);

			LinearLayout.LayoutParams image2Params = new LinearLayout.LayoutParams(singleImageWidth, singleImageWidth);
			image2Params.setMargins(imageMarginRL, 0, imageMarginRL, 0);

			LinearLayout.LayoutParams image3Params = new LinearLayout.LayoutParams(singleImageWidth, singleImageWidth);
			image3Params.setMargins(imageMarginRL, 0, 0, 0);

			holder.image1.setLayoutParams(imageParams);
			holder.image2.setLayoutParams(image2Params);
			holder.image3.setLayoutParams(image3Params);

			// The case is read from the tag at click time, so it follows whatever case the
			// recycled row now shows; author type 2 opens the shop page, any other type the user
			// page.
			holder.avatarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CaseEntity author = (CaseEntity)v.getTag();

					if (author.getUtype() == 2) {
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.putExtra("id", "" + author.getUid());
						context.startActivity(intent);
					} else { // 非店铺用户的个人主页
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.putExtra("id", "" + author.getUid());
						context.startActivity(intent);
					}
				}
			});
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, CommentsActivity.class);
					intent.putExtra("comment_list_case_id", (String) v.getTag());
					context.startActivity(intent);
				}
			});
			holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (checkLogin()) {
						// Kept in fields; togglePraise captures this view and case for its request
						// callback, so a second tap does not affect an earlier request.
						clickedView = v;
						clickedCase = (CaseEntity)v.getTag();
						togglePraise(clickedCase);
					}
				}
			});

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CaseEntity mCase = getItem(position);

		// Mode 2 hides the avatar and the separate text view and shows the case content in the
		// author view in black; this holds for every row because mode never changes.
		if (mode == 2) {
			holder.avatarLayout.setVisibility(View.GONE);
			holder.news.setVisibility(View.GONE);
			holder.author.setTextColor(context.getResources().getColor(R.color.black));
			holder.author.setText(mCase.getContent());
		} else {
			com.bumptech.glide.Glide.with(context)
					.load(mCase.getUlogo())
					.transform(new BitmapTransformation[] { new GlideRoundTransform(context, 5) })
					.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
					.into(holder.avatar);
			holder.author.setText(mCase.getUname());
			holder.news.setText(mCase.getContent());

			// Types 0 to 5 each set the badge; any other value leaves the badge as the recycled
			// row last had it.
			switch (mCase.getUtype()) {
				case 0:
					holder.userTypeIcon.setVisibility(View.INVISIBLE);
					break;
				case 1:
					holder.userTypeIcon.setVisibility(View.VISIBLE);
					holder.userTypeIcon.setImageResource(R.drawable.utype_model_img);
					break;
				case 2:
					holder.userTypeIcon.setVisibility(View.VISIBLE);
					holder.userTypeIcon.setImageResource(R.drawable.utype_shop_img);
					break;
				case 3:
					holder.userTypeIcon.setVisibility(View.VISIBLE);
					holder.userTypeIcon.setImageResource(R.drawable.utype_car_img);
					break;
				case 4:
					holder.userTypeIcon.setVisibility(View.VISIBLE);
					holder.userTypeIcon.setImageResource(R.drawable.utype_photo_img);
					break;
				case 5:
					holder.userTypeIcon.setVisibility(View.VISIBLE);
					holder.userTypeIcon.setImageResource(R.drawable.utype_modified_car_img);
					break;
				default:
					break;
			}
		}


		// Refreshed on every bind because the avatar listener was attached when the row was
		// inflated and reads its case from this tag.
		holder.avatarLayout.setTag(mCase);
		holder.time.setText(mCase.getTime());

		// Mode 4 shows only the text, pictures and bottom line, without time, author, avatar or
		// the share, comment and praise buttons.
		if (mode == 4) {
			holder.time.setVisibility(View.GONE);
			holder.author.setVisibility(View.GONE);
			holder.avatarLayout.setVisibility(View.GONE);
			holder.operateLayout.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		}

		// 图片 
		holder.image1.setVisibility(View.INVISIBLE);
		holder.image2.setVisibility(View.INVISIBLE);
		holder.image3.setVisibility(View.INVISIBLE);

		// All three pictures were set INVISIBLE just above so a recycled row never keeps the
		// previous case's pictures; slots beyond the picture count stay INVISIBLE and keep their
		// space, and a null or empty list shows none.
		ArrayList<String> imagesList = (ArrayList<String>) mCase.getPicture();
		if (imagesList != null && imagesList.size() > 0) {
			if (imagesList.size() > 0) {
				// A single picture takes its natural size with a 4 px right margin and the other
				// two slots leave the layout; two pictures, for example, fill image1 and image2 at
				// the computed size and leave image3 invisible.
				if (imagesList.size() == 1) {
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					imageParams.setMargins(0, 0, 4, 0);
					holder.image1.setLayoutParams(imageParams);
					holder.image2.setVisibility(View.GONE);
					holder.image3.setVisibility(View.GONE);
				} else {
					holder.image1.setLayoutParams(imageParams);
				}
				holder.image1.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context)
						.load(imagesList.get(0))
						.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
						.into(holder.image1);
			}
			if (imagesList.size() > 1) {
				holder.image2.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context)
						.load(imagesList.get(1))
						.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
						.into(holder.image2);
			}
			if (imagesList.size() > 2) {
				holder.image3.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(context)
						.load(imagesList.get(2))
						.placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray)
						.into(holder.image3);;
			}
		}

		// 分享
		holder.shareLayout.setOnClickListener(createShareListener(mCase));

		// 评论
		holder.commentText.setText(" " + mCase.getComment_number());
		holder.commentLayout.setTag("" + mCase.getId());

		// 点赞
		holder.praiseText.setText(" " + mCase.getLove_number());
		// A praise value of 1 means the current user has praised this case and picks the pressed
		// icon; any other value picks the plain icon.
		if (mCase.getPraise() == 1) {
			holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.excellentcase_zan_press), null, null, null);
		} else {
			holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.excellentcase_zan), null, null, null);
		}
		// The praise listener takes the case from this tag, and the praise callback compares it by
		// reference to tell whether the row still shows the same case.
		holder.praiseLayout.setTag(mCase);

		return convertView;
	}

	/**
	 * Built anew on every bind around the shown case, so it needs no tag; the preview is the first
	 * picture, and the link is the case URL, or that picture's URL when the case URL is null or
	 * empty.
	 */
	private View.OnClickListener createShareListener(final CaseEntity caseEntity) {
		
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					String sharecontent = caseEntity.getContent();


					ArrayList<String> imagesList = (ArrayList<String>) caseEntity.getPicture();
					String sharePreImageUrl = null;
					if (imagesList != null && imagesList.size() > 0) {
						sharePreImageUrl = imagesList.get(0);
					}

					String shareUrl = caseEntity.getUrl();
					if (shareUrl == null || shareUrl.length() <= 0) {
						shareUrl = sharePreImageUrl;
					}

					ShareEntity share = new ShareEntity();
					share.setTitle("分享改装圈app的《" + caseEntity.getContent() +"》——"+ caseEntity.getUname());
					share.setTitleUrl(shareUrl);
					share.setUrl(shareUrl);
					share.setImageUrl(sharePreImageUrl);

					share.setSiteName("改装圈");
					share.setSiteUrl(shareUrl);
					share.setContent(sharecontent);

					ShareDialog shareDialog = new ShareDialog((Activity)context);
					shareDialog.showShareDialog(share);
				}
			}
		};
	}

	/**
	 * Picks 2 when the case is already praised and 1 otherwise, and sends it with the case id,
	 * both as strings.
	 */
	private void togglePraise(final CaseEntity caseEntity) {
		// 加1，表示点赞；加2，表示取消点赞
		int plus = caseEntity.getPraise() == 1 ? 2 : 1;
		final View praiseView = clickedView;

		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).praiseCase(""+caseEntity.getId(), ""+plus).enqueue(new JsonCallback() {
			@Override
			public void onResponse(Object response, int code, String message) {
				// The response is cast to BaseEntity but its code and message are not read; the
				// flip depends only on the case's current flag.
				handleResponse((BaseEntity) response, code, message);
			}

			public void handleResponse(BaseEntity response, int code, String message) {
				// This acts on the caseEntity this request was made for and on the view tapped for
				// it, while that view still shows this case.
				boolean sameRow = praiseView != null && praiseView.getTag() == caseEntity;
				TextView praiseTextView = sameRow ? (TextView)praiseView.findViewById(R.id.case_item_praise_tv) : null;
				// For example a praised case with 10 praises becomes unpraised with 9; an
				// unpraised case with 10 becomes praised with 11.
				if (caseEntity.getPraise() == 1) { // 已经赞过了
					// 取消赞
					caseEntity.setPraise(0);
					caseEntity.setLove_number(caseEntity.getLove_number() - 1);
					if (praiseTextView != null) {
						praiseTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.excellentcase_zan), null, null, null);
						praiseTextView.setText(" "+caseEntity.getLove_number());
					}
				} else {
					// 点赞
					caseEntity.setPraise(1);
					caseEntity.setLove_number(caseEntity.getLove_number() + 1);
					if (praiseTextView != null) {
						praiseTextView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.excellentcase_zan_press), null, null, null);
						praiseTextView.setText(" "+caseEntity.getLove_number());
					}
				}

				// 修改LIST中的项
				for (int i = 0; i < getItems().size(); i++) {
					// Copies the flag and count onto every list entry with the same id, so other
					// copies of the case show the new values on their next bind.
					CaseEntity tempCase = getItems().get(i);
					if (tempCase.getId() == caseEntity.getId()) {
						tempCase.setPraise(caseEntity.getPraise());
						tempCase.setLove_number(caseEntity.getLove_number());
					}
				}
			}

			// A failed request changes nothing, so the icon and count keep their earlier values.
			@Override
			public void onResponseFail(Call call, Throwable e) {
			}
		});
	}

	/**
	 * Opens the login screen and returns false when no user is logged in, so every caller skips
	 * its action; returns true otherwise.
	 */
	private boolean checkLogin() {
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(activity, LoginActivity.class);
			activity.startActivity(intent);
			return false;
		}
		return true;
	}

	private LinearLayout.LayoutParams imageParams;

	class ViewHolder {
		View avatarLayout;
		ImageView avatar;
		ImageView userTypeIcon;
		TextView author;
		TextView time;
		TextView news;
		TextView atText;
		View imageLayout;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		View operateLayout;
		View shareLayout;
		View commentLayout;
		TextView commentText;
		View praiseLayout;
		TextView praiseText;
		View bottomLine;
	}
}
