/*
 * Fills list rows for second-hand listings. Each getView call inflates a fresh row, fills the
 * avatar, badges, prices, address and up to three pictures from the UsedEntity at that position,
 * and attaches click listeners. Taps open detail, user, shop, type or comment screens through
 * Intents started on the stored context. Comment, question and like actions first pass through
 * isLoggedIn, which starts the login screen when no user is set. A like marks the entity and
 * redraws at once, then sendPraise posts it through the API client and clears the mark if the
 * request fails.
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
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.activity.detail.UserDetailActivity;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.entity.UsedEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ShareDialog;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.ViewFinder;
import com.pelvedor.gzq.utils.glide.GlideRoundTransform;
import com.makeramen.RoundedImageView;

import java.util.List;

import retrofit2.Call;

/**
 * 晒二手机型,品牌等
 * 
 */
public class UsedShowAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, to bind Glide loads and to start every Intent; the share path also
	 * casts it to Activity, so that path needs an Activity context.
	 */
	private Context context;

	/**
	 * Same list object the caller passed in, not a copy; the like handler and sendPraise write the
	 * praise field of its items directly before redrawing.
	 */
	private List<UsedEntity> entities;

    /**
     * Reassigned on every getView call, so it always points at the name view of the row built most
     * recently, not at any particular position.
     */
    TextView shopNameTv;

    /**
     * Like shopNameTv, this is replaced on each getView call and only refers to the last row
     * built.
     */
    TextView titleTv;

	/**
	 * Also replaced per getView call; the like icon is chosen from the entity's praise value
	 * rather than changed through this field.
	 */
	ImageView zanIv;

    public UsedShowAdapter(Context context, List<UsedEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	/**
	 * A null list reports zero rows, so getView is not called for an adapter built without data.
	 */
	public int getCount() {
		return entities == null ? 0 : entities.size();
	}

	public Object getItem(int position) {
		return entities.get(position);
	}

	/**
	 * The row position doubles as its id.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * No convertView is reused: every call inflates a new row, so any view a branch below leaves
	 * untouched keeps its layout default instead of state from an earlier item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.listview_show_field_item, null);

        ImageView photoIv = ViewFinder.findView(view,R.id.item_show_filed_photo_iv);

        //头像右上角,显示什么东西,商户,车,相机...等
        final ImageView photoTypeIv = ViewFinder.findView(view,R.id.item_show_filed_photo_type_iv);

		TextView addFriendBtn = ViewFinder.findView(view, R.id.item_show_filed_add_friend_btn);

		shopNameTv = ViewFinder.findView(view, R.id.item_show_filed_shopname_tv);

        TextView timeTv = ViewFinder.findView(view,R.id.item_show_filed_time_tv);

		titleTv = ViewFinder.findView(view, R.id.item_show_filed_title_tv);

        RoundedImageView typeIv = ViewFinder.findView(view, R.id.item_show_filed_type_iv);

		final ImageView imgOneIv = ViewFinder.findView(view,
				R.id.item_show_filed_img_one_iv);

		final ImageView imgTwoIv = ViewFinder.findView(view,
				R.id.item_show_filed_img_two_iv);

		final ImageView imgThreeIv = ViewFinder.findView(view,
				R.id.item_show_filed_img_three_iv);
		
		zanIv = ViewFinder.findView(view, R.id.item_show_filed_zan_iv);

        LinearLayout zanCommentLayout = ViewFinder.findView(view,R.id.showtime_zan_comment_ll);
        LinearLayout usedLayout = ViewFinder.findView(view,R.id.item_used_ll);
        TextView usedTypeTv = ViewFinder.findView(view,R.id.item_used_type_tv);
        TextView oldPriceTv = ViewFinder.findView(view,R.id.item_used_oldsale_tv);
        TextView nowPriceTv = ViewFinder.findView(view,R.id.item_used_nowsale_tv);
        TextView addressTv = ViewFinder.findView(view,R.id.item_used_address_tv);
        ImageView soldIv = ViewFinder.findView(view,R.id.used_yishou_iv);

        LinearLayout zanLayout = ViewFinder.findView(view,R.id.item_show_filed_zan_ll);
        LinearLayout shareLayout = ViewFinder.findView(view,R.id.item_show_filed_share_ll);
        LinearLayout commentLayout = ViewFinder.findView(view,R.id.item_show_filed_comment_ll);
        ImageView imgWrapIv = ViewFinder.findView(view,R.id.item_show_filed_img_wrap_iv);

        // Set the same way for every row: the button is relabelled as a question (提问), the
        // like/comment bar is hidden and the second-hand block is shown.
        addFriendBtn.setText("提问");
        zanCommentLayout.setVisibility(View.GONE);
        usedLayout.setVisibility(View.VISIBLE);

		// Only the data binding is guarded; the listener setup further down reads
		// entities.get(position) without this check.
		if (entities != null && entities.get(position) != null) {
            //头像
            if (!StringUtils.isEmpty(entities.get(position).ulogo)) {
                com.bumptech.glide.Glide.with(context)
                        .load(entities.get(position).ulogo)
                        .transform(new BitmapTransformation[]{new GlideRoundTransform(context, 5)})
                        .placeholder(R.drawable.gray)
                        .dontAnimate()
                        .error(R.drawable.gray)
                        .into(photoIv);
            }

            // 头像右上角
            photoTypeIv.setVisibility(View.VISIBLE);
            // The badge was made visible just above. utype 0 hides it, utype 1 to 5 each choose a
            // badge drawable, and any other value leaves it visible with the layout's background.
            switch (entities.get(position).utype) {
                case 0://用户
                    photoTypeIv.setVisibility(View.GONE);
                    break;
                case 1://模特
                    photoTypeIv.setBackgroundResource(R.drawable.utype_model_img);
                    break;
                case 2://商户
                    photoTypeIv.setBackgroundResource(R.drawable.utype_shop_img);
                    break;
                case 3://车
                    photoTypeIv.setBackgroundResource(R.drawable.utype_car_img);
                    break;
                case 4://摄影
                    photoTypeIv.setBackgroundResource(R.drawable.utype_photo_img);
                    break;
                case 5://改装车
                    photoTypeIv.setBackgroundResource(R.drawable.utype_modified_car_img);
                    break;
            }

            //show字样
            switch (entities.get(position).type) {
                // Type 3 and any value outside 1, 2 and 4 to 7 have no case, so typeIv keeps the
                // image the layout gives it.
                case 1://模特
                    typeIv.setImageResource(R.drawable.type_model_img);
                    break;
                case 2://摄影
                    typeIv.setImageResource(R.drawable.type_photo_img);
                    break;
                case 4://商品
                    typeIv.setImageResource(R.drawable.type_product_img);
                    break;
                case 5://活动
                    typeIv.setImageResource(R.drawable.type_activity_img);
                    break;
                case 6://案例
                    typeIv.setImageResource(R.drawable.type_case_img);
                    break;
                case 7://二手
                    typeIv.setImageResource(R.drawable.type_used_img);
                    break;
            }


            if (!StringUtils.isEmpty(entities.get(position).time)) {
                timeTv.setText(entities.get(position).time.trim()+" 分享了");
            }

            // The sold marker is shown only when isexpired trims to exactly "1". An empty value
            // leaves the marker as the layout defines it.
            if (!StringUtils.isEmpty(entities.get(position).isexpired)) {
                if (entities.get(position).isexpired.trim().equals("1")) {
                    soldIv.setVisibility(View.VISIBLE);
                } else {
                    soldIv.setVisibility(View.GONE);
                }
            }

            // A pu_price of "-1" produces a single 价格 line. Any other non-empty pu_price shows
            // both 原价 and 现价, so pu_price "200" with price "150" gives 原价:200元 and 现价:150元. In the
            // "-1" case, an empty price leaves nowPriceTv at its layout default.
            if (!StringUtils.isEmpty(entities.get(position).pu_price)) {
                if (entities.get(position).pu_price.trim().equals("-1")) {
                    oldPriceTv.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(entities.get(position).price)) {
                        nowPriceTv.setVisibility(View.VISIBLE);
                        nowPriceTv.setText("价格:" + entities.get(position).price.trim()+"元");
                    }
                } else {
                    oldPriceTv.setVisibility(View.VISIBLE);
                    oldPriceTv.setText("原价:" + entities.get(position).pu_price.trim() + "元");
                    if (!StringUtils.isEmpty(entities.get(position).price)) {
                        nowPriceTv.setVisibility(View.VISIBLE);
                        nowPriceTv.setText("现价:" + entities.get(position).price.trim() + "元");
                    } else {
                        nowPriceTv.setVisibility(View.GONE);
                    }
                }
            } else {
                // With no original price only the old-price line is hidden; nowPriceTv and its
                // text are left as inflated.
                oldPriceTv.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(entities.get(position).brandname)) {
                usedTypeTv.setVisibility(View.VISIBLE);
                usedTypeTv.setText("适用车型:"+ entities.get(position).brandname.trim());
            } else {
                usedTypeTv.setVisibility(View.GONE);
            }

            // The address label is always written, with nothing after the colon when delyaddress
            // is empty.
            if (!StringUtils.isEmpty(entities.get(position).delyaddress)) {
                addressTv.setText("所在地:"+ entities.get(position).delyaddress.trim());
            } else {
                addressTv.setText("所在地:");
            }

			// Only the value 1 counts as liked; 0 or any other number shows the plain icon.
			if (entities.get(position).praise == 1) {
				zanIv.setBackgroundResource(R.drawable.excellentcase_zan_press);
			} else {
				zanIv.setBackgroundResource(R.drawable.excellentcase_zan);
			}

			if (!StringUtils.isEmpty(entities.get(position).name)) {
				shopNameTv.setText(entities.get(position).name);
			}

			if (!StringUtils.isEmpty(entities.get(position).content)) {
				titleTv.setText(entities.get(position).content);
			}

			// The picture count picks the layout. One picture uses the separate wide view. Two
			// fill the first two slots. Three or more fill three slots, and pictures after the
			// third are ignored. A null or empty list leaves every slot as inflated.
			if (entities.get(position).picture != null
					&& entities.get(position).picture.size() > 0) {

                switch (entities.get(position).picture.size()) {
                    case 1:
                        imgOneIv.setVisibility(View.GONE);
                        imgTwoIv.setVisibility(View.GONE);
                        imgThreeIv.setVisibility(View.GONE);
                        imgWrapIv.setVisibility(View.VISIBLE);

                        if (entities.get(position).getWidth() != 0 && entities.get(position).getHeight() != 0) {
                            // Both sides are scaled with integer math, multiplying before dividing
                            // so little precision is lost. For example, a 320 x 568 picture with
                            // screenWidth 1080 and screenHeight 1920 gives 320*1080/640 = 540
                            // wide and 568*1920/1136 = 960 high.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(entities.get(position).getWidth() * AppConstants.screenWidth / 640, entities.get(position).getHeight() * AppConstants.screenHeight / 1136);
                            params.setMargins(24 * AppConstants.screenWidth / 720, 0, 0, 0);
                            imgWrapIv.setLayoutParams(params);
                            // This background stays behind the image area while Glide loads into
                            // it; the no-size branch below sets no such background.
                            imgWrapIv.setBackgroundResource(R.drawable.loading_small);

                        } else {
                            // Without a stored size, a square is used. With screenWidth 1080
                            // this is 168*1080/720 = 252 on each side, with a left margin of
                            // 24*1080/720 = 36.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(168 * AppConstants.screenWidth / 720, 168 * AppConstants.screenWidth / 720);
                            params.setMargins(24 * AppConstants.screenWidth / 720, 0, 0, 0);
                            imgWrapIv.setLayoutParams(params);
                        }


                        if (!StringUtils.isEmpty(entities.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(entities.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .into(imgWrapIv);
                        }
                        break;

                    case 2:
                        // For two pictures the third slot and the single wide view keep their
                        // layout visibility; only the two image contents are loaded.
                        if (!StringUtils.isEmpty(entities.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(entities.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .into(imgTwoIv);
                        }
                        if (!StringUtils.isEmpty(entities.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(entities.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .into(imgOneIv);
                        }
                        break;

                    // Reached only with three or more pictures, because size is above zero and not
                    // 1 or 2, so picture.get(2) is within range here.
                    default:
                        if (!StringUtils.isEmpty(entities.get(position).picture.get(0))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(entities.get(position).picture.get(0))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .into(imgOneIv);
                        }
                        if (!StringUtils.isEmpty(entities.get(position).picture.get(1))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(entities.get(position).picture.get(1))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .into(imgTwoIv);
                        }
                        if (!StringUtils.isEmpty(entities.get(position).picture.get(2))) {
                            com.bumptech.glide.Glide.with(context)
                                    .load(entities.get(position).picture.get(2))
                                    .placeholder(R.drawable.gray)
                                    .dontAnimate()
                                    .error(R.drawable.gray)
                                    .into(imgThreeIv);
                        }
                        break;
                }
            }
		}

		//Item监听
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An item whose trimmed id equals 正在发送 only shows a centred toast. Any other item
				// opens UsedDetailActivity with its id.
				if (entities!=null && entities.size()>0){
					if (entities.get(position).id.trim().equals("正在发送")){
						ToastUtil.showCentered("努力上传中");
					}else {
						Intent intent = new Intent(context, UsedDetailActivity.class);
						intent.putExtra("id", entities.get(position).id);
						context.startActivity(intent);
					}
				}
			}
		});

		// Rows for items whose id is 正在发送 get no avatar, share, comment, question, like or type
		// listeners, so those views do nothing when tapped.
		if (!entities.get(position).id.trim().equals("正在发送")){
			//头像监听
			photoIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// utype 2 opens the shop page and utype 0, 1, 3, 4 and 5 open the user page,
					// both keyed by uid. Other values do nothing. FLAG_ACTIVITY_NEW_TASK lets the
					// start work even when context is not an Activity.
					switch (entities.get(position).utype) {
						case 0://用户
						case 1://模特
						case 3://车
						case 4://摄影
						case 5://改装车
							Intent intent = new Intent(context, UserDetailActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("id", entities.get(position).uid);//用户Id
							context.startActivity(intent);
							break;
						case 2://商户
							Intent shopIntent = new Intent(context, ShopDetailActivity.class);
							shopIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							shopIntent.putExtra("id", entities.get(position).uid);//商户Id
							context.startActivity(shopIntent);
							break;

					}
				}
			});

			//分享监听
			shareLayout.setOnClickListener(buildShareListener(entities.get(position)));

			//评论监听
			commentLayout.setOnClickListener(buildCommentListener(entities.get(position)));

			//提问监听
			addFriendBtn.setOnClickListener(buildCommentListener(entities.get(position)));

			//点赞
			zanLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When no user is logged in, isLoggedIn has already opened the login screen
					// and the like is not recorded.
					if (isLoggedIn()){
						// Marks the item as liked and redraws before the request is sent.
						// sendPraise clears the mark again if the server call fails.
						entities.get(position).praise = 1;
						notifyDataSetChanged();
						sendPraise(entities.get(position).id);

					}
				}
			});

			//顶部布局的类型监听
			typeIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The numeric type is sent as a string extra, so type 7 arrives as "7".
					Intent intent = new Intent(context,TypeCaseActivity.class);
					intent.putExtra("type",entities.get(position).type+"");
					context.startActivity(intent);

				}
			});
		}



		return view;
	}

	/**
	 * Captures the item object at bind time, so a tap shares that object's current fields. The
	 * title wraps content in 《》 and appends name after ——. The url serves as title link, page link
	 * and site link. The first picture, if any, becomes the share image.
	 */
	private View.OnClickListener buildShareListener(UsedEntity item) {
		return new View.OnClickListener() {

			public void onClick(View v) {
				ShareEntity shareEntity = new ShareEntity();
				shareEntity.setTitle("分享改装圈app的《"+item.content+"》——"+item.name);
				shareEntity.setTitleUrl(item.url); // 标题的超链接
				shareEntity.setUrl(item.url);
				if (item.picture != null && item.picture.size() > 0) {
					shareEntity.setImageUrl(item.picture.get(0));
				}
				shareEntity.setSiteName("改装圈");
				shareEntity.setSiteUrl(item.url);
				shareEntity.setContent(item.content);
				// The cast fails at tap time if the adapter was built with a non-Activity context.
				new ShareDialog((Activity) context)
						.showShareDialog(shareEntity);
			}

		};
	}

	/**
	 * Shared by the comment bar and the question button, so both open the same comment list keyed
	 * by the item id under comment_list_case_id.
	 */
	private View.OnClickListener buildCommentListener(UsedEntity item) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoggedIn()){
					Intent intent = new Intent(context,CommentsActivity.class);
					intent.putExtra("comment_list_case_id", item.id);
					context.startActivity(intent);
				}
			}

		};
	}

	/**
	 * Builds the service from the secure client on each call and sends the id with the fixed value
	 * "1". The request is queued asynchronously, and results arrive in the callbacks below.
	 */
	private void sendPraise(String id) {

		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);

		apiService.praiseCase(id, "1").enqueue(new JsonCallback() {
			@Override
			public void onResponse(Object object, int code, String msg) {
				// The response is cast to BaseEntity and handed to onPraiseResult, which has an
				// empty body. Because of this, praise stays 1 whatever code or message the server
				// returns.
				BaseEntity entity = (BaseEntity) object;
				onPraiseResult(entity, code, msg);
			}

			// 点赞结果不做处理
			public void onPraiseResult(BaseEntity entity, int code, String msg){

			}

			// 点赞失败时恢复未点赞状态
			@Override
			public void onResponseFail(Call call,Throwable t) {
				// Matches by id across the whole list, not by position, so every entity with that
				// id is reset to 0. A null id matches nothing, although the list is still redrawn.
				for (UsedEntity item : entities) {
					if (item != null && id != null && id.equals(item.id)) {
						item.praise = 0;
					}
				}
				notifyDataSetChanged();

			}
		});
	}

	/**
	 * 是否登陆,不是将启动登陆activity
     */
	private boolean isLoggedIn() {
		// A non-null current user counts as logged in. Otherwise LoginActivity is started without
		// FLAG_ACTIVITY_NEW_TASK and false tells the caller to stop, so the original action is not
		// resumed after login.
		if (MyApplication.getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
			return false;
		} else {
			return true;
		}
	}
}
