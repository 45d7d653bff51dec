/*
 * Collects a model's certification profile on one form and sends it to the server, either as a new
 * submission or as an update of earlier data. onCreate builds the views, and when the intent's
 * "type" extra is 1 it fetches the stored data to prefill the form. Picker fields open a date
 * dialog, fixed option lists, or a two-level province/city picker. The city data is parsed from an
 * asset on a background thread and handed back through a Handler. Social binding and photo
 * selection run in other activities. Their results reach socialType (refreshed on every onResume)
 * and picUrls (filled by chained uploads). Submit runs ordered checks, asks for confirmation, then
 * calls the save or update endpoint, which finishes the activity with RESULT_OK.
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
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.pelvedor.gzq.adapter.StringAdapter;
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

public class IdentityModelActivity extends BaseActivity implements OnClickListener {

	private ImageView backView;
	private TextView sendView;

	private EditText nameEdit;
	private EditText companyEdit;
	private EditText styleEdit;
	private EditText mailboxEdit;
	private EditText phoneEdit;
	private EditText schoolEdit;

	private RadioButton sexBoyRadio;
	private RadioButton sexGirlRadio;

	private RadioButton daysRadio;
	private RadioButton weekendRadio;
	private RadioButton unlimitedRadio;

	private TextView birthdayView;
	private TextView nativePlaceView;
	private TextView locationView;
	private TextView bindView;
	private TextView myCarView;
	private TextView heightView;
	private TextView weightView;

	private TextView bustView;
	private TextView waistView;
	private TextView hiplineView;
	private TextView shoeSizeView;

	/**
	 * Written on the executor thread by loadCityData and read on the main thread by the handler;
	 * it is assigned before the message is sent.
	 */
	private CityListInfo cityList;
	/**
	 * Number of bound social accounts, rebuilt from zero by each loadBindStatus call.
	 */
	private int bindCount = 0;

	/**
	 * Comma-joined names of bound accounts, such as "weibo,qq", sent as the bindUser argument.
	 */
	private String socialType = "";
	/**
	 * Uploaded picture names, set by the prefill or by uploadImage and sent as the pic argument.
	 */
	private String picUrls = "";
	/**
	 * Built across the two picker levels as space-joined names, such as "A B", while cityId
	 * collects the matching ids joined by a comma, such as "11,1101".
	 */
	private String cityName = "";
	private String cityId = "";
	/**
	 * Holds the last option dialog so its item click can dismiss it; each showOptionDialog call
	 * replaces it.
	 */
	private Dialog optionDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window pans instead of resizing when the keyboard opens over the long form.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_model_integral);
		// Views must exist before readExtras, because the prefill callback writes straight into
		// them.
		initViews();
		readExtras();
	}

	private void readExtras() {
		if (getIntent().hasExtra("type")) {
			// A missing extra reads as 0, so only an explicit 1 triggers the prefill.
			if (getIntent().getIntExtra("type", 0) == 1) {
				loadAuthInfo();
			}
		}
	}

	/**
	 * 加载已提交的认证资料并回填到表单
	 */
	private void loadAuthInfo() {

		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.getAutuInfo("1").enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object responseBody, int code,
						String message) {
						// The cast relies on the callback handing over a CarAuthInfo for this
						// endpoint.
						onCarAuthLoaded((CarAuthInfo) responseBody, code,
							message);
					}

					public void onCarAuthLoaded(CarAuthInfo responseBody,
						int code, String message) {

						// The form is filled only when the trimmed state is "1" and data is
						// present; otherwise it stays blank and nothing is shown.
						if (responseBody != null
								&& !StringUtils.isEmpty(responseBody
								.getState())
								&& responseBody.getState().trim().equals("1")
								&& responseBody.getData() != null) {

							if (!StringUtils.isEmpty(responseBody.getData()
									.getName())) {
								nameEdit.setText(responseBody.getData()
										.getName());
							}

							// Gender 0 checks the male button and any other value checks the
							// female one, the same 0/1 mapping that showSubmitConfirm sends.
							if (responseBody.getData().getGender() == 0) {
								sexBoyRadio.setChecked(true);
							} else {
								sexGirlRadio.setChecked(true);
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getBirthday())) {
								birthdayView.setText(responseBody.getData()
										.getBirthday());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getFromPlace())) {
								// The tag keeps the place id that submit sends, while the text
								// keeps the title the user sees; validation looks only at the
								// text.
								nativePlaceView.setTag(responseBody.getData()
										.getFromPlace());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getFromPlaceTitle())) {
								nativePlaceView.setText(responseBody.getData()
										.getFromPlaceTitle());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getPlace())) {
								locationView.setTag(responseBody.getData()
										.getPlace());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getPlaceTitle())) {
								locationView.setText(responseBody.getData()
										.getPlaceTitle());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getEmail())) {
								mailboxEdit.setText(responseBody.getData()
										.getEmail());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getMobile())) {
								phoneEdit.setText(responseBody.getData()
										.getMobile());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getCompany())) {
								companyEdit.setText(responseBody.getData()
										.getCompany());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getSchool())) {
								schoolEdit.setText(responseBody.getData()
										.getSchool());
							}

							if (!StringUtils
									.isEmpty(responseBody.getData().getPic())) {
								// Keeping the stored names lets a resubmit reuse the pictures, and
								// the non-empty text passes the works check in onClick.
								picUrls = responseBody.getData().getPic();
								myCarView.setText("已上传");
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getStyle())) {
								styleEdit.setText(responseBody.getData()
										.getStyle());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getLength())) {
								heightView.setText(responseBody.getData()
										.getLength());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getWeight())) {
								weightView.setText(responseBody.getData()
										.getWeight());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getXiema())) {
								shoeSizeView.setText(responseBody.getData()
										.getXiema());
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getU3w())) {
								// Splits the same slash format that showSubmitConfirm builds, e.g.
								// "B90cm/W60cm/H88cm" fills bust, waist and hip; fewer than three
								// parts leaves all three views unchanged.
								String[] tmp = responseBody.getData().getU3w()
										.split("/");
								if (tmp.length > 2) {
									bustView.setText(tmp[0]);
									waistView.setText(tmp[1]);
									hiplineView.setText(tmp[2]);
								}
							}

							if (!StringUtils.isEmpty(responseBody.getData()
									.getTime())) {

								// Matching is by exact trimmed text against three labels; any
								// other value leaves no availability button checked.
								if (responseBody.getData().getTime().trim()
										.equals("工作日")) {
									daysRadio.setChecked(true);
								} else if (responseBody.getData().getTime()
										.trim().equals("周末")) {
									weekendRadio.setChecked(true);
								} else if (responseBody.getData().getTime()
										.trim().equals("不限")) {
									unlimitedRadio.setChecked(true);
								}
							}

						}
					}

					// Load failures are ignored here, so the user simply sees an empty form.
					@Override
					public void onResponseFail(Call call, Throwable tr) {
					}
				});
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		backView = (ImageView) findViewById(R.id.model_integral_back_iv);
		sendView = (TextView) findViewById(R.id.model_integral_send_tv);

		// 姓名
		nameEdit = (EditText) findViewById(R.id.model_integral_name_et);
		// 经纪公司
		companyEdit = (EditText) findViewById(R.id.model_integral_brokerage_firm_et);
		// 可拍摄类型
		styleEdit = (EditText) findViewById(R.id.model_integral_style_et);
		// 邮箱
		mailboxEdit = (EditText) findViewById(R.id.model_integral_mailbox_et);
		// 手机
		phoneEdit = (EditText) findViewById(R.id.model_integral_phone_et);
		// 毕业学校
		schoolEdit = (EditText) findViewById(R.id.model_integral_school_et);

		// 性别男
		sexBoyRadio = (RadioButton) findViewById(R.id.model_integral_sex_boy_rb);
		// 性别女
		sexGirlRadio = (RadioButton) findViewById(R.id.model_integral_sex_girl_rb);

		// 工作日
		daysRadio = (RadioButton) findViewById(R.id.model_integral_days_rb);
		// 周末
		weekendRadio = (RadioButton) findViewById(R.id.model_integral_weekend_rb);
		// 不限制
		unlimitedRadio = (RadioButton) findViewById(R.id.model_integral_unlimited_rb);

		// 生日
		birthdayView = (TextView) findViewById(R.id.model_integral_birthday_tv);
		// 籍贯
		nativePlaceView = (TextView) findViewById(R.id.model_integral_native_place_tv);
		// 常驻地
		locationView = (TextView) findViewById(R.id.model_integral_upor_location_tv);
		// 绑定社交账号
		bindView = (TextView) findViewById(R.id.model_integral_bind_tv);
		// 我的作品
		myCarView = (TextView) findViewById(R.id.model_integral_mycar_tv);
		// 身高
		heightView = (TextView) findViewById(R.id.model_integral_height_tv);
		// 体重
		weightView = (TextView) findViewById(R.id.model_integral_weight_tv);

		// 胸围
		bustView = (TextView) findViewById(R.id.model_integral_bust_tv);
		// 腰围
		waistView = (TextView) findViewById(R.id.model_integral_waist_tv);
		// 臀围
		hiplineView = (TextView) findViewById(R.id.model_integral_hipline_tv);
		// 鞋码
		shoeSizeView = (TextView) findViewById(R.id.model_integral_shoe_size_tv);

		// All these views share this activity as listener, and onClick dispatches by view id.
		backView.setOnClickListener(this);
		sendView.setOnClickListener(this);

		birthdayView.setOnClickListener(this);
		nativePlaceView.setOnClickListener(this);
		locationView.setOnClickListener(this);

		bindView.setOnClickListener(this);
		myCarView.setOnClickListener(this);

		heightView.setOnClickListener(this);
		weightView.setOnClickListener(this);

		waistView.setOnClickListener(this);
		hiplineView.setOnClickListener(this);

		bustView.setOnClickListener(this);
		shoeSizeView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		Intent intent;

		switch (v.getId()) {
		case R.id.model_integral_back_iv:
			showExitConfirm();
			break;
		case R.id.model_integral_send_tv:
			// Checks run top to bottom and return at the first failure, so the user sees one toast
			// naming the first missing or invalid field.
			if (StringUtils.isEmpty(nameEdit.getText().toString())) {
				ToastUtil.showCentered("请输入姓名");
				return;
			}

			// Length counts UTF-16 chars, so a 21-char name is refused.
			if (nameEdit.getText().toString().length() > 20) {
				ToastUtil.showCentered("姓名不能超过20个字符");
				return;
			}

			if (StringUtils.isEmpty(birthdayView.getText().toString())) {
				ToastUtil.showCentered("请选择生日");
				return;
			}

			if (StringUtils.isEmpty(nativePlaceView.getText().toString())) {
				ToastUtil.showCentered("请选择籍贯");
				return;
			}

			if (StringUtils.isEmpty(locationView.getText().toString())) {
				ToastUtil.showCentered("请选择常驻地");
				return;
			}

			if (StringUtils.isEmpty(companyEdit.getText().toString())) {
				ToastUtil.showCentered("请输入经纪公司");
				return;
			}

			if (StringUtils.isEmpty(heightView.getText().toString())) {
				ToastUtil.showCentered("请选择身高");
				return;
			}

			if (StringUtils.isEmpty(weightView.getText().toString())) {
				ToastUtil.showCentered("请选择体重");
				return;
			}

			if (StringUtils.isEmpty(shoeSizeView.getText().toString())) {
				ToastUtil.showCentered("请选择鞋码");
				return;
			}

			if (StringUtils.isEmpty(styleEdit.getText().toString())) {
				ToastUtil.showCentered("请输入可拍摄类型");
				return;
			}

			if (StringUtils.isEmpty(mailboxEdit.getText().toString())) {
				ToastUtil.showCentered("请输入邮箱");
				return;
			}

			if (mailboxEdit.getText().toString().length() > 50) {
				ToastUtil.showCentered("邮箱不能超过50个字符");
				return;
			}

			// loadBindStatus leaves this text empty when no account is bound, which makes this
			// check fail.
			if (StringUtils.isEmpty(bindView.getText().toString())) {
				ToastUtil.showCentered("请至少绑定一个社交账号");
				return;
			}

			if (StringUtils.isEmpty(phoneEdit.getText().toString())) {
				ToastUtil.showCentered("请输入您的手机号码");
				return;
			}

			if (!StringUtils.isMobileNumber(phoneEdit.getText().toString())) {
				ToastUtil.showCentered("请输入正确的手机号码");
				return;
			}

			if (StringUtils.isEmpty(companyEdit.getText().toString())) {
				ToastUtil.showCentered("请输入经纪公司");
				return;
			}

			if (companyEdit.getText().toString().length() > 25) {
				ToastUtil.showCentered("经纪公司不能超过25个字符");
				return;
			}

			if (StringUtils.isEmpty(schoolEdit.getText().toString())) {
				ToastUtil.showCentered("请输入毕业学校");
				return;
			}

			if (schoolEdit.getText().toString().length() > 25) {
				ToastUtil.showCentered("毕业学校不能超过25个字符");
				return;
			}

			// The text is empty before any pick and reads "上传中..." while uploads run; only a
			// finished or prefilled upload lets submit continue.
			if (myCarView.getText().toString().equals("")
					|| myCarView.getText().toString().equals("上传中...")) {
				ToastUtil.showCentered("请选择两张您的作品");
				return;
			}

			showSubmitConfirm();
			break;

		case R.id.model_integral_birthday_tv:
			Calendar calendar = Calendar.getInstance();
			// The dialog opens on year 1989, month index 11, day 1, with month indexes counted
			// from 0.
			DatePickerDialog dateDialog = new DatePickerDialog(this,
					AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker arg0, int arg1,
								int arg2, int arg3) {// 设置日期
							// The month index is 0-based, so picking 5 March 1990 gives
							// "1990-3-5", with no zero padding.
							String date = arg1 + "-" + (arg2 + 1) + "-" + arg3;
							birthdayView.setText(date);
						}
					}, 1989, 11, 1);

			dateDialog.show();

			break;
		case R.id.model_integral_native_place_tv:
			// The type travels through the handler's arg1 to showCityPicker as target: 0 fills
			// native place and 1 fills location.
			loadCityData(0);
			break;
		case R.id.model_integral_upor_location_tv:
			loadCityData(1);
			break;

		case R.id.model_integral_height_tv:
			// The title both labels the dialog and selects which option list is built and which
			// view receives the pick.
			showOptionDialog("请选择身高");
			break;
		case R.id.model_integral_weight_tv:
			showOptionDialog("请选择体重");
			break;

		case R.id.model_integral_bust_tv:
			showOptionDialog("请选择胸围");
			break;
		case R.id.model_integral_waist_tv:
			showOptionDialog("请选择腰围");
			break;
		case R.id.model_integral_hipline_tv:
			showOptionDialog("请选择臀围");
			break;
		case R.id.model_integral_shoe_size_tv:
			showOptionDialog("请选择鞋码");
			break;

		case R.id.model_integral_bind_tv:
			intent = new Intent(this, BindSocialActivity.class);
			// The result of request 10001 is not handled in onActivityResult; the bind status is
			// instead reloaded by onResume when this activity returns.
			startActivityForResult(intent, 10001);
			break;
		case R.id.model_integral_mycar_tv:
			intent = new Intent(this, SelectPhotoActivity.class);
			intent.putExtra("share_type", "2000");
			startActivityForResult(intent, 10002);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; any returned intent is processed.
		if (data != null) {
			if (10002 == requestCode) {
				ArrayList<String> imageList = data
						.getStringArrayListExtra("share_image_list");
				// An empty selection does nothing, so the works text keeps its previous value.
				if (imageList.size() > 0) {
					myCarView.setText("上传中...");
					LogHelper.error("AA", imageList.get(0));
					// Starts the chain with index 1; uploadImage moves on to the second path
					// itself.
					uploadImage("1", imageList.get(0), "img", 1, imageList);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning from BindSocialActivity refreshes socialType and the
		// bind text.
		loadBindStatus();
	}

	@Override
	protected void onDestroy() {
		// shutdown stops new tasks but lets an already queued city parse finish.
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * A province pick at level 1 reopens this method at level 2 with that province's areas; the
	 * level 2 pick writes the result into the view chosen by target.
	 */
	private void showCityPicker(String title, List<CityInfo> cities,
			int level, int target) {
		// The list layout is set after show, because an AlertDialog builds its own content when
		// first shown and would replace a view set earlier.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_address, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_title_tv);
		ListView lv = (ListView) view.findViewById(R.id.dialog_adress_lv);

		tv.setText(title);
		CityInfoAdapter adapter = new CityInfoAdapter(this, cities);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (level) {
				case 1:
					// Level 1 clears any earlier choice so a new province starts a fresh id and
					// name pair.
					cityId = "";
					cityName = "";
					cityId = cities.get(position).id;

					cityName = cities.get(position).name;

					showCityPicker("请选择城市",
							cities.get(position).areas, 2, target);
					// The level 1 dialog closes after the level 2 dialog has been opened.
					dialog.dismiss();
					break;
				case 2:
					// Appends the city to the province, e.g. province id 11 and city id 1101 give
					// tag "11,1101", and names A and B give text "A B".
					cityId = cityId + "," + cities.get(position).id;
					cityName = cityName + " " + cities.get(position).name;
					switch (target) {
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
				}
			}
		});

		dialog.show();
		dialog.setContentView(view);
	}

	private void loadCityData(final int type) {
		// Reading and parsing the asset run on the single-thread executor, off the main thread, so
		// repeated clicks parse one at a time.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The asset is read again on every click; nothing is cached apart from the
					// last cityList.
					String jsonData = StringUtils.readAssetFile("city.txt",
							IdentityModelActivity.this);
					// The JSONObject is built only to check for the "list" key before Gson maps
					// the whole text.
					JSONObject jo = new JSONObject(jsonData);
					if (jo.has("list")) {
						Gson gson = new Gson();
						cityList = gson
								.fromJson(jsonData, CityListInfo.class);

						// what 1 selects the picker case in the handler, and arg1 carries the
						// target field.
						Message message = new Message();
						message.what = 1;
						message.arg1 = type;
						handler.sendMessage(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * This Handler is created while the activity is built on the main thread, so handleMessage
	 * runs there and may show dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showCityPicker("请选择省份", cityList.list, 1, msg.arg1);
				break;
			}
		}
	};

	/**
	 * 上传作品图片；index 为 1 时上传成功后接着上传第二张
	 */
	private void uploadImage(String type, String filePath, String fileLabel,
			final int index, final ArrayList<String> imageList) {
		// Starts from the map that buildImagePart returns for the file, then adds the plain-text
		// form fields.
		Map<String, RequestBody> map = StringUtils.buildImagePart(
				filePath, fileLabel);
		map.put("type", RequestBody.create(
				MediaType.parse("text/plain"), type));
		map.put("uid", RequestBody.create(MediaType.parse("text/plain"),
				MyApplication.getCurrentUser().getUid() + ""));
		map.put("phoneType", RequestBody.create(MediaType.parse("text/plain"),
				"android"));
		map.put("version", RequestBody.create(MediaType.parse("text/plain"), "1.2.2"));

		Call<String> call;
		// Uploads use the long-timeout client rather than the secure client used by the other
		// calls.
		call = ApiClient.getLongTimeoutInstance().getRetrofit().create(ApiService.class)
				.uploadPersonalImage(map);

		call.enqueue(new DialogCallback<String>() {
			@Override
			public void onSuccess(String responseBody, int code, String message) {
				try {
					if (!StringUtils.isEmpty(responseBody)) {
						JSONObject jo = new JSONObject(responseBody);
						if (jo.has("state")) {
							// picUrls changes only when state is "1" and imgName is non-empty.
							if (jo.getString("state").trim().equals("1")) {
								if (jo.has("imgName")
										&& !StringUtils.isEmpty(jo
												.getString("imgName"))) {
									LogHelper.error("AA",
											jo.getString("imgName") + "");
									// index 1 is the first of two chained uploads. It replaces
									// picUrls with its name and then uploads imageList.get(1), so
									// imageList is expected to hold at least two paths. index 2
									// appends, giving "a.jpg,b.jpg".
									if (index == 1) {
										picUrls = "";
										picUrls = jo.getString("imgName");
										uploadImage("1",
												imageList.get(1), "img", 2,
												imageList);
									} else {
										picUrls = picUrls + ","
												+ jo.getString("imgName");
										// This text marks both uploads as done and passes the
										// submit check.
										myCarView.setText("上传成功");
									}

								}
							} else {
								// On a non-1 state the server message is shown and the hint reset,
								// but the text stays "上传中...", so submit stays blocked until a new
								// pick.
								if (jo.has("message")
										&& !StringUtils.isEmpty(jo
												.getString("message"))) {
									myCarView.setHint("请上传");
									ToastUtil.showCentered(jo
											.getString("message"));
								}
							}
						}
					}
				} catch (JSONException je) {
					// A malformed response shows the parse message, and the text again keeps
					// submit blocked.
					je.printStackTrace();
					myCarView.setHint("请上传");
					ToastUtil.showCentered(je.getMessage());
				}

			}

			@Override
			public void onResponseFail(Call<String> e, Throwable tr) {
				// Transport failures only reset the hint; no message is shown.
				myCarView.setHint("请上传");
			}
		});
	}

	/**
	 * 提交模特认证资料，gender 为 0 表示男、1 表示女
	 */
	private void submitProfile(String name, String gender, String birthday,
			String source, String address, String companyName, String height,
			String weight, String shoeSize, String measure, String chat,
			String time, String email, String mobile, String award, String pic,
			String bindUser) {

		// Arguments are positional and must match saveModelInfo's order; showSubmitConfirm passes
		// the style text as chat, the availability as time and the school as award.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.saveModelInfo(name, gender, birthday, source,
						address, companyName, height, weight, shoeSize,
						measure, chat, time, email, mobile, award, pic,
						bindUser)
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object responseBody, int code,
							String message) {
						onSubmitSuccess((BaseEntity) responseBody, code,
								message);
					}

					public void onSubmitSuccess(BaseEntity responseBody,
							int code, String message) {
						ToastUtil.showCentered("提交成功，请耐心等待");
						// Returns RESULT_OK without data and closes the form once the server
						// accepts it.
						IdentityModelActivity.this.setResult(RESULT_OK, null);
						IdentityModelActivity.this.finish();
					}

					// Failures are ignored, so the activity stays open and the user can submit
					// again.
					@Override
					public void onResponseFail(Call call, Throwable tr) {
					}
				});
	}

	/**
	 * 修改模特认证资料，gender 为 0 表示男、1 表示女
	 */
	private void updateProfile(String name, String gender, String birthday,
			String source, String address, String companyName, String height,
			String weight, String shoeSize, String measure, String chat,
			String time, String email, String mobile, String award, String pic,
			String bindUser) {

		// Same argument order and success handling as submitProfile, but calls the update
		// endpoint.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.updateModelInfo(name, gender, birthday, source,
						address, companyName, height, weight, shoeSize,
						measure, chat, time, email, mobile, award, pic,
						bindUser)
				.enqueue(new JsonCallback(this, true, true) {
					@Override
					public void onResponse(Object responseBody, int code,
							String message) {
						onSubmitSuccess((BaseEntity) responseBody, code,
								message);
					}

					public void onSubmitSuccess(BaseEntity responseBody,
							int code, String message) {
						ToastUtil.showCentered("提交成功，请耐心等待");
						IdentityModelActivity.this.setResult(RESULT_OK, null);
						IdentityModelActivity.this.finish();
					}

					@Override
					public void onResponseFail(Call call, Throwable tr) {
					}
				});
	}

	/**
	 * Used by both the back icon and the back key; confirming finishes with RESULT_OK although
	 * nothing is saved.
	 */
	private void showExitConfirm() {
		// 放弃编辑确认弹框
		final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);

		TextView contentView = (TextView) dialog
				.findViewById(R.id.tips_content);
		contentView.setText("要放弃编辑吗？");

		TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
		TextView okButton = (TextView) dialog.findViewById(R.id.ok);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IdentityModelActivity.this.setResult(RESULT_OK, null);
				IdentityModelActivity.this.finish();
			}
		});
		dialog.show();
	}

	// 提交确认弹框
	private void showSubmitConfirm() {
		// Reuses the exit dialog layout with a different message; only the ok button sends data.
		final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
		dialog.setContentView(R.layout.exit_window);

		TextView contentView = (TextView) dialog
				.findViewById(R.id.tips_content);
		contentView.setText("审核过程中不能修改资料，您确认信息无误可以提交了吗？");

		TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
		TextView okButton = (TextView) dialog.findViewById(R.id.ok);

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts.
				dialog.dismiss();

				String gender;
				if (sexBoyRadio.isChecked()) {
					gender = "0";
				} else {
					gender = "1";
				}

				String chat;
				// Sends the checked button's label; when neither of the first two is checked, the
				// unlimited label is used.
				if (daysRadio.isChecked()) {
					chat = daysRadio.getText().toString();
				} else if (weekendRadio.isChecked()) {
					chat = weekendRadio.getText().toString();
				} else {
					chat = unlimitedRadio.getText().toString();
				}

				// Joins the three picks with slashes, e.g. "B90cm/W60cm/H88cm", which is the
				// format the prefill splits; these three fields are not validated, so empty picks
				// give "//".
				String measure = bustView.getText().toString() + "/"
						+ waistView.getText().toString() + "/"
						+ hiplineView.getText().toString();

				// type 1 means editing existing data, which was prefilled by loadAuthInfo and is
				// sent with updateProfile. Any other value submits new data.
				if (getIntent().getIntExtra("type", 0) == 1) {
					updateProfile(nameEdit.getText().toString(), gender,
							birthdayView.getText().toString(),
							nativePlaceView.getTag().toString(), locationView
									.getTag().toString(), companyEdit.getText()
									.toString(), heightView.getText()
									.toString(), weightView.getText()
									.toString(), shoeSizeView.getText()
									.toString(), measure, styleEdit.getText()
									.toString(), chat,
							mailboxEdit.getText().toString(), phoneEdit
									.getText().toString(), schoolEdit.getText()
									.toString(), picUrls, socialType);
				} else {
					submitProfile(nameEdit.getText().toString(), gender,
							birthdayView.getText().toString(),
							nativePlaceView.getTag().toString(), locationView
									.getTag().toString(), companyEdit.getText()
									.toString(), heightView.getText()
									.toString(), weightView.getText()
									.toString(), shoeSizeView.getText()
									.toString(), measure, styleEdit.getText()
									.toString(), chat,
							mailboxEdit.getText().toString(), phoneEdit
									.getText().toString(), schoolEdit.getText()
									.toString(), picUrls, socialType);
				}
			}
		});
		dialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event is caught and consumed, so auto-repeat does not stack
		// dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			showExitConfirm();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取绑定账号状态
	 */
	private void loadBindStatus() {

		// Both values are reset before the request so repeated resumes do not add to the earlier
		// count.
		socialType = "";
		bindCount = 0;

		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.requestSocialNumber().enqueue(new JsonCallback() {
					@Override
					public void onResponse(Object responseBody, int code,
						String message) {
						onBindStatusLoaded((BingResult) responseBody, code,
							message);
					}
					public void onBindStatusLoaded(
							BingResult responseBody, int code, String message) {

						// Accounts are checked in order weibo, weixin, qq, and bindCount decides
						// whether a comma is needed; weixin plus qq gives "weixin,qq" and the text
						// "已绑定2个账号".
						if (responseBody.getWeibo() == 1) {
							bindCount++;
							socialType = "weibo";
						}

						if (responseBody.getWeixin() == 1) {
							bindCount++;
							if (bindCount > 1) {
								socialType = socialType + ",weixin";
							} else {
								socialType = "weixin";
							}
						}

						if (responseBody.getQq() == 1) {
							bindCount++;
							if (bindCount > 1) {
								socialType = socialType + ",qq";
							} else {
								socialType = "qq";
							}
						}

						if (bindCount > 0) {
							bindView.setText("已绑定" + bindCount + "个账号");
						} else {
							// An empty text when nothing is bound makes the submit check fail.
							bindView.setText("");
						}
					}

					@Override
					public void onResponseFail(Call call, Throwable tr) {
					}
				});
	}

	/**
	 * 显示选项菜单
	 */
	private void showOptionDialog(final String title) {
		optionDialog = new Dialog(this, R.style.Push_Dialog_Fullscreen);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog_address, null);
		TextView tv = (TextView) view.findViewById(R.id.dialog_title_tv);
		ListView lv = (ListView) view.findViewById(R.id.dialog_adress_lv);
		tv.setText(title);
		final List<String> options = new ArrayList<String>();
		// Heights run 160 to 220 cm (61 items), weights 30 to 60 kg, bust, waist and hip 35 to 119
		// cm with a B, W or H prefix, and shoe sizes 31 to 50.
		if (title.equals("请选择身高")) {
			for (int i = 160; i < 221; i++) {
				options.add(i + "cm");
			}
		} else if (title.equals("请选择体重")) {
			for (int i = 30; i < 61; i++) {
				options.add(i + "kg");
			}
		} else if (title.equals("请选择胸围")) {
			for (int i = 35; i < 120; i++) {
				options.add("B" + i + "cm");
			}
		} else if (title.equals("请选择腰围")) {
			for (int i = 35; i < 120; i++) {
				options.add("W" + i + "cm");
			}
		} else if (title.equals("请选择臀围")) {
			for (int i = 35; i < 120; i++) {
				options.add("H" + i + "cm");
			}
		} else if (title.equals("请选择鞋码")) {
			for (int i = 31; i < 51; i++) {
				options.add(i + "码");
			}
		}

		StringAdapter adapter = new StringAdapter(this, options);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog closes first; the same title then picks the view that receives the
				// chosen text.
				dismissOptionDialog();

				if (title.equals("请选择身高")) {
					heightView.setText(options.get(position));
				} else if (title.equals("请选择体重")) {
					weightView.setText(options.get(position));
				} else if (title.equals("请选择胸围")) {
					bustView.setText(options.get(position));
				} else if (title.equals("请选择腰围")) {
					waistView.setText(options.get(position));
				} else if (title.equals("请选择臀围")) {
					hiplineView.setText(options.get(position));
				} else if (title.equals("请选择鞋码")) {
					shoeSizeView.setText(options.get(position));
				}
			}
		});

		optionDialog.setContentView(view);
		optionDialog.show();
	}

	private void dismissOptionDialog() {
		// Guards against a dialog that was never created or is already closed.
		if (optionDialog != null && optionDialog.isShowing()) {
			optionDialog.dismiss();
		}
	}
}
