/*
 * Collects a photographer's certification profile and submits it to the server. onCreate binds the
 * views and, when the intent's type extra is 1, fills them from the previously submitted data;
 * onResume refreshes the bound social account count each time the screen comes back. Province and
 * city choices are read from an asset file on a single background thread, handed to the main
 * thread through the Handler, and chosen in two chained dialogs that write a label's text and tag.
 * Submitting runs ordered field checks, then a confirmation dialog sends an update or a new
 * submission depending on that same type extra.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Activity;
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
import android.view.WindowManager.LayoutParams;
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
 * 认证摄影师资料填写页
 * */
public class IdentityCameraActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage;							//返回
	private TextView sendText;									//提交
	private EditText nameEdit;									//姓名
	private EditText deviceEdit;									//摄影器材
	private EditText styleEdit;									//可拍摄类型
	private EditText mailboxEdit;								//邮箱
	private EditText phoneEdit;									//手机号码
	private EditText workPlaceEdit;							//工作单位
	private EditText schoolEdit;									//毕业学校
	private RadioButton boyRadio;							//男
	private RadioButton girlRadio;							//女
	private RadioButton daysRadio;						//工作日
	private RadioButton weekendRadio;						//周末
	private RadioButton unlimitedRadio;						//不限
	private TextView birthdayText;								//生日
	private TextView nativePlaceText;							//籍贯
	private TextView upLocationText;							//常驻地
	private TextView bindText;									//绑定
	private TextView carText;									//作品选择
	/**
	 * Rebuilt from zero on every loadBindInfo call, so it counts only what the latest response
	 * reports.
	 */
	private int boundCount=0;								//绑定的账号个数
	/**
	 * Comma-joined names of the bound accounts, such as "weibo,qq", sent unchanged as the last
	 * submit argument.
	 */
	private String accountTypes="";						//绑定的账号类型
	/**
	 * Filled from the loaded profile or from SelectCaseActivity's result, and passed back to that
	 * screen so it can show the current choice.
	 */
	private String selectCaseId="";						//作品集合id
	/**
	 * Written on the executor thread in loadCityData and read on the main thread once the handler
	 * receives message 1.
	 */
	private CityListInfo cityList;						//城市数据
	/**
	 * Shared by both picker levels and both targets: level 1 resets it to the province name and
	 * level 2 appends the city name.
	 */
	private String placeName="";						//籍贯或常驻地的省份和城市名称
    /**
     * Built the same way as placeName, for example province id P then city id C gives "P,C"; it
     * ends up as the place label's tag.
     */
    private String placeIds="";							//籍贯或常驻地的省份和城市id拼接
    
    /**读取和解析JSON较耗时，放在子线程中执行 */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    
	/**
	 * Created on the main thread, so handleMessage runs there and can open a dialog; msg.arg1
	 * carries the picker target (0 native place, 1 residence).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Opens the first, province-level picker; choosing a province chains into the city
				// picker for the same target.
				showCityPicker("请选择省份", cityList.list,1,msg.arg1);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it, keeping the focused field visible
		// above the keyboard.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_cameraman_integral);
		// Views must exist before readExtras, since its response writes into them.
		initViews();
		readExtras();
	}
	
	/**type为1时为编辑模式，一进来就请求之前提交的资料*/
	private void readExtras(){
		// Without the extra, or with any value other than 1, the form starts empty and submission
		// later takes the new-profile path.
		if (getIntent().hasExtra("type")) {
			if(getIntent().getIntExtra("type", 0)==1) {
				loadAuthInfo();
			}
		}
	}
	
	/**请求并显示之前提交的资料信息*/
	private void loadAuthInfo() {
		// Runs asynchronously; views are filled only when the response arrives, and a failure
		// leaves the form as it is.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getAutuInfo("2").enqueue(new JsonCallback<CarAuthInfo>(this, true, true) {

			@Override
			public void onResponse(CarAuthInfo entity, int code, String msg) {
				// Only a state of "1" with non-null data is applied; any other response silently
				// leaves the fields empty.
				if(entity==null||StringUtils.isEmpty(entity.getState())||!entity.getState().trim().equals("1")||entity.getData()==null) {
					return;
				}
				if(!StringUtils.isEmpty(entity.getData().getName())) nameEdit.setText(entity.getData().getName());
				// Gender 0 selects male and any other value female, mirroring how submit encodes
				// sex as "0" or "1".
				if(entity.getData().getGender()==0) boyRadio.setChecked(true); else girlRadio.setChecked(true);
				if(!StringUtils.isEmpty(entity.getData().getBirthday())) birthdayText.setText(entity.getData().getBirthday());
				// The tag keeps the place ids that submit sends, while the text keeps the readable
				// title that validation checks.
				if(!StringUtils.isEmpty(entity.getData().getFromPlace())) nativePlaceText.setTag(entity.getData().getFromPlace());
				if(!StringUtils.isEmpty(entity.getData().getFromPlaceTitle())) nativePlaceText.setText(entity.getData().getFromPlaceTitle());
				if(!StringUtils.isEmpty(entity.getData().getPlace())) upLocationText.setTag(entity.getData().getPlace());
				if(!StringUtils.isEmpty(entity.getData().getPlaceTitle())) upLocationText.setText(entity.getData().getPlaceTitle());
				if(!StringUtils.isEmpty(entity.getData().getEmail())) mailboxEdit.setText(entity.getData().getEmail());
				if(!StringUtils.isEmpty(entity.getData().getMobile())) phoneEdit.setText(entity.getData().getMobile());
				if(!StringUtils.isEmpty(entity.getData().getCompany())) workPlaceEdit.setText(entity.getData().getCompany());
				if(!StringUtils.isEmpty(entity.getData().getSchool())) schoolEdit.setText(entity.getData().getSchool());
				if(!StringUtils.isEmpty(entity.getData().getShow())) {
					selectCaseId=entity.getData().getShow();
					// Setting this label matters, because the submit check reads the label rather
					// than selectCaseId.
					carText.setText("已选择");
				}
				if(!StringUtils.isEmpty(entity.getData().getDevice())) deviceEdit.setText(entity.getData().getDevice());
				if(!StringUtils.isEmpty(entity.getData().getStyle())) styleEdit.setText(entity.getData().getStyle());
				if(!StringUtils.isEmpty(entity.getData().getTime())) {
					// Matching uses these literal strings, so the radio buttons' labels must equal
					// them for a saved time to round-trip, since submit sends the checked radio's
					// text.
					if(entity.getData().getTime().trim().equals("工作日")) daysRadio.setChecked(true);
					else if(entity.getData().getTime().trim().equals("周末")) weekendRadio.setChecked(true);
					else if(entity.getData().getTime().trim().equals("不限")) unlimitedRadio.setChecked(true);
				}
			}
           
            @Override
            public void onResponseFail(Call<CarAuthInfo> call, Throwable t) {
            }
        });
	}
	
	private void initViews() {
		backImage=(ImageView)findViewById(R.id.cameraman_integral_back_iv);
		sendText=(TextView)findViewById(R.id.cameraman_integral_send_tv);
		nameEdit=(EditText)findViewById(R.id.cameraman_integral_name_et);
		deviceEdit=(EditText)findViewById(R.id.cameraman_integral_device_et);
		styleEdit=(EditText)findViewById(R.id.cameraman_integral_style_et);
		mailboxEdit=(EditText)findViewById(R.id.cameraman_integral_mailbox_et);
		phoneEdit=(EditText)findViewById(R.id.cameraman_integral_phone_et);
		workPlaceEdit=(EditText)findViewById(R.id.cameraman_integral_work_place_et);
		schoolEdit=(EditText)findViewById(R.id.cameraman_integral_school_et);
		boyRadio=(RadioButton)findViewById(R.id.cameraman_integral_sex_boy_rb);
		girlRadio=(RadioButton)findViewById(R.id.cameraman_integral_sex_girl_rb);
		daysRadio=(RadioButton)findViewById(R.id.cameraman_integral_days_rb);
		weekendRadio=(RadioButton)findViewById(R.id.cameraman_integral_weekend_rb);
		unlimitedRadio=(RadioButton)findViewById(R.id.cameraman_integral_unlimited_rb);
		birthdayText=(TextView)findViewById(R.id.cameraman_integral_birthday_tv);
		nativePlaceText=(TextView)findViewById(R.id.cameraman_integral_native_place_tv);
		upLocationText=(TextView)findViewById(R.id.cameraman_integral_upor_location_tv);
		bindText=(TextView)findViewById(R.id.cameraman_integral_bind_tv);
		carText=(TextView)findViewById(R.id.cameraman_integral_mycar_tv);
		// Every clickable view routes to the single onClick below, which switches on the view id.
		backImage.setOnClickListener(this);
		sendText.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		nativePlaceText.setOnClickListener(this);
		upLocationText.setOnClickListener(this);
		bindText.setOnClickListener(this);
		carText.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cameraman_integral_back_iv://返回、放弃
				showExitDialog();
				break;
			case R.id.cameraman_integral_send_tv://提交
				// Checks run top to bottom and stop at the first failure, showing one centered
				// toast; only when all pass is the confirmation dialog opened. Example: an empty
				// name and an empty birthday show only the name message.
				if(StringUtils.isEmpty(nameEdit.getText().toString())) ToastUtil.showCentered("请输入姓名");
				else if(nameEdit.getText().toString().length()>20) ToastUtil.showCentered("姓名不能超过20个字符");
				else if(StringUtils.isEmpty(birthdayText.getText().toString())) ToastUtil.showCentered("请选择生日");
				else if(StringUtils.isEmpty(nativePlaceText.getText().toString())) ToastUtil.showCentered("请选择籍贯");
				else if(StringUtils.isEmpty(upLocationText.getText().toString())) ToastUtil.showCentered("请选择常驻地");
				else if(StringUtils.isEmpty(deviceEdit.getText().toString())) ToastUtil.showCentered("请输入摄影器材");
				else if(StringUtils.isEmpty(styleEdit.getText().toString())) ToastUtil.showCentered("请输入可拍摄类型");
				else if(StringUtils.isEmpty(mailboxEdit.getText().toString())) ToastUtil.showCentered("请输入邮箱");
				else if(mailboxEdit.getText().toString().length()>50) ToastUtil.showCentered("邮箱不能超过50个字符");
				else if(StringUtils.isEmpty(bindText.getText().toString())) ToastUtil.showCentered("请至少绑定一个社交账号");
				else if(StringUtils.isEmpty(phoneEdit.getText().toString())) ToastUtil.showCentered("请输入您的手机号码");
				else if(!StringUtils.isMobileNumber(phoneEdit.getText().toString())) ToastUtil.showCentered("请输入正确的手机号码");
				else if(StringUtils.isEmpty(workPlaceEdit.getText().toString())) ToastUtil.showCentered("请输入工作单位");
				else if(workPlaceEdit.getText().toString().length()>25) ToastUtil.showCentered("工作单位不能超过25个字符");
				else if(StringUtils.isEmpty(schoolEdit.getText().toString())) ToastUtil.showCentered("请输入毕业学校");
				else if(schoolEdit.getText().toString().length()>25) ToastUtil.showCentered("毕业学校不能超过25个字符");
				else if(carText.getText().toString().equals("")) ToastUtil.showCentered("请选择您的作品");
				else showSubmitDialog();
				break;
			case R.id.cameraman_integral_birthday_tv://生日
				Calendar c = Calendar.getInstance();
				DatePickerDialog dpd=null;
				// The dialog starts at 1989-12-01 because the month argument is zero-based, so 11
				// means December.
				dpd=new DatePickerDialog(IdentityCameraActivity.this,AlertDialog.THEME_HOLO_LIGHT,new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
						// Month is zero-based, hence the +1; no zero padding is added, so picking
						// January 5 1990 gives "1990-1-5".
						birthdayText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
					}
				}, 1989, 11, 1);
				dpd.show();
				break;
			case R.id.cameraman_integral_native_place_tv://籍贯
				// Target 0 routes the picked place into the native-place label; target 1 below
				// routes it to the residence label.
				loadCityData(0);
				break;
			case R.id.cameraman_integral_upor_location_tv://常驻地
				loadCityData(1);
				break;
			case R.id.cameraman_integral_bind_tv://绑定
				// The result of request 10001 is not read in onActivityResult; the bind label is
				// refreshed instead by onResume when this screen returns.
				startActivityForResult(new Intent(this,BindSocialActivity.class), 10001);
				break;
			case R.id.cameraman_integral_mycar_tv://作品
				// The current selection goes along as selectId and comes back under the same key
				// with request code 10002.
				Intent intent=new Intent(this,SelectCaseActivity.class);
				intent.putExtra("selectId", selectCaseId);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 10002);
				break;
		}
	}
	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// A null data intent, as when the picked screen returns without one, leaves the previous
    	// selection untouched.
    	if(data!=null) {
    		if(10002==requestCode) {
    			selectCaseId=data.getStringExtra("selectId");
    			LogHelper.error("AA",selectCaseId);
    			// The label is set when a non-empty id comes back and cleared otherwise; submit
    			// validation checks the label, not selectCaseId.
    			if(!StringUtils.isEmpty(selectCaseId)) {
    				carText.setText("已选择");
    			} else {
    				carText.setText("");
    			}
    		}
    	}
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Called on every resume, including the first one after onCreate and each return from the
    	// binding screen, so the label tracks changes made there.
    	loadBindInfo();
    }

    @Override
    protected void onDestroy() {
    	// Stops accepting new parsing tasks; a task already running or queued still completes and
    	// may post to the handler.
    	executor.shutdown();
    	super.onDestroy();
    }
    
    /** 1.监听返回/放弃*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Only the first back-key event is handled, so holding the key does not stack several exit
    	// dialogs; returning true consumes it.
    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
    		showExitDialog();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode, event);
    	}
    }

    /**
     * 2.查询已绑定账号信息
     * */
    private void loadBindInfo() {
    	// Resetting before the request keeps repeated resumes from accumulating counts or
    	// appending duplicate names.
    	accountTypes="";
    	boundCount=0;
    	ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestSocialNumber().enqueue(new JsonCallback<BingResult>() {
			@Override
			public void onResponse(BingResult entity, int code, String msg) {
				// Each provider flagged 1 adds to the count; the first bound one replaces the
				// string and later ones append. Example: weibo 0, weixin 1, qq 1 gives count 2 and
				// "weixin,qq".
				if(entity.getWeibo()==1){
    				boundCount++;
    				accountTypes="weibo";
    			}
    			if(entity.getWeixin()==1) {
    				boundCount++;
    				if(boundCount>1) accountTypes+=","+"weixin";
    				else accountTypes="weixin";
    			}
    			if(entity.getQq()==1){
    				boundCount++;
    				if(boundCount>1)accountTypes+=","+"qq";
    				else accountTypes="qq";
    			}
    			// Zero bound accounts clear the label, which makes the submit validation ask for
    			// at least one binding.
    			if(boundCount>0) {
    				bindText.setText("已绑定"+boundCount+"个账号");
    			}
    			else {
    				bindText.setText("");
    			}
			}
           
            @Override
            public void onResponseFail(Call<BingResult> call, Throwable t) {
            }
        });
    }

    /**3.弹出城市地址选择框*/
    private void showCityPicker(String title,List<CityInfo> list,final int level,final int target) {
		// The same method serves both levels; level decides whether a click opens the next dialog
		// or writes the result, and target picks which label receives it.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_address, null);
		TextView titleTv=(TextView)view.findViewById(R.id.dialog_title_tv);
		ListView listView = (ListView) view.findViewById(R.id.dialog_adress_lv);
		titleTv.setText(title);
		CityInfoAdapter adapter=new CityInfoAdapter(this,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
				// list, level and target are captured from this call, so each dialog works only on
				// the list it was shown with.
				switch(level){
					case 1:
			    		// Starting a new province discards any half-built previous choice, so
			    		// backing out of the city dialog and reopening does not mix two
			    		// selections.
			    		placeIds="";
			    		placeName="";
			    		placeIds=list.get(position).id;
			    		placeName=list.get(position).name;
			    		// The city dialog is shown before this one is dismissed, passing the
			    		// chosen province's areas and the same target.
			    		showCityPicker("请选择城市", list.get(position).areas,2,target);
						dialog.dismiss();
						break;
					case 2:
						placeIds=placeIds+","+list.get(position).id;
			    		placeName=placeName+" "+list.get(position).name;
			    		// Text gets "province city" names for display and validation; the tag gets
			    		// the comma-joined ids that submit sends.
			    		switch(target){
			    			case 0:
			    				nativePlaceText.setText(placeName);
			    				nativePlaceText.setTag(placeIds);
			    				break;
			    			case 1:
			    				upLocationText.setText(placeName);
			    				upLocationText.setTag(placeIds);
			    				break;
			    		}
			    		dialog.dismiss();
						break;
				}
			}
		});
		// The content view is set after show because an AlertDialog installs its own layout when
		// first shown, which would otherwise replace this view.
		dialog.show();
		dialog.setContentView(view);
	}
    
    /**4.读取城市、地址数据*/
    private void loadCityData(final int target) {
    	// The single-thread executor runs requests one at a time; each click reads and parses the
    	// asset again and overwrites cityList.
    	executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                	// The text is parsed once with org.json only to confirm a list key exists,
                	// then again with Gson into the typed model.
                	String json=StringUtils.readAssetFile("city.txt", IdentityCameraActivity.this);
                	JSONObject object = new JSONObject(json);
                    if(object.has("list")){
                    	Gson gson = new Gson();
                        cityList = gson.fromJson(json, CityListInfo.class);
                        // Nothing is posted when the list key is missing or the JSON is invalid,
                        // so no picker appears in those cases.
                        Message message = new Message();  
                        message.what =1;
                        message.arg1=target;
                        handler.sendMessage(message); 
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /** 5.提交认证资料*/
	private void submitAddProfile(String name,String sex,String birthday,String nativePlace,String upLocation,String device,String style,
			String days,String mail,String phone,String workPlace,String school,String car,String accountTypes) {
		// Argument order must match the savePersonalAuth declaration exactly, since every value is
		// a plain String.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).savePersonalAuth(name,sex,birthday,nativePlace,
    			upLocation,device,style,days,mail,phone,workPlace,school,car,accountTypes
			).enqueue(new JsonCallback<BaseEntity>(this, true, true) {

            @Override
            public void onResponse(BaseEntity entity, int code, String msg) {
            	// Any delivered response is treated as success: the toast shows, RESULT_OK is set
            	// and the screen closes.
            	ToastUtil.showCentered("提交成功，请耐心等待");
            	setResult(Activity.RESULT_OK,null);
    			finish();
            }
           
            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
            }
        });
	}
	
	/** 6.更新认证资料 */
	private void submitUpdateProfile(String name,String sex,String birthday,String nativePlace,String upLocation,String device,String style,
			String days,String mail,String phone,String workPlace,String school,String car,String accountTypes) {		
		// Same fourteen arguments in the same order as the new-profile path, sent to the update
		// endpoint instead.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commitChangeForCars(name,sex,birthday,nativePlace,
    			upLocation,device,style,days,mail,phone,workPlace,school,car,accountTypes
			).enqueue(new JsonCallback<BaseEntity>(this, true, true) {
            @Override
            public void onResponse(BaseEntity entity, int code, String msg) {
            	ToastUtil.showCentered("提交成功，请耐心等待");
	           	setResult(Activity.RESULT_OK,null);
				finish();
            }
           
            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
            }
        });
	}

	/** 7.1弹出退出窗口 */
	private void showExitDialog(){
		// Shares the exit_window layout with the submit dialog; only the message text and the ok
		// action differ.
		final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		TextView spellContent = (TextView) dialog.findViewById(R.id.tips_content);
		spellContent.setText("要放弃编辑吗？");
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving also reports RESULT_OK, so the caller cannot tell a discarded edit from
				// a submission by result code alone.
				setResult(Activity.RESULT_OK, null);
				finish();
			}
		});
		dialog.show();
	}
	
	/** 7.2弹出提交资料窗口 */
	private void showSubmitDialog(){
		// Confirming here is the only way the form reaches either submit method.
		final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		TextView spellContent = (TextView) dialog.findViewById(R.id.tips_content);
		spellContent.setText("审核过程中不能修改资料，您确认信息无误可以提交了吗？");
		TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.ok);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Sex is "0" when male is checked and "1" otherwise, including when neither radio
				// is checked.
				String sex=(boyRadio.isChecked())?"0":"1";
				String days="";
				// The checked radio's label text is sent; when none is checked the unlimited
				// option's text is used.
				if(daysRadio.isChecked()) days=daysRadio.getText().toString();
				else if(weekendRadio.isChecked()) days=weekendRadio.getText().toString();
				else days=unlimitedRadio.getText().toString();
				if(getIntent().getIntExtra("type", 0)==1) {
					// Sends the ids held in the place tags, not the shown names; validation only
					// checked the text. The same type extra as readExtras decides between update
					// and first submission.
					submitUpdateProfile(nameEdit.getText().toString(),sex,birthdayText.getText().toString(),
									nativePlaceText.getTag().toString(),upLocationText.getTag().toString(),
									deviceEdit.getText().toString(),styleEdit.getText().toString(),days,
									mailboxEdit.getText().toString(),phoneEdit.getText().toString(),
									workPlaceEdit.getText().toString(),schoolEdit.getText().toString(),selectCaseId,
									accountTypes);
				}else{
					// First-time submission path, taken when the type extra is absent or not 1.
					submitAddProfile(nameEdit.getText().toString(),sex,birthdayText.getText().toString(),
												nativePlaceText.getTag().toString(),upLocationText.getTag().toString(),
												deviceEdit.getText().toString(),styleEdit.getText().toString(),days,
												mailboxEdit.getText().toString(),phoneEdit.getText().toString(),
												workPlaceEdit.getText().toString(),schoolEdit.getText().toString(),selectCaseId,
												accountTypes);
				}
			}
		});
		// The network request starts only from the ok click above; cancel just closes this dialog
		// and keeps the form.
		dialog.show();
	}
	
}
