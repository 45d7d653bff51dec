/*
 * Shows one picture from a DetailPictureEntity passed as the "image_edit_picture_object" extra,
 * lets the user edit its description, and returns the entity under "picture_object". Delete
 * returns result code 1. Leaving by the back icon or the back key returns code 2 with the new text
 * in content if the text box is not empty. Otherwise it finishes with no result, so clearing the
 * text never reaches the caller.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.utils.StringUtils;

public class ImageEditActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton = null;
    private ImageView deleteButton = null;
    private ImageView imageView = null;
    private EditText descriptionEdit = null;

    private DetailPictureEntity detailPicture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.case_share_image_edit_activity);

        // When the extra is missing the views stay empty.
        detailPicture = (DetailPictureEntity) getIntent().getSerializableExtra("image_edit_picture_object");

        initViews();

        if (detailPicture != null) {
            if (!StringUtils.isEmpty(detailPicture.content)) {
                descriptionEdit.setText(detailPicture.content);
            }
            if (!StringUtils.isEmpty(detailPicture.path)) {

                // The gray drawable shows while loading and on error. centerCrop fills the view
                // and crops any overflow.
                Glide.with(this).load(detailPicture.path).placeholder(R.drawable.gray).dontAnimate().error(R.drawable.gray).centerCrop().into(imageView);
            }

        }
    }


    private void initViews() {
        backButton = (ImageView) findViewById(R.id.case_share_image_edit_back_iv);
        backButton.setOnClickListener(this);

        deleteButton = (ImageView) findViewById(R.id.case_share_image_edit_delete_iv);
        deleteButton.setOnClickListener(this);

        imageView = (ImageView) findViewById(R.id.case_share_image_edit_image_iv);

        descriptionEdit = (EditText) findViewById(R.id.case_share_image_description_edit_et);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.case_share_image_edit_delete_iv:
                // Code 1 tells the caller to drop this picture. The entity is returned unchanged,
                // so the caller can find which one it was.
                finishWithResult(1);
                break;
            case R.id.case_share_image_edit_back_iv:
                String des = descriptionEdit.getText().toString();
                if (!StringUtils.isEmpty(des)) {
                    // The edited text is written into the same entity that is sent back, but only
                    // when it is non-empty.
                    detailPicture.content = des;
                    finishWithResult(2);
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }


    private void finishWithResult(int resultCode) {
        Intent intent = new Intent();
        // Both result codes send this entity, and the code alone tells delete (1) from update (2).
        intent.putExtra("picture_object", detailPicture);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!StringUtils.isEmpty(descriptionEdit.getText().toString())) {
                detailPicture.content = descriptionEdit.getText().toString();
                finishWithResult(2);
            } else {
                finish();
            }
        }
        // The event still goes to super after the activity has finished itself.
        return super.onKeyDown(keyCode, event);
    }
}
