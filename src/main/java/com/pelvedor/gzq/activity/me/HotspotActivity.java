/*
 * Loads the selectable interest items and shows each as a checkbox in a flow layout, keyed by item
 * id in the selected map. Checking a box adds it to the map, joins every selected id into a
 * comma-separated string and posts it; that request's success sets result code 10082 and closes
 * the screen. Unchecking only removes the entry and swaps the background. The map starts empty and
 * is filled only by clicks, so every box first appears unchecked.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.entity.HotsportEntity;
import com.pelvedor.gzq.entity.HotsportListEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.util.HashMap;

public class HotspotActivity extends BaseActivity implements OnClickListener {
	private ImageView backView;
	private TextView doneView;
	private FlowLayout flowLayout;
	LayoutInflater inflater;
	/**
	 * Keys are item ids and values the items; being a HashMap, the joined id order follows hash
	 * order, not click order.
	 */
	private HashMap<String, HotsportEntity> selected = new HashMap<String, HotsportEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotsport);
		// initViews must run first, because the load callback uses inflater and flowLayout.
		initViews();
		loadHotspots();
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		backView = (ImageView) findViewById(R.id.hotsport_back_iv);
		doneView = (TextView) findViewById(R.id.hotsport_wan_tv);
		flowLayout = (FlowLayout) findViewById(R.id.hotspot_fl);
		doneView.setOnClickListener(this);
		backView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotsport_back_iv:
			finish();
			break;
		default:
			break;
		}

	}
	private void loadHotspots() {
		ApiClient.getSecureInstance().getRetrofit()
		.create(ApiService.class)
		.requestHospotsList("3",MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback() {
			@Override
			public void onResponse(Object t, int statusCode,
					String message) {
				handleResponse((HotsportListEntity)t, statusCode, message);
				
			}
			public void handleResponse(HotsportListEntity res,int code,String msg){
				if (res.getList() != null && !res.getList().isEmpty()) {
					for (int i = 0; i < res.getList().size(); i++) {
						// Inflated against flowLayout for its layout params but not attached, so
						// it is added explicitly below.
						final CheckBox checkBox = (CheckBox) inflater.inflate(
								R.layout.selector_checkbox, flowLayout, false);
						checkBox.setText(res.getList().get(i).getName().trim());
						// The item rides on the tag so the click listener can read its id without
						// indexing back into the response.
						checkBox.setTag(res.getList().get(i));
						flowLayout.addView(checkBox);

						// Rechecks boxes whose id is already a key in the map; with no prior
						// selection the inner loop is skipped.
						if (!selected.isEmpty()) {
							for (int j = 0; j < selected.keySet().size(); j++) {
								if (selected.keySet().toArray()[j].equals(res
										.getList().get(i).getId())) {
									checkBox.setChecked(true);
								}
							}
						}

						// Checking an item saves the current selection right away
						checkBox.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The checkbox has already toggled when onClick runs, so true
								// means this click just checked it.
								if (checkBox.isChecked()) {
									selected.put(
											((HotsportEntity) checkBox.getTag())
													.getId(),
											(HotsportEntity) checkBox.getTag());
									checkBox.setBackgroundResource(R.drawable.activity_checkbox_checked);
									checkBox.setChecked(true);
									if (!selected.isEmpty()) {
										// For example, with ids "4" and "9" selected the buffer
										// becomes "4,9," and the substring drops the trailing
										// comma to give "4,9".
										StringBuffer id = new StringBuffer();
										for (int i = 0; i < selected
												.keySet()
												.size(); i++) {
											id.append(
													selected.get(selected
															.keySet().toArray()[i])
															.getId())
													.append(",");
										}
										saveHotspots(id.substring(
												0, id.length() - 1));
									} else {
										ToastUtil.showCentered("您还没有选择您感兴趣的圈子");
									}
								} else {
									// Unchecking sends nothing to the server; the removal only
									// affects the next submitted list.
									selected.remove(((HotsportEntity) checkBox
											.getTag()).getId());
									checkBox.setBackgroundResource(R.drawable.activity_checkbox_unchecked);
									checkBox.setChecked(false);
								}
							}
						});
					}
				}
				
			}
			@Override
			public void onResponseFail(Call call, Throwable cause) {
				
			}
		});

	}

	private void saveHotspots(String hotspots){
		ApiClient.getSecureInstance().getRetrofit()
		.create(ApiService.class)
		.saveHotspot(hotspots,MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback(HotspotActivity.this, true, true) {
			@Override
			public void onResponse(Object t, int statusCode,
					String message) {
				handleResponse((HotsportListEntity)t, statusCode, message);
				
			}
			// The body and code are ignored; any onResponse closes the screen with 10082 and an
			// empty intent.
			public void handleResponse(HotsportListEntity res,int code,String msg){
				Intent it = new Intent();
				setResult(10082, it);
				finish();
			}
			// On failure the screen stays open and the box stays checked, so checking another box
			// resubmits the whole selection.
			@Override
			public void onResponseFail(Call call, Throwable cause) {
				
			}
		});
	}
}
