/*
 * Shows a paged, pull-to-refresh list of used-parts entries fetched from the full-search API, with
 * a search box in the list header and a button for publishing. Loading is lazy: loadData calls
 * loadUsedList only once the views are built and the fragment is visible, and dataLoaded stops
 * later visibility changes from reloading. The shared page counter and usedList are reset together
 * on pull-down and on two broadcasts, then refilled by loadUsedList. Its first-page response also
 * puts locally queued publishes from PublishDao at the top of the list. The publish button runs a
 * login check, then a server lookup of the user's phone number, then shows either a verification
 * dialog or a bottom dialog whose buttons open ShareActivity.
 */
package com.pelvedor.gzq.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.cases.ShareActivity;
import com.pelvedor.gzq.activity.common.LazyBaseFragment;
import com.pelvedor.gzq.activity.me.VerifyActivity;
import com.pelvedor.gzq.adapter.UsedShowAdapter;
import com.pelvedor.gzq.db.PublishDao;
import com.pelvedor.gzq.entity.FullSearchEntity;
import com.pelvedor.gzq.entity.PublishEntity;
import com.pelvedor.gzq.entity.UsedEntity;
import com.pelvedor.gzq.entity.User;
import com.pelvedor.gzq.entity.UserEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.DialogUtil;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TabUsedFragment extends LazyBaseFragment implements View.OnClickListener {
    /**
     * Set to true only at the end of initViews, so a call to loadData that arrives before the
     * views exist does nothing.
     */
    private boolean viewReady;
     private ImageView editImage;
    private RefreshReceiver refreshReceiver;
    private FinishReceiver finishReceiver;
    private String tag = getClass().getName();
    private Context appContext;
    private View rootView;
    /**
     * Backing list handed to the adapter; every change is followed by notifyDataSetChanged so the
     * list view stays in step.
     */
    private List<UsedEntity> usedList = new ArrayList<>();
    private PullToRefreshListView listView;
    /**
     * One-based number of the next page to request. It is incremented only when a response carries
     * items, so after an empty page the next pull-up asks for the same page again.
     */
    private int page = 1;
    private UsedShowAdapter adapter;
    private EditText searchEdit;
    /**
     * Kept as a field so dismissChooseDialog and the touch listener can close the dialog that
     * showChooseDialog opened.
     */
    private Dialog chooseDialog = null;

    public static TabUsedFragment newInstance() {
        TabUsedFragment fragment = new TabUsedFragment();
        return fragment;
    }
    @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Application context, later used by verifyListener to build the VerifyActivity intent.
         appContext = getActivity().getApplicationContext();
     }
    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.tab_share_fragment, container,
                    false);
        return rootView;
    }
    @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
         // Runs here rather than in onCreateView because initViews and the receiver registration
         // use getActivity().
         initViews(rootView);
         registerRefreshReceiver();
         registerFinishReceiver();
     }
    private void initViews(View v) {
        // The search box is inflated on its own and added as a list header further down, so it
        // scrolls together with the entries.
        LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.item_search_ll,null);
        searchEdit = (EditText) linearLayout.findViewById(R.id.trends_search_et);
        searchEdit.setHint("搜二手配件");
        listView = (PullToRefreshListView) v.findViewById(R.id.used_refresh_list);
        // BOTH turns on pull-down for a full refresh and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        setupListRefreshLabels(listView, getActivity());
        adapter = new UsedShowAdapter(getActivity(), usedList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                updateListRefreshTime(listView, getActivity());
                // Pull-down starts over: page goes back to 1 and the list is emptied before the
                // request is made.
                page = 1;
                usedList.clear();
                adapter.notifyDataSetChanged();
                loadUsedList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // No reset here; page already points past the last page that returned items.
                loadUsedList();

            }

        });
        listView.getRefreshableView().addHeaderView(linearLayout);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Only the search action is handled and consumed with true; any other editor
                // action returns false and is left to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    StringUtils.hideKeyboard(v);
                    if(!searchEdit.getText().toString().trim().isEmpty()){
                        Intent intent = new Intent(getActivity(),SearchUsedActivity.class);
                        intent.putExtra("searchStr",searchEdit.getText().toString().trim());
                        startActivity(intent);
                    }else{
                        ToastUtil.showCentered("搜索内容不能为空");
                    }

                    result = true;
                }

                return  result;
            }
        });

        editImage = (ImageView) v.findViewById(R.id.img_used_edit);
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin opens LoginActivity and returns false when there is no current user,
                // so the permission lookup runs only for a signed-in user.
                if (checkLogin()) {
                    checkPublishPermission();
                }
            }
        });
        // Set before loadData so that this first call can go ahead if the fragment is already
        // visible.
        viewReady = true;
        loadData();
    }
    private boolean checkLogin() {
        boolean loggedIn = true;
        if (MyApplication.getCurrentUser() == null) {
            openActivity(LoginActivity.class);
            loggedIn = false;
        }
        return loggedIn;
    }


     private void loadUsedList() {
        ApiClient.getSecureInstance().getRetrofit()
                .create(ApiService.class)
                .requestFullSearchData(page+"","5")
                .enqueue(new JsonCallback(getActivity(), true, true) {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        handleResponse((FullSearchEntity)response,code,message);
                    }
                    public void handleResponse(FullSearchEntity response, int code, String message) {
                        // Captured before page can be incremented. For example, page 1 returns 5
                        // items and page becomes 2, yet refreshPublishedCache still runs for this
                        // response.
                        boolean firstPage = page == 1;
                        // Set even when the response is null or unsuccessful, so loadData will not
                        // retry it, and it enables the type-2 refresh broadcast.
                        dataLoaded = true;
                        if (null != response && !StringUtils.isEmpty(response.getState())) {
                            // Only state "1" is treated as success; any other state leaves the
                            // list and page unchanged.
                            if (response.getState().trim().equals("1")) {
                                if (page == 1) {
                                    usedList.clear();
                                }
                                // Items are taken only from the first group's usedparts list. With
                                // page 2 and 5 items, the list grows by 5 and page becomes 3.
                                if (response != null && response.group!= null && response.group.size() > 0&&
                                        response.group.get(0).usedparts!= null &&response.group.get(0).usedparts.list!= null
                                        &&response.group.get(0).usedparts.list.size()>0) {
                                    page++;
                                    usedList.addAll(response.group.get(0).usedparts.list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // Reached on every response path so the pull indicator always stops.
                        listView.onRefreshComplete();
                        if (firstPage) {
                            refreshPublishedCache();
                        }
                    }
                    @Override
                    public void onResponseFail(Call call, Throwable throwable) {
                        // On failure the indicator is stopped and page and list keep their values,
                        // so the same page can be requested again.
                        listView.onRefreshComplete();
                    }
                });
    }
    /**
     * Scratch list refilled and cleared by each call to refreshPublishedCache.
     */
    List<PublishEntity> pendingPublishes = null;

    /**
     * Checks whether the user's phone number is verified before publishing.
     */
    private void checkPublishPermission() {
        User user = MyApplication.getCurrentUser();
        // Dereferences the current user, which the login check has just confirmed; the uid is sent
        // as a string along with the flag "true".
        ApiClient.getSecureInstance().getRetrofit().create(ApiService.class).getSubUserInfo("" + user.getUid(),
                "true", null).enqueue(new JsonCallback() {
                    @Override
                    public void onResponse(Object response, int code, String message) {
                        handleResponse((UserEntity)response,code,message);
                    }
                    public void handleResponse(UserEntity response, int code, String message) {
                        // An empty phone number leads to the verification dialog and any other
                        // value to the choose dialog; a null response shows neither.
                        if (null != response && StringUtils.isEmpty(response.data.phoneNum)) {
                            showVerifyDialog();
                        } else if (null != response) {
                            showChooseDialog();
                        }
                    }

                    @Override
                    public void onResponseFail(Call call, Throwable throwable) {

                    }
                });
    }
    DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
              @Override
            public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
     }
    };
      DialogInterface.OnClickListener verifyListener = new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
               Intent intent = new Intent(appContext, VerifyActivity.class);
                // Uses request code 8100 on the fragment's own startActivityForResult, and then
                // closes the prompt.
                startActivityForResult(intent, 8100);
                 dialog.dismiss();
             }
    };
    private void showVerifyDialog() {
         DialogUtil.createDialog(getActivity(), "提示", "发布二手内容需要验证您的手机号，以备买家和您联系.", true, true, "取消",
                 dismissListener, true, "确定", verifyListener, false,
                 null, null).show();
    }


    private boolean dataLoaded = false;

    @Override
    protected void loadData() {
         // Both the views and the fragment's visibility must be in place; otherwise a later call
         // does the loading.
         if (!viewReady || !isVisibleToUser) {
             return;
          }
         // After the first response, whether it succeeded or not, visibility changes no longer
         // trigger a load.
         if(!dataLoaded)
             loadUsedList();
    }
      private void showChooseDialog() {
     	View view = View.inflate(getActivity(), R.layout.dialog_used_choose, null);
         // If the dialog is already showing, this call only dismisses it. Otherwise a new dialog
         // is built around the freshly inflated view.
         if (null != chooseDialog && chooseDialog.isShowing()) {
            chooseDialog.dismiss();
       } else {
             chooseDialog = new Dialog(getActivity(), R.style.Push_Dialog_Fullscreen);
     		view.findViewById(R.id.dialog_cacle_tv).setOnClickListener(this);
            view.findViewById(R.id.dialog_buy_used_tv).setOnClickListener(this);
            view.findViewById(R.id.dialog_sale_used_tv).setOnClickListener(this);
            chooseDialog.setCanceledOnTouchOutside(true);
            // A touch anywhere on the dialog's content view dismisses it; returning false leaves
            // the event for normal handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                     if (null != chooseDialog && chooseDialog.isShowing()) {
                        chooseDialog.dismiss();
                     }
                    return false;
                 }
             });
             // The dialog is shown first, then its window is placed at the bottom, given the
             // animation style and filled with the view.
             chooseDialog.show();
             Window window = chooseDialog.getWindow();
             window.setGravity(Gravity.BOTTOM);
             window.setWindowAnimations(R.style.mystyle);
             chooseDialog.setContentView(view);
         }
     }
    private void dismissChooseDialog() {
         if (null != chooseDialog && chooseDialog.isShowing()) {
             chooseDialog.dismiss();
         }
    }


     @Override
     public void onClick(View view) {
         switch (view.getId()) {
             // Both choices dismiss the dialog and open ShareActivity with share_type "7"; the buy
             // option also passes publishTag 1.
             case R.id.dialog_sale_used_tv:
                  dismissChooseDialog();
                 Intent intent = new Intent(getActivity(), ShareActivity.class);
                 intent.putExtra("share_type", "7");
                 startActivity(intent);
                 break;
            case R.id.dialog_buy_used_tv:
                dismissChooseDialog();
                 // Reuses the intent variable declared in the previous case, since both cases
                 // share one switch scope.
                 intent = new Intent(getActivity(), ShareActivity.class);
                 intent.putExtra("share_type", "7");
                 intent.putExtra("publishTag", 1);
                 startActivity(intent);
                 break;
             case R.id.dialog_cacle_tv:
                 dismissChooseDialog();
                 break;
         }
     }



    /**
     * Builds display placeholders from queued local publishes with state "7" and inserts them
     * above the server items.
     */
    private void refreshPublishedCache() {
         PublishDao publishDao = PublishDao.getInstance(getActivity());
         if (null != pendingPublishes) {
            pendingPublishes.clear();
         } else {
             pendingPublishes = new ArrayList<>();
        }
        //从本地取待发送的项
        ArrayList<PublishEntity> tmpList = (ArrayList<PublishEntity>) publishDao.queryAll();
        if (!tmpList.isEmpty()) {
             // state 为 "7" 的是二手配件
             for (int i = 0; i < tmpList.size(); i++) {
                 if (tmpList.get(i).state.equals("7")) {
                     pendingPublishes.add(tmpList.get(i));
                 }
             }
         }
         User user = MyApplication.getCurrentUser();
         // Reversing and then inserting each item at index 0 keeps the stored order. From [A,B,C],
         // reversing gives [C,B,A], and the inserts produce A,B,C above the server rows.
         Collections.reverse(pendingPublishes);//去倒序
      // Nothing is added when no user is signed in, because the placeholders take their name and
      // avatar from the current user.
      if (pendingPublishes.size() > 0 && null != user) {
          for (int i = 0; i < pendingPublishes.size(); i++) {
             UsedEntity placeholder = new UsedEntity();
            placeholder.name = user.getName();
                  placeholder.ulogo = user.getAvatar();
                   // Always 7 here, because the loop above keeps only state "7".
                   placeholder.type = Integer.parseInt(pendingPublishes.get(i).state);
                  placeholder.time = "刚刚";
                  placeholder.content = pendingPublishes.get(i).name;
                  // The id field holds a display marker for a pending send instead of a server id.
                  placeholder.id = "正在发送";
                  placeholder.pu_price = pendingPublishes.get(i).pu_price;
                  placeholder.price = pendingPublishes.get(i).price;
                  // Removes every "|||" separator from the stored address.
                  placeholder.delyaddress = pendingPublishes.get(i).delyaddress.replace("|||", "");
                  // 处理多图
                  String[] tmpImages = pendingPublishes.get(i).imagelist.split(",");
                 List<String> imagesList = new ArrayList<>();
                 for (int j = 0; j < tmpImages.length; j++) {
                     imagesList.add(tmpImages[j]);
                  }
                  placeholder.picture = imagesList;
                 usedList.add(0, placeholder);
               }
                 pendingPublishes.clear();
                 adapter.notifyDataSetChanged();
         }
     }

     private class RefreshReceiver extends BroadcastReceiver {
          @Override
         public void onReceive(Context context, Intent intent) {
             int type = intent.getIntExtra("type", 0);
             // Reloads from page 1 only for type 2, and only after a first load has happened.
             if(type == 2&&dataLoaded){
                 LogHelper.error("AA", "===============================");
                 page = 1;
                 usedList.clear();
                 adapter.notifyDataSetChanged();
                 loadUsedList();
              }
        }
    }
    private void registerRefreshReceiver() {
        // Drops any previously registered receiver before registering a new one on the host
        // activity.
        unregisterRefreshReceiver();
        refreshReceiver = new RefreshReceiver();
          IntentFilter filter = new IntentFilter("com.pelvedor.refush");
         getActivity().registerReceiver(refreshReceiver, filter);
    }
    private void unregisterRefreshReceiver() {
        if (refreshReceiver != null) {
             getActivity().unregisterReceiver(refreshReceiver);
        }
    }  private  class FinishReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("finish", 0);
            // For finish type 2 the list reloads from page 1 whatever dataLoaded holds, and a
            // toast is shown.
            if(type==2)
            {page = 1;
                usedList.clear();
                adapter.notifyDataSetChanged();
                loadUsedList();
             ToastUtil.showCentered("案例已发布成功");
          }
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
    @Override
     public void onDestroy() {
        super.onDestroy();
         // Both receivers were registered on getActivity(), so they are unregistered from it here.
         unregisterRefreshReceiver();
         unregisterFinishReceiver();
    }
 }
