/*
 * Collects the profile data needed to finish an account setup: a nickname, a followed car brand
 * and a city. Starting values come from intent extras; the brand and city are picked in other
 * activities started for a result, whose replies update both the visible text and the ids kept in
 * carId and cityId. Submitting checks that all three displayed values are filled, sends them
 * through the secure API client, and on success returns result code 12001 and finishes. The back
 * key does not close this screen; the shown code finishes it only after a successful submit.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCityHostActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;

import retrofit2.Call;

/**
 * Desc:   完善资料
 */
public class MineBaseSetActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout cityLayout;
	private TextView cityText;
	private LinearLayout attentionLayout;
	private TextView attentionText;
	private TextView submitText;
	private EditText nickEdit;

	/**
	 * Both ids start empty and keep that value when no extra or picker result supplies one; they
	 * are sent as they stand.
	 */
	private String cityId = "";
	private String carId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baseset);
		// Views must be bound before readExtras writes the intent extras into them, or those
		// fields are still null.
		initViews();
		readExtras();
	}

	private void readExtras() {
		// Each extra is applied only when non-empty, so a missing extra leaves the view text or id
		// at its default.
		if (!StringUtils.isEmpty(getIntent().getStringExtra("nick"))){
			nickEdit.setText(getIntent().getStringExtra("nick"));
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("cartype"))){
			attentionText.setText(getIntent().getStringExtra("cartype"));
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("city"))){
			cityText.setText(getIntent().getStringExtra("city"));
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("carid"))){
			carId = getIntent().getStringExtra("carid");
		}
		if (!StringUtils.isEmpty(getIntent().getStringExtra("cityid"))){
			cityId = getIntent().getStringExtra("cityid");
		}
	}

	private void initViews() {
		cityLayout = (LinearLayout) findViewById(R.id.base_set_city_ll);
		cityText = (TextView) findViewById(R.id.base_set_city_tv);
		attentionLayout = (LinearLayout) findViewById(R.id.base_set_attention_ll);
		attentionText = (TextView) findViewById(R.id.base_set_attention_tv);
		submitText = (TextView) findViewById(R.id.base_set_wan_tv);
		nickEdit = (EditText) findViewById(R.id.base_set_nick_et);
		cityLayout.setOnClickListener(this);
		attentionLayout.setOnClickListener(this);
		submitText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.base_set_city_ll:
				Intent intent = new Intent(this,SearchCityHostActivity.class);
				intent.putExtra("isshow",false);
				startActivityForResult(intent,100);
				break;
			case R.id.base_set_attention_ll:
				startActivityForResult(new Intent(this,CarBrandActivity.class),103);
				break;
			case R.id.base_set_wan_tv:
				// Validation checks the displayed texts, not the ids, so a city shown from the
				// intent without a cityid extra still passes with cityId empty.
				if (StringUtils.isEmpty(nickEdit.getText().toString())){
					ToastUtil.showCentered("请输入昵称");
				}else if (StringUtils.isEmpty(attentionText.getText().toString())){
					ToastUtil.showCentered("请选择关注品牌");
				}else if (StringUtils.isEmpty(cityText.getText().toString())){
					ToastUtil.showCentered("请选择城市");
				}else {
					// The car id gets the fixed suffix ",2" appended; for carId "15" the request
					// sends "15,2".
					saveBaseSet(nickEdit.getText().toString(),cityId,carId+",2");
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A brand result is accepted only for request 103 with result code 10000 and both car_id
		// and car_name present; otherwise the earlier choice stays.
		if (requestCode == 103 && resultCode == 10000){//车系
			if (data != null && !StringUtils.isEmpty(data.getStringExtra("car_id")) && !StringUtils.isEmpty(data.getStringExtra("car_name"))){
				carId =  data.getStringExtra("car_id");
				if (!StringUtils.isEmpty(data.getStringExtra("car_name"))){
					attentionText.setText(data.getStringExtra("car_name"));
				}
			}
		}else if (resultCode == 100){//城市选择
			cityId = data.getExtras().getString("city_id");
			if (!StringUtils.isEmpty(data.getExtras().getString("city_name"))){
				cityText.setText(data.getExtras().getString("city_name"));
			}
		}
	}

	private void saveBaseSet(String name,String city,String cartypeid){
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.modifyPersonalInfo(name,city,cartypeid)
				.enqueue(new JsonCallback() {
					public void onSuccess(BaseEntity baseEntity, int i, String message) {
						// Result code 12001 reports the saved profile to the starting activity; a
						// failed call does nothing, so the screen stays open.
						setResult(12001);
						finish();
					}
					@Override
					public void onResponse(Object response, int code, String message){
						onSuccess((BaseEntity) response,code,message);
					}
					@Override
					public void onResponseFail(Call call, Throwable throwable) {
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//点击手机返回键
		// Returning true for the back key consumes it, so the activity does not close.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
