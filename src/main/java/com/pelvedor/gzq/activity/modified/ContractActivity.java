/*
 * Lists the device's address-book entries that hold mobile numbers and shows, for each, whether
 * the number is registered with the service and already followed. initViews shows a wait dialog,
 * and two seconds later readPhoneContacts walks the contacts provider. It builds one Contract per
 * valid number and a comma-joined number list, which checkRegistered sends to the server. The
 * reply sets each row's state and uid, and only then is the adapter filled. Tapping a row with
 * state -1 opens SendMsgActivity with the name and phone; state 0 follows the user and flips the
 * row to 1.
 */
package com.pelvedor.gzq.activity.modified;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.activity.common.TitleActivity;
import com.pelvedor.gzq.activity.discover.NearFriendActivity;
import com.pelvedor.gzq.adapter.ContractAdapter;
import com.pelvedor.gzq.entity.BaseEntity;
import com.pelvedor.gzq.entity.Contract;
import com.pelvedor.gzq.entity.ContractEntity;
import com.pelvedor.gzq.entity.ContractInfo;
import com.pelvedor.gzq.network.ApiClient;
import com.pelvedor.gzq.network.JsonCallback;
import com.pelvedor.gzq.network.api.ApiService;
import com.pelvedor.gzq.utils.LogHelper;
import com.pelvedor.gzq.utils.StringUtils;
import com.pelvedor.gzq.utils.ToastUtil;
import com.mining.app.zxing.QrScanActivity;

import retrofit2.Call;

import java.util.ArrayList;

public class ContractActivity extends TitleActivity implements OnClickListener {
	
	private ListView contactListView = null;
	private ContractAdapter contactAdapter = null;
	/**
	 * Holds one entry per mobile number, not per contact, so a contact with two mobiles yields two
	 * rows with the same name.
	 */
	private ArrayList<Contract> contracts = new ArrayList<Contract>();
	/**
	 * Kept so onDestroy can cancel the delayed contact read if the screen closes within the two
	 * seconds.
	 */
	private Handler handler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTextAndAllIcons("通讯录好友", R.drawable.title_back_selector, 0, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogHelper.debug(className, "返回");
				finish();
			}
		}, 0, 0, null);
		setContentLayout(R.layout.contract_activity);
		
		initViews();
	}
	
	private void initViews() {
		showWaitDialogWithMessage("加载通讯录中...");
		
		contactListView = (ListView) findViewById(R.id.list);
		
		contactAdapter = new ContractAdapter(this);
		contactListView.setAdapter(contactAdapter);
		contactListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Contract contact = (Contract) contactAdapter.getItem(arg2);
				int state  = contact.getState();
				LogHelper.debug(className, "联系人状态：" + state);
				// State -1 is set in checkRegistered for unregistered numbers; other values come
				// from the server's isfriend field. Only -1 and 0 react to taps.
				if (state == -1) {
					Intent intent = new Intent(ContractActivity.this, SendMsgActivity.class);
					intent.putExtra("name", contact.getName());
					intent.putExtra("phone", contact.getPhone());
					openIntent(intent);
				} else if (state == 0) {
					followContact(contact);
				}
			}
		});
		
		handler = new Handler();
		// The wait dialog shown above stays up until readPhoneContacts finds no numbers or
		// checkRegistered's callbacks dismiss it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				readPhoneContacts();
			}
		}, 2000);
	}
	
	private void followContact(final Contract contact) {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		
		// The uid is sent as a string together with "1"; on success the row's state becomes 1, so
		// tapping it again no longer sends a follow.
		apiService.followSomePeople(contact.getUid() + "", "1").enqueue(new JsonCallback() {
			
			@Override
			public void onResponseFail(Call call, Throwable e) {
				
			}
			
			@Override
			public void onResponse(Object response, int code, String msg) {
				handleResponse((BaseEntity) response, code, msg);
			}
			
			public void handleResponse(BaseEntity response, int code, String msg) {
				ToastUtil.showCentered("关注成功");
				contact.setState(1);
				contactAdapter.notifyDataSetChanged();
			}
		});
	}

	private void readPhoneContacts() {
		// Each accepted number is appended with a trailing comma: numbers A and B give "A,B,", and
		// "A,B" is what gets sent.
		String addressList = "";
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (cursor.moveToNext()) {
			Contract contact = new Contract();
			
			// get the contact's name.
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			LogHelper.error(className, "contactName: " + contactName);
			contact.setName(contactName);
			
			// get the contact's phone number list.
			Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			while (phones.moveToNext()) {
				String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				// A number containing "+86" loses its first three characters before the mobile
				// check, so "+86" followed by digits becomes just the digits.
				if (phoneNumber.indexOf("+86") != -1) {
					phoneNumber = phoneNumber.substring(3, phoneNumber.length());
				}
				if (StringUtils.isMobileNumber(phoneNumber)) {
					addressList += phoneNumber + ",";
					Contract numberContact = new Contract();
					numberContact.setName(contact.getName());
					numberContact.setPhone(phoneNumber);
					contracts.add(numberContact);
				}
			}
			if (phones != null && !phones.isClosed()) {
				phones.close();
			}
		}
		if (cursor != null &&  !cursor.isClosed()) {
			cursor.close();
		}
		
		// With no valid numbers the server is not called; the error toast is shown and the dialog
		// closed here instead.
		if (addressList != null && addressList.length() > 0) {
			checkRegistered(addressList.substring(0, addressList.length() - 1));
		} else {
			ToastUtil.showCentered("加载通讯录失败");
			dismissWaitDialog();
		}
	}
	
	private void checkRegistered(String phones) {
		ApiService apiService = ApiClient.getSecureInstance().getRetrofit().create(ApiService.class);
		
		apiService.getContractInfo(phones).enqueue(new JsonCallback(ContractActivity.this, true, true) {
			
			@Override
			public void onResponseFail(Call call, Throwable e) {
				dismissWaitDialog();
			}
			
			@Override
			public void onResponse(Object response, int code, String msg) {
				handleResponse((ContractInfo) response, code, msg);
			}
			
			public void handleResponse(ContractInfo response, int code, String msg) {
				dismissWaitDialog();
				// Every returned user is compared with every row by exact phone string, so all
				// rows sharing that number get the same state and uid. A user with isreg 0 gets
				// state -1; otherwise the state is the isfriend value.
				if (response.getList() != null) {
					for (ContractEntity user : response.getList()) {
						for (int i = 0; i < contracts.size(); i++) {
							Contract contact = contracts.get(i);
							if (user.getPhone() != null && user.getPhone().equals(contact.getPhone())) {
								if (user.getIsreg() == 0) {
									contact.setState(-1);	// tap contact to send message.
								} else {
									contact.setState(user.getIsfriend());
								}
								contact.setUid(user.getUid());
							}
						}
					}
				}
				// The list is handed to the adapter even when the server sent no list, in which
				// case the rows keep the state they were created with.
				contactAdapter.setItems(contracts);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks and messages drops a pending readPhoneContacts, so it cannot run
		// after the activity is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_friend_by_group:
			openActivity(NearFriendActivity.class);
			break;
		case R.id.add_friend_by_scan:
			openActivity(QrScanActivity.class);
			break;
		default:
			break;
		}
	}
}
