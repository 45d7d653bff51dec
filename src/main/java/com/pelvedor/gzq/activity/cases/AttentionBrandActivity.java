/*
 * Inflates the attention_brand layout as a screen and does nothing else; no data is loaded here.
 */
package com.pelvedor.gzq.activity.cases;

import android.os.Bundle;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;

/**
 * 我关注的品牌页
 */
public class AttentionBrandActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attention_brand);
	}
}
