/*
 * Feeds a ListView with one row per case in the shared list, showing the author's avatar, name,
 * text, car type, praise state and up to three pictures, all loaded through Glide. getView builds
 * every row and attaches click handlers that read the list by position when tapped, opening
 * profile, detail, comment or share screens. The praise and comment actions first pass through
 * isLoggedIn, which sends the user to the login screen when there is no current user. A praise tap
 * updates the icon at once and then posts the praise through praiseCase.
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
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.cases.CommentsActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.glide.GlideCircleTransform;

import java.util.List;

public class TabCaseAdapter extends BaseAdapter{

	/**
	 * Used for inflating rows, loading images and starting every screen except the share dialog.
	 */
	private Context context;
	/**
	 * The list is kept by reference, so click handlers read whatever element sits at their
	 * position when tapped, not when the row was bound.
	 */
	private List<CaseEntity> cases;
	/**
	 * Only the share dialog uses this activity; all other navigation goes through context.
	 */
	private Activity activity;
	public TabCaseAdapter(Context context, List<CaseEntity> cases,
						Activity activity) {
		this.context = context;
		this.cases = cases;
		this.activity = activity;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows rather than failing.
		return cases == null ? 0 : cases.size();
	}

	@Override
	public Object getItem(int i) {
		// Unlike getCount, this has no null check and expects a valid index into a non-null list.
		return cases.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position itself serves as the id, so ids follow list order.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		 // A fresh row is inflated on every call and the recycled view is not reused, so any field
		 // not set below keeps its layout default.
		 view = LayoutInflater.from(context).inflate(R.layout.listview_case_item, null);

		ImageView img_one_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_img_one_iv);
		ImageView img_two_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_img_two_iv);
		ImageView img_three_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_img_three_iv);
		 ImageView photo_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_photo_iv);
		ImageView zan_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_zan_iv);
		ImageView share_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_share_iv);
		ImageView comment_iv = (ImageView) ViewFinder.findView(view, R.id.listview_case_item_comment_iv);
		TextView name_tv = (TextView) ViewFinder.findView(view,R.id.listview_case_item_name_tv);
		TextView title_tv = (TextView) ViewFinder.findView(view,R.id.listview_case_item_title_tv);
		TextView car_tv = (TextView) ViewFinder.findView(view,R.id.listview_case_item_car_tv);

		// With this guard false, the row keeps its layout defaults, but the click handlers below
		// are still attached.
		if(cases != null && !cases.isEmpty() && cases.get(position) != null){

			if(!StringUtils.isEmpty(cases.get(position).getUlogo())){
				// The avatar is cropped to a circle, with the gray drawable shown while loading
				// and on error.
				com.bumptech.glide.Glide.with(context).load(cases.get(position).getUlogo()).transform(new BitmapTransformation[]{new GlideCircleTransform(context)}).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photo_iv);
			}
			if(!StringUtils.isEmpty(cases.get(position).getUname())){
				name_tv.setText(cases.get(position).getUname());
			}
			if(!StringUtils.isEmpty(cases.get(position).getContent())){
				title_tv.setText(cases.get(position).getContent());
			}
			// The car type line is hidden entirely when empty, so it takes no space in the row.
			if(!StringUtils.isEmpty(cases.get(position).getCartype())){
				car_tv.setText(cases.get(position).getCartype());
				car_tv.setVisibility(View.VISIBLE);
			}else{
				car_tv.setVisibility(View.GONE);
			}
			// The string form of the praise value is never empty, so this check always passes; a
			// value of 1 shows the pressed icon and any other value the plain one.
			if(!StringUtils.isEmpty(cases.get(position).getPraise() + "")){
				if(cases.get(position).getPraise() == 1){
					zan_iv.setImageResource(R.drawable.excellentcase_zan_press);
				}else{
					zan_iv.setImageResource(R.drawable.excellentcase_zan);
				}
			}
			// A null or empty picture list leaves all three image views at their defaults.
			if(cases.get(position).getPicture() != null && cases.get(position).getPicture().size() > 0){
				// The count picks how many slots to fill: 1 fills the first, 2 fills the first
				// two, and any larger count fills all three, so with five pictures only indices 0
				// to 2 are shown.
				switch (cases.get(position).getPicture().size()){
					case 1:
						if(!StringUtils.isEmpty(cases.get(position).getPicture().get(0))){
							com.bumptech.glide.Glide.with(context).load(cases.get(position).getPicture().get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_one_iv);
						}
						break;
					case 2:
						if(!StringUtils.isEmpty(cases.get(position).getPicture().get(1))){
							com.bumptech.glide.Glide.with(context).load(cases.get(position).getPicture().get(1)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_two_iv);
						}
						if(!StringUtils.isEmpty(cases.get(position).getPicture().get(0))){
							com.bumptech.glide.Glide.with(context).load(cases.get(position).getPicture().get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_one_iv);
						}
						break;
					default:
						if(!StringUtils.isEmpty(cases.get(position).getPicture().get(0))){
							com.bumptech.glide.Glide.with(context).load(cases.get(position).getPicture().get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_one_iv);
						}
						if(!StringUtils.isEmpty(cases.get(position).getPicture().get(1))){
							com.bumptech.glide.Glide.with(context).load(cases.get(position).getPicture().get(1)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_two_iv);
						}
						if(!StringUtils.isEmpty(cases.get(position).getPicture().get(2))){
							com.bumptech.glide.Glide.with(context).load(cases.get(position).getPicture().get(2)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(img_three_iv);
						}
						break;
				}
			}
		}
		photo_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The string form of the user type is never empty, so this test always passes;
				// type 2 opens the shop page and any other value the user page, both keyed by the
				// author's id.
				if(!StringUtils.isEmpty(cases.get(position).getUtype() + "")){
					if(cases.get(position).getUtype() == 2){
						//商家
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id",cases.get(position).getUid());
						context.startActivity(intent);
					}else{
						//普通用户
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id",cases.get(position).getUid());
						context.startActivity(intent);
					}
				}
			}
		});
		// Tapping the name behaves exactly like tapping the avatar.
		name_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!StringUtils.isEmpty(cases.get(position).getUtype() + "")){
					if(cases.get(position).getUtype() == 2){
						//商家
						Intent intent = new Intent(context, ShopDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id",cases.get(position).getUid());
						context.startActivity(intent);
					}else{
						//普通用户
						Intent intent = new Intent(context, UserDetailActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("id",cases.get(position).getUid());
						context.startActivity(intent);
					}
				}
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed type decides the detail screen: 1 and 2 both open the photo page
				// with share_type set to that same value, 5 the activity page, 6 the case page, 7
				// the used page and 8 the product page; any other value does nothing.
				if(!StringUtils.isEmpty(cases.get(position).getType())){
					if(cases.get(position).getType().trim().equals("1")){
						Intent intent_photo = new Intent(context, PhotoDetailActivity.class);
						intent_photo.putExtra("share_type","1");
						intent_photo.putExtra("id",cases.get(position).getId());
						context.startActivity(intent_photo);
					}else if(cases.get(position).getType().trim().equals("2")){
						Intent intent_ps_photo = new Intent(context, PhotoDetailActivity.class);
						intent_ps_photo.putExtra("share_type","2");
						intent_ps_photo.putExtra("id",cases.get(position).getId());
						context.startActivity(intent_ps_photo);
					}else if(cases.get(position).getType().trim().equals("5")){
						Intent intent_act = new Intent(context, ActivityDetailActivity.class);
						intent_act.putExtra("id",cases.get(position).getId());
						context.startActivity(intent_act);
					}else if(cases.get(position).getType().trim().equals("6")){
						Intent intent = new Intent(context, CaseDetailActivity.class);
						intent.putExtra("id",cases.get(position).getId());
						context.startActivity(intent);
					}else if(cases.get(position).getType().trim().equals("7")){
						Intent intent_used = new Intent(context, UsedDetailActivity.class);
						intent_used.putExtra("id",cases.get(position).getId());
						context.startActivity(intent_used);
					}else if(cases.get(position).getType().trim().equals("8")){
						Intent intent_product = new Intent(context, ProductDetailActivity.class);
						intent_product.putExtra("id",cases.get(position).getId());
						context.startActivity(intent_product);
					}
				}

			}
		});
		zan_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon switches to pressed before the request is sent and is not reverted,
				// because praiseCase ignores the result.
				if(isLoggedIn()){
					zan_iv.setImageResource(R.drawable.excellentcase_zan_press);
					praiseCase(cases.get(position).getId());
				}

			}
		});
		share_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The case URL serves as title URL, link and site URL of the share entry.
				String titleUrl = cases.get(position).getUrl();
				// The first picture is used as the share image; a case without pictures has none.
				String imageUrl = cases.get(position).getPicture() == null || cases.get(position).getPicture().isEmpty() ? null : cases.get(position).getPicture().get(0);
				String content = cases.get(position).getContent();
				ShareEntity entity = new ShareEntity();
				// The share title joins the case text and author name around fixed wording.
				entity.setTitle("分享改装圈app的《" + cases.get(position).getContent() + "》——" + cases.get(position).getUname());
				entity.setTitleUrl(titleUrl);
				entity.setUrl(titleUrl);
				entity.setImageUrl(imageUrl);
				entity.setSiteName("改装圈");
				entity.setSiteUrl(titleUrl);
				entity.setContent(content);
				new ShareDialog(activity).showShareDialog(entity);
			}
		});
		comment_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Commenting needs a logged-in user; otherwise isLoggedIn opens the login screen
				// and this does nothing more.
				if(isLoggedIn()){
					Intent intent_comment = new Intent(context, CommentsActivity.class);
					// The comments screen reads the case id under this key.
					intent_comment.putExtra("comment_list_case_id",cases.get(position).getId());
					intent_comment.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent_comment);
				}

			}
		});
		return view;
	}


	/**
	 * Posts a praise for the case with the fixed flag "1" through the secure API client; the call
	 * is asynchronous and both callbacks leave the UI untouched.
	 */
	private void praiseCase(String id) {
		ApiClient.getSecureInstance()
				.getRetrofit().create(ApiService.class)
				.praiseCase(id, "1")
				.enqueue(new JsonCallback<BaseEntity>() {

			@Override
			public void onResponse(BaseEntity data, int statusCode, String message) {
				handlePraiseResponse(data, statusCode, message);
			}

			public void handlePraiseResponse(BaseEntity data, int statusCode, String message) {
			}

			@Override
			public void onResponseFail(Call<BaseEntity> call, Throwable t) {
			}
		});
	}

	/**
	 * Returns false and opens the login screen when no user is signed in, so callers only need to
	 * skip their action on false.
	 */
	private boolean isLoggedIn() {
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		}
		return true;
	}
}
