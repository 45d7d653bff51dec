/*
 * Shows the brands the user follows and lets them add or remove brands. loadBrands fetches the
 * followed list when the screen opens. The right button opens SearchCarAndModelActivity for a
 * result, and onActivityResult passes the chosen comma-joined brand ids and names to followBrands.
 * Once the server accepts, followBrands rebuilds the rows from those strings. A row's delete
 * control calls deleteBrand(View), which finds the row's position and removes that row once the
 * server confirms the delete.
 */
package com.pelvedor.gzq.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.SearchCarAndModelActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.MyBrandAdapter;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.entity.Car;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class MyBrandActivity extends BaseActivity {

    private ImageView leftButton, rightButton;
    private ListView brandList;
    private MyBrandAdapter brandAdapter;
    /**
     * Hold the comma-joined ids and names from the last picker result; followBrands pairs them by
     * index.
     */
    private String brand, brandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_brand_activity);
        initViews();
    }

    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.left_btn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (ImageView) findViewById(R.id.right_btn);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyBrandActivity.this, SearchCarAndModelActivity.class);
                // Request code 100 is sent, but onActivityResult checks only the result code.
                startActivityForResult(intent, 100);
            }
        });
        brandList = (ListView) findViewById(R.id.brand_list);
        brandAdapter = new MyBrandAdapter(this);
        brandList.setAdapter(brandAdapter);
        loadBrands();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result whose result code is 100 is acted on; any other code, such as a cancelled
        // pick, changes nothing.
        if (100 == resultCode) {
            brand = data.getExtras().getString("brand");
            brandName = data.getExtras().getString("name");
            LogUtils.log(TAG, "brand: " + brand);
            LogUtils.log(TAG, "name: " + brandName);
            // An empty or missing id string sends no follow request.
            if (brand != null && brand.length() > 0) {
                LogUtils.log(TAG, "attention brand ========> " + brand);
                followBrands(brand, brandName);
            }
        }
    }

    private void followBrands(final String brandIds, final String brandNames) {
        ApiService.attentionBrand(brandIds, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialogWithMessage("请等待...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                dismissWaitDialog();
                try {
                    ArrayList<Car> brands = new ArrayList<Car>();
                    ResponseParser.checkResult(res);
                    // ids[i] is paired with names[i], so the names string must split into at least
                    // as many parts as the ids: "12,34" with "A,B" yields the cars (12, A) and
                    // (34, B).
                    String[] ids = brandIds.split(",");
                    String[] names = brandNames.split(",");
                    int length = ids.length;
                    for (int i = 0; i < length; i++) {
                        Car brand = new Car();
                        brand.setId(ids[i]);
                        brand.setName(names[i]);
                        brands.add(brand);
                    }
                    // setItems gets only the brands from this result, so the list then shows just
                    // the brands the user just chose.
                    brandAdapter.setItems(brands);
                } catch (JSONException e) {
                    e.printStackTrace();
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

    private void loadBrands() {
        ApiService.getMyBrands(new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialogWithMessage("请等待...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                dismissWaitDialog();
                try {
                    // If parsing throws, setItems is skipped and the adapter keeps its earlier
                    // rows.
                    ArrayList<Car> brands = ResponseParser.parseBrandList(res);
                    brandAdapter.setItems(brands);
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Takes the clicked view from inside a row; getPositionForView maps it to that row's position,
     * which is used directly as the adapter index because this plain ListView has no header row.
     */
    public void deleteBrand(View view) {
        int index = brandList.getPositionForView(view);
        Car brand = brandAdapter.getItem(index);
        deleteBrand(index, brand.getId());
    }

    /**
     * The position is fixed when the request starts, and the server must confirm the delete before
     * that row is removed.
     */
    private void deleteBrand(final int position, String id) {
        ApiService.deleteBrand(id, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                showWaitDialogWithMessage("请等待...");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String res) {
                dismissWaitDialog();
                try {
                    ResponseParser.checkResult(res);
                    // The row is removed only after checkResult returns without throwing, so
                    // a rejected delete keeps it.
                    brandAdapter.getItems().remove(position);
                    brandAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String res, Throwable error) {
                dismissWaitDialog();
                error.printStackTrace();
                // Unlike the other failure handlers, this one ignores the response body and always
                // shows the same message.
                ToastUtil.show("删除品牌失败");
            }
        });
    }
}
