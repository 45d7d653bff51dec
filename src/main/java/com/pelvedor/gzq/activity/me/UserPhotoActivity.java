/*
 * Shows a single photo whose URL comes in the "photoStr" extra, loading it with Glide and using a
 * gray drawable as both placeholder and error image. Tapping the image closes the screen.
 */
package com.pelvedor.gzq.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.utils.StringUtils;

public class UserPhotoActivity extends BaseActivity {
    private ImageView userPhoto;
    private String photoStr="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userphoto);
        initViews();
        // initViews must run first, because readExtras loads into userPhoto.
        readExtras();
    }

    private void readExtras() {
        // With a missing or empty extra, nothing is loaded and photoStr stays "".
        if(!StringUtils.isEmpty(getIntent().getStringExtra("photoStr")))
        {
            photoStr= getIntent().getStringExtra("photoStr");
            //加载图片
            Glide.with(UserPhotoActivity.this).load(photoStr).placeholder(R.drawable.gray).dontAnimate()
                    .error(R.drawable.gray).into(userPhoto);
        }
    }

    private void initViews() {
        userPhoto = (ImageView) findViewById(R.id.userphoto_iv);
        userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
