/*
 * Lets the user pick a modified car model from an alphabetical list and returns the choice to the
 * caller. loadCarModels fetches the cars, and showCars sorts them with PinyinComparator, sets a
 * new CarListAdapter and adds a scroll listener that keeps a floating section header in step with
 * the first visible row. The activity's SectionIndexer methods work on the same cars list and use
 * the uppercased first sort letter as the section number. Touching a letter on the side bar jumps
 * to the first car for that letter, and tapping a car sends back its id and name with result code
 * 10000.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.adapter.CarListAdapter;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.customview.SideBar;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.entity.PinyinComparator;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * 我的改装车
 */
public class MyCarActivity extends TitleActivity implements View.OnClickListener, SectionIndexer {

    // 接受第一个的变量
    private int lastFirstVisible = -1;
    /**
     * This is the floating header over the top of the list; the scroll listener sets its top
     * margin to zero or to a negative value that pushes it up as the next section arrives.
     */
    private LinearLayout titleLayout;
    private TextView catalogText;

    private ListView carList;
    /**
     * Null until showCars runs; once set, it is sorted in place and read by the scroll listener
     * and by both SectionIndexer lookups.
     */
    private List<Car> cars;
    private CarListAdapter carAdapter;
    private SideBar sideBar;
    private TextView dialogText;
    private PinyinComparator pinyinComparator;
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTextAndAllIcons("我的改装车", R.drawable.title_back_selector, 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.log(TAG, "返回");
                finish();
            }
        }, 0, 0, null);
        contentView = LayoutInflater.from(this).inflate(R.layout.set_car_activity, null, false);
        setContent(contentView);
        initViews();
    }

    private void initViews() {
        titleLayout = (LinearLayout) contentView.findViewById(R.id.title_layout);
        catalogText = (TextView) contentView.findViewById(R.id.title_layout_catalog);
        // The optional title extra replaces the text that setTextAndAllIcons put in the title
        // view.
        if (getIntent().hasExtra("title")) {
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(getIntent().getStringExtra("title"));
        }
        pinyinComparator = new PinyinComparator();
        // 设置右侧触摸监听
        sideBar = (SideBar) contentView.findViewById(R.id.sidrbar);
        dialogText = (TextView) contentView.findViewById(R.id.dialog);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                if (cars == null || cars.isEmpty())
                    return;
                // The letter's character code serves as the section number; -1 means no car has
                // that letter, and the list stays where it is.
                int position = carAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    carList.setSelection(position);
                }
            }
        });
        carList = (ListView) contentView.findViewById(R.id.brand_list);
        carList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position needs no offset because this list has no header row; the car is
                // marked selected and the list redrawn just before the result is returned.
                Car car = (Car) carAdapter.getItem(pos);
                car.setSelected(true);
                carAdapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("car_id", car.getId());
                data.putExtra("car_name", car.getName());
                // The caller must compare against result code 10000 to read the car_id and
                // car_name extras.
                setResult(10000, data);
                finish();
            }
        });
        loadCarModels();
    }

    /**
     * 获取改装车型
     */
    private void loadCarModels() {
        LogUtils.log(TAG, "获取改装车型");
        ApiService.getBrands(new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialogWithMessage("正在获取改装车型...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                dismissWaitDialog();
                try {
                    ArrayList<Car> cars = ResponseParser.parseCarList(res);
                    showCars(cars);
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getMessage());
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                dismissWaitDialog();
                error.printStackTrace();
                if (!StringUtils.isEmpty(res)) {
                    ToastUtil.show(res);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(error));
                }
            }
        });
    }

    /**
     * 显示改装车列表
     */
    private void showCars(List<Car> cars) {
        // A new adapter is built on every call, and the sort happens before it is set, so rows and
        // section lookups both see the sorted order.
        this.cars = cars;
        LogUtils.log(TAG, "SourceDateList.size: " + this.cars.size());
        Collections.sort(this.cars, pinyinComparator);
        carAdapter = new CarListAdapter(MyCarActivity.this, this.cars, true, 2);
        carList.setAdapter(carAdapter);
        carList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表为空时没有可显示的分组
                if (MyCarActivity.this.cars.isEmpty())
                    return;
                // Section numbers are character codes. When the first visible row is also the last
                // car, nextSection is -1; getPositionForSection(-1) then returns -1, which can
                // never equal firstVisibleItem + 1, so the push step below is skipped.
                int section = getSectionForPosition(firstVisibleItem);
                int nextSection = firstVisibleItem + 1 < MyCarActivity.this.cars.size()
                        ? getSectionForPosition(firstVisibleItem + 1) : -1;
                int nextSecPosition = getPositionForSection(nextSection);
                // The header text and margin are reset only when the first visible row changes.
                // Example: first row 5 in section 'B', whose first car sits at index 3, gives the
                // header the sort letters of cars[3].
                if (firstVisibleItem != lastFirstVisible) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    catalogText.setText(MyCarActivity.this.cars.get(getPositionForSection(section)).getSortLetters());
                }
                // The push runs only when the row just below the top one starts a new section.
                // Example: a header 40 px tall and a top row whose bottom is at 25 give a top
                // margin of -15, lifting the header by 15 px.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        } else {
                            // The layout params are set again only when a push had left a margin,
                            // which avoids a layout request on every scroll callback.
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }
                // Stored so that the next callback can tell whether the first visible row has
                // changed.
                lastFirstVisible = firstVisibleItem;
            }
        });
    }

    @Override
    public Object[] getSections() {
        // Returns null, so this indexer provides no section labels; sections are handled only as
        // character codes.
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Each car's sort letters must be non-empty, or charAt(0) throws. Example: sort letters
        // "b" give 'B', which is section 66.
        return cars.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan over the sorted list that returns the first index whose uppercased first
        // letter equals the section, or -1 if none does.
        for (int i = 0; i < cars.size(); i++) {
            String sortStr = cars.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onClick(View v) {

    }
}
