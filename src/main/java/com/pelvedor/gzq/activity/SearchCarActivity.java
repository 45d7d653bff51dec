/*
 * Shows brands fetched from the server in a letter-sorted list with a right-hand letter bar and a
 * pinned group header, and lets the user mark at most five of them. onCreate finds the views and
 * starts the brand request, then reads the intent extras. When the response arrives, showCars
 * sorts the cars and installs the adapter and the scroll listener; only after that do the sidebar
 * and the header respond. A selection is held twice: in each Car's selected flag and in
 * selectedBrands, keyed by brand id. The finish button either returns the chosen names to the
 * caller (type 1) or posts the chosen ids to the server.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.CarListAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.SideBar;
import com.pelvedor.gzq.customview.SideBar.OnTouchingLetterChangedListener;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.BrandEntity;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.PinyinComparator;
import com.pelvedor.gzq.utils.JsonUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按字母索引选择要关注的汽车品牌
 *
 */
public class SearchCarActivity extends BaseActivity implements OnClickListener, SectionIndexer{

	/**
	 * 一些view
	 */
	private TextView finishButton;   //完成按钮
	private ImageView backButton;//返回按钮
	private TextView titleText;  //标题
	private LinearLayout titleLayout;  //分类列表title
	private TextView titleCatalogText;   //分类列表title 分类文本
	private SideBar sideBar;  //右侧的sidebar
	private TextView dialogText;  //当前点击sidebar弹出的文字
	private ListView brandListView;   //品牌列表
	/**
	 * Null until the brand request succeeds; the section lookups below read it, and they are only
	 * reached through the scroll listener that showCars installs after assigning it.
	 */
	private List<Car> carList;
	private CarListAdapter carListAdapter;
	private PinyinComparator pinyinComparator;  //拼音比较器
	/**
	 * First visible row seen by the previous onScroll call; starting at -1 makes the first call
	 * always set the header text.
	 */
	private int lastScrollPosition = -1;

	/**
	 * 用来接收已经选中的品牌
	 */
	private HashMap<String, String> selectedBrands = new HashMap<String, String>();
	private ArrayList<BrandEntity> brandList;
	String selectedBrandNames = "";
	private int selectedBrandCount = 0;

	/**
	 * 返回结果时需要用到的type
	 */
	private int type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_car);

		// initViews must run first, because readExtras writes the title into titleText,
		// which initViews looks up.
		initViews();
		readExtras();
	}

	/**
	 * 初始化变量
	 */
	private void readExtras() {
		// 获取传递过来的品牌集合
		if(getIntent().hasExtra("brandList"))
		{
			brandList = (ArrayList<BrandEntity>) getIntent().getSerializableExtra("brandList");
		}

		// 获取传递过来的title
		if (getIntent().hasExtra("title") && !StringUtils.isEmpty(getIntent().getStringExtra("title"))) {
			titleText.setText(getIntent().getStringExtra("title"));
		}

		//获取传递过来的 type
		if (getIntent().hasExtra("type"))
		{
			// A value of 1 makes the finish button return names to the caller; any other value,
			// including the default 0, posts ids to the server.
			type = getIntent().getIntExtra("type", 0);
		}

	}

	/**
	 * 用来 设置 title,标题等内容
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.search_car_back_iv);
		titleText = (TextView) findViewById(R.id.search_car_title_tv);
		finishButton = (TextView) findViewById(R.id.search_car_finish);
		titleLayout = (LinearLayout) findViewById(R.id.search_car_title_layout);
		titleCatalogText = (TextView) findViewById(R.id.search_car_title_layout_catalog);
		finishButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) findViewById(R.id.search_car_sidrbar);
		dialogText = (TextView) findViewById(R.id.search_car_dialog);
		sideBar.setTextView(dialogText);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter only exists once showCars has run, so letter touches before the list
				// loads are ignored.
				if (carListAdapter == null) {
					return;
				}
				//该字母首次出现的位置
				int position = carListAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter, so the list is left where it is.
				if (position != -1) {
					brandListView.setSelection(position);
				}

			}
		});
		brandListView = (ListView) findViewById(R.id.search_car_brand_list);

		brandListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				Car car = (Car)carListAdapter.getItem(position);
				// Tapping a selected row always deselects it; tapping an unselected row selects it
				// only while fewer than five are chosen.
				if (car.getSelected())
				{
					car.setSelected(false);
					selectedBrands.remove(car.getId());
				}else
				{
					// The size is checked before put, so the map never holds more than five ids;
					// the sixth tap only shows a toast.
					if (selectedBrands.size() >= 5)
					{
						ToastUtil.showCentered("最多可关注5个品牌");
					}else
					{
						car.setSelected(true);
						selectedBrands.put(car.getId(), car.getName());
					}
				}
				// Redraws the rows so that they show the flag just changed on the Car.
				carListAdapter.notifyDataSetChanged();
			}
		});

		loadBrands();
	}

	/**
	 * 返回键直接关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat-count check makes a held key close the page once; it finishes without calling
		// setResult here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 选择品牌后需要 按确定后回到关注活动
	 */
	private void returnSelectedBrands()
	{
		Intent intent = new Intent();
		Set<String> brandKeys = selectedBrands.keySet();
		for (String brand : brandKeys)
		{
			// Joins names in key-set order, which HashMap does not fix; for two chosen brands this
			// gives "A,B," before trimming.
			selectedBrandNames += selectedBrands.get(brand) + ",";
			LogHelper.debug(className, "brand: " + brand);
		}
		selectedBrandCount = brandKeys.size();
		if (selectedBrandNames.length() > 0)
		{
			// Drops the trailing comma, so "A,B," becomes "A,B"; with nothing chosen the string
			// stays empty.
			selectedBrandNames = selectedBrandNames.substring(0, selectedBrandNames.length() - 1);
		}
		intent.putExtra("brandSize", selectedBrandCount);
		intent.putExtra("brand", selectedBrandNames);
		// The caller receives result code 113 with the count under "brandSize" and the
		// comma-joined names under "brand".
		setResult(113, intent);
		finish();
	}

	/**
	 * 从服务器获取品牌列表
	 */
	private void loadBrands()
	{
		ApiClient.getInstance().getRetrofit().create(ApiService.class).getBrands().enqueue(new DialogCallback<String>(this,
				true, true) {
			@Override
			public void onSuccess(String responseString, int code, String message) {
				try {
					JSONObject json = new JSONObject(responseString);
					ArrayList<Car> carList = new ArrayList<>();

					// The response holds a "list" object whose keys are single letters, each
					// mapping to an array of brands.
					JSONObject list = JsonUtil.getJSONObject(json, "list");
					// Pass j=0 builds the keys from codes 65 to 90 ('A' to 'Z'), and pass j=1 from
					// codes 97 to 122 ('a' to 'z').
					for(int j=0;j<2;j++)
					{
						for (int i = 0; i < 26; i++)
						{
							char key;
							if (j == 0)
							{
								key = (char) (i + 65);
							}else
							{
								key = (char) (i + 97);
							}
							JSONArray cars = JsonUtil.getJSONArray(list, key + "");
							// Missing or empty letters are skipped, so parseCars is only called
							// with a non-empty array and never returns null here.
							if(cars != null && cars.length() > 0)
							{
								ArrayList<Car> nowCar = parseCars(cars, String.valueOf(key));
								carList.addAll(nowCar);
							}
						}
					}
					// The order of concatenation does not matter, because showCars sorts the whole
					// list.
					showCars(carList);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response is only shown as a toast, and no list is shown.
					ToastUtil.showCentered(e.getMessage());
				}
			}

			@Override
			public void onResponseFail(Call<String> call, Throwable throwable) {
			}
		});
	}

	/**
	 * 解析接口返回的某一字母下的品牌
	 *
	 * @param sortLetters 品牌的首字母
	 */
	private ArrayList<Car> parseCars(JSONArray cars, String sortLetters) throws JSONException {
		if (cars != null && cars.length() >= 1) {
			ArrayList<Car> list = new ArrayList<>();
			for (int i = 0; i < cars.length(); i++) {
				JSONObject jsonObject = cars.getJSONObject(i);
				Car car = new Car();
				car.setId(JsonUtil.getString(jsonObject, "id"));
				car.setName(JsonUtil.getString(jsonObject, "name"));
				car.setLogo(JsonUtil.getString(jsonObject, "logo"));
				// Flags the last brand under each letter, so the adapter can tell where a group
				// ends.
				if (i == cars.length() - 1) {
					car.setIsStern(true);
				}
				if (sortLetters != null) {
					// Upper-casing makes brands under a lowercase key join the same group as those
					// under the uppercase key.
					car.setFirstLetter(sortLetters.toUpperCase());
				}
				list.add(car);
			}
			return list;
		}
		return null;
	}

	/**
	 * 显示列表
	 */
	private void showCars(List SourceDateList)
	{
		carList = SourceDateList;
		LogHelper.debug(className, "SourceDateList.size: " + carList.size());

		// 根据a-z进行排序
		Collections.sort(carList, pinyinComparator);

		carListAdapter = new CarListAdapter(this, carList, true, 1);
		brandListView.setAdapter(carListAdapter);

		brandListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Guards getSectionForPosition, which does no bounds check of its own.
				if (firstVisibleItem >= carList.size()) {
					return;
				}
				int section = getSectionForPosition(firstVisibleItem);
				// On the last row there is no next item, so -1 is used; no char code equals -1, so
				// nextSecPosition then stays -1.
				int nextSection = firstVisibleItem + 1 < carList.size()
						? getSectionForPosition(firstVisibleItem + 1) : -1;
				int nextSecPosition = getPositionForSection(+nextSection);
				// Each time the top row changes, the header is reset to its normal place and
				// labelled with the sort letters of the current group's first row.
				if (firstVisibleItem != lastScrollPosition) {
					ViewGroup.MarginLayoutParams params = (MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					titleCatalogText.setText(carList.get(
							getPositionForSection(section)).getSortLetters());
				}
				// The next row starts a new group, so the header is pushed up as the top row
				// scrolls away.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						MarginLayoutParams params = (MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							// The margin becomes bottom minus header height; with a 40 px header
							// and a top row ending at 25 px, topMargin is -15.
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// Only resets when needed, which avoids a relayout on every scroll
							// event.
							if (params.topMargin != 0) {
								params.topMargin = 0;
								titleLayout.setLayoutParams(params);
							}
						}
					}

				}
				lastScrollPosition = firstVisibleItem;
			}
		});
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Sections are char codes: passing 66 ('B') returns the first row whose uppercased sort
		// letters start with B, or -1 if there is none.
		for (int i = 0; i < carList.size(); i++) {
			if (carList.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The position must lie within carList; the scroll listener checks this before it calls.
		return carList.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId()) {
			case R.id.search_car_back_iv:
				finish();
				break;
			case R.id.search_car_finish:
				if (type == 1)
				{
					// 选择品牌后需要 按确定后回到关注活动
					returnSelectedBrands();
				}else
				{
					submitSelectedBrands();
				}

				break;
			default:
				break;
		}
	}

	/**
	 * 将选择出来品牌提交到服务器
	 */
	private void submitSelectedBrands()
	{
		selectedBrandNames = "";
		Set<String> brandKeys = selectedBrands.keySet();
		for (String brand : brandKeys)
		{
			// Joins the brand ids (the map keys), not the names, e.g. "3,7" after trimming.
			selectedBrandNames += brand + ",";
			LogHelper.debug(className, "brand: " + brand);
		}
		selectedBrandCount = brandKeys.size();
		if (selectedBrandNames.length() > 0)
		{
			selectedBrandNames = selectedBrandNames.substring(0, selectedBrandNames.length() - 1);
		}
		// Sends the joined ids through the secure client instance.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).followBrands(selectedBrandNames).enqueue(new JsonCallback() {
			@Override
			public void onResponse(Object entity, int code, String message) {
				handleResponse((BaseEntity)entity,code,message);
			}

			public void handleResponse(BaseEntity base,int code, String message)
			{
				if (base == null)
					return;
				// Only state "1" sets result 104 and closes the page; a null entity or any other
				// state leaves it open.
				if (base.getState().equals("1"))
				{
					setResult(104);
					finish();
				}
			}

			@Override
			public void onResponseFail(Call call, Throwable throwable) {

			}
		});
	}

}
