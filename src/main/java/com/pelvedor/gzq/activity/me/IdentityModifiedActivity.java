/*
 * Drives a car-owner certification form: the user fills personal fields, picks places, car type,
 * social bindings and a case, and the form is validated and sent to the server. onCreate builds
 * the views and, when the intent carries type 1, loads the saved certification data into them.
 * onResume refreshes the binding status on every return, and clicks open pickers or child
 * activities whose results come back through onActivityResult. Selected ids live in fields or view
 * tags, not in the visible text, and showSubmitDialog reads them from there to pick between a new
 * submission and a change submission.
 */
package com.pelvedor.gzq.activity.me;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.SelectCaseActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CityInfoAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.BingResult;
import com.pelvedor.gzq.entity.CarAuthInfo;
import com.pelvedor.gzq.entity.CityInfo;
import com.pelvedor.gzq.entity.CityListInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All eight views registered in initViews share this one listener; onClick tells them apart by
 * view id.
 */
public class IdentityModifiedActivity extends BaseActivity implements View.OnClickListener{

    private ImageView backButton;//返回按钮
    private TextView sendTextView;//完成按钮
    private TextView titleText;//标题
    
    private EditText nameEdit;//姓名
    private EditText jobEdit;//职业
    private EditText mailboxEdit;//邮箱
    private EditText phoneEdit;//手机号码
    private EditText workPlaceEdit;//工作单位
    private EditText schoolEdit;//毕业学校
    private EditText clubEdit;//车友会
    
    private RadioButton boyRadio;//男性
    private RadioButton girlRadio;//女性
    
    private TextView birthdayText;//生日
    private TextView nativePlaceText;//籍贯
    private TextView locationText;//常驻地
    private TextView carTypeText;//车型
    private TextView bindText;//绑定状态
    private TextView myCaseText;//我的改装案例
    private TextView myCaseLeftText;//我的改装案例左边提示
    
    /**
     * Reset to zero and recounted from the server response each time loadBindStatus runs; it feeds
     * the "已绑定N个账号" label.
     */
    private int bindCount = 0;//绑定账号个数
    /**
     * Built in the fixed order weibo, weixin, qq, separated by commas, and sent unchanged as the
     * bind argument on submit.
     */
    private String bindPlatforms = "";//绑定的平台：weixin,weibo,qq
    /**
     * Filled from the saved show id or from SelectCaseActivity's result; passed back to that
     * picker as the preselection and submitted as show.
     */
    private String selectedCaseId = "";//选中的改装案例id
    /**
     * Only the id is kept here while carTypeText shows the brand title, so submit sends this field
     * and never the displayed text.
     */
    private String carTypeId = "";//车型id

    /**
     * Written across two dialog taps: the province tap sets the name and the city tap appends a
     * space and the city name, e.g. "A" then "A B".
     */
    private String placeNames = "";//地区名字，省份+' '+城市
    /**
     * Same two-step build with a comma, e.g. province id a then city id b gives "a,b", which
     * becomes the tag of the place view.
     */
    private String placeIds = "";//地区id，省份id+','+城市id
    /**
     * Filled on the executor thread in loadCityList and read on the main thread by the handler
     * once message 1 arrives.
     */
    private CityListInfo cityListInfo;
    /**
     * A single worker runs city-list loads one at a time in the order they were requested; it is
     * shut down in onDestroy.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();//线程池
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Panning keeps the focused input visible above the soft keyboard without resizing the
        // long form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_car_integral);
        // Views must exist before readExtras, because the loadAuthInfo callback writes straight
        // into them.
        initViews();
        readExtras();
    }
    
     /***
      * 修改资料时加载已有的认证资料
      */
     private void readExtras(){
         // A missing extra or any value other than 1 leaves the form empty for a first submission.
         if(getIntent().hasExtra("type") && getIntent().getIntExtra("type", 0) == 1){//1表示修改已有的认证资料
             loadAuthInfo();
         }
     }
    
     /***
      * 加载已有的认证资料并填入表单
      */
     private void loadAuthInfo(){
         // The response is cast to CarAuthInfo; failures are ignored, so the form stays empty and
         // the user fills it by hand.
         ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getAutuInfo("5").enqueue(new JsonCallback(this, true, true) {
             @Override
             public void onResponse(Object data, int statusCode, String message) {
                 onCarAuthInfo((CarAuthInfo)data,statusCode,message);
             }

             public void onCarAuthInfo(CarAuthInfo data, int statusCode, String message) {
                 if (data != null) {
                     // Fields are filled only when the trimmed state equals "1"; any other state,
                     // or null data, leaves the form untouched.
                     if (!StringUtils.isEmpty(data.getState()) && data.getState().trim().equals("1")) {
                         if(data.getData() == null)return;
                         if(!StringUtils.isEmpty(data.getData().getName())){//姓名
                             nameEdit.setText(data.getData().getName());
                         }
                         // Gender 0 checks the male button and every other value checks the female
                         // one, matching the "0"/"1" mapping used on submit.
                         if(data.getData().getGender() == 0){//性别
                             boyRadio.setChecked(true);
                         }else{
                             girlRadio.setChecked(true);
                         }
         
                         if(!StringUtils.isEmpty(data.getData().getBirthday())){//生日
                             birthdayText.setText(data.getData().getBirthday());
                         }
               
                         // The saved id goes into the view tag and the title into the text,
                         // because submit reads ids from the tags.
                         if(!StringUtils.isEmpty(data.getData().getFromPlace())){//籍贯id
                             nativePlaceText.setTag(data.getData().getFromPlace());
                         }
                         if(!StringUtils.isEmpty(data.getData().getFromPlaceTitle())){//籍贯名字
                             nativePlaceText.setText(data.getData().getFromPlaceTitle());
                         }
               
                         if(!StringUtils.isEmpty(data.getData().getPlace())){//常驻地id
                             locationText.setTag(data.getData().getPlace());
                         }
                         if(!StringUtils.isEmpty(data.getData().getPlaceTitle())){//常驻地名字
                             locationText.setText(data.getData().getPlaceTitle());
                         }
                         if(!StringUtils.isEmpty(data.getData().getJob())){//职业
                             jobEdit.setText(data.getData().getJob());
                         }
               
                         // The car type id and its title are stored apart, like the place ids and
                         // names above.
                         if(!StringUtils.isEmpty(data.getData().getCarType())){//车型
                             carTypeId = data.getData().getCarType();
                         }
                         if(!StringUtils.isEmpty(data.getData().getBrandTitle())){//车型
                             carTypeText.setText(data.getData().getBrandTitle());
                         }
               
                         if(!StringUtils.isEmpty(data.getData().getEmail())){//邮箱
                             mailboxEdit.setText(data.getData().getEmail());
                         }
                         if(!StringUtils.isEmpty(data.getData().getMobile())){//电话
                             phoneEdit.setText(data.getData().getMobile());
                         }
               
                         if(!StringUtils.isEmpty(data.getData().getCompany())){//工作单位
                             workPlaceEdit.setText(data.getData().getCompany());
                         }
                         if(!StringUtils.isEmpty(data.getData().getSchool())){//毕业学校
                             schoolEdit.setText(data.getData().getSchool());
                         }
                         if(!StringUtils.isEmpty(data.getData().getClub())){//车友会
                             clubEdit.setText(data.getData().getClub());
                         }
               
                         // The text only marks that a case is chosen; the id itself is kept in
                         // selectedCaseId for submit.
                         if (!StringUtils.isEmpty(data.getData().getShow())){//我的展示id
                             selectedCaseId = data.getData().getShow();
                             myCaseText.setText("已选择");
                         }
                     }
                 }
             }

             @Override
             public void onResponseFail(Call call, Throwable tr) {

             }
         });
     }
    
    /**
     * Titles are set in code here rather than in the layout.
     */
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.car_integral_back_iv);
        sendTextView = (TextView) findViewById(R.id.car_integral_send_tv);
        titleText = (TextView) findViewById(R.id.car_integral_title_tv);
        titleText.setText("改装车主认证");
        
        nameEdit = (EditText) findViewById(R.id.car_integral_name_et);
        jobEdit = (EditText) findViewById(R.id.car_integral_job_et);
        mailboxEdit = (EditText) findViewById(R.id.car_integral_mailbox_et);
        phoneEdit = (EditText) findViewById(R.id.car_integral_phone_et);
        workPlaceEdit = (EditText) findViewById(R.id.car_integral_work_place_et);
        schoolEdit = (EditText) findViewById(R.id.car_integral_school_et);
        clubEdit = (EditText) findViewById(R.id.car_integral_club_et);
        
        boyRadio = (RadioButton) findViewById(R.id.car_integral_sex_boy_rb);
        girlRadio = (RadioButton) findViewById(R.id.car_integral_sex_girl_rb);
        
        birthdayText = (TextView) findViewById(R.id.car_integral_birthday_tv);
        nativePlaceText = (TextView) findViewById(R.id.car_integral_native_place_tv);
        locationText = (TextView) findViewById(R.id.car_integral_upor_location_tv);
        carTypeText = (TextView) findViewById(R.id.car_integral_cartype_tv);
        bindText = (TextView) findViewById(R.id.car_integral_bind_tv);
        myCaseText = (TextView) findViewById(R.id.car_integral_mycar_tv);
        myCaseLeftText = (TextView) findViewById(R.id.car_integral_mycar_left_tv);
        myCaseLeftText.setText("我的改装案例");
        
        backButton.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        nativePlaceText.setOnClickListener(this);
        locationText.setOnClickListener(this);
        carTypeText.setOnClickListener(this);
        bindText.setOnClickListener(this);
        myCaseText.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Each case maps a tapped view to its action; ids not listed fall through to the empty
        // default.
        switch (v.getId()) {
        case R.id.car_integral_back_iv:
            showDiscardDialog();
            break;

        case R.id.car_integral_send_tv:
            // Checks run in this order and stop at the first failure with a centered toast, so the
            // user sees one message at a time. Lengths count Java chars, so a 20-character name
            // passes and 21 fails. Birthday, places, car type and binding are judged by their
            // displayed text. The club field is optional and only its length is checked.
            if(StringUtils.isEmpty(nameEdit.getText().toString())){
                ToastUtil.showCentered("请输入姓名");
            }else if(nameEdit.getText().toString().length() > 20){//姓名不能超过20个字符
                ToastUtil.showCentered("姓名不能超过20个字符");
            }else if(StringUtils.isEmpty(birthdayText.getText().toString())){
                ToastUtil.showCentered("请选择生日");
            }else if(StringUtils.isEmpty(nativePlaceText.getText().toString())){
                ToastUtil.showCentered("请选择籍贯");
            }else if(StringUtils.isEmpty(locationText.getText().toString())){
                ToastUtil.showCentered("请选择常驻地");
            }else if(StringUtils.isEmpty(jobEdit.getText().toString())){
                ToastUtil.showCentered("请输入职业");
            }else if(jobEdit.getText().toString().length() > 15){//职业不能超过15个字符
                ToastUtil.showCentered("职业不能超过15个字符");
            }else if(StringUtils.isEmpty(carTypeText.getText().toString())){
                ToastUtil.showCentered("请选择车型");
            }else if(StringUtils.isEmpty(mailboxEdit.getText().toString())){
                ToastUtil.showCentered("请输入邮箱");
            }else if(mailboxEdit.getText().toString().length() > 50){//邮箱不能超过50个字符
                ToastUtil.showCentered("邮箱不能超过50个字符");
            }else if(StringUtils.isEmpty(bindText.getText().toString())){
                ToastUtil.showCentered("请至少绑定一个社交账号");
            }else if(StringUtils.isEmpty(phoneEdit.getText().toString())){
                ToastUtil.showCentered("请输入您的手机号码");
            }else if(!StringUtils.isMobileNumber(phoneEdit.getText().toString())){
                ToastUtil.showCentered("请输入正确的手机号码");
            }else if(StringUtils.isEmpty(workPlaceEdit.getText().toString())){
                ToastUtil.showCentered("请输入工作单位");
            }else if(workPlaceEdit.getText().toString().length() > 25){
                ToastUtil.showCentered("工作单位不能超过25个字符");
            }else if(StringUtils.isEmpty(schoolEdit.getText().toString())){
                ToastUtil.showCentered("请输入毕业学校");
            }else if(schoolEdit.getText().toString().length() > 25){
                ToastUtil.showCentered("毕业学校不能超过25个字符");
            }else if(clubEdit.getText().toString().length() > 25){
                ToastUtil.showCentered("我所在的车友俱乐部不能超过25个字符");
            }else if(myCaseText.getText().toString().equals("")){
           ToastUtil.showCentered("请选择您的改装案例");
            }else{
                //提交信息
                showSubmitDialog();
            }
            break;
            
        case R.id.car_integral_birthday_tv:
        	//选择生日
         Calendar calendar   =   Calendar.getInstance();  
         // The picker opens on a fixed date; its month is zero-based, so 11 means December and the
         // start date is 1989-12-01.
         new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {


                public void onDateSet(DatePicker view, int year, int monthOfYear,
                        int dayOfMonth) {
                    // The month is shifted back to one-based and nothing is zero-padded, so
                    // picking the fifth of March 1990 writes "1990-3-5".
                    birthdayText.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            }, 1989, 11, 1).show();
            break;

        case R.id.car_integral_native_place_tv:
            //籍贯
            loadCityList(0);
            break;

        case R.id.car_integral_upor_location_tv:
            //常驻地
            loadCityList(1);
            break;

        case R.id.car_integral_cartype_tv:
            //车型
            startActivityForResult(new Intent(this, CarBrandActivity.class), 10000);
            break;

        case R.id.car_integral_bind_tv:
            //绑定社交帐号
            startActivityForResult(new Intent(this, BindSocialActivity.class), 10001);
            break;

        case R.id.car_integral_mycar_tv:
            //展示我的改装案例
            Intent selectCaseIntent = new Intent(this, SelectCaseActivity.class);
            // The current id is passed along so the picker can show the existing choice, together
            // with the same "5" type used by loadAuthInfo.
            selectCaseIntent.putExtra("selectId", selectedCaseId);
            selectCaseIntent.putExtra("type", "5");
            startActivityForResult(selectCaseIntent, 10002);
            break;

        default:
            break;
        }
    }
    
    //车型、改装案例的选择结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, as when the child screen closes without a result, is ignored. The car
        // type branch is keyed on resultCode 10000, while the case branch is keyed on requestCode
        // 10002.
        if (data != null) {
            if (10000 == resultCode) {
                String carTypeIdStr;
                carTypeIdStr = data.getExtras().getString("car_id");
                String name = data.getExtras().getString("car_name");
                LogHelper.debug(className, "carTypeIdStr: " + carTypeIdStr);
                LogHelper.debug(className, "name: " + name);
                // The id is overwritten with whatever came back, but the title is replaced only
                // when a name came back.
                carTypeId = carTypeIdStr;
                if (name != null)
                    carTypeText.setText(name);
            }else if(10002 == requestCode){
                selectedCaseId = data.getStringExtra("selectId");
                LogHelper.error("AA", selectedCaseId);
                // selectedCaseId is always updated, but the label changes only for a non-empty id,
                // so an empty result keeps the earlier label.
                if(!StringUtils.isEmpty(selectedCaseId))
                    myCaseText.setText("已选择");
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, including from BindSocialActivity, so the
        // binding label tracks changes made there.
        loadBindStatus();
    }
    
    @Override
    protected void onDestroy() {
        // shutdown lets a queued city load finish but accepts no new tasks.
        executor.shutdown();
        super.onDestroy();
    }
    
    /***
     * 弹出籍贯/常驻地信息
     * @param title 对话框标题
     * @param cityList 可选的地区列表
     * @param level 1=省份；2=城市
     * @param type 0=籍贯；1=常驻地
     */
    private void showCityDialog(String title, final List<CityInfo> cityList, final int level, final int type){
        // Province and city picks reuse this method: level 1 lists provinces and then opens a
        // level 2 dialog with the chosen province's areas, and type decides which view receives
        // the result.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(IdentityModifiedActivity.this).inflate(R.layout.dialog_address, null);
        TextView titleTV = (TextView) view.findViewById(R.id.dialog_title_tv);
        ListView cityListView = (ListView) view.findViewById(R.id.dialog_adress_lv);
        titleTV.setText(title);
        
        cityListView.setAdapter(new CityInfoAdapter(this, cityList));
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Level 1 starts a fresh pair of id and name strings; level 2 appends to them and
                // then writes them out.
                switch (level) {
                case 1:
                    // Clearing first drops a pair left by an earlier pick, so the level 2 append
                    // always starts from one province.
                    placeIds = "";
                    placeNames = "";
                    placeIds = cityList.get(position).id;
                    placeNames = cityList.get(position).name;
                    // The city dialog opens before this one is dismissed and keeps the same type,
                    // so the pick reaches the view that started it.
                    showCityDialog("请选择城市", cityList.get(position).areas, 2, type);
                    dialog.dismiss();
                    break;
                    
                case 2:
                    // Appends to the province values stored at level 1, e.g. ids "a" and "b"
                    // become "a,b" and the names become "A B".
                    placeIds += "," + cityList.get(position).id;
                    placeNames += " " + cityList.get(position).name;
                    switch (type) {
                    case 0://籍贯
                        nativePlaceText.setText(placeNames);
                        // The tag carries the comma-joined ids read by showSubmitDialog, while the
                        // text shows the names.
                        nativePlaceText.setTag(placeIds);//用于保存id
                        break;
                        
                    case 1://常驻地
                        locationText.setText(placeNames);
                        locationText.setTag(placeIds);
                        break;
                        
                    default:
                        break;
                    }
                    dialog.dismiss();
                    break;
                    
                default:
                    break;
                }
            }
        });
        // setContentView is called after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(view);
    }
    
    /**
     * Created while the activity is built on the main thread, so messages from the executor are
     * handled on the UI thread. Message 1 opens the province dialog with the type carried in arg1.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                showCityDialog("请选择省份", cityListInfo.list, 1, msg.arg1);
                break;
                
            default:
                break;
            }
        }
    };
    
    /***
     * 加载省市列表
     * @param type 0=籍贯；1=常驻地
     */
    private void loadCityList(final int type){
        //创建线程来加载数据
        executor.execute(new Runnable() {
            
            @Override
            public void run() {
                try {
                    // The asset is read and parsed again on every tap; the JSONObject parse only
                    // checks for a "list" key before Gson maps the same text into CityListInfo.
                    String json = StringUtils.readAssetFile("city.txt", IdentityModifiedActivity.this);
                    JSONObject jo = new JSONObject(json);
                    // Without a "list" key no message is sent and no dialog appears; a parse error
                    // is only printed.
                    if(jo.has("list")){
                        Gson gson = new Gson();
                        cityListInfo = gson.fromJson(json, CityListInfo.class);
                        Message msg = new Message();
                        // arg1 carries the type (0 for native place, 1 for residence) through to
                        // showCityDialog.
                        msg.arg1 = type;
                        msg.what = 1;
                        handler.sendMessage(msg);//利用handler更新UI
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        
    }
    
    /***
     * 提交认证信息
     * @param name
     * @param gender
     * @param birthday
     * @param fromPlace
     * @param place
     * @param job
     * @param carType
     * @param mail
     * @param phone
     * @param company
     * @param school
     * @param club
     * @param show
     * @param bind
     */
    private void submitIdentity(String name, String gender, String birthday, String fromPlace, String place, String job, String carType, String mail, String phone, String company, String school, String club, String show, String bind){
        // Sent when the activity was opened without type 1; it takes the same fields as
        // submitModifiedIdentity but calls saveShowInfo.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).saveShowInfo(name,gender,birthday,fromPlace,place,job,carType,mail,phone,company,school,club,show,bind).enqueue(new JsonCallback(this, true, true) {


            @Override
            public void onResponse(Object data, int statusCode, String message) {
                onSubmitResponse((BaseEntity)data,statusCode,message);
            }

            // Any response routed here is treated as success: it shows a toast, returns RESULT_OK
            // to the caller and closes the form.
            public void onSubmitResponse(BaseEntity data, int statusCode, String message) {
                ToastUtil.showCentered("提交成功，请耐心等待");
                setResult(RESULT_OK, null);
                finish();
            }

            // Failures are ignored, so the form stays open and the user can submit again.
            @Override
            public void onResponseFail(Call call, Throwable tr) {

            }

        });

    }

    /***
     * 修改审核过的资料
     * @param name
     * @param gender
     * @param birthday
     * @param fromPlace
     * @param place
     * @param job
     * @param carType
     * @param mail
     * @param phone
     * @param company
     * @param school
     * @param club
     * @param show
     * @param bind
     */
    private void submitModifiedIdentity(String name, String gender, String birthday, String fromPlace, String place, String job, String carType, String mail, String phone, String company, String school, String club, String show, String bind){
        // Used when the intent carries type 1, for changing existing data; only the API method
        // differs from submitIdentity.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commitChangeForShow(name,gender,birthday,fromPlace,place,job,carType,mail,phone,company,school,club,show,bind).enqueue(new JsonCallback(this, true, true) {


            @Override
            public void onResponse(Object data, int statusCode, String message) {
                onSubmitResponse((BaseEntity)data,statusCode,message);
            }

            public void onSubmitResponse(BaseEntity data, int statusCode, String message) {
                ToastUtil.showCentered("提交成功，请耐心等待");
                setResult(RESULT_OK, null);
                finish();
            }

            @Override
            public void onResponseFail(Call call, Throwable tr) {

            }

        });

    }
    
    private void showDiscardDialog() {
        // Cancel only closes the dialog; confirming closes the form with RESULT_OK, the same code
        // a successful submit returns.
        final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
        dialog.setContentView(R.layout.exit_window);
        
        TextView content = (TextView) dialog.findViewById(R.id.tips_content);
        content.setText("要放弃编辑吗？");
        TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
        TextView okView = (TextView) dialog.findViewById(R.id.ok);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, null);
                finish();
            }
        });
        dialog.show();
    }
    
    /**
     * Asks the user to confirm, then reads the fields and submits through one of the two request
     * methods.
     */
    private void showSubmitDialog(){
        final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
        dialog.setContentView(R.layout.exit_window);
        
        TextView content = (TextView) dialog.findViewById(R.id.tips_content);
        content.setText("审核过程中不能修改资料，您确认信息无误可以提交了吗？");
        TextView cancelView = (TextView) dialog.findViewById(R.id.cancel);
        TextView okView = (TextView) dialog.findViewById(R.id.ok);
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The male button maps to "0" and anything else to "1", the same mapping
                // loadAuthInfo uses in reverse.
                String genderStr = "0";
                if(boyRadio.isChecked()){//性别
                    genderStr = "0";
                }else{
                    genderStr = "1";
                }
                // This reads the same type extra as readExtras; a missing extra defaults to 0 and
                // leads to a new submission.
                if(getIntent().getIntExtra("type", 0) == 1){//type=1表示修改已有的认证资料
                    // The place ids come from the view tags via toString, and the car type, case
                    // and bindings come from fields, not from the displayed text.
                    submitModifiedIdentity(nameEdit.getText().toString(), genderStr, birthdayText.getText().toString(), nativePlaceText.getTag().toString(), locationText.getTag().toString(), jobEdit.getText().toString(), carTypeId, mailboxEdit.getText().toString(), phoneEdit.getText().toString(), workPlaceEdit.getText().toString(), schoolEdit.getText().toString(), clubEdit.getText().toString(), selectedCaseId, bindPlatforms);
                }else{
                    submitIdentity(nameEdit.getText().toString(), genderStr, birthdayText.getText().toString(), nativePlaceText.getTag().toString(), locationText.getTag().toString(), jobEdit.getText().toString(), carTypeId, mailboxEdit.getText().toString(), phoneEdit.getText().toString(), workPlaceEdit.getText().toString(), schoolEdit.getText().toString(), clubEdit.getText().toString(), selectedCaseId, bindPlatforms);
                }
            }
        });
        dialog.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled (repeat count 0), so holding the key does not stack
        // dialogs; returning true consumes it.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
            showDiscardDialog();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
   
    }
    
    /***
     * 加载是否绑定
     */
    private void loadBindStatus(){
        // Cleared before the request so counts from earlier resumes do not add up; if the request
        // fails, they stay cleared.
        bindPlatforms = "";
        bindCount = 0;
        // This callback is built with the no-argument constructor, unlike the other requests in
        // this class.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestSocialNumber().enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object data, int statusCode, String message) {
                onBindStatus((BingResult)data,statusCode,message);
            }

            // The first bound platform sets the string and later ones append with a comma. With
            // weibo 0, weixin 1 and qq 1 the count goes to 1 with "weixin", then to 2 with
            // "weixin,qq", and the label reads "已绑定2个账号".
            public void onBindStatus(BingResult data, int statusCode, String message){
                if (data.getWeibo() == 1) {
                    bindCount++;
                    bindPlatforms = "weibo";
                }

                if (data.getWeixin() == 1) {
                    bindCount++;
                    if (bindCount > 1) {
                        bindPlatforms += ",weixin";
                    } else {
                        bindPlatforms = "weixin";
                    }
                }

                if (data.getQq() == 1) {
                    bindCount++;
                    if (bindCount > 1) {
                        bindPlatforms += ",qq";
                    } else {
                        bindPlatforms = "qq";
                    }
                }

                // An empty label when nothing is bound is what the submit check treats as missing
                // binding.
                if (bindCount > 0) {
                    bindText.setText("已绑定" + bindCount + "个账号");
                } else {
                    bindText.setText("");
                }

            }

            // On failure the label keeps its previous text, even though the platform string and
            // count were already reset.
            @Override
            public void onResponseFail(Call call, Throwable tr) {

            }
        });
    }
}
