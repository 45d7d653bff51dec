/*
 * Drives a shop identity-verification form: the user picks a shop type, up to three modify types,
 * a job title, brand lists, a city, a map location, contact details and three images, and then
 * submits them to the server. When started with the int extra "type" set to 1, it first fetches
 * the previously submitted record, fills the form from its first entry and keeps that entry's id
 * so that submission goes through the update call instead of the create call. Child activities
 * return brand, location and image choices through onActivityResult, keyed by request code. Each
 * picked image is uploaded at once, and the returned path is held in a field that is read at
 * submit time. City data is parsed from an asset file on a single-thread executor and handed to
 * the main thread through a Handler, which opens a two-level province-then-city dialog.
 */
package com.pelvedor.gzq.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCarActivity;
import com.pelvedor.gzq.activity.cases.EventsActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.modified.SelectorBrandActivity;
import com.pelvedor.gzq.activity.share.SelectPhotoActivity;
import com.pelvedor.gzq.adapter.CityInfoAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.MyGridView;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.BrandEntity;
import com.pelvedor.gzq.entity.CityInfo;
import com.pelvedor.gzq.entity.CityListInfo;
import com.pelvedor.gzq.entity.SelectorBrandEntity;
import com.pelvedor.gzq.entity.ShopAuthEntity;
import com.pelvedor.gzq.entity.ShopAuthInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener and checked-change listener, so all form input arrives
 * through onClick and onCheckedChanged. All form state lives in the fields below, and
 * showSubmitDialog reads them when it builds the request.
 */
public class IdentityShopActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView backIv;
    private TextView sendTv;
    //店铺类型
    private RadioButton modifiedShopRb;//改装商
    /**
     * The seven shop-type buttons are kept exclusive by hand: selectShopType unchecks all of them
     * before it checks one. The matching numeric identity code is stored separately in
     * identityType.
     */
    private RadioButton decorateShopRb;//装潢商
    private RadioButton sShopRb;//4s
    private RadioButton modifiedsShopRb;//改装商
    private RadioButton brandShopRb;//品牌店
    private RadioButton tradeShopRb;//贸易商
    private RadioButton otherShopRb;//其他
    //主要改装类型
    private CheckBox interiorCb;//内饰
    /**
     * Modify-type checkboxes track their state with View.setSelected, not with the checked flag.
     * toggleModifyType reads and writes that selected flag together with selectedTypes.
     */
    private CheckBox powerCb;//动力
    private CheckBox electronicCb;//电子
    private CheckBox controlCb;//操控
    private CheckBox appearanceCb;//外观
    private CheckBox otherModifyCb;//其他
    //店铺名称,公司名称,城市,定位 ,地址
    private EditText shopNameEt, companyNameEt, addressEt;
    private TextView cityTv, mapLocationTv;
    private MyGridView gridView;
    //职位
    private RadioButton jobManagerRb;//经理
    private RadioButton jobLegalRb;//法人
    private RadioButton jobSalesRb;//营销
    private RadioButton jobOtherRb;//其他
    //店铺代理品牌 销售产品品牌 改车车系
    private TextView agentBrandTv;
    private TextView saleBrandTv;
    private TextView modifyCarTypeTv;
    //上传图片按钮
    private TextView licenseTv;
    private TextView doorPhotoTv;
    private TextView shopLogoTv;
    //选中已添加类型
    private List<String> selectedTypes = new ArrayList<String>();
    //代理品牌
    private List<SelectorBrandEntity> agentBrands = new ArrayList<SelectorBrandEntity>();
    //销售品牌
    private List<SelectorBrandEntity> saleBrands = new ArrayList<SelectorBrandEntity>();
    //主打品牌
    private List<BrandEntity> carBrands = new ArrayList<BrandEntity>();
    //添加车系数量
    private int changeStyleCount = 0;
    //品牌字符串
    private String carBrandText = "";
    //地址
    private String pickedAddress = "";
    //纬度,经度
    private String latitude = "";
    /**
     * Latitude and longitude stay strings from start to finish. They come either from the loaded
     * record or from the map picker's extras and are passed unchanged to the submit call. Both
     * start empty.
     */
    private String longitude = "";

    //营业执照url
    private String licenseUrl = "";
    //门头实拍照片
    private String doorPhotoUrl = "";
    //店铺LOGO照片
    private String shopLogoUrl = "";
    //地区名称
    private String cityName = "";
    //联系人,手机号
    private EditText contactEt, phoneEt;
    /**
     * Written on the executor thread by loadCityData and read on the main thread by the handler.
     * The only ordering between the two is the message sent after the assignment.
     */
    private CityListInfo cityList;
    //地区ID
    private String cityId = "";
    //身份类型
    private String identityType = "";
    /**
     * Holds the trimmed label of the checked job button, set in selectJobTitle, or the raw value
     * from the loaded record. Send-time validation only requires it to be non-empty.
     */
    private String jobTitle = "";
    /**
     * Id of the stored record, filled only by applyShopAuth. It is passed to the update call when
     * the "type" extra is 1 and stays empty if no record was loaded.
     */
    private String authId = "";

    /**
     * initViews must run before readExtras, because the load it may start writes into the views
     * from its callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window rather than resizing it, so the focused field stays visible
        // above the keyboard in this long form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_shop_integral);
        initViews();
        readExtras();
    }

    /**
     * Only a "type" extra equal to 1 triggers loading the previous submission; without it, or with
     * any other value, the form starts empty.
     */
    private void readExtras() {
        if (getIntent().hasExtra("type") && getIntent().getIntExtra("type", 0) == 1) {
            //加载已提交的认证资料
            loadShopAuth();
        }
    }

    /**
     * The single thread runs city-parsing jobs one at a time in the order they are queued, so
     * repeated taps on the city field parse the file again in sequence. It is shut down in
     * onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Fetches the user's stored verification record through the secure client. The result is
     * applied on the callback, and only the first element of the returned list is used.
     */
    private void loadShopAuth() {
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class)
                .getShopAuthDetails()
                .enqueue(new JsonCallback<ShopAuthInfo>(IdentityShopActivity.this, true, true) {
                    @Override
                    public void onResponse(ShopAuthInfo response, int code, String message) {
                        // Keeps the field-filling logic in a named method rather than inline in
                        // the callback.
                        applyShopAuth(response, code, message);
                    }

                    // A null response or an empty state is ignored. State "1" fills the form,
                    // state "0" toasts the server message, and any other state does nothing. Each
                    // field is written only when its value is non-empty, so absent values leave
                    // the layout defaults untouched.
                    public void applyShopAuth(ShopAuthInfo response, int code, String message) {
                        if (response != null && !StringUtils.isEmpty(response.getState())) {
                            // An empty list under state "1" leaves the form unchanged.
                            if (response.getState().trim().equals("1")) {
                                if (response.getList() != null && !response.getList().isEmpty()) {
                                    if (!StringUtils.isEmpty(response.getList().get(0).getId())) {
                                        // Storing the id is what lets a later submit update this
                                        // record rather than create a second one.
                                        authId = response.getList().get(0).getId();
                                    }
                                    //店铺名称
                                    if (!StringUtils.isEmpty(response.getList().get(0).getName())) {
                                        shopNameEt.setText(response.getList().get(0).getName());
                                    }
                                    //公司名称
                                    if (!StringUtils.isEmpty(response.getList().get(0).getCompany_name())) {
                                        companyNameEt.setText(response.getList().get(0).getCompany_name());
                                    }
                                    //地域城市
                                    if (!StringUtils.isEmpty(response.getList().get(0).getCity())) {
                                        cityName = response.getList().get(0).getCity();
                                        cityTv.setText(cityName);
                                    }
                                    if (!StringUtils.isEmpty(response.getList().get(0).getCityid())) {
                                        cityId = response.getList().get(0).getCityid();
                                    }
                                    //地址
                                    if (!StringUtils.isEmpty(response.getList().get(0).getAddress())) {
                                        addressEt.setText(response.getList().get(0).getAddress());
                                    }
                                    //经纬度
                                    if (!StringUtils.isEmpty(response.getList().get(0).getLng())) {
                                        longitude = response.getList().get(0).getLng();
                                    }
                                    if (!StringUtils.isEmpty(response.getList().get(0).getLat())) {
                                        latitude = response.getList().get(0).getLat();
                                    }
                                    //类型
                                    if (!StringUtils.isEmpty(response.getList().get(0).getModifytypes())) {
                                        // Matching is by substring on the stored text. Each hit
                                        // goes through toggleModifyType, which marks the box green
                                        // and adds the label only while fewer than three are
                                        // selected. A fourth hit would be refused with the limit
                                        // toast. Because the boxes start unselected, each toggle
                                        // here selects.
                                        if (response.getList().get(0).getModifytypes().contains("内饰")) {
                                            toggleModifyType(interiorCb, "内饰");
                                        }
                                        if (response.getList().get(0).getModifytypes().contains("动力")) {
                                            toggleModifyType(powerCb, "动力");
                                        }
                                        if (response.getList().get(0).getModifytypes().contains("电子")) {
                                            toggleModifyType(electronicCb, "电子");
                                        }
                                        if (response.getList().get(0).getModifytypes().contains("操控")) {
                                            toggleModifyType(controlCb, "操控");
                                        }
                                        if (response.getList().get(0).getModifytypes().contains("外观")) {
                                            toggleModifyType(appearanceCb, "外观");
                                        }
                                        if (response.getList().get(0).getModifytypes().contains("其他")) {
                                            toggleModifyType(otherModifyCb, "其他");
                                        }
                                    }
                                    //职位
                                    if (!StringUtils.isEmpty(response.getList().get(0).getAppPopleJob())) {
                                        // The raw value is stored first. If it equals one of the
                                        // four known labels, selectJobTitle replaces it with that
                                        // button's trimmed text. A value matching none of them
                                        // stays in jobTitle with no button checked, which still
                                        // passes validation.
                                        jobTitle = response.getList().get(0).getAppPopleJob();
                                        if (jobTitle.trim().equals("总经理")) {
                                            selectJobTitle(jobManagerRb);
                                        } else if (jobTitle.trim().equals("法人")) {
                                            selectJobTitle(jobLegalRb);
                                        } else if (jobTitle.trim().equals("营销人员")) {
                                            selectJobTitle(jobSalesRb);
                                        } else if (jobTitle.trim().equals("其他职位")) {
                                            selectJobTitle(jobOtherRb);
                                        }
                                    }
                                    //代理品牌
                                    if (!StringUtils.isEmpty(response.getList().get(0).getAgentBrand())) {
                                        // The comma-separated names become entities with only
                                        // cname set. For example, "A,B" yields two entities and
                                        // the label reads that two brands were chosen. They are
                                        // appended to the current list, which also becomes the
                                        // initial selection passed to the brand picker.
                                        String[] agentBrandArray = response.getList().get(0).getAgentBrand().split(",");
                                        if (agentBrandArray.length > 0) {
                                            agentBrandTv.setText("选择了" + agentBrandArray.length + "个品牌");
                                            for (int i = 0; i < agentBrandArray.length; i++) {
                                                SelectorBrandEntity entity = new SelectorBrandEntity();
                                                entity.cname = agentBrandArray[i];
                                                agentBrands.add(entity);
                                            }
                                        }
                                    }
                                    //销售品牌
                                    if (!StringUtils.isEmpty(response.getList().get(0).getProducts())) {
                                        String[] saleBrandArray = response.getList().get(0).getProducts().split(",");
                                        if (saleBrandArray.length > 0) {
                                            saleBrandTv.setText("选择了" + saleBrandArray.length + "个品牌");
                                            for (int i = 0; i < saleBrandArray.length; i++) {
                                                SelectorBrandEntity entity = new SelectorBrandEntity();
                                                entity.cname = saleBrandArray[i];
                                                saleBrands.add(entity);
                                            }
                                        }

                                    }
                                    //主打品牌
                                    if (!StringUtils.isEmpty(response.getList().get(0).getChangeStyle())) {
                                        // The main car-brand value is kept as raw text and is only
                                        // counted here. "X,Y,Z" gives a changeStyleCount of 3, and
                                        // the text is re-sent unchanged on submit unless the car
                                        // picker returns a new one.
                                        String[] carBrandArray = response.getList().get(0).getChangeStyle().split(",");
                                        changeStyleCount = carBrandArray.length;
                                        modifyCarTypeTv.setText("选择了" + changeStyleCount + "个品牌");
                                        carBrandText = response.getList().get(0).getChangeStyle();
                                    }
                                    //联系人
                                    if (!StringUtils.isEmpty(response.getList().get(0).getMan())) {
                                        contactEt.setText(response.getList().get(0).getMan());
                                    }
                                    //手机号
                                    if (!StringUtils.isEmpty(response.getList().get(0).getPhone())) {
                                        phoneEt.setText(response.getList().get(0).getPhone());
                                    }
                                    //执照
                                    if (!StringUtils.isEmpty(response.getList().get(0).getLicense())) {
                                        // The stored image path is reused as is. Marking the label
                                        // as uploaded lets validation pass without the user
                                        // picking the image again. The same holds for the door
                                        // photo and the logo below.
                                        licenseUrl = response.getList().get(0).getLicense();
                                        licenseTv.setText("已上传");
                                    }
                                    //门头实拍照片
                                    if (!StringUtils.isEmpty(response.getList().get(0).getDoorPhoto())) {
                                        doorPhotoUrl = response.getList().get(0).getDoorPhoto();
                                        doorPhotoTv.setText("已上传");
                                    }
                                    //店铺LOGO
                                    if (!StringUtils.isEmpty(response.getList().get(0).getShoplogo())) {
                                        shopLogoUrl = response.getList().get(0).getShoplogo();
                                        shopLogoTv.setText("已上传");
                                    }
                                    //身份
                                    if (!StringUtils.isEmpty(response.getList().get(0).getShenfen())) {
                                        // The codes map to buttons exactly as in onClick. For
                                        // example, "6" checks modifiedsShopRb and sets
                                        // identityType to "6". A code outside 1 to 7 leaves
                                        // identityType empty, so validation later asks for an
                                        // identity.
                                        if (response.getList().get(0).getShenfen().trim().equals("1")) {
                                            selectShopType(modifiedShopRb);
                                            identityType = "1";
                                        } else if (response.getList().get(0).getShenfen().trim().equals("4")) {
                                            selectShopType(decorateShopRb);
                                            identityType = "4";
                                        } else if (response.getList().get(0).getShenfen().trim().equals("5")) {
                                            selectShopType(sShopRb);
                                            identityType = "5";
                                        } else if (response.getList().get(0).getShenfen().trim().equals("6")) {
                                            selectShopType(modifiedsShopRb);
                                            identityType = "6";
                                        } else if (response.getList().get(0).getShenfen().trim().equals("3")) {
                                            selectShopType(brandShopRb);
                                            identityType = "3";
                                        } else if (response.getList().get(0).getShenfen().trim().equals("2")) {
                                            selectShopType(tradeShopRb);
                                            identityType = "2";
                                        } else if (response.getList().get(0).getShenfen().trim().equals("7")) {
                                            selectShopType(otherShopRb);
                                            identityType = "7";
                                        }
                                    }
                                    //定位地址
                                    if (!StringUtils.isEmpty(response.getList().get(0).getLocationAddress())) {
                                        mapLocationTv.setText(response.getList().get(0).getLocationAddress());
                                    }
                                }
                            } else if (response.getState().trim().equals("0")) {
                                if (!StringUtils.isEmpty(response.getMessage())) {
                                    ToastUtil.showCentered(response.getMessage().trim());
                                }
                            }
                        }

                    }

                    // On failure the form is left as initialised and nothing is shown from this
                    // callback.
                    @Override
                    public void onResponseFail(Call<ShopAuthInfo> call, Throwable t) {

                    }
                });
    }

    /**
     * Binds every view by id and attaches listeners. Radio buttons and the text fields that open
     * pickers get click listeners; the six modify-type boxes get the checked-change listener.
     */
    private void initViews() {
        backIv = (ImageView) findViewById(R.id.shop_integral_back_iv);
        sendTv = (TextView) findViewById(R.id.shop_integral_send_tv);
        //店铺类型
        modifiedShopRb = (RadioButton) findViewById(R.id.shop_integral_type_modified_shop_rb);
        decorateShopRb = (RadioButton) findViewById(R.id.shop_integral_type_decorate_shop_rb);
        sShopRb = (RadioButton) findViewById(R.id.shop_integral_type_s_shop_rb);
        modifiedsShopRb = (RadioButton) findViewById(R.id.shop_integral_type_modifieds_shop_rb);
        brandShopRb = (RadioButton) findViewById(R.id.shop_integral_type_pinpai_shop_rb);
        tradeShopRb = (RadioButton) findViewById(R.id.shop_integral_type_maoyi_shop_rb);
        otherShopRb = (RadioButton) findViewById(R.id.shop_integral_type_qita_shop_rb);
        //主要改装类型
        interiorCb = (CheckBox) findViewById(R.id.shop_integral_neishi_cb);
        powerCb = (CheckBox) findViewById(R.id.shop_integral_dongli_cb);
        electronicCb = (CheckBox) findViewById(R.id.shop_integral_dianzi_cb);
        controlCb = (CheckBox) findViewById(R.id.shop_integral_caokong_cb);
        appearanceCb = (CheckBox) findViewById(R.id.shop_integral_waiguan_cb);
        otherModifyCb = (CheckBox) findViewById(R.id.shop_integral_qita_cb);
        shopNameEt = (EditText) findViewById(R.id.shop_integral_shop_name_et);
        companyNameEt = (EditText) findViewById(R.id.shop_integral_company_name_et);
        cityTv = (TextView) findViewById(R.id.shop_integral_location_tv);
        mapLocationTv = (TextView) findViewById(R.id.shop_integral_location_map_tv);
        addressEt = (EditText) findViewById(R.id.shop_integral_input_address_et);
        //职位
        jobManagerRb = (RadioButton) findViewById(R.id.shop_integral_job_jl_rb);
        jobLegalRb = (RadioButton) findViewById(R.id.shop_integral_job_fr_rb);
        jobSalesRb = (RadioButton) findViewById(R.id.shop_integral_job_yx_rb);
        jobOtherRb = (RadioButton) findViewById(R.id.shop_integral_job_other_rb);
        //店铺代理品牌 销售产品品牌 改车车系
        agentBrandTv = (TextView) findViewById(R.id.shop_integral_dl_brand_tv);
        saleBrandTv = (TextView) findViewById(R.id.shop_integral_sale_brand_tv);
        modifyCarTypeTv = (TextView) findViewById(R.id.shop_integral_cartype_tv);
        licenseTv = (TextView) findViewById(R.id.shop_integral_charter_tv);
        doorPhotoTv = (TextView) findViewById(R.id.shop_integral_shop_photo_tv);
        shopLogoTv = (TextView) findViewById(R.id.shop_integral_shop_logo_tv);

        //联系人,手机号
        contactEt = (EditText) findViewById(R.id.shop_integral_user_et);
        phoneEt = (EditText) findViewById(R.id.shop_integral_phonenumber_et);

        // Both the back icon and the hardware back key (see onKeyDown) go to the same exit
        // confirmation.
        backIv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        //店铺类型
        modifiedShopRb.setOnClickListener(this);
        decorateShopRb.setOnClickListener(this);
        sShopRb.setOnClickListener(this);
        modifiedsShopRb.setOnClickListener(this);
        brandShopRb.setOnClickListener(this);
        tradeShopRb.setOnClickListener(this);
        otherShopRb.setOnClickListener(this);
        cityTv.setOnClickListener(this);
        mapLocationTv.setOnClickListener(this);
        //职位
        jobManagerRb.setOnClickListener(this);
        jobLegalRb.setOnClickListener(this);
        jobSalesRb.setOnClickListener(this);
        jobOtherRb.setOnClickListener(this);

        agentBrandTv.setOnClickListener(this);
        saleBrandTv.setOnClickListener(this);
        modifyCarTypeTv.setOnClickListener(this);

        licenseTv.setOnClickListener(this);
        doorPhotoTv.setOnClickListener(this);
        shopLogoTv.setOnClickListener(this);
        //内饰 动力 电子 操控 外观 其他
        interiorCb.setOnCheckedChangeListener(this);
        powerCb.setOnCheckedChangeListener(this);
        electronicCb.setOnCheckedChangeListener(this);
        controlCb.setOnCheckedChangeListener(this);
        appearanceCb.setOnCheckedChangeListener(this);
        otherModifyCb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_integral_back_iv:
                showExitDialog();
                break;
            // Fields are checked in a fixed order and the first failure shows its toast and stops.
            // The phone must be non-empty and also pass StringUtils.isMobileNumber. All three
            // image paths must be set. Only when every check passes does the confirmation dialog
            // open, and that dialog starts the network call.
            case R.id.shop_integral_send_tv:
                if (StringUtils.isEmpty(identityType)) {
                    ToastUtil.showCentered("请选择身份");
                } else if (StringUtils.isEmpty(companyNameEt.getText().toString())) {
                    ToastUtil.showCentered("请输入公司名称");
                } else if (StringUtils.isEmpty(shopNameEt.getText().toString())) {
                    ToastUtil.showCentered("请输入店铺名");
                } else if (StringUtils.isEmpty(cityTv.getText().toString())) {
                    ToastUtil.showCentered("请选择区域");
                } else if (StringUtils.isEmpty(cityTv.getText().toString())) {
                    ToastUtil.showCentered("请选择区域");
                } else if (StringUtils.isEmpty(mapLocationTv.getText().toString())) {
                    ToastUtil.showCentered("请选择定位坐标，方便客户导航");
                } else if (StringUtils.isEmpty(addressEt.getText().toString())) {
                    ToastUtil.showCentered("请输入详细地址");
                } else if (selectedTypes.size() <= 0) {
                    ToastUtil.showCentered("请选择改装类型");
                } else if (StringUtils.isEmpty(jobTitle)) {
                    ToastUtil.showCentered("请选择您的职位");
                } else if (agentBrands.size() <= 0) {
                    // The brand lists must be non-empty. showSubmitDialog depends on this, because
                    // it trims the last character of each joined string.
                    ToastUtil.showCentered("请选择您代理的品牌");
                } else if (saleBrands.size() <= 0) {
                    ToastUtil.showCentered("请选择您销售的品牌和产品");
                } else if (changeStyleCount <= 0) {
                    ToastUtil.showCentered("请选择您的主改车系");
                } else if (StringUtils.isEmpty(contactEt.getText().toString())) {
                    ToastUtil.showCentered("请输入联系人");
                } else if (StringUtils.isEmpty(phoneEt.getText().toString())) {
                    ToastUtil.showCentered("请输入手机号");
                } else if (!StringUtils.isMobileNumber(phoneEt.getText().toString())) {
                    ToastUtil.showCentered("请输入正确的手机号");
                } else if (StringUtils.isEmpty(licenseUrl)) {
                    ToastUtil.showCentered("请上传营业执照");
                } else if (StringUtils.isEmpty(doorPhotoUrl)) {
                    ToastUtil.showCentered("请上传门头实拍照片");
                } else if (StringUtils.isEmpty(shopLogoUrl)) {
                    ToastUtil.showCentered("请上传店铺LOGO照片");
                } else {
                    showSubmitDialog();
                }
                break;
            // Each shop-type button both updates the visual exclusive selection and sets the
            // numeric identity code that is submitted. The same code table is used in
            // applyShopAuth.
            case R.id.shop_integral_type_modified_shop_rb:
                selectShopType(modifiedShopRb);
                identityType = "1";
                break;
            case R.id.shop_integral_type_decorate_shop_rb:
                selectShopType(decorateShopRb);
                identityType = "4";
                break;
            case R.id.shop_integral_type_s_shop_rb:
                selectShopType(sShopRb);
                identityType = "5";
                break;
            case R.id.shop_integral_type_modifieds_shop_rb:
                selectShopType(modifiedsShopRb);
                identityType = "6";
                break;
            case R.id.shop_integral_type_pinpai_shop_rb:
                selectShopType(brandShopRb);
                identityType = "3";
                break;
            case R.id.shop_integral_type_maoyi_shop_rb:
                selectShopType(tradeShopRb);
                identityType = "2";
                break;
            case R.id.shop_integral_type_qita_shop_rb:
                selectShopType(otherShopRb);
                identityType = "7";
                break;
            // Parsing runs in the background; the province dialog opens once the handler receives
            // message 1.
            case R.id.shop_integral_location_tv:
                loadCityData();
                break;
            // Request code 109. onActivityResult reads address, lat and lng only when the result
            // code is 101.
            case R.id.shop_integral_location_map_tv:
                Intent intent = new Intent(this, EventsActivity.class);
                startActivityForResult(intent, 109);
                break;
            case R.id.shop_integral_job_jl_rb:
                selectJobTitle(jobManagerRb);
                break;
            case R.id.shop_integral_job_fr_rb:
                selectJobTitle(jobLegalRb);
                break;
            case R.id.shop_integral_job_yx_rb:
                selectJobTitle(jobSalesRb);
                break;
            case R.id.shop_integral_job_other_rb:
                selectJobTitle(jobOtherRb);
                break;
            // The current list is passed in so the picker can show the existing selection. A
            // result under request code 110 with result code 13004 replaces agentBrands outright.
            case R.id.shop_integral_dl_brand_tv:
                Intent intentBrand = new Intent(this, SelectorBrandActivity.class);
                intentBrand.putExtra("selectorList", (Serializable) agentBrands);
                startActivityForResult(intentBrand, 110);
                break;
            case R.id.shop_integral_sale_brand_tv:
                Intent saleIntent = new Intent(this, SelectorBrandActivity.class);
                // Same picker, but request code 111 routes its result into saleBrands.
                saleIntent.putExtra("selectorList", (Serializable) saleBrands);
                startActivityForResult(saleIntent, 111);
                break;
            case R.id.shop_integral_cartype_tv:
                // Request code 112. onActivityResult expects result code 113 with a "brand" string
                // and a "brandSize" count.
                Intent carIntent = new Intent(this, SearchCarActivity.class);
                carIntent.putExtra("brandList", (Serializable) carBrands);
                carIntent.putExtra("title", "选择品牌");
                carIntent.putExtra("type", 1);
                startActivityForResult(carIntent, 112);
                break;
            case R.id.shop_integral_charter_tv:
                // The three image buttons start the same picker with share_type "1000" and differ
                // only in request code: 115, 116 and 117. onActivityResult maps these to the
                // license, door-photo and logo uploads.
                Intent intentLicense = new Intent(this, SelectPhotoActivity.class);
                intentLicense.putExtra("share_type", "1000");
                startActivityForResult(intentLicense, 115);
                break;
            case R.id.shop_integral_shop_photo_tv:
                Intent intentDoorPhoto = new Intent(this, SelectPhotoActivity.class);
                intentDoorPhoto.putExtra("share_type", "1000");
                startActivityForResult(intentDoorPhoto, 116);
                break;
            case R.id.shop_integral_shop_logo_tv:
                Intent intentShopLogo = new Intent(this, SelectPhotoActivity.class);
                intentShopLogo.putExtra("share_type", "1000");
                startActivityForResult(intentShopLogo, 117);
                break;
        }
    }

    /**
     * Clears all seven shop-type buttons and then checks the given one. The identity code is not
     * set here; each caller sets it next to this call.
     */
    private void selectShopType(RadioButton rb) {
        //店铺类型
        modifiedShopRb.setChecked(false);
        decorateShopRb.setChecked(false);
        sShopRb.setChecked(false);
        modifiedsShopRb.setChecked(false);
        brandShopRb.setChecked(false);
        tradeShopRb.setChecked(false);
        otherShopRb.setChecked(false);
        rb.setChecked(true);
    }

    /**
     * The submitted job value is whatever text the chosen button shows, trimmed. applyShopAuth
     * compares loaded values against those same labels.
     */
    private void selectJobTitle(RadioButton rb) {
        jobManagerRb.setChecked(false);
        jobLegalRb.setChecked(false);
        jobSalesRb.setChecked(false);
        jobOtherRb.setChecked(false);
        rb.setChecked(true);
        jobTitle = rb.getText().toString().trim();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.shop_integral_neishi_cb:
                toggleModifyType(interiorCb, "内饰");
                break;
            case R.id.shop_integral_dongli_cb:
                toggleModifyType(powerCb, "动力");
                break;
            case R.id.shop_integral_dianzi_cb:
                toggleModifyType(electronicCb, "电子");
                break;
            case R.id.shop_integral_caokong_cb:
                toggleModifyType(controlCb, "操控");
                break;
            case R.id.shop_integral_waiguan_cb:
                toggleModifyType(appearanceCb, "外观");
                break;
            case R.id.shop_integral_qita_cb:
                toggleModifyType(otherModifyCb, "其他");
                break;

        }
    }

    /**
     * Adds the label unless an entry equal to it after trimming is already present. For example,
     * with ["A"], adding "A" leaves the list unchanged and adding "B" gives ["A","B"]. An empty
     * list takes the label directly.
     */
    private void addModifyType(String name) {
        if (selectedTypes.size() > 0) {
            boolean isContains = false;
            for (int i = 0; i < selectedTypes.size(); i++) {
                if (selectedTypes.get(i).trim().equals(name)) {
                    isContains = true;
                }
            }
            if (!isContains) {
                selectedTypes.add(name);
            }
        } else {
            selectedTypes.add(name);
        }
    }


    /**
     * Drops entries whose trimmed text equals name, scanning by index. An empty list is left as
     * is.
     */
    private void removeModifyType(String name) {
        if (selectedTypes.size() > 0) {
            for (int i = 0; i < selectedTypes.size(); i++) {
                if (selectedTypes.get(i).trim().equals(name)) {
                    selectedTypes.remove(i);
                }
            }
        }
    }

    /**
     * The selected flag is the toggle state. Deselecting always succeeds and turns the text grey.
     * Selecting succeeds only while fewer than three labels are held: with three already selected,
     * a fourth tap keeps the box unselected and grey and shows the limit toast.
     */
    private void toggleModifyType(CheckBox cb, String name) {
        if (cb.isSelected()) {
            cb.setSelected(false);
            cb.setTextColor(getResources().getColor(R.color.color_999999));
            removeModifyType(name);
        } else {
            if (selectedTypes.size() < 3) {
                cb.setSelected(true);
                cb.setTextColor(getResources().getColor(R.color.color_018b46));
                addModifyType(name);
            } else {
                cb.setSelected(false);
                cb.setTextColor(getResources().getColor(R.color.color_999999));
                ToastUtil.showCentered("最多只能选三个主打改装类型");
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 109 && resultCode == 101) {
                // The coordinates are replaced on every matching result, but the location label
                // changes only when a non-empty address comes back.
                pickedAddress = data.getStringExtra("address");
                latitude = data.getStringExtra("lat");
                longitude = data.getStringExtra("lng");
                if (!StringUtils.isEmpty(pickedAddress)) {
                    mapLocationTv.setText(pickedAddress);
                }
            } else if (requestCode == 110 && resultCode == 13004) {
                // The returned list replaces the old one. An empty list clears the label, and the
                // send check then asks for brands again.
                agentBrands = (List<SelectorBrandEntity>) data.getSerializableExtra("selectorList");
                if (agentBrands.size() > 0) {
                    agentBrandTv.setText("选择了" + agentBrands.size() + "个品牌");
                } else {
                    agentBrandTv.setText("");
                }
            } else if (requestCode == 111 && resultCode == 13004) {
                saleBrands = (List<SelectorBrandEntity>) data.getSerializableExtra("selectorList");
                if (saleBrands.size() > 0) {
                    saleBrandTv.setText("选择了" + saleBrands.size() + "个品牌");
                } else {
                    saleBrandTv.setText("");
                }
            } else if (requestCode == 112 && resultCode == 113) {
                //车系搜索界面（主改车系）
                carBrandText = data.getStringExtra("brand");
                // The count comes from its own extra, defaulting to 0. A count of 0 clears the
                // label and fails the send check even if "brand" text was returned.
                changeStyleCount = data.getIntExtra("brandSize", 0);
                LogHelper.debug("AA", carBrandText);
                if (changeStyleCount > 0) {
                    modifyCarTypeTv.setText("选择了" + changeStyleCount + "个品牌");
                } else {
                    modifyCarTypeTv.setText("");
                }
            } else if (115 == requestCode) {
                //营业执照
                ArrayList<String> imageList = data.getStringArrayListExtra("share_image_list");
                // Only the first picked image is uploaded. The label switches to the uploading
                // text before the asynchronous call, and the type string tells the callback which
                // path field and label to update.
                if (imageList.size() > 0) {
                    LogHelper.debug("AA", imageList.get(0));
                    licenseTv.setText("上传中");
                    uploadImage(imageList.get(0), "license");
                }
            } else if (116 == requestCode) {
                //门头实拍照片
                ArrayList<String> imageList = data.getStringArrayListExtra("share_image_list");
                if (imageList.size() > 0) {
                    doorPhotoTv.setText("上传中");
                    uploadImage(imageList.get(0), "doorPhoto");
                }
            } else if (117 == requestCode) {
                //店铺LOGO
                ArrayList<String> imageList = data.getStringArrayListExtra("share_image_list");
                if (imageList.size() > 0) {
                    shopLogoTv.setText("上传中");
                    uploadImage(imageList.get(0), "shoplogo");
                }
            }
        }
    }

    // 城市选择对话框
    private void showCityDialog(String tips, final List<CityInfo> list, final int type) {
        // Shows one level of the city picker. With type 1 the list is provinces: picking one
        // resets cityId and cityName, stores the province, opens a type-2 dialog with that
        // province's areas and dismisses itself. With type 2 the area is appended. For example,
        // province id "10" and area id "1001" give cityId "10,1001", and the names are joined with
        // a space.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View cityView = LayoutInflater.from(this).inflate(R.layout.dialog_address, null);
        TextView titleTv = (TextView) cityView.findViewById(R.id.dialog_title_tv);
        ListView lv = (ListView) cityView.findViewById(R.id.dialog_adress_lv);
        titleTv.setText(tips);
        CityInfoAdapter adapter = new CityInfoAdapter(this, list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                switch (type) {
                    case 1:
                        cityId = "";
                        cityName = "";
                        // Each selection overwrites the province, so choosing again after a full
                        // pick starts over instead of appending to the old value.
                        cityId = list.get(arg2).id;
                        cityName = list.get(arg2).name;
                        showCityDialog("请选择城市", list.get(arg2).areas, 2);
                        dialog.dismiss();
                        break;
                    case 2:
                        // cityTv shows the combined name only after the second level is picked;
                        // the send check tests this label.
                        cityId = cityId + "," + list.get(arg2).id;
                        cityName = cityName + " " + list.get(arg2).name;
                        cityTv.setText(cityName);
                        dialog.dismiss();
                        break;
                }

            }
        });
        // The content view is set after show() because AlertDialog installs its own layout when it
        // is first shown, and that layout would replace a view set earlier.
        dialog.show();
        dialog.setContentView(cityView);
    }

    /**
     * Reads city.txt from assets off the main thread. The parse goes ahead only if the JSON has a
     * "list" key, and Gson then maps the whole text into CityListInfo before message 1 is posted.
     * A missing key or a JSONException means no dialog appears.
     */
    private void loadCityData() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The read and the parse both happen on the executor thread, so a large asset
                    // does not block the UI.
                    String jsonData =  StringUtils.readAssetFile("city.txt",IdentityShopActivity.this);
                    JSONObject mJSONObject = new JSONObject(jsonData);
                    if (mJSONObject.has("list")) {
                        Gson gson = new Gson();
                        cityList = gson.fromJson(jsonData, CityListInfo.class);
                        handler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //创建handler对象
    private Handler handler = new Handler() {
        // Created with the no-argument constructor during activity construction on the main
        // thread, so messages are handled on that thread and dialogs can be shown here. Message 1
        // opens the province level with the parsed list.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showCityDialog("请选择省份", cityList.list, 1);
                    break;
            }
        }

        ;
    };

    /**
     * @param imgUrl    图片
     * @param imageType 图片类型
     */
    private void uploadImage(String imgUrl, final String imageType) {
        // The image part comes from StringUtils.buildImagePart keyed by the type string. Four
        // plain-text parts are added: uid, token, phoneType and version. The upload uses the
        // long-timeout client.
        Map<String, RequestBody> params =
                StringUtils.buildImagePart(imgUrl, imageType);
        params.put("uid", RequestBody.create(MediaType
                .parse("text/plain"), MyApplication.getCurrentUser().getUid() + ""));
        params.put("token", RequestBody.create(MediaType
                .parse("text/plain"), MyApplication.getCurrentUser().getToken() + ""));
        params.put("phoneType", RequestBody.create(MediaType
                .parse("text/plain"), "android"));
        params.put("version", RequestBody.create(MediaType
                .parse("text/plain"), "1.2.2"));
        ApiClient.getLongTimeoutInstance().getRetrofit()
                .create(ApiService.class)
                .uploadShopImage(params)
                .enqueue(new DialogCallback<String>() {

                    @Override
                    public void onSuccess(String response, int code,
                                          String message) {
                        // The body is parsed as raw JSON. With state "1" and a non-empty url, the
                        // url is stored with its fixed host-and-path prefix removed. Any other
                        // state carrying a message resets the label and toasts the message. An
                        // empty body returns early, leaving the label at the uploading text.
                        JSONObject mJSONObject = null;
                        try {
                            if (StringUtils.isEmpty(response)) {
                                return;
                            }
                            mJSONObject = new JSONObject(response);
                            if (mJSONObject.has("state")) {
                                if (mJSONObject.getString("state").trim().equals("1")) {
                                    if (mJSONObject.has("url") && !StringUtils.isEmpty(mJSONObject.getString("url"))) {
                                        LogHelper.debug("AA", "" + mJSONObject.getString("url"));
                                        if (imageType.equals("license")) {
                                            // Stripping the prefix keeps only the remainder of the
                                            // returned address. For example, the prefix followed
                                            // by "a.jpg" becomes "a.jpg"; a url without that
                                            // prefix is kept whole. This matches the stored form
                                            // that applyShopAuth reads back.
                                            licenseUrl = mJSONObject.getString("url").replace("http://pic.carmods.example/shopauth/", "");
                                            licenseTv.setText("已上传");
                                        } else if (imageType.equals("doorPhoto")) {
                                            doorPhotoUrl = mJSONObject.getString("url").replace("http://pic.carmods.example/shopauth/", "");
                                            doorPhotoTv.setText("已上传");
                                        } else if (imageType.equals("shoplogo")) {
                                            shopLogoUrl = mJSONObject.getString("url").replace("http://pic.carmods.example/shopauth/", "");
                                            shopLogoTv.setText("已上传");
                                        }
                                    }
                                } else {
                                    if (mJSONObject.has("message") && !StringUtils.isEmpty(mJSONObject.getString("message"))) {
                                        if (imageType.equals("license")) {
                                            licenseTv.setText("请上传");
                                        } else if (imageType.equals("doorPhoto")) {
                                            doorPhotoTv.setText("请上传");
                                        } else if (imageType.equals("shoplogo")) {
                                            shopLogoTv.setText("请上传");
                                        }
                                        ToastUtil.showCentered(mJSONObject.getString("message"));
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed body resets the matching label and shows the exception
                            // message. The previous path field is left as it was.
                            e.printStackTrace();
                            if (imageType.equals("license")) {
                                licenseTv.setText("请上传");
                            } else if (imageType.equals("doorPhoto")) {
                                doorPhotoTv.setText("请上传");
                            } else if (imageType.equals("shoplogo")) {
                                shopLogoTv.setText("请上传");
                            }
                            ToastUtil.showCentered(e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseFail(Call<String> call, Throwable throwable) {
                        if (imageType.equals("license")) {
                            licenseTv.setText("请上传");
                        } else if (imageType.equals("doorPhoto")) {
                            doorPhotoTv.setText("请上传");
                        } else if (imageType.equals("shoplogo")) {
                            shopLogoTv.setText("请上传");
                        }
                    }
                });
    }

    /**
     * Creates a new verification record. The call takes 18 strings in a fixed order, and every one
     * is a String, so swapping two arguments in the caller compiles without error and sends wrong
     * data.
     */
    private void submitShopInfo(String address, String agent_brand, String jobPosition, String modify_style,
                                String area, String door_photo, String latitude, String longitude,
                                String license, String location, String man, String modifyTypes,
                                String name, String phone, String product, String identity, String shopLogo, String company_name) {
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class)
                .submitShopAuth(address, agent_brand, jobPosition, modify_style, area, door_photo,
                        latitude, longitude, license, location, man, modifyTypes, name, phone, product, identity, shopLogo, company_name)
                .enqueue(new JsonCallback<BaseEntity>(IdentityShopActivity.this, true, true) {
                    @Override
                    public void onResponse(BaseEntity response, int code, String message) {
                        handleSubmitResult(response, code, message);
                    }

                    // Any response delivered here is taken as success; code and message are
                    // not inspected. The activity ends with RESULT_OK.
                    public void handleSubmitResult(BaseEntity response, int code, String message) {
                        ToastUtil.showCentered("提交成功，请耐心等待");
                        setResult(RESULT_OK, null);
                        finish();
                    }

                    // Failures produce nothing here, so the activity stays open and the user can
                    // press send again.
                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                    }
                });
    }


    /**
     * Same as submitShopInfo, but the update call also carries authId, the id of the loaded
     * record, as its first argument.
     */
    private void submitShopInfoWithExtra(String authId, String address, String agent_brand, String jobPosition, String modify_style,
                                         String area, String door_photo, String latitude, String longitude,
                                         String license, String location, String man, String modifyTypes,
                                         String name, String phone, String product, String identity, String shopLogo, String company_name) {
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class)
                .updateShopAuth(authId, address, agent_brand, jobPosition, modify_style, area, door_photo,
                        latitude, longitude, license, location, man, modifyTypes, name, phone, product, identity, shopLogo, company_name)
                .enqueue(new JsonCallback<BaseEntity>(IdentityShopActivity.this, true, true) {
                    @Override
                    public void onResponse(BaseEntity response, int code, String message) {
                        handleSubmitResult(response, code, message);
                    }

                    // Any delivered response counts as success, exactly as in the create path: it
                    // toasts, sets RESULT_OK and finishes.
                    public void handleSubmitResult(BaseEntity response, int code, String message) {
                        ToastUtil.showCentered("提交成功，请耐心等待");
                        setResult(RESULT_OK, null);
                        finish();
                    }

                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable t) {
                    }
                });
    }


    /**
     * Asks whether to abandon editing. Confirming sets RESULT_OK and finishes without saving
     * anything; cancelling just closes the dialog.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(IdentityShopActivity.this, R.style.SpellFullScreenDialog);
        dialog.setContentView(R.layout.exit_window);
        final TextView content = (TextView) dialog.findViewById(R.id.tips_content);
        content.setText("要放弃编辑吗？");
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                setResult(RESULT_OK, null);
                finish();
            }
        });
        dialog.show();
    }


    /**
     * Asks for final confirmation before submitting, since the record cannot be edited while under
     * review. Confirming joins the lists and picks the create or update call.
     */
    private void showSubmitDialog() {
        final Dialog dialog = new Dialog(IdentityShopActivity.this, R.style.SpellFullScreenDialog);
        dialog.setContentView(R.layout.exit_window);
        final TextView content = (TextView) dialog.findViewById(R.id.tips_content);
        content.setText("审核过程中不能修改资料，您确认信息无误可以提交了吗？");
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Each list is joined with a trailing comma, and the last character is then cut
                // off. For example, two brands A and B give "A,B," and then "A,B". This requires
                // non-empty lists, which the send checks guarantee before this dialog opens.
                StringBuffer agentBuffer = new StringBuffer();
                for (int i = 0; i < agentBrands.size(); i++) {
                    agentBuffer.append(agentBrands.get(i).cname).append(",");
                }
                String agentStr = agentBuffer.toString().substring(0, agentBuffer.toString().length() - 1);

                StringBuffer typeBuffer = new StringBuffer();
                for (int i = 0; i < selectedTypes.size(); i++) {
                    typeBuffer.append(selectedTypes.get(i)).append(",");
                }
                String typeStr = typeBuffer.toString().substring(0, typeBuffer.toString().length() - 1);

                StringBuffer saleBuffer = new StringBuffer();
                for (int i = 0; i < saleBrands.size(); i++) {
                    saleBuffer.append(saleBrands.get(i).cname).append(",");
                }
                String saleStr = saleBuffer.toString().substring(0, saleBuffer.toString().length() - 1);

                // The same "type" extra that triggered loading decides the call. If it is 1, the
                // update is sent with authId, even if the load failed and authId is still empty.
                if (getIntent().getIntExtra("type", 0) == 1) {
                    submitShopInfoWithExtra(authId, addressEt.getText().toString(), agentStr, jobTitle, carBrandText,
                            cityId, doorPhotoUrl, latitude, longitude, licenseUrl, mapLocationTv.getText().toString(),
                            contactEt.getText().toString(), typeStr, shopNameEt.getText().toString(), phoneEt.getText().toString(),
                            saleStr, identityType, shopLogoUrl, companyNameEt.getText().toString());
                } else {
                    submitShopInfo(addressEt.getText().toString(), agentStr, jobTitle, carBrandText,
                            cityId, doorPhotoUrl, latitude, longitude, licenseUrl, mapLocationTv.getText().toString(),
                            contactEt.getText().toString(), typeStr, shopNameEt.getText().toString(), phoneEt.getText().toString(),
                            saleStr, identityType, shopLogoUrl, companyNameEt.getText().toString());
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a queued city parse finish but accepts no new jobs.
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with a repeat count of 0, is consumed to show the exit
        // dialog. Repeats from a held key go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
