/*
 * Lists the comments for one shop and lets the user report a comment or, once logged in, open
 * AddShopCommentActivity for the same shop. The shop id, icon, url and name come from the
 * launching intent and are passed on unchanged to the add-comment screen. loadComments fetches the
 * whole list from ApiService.getShopComments and hands it to the adapter. It runs once from
 * initViews and again in every onResume, so the list refreshes after returning from the add
 * screen. Tapping a comment's report control opens a dialog where one of three types must be
 * chosen before submitReport sends the report.
 */
package com.pelvedor.gzq.activity.discover;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.LoginActivity;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.ShopCommentAdapter;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.ShopCommentEntity;
import com.pelvedor.gzq.entity.ShopCommentInfo;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;

/**
 * 评论列表
 */

public class ShopCommentsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton = null;
    private PullToRefreshListView listView;           //评论列表
    private ShopCommentAdapter adapter;
    private TextView publishButton;
    private String shopId;
    private String shopName = "";
    private String shopIcon;
    private String shopUrl;
    private Dialog reportDialog;    //举报Dialog
    /**
     * 0 means no type is chosen; it is reset each time the dialog opens and checked before
     * sending.
     */
    private int reportType;         //举报的类型，1色情低俗，2骚扰谩骂，3广告推销

    /**
     * Passed to the adapter; it expects the clicked view's tag to hold the ShopCommentEntity for
     * that row.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ShopCommentEntity shopCommentEntity = (ShopCommentEntity)v.getTag();
            showReportDialog(shopCommentEntity);           //弹出举报框
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_activity);
        // Extras are read before initViews because the loadComments call there uses shopId.
        shopId = getIntent().getStringExtra("id");
        shopIcon = getIntent().getStringExtra("shop_icon");
        shopUrl = getIntent().getStringExtra("shop_url");
        shopName = getIntent().getStringExtra("shop_name");
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.comment_list_back_iv);
        backButton.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.comment_list_lv);
        // Pulling is disabled, so gestures do not trigger the refresh listener below, although
        // loadComments still calls onRefreshComplete on each result.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        setupListRefreshLabels(listView, getApplicationContext());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, getApplicationContext());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The adapter starts with no items; loadComments supplies them through setItems.
        adapter = new ShopCommentAdapter(ShopCommentsActivity.this, null,itemClickListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        publishButton = (TextView)findViewById(R.id.comment_list_publish_comment_btn);
        publishButton.setOnClickListener(this);
        loadComments();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.comment_list_back_iv:
                finish();
                break;
            case R.id.comment_list_publish_comment_btn:
                if(checkLogin()){
                    Intent intent = new Intent(ShopCommentsActivity.this,AddShopCommentActivity.class);
                    // Concatenating with "" turns a null shopId into the text "null".
                    intent.putExtra("id",shopId + "");
                    intent.putExtra("shop_icon",shopIcon);
                    intent.putExtra("shop_url",shopUrl);
                    intent.putExtra("shop_name",shopName);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
    private void loadComments() {//加载评论列表
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getShopComments(shopId).enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object data, int code, String msg) {
                handleCommentInfo((ShopCommentInfo)data,code,msg);
            }
            public void handleCommentInfo(ShopCommentInfo commentInfo,int code,String msg){
                // With a null list nothing changes and the refresh indicator is left as it is.
                if (commentInfo.getList() != null){
                    // The whole list replaces the adapter's items each time, so the repeated loads
                    // from onCreate and onResume do not duplicate entries.
                    adapter.setItems((ArrayList) commentInfo.getList());
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                }
            }
            @Override
            public void onResponseFail(Call call, Throwable t) {
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start this repeats the load already started from initViews; later it reloads
        // after the user returns from other screens.
        loadComments();
    }

    /**
     * 弹出举报框
     *
     * @param entity 一条评论
     */
    private void showReportDialog(final ShopCommentEntity entity) {
        reportType = 0;
        // A new dialog is built on each call and stored in reportDialog so the callback in
        // submitReport can close it.
        reportDialog = new Dialog(this, R.style.SpellFullScreenDialog);
        reportDialog.setContentView(R.layout.edit_report_window);
        final ImageView sex = (ImageView) reportDialog.findViewById(R.id.sex);
        final ImageView bore = (ImageView) reportDialog.findViewById(R.id.bore);
        final ImageView ad = (ImageView) reportDialog.findViewById(R.id.ad);
        ImageView closeReport = (ImageView) reportDialog.findViewById(R.id.close_report);
        closeReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.cancel();
            }
        });
        // The three images act as a single choice: selecting one clears the other two and sets
        // reportType to 1, 2 or 3.
        sex.setOnClickListener(new View.OnClickListener() {//色情
            @Override
            public void onClick(View v) {
                sex.setSelected(true);
                bore.setSelected(false);
                ad.setSelected(false);
                reportType = 1;
            }
        });
        bore.setOnClickListener(new View.OnClickListener() {//骚扰
            @Override
            public void onClick(View v) {
                sex.setSelected(false);
                bore.setSelected(true);
                ad.setSelected(false);
                reportType = 2;
            }
        });
        ad.setOnClickListener(new View.OnClickListener() {//广告
            @Override
            public void onClick(View v) {
                sex.setSelected(false);
                bore.setSelected(false);
                ad.setSelected(true);
                reportType = 3;
            }
        });
        final EditText reportEdit = (EditText) reportDialog.findViewById(R.id.edit);
        TextView send = (TextView) reportDialog.findViewById(R.id.send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending is blocked until a type is picked; the remark text may be empty.
                if (reportType == 0) {
                    ToastUtil.showCentered("请选择举报类型");
                } else {
                    submitReport(entity.getId()+"", reportEdit.getText().toString());
                }
            }
        });
        reportDialog.show();
    }

    /**
     * 提交举报请求
     *
     * @param dynamicId 评论Id
     */
    private void submitReport(String dynamicId, String remark) {
        // The report carries the comment id, the chosen type as text and the remark.
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).partsComplaint(
                dynamicId, reportType + "", remark, "1").enqueue(new JsonCallback() {
            @Override
            public void onResponse(Object data, int code, String msg) {
                handleReportResult((BaseEntity)data,code,msg);
            }
            public void handleReportResult(BaseEntity baseEntity,int rawCode,String rawMsg){
                // Any response, whatever its content, shows the "reported" toast and closes the
                // dialog; a failure leaves the dialog open so the user can send again.
                ToastUtil.showCentered( "已举报");
                reportDialog.cancel();
            }

            @Override
            public void onResponseFail(Call call, Throwable t) {
            }
        });
    }
    /**
     * 判断是否已登录
     *
     * @return 是否已登录
     */
    private boolean checkLogin() {
        // With no current user the login screen opens and the caller skips its action, so the user
        // must tap again after logging in.
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            return false;
        } else {
            return true;
        }
    }
}
