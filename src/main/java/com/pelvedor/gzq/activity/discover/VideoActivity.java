/*
 * Lists videos in a pull-to-refresh list and mirrors the state of the shared MediaPlayer in a
 * small control bar. Pulling down reloads from the start with an empty sort, and pulling up passes
 * lastSort, the sort value of the last loaded item, to fetch the next page. The bar's buttons send
 * CMD extras ("pause", "play", "close") to MusicService. A receiver registered in onCreate and
 * unregistered in onDestroy turns the player's progress, close and end broadcasts into handler
 * messages that update the bar.
 */
package com.pelvedor.gzq.activity.discover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.BaseActivity;
import com.pelvedor.gzq.adapter.VideoListAdapter;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.customview.CircularProgressBar;
import com.pelvedor.gzq.entity.VideoEntity;
import com.pelvedor.gzq.entity.VideoInfo;
import com.pelvedor.gzq.service.MusicService;
import com.pelvedor.gzq.utils.ToastUtil;
import com.pelvedor.gzq.utils.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import retrofit2.Call;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频广场
 * */

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    //基本
    private TextView titleTv;
    private ImageView stateIv;
    private ImageView closeIv;
    private ImageView backIv;
    private PullToRefreshListView listView;
    private VideoListAdapter adapter;
    private LinearLayout controlLayout;
    private CircularProgressBar progressBar;

    //其他
    private List<VideoEntity> videos = new ArrayList<>();
    /**
     * Sort key of the last loaded item, used as the cursor for the next pull-up page.
     */
    private String lastSort = "";
    private PlayerReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        //控件
        initViews();

        //加载列表数据
        loadVideos("");

        //注册播放广播
        registerPlayerReceiver();
    }


    /**
     * The three actions map to handler messages 1, 2 and 3 in PlayerReceiver.
     */
    private void registerPlayerReceiver() {
        receiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.player.progress");
        filter.addAction("com.player.close");
        filter.addAction("com.player.end");
        registerReceiver(receiver, filter);
    }

    //sort为空时刷新列表，否则从该位置继续加载
    private void loadVideos(String sort) {

        ApiClient.getInstance().getRetrofit().create(ApiService.class).getVideoList(sort)
                .enqueue(new JsonCallback(VideoActivity.this,true,true) {
            @Override
            public void onResponse(Object response, int code, String message) {
                handleResponse((VideoInfo) response, code, message);
            }

            public void handleResponse(VideoInfo response, int code, String message) {

                if(response!=null && !StringUtils.isEmpty(response.getState())){

                    if(response.getState().trim().equals("1")){ //成功
                        if(response.getData()!=null && !response.getData().isEmpty()){

                            // An empty sort means a refresh, so the old items are dropped; a
                            // non-empty sort appends. An empty page changes nothing, so lastSort
                            // keeps its value and the next pull-up asks for the same position.
                            if(StringUtils.isEmpty(sort)){
                                videos.clear();
                            }

                            videos.addAll(response.getData());
                            lastSort=videos.get(videos.size()-1).getSort();
                            adapter.notifyDataSetChanged();
                        }

                    }else if(response.getState().trim().equals("0")){ //失败
                        if(!StringUtils.isEmpty(response.getMessage())){
                            ToastUtil.showCentered(response.getMessage());
                        }
                    }
                }

                //停止刷新
                listView.onRefreshComplete();
            }

            @Override
            public void onResponseFail(Call call, Throwable throwable) {
                listView.onRefreshComplete();
            }
        });

    }

    //控件
    private void initViews() {
        controlLayout = (LinearLayout) findViewById(R.id.video_ll);
        titleTv = (TextView) findViewById(R.id.video_title_tv);
        stateIv = (ImageView) findViewById(R.id.video_state_iv);
        closeIv = (ImageView) findViewById(R.id.video_close_iv);
        progressBar = (CircularProgressBar) findViewById(R.id.video_progress);
        backIv = (ImageView) findViewById(R.id.video_back_iv);
        backIv.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.video_refresh_list);
        setupListRefreshLabels(listView, this);
        // BOTH enables the pull-down refresh and the pull-up next-page load handled below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new VideoListAdapter(this, videos);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateListRefreshTime(listView, VideoActivity.this);
                //下拉加载数据
                loadVideos("");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载数据
                loadVideos(lastSort);
            }
        });

        stateIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    //监听点击事件
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.video_back_iv: //返回
                finish();
                break;

            case R.id.video_state_iv:
                // The icon shows the action the next tap will take: while playing it switches to
                // the play icon and asks MusicService to pause, otherwise to the pause icon and
                // asks it to play.
                if (MyApplication.getInstance().getMediaPlayer().isPlaying()) {
                    stateIv.setImageResource(R.drawable.img_video_play);

                    Intent pauseIntent = new Intent(this, MusicService.class);
                    pauseIntent.setAction("com.pelvedor.gzq.service.MusicService");
                    pauseIntent.putExtra("CMD", "pause");
                    startService(pauseIntent);

                } else {
                    stateIv.setImageResource(R.drawable.img_video_pause);

                    Intent playIntent = new Intent(this, MusicService.class);
                    playIntent.setAction("com.pelvedor.gzq.service.MusicService");
                    playIntent.putExtra("CMD", "play");
                    startService(playIntent);
                }
                break;

            case R.id.video_close_iv:
                controlLayout.setVisibility(View.GONE);
                // Clearing the shared flag keeps the bar hidden the next time onResume runs.
                AppConstants.isMusicBarShown = false;
                //关闭音乐，并停止
                Intent stopIntent = new Intent(this, MusicService.class);
                stopIntent.setAction("com.pelvedor.gzq.service.MusicService");
                stopIntent.putExtra("CMD", "close");
                startService(stopIntent);
                break;
            default:
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Resyncs the bar from shared state on each resume, since playback may have changed while
        // this screen was not in front.
        if (MyApplication.getInstance().getMediaPlayer() != null && MyApplication.getInstance().getMediaPlayer().isPlaying()) {
            stateIv.setImageResource(R.drawable.img_video_pause);

        } else {
            stateIv.setImageResource(R.drawable.img_video_play);

        }

        if (AppConstants.isMusicBarShown) {
            controlLayout.setVisibility(View.VISIBLE);

        } else {
            controlLayout.setVisibility(View.GONE);

        }

        if (!StringUtils.isEmpty(MyApplication.getInstance().currentAudioTitle)) {
            titleTv.setText(MyApplication.getInstance().currentAudioTitle);
        }
    }

    /**
     * Created on the main thread during construction, so messages posted by the receiver update
     * the views on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:  //播放中
                    if (MyApplication.getInstance().getMediaPlayer() != null && MyApplication.getInstance().getMediaPlayer().isPlaying()) {
                        // Progress is the current position as a fraction of the duration, e.g.
                        // 30000 ms of 120000 ms gives 0.25.
                        progressBar.setProgress((float) MyApplication.getInstance().getMediaPlayer().getCurrentPosition() / MyApplication.getInstance().getMediaPlayer().getDuration());
                    }
                    break;
                case 2:  //停止中
                    controlLayout.setVisibility(View.GONE);
                    break;

                case 3: //播放完
                    progressBar.setProgress(0.0F);
                    stateIv.setImageResource(R.drawable.img_video_play);
                    break;
            }
        }
    };


    private class PlayerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.player.progress")) { //更新UI
                handler.sendEmptyMessage(1);

            } else if (action.equals("com.player.close")) { //关闭面板

                handler.sendEmptyMessage(2);

            } else if (action.equals("com.player.end")) { //播放完毕
                handler.sendEmptyMessage(3);
            }
        }
    }


    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate so it stops delivering to this finished
        // screen.
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
