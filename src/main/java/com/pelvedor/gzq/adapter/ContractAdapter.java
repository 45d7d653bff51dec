/*
 * Binds each Contract to a row showing name, phone and a state label; the label is the only part
 * that depends on a value check.
 */
package com.pelvedor.gzq.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.Contract;

/**
 * 通讯录好友列表：姓名、手机号和状态（-1 未注册可邀请，0 未关注，1 已关注）。
 */
public class ContractAdapter extends ListBaseAdapter<Contract> {

	public ContractAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching gives the row the parent's layout
			// params, while the list itself attaches the returned view.
			convertView = activity.getLayoutInflater().inflate(R.layout.contract_list_item, parent, false);
		}
		TextView nameView = (TextView) convertView.findViewById(R.id.contract_list_item_name_tv);
		TextView phoneView = (TextView) convertView.findViewById(R.id.contract_list_item_phone_tv);
		TextView stateView = (TextView) convertView.findViewById(R.id.contract_list_item_state_tv);

		Contract contact = getItem(position);
		nameView.setText(contact.getName());
		phoneView.setText(contact.getPhone());
		// Only -1 and 0 are checked, so every other state, not just 1, shows the followed label.
		if (contact.getState() == -1) {
			stateView.setText("邀请");
		} else if (contact.getState() == 0) {
			stateView.setText("+ 关注");
		} else {
			stateView.setText("已关注");
		}
		return convertView;
	}
}
