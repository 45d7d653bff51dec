/*
 * Runs a keyword search screen with eight tabbed result lists inside a ViewPager, each tab a
 * pull-to-refresh list backed by one of five adapters, where the first four tabs share one case
 * list and adapter. A tab change, a pull-down or a keyboard search resets paging and all lists,
 * then calls requestSearch, which sends the keyword, page, category type and follow type to the
 * full-search API. Each successful reply rewrites every tab title with its category count and may
 * jump to the first tab with results. It then appends the active category's items to that
 * category's list. The shared fields page, total, tabIndex and searchType tie these callbacks
 * together, so each callback must keep them in step with the visible tab.
 */
package com.pelvedor.gzq.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.FriendAdapter;
import com.pelvedor.gzq.adapter.IndicatorAdapter;
import com.pelvedor.gzq.adapter.SearchShopAdapter;
import com.pelvedor.gzq.adapter.ProductsAdapter;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.adapter.UsedShowAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.FriendEntity;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.ProductsEntity;
import com.pelvedor.gzq.entity.SearchModelEntity;
import com.pelvedor.gzq.entity.ShopEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.entity.UsedEntity;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the search state in fields that the tab, pull, editor and reply callbacks all read and
 * reset, so a change to one of them affects all four paths.
 */
public class SearchAttentionActivity extends BaseActivity implements View.OnClickListener {

    private TextView cancelView;
    private EditText searchEdit;
    private ViewPager viewPager;
    /**
     * Pager adapter over pageViews and pageTitles; updateTabTitles edits pageTitles in place and
     * then notifies this adapter so the tab labels redraw.
     */
    private IndicatorAdapter indicatorAdapter;

    private TabPageIndicator tabIndicator;
    /**
     * Eight inflated pages indexed by tab position; requestSearch and its reply handlers find the
     * list whose refresh they end by looking up tabIndex in here.
     */
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Tab labels in the same order as pageViews; updateTabTitles replaces entry i with a counted
     * label for tab i, so the order here must match the page order.
     */
    private ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Reassigned for each page in initViews, so after setup it refers to the eighth page's list.
     */
    private PullToRefreshListView listView;
    /**
     * Shared by tabs 0 to 3, which all draw caseList whatever category that tab stands for.
     */
    private ShowFieldAdapter caseAdapter;
    private ProductsAdapter productsAdapter;
    private UsedShowAdapter usedPartsAdapter;
    private SearchShopAdapter shopAdapter;
    private FriendAdapter friendAdapter;

    /**
     * True until a reply reaches updateTabTitles; while it is true, that reply moves the pager to
     * the first tab with results. A keyboard search sets it back to true for the new keyword.
     */
    private Boolean firstLoad = true;
    /**
     * Next page number to send. It starts at 1 and rises by one after a reply that adds items, and
     * for products after any reply carrying a products block.
     */
    private int page = 1;
    /**
     * Result total reported for the active category. Starting at 1 lets the first request pass the
     * gate in requestSearch while every list is empty (0 < 1). A reported total of 0 blocks
     * further requests until a reset puts it back to 1.
     */
    private int total = 1;
    /**
     * Set on page selection; refresh completion is always sent to this tab's list, even when the
     * reply belongs to a tab the user has since left.
     */
    private int tabIndex = 0; //view标识

    //搜索类型 1-8分别是 商铺 车友 案例 改装件 二手件 拍客 车型库 活动
    private int searchType = 0;
    /**
     * Trimmed keyword sent with each request and shown in the no-results toast.
     */
    private String searchKeyword = "";

    /**
     * Sent with every search request; it stays empty unless the launching intent supplies
     * followType.
     */
    private String followType = "";

    /**
     * Result lists that grow page by page. Each reset clears all five together, and requestSearch
     * only sends a request while all five sizes are below total.
     */
    private List<ProductsEntity> productsList = new ArrayList<>();
    /**
     * Holds case, snapshot, car model and activity items alike, depending on which of searchType
     * 3, 6, 7 or 8 is active.
     */
    private List<ShowTimeEntity> caseList = new ArrayList<>();
    private List<UsedEntity> usedPartsList = new ArrayList<>();
    private List<ShopEntity> shopList = new ArrayList<>();
    private List<FriendEntity> friendList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, since Android requires window features to be set before
        // any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_search_all);

        // Views, pages and adapters must exist before loadExtras, because it writes to
        // searchEdit and requestSearch reads pageViews.
        initViews();
        loadExtras();


    }

    /**
     * Starts a search only when the launching intent carries type and a non-blank searchStr;
     * otherwise the screen waits for a keyboard search. The type extra becomes searchType as
     * given, defaulting to 0, even though tab 0 is the one shown. The first reply's jump to the
     * first tab with results may then select a different tab, which loads its own type.
     */
    private void loadExtras() {
        if (getIntent().hasExtra("type") && getIntent().hasExtra("searchStr") && !StringUtils.isEmpty(getIntent().getStringExtra("searchStr"))) {

            if (getIntent().hasExtra("followType") && getIntent().hasExtra("followType")){
                followType = getIntent().getStringExtra("followType");
            }

            searchKeyword = getIntent().getStringExtra("searchStr").trim();
            searchEdit.setText(searchKeyword);

            searchType = getIntent().getIntExtra("type", 0);
            requestSearch();
        }
    }

    /**
     * Tab order here, 案例 through 二手, fixes the position-to-searchType mapping in onPageSelected
     * and the title slots in updateTabTitles, so changing one of them means changing the other two
     * as well.
     */
    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.search_attention_et);
        searchEdit.setBackgroundResource(R.drawable.discover_search_shape);
        cancelView = (TextView) findViewById(R.id.search_attention_cacle_tv);
        tabIndicator = (TabPageIndicator) findViewById(R.id.all_search_indicator);

        searchEdit.setHint("搜品牌、案例、配件、改装店");
        viewPager = (ViewPager) findViewById(R.id.all_search_pager);

        caseAdapter = new ShowFieldAdapter(this, this, caseList, 2);
        productsAdapter = new ProductsAdapter(this, productsList);
        usedPartsAdapter = new UsedShowAdapter(this, usedPartsList);
        shopAdapter = new SearchShopAdapter(this, shopList);
        friendAdapter = new FriendAdapter(this, friendList);

        cancelView.setOnClickListener(this);

        pageTitles.add("案例");
        pageTitles.add("随拍");
        pageTitles.add("车模");
        pageTitles.add("活动");
        pageTitles.add("改装店");
        pageTitles.add("车友");
        pageTitles.add("改装件");
        pageTitles.add("二手");

        // Each pass inflates one page, enables both pull directions, attaches that position's
        // adapter and installs its refresh listener.
        for (int i = 0; i < 8; i++) {
            View item = View.inflate(this, R.layout.item_search_listview_ll, null);
            listView = (PullToRefreshListView) item.findViewById(R.id.item_search_all_refush_lv);
            // BOTH lets a pull down restart the search and a pull up fetch the next page.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            setupListRefreshLabels(listView, this);
            pageViews.add(item);

            switch (i) {
                case 0:
                case 1:
                case 2:
                case 3:
                    ( (PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_search_all_refush_lv) ).setAdapter(caseAdapter);
                    break;

                case 4:
                    ( (PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_search_all_refush_lv) ).setAdapter(shopAdapter); //店铺
                    break;

                case 5:
                    ( (PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_search_all_refush_lv) ).setAdapter(friendAdapter); //车友
                    break;

                case 6:
                    ( (PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_search_all_refush_lv) ).setAdapter(productsAdapter); //改装件
                    break;

                case 7:
                    ( (PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_search_all_refush_lv) ).setAdapter(usedPartsAdapter); //二手
                    break;
            }
            // Looked up again into a local so the anonymous listener captures this page's own list
            // for updateListRefreshTime.
            PullToRefreshListView refreshList = (PullToRefreshListView) pageViews.get(i).findViewById(R.id.item_search_all_refush_lv);
            refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    updateListRefreshTime(refreshList, SearchAttentionActivity.this);
                    page = 1;
                    total = 1;
                    caseList.clear();
                    productsList.clear();
                    usedPartsList.clear();
                    shopList.clear();
                    friendList.clear();
                    shopAdapter.notifyDataSetChanged();
                    caseAdapter.notifyDataSetChanged();
                    productsAdapter.notifyDataSetChanged();
                    usedPartsAdapter.notifyDataSetChanged();
                    friendAdapter.notifyDataSetChanged();
                    requestSearch();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    requestSearch();
                }
            });

        }

        indicatorAdapter = new IndicatorAdapter(pageViews, pageTitles);
        viewPager.setAdapter(indicatorAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (firstLoad == false){
                    viewPager.setCurrentItem(position);
                }
                tabIndex = position;
                page = 1;
                total = 1;
                caseList.clear();
                productsList.clear();
                usedPartsList.clear();
                shopList.clear();
                friendList.clear();
                shopAdapter.notifyDataSetChanged();
                caseAdapter.notifyDataSetChanged();
                productsAdapter.notifyDataSetChanged();
                usedPartsAdapter.notifyDataSetChanged();
                friendAdapter.notifyDataSetChanged();

                StringUtils.hideKeyboard(searchEdit);

                switch (position) {
                    case 0:
                        searchType = 3; //案例
                        break;

                    case 1:
                        searchType = 6; //随拍
                        break;

                    case 2:
                        searchType = 7; //车模
                        break;

                    case 3:
                        searchType = 8; //活动
                        break;

                    case 4:
                        searchType = 1; //店铺
                        break;

                    case 5:
                        searchType = 2; //车友
                        break;

                    case 6:
                        searchType = 4; //改装件
                        break;

                    case 7:
                        searchType = 5; //二手
                        break;
                }

                requestSearch();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Handles only the keyboard's search action. It is consumed (returns true) even when the
        // text is blank, while any other action returns false so the default handling runs.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        StringUtils.hideKeyboard(v);
                        //搜索功能
                        if (!searchEdit.getText().toString().trim().isEmpty()) {
                            searchKeyword = searchEdit.getText().toString().trim();

                            // Lets the reply to this new keyword move the pager to the first tab
                            // with results.
                            firstLoad = true;

                            // Moving the pager to the first tab sends the page-1 request from
                            // onPageSelected, so only a search from that tab sends it below.
                            boolean onFirstTab = viewPager.getCurrentItem() == 0;
                            viewPager.setCurrentItem(0);
                            tabIndex = 0;
                            page = 1;
                            total = 1;
                            caseList.clear();
                            productsList.clear();
                            usedPartsList.clear();
                            shopList.clear();
                            friendList.clear();
                            shopAdapter.notifyDataSetChanged();
                            caseAdapter.notifyDataSetChanged();
                            productsAdapter.notifyDataSetChanged();
                            usedPartsAdapter.notifyDataSetChanged();
                            friendAdapter.notifyDataSetChanged();

                            StringUtils.hideKeyboard(searchEdit);
                            // Needed when the search starts from tab 0, where no page change fires
                            // onPageSelected to set the type.
                            searchType = 3;
                            if (onFirstTab) {
                                requestSearch();
                            }
                        }
                        return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends one page request for the active category while every list is shorter than total; since
     * resets clear all lists, in effect only the active list is tested. Example: with total 25 and
     * caseList holding 20, 20 < 25 sends the request. Once 25 items are held, 25 < 25 fails and
     * the else branch only ends the pull animation after 500 ms.
     */
    private void requestSearch() {
        if (caseList.size() < total && productsList.size() < total && usedPartsList.size() < total && shopList.size() < total && friendList.size() < total) {
            // Records the type at send time so the reply can tell whether the tab changed while
            // the request was out.
            final int requestType = searchType;

            ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).fullSearchWithKeyword(page + "", searchKeyword, searchType + "", followType + "").enqueue(new JsonCallback<FullSearchEntity>(this, true, true) {
                @Override
                public void onResponse(FullSearchEntity response, int code, String message) {
                    // Only a state of "1" counts as success; for any other reply the refresh is
                    // just ended.
                    if (response != null && !StringUtils.isEmpty(response.getState()) && response.getState().trim().equals("1")) {
                        if (response.group != null && response.group.size() > 0) {
                            // Titles are refreshed from every category's total even when the type
                            // check below skips the items.
                            updateTabTitles(response.group);

                            // A tab change since the request, the jump above included, cleared the
                            // lists and asked for its own type; this answer is not parsed as that type.
                            if (searchType == requestType) switch (searchType) {
                                case 3: // 案例
                                    if (response.group.get(0).cases != null) {
                                        // total updates even when this page brings no items, but
                                        // page advances only when items arrive, so a later pull
                                        // asks for the same page again.
                                        total = response.group.get(0).cases.total;

                                        if (response.group.get(0).cases.list != null && response.group.get(0).cases.list.size() > 0) {
                                            page++;
                                            caseList.addAll(response.group.get(0).cases.list);
                                            caseAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;

                                // Snapshots, car models and activities all go into caseList, which
                                // caseAdapter shows on each of tabs 0 to 3.
                                case 6: //拍客
                                    if (response.group.get(0).takepic != null) {
                                        total = response.group.get(0).takepic.total;

                                        if (response.group.get(0).takepic.list != null && response.group.get(0).takepic.list.size() > 0) {
                                            page++;
                                            caseList.addAll(response.group.get(0).takepic.list);
                                            caseAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;

                                case 7: //车型库
                                    if (response.group.get(0).carmodel != null) {
                                        total = response.group.get(0).carmodel.total;

                                        if (response.group.get(0).carmodel.list != null && response.group.get(0).carmodel.list.size() > 0) {
                                            page++;
                                            caseList.addAll(response.group.get(0).carmodel.list);
                                            caseAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;

                                case 8: //活动
                                    if (response.group.get(0).activity != null) {
                                        total = response.group.get(0).activity.total;

                                        if (response.group.get(0).activity.list != null && response.group.get(0).activity.list.size() > 0) {
                                            page++;
                                            caseList.addAll(response.group.get(0).activity.list);
                                            caseAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;

                                case 1: // 店铺
                                    // Unlike the case-list branches, total changes here only when
                                    // the page has items, so an empty page leaves the previous
                                    // total in place; the used-parts and friends branches work the
                                    // same way.
                                    if (response.group.get(0).shop != null && response.group.get(0).shop.list != null && response.group.get(0).shop.list.size() > 0) {
                                        total = response.group.get(0).shop.total;
                                        page++;
                                        shopList.addAll(response.group.get(0).shop.list);
                                        shopAdapter.notifyDataSetChanged();
                                    }
                                    break;

                                case 4: //改装件
                                    if (response.group.get(0).products != null) {
                                        total = response.group.get(0).products.total;
                                        // page advances whenever a products block is present, even
                                        // with an empty list, so the next pull asks for the
                                        // following page.
                                        page++;

                                        if (response.group.get(0).products.list != null && response.group.get(0).products.list.size() > 0) {
                                            productsList.addAll(response.group.get(0).products.list);
                                            productsAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    break;

                                case 5: //二手
                                    if (response.group.get(0).usedparts != null && response.group.get(0).usedparts.list != null && response.group.get(0).usedparts.list.size() > 0) {
                                        total = response.group.get(0).usedparts.total;
                                        page++;
                                        usedPartsList.addAll(response.group.get(0).usedparts.list);
                                        usedPartsAdapter.notifyDataSetChanged();
                                    }
                                    break;

                                case 2: //车友
                                    if (response.group.get(0).carfriends != null && response.group.get(0).carfriends.list != null && response.group.get(0).carfriends.list.size() > 0) {
                                        total = response.group.get(0).carfriends.total;
                                        page++;
                                        friendList.addAll(response.group.get(0).carfriends.list);
                                        friendAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                        }

                        // The toast appears only when all eight category totals are 0, a missing
                        // group or category counting as 0. It reads every category, not just the
                        // active one.
                        if (response.group == null || response.group.isEmpty() || (response.group.get(0).shop == null || response.group.get(0).shop.total == 0)
                                && (response.group.get(0).carfriends == null || response.group.get(0).carfriends.total == 0) && (response.group.get(0).cases == null || response.group.get(0).cases.total == 0)
                                && (response.group.get(0).products == null || response.group.get(0).products.total == 0) && (response.group.get(0).usedparts == null || response.group.get(0).usedparts.total == 0)
                                && (response.group.get(0).takepic == null || response.group.get(0).takepic.total == 0) && (response.group.get(0).carmodel == null || response.group.get(0).carmodel.total == 0)
                                && (response.group.get(0).activity == null || response.group.get(0).activity.total == 0)) {
                            ToastUtil.showCentered("没有搜索到【" + searchKeyword + "】的数据哦");
                        }
                    }
                    ( (PullToRefreshListView) pageViews.get(tabIndex).findViewById(R.id.item_search_all_refush_lv) ).onRefreshComplete();
                }

                // A failed call leaves page, total and lists unchanged and ends the refresh on the
                // visible tab, so the same page can be pulled again.
                @Override
                public void onResponseFail(Call<FullSearchEntity> call, Throwable throwable) {
                    ( (PullToRefreshListView) pageViews.get(tabIndex).findViewById(R.id.item_search_all_refush_lv) ).onRefreshComplete();
                }
            });
        } else {
            ( (PullToRefreshListView) pageViews.get(tabIndex).findViewById(R.id.item_search_all_refush_lv) ).postDelayed(new Runnable() {
                // tabIndex is read when the 500 ms delay ends, so the refresh is ended on
                // whichever tab is visible at that moment.
                @Override
                public void run() {
                    ( (PullToRefreshListView) pageViews.get(tabIndex).findViewById(R.id.item_search_all_refush_lv) ).onRefreshComplete();
                }
            }, 500);
        }
    }

    /**
     * Only the cancel view is registered with this listener, and it closes the activity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_attention_cacle_tv:
                finish();
                break;
        }
    }

    /**
     * Rewrites each tab label with its category's total, capped as 99+ above 99: a total of 150
     * gives 案例(99+) and 42 gives 案例(42). A null category keeps its previous label. Each slot is
     * removed and re-added at the same index, so the list keeps eight entries in tab order.
     */
    private void updateTabTitles(List<SearchModelEntity> list) {
        if (list.get(0).cases != null) {
            pageTitles.remove(0);
            if (list.get(0).cases.total > 99) {
                pageTitles.add(0, "案例(99+)");
            } else {
                pageTitles.add(0, "案例(" + list.get(0).cases.total + ")");
            }
        }

        if (list.get(0).takepic != null) {
            pageTitles.remove(1);
            if (list.get(0).takepic.total > 99) {
                pageTitles.add(1, "随拍(99+)");
            } else {
                pageTitles.add(1, "随拍(" + list.get(0).takepic.total + ")");
            }
        }

        if (list.get(0).carmodel != null) {
            pageTitles.remove(2);
            if (list.get(0).carmodel.total > 99) {
                pageTitles.add(2, "车模(99+)");
            } else {
                pageTitles.add(2, "车模(" + list.get(0).carmodel.total + ")");
            }
        }

        if (list.get(0).activity != null) {
            pageTitles.remove(3);
            if (list.get(0).activity.total > 99) {
                pageTitles.add(3, "活动(99+)");
            } else {
                pageTitles.add(3, "活动(" + list.get(0).activity.total + ")");
            }
        }

        if (list.get(0).shop != null) {
            pageTitles.remove(4);
            if (list.get(0).shop.total > 99) {
                pageTitles.add(4, "改装店(99+)");
            } else {
                pageTitles.add(4, "改装店(" + list.get(0).shop.total + ")");
            }
        }

        if (list.get(0).carfriends != null) {
            pageTitles.remove(5);
            if (list.get(0).carfriends.total > 99) {
                pageTitles.add(5, "车友(99+)");
            } else {
                pageTitles.add(5, "车友(" + list.get(0).carfriends.total + ")");
            }
        }

        if (list.get(0).products != null) {
            pageTitles.remove(6);
            if (list.get(0).products.total > 99) {
                pageTitles.add(6, "改装件(99+)");
            } else {
                pageTitles.add(6, "改装件(" + list.get(0).products.total + ")");
            }
        }

        if (list.get(0).usedparts != null) {
            pageTitles.remove(7);
            if (list.get(0).usedparts.total > 99) {
                pageTitles.add(7, "二手(99+)");
            } else {
                pageTitles.add(7, "二手(" + list.get(0).usedparts.total + ")");
            }
        }

        // On the first reply after a new keyword, jumps to the first tab in tab order whose total
        // is above 0. If that tab differs from the current one, onPageSelected requests it and
        // this reply's items are ignored. With all totals at 0 the pager stays where it is.
        if (firstLoad){
            //切换到有数据的页签
            if (list.get(0).cases != null && list.get(0).cases.total > 0){
                viewPager.setCurrentItem(0);
            } else if (list.get(0).takepic != null && list.get(0).takepic.total > 0){
                viewPager.setCurrentItem(1);
            } else if (list.get(0).carmodel != null && list.get(0).carmodel.total > 0){
                viewPager.setCurrentItem(2);
            } else if (list.get(0).activity != null && list.get(0).activity.total > 0){
                viewPager.setCurrentItem(3);
            } else if (list.get(0).shop != null && list.get(0).shop.total > 0){
                viewPager.setCurrentItem(4);
            } else if (list.get(0).carfriends != null && list.get(0).carfriends.total > 0){
                viewPager.setCurrentItem(5);
            } else if (list.get(0).products != null && list.get(0).products.total > 0){
                viewPager.setCurrentItem(6);
            }else if (list.get(0).usedparts != null && list.get(0).usedparts.total > 0){
                viewPager.setCurrentItem(7);
            }
        }

        // Cleared on every call, so later replies for the same keyword never move the pager.
        firstLoad = false;

        // The pager adapter is told the titles changed, and the indicator then rebuilds its tabs
        // from the adapter's current titles.
        indicatorAdapter.notifyDataSetChanged();
        tabIndicator.notifyDataSetChanged();
    }
}
