/*
 * Offers follow-up actions: closing, sharing the shop link, or jumping to ShareActivity. Sharing
 * builds a ShareEntity from the shopUrl and shopIcon extras and shows it in a ShareDialog, leaving
 * this screen open. Each of the three layout shortcuts starts ShareActivity with its own
 * share_type value and then finishes this screen.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.entity.ShareEntity;
import com.pelvedor.gzq.utils.ShareDialog;

public class AddCommentFinishActivity extends BaseActivity implements View.OnClickListener {

    private TextView finishView;
    private TextView weixinShareView;

    private LinearLayout suipaiLayout;
    private LinearLayout anliLayout;
    private LinearLayout ershouLayout;

    private String shopIcon = "";
    private String shopUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.add_shop_comment_finish_activity);
        initViews();
    }

    private void initViews() {
        // getStringExtra returns null for a missing extra, which replaces the empty default, and
        // that value goes into the share entity as it is.
        shopIcon = getIntent().getStringExtra("shopIcon");
        shopUrl = getIntent().getStringExtra("shopUrl");

        finishView = (TextView) findViewById(R.id.shop_comment_finish_tv);
        weixinShareView = (TextView) findViewById(R.id.shop_comment_share_weixin_tv);

        suipaiLayout = (LinearLayout) findViewById(R.id.shop_comment_suipai_ll);
        anliLayout = (LinearLayout) findViewById(R.id.shop_comment_anli_ll);
        ershouLayout = (LinearLayout) findViewById(R.id.shop_comment_ershou_ll);

        finishView.setOnClickListener(this);
        weixinShareView.setOnClickListener(this);

        suipaiLayout.setOnClickListener(this);
        anliLayout.setOnClickListener(this);
        ershouLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_comment_finish_tv:
                finish();
                break;
            case R.id.shop_comment_share_weixin_tv:
                // The title and site name are fixed text, and shopUrl is used for the title link,
                // the shared link and the site link.
                ShareEntity shareEntity = new ShareEntity();
                shareEntity.setTitle("改装圈");
                shareEntity.setTitleUrl(shopUrl);
                shareEntity.setUrl(shopUrl);
                shareEntity.setImageUrl(shopIcon);
                shareEntity.setSiteName("改装圈");
                shareEntity.setSiteUrl(shopUrl);
                shareEntity.setContent("改装店分享");
                // This screen stays open after the dialog appears; only the finish text closes it
                // without starting another screen.
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.showShareDialog(shareEntity);
                break;
            case R.id.shop_comment_suipai_ll:
                Intent suipaiIntent = new Intent(this, ShareActivity.class);
                suipaiIntent.putExtra("share_type", "2");
                startActivity(suipaiIntent);
                // Finishing after starting ShareActivity means that going back from there does not
                // return here.
                finish();
                break;
            case R.id.shop_comment_anli_ll:
                Intent anliIntent = new Intent(this, ShareActivity.class);
                anliIntent.putExtra("share_type", "6");
                startActivity(anliIntent);
                finish();
                break;
            case R.id.shop_comment_ershou_ll:
                Intent ershouIntent = new Intent(this, ShareActivity.class);
                // This shortcut also passes publishTag 1 as an int extra, which the other two
                // shortcuts do not.
                ershouIntent.putExtra("share_type", "7");
                ershouIntent.putExtra("publishTag", 1);
                startActivity(ershouIntent);
                finish();
                break;

        }
    }
}
