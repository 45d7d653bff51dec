/*
 * Shows a pull-to-refresh list of shops near the device or in a chosen city, fetched from the
 * server one page at a time. On create it asks the AMap client for a single location fix with a 12
 * second timeout. A successful fix supplies longitude, latitude and city, then loads that city's
 * zones and the first page of shops. A drop-down menu offers a radius (500 to 5000) or a zone, and
 * a result from the city search screen replaces the city; each choice resets the page and reloads.
 * Tapping a shop opens its detail screen, or in choose mode hands its id and name to the share
 * screen.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCityHostActivity;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.adapter.NearCityZoneAdapter;
import com.pelvedor.gzq.adapter.NearShopAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.NearCityEntity;
import com.pelvedor.gzq.entity.NearCityInfo;
import com.pelvedor.gzq.entity.NearShopEntity;
import com.pelvedor.gzq.entity.NearShopInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 附近改装店列表页
 */
public class NearShopActivity extends TitleActivity implements OnClickListener, AMapLocationListener, Runnable {
	private View nearButtonLayout; // 附近下拉按钮布局
	private TextView nearTitle;
	private LinearLayout popMenu; // 弹出的菜单
	private ImageView arrowImage; // 箭头图标
	private TextView num500View, num1000View, num2000View, num5000View; // 附近的几个距离
	private ListView zoneList; // 城市区域列表
	private NearCityZoneAdapter cityAdapter; // 区域listview的adapter
	private PullToRefreshListView shopListView; // listview: 改装店铺列表
	private NearShopAdapter shopAdapter; // 店铺列表的Adapter
	private String longitude; // 经度，地图定位获得
	private String latitude; // 纬度，地图定位获得
	private String city; // 城市名称，地图定位获得，或者从城市列表选择获得
	private String locatedCity = null; // 定位城市
	private String selectedCity = null; // 从城市列表选择的城市
	/**
	 * Distance in metres, sent to the server as a string; it stays 0 until a distance is picked,
	 * and loadShops forces it to -1 for searches by city or zone.
	 */
	private int radius; // 搜索的半径
	/**
	 * Page numbers start at 1; every new search resets page to this value so the response replaces
	 * the list instead of being appended to it.
	 */
	private int firstPage = 1;
	private int page = firstPage; // 当前请求的页数
	/**
	 * Read from the boolean intent extra "choose" and decides where a tapped shop is sent.
	 */
	private boolean chooseMode; // 是否是选择改装店的模式
	// 高德地图相关
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Carries both the wait-dialog post and the delayed timeout, which runs this activity's own
	 * run().
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.near_shop_activity);
        this.initView();
    }

	private void startLocation() {
        // Posting puts the dialog on the handler's queue, so it is shown after the current call
        // chain finishes rather than immediately.
        handler.post(new Runnable() {
			@Override
			public void run() {
				showWaitDialogWithMessage("定位中...");
			}
		});
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationMode.Battery_Saving);
        // The address is needed because onLocationChanged reads the city name from the fix; with
        // setOnceLocation(true) the client delivers a single result.
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(false);
        locationOption.setInterval(2000);
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
        // The activity is the Runnable, so run() fires 12000 ms later whether or not a fix has
        // arrived, closing the dialog and stopping the client.
        handler.postDelayed(this, 12000);// 12秒后通过Handler类调用run方法
    }

	private void initView() {
		this.startLocation();

		this.nearButtonLayout = this.findViewById(R.id.near_shop_near_button_layout);
		this.nearButtonLayout.setOnClickListener(this);
		this.popMenu = (LinearLayout)this.findViewById(R.id.pop_menu);
		this.arrowImage = (ImageView)this.findViewById(R.id.near_act_arrow);
		this.setTextAndAllIcons("附近的改装店", R.drawable.title_back_selector, 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, 0, null);
		
		this.chooseMode = this.getIntent().getBooleanExtra("choose", false);
		
		this.zoneList = (ListView)this.findViewById(R.id.zone_list);
        this.cityAdapter = new NearCityZoneAdapter(this);
        // The zone list always starts with a single "附近" entry at position 0, which the click
        // handler below ignores.
        NearCityEntity cityEntity = new NearCityEntity();
    	cityEntity.setName("附近");
    	ArrayList<NearCityEntity> cityEntities = new ArrayList<NearCityEntity>();
    	cityEntities.add(cityEntity);
        this.cityAdapter.setItems(cityEntities);
        this.zoneList.setAdapter(this.cityAdapter);
        this.zoneList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NearCityEntity zone = (NearCityEntity) cityAdapter.getItem(position);
                LogHelper.debug(className, "city_zone: "+zone.getName());
                // Any other zone becomes both city and selectedCity, and radius -1 makes the next
                // search cover the zone instead of a distance.
                if(position != 0) {
                	city = zone.getName();
                	NearShopActivity.this.selectedCity = city;
                	page = firstPage;
                	radius = -1;
                	hidePopMenu();
					loadShops(true);
					nearTitle.setText(city);
                }
			}
		});
        
		this.num500View = (TextView)this.findViewById(R.id.num_500);
		this.num500View.setOnClickListener(this);
		this.num1000View = (TextView)this.findViewById(R.id.num_1000);
		this.num1000View.setOnClickListener(this);
		this.num2000View = (TextView)this.findViewById(R.id.num_2000);
		this.num2000View.setOnClickListener(this);
		this.num5000View = (TextView)this.findViewById(R.id.num_5000);
		this.num5000View.setOnClickListener(this);
		
		this.shopListView = (PullToRefreshListView)this.findViewById(R.id.discover_near_shop_list_lv);
		// Pulling down reloads page 1; pulling up requests the next page, and loadShops appends
		// the result.
		this.shopListView.setMode(Mode.BOTH);
		this.setupListRefreshLabels(shopListView, getApplicationContext());
		this.shopListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				updateListRefreshTime(shopListView, getApplicationContext());
				LogHelper.debug(className, "<------- 下拉刷新 -------->");
				page = firstPage;
				loadShops(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogHelper.debug(className, "<------- 上拉加载更多数据 -------->");
				// The page counter is advanced before the request is sent.
				page = page + 1;
				loadShops(false);
			}
		});
		// The adapter starts with no items; the first response of page 1 supplies its list through
		// setItems.
		this.shopAdapter = new NearShopAdapter(this, null);
		this.shopListView.setAdapter(this.shopAdapter);
		this.shopListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts a header row at position 0, so the adapter index
				// is one less than the clicked position.
				NearShopEntity shop = (NearShopEntity) shopAdapter.getItem(position-1);
				if(chooseMode) {
					Intent intent = new Intent(NearShopActivity.this, ShareActivity.class);
					// The uid is turned into a string because the next screens read it as a string
					// extra.
					intent.putExtra("shopId", ""+shop.getUid());
					intent.putExtra("shopName", shop.getUname());
                    LogHelper.error(className, "getUid:" + shop.getUid() + " -- getUname: " + shop.getUname());
					NearShopActivity.this.openIntent(intent);
				} else {
					Intent intent = new Intent(NearShopActivity.this, ShopDetailActivity.class);
					intent.putExtra("id", ""+shop.getUid());
					NearShopActivity.this.openIntent(intent);
				}
				
			}
		});
		this.nearTitle = (TextView) this.findViewById(R.id.near_title);
	}

	/*
	 * 加载改装店数据
	 */
	private void loadShops(boolean hasWaitDialog) {
        // The radius survives only when the located city is known and no other city was selected.
        // For example, with locatedCity "A" and selectedCity "B" it becomes -1, while after a
        // distance tap selectedCity is null and 500 is kept. If location never succeeded, it is
        // always -1.
        if(this.locatedCity != null) {
            if(this.selectedCity != null && !this.selectedCity.equals(this.locatedCity)) {
                this.radius = -1;
            }
        } else {
            this.radius = -1;
        }

		// All query values go as strings; longitude and latitude stay null if no fix has arrived
		// yet.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getNearShopList(page + "", city, longitude, latitude, radius + "")
				.enqueue(new JsonCallback<NearShopInfo>(this, true, true) {
					@Override
					public void onResponse(NearShopInfo response, int code, String msg) {
						// Page 1 replaces the whole list; later pages are appended, and an empty
						// later page shows a toast and stops the refresh spinner without touching
						// the list.
						if(NearShopActivity.this.page == NearShopActivity.this.firstPage) {
							shopAdapter.setItems((ArrayList<NearShopEntity>) response.getList());
						} else {
							if(response.getList() == null || response.getList().size() < 1) { // 没有获取到更多数据
								ToastUtil.showCentered("没有更多数据");
								shopListView.onRefreshComplete();
								return;
							}
							// Appends into the adapter's own list, so notifyDataSetChanged below
							// is what makes the new rows appear.
							shopAdapter.getItems().addAll(response.getList());
						}
						shopAdapter.notifyDataSetChanged();
						shopListView.onRefreshComplete();
					}
					@Override
					public void onResponseFail(Call<NearShopInfo> call, Throwable ex) {
						// On failure only the spinner is stopped, so the user can pull again.
						shopListView.onRefreshComplete();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.discover_near_activity_back_iv: // 返回
			this.finish();
			break;
		case R.id.discover_near_activity_city_tv: // 跳转到城市搜索列表页
			this.hidePopMenu();
			Intent intent = new Intent(this, SearchCityHostActivity.class);
			this.startActivityForResult(intent, 100);
			break;
		case R.id.near_shop_near_button_layout:
			// The arrow's visibility doubles as the menu's open flag: GONE means the menu is
			// closed, so this tap opens it.
			if(this.arrowImage.getVisibility() == View.GONE) {
				this.showPopMenu();
			} else {
				this.hidePopMenu();
			}
			break;
		// A distance choice clears selectedCity so that loadShops keeps this radius when the
		// located city is known.
		case R.id.num_500:
			this.radius = 500;
			this.hidePopMenu();
			page = 1;
			this.selectedCity = null;
			this.loadShops(true);
			this.nearTitle.setText("500米");
			break;
		case R.id.num_1000:
			this.radius = 1000;
			this.hidePopMenu();
			page = 1;
			this.selectedCity = null;
			this.loadShops(true);
			this.nearTitle.setText("1000米");
			break;
		case R.id.num_2000:
			this.radius = 2000;
			this.hidePopMenu();
			page = 1;
			this.selectedCity = null;
			this.loadShops(true);
			this.nearTitle.setText("2000米");
			break;
		case R.id.num_5000:
			this.radius = 5000;
			this.hidePopMenu();
			page = 1;
			this.selectedCity = null;
			this.loadShops(true);
			this.nearTitle.setText("5000米");
			break;
		default:
			break;
		}
	}
	
	private void showPopMenu() {
		this.arrowImage.setVisibility(View.VISIBLE);
		this.popMenu.setVisibility(View.VISIBLE);
	}
	
	private void hidePopMenu() {
		this.arrowImage.setVisibility(View.GONE);
		this.popMenu.setVisibility(View.GONE);
	}
	
	/*
	 * 加载区域数据
	 */
	private void loadCities(String cityName) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
			.getNearCityList(cityName)
			.enqueue(new JsonCallback<NearCityInfo>(this, true, true) {
				@Override
				public void onResponse(NearCityInfo response, int code, String msg) {
					// "附近" is put back at index 0 in both branches, so position 0 of the zone list
					// is always the placeholder.
					if(response.getList() != null && response.getList().size()>0) {
						NearCityEntity cityEntity = new NearCityEntity();
				    	cityEntity.setName("附近");
				    	response.getList().add(0, cityEntity);
						cityAdapter.setItems((ArrayList<NearCityEntity>) response.getList());
					} else {
            			cityAdapter.clear();
            			NearCityEntity cityEntity = new NearCityEntity();
				    	cityEntity.setName("附近");
				    	ArrayList<NearCityEntity> cityEntities = new ArrayList<NearCityEntity>();
				    	cityEntities.add(cityEntity);
				        cityAdapter.setItems(cityEntities);
            		}
				}
				@Override
				public void onResponseFail(Call<NearCityInfo> call, Throwable ex) {
				}
			});
	}
	
	/*
	 * 从其他Activity返回时候调用的回调函数，在这个函数里可以接收返回的数据
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code sent back by the finishing screen; 100 carries the chosen
		// city in the extras.
		switch (resultCode) {
		case 100: // 从搜索城市返回界面跳转过来的返回结果
			String zoneId = data.getExtras().getString("city_id");
			// selectedCity is not changed here, so loadShops decides the radius from the earlier
			// selection state.
			this.city = data.getExtras().getString("city_name");
			this.page = this.firstPage;
			this.loadCities(this.city);
			this.loadShops(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Location is stopped whenever the screen leaves the foreground; it is not restarted on
		// resume.
		stopLocation();
	}
	
	private void stopLocation() {
        if (locationClient != null) {
        	locationClient.stopLocation();// 停止定位
        }
    }

    @Override
    public void run() { // 定位超时了
        dismissWaitDialog();
        if (locationClient != null) { // 再停止一次
            stopLocation();
        }
    }

	@Override
	public void onLocationChanged(AMapLocation location) {
		this.dismissWaitDialog();
		stopLocation();// 停止定位
        if (location != null) {
            // An error code of 0 marks a usable fix; any other code leaves the fields unchanged
            // and loads nothing, with the dialog already closed above.
            if (location.getErrorCode() == 0) {
            	this.longitude = "" + location.getLongitude();
            	this.latitude = "" + location.getLatitude();
            	this.city = location.getCity();
                // Remembering the located city lets loadShops tell a distance search near the
                // device from a search in some other chosen city.
                this.locatedCity = this.city;
                LogHelper.error(city, "city: "+city);
            	// Without a city name no zones are loaded, but shops are still requested;
            	// locatedCity is then null, so radius goes as -1.
            	if(this.city == null) {
            		ToastUtil.showCentered("定位当前城市失败");
            	} else {
            		this.loadCities(city);
            	}
                this.loadShops(true);
            }
        }
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissWaitDialog();
        if (null != locationClient) {
            // Releasing the client and nulling the fields makes a later stopLocation or a pending
            // timeout run() do nothing with it.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }
}
