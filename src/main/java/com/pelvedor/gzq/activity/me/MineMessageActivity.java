/*
 * Shows and edits the signed-in user's profile: avatar, nickname, gender and signature. Initial
 * values arrive as intent extras and are mirrored in the photoUrl, gender, sign and nickname
 * fields; the nickname, gender and avatar change only after their server call succeeds, while the
 * signature is taken from an edit screen's result. Nickname and gender are edited in dialogs whose
 * buttons route back to this activity's onClick, and the avatar comes from a photo picker and is
 * uploaded as multipart. Leaving by the back icon or the back key returns the four current values
 * with result code 104.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.share.SelectPhotoActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;
import com.makeramen.RoundedImageView;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Map;

/**
 * Desc:我的基本信息
 */
public class MineMessageActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backImage;
	private RoundedImageView photoImage;
	private TextView nicknameText;
	private TextView sexText;
	private TextView signText;
	private RelativeLayout nicknameLayout;
	private RelativeLayout sexLayout;
	private RelativeLayout signLayout;

	/**
	 * These four fields hold the values handed back to the caller; readExtras sets them to null
	 * when an extra is absent.
	 */
	private String photoUrl = "";
	private String gender = "";
	private String sign = "";
	private String nickname = "";

	private Dialog editDialog;
	private Dialog sexDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_message);
		// Views are bound first because readExtras fills them from the intent extras.
		initViews();
		readExtras();
	}
	private void readExtras() {
		photoUrl = getIntent().getStringExtra("photo");
		gender = getIntent().getStringExtra("sex");
		sign = getIntent().getStringExtra("sign");
		nickname = getIntent().getStringExtra("name");
		if (!StringUtils.isEmpty(photoUrl)){
			// Glide is bound to the application context here, so this load is not tied to the
			// activity's lifecycle; the gray drawable shows while loading and on error.
			Glide.with(MyApplication.getInstance()).load(photoUrl).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).into(photoImage);
		}
		if (!StringUtils.isEmpty(gender)){
			// Gender codes: "0" shows as male, "1" as female; any other value leaves the text as
			// laid out.
			if (gender.trim().equals("0")){
				sexText.setText("男");
			}else if (gender.trim().equals("1")){
				sexText.setText("女");
			}
		}
		if (!StringUtils.isEmpty(sign)){
			signText.setText(sign);
		}
		if (!StringUtils.isEmpty(nickname)){
			nicknameText.setText(nickname);
		}
	}

	private void initViews() {
		backImage = (ImageView) findViewById(R.id.mine_message_back_iv);
		photoImage = (RoundedImageView) findViewById(R.id.mine_message_photo_rv);
		nicknameText = (TextView) findViewById(R.id.mine_message_nickname_right_tv);
		sexText = (TextView) findViewById(R.id.mine_message_sex_right_tv);
		signText = (TextView) findViewById(R.id.mine_message_sign_right_tv);
		nicknameLayout = (RelativeLayout) findViewById(R.id.mine_message_nickname_rl);
		sexLayout = (RelativeLayout) findViewById(R.id.mine_message_sex_rl);
		signLayout = (RelativeLayout) findViewById(R.id.mine_message_sign_rl);
		nicknameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		signLayout.setOnClickListener(this);
		backImage.setOnClickListener(this);
		photoImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.mine_message_back_iv:
				// The same four extras and result code 104 are sent on the back key, so both exits
				// report the same data.
				Intent intent = new Intent();
				intent.putExtra("photo", photoUrl);
				intent.putExtra("sex", gender);
				intent.putExtra("sign", sign);
				intent.putExtra("name", nickname);
				setResult(104, intent);
				finish();
				break;
			case R.id.mine_message_photo_rv:
				Intent photoIntent = new Intent(this, SelectPhotoActivity.class);
				// share_type "1000" is passed to the photo picker, whose reply arrives with
				// request code 2004.
				photoIntent.putExtra("share_type", "1000");
				startActivityForResult(photoIntent, 2004);
				break;
			case R.id.mine_message_nickname_rl:
				showEditDialog("修改昵称");
				break;
			case R.id.mine_message_sex_rl:
				showSexDialog();
				break;
			case R.id.mine_message_sign_rl:
				Intent introIntent = new Intent(this,EditIntroActivity.class);
				introIntent.putExtra("intro", sign);
				startActivityForResult(introIntent,105);
				break;
			// The dialog buttons handled below are wired to this listener when their dialogs are
			// built, so their ids arrive here too.
			case R.id.mine_edit_cacle_tv:
				dismissEditDialog();
				break;
			case R.id.dialog_mine_message_gender_male:
				updateGender("0");
				dismissSexDialog();
				break;
			case R.id.dialog_mine_message_gender_female:
				updateGender("1");
				dismissSexDialog();
				break;
			case R.id.dialog_mine_message_gender_cancel:
				dismissSexDialog();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event acts; repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent = new Intent();
			intent.putExtra("photo", photoUrl);
			intent.putExtra("sex", gender);
			intent.putExtra("sign", sign);
			intent.putExtra("name", nickname);
			setResult(104,intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Views of the most recently built nickname dialog, replaced each time a new one is built.
	 */
	private TextView editTitleText;
	private EditText editText;

	private void showEditDialog(String title) {
		View dialogView = View.inflate(this, R.layout.dialog_mine_edit, null);
		// Calling this while the dialog is showing dismisses it instead of opening another; each
		// new open inflates and wires a fresh view.
		if (editDialog != null && editDialog.isShowing()){
			editDialog.dismiss();
		} else{
			editDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
			editTitleText = (TextView) dialogView.findViewById(R.id.mine_edit_title_tv);
			editTitleText.setText(title);
			editText = (EditText) dialogView.findViewById(R.id.mine_edit_et);
			// The edit box starts from the displayed nickname, not from the nickname field.
			editText.setText(nicknameText.getText().toString());
			dialogView.findViewById(R.id.mine_edit_cacle_tv).setOnClickListener(this);
			editTitleText.setOnClickListener(this);
			dialogView.findViewById(R.id.mine_edit_et).setOnClickListener(this);
			editDialog.setCanceledOnTouchOutside(false);
			dialogView.findViewById(R.id.mine_edit_sure_tv).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty entry just closes the dialog without sending a request.
					if (!StringUtils.isEmpty(editText.getText().toString())){
						updateNickname(editText.getText().toString());
						dismissEditDialog();
					}else {
						dismissEditDialog();
					}
				}
			});
			editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// The keyboard is raised in onShow, after the dialog is on screen.
					StringUtils.showKeyboard(editText);
				}
			});
			editDialog.show();
			editDialog.getWindow().setGravity(Gravity.CENTER);
			editDialog.setContentView(dialogView);
		}
	}

	private void dismissEditDialog() {
		if (editDialog != null && editDialog.isShowing()){
			// Hides the keyboard opened in onShow before the dialog goes away.
			if (editText != null){
				StringUtils.hideKeyboard(editText);
			}
			editDialog.dismiss();
		}
	}

	/**
	 * The final parameter shadows the field, so the success callback writes the field through
	 * MineMessageActivity.this.
	 */
	private void updateNickname(final String nickname){
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.changeNickName(nickname)
				.enqueue(new JsonCallback(this, true, true) {
					public void onSuccess(BaseEntity baseEntity, int i, String message) {
						ToastUtil.showCentered("修改昵称成功");
						MineMessageActivity.this.nickname = nickname;
						nicknameText.setText(nickname);
						// The user held by MyApplication is changed and set back, keeping it in
						// step with the screen.
						User user = MyApplication.getCurrentUser();
						user.setName(nickname);
						MyApplication.setCurrentUser(user);
					}

					@Override
					public void onResponse(Object response, int code, String message) {
						onSuccess((BaseEntity) response, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {

					}
				});
	}

	private void showSexDialog() {
		View dialogView = View.inflate(this, R.layout.dialog_mine_message_sex, null);
		if (sexDialog != null && sexDialog.isShowing()){
			sexDialog.dismiss();
		} else{
			sexDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
			dialogView.findViewById(R.id.dialog_mine_message_gender_male).setOnClickListener(this);
			dialogView.findViewById(R.id.dialog_mine_message_gender_female).setOnClickListener(this);
			dialogView.findViewById(R.id.dialog_mine_message_gender_cancel).setOnClickListener(this);
			sexDialog.show();
			sexDialog.getWindow().setGravity(Gravity.BOTTOM);
			sexDialog.setContentView(dialogView);
		}
	}

	private void dismissSexDialog() {
		if (sexDialog != null && sexDialog.isShowing()){
			sexDialog.dismiss();
		}
	}

	private void updateGender(final String gender){
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.changeGender(gender)
				.enqueue(new JsonCallback(this, true, true) {
					public void onSuccess(BaseEntity baseEntity, int i, String message) {
						// Any code other than "0" is shown as female here; the shown callers pass
						// only "0" or "1".
						if (gender.equals("0")){
							sexText.setText("男");
							MineMessageActivity.this.gender = gender;
						} else {
							sexText.setText("女");
							MineMessageActivity.this.gender = gender;
						}
						User user = MyApplication.getCurrentUser();
						// The string code is parsed to an int for the cached user, so "1" becomes
						// 1.
						user.setGender(Integer.parseInt(gender));
						MyApplication.setCurrentUser(user);
					}

					@Override
					public void onResponse(Object response, int code, String message) {
						onSuccess((BaseEntity) response, code, message);
					}

					@Override
					public void onResponseFail(Call call, Throwable throwable) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (2004 == requestCode){
			if (data != null) {
				final ArrayList<String> imagePaths = data.getStringArrayListExtra("share_image_list");
				if (imagePaths != null && imagePaths.size() >= 1) {
					// The first chosen image is sent as the "pic" part; the other multipart fields
					// carry uid, token, phone type and a fixed version string as plain text.
					Map<String,RequestBody> params = StringUtils.buildImagePart(imagePaths.get(0), "pic");
					// Concatenating with "" turns the uid and token into strings for the text
					// parts.
					String uid = MyApplication.getCurrentUser().getUid()+"";
					String token = MyApplication.getCurrentUser().getToken()+"";
					params.put("uid", RequestBody.create(MediaType.parse("text/plain"), uid));
					params.put("token", RequestBody.create(MediaType.parse("text/plain"), token));
					params.put("phoneType", RequestBody.create(MediaType.parse("text/plain"), "android"));
					params.put("version", RequestBody.create(MediaType.parse("text/plain"), "1.2.2"));
					// The long-timeout client carries the image upload.
					ApiClient.getLongTimeoutInstance().getRetrofit().create(ApiService.class)
							.changeInfoOfHeader(params)
							.enqueue(new DialogCallback<String>(this, true, true) {
								@Override
								public void onSuccess(String response, int code, String message) {
									// photoUrl and the cached avatar take the picked image path,
									// which is also what the back exit returns.
									photoUrl = imagePaths.get(0);
									MyApplication.getCurrentUser().setAvatar(imagePaths.get(0));
									Glide.with(MineMessageActivity.this).load(imagePaths.get(0)).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(photoImage);
								}
								@Override
								public void onResponseFail(Call<String> call, Throwable throwable) {
								}
							});
				} else{
					LogHelper.debug(className, "没有选择图片");
				}
			}
		} else if (requestCode == 105 && resultCode == 106){
			sign = data.getStringExtra("intro");
			signText.setText(sign);
		}
	}
}
