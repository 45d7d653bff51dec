/*
 * Shows car news in tabs, one pull-to-refresh list per channel. loadTitles fetches the channel
 * titles and, for each one, adds an entry to every parallel list (page view, item list, adapter,
 * flags, last id, channel id). It then attaches the pager and indicator and loads the first tab.
 * Other tabs load on their first selection through onPageSelected. loadNews fetches items for a
 * channel after a given last id, writes them into the list at the tab's index, records the new
 * last id for the next pull-up, and completes that tab's refresh indicator.
 */
package com.pelvedor.gzq.activity.discover;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.IndicatorAdapter;
import com.pelvedor.gzq.adapter.NewsListAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.NewsEntiy;
import com.pelvedor.gzq.entity.NewsInfo;
import com.pelvedor.gzq.entity.NewsTitleEntity;
import com.pelvedor.gzq.entity.NewsTitleInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.viewpagerindicator.TabPageIndicator;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车快讯列表界面
 */
public class NewsActivity extends BaseActivity implements OnClickListener {
    /**
     * Tabs are built only after the titles request returns. Until then the pager has no adapter.
     */
    private TabPageIndicator indicator;
    private ViewPager pager;
    private IndicatorAdapter pagerAdapter;
    /**
     * One inflated page layout per tab, each holding the tab's PullToRefreshListView. loadNews
     * finds the list through this view by index to finish its refresh.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();
    /**
     * Tab captions, in the same order as pageViews, handed to IndicatorAdapter.
     */
    private ArrayList<String> titles = new ArrayList<String>();//资讯标签
    private List<NewsTitleEntity> titleEntities = new ArrayList<NewsTitleEntity>();
    private ImageView backButton;
    /**
     * One entry per tab. "" means nothing has been loaded for that tab, so the next request starts
     * from the first page.
     */
    private List<String> lastNewsIds = new ArrayList<String>();//记录每一个新闻列表界面最后一条的id值
    /**
     * Channel id per tab, sent as the first argument of getNewsList for that tab.
     */
    private ArrayList<String> channelIds = new ArrayList<String>();
    /**
     * newsLists, newsAdapters, firstLoadFlags, lastNewsIds, channelIds and pageViews are parallel
     * lists indexed by tab position and grow together.
     */
    private List<ArrayList<NewsEntiy>> newsLists=new ArrayList<ArrayList<NewsEntiy>>();//所有的数据List<ArrayList<NewsEntiy>>
    /**
     * Each adapter is built from the item list at the same index in newsLists, and loadNews
     * notifies it after that list changes.
     */
    private List<NewsListAdapter> newsAdapters=new ArrayList<NewsListAdapter>();
    /**
     * true until a tab's first load has been requested. onPageSelected reads it for lazy loading.
     */
    private List<Boolean> firstLoadFlags = new ArrayList<Boolean>();//每一页数据的是否是第一次加载
    /**
     * Changed only in onPageSelected. Its start value of 0 matches the pager.setCurrentItem(0)
     * call made once the tabs exist.
     */
    private int currentIndex = 0;//当前展示的页面位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_news);
        // Views are bound first, because the titles callback uses pager and indicator.
        this.initViews();
        this.loadTitles();
    }

    // 获取当前title,并根据title个数区分标签的个数
    private void loadTitles() {
        // Builds one tab per channel title and then loads the first tab.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getNewsTopic()
            .enqueue(new JsonCallback<NewsTitleInfo>(this, true, true) {
                @Override
                public void onResponse(NewsTitleInfo response, int code, String msg) {
                    // Delegates to handleTitleResponse. A null response or a blank state falls
                    // through with no effect and no message.
                    this.handleTitleResponse(response, code, msg);
                }

                public void handleTitleResponse(NewsTitleInfo response, int code, String msg) {
                    // 判断下返回状态是否有值
                    if (response != null && !StringUtils.isEmpty(response.getState())) {
                        // State "1" means data was returned, and "0" means failure with an
                        // optional message. Any other state is ignored.
                        if (response.getState().trim().equals("1")) {//有返回数据
                            // If the data list is null or empty, no tabs are built, the indicator
                            // stays in its layout state, and the pager keeps no adapter.
                            if (response.getData() != null && !response.getData().isEmpty()) {
                                titleEntities.addAll(response.getData());
                                // Index i lines up with the parallel lists only because they are
                                // all empty before this loop.
                                for (int i = 0; i < titleEntities.size(); i++) {// 根据列表的大小来确定列表的个数
                                    titles.add(titleEntities.get(i).getName());//根据接口得到的数据设置title
                                    channelIds.add(titleEntities.get(i).getId());
                                    //添加listview到pager中
                                    View pagerView = View.inflate(NewsActivity.this,
                                            R.layout.item_news_listview_ll, null);
                                    PullToRefreshListView newsList =
                                            (PullToRefreshListView)pagerView.findViewById(R.id.item_news_refush_lv);
                                    // BOTH enables the pull-down refresh and the pull-up load-more
                                    // listeners registered below.
                                    newsList.setMode(Mode.BOTH);
                                    setupListRefreshLabels(newsList, NewsActivity.this);
                                    // Added before newsLists and the adapter, so index i already
                                    // refers to this tab's view when the listeners are set on it.
                                    pageViews.add(pagerView);
                                    newsLists.add(new ArrayList<NewsEntiy>());
                                    firstLoadFlags.add(true);//初始化这个flag
                                    //为所有的列表创建一个adapter
                                    final NewsListAdapter adapter = new NewsListAdapter(NewsActivity.this, newsLists.get(i));
                                    newsAdapters.add(adapter);
                                    // "" marks the tab as not yet loaded.
                                    lastNewsIds.add("");
                                    //为初次加载界面设置adapter
                                    ((PullToRefreshListView)pageViews.get(i).findViewById(R.id.item_news_refush_lv)).setAdapter(newsAdapters.get(i));
                                    //为初次加载界面设置监听器
                                    ((PullToRefreshListView)pageViews.get(i).findViewById(R.id.item_news_refush_lv)).setOnRefreshListener(new OnRefreshListener2<ListView>() {
                                        @Override
                                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                                            // Uses currentIndex, not i, so a refresh always
                                            // targets the visible tab.
                                            setupListRefreshLabels((PullToRefreshListView)pageViews.get(currentIndex)
                                                    .findViewById(R.id.item_news_refush_lv), NewsActivity.this);
                                            // An empty last id makes loadNews clear this tab's
                                            // list before adding the response, so the list
                                            // restarts from the newest items.
                                            loadNews(channelIds.get(currentIndex), "", currentIndex);
                                        }
                                        @Override
                                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {                                        	
                                        	// Falls back to loading from the start if no last id
                                        	// was recorded for this tab.
                                        	if(lastNewsIds.size() < currentIndex+1){                                                 
                                        		loadNews(channelIds.get(currentIndex), "", currentIndex);
                                        	}else{                                       		
                                        		// Sends the id of the tab's last shown item, so the
                                        		// response is appended after the existing items.
                                        		loadNews(channelIds.get(currentIndex), lastNewsIds.get(currentIndex), currentIndex);
                                        	}
                                        }
                                    });
                                }
                                //设置ViewPager的adapter并绑定indicator
                                pagerAdapter = new IndicatorAdapter(pageViews, titles);
                                // Setting the adapter only after the loop means the pager sees
                                // every tab at once.
                                pager.setAdapter(pagerAdapter);
                                pager.setCurrentItem(0);
                                // Binding happens after setAdapter because the indicator reads its
                                // tabs from the pager's adapter.
                                indicator.setViewPager(pager);
                                indicator.setVisibility(View.VISIBLE);
                                //加载第一页数据
                                loadNews(channelIds.get(0), "", 0);
                                // Tab 0 is loaded directly here because it is already showing.
                                // Setting its flag to false keeps a later selection of tab 0 from
                                // loading it a second time.
                                firstLoadFlags.remove(0);
                                firstLoadFlags.add(0, false);
                            }
                        } else if (response.getState().trim().equals("0")) {//请求失败弹出提示
                            // A failure state with a blank message shows nothing to the user.
                            if (!StringUtils.isEmpty(response.getMessage())) {
                                ToastUtil.showCentered(response.getMessage());
                            }
                        }
                    }
                }

                // A failed titles request builds no tabs and shows no message.
                @Override
                public void onResponseFail(Call<NewsTitleInfo> call, Throwable ex) {
                }
            });
    }

    /*
	 * 加载新闻列表数据
	 */
    private void loadNews(String channelId,final String lastId,final int index) {
        // index chooses which item list, adapter, last id and page view receive the result. It is
        // captured as final so the callback can use it after the tab changes.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getNewsList(channelId, lastId)
            .enqueue(new JsonCallback<NewsInfo>(this, true, true) {
                @Override
                public void onResponse(NewsInfo response, int code, String msg) {
                    // Delegates to handleNewsResponse. Every path through it ends by completing
                    // the tab's refresh indicator.
                    this.handleNewsResponse(response, code, msg);
                }

                public void handleNewsResponse(NewsInfo response, int code, String msg) {
                    if (response != null && !StringUtils.isEmpty(response.getState())) {
                        if (response.getState().trim().equals("1")) {// 有返回数据
                            if (response.getData() != null && !response.getData().isEmpty()) {
                                // An empty lastId means the first page, so old items are dropped.
                                // This happens only when new data arrived; an empty response keeps
                                // the old list.
                                if (StringUtils.isEmpty(lastId)){//如果是查询第一页数据则清空数据
                                	// Example: a pull-down on tab 1 with ten items shown, followed
                                	// by a response of five, leaves exactly those five.
                                	newsLists.get(index).clear();
                                }
                                // For pull-up requests the new items go after the existing ones,
                                // so the order of pages is kept.
                                newsLists.get(index).addAll(response.getData());
                                //记录本页最后一条新闻的ID,存入lastId集合,若size>=index+1则先移除旧的ID再添加新的ID
                                if(newsLists.size() > 0){
                                	// Once items exist, the id of the last item becomes the tab's
                                	// cursor. Example: if tab 2 now ends with id X, lastNewsIds[2]
                                	// becomes X, and the next pull-up on tab 2 sends X.
                                	if(newsLists.get(index).size()>0){
		                            	// The loop in loadTitles adds one entry per tab, so this
		                            	// branch replaces the entry in place rather than shifting
		                            	// later tabs.
		                            	if(lastNewsIds.size()>=index+1){
		                                    lastNewsIds.remove(index);
		                            		lastNewsIds.add(index, newsLists.get(index).get(newsLists.get(index).size()-1).getId());                               		
		                            	}else{
		                            		lastNewsIds.add(index,newsLists.get(index).get(newsLists.get(index).size()-1).getId()); 
		                            	}                                	
                                	}
                                }
                                // Runs only when items were added. An empty or failed response
                                // leaves the displayed list unchanged.
                                newsAdapters.get(index).notifyDataSetChanged();                              
                            }
                        } else if (response.getState().trim().equals("0")) {// 请求失败弹出提示
                            // The same state convention as the titles request: "0" with a message
                            // shows a toast, and other states are ignored.
                            if (!StringUtils.isEmpty(response.getMessage())) {
                                ToastUtil.showCentered(response.getMessage());
                            }
                        }
                    }
                    ((PullToRefreshListView)pageViews.get(index).findViewById(R.id.item_news_refush_lv)).onRefreshComplete();
                }

                // A network failure only stops the spinner. The items and the recorded last id
                // stay as they were.
                @Override
                public void onResponseFail(Call<NewsInfo> call, Throwable ex) {
                    ((PullToRefreshListView)pageViews.get(index).findViewById(R.id.item_news_refush_lv)).onRefreshComplete();
                }
            });
    }

    // 初始化
    private void initViews() {
        this.backButton = (ImageView) this.findViewById(R.id.news_back_iv);
        this.backButton.setOnClickListener(this);
        this.indicator = (TabPageIndicator) findViewById(R.id.news_indicator);
        // pager gets no adapter here. It stays empty until the titles response builds the tabs.
        this.pager = (ViewPager) findViewById(R.id.news_pager);
        // indicator处理
        indicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// Stored before the lazy load, because the pull listeners of every tab read
            	// currentIndex to pick their channel and cursor.
            	currentIndex = position;
                // Keeps the pager on the page that was selected through the indicator.
                pager.setCurrentItem(position);
                //执行懒加载//
                if(firstLoadFlags.get(position)){                	                                                 
                    // First visit to a tab: loads from the start with an empty last id.
                    loadNews(channelIds.get(position), "", position);
                    // The flag is replaced in place so later selections of this tab skip the
                    // initial load. Pull gestures still refresh it.
                    firstLoadFlags.remove(position);
                	firstLoadFlags.add(position, false);
                }
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int position, float arg0, int arg1) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back button is registered with this listener. Any other id is ignored.
        switch (view.getId()) {
            case R.id.news_back_iv:// 返回，销毁本页面
                this.finish();
                break;
            default:
                break;
        }
    }
}
