/*
 * Collects a car-owner identity profile and submits it to the server. If the activity is launched
 * with int extra "type" equal to 1, it first fetches the saved profile to prefill the form, and on
 * confirm it calls the edit endpoint instead of the create endpoint. Birthday and region pickers
 * are dialogs. The region list is parsed from an asset on a single worker thread and handed back
 * to the main thread through a Handler. Car type, social bindings and photos come back from other
 * activities via onActivityResult, and bindings are re-queried on every resume. The two photos
 * upload one after the other, and the server's image names build up in picNames.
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
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.share.SelectPhotoActivity;
import com.pelvedor.gzq.adapter.CityInfoAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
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

import okhttp3.RequestBody;
import okhttp3.MediaType;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentityCarActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView backView;
	private TextView  sendView;
	private EditText  nameEdit;//姓名
	private EditText  jobEdit;//职业
	private EditText  emailEdit;//邮箱
	private EditText  phoneEdit;//手机号
	private EditText  workPlaceEdit;//工作单位
	private EditText  schoolEdit;//毕业学校
	private EditText clubEdit;//所在车友俱乐部
	
	private RadioButton maleRadio;//男
	private RadioButton femaleRadio;//女
	
	private TextView birthdayView;//生日
	private TextView nativePlaceView;//籍贯
	private TextView locationView;//常驻地
	
	private TextView carTypeView;//爱车类型
	
	private TextView bindView;//绑定第三方
	
	private TextView carPhotoView;//爱车图片
	/**
	 * Number of bound social accounts counted in loadBindStatus; it is reset to zero before each
	 * query.
	 */
	private int bindCount = 0;
	/**
	 * Comma-joined image names returned by the server for the two uploads, or the saved value when
	 * prefilled; it is sent as the pic parameter.
	 */
	private String picNames = "";
	/**
	 * Comma-joined names of the bound networks, e.g. "weixin,qq"; it is sent as the socialType
	 * parameter.
	 */
	private String socialTypes = "";
	/**
	 * Submission validates carTypeView's label, not this id, so the two are set separately by the
	 * car-type result and by prefill.
	 */
	private String carTypeId = "";//爱车类型ID

	/**
	 * Built across the two picker levels: level 1 stores the province, and level 2 appends the
	 * city, separated by a space here and by a comma in cityId.
	 */
	private String cityName = "";
	private String cityId = "";
	/**
	 * Written by the worker thread in loadCityList and read on the main thread in handleMessage
	 * after the message is sent.
	 */
	private CityListInfo cityList;
	
	/**
	 * A single thread, so repeated taps on the region rows parse the asset one at a time; it is
	 * shut down in onDestroy.
	 */
	ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * activity, which is the main thread, and handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// arg1 carries the viewIndex from loadCityList (0 native place, 1 residence)
				// through both picker levels, so the final choice lands in the right view.
				showCityPicker("请选择省份", cityList.list, 1, msg.arg1);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pans the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_car_integral);
		// Views must be bound before readExtras, because the prefill callback writes straight into
		// them.
		initViews();
		readExtras();
	}

	/**
	 * Only type == 1 triggers prefill; the same extra later selects submitCarAuthEdit in
	 * showConfirmSubmitDialog.
	 */
	private void readExtras() {
		if (getIntent().hasExtra("type") && getIntent().getIntExtra
				("type", 0) == 1) {
			loadAuthInfo();
		}
	}

	private void loadAuthInfo() {
		// Passes "4" as the only argument, and the JsonCallback response is cast to CarAuthInfo.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getAutuInfo("4")
				.enqueue(new JsonCallback(this, true, true) {
			@Override
			public void onResponse(Object t, int code, String message) {
				onCarAuthLoaded((CarAuthInfo) t, code, message);
			}

			public void onCarAuthLoaded(CarAuthInfo info, int code, String message) {
				if (info != null) {
					// Only a trimmed state of "1" fills the form; any other state leaves every
					// field blank without a message.
					if (!StringUtils.isEmpty(info.getState()) && info.getState().trim()
							.equals("1")) {
						if (info.getData() != null) {
							if (!StringUtils.isEmpty(info.getData().getName())) {
								nameEdit.setText(info.getData().getName());
							}
							// Gender 0 checks male and any other value checks female, matching the
							// "0"/"1" sent on submit.
							if (info.getData().getGender() == 0) {
								maleRadio.setChecked(true);
							} else {
								femaleRadio.setChecked(true);
							}
							if (!StringUtils.isEmpty(info.getData().getBirthday())) {
								birthdayView.setText(info.getData().getBirthday());
							}
							if (!StringUtils.isEmpty(info.getData().getFromPlace())) {
								// The tag holds the region id string that submit sends, while the
								// text only shows the title; they come from separate fields, so
								// either can be set without the other.
								nativePlaceView.setTag(info.getData().getFromPlace());
							}
							if (!StringUtils.isEmpty(info.getData().getFromPlaceTitle())) {
								nativePlaceView.setText(info.getData().getFromPlaceTitle());
							}
							if (!StringUtils.isEmpty(info.getData().getPlace())) {
								locationView.setTag(info.getData().getPlace());
							}
							if (!StringUtils.isEmpty(info.getData().getPlaceTitle())) {
								locationView.setText(info.getData().getPlaceTitle());
							}
							if (!StringUtils.isEmpty(info.getData().getJob())) {
								jobEdit.setText(info.getData().getJob());
							}
							if (!StringUtils.isEmpty(info.getData().getCarType())) {
								carTypeId = info.getData().getCarType();
							}
							if (!StringUtils.isEmpty(info.getData().getBrandTitle())) {
								carTypeView.setText(info.getData().getBrandTitle());
							}
							if (!StringUtils.isEmpty(info.getData().getEmail())) {
								emailEdit.setText(info.getData().getEmail());
							}
							if (!StringUtils.isEmpty(info.getData().getMobile())) {
								phoneEdit.setText(info
										.getData().getMobile());
							}
							if (!StringUtils.isEmpty(info.getData().getCompany())) {
								workPlaceEdit.setText(info.getData().getCompany());
							}
							if (!StringUtils.isEmpty(info.getData().getSchool())) {
								schoolEdit.setText(info.getData().getSchool());
							}
							if (!StringUtils.isEmpty(info.getData().getClub())) {
								clubEdit.setText(info.getData().getClub());
							}
							// A saved pic sets the label to "上传成功", so the photo check on submit
							// passes without uploading again.
							if (!StringUtils.isEmpty(info.getData().getPic())) {
								carPhotoView.setText("上传成功");
								picNames = info.getData().getPic();
							}
						}
					}
				}
			}

			// A failed fetch is ignored and the form stays empty for a fresh entry.
			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}

	/**
	 * Binds every view and routes clicks from the back icon, the send button and six picker rows
	 * to onClick; edit texts and radio buttons get no listener.
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.car_integral_back_iv);
		sendView = (TextView) findViewById(R.id.car_integral_send_tv);
		nameEdit = (EditText) findViewById(R.id.car_integral_name_et);
		jobEdit = (EditText) findViewById(R.id.car_integral_job_et);
		emailEdit = (EditText) findViewById(R.id.car_integral_mailbox_et);
		phoneEdit = (EditText) findViewById(R.id.car_integral_phone_et);
		workPlaceEdit = (EditText) findViewById(R.id.car_integral_work_place_et);
		schoolEdit = (EditText) findViewById(R.id.car_integral_school_et);
		clubEdit = (EditText) findViewById(R.id.car_integral_club_et);
		
		maleRadio = (RadioButton) findViewById(R.id.car_integral_sex_boy_rb);
		femaleRadio = (RadioButton) findViewById(R.id.car_integral_sex_girl_rb);
		
		birthdayView = (TextView) findViewById(R.id.car_integral_birthday_tv);
		nativePlaceView = (TextView) findViewById(R.id.car_integral_native_place_tv);
		locationView = (TextView) findViewById(R.id.car_integral_upor_location_tv);
		
		carTypeView = (TextView) findViewById(R.id.car_integral_cartype_tv);
		
		bindView = (TextView) findViewById(R.id.car_integral_bind_tv);
		carPhotoView = (TextView) findViewById(R.id.car_integral_mycar_tv);
		
		backView.setOnClickListener(this);
		sendView.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		nativePlaceView.setOnClickListener(this);
		locationView.setOnClickListener(this);
		carTypeView.setOnClickListener(this);
		bindView.setOnClickListener(this);
		carPhotoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.car_integral_back_iv:
			showExitDialog();
			break;
		// Checks run top to bottom and stop at the first failure with a toast, so the user sees
		// one problem at a time. Length limits: name 20, job 15, email 50, company, school and
		// club 25 each. The club may be empty.
		case R.id.car_integral_send_tv:
			if (StringUtils.isEmpty(nameEdit.getText().toString())) {
				ToastUtil.showCentered("请输入姓名");
				break;
			}
			if (nameEdit.getText().toString().length() > 20) {
				ToastUtil.showCentered("姓名不能超过20个字符");
				break;
			}
			if (StringUtils.isEmpty(birthdayView.getText().toString())) {
				ToastUtil.showCentered("请选择生日");
				break;
			}
			if (StringUtils.isEmpty(nativePlaceView.getText().toString())) {
				ToastUtil.showCentered("请选择籍贯");
				break;
			}
			if (StringUtils.isEmpty(locationView.getText().toString())) {
				ToastUtil.showCentered("请选择常驻地");
				break;
			}
			if (StringUtils.isEmpty(jobEdit.getText().toString())) {
				ToastUtil.showCentered("请输入职业");
				break;
			}
			if (jobEdit.getText().toString().length() > 15) {
				ToastUtil.showCentered("职业不能超过15个字符");
				break;
			}
			if (StringUtils.isEmpty(carTypeView.getText().toString())) {
				ToastUtil.showCentered("请选择车型");
				break;
			}
			if (StringUtils.isEmpty(emailEdit.getText().toString())) {
				ToastUtil.showCentered("请输入邮箱");
				break;
			}
			if (emailEdit.getText().toString().length() > 50) {
				ToastUtil.showCentered("邮箱不能超过50个字符");
				break;
			}
			// An empty label means loadBindStatus counted zero bound accounts, because it clears
			// the text in that case.
			if (StringUtils.isEmpty(bindView.getText().toString())) {
				ToastUtil.showCentered("请至少绑定一个社交账号");
				break;
			}
			if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
				ToastUtil.showCentered("请输入您的手机号码");
				break;
			}
			if (!StringUtils.isMobileNumber(phoneEdit.getText().toString())) {
				ToastUtil.showCentered("请输入正确的手机号码");
				break;
			}
			if (StringUtils.isEmpty(workPlaceEdit.getText().toString())) {
				ToastUtil.showCentered("请输入工作单位");
				break;
			}
			if (workPlaceEdit.getText().toString().length() > 25) {
				ToastUtil.showCentered("工作单位不能超过25个字符");
				break;
			}
			if (StringUtils.isEmpty(schoolEdit.getText().toString())) {
				ToastUtil.showCentered("请输入毕业学校");
				break;
			}
			if (schoolEdit.getText().toString().length() > 25) {
				ToastUtil.showCentered("毕业学校不能超过25个字符");
				break;
			}
			if (clubEdit.getText().toString().length() > 25) {
				ToastUtil.showCentered("我所在的车友俱乐部不能超过25个字符");
				break;
			}
			// The label reads "上传成功" only after the second upload succeeds or after prefill, so
			// "上传中..." and "请上传" both block submission here.
			if (!carPhotoView.getText().toString().equals("上传成功")) {
				ToastUtil.showCentered("请选择两张您的爱车图片");
				break;
			}
			if (carPhotoView.getText().toString().equals("") || carPhotoView.getText().toString().equals("上传中...")) {
				ToastUtil.showCentered("请选择两张您的爱车图片");
				break;
			}
			showConfirmSubmitDialog();
			break;
		case R.id.car_integral_birthday_tv:
			Calendar c = Calendar.getInstance();
			// The dialog opens on 1 December 1989 because DatePicker months are zero-based (11 is
			// December). onDateSet adds 1 back, so picking that date writes "1989-12-1" with no
			// zero padding.
			DatePickerDialog dialog = new DatePickerDialog(this,
					DatePickerDialog.THEME_HOLO_LIGHT, new
					DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker datePicker, int year, int month, int day) {
							birthdayView.setText(year + "-" + (month + 1) + "-" + day);
						}
					}, 1989, 11, 1);
			dialog.show();
			break;
		case R.id.car_integral_native_place_tv:
			// viewIndex 0 sends the final pick to the native-place view, and 1 sends it to the
			// residence view.
			loadCityList(0);
			break;
		case R.id.car_integral_upor_location_tv:
			loadCityList(1);
			break;
		case R.id.car_integral_cartype_tv:
			// Request codes are 10000 for car type, 10001 for bindings and 10002 for photos. The
			// binding result is not read in onActivityResult; onResume refreshes the count when
			// this screen returns.
			startActivityForResult(new Intent(this, CarBrandActivity.class), 10000);
			break;
		case R.id.car_integral_bind_tv:
			startActivityForResult(new Intent(this, BindSocialActivity.class), 10001);
			break;
		case R.id.car_integral_mycar_tv:
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			// share_type "2000" is passed to the photo picker as-is.
			intent.putExtra("share_type", "2000");
			startActivityForResult(intent, 10002);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored. The car-type branch is keyed on resultCode 10000,
		// while the photo branch is keyed on requestCode 10002.
		if (data != null) {
			if (10000 == resultCode) {//车型
				// The id is overwritten even when car_name is null, in which case the label keeps
				// its old text.
				carTypeId = data.getExtras()
						.getString("car_id");
				String name = data.getExtras()
						.getString("car_name");
				LogHelper.debug(className, "carTypeIdStr: " + carTypeId);
				LogHelper.debug(className, "name: " + name);
				if (name != null)
					carTypeView.setText(name);
			} else if (10002 == requestCode) {
				ArrayList<String> paths = data.getStringArrayListExtra("share_image_list");
				// The chain starts at index 1 with the first path; uploadCarPhoto itself fetches
				// paths.get(1) once the first upload succeeds. "上传中..." blocks submission until
				// the chain ends.
				if (paths.size() > 0) {
					carPhotoView.setText("上传中...");
					LogHelper.error("AA", paths.get(0));
					uploadCarPhoto("4", paths.get(0), "img", 1, paths);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from BindSocialActivity, so the binding label
		// stays current.
		loadBindStatus();
	}

	@Override
	protected void onDestroy() {
		// Stops the executor from taking new tasks; a parse already queued still runs.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * Shows one level of the region choice. A level 1 tap records the province and opens a new
	 * level 2 dialog listing that province's areas. A level 2 tap appends the city and writes the
	 * result to the view chosen by viewIndex.
	 */
	private void showCityPicker(String title, final List<CityInfo> cities, final int level, final int viewIndex) {
		final Dialog dialog = new AlertDialog.Builder(this).create();
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_address, null);
		TextView titleTv = (TextView) contentView.findViewById(R.id.dialog_title_tv);
		ListView cityLv = (ListView) contentView.findViewById(R.id.dialog_adress_lv);
		titleTv.setText(title);
		cityLv.setAdapter(new CityInfoAdapter(IdentityCarActivity.this, cities));
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (level) {
					case 1:
						// Clearing both fields first keeps an earlier choice from leaking into
						// this one.
						cityId = "";
						cityName = "";
						cityId = cities.get(position).id;
						cityName = cities.get(position).name;
						// The next dialog opens before this one is dismissed, so the picker never
						// leaves the screen empty between levels.
						showCityPicker("请选择城市", cities.get(position).areas, 2, viewIndex);
						dialog.dismiss();
						break;
					case 2:
						// For example, province id p with name P and city id c with name C produce
						// tag "p,c" and text "P C".
						cityId += "," + cities.get(position).id;
						cityName += " " + cities.get(position).name;
						switch(viewIndex) {
							case 0:
								nativePlaceView.setText(cityName);
								nativePlaceView.setTag(cityId);
								break;
							case 1:
								locationView.setText(cityName);
								locationView.setTag(cityId);
								break;
						}
						dialog.dismiss();
						break;
					default:
						break;
				}

			}
		});
		dialog.show();
		// Set after show() so the custom layout replaces the content the AlertDialog sets up when
		// first shown.
		dialog.setContentView(contentView);
	}

	/**
	 * Reads city.txt on the executor and parses it twice: a JSONObject checks for the "list" key,
	 * then Gson fills CityListInfo. If the key is missing or the JSON is bad, no picker appears.
	 * The asset is parsed again on every tap.
	 */
	private void loadCityList(final int viewIndex) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String response = StringUtils.readAssetFile("city.txt", IdentityCarActivity.this);
					JSONObject jsonObject  = new JSONObject(response);
					if(jsonObject.has("list")){
						Gson gson = new Gson();
						cityList = gson.fromJson(response,CityListInfo.class);
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = viewIndex;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	// Uploads the first photo, then the second one once the first succeeded.
	private void uploadCarPhoto(final String type, String path, String key, final int index, final ArrayList<String> paths) {
		// Multipart body: the image part from StringUtils.buildImagePart under key, plus
		// plain-text parts for type, uid, phoneType and version.
		Map<String, RequestBody> params = StringUtils.buildImagePart(path, key);
		params.put("type", RequestBody.create(MediaType.parse("text/plain"), type));
		params.put("uid", RequestBody.create(MediaType.parse("text/plain"),  "" + MyApplication.getCurrentUser().getUid()));
		params.put("phoneType", RequestBody.create(MediaType.parse("text/plain"), "android"));
		params.put("version", RequestBody.create(MediaType.parse("text/plain"), "1.2.2"));
		// Uploads use the long-timeout client, and DialogCallback<String> hands back the raw body
		// for manual JSON parsing.
		ApiClient.getLongTimeoutInstance().getRetrofit().create(ApiService.class).uploadPersonalImage(params).enqueue(new DialogCallback<String>() {
			@Override
			public void onSuccess(String response, int code, String message) {
				try {
					if (!StringUtils.isEmpty(response)) {
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("state")) {
							// Success needs state "1" and a non-empty imgName; state "1" without
							// imgName leaves the label at "上传中...". After two successes picNames
							// looks like "a,b".
							if (jsonObject.getString("state").trim().equals("1")) {
								if (jsonObject.has("imgName") && !StringUtils.isEmpty(jsonObject
										.getString("imgName"))) {
									LogHelper.error("AA", "" + jsonObject.getString("imgName"));
									if (index == 1) {
										// Starting a new chain drops names from prefill or an
										// earlier upload.
										picNames = "";
										picNames = jsonObject.getString("imgName");
										uploadCarPhoto("4", paths.get(1), "img", 2, paths);
									} else {
										picNames += "," + jsonObject.getString("imgName");
										carPhotoView.setText("上传成功");
									}
								}
							} else if (jsonObject.has("message") && !StringUtils.isEmpty(jsonObject.getString("message"))) {
								carPhotoView.setText("请上传");
								ToastUtil.showCentered(jsonObject.getString("message"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body also resets the label, so submission stays blocked until
					// the user picks photos again.
					carPhotoView.setText("请上传");
					ToastUtil.showCentered(e.getMessage());
				}
			}

			@Override
			public void onResponseFail(Call<String> call, Throwable e) {
				// A network failure at either step resets the label, and the user must repeat both
				// uploads.
				carPhotoView.setText("请上传");
			}
		});
	}

	/**
	 * Creates a new profile. On success it reports RESULT_OK and closes; a failure is ignored, so
	 * the form stays open for another try.
	 */
	private void submitCarAuth(String realName, String sex, String birthday, String nativeId, String residentId, String job, String carId, String email, String mobile, String company, String school,String club
			, String pic, String socialType) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).savePersonalInfo(realName, sex, birthday, nativeId, residentId, job, carId, email, mobile
		, company, school, club, pic, socialType).enqueue(new JsonCallback(this, true, true) {
			@Override
			public void onResponse(Object t, int code, String message) {
				onSubmitSuccess((BaseEntity) t, code, message);
			}

			public void onSubmitSuccess(BaseEntity baseEntity, int code, String message) {
				ToastUtil.showCentered("提交成功，请耐心等待");
				setResult(RESULT_OK, null);
				finish();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}

	/**
	 * Same flow as submitCarAuth but calls the edit endpoint, used when the screen was opened with
	 * type 1.
	 */
	private void submitCarAuthEdit(String realName, String sex, String birthday, String nativeId, String residentId, String job, String carId, String email, String mobile, String company, String school,String club
			, String pic, String socialType) {
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).commitChangeForPersonal(realName, sex, birthday, nativeId, residentId, job, carId, email, mobile
		, company, school, club, pic, socialType).enqueue(new JsonCallback(this, true, true) {
			@Override
			public void onResponse(Object t, int code, String message) {
				onSubmitSuccess((BaseEntity) t, code, message);
			}

			public void onSubmitSuccess(BaseEntity baseEntity, int code, String message) {
				ToastUtil.showCentered("提交成功，请耐心等待");
				setResult(RESULT_OK, null);
				finish();
			}

			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}

	/**
	 * Asks before leaving. Confirming also returns RESULT_OK, the same result as a successful
	 * submit.
	 */
	private void showExitDialog() {
		final Dialog dialog = new Dialog(this,
				R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		TextView tv = (TextView) dialog.findViewById(R.id.tips_content);
		tv.setText("要放弃编辑吗？");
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
				setResult(RESULT_OK, null);
				finish();
			}
		});
		dialog.show();
	}

	private void showConfirmSubmitDialog() {
		final Dialog dialog = new Dialog(this,
				R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);
		TextView tv = (TextView) dialog.findViewById(R.id.tips_content);
		tv.setText("审核过程中不能修改资料，您确认信息无误可以提交了吗？");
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
				// "0" for male, "1" for female, as read back in loadAuthInfo.
				String sex = "";
				if (maleRadio.isChecked()) {
					sex = "0";
				} else {
					sex = "1";
				}
				// Region values come from the view tags set by the picker or prefill, not from the
				// displayed text.
				if (getIntent().getIntExtra("type", 0) == 1) {
					submitCarAuthEdit(nameEdit.getText().toString(), sex, birthdayView
							.getText().toString(), nativePlaceView.getTag().toString(), locationView
							.getTag().toString(), jobEdit
							.getText().toString(), carTypeId,
							emailEdit.getText().toString(), phoneEdit
							.getText().toString(), workPlaceEdit.getText().toString(), schoolEdit
							.getText().toString(), clubEdit.getText().toString(),picNames,socialTypes);
				} else {
					submitCarAuth(nameEdit.getText().toString(), sex, birthdayView
							.getText().toString(), nativePlaceView.getTag().toString(), locationView
							.getTag().toString(), jobEdit
							.getText().toString(), carTypeId,
							emailEdit.getText().toString(), phoneEdit
							.getText().toString(), workPlaceEdit.getText().toString(), schoolEdit
							.getText().toString(), clubEdit.getText().toString(),picNames,socialTypes);
				}

			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// A first back press (repeat count 0) shows the exit dialog and consumes the event;
		// repeats and other keys go to the default handling.
		boolean isBack = false; // 是否返回
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			showExitDialog();
			isBack = true;
		} else {
			isBack = super.onKeyDown(keyCode, event);
		}

		return isBack;
	}

	/**
	 * Both counters are cleared before the request, and the callback rebuilds them. For example,
	 * weixin and qq flags equal to 1 give count 2, socialTypes "weixin,qq" and the label
	 * "已绑定2个账号".
	 */
	private void loadBindStatus() {
		socialTypes = "";
		bindCount = 0;
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).requestSocialNumber().enqueue(new JsonCallback() {
			@Override
			public void onResponse(Object t, int code, String message) {
				onBindResult((BingResult) t, code, message);
			}

			public void onBindResult(BingResult bingResult, int code, String message) {
				// The first network counted assigns socialTypes, and each later one appends
				// ",name"; the bindCount > 1 test tells which case applies.
				if (bingResult.getWeibo() == 1) {
					bindCount += 1;
					socialTypes = "weibo";
				}

				if (bingResult.getWeixin() == 1) {
					bindCount += 1;
					if (bindCount > 1) {
						socialTypes += ",weixin";
					} else {
						socialTypes = "weixin";
					}
				}
				if (bingResult.getQq() == 1) {
					bindCount += 1;
					if (bindCount > 1) {
						socialTypes += ",qq";
					} else {
						socialTypes = "qq";
					}
				}
				if (bindCount > 0) {
					bindView.setText("已绑定" + bindCount + "个账号");
				} else {
					// No bindings clears the label, which the submit validation then rejects.
					bindView.setText("");
				}
			}

			// A failed query leaves bindView as it was.
			@Override
			public void onResponseFail(Call call, Throwable t) {

			}
		});
	}
}
