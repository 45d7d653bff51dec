/*
 * Shows every brand together with its models, fetched from the server, in a letter-sorted list
 * with a letter sidebar and a pinned group header, and hands the chosen brands and models back to
 * the calling page. onCreate sets up the title bar and inflates the content into the title
 * activity; initViews then wires the sidebar and the list and starts the request. When the
 * response arrives, each Car gets its model list and showCars sorts and shows them. Later,
 * returnSelectedModels reads each CarModel's selected flag. Both the title's back icon and the
 * back key go through returnSelectedModels, which builds the result.
 */
package com.pelvedor.gzq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.CarExpandAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.SideBar;
import com.pelvedor.gzq.customview.SideBar.OnTouchingLetterChangedListener;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.CarModel;
import com.pelvedor.gzq.entity.PinyinComparator;
import com.pelvedor.gzq.utils.JsonUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按品牌和车型选择要关注的车
 *
 */
public class SearchCarAndModelActivity extends TitleActivity implements OnClickListener, SectionIndexer{

	/**
	 * views
	 */
	private View contentView;  //整体的View
	private LinearLayout titleLayout;  //分类列表title
	private TextView titleCatalogText;   //分类列表title 分类文本
	private SideBar sideBar;  //右侧的sidebar
	private TextView dialogText;  //当前点击sidebar弹出的文字
	private ListView brandListView;   //品牌列表
	private List<Car> carList;
	/**
	 * Null until the brand request succeeds, which is why the sidebar listener checks it.
	 */
	private CarExpandAdapter carExpandableAdapter;
	private PinyinComparator pinyinComparator;  //拼音比较器   升序

	/**
	 * 用来保存滚动的位置   便于作比较
	 */
	private int lastScrollPosition = -1;
	/**
	 * Not written by any method shown here; selection is read from the CarModel flags.
	 */
	private HashMap<String, String> selectedBrands = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化标题
		setTextAndAllIcons("关注品牌", R.drawable.title_back_selector, 0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogHelper.debug(className, "返回");
				// The back icon returns the selection rather than simply closing, the same as the
				// back key.
				returnSelectedModels();
			}
		}, 0, 0, null);
		contentView = LayoutInflater.from(SearchCarAndModelActivity.this).inflate(R.layout.set_brand_activity, null, false);
		setContent(contentView);
		initViews();
	}

	/**
	 * 初始化变量
	 */
	private void initViews() {
		// Views are looked up in contentView, because the layout is inflated by hand and handed to
		// setContent.
		titleLayout = (LinearLayout) contentView.findViewById(R.id.title_layout);
		titleCatalogText = (TextView) contentView.findViewById(R.id.title_layout_catalog);

		pinyinComparator = new PinyinComparator();

		sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
		dialogText = (TextView) contentView.findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);

		//设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter exists only after showCars, so touches before loading finish are
				// ignored.
				if (carExpandableAdapter == null) {
					return;
				}
				//该字母首次出现的位置
				int position = carExpandableAdapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with the touched letter.
				if (position != -1) {
					brandListView.setSelection(position);
				}

			}
		});
		brandListView = (ListView) contentView.findViewById(R.id.brand_list);

		brandListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
			}
		});

		loadBrands();
	}

	/**
	 * 返回键时把选择结果带回上一页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any back press returns the current selection; a held key triggers this only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			returnSelectedModels();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 把选中的品牌和车型返回给上一页面
	 */
	private void returnSelectedModels()
	{
		// Before the list has loaded, the page closes without setting a result.
		if(carList == null || carList.size() <= 0)
		{
			finish();
			return ;
		}
		String cIds = "";
		String cNames = "";

		for (Car car : carList)
		{
			ArrayList<CarModel> modelList = car.getModelList();
			// Brands without models add nothing, because the selected flags live only on models.
			if(modelList == null || modelList.size() <= 0)
			{
				continue;
			}
			// A brand counts as fully chosen only when every one of its models is selected; the
			// loop stops at the first unselected model.
			boolean allSelected = true;
			for (CarModel model : modelList)
			{
				if(!model.getSelected())
				{
					allSelected = false;
					break;
				}
			}
			// 如果所有都被选择的话 只用传递 车的id,
			if (allSelected)
			{
				// For brand 12 with models 5 and 6 both selected, only "12" is sent.
				cIds += car.getId() + ",";
				cNames += car.getName() + ",";
			}else
			{
				for (CarModel model : modelList)
				{
					if(model.getSelected())
					{
						// Partly chosen brands send each selected model as "c" plus its id, so
						// with only model 6 selected the id is "c6", which keeps model ids apart
						// from brand ids.
						cIds += "c" + model.getId() + ",";
						cNames += model.getName() + ",";
					}
				}
			}
		}
		Intent intent = new Intent();
		if(cIds.length() > 0)
		{
			// Drops the trailing comma from each joined string.
			cIds = cIds.substring(0, cIds.length() - 1);
		}
		if(cNames.length() > 0)
		{
			cNames = cNames.substring(0, cNames.length() - 1);
		}
		intent.putExtra("brand", cIds);
		intent.putExtra("name", cNames);
		// The caller receives result code 100 with the ids under "brand" and the names under
		// "name".
		setResult(100, intent);
		finish();
	}

	/**
	 * 从服务器获取品牌列表
	 */
	private void loadBrands()
	{
		ApiClient.getInstance().getRetrofit().create(ApiService.class).getAllBrandModels().enqueue(new DialogCallback<String>(this,
				true, true) {
			@Override
			public void onSuccess(String responseString, int code, String message) {
				try {
					JSONObject json = new JSONObject(responseString);
					ArrayList<Car> carList = new ArrayList<>();

					JSONObject list = JsonUtil.getJSONObject(json, "list");
					// Two passes build the keys from codes 65 to 90 ('A' to 'Z') and then 97 to
					// 122 ('a' to 'z').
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
							// Only non-empty letters are parsed, so parseCars never returns null
							// here.
							if(cars != null && cars.length() > 0)
							{
								ArrayList<Car> nowCar = parseCars(cars, String.valueOf(key));
								carList.addAll(nowCar);
							}
						}
					}
					// Concatenation order does not matter, because showCars sorts.
					showCars(carList);
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure only shows a toast; carList stays null, so back then closes
					// without a result.
					ToastUtil.showCentered(e.getMessage());
				}
			}

			@Override
			public void onResponseFail(Call<String> call, Throwable throwable) {
			}
		});
	}

	/**
	 * 解析接口返回的某一字母下的品牌及其车型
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

				if (sortLetters != null) {
					// Upper-casing groups lowercase keys together with uppercase ones.
					car.setFirstLetter(sortLetters.toUpperCase());
				}
				list.add(car);

				// A missing or empty "Models" array leaves the model list null, which
				// returnSelectedModels skips.
				JSONArray models = JsonUtil.getJSONArray(jsonObject, "Models");
				// 解析 车型
				car.setModelList(parseModels(models));

			}
			return list;
		}
		return null;
	}

	/**
	 * 解析接口返回的车的model
	 */
	private ArrayList<CarModel> parseModels(JSONArray models) throws JSONException {
		// Returns null rather than an empty list when there are no models.
		if (models != null && models.length() >= 1) {
			ArrayList<CarModel> list = new ArrayList<>();
			for (int i = 0; i < models.length(); i++) {
				JSONObject jsonObject = models.getJSONObject(i);
				CarModel model = new CarModel();
				model.setId(JsonUtil.getString(jsonObject, "id"));
				model.setName(JsonUtil.getString(jsonObject, "name"));

				list.add(model);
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

		carExpandableAdapter = new CarExpandAdapter(this, carList, true, 1);
		brandListView.setAdapter(carExpandableAdapter);

		brandListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Out-of-range positions give -1, so the header text is only changed for real
				// rows.
				int section = getSectionForPosition(firstVisibleItem);
				int nextSection = getSectionForPosition(firstVisibleItem + 1);
				// At the last row nextSection is -1; no char code equals -1, so nextSecPosition is
				// -1 and the header is never pushed.
				int nextSecPosition = getPositionForSection(+nextSection);
				if (firstVisibleItem != lastScrollPosition && section != -1) {
					ViewGroup.MarginLayoutParams params = (MarginLayoutParams) titleLayout
							.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					titleCatalogText.setText(carList.get(
							getPositionForSection(section)).getSortLetters());
				}
				// The next row starts a new group, so the header slides up with the top row.
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();
						MarginLayoutParams params = (MarginLayoutParams) titleLayout
								.getLayoutParams();
						if (bottom < titleHeight) {
							// The margin is the row's bottom minus the header height; with 25 and
							// 40 this gives -15.
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							titleLayout.setLayoutParams(params);
						} else {
							// Only resets when needed, to avoid a relayout on every scroll.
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
		for (int i = 0; i < carList.size(); i++) {
			// Section indexes are char codes; 66 finds the first row whose uppercased sort letters
			// start with 'B'.
			if (carList.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns -1 for any position outside carList, including firstVisibleItem + 1 at the end
		// of the list.
		if (position < 0 || position >= carList.size()) {
			return -1;
		}
		return carList.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	@Override
	public void onClick(View view)
	{
		// Only the default branch exists, so clicks routed here have no effect; the title's back
		// icon has its own listener.
		switch (view.getId()) {
			default:
				break;
		}
	}
}
