package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager: the chat server, in memory.
 * It keeps the accounts (an account is made at its first login, as the app's backend makes chat
 * accounts along with its own), the logged-in user, and each user's conversations. A message sent
 * to a user lands in the sender's conversation with that user and, unread, in the receiver's
 * conversation with the sender. Callbacks run at once on the caller's thread.
 */
public class EMChatManager {

	private static EMChatManager instance;

	private final Map<String, String> accounts = new HashMap<String, String>();
	// owner's username -> (other user's name or group id -> conversation)
	private final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	private String currentUser;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public void createAccountOnServer(String username, String password) throws EaseMobException {
		synchronized (this) {
			if (accounts.containsKey(username)) {
				throw new EaseMobException("user already exists");
			}
			accounts.put(username, password);
		}
	}

	public void login(String username, String password, EMCallBack callback) {
		boolean ok;
		synchronized (this) {
			if (!accounts.containsKey(username)) {
				accounts.put(username, password);
			}
			ok = accounts.get(username).equals(password);
			if (ok) {
				currentUser = username;
			}
		}
		if (callback == null) {
			return;
		}
		if (ok) {
			callback.onSuccess();
		} else {
			callback.onError(1, "invalid password");
		}
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * The conversations are in memory already.
	 */
	public void loadAllConversations() {
	}

	/**
	 * The nick is only used by the chat server's pushes, which this stand-in does not send.
	 */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	public synchronized Map<String, EMConversation> getAllConversations() {
		return new HashMap<String, EMConversation>(conversationsOf(currentUser));
	}

	public synchronized EMConversation getConversation(String username) {
		return conversationOf(currentUser, username);
	}

	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : conversationsOf(currentUser).values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void sendMessage(EMMessage message, EMCallBack callback) {
		boolean sent;
		synchronized (this) {
			sent = currentUser != null;
			if (sent) {
				message.from = currentUser;
				conversationOf(currentUser, message.to).addMessage(message);
				if (message.chatType == EMMessage.ChatType.Chat) {
					EMMessage received = new EMMessage();
					received.type = message.type;
					received.direct = EMMessage.Direct.RECEIVE;
					received.from = message.from;
					received.to = message.to;
					received.body = message.body;
					received.unread = true;
					conversationOf(message.to, message.from).addMessage(received);
				}
			}
		}
		if (callback == null) {
			return;
		}
		if (sent) {
			callback.onSuccess();
		} else {
			callback.onError(2, "not logged in");
		}
	}

	public String getIncomingCallBroadcastAction() {
		return "com.easemob.chat.INCOMING_CALL";
	}

	private Map<String, EMConversation> conversationsOf(String owner) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new HashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		return map;
	}

	private EMConversation conversationOf(String owner, String username) {
		Map<String, EMConversation> map = conversationsOf(owner);
		EMConversation conversation = map.get(username);
		if (conversation == null) {
			conversation = new EMConversation(username);
			map.put(username, conversation);
		}
		return conversation;
	}
}
