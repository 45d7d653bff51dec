package com.easemob.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelvedor.gzq.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：每个会话显示对方、未读数和最后一条消息，点击进入聊天
 */
public class ChatHistoryFragment extends Fragment {

	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.easemob_fragment_chat_history, container, false);
		ListView listView = (ListView) view.findViewById(R.id.chat_history_list);
		adapter = new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "message" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = conversations.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				if (conversation.isGroup()) {
					intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
					intent.putExtra("groupId", conversation.getUserName());
				} else {
					intent.putExtra("userId", conversation.getUserName());
				}
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 刷新会话列表
	 */
	public void refresh() {
		conversations.clear();
		rows.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			EMMessage last = conversation.getLastMessage();
			if (last == null) {
				continue;
			}
			conversations.add(conversation);
			Map<String, String> row = new HashMap<String, String>();
			int unread = conversation.getUnreadMsgCount();
			row.put("name", unread > 0 ? conversation.getUserName() + " (" + unread + ")" : conversation.getUserName());
			row.put("message", last.getBody() instanceof TextMessageBody
					? ((TextMessageBody) last.getBody()).getMessage() : "[" + last.getType() + "]");
			rows.add(row);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
