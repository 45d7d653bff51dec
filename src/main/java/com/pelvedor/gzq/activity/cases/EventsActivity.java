/*
 * Lets the user pick a point on an AMap 2D map and sends back that point's reverse-geocoded
 * address. A map tap starts an asynchronous reverse-geocode query for the tapped point. When an
 * answer with a formatted address arrives, the query's point and the address are stored, the
 * camera zooms in and the single marker moves there with the address as its title. On the back
 * key, the stored address and coordinates go back to the caller under result code 101, but only
 * after at least one lookup has succeeded. Each lifecycle call is forwarded to the MapView so the
 * map follows the screen's state.
 */
package com.pelvedor.gzq.activity.cases;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.utils.ToastUtil;

public class EventsActivity extends BaseActivity implements AMap.OnMapClickListener,GeocodeSearch.OnGeocodeSearchListener {

    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocodeSearch;
    private Marker marker;
    private String address;
    private LatLng latLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_activity);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get its onCreate before initMap calls getMap(); the other
        // lifecycle methods below forward to it the same way.
        mapView.onCreate(savedInstanceState);
        initMap();
    }

    /**
     * The null guard keeps the click listener and the one marker from being added twice. Every
     * later lookup result moves this same marker instead of adding a new one.
     */
    private void initMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(this);
            // Anchor (0.5, 0.5) centres the icon on the point it marks. The marker gets no
            // position here; onRegeocodeSearched sets one on the first good answer.
            marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
        }
        // The geocoder sits outside the guard, so each call to initMap makes a fresh one with this
        // activity as its listener.
        geocodeSearch=new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // Not saved here: onRegeocodeSearched takes the point from the answered query, so the saved
        // point always matches the saved address.
        searchAddress(new LatLonPoint(latLng.latitude,latLng.longitude));
    }

    public void searchAddress(LatLonPoint lonPoint){
        // The 200 is the search radius around the point, in metres per the AMap API.
        // GeocodeSearch.AMAP sets the coordinate system. The answer does not come back here; it
        // arrives later through onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(lonPoint, 200,GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
        // Only code 0 with a non-null formatted address updates the selection. Code 0 without an
        // address, 27, 32 and any other code each show their own toast and keep the previous
        // address and point.
        if (resultCode == 0) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null&& regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {
                address=regeocodeResult.getRegeocodeAddress().getFormatAddress();
                LatLonPoint point = regeocodeResult.getRegeocodeQuery().getPoint();
                latLng = new LatLng(point.getLatitude(), point.getLongitude());
                // Zooms to the map's maximum level so the chosen spot fills the view.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, aMap.getMaxZoomLevel()));
                marker.setPosition(latLng);
                marker.setTitle(address);
                marker.showInfoWindow();
                // Clears any long-click listener, so after a pick only taps trigger lookups.
                aMap.setOnMapLongClickListener(null);
            } else {
                ToastUtil.showCentered("对不起，没有搜索到相关数据！");
            }
        }else if(resultCode == 27) {
            ToastUtil.showCentered("搜索失败,请检查网络连接！");
        } else if (resultCode == 32) {
            ToastUtil.showCentered("key验证无效！");
        } else {
            ToastUtil.showCentered("未知错误，请稍后重试!");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; key-repeat events, where the repeat count is above
        // 0, fall through. Coordinates are sent as decimal strings, e.g. latitude 39.9 becomes
        // "39.9".
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only return a location once the user has picked one on the map
            if (latLng != null) {
                Intent intent=new Intent();
                intent.putExtra("address",address);
                intent.putExtra("lat",latLng.latitude+"");
                intent.putExtra("lng",latLng.longitude+"");
                setResult(101,intent);
            }
            finish();
        }
        return false;
    }
}
