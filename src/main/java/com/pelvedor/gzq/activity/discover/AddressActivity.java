/*
 * Edits a delivery address and returns it to the caller with result code 102. The fields are
 * prefilled from an optional AddressEntity extra. The area is picked in two dialogs, province and
 * then city, from a city.txt asset parsed on a single-thread executor that hands the list to
 * cityHandler on the main thread. Saving validates the fields in a fixed order. If the entity
 * already has an aid, it is sent through updateAddress together with the "oid" extra and returned
 * once the server supplies an address id; if not, it is returned at once with no request.
 */
package com.pelvedor.gzq.activity.discover;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CityInfoAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.AddressEntity;
import com.pelvedor.gzq.entity.CityInfo;
import com.pelvedor.gzq.entity.CityListInfo;
import com.pelvedor.gzq.entity.UpdateAddressInfo;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView saveButton;
    private EditText nameEdit,phoneEdit,addressEdit,postcodeEdit;
    private TextView cityView;
    private CityListInfo cityList;
    /**
     * Null until the "addressEntity" extra supplies one or a save creates one; the same object is
     * filled in and sent back as the result.
     */
    private AddressEntity addressEntity;
    /**
     * Holds the picked label as "province city" and the id pair as "provinceId,cityId", or the
     * prefilled values until the user picks again.
     */
    private String selectedAreaName = "";
    private String selectedAreaId = "";
    private String pendingProvinceName = "";
    private String pendingProvinceId = "";
    /**
     * Stays "" when no "oid" extra is given, and is passed as the first argument of updateAddress.
     */
    private String orderId="";
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_address);
        initViews();
        // initViews must run first because prefillForm writes into the views it looks up.
        prefillForm();
    }

    private void prefillForm() {
        // The hasExtra check keeps the "" default instead of the null that getStringExtra would
        // return for a missing key.
        if(getIntent().hasExtra("oid")){
            orderId = getIntent().getStringExtra("oid");
        }
        if(getIntent().hasExtra("addressEntity")){
            addressEntity = (AddressEntity) getIntent().getSerializableExtra("addressEntity");
            if(addressEntity!= null){
                // Only non-empty values are copied, so an empty field leaves the view with its
                // layout text.
                if(!StringUtils.isEmpty(addressEntity.getUsername())){
                    nameEdit.setText(addressEntity.getUsername());
                }
                if(!StringUtils.isEmpty(addressEntity.getMobile())){
                    phoneEdit.setText(addressEntity.getMobile());
                }
                if(!StringUtils.isEmpty(addressEntity.getAreaName())){
                    selectedAreaName = addressEntity.getAreaName();
                    cityView.setText(addressEntity.getAreaName());
                }
                if(!StringUtils.isEmpty(addressEntity.getArea())){
                    selectedAreaId = addressEntity.getArea();
                }
                if(!StringUtils.isEmpty(addressEntity.getAddress())){
                    addressEdit.setText(addressEntity.getAddress());
                }
                if(!StringUtils.isEmpty(addressEntity.getPostcode())){
                    postcodeEdit.setText(addressEntity.getPostcode());
                }

            }
        }
    }

    /**
     * A single worker runs city loads one after another, so repeated taps on the area field queue
     * parses instead of running them in parallel.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onDestroy() {
        // shutdownNow drops queued loads and interrupts a running one before the activity is torn
        // down.
        executor.shutdownNow();
        super.onDestroy();
    }

    private void loadCities() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The asset is read and parsed again on every tap of the area field; nothing
                    // is cached between taps.
                    String jsonString = StringUtils.readAssetFile("city.txt", AddressActivity.this);
                    JSONObject jsonObject = new JSONObject(jsonString);
                    // The JSONObject pass only checks for a top-level "list" key. Gson then maps
                    // the same text into CityListInfo, so a file without that key, or with bad
                    // JSON, shows no dialog at all.
                    if (jsonObject.has("list")) {
                        Gson gson = new Gson();
                        cityList = gson.fromJson(jsonString, CityListInfo.class);
                        cityHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Message code 1 means cityList has been filled by loadCities; it opens the province picker at
     * level 1.
     */
    private Handler cityHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    showPickerDialog("请选择省份", cityList.list, 1);
                    break;
            }
        }
    };

    /**
     * Level 1 lists provinces and level 2 lists the areas of the chosen province; a level-1 pick
     * opens a new level-2 dialog before closing its own.
     */
    private void showPickerDialog(final String title, final List<CityInfo> cities, final int level) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_address, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.dialog_title_tv);
        ListView lvCities = (ListView) view.findViewById(R.id.dialog_adress_lv);
        tvTitle.setText(title);
        lvCities.setAdapter(new CityInfoAdapter(this, cities));
        lvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (level) {
                    case 1:
                        // The province is held apart until a city is chosen, so closing the city
                        // dialog leaves the earlier pick intact.
                        pendingProvinceName = cities.get(position).name;
                        pendingProvinceId = cities.get(position).id;
                        showPickerDialog("请选择城市", cities.get(position).areas, 2);
                        dialog.dismiss();
                        break;
                    case 2:
                        // The label and both values change only here, so closing the city dialog
                        // without a choice keeps the earlier pick.
                        selectedAreaName = pendingProvinceName + " " + cities.get(position).name;
                        // Province "P" with id "10" and city "C" with id "1001" give the label "P
                        // C" and the id "10,1001".
                        selectedAreaId = pendingProvinceId + "," + cities.get(position).id;
                        cityView.setText(selectedAreaName);
                        dialog.dismiss();
                        break;
                }
            }
        });
        dialog.show();
        dialog.setContentView(view);
    }

    private void initViews() {
        backButton = (ImageView)findViewById(R.id.special_address_back_iv);
        nameEdit = (EditText) findViewById(R.id.special_address_name_et);
        phoneEdit = (EditText) findViewById(R.id.special_address_phone_et);
        addressEdit = (EditText) findViewById(R.id.special_address_address_et);
        postcodeEdit = (EditText) findViewById(R.id.special_address_postcode_et);
        saveButton = (TextView) findViewById(R.id.special_address_wan_tv);
        cityView = (TextView) findViewById(R.id.special_address_city_tv);
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        cityView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.special_address_back_iv:
                finish();
                break;
            case R.id.special_address_wan_tv:
                // Checks run in screen order; the first failure shows its toast and returns, so
                // only one message shows per tap.
                if(StringUtils.isEmpty(nameEdit.getText().toString())){
                    ToastUtil.showCentered("请输入收货人");
                    return;
                }
                if(StringUtils.isEmpty(phoneEdit.getText().toString())){
                    ToastUtil.showCentered("请输入手机号码");
                    return;

                }
                if(!StringUtils.isMobileNumber(phoneEdit.getText().toString())){
                    ToastUtil.showCentered("请输入正确的手机号码");
                    return;
                }
                // The label is checked rather than selectedAreaId, so an area name prefilled from
                // the extra passes this check.
                if(StringUtils.isEmpty(cityView.getText().toString())){
                    ToastUtil.showCentered("请选择所在区域");
                    return;

                }
                if(StringUtils.isEmpty(addressEdit.getText().toString())){
                    ToastUtil.showCentered("请输入详细地址");
                    return;

                }
                if(StringUtils.isEmpty(postcodeEdit.getText().toString())){
                    ToastUtil.showCentered("请输入邮编");
                    return;

                }
                // Only the length is checked: "10001" fails with five characters, and any six
                // characters pass.
                if(postcodeEdit.getText().toString().length()!=6){
                    ToastUtil.showCentered("请输入正确的邮编");
                    return;

                }
                if(addressEntity == null){
                    addressEntity = new AddressEntity();
                }
                addressEntity.setAddress(addressEdit.getText().toString());
                addressEntity.setArea(selectedAreaId);
                // The area name comes from the label text, which matches selectedAreaName after a
                // pick or a prefill.
                addressEntity.setAreaName(cityView.getText().toString());
                addressEntity.setMobile(phoneEdit.getText().toString());
                addressEntity.setPostcode(postcodeEdit.getText().toString());
                addressEntity.setUsername(nameEdit.getText().toString());

                // An existing aid means the address is saved on the server first; a new address
                // without an aid goes back to the caller unsaved.
                if(!StringUtils.isEmpty(addressEntity.getAid())){
                    saveAddress(orderId, addressEntity.getAid(), addressEntity.getUsername(), addressEntity.getMobile(), addressEntity.getArea(), addressEntity.getAddress(), addressEntity.getPostcode());
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("addressEntity",addressEntity);
                    // The caller must expect result code 102 and read the entity under the key
                    // "addressEntity".
                    setResult(102,intent);
                    finish();
                }
                break;
            case R.id.special_address_city_tv:
                // Each tap starts a new load, which ends by opening the province dialog.
                loadCities();
                break;
        }
    }
    /**
     * Only the fields passed in are sent; the area name is not part of the request.
     */
    private void saveAddress(String oid,String aid,final String username, String mobile, String area, final String address, final String postcode){

        ApiClient.getSecureInstance().getRetrofit().
                create(ApiService.class).
                updateAddress(oid,aid,username,mobile,area,address,postcode).enqueue(
                new JsonCallback(this,true,true) {
                    @Override
                    public void onResponse(Object response, int statusCode, String message) {
                        UpdateAddressInfo entity= (UpdateAddressInfo) response;
                        handleSuccess(entity,statusCode,message);
                    }

                    public void handleSuccess(UpdateAddressInfo response, int statusCode, String message) {
                        // Without an address id in the response, the screen stays open and this
                        // callback shows nothing.
                        if(response!=null && !StringUtils.isEmpty(response.getAddressId())){
                            // The returned id is stored on the entity so the caller receives the
                            // server's id along with the edited fields.
                            addressEntity.setAid(response.getAddressId());
                            Intent intent = new Intent();
                            intent.putExtra("addressEntity",addressEntity);
                            setResult(102,intent);
                            finish();
                        }
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable exception) {

                    }
                });
    }
}
