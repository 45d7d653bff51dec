/*
 * Builds one post from a form whose rows change with the "share_type" extra (car model, casual
 * photo, gathering, case, used part or new part) and with the current user's type, then queues it
 * for upload. Picker screens feed values back through onActivityResult and onNewIntent into shared
 * fields such as carId, shopId, topicIds, friendIds, selectedBrands, relatedProductIds and
 * imageEntities. Picked images are copied into per-image folders under the app's files directory.
 * The discard dialog deletes those copies, while sending leaves them in place. On send, onClick
 * checks the fields required for the type, writes a PublishEntity through PublishDao, starts
 * UpDataService, broadcasts a refresh with a tab hint and closes. A one-shot AMap location fix, a
 * background city-list parse and two Retrofit calls prefill parts of the form.
 */
package com.pelvedor.gzq.activity.cases;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.discover.NearShopActivity;
import com.pelvedor.gzq.activity.discover.PoiSearchActivity;
import com.pelvedor.gzq.activity.me.CarBrandActivity;
import com.pelvedor.gzq.activity.modified.SelectorBrandActivity;
import com.pelvedor.gzq.activity.share.CarModelActivity;
import com.pelvedor.gzq.adapter.CityInfoAdapter;
import com.pelvedor.gzq.adapter.PictureAddGridAdapter;
import com.pelvedor.gzq.adapter.SpellAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.DateTimePickerDialog;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.db.PublishDao;
import com.pelvedor.gzq.entity.AcvityPeopleEntity;
import com.pelvedor.gzq.entity.CityInfo;
import com.pelvedor.gzq.entity.CityListInfo;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.FriendsEntity;
import com.pelvedor.gzq.entity.PeopleMessageEntity;
import com.pelvedor.gzq.entity.PublishEntity;
import com.pelvedor.gzq.entity.SelectorBrandEntity;
import com.pelvedor.gzq.entity.SpellEntity;
import com.pelvedor.gzq.entity.Topic;
import com.pelvedor.gzq.service.UpDataService;
import com.pelvedor.gzq.utils.DateUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All view clicks registered with "this" land in onClick, which dispatches on the view id, and
 * location fixes from the client built in startLocation land in onLocationChanged.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener,
        AMapLocationListener {
    /**
     * titleEdit must be non-empty for every type; descriptionEdit becomes the entity's refitList
     * and is required only for type "6".
     */
    private EditText titleEdit, descriptionEdit;
    /**
     * imageGrid shows imageEntities through imageAdapter; spellGrid shows the modification
     * categories that initSpellItems adds.
     */
    private MyGridView imageGrid = null, spellGrid;
    private PictureAddGridAdapter imageAdapter = null;
    private SpellAdapter spellAdapter;
    private View modifiedShopLayout = null, carLayout = null, locationLayout = null, friendLayout = null,
            topicLayout = null, line, relatedProductsLine, usedShopCarLine, usedSaleLine,
            usedTimeLine, carModelLine;
    private RelativeLayout relatedProductsLayout, usedShopCarLayout, usedTimeLayout,
            brandLayout;
    private TextView titleTv, modifiedShopTv = null, carTv = null, locationTv = null, topicTv = null,
            friendTv = null, shareCarTv, shopCarTv, usedSaleTv, usedYearTv, cityTv,
            brandTv, relatedProductsTv, activityTv, modifiedTipTv;
    private TextView carModelTv, startTimeTv, endTimeTv;
    /**
     * The adapter is built on this same list object, so adding or removing entries followed by
     * notifyDataSetChanged updates the grid. The list order sets the order of the comma-joined
     * imagelist and imagedetail on send.
     */
    private ArrayList<DetailPictureEntity> imageEntities = null;
    /**
     * Replaced wholesale by the list the related-products picker returns; on send for type "6" it
     * is comma-joined into modifyPPs.
     */
    private ArrayList<String> relatedProductIds = new ArrayList<String>();
    LinearLayout caseRequestLayout, caseUsedRequestLayout;
    private LinearLayout chanpinSaleLayout, phoneLayout, pushUsedLayout, usedPhoneLayout,
            carModelLayout, usedSaleLayout;
    RadioGroup usedTimeGroup;
    RadioButton usedAllRadio1, usedAllRadio2, usedAllRadio3, usedAllRadio4,
            usedAllRadio5, usedAllRadio6, extraRadio1, extraRadio2, extraRadio3;
    private EditText buyPriceEdit, salePriceEdit, phoneNumberEdit, addressEdit,
            retailPriceEdit, phoneEdit, peopleEdit;
    private ImageView backBtn = null;
    private TextView sendTv = null;
    private String pendingText = "";
    /**
     * Stays null until the POI picker or the first successful location fix sets it. Once set,
     * later fixes no longer overwrite the location label, so a manual pick wins over GPS.
     */
    private String locationAddress;
    /**
     * Comma-separated uids built from the friend picker result, with no trailing comma; null if
     * the picker never returned.
     */
    private String friendIds;
    private List<Topic> selectedTopics = new ArrayList<Topic>();
    /**
     * Comma-separated topic ids, either the raw "topicID" extra or ids rebuilt from the topic
     * picker, sent as entity.topic.
     */
    private String topicIds = null;
    /**
     * Set from the "subBrand" extra or from the car picker result; type "6" refuses to send while
     * it is null or empty.
     */
    private String carId;
    private String carModelId = "";// 车模
    /**
     * Filled from the checked category ids for types "6", "7" and "8" at send time; for the other
     * types it stays "" and is still written to entity.type.
     */
    private String shareType = "";
    /**
     * Read in initViews and compared with equals in several places without a null check, so the
     * launching intent is expected to carry "share_type".
     */
    private String shareTypeRaw = null;// 案例类型
    private static final int REQUEST_CAR_MODEL = 10101;
    /**
     * Result code the car model screen must return for its pick to be accepted; the request code
     * alone is not enough.
     */
    private static final int RESULT_CAR_MODEL = 10111;
    private static final int REQUEST_IAMGE_EDIT = 2001;
    /**
     * A value of 1 switches the used-part form to acquisition mode: only one price, validated as
     * the acquisition price, and pu_price sent as "-1".
     */
    private int publishTag = 0;
    /**
     * Shared by initViews to write the default start time and then, after adding two hours, the
     * default end time.
     */
    DateFormat dateFormat;
    Calendar calendar;

    private static final int REQUEST_FRIEND_SELECT = 2003;

    Context activityContext;

    /**
     * Starts at 1 and is handed out as the string id of each picked image. It advances even when a
     * copy fails, so ids stay unique on this screen, and edit results find their image by this id.
     */
    private int imageIndex = 1;
    /**
     * Left empty unless initSpellItems runs for types "6", "7" or "8"; the adapter reads the
     * isChecked flags from these same objects.
     */
    private List<SpellEntity> spellList = new ArrayList<SpellEntity>();
    //-----------------城市数据解析-----------------------
    String cityName = "";
    /**
     * Written on the executor thread by loadCityData and read on the main thread once the handler
     * receives CITY_DATA_LOADED.
     */
    private CityListInfo cityList;
    /**
     * A single worker runs city parsing off the main thread, one task at a time, so repeated taps
     * queue up rather than parse in parallel.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.case_share_activity);
        activityContext = ShareActivity.this;
        // Created before initViews because the image adapter is constructed there with this list.
        imageEntities = new ArrayList<DetailPictureEntity>();
        // readExtras must run after initViews. It writes to topicTv, shareCarTv and carTv, which
        // are only looked up there, and its car name has to override the placeholder that
        // initViews puts in carTv.
        initViews();
        readExtras();
    }

    private void readExtras() {
        // A topic is preselected only when "topic" is non-empty; "topicID" is then parsed as an
        // int, so it must hold a number whenever "topic" is given.
        if (getIntent().getStringExtra("topic") != null && !getIntent().getStringExtra("topic").isEmpty()) {
            Topic topicTmp = new Topic();
            topicTmp.setName(getIntent().getStringExtra("topic"));
            topicTmp.setId(Integer.parseInt(getIntent().getStringExtra("topicID")));
            selectedTopics.add(topicTmp);

            // Right after the add the list has at least one entry, so the label shows the count,
            // for example "已选择1个标签" for a single preset topic.
            if (selectedTopics.size() > 0)
                topicTv.setText("已选择" + selectedTopics.size() + "个标签");
            else
                topicTv.setText("");

            // Keeps the extra's text as-is, so topicIds matches the single preset topic until the
            // topic picker rebuilds it.
            topicIds = "" + getIntent().getStringExtra("topicID");
            LogHelper.error("AA", topicIds);

        }

        // Overwritten even when the extra is missing, which leaves carId null and the car
        // unchosen.
        carId = getIntent().getStringExtra("subBrand");
        String carName = getIntent().getStringExtra("brandName");
        // Both the used-part car label and the general car label show the same name, replacing the
        // placeholder.
        if (carName != null) {
            shareCarTv.setText(carName);
            carTv.setText(carName);
        }
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public void copyFile(String oldPath, String newPath) {
        // A missing source file is skipped silently and no target is created. Any exception is
        // only logged, so callers judge success by checking the target file, as onActivityResult
        // does.
        try {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                // Copies in 1444-byte chunks; a 3000-byte file is read as 1444, 1444 and 112
                // bytes.
                byte[] buffer = new byte[1444];
                // read returns -1 only at end of stream, and only the byteread bytes actually
                // filled are written, so the last partial chunk carries no stale data.
                while ((byteread = inStream.read(buffer)) != -1) {
                    bytesum += byteread; //字节数 文件大小
                    // Prints the running total of copied bytes to standard output after each
                    // chunk.
                    System.out.println(bytesum);
                    fs.write(buffer, 0, byteread);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            LogHelper.error("AA", "复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String newShopId = getIntent().getStringExtra("shopId");
        String shopName = getIntent().getStringExtra("shopName");
        LogHelper.error(className, "shopId:" + newShopId + " -- shopName: " + shopName);
        // Both extras must be present; otherwise the shop labels and shopId keep their earlier
        // values.
        if (shopName != null && newShopId != null) {
            modifiedShopTv.setText(shopName);
            shopCarTv.setText(shopName);
            // shopId is sent as entity.user for every type and as r_shop for used parts.
            shopId = newShopId;
        }
    }

    /**
     * Requests one low-power fix with address lookup and no GPS preference. The result goes to
     * onLocationChanged, which stops the client, and onDestroy releases it.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        //初始化定位参数
        locationOption = new AMapLocationClientOption();
        //设置定位模式为低功耗
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置是否返回地址信息
        locationOption.setNeedAddress(true);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(false);
        // 设置定位间隔,单位毫秒
        locationOption.setInterval(2000);
        // 只定位一次
        locationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //设置定位监听
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }


    private void initViews() {
        // Location starts before the views are looked up; the fix arrives later through a
        // callback, after locationTv exists.
        startLocation();
        shareTypeRaw = getIntent().getStringExtra("share_type");
        // Defaults to 0, the normal used-part form, when the extra is absent.
        publishTag = getIntent().getIntExtra("publishTag", 0);
        titleTv = (TextView) findViewById(R.id.case_share_title_tv);

        backBtn = (ImageView) findViewById(R.id.case_share_back_iv);
        backBtn.setOnClickListener(this);
        sendTv = (TextView) findViewById(R.id.case_share_send_tv);
        sendTv.setOnClickListener(this);
        carModelLayout = (LinearLayout) findViewById(R.id.case_share_carmodel_layout);
        carModelLine = findViewById(R.id.case_share_carmodel_line);
        carModelLayout.setOnClickListener(this);
        carModelTv = (TextView) findViewById(R.id.case_share_carmodel_tv);
        phoneLayout = (LinearLayout) findViewById(R.id.case_share_phone_layout);
        phoneEdit = (EditText) findViewById(R.id.case_share_phonenumber_et);
        peopleEdit = (EditText) findViewById(R.id.case_share_people_et);
        activityTv = (TextView) findViewById(R.id.case_activity_tv);
        pushUsedLayout = (LinearLayout) findViewById(R.id.push_used_ll);
        usedPhoneLayout = (LinearLayout) findViewById(R.id.used_phone_ll);
        usedYearTv = (TextView) findViewById(R.id.used_year_tv);
        cityTv = (TextView) findViewById(R.id.used_choose_city);
        shopCarTv = (TextView) findViewById(R.id.used_shop_car_tv);
        shareCarTv = (TextView) findViewById(R.id.used_share_car_tv);
        buyPriceEdit = (EditText) findViewById(R.id.used_buy_prise_et);
        salePriceEdit = (EditText) findViewById(R.id.used_sale_prise_et);
        phoneNumberEdit = (EditText) findViewById(R.id.used_phone_number_et);
        addressEdit = (EditText) findViewById(R.id.used_address_et);
        usedTimeGroup = (RadioGroup) findViewById(R.id.used_time_rg);
        usedShopCarLayout = (RelativeLayout) findViewById(R.id.used_shop_car_layout);
        usedShopCarLine = findViewById(R.id.used_shop_car_layout_line);
        line = findViewById(R.id.line);
        relatedProductsLine = findViewById(R.id.case_share_related_products_line);
        relatedProductsLayout = (RelativeLayout) findViewById(R.id.case_share_related_products_layout);
        relatedProductsTv = (TextView) findViewById(R.id.case_share_related_products_tv);
        brandTv = (TextView) findViewById(R.id.case_share_brand_tv);
        brandLayout = (RelativeLayout) findViewById(R.id.case_share_brand_layout);
        modifiedTipTv = (TextView) findViewById(R.id.share_modified_tip_tv);
        usedSaleLine = findViewById(R.id.shougou_used_sale_line);
        usedSaleLayout = (LinearLayout) findViewById(R.id.shougou_used_sale_ll);
        usedSaleTv = (TextView) findViewById(R.id.shougou_used_sale_tv);
        usedTimeLine = findViewById(R.id.shougou_used_time_line);
        usedTimeLayout = (RelativeLayout) findViewById(R.id.shougou_used_time_rl);
        usedAllRadio1 = (RadioButton) findViewById(R.id.used_all_c1);
        usedAllRadio2 = (RadioButton) findViewById(R.id.used_all_c2);
        usedAllRadio3 = (RadioButton) findViewById(R.id.used_all_c3);
        usedAllRadio4 = (RadioButton) findViewById(R.id.used_all_c4);
        usedAllRadio5 = (RadioButton) findViewById(R.id.used_all_c5);
        usedAllRadio6 = (RadioButton) findViewById(R.id.used_all_c6);
        extraRadio1 = (RadioButton) findViewById(R.id.b1);
        extraRadio2 = (RadioButton) findViewById(R.id.b2);
        extraRadio3 = (RadioButton) findViewById(R.id.b3);
        chanpinSaleLayout = (LinearLayout) findViewById(R.id.chanpin_sale_ll);
        retailPriceEdit = (EditText) findViewById(R.id.chanpin_sale_et);
        endTimeTv = (TextView) findViewById(R.id.activity_end_time);
        startTimeTv = (TextView) findViewById(R.id.activity_start_time_tv);
        // Both time labels use this pattern, and the same text is later handed to
        // DateTimePickerDialog and to StringUtils.compareDate.
        dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        calendar = Calendar.getInstance();
        startTimeTv.setText(dateFormat.format(calendar.getTime()));
        // Calendar.HOUR adds clock hours and rolls into the next day when needed, so a start of
        // 23:00 gives an end of 01:00 the next day.
        calendar.add(Calendar.HOUR, 2);
        endTimeTv.setText(dateFormat.format(calendar.getTime()));
        usedAllRadio1.setOnClickListener(radioClickListener);
        usedAllRadio2.setOnClickListener(radioClickListener);
        usedAllRadio3.setOnClickListener(radioClickListener);
        usedAllRadio4.setOnClickListener(radioClickListener);
        usedAllRadio5.setOnClickListener(radioClickListener);
        usedAllRadio6.setOnClickListener(radioClickListener);
        relatedProductsLayout.setOnClickListener(this);
        // One usage-time radio is always checked from the start, so the usedtime chain on send
        // always finds a checked button unless the user changes it.
        usedAllRadio1.setChecked(true);
        usedYearTv.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        shopCarTv.setOnClickListener(this);
        shareCarTv.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        startTimeTv.setOnClickListener(this);
        // The year label starts at the current year; showYearDialog offers that year and the four
        // before it.
        usedYearTv.setText(StringUtils.getCurrentYear() + "年");
        // Chooses title and visible rows by type: "1" shows the car model picker, "5" shows
        // contact fields and prefills them, "6" adds the categories, "7" and "8" add categories
        // and prefill phone and address. "2" only sets the title.
        if (!StringUtils.isEmpty(shareTypeRaw)) {
            if (shareTypeRaw.equals("1")) {//车模
                titleTv.setText("车模");
                carModelLayout.setVisibility(View.VISIBLE);
                carModelLine.setVisibility(View.VISIBLE);
            } else if (shareTypeRaw.equals("2")) {//随拍
                titleTv.setText("随拍");
            } else if (shareTypeRaw.equals("5")) {//聚会

                titleTv.setText("聚会");
                activityTv.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.VISIBLE);
                loadActivityContacts();
            } else if (shareTypeRaw.equals("6")) {//案例
                titleTv.setText("案例");

                line.setVisibility(View.VISIBLE);
                initSpellItems();
            } else if (shareTypeRaw.equals("7")) {//二手
                titleTv.setText("二手");
                // Acquisition mode hides the sale-price row, the validity-time row and the shop
                // row, and relabels the price as the acquisition price.
                if (publishTag == 1) {
                    usedSaleLine.setVisibility(View.GONE);
                    usedSaleLayout.setVisibility(View.GONE);
                    usedSaleTv.setText("收购价格");
                    usedTimeLayout.setVisibility(View.GONE);
                    usedTimeLine.setVisibility(View.GONE);
                    usedShopCarLayout.setVisibility(View.GONE);
                    usedShopCarLine.setVisibility(View.GONE);
                }
                pushUsedLayout.setVisibility(View.VISIBLE);
                usedPhoneLayout.setVisibility(View.VISIBLE);
                initSpellItems();
                loadDeliveryInfo();
            } else if (shareTypeRaw.equals("8")) {//全新配件
                titleTv.setText("全新配件");
                modifiedTipTv.setText("改装类别");
                usedPhoneLayout.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                initSpellItems();
                loadDeliveryInfo();

            }
        }

        titleEdit = (EditText) findViewById(R.id.case_share_title_edit_et);
        imageGrid = (MyGridView) findViewById(R.id.case_share_image_list_gv);
        // The adapter also receives the type string, so the image grid can behave per type.
        imageAdapter = new PictureAddGridAdapter(this, imageEntities, shareTypeRaw);
        imageGrid.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();
        descriptionEdit = (EditText) findViewById(R.id.case_share_description_edit_et);
        caseRequestLayout = (LinearLayout) findViewById(R.id.case_share_case_request_info_layout);
        caseUsedRequestLayout = (LinearLayout) findViewById(R.id.case_used_case_request_info_layout);
        modifiedShopLayout = findViewById(R.id.case_share_modified_shop_layout);
        modifiedShopLayout.setOnClickListener(this);
        modifiedShopTv = (TextView) findViewById(R.id.case_share_modified_shop_tv);
        LogHelper.error("AA", "<==== state ====>" + shareTypeRaw);

        // User type 2 hides the shop selection for every post type and then shows type-specific
        // blocks. Other users keep the case layout for "6", get the request block for "7" and hide
        // it for every other type, "8" included.
        if (MyApplication.getCurrentUser() != null) {
            if (MyApplication.getCurrentUser().getType() == 2) {
                usedShopCarLayout.setVisibility(View.GONE);
                usedShopCarLine.setVisibility(View.GONE);
                modifiedShopLayout.setVisibility(View.GONE);

                if (shareTypeRaw.equals("6")) {//案例
                    relatedProductsLine.setVisibility(View.VISIBLE);
                    relatedProductsLayout.setVisibility(View.VISIBLE);
                } else if (shareTypeRaw.equals("7")) {//二手
                    caseRequestLayout.setVisibility(View.VISIBLE);
                    caseUsedRequestLayout.setVisibility(View.GONE);
                } else if (shareTypeRaw.equals("8")) {//全新配件
                    caseRequestLayout.setVisibility(View.VISIBLE);
                    // For type 2 users posting new parts, the list view is hidden and the retail
                    // price row is shown instead.
                    findViewById(R.id.case_share_qingdan).setVisibility(View.GONE);
                    modifiedShopLayout.setVisibility(View.GONE);
                    chanpinSaleLayout.setVisibility(View.VISIBLE);
                } else {
                    caseRequestLayout.setVisibility(View.GONE);
                }
            } else if (!shareTypeRaw.equals("6")) {//案例保持原布局
                if (shareTypeRaw.equals("7")) {//二手
                    caseRequestLayout.setVisibility(View.VISIBLE);
                    caseUsedRequestLayout.setVisibility(View.GONE);
                } else {
                    caseRequestLayout.setVisibility(View.GONE);
                }
            }

        }
        carLayout = findViewById(R.id.case_share_car_layout);
        carLayout.setOnClickListener(this);
        carTv = (TextView) findViewById(R.id.case_share_car_tv);
        // The "(必选)" mark matches the send check that requires carId only for type "6".
        if (shareTypeRaw.equals("6")) {//案例
            carTv.setText("请选择改装车系(必选)");
        } else {
            carTv.setText("请选择改装车系");
        }

        spellGrid = (MyGridView) findViewById(R.id.spell_gv);
        // Shares spellList with the adapter, so items added by initSpellItems earlier in initViews
        // are already in the list when the grid is set.
        spellAdapter = new SpellAdapter(this, spellList);
        spellGrid.setAdapter(spellAdapter);
        locationLayout = findViewById(R.id.case_share_location_layout);
        locationLayout.setOnClickListener(this);
        locationTv = (TextView) findViewById(R.id.case_share_location_tv);
        friendLayout = findViewById(R.id.case_share_friend_layout);
        friendLayout.setOnClickListener(this);
        friendTv = (TextView) findViewById(R.id.case_share_friend_tv);
        topicLayout = findViewById(R.id.case_share_topic_layout);
        topicLayout.setOnClickListener(this);
        topicTv = (TextView) findViewById(R.id.case_share_topic_tv);

    }

    /**
     * Adds six categories in a fixed display order whose ids do not follow it (2, 5, 1, 4, 3, 6),
     * the last with empty text. Each call appends, so it must run once per screen; initViews calls
     * it at most once.
     */
    private void initSpellItems() {
        SpellEntity powerItem = new SpellEntity();
        powerItem.content = "进气排气、ECU升级、发动机改装";
        powerItem.title = "动力改装";
        powerItem.id = 2;
        powerItem.isChecked = false;
        spellList.add(powerItem);
        SpellEntity electronicsItem = new SpellEntity();
        electronicsItem.content = "音响、灯光、导航、雷达";
        electronicsItem.title = "电子改装";
        electronicsItem.id = 5;
        electronicsItem.isChecked = false;
        spellList.add(electronicsItem);
        SpellEntity interiorItem = new SpellEntity();
        interiorItem.content = "座椅、真皮包裹、仪表、面板、方向盘";
        interiorItem.title = "内饰改装";
        interiorItem.id = 1;
        interiorItem.isChecked = false;
        spellList.add(interiorItem);
        SpellEntity exteriorItem = new SpellEntity();
        exteriorItem.content = "贴膜、喷漆、包围";
        exteriorItem.title = "外观改装";
        exteriorItem.id = 4;
        exteriorItem.isChecked = false;
        spellList.add(exteriorItem);
        SpellEntity handlingItem = new SpellEntity();
        handlingItem.content = "轮胎轮毂、刹车、避震";
        handlingItem.title = "操控改装";
        handlingItem.id = 3;
        handlingItem.isChecked = false;
        spellList.add(handlingItem);
        SpellEntity blankItem = new SpellEntity();
        blankItem.content = "";
        blankItem.title = "";
        blankItem.id = 6;
        blankItem.isChecked = false;
        spellList.add(blankItem);
    }

    /**
     * 获取活动联系人 信息
     */
    private void loadActivityContacts() {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getAcvityPeople().enqueue(new JsonCallback<AcvityPeopleEntity>() {
            @Override
            public void onResponse(AcvityPeopleEntity response, int code, String message) {
                if (response != null && response.getState() != null) {
                    if (response.getState().equals("1")) {
                        if (response.list != null && !response.list.isEmpty()) {
                            if (!StringUtils.isEmpty(response.list.get(0).linkman))
                                peopleEdit.setText(response.list.get(0).linkman);
                            if (!StringUtils.isEmpty(response.list.get(0).tel))
                                phoneEdit.setText(response.list.get(0).tel);
                        }

                    }
                }
            }

            @Override
            public void onResponseFail(Call<AcvityPeopleEntity> request, Throwable reason) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.case_share_back_iv:
                // Same confirmation as the hardware back key, so both exits can delete the copied
                // images.
                this.showDiscardDialog();

                break;
            case R.id.case_share_send_tv:
                if (StringUtils.isEmpty(titleEdit.getText().toString())) {
                    ToastUtil.showCentered("标题不能为空");
                    return;
                }

                // Cases need at least six images, a modification list, a car and one category. The
                // six-image check runs before the general one-image check further down.
                if (shareTypeRaw.equals("6")) {//案例的
                    shareType = spellAdapter.joinCheckedIds(spellList);
                    if (imageEntities.size() < 6) {
                        ToastUtil.showCentered("请至少选择六张图片");
                        return;
                    }
                    if (StringUtils.isEmpty(descriptionEdit.getText().toString())) {
                        ToastUtil.showCentered("请输入改装清单");
                        return;
                    }
                    // Rejects both a car that was never picked and an empty id string.
                    if (carId == null || (carId != null && carId.length() <= 0)) {
                        ToastUtil.showCentered("改装车系不能为空");
                        return;
                    }
                    if (shareType == null || "".equals(shareType)) {
                        ToastUtil.showCentered("改装类型不能为空");
                        return;
                    }
                } else if (shareTypeRaw.equals("5")) {//聚会活动的


                    if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
                        ToastUtil.showCentered("联系电话不能为空");
                        return;
                    }
                    if (StringUtils.isEmpty(peopleEdit.getText().toString())) {
                        ToastUtil.showCentered("联系人不能为空");
                        return;
                    }
                    if (StringUtils.isEmpty(locationTv.getText().toString())) {
                        ToastUtil.showCentered("请选择活动地址");
                        return;
                    }
                    // Any result other than 1 from compareDate(end, start) blocks sending. Both
                    // labels hold text in the yyyy年MM月dd日 HH:mm pattern set in initViews or by the
                    // picker.
                    if (StringUtils.compareDate(endTimeTv.getText().toString(), startTimeTv.getText().toString()) != 1) {
                        ToastUtil.showCentered("结束时间必须大于开始时间");
                        return;
                    }
                } else if (shareTypeRaw.equals("7")) {//二手


                    shareType = spellAdapter.joinCheckedIds(spellList);

                    // Normal used sale: buy and sale prices must each be at least 10 and sale must
                    // be strictly below buy. Buy 100 with sale 100 is rejected; buy 100 with sale
                    // 80 passes.
                    if (publishTag != 1) {
                        if (StringUtils.isEmpty(buyPriceEdit.getText().toString())) {
                            ToastUtil.showCentered("请输入买入价格");
                            return;
                        } else if (Integer.parseInt(buyPriceEdit.getText().toString()) < 10) {
                            ToastUtil.showCentered("买入价格不能小于十元");
                            return;
                        }
                        if (StringUtils.isEmpty(salePriceEdit.getText().toString())) {
                            ToastUtil.showCentered("请输入卖出价格");
                            return;
                        } else if (Integer.parseInt(salePriceEdit.getText().toString()) < 10) {
                            ToastUtil.showCentered("卖出价格不能小于十元");
                            return;
                        } else if (Integer.parseInt(salePriceEdit.getText().toString()) >=
                                Integer.parseInt(buyPriceEdit.getText().toString())) {
                            ToastUtil.showCentered("卖出价格必须小于买入价格");
                            return;
                        }
                    } else {
                        // Acquisition mode checks only the single price field, with the same
                        // minimum of 10.
                        if (StringUtils.isEmpty(salePriceEdit.getText().toString())) {
                            ToastUtil.showCentered("请输入收购价格");
                            return;
                        } else if (Integer.parseInt(salePriceEdit.getText().toString()) < 10) {
                            ToastUtil.showCentered("收购价格不能小于十元");
                            return;
                        }
                    }
                    if (shareType == null || "".equals(shareType)) {
                        ToastUtil.showCentered("请选择改装类别");
                        return;
                    }
                    if (StringUtils.isEmpty(phoneNumberEdit.getText().toString())) {
                        ToastUtil.showCentered("手机号码不能为空");
                        return;
                    } else if (!StringUtils.isMobileNumber(phoneNumberEdit.getText().toString().trim())) {
                        ToastUtil.showCentered("请输入正确的手机号码");
                        return;
                    }
                    // The region label may already hold the city part of the saved delivery
                    // address from loadDeliveryInfo, which satisfies this check.
                    if (StringUtils.isEmpty(cityTv.getText().toString())) {
                        ToastUtil.showCentered("请选择区域");
                        return;
                    }
                    if (StringUtils.isEmpty(addressEdit.getText().toString())) {
                        ToastUtil.showCentered("请输入详细地址");
                        return;
                    }
                } else if (shareTypeRaw.equals("8")) {//全新配件
                    shareType = spellAdapter.joinCheckedIds(spellList);

                    if (StringUtils.isEmpty(retailPriceEdit.getText().toString())) {
                        ToastUtil.showCentered("请输入零售价格");
                        return;
                    } else if (Integer.parseInt(retailPriceEdit.getText().toString()) < 10) {
                        ToastUtil.showCentered("请输入正确的零售价格");
                        return;
                    }
                    if (StringUtils.isEmpty(phoneNumberEdit.getText().toString())) {
                        ToastUtil.showCentered("手机号码不能为空");
                        return;
                    } else if (!StringUtils.isMobileNumber(phoneNumberEdit.getText().toString().trim())) {
                        ToastUtil.showCentered("请输入正确的手机号码");
                        return;
                    }
                    if (StringUtils.isEmpty(cityTv.getText().toString())) {
                        ToastUtil.showCentered("请选择区域");
                        return;
                    }
                    if (StringUtils.isEmpty(addressEdit.getText().toString())) {
                        ToastUtil.showCentered("请输入详细地址");
                        return;
                    }
                }


                // Applies to every type and guards the trailing-comma stripping below, which needs
                // at least one appended entry.
                if (imageEntities.size() < 1) {

                    ToastUtil.showCentered("请至少选择一张图片");
                    return;
                }

                PublishDao dao = PublishDao.getInstance(this);
                StringBuffer imagePathBuffer = new StringBuffer();
                StringBuffer imageContentBuffer = new StringBuffer();

                // Each path and each caption is followed by a comma; the last comma is cut off
                // when imagelist and imagedetail are set. Paths "a" and "b" give "a,b".
                for (int index = 0; index < imageEntities.size(); index++) {
                    imagePathBuffer.append(imageEntities.get(index).path).append(",");
                    imageContentBuffer.append(imageEntities.get(index).content).append(",");
                }

                PublishEntity entity = new PublishEntity();
                // Assumes a logged-in user here, unlike initViews, which checks getCurrentUser for
                // null.
                entity.uid = "" + MyApplication.getCurrentUser().getUid();
                // Sends whatever the location label shows: the POI pick, the first location fix or
                // an empty string.
                entity.address = locationTv.getText().toString();
                entity.at = friendIds;
                entity.topic = topicIds;
                entity.user = shopId;
                entity.models = carId;
                entity.carmodel = carModelId;
                // Category ids joined by the adapter for types "6", "7" and "8"; "" for the
                // others.
                entity.type = shareType;
                entity.name = titleEdit.getText().toString();
                entity.refitList = descriptionEdit.getText().toString();
                entity.state = shareTypeRaw;
                // Gathering contact fields are copied for every type; for "7" and "8" tel is
                // replaced below by the phone number field.
                entity.linkman = peopleEdit.getText().toString();
                entity.tel = phoneEdit.getText().toString();
                // Brand names are joined with commas without a trailing one, for example "A,B".
                // For type "6" with related products picked, modifyPPs is overwritten further down
                // by product ids.
                if (!selectedBrands.isEmpty()) {
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < selectedBrands.size(); i++) {
                        stringBuffer.append(selectedBrands.get(i).cname).append(",");
                    }
                    if (!StringUtils.isEmpty(stringBuffer.toString()))
                        entity.modifyPPs = stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
                }

                // Used parts get an expiry date from the validity radio group: one month adds 30
                // days, two months 60 and three months 90 to today, formatted yyyy-MM-dd. Any
                // other label leaves yxtime unset.
                if (shareTypeRaw.equals("7")) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    LogHelper.error("AA", ((RadioButton) this.findViewById(usedTimeGroup.getCheckedRadioButtonId())).getText().toString().trim() + ";;;;;;;;;;;;;;;;;;;;;;;;;;;");
                    if (((RadioButton) this.findViewById(usedTimeGroup.getCheckedRadioButtonId())).getText().toString().trim().equals("一个月")) {
                        calendar.add(Calendar.DAY_OF_MONTH, 30);
                        entity.yxtime = sdf.format(calendar.getTime());

                    } else {
                        if (((RadioButton) this.findViewById(usedTimeGroup.getCheckedRadioButtonId())).getText().toString().trim().equals("二个月")) {
                            calendar.add(Calendar.DAY_OF_MONTH, 60);
                            entity.yxtime = sdf.format(calendar.getTime());

                        } else {
                            if (((RadioButton) this.findViewById(usedTimeGroup.getCheckedRadioButtonId())).getText().toString().trim().equals("三个月")) {
                                calendar.add(Calendar.DAY_OF_MONTH, 90);
                                entity.yxtime = sdf.format(calendar.getTime());

                            }
                        }
                    }
                    entity.price = salePriceEdit.getText().toString().trim();
                    if (publishTag == 1) {
                        // "-1" marks an acquisition post, which has no buy-in price.
                        entity.pu_price = "-1";
                    } else {
                        entity.pu_price = buyPriceEdit.getText().toString().trim();
                    }
                    entity.year = usedYearTv.getText().toString().trim();
                    // Takes the first checked usage-time radio; radioClickListener keeps only one
                    // of the six checked.
                    if (usedAllRadio1.isChecked()) {
                        entity.usedtime = usedAllRadio1.getText().toString().trim();
                    } else if (usedAllRadio2.isChecked()) {
                        entity.usedtime = usedAllRadio2.getText().toString().trim();
                    } else if (usedAllRadio3.isChecked()) {
                        entity.usedtime = usedAllRadio3.getText().toString().trim();
                    } else if (usedAllRadio4.isChecked()) {
                        entity.usedtime = usedAllRadio4.getText().toString().trim();
                    } else if (usedAllRadio5.isChecked()) {
                        entity.usedtime = usedAllRadio5.getText().toString().trim();
                    } else if (usedAllRadio6.isChecked()) {
                        entity.usedtime = usedAllRadio6.getText().toString().trim();
                    }
                    entity.r_shop = shopId;
                    entity.tel = phoneNumberEdit.getText().toString().trim();
                    // Region and street are joined with "|||"; loadDeliveryInfo splits stored
                    // addresses on the last "|||", so "广东深圳" plus "xx路1号" round-trips as
                    // "广东深圳|||xx路1号".
                    entity.delyaddress = cityTv.getText().toString().trim() + "|||" + addressEdit.getText().toString().trim();
                    entity.partstype = "7";
                } else {


                    if (shareTypeRaw.equals("8")) {//全新配件
                        entity.price = retailPriceEdit.getText().toString().trim();
                        entity.tel = phoneNumberEdit.getText().toString().trim();
                        entity.delyaddress = cityTv.getText().toString().trim() + "|||" + addressEdit.getText().toString().trim();
                        entity.partstype = "8";
                    } else if (shareTypeRaw.equals("5")) {
                        // For gatherings only the end time label is stored, as active_stopdate.
                        entity.active_stopdate = endTimeTv.getText().toString().trim();
                    } else if (shareTypeRaw.equals("6")) {//案例
                        // Product ids picked for the case replace any brand names put in modifyPPs
                        // above; with no products picked, the brand names stay.
                        if (relatedProductIds.size() > 0) {
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i = 0; i < relatedProductIds.size(); i++) {
                                stringBuffer.append(relatedProductIds.get(i)).append(",");
                            }
                            entity.modifyPPs = stringBuffer.toString().substring(0, stringBuffer.toString().length() - 1);
                        }
                    }
                }


                entity.imagelist = imagePathBuffer.toString().substring(0, imagePathBuffer.toString().length() - 1);
                entity.imagedetail = imageContentBuffer.toString().substring(0, imageContentBuffer.toString().length() - 1);
                // The row is inserted before the upload service starts, and the screen closes
                // right after, so the service works from the stored entity rather than from this
                // activity.
                dao.insert(entity);
                this.startService(new Intent(ShareActivity.this, UpDataService.class));
                // Receivers of this action get a type hint (2 for used, 1 for new parts, 3
                // otherwise), and the matching tab indexes are written to AppConstants before the
                // broadcast.
                Intent payIntent = new Intent("com.pelvedor.refush");
                if (shareTypeRaw.equals("7")) {
                    AppConstants.mainTabIndex = 2;
                    payIntent.putExtra("type", 2);
                } else if (shareTypeRaw.equals("8")) {
                    AppConstants.mainTabIndex = 1;
                    AppConstants.caseTabIndex = 2;
                    payIntent.putExtra("type", 1);
                } else {
                    AppConstants.mainTabIndex = 0;
                    AppConstants.dynamicTabIndex = 0;
                    payIntent.putExtra("type", 3);
                }
                this.sendBroadcast(payIntent);
                ToastUtil.showCentered("正在上传中,成功后可在动态中看到");
                // Unlike the discard path, the copied image files are left in place here, because
                // their paths are stored in the queued entity.
                finish();
                break;
            case R.id.used_year_tv://二手车选择年份
                // The list is built around the current year, so the offered years move with the
                // clock.
                showYearDialog(Integer.parseInt(StringUtils.getCurrentYear()));
                break;
            case R.id.used_shop_car_tv://选择二手车的商家
                // The picked shop comes back through onNewIntent, not onActivityResult.
                Intent shopIntent = new Intent(this, NearShopActivity.class);
                shopIntent.putExtra("choose", true);
                openIntent(shopIntent);
                break;
            case R.id.used_share_car_tv://选择二手车品牌车系
                Intent carIntent = new Intent(this, CarBrandActivity.class);
                // Both car pickers use request code 10000, and onActivityResult accepts the car by
                // result code 10000 alone, so either entry point fills the same fields.
                startActivityForResult(carIntent, 10000);
                break;
            case R.id.case_share_modified_shop_layout:
                Intent intent = new Intent(this, NearShopActivity.class);
                intent.putExtra("choose", true);
                openIntent(intent);
                break;
            case R.id.case_share_related_products_layout:
                Intent aboutIntent = new Intent(this, AboutProductActicity.class);
                // Passes the current selection so the picker can start with the same products
                // checked.
                aboutIntent.putStringArrayListExtra("list", relatedProductIds);
                startActivityForResult(aboutIntent, REQUEST_RELATED_PRODUCTS);
                break;
            case R.id.case_share_car_layout:
                Intent intentCar = new Intent(this, CarBrandActivity.class);
                startActivityForResult(intentCar, 10000);
                break;
            case R.id.activity_start_time_tv:
                // The dialog starts from the label's current text and writes the chosen time back
                // into that label.
                new DateTimePickerDialog(this, startTimeTv.getText().toString()).showPicker(startTimeTv);
                break;
            case R.id.activity_end_time:
                new DateTimePickerDialog(this, endTimeTv.getText().toString()).showPicker(endTimeTv);
                break;
            case R.id.case_share_brand_layout:
                Intent brandIntent = new Intent(ShareActivity.this, SelectorBrandActivity.class);
                // selectedBrands is an ArrayList, so the cast to Serializable holds; the type
                // string goes along so the picker can filter by post type.
                brandIntent.putExtra("selectorList", (Serializable) selectedBrands);
                brandIntent.putExtra("type", shareTypeRaw);
                startActivityForResult(brandIntent, REQUEST_BRAND_SELECTOR);
                break;
            case R.id.used_choose_city://二手车地区
                // Each tap parses the asset again on the executor, and the province dialog opens
                // once parsing ends.
                loadCityData();
                break;
            case R.id.case_share_carmodel_layout://选择车模
                Intent intentModel = new Intent(this, CarModelActivity.class);
                intentModel.putExtra("chooseModel", "1");
                startActivityForResult(intentModel, REQUEST_CAR_MODEL);
                break;
            case R.id.case_share_location_layout://位置
                Intent intentPOI = new Intent(this, PoiSearchActivity.class);
                // The address comes back and is matched by result code 101.
                startActivityForResult(intentPOI, 101);
                break;
            case R.id.case_share_friend_layout://提醒好友
                Intent friendIntent = new Intent(this,
                        FriendSelectorActivity.class);
                startActivityForResult(friendIntent, REQUEST_FRIEND_SELECT);
                break;
            case R.id.case_share_topic_layout://话题
                Intent topicIntent = new Intent(this, TopicListActivity.class);
                topicIntent.putExtra("selectorTopic", (Serializable) selectedTopics);
                // The current topics are passed in; the result under request code 2002 replaces
                // them.
                startActivityForResult(topicIntent, 2002);
                break;
        }
    }


    /**
     * Set only by onNewIntent, so it stays null unless a shop was picked.
     */
    private String shopId;
    private List<SelectorBrandEntity> selectedBrands = new ArrayList<SelectorBrandEntity>();
    private static final int REQUEST_RELATED_PRODUCTS = 13001;
    private static final int RESULT_RELATED_PRODUCTS = 13002;
    private static final int REQUEST_BRAND_SELECTOR = 13003;
    private static final int RESULT_BRAND_SELECTOR = 13004;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null result intent, such as a picker closed with no data, is ignored by every branch
        // below. The branches are independent ifs, each checking its own codes.
        if (intent != null) {
            if (requestCode == REQUEST_RELATED_PRODUCTS && resultCode == RESULT_RELATED_PRODUCTS) {
                // A missing list leaves the earlier selection and label untouched; an empty list
                // clears the label.
                if (intent.getStringArrayListExtra("checkedList") != null) {
                    relatedProductIds = intent.getStringArrayListExtra("checkedList");
                    if (relatedProductIds.size() > 0)
                        relatedProductsTv.setText("已关联" + relatedProductIds.size() + "个本店产品");
                    else
                        relatedProductsTv.setText("");
                }
            }
            if (requestCode == REQUEST_BRAND_SELECTOR && resultCode == RESULT_BRAND_SELECTOR) {
                // Replaces the whole brand selection with the returned list, which drives both the
                // label and modifyPPs on send.
                selectedBrands = (List<SelectorBrandEntity>) intent.getSerializableExtra("selectorList");
                if (selectedBrands.size() > 0)
                    brandTv.setText("已选择了" + selectedBrands.size() + "个品牌");
                else
                    brandTv.setText("");
            }
            //车模选择
            if (requestCode == REQUEST_CAR_MODEL && resultCode == RESULT_CAR_MODEL) {
                // Takes the returned id even when no title came back; the label then falls back to
                // the placeholder.
                carModelId = intent.getStringExtra("carmodel");
                if (!StringUtils.isEmpty(intent.getStringExtra("carmodelTitle")))
                    carModelTv.setText(intent.getStringExtra("carmodelTitle"));
                else
                    carModelTv.setText("请选择车模");
            }
            //图片选择
            if (requestCode == 10113 && resultCode == 10112) {
                ArrayList<String> paths = intent.getStringArrayListExtra("share_image_list");
                if (paths != null && !paths.isEmpty()) {
                    for (String path : paths) {

                        // Each image is added with a fresh id before copying and removed again if
                        // the copy cannot be checked.
                        DetailPictureEntity entity = new DetailPictureEntity();
                        entity.path = path;
                        entity.id = "" + imageIndex;
                        imageEntities.add(entity);

                        File oldFile = new File(entity.path.replace("file://", ""));
                        // Image paths are later comma-joined into imagelist, so a comma in a file
                        // name would split one path into two. The file is renamed without commas,
                        // and the original path is kept if the rename fails.
                        if (entity.path.contains(",")) {
                            File renamedFile = new File(entity.path.replace(",", "").replace("file://", ""));
                            if (oldFile.renameTo(renamedFile)) {
                                oldFile = renamedFile;
                            }
                        }
                        // 每张图片复制到应用私有目录下的独立子目录
                        String dirName = "" + System.currentTimeMillis();
                        File dir = new File(ShareActivity.this.activityContext.getFilesDir().getAbsolutePath() + File.separator + dirName);
                        if (!dir.exists()) {
                            dir.mkdir();
                        }
                        this.copyFile(oldFile.getAbsolutePath(), ShareActivity.this.activityContext.getFilesDir().getAbsolutePath() + File.separator + dirName + File.separator + oldFile.getName());
                        File copiedFile = new File(ShareActivity.this.activityContext.getFilesDir().getAbsolutePath() + File.separator + dirName + File.separator + oldFile.getName());
                        // copyFile only logs its errors, so the copy counts as good only if it
                        // exists and matches the source length byte for byte.
                        if (!copiedFile.exists() || copiedFile.length() != oldFile.length()) {
                            copiedFile.delete();
                            imageEntities.remove(entity);
                            ToastUtil.showCentered("图片复制失败");
                        } else {
                            // From here on the entity points at the private copy, so edit deletion
                            // and discard delete the copy and never the user's original file.
                            entity.path = "file://" + ShareActivity.this.activityContext.getFilesDir().getAbsolutePath() + File.separator + dirName + File.separator + oldFile.getName();
                        }


                        // Advances even for failed copies, keeping ids unique across the screen.
                        imageIndex++;
                    }
                }
                imageAdapter.notifyDataSetChanged();
            }
            //图片编辑
            if (requestCode == REQUEST_IAMGE_EDIT) {
                DetailPictureEntity imageEntity = (DetailPictureEntity) intent.getSerializableExtra("picture_object");
                if (resultCode == 2) {
                    for (DetailPictureEntity entity : imageEntities) {
                        if (entity.id.equals(imageEntity.id)) {

                            entity.content = imageEntity.content;
                        }
                    }
                } else if (resultCode == 1) {
                    for (int assertIndex = 0; assertIndex < imageEntities.size(); assertIndex++) {

                        if (imageEntities.get(assertIndex).id.equals(imageEntity.id)) {
                            File file = new File(imageEntities.get(assertIndex).path.replace("file:///", "/"));
                            if (file.exists()) {
                                LogHelper.error("AA", "删除的图片" + assertIndex);
                                file.delete();
                            }
                            imageEntities.remove(assertIndex);
                        }
                    }
                }
                this.imageAdapter.notifyDataSetChanged();
            }//话题选择
            // Only RESULT_OK with a non-null "select_topic" list replaces the current topics.
            if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
                if (intent.getSerializableExtra("select_topic") != null) {
                    selectedTopics.clear();
                    selectedTopics.addAll((ArrayList<Topic>) intent.getSerializableExtra("select_topic"));
                    if (selectedTopics.size() > 0)
                        topicTv.setText("已选择" + selectedTopics.size() + "个标签");
                    else
                        topicTv.setText("");

                    // Ids are joined with commas and the trailing one cut off, so topics 3 and 7
                    // give "3,7".
                    StringBuffer ids = new StringBuffer();
                    for (int i = 0; i < selectedTopics.size(); i++) {
                        int topicID = selectedTopics.get(i).getId();
                        ids.append(String.valueOf(topicID)).append(",");
                    }
                    if (!StringUtils.isEmpty(ids.toString()))
                        topicIds = ids.toString().substring(0, ids.toString().length() - 1);
                }
            }
            // Matched on request code only. Names and uids are joined with commas and no trailing
            // comma: friends A (u1) and B (u2) give label "A,B" and friendIds "u1,u2". No friends
            // gives empty strings.
            if (requestCode == REQUEST_FRIEND_SELECT) {
                List<FriendsEntity.ListEntity> friendList = (ArrayList<FriendsEntity.ListEntity>) intent.getSerializableExtra("select_friend");
                friendIds = "";
                String friendName = "";
                int count = friendList.size();
                for (int i = 0; i < count; i++) {
                    FriendsEntity.ListEntity entity = friendList.get(i);
                    if (i < count - 1) {
                        friendName = friendName + entity.getName() + ",";
                        friendIds = friendIds + entity.getUid() + ",";
                    } else {
                        friendName = friendName + entity.getName();
                        friendIds = friendIds + entity.getUid();
                    }
                }
                LogHelper.debug(className, "friendName: " + friendName
                        + " -- friendId: " + friendIds);
                if (friendName != null)
                    friendTv.setText(friendName);
            }
            // Result code 10000 marks a car pick from either car picker, whatever the request
            // code; a null "car_name" keeps the old labels while carId still changes.
            if (10000 == resultCode) {
                carId = intent.getExtras().getString("car_id");
                String carName = intent.getExtras().getString("car_name");
                LogHelper.debug(className, "models: " + carId);
                LogHelper.debug(className, "name: " + carName);
                if (carName != null) {
                    shareCarTv.setText(carName);
                    carTv.setText(carName);
                }
            }
            // Setting locationAddress here also stops a later location fix from replacing the
            // user's chosen address.
            if (101 == resultCode) {
                locationAddress = intent.getExtras().getString("address");
                LogHelper.debug(className, "address:" + locationAddress);
                if (locationAddress != null)
                    locationTv.setText(locationAddress);
            }
        }
    }

    /**
     * Created in startLocation and released and nulled in onDestroy.
     */
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;
    /**
     * Each click checks the tapped usage-time button and unchecks the other five, so exactly one
     * stays checked and the usedtime chain on send always finds it.
     */
    RadioButton.OnClickListener radioClickListener = new RadioButton.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.used_all_c1:
                    usedAllRadio1.setChecked(true);
                    usedAllRadio2.setChecked(false);
                    usedAllRadio3.setChecked(false);
                    usedAllRadio4.setChecked(false);
                    usedAllRadio5.setChecked(false);
                    usedAllRadio6.setChecked(false);
                    break;
                case R.id.used_all_c2:
                    usedAllRadio2.setChecked(true);
                    usedAllRadio1.setChecked(false);
                    usedAllRadio3.setChecked(false);
                    usedAllRadio4.setChecked(false);
                    usedAllRadio5.setChecked(false);
                    usedAllRadio6.setChecked(false);
                    break;
                case R.id.used_all_c3:
                    usedAllRadio3.setChecked(true);
                    usedAllRadio2.setChecked(false);
                    usedAllRadio1.setChecked(false);
                    usedAllRadio4.setChecked(false);
                    usedAllRadio5.setChecked(false);
                    usedAllRadio6.setChecked(false);
                    break;
                case R.id.used_all_c4:
                    usedAllRadio4.setChecked(true);
                    usedAllRadio2.setChecked(false);
                    usedAllRadio3.setChecked(false);
                    usedAllRadio1.setChecked(false);
                    usedAllRadio5.setChecked(false);
                    usedAllRadio6.setChecked(false);
                    break;
                case R.id.used_all_c5:
                    usedAllRadio5.setChecked(true);
                    usedAllRadio2.setChecked(false);
                    usedAllRadio3.setChecked(false);
                    usedAllRadio4.setChecked(false);
                    usedAllRadio1.setChecked(false);
                    usedAllRadio6.setChecked(false);
                    break;
                case R.id.used_all_c6:
                    usedAllRadio6.setChecked(true);
                    usedAllRadio2.setChecked(false);
                    usedAllRadio3.setChecked(false);
                    usedAllRadio4.setChecked(false);
                    usedAllRadio5.setChecked(false);
                    usedAllRadio1.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    // 城市数据解析完成后弹出省份选择
    private static final int CITY_DATA_LOADED = 1;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and can open
     * dialogs after the executor finishes parsing.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CITY_DATA_LOADED:
                    // Opens the first level with type 1, which leads to the city level when a
                    // province is tapped.
                    showCityDialog("请选择省份", cityList.list, 1);
                    break;
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation loc) {
        // Closes any wait dialog and stops the client first, so a single fix ends locating even
        // when it failed.
        dismissWaitDialog();
        locationClient.stopLocation();
        // A failed fix leaves the location label empty for the user to set through the POI picker.
        if (null != loc) {
            //解析定位结果
            if (loc.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                Double geoLat = loc.getLatitude();
                Double geoLng = loc.getLongitude();
                String cityCode = "";
                String desc = "";
                Bundle locBundle = loc.getExtras();
                if (locBundle != null) {
                    cityCode = locBundle.getString("citycode");
                    desc = locBundle.getString("desc");
                }
                // Built only for the debug log; nothing else reads it.
                String str = ("定位成功:(" + geoLng + "," + geoLat + ")"
                        + "\n精    度    :" + loc.getAccuracy() + "米"
                        + "\n定位方式:" + loc.getProvider() + "\n定位时间:"
                        + DateUtil.formatDateTime(loc.getTime()) + "\n城市编码:" + cityCode
                        + "\n位置描述:" + desc + "\n省:" + loc.getProvince() + "\n市:"
                        + loc.getCity() + "\n区(县):" + loc.getDistrict() + "\n区域编码:" + loc.getAdCode());
                LogHelper.debug(className, "location: " + str);
                // Only the first fix fills the address, and only if the POI picker has not set one
                // already.
                if (locationAddress == null) {
                    if (loc.getAddress() != null) {
                        locationTv.setText(loc.getAddress());
                        locationAddress = loc.getAddress();
                    }
                }
            }
        }
    }

    /**
     * 弹出放弃编辑的确认框
     */
    private void showDiscardDialog() {
        final Dialog mDialog = new Dialog(this, R.style.SpellFullScreenDialog);
        mDialog.setContentView(R.layout.exit_window);

        TextView content = (TextView) mDialog.findViewById(R.id.tips_content);
        content.setText("要放弃编辑吗？");

        TextView cancel = (TextView) mDialog.findViewById(R.id.cancel);

        TextView ok = (TextView) mDialog.findViewById(R.id.ok);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (imageEntities != null && imageEntities.size() > 0) {
                    for (int assertIndex = 0; assertIndex < imageEntities.size(); assertIndex++) {
                        File file = new File(imageEntities.get(assertIndex).path.replace("file:///", "/"));
                        if (file.exists()) {
                            LogHelper.error("AA", "退出删除的图片" + assertIndex);
                            file.delete();
                        }
                    }
                }
                mDialog.dismiss();
                finish();
            }
        });

        mDialog.show();
    }

    //按下返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showDiscardDialog();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }


    // -------------------二手地区选择---------------
    private void loadCityData() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String cityJson = StringUtils.readAssetFile("city.txt", ShareActivity.this);
                    JSONObject jsonObject = new JSONObject(cityJson);
                    if (jsonObject.has("list")) {
                        Gson gson = new Gson();
                        cityList = gson.fromJson(cityJson, CityListInfo.class);
                        handler.sendEmptyMessage(CITY_DATA_LOADED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        executor.execute(runnable);
    }

    /**
     * Type 1 lists provinces and type 2 lists the chosen province's areas; picking a province
     * opens the second dialog and closes the first.
     */
    private void showCityDialog(String dialogTitle, final List<CityInfo> data,
                                final int type) {
        final Dialog adressDialog = new AlertDialog.Builder(this).create();
        LayoutInflater factory = LayoutInflater
                .from(getApplicationContext());
        final View view = factory.inflate(R.layout.dialog_address, null);
        TextView dialog_title = (TextView) view
                .findViewById(R.id.dialog_title_tv);
        ListView listView = (ListView) view.findViewById(R.id.dialog_adress_lv);
        dialog_title.setText(dialogTitle);
        CityInfoAdapter adapter = new CityInfoAdapter(this, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                switch (type) {
                    case 1:
                        // Resets the name so a new province choice does not build on an earlier
                        // one.
                        cityName = "";
                        cityName = data.get(arg2).name;
                        showCityDialog("请选择城市", data.get(arg2).areas, 2);
                        adressDialog.dismiss();
                        break;
                    case 2:
                        // The city is appended without a separator, so "广东" then "深圳" shows "广东深圳"
                        // in the region label.
                        cityName += data.get(arg2).name;
                        cityTv.setText(cityName);
                        adressDialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });
        // The content view is set after show because an AlertDialog installs its own layout on
        // first show, which would replace a view set earlier.
        adressDialog.show();
        adressDialog.setContentView(view);
    }


    /**
     * Offers five entries from the given year down to four years before it, so year Y lists "Y年"
     * through "(Y-4)年"; the tapped entry replaces the year label.
     */
    private void showYearDialog(int year) {
        final Dialog yearDialog = new AlertDialog.Builder(this).create();
        LayoutInflater factory = LayoutInflater
                .from(getApplicationContext());
        final View view = factory.inflate(R.layout.dialog_year, null);
        ListView listView = (ListView) view.findViewById(R.id.dialog_year_lv);
        final List<String> years = new ArrayList<String>();
        years.add(year + "年");
        years.add((year - 1) + "年");
        years.add((year - 2) + "年");
        years.add((year - 3) + "年");
        years.add((year - 4) + "年");
        listView.setAdapter(new ArrayAdapter<String>(appContext, R.layout.dialog_year_item, years));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                usedYearTv.setText(years.get(arg2));
                yearDialog.dismiss();
            }
        });
        yearDialog.show();
        yearDialog.setContentView(view);
    }

    /**
     * Used for types "7" and "8". Prefills the phone number and splits the saved delivery address
     * on its last "|||" into region and street, writing each only when the server value is
     * non-empty. A failed call changes nothing.
     */
    private void loadDeliveryInfo() {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getOwnUserInfo().enqueue(new JsonCallback<PeopleMessageEntity>() {
            @Override
            public void onResponse(PeopleMessageEntity response, int code, String message) {
                if (response != null && response.getState() != null) {
                    if (response.getState().equals("1")) {
                        if (response.list != null && !response.list.isEmpty()) {
                            if (!StringUtils.isEmpty(response.list.get(0).tel)) {
                                phoneNumberEdit.setText(response.list.get(0).tel);
                            }
                            if (!StringUtils.isEmpty(response.list.get(0).delyaddress)) {
                                // Everything before the last "|||" becomes the region label and
                                // everything after its three characters the street, matching how
                                // the send path joins them.
                                cityTv.setText(response.list.get(0).delyaddress.substring(0, response.list.get(0).delyaddress.lastIndexOf("|||")));
                                addressEdit.setText(response.list.get(0).delyaddress.substring(response.list.get(0).delyaddress.lastIndexOf("|||") + 3, response.list.get(0).delyaddress.length()));
                            }
                        }
                    }
                }
            }

            @Override
            public void onResponseFail(Call<PeopleMessageEntity> request, Throwable reason) {

            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissWaitDialog();
        if (locationClient != null) {
            locationClient.onDestroy();
            this.locationClient = null;
            this.locationOption = null;
        }
    }

}
