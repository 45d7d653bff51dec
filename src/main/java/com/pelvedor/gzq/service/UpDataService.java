/*
 * Background service that sends saved, unsent forms from the local database one at a time. It
 * loads the form at the head of the stored list and uploads each of its local images in parallel
 * on a three-thread pool, collecting the ids the server returns. Once every image is in, it
 * submits the form to one of four endpoints chosen by its state. On success it deletes the local
 * image files and the database row, broadcasts a finish code and loads the next form. The four
 * shared lists hold the form in progress and are cleared between forms. A connectivity receiver
 * toggles networkAvailable, which makes every upload and submit return early while offline.
 */
package com.pelvedor.gzq.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.pelvedor.gzq.MyApplication;
import com.pelvedor.gzq.db.PublishDao;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.DetailPictureEntity;
import com.pelvedor.gzq.entity.PublishEntity;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.DialogCallback;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.JsonUtil;
import com.pelvedor.gzq.utils.StringUtils;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

/**
 * 上传服务
 */
public class UpDataService extends Service {
	/**
	 * Database access for stored forms; a form's row is deleted only after its submit succeeds or
	 * all its images are gone.
	 */
	private PublishDao publishDao;
	/**
	 * All stored forms in reversed query order; index 0 is always the form in progress, and every
	 * submit reads its fields from get(0).
	 */
	private List<PublishEntity> publishList;
	/**
	 * Grows by one entry per image the server accepts, tagged with its local index; the form's
	 * upload is complete when its size equals localImagePaths.size().
	 */
	private ArrayList<DetailPictureEntity> serverImageList = new ArrayList<>(); // 用于存放上传返回结果实体
	/**
	 * Parallel to imageDetails: index i here, index i there and the task's position all name the
	 * same image, so any removal must hit both lists at the same index.
	 */
	private List<String> localImagePaths = new ArrayList<>();
	private List<String> imageDetails = new ArrayList<>();
	/**
	 * Created in onCreate and shut down in onDestroy; upload tasks for one form run on up to three
	 * threads at once.
	 */
	ExecutorService executor;
	/**
	 * True while no form is in progress, which lets onStartCommand begin a load; loadNextPublish
	 * clears it first and sets it back only when the queue is empty.
	 */
	private boolean pendingLoad = false;
	/**
	 * Starts true and is toggled only by connectivityReceiver; while false, uploads and submits
	 * return without retrying.
	 */
	private boolean networkAvailable= true;//是否有可用网络
	@Override
	public void onCreate() {
		// Registers for connectivity changes before any work, and marks the queue idle so the
		// first onStartCommand triggers a load.
		super.onCreate();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(connectivityReceiver, intentFilter);
		executor = Executors.newFixedThreadPool(3);
		publishDao = PublishDao.getInstance(getApplicationContext());
		pendingLoad = true;
	}
	

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service runs only through start commands.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// shutdown stops new tasks from being accepted but lets already queued uploads run.
		if (executor != null)
			executor.shutdown();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(connectivityReceiver);
		
	}

	/**
	 * 开始上传图片
	 * 
	 * @param publishEntity
	 *            表单实体
	 */
	private void uploadImages(final PublishEntity publishEntity) {

		// Announces that this form's upload is starting, carrying the serialized form under the
		// key "publishEntity".
		Intent intent = new Intent("com.pelvedor.upimage");
		// 将对象传进来
		Bundle bundle = new Bundle();
		bundle.putSerializable("publishEntity", publishEntity);
		intent.putExtras(bundle);
		sendBroadcast(intent);
		// Missing files are dropped here, before any task is queued, so the indices stay stable.
		// When every file is gone one is kept, and its task drops the form as before.
		for (int i = localImagePaths.size() - 1; i >= 0 && localImagePaths.size() > 1; i--) {
			// Walks backwards so a removal never shifts an index not yet visited; e.g. paths [a,
			// b(missing), c] become [a, c] before tasks 0 and 1 are queued.
			if (!new File(localImagePaths.get(i).replace("file:///", "/")).exists()) {
				imageDetails.remove(i);
				localImagePaths.remove(i);
			}
		}
		// One task per remaining image; the loop index is copied into a final local so each task
		// keeps its own position.
		for (int i = 0; i < localImagePaths.size(); i++) {
			final int index = i;
			executor.execute(new Runnable() {

				@Override
				public void run() {
					LogHelper.error("AA", index + "===============" + Thread.currentThread().getName() + "===================================");
					uploadImage(publishEntity, index);
				}
			});
		}
	}

	/**
	 * 上传图片并且拿到返回值 传image的路径
	 * 
	 * @param position
	 */
	private void uploadImage(final PublishEntity publishEntity, final int position) {
		// Returns without retrying; the receiver restarts the whole form from the database when
		// the network comes back.
		if(!networkAvailable){
			return ;
		}
		// A position past the end of the list means nothing is left to upload there, so the call
		// does nothing.
		if (position < localImagePaths.size()) {
		    File imageFile = new File(localImagePaths.get(position).replace("file:///", "/"));
		    if (!imageFile.exists()) {
		        // The file vanished after its task was queued; both parallel lists drop the same
		        // index so later positions shift down by one.
		        imageDetails.remove(position);
		        localImagePaths.remove(position);
		        // 如果最后一张已经被删除掉，并且服务器图片已经上传完
		        if (position == localImagePaths.size() && serverImageList.size() >= 1 && serverImageList.size() == localImagePaths.size()) {
							submitAfterUpload();
		        } else if (!(localImagePaths.size() == 0 && serverImageList.size() == 0)) {
						// Retries the same position, which now names the next image after the
						// shift; if that position is now past the end, the retry does nothing.
						uploadImage(publishEntity, position);
		        } else {
							// 删除本地图片文件
		          if (localImagePaths.size() > 0) {
		            for (int i = 0; i < localImagePaths.size(); i++) {
		              File file = new File(localImagePaths.get(i).replace("file:///", "/"));
		              if (file.exists()) {
											file.delete();
		              }
		            }
		          }
		          // Reached when no local paths and no uploaded images remain: the form is dropped
		          // without submitting.
		          publishDao.deleteById(publishList.get(0).id);
		          serverImageList.clear();
		          publishList.clear();
		          localImagePaths.clear();
		          imageDetails.clear();
		          // Finish code by state: "7" sends 2, "8" sends 1, any other state sends 3,
		          // matching the codes the submit callbacks send.
		          Intent intent = new Intent("com.pelvedor.refush.finish");
		          if (publishEntity.state.equals("7")) {
								intent.putExtra("finish", 2);
		          } else if (publishEntity.state.equals("8")) {
								intent.putExtra("finish", 1);
		          } else {
								intent.putExtra("finish", 3);
		          }
		          sendBroadcast(intent);
		          loadNextPublish();
		        }
				} else {
		      // Multipart body built from the local path under the field name "pic".
		      Map<String, RequestBody> params = StringUtils
		          .buildImagePart(localImagePaths.get(position), "pic");// 图片类型请求体
		      params.put("uid", RequestBody.create(MediaType.parse("text/plain"), "" + publishEntity.uid));
		      params.put("content",
		          RequestBody.create(MediaType.parse("text/plain"), "" + imageDetails.get(position)));// 每一张图片的描述
		      params.put("phoneType", RequestBody.create(MediaType.parse("text/plain"), "" + "android"));
		      params.put("version", RequestBody.create(MediaType.parse("text/plain"), "" + "1.2.2"));
		      // Uses the long-timeout client for the image upload, unlike the form submits, which
		      // use the secure client.
		      ApiClient.getLongTimeoutInstance().getRetrofit().create(ApiService.class)
		          .uploadCaseImage(params)
		          .enqueue(new DialogCallback<String>() {
							
		            @Override
		            public void onSuccess(String result, int rspCode, String msg) {
		              try {
		                JSONObject obj = new JSONObject(result);
		                // Any state other than "1" re-sends the same image, with no limit on
		                // attempts.
		                if (!JsonUtil.getString(obj, "state").equals("1")) {
		                  uploadImage(publishEntity, position);
		                } else {
		                  DetailPictureEntity picture = new DetailPictureEntity();
		                  
		                  picture.id = JsonUtil.getInt(obj, "id") + "";
		                  picture.path = JsonUtil.getString(obj, "path");
		                  picture.bigpath=JsonUtil.getString(obj, "bgImgpath");
		                  // Callbacks finish in any order, so the local index is stored for
		                  // submitAfterUpload to restore the original order.
		                  picture.position = position;
		                  serverImageList.add(picture);
		                  // Whichever callback brings the count level with the local list triggers
		                  // the submit; earlier callbacks only add their picture.
		                  if (localImagePaths.size() == serverImageList.size()) {
		                    LogHelper.error("AA", serverImageList.size() + "==serverImageList.size()");
		                    if (serverImageList.size() > 0) {
													submitAfterUpload();
		                    } else {
		                      // 删除本地图片文件
		                      if (localImagePaths.size() > 0) {
		                        for (int i = 0; i < localImagePaths.size(); i++) {
		                          File file = new File(localImagePaths.get(i).replace("file:///",
		                              "/"));
		                          if (file.exists()) {
																file.delete();
		                          }
		                        }
		                      }
		                      publishDao.deleteById(publishList.get(0).id);
		                      
		                      serverImageList.clear();
		                      publishList.clear();
		                      localImagePaths.clear();
		                      imageDetails.clear();
		                      Intent intent = new Intent("com.pelvedor.refush.finish");
		                      if (publishEntity.state.equals("7")) {
																intent.putExtra("finish", 2);
		                      } else if (publishEntity.state.equals("8")) {
																intent.putExtra("finish", 1);
		                      } else {
																intent.putExtra("finish", 3);
		                      }
		                      sendBroadcast(intent);
		                      loadNextPublish();
		                    }
		                  }
		                }
		              } catch (JSONException e) {
		                // A response that is not valid JSON is treated like a failure and the same
		                // image is re-sent.
		                uploadImage(publishEntity, position);
		                e.printStackTrace();
		                LogHelper.error("AA", e.getMessage());
		              }
		            }
							
		            @Override
		            public void onResponseFail(Call<String> call, Throwable t) {
		              // Transport failure re-sends the same image.
		              uploadImage(publishEntity, position);
		            }
		          });
        }
			}
		}

	/**
	 * 图片上传后提交表单
	 */
	
	private void submitAfterUpload() {
		if(MyApplication.getCurrentUser()!=null){
			LogHelper.error("AA", "\u7528\u6237\u7c7b\u578b:"+MyApplication.getCurrentUser().getType());
		}
		// Stays null when no pictures were uploaded, and null is then passed to the submit call.
		String imageString = null;
		if (serverImageList != null && serverImageList.size() > 0) {
		    // 按图片位置排序
		    for (int i = 0; i < serverImageList.size(); i++) {
		    	for (int j = 0; j < serverImageList.size() - 1 - i; j++) {
		    		if (serverImageList.get(j).position > serverImageList.get(j + 1).position) {
		    			DetailPictureEntity picTure = serverImageList.get(j);
		    			DetailPictureEntity picTure2 = serverImageList.get(j + 1);
		    			serverImageList.remove(j);
			    		serverImageList.add(j, picTure2);
			    		serverImageList.remove(j + 1);
			    		serverImageList.add(j + 1, picTure);
		    		}
		    	}
		    }
		    // Joins ids in position order with commas, e.g. ids 11 and 12 give "11,12".
		    for (DetailPictureEntity detailPictureEntity : serverImageList) {
		    	if (imageString == null) {
		    		imageString = "" + detailPictureEntity.id;
		    	} else {
		    		imageString += "," + detailPictureEntity.id;
		    	}
		    }
		}
		// 提交基本表单
		if (publishList.get(0).state.equals("1")
		        || publishList.get(0).state.equals("2")) {
			submitBasicPublish(imageString);
		}// 状态为5的表单
			else if (publishList.get(0).state.equals("5")) {
				submitCompactPublish(imageString);
			}// 状态为6的表单
			else if (publishList.get(0).state.equals("6")) {
				submitModelPublish(imageString);
			}// 状态为7或8的表单
			else if (publishList.get(0).state.equals("7")
			        || publishList.get(0).state.equals("8")) {
				submitUsedPartsPublish(imageString);
			}
	}

	/**
	 * 提交基本表单请求
	 * 
	 * @param imageString
	 */
	private void submitBasicPublish(final String imageString) {
		// Offline calls return without retrying; the receiver reloads the form once the network
		// returns.
		if(!networkAvailable){
			return;
		}
		// Reads every field from publishList.get(0), so the lists must still hold the current form
		// when this runs.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.subpageReleaseCard(imageString, publishList.get(0).address, null, null,
						publishList.get(0).at, publishList.get(0).topic, publishList.get(0).state, publishList.get(0).name, publishList.get(0).carmodel)
				.enqueue(new JsonCallback<BaseEntity>() {

		            @Override
		            public void onResponse(BaseEntity result, int rspCode, String msg) {
		              // 删除本地图片文件
		              if (localImagePaths.size() > 0) {
		                // Deletes the form's local images only after the server accepted the form.
		                for (int i = 0; i < localImagePaths.size(); i++) {
		                  File file = new File(localImagePaths.get(i).replace("file:///", "/"));
		                  if (file.exists()) {
		                    LogHelper.error("AA", "\u5220\u9664\u7684\u56fe\u7247" + i);
		                    file.delete();
		                  }
		                }
		              }
		              // The row is removed before the shared lists are cleared, since the id comes
		              // from publishList.
		              publishDao.deleteById(publishList.get(0).id);
		              serverImageList.clear();
		              publishList.clear();
		              localImagePaths.clear();
		              imageDetails.clear();
		              // 通知刷新列表
		              Intent intent = new Intent("com.pelvedor.refush.finish");
		              // Code 3 marks a form of a state other than "7" or "8".
		              intent.putExtra("finish", 3);
		              sendBroadcast(intent);
		              // 轮询加载待发表的表单
		              loadNextPublish();
		            }
		            
		            @Override
		            public void onResponseFail(Call<BaseEntity> call, Throwable t) {
		              // Any failure re-submits with the same id string, with no limit on attempts.
		              submitBasicPublish(imageString);
		            }
		          });
	}

	/**
	 * 提交状态为5的表单
	 */
	private void submitCompactPublish(final String imageString) {
		
		if(!networkAvailable){
			return ;
		}
		// Sends contact fields (tel, linkman) and active_stopdate in place of the model fields the
		// other endpoints take.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.subPageReleaseCaseOut(imageString, publishList.get(0).address, null, null,
						publishList.get(0).at, publishList.get(0).topic, publishList.get(0).name, null, null, null, publishList.get(0).tel, publishList.get(0).linkman,
						publishList.get(0).active_stopdate)
				.enqueue(new JsonCallback<BaseEntity>() {

						@Override
						public void onResponse(BaseEntity result, int rspCode, String msg) {
							// 删除本地图片文件
							if (localImagePaths.size() > 0) {
								for (int i = 0; i < localImagePaths.size(); i++) {
									File file = new File(localImagePaths.get(i).replace("file:///",
											"/"));
									if (file.exists()) {
										file.delete();
									}
								}
							}
							publishDao.deleteById(publishList.get(0).id);
							serverImageList.clear();
							publishList.clear();
							localImagePaths.clear();
							imageDetails.clear();
							// 通知刷新列表
							Intent intent = new Intent("com.pelvedor.refush.finish");
							// Same finish code 3 as the basic submit.
							intent.putExtra("finish", 3);
							sendBroadcast(intent);
							loadNextPublish();
						}
						@Override
						public void onResponseFail(Call<BaseEntity> call, Throwable t) {
							// Failure re-submits with the same id string.
							submitCompactPublish(imageString);
						}
					});
	}

	/**
	 * 提交状态为6的表单
	 */
	private void submitModelPublish(final String imageString) {
		
		if(!networkAvailable){
			return;
		}
		// Sends model, type and modification fields along with the state.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
		.subPageReleaseCase(imageString, publishList.get(0).address, null, null
				, publishList.get(0).at, publishList.get(0).topic, publishList.get(0).user, publishList.get(0).models, publishList.get(0).type, publishList.get(0).name, publishList.get(0).refitList, publishList.get(0).state, publishList.get(0).modifyPPs)
				.enqueue(new JsonCallback<BaseEntity>() {
					
							@Override
							public void onResponse(BaseEntity result, int rspCode, String msg) {
								// 删除本地图片文件
								if (localImagePaths.size() > 0) {
									for (int i = 0; i < localImagePaths.size(); i++) {
										File file = new File(localImagePaths.get(i).replace("file:///",
												"/"));
										if (file.exists()) {
											file.delete();
										}
									}
								}
								publishDao.deleteById(publishList.get(0).id);
								serverImageList.clear();
								publishList.clear();
								localImagePaths.clear();
								imageDetails.clear();
								
								// 通知刷新列表
								Intent intent = new Intent("com.pelvedor.refush.finish");
								intent.putExtra("finish", 3);
								sendBroadcast(intent);

								// 轮询加载待发表的表单
								loadNextPublish();
							}
							
							@Override
							public void onResponseFail(Call<BaseEntity> call, Throwable t) {
								// Failure re-submits with the same id string.
								submitModelPublish(imageString);
							}
						});
	}
	/**
	 * 提交状态为7或8的表单
	 */
	private void submitUsedPartsPublish(final String imageString) {
		if(!networkAvailable){
			return;
		}
		// Sends the widest field set: the model fields plus price, timing, shop, contact and
		// delivery fields.
		ApiClient.getSecureInstance().getRetrofit().create(ApiService.class)
				.partReleas(imageString, publishList.get(0).address, null, null,
						publishList.get(0).at, publishList.get(0).topic, publishList.get(0).user,
						publishList.get(0).models, publishList.get(0).type,
						publishList.get(0).name, publishList.get(0).refitList,
						publishList.get(0).state, publishList.get(0).usedtime,
						publishList.get(0).yxtime, publishList.get(0).price,
						publishList.get(0).pu_price, publishList.get(0).year, publishList.get(0).r_shop
						,publishList.get(0).tel,publishList.get(0).delyaddress,publishList.get(0).partstype,publishList.get(0).modifyPPs
						)
				.enqueue(new JsonCallback<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity result, int rspCode, String msg) {
						// 删除本地图片文件
						if (localImagePaths.size() > 0) {
							for (int i = 0; i < localImagePaths.size(); i++) {
								File file = new File(localImagePaths.get(i).replace("file:///",
										"/"));
								if (file.exists()) {
									file.delete();
								}
							}
						}
						 // 通知刷新列表
						Intent intent = new Intent("com.pelvedor.refush.finish");
		                  // Only states "7" and "8" reach this method, so the else branch covers
		                  // "8"; the check must run before publishList is cleared.
		                  if (publishList.get(0).state.equals("7")) {
								intent.putExtra("finish", 2);
		                  } else {
								intent.putExtra("finish", 1);
		                  }
						sendBroadcast(intent);
						// Here the broadcast goes out before the row is deleted; the other submits
						// delete first.
						publishDao.deleteById(publishList.get(0).id);
						serverImageList.clear();
						publishList.clear();
						localImagePaths.clear();
						imageDetails.clear();

						// 轮询加载待发表的表单
						loadNextPublish();
					}
					@Override
					public void onResponseFail(Call<BaseEntity> call, Throwable t) {
						// Failure re-submits with the same id string.
						submitUsedPartsPublish(imageString);
					}
				});
	}

	/**
	 * 轮询加载未发送的表单
	 */
	private void loadNextPublish() {
		// Cleared first so a start command arriving while this form runs does not start a second
		// load.
		pendingLoad = false;
		publishList = publishDao.queryAll();
		// After reversing, index 0 is the last row returned by queryAll.
		Collections.reverse(publishList);
		LogHelper.error("AA", publishList.size() + "AAAAAA");
		if (publishList == null || publishList.size() <= 0) {
			LogHelper.error("AA", pendingLoad + "====1");
			// Empty queue: marks the service idle so the next onStartCommand queries again.
			pendingLoad = true;
		} else {
			// Default split drops trailing empty strings, so empty path entries at the end are not
			// added.
			String[] splitimages = publishList.get(0).imagelist.split(",");
			for (int i = 0; i < splitimages.length; i++) {
				localImagePaths.add(splitimages[i]);
				LogHelper.error("AA", splitimages[i]);
			}
			// Limit -1 keeps trailing empty strings so blank descriptions still take a slot; e.g.
			// "a,," gives ["a", "", ""].
			String[] splitdetails = publishList.get(0).imagedetail.split(",", -1);
			for (int i = 0; i < splitdetails.length; i++) {
				imageDetails.add(splitdetails[i]);
			}
			// The paths and details just filled are what uploadImages and its tasks index into.
			uploadImages(publishList.get(0));
		}

	}



@Override
public int onStartCommand(Intent intent, int flags, int startId) {
  LogHelper.error("AA", pendingLoad + "====2");
  // Loads only when idle; a start command during an upload leaves it running untouched.
  if (pendingLoad) {
    LogHelper.error("AA", pendingLoad + "====3");
    loadNextPublish();
    LogHelper.error("AA", pendingLoad + "====4");
  }
  return START_STICKY; // 如果Service被终止，系统会重启这个Service，并调用这个方法
}

	/*
	 * 网络广播
	 */
	private ConnectivityManager connectivityManager;
	private NetworkInfo networkInfo;
	/**
	 * Tracks connectivity changes and restarts the form in progress after a return from offline.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles only the connectivity action it was registered for in onCreate.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectivityManager.getActiveNetworkInfo();
				// A null NetworkInfo means no active network and is treated like an unavailable
				// one.
				if (networkInfo != null && networkInfo.isAvailable()) {
					String name = networkInfo.getTypeName();
					// Restarts only on an offline-to-online change with a form loaded: uploads and
					// submits that returned while offline never resume alone, so the lists are
					// reset and the form is reloaded from the database.
					if (publishList != null && !publishList.isEmpty()&&networkAvailable==false) {
						LogHelper.error("AA","\u6062\u590d\u7f51\u7edc\u4e0a\u4f20\u56fe\u7247"+name);
						networkAvailable=true;
						serverImageList.clear();
						publishList.clear();
						localImagePaths.clear();
						imageDetails.clear();
						loadNextPublish();
					} else {
						// Any other available-network event just marks the network usable without
						// reloading.
						networkAvailable=true;
					}
				}else{
					LogHelper.error("AA","\u6ca1\u6709\u53ef\u7528\u7f51\u7edc");
					// From here every upload and submit call returns early until a network becomes
					// available.
					networkAvailable=false;
				}
			}
		}
	};

}
