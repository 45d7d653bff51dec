/*
 * Fills a grid of city checkboxes and, when one is tapped, asks the server to follow that city.
 * The tap handler checks the box and calls selectCity, which sends the city's cid and cname joined
 * by a comma. On any response the hosting Activity gets result code 102 and finishes, so the
 * context passed in must be an Activity.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.CityEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ViewFinder;

import java.util.List;
import retrofit2.Call;

public class CityAdapter extends BaseAdapter{
	private Context context;
	private List<CityEntity> cities;
	private int selectedIndex;
	
	public CityAdapter(Context context, List<CityEntity> cities, int selectedIndex){
		this.context = context;
		this.cities = cities;
		this.selectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		return cities == null ? 0 : cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views are reused, so the checkbox text and its listener are rebound for the new
		// position on each call.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_selector_city_gv, null);
		}
		
		final CheckBox cb = ViewFinder.findView(convertView, R.id.item_selector_city_cb);
		
		if(cities != null){
			if(!StringUtils.isEmpty(cities.get(position).cname)){
				cb.setText(cities.get(position).cname.trim());
			}
		}
		
		cb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb.setChecked(true);
				selectCity(cities.get(position));
			}
		});
		
		return convertView;
	}
	
	private void selectCity(final CityEntity city){
		// The city is sent as one string, so cid 12 with cname "X" becomes "12,X".
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).followCity(city.cid + "," + city.cname).enqueue(new JsonCallback() {
			@Override
			public void onResponseFail(Call call, Throwable e) {
			}
			
			@Override
			public void onResponse(Object response, int code, String message) {
				// The response is cast to BaseEntity, but its content and code are not checked;
				// any response closes the screen.
				this.handleResult((BaseEntity) response, code, message);
			}
			
			public void handleResult(BaseEntity entity, int code, String message){
				((Activity) context).setResult(102);
				((Activity) context).finish();
			};
		});
	}
}
