/*
 * Lets the user pick a car series by first choosing a brand and then one of its sub-series. Brands
 * arrive as a JSON object keyed by letter; they are flattened into one list, sorted with
 * PinyinComparator and shown in a ListView. A side letter bar jumps the list to a letter. A
 * floating header shows the current letter and is pushed up as the next letter group scrolls in.
 * Tapping a brand opens a right-aligned dialog of its sub-series, and choosing one returns result
 * code 10000 with the ids and a combined name, then closes the activity.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.CarBrandAdapter;
import com.pelvedor.gzq.adapter.SublistAdapter;
import com.pelvedor.gzq.customview.SideBar;
import com.pelvedor.gzq.entity.CarBrandInfo;
import com.pelvedor.gzq.entity.PinyinComparator;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.JsonUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.ToastUtil;

import retrofit2.Call;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 品牌车系选择⻚面
public class CarBrandActivity extends TitleActivity implements SectionIndexer {
	private View rootView;

	// 顶部悬浮的分组标题
	private LinearLayout titleLayout;
	/**
	 * Shows the letter of the group at the top of the list; onScroll rewrites it, and
	 * SectionIndexer lookups supply the group's first row.
	 */
	private TextView catalogText;

	// 右侧索引提示
	private TextView letterDialog;

	// 拼音索引栏
	private SideBar sideBar;

	private ListView brandListView;

	// 品牌数据
	private List<CarBrandInfo> brands;

	private PinyinComparator pinyinComparator;

	private CarBrandAdapter brandAdapter;

	// 滚动的item项
	private int lastFirstVisible = -1;

	private Dialog brandDialog;
	private SublistAdapter sublistAdapter;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setTextAndAllIcons("选择品牌", R.drawable.title_back_selector, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, 0, 0, null);

		rootView = LayoutInflater.from(this).inflate(R.layout.activity_carbrand, null, false);
		setContent(rootView);

		initViews();
	}

	private void initViews() {
		//悬浮分组标题布局
		titleLayout = (LinearLayout) rootView.findViewById(R.id.car_title_layout);
		catalogText = (TextView) rootView.findViewById(R.id.car_title_layout_catalog);

		// An optional "title" extra replaces the default title text set in onCreate.
		if (getIntent().hasExtra("title")) {
			((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
		}

		// 按拼音排序的比较器
		pinyinComparator = new PinyinComparator();

		letterDialog = (TextView) rootView.findViewById(R.id.car_dialog);
		sideBar = (SideBar) rootView.findViewById(R.id.carbrand_sidrbar);
		sideBar.setTextView(letterDialog);

		//品牌列表
		brandListView = (ListView) rootView.findViewById(R.id.car_brand_list);
		brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CarBrandInfo item = (CarBrandInfo) brandAdapter.getItem(position);
				String title = item.getName();// title
				List<CarBrandInfo.SublistEntity> subList = item.getSublist();// 获取子列表
				showSublistDialog(item.getId(), subList, title);
			}
		});

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Until loadBrands delivers data, brands is null and brandAdapter is unset, so
				// touches on the side bar are ignored.
				if (brands == null || brands.isEmpty())
					return;

				//该字母首次出现的位置
				int position = brandAdapter.getPositionForSection(s.charAt(0));
				// The touched letter is passed as its char code. -1 means no brand starts with
				// that letter, and the list does not move.
				if (position != -1) {
					brandListView.setSelection(position);
				}
			}
		});

		loadBrands();
	}

	// 加载车的品牌
	private void loadBrands() {
		ApiClient.getInstance().getRetrofit().create(ApiService.class).getAssocBrand().enqueue(new DialogCallback<String>(this,true, true) {
			@Override
			public void onSuccess(String json, int code, String msg) {
				try {
					JSONObject res = new JSONObject(json);

					List<CarBrandInfo> sourceDateList = new ArrayList<CarBrandInfo>();
					JSONObject brandJson = JsonUtil.getJSONObject(res, "list");
					// The outer loop picks the case and the inner loop the letter. For example,
					// i=1 and j=2 gives the key "c". Missing or empty groups are skipped, so
					// parseBrands is only called with a non-empty array.
					for (int i = 0; i < 2; i++) {
						// 数据放置顺序，先放置A～Z，再放置a～z
						for (int j = 0; j < 26; j++) {
							char current = i == 0 ? (char) ('A' + j) : (char) ('a' + j);// 当前
							JSONArray carBrandArray = JsonUtil
									.getJSONArray(brandJson, current + "");
							if (carBrandArray != null && carBrandArray.length() > 0) {
								ArrayList<CarBrandInfo> singleBrandList = parseBrands(
										carBrandArray, current + "");
								sourceDateList.addAll(singleBrandList);
							}
						}
					}
					showBrands(sourceDateList);
				} catch (JSONException e) {
					// A JSONException, such as a brand without a "sublist" array, drops the whole
					// list and shows the exception message.
					e.printStackTrace();
					ToastUtil.showCentered(e.getMessage());
				}
			}

			@Override
			public void onResponseFail(Call<String> call, Throwable e) {

			}
		});
	}

	// 解析品牌
	private static ArrayList<CarBrandInfo> parseBrands(JSONArray brandsObject, String currentLetter)
			throws JSONException {
		// This method returns null for a null or empty array. A non-empty array gives one
		// CarBrandInfo per element, in array order.
		ArrayList<CarBrandInfo> singleBrandList = null;

		if (brandsObject != null && brandsObject.length() >= 1) {
			Gson gson = new Gson();
			Type brandType = new TypeToken<List<CarBrandInfo.SublistEntity>>() {
			}.getType();

			singleBrandList = new ArrayList<CarBrandInfo>();
			CarBrandInfo carBrandInfo = null;
			for (int i = 0; i < brandsObject.length(); i++) {
				JSONObject jsonObject = brandsObject.getJSONObject(i);

				carBrandInfo = new CarBrandInfo();
				carBrandInfo.setId(JsonUtil.getString(jsonObject, "id"));
				carBrandInfo.setName(JsonUtil.getString(jsonObject, "name"));
				carBrandInfo.setLogo(JsonUtil.getString(jsonObject, "logo"));
				// The sub-series are mapped by Gson into SublistEntity objects through the
				// TypeToken type. org.json's getJSONArray throws JSONException if "sublist" is
				// missing or is not an array.
				carBrandInfo.setSublist((List<CarBrandInfo.SublistEntity>) gson.fromJson(jsonObject.getJSONArray("sublist").toString(),brandType));

				// Only the last brand of each letter group gets setIsLost(true).
				if(i == brandsObject.length()-1)
					carBrandInfo.setIsLost(true);

				if (currentLetter != null) {
					// The group key is upper-cased, so brands under "c" and "C" both get first
					// letter "C".
					carBrandInfo.setFirstLetter(currentLetter.toUpperCase());
				}

				singleBrandList.add(carBrandInfo);
			}
		}

		return singleBrandList;
	}

	// 显示品牌信息
	private void showBrands(List<CarBrandInfo> brands) {
		this.brands = brands;

		LogHelper.debug(className, "SourceDateList.size: " + this.brands.size());

		// The list is sorted in place, and the SectionIndexer methods below index the same sorted
		// list.
		Collections.sort(this.brands, pinyinComparator);
		brandAdapter = new CarBrandAdapter(this, this.brands);
		brandListView.setAdapter(brandAdapter);
		brandListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				// Sections are upper-case char codes, such as 'B' = 66. nextPosition is the first
				// row of the section holding the row below the top one.
				int position = getSectionForPosition(firstVisibleItem);
				int nextFirstVisible = firstVisibleItem + 1;
				int nextSelection = getSectionForPosition(nextFirstVisible);
				int nextPosition = getPositionForSection(nextSelection);

				// When the top row changes, the header first returns to margin 0 and shows the
				// letter of the top row's section.
				if(firstVisibleItem != lastFirstVisible) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
					params.topMargin = 0;
					titleLayout.setLayoutParams(params);
					int index = getPositionForSection(position);
					if (index != -1) {
						String selectedText = brands.get(index).getSortLetters();
						catalogText.setText(selectedText);
					}
				}

				// 调整Header到合适的位置
				if(nextPosition == firstVisibleItem+1) {
					View childView = view.getChildAt(0);
					if(childView != null) {
						int headerHeight = titleLayout.getHeight();
						int bottom = childView.getBottom();

						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();

						// 开始调整偏移值，给出挤压的假象
						if(bottom < headerHeight) {
							//隐藏部分头部
							mlp.topMargin = (int)((float)(bottom - headerHeight));
							titleLayout.setLayoutParams(mlp);
						}
						else {
							// 恢复头部位置
							if(mlp.topMargin != 0) {
								mlp.topMargin = 0;
								titleLayout.setLayoutParams(mlp);
							}
						}
					}
				}

				lastFirstVisible = firstVisibleItem;
			}
		});
	}


	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getSectionForPosition(int position) {
		// 0 is returned if the lookup throws. For example, when firstVisibleItem+1 equals
		// brands.size(), get() throws, and getPositionForSection(0) then finds no match in normal
		// data, so no push happens.
		int sectionIndex = 0;
		try {
			sectionIndex = brands.get(position).getSortLetters().toUpperCase().charAt(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return sectionIndex;
	}

	@Override
	public int getPositionForSection(int section) {
		int position = -1;

		// A linear scan returns the first index whose upper-cased sort letter equals the section
		// code, or -1 if none does. It needs brands to be set.
		for (int index = 0; index < brands.size(); index++) {
			char sortLetter = brands.get(index).getSortLetters().toUpperCase().charAt(0);
			if (sortLetter == section) {
				position = index;
				break;
			}
		}

		return position;
	}

	private void showSublistDialog(final String brandId, List<CarBrandInfo.SublistEntity> subList, final String title) {
		View alertView = View.inflate(this, R.layout.dialog_brand, null);

		// A tap while the dialog is showing only closes it. The new dialog is built on the next
		// tap.
		if (brandDialog != null && brandDialog.isShowing()) {
			brandDialog.dismiss();
		} else {
			ListView dialogListView = (ListView) alertView.findViewById(R.id.dialog_brand_lv);

			sublistAdapter = new SublistAdapter(CarBrandActivity.this, subList);
			dialogListView.setAdapter(sublistAdapter);
			dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					dismissDialog();
					CarBrandInfo.SublistEntity item = (CarBrandInfo.SublistEntity) sublistAdapter.getItem(position);
					Intent intent = new Intent();
					intent.putExtra("car_id", item.getId());
					// For example, sub-series id "305" under brand id "12" gives carId "305,12".
					// car_name joins the brand name and the sub-series name with no separator.
					intent.putExtra("carId", item.getId() + "," + brandId);
					intent.putExtra("car_name", title + item.getName());
					setResult(10000, intent);
					finish();
				}
			});

			brandDialog = new Dialog(CarBrandActivity.this, R.style.Push_Dialog_Fullscreen);
			brandDialog.setCanceledOnTouchOutside(true);
			// A touch on the dialog's root view closes the dialog. Returning false leaves the
			// event unconsumed.
			alertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismissDialog();
					return false;
				}
			});

			// The window's gravity, animation and content are set after show(), and the dialog
			// opens against the right edge.
			brandDialog.show();
			Window window = brandDialog.getWindow();
			window.setGravity(Gravity.RIGHT);
			window.setWindowAnimations(R.style.casestyle);
			brandDialog.setContentView(alertView);
		}
	}

	private void dismissDialog() {
		if (brandDialog != null && brandDialog.isShowing()) {
			brandDialog.dismiss();
		}
	}
}
