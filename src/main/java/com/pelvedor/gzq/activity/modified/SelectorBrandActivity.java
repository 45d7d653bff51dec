/*
 * Lets the user pick brands and return them to the caller. The brands come from a category list
 * with a brand pane, or from a keyword search, and each pick is shown as a chip in a flow layout.
 * The limit is five brands, or one when the type extra is "7". onCreate binds the views and
 * listeners, rebuilds chips from the "selectorList" extra, then fetches the categories, and
 * clicking a category fills the brand pane from that category's brand field. A search clears
 * searchList and refills it through searchBrands. An empty result becomes a single placeholder
 * row, and clicking that row opens SelectorBrandTypeActivity. selectedList is shared by every
 * click handler and chip long-press handler, and it is returned under result code 13004 when send
 * is tapped.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.SelectorBrandAdapter;
import com.pelvedor.gzq.adapter.BrandTitleAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.customview.ScrollToFirstListView;
import com.pelvedor.gzq.entity.BranadSelectorInfo;
import com.pelvedor.gzq.entity.SelectorBrandEntity;
import com.pelvedor.gzq.entity.SelectorBrandInfo;
import com.pelvedor.gzq.entity.SelectorBrandTitleEntity;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;

import retrofit2.Call;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectorBrandActivity extends BaseActivity implements View.OnClickListener {
    private TextView sendTv;
    private ImageView backIv;
    private ImageView searchCloseIv;
    private EditText searchEt;
    private LinearLayout selectorLl;
    private LinearLayout titleLl;
    private FlowLayout selectorFl;
    private ScrollToFirstListView titleLv;
    private ScrollToFirstListView contentLv;
    private ScrollToFirstListView searchLv;

    /**
     * contentAdapter and searchAdapter share one adapter class. They are bound to different lists,
     * so the category pane and the search results can be refreshed separately.
     */
    private SelectorBrandAdapter contentAdapter;
    private BrandTitleAdapter titleAdapter;
    private SelectorBrandAdapter searchAdapter;

    private List<SelectorBrandEntity> contentList = new ArrayList<>();
    private List<SelectorBrandTitleEntity> titleList = new ArrayList<>();
    /**
     * The chosen brands, in the order they were added. Each entry has one chip in selectorFl whose
     * tag is that same entity object, which is how a chip's long-press finds its entry again.
     */
    private List<SelectorBrandEntity> selectedList = new ArrayList<>();
    private List<SelectorBrandEntity> searchList = new ArrayList<>();
    /**
     * Scratch flag for the duplicate check in the two item-click handlers. It is set during the
     * scan and reset to false after each check, so the next click starts from false.
     */
    private boolean hasSelected = false;
    /**
     * Read from the "type" extra in initViews. The value "7" lowers the selection limit from five
     * brands to one.
     */
    private String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selector_brand);
        // initViews must run first. restoreSelectedBrands writes into selectorFl and selectorLl, and
        // loadBrands's callback uses the adapters, and all of these are bound here.
        initViews();
        restoreSelectedBrands();
        loadBrands();
    }

    /**
     * Copies the brands passed in the "selectorList" extra into selectedList and builds one chip
     * per entry. Each chip shows the trimmed cname, or stays blank when cname is empty. Each chip
     * gets a long-press handler that removes both its entry and the chip itself.
     */
    private void restoreSelectedBrands() {
        // When the extra is absent, no chips are built, but the visibility check at the end still
        // runs, so the selected-brands panel starts hidden.
        if (((ArrayList<SelectorBrandEntity>) getIntent().getSerializableExtra("selectorList")) != null) {
            selectedList.addAll((ArrayList<SelectorBrandEntity>) getIntent().getSerializableExtra("selectorList"));
            final LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < selectedList.size(); i++) {
                final TextView tagView = (TextView) inflater.inflate(R.layout.selector_tv, selectorFl, false);
                if (!StringUtils.isEmpty(selectedList.get(i).cname)) {
                    tagView.setText(selectedList.get(i).cname.trim());
                }
                tagView.setTag(selectedList.get(i));
                tagView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The tag holds the same entity object that was added to selectedList, so
                        // equals finds the matching entry. A long-press returns true, which
                        // consumes the event.
                        for (int j = 0; j < selectedList.size(); j++) {
                            if (tagView.getTag().equals(selectedList.get(j))) {
                                selectedList.remove(j);
                                selectorFl.removeView(tagView);
                                // After each removal the panel is re-evaluated, so it disappears
                                // once the last chip is gone.
                                if (selectedList.size() > 0) {
                                    selectorLl.setVisibility(View.VISIBLE);
                                } else {
                                    selectorLl.setVisibility(View.GONE);
                                }
                            }
                        }
                        return true;
                    }
                });
                selectorFl.addView(tagView);
            }
        }
        // selectorLl is visible only while at least one brand is selected. The same check follows
        // every add and every removal in this class.
        if (selectedList.size() > 0) {
            selectorLl.setVisibility(View.VISIBLE);
        } else {
            selectorLl.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        // A missing or empty type is stored as "", so the later type.trim() calls in the click
        // handlers always have a non-null string.
        type = getIntent().getStringExtra("type");
        if (StringUtils.isEmpty(type)) type = "";
        sendTv = (TextView) findViewById(R.id.selector_brand_send_tv);
        backIv = (ImageView) findViewById(R.id.selector_brand_back_iv);
        searchCloseIv = (ImageView) findViewById(R.id.selector_brand_search_close_iv);
        searchEt = (EditText) findViewById(R.id.selector_brand_search_et);
        titleLv = (ScrollToFirstListView) findViewById(R.id.selector_brand_title_lv);
        contentLv = (ScrollToFirstListView) findViewById(R.id.selector_brand_content_lv);
        searchLv = (ScrollToFirstListView) findViewById(R.id.selector_brand_search_lv);
        selectorFl = (FlowLayout) findViewById(R.id.selector_brand_selector_fl);
        selectorLl = (LinearLayout) findViewById(R.id.selector_brand_selector_ll);
        titleLl = (LinearLayout) findViewById(R.id.selector_brand_title_ll);

        // The adapters wrap the list fields themselves. Handlers therefore change the lists in
        // place and call notifyDataSetChanged instead of building new adapters.
        titleAdapter = new BrandTitleAdapter(this, titleList);
        titleLv.setAdapter(titleAdapter);
        contentAdapter = new SelectorBrandAdapter(this, contentList);
        contentLv.setAdapter(contentAdapter);
        searchAdapter = new SelectorBrandAdapter(this, searchList);
        searchLv.setAdapter(searchAdapter);

        sendTv.setOnClickListener(this);
        backIv.setOnClickListener(this);
        searchCloseIv.setOnClickListener(this);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field holds text, and hides again when the
                // text is deleted.
                if (searchEt.getText().toString().length() > 0) {
                    searchCloseIv.setVisibility(View.VISIBLE);
                } else {
                    searchCloseIv.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandled = false;
                // Only the search IME action is consumed here. Any other action returns false and
                // gets the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    // Whitespace-only input counts as empty and shows a toast. Otherwise the old
                    // results are cleared first, because searchBrands appends to searchList.
                    if (!searchEt.getText().toString().trim().isEmpty()) {
                        searchList.clear();
                        searchAdapter.notifyDataSetChanged();
                        searchBrands(searchEt.getText().toString().trim());
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                    isHandled = true;
                }
                return isHandled;
            }
        });
        titleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped category, scrolls the category list back to the top, and
                // replaces the brand pane with that category's brands. A null category or an empty
                // brand list leaves the pane empty.
                titleAdapter.setSelectedPosition(position);
                titleLv.setSelection(0);
                titleAdapter.notifyDataSetInvalidated();
                contentList.clear();
                contentAdapter.notifyDataSetChanged();
                if (titleList.get(position) != null && titleList.get(position).brand != null && !titleList.get(position).brand.isEmpty()) {
                    contentList.addAll(titleList.get(position).brand);
                    contentAdapter.notifyDataSetChanged();
                }
            }
        });
        searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row built by searchBrands carries this literal as its cid.
                // Clicking it opens SelectorBrandTypeActivity with the raw search text and a copy
                // of the categories instead of selecting the row.
                if ("新建品牌".equals(searchList.get(position).cid)) {
                    Intent intent = new Intent(SelectorBrandActivity.this, SelectorBrandTypeActivity.class);
                    intent.putExtra("searchStr", searchList.get(position).bname);
                    intent.putExtra("titleList", new ArrayList<>(titleList));
                    startActivity(intent);
                    return;
                }
                // Limit check. With type "7", any existing pick blocks a new one. Otherwise a size
                // above 4 means five are already chosen. For example, with 4 chosen the click adds
                // a fifth, and with 5 chosen it shows the toast.
                if (type.trim().equals("7") && selectedList.size() >= 1) {
                    ToastUtil.showCentered("最多只能选择1个品牌，请长按删除后再添加");
                } else {
                    if (selectedList.size() > 4) {
                        ToastUtil.showCentered("最多只能选择5个品牌，请长按删除后再添加");
                    } else {
                        final LayoutInflater inflater = LayoutInflater.from(SelectorBrandActivity.this);
                        // An empty selection skips the duplicate scan and goes straight to the
                        // first-pick branch below. Otherwise the tapped row's cname is compared
                        // with every selected cname.
                        if (!selectedList.isEmpty()) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                if (searchList.get(position).cname.equals(selectedList.get(i).cname)) {
                                    hasSelected = true;
                                }
                            }
                            // No cname match was found, so the tapped entity is added and gets its
                            // own chip with the same long-press removal as the restored chips.
                            if (!hasSelected) {
                                selectedList.add(searchList.get(position));
                                final TextView tagView = (TextView) inflater.inflate(R.layout.selector_tv, selectorFl, false);
                                if (!StringUtils.isEmpty(searchList.get(position).cname)) {
                                    tagView.setText(searchList.get(position).cname.trim());
                                }
                                tagView.setTag(searchList.get(position));
                                tagView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        for (int j = 0; j < selectedList.size(); j++) {
                                            if (tagView.getTag().equals(selectedList.get(j))) {
                                                selectedList.remove(j);
                                                selectorFl.removeView(tagView);
                                                if (selectedList.size() > 0) {
                                                    selectorLl.setVisibility(View.VISIBLE);
                                                } else {
                                                    selectorLl.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                });
                                selectorFl.addView(tagView);
                            } else {
                                if (!StringUtils.isEmpty(searchList.get(position).cname)) {
                                    ToastUtil.showCentered("您已选择了【" + searchList.get(position).cname.trim() + "】品牌");
                                }
                            }
                            // Resets the flag so a duplicate found on this click does not block
                            // the next click.
                            hasSelected = false;
                        } else {//第一次选择
                            selectedList.add(searchList.get(position));
                            final TextView tagView = (TextView) inflater.inflate(R.layout.selector_tv, selectorFl, false);
                            if (!StringUtils.isEmpty(searchList.get(position).cname)) {
                                tagView.setText(searchList.get(position).cname.trim());
                            }
                            tagView.setTag(searchList.get(position));
                            tagView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    for (int j = 0; j < selectedList.size(); j++) {
                                        if (tagView.getTag().equals(selectedList.get(j))) {
                                            selectedList.remove(j);
                                            selectorFl.removeView(tagView);
                                            if (selectedList.size() > 0) {
                                                selectorLl.setVisibility(View.VISIBLE);
                                            } else {
                                                selectorLl.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    return true;
                                }
                            });
                            selectorFl.addView(tagView);
                        }
                        // Re-evaluates the panel after the add or toast, so the first pick makes
                        // it appear.
                        if (selectedList.size() > 0) {
                            selectorLl.setVisibility(View.VISIBLE);
                        } else {
                            selectorLl.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same limits and duplicate rules as the search handler, applied to the category
                // brand pane.
                if (type.trim().equals("7") && selectedList.size() >= 1) {
                    ToastUtil.showCentered("最多只能选择1个品牌，请长按删除后再添加");
                } else {
                    if (selectedList.size() > 4) {
                        ToastUtil.showCentered("最多只能选择5个品牌，请长按删除后再添加");
                    } else {
                        final LayoutInflater inflater = LayoutInflater.from(SelectorBrandActivity.this);
                        if (!selectedList.isEmpty()) {
                            for (int i = 0; i < selectedList.size(); i++) {
                                // A row with a null cname never counts as a duplicate, so it is
                                // always added while there is room.
                                if (contentList.get(position).cname != null && contentList.get(position).cname.equals(selectedList.get(i).cname)) {
                                    hasSelected = true;
                                }
                            }
                            if (!hasSelected) {
                                selectedList.add(contentList.get(position));
                                final TextView tagView = (TextView) inflater.inflate(R.layout.selector_tv, selectorFl, false);
                                if (!StringUtils.isEmpty(contentList.get(position).cname)) {
                                    tagView.setText(contentList.get(position).cname.trim());
                                }
                                tagView.setTag(contentList.get(position));
                                tagView.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {
                                        for (int j = 0; j < selectedList.size(); j++) {
                                            if (tagView.getTag().equals(selectedList.get(j))) {
                                                selectedList.remove(j);
                                                selectorFl.removeView(tagView);
                                                if (selectedList.size() > 0) {
                                                    selectorLl.setVisibility(View.VISIBLE);
                                                } else {
                                                    selectorLl.setVisibility(View.GONE);
                                                }
                                            }
                                        }
                                        return true;
                                    }
                                });
                                selectorFl.addView(tagView);
                            } else {
                                if (!StringUtils.isEmpty(contentList.get(position).cname)) {
                                    ToastUtil.showCentered("您已选择了【" + contentList.get(position).cname.trim() + "】品牌");
                                }
                            }
                            hasSelected = false;
                        } else {//第一次选择
                            selectedList.add(contentList.get(position));
                            final TextView tagView = (TextView) inflater.inflate(R.layout.selector_tv, selectorFl, false);
                            if (!StringUtils.isEmpty(contentList.get(position).cname)) {
                                tagView.setText(contentList.get(position).cname.trim());
                            }
                            tagView.setTag(contentList.get(position));
                            tagView.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    for (int j = 0; j < selectedList.size(); j++) {
                                        if (tagView.getTag().equals(selectedList.get(j))) {
                                            selectedList.remove(j);
                                            selectorFl.removeView(tagView);
                                            if (selectedList.size() > 0) {
                                                selectorLl.setVisibility(View.VISIBLE);
                                            } else {
                                                selectorLl.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                    return true;
                                }
                            });
                            selectorFl.addView(tagView);
                        }
                        if (selectedList.size() > 0) {
                            selectorLl.setVisibility(View.VISIBLE);
                        } else {
                            selectorLl.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selector_brand_send_tv:
                Intent intent = new Intent();
                // Returns the selection under the same "selectorList" key that
                // restoreSelectedBrands reads. A caller can pass the result back in to reopen the
                // screen with the same chips.
                intent.putExtra("selectorList", (Serializable) selectedList);
                setResult(13004, intent);
                finish();
                break;
            case R.id.selector_brand_back_iv:
                finish();
                break;
            case R.id.selector_brand_search_close_iv:
                // Clears the query and switches from the search results back to the category panel
                // that searchBrands hid.
                StringUtils.hideKeyboard(v);
                searchEt.setText("");
                searchCloseIv.setVisibility(View.GONE);
                titleLl.setVisibility(View.VISIBLE);
                searchLv.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 方法描述：初始化数据
     */
    public void loadBrands() {
        // Fetches the category list once, from onCreate. On success it appends the categories to
        // titleList and shows the first category's brands. The failure callback is empty, so the
        // panes stay empty when the fetch fails.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getSelectorBrand()
                .enqueue(new JsonCallback<SelectorBrandInfo>(this, true, true) {
                    @Override
                    public void onResponse(SelectorBrandInfo result, int resultCode, String message) {
                        // titleList is appended, not replaced. This is safe only because
                        // loadBrands runs once, from onCreate.
                        if (result != null && result.getList() != null) {
                            titleList.addAll(result.getList());
                            // get(0) is reached only when there is at least one category.
                            if (!result.getList().isEmpty()) {
                                showContentBrands(result.getList().get(0).brand);
                            }
                            titleAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onResponseFail(Call<SelectorBrandInfo> call, Throwable throwable) {

                    }
                });
    }

    /**
     * 方法描述：搜索品牌
     */
    private void searchBrands(final String cname) {
        // Queries brands matching cname and appends them to searchList, which the caller has
        // already cleared. When the response's list is present but empty, a single placeholder row
        // is added so the user can create the brand.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
                .getSelectorSingelBrand(cname)
                .enqueue(new JsonCallback<BranadSelectorInfo>() {
                    @Override
                    public void onResponse(BranadSelectorInfo result, int resultCode, String message) {
                        if (result != null && result.getList() != null) {
                            if (result.getList() != null && !result.getList().isEmpty()) {
                                searchList.addAll(result.getList());
                            } else {
                                // Placeholder row: cname is the marker text followed by the query
                                // in double quotes, for display. cid is the marker alone, which
                                // the search click handler tests for. bname holds the raw query.
                                // For the query abc, bname is "abc" and cname ends in "abc"
                                // wrapped in quotes.
                                SelectorBrandEntity model = new SelectorBrandEntity();
                                model.cname = "新建品牌" + "\"" + cname + "\"";
                                model.cid = "新建品牌";
                                model.bname = cname;
                                searchList.add(model);
                            }
                            searchAdapter.notifyDataSetChanged();
                        }
                        // Both callbacks swap the category panel for the search list, even when
                        // nothing was added. The close icon's handler is what brings the
                        // categories back.
                        titleLl.setVisibility(View.GONE);
                        searchLv.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponseFail(Call<BranadSelectorInfo> call, Throwable throwable) {
                        titleLl.setVisibility(View.GONE);
                        searchLv.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Shows one category's brands and marks the first category as selected, so it only fits the
     * first category. A null brandList leaves the brand list empty.
     */
    private void showContentBrands(List<SelectorBrandEntity> brandList) {
        contentList.clear();
        // The first category is always highlighted here, which matches the caller, loadBrands,
        // passing the first category's brands.
        titleAdapter.setSelectedPosition(0);
        if (brandList != null) {
            contentList.addAll(brandList);
        }
        contentAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates to the base class, and no result is read. SelectorBrandTypeActivity is
        // opened with startActivity, so it returns no result to this screen.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
