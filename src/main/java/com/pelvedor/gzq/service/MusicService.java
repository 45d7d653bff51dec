/*
 * Plays audio in the background through the MediaPlayer held by MyApplication and mirrors its
 * state in a notification that stays on screen. onCreate takes the shared player, posts the
 * notification and installs completion, prepared and error listeners. onStartCommand then acts on
 * a "CMD" extra ("play", "pause", "replay", "close"), which the notification's own buttons send
 * back to this service. While playing, a daemon Timer broadcasts "com.player.progress" once a
 * second, and handler message 1 rebuilds the notification after each state change. The title,
 * audio URL and page URL are read from MyApplication fields when each command is handled.
 */
package com.pelvedor.gzq.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.config.AppConstants;
import com.pelvedor.gzq.activity.IntentWebActivity;
import com.pelvedor.gzq.utils.LogHelper;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐播放的服务
 */
public class MusicService extends Service{

	private static final String TAG ="MusicService";
	/**
	 * Obtained from MyApplication rather than created here; onDestroy releases it.
	 */
	private MediaPlayer mediaPlayer;
	Notification notification;
	/**
	 * Null means no progress broadcasts are running; every start path checks for null first, so at
	 * most one timer runs at a time.
	 */
	private Timer progressTimer;
	/**
	 * Message 1 rebuilds the notification; any other message is ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					updateNotification();
					break;

			}
		}
	};
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means the service can only be started with intents, not bound.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();

		// Must be assigned before updateNotification, which calls isPlaying on it.
		mediaPlayer=MyApplication.getInstance().getMediaPlayer();
		updateNotification();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// Pausing and rewinding to 0 lets a later "play" resume from the start with
				// start(); the "com.player.end" broadcast tells listeners the track finished.
				pause();
				mediaPlayer.seekTo(0);
				Intent intent = new Intent("com.player.end");   //设置intent并设置action
				sendBroadcast(intent);  //发送
			}
		});
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				// prepareTrack uses prepareAsync, so playback actually begins here; the message
				// then redraws the notification with the pause icon.
				player.start();
				handler.sendEmptyMessage(1);
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
				LogHelper.error("AA",what+"=================="+extra);
				// Returning false makes MediaPlayer call the completion listener afterwards, so an
				// error is handled like the end of the track.
				return false;
			}
		});
	}

	/**
	 * 根据当前播放状态构建并显示通知栏
	 */
	public void updateNotification( ) {
		// A new Notification and RemoteViews are built on every call; posting under id 1 replaces
		// the one already shown.
		notification=new Notification();
		notification.icon= R.drawable.logo_icon;
		RemoteViews remoteview=new RemoteViews(getPackageName(), R.layout.video_notifition_ll);
		notification.contentView=remoteview;
		notification.contentView.setTextViewText(R.id.video_notifitiontitle_tv, MyApplication.currentAudioTitle);
		if (mediaPlayer.isPlaying()) {
			notification.contentView.setImageViewResource(R.id.video_notifitionstate_iv, R.drawable.img_video_pause);
		}else {
			notification.contentView.setImageViewResource(R.id.video_notifitionstate_iv,R.drawable.img_video_play);
		}
		/**
		 * 播放/暂停按钮：根据当前状态发送对应的命令
		 */
		Intent intent=new Intent(getApplicationContext(), MusicService.class);
		intent.setAction("com.pelvedor.gzq.service.MusicService");
		// The button sends the opposite of the current state. Request code 1 with
		// FLAG_UPDATE_CURRENT replaces the extras of the existing PendingIntent, so a tap always
		// carries the latest command.
		if (mediaPlayer.isPlaying()) {
			intent.putExtra("CMD", "pause");
		}else {
			intent.putExtra("CMD", "play");
		}
		PendingIntent button=PendingIntent.getService(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteview.setOnClickPendingIntent(R.id.video_notifitionstate_iv, button);

		// Tapping the title opens IntentWebActivity with the page URL current at build time.
		Intent pageIntent=new Intent(getApplicationContext(), IntentWebActivity.class);
		pageIntent.putExtra("url", MyApplication.getInstance().currentVideoPageUrl);
		PendingIntent pageButton=PendingIntent.getActivity(getApplicationContext(), 2, pageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteview.setOnClickPendingIntent(R.id.video_notifitiontitle_tv, pageButton);

		Intent closeIntent=new Intent(getApplicationContext(), MusicService.class);
		closeIntent.setAction("com.pelvedor.gzq.service.MusicService");
		closeIntent.putExtra("CMD", "close");
		// Request code 0 keeps this PendingIntent separate from the play/pause one, which has the
		// same component and action; otherwise FLAG_UPDATE_CURRENT would overwrite its extra.
		PendingIntent closeButton=PendingIntent.getService(getApplicationContext(), 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteview.setOnClickPendingIntent(R.id.video_notifitionclose_iv, closeButton);
		// FLAG_NO_CLEAR stops "clear all" from removing it; the "close" command cancels id 1.
		notification.flags = Notification.FLAG_NO_CLEAR;
		MyApplication.getInstance().notificationManager.notify(1, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stays empty for an intent without "CMD", so no branch runs.
		String cmd="";
		if (intent!=null) {
			if (intent.hasExtra("CMD")) {
				cmd=intent.getStringExtra("CMD");
			}
			if ("play".equals(cmd)) {
				// If already playing, "play" pauses and reloads the track from currentAudioUrl;
				// onPrepared then starts it.
				if (mediaPlayer.isPlaying()) {
					pause();
					prepareTrack();
					if (progressTimer==null) {
						// A daemon timer with delay 0 and period 1000 ms sends the first progress
						// broadcast at once, then one every second.
						progressTimer = new Timer(true);
						progressTask = new TimerTask() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setAction("com.player.progress");
								sendBroadcast(intent);
							}
						};
						progressTimer.schedule(progressTask, 0, 1000);
					}
				}else {
					// When not playing, start() resumes from the current position without
					// reloading.
					mediaPlayer.start();
					if (progressTimer==null) {
						progressTimer = new Timer(true);
						progressTask = new TimerTask() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setAction("com.player.progress");
								sendBroadcast(intent);
							}
						};
						progressTimer.schedule(progressTask, 0, 1000);
					}
				}
				handler.sendEmptyMessage(1);
			}else if ("pause".equals(cmd)) {
				pause();
				// A cancelled Timer cannot be rescheduled, so the field is nulled and the next
				// play creates a new one.
				if (progressTimer!=null) {
					progressTimer.cancel();
					progressTimer=null;
					progressTask.cancel();
				}
				handler.sendEmptyMessage(1);
			}else if ("replay".equals(cmd)) {
				// Reloads the track from its URL whatever the current state.
				prepareTrack();
				if (progressTimer==null) {
					progressTimer = new Timer(true);
					progressTask = new TimerTask() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setAction("com.player.progress");
							sendBroadcast(intent);
						}
					};
					progressTimer.schedule(progressTask, 0, 1000);
				}
				handler.sendEmptyMessage(1);
			}else if ("close".equals(cmd)) {
				// Removes the notification, clears the music-bar flag, tells listeners with
				// "com.player.close", stops the timer, then stops and resets the player.
				MyApplication.getInstance().notificationManager.cancel(1);
				AppConstants.isMusicBarShown = false;
				Intent closeIntent = new Intent("com.player.close");   //设置intent并设置action
				sendBroadcast(closeIntent);  //发送
				if (progressTimer!=null) {
					progressTimer.cancel();
					progressTimer=null;
					progressTask.cancel();
				}
				pause();
				stop();
			}
		}
		// If the system kills the service, the last intent is delivered again on restart.
		return START_REDELIVER_INTENT;
	}
	public void prepareTrack()
	{
		try {
			String url= MyApplication.currentAudioUrl;
			// reset returns the player to idle, which setDataSource needs; prepareAsync returns at
			// once and onPrepared starts playback. Any exception is only printed.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		}catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}


	}
	public void pause() {
		mediaPlayer.pause();
	}

	public void stop() {
		// reset after stop leaves the player idle with no data source.
		mediaPlayer.stop();
		mediaPlayer.reset();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressTimer!=null) {
			progressTimer.cancel();
			progressTimer=null;
			progressTask.cancel();
		}
		pause();
		stop();
		// Releases the player obtained from MyApplication after the timer is cancelled and
		// playback stopped.
		mediaPlayer.release();

	}

	/**
	 * This initial task is replaced each time a timer is created; the cancel calls act on
	 * whichever task is current.
	 */
	private TimerTask progressTask = new TimerTask() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setAction("com.player.progress");
			sendBroadcast(intent);
		}
	};

}
