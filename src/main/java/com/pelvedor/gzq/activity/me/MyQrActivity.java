/*
 * Shows the current user's avatar, name and a QR code built from a fixed prefix plus the user's
 * uid, with buttons to close the screen or open the QR scanner. All of this is set up once in
 * onCreate from MyApplication.getCurrentUser().
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.util.DensityUtil;
import com.google.zxing.WriterException;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.utils.QrCodeUtil;
import com.mining.app.zxing.QrScanActivity;

public class MyQrActivity extends BaseActivity {


	private ImageView leftButton;
	private ImageView rightButton;
	private ImageView avatarView;
	private TextView nameView;
	private ImageView qrView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_qr_activity);
		initViews();
	}

	private void initViews() {
		leftButton = (ImageView) findViewById(R.id.left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightButton = (ImageView) findViewById(R.id.right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(MyQrActivity.this, QrScanActivity.class);
				MyQrActivity.this.startActivity(intent);
			}
		});
		User user = MyApplication.getCurrentUser();
		avatarView = (ImageView) findViewById(R.id.avartar);
		// The gray drawable fills the view while loading and when loading fails.
		Glide.with(this).load(user.getAvatar()).placeholder(R.drawable.gray)
				.dontAnimate().error(R.drawable.gray).into(avatarView);
		nameView = (TextView) findViewById(R.id.name);
		nameView.setText( user.getName());
		qrView=(ImageView) findViewById(R.id.qr);
		String content="modified"+user.getUid();
		Bitmap mBitmap = null;
		try {
			// The code is rendered at 200 dp, converted to pixels for this screen's density.
			mBitmap = QrCodeUtil.createQrCode(content, DensityUtil.dip2px(this, 200));
		} catch (WriterException e1) {
			e1.printStackTrace();
		}
		// If encoding threw, mBitmap is still null here and the image view is left without a
		// bitmap.
		qrView.setImageBitmap(mBitmap);
	}

}
