/*
 * Lets the user choose a category for a new brand name typed on the brand-selection screen, then
 * submits the name and the category id together. onCreate binds the views and then calls
 * readExtras, which stores the "searchStr" text and adds one radio button per category from the
 * "titleList" extra. Clicking a button records its category's cid. The send button passes
 * searchStr and the last recorded cid to submitBrandType, whose callbacks are empty.
 */
package com.pelvedor.gzq.activity.modified;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.FlowRadioGroup;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.SelectorBrandTitleEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogHelper;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

public class SelectorBrandTypeActivity extends BaseActivity implements View.OnClickListener {
    private TextView sendTv;
    private ImageView backIv;
    private FlowRadioGroup typeRadioGroup;
    private List<SelectorBrandTitleEntity> titleList = new ArrayList<>();
    private String searchStr = "";
    /**
     * Stays "" until a radio button is clicked, so tapping send first submits an empty cid.
     */
    private String cid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_brand_type);
        // initViews binds typeRadioGroup, and readExtras inflates buttons into it, so the
        // order is fixed.
        initViews();
        readExtras();
    }

    private void readExtras() {
        // searchStr keeps its "" default unless the extra is present and non-null.
        if (getIntent().hasExtra("searchStr") && getIntent().getStringExtra("searchStr") != null) {
            searchStr = getIntent().getStringExtra("searchStr");
        }
        if (getIntent().hasExtra("titleList")) {
            ArrayList<SelectorBrandTitleEntity> list = (ArrayList<SelectorBrandTitleEntity>) getIntent().getSerializableExtra("titleList");
            // A missing or empty category list adds no buttons, and the group stays empty.
            if (list != null && !list.isEmpty()) {
                LogHelper.error("AA", list.size() + "AAAAAlll");
                final LayoutInflater inflater = LayoutInflater.from(this);
                for (int i = 0; i < list.size(); i++) {
                    // Null entries and entries with an empty cname are skipped, so there can be
                    // fewer buttons than list entries.
                    if (list.get(i) != null && !StringUtils.isEmpty(list.get(i).cname)) {
                        final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.selector_radiobutton, typeRadioGroup, false);
                        radioButton.setText(list.get(i).cname.trim());
                        // The tag holds the category entity, so the click handler can read its cid
                        // without indexing back into the list.
                        radioButton.setTag(list.get(i));
                        typeRadioGroup.addView(radioButton);
                        radioButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Checks the tapped button, then records its category id, which
                                // the send button submits.
                                radioButton.setChecked(true);
                                cid = ((SelectorBrandTitleEntity) radioButton.getTag()).cid;
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_brand_type_back_iv:
                finish();
                break;
            case R.id.selector_brand_type_send_tv:
                submitBrandType(searchStr, cid);
                break;
        }
    }

    private void initViews() {
        sendTv = (TextView) findViewById(R.id.selector_brand_type_send_tv);
        backIv = (ImageView) findViewById(R.id.selector_brand_type_back_iv);
        typeRadioGroup = (FlowRadioGroup) findViewById(R.id.selector_brand_type_selector_fl);
        sendTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
    }

    /**
     * Sends the brand name and the category id in one request. Both callbacks are empty, so the
     * screen stays open after success or failure until the back icon is tapped.
     */
    private void submitBrandType(String bname, String cid) {
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .attachBrandInfo(bname, cid)
                .enqueue(new JsonCallback<BaseEntity>(this, true, true) {
                    @Override
                    public void onResponse(BaseEntity result, int resultCode, String message) {

                    }

                    @Override
                    public void onResponseFail(Call<BaseEntity> call, Throwable throwable) {

                    }
                });
    }

}
