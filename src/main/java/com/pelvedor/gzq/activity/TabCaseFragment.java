/*
 * Drives a three-panel screen inside a lazily loaded fragment: a nearby-shop list filtered by city
 * or distance, a topic-tabbed list of cases, and a paged list of modified-part products with
 * locally stored publishes merged in at the top. onActivityCreated builds every view through
 * initViews, starts a one-shot AMap location request and registers three broadcast receivers. The
 * location callback settles the city that later shop requests use. Each list keeps its page
 * counter in fields: the pull-to-refresh listeners set them before calling a loader, and the
 * asynchronous callbacks read and advance them. The global AppConstants.caseTabIndex keeps the tab
 * buttons, onResume and the receivers in step.
 */
package com.pelvedor.gzq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.SearchShopActivity;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.ShopDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.TabCaseAdapter;
import com.pelvedor.gzq.adapter.IndicatorAdapter;
import com.pelvedor.gzq.adapter.NearCityZoneAdapter;
import com.pelvedor.gzq.adapter.NearShopListAdapter;
import com.pelvedor.gzq.adapter.ProductsAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.db.PublishDao;
import com.pelvedor.gzq.entity.CaseEntity;
import com.pelvedor.gzq.entity.CaseListInfo;
import com.pelvedor.gzq.entity.CaseTitleEntity;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.entity.NearCityEntity;
import com.pelvedor.gzq.entity.NearCityInfo;
import com.pelvedor.gzq.entity.NearShopEntity;
import com.pelvedor.gzq.entity.NearShopInfo;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.PublishEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements Runnable so the fragment itself can be posted as the location timeout, and
 * AMapLocationListener so the location client reports straight to onLocationChanged.
 * View.OnClickListener routes every button on the screen to the one onClick switch.
 */
public class TabCaseFragment extends LazyBaseFragment implements View.OnClickListener, AMapLocationListener, Runnable {

    private View                           rootView;
    private TextView                       allCasesBtn;
    private TextView                       excellentBtn;
    private TextView                       shareCaseBtn;
    private TabPageIndicator               caseIndicator;
    private ViewPager                      casePager;
    private IndicatorAdapter               indicatorAdapter;
    private RelativeLayout                 nearTitleLayout;
    private View nearShopButtonLayout;
    private TextView                       nearPersonTv;
    private EditText                       shopSearchEt;
    private TextView                       cityTv;
    /**
     * Read once from the host activity's intent extra "choose". When true, tapping a shop opens
     * the share screen with that shop's id and name instead of the shop detail page.
     */
    private boolean                        chooseMode;
    private ImageView                      nearArrow;
    private ListView                       zoneList;
    private NearCityZoneAdapter            cityAdapter;
    private TextView                       num500Tv;
    private TextView                       num1000Tv;
    private TextView                       num2000Tv;
    private TextView                       num5000Tv;
    private PullToRefreshListView          nearShopList;
    private LinearLayout                   popMenu;
    private TextView                       nearTitleTv;
    private NearShopListAdapter            nearShopAdapter;
    private ImageView                      searchCaseIv;
    private ImageView                      searchModifiedIv;
    private PullToRefreshListView          modifiedList;
    private EditText                       modifiedSearchEt;
    private EditText                       caseSearchEt;
    private ProductsAdapter                modifiedAdapter;
    private ViewFlipper                    caseFlipper;
    private TopicRefreshReceiver           topicRefreshReceiver;
    private CaseTypeReceiver               caseTypeReceiver;
    private PublishFinishReceiver          publishFinishReceiver;
    /**
     * Set at the end of initViews. loadData checks it so topics are never requested before the
     * pager and indicator fields have been assigned.
     */
    private boolean                        viewCreated      = false;
    /**
     * Cleared by the first topic response, even an empty one, so loadData requests topics at most
     * once per fragment. TopicRefreshReceiver does the reverse: it only rebuilds once this is
     * false.
     */
    private boolean                        topicsNeedLoad   = true;
    /**
     * Scratch buffer reused by loadLocalPublishes. It is created on first use and emptied after
     * its rows have been copied into modifiedItems.
     */
    List<PublishEntity>                    publishes        = null;
    /**
     * Shared by reference with modifiedAdapter. Loaders and loadLocalPublishes clear and fill it
     * in place and then notify the adapter, so it must never be reassigned.
     */
    private List<ProductsEntity>           modifiedItems    = new ArrayList<>();
    /**
     * Next page of the modified list to request. It starts at 1 and goes up by one after each
     * successful response that carries a products group.
     */
    private int                            modifiedPage     = 1;
    private int                            selectedIndex    = 1;
    /**
     * Total item count reported by the server. Starting at 1 with an empty list gives 0 < 1, so
     * the first loadModifiedPage call reaches the network. Once the list holds this many items,
     * further pull-ups end without a request.
     */
    private int                            modifiedTotal    = 1;
    /**
     * True until the all-cases panel is first shown, from its button or from onResume. That first
     * showing triggers the first page load. CaseTypeReceiver only reloads after this flag has been
     * cleared.
     */
    private boolean                        allCasesPending           = true;

    /**
     * Shop responses compare the page field with this value to decide between replacing the list
     * (first page) and appending to it.
     */
    int                                    firstPage        = 1;
    String                                 defaultFilter    = "0";
    int                                    defaultType      = 0;
    /**
     * Replaced on each startLocation and stopped after a fix or in onPause. onDestroy destroys it
     * and sets it to null.
     */
    private AMapLocationClient             locationClient = null;
    private AMapLocationClientOption       locationOption = null;
    /**
     * Main-thread handler. It shows the waiting dialog and holds this fragment's run() as the
     * location timeout, which onDestroy removes.
     */
    private Handler                        handler        = new Handler();
    /**
     * Longitude and latitude are kept as strings from the last successful fix and sent with the
     * distance search. They stay null if no fix has succeeded.
     */
    private String                         longitude;
    private String                         latitude;
    private String                         lastCity       = null;
    /**
     * The city picked by the location fix, the user's profile, the fixed fallback or the city
     * picker. The "all" zone entry and the near-person button restore city from this value.
     */
    private String                         defaultCity    = null;
    /**
     * City sent with the current shop request. Choosing a nearby-city zone entry can point it at a
     * city other than defaultCity.
     */
    private String                         city;
    /**
     * Radius sent to getNearShopList: 500, 1000, 2000 or 5000 from the distance buttons, or -1
     * once a city zone is chosen. It stays 0 until either happens.
     */
    private int                            distance       = 0;
    /**
     * Backing list of nearShopAdapter. Both shop loaders clear or extend it in place before
     * notifying the adapter.
     */
    private List<NearShopEntity>           nearShops      = new ArrayList<NearShopEntity>();
    /**
     * Page of the shop list. Pull-down and every filter change reset it to 1; pull-up increments
     * it before the request, and the response handlers read it to decide between replacing and
     * appending.
     */
    private int                            page           = 1;
    /**
     * pageViews through pageLastIds form parallel lists, where index i in each belongs to tab i
     * and index 0 is the locally added recommend tab. loadTopics appends one entry per topic to
     * each list, and per-tab updates do a remove followed by an add at the same index, which keeps
     * every position aligned.
     */
    private ArrayList<View>                pageViews        = new ArrayList();
    private ArrayList<String>              pageTitles       = new ArrayList<>();
    private ArrayList<Topic>               topics           = new ArrayList<>();
    private List<ArrayList<CaseEntity>>    pageLists        = new ArrayList<>();
    private List<Boolean>                  pageNeedsLoad    = new ArrayList<>();
    private ArrayList<Integer>             pageNumbers      = new ArrayList<>();
    private List<TabCaseAdapter>             pageAdapters     = new ArrayList<>();
    /**
     * Tab index last selected in the indicator. The topic refresh listeners read it when a gesture
     * fires, not the loop index they were created with, and loadCasesByTopic captures it as the
     * tab to update.
     */
    private int                            currentPage      = 0;
    private ArrayList<String>              pageLastIds      = new ArrayList<>();
    /**
     * True while the shop list shows hot shops for a city (loadNearShopsByCity). False after a
     * distance or city-zone filter, when loadNearShops sends coordinates. Both pull-to-refresh
     * directions branch on it.
     */
    private boolean                        nearMode         = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment returns it and keeps a
        // reference so initViews can look up views later.
        rootView = inflater.inflate(R.layout.tab_case_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs rootView from onCreateView. It starts the location request and, if the fragment is
        // already visible, the first topic request.
        initViews(rootView);

        // Each register method unregisters any earlier instance first, so repeated calls do not
        // stack receivers. onDestroy unregisters all three.
        registerCaseTypeReceiver();
        registerPublishFinishReceiver();
        registerTopicRefreshReceiver();
    }

    /**
     * Shows the waiting dialog and replaces any previous client. It then asks for a single
     * battery-saving fix with address data, so the callback can read a city name. A 12-second
     * timeout posts this fragment's run(), which closes the dialog and stops the client.
     */
    private void startLocation() {
        // The dialog is posted through the handler, so it is shown from the main-thread queue
        // after the current call returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showWaitDialogWithMessage("定位中...");
            }
        });
        // The old client is destroyed before a new one is created, so only one client reports to
        // this listener.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(getActivity());

        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setNeedAddress(true);
        locationOption.setGpsFirst(false);
        locationOption.setInterval(2000);
        // Only one fix is requested, and onLocationChanged also stops the client as soon as the
        // first callback arrives.
        locationOption.setOnceLocation(true);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
        // Timeout of 12000 ms. The callback is not removed when a fix arrives, so run() still
        // fires later and simply dismisses the dialog again; onDestroy removes it.
        handler.postDelayed(this, 12000);
    }

    /**
     * 初始化视图
     *
     * @param view
     */
    private void initViews(View view) {
        // Location starts before the views below are looked up. Its callback arrives
        // asynchronously and writes cityTv, which this same call assigns a few lines later.
        this.startLocation();

        cityTv = (TextView) view.findViewById(R.id.all_cases_city_tv);
        nearPersonTv = (TextView) view.findViewById(R.id.nearshop_person_tv);
        nearTitleLayout = (RelativeLayout) view.findViewById(R.id.near_title_rl);
        nearPersonTv.setOnClickListener(this);
        searchCaseIv = (ImageView) view.findViewById(R.id.all_cases_search_case_iv);
        searchModifiedIv = (ImageView) view.findViewById(R.id.all_cases_search_modified_iv);
        cityTv.setOnClickListener(this);
        searchCaseIv.setOnClickListener(this);
        searchModifiedIv.setOnClickListener(this);
        nearShopButtonLayout = view.findViewById(R.id.near_shop_near_button_layout);
        nearShopButtonLayout.setOnClickListener(this);
        popMenu = (LinearLayout) view.findViewById(R.id.pop_menu);
        nearArrow = (ImageView) view.findViewById(R.id.near_act_arrow);
        chooseMode = getActivity().getIntent().getBooleanExtra("choose", false);
        shopSearchEt = (EditText) view.findViewById(R.id.trends_search_et);
        shopSearchEt.setHint("请输入关键字进行查找");
        shopSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A blank query shows a toast and does not open
                // the search screen. Other actions return false so the default handling still
                // runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    // 搜索功能
                    if (!shopSearchEt.getText().toString().trim().isEmpty()) {
                        Intent intent = new Intent(getActivity(), SearchShopActivity.class);
                        intent.putExtra("searchStr", shopSearchEt.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });

        /* 附近城市筛选 */
        zoneList = (ListView) view.findViewById(R.id.zone_list);

        // The zone list starts with two fixed entries: "nearby" at position 0 and "all" at
        // position 1. loadNearCities keeps the same two entries first, and the click switch below
        // relies on those positions.
        cityAdapter = new NearCityZoneAdapter(getActivity());
        NearCityEntity nearEntity = new NearCityEntity();
        nearEntity.setName("附近");
        NearCityEntity allEntity = new NearCityEntity();
        allEntity.setName("全部");
        ArrayList<NearCityEntity> list = new ArrayList<>();
        list.add(0, nearEntity);
        list.add(1, allEntity);
        cityAdapter.setItems(list);
        zoneList.setAdapter(cityAdapter);
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NearCityEntity entity = (NearCityEntity) cityAdapter.getItem(i);
                LogHelper.debug(className, "city_zone: " + entity.getName());

                // Position 0 does nothing. Position 1 restores city from defaultCity, and any
                // later position uses that entry's name as the city. Both branches set distance to
                // -1, leave nearMode, restart at page 1, reload through loadNearShops, and show
                // the chosen name with a checked arrow on a themed title.
                switch (i) {
                    case 0:
                        break;
                    case 1:
                        city = defaultCity;
                        nearMode = false;
                        nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                        nearPersonTv.setBackgroundColor(getResources().getColor(R.color.near_bg));

                        distance = -1;
                        hideNearPopMenu();
                        page = 1;
                        // page was set to 1 just above, so the response replaces the shop list
                        // rather than appending.
                        loadNearShops(true);
                        nearTitleTv.setText(entity.getName());
                        Drawable after = getResources().getDrawable(R.drawable.img_arrow_checked);
                        after.setBounds(0, 0, after.getMinimumWidth(), after.getMinimumHeight());
                        nearTitleTv.setCompoundDrawables(null, null, after, null);
                        nearTitleTv.setTextColor(getResources().getColor(R.color.white));
                        nearTitleLayout
                                .setBackgroundColor(getResources().getColor(R.color.theme_title_color));

                        break;
                    default:
                        city = entity.getName();
                        nearMode = false;
                        nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                        nearPersonTv.setBackgroundColor(getResources().getColor(R.color.near_bg));

                        distance = -1;
                        hideNearPopMenu();
                        page = 1;
                        loadNearShops(true);
                        nearTitleTv.setText(entity.getName());
                        Drawable after0 = getResources().getDrawable(R.drawable.img_arrow_checked);
                        after0.setBounds(0, 0, after0.getMinimumWidth(), after0.getMinimumHeight());
                        nearTitleTv.setCompoundDrawables(null, null, after0, null);
                        nearTitleTv.setTextColor(getResources().getColor(R.color.white));
                        nearTitleLayout
                                .setBackgroundColor(getResources().getColor(R.color.theme_title_color));
                        break;
                }
            }
        });

        /* 附近距离筛选 */
        num500Tv = (TextView) view.findViewById(R.id.num_500);
        num500Tv.setOnClickListener(this);
        num1000Tv = (TextView) view.findViewById(R.id.num_1000);
        num1000Tv.setOnClickListener(this);
        num2000Tv = (TextView) view.findViewById(R.id.num_2000);
        num2000Tv.setOnClickListener(this);
        num5000Tv = (TextView) view.findViewById(R.id.num_5000);
        num5000Tv.setOnClickListener(this);

        /*附近店铺*/
        nearShopList = (PullToRefreshListView) view.findViewById(R.id.discover_near_shop_list_lv);
        // BOTH enables pull-down, which reloads from the first page, and pull-up, which fetches
        // the next page.
        nearShopList.setMode(PullToRefreshBase.Mode.BOTH);
        this.setupListRefreshLabels(nearShopList, getActivity());
        nearShopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(nearShopList, getActivity());
                // Reset before the request is sent, so the response handler, which compares this
                // field with firstPage, clears the list instead of appending.
                page = firstPage;

                // nearMode chooses the loader. In hot-shop mode it reloads defaultCity on
                // pull-down and city on pull-up; in filter mode loadNearShops sends the current
                // city, coordinates and distance.
                if (nearMode) {
                    loadNearShopsByCity("" + page, defaultCity);
                } else {
                    loadNearShops(false);
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advanced before the request is sent. The loaders read the field again when the
                // response arrives, and any value other than firstPage makes them append.
                page++;
                // 加载更多
                if (nearMode) {
                    loadNearShopsByCity("" + page, city);
                } else {
                    loadNearShops(false);
                }
            }
        });

        nearShopAdapter = new NearShopListAdapter(getActivity(), nearShops);
        nearShopList.setAdapter(nearShopAdapter);
        nearShopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh list puts its loading header at position 0, so a tap at
                // position 1 maps to adapter item 0.
                NearShopEntity entity = (NearShopEntity) nearShopAdapter.getItem(position - 1);
                if (chooseMode) {
                    Intent intent = new Intent(getActivity(), ShareActivity.class);
                    intent.putExtra("shopId", entity.getUid() + "");
                    intent.putExtra("shopName", entity.getUname());
                    LogHelper.error(className, "getUid:" + entity.getUid() + " -- getUname: " + entity.getUname());
                    openIntent(intent);
                } else {
                    Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                    intent.putExtra("id", entity.getUid() + "");
                    openIntent(intent);
                }
            }
        });

        nearTitleTv = (TextView) view.findViewById(R.id.near_title);
        excellentBtn = (TextView) view.findViewById(R.id.excellent_case_list_btn);
        allCasesBtn = (TextView) view.findViewById(R.id.all_case_list_btn);
        shareCaseBtn = (TextView) view.findViewById(R.id.share_case_btn);
        excellentBtn.setOnClickListener(this);
        allCasesBtn.setOnClickListener(this);

        shareCaseBtn.setOnClickListener(this);

        // The excellent tab starts selected; onResume then overrides the selection from
        // AppConstants.caseTabIndex.
        excellentBtn.setSelected(true);
        caseFlipper = (ViewFlipper) view.findViewById(R.id.tab_case_vf);
        caseIndicator = (TabPageIndicator) view.findViewById(R.id.case_indicator);
        casePager = (ViewPager) view.findViewById(R.id.case_pager);
        // Interim listener that only records selectedIndex and moves the pager. loadTopics
        // replaces it once topics arrive.
        caseIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedIndex = position;
                casePager.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        /* 最新改装 */
        LinearLayout headerLl = (LinearLayout) View.inflate(getActivity(), R.layout.item_search_ll, null);
        // The search field is looked up in the separately inflated header, not in rootView, even
        // though it shares the id used by the shop search field.
        modifiedSearchEt = (EditText) headerLl.findViewById(R.id.trends_search_et);
        modifiedSearchEt.setHint("搜改装件");

        modifiedList = (PullToRefreshListView) view.findViewById(R.id.modified_refresh_list);
        modifiedList.setMode(PullToRefreshBase.Mode.BOTH);
        this.setupListRefreshLabels(modifiedList, getActivity());
        modifiedAdapter = new ProductsAdapter(getActivity(), modifiedItems);

        modifiedList.setAdapter(modifiedAdapter);
        modifiedList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Resetting page, total and items before the request makes the size check in
                // loadModifiedPage pass (0 < 1) and lets the response start a fresh list.
                updateListRefreshTime(modifiedList, getActivity());
                modifiedPage = 1;
                modifiedTotal   = 1;
                modifiedItems.clear();
                modifiedAdapter.notifyDataSetChanged();
                loadModifiedPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Requests whatever modifiedPage the last success left. Only the response handler
                // advances it.
                loadModifiedPage();
            }
        });

        ListView modifiedListView = modifiedList.getRefreshableView();
        modifiedListView.addHeaderView(headerLl);
        modifiedSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    // 搜索功能
                    if (!modifiedSearchEt.getText().toString().trim().isEmpty()) {
                        Intent intent = new Intent(getActivity(), SearchModifiedActivity.class);
                        intent.putExtra("searchStr", modifiedSearchEt.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    return true;
                }
                return false;
            }
        });

        // Set just before loadData, so its guard passes during this call.
        viewCreated = true;
        loadData();
    }

    /**
     * Chooses a detail screen by type. Types 1 and 2 open the photo detail with that number as
     * share_type; 4 and 8 open the product detail; 5 opens the activity detail; 6 opens the case
     * detail with share_type "6"; 7 opens the used detail. Any other type opens nothing.
     */
    private void openModifiedDetail(ModifiedCase modifiedCase) {
        switch (modifiedCase.getType()) {
            case 1:
                Intent intent = new Intent(getActivity(), PhotoDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("share_type", "1");
                intent.putExtra("id", modifiedCase.getId() + "");
                getActivity().startActivity(intent);
                break;
            case 2:
                Intent intentP = new Intent(getActivity(), PhotoDetailActivity.class);
                intentP.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentP.putExtra("share_type", "2");
                intentP.putExtra("id", modifiedCase.getId() + "");
                getActivity().startActivity(intentP);
                break;
            case 4:
            case 8:
                Intent intenPro = new Intent(getActivity(), ProductDetailActivity.class);
                intenPro.putExtra("id", modifiedCase.getId() + "");
                getActivity().startActivity(intenPro);
                break;
            case 5:
                Intent intentA = new Intent(getActivity(), ActivityDetailActivity.class);
                intentA.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentA.putExtra("id", modifiedCase.getId() + "");
                getActivity().startActivity(intentA);
                break;
            case 6:
                Intent intentSC = new Intent(getActivity(), CaseDetailActivity.class);
                intentSC.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentSC.putExtra("share_type", "6");
                intentSC.putExtra("id", modifiedCase.getId() + "");
                getActivity().startActivity(intentSC);
                break;
            case 7:
                Intent intentUse = new Intent(getActivity(), UsedDetailActivity.class);
                intentUse.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentUse.putExtra("id", modifiedCase.getId() + "");
                getActivity().startActivity(intentUse);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_near_activity_city_tv:
                hideNearPopMenu();
                Intent intent = new Intent(getActivity(), SearchCityHostActivity.class);
                // Opens the city picker with request code 100. onActivityResult handles what it
                // returns.
                startActivityForResult(intent, 100);
                break;
            case R.id.near_shop_near_button_layout:
                // nearArrow's visibility doubles as the popup state. GONE means closed, so this
                // click opens the popup with an upward arrow; otherwise it closes it with a
                // downward arrow. In each case the plain arrow variant goes with nearMode and the
                // checked variant with an active filter.
                if (nearArrow.getVisibility() == View.GONE) {
                    if (nearMode) {
                        Drawable before = getResources().getDrawable(R.drawable.img_arrow_top_default);
                        // setCompoundDrawables draws nothing for a drawable without bounds, so
                        // each drawable first gets bounds equal to its minimum size.
                        before.setBounds(0, 0, before.getMinimumWidth(), before.getMinimumHeight());
                        nearTitleTv.setCompoundDrawables(null, null, before, null);
                    } else {
                        Drawable after = getResources().getDrawable(R.drawable.img_arrow_top_checked);
                        after.setBounds(0, 0, after.getMinimumWidth(), after.getMinimumHeight());
                        nearTitleTv.setCompoundDrawables(null, null, after, null);
                    }
                    showNearPopMenu();

                } else {
                    if (nearMode) {
                        Drawable before = getResources().getDrawable(R.drawable.img_arrow_default);
                        before.setBounds(0, 0, before.getMinimumWidth(), before.getMinimumHeight());
                        nearTitleTv.setCompoundDrawables(null, null, before, null);
                    } else {
                        Drawable before = getResources().getDrawable(R.drawable.img_arrow_checked);
                        before.setBounds(0, 0, before.getMinimumWidth(), before.getMinimumHeight());
                        nearTitleTv.setCompoundDrawables(null, null, before, null);
                    }

                    hideNearPopMenu();
                }
                break;
            // Each distance button stores its radius in metres, closes the popup, restarts at page
            // 1 and leaves nearMode. It then loads through the coordinate search, shows the radius
            // label with a checked arrow, and restyles the near-person button as inactive.
            case R.id.num_500:
                distance = 500;
                hideNearPopMenu();
                page = 1;
                nearMode = false;
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                loadNearShops(true);
                nearTitleTv.setText("500米");
                Drawable after0 = getResources().getDrawable(R.drawable.img_arrow_checked);
                after0.setBounds(0, 0, after0.getMinimumWidth(), after0.getMinimumHeight());
                nearTitleTv.setCompoundDrawables(null, null, after0, null);
                nearTitleTv.setTextColor(getResources().getColor(R.color.white));
                nearTitleLayout.setBackgroundColor(getResources().getColor(R.color.theme_title_color));
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                nearPersonTv.setBackgroundColor(getResources().getColor(R.color.near_bg));
                break;
            case R.id.num_1000:
                distance = 1000;
                hideNearPopMenu();
                nearMode = false;
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                page = 1;
                loadNearShops(true);
                nearTitleTv.setText("1000米");
                Drawable after1 = getResources().getDrawable(R.drawable.img_arrow_checked);
                after1.setBounds(0, 0, after1.getMinimumWidth(), after1.getMinimumHeight());
                nearTitleTv.setCompoundDrawables(null, null, after1, null);
                nearTitleTv.setTextColor(getResources().getColor(R.color.white));
                nearTitleLayout.setBackgroundColor(getResources().getColor(R.color.theme_title_color));
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                nearPersonTv.setBackgroundColor(getResources().getColor(R.color.near_bg));
                break;
            case R.id.num_2000:
                distance = 2000;
                hideNearPopMenu();
                nearMode = false;
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                page = 1;
                loadNearShops(true);
                nearTitleTv.setText("2000米");
                Drawable after2 = getResources().getDrawable(R.drawable.img_arrow_checked);
                after2.setBounds(0, 0, after2.getMinimumWidth(), after2.getMinimumHeight());
                nearTitleTv.setCompoundDrawables(null, null, after2, null);
                nearTitleTv.setTextColor(getResources().getColor(R.color.white));
                nearTitleLayout.setBackgroundColor(getResources().getColor(R.color.theme_title_color));
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                nearPersonTv.setBackgroundColor(getResources().getColor(R.color.near_bg));
                break;
            case R.id.num_5000:
                distance = 5000;
                hideNearPopMenu();
                nearMode = false;
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                page = 1;
                loadNearShops(true);
                nearTitleTv.setText("5000米");
                Drawable after3 = getResources().getDrawable(R.drawable.img_arrow_checked);
                after3.setBounds(0, 0, after3.getMinimumWidth(), after3.getMinimumHeight());
                nearTitleTv.setCompoundDrawables(null, null, after3, null);
                nearTitleTv.setTextColor(getResources().getColor(R.color.white));
                nearTitleLayout.setBackgroundColor(getResources().getColor(R.color.theme_title_color));
                nearPersonTv.setTextColor(getResources().getColor(R.color.black));
                nearPersonTv.setBackgroundColor(getResources().getColor(R.color.near_bg));
                break;
            case R.id.share_case_btn:
                excellentBtn.setSelected(false);
                allCasesBtn.setSelected(false);
                shareCaseBtn.setSelected(true);
                // Flipper child 0 is the share panel, which is the only panel that shows the city
                // selector.
                caseFlipper.setDisplayedChild(0);
                // AppConstants.caseTabIndex records the flipper child shown (0 share, 1
                // excellent, 2 all cases), and onResume restores the tab buttons and icons from
                // it.
                AppConstants.caseTabIndex = 0;
                cityTv.setVisibility(View.VISIBLE);
                searchCaseIv.setVisibility(View.GONE);
                searchModifiedIv.setVisibility(View.GONE);
                break;
            case R.id.excellent_case_list_btn:
                excellentBtn.setSelected(true);
                allCasesBtn.setSelected(false);
                shareCaseBtn.setSelected(false);
                caseFlipper.setDisplayedChild(1);
                AppConstants.caseTabIndex = 1;
                cityTv.setVisibility(View.GONE);
                searchCaseIv.setVisibility(View.VISIBLE);
                searchModifiedIv.setVisibility(View.GONE);
                break;
            case R.id.all_case_list_btn:
                excellentBtn.setSelected(false);
                allCasesBtn.setSelected(true);
                shareCaseBtn.setSelected(false);
                caseFlipper.setDisplayedChild(2);
                AppConstants.caseTabIndex = 2;

                // Only the first showing of this panel loads page 1. Later switches keep the list
                // as it is until a pull gesture or a broadcast reloads it.
                if (allCasesPending) {
                    loadModifiedPage();
                    allCasesPending = false;
                }
                cityTv.setVisibility(View.GONE);
                searchCaseIv.setVisibility(View.GONE);
                searchModifiedIv.setVisibility(View.VISIBLE);
                break;
            case R.id.all_cases_city_tv:
                startActivityForResult(new Intent(getActivity(), SearchCityHostActivity.class), 100);
                break;
            case R.id.all_cases_search_case_iv:
                // 案例搜索
                Intent caseIntent = new Intent(getActivity(), SearchCaseActivity.class);
                // An empty searchStr opens the search screen with no query.
                caseIntent.putExtra("searchStr", "");
                startActivity(caseIntent);
                break;
            case R.id.all_cases_search_modified_iv:
                Intent modifiedIntent = new Intent(getActivity(), SearchModifiedActivity.class);
                modifiedIntent.putExtra("searchStr", "");
                startActivity(modifiedIntent);
                break;

            // Returns to hot-shop mode. It restarts at page 1 with city restored from defaultCity,
            // resets the title and near-person styling to their default look, closes the popup and
            // loads through loadNearShopsByCity.
            case R.id.nearshop_person_tv:
                nearMode = true;
                page = 1;
                nearPersonTv.setTextColor(getResources().getColor(R.color.white));
                nearPersonTv.setBackgroundColor(getResources().getColor(R.color.theme_title_color));
                nearTitleTv.setTextColor(getResources().getColor(R.color.black));
                nearTitleLayout.setBackgroundColor(getResources().getColor(R.color.white));
                Drawable before = getResources().getDrawable(R.drawable.img_arrow_default);
                before.setBounds(0, 0, before.getMinimumWidth(), before.getMinimumHeight());
                nearTitleTv.setCompoundDrawables(null, null, before, null);
                hideNearPopMenu();
                city = defaultCity;
                loadNearShopsByCity("" + page, city);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        caseFlipper.setDisplayedChild(AppConstants.caseTabIndex);

        switch (AppConstants.caseTabIndex) {
            case 0:
                excellentBtn.setSelected(false);
                allCasesBtn.setSelected(false);
                shareCaseBtn.setSelected(true);
                AppConstants.caseTabIndex = 0;
                cityTv.setVisibility(View.VISIBLE);
                searchCaseIv.setVisibility(View.GONE);
                searchModifiedIv.setVisibility(View.GONE);
                break;
            case 1:
                excellentBtn.setSelected(true);
                allCasesBtn.setSelected(false);
                shareCaseBtn.setSelected(false);
                AppConstants.caseTabIndex = 1;
                cityTv.setVisibility(View.GONE);
                searchCaseIv.setVisibility(View.VISIBLE);
                searchModifiedIv.setVisibility(View.GONE);
                break;
            case 2:
                excellentBtn.setSelected(false);
                allCasesBtn.setSelected(true);
                shareCaseBtn.setSelected(false);
                AppConstants.caseTabIndex = 2;
                if (allCasesPending) {
                    loadModifiedPage();
                    allCasesPending = false;
                }
                cityTv.setVisibility(View.GONE);
                searchCaseIv.setVisibility(View.GONE);
                searchModifiedIv.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Loads page i of the recommended cases into tab 0. The response handler reads pageNumbers[0]
     * at response time: a value of 1 means a pull-down reset, so the list is cleared before
     * appending. The stored page then goes up by one. An empty or null list leaves the data and
     * page number unchanged, and every response path ends the refresh indicator.
     */
    private void loadCasePage(int i) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getPerfectCases("" + i)
                .enqueue(new JsonCallback<CaseListInfo>() {
                    @Override
                    public void onResponse(CaseListInfo caseListInfo, int code, String msg) {
                        handleResponse(caseListInfo, code, msg);
                    }

                    public void handleResponse(CaseListInfo caseListInfo, int code, String msg) {
                        if (caseListInfo.getList() != null && !caseListInfo.getList().isEmpty()) {
                            // Example: after pull-down sets pageNumbers[0] to 1, a response of 10
                            // cases clears the list, adds the 10 and stores page 2, so the next
                            // pull-up requests page 2.
                            if (pageNumbers.get(0) == 1) {
                                pageLists.get(0).clear();
                            }

                            pageLists.get(0).addAll(caseListInfo.getList());
                            pageAdapters.get(0).notifyDataSetChanged();
                            Integer nPage = pageNumbers.get(0) + 1;
                            // A remove followed by an add at index 0 replaces the element in
                            // place, like set(0, nPage), so the indexes of the other tabs do not
                            // shift.
                            pageNumbers.remove(0);
                            pageNumbers.add(0, nPage);
                        }

                        // Each tab's refresh list is looked up by id inside that tab's own page
                        // view.
                        PullToRefreshListView refreshListView = (PullToRefreshListView) pageViews.get(0).findViewById(R.id.item_news_refush_lv);
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<CaseListInfo> call, Throwable t) {
                        PullToRefreshListView refreshListView = (PullToRefreshListView) pageViews.get(0).findViewById(R.id.item_news_refush_lv);
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Requests page modifiedPage of the full search with the category argument "4". If the list
     * already holds at least modifiedTotal items, no request is made and only the pull-to-refresh
     * is ended, 500 ms later. A successful response for page 1 also merges the local publishes.
     */
    private void loadModifiedPage() {
        // Example: with a total of 25 and 25 items loaded, 25 == 25, so a pull-up sends no request
        // and the indicator closes after the delay.
        if (modifiedItems.size() > modifiedTotal || modifiedItems.size() == modifiedTotal) {
            modifiedList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    modifiedList.onRefreshComplete();
                }
            }, 500);

            return;
        }

        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .requestFullSearchData("" + modifiedPage, "4")
                .enqueue(new JsonCallback<FullSearchEntity>(getActivity(), true, true) {
                    @Override
                    public void onResponse(FullSearchEntity fullSearchEntity, int code, String msg) {
                        handleResponse(fullSearchEntity, code, msg);
                    }

                    public void handleResponse(FullSearchEntity fullSearchEntity, int code, String msg) {
                        // Only a non-null response whose trimmed state is "1" changes anything.
                        // Any other response just ends the refresh.
                        if (fullSearchEntity != null && !StringUtils.isEmpty(fullSearchEntity.getState()) &&
                                fullSearchEntity.getState().trim().equals("1")) {
                            // Captured before modifiedPage is incremented below, because the
                            // local-publish merge needs to know whether this was page 1.
                            boolean firstLoad = modifiedPage == 1;
                            if (firstLoad) {
                                modifiedItems.clear();
                            }

                            if (fullSearchEntity.group != null && fullSearchEntity.group.size() > 0 &&
                                    fullSearchEntity.group.get(0).products != null) {
                                // The total and the page advance come from the first group only.
                                // Example: a first response with a total of 42 sets modifiedTotal
                                // to 42 and modifiedPage to 2, even if that group's list is empty.
                                modifiedTotal = fullSearchEntity.group.get(0).products.total;
                                modifiedPage++;
                                if (fullSearchEntity.group.get(0).products.list != null && fullSearchEntity.group.get(0).products.list.size() > 0) {
                                    modifiedItems.addAll(fullSearchEntity.group.get(0).products.list);
                                    modifiedAdapter.notifyDataSetChanged();
                                }
                            }
                            // Merging after the server items means the local rows, inserted at
                            // index 0, land above them.
                            if (firstLoad) {
                                loadLocalPublishes();
                            }
                        }

                        // Reached on every response, including rejected ones, so the pull
                        // indicator never stays open after a reply.
                        modifiedList.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<FullSearchEntity> call, Throwable t) {
                        modifiedList.onRefreshComplete();
                    }
                });
    }

    /**
     * Puts locally stored publishes at the top of the modified list as placeholder rows built from
     * the current user's name and avatar. It runs after a successful first-page load only.
     * Nothing is added when no user is logged in.
     */
    private void loadLocalPublishes() {
        PublishDao dao = PublishDao.getInstance(getActivity());

        // The same buffer object is kept across calls; only its contents are replaced.
        if (publishes != null) {
            publishes.clear();
        } else {
            publishes = new ArrayList<>();
        }

        // 只保留状态为 "8" 的本地记录
        ArrayList<PublishEntity> publishLists = (ArrayList<PublishEntity>) dao.queryAll();
        // Removes in place and steps i back after each removal, so the element that shifts into
        // slot i is checked too. Example: states [8, 3, 3, 8] lose index 1 twice and become [8,
        // 8].
        if (!publishLists.isEmpty()) {
            for (int i = 0; i < publishLists.size(); i++) {
                if (!publishLists.get(i).state.equals("8")) {
                    publishLists.remove(i);
                    i--;
                }
            }
        }
        publishes.addAll(publishLists);


        User user = MyApplication.getCurrentUser();
        // The list is reversed and each row is then inserted at index 0. Together these put the
        // rows at the top of modifiedItems in the order the query returned them: [A, B, C] is
        // reversed to [C, B, A], and inserting C, then B, then A leaves A, B, C in front.
        Collections.reverse(publishes);
        if (publishes.size() > 0 && user != null) {
            for (int i = 0; i < publishes.size(); i++) {
                ProductsEntity item = new ProductsEntity();
                item.name = user.getName();
                item.ulogo = user.getAvatar();
                // After the filter above every state is "8", so each local row gets type 8.
                item.type = Integer.parseInt(publishes.get(i).state);
                item.time = "刚刚";
                item.content = publishes.get(i).name;
                // Text after the first "|||" is shown as the address. Example: "a|||b" yields "b",
                // since indexOf plus the three separator characters points at "b". Without a
                // separator the whole value is used.
                if (publishes.get(i).delyaddress.contains("|||")) {
                    item.address = publishes.get(i).delyaddress.substring(publishes.get(i).delyaddress.indexOf("|||")+3, publishes.get(i).delyaddress.length());
                } else {
                    item.address = publishes.get(i).delyaddress;
                }
                item.price = publishes.get(i).price;
                // id holds a fixed "sending" label in place of a server id.
                item.id = "正在发送";

                // Image paths are split on commas, one picture entry per part. An empty imagelist
                // still yields one entry, because splitting "" returns a single empty string.
                String images[] = publishes.get(i).imagelist.split(",");
                List<String> paths = new ArrayList<>();
                for (int j = 0; j < images.length; j++) {
                    paths.add(images[j]);
                }
                item.picture = paths;
                modifiedItems.add(0, item);
            }
            publishes.clear();
            modifiedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listens for the action that asks the modified list to reload (handled by CaseTypeReceiver).
     */
    private void registerCaseTypeReceiver() {
        unregisterCaseTypeReceiver();
        caseTypeReceiver = new CaseTypeReceiver();
        IntentFilter filter = new IntentFilter("com.pelvedor.refush");
        getActivity().registerReceiver(caseTypeReceiver, filter);
    }

    private void unregisterCaseTypeReceiver() {
        if (caseTypeReceiver != null) {
            getActivity().unregisterReceiver(caseTypeReceiver);
        }
    }

    /**
     * Listens for the action sent when a publish finishes (handled by PublishFinishReceiver).
     */
    private void registerPublishFinishReceiver() {
        unregisterPublishFinishReceiver();
        publishFinishReceiver = new PublishFinishReceiver();
        IntentFilter filter = new IntentFilter("com.pelvedor.refush.finish");
        getActivity().registerReceiver(publishFinishReceiver, filter);
    }

    private void unregisterPublishFinishReceiver() {
        if (publishFinishReceiver != null) {
            getActivity().unregisterReceiver(publishFinishReceiver);
        }
    }

    /**
     * Listens for the action that asks for the topic tabs to be rebuilt (handled by
     * TopicRefreshReceiver).
     */
    private void registerTopicRefreshReceiver() {
        unregisterTopicRefreshReceiver();
        topicRefreshReceiver = new TopicRefreshReceiver();
        IntentFilter filter = new IntentFilter("com.pelvedor.refush.casetab");
        getActivity().registerReceiver(topicRefreshReceiver, filter);
    }

    private void unregisterTopicRefreshReceiver() {
        if (topicRefreshReceiver != null) {
            getActivity().unregisterReceiver(topicRefreshReceiver);
        }
    }

    /**
     * Acts only after the first topic response, when topicsNeedLoad is false. It empties every
     * per-tab list except pageViews, which loadTopics clears itself when the new topic list is
     * non-empty, and then calls loadTopics to append fresh entries.
     */
    private class TopicRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!topicsNeedLoad) {
                topics.clear();
                pageTitles.clear();
                pageNumbers.clear();
                pageLastIds.clear();
                pageLists.clear();
                pageNeedsLoad.clear();
                pageAdapters.clear();
                loadTopics();
            }
        }
    }

    /**
     * Reacts only when the "finish" extra is 1. It then shows the modified panel, records tab 2,
     * and reloads from page 1 with an emptied list.
     */
    private class PublishFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int finish = intent.getIntExtra("finish", 0);
            if (finish == 1) {
                caseFlipper.setDisplayedChild(2);
                AppConstants.caseTabIndex = 2;
                modifiedPage = 1;
                modifiedItems.clear();
                modifiedAdapter.notifyDataSetChanged();
                loadModifiedPage();
                ToastUtil.showCentered("案例已发布成功");
            }
        }
    }

    /**
     * Reacts only when the "type" extra is 1 and the modified list has been loaded once. Before
     * that, the first load stays tied to the panel's first showing.
     */
    private class CaseTypeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                if (!allCasesPending) {
                    caseFlipper.setDisplayedChild(2);
                    AppConstants.caseTabIndex = 2;
                    modifiedPage = 1;
                    modifiedItems.clear();
                    modifiedAdapter.notifyDataSetChanged();
                    loadModifiedPage();
                }
            }
        }
    }

    /**
     * 加载话题列表数据
     */
    private void loadTopics() {
        // Fetches the recommended topics, puts a local "recommend" topic in front, and builds one
        // pull-to-refresh page per topic into the parallel per-tab lists. It then binds the pager
        // and indicator, loads tab 0 at once, and installs a listener that loads each other tab on
        // its first selection.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getRecommendTopics()
                .enqueue(new JsonCallback<CaseTitleEntity>(getActivity(), true, true) {
                    @Override
                    public void onResponse(CaseTitleEntity caseTitleEntity, int code, String msg) {
                        handleResponse(caseTitleEntity, code, msg);
                    }

                    public void handleResponse(CaseTitleEntity caseTitleEntity, int code, String msg) {
                        // Cleared on any response, even an empty one, so loadData does not retry;
                        // only TopicRefreshReceiver can trigger a rebuild later.
                        topicsNeedLoad = false;

                        if (caseTitleEntity.getList() != null && !caseTitleEntity.getList().isEmpty()) {
                            topics.addAll(caseTitleEntity.getList());

                            // The locally built topic has id 1001 and sits at index 0. Tab 0 never
                            // sends this id: it loads through loadCasePage instead.
                            Topic topicRecommend = new Topic();
                            topicRecommend.setId(1001);
                            topicRecommend.setName("推荐");
                            topics.add(0, topicRecommend);
                            pageViews.clear();

                            // Adds one entry per topic to each parallel list. Example: 3 server
                            // topics plus the recommend topic make 4 tabs, indexed 0 to 3, each
                            // starting at page 1 with an empty last id.
                            for (int i = 0; i < topics.size(); i++) {
                                pageTitles.add(topics.get(i).getName());
                                pageNumbers.add(1);
                                pageLastIds.add("");
                                View view = View.inflate(getActivity(), R.layout.item_news_listview_ll, null);
                                PullToRefreshListView newsListView = (PullToRefreshListView) view.findViewById(R.id.item_news_refush_lv);
                                LinearLayout ll = (LinearLayout) view.findViewById(R.id.item_news_ll);
                                ll.setBackgroundColor(getActivity().getResources().getColor(R.color.color_f7f7f7));
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                params.setMargins(0, 0, 0, 0);
                                newsListView.setLayoutParams(params);
                                newsListView.setMode(PullToRefreshBase.Mode.BOTH);
                                setupListRefreshLabels(newsListView, getActivity());
                                pageViews.add(view);

                                List<CaseEntity> newsList = new ArrayList<CaseEntity>();
                                pageLists.add((ArrayList<CaseEntity>) newsList);
                                pageNeedsLoad.add(true);

                                // The adapter gets the same list object that pageLists stores, so
                                // a later clear or addAll on pageLists.get(i) shows up after
                                // notifyDataSetChanged.
                                TabCaseAdapter newsAdapter = new TabCaseAdapter(getActivity(), pageLists.get(i), getActivity());

                                pageAdapters.add(newsAdapter);

                                ((PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_news_refush_lv))
                                        .setAdapter(pageAdapters.get(i));
                                switch (i) {
                                    case 0:
                                        ((PullToRefreshListView) pageViews.get(0).findViewById(R.id.item_news_refush_lv))
                                                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                                    @Override
                                                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        updateListRefreshTime((PullToRefreshListView) pageViews.get(0).findViewById(R.id.item_news_refush_lv), getActivity());
                                                        // Pull-down stores page 1 again, so the response
                                                        // clears tab 0's list before appending.
                                                        pageNumbers.remove(0);
                                                        pageNumbers.add(0, 1);
                                                        loadCasePage(pageNumbers.get(0));
                                                    }

                                                    @Override
                                                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        loadCasePage(pageNumbers.get(0));
                                                    }
                                                });

                                        // Only tab 0 gets this extra header view.
                                        LinearLayout headerRecommend = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.case_list_listview_header, null);
                                        ((PullToRefreshListView) pageViews.get(0).findViewById(R.id.item_news_refush_lv)).getRefreshableView().addHeaderView(headerRecommend);

                                        break;
                                    default:
                                        ((PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_news_refush_lv))
                                                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                                                    @Override
                                                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        // These listeners read currentPage when the gesture
                                                        // fires, not the loop index i, so they act on
                                                        // whichever tab was selected last.
                                                        updateListRefreshTime((PullToRefreshListView) pageViews.get(currentPage).findViewById(R.id.item_news_refush_lv), getActivity());
                                                        pageNumbers.remove(currentPage);
                                                        pageNumbers.add(currentPage, 1);
                                                        // Pull-down resets both the page and the last id and
                                                        // sends an empty last id, so the response starts the
                                                        // tab's list over.
                                                        pageLastIds.remove(currentPage);
                                                        pageLastIds.add(currentPage, "");
                                                        loadCasesByTopic("" + topics.get(currentPage).getId(), "" + pageNumbers.get(currentPage), "");
                                                    }

                                                    @Override
                                                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                                                        // Pull-up sends the stored page and the id of the
                                                        // last case loaded into that tab.
                                                        loadCasesByTopic("" + topics.get(currentPage).getId(), "" + pageNumbers.get(currentPage), "" + pageLastIds.get(currentPage));
                                                    }
                                                });

                                        break;
                                }
                            }

                            /* 初始化分类视图 */
                            indicatorAdapter = new IndicatorAdapter(pageViews, pageTitles);
                            casePager.setAdapter(indicatorAdapter);
                            indicatorAdapter.notifyDataSetChanged();
                            caseIndicator.setViewPager(casePager);
                            caseIndicator.notifyDataSetChanged();
                            caseIndicator.setVisibility(View.VISIBLE);


                            // Tab 0 is loaded right away and marked as loaded, so selecting it
                            // later does not load it a second time.
                            loadCasePage(pageNumbers.get(0));
                            pageNeedsLoad.remove(0);
                            pageNeedsLoad.add(0, false);

                            casePager.setCurrentItem(0);

                            /* 为标签添加滑动监听 */
                            caseIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                                }

                                @Override
                                public void onPageSelected(int position) {
                                    currentPage = position;
                                    casePager.setCurrentItem(position);
                                    switch (position) {
                                        case 0:
                                            if (pageNeedsLoad.get(0)) {
                                                loadCasePage(pageNumbers.get(0));
                                                pageNeedsLoad.remove(0);
                                                pageNeedsLoad.add(0, false);
                                            }
                                            break;
                                        default:
                                            if (pageNeedsLoad.get(position)) {
                                                // currentPage was just set to position, so the page
                                                // and last id belong to the selected tab.
                                                loadCasesByTopic("" + topics.get(position).getId(), "" + pageNumbers.get(currentPage), "" + pageLastIds.get(currentPage));
                                                pageNeedsLoad.remove(position);
                                                pageNeedsLoad.add(position, false);
                                            }
                                            break;
                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onResponseFail(Call<CaseTitleEntity> call, Throwable t) {
                    }
                });
    }

    /**
     * Opens the login screen and returns false when there is no current user; otherwise returns
     * true.
     */
    private boolean checkLogin() {
        if (MyApplication.getCurrentUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return false;
        }
        return true;
    }


    @Override
    protected void loadData() {
        if (viewCreated && isVisibleToUser) {
            if (topicsNeedLoad) {
                loadTopics();
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // The dialog and the client are stopped before the result is checked, so every outcome,
        // success or failure, ends the wait.
        dismissWaitDialog();
        stopLocation();
        // An error code of 0 marks a successful AMap fix; anything else, or a null result, takes
        // the fallback branch at the bottom.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            // Coordinates are stored even when the fix has no city, so a later distance search can
            // still use them.
            longitude = "" + aMapLocation.getLongitude();
            latitude = "" + aMapLocation.getLatitude();
            city = aMapLocation.getCity();
            lastCity = city;
            LogHelper.error(city, "city: " + city);
            if (city == null) {
                // 定位城市为空,如果登录的话，则默认设置为用户的注册城市
                if (MyApplication.getCurrentUser() == null) {
                    city = "北京市";
                    defaultCity = city;
                    cityTv.setText(city);
                    page = 1;
                    loadNearShopsByCity("" + page, city);
                    return;
                } else {
                    // 登录后到后台拉去城市信息
                    ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getSubUserInfo("" + MyApplication.getCurrentUser().getUid(),
                            "true", null)
                            .enqueue(new JsonCallback<UserEntity>() {
                                @Override
                                public void onResponse(UserEntity userEntity, int code, String msg) {
                                    handleResponse(userEntity, code, msg);
                                }

                                public void handleResponse(UserEntity userEntity, int code, String msg) {
                                    // Clears the shared AppConstants.isProfileReloadNeeded flag on
                                    // every response, whether or not a place is present.
                                    AppConstants.isProfileReloadNeeded = false;
                                    // With null data, no shop request is made and city keeps the
                                    // null value from the fix.
                                    if (userEntity.data != null) {
                                        if (!StringUtils.isEmpty(userEntity.data.place)) {
                                            city = userEntity.data.place;
                                            defaultCity = city;
                                            cityTv.setText(city);
                                            page = 1;
                                            loadNearShopsByCity("" + page, city);
                                        } else {
                                            city = "北京市";
                                            defaultCity = city;
                                            cityTv.setText(city);
                                            page = 1;
                                            loadNearShopsByCity("" + page, city);
                                        }
                                    }
                                }

                                @Override
                                public void onResponseFail(Call<UserEntity> call, Throwable t) {
                                    city = "北京市";
                                    defaultCity = city;
                                    cityTv.setText(city);
                                    page = 1;
                                    loadNearShopsByCity("" + page, city);
                                }
                            });
                    return;
                }
            } else {
                cityTv.setText(city);
                defaultCity = city;
                loadNearCities(city);
                // page is not reset on this path; on the first fix it still holds its initial
                // value of 1.
                loadNearShopsByCity("" + page, city);
            }
        } else {
            if (MyApplication.getCurrentUser() == null) {
                city = "北京市";
                defaultCity = city;
                cityTv.setText(city);
                page = 1;
                loadNearShopsByCity("" + page, city);
                return;
            } else {
                // 登录后到后台拉去城市信息
                ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getSubUserInfo("" + MyApplication.getCurrentUser().getUid(),
                        "true", null).enqueue(new JsonCallback<UserEntity>() {
                    @Override
                    public void onResponse(UserEntity userEntity, int code, String msg) {
                        handleResponse(userEntity, code, msg);
                    }

                    // Same fallback as in the null-city case above.
                    public void handleResponse(UserEntity userEntity, int code, String msg) {
                        AppConstants.isProfileReloadNeeded = false;

                        if (userEntity.data != null) {
                            if (!StringUtils.isEmpty(userEntity.data.place)) {
                                city = userEntity.data.place;
                                cityTv.setText(city);
                                defaultCity = city;
                                page = 1;
                                loadNearShopsByCity("" + page, city);
                            } else {
                                city = "北京市";
                                cityTv.setText(city);
                                defaultCity = city;
                                page = 1;
                                loadNearShopsByCity("" + page, city);
                            }
                        }
                    }

                    @Override
                    public void onResponseFail(Call<UserEntity> call, Throwable t) {
                        city = "北京市";
                        defaultCity = city;
                        cityTv.setText(city);
                        page = 1;
                        loadNearShopsByCity("" + page, city);
                    }
                });
                return;
            }
        }


    }

    /**
     * Coordinate and radius search built from page, city, longitude, latitude and distance as they
     * stand at call time. On the first page the response replaces the list; a null list leaves it
     * empty. Later pages append, but an empty later page shows a "no more data" toast and returns
     * without notifying the adapter.
     */
    private void loadNearShops(boolean clear) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getNearShopList("" + page, city, longitude, latitude, "" + distance)
                .enqueue(new JsonCallback<NearShopInfo>() {
                    @Override
                    public void onResponse(NearShopInfo nearShopInfo, int code, String msg) {
                        handleResponse(nearShopInfo, code, msg);
                    }

                    public void handleResponse(NearShopInfo nearShopInfo, int code, String msg) {
                        if (page == firstPage) {
                            nearShops.clear();
                            if (nearShopInfo.getList() != null) {
                                nearShops.addAll((ArrayList) nearShopInfo.getList());
                            }
                        } else {
                            // Example: a pull-up that advanced page to 3 and got nothing back ends
                            // the refresh, closes the wait dialog and toasts. page stays at 3.
                            if (nearShopInfo.getList() == null || nearShopInfo.getList().size() < 1) {
                                nearShopList.onRefreshComplete();
                                dismissWaitDialog();
                                ToastUtil.showCentered("没有更多数据");
                                return;
                            }
                            nearShops.addAll((ArrayList) nearShopInfo.getList());
                        }
                        nearShopAdapter.notifyDataSetChanged();
                        nearShopList.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<NearShopInfo> call, Throwable t) {
                        nearShopList.onRefreshComplete();
                    }
                });
    }

    /**
     * The page parameter hides the field. The handler compares TabCaseFragment.this.page, which
     * the callers set before sending, to pick between replace and append. A null response or null
     * list leaves the shop list untouched.
     */
    private void loadNearShopsByCity(String page, String city) {

        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getHotShopList(page, city, MyApplication.getInstance().getVersionName())
                .enqueue(new JsonCallback<NearShopInfo>(getActivity(), true, true) {
                    @Override
                    public void onResponse(NearShopInfo nearShopInfo, int code, String msg) {
                        handleResponse(nearShopInfo, code, msg);
                    }

                    public void handleResponse(NearShopInfo nearShopInfo, int code, String msg) {
                        if (nearShopInfo != null && nearShopInfo.getList() != null) {
                            if (TabCaseFragment.this.page == firstPage) {
                                nearShops.clear();
                                nearShops.addAll(nearShopInfo.getList());
                            } else {
                                if (nearShopInfo.getList() == null || nearShopInfo.getList().size() < 1) {
                                    nearShopList.onRefreshComplete();
                                    dismissWaitDialog();
                                    ToastUtil.showCentered("没有更多数据");
                                    return;
                                }
                                nearShops.addAll(nearShopInfo.getList());
                            }

                            nearShopAdapter.notifyDataSetChanged();
                            nearShopList.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onResponseFail(Call<NearShopInfo> call, Throwable t) {
                        nearShopList.onRefreshComplete();
                    }
                });
    }

    /**
     * nearArrow's visibility is what onClick reads to tell whether the popup is open, so these two
     * methods always change the arrow and the menu together.
     */
    private void showNearPopMenu() {
        nearArrow.setVisibility(View.VISIBLE);
        popMenu.setVisibility(View.VISIBLE);
    }

    private void hideNearPopMenu() {
        nearArrow.setVisibility(View.GONE);
        popMenu.setVisibility(View.GONE);
    }


    /****
     * 加载附近城市列表
     * @param city
     */
    private void loadNearCities(String city) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getNearCityList(city).enqueue(new JsonCallback<NearCityInfo>(getActivity(), true, true) {
            @Override
            public void onResponse(NearCityInfo nearCityInfo, int code, String msg) {
                handleResponse(nearCityInfo, code, msg);
            }

            public void handleResponse(NearCityInfo nearCityInfo, int code, String msg) {
                // A non-empty server list gets the two fixed entries inserted at indexes 0 and 1,
                // so zone positions 0 and 1 stay "nearby" and "all" and server cities begin at 2.
                // An empty or null list falls back to just the two fixed entries.
                if (nearCityInfo.getList() != null && nearCityInfo.getList().size() > 0) {
                    NearCityEntity entity = new NearCityEntity();
                    entity.setName("附近");
                    nearCityInfo.getList().add(0, entity);
                    NearCityEntity allEntity = new NearCityEntity();
                    allEntity.setName("全部");
                    nearCityInfo.getList().add(1, allEntity);
                    cityAdapter.setItems((ArrayList<NearCityEntity>) nearCityInfo.getList());
                } else {
                    cityAdapter.clear();
                    NearCityEntity nearEntity = new NearCityEntity();
                    nearEntity.setName("附近");
                    NearCityEntity allEntity = new NearCityEntity();
                    allEntity.setName("全部");
                    ArrayList<NearCityEntity> list = new ArrayList<>();
                    list.add(nearEntity);
                    list.add(allEntity);
                    cityAdapter.setItems(list);
                }
            }

            @Override
            public void onResponseFail(Call<NearCityInfo> call, Throwable t) {
            }
        });
    }

    /**
     * The branch is chosen on resultCode, so the city picker must return 100 as its result code.
     * The extras must hold "city_name". The shop request then starts again from page 1 with the
     * current distance.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 100:
                // data must be non-null when the result code is 100, because its extras are read
                // without a check.
                Bundle bundle = data.getExtras();
                String cityId = bundle.getString("city_id");
                city = bundle.getString("city_name");
                cityTv.setText(city);
                defaultCity = city;
                nearTitleTv.setText("附近");
                loadNearCities(city);
                page = 1;
                loadNearShops(true);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocation();
    }

    private void stopLocation() {
        if (locationClient != null && locationClient != null) {
            locationClient.stopLocation();
        }
    }


    @Override
    public void run() {
        dismissWaitDialog();
        if (locationClient != null) {
            stopLocation();
        }
    }

    private void loadCasesByTopic(String topicId, String page, String lastId) {
        // currentPage is captured at call time, so the response updates the tab that was selected
        // when the request went out, even if the user has swiped to another tab since.
        final int tab = currentPage;
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getTopicDetails(topicId, page, lastId)
                .enqueue(new JsonCallback<CaseListInfo>() {
                    @Override
                    public void onResponse(CaseListInfo caseListInfo, int code, String msg) {
                        handleResponse(caseListInfo, code, msg);
                    }

                    public void handleResponse(CaseListInfo caseListInfo, int code, String msg) {
                        if (caseListInfo.getList() != null && !caseListInfo.getList().isEmpty()) {
                            // Stored page 1 means a reset, so the tab's list is cleared before the
                            // new cases are appended.
                            if (pageNumbers.get(tab) == 1) {
                                pageLists.get(tab).clear();
                            }
                            pageLists.get(tab).addAll(caseListInfo.getList());
                            pageAdapters.get(tab).notifyDataSetChanged();
                            // Example: a page-1 response of 20 cases stores page 2 and, as the
                            // last id, the id of the 20th case, which the next pull-up sends.
                            Integer nPage = pageNumbers.get(tab) + 1;
                            pageNumbers.remove(tab);
                            pageNumbers.add(tab, nPage);
                            pageLastIds.remove(tab);
                            // The last id comes from the end of the whole list after appending,
                            // not just from this response.
                            pageLastIds.add(tab, pageLists.get(tab).get(pageLists.get(tab).size() - 1).getId());
                        }

                        PullToRefreshListView refreshListView = (PullToRefreshListView) pageViews.get(tab).findViewById(R.id.item_news_refush_lv);
                        refreshListView.onRefreshComplete();
                    }

                    @Override
                    public void onResponseFail(Call<CaseListInfo> call, Throwable t) {
                        PullToRefreshListView refreshListView = (PullToRefreshListView) pageViews.get(tab).findViewById(R.id.item_news_refush_lv);
                        refreshListView.onRefreshComplete();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout, destroys and drops the location client, then unregisters
        // all three receivers.
        handler.removeCallbacks(this);
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        unregisterCaseTypeReceiver();
        unregisterPublishFinishReceiver();
        unregisterTopicRefreshReceiver();
    }
}
