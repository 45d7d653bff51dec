/*
 * Shows the user's collected items in a pull-to-refresh list, with a filter panel opened from the
 * title, a confirm dialog for deleting an entry, and a tap that opens a detail screen chosen by
 * the item's type. The filter menu sets the type field and reloads. Pull-down and filter changes
 * call loadCollects, which always fetches startPage and replaces the list. Pull-up calls loadMore,
 * which fetches currentPage and appends. Both loaders advance currentPage only when a page has
 * items, and the back button and back key both set COLLECT_RESULT before finishing.
 */
package com.pelvedor.gzq.activity.me;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.activity.detail.ActivityDetailActivity;
import com.pelvedor.gzq.activity.detail.CaseDetailActivity;
import com.pelvedor.gzq.activity.detail.PhotoDetailActivity;
import com.pelvedor.gzq.activity.detail.ProductDetailActivity;
import com.pelvedor.gzq.activity.detail.UsedDetailActivity;
import com.pelvedor.gzq.adapter.MenuAdapter;
import com.pelvedor.gzq.adapter.MyCollectAdapter;
import com.pelvedor.gzq.exception.ServerException;
import com.pelvedor.gzq.config.ResultCodes;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.LogUtils;
import com.pelvedor.gzq.utils.ErrorUtil;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.entity.Menu;
import com.pelvedor.gzq.entity.ModifiedCase;
import com.pelvedor.gzq.service.ApiService;
import com.pelvedor.gzq.service.ResponseParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

public class MyCollectActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private PullToRefreshListView listView;
    private MyCollectAdapter collectAdapter;
    private LinearLayout popupWindow;
    /**
     * Tracks whether popupWindow is visible. Only togglePopup changes it, and it starts false, so
     * the first toggle shows the panel.
     */
    private boolean popupShowing;

    private ListView menuList;
    private MenuAdapter menuAdapter;

    /**
     * The page the refresh loader always requests. Nothing reassigns it, so pull-down and filter
     * reloads always start from page 1.
     */
    private int startPage = 1;
    /**
     * The page loadMore requests next. After a first page with items it becomes 2, and each
     * non-empty loadMore adds one, so three successful pages in a row leave it at 4.
     */
    private int currentPage = 1;

    /**
     * Filter code sent with every list request. "7" is also what menu position 0 sets, so the
     * default matches the first menu entry, which starts selected.
     */
    private String type = "7";

    /**
     * Passed to MyCollectAdapter. It casts the clicked view's tag to ModifiedCase, so any view it
     * is attached to must carry its item as the tag or the cast fails.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ModifiedCase mc = (ModifiedCase) v.getTag();
            showDeleteDialog(mc);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collect_activity);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        // setCompoundDrawables draws the drawable within its own bounds, so they are set to its
        // minimum size first; without this the arrow would not appear.
        Drawable drawable = getResources().getDrawable(R.drawable.common_title_down_arrow);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleView.setCompoundDrawablePadding(DensityUtil.dip2px(this, 10));
        titleView.setCompoundDrawables(null, null, drawable, null);
        titleView.setText("全部");
        titleView.setOnClickListener(this);

        ImageView backButton = (ImageView) findViewById(R.id.left_btn);
        backButton.setImageResource(R.drawable.title_back_selector);
        backButton.setOnClickListener(this);

        // 初始化分类选择列表
        popupWindow = (LinearLayout)findViewById(R.id.popup_win);
        menuList = (ListView)findViewById(R.id.menu_list);
        // The order of these entries must match the position switch in the click handler below,
        // which turns each position into a type code.
        ArrayList<Menu> menus = new ArrayList<Menu>();
        Menu allMenu = new Menu();
        // Only the first entry starts selected, matching the initial title text and the default
        // type.
        allMenu.setSelected(true);
        allMenu.setName("全部");
        menus.add(allMenu);

        Menu streetMenu = new Menu();
        streetMenu.setName("街拍");
        menus.add(streetMenu);

        Menu carModelMenu = new Menu();
        carModelMenu.setName("车模");
        menus.add(carModelMenu);

        Menu activityMenu = new Menu();
        activityMenu.setName("活动");
        menus.add(activityMenu);

        Menu caseMenu = new Menu();
        caseMenu.setName("案例");
        menus.add(caseMenu);

        menuAdapter = new MenuAdapter(this, menus);
        menuList.setAdapter(menuAdapter);
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every entry before marking the clicked one, so exactly one entry stays
                // selected.
                for (Menu m : menuAdapter.getItems()) {
                    m.setSelected(false);
                }
                Menu clickedItem = (Menu) menuAdapter.getItem(position);
                clickedItem.setSelected(true);
                menuAdapter.notifyDataSetChanged();
                titleView.setText(clickedItem.getName());
                // Maps the list position to the request type code. A position outside 0 to 4
                // leaves type unchanged.
                switch (position) {
                    case 0:
                        type = "7";
                        break;
                    case 1:
                        type = "2";
                        break;
                    case 2:
                        type = "1";
                        break;
                    case 3:
                        type = "5";
                        break;
                    case 4:
                        type = "6";
                        break;
                }
                // An entry can only be clicked while the panel is visible, so this toggle hides
                // it. The reload then fetches startPage with the new type and shows the wait
                // dialog.
                togglePopup();
                loadCollects(true);
            }
        });

        initListView();
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.referee_list);
        // BOTH enables pull-down refresh and pull-up loading on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        setupListRefreshLabels(listView, getApplicationContext());

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, getApplicationContext());
                LogUtils.debug(TAG, "<------- 下拉刷新 -------->");
                // Resets paging before the reload, so if the first page comes back empty, loadMore
                // still asks for page 1 next. Passing false skips the wait dialog during a pull.
                currentPage = startPage;
                loadCollects(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtils.debug(TAG, "<------- 上拉加载更多数据 -------->");
                loadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带刷新头部，位置需减一
                ModifiedCase mc = (ModifiedCase) collectAdapter.getItem(position - 1);
                openDetail(mc);
            }
        });
        // The adapter is created before the first load, because both loaders write into it and the
        // item click reads from it.
        collectAdapter = new MyCollectAdapter(this, deleteClickListener);
        listView.setAdapter(collectAdapter);

        loadCollects(true);
    }

    /**
     * 打开收藏详情界面
     */
    private void openDetail(ModifiedCase mc) {
        // Picks the target screen from the item's type code and passes the id as a string. Types 1
        // and 2 share PhotoDetailActivity and differ only in share_type, and any unlisted type
        // does nothing on tap.
        switch (mc.getType()) {
            case 1:
                Intent streetTakingIntent = new Intent(this, PhotoDetailActivity.class);
                streetTakingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                streetTakingIntent.putExtra("share_type", "1");
                streetTakingIntent.putExtra("id", mc.getId() + "");
                startActivity(streetTakingIntent);
                break;
            case 2:
                Intent modelIntent = new Intent(this, PhotoDetailActivity.class);
                modelIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                modelIntent.putExtra("share_type", "2");
                modelIntent.putExtra("id", mc.getId() + "");
                startActivity(modelIntent);
                break;
            // 案例
            case 6:
                Intent caseIntent = new Intent(this, CaseDetailActivity.class);
                caseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                caseIntent.putExtra("share_type", "6");
                caseIntent.putExtra("id", mc.getId() + "");
                startActivity(caseIntent);
                break;
            // 活动
            case 5:
                Intent activitiesIntent = new Intent(this, ActivityDetailActivity.class);
                activitiesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activitiesIntent.putExtra("id", mc.getId() + "");
                startActivity(activitiesIntent);
                break;
            // 二手
            case 7:
                Intent usedIntent = new Intent(this, UsedDetailActivity.class);
                usedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                usedIntent.putExtra("id", mc.getId() + "");
                startActivity(usedIntent);
                break;
            // 产品
            case 4:
            // Types 4 and 8 open the same screen. Unlike the other branches, they add no
            // FLAG_ACTIVITY_NEW_TASK and no share_type.
            case 8:
                Intent exhausterIntent = new Intent(this, ProductDetailActivity.class);
                exhausterIntent.putExtra("id", mc.getId() + "");
                startActivity(exhausterIntent);
                break;

            default:
                break;
        }
    }

    /**
     * 显示删除收藏对话框
     */
    private void showDeleteDialog(final ModifiedCase mc) {
        // A new dialog is built on each call and captured by both button listeners, which cancel
        // it.
        final Dialog dialog = new Dialog(this, R.style.SpellFullScreenDialog);
        dialog.setContentView(R.layout.exit_window);
        TextView deleteTip = (TextView) dialog.findViewById(R.id.tips_content);
        deleteTip.setText("确定删除？");
        TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        // The item is stored on the OK view as its tag and read back in the click handler, where
        // it shadows the mc parameter with the same object.
        ok.setTag(mc);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ModifiedCase mc = (ModifiedCase) v.getTag();
                // The request runs asynchronously. The wait dialog appears in onStart, and the
                // local list changes only after the response passes checkResult.
                ApiService.setCollect(mc.getId() + "", "2", new TextHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        showWaitDialogWithMessage("正在删除...");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        dismissWaitDialog();
                        try {
                            // 判断是否删除成功
                            ResponseParser.checkResult(response);
                            // Removes only the first entry whose id matches, then stops. If no
                            // entry matches, the list stays as it is, but the adapter is still
                            // notified and the dialog still closes.
                            ArrayList<ModifiedCase> cases = collectAdapter.getItems();
                            if (cases != null && cases.size() > 0) {
                                for (int i = 0; i < cases.size(); i++) {
                                    if (cases.get(i).getId() == mc.getId()) {
                                        cases.remove(i);
                                        break;
                                    }
                                }
                            }
                            collectAdapter.notifyDataSetChanged();
                            // The dialog closes only on this success path. A parse error, server
                            // error or network failure leaves it open so the user can retry or
                            // cancel.
                            dialog.cancel();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ServerException e) {
                            e.printStackTrace();
                            ToastUtil.show(e.getErrorMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                        dismissWaitDialog();
                        error.printStackTrace();
                        // Uses the raw response body as the message when it is non-empty, and
                        // otherwise falls back to ErrorUtil's text for the error.
                        if (!StringUtils.isEmpty(responseBody)) {
                            ToastUtil.show(responseBody);
                        } else {
                            ToastUtil.show(ErrorUtil.getErrorMessage(error));
                        }
                    }
                });
            }
        });

        dialog.show();
    }

    private void loadCollects(final boolean showLoading) {
        // Always requests startPage, so the result replaces the list rather than extending it.
        ApiService.getCollectList(startPage + "", type, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                if (showLoading) {
                    showWaitDialogWithMessage("正在加载...");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<ModifiedCase> collects = ResponseParser.parseModifiedCases(response);
                    if (collects != null) {
                        int length = collects.size();
                        LogUtils.debug(TAG, "收藏的数量：" + collects.size());
                        if (length > 0) {
                            // Paging only moves forward after a page that has items. A null or
                            // empty result leaves currentPage as it was and empties the list.
                            currentPage = startPage + 1;
                        }
                    }
                    // A null result is replaced by an empty list, so the screen clears instead of
                    // keeping old rows. setAdapter then rebinds the list to the refreshed adapter.
                    collectAdapter.setItems(collects != null ? collects : new ArrayList<ModifiedCase>());
                    listView.setAdapter(collectAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
                // Reached after both the normal path and the caught-exception paths, so the pull
                // header and wait dialog are cleared either way.
                listView.onRefreshComplete();
                dismissWaitDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                listView.onRefreshComplete();
                dismissWaitDialog();
                error.printStackTrace();
                // Two toasts are shown in turn: first the generic failure text, then the body or
                // ErrorUtil's message.
                ToastUtil.show("获取数据失败");
                if (!StringUtils.isEmpty(responseBody)) {
                    ToastUtil.show(responseBody);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(error));
                }
            }
        });
    }

    private void loadMore() {
        // Requests currentPage with the current type. onStart is empty, so no wait dialog appears
        // during pull-up.
        ApiService.getCollectList(currentPage + "", type, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ArrayList<ModifiedCase> collects = ResponseParser.parseModifiedCases(response);
                    if (collects != null) {
                        int length = collects.size();
                        LogUtils.debug(TAG, "收藏数量：" + collects.size());
                        // An empty page appends nothing and keeps currentPage, so the next pull-up
                        // asks for the same page again. Only a null result shows the no-more-data
                        // toast.
                        if (length > 0) {
                            collectAdapter.appendItems(collects);
                            currentPage++;
                        }
                    } else {
                        ToastUtil.show("没有更多数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ServerException e) {
                    e.printStackTrace();
                    ToastUtil.show(e.getErrorMessage());
                }
                // Always ends the pull-up state, including after a caught parse or server error.
                listView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                listView.onRefreshComplete();
                error.printStackTrace();
                if (!StringUtils.isEmpty(responseBody)) {
                    ToastUtil.show(responseBody);
                } else {
                    ToastUtil.show(ErrorUtil.getErrorMessage(error));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                // The back button and back key both set COLLECT_RESULT, so the calling screen gets
                // the same result either way.
                setResult(ResultCodes.COLLECT_RESULT);
                finish();
                break;
            case R.id.title:
                togglePopup();
                break;
        }
    }

    private void togglePopup() {
        if (popupShowing) {
            // Visibility and the flag are changed together, so the flag keeps matching the panel.
            popupWindow.setVisibility(View.GONE);
            popupShowing = false;
        } else {
            popupWindow.setVisibility(View.VISIBLE);
            popupShowing = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here. Repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            setResult(ResultCodes.COLLECT_RESULT);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
