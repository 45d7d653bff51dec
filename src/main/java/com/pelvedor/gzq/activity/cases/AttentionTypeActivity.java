/*
 * Shows and edits what the user follows: regions, car series and hotspots, plus a follow type
 * picked with two radio buttons. onCreate binds three grids to three shared lists, then
 * loadPreferences fills those lists from the server and sets the radio state. Radio taps post the
 * type to the server. The edit entries open selector screens, and their results either reload
 * everything or add one series; every series change is pushed with syncBrandIds. Closing by the
 * back image or the back key sets result 102, and when launched with type 1 it also returns the
 * series names and ids.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.me.CarBrandActivity;
import com.pelvedor.gzq.activity.me.HotspotActivity;
import com.pelvedor.gzq.adapter.BrandAdapter;
import com.pelvedor.gzq.adapter.AttentionBrandAdapter;
import com.pelvedor.gzq.adapter.AttentionCityAdapter;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.BrandEntity;
import com.pelvedor.gzq.entity.CityEntity;
import com.pelvedor.gzq.entity.HotsportListEntity;
import com.pelvedor.gzq.entity.PerferarrEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class AttentionTypeActivity extends BaseActivity implements
		View.OnClickListener {
	private RadioGroup typeGroup;
	private RadioButton friendRadio;
	private RadioButton allRadio;
	/** 编辑地域按钮 */
	private TextView editAddressText;
	/** 编辑品牌按钮 */
	private TextView editBrandText;
	/** 编辑感兴趣热点按钮 */
	private TextView hotText;
	/** 关闭按钮 */
	private ImageView backImage;
	/** 地域 */
	private MyGridView addressGrid;
	/** 车系 */
	private MyGridView brandGrid;
	/** 热点 */
	private MyGridView hotGrid;
	/** 地域适配器 */
	private AttentionCityAdapter addressAdapter;
	/** 车系适配器 */
	private AttentionBrandAdapter brandAdapter;
	/** 热点适配器 */
	private BrandAdapter hotAdapter;
	/** 地域实体 */
	private List<CityEntity> cities = new ArrayList<CityEntity>();
	/** 车系实体 */
	private List<BrandEntity> brands = new ArrayList<BrandEntity>();
	/** 热点实体 */
	private List<BrandEntity> hotspots = new ArrayList<BrandEntity>();
	/** 为 1 时关闭界面会返回所选车系 */
	private int attentionType = 0;

	/**
	 * initViews must run before loadPreferences, because the response callback calls
	 * notifyDataSetChanged on adapters that initViews creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_attention_type);
		initViews();
		loadPreferences();
	}

	/**
	 * 读取关注的地域、车系、热点及关注类型
	 */
	private void loadPreferences() {
		// The callback appends to the shared lists without clearing them, so any caller that
		// reloads must clear the lists first or every entry would appear twice. A list that comes
		// back null or empty leaves the current items and adapter untouched.
		ApiClient.getSecureInstance().getRetrofit()
				.create(ApiService.class)
				.getPerferData()
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object result, int rCode,
							String msg) {
						handleResult((PerferarrEntity) result, rCode, msg);
					}

					public void handleResult(PerferarrEntity result, int rCode,
							String msg) {
						if (result.list != null && !result.list.isEmpty()) {
							cities.addAll(result.list);
							addressAdapter.notifyDataSetChanged();
						}

						if (result.brandList != null
								&& !result.brandList.isEmpty()) {
							brands.addAll(result.brandList);
							brandAdapter.notifyDataSetChanged();
						}

						if (result.hotspotList != null
								&& !result.hotspotList.isEmpty()) {
							hotspots.addAll(result.hotspotList);
							hotAdapter.notifyDataSetChanged();
						}

						// Type "1" checks the friend radio and "2" checks the all radio, after
						// trimming; any other value leaves both as they are. Checking a button
						// here also fires the group listener, so the edit entries follow the
						// loaded type.
						if (!StringUtils.isEmpty(result.type)) {
							if (result.type.trim().equals("1")) {
								friendRadio.setChecked(true);
								allRadio.setChecked(false);
							} else if (result.type.trim().equals("2")) {
								allRadio.setChecked(true);
								friendRadio.setChecked(false);
							}
						}
					}

					// Failures are ignored; the lists and radios keep their previous state.
					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {
					}
				});
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Defaults to 0 when the extra is absent; only the value 1 makes closing return the
		// selected series.
		attentionType = this.getIntent().getIntExtra("type", 0);
		typeGroup = (RadioGroup) findViewById(R.id.attention_type_rg);
		friendRadio = (RadioButton) findViewById(R.id.attention_type_friend_rb);
		allRadio = (RadioButton) findViewById(R.id.attention_type_all_rb);
		editAddressText = (TextView) findViewById(R.id.attention_type_edit_address_tv);
		editBrandText = (TextView) findViewById(R.id.attention_type_edit_tv);
		hotText = (TextView) findViewById(R.id.attention_type_hot_tv);
		backImage = (ImageView) findViewById(R.id.attention_type_back_iv);
		addressGrid = (MyGridView) findViewById(R.id.attention_type_address_gv);
		brandGrid = (MyGridView) findViewById(R.id.attention_type_gv);
		hotGrid = (MyGridView) findViewById(R.id.attention_hot_gv);
		addressAdapter = new AttentionCityAdapter(this, cities);
		brandAdapter = new AttentionBrandAdapter(this, brands);
		hotAdapter = new BrandAdapter(this, hotspots);
		addressGrid.setAdapter(addressAdapter);
		brandGrid.setAdapter(brandAdapter);
		hotGrid.setAdapter(hotAdapter);

		backImage.setOnClickListener(this);
		friendRadio.setOnClickListener(this);
		hotText.setOnClickListener(this);
		allRadio.setOnClickListener(this);
		editAddressText.setOnClickListener(this);
		editBrandText.setOnClickListener(this);

		// Long press removes the series at pos unless it is the only one left, so at least one
		// series always remains, and then sends the new list to the server. Returning false leaves
		// the long press unconsumed.
		brandGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int pos, long id) {
				// 至少保留一个车系
				if (brands.size() != 1) {
					brands.remove(pos);
					brandAdapter.notifyDataSetChanged();
					syncBrandIds();
				}

				return false;
			}
		});

		// Fires both for user taps and for the setChecked calls in loadPreferences. Until the
		// first change, edit visibility is whatever the layout declares.
		typeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int id) {
						updateEditVisibility();
					}

				});
	}

	/**
	 * 仅在选中“全部”时显示编辑入口
	 */
	private void updateEditVisibility() {
		if (allRadio.isChecked()) {
			editBrandText.setVisibility(View.VISIBLE);
			editAddressText.setVisibility(View.VISIBLE);
			hotText.setVisibility(View.VISIBLE);
		} else {
			editBrandText.setVisibility(View.GONE);
			editAddressText.setVisibility(View.GONE);
			hotText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// Builds the close result from the current series. For example, series A (id 5) and B (id
		// 9) give brand "A B " with its trailing space kept, and brandId "5,9" after the substring
		// drops the last comma. Result code 102 is set even when no extras are added.
		case R.id.attention_type_back_iv:
			Intent intent = new Intent();
			if (attentionType == 1 && brands.size() > 0) {
				StringBuffer brand = new StringBuffer();
				StringBuffer brandId = new StringBuffer();
				for (int i = 0; i < brands.size(); i++) {
					brand.append(brands.get(i).name).append(" ");
					brandId.append(brands.get(i).id).append(",");
				}
				intent.putExtra("brand", brand.toString());
				if (!StringUtils.isEmpty(brandId.toString())) {
					intent.putExtra("brandId", brandId.toString().substring(0,
							brandId.toString().length() - 1));
				}

			}
			setResult(102, intent);
			finish();
			break;
		// Only posts the new type. The RadioGroup has already switched the checked button, and
		// nothing switches it back if the request fails.
		case R.id.attention_type_friend_rb:
			setAttentionType("1");
			break;
		case R.id.attention_type_all_rb:
			setAttentionType("2");
			break;
		// Request 101; a result of 102 triggers a full reload in onActivityResult.
		case R.id.attention_type_edit_address_tv:
			startActivityForResult(new Intent(AttentionTypeActivity.this,
					SelectorCityActivity.class), 101);
			break;
		case R.id.attention_type_edit_tv:
			// The two-series cap is checked only here, before the picker opens with request 103; a
			// duplicate pick is filtered later in onActivityResult.
			if (brands.size() < 2) {
				startActivityForResult(new Intent(AttentionTypeActivity.this,
						CarBrandActivity.class), 103);
			} else {
				ToastUtil.showCentered("最多只能关注2个车系,请删除后再添加");
			}
			break;
		// Request 10081; a result of 10082 triggers a full reload in onActivityResult.
		case R.id.attention_type_hot_tv:
			startActivityForResult(new Intent(AttentionTypeActivity.this,
					HotspotActivity.class), 10081);
			break;
		}
	}

	/**
	 * Handles only the first back press (repeat count 0). It builds the same brand and brandId
	 * extras as the back image, sets result 102, finishes and returns true. Other keys and repeats
	 * go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			if (attentionType == 1 && brands.size() > 0) {
				StringBuffer brand = new StringBuffer();
				StringBuffer brandId = new StringBuffer();
				for (int i = 0; i < brands.size(); i++) {
					brand.append(brands.get(i).name).append(" ");
					brandId.append(brands.get(i).id).append(",");
				}
				intent.putExtra("brand", brand.toString());
				if (!StringUtils.isEmpty(brandId.toString())) {
					intent.putExtra("brandId", brandId.toString().substring(0,
							brandId.toString().length() - 1));
				}
			}
			setResult(102, intent);
			finish();
			isExit = true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	/**
	 * Sends id together with the app version name to saveHotspot; the response and any failure are
	 * both ignored.
	 */
	private void loadHotspots(String id) {
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.saveHotspot(id,
						MyApplication.getInstance().getVersionName())
				.enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object result,
							int rCode, String msg) {
						handleResult((HotsportListEntity) result, rCode, msg);
					}

					public void handleResult(HotsportListEntity result,
							int rCode, String msg) {

					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});
	}

	/**
	 * Posts "1" or "2" from the radio clicks; the response body and any failure are ignored.
	 */
	private void setAttentionType(String type) {
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.setPreference(type)
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object result, int rCode,
							String msg) {
						handleResult((BaseEntity) result, rCode, msg);
					}

					public void handleResult(BaseEntity result, int rCode,
							String msg) {

					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request/result pairs 10081/10082 and 101/102 clear all three lists before
		// loadPreferences, because it only appends. Pair 103/10000 instead adds one series
		// locally.
		if (requestCode == 10081 && resultCode == 10082) {
			cities.clear();
			brands.clear();
			hotspots.clear();
			loadPreferences();
		} else if (requestCode == 101 && resultCode == 102) {
			cities.clear();
			brands.clear();
			hotspots.clear();
			loadPreferences();
		} else if (requestCode == 103 && resultCode == 10000) {
			if (data != null) {
				if (!StringUtils.isEmpty(data.getStringExtra("car_id"))
						&& !StringUtils
								.isEmpty(data.getStringExtra("car_name"))) {
					// A series whose id already exists is not added again, but the grid is still
					// refreshed and the full list is still sent to the server.
					boolean isDuplicate = false;
					for (int s = 0; s < brands.size(); s++) {
						if (brands.get(s).id.equals(data
								.getStringExtra("car_id"))) {
							isDuplicate = true;
						}
					}
					if (!isDuplicate) {
						BrandEntity brand = new BrandEntity();
						brand.id = data.getStringExtra("car_id");
						brand.name = data.getStringExtra("car_name");
						brands.add(brand);
					}

					brandAdapter.notifyDataSetChanged();
					syncBrandIds();
				}
			}
		}
	}

	/**
	 * Joins the series ids with a "c" prefix and commas, dropping the trailing comma: ids 5 and 9
	 * give "c5,c9". An empty list sends an empty string.
	 */
	private void syncBrandIds() {
		String bIds = "";
		for (int s = 0; s < brands.size(); s++) {
			bIds += "c" + brands.get(s).id + ",";
		}
		bIds = bIds.length() > 0 ? bIds.substring(0, bIds.length() - 1) : bIds;
		ApiClient.getSecureInstance()
				.getRetrofit()
				.create(ApiService.class)
				.followBrands(bIds)
				.enqueue(new JsonCallback() {

					@Override
					public void onResponse(Object result, int rCode,
							String msg) {
						handleResult((BaseEntity) result, rCode, msg);
					}

					public void handleResult(BaseEntity result, int rCode,
							String msg) {

					}

					@Override
					public void onResponseFail(Call call,
							Throwable throwable) {

					}
				});
	}
}
