/*
 * Shows the products of a case in a list. The list and the ids come from intent extras, and the
 * back icon is drawn shifted for a moment when the screen opens. Tapping a product opens its
 * detail screen by id. The two text buttons open other screens, and one of them receives the case
 * id and uid. readExtras must run before initViews, because the adapter is built from the products
 * field it sets.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.adapter.ProductListAdapter;
import com.pelvedor.gzq.customview.ScrollableListView;
import com.pelvedor.gzq.entity.CaseProductEntity;

import java.util.ArrayList;
import java.util.List;

public class DialogProductActivity extends BaseActivity implements
	View.OnClickListener {
    /** 产品列表 */
    private List<CaseProductEntity> products = new ArrayList<CaseProductEntity>();
    private ProductListAdapter productAdapter;
    /** 案例ID */
    private String caseId = "";
    /** 用户ID */
    private String uid = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_case_product);
        readExtras();
        initViews();
    }
    
    /**
     * Must run before initViews, which builds the list from products.
     */
    @SuppressWarnings("unchecked")
    private void readExtras() {
	// Each extra is optional, and a missing one keeps the field default. products can end up null
	// if the extra holds null, which initViews checks.
	if (getIntent().hasExtra("productList")) {
	    products = (List<CaseProductEntity>) getIntent()
		    .getSerializableExtra("productList");
	}
	if (getIntent().hasExtra("id")) {
	    caseId = getIntent().getStringExtra("id");
	}
	if (getIntent().hasExtra("uid")) {
	    uid = getIntent().getStringExtra("uid");
	}
	
	if(getIntent().hasExtra("aboutStr")){
	    // The other-products button is hidden only when the trimmed label equals that exact
	    // string. Any other label shows it, and an absent extra leaves the layout default.
	    if(getIntent().getStringExtra("aboutStr").trim().equals("相关产品")){
		findViewById(R.id.dialog_case_product_other_tv).setVisibility(View.GONE);
	    }else{
		findViewById(R.id.dialog_case_product_other_tv).setVisibility(View.VISIBLE);
	    }
	}
    }
    
    private void initViews() {
	findViewById(R.id.dialog_case_product_more_tv).setOnClickListener(this);
	findViewById(R.id.dialog_case_product_other_tv).setOnClickListener(this);
	findViewById(R.id.dialog_case_product_back_ll).setOnClickListener(this);
	ScrollableListView listView = (ScrollableListView) findViewById(R.id.dialog_case_product_lv);
	// When products is null, no adapter is set and the list stays empty.
	if (products != null) {
	    productAdapter = new ProductListAdapter(this, products);
	    listView.setAdapter(productAdapter);
	}
	
	ImageView backImageView = (ImageView) findViewById(R.id.dialog_case_product_back_iv);
	// X runs from 1.0 to 1.0 of the icon's own width and Y from 0 to 0, so the icon is drawn one
	// width to the right for 600 ms. Without fillAfter it then returns to its layout position.
	TranslateAnimation translate = new TranslateAnimation(
		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
		1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
		Animation.RELATIVE_TO_SELF, 0.0f);
	translate.setDuration(600);
	backImageView.startAnimation(translate);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int pos,
		    long which) {
		Intent intent = new Intent(DialogProductActivity.this,
			ProductDetailActivity.class);
		// The product id is read from the adapter item at the tapped position and passed as "id".
		intent.putExtra("id", ((CaseProductEntity) productAdapter.getItem(pos)).id);
		startActivity(intent);
	    }
	});
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.dialog_case_product_back_ll:
	    finish();
	    break;
	case R.id.dialog_case_product_more_tv:
	    startActivity(new Intent(DialogProductActivity.this,
		    AboutNativeActicity.class));
	    break;
	// Passes caseId and uid, each an empty string when the matching extra was absent.
	case R.id.dialog_case_product_other_tv:
	    Intent intent = new Intent(DialogProductActivity.this,
		    AboutOtherActicity.class);
	    intent.putExtra("id", caseId);
	    intent.putExtra("uid", uid);
	    startActivity(intent);
	    break;
	}
    }
}
