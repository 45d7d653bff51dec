/*
 * Lets the user pick a domestic or overseas city, depending on `cityType`. `onCreate` starts a
 * one-shot AMap location; `onActivityCreated` binds the views and calls `loadData`, which runs
 * only once the views are bound and no earlier load has succeeded. The loaders turn the server
 * JSON into hot cities tagged "#" plus cities listed under the keys a–z. `showCities` sorts them
 * with `PinyinComparator` and feeds a `CitySectionAdapter`. The located city is matched against
 * the loaded list both in `onLocationChanged` and in `showCities`, so it appears whichever
 * finishes first. Choosing a city, or the located city, returns result code 100 with "city_name"
 * and "city_id" and finishes the host activity.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.adapter.CitySectionAdapter;
import com.pelvedor.gzq.adapter.BaseSectionAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.ClearEditText;
import com.pelvedor.gzq.customview.SideBar;
import com.pelvedor.gzq.entity.City;
import com.pelvedor.gzq.entity.PinyinComparator;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.PinyinHelper;
import com.pelvedor.gzq.utils.JsonUtil;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCityFragment extends LazyBaseFragment implements SectionIndexer, AMapLocationListener {
    /**
     * `cityType` selects the endpoint in `loadData` and the letter list in `bindViews`. In
     * `loadData`, any value other than TYPE_DOMESTIC loads overseas cities.
     */
    public static final int TYPE_DOMESTIC = 1;          // 国内
    public static final int TYPE_OVERSEAS = 2;          // 海外

    /**
     * Set to true at the end of `bindViews`; until then `loadData` returns at once.
     */
    private boolean viewInitialized;                    // 视图是否启动
    private LinearLayout gpsLayout, titleLayout;
    private TextView locationText, catalogText, noResultText;
    private ClearEditText filterEdit;                 // 输入框
    private TextView dialogText;
    private ListView cityListView;
    private SideBar sideBar;

    private PinyinHelper pinyinHelper;      // 汉字转成ASCII
    private PinyinComparator pinyinComparator;      // 根据拼音进行排序
    private List<City> cities;
    private BaseSectionAdapter cityAdapter;
    private int cityType;
    /**
     * Set only after a response parses and is shown, so a failed request or a JSON error leaves it
     * false and a later `loadData` tries again.
     */
    private boolean dataLoaded;
    /**
     * First visible row from the previous `onScroll` call. It starts at -1 so that the first call
     * always sets the pinned header text.
     */
    private int lastFirstVisible = -1;        // 上次的首个可见项
    private View rootView;
    private boolean isVisibleToUser = true;
    /**
     * Kept so that `showCities` can match the located city when the location arrives before the
     * city list.
     */
    private String locationCity = null;
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Holds the most recently created fragment until it is destroyed. After the host creates both
     * tabs, it refers to the overseas one.
     */
    public static SearchCityFragment instance = null;

    /**
     * `cityType` is assigned directly to the field, and the static `instance` is replaced by each
     * call.
     */
    public static SearchCityFragment newInstance(int cityType) {
        SearchCityFragment fragment = new SearchCityFragment();
        fragment.cityType = cityType;
        instance = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Location starts as soon as the fragment is created, in parallel with view setup and the
        // city request; the result arrives in `onLocationChanged`.
        startLocation();
    }

    private void startLocation() {
        locationClient = new AMapLocationClient(getActivity());
        locationOption = new AMapLocationClientOption();
        // 设置定位模式为低功耗
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        // 设置是否返回地址信息
        locationOption.setNeedAddress(true);
        // 设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(false);
        // 设置发送定位请求的时间间隔
        locationOption.setInterval(2000);
        // 设置是否只定位一次
        locationOption.setOnceLocation(true);
        // This fragment is registered as the listener before `startLocation`, so it receives the
        // result.
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because `bindViews` runs later, in `onActivityCreated`.
        rootView = inflater.inflate(R.layout.search_city_activity, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // `bindViews` finishes by setting `viewInitialized` and calling `loadData`.
        bindViews(rootView);
    }

    // 绑定点击事件
    private void bindViews(View parent) {
        titleLayout = (LinearLayout) parent.findViewById(R.id.title_layout);
        catalogText = (TextView) parent.findViewById(R.id.title_layout_catalog);
        locationText = (TextView) parent.findViewById(R.id.city_location);
        gpsLayout = (LinearLayout) parent.findViewById(R.id.gps_location);
        noResultText = (TextView) parent.findViewById(R.id.title_layout_no_result);
        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new PinyinComparator();

        // 右侧功能导航条
        sideBar = (SideBar) parent.findViewById(R.id.sidrbar);
        dialogText = (TextView) parent.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);

        // Only the two known types set a letter list; any other value leaves the side bar's own
        // default.
        switch (cityType) {
            case TYPE_OVERSEAS:
                sideBar.setLetterList(SideBar.OVERSEAS_LETTERS);
                break;
            case TYPE_DOMESTIC:
                sideBar.setLetterList(SideBar.DOMESTIC_LETTERS);
                break;
        }
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Touches are ignored until the adapter has rows to jump to.
                if (cityAdapter == null || (cityAdapter != null && cityAdapter.getCount() <= 0))
                    return;

                // The hot entry jumps to row 0 instead of looking up a letter section.
                if (s.equals("热门")) {
                    cityListView.setSelection(0);
                    return;
                }

                // 该字母首次出现的位置
                int position = cityAdapter.getPositionForSection(s.charAt(0));
                // -1 means no city falls under that letter, so the selection is left unchanged.
                if (position != -1)
                    cityListView.setSelection(position);
            }
        });

        // 城市ListView
        cityListView = (ListView) parent.findViewById(R.id.city_list);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // 选中城市
                City city = (City) cityAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra("city_name", city.getName());
                intent.putExtra("city_id", city.getId());
                // Result code 100 carries the chosen name and id back to whatever started the host
                // activity.
                getActivity().setResult(100, intent);
                getActivity().finish();
            }
        });

        filterEdit = (ClearEditText) parent.findViewById(R.id.filter_edit);
        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The pinned header is hidden while typing; `filterCities` shows it again when
                // there are matches.
                titleLayout.setVisibility(View.GONE);
                //将固定在顶部的列首布局隐藏掉
                filterCities(charSequence.toString());
                //过滤列表
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("city_name", locationText.getText().toString());
                // The tag holds the matched city's id. It is set only when the located name equals
                // a loaded city, which is also the only case where `gpsLayout` becomes visible.
                intent.putExtra("city_id", (String) locationText.getTag());
                getActivity().setResult(100, intent);
                getActivity().finish();
            }
        });
        // Set before `loadData` so that its first guard passes.
        viewInitialized = true;
        loadData();
    }

    @Override
    protected void loadData() {
        // Both flags must be set. `dataLoaded` then keeps a successful load from running twice.
        if (!viewInitialized || !isVisibleToUser)
            return;

        if (dataLoaded)
            return;

        if (cityType == TYPE_DOMESTIC) {
            LogHelper.debug(className, "加载国内城市");
            loadDomesticCities();
        } else {
            LogHelper.debug(className, "加载海外城市");
            loadOverseasCities();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        dismissWaitDialog();
        if (amapLocation != null) {
            // An AMap error code of 0 means the fix succeeded; any other code shows the failure
            // text.
            if (amapLocation.getErrorCode() == 0) {
                StringBuffer sb = new StringBuffer(128);
                // Appending a null city to the buffer yields the text "null", which the next check
                // treats as a failure.
                sb.append(amapLocation.getCity());
                String cityName = sb.toString().trim();
                if (!cityName.equals("null")) {
                    locationCity = cityName;
                    // 城市列表可能尚未加载完成
                    if (cities != null && !cities.isEmpty()) {
                        for (int i = 0; i < cities.size(); i++) {
                            // Names are compared exactly after trimming; every matching row sets
                            // the text, the tag and the visibility.
                            if (cities.get(i).getName().trim().equals(cityName.trim())) {
                                locationText.setText(cityName);
                                locationText.setTag(cities.get(i).getId());
                                gpsLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    locationText.setText("定位失败");
                    gpsLayout.setVisibility(View.GONE);
                }
            } else {
                locationText.setText("定位失败");
                gpsLayout.setVisibility(View.GONE);
            }
        } else {
            locationText.setText("定位失败");
            gpsLayout.setVisibility(View.GONE);
        }
    }

    // 加载国内城市
    private void loadDomesticCities() {
        LogHelper.debug(className, "访问国内所有城市");
        // The response body arrives as a raw JSON string and is parsed by hand below.
        ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .updateLocInfo(null, null, null).enqueue(new DialogCallback<String>(getActivity(), true, true) {
            @Override
            public void onSuccess(String data, int code, String msg) {
                Map<String, Object> maps = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(data);
                    maps.put("gps_city", JsonUtil.getString(json, "city"));         // gps城市
                    // Hot cities are tagged "#", which `parseCities` leaves as "#".
                    maps.put("hot_city", parseCities(JsonUtil.getJSONArray(json, "hotcity"), "#"));         // hot_city  # 热门
                    JSONObject list = JsonUtil.getJSONObject(json, "list");
                    List<City> arrayList = new ArrayList<>();
                    // Adding 97 to i gives the letters 'a' to 'z' (0 → 'a', 25 → 'z'). Each
                    // letter's array under "list" is parsed and tagged with that letter, and
                    // letters with no array are skipped.
                    for (int i = 0; i < 26; i++) {
                        int a = i;
                        a = a + 97;
                        char l = (char) a;
                        JSONArray cityArray = JsonUtil.getJSONArray(list, "" + l);
                        if (cityArray != null && cityArray.length() > 0)
                            arrayList.addAll(parseCities(cityArray, "" + l));
                    }
                    maps.put("all_city", arrayList);
                    showCities(maps);
                    // Marked loaded only after the list is shown; a `JSONException` above skips
                    // this line.
                    dataLoaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request does nothing here, so `dataLoaded` stays false.
            @Override
            public void onResponseFail(Call<String> call, Throwable ex) {

            }
        });
    }

    // 解析城市列表
    private static ArrayList<City> parseCities(JSONArray cityArray, String firstLetter) throws JSONException {
        // Returns null for a missing or empty array. The letter loops check the array first, and
        // `showCities` checks `hot_city` for null.
        if (cityArray == null || cityArray.length() < 1)
            return null;

        ArrayList<City> cityList = new ArrayList<>();
        for (int i = 0; i < cityArray.length(); i++) {
            JSONObject object = cityArray.getJSONObject(i);
            City city = new City();
            city.setId(JsonUtil.getString(object, "id"));
            city.setName(JsonUtil.getString(object, "name"));
            if (firstLetter != null)
                city.setFirstLetter(firstLetter.toUpperCase());
            cityList.add(city);
        }
        return cityList;
    }

    // 加载海外城市
    private void loadOverseasCities() {
        LogHelper.debug(className, "访问海外城市");
        // Same parsing as `loadDomesticCities`, against the overseas endpoint.
        ApiClient.getInstance().getRetrofit().create(ApiService.class)
                .getOverseasCities().enqueue(new DialogCallback<String>(getActivity(), true, true) {

            @Override
            public void onSuccess(String data, int code, String msg) {
                Map<String, Object> maps = new HashMap<>();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    maps.put("gps_city", JsonUtil.getString(jsonObject, "city"));         // gps城市
                    maps.put("hot_city", parseCities(JsonUtil.getJSONArray(jsonObject, "hotcity"), "#"));         // hot_city  # 热门
                    JSONObject list = JsonUtil.getJSONObject(jsonObject, "list");
                    List<City> arrayList = new ArrayList<>();
                    for (int i = 0; i < 26; i++) {
                        int a = i;
                        a = a + 97;
                        char l = (char) a;
                        JSONArray cityArray = JsonUtil.getJSONArray(list, "" + l);
                        if (cityArray != null && cityArray.length() > 0)
                            arrayList.addAll(parseCities(cityArray, "" + l));
                    }
                    maps.put("all_city", arrayList);
                    showCities(maps);
                    dataLoaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFail(Call<String> call, Throwable ex) {

            }
        });
    }

    private void showCities(Map data) {
        // A fresh list replaces any earlier one: hot cities first, then all lettered cities,
        // before sorting.
        cities = new ArrayList<>();
        List<City> hots = (List<City>) data.get("hot_city");
        if (hots != null && hots.size() > 0)
            cities.addAll(hots);         // 添加热门城市

        List<City> allCity = (List<City>) data.get("all_city");
        if (allCity != null && allCity.size() > 0)
            cities.addAll(allCity);      // 添加所有城市

        LogHelper.debug(className, "SourceDateList.size: " + cities.size());
        // The combined list is sorted as a whole, so the comparator decides where the hot entries
        // land.
        Collections.sort(cities, pinyinComparator);     // 根据a-z进行排序源数据

        // A new adapter is created on each call, and `filterCities` later swaps its items.
        cityAdapter = new CitySectionAdapter(getActivity(), cities);
        cityListView.setAdapter(cityAdapter);
        // Covers the case where the location arrived before the list.
        if (locationCity != null) {
            for (City city : cities) {
                if (city.getName().trim().equals(locationCity.trim())) {
                    locationText.setText(locationCity);
                    locationText.setTag(city.getId());
                    gpsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Keeps the pinned header showing the section of the first visible row and pushes it up as
        // the next section arrives.
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Ignores first-visible indexes beyond the adapter's current (possibly filtered)
                // items.
                if (i >= cityAdapter.getCount())
                    return;
                int section = sectionAt(i);
                // At the last row there is no next row, so -1 is used and `firstPositionOf(-1)`
                // also returns -1.
                int nextSection = i + 1 < cityAdapter.getCount() ? sectionAt(i + 1) : -1;
                int nextSecPosition = firstPositionOf(nextSection);
                // Header text is recomputed only when the first visible row changes, taking the
                // sort letter of the section's first row.
                if (i != lastFirstVisible) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    City city = (City) cityAdapter.getItem(firstPositionOf(section));
                    String catalog = city.getSortLetters();
                    if (catalog.equals("#")) {
                        catalogText.setText("热门城市");
                    } else {
                        catalogText.setText(catalog);
                    }
                }
                // When the next row begins a new section, the header is shifted up by the overlap.
                // For example, with a 40 px header and a first child bottom at 25, topMargin
                // becomes -15.
                if (nextSecPosition == i + 1) {
                    View childView = absListView.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            layoutParams.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // Once the child's bottom clears the header height, the margin goes
                            // back to 0.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }

                lastFirstVisible = i;

            }
        });


    }

    // 进行数据过滤
    private void filterCities(String filterStr) {
        // Does nothing until `showCities` has built the list and adapter.
        if (cities == null || cityAdapter == null)
            return;
        List<City> filterDateList = new ArrayList<>();
        // An empty filter uses `cities` itself, so the sort below reorders the full list in place.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = cities;
            noResultText.setVisibility(View.GONE);
        } else {
            filterDateList.clear();
            for (City city : cities) {
                String name = city.getName();
                // A city matches if its name contains the text or its pinyin starts with it.
                if (name.indexOf(filterStr.toString()) != -1 || pinyinHelper.getPinyin(name).startsWith(filterStr.toString()))
                    filterDateList.add(city);
            }
        }
        Collections.sort(filterDateList, pinyinComparator);
        // From here on, clicks, `sectionAt` and `firstPositionOf` all work on these filtered
        // items.
        cityAdapter.setItems(filterDateList);

        // No matches: the no-result text shows and the header is hidden but keeps its space.
        if (filterDateList.size() == 0) {
            noResultText.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.INVISIBLE);
        } else {
            noResultText.setVisibility(View.INVISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
            // The header shows the section of the first match, with "#" shown as the hot-city
            // title.
            String catalog = filterDateList.get(0).getSortLetters();
            if (catalog.equals("#")) {
                catalogText.setText("热门城市");
            } else {
                catalogText.setText(catalog);
            }
        }
    }

    // Section of a row in the adapter's current (possibly filtered) items.
    private int sectionAt(int position) {
        // Returns the character code of the upper-cased sort letter; for example, "b" gives 'B',
        // which is 66.
        return ((City) cityAdapter.getItem(position)).getSortLetters().toUpperCase().charAt(0);
    }

    // First row in the adapter's current items with the given section, or -1.
    private int firstPositionOf(int section) {
        // Linear scan of the current items, run on every scroll callback.
        for (int j = 0; j < cityAdapter.getCount(); j++) {
            if (sectionAt(j) == section)
                return j;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are provided; section numbers are character codes instead.
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Unlike `sectionAt`, this scans the full `cities` list, not the adapter's filtered items.
        for (int i = 0; i < cities.size(); i++) {
            String sortStr = cities.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The position indexes the full `cities` list.
        return cities.get(position).getSortLetters().toUpperCase().charAt(0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissWaitDialog();
        // Cleared only if the static reference still points here, so destroying one tab does not
        // clear another tab's reference.
        if (instance == this)
            instance = null;
        if (locationClient != null) {
            // Releases the AMap client started in `onCreate`.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

}
