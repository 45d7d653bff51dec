/*
 * Opens one conversation, single or group, lists its messages as plain text lines and sends typed
 * text to the same target. onCreate picks the target from the extras by chat type, loads the
 * conversation and marks it read. sendText builds a text message and sends it, then redraws the
 * list through refresh, which rebuilds every line from the conversation's stored messages.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面：单聊时对方为 "userId"（"user_object" 的名字作标题），"chatType" 为 CHATTYPE_GROUP 时为群
 * "groupId"。显示会话消息并发送文字消息，进入时会话记为已读
 */
public class ChatActivity extends BaseActivity {

	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	private int chatType;
	private String toChatUsername;
	private EMConversation conversation;
	private EditText inputEditText;
	private final List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.easemob_activity_chat);

		// Any value other than CHATTYPE_GROUP, including a missing extra, is treated as a single
		// chat keyed by userId.
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_GROUP) {
			toChatUsername = getIntent().getStringExtra("groupId");
		} else {
			toChatUsername = getIntent().getStringExtra("userId");
		}
		User user = (User) getIntent().getSerializableExtra("user_object");

		TextView titleText = (TextView) findViewById(R.id.chat_title);
		// The title falls back to the chat id when there is no user object or its name is empty.
		titleText.setText(user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : toChatUsername);
		inputEditText = (EditText) findViewById(R.id.chat_input);
		ListView listView = (ListView) findViewById(R.id.chat_message_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, lines);
		listView.setAdapter(adapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(inputEditText.getText().toString().trim());
			}
		});

		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		conversation.markAllMessagesAsRead();
		refresh();
	}

	private void sendText(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// Both chat kinds use the chat id as the receiver. Group messages are told apart only by
		// the chat type set below.
		message.setReceipt(toChatUsername);
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				Toast.makeText(ChatActivity.this, "发送失败: " + error, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		inputEditText.setText("");
		// The list is redrawn right away instead of in onSuccess. A failed send only shows a
		// toast.
		refresh();
	}

	private void refresh() {
		lines.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			// Sent messages get the label 我 and others get the sender id. A body that is not text
			// shows as its type inside square brackets.
			String from = message.direct == EMMessage.Direct.SEND ? "我" : message.getFrom();
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "[" + message.getType() + "]";
			lines.add(from + ": " + text);
		}
		adapter.notifyDataSetChanged();
	}
}
