/*
 * Runs a tab whose ViewFlipper has four pages, chosen by index 0 to 3 and mirrored in the shared
 * AppConstants.dynamicTabIndex: a trends list, an attention trends list with a tag header, a
 * message list whose header carries unread badges, and a team page that hosts the host activity's
 * chat history fragment. onCreateView only inflates the layout. onActivityCreated then binds every
 * view, registers three broadcast receivers and attaches the chat fragment, and bindViews ends by
 * calling loadData for the first fetch. Each list is filled by an asynchronous Retrofit call that
 * clears or appends to a list the adapter was built with, moves a page counter and stops the pull
 * indicator. The broadcast receivers either post to the handler, which reloads the trends page, or
 * redraw the badges from counters in AppConstants. The publish button opens a menu dialog; some
 * rows first check the phone number on the server, and every path ends in ShareActivity with a
 * share type string.
 */
package com.pelvedor.gzq.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.easemob.chat.EMChatManager;
import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.AttentionTypeActivity;
import com.pelvedor.gzq.activity.cases.HotspotListActivity;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.activity.me.VerifyActivity;
import com.pelvedor.gzq.activity.modified.AtMeActivity;
import com.pelvedor.gzq.activity.modified.AttentionMeActivity;
import com.pelvedor.gzq.activity.modified.ClerkActivity;
import com.pelvedor.gzq.activity.modified.CommentMeActivity;
import com.pelvedor.gzq.activity.modified.PraiseMeActivity;
import com.pelvedor.gzq.adapter.MessageAdapter;
import com.pelvedor.gzq.adapter.ShowFieldAdapter;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.FlowLayout;
import com.pelvedor.gzq.db.PublishDao;
import com.pelvedor.gzq.entity.AttentionEntity;
import com.pelvedor.gzq.entity.AttentionInfo;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DynamicMessage;
import com.pelvedor.gzq.entity.MessageInfo;
import com.pelvedor.gzq.entity.MiContentInfo;
import com.pelvedor.gzq.entity.PerferarrEntity;
import com.pelvedor.gzq.entity.PublishEntity;
import com.pelvedor.gzq.entity.ShowTimeEntity;
import com.pelvedor.gzq.entity.TrendsEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import retrofit2.Call;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.DialogUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 动态页面
 */
public class TabDynamicFragment extends LazyBaseFragment implements View.OnClickListener {

    /**
     * Application context saved in onCreate; the only reader is goVerifyListener, which builds the
     * VerifyActivity intent with it.
     */
    private Context appContext;

    private View rootView;

    //动态页面
    private View atLayout;
    private View commentLayout;
    private View praiseLayout;
    private View secretaryLayout;
    private View attentionLayout;
    private View teamLayout;

    private TextView attentionSetText;
    private TextView excellentCaseBtn;
    private TextView allCaseBtn;
    private TextView shareExcellentBtn;
    private ImageView sharePublishBtn;

    private RelativeLayout shareExcellentLayout;
    private ImageView shareRedImage;
    private ImageView secretaryRedImage;

    private TextView atRedText;
    private TextView commentRedText;
    private TextView praiseRedText;
    private TextView attentionRedText;
    private TextView teamRedText;
    private TextView secretaryContentText;

    // 头部
    private ImageView backImage;
    private RelativeLayout titleAllLayout;

    private ViewFlipper viewFlipper;

    private PullToRefreshListView dynamicListView;
    private PullToRefreshListView trendsListView;
    private PullToRefreshListView attentionTrendsListView;
    private EditText trendsSearchEdit;
    private EditText attentionSearchEdit;

    private RelativeLayout attentionHotLayout;
    private RelativeLayout attentionSetLayout;

    private FlowLayout attentionFlowLayout;
    private CheckBox attentionMoreCheck;

    private ShowFieldAdapter trendsAdapter;
    private ShowFieldAdapter attentionTrendsAdapter;

    private MessageAdapter dynamicAdapter;
    /**
     * Set by the first response of either loadTrends or loadAttentionTrends. Nothing in this class
     * clears it again, so after any list response has arrived, loadData does nothing.
     */
    private boolean dataLoaded = false;

    /**
     * Set at the end of bindViews, just before it calls loadData, so loadData cannot reach view
     * fields or adapters before they exist.
     */
    private boolean viewCreated = false;
    /**
     * trendsAdapter is built with this exact list. The code only clears, appends to or inserts
     * into it in place and then calls notifyDataSetChanged; it never assigns a new list.
     */
    private List<ShowTimeEntity> trendsList = new ArrayList<ShowTimeEntity>();
    /**
     * True while the tag area is expanded. showAttentionTags reads it to decide whether to append
     * the collapse tag, and it resets it to false whenever a tag fits the collapsed width.
     */
    private boolean attentionExpanded = false;
    private List<ShowTimeEntity> attentionTrendsList = new ArrayList<ShowTimeEntity>();

    int initialPage = 1;
    int dynamicPageIndex = initialPage;
    int attentionInitialPage = initialPage;
    /**
     * Next page to request from the server for the trends list. It is reset to 1 before a fresh
     * load and raised only when a response carries items. For example, after two non-empty pages
     * it is 3.
     */
    int trendsPageIndex = 1;
    /**
     * Same role as trendsPageIndex for the attention list. loadPreferredTags, the refresh paths
     * and onActivityResult reset it to 1.
     */
    int attentionPageIndex = 1;
    /**
     * Lets onResume load the attention tab once. It is cleared there or by the all-cases button,
     * and nothing in this class sets it back to true.
     */
    boolean needRefresh = true;  // 需要刷新

    /**
     * 收到未读消息红点广播
     */
    private UnreadBadgeReceiver unreadReceiver;

    /**
     * 收到更新动态广播
     */
    private RefreshReceiver refreshReceiver;

    /**
     * 收到发表动态结束广播
     */
    private FinishReceiver finishReceiver;

    private TextView unreadNumberText = null;  // 未读消息文本

    private List<MessageInfo> messageList = new ArrayList<MessageInfo>();  // 动态消息列表

    private boolean publishPending = false;  // 准备发布
    /**
     * A new dialog is made each time showPublishMenu opens the menu. The field is kept so that a
     * second tap of the publish button, or dismissPublishMenu, can close the one showing.
     */
    private Dialog publishDialog = null;  // 发布菜单对话框
    /**
     * Written just before every openShareActivity call, either by a menu row in onClick or by
     * checkPhoneAndPublish, and sent on as the "share_type" extra.
     */
    private String shareType = null;

    /**
     * 动态类型
     */
    private String circleType = "";

    /**
     * 动态类型对应的id
     */
    private String circleId = "";

    /**
     * 排序类型
     */
    private String sortType = "3";

    /**
     * 分享列表本地数据
     */
    List<PublishEntity> publishList = null;

    /**
     * Replaced as a whole only when loadAttentionList gets a non-empty list. loadPreferredTags
     * takes entry 0 as its default filter, and the expand and collapse paths render from it.
     */
    private List<AttentionEntity> attentionList = new ArrayList<AttentionEntity>();  // 热点列表

    /**
     * 显示新案例
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes from RefreshReceiver and message 2 from FinishReceiver. Both reset
            // the trends list to page 1 and reload it from the server. Message 2 also moves the
            // flipper to page 0 and records that in dynamicTabIndex before it shows the toast.
            switch (msg.what) {
                case 1:
                    excellentCaseBtn.setSelected(true);
                    allCaseBtn.setSelected(false);
                    shareExcellentLayout.setSelected(false);
                    trendsPageIndex = 1;
                    // The list is emptied here so the old rows disappear at once. onResponse
                    // clears it again for page 1 before it adds the new rows.
                    trendsList.clear();
                    trendsAdapter.notifyDataSetChanged();
                    loadTrends(null, null);
                    break;
                case 2:
                    viewFlipper.setDisplayedChild(0);
                    AppConstants.dynamicTabIndex = 0;
                    excellentCaseBtn.setSelected(true);
                    allCaseBtn.setSelected(false);
                    shareExcellentLayout.setSelected(false);
                    trendsPageIndex = 1;
                    trendsList.clear();
                    trendsAdapter.notifyDataSetChanged();
                    loadTrends(null, null);
                    ToastUtil.showCentered("案例已发布成功");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // getActivity is attached during onCreate. The application context taken here outlives the
        // activity.
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to the container. Views are looked up later in
        // onActivityCreated, once the host activity is available for the adapters and the
        // TabHostActivity cast.
        rootView = inflater.inflate(R.layout.tab_modified_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // bindViews must run first. The receivers registered next write to badge views and post to
        // the handler, which uses the list adapters, and bindViews creates all of them. onResume
        // also reads viewFlipper, which only bindViews sets.
        bindViews(rootView);
        registerRefreshReceiver();
        registerFinishReceiver();
        registerUnreadReceiver();
        setupLetterFragment();
    }

    /**
     * Binds three pull-to-refresh lists, each with its header view and its own page counter, plus
     * the tab buttons and badge rows. All clicks go to this fragment's onClick. It finishes by
     * setting viewCreated and calling loadData.
     */
    private void bindViews(View rootView) {

        titleAllLayout = (RelativeLayout) rootView.findViewById(R.id.tab_modified_title_all_rl);
        backImage = (ImageView) rootView.findViewById(R.id.mymessage_back_iv);
        backImage.setOnClickListener(this);
        shareExcellentLayout = (RelativeLayout) rootView.findViewById(R.id.share_excellent_case_rl);
        shareRedImage = (ImageView) rootView.findViewById(R.id.share_excellent_case_red_iv);
        excellentCaseBtn = (TextView) rootView.findViewById(R.id.excellent_case_list_btn);
        allCaseBtn = (TextView) rootView.findViewById(R.id.all_case_list_btn);
        shareExcellentBtn = (TextView) rootView.findViewById(R.id.share_excellent_case_btn);

        // Preselects the first tab button. onResume then syncs all three buttons with
        // dynamicTabIndex.
        excellentCaseBtn.setSelected(true);
        excellentCaseBtn.setOnClickListener(this);
        allCaseBtn.setOnClickListener(this);
        shareExcellentLayout.setOnClickListener(this);

        sharePublishBtn = (ImageView) rootView.findViewById(R.id.share_publish_case_btn);
        sharePublishBtn.setOnClickListener(this);

        viewFlipper = (ViewFlipper) rootView.findViewById(R.id.tab_modified_vf);

        // The search header is inflated without a parent and added to the list as a header further
        // down. Its EditText is looked up before that.
        LinearLayout searchView = (LinearLayout) View.inflate(getActivity(),
                R.layout.item_search_ll, null);
        trendsSearchEdit = (EditText) searchView.findViewById(R.id.trends_search_et);
        trendsListView = (PullToRefreshListView) rootView.findViewById(R.id.trends_pull_refresh_list);
        // BOTH turns on pull-down, which restarts at page 1, and pull-up, which fetches the next
        // page.
        trendsListView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(trendsListView, getActivity());
        trendsAdapter = new ShowFieldAdapter(getActivity(), getActivity(), trendsList, 2);
        trendsListView.setAdapter(trendsAdapter);
        trendsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                updateListRefreshTime(trendsListView, getActivity());
                trendsPageIndex = 1;
                trendsList.clear();
                trendsAdapter.notifyDataSetChanged();
                loadTrends(null, null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // A pull-up sends "1" with the id of the last loaded row as the cursor. With 20
                // rows it sends trendsList.get(19).id. With no rows there is nothing to page from,
                // so it only stops the indicator.
                if (trendsList.size() > 0) {
                    loadTrends("1", trendsList.get(trendsList.size() - 1).id);
                } else {
                    trendsListView.onRefreshComplete();
                }
            }
        });
        trendsListView.getRefreshableView().addHeaderView(searchView);

        trendsSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // It returns true only for the search IME action, which consumes it. Any other
                // action returns false and gets default handling.
                boolean isSearch = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    String searchStr = trendsSearchEdit.getText().toString().trim();
                    if (!searchStr.isEmpty()) {
                        // This search box and the one in the attention header open the same
                        // activity with type 3 and the trimmed text.
                        Intent intent = new Intent(getActivity(), SearchAttentionActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("searchStr", trendsSearchEdit.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                } else {
                    isSearch = false;
                }
                return isSearch;
            }
        });

        // Header for the attention list. It holds the tag FlowLayout, the expand checkbox, the
        // settings row and a second search box.
        LinearLayout attentionHeaderView = (LinearLayout) View.inflate(getActivity(),
                R.layout.item_attention_layout, null);
        attentionFlowLayout = (FlowLayout) attentionHeaderView.findViewById(R.id.item_attention_fl);
        attentionMoreCheck = (CheckBox) attentionHeaderView.findViewById(R.id.item_attention_more_cb);
        attentionHotLayout = (RelativeLayout) attentionHeaderView.findViewById(R.id.item_attention_hot_rl);

        attentionSetLayout = (RelativeLayout) attentionHeaderView.findViewById(R.id.item_attention_set_rl);
        attentionSetText = (TextView) attentionHeaderView.findViewById(R.id.item_attention_set_tv);
        attentionSearchEdit = (EditText) attentionHeaderView.findViewById(R.id.attention_trends_search_et);
        attentionSearchEdit.setHint("搜人名、品牌、案例、配件、改装店");
        attentionTrendsListView = (PullToRefreshListView) rootView.findViewById(R.id.a_trends_pull_refresh_list);
        attentionTrendsListView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(attentionTrendsListView, getActivity());
        attentionTrendsAdapter = new ShowFieldAdapter(getActivity(), getActivity(), attentionTrendsList, 2);
        attentionTrendsListView.setAdapter(attentionTrendsAdapter);
        // When checked, the tag area grows to MATCH_PARENT and attentionExpanded is set, so
        // showAttentionTags adds the collapse tag. When unchecked, the height goes back to the
        // fixed value.
        attentionMoreCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attentionMoreCheck.isChecked()) {
                    attentionExpanded = true;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.setMargins(22, 12, 22, 22);
                    attentionHotLayout.setLayoutParams(params);
                    attentionMoreCheck.setChecked(true);
                } else {
                    // The collapsed height scales with screen height. For screenHeight 1920 it is
                    // 1920 * 136 / 1280 = 204 pixels. setMargins also takes raw pixels.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.screenHeight * 136 / 1280);
                    params.setMargins(22, 12, 22, 22);
                    attentionHotLayout.setLayoutParams(params);
                    attentionMoreCheck.setChecked(false);
                }
                // The tags are redrawn for the new state. loadPreferredTags then also restarts the
                // attention trends list at page 1.
                showAttentionTags(attentionList);
                loadPreferredTags();
            }
        });
        attentionTrendsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                updateListRefreshTime(attentionTrendsListView, getActivity());
                // A pull-down clears the list and fetches both the preference and the tag list.
                // The trends rows come back through loadPreferredTags, which calls
                // loadAttentionTrends.
                attentionPageIndex = 1;
                attentionTrendsList.clear();
                attentionTrendsAdapter.notifyDataSetChanged();
                loadPreferredTags();
                loadAttentionList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                if (attentionTrendsList.size() > 0) {
                    // Paging passes the current circleType, circleId and sortType, so the next
                    // page uses the same filter and order as the first.
                    loadAttentionTrends("1", attentionTrendsList.get(attentionTrendsList.size() - 1)
                            .id, circleType, circleId, sortType);
                } else {
                    attentionTrendsListView.onRefreshComplete();
                }
            }
        });
        attentionSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = true;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    StringUtils.hideKeyboard(v);
                    String searchStr = attentionSearchEdit.getText().toString().trim();
                    if (!searchStr.isEmpty()) {
                        Intent intent = new Intent(getActivity(), SearchAttentionActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("searchStr", attentionSearchEdit.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        ToastUtil.showCentered("搜索内容不能为空");
                    }
                } else {
                    isSearch = false;
                }
                return isSearch;
            }
        });
        attentionTrendsListView.getRefreshableView().addHeaderView(attentionHeaderView);

        dynamicListView = (PullToRefreshListView) rootView.findViewById(R.id.tab_modified_dynamic_list_lv);
        // This list only refreshes from the top and does not page, which is why onPullUpToRefresh
        // is empty.
        dynamicListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        setupListRefreshLabels(dynamicListView, getActivity());
        dynamicListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(dynamicListView, getActivity());
                loadDynamicMessages();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // The header holds the badge rows looked up below. It is added before setAdapter, as the
        // others are.
        LinearLayout dynamicHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.modified_dynamic_list_header, null);
        dynamicListView.getRefreshableView().addHeaderView(dynamicHeaderView);

        // The adapter is built over messageList, which loadDynamicMessages changes in place.
        dynamicAdapter = new MessageAdapter(getActivity(), messageList);
        dynamicListView.setAdapter(dynamicAdapter);

        atLayout = dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_at_layout);
        commentLayout = dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_comment_layout);
        praiseLayout = dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_praise_layout);
        secretaryLayout = dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_secretary_layout);
        attentionLayout = dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_attention_layout);
        secretaryContentText = (TextView) dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_secretary_contents_tv);
        teamLayout = dynamicHeaderView.findViewById(R.id.modified_sixin_list_item_team_layout);
        atRedText = (TextView) dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_at_red_iv);
        commentRedText = (TextView) dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_comment_red_iv);
        praiseRedText = (TextView) dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_praise_red_iv);
        secretaryRedImage = (ImageView) dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_secretary_back_red_iv);
        attentionRedText = (TextView) dynamicHeaderView.findViewById(R.id.modified_dynamic_list_item_attention_red_iv);
        teamRedText = (TextView) dynamicHeaderView.findViewById(R.id.modified_sixin_list_item_team_red_iv);

        atLayout.setOnClickListener(this);
        commentLayout.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        secretaryLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        teamLayout.setOnClickListener(this);
        // attentionSetText lives in the attention header, so its listener can only be attached
        // after that header was inflated above.
        attentionSetText.setOnClickListener(this);

        // The flag must be set before loadData, whose guard checks it.
        viewCreated = true;
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Handles every click in the fragment. This includes the publish menu rows, which
        // showPublishMenu wires to this listener.
        switch (v.getId()) {
            case R.id.item_attention_set_tv:
                Intent intent = new Intent(getActivity(), AttentionTypeActivity.class);
                intent.putExtra("type", 1);
                // Request code 101. onActivityResult reloads the attention tab when the result is
                // 102.
                startActivityForResult(intent, 101);
                break;

            //@我的
            case R.id.modified_dynamic_list_item_at_layout:
                // The counter is cleared locally before the read-mark request is sent. The
                // com.pelvedor.message broadcast then lets badge listeners redraw from the new value,
                // without waiting for the server.
                AppConstants.unreadAtCount = 0;
                markMessagesRead("at");
                Intent atIntent = new Intent();
                atIntent.setAction("com.pelvedor.message");
                getActivity().sendBroadcast(atIntent);
                startActivity(new Intent(getActivity(), AtMeActivity.class));
                break;

            //评论
            case R.id.modified_dynamic_list_item_comment_layout:
                AppConstants.unreadCommentCount = 0;
                // The string passed to markMessagesRead names which badge the server clears; the
                // other rows pass "praise", "secretary" and "fans".
                markMessagesRead("comment");
                Intent commentIntent = new Intent();
                commentIntent.setAction("com.pelvedor.message");
                getActivity().sendBroadcast(commentIntent);
                startActivity(new Intent(getActivity(), CommentMeActivity.class));
                break;

            //赞
            case R.id.modified_dynamic_list_item_praise_layout:
                AppConstants.unreadPraiseCount = 0;
                markMessagesRead("praise");
                Intent praiseIntent = new Intent();
                praiseIntent.setAction("com.pelvedor.message");
                getActivity().sendBroadcast(praiseIntent);
                startActivity(new Intent(getActivity(), PraiseMeActivity.class));
                break;

            //秘书
            case R.id.modified_dynamic_list_item_secretary_layout:
                AppConstants.unreadSecretaryCount = 0;
                markMessagesRead("secretary");
                Intent secretaryIntent = new Intent();
                secretaryIntent.setAction("com.pelvedor.message");
                getActivity().sendBroadcast(secretaryIntent);
                startActivity(new Intent(getActivity(), ClerkActivity.class));
                break;

            //关注我的
            case R.id.modified_dynamic_list_item_attention_layout:
                AppConstants.unreadFansCount = 0;
                markMessagesRead("fans");
                Intent attentionIntent = new Intent();
                attentionIntent.setAction("com.pelvedor.message");
                getActivity().sendBroadcast(attentionIntent);
                startActivity(new Intent(getActivity(), AttentionMeActivity.class));
                break;

            // 队友
            case R.id.modified_sixin_list_item_team_layout:
                // Shows page 3 and hides the title bar. The back image undoes this by going to
                // page 2 and showing the title again.
                viewFlipper.setDisplayedChild(3);
                AppConstants.dynamicTabIndex = 3;
                titleAllLayout.setVisibility(View.GONE);
                break;

            //随手
            case R.id.pop_fasuishou_rl:
                // These menu rows need no phone check. They set shareType, close the menu and open
                // ShareActivity at once with tag 0.
                shareType = "2";
                dismissPublishMenu();
                openShareActivity(0);
                break;

            //案例
            case R.id.pop_faanli_rl:
                shareType = "6";
                dismissPublishMenu();
                openShareActivity(0);
                break;

            //活动
            case R.id.pop_fahuodong_rl:
                // Activity and second-hand rows go through checkPhoneAndPublish, which closes the
                // menu only after the server replies.
                checkPhoneAndPublish("5", 0);
                break;

            //车膜
            case R.id.pop_fachemo_rl:
                shareType = "1";
                dismissPublishMenu();
                openShareActivity(0);
                break;

            //产品
            case R.id.pop_fachanpin_rl:
                shareType = "8";
                dismissPublishMenu();
                openShareActivity(0);
                break;

            //发二手-我要卖
            case R.id.pop_faershou_rl:
                checkPhoneAndPublish("7", 0);
                break;

            //发二手-我要买
            case R.id.pop_shouershou_rl:
                // This is the only path that passes publishTag 1, so it is the only one where
                // ShareActivity receives the "publishTag" extra.
                checkPhoneAndPublish("7", 1);
                break;

            case R.id.excellent_case_list_btn:
                excellentCaseBtn.setSelected(true);
                allCaseBtn.setSelected(false);
                shareExcellentLayout.setSelected(false);
                // Only switches the page. The trends list is not reloaded here.
                viewFlipper.setDisplayedChild(0);
                AppConstants.dynamicTabIndex = 0;
                break;
            case R.id.all_case_list_btn:
                // Needs a logged-in user. It resets paging, loads the tag list and preferences,
                // and clears needRefresh so the next onResume does not load them again.
                if (checkLogin()) {
                    excellentCaseBtn.setSelected(false);
                    allCaseBtn.setSelected(true);
                    shareExcellentLayout.setSelected(false);
                    viewFlipper.setDisplayedChild(1);
                    AppConstants.dynamicTabIndex = 1;
                    attentionPageIndex = 1;
                    loadAttentionList();
                    loadPreferredTags();
                    needRefresh = false;
                }
                break;
            case R.id.share_excellent_case_rl:
                // The attention tab, this tab and the publish button all need login. Otherwise
                // checkLogin opens LoginActivity and nothing else changes.
                if (checkLogin()) {
                    excellentCaseBtn.setSelected(false);
                    allCaseBtn.setSelected(false);
                    shareExcellentLayout.setSelected(true);
                    viewFlipper.setDisplayedChild(2);
                    AppConstants.dynamicTabIndex = 2;
                }
                break;
            case R.id.share_publish_case_btn:
                if (checkLogin()) {
                    publishPending = false;
                    // getCurrentUser is non-null here because checkLogin just passed. The user
                    // type decides whether the product row is shown.
                    showPublishMenu(MyApplication.getCurrentUser().getType());
                }
                break;
            case R.id.mymessage_back_iv:
                viewFlipper.setDisplayedChild(2);
                AppConstants.dynamicTabIndex = 2;
                titleAllLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 加载列表
     *
     * @param start  加载方向
     * @param lastId 最后一条id
     */
    private void loadTrends(String start, String lastId) {
        // Each call builds an ApiService from the shared secure Retrofit instance.
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // A null start and lastId ask for a fresh page. The sort and circle filters are null for
        // this tab, and the app version name is sent with every request.
        apiService.getShareList(trendsPageIndex, null, start, lastId, null, null, MyApplication.getInstance().getVersionName())
                .enqueue(new JsonCallback<TrendsEntity>() {

            @Override
            public void onResponse(TrendsEntity entity, int statusCode, String resultText) {
                dataLoaded = true;
                // This is captured before the increment below, so the local-publish step depends
                // on the page that was requested, not the next one.
                boolean firstPage = trendsPageIndex == 1;
                if (firstPage) {
                    trendsList.clear();
                    trendsAdapter.notifyDataSetChanged();
                }
                // A null or empty list leaves the page index where it was, so the next request
                // asks for the same page number again.
                if (entity.list != null && entity.list.size() > 0) {
                    trendsPageIndex++;
                    trendsList.addAll(entity.list);
                    trendsAdapter.notifyDataSetChanged();
                }
                // Local unsent publishes are put at the head after every successful first-page
                // response. Then onRefreshComplete stops the pull indicator.
                if (firstPage) {
                    // The entries from loadLocalPublishes appear above the server rows because
                    // that method inserts at index 0.
                    loadLocalPublishes();
                }
                trendsListView.onRefreshComplete();
                dismissWaitDialog();
            }

            @Override
            public void onResponseFail(Call<TrendsEntity> call, Throwable throwable) {
                // A failure only stops the pull indicator. The list and the page index are
                // unchanged.
                trendsListView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载列表(关注)
     *
     * @param start                加载方向
     * @param lastId               最后一条id
     * @param searchCondictonType: 动态类型
     * @param searchCondictonId    动态类型对应的id
     * @param sortType             排序类型
     */
    private void loadAttentionTrends(String start, String lastId, String searchCondictonType, String searchCondictonId, String sortType) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // Same endpoint as loadTrends, with the sort type and circle filter filled in.
        apiService.getShareList(attentionPageIndex, sortType, start, lastId, searchCondictonType, searchCondictonId, MyApplication.getInstance().getVersionName())
                .enqueue(new JsonCallback<TrendsEntity>() {

            @Override
            public void onResponse(TrendsEntity entity, int statusCode, String resultText) {
                dataLoaded = true;
                // Unlike loadTrends, no local unsent entries are merged here.
                if (attentionPageIndex == 1) {
                    attentionTrendsList.clear();
                    attentionTrendsAdapter.notifyDataSetChanged();
                }
                if (entity.list != null && entity.list.size() > 0) {
                    attentionPageIndex++;
                    attentionTrendsList.addAll(entity.list);
                    attentionTrendsAdapter.notifyDataSetChanged();
                }
                attentionTrendsListView.onRefreshComplete();
                dismissWaitDialog();
            }

            @Override
            public void onResponseFail(Call<TrendsEntity> call, Throwable throwable) {
                attentionTrendsListView.onRefreshComplete();
            }
        });
    }

    /**
     * 加载动态消息
     */
    private void loadDynamicMessages() {
        // Nothing is requested without a logged-in user, so guests get neither the message list
        // nor the secretary preview.
        if (MyApplication.getCurrentUser() != null) {
            // Only the field initializer assigns dynamicPageIndex in this class, so it stays at
            // initialPage. Each call therefore clears messageList and loads page 1 again, and a
            // pull-down replaces the rows rather than adding to them.
            if (dynamicPageIndex == 1) {
                messageList.clear();
                dynamicAdapter.notifyDataSetChanged();
            }
            ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
            apiService.getDynamicList(dynamicPageIndex + "").enqueue(new JsonCallback<DynamicMessage>(getActivity(), true, true) {

                @Override
                public void onResponse(DynamicMessage dynamicMessage, int statusCode, String resultText) {
                    if (dynamicMessage.list != null && !dynamicMessage.list.isEmpty()) {
                        messageList.addAll(dynamicMessage.list);
                        dynamicAdapter.notifyDataSetChanged();
                    }
                    dynamicListView.onRefreshComplete();
                }

                @Override
                public void onResponseFail(Call<DynamicMessage> call, Throwable throwable) {
                    dynamicListView.onRefreshComplete();
                }
            });

            // A second, independent request fills the preview text of the secretary row. Its
            // failure callback is empty, so the text stays as it was.
            ApiService contentService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
            contentService.getMiContent().enqueue(new JsonCallback<MiContentInfo>() {
                @Override
                public void onResponse(MiContentInfo miContentInfo, int statusCode, String resultText) {
                    secretaryContentText.setText(miContentInfo.getContent());
                }

                @Override
                public void onResponseFail(Call<MiContentInfo> call, Throwable throwable) {

                }
            });
        }
    }

    @Override
    protected void loadData() {
        // All three must hold. viewCreated means the views are bound, isVisibleToUser is the
        // inherited visibility flag, and dataLoaded turns true after the first list response.
        if (viewCreated && isVisibleToUser && !dataLoaded) {
            loadTrends(null, null);
            loadDynamicMessages();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the three receivers registered in onActivityCreated. getActivity is still
        // attached during onDestroy.
        unregisterRefreshReceiver();
        unregisterFinishReceiver();
        unregisterUnreadReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();

        // dynamicTabIndex is a shared static, so the flipper returns to the tab last chosen, even
        // from another screen.
        viewFlipper.setDisplayedChild(AppConstants.dynamicTabIndex);
        // Each case syncs the three tab buttons with the stored index. Cases 1 and 2 need login,
        // and case 1 loads tags and preferences only while needRefresh is true. Index 3, the team
        // page, matches no case, so the buttons are left unchanged.
        switch (AppConstants.dynamicTabIndex) {
            case 0:
                excellentCaseBtn.setSelected(true);
                allCaseBtn.setSelected(false);
                shareExcellentLayout.setSelected(false);
                AppConstants.dynamicTabIndex = 0;
                break;
            case 1:
                if (checkLogin()) {
                    excellentCaseBtn.setSelected(false);
                    allCaseBtn.setSelected(true);
                    shareExcellentLayout.setSelected(false);
                    AppConstants.dynamicTabIndex = 1;
                    if (needRefresh) {
                        attentionPageIndex = 1;
                        loadAttentionList();
                        loadPreferredTags();
                        needRefresh = false;
                    }
                }
                break;
            case 2:
                if (checkLogin()) {
                    excellentCaseBtn.setSelected(false);
                    allCaseBtn.setSelected(false);
                    shareExcellentLayout.setSelected(true);
                    AppConstants.dynamicTabIndex = 2;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 判断登录
     */
    private boolean checkLogin() {
        // Opening LoginActivity is a side effect of a failed check. Callers simply skip their
        // action when this returns false.
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 显示发布菜单
     */
    private void showPublishMenu(int userType) {
        View publishMenu = View.inflate(getActivity(), R.layout.popwindow_publish, null);
        // The product row is hidden for any user type other than 2. Its listener is still attached
        // below.
        if (userType != 2) {
            publishMenu.findViewById(R.id.pop_fachanpin_rl).setVisibility(View.GONE);
        }
        // This acts as a toggle: a tap while the menu is showing only closes it.
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
        } else {
            publishDialog = new Dialog(getActivity(), R.style.Push_Dialog_Fullscreen);
            publishMenu.findViewById(R.id.pop_faanli_rl).setOnClickListener(this);
            publishMenu.findViewById(R.id.pop_faershou_rl).setOnClickListener(this);
            publishMenu.findViewById(R.id.pop_fasuishou_rl).setOnClickListener(this);
            publishMenu.findViewById(R.id.pop_fahuodong_rl).setOnClickListener(this);
            publishMenu.findViewById(R.id.pop_fachemo_rl).setOnClickListener(this);
            publishMenu.findViewById(R.id.pop_fachanpin_rl).setOnClickListener(this);
            publishMenu.findViewById(R.id.pop_shouershou_rl).setOnClickListener(this);

            publishDialog.setCanceledOnTouchOutside(true);

            // Touches that no row consumes reach this listener and close the menu. It returns
            // false, so the event is not marked as handled.
            publishMenu.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (publishDialog != null) {
                        if (publishDialog.isShowing()) {
                            publishDialog.dismiss();
                            return false;
                        }
                    }
                    return false;
                }
            });
            // setContentView is called after show(). Both steps are needed before the menu appears
            // as the dialog's content.
            publishDialog.show();
            publishDialog.setContentView(publishMenu);
        }
    }

    /**
     * 取消发布菜单
     */
    private void dismissPublishMenu() {
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
        }
    }

    /**
     * 打开分享页面
     */
    private void openShareActivity(int publishTag) {
        // The extra is added only when publishTag is 1. Any other value sends share_type alone.
        publishPending = true;
        if (publishPending) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            intent.putExtra("share_type", shareType);
            if (publishTag == 1) {
                intent.putExtra("publishTag", publishTag);
            }
            startActivity(intent);
        }
    }

    /**
     * Shared by both phone-verify dialogs as the cancel action.
     */
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Started through the fragment with request 8100, so the result comes back to this fragment.
     * onActivityResult reacts only to request 101 with result 102.
     */
    DialogInterface.OnClickListener goVerifyListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(appContext, VerifyActivity.class);
            TabDynamicFragment.this.startActivityForResult(intent, 8100);
            dialog.dismiss();
        }
    };

    /**
     * 手机号未验证对话框-二手发布
     */
    private void showSecondhandVerifyDialog() {
        Dialog dialog = DialogUtil.buildDialog(getActivity(), "提示", "发布二手内容需要验证您的手机号，以备买家和您联系.",
                true, true, "取消", dismissListener, true, "确定", goVerifyListener, false, null, null);

        dialog.show();
    }

    /**
     * 手机号未验证对话框-活动发布
     */
    private void showActivityVerifyDialog() {
        Dialog dialog = DialogUtil.buildDialog(getActivity(), "提示", "发布活动需要验证您的手机号，以备联络时使用.",
                true, true, "取消", dismissListener, true, "确定", goVerifyListener, false, null, null);

        dialog.show();
    }

    /**
     * 未验证手机号时显示验证对话框，否则打开发布页面
     *
     * @param type       发布类型
     * @param publishTag 发布标记
     */
    private void checkPhoneAndPublish(final String type, final int publishTag) {
        // Needed for its uid. This path is reached only from the publish menu, which opens after
        // checkLogin.
        final User user = MyApplication.getCurrentUser();
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // The phone number is read from this fresh server response, not from the cached User.
        apiService.getSubUserInfo("" + user.getUid(), "true", null).enqueue(new JsonCallback<UserEntity>() {

            @Override
            public void onResponse(UserEntity entity, int statusCode, String resultText) {
                dismissPublishMenu();
                // An empty phone number shows the verify dialog that matches type 5 or 7. A null
                // entity fails this test and goes on to the publish branches below.
                if (entity != null && StringUtils.isEmpty(entity.data.phoneNum)) {
                    if (type.equals("5")) {
                        showActivityVerifyDialog();
                    } else if (type.equals("7")) {
                        showSecondhandVerifyDialog();
                    }
                } else if (type.equals("5")) {
                    shareType = "5";
                    openShareActivity(0);
                } else if (type.equals("7")) {
                    shareType = "7";
                    // For type 7, tag 1 comes from the buy row and any other tag from the sell
                    // row. The tag is passed on as given.
                    if (publishTag == 1) {
                        openShareActivity(publishTag);
                    } else {
                        openShareActivity(0);
                    }
                }
            }

            @Override
            public void onResponseFail(Call<UserEntity> call, Throwable throwable) {

            }
        });
    }

    // 加载关注列表
    private void loadAttentionList() {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.getAttentionList(MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback<AttentionInfo>() {
            @Override
            public void onResponse(AttentionInfo attentionInfo, int statusCode, String resultText) {
                // A null or empty response keeps the previous attentionList and the tags already
                // shown.
                if (attentionInfo.getList() != null && !attentionInfo.getList().isEmpty()) {
                    attentionList = attentionInfo.getList();
                    showAttentionTags(attentionInfo.getList());
                }
            }

            @Override
            public void onResponseFail(Call<AttentionInfo> call, Throwable throwable) {

            }
        });
    }

    /**
     * 显示关注标签
     */
    private void showAttentionTags(final List<AttentionEntity> list) {
        // Running total of the measured tag widths plus 20 pixels per tag. In collapsed mode it is
        // compared against a screen-scaled limit.
        int width = 0;

        // The tags are rebuilt from scratch on every call, so expanding or collapsing just calls
        // this method again.
        attentionFlowLayout.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < list.size(); i++) {
            final TextView tagView = (TextView) inflater
                    .inflate(R.layout.hot_tv, attentionFlowLayout, false);
            if (!StringUtils.isEmpty(list.get(i).getName())) {
                tagView.setText(list.get(i).getName().trim());
            }

            // 背景按六种循环
            int j = i;
            // For example, i = 13 becomes 7 and then 1, so the 14th tag gets img_hot_two, the same
            // as the 2nd.
            while (j >= 6) {
                j = j - 6;
            }
            switch (j) {
                case 0:
                    tagView.setBackgroundResource(R.drawable.img_hot_one);
                    break;
                case 1:
                    tagView.setBackgroundResource(R.drawable.img_hot_two);
                    break;
                case 2:
                    tagView.setBackgroundResource(R.drawable.img_hot_three);
                    break;
                case 3:
                    tagView.setBackgroundResource(R.drawable.img_hot_four);
                    break;
                case 4:
                    tagView.setBackgroundResource(R.drawable.img_hot_five);
                    break;
                case 5:
                    tagView.setBackgroundResource(R.drawable.img_hot_six);
                    break;
                default:
                    break;
            }

            // The entity is stored on the view and read back on click, which supplies the three
            // extras for HotspotListActivity.
            tagView.setTag(list.get(i));

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AttentionEntity tag = (AttentionEntity) tagView.getTag();
                    Intent intent = new Intent(getActivity(), HotspotListActivity.class);
                    intent.putExtra("circleType", tag.getType());
                    intent.putExtra("circleId", tag.getId());
                    intent.putExtra("title", tag.getName());
                    startActivityForResult(intent, 101);
                }
            });
            // measure(0, 0) uses UNSPECIFIED in both directions, which gives the tag's natural
            // width before it is laid out.
            tagView.measure(0, 0);
            width = width + tagView.getMeasuredWidth() + 20;

            // When checked, every tag is added and no width limit applies.
            if (attentionMoreCheck.isChecked()) {
                attentionFlowLayout.addView(tagView);
            } else {
                // Integer arithmetic again: with screenWidth = 1080, the limit is 1080 * 1130 /
                // 720 = 1695.
                if (width <= AppConstants.screenWidth * 1130 / 720) {
                    // The width only grows, so once one tag goes over the limit every later tag is
                    // skipped as well. The checkbox stays visible after the first overflow.
                    attentionExpanded = false;
                    attentionMoreCheck.setVisibility(View.GONE);
                    attentionFlowLayout.addView(tagView);
                } else {
                    attentionMoreCheck.setVisibility(View.VISIBLE);
                }
            }

        }

        // Appended only in expanded mode. It hides the checkbox, because this tag takes over the
        // collapse role.
        if (attentionExpanded) {
            attentionMoreCheck.setVisibility(View.GONE);
            TextView tagView = (TextView) inflater.inflate(R.layout.hot_tv, attentionFlowLayout, false);
            tagView.setPadding(0, 0, 0, 0);
            tagView.setBackgroundResource(R.drawable.img_attention_top);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Does what the unchecked branch of the checkbox listener does. It redraws
                    // from the list captured by this call and does not reload preferences.
                    attentionExpanded = false;
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppConstants.screenHeight * 136 / 1280);
                    params.setMargins(22, 12, 22, 22);
                    attentionHotLayout.setLayoutParams(params);
                    attentionMoreCheck.setChecked(false);
                    attentionMoreCheck.setVisibility(View.VISIBLE);
                    showAttentionTags(list);
                }
            });
            attentionFlowLayout.addView(tagView);
        }

        // The settings row is shown on every call, even when the list is empty.
        attentionSetLayout.setVisibility(View.VISIBLE);
    }

    // =============================================================
    /* ;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;
     *  设置私信列表界面
     *  ;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;
     */

    /**
     * 创建私信列表
     */
    private void setupLetterFragment() {
        // Looked up in the host activity's view. refreshUnreadBadge does nothing while this is
        // null.
        unreadNumberText = (TextView) getActivity().findViewById(R.id.unread_msg_number);
        // The host must be a TabHostActivity. The chat history fragment is added only if it isn't
        // already added, so calling this again does not add it twice.
        if (!((TabHostActivity) getActivity()).getChatHistoryFragment().isAdded()) {
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.tab_modified_letter_list_fragment_container,
                            ((TabHostActivity) getActivity()).getChatHistoryFragment())
                    .show(((TabHostActivity) getActivity()).getChatHistoryFragment()).commit();
        }
    }

    /**
     * Reads the chat manager's unread count. A positive count shows it on the team badge and shows
     * the share dot. Unlike the header badges it is not capped at "99+".
     */
    public void refreshUnreadBadge() {
        if (unreadNumberText != null) {
            int number = getUnreadMsgCount();
            if (number > 0) {
                teamRedText.setText(String.valueOf(number));
                teamRedText.setVisibility(View.VISIBLE);
                shareRedImage.setVisibility(View.VISIBLE);
            } else {
                teamRedText.setVisibility(View.INVISIBLE);
                shareRedImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    public int getUnreadMsgCount() {
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    // =============================================================
    /* ;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;
     *  广播
     *  ;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;;
     */

    private void registerRefreshReceiver() {
        // Unregistering first means a receiver left from an earlier call is removed before a new
        // one is registered.
        unregisterRefreshReceiver();
        refreshReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter("com.pelvedor.refush");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    private void registerFinishReceiver() {
        unregisterFinishReceiver();
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.pelvedor.refush.finish");
        getActivity().registerReceiver(finishReceiver, filter);
    }

    private void unregisterFinishReceiver() {
        if (finishReceiver != null) {
            getActivity().unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Loads the locally stored publishes, drops those with state "7" or "8", and puts the rest at
     * the top of the trends list as rows marked as sending. They are drawn from the current user's
     * name and avatar, and nothing is added when no user is logged in.
     */
    private void loadLocalPublishes() {
        PublishDao dao = PublishDao.getInstance(getActivity());
        if (publishList != null) {
            publishList.clear();
        } else {
            publishList = new ArrayList<PublishEntity>();
        }
        List<PublishEntity> temp = dao.queryAll();
        if (!temp.isEmpty()) {
            for (int ii = 0; ii < temp.size(); ii++) {
                if (temp.get(ii).state.equals("7") || temp.get(ii).state.equals("8")) {
                    // ii-- re-checks the index that just moved down. For states [7, 1, 8, 8, 2],
                    // both 8s that follow each other are removed, leaving [1, 2].
                    temp.remove(ii);
                    ii--;
                }
            }
        }
        publishList.addAll(temp);
        User user = MyApplication.getCurrentUser();
        // Reversing here and then inserting each item at index 0 restores the query order at the
        // head. Query [A, B, C] becomes [C, B, A], and the inserts give A, B, C followed by the
        // server rows.
        Collections.reverse(publishList);
        if (publishList.size() > 0 && user != null) {
            for (int i = 0; i < publishList.size(); i++) {
                ShowTimeEntity entity = new ShowTimeEntity();
                entity.uname = user.getName();
                entity.ulogo = user.getAvatar();
                // The state string is parsed as the row type. A non-numeric state throws
                // NumberFormatException.
                entity.type = Integer.parseInt(publishList.get(i).state);
                entity.time = "刚刚";
                entity.content = publishList.get(i).name;
                entity.id = "正在发送";
                // The comma-separated image paths become the row's picture list, one entry per
                // part of the split.
                String[] imageList = publishList.get(i).imagelist.split(",");
                List<String> images = new ArrayList<String>();
                for (int ii = 0; ii < imageList.length; ii++) {
                    images.add(imageList[ii]);
                }
                entity.picture = images;
                trendsList.add(0, entity);
            }
            publishList.clear();
            trendsAdapter.notifyDataSetChanged();
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only type 3 triggers a reload. Any other value, or a missing extra (read as 0), is
            // ignored.
            if (intent.getIntExtra("type", 0) == 3) {
                TabDynamicFragment.this.handler.sendEmptyMessage(1);
            }
        }
    }

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a "finish" extra of 3 switches to page 0 and reloads. Anything else is ignored.
            if (intent.getIntExtra("finish", 0) == 3) {
                TabDynamicFragment.this.handler.sendEmptyMessage(2);
            }
        }
    }

    private void registerUnreadReceiver() {
        unregisterUnreadReceiver();
        unreadReceiver = new UnreadBadgeReceiver();
        IntentFilter filter = new IntentFilter("com.pelvedor.message.red");
        getActivity().registerReceiver(unreadReceiver, filter);
    }

    private void unregisterUnreadReceiver() {
        if (unreadReceiver != null) {
            getActivity().unregisterReceiver(unreadReceiver);
        }
    }

    private class UnreadBadgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The "num" extra drives the team badge. A missing extra reads as 0 and hides it.
                if (intent.getIntExtra("num", 0) > 0) {
                    teamRedText.setText(String.valueOf(intent.getIntExtra("num", 0)));
                    teamRedText.setVisibility(View.VISIBLE);
                    shareRedImage.setVisibility(View.VISIBLE);
                } else {
                    teamRedText.setVisibility(View.INVISIBLE);
                    shareRedImage.setVisibility(View.GONE);
                }
            }
            if (AppConstants.unreadSecretaryCount != 0) {
                secretaryRedImage.setVisibility(View.VISIBLE);
                shareRedImage.setVisibility(View.VISIBLE);
            }
            // This block decides shareRedImage last. It stays visible only when unreadShareCount is
            // positive or unreadSecretaryCount is non-zero, so a positive num alone does not keep it
            // shown.
            if (AppConstants.unreadShareCount > 0) {
                shareRedImage.setVisibility(View.VISIBLE);
            } else {
                if (AppConstants.unreadSecretaryCount != 0) {
                    secretaryRedImage.setVisibility(View.VISIBLE);
                    shareRedImage.setVisibility(View.VISIBLE);
                } else {
                    secretaryRedImage.setVisibility(View.GONE);
                    shareRedImage.setVisibility(View.GONE);
                }
            }

            // Each header badge shows its AppConstants counter, capped at "99+". For example, 150
            // shows "99+" and 7 shows "7". The test is != 0, so any non-zero value shows the
            // badge.
            if (AppConstants.unreadAtCount != 0) {
                if (AppConstants.unreadAtCount > 99) {
                    atRedText.setText("99+");
                } else {
                    atRedText.setText(AppConstants.unreadAtCount + "");
                }
                atRedText.setVisibility(View.VISIBLE);
            } else {
                atRedText.setVisibility(View.GONE);
            }
            if (AppConstants.unreadCommentCount != 0) {
                if (AppConstants.unreadCommentCount > 99) {
                    commentRedText.setText("99+");
                } else {
                    commentRedText.setText(AppConstants.unreadCommentCount + "");
                }
                commentRedText.setVisibility(View.VISIBLE);
            } else {
                commentRedText.setVisibility(View.GONE);
            }
            if (AppConstants.unreadPraiseCount != 0) {
                if (AppConstants.unreadPraiseCount > 99) {
                    praiseRedText.setText("99+");
                } else {
                    praiseRedText.setText(AppConstants.unreadPraiseCount + "");
                }

                praiseRedText.setVisibility(View.VISIBLE);
            } else {
                praiseRedText.setVisibility(View.GONE);
            }
            if (AppConstants.unreadFansCount != 0) {
                if (AppConstants.unreadFansCount > 99) {
                    attentionRedText.setText("99+");
                } else {
                    attentionRedText.setText(AppConstants.unreadFansCount + "");
                }
                attentionRedText.setVisibility(View.VISIBLE);
            } else {
                attentionRedText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 标记消息已读
     *
     * @param badgeType at：@我的，comment：评论，praise：赞，secretary：秘书，fans：关注我的
     */
    private void markMessagesRead(String badgeType) {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        // Both callbacks are empty. The local counter was already zeroed by the caller, so the
        // result of this request changes nothing on screen.
        apiService.updateBadge(badgeType, MyApplication.getInstance().getVersionName()).enqueue(new JsonCallback<BaseEntity>() {
            @Override
            public void onResponse(BaseEntity baseEntity, int statusCode, String resultText) {

            }

            @Override
            public void onResponseFail(Call<BaseEntity> call, Throwable throwable) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is used for both AttentionTypeActivity and HotspotListActivity. Result 102
        // from either collapses the tag area and reloads the tags and preferences from page 1.
        if (requestCode == 101 && resultCode == 102) {
            attentionExpanded = false;
            attentionMoreCheck.setChecked(false);
            attentionMoreCheck.setVisibility(View.VISIBLE);
            attentionPageIndex = 1;
            loadPreferredTags();
            loadAttentionList();
        }
    }

    private void loadPreferredTags() {
        ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
        apiService.getPerferData().enqueue(new JsonCallback<PerferarrEntity>(getActivity(), true, true) {
            @Override
            public void onResponse(PerferarrEntity entity, int statusCode, String resultText) {
                // Type "1" clears the circle filter and uses sort "3". Any other type, or a null
                // type, filters by the first attention entry and uses sort "6". loadAttentionList
                // may still be in flight, so this can read the previous attentionList, and an
                // empty list keeps the earlier circle values.
                if (entity.type != null && entity.type.equals("1")) {
                    circleType = "";
                    circleId = "";
                    attentionPageIndex = 1;
                    sortType = "3";
                    attentionTrendsList.clear();
                    attentionTrendsAdapter.notifyDataSetChanged();
                    loadAttentionTrends(null, null, circleType, circleId, sortType);
                } else {
                    if (!attentionList.isEmpty()) {
                        circleType = attentionList.get(0).getType();
                        circleId = attentionList.get(0).getId();
                    }
                    sortType = "6";
                    attentionPageIndex = 1;
                    attentionTrendsList.clear();
                    attentionTrendsAdapter.notifyDataSetChanged();
                    loadAttentionTrends(null, null, circleType, circleId, sortType);
                }
            }

            @Override
            public void onResponseFail(Call<PerferarrEntity> call, Throwable throwable) {

            }
        });
    }
}
