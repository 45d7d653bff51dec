/*
 * Robolectric tests of one-to-one chat and incoming calls, driven through the chat manager's
 * shared instance. The first test logs in as the sender, sends from ChatActivity, then logs in as
 * the receiver on the same manager. It then checks the unread count, the history list in
 * MainActivity and the message as the receiver sees it. The second test hands an incoming-call
 * broadcast to VoiceCallReceiver and follows the call screen it starts until hang-up.
 */
package com.easemob.chatuidemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.MainActivity;
import com.easemob.chatuidemo.activity.VoiceCallActivity;
import com.easemob.chatuidemo.receiver.VoiceCallReceiver;
import com.pelvedor.gzq.R;
import com.pelvedor.gzq.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * G3: a chat with one user, the chat list, and the incoming call screen, on the chat SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void aSentMessageReachesTheOtherUserUnreadUntilOpened() {
		EMChatManager chat = EMChatManager.getInstance();
		// The sender logs in first, so the message goes from g3-100 to the userId extra, g3-200.
		chat.login("g3-100", "p", null);
		User user = new User();
		user.setName("小王");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
				.putExtra("userId", "g3-200").putExtra("user_object", user);
		// setup runs create, start and resume, so the title and the message list can be read at
		// once.
		ChatActivity sender = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals("小王", ((TextView) sender.findViewById(R.id.chat_title)).getText().toString());
		((EditText) sender.findViewById(R.id.chat_input)).setText("你好");
		sender.findViewById(R.id.chat_send).performClick();
		ListView sent = (ListView) sender.findViewById(R.id.chat_message_list);
		assertEquals(1, sent.getAdapter().getCount());
		// On the sender's side the row carries a fixed own-message prefix; on the receiver's side
		// the row starts with the sender's id.
		assertEquals("我: 你好", sent.getAdapter().getItem(0));

		// Switching the same manager to g3-200 finds the message waiting as one unread.
		chat.login("g3-200", "q", null);
		assertEquals(1, chat.getUnreadMsgsCount());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets anything the screen posted to the main looper during setup run before the history
		// list is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = (ListView) main.findViewById(R.id.chat_history_list);
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		// The row click starts a chat with the other party, g3-100.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("g3-100", open.getStringExtra("userId"));
		ChatActivity receiver = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("g3-100: 你好", ((ListView) receiver.findViewById(R.id.chat_message_list)).getAdapter().getItem(0));
		// Opening the chat marks its message read, which brings the count back to zero.
		assertEquals(0, chat.getUnreadMsgsCount());
	}

	@Test
	public void anIncomingCallOpensTheCallScreen() {
		// The action comes from the chat manager, so it is not written out in the test; the from
		// extra names the caller.
		Intent call = new Intent(EMChatManager.getInstance().getIncomingCallBroadcastAction()).putExtra("from", "g3-300");
		new VoiceCallReceiver().onReceive(RuntimeEnvironment.getApplication(), call);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The receiver starts the call screen from the application context, where Robolectric
		// records it.
		assertEquals(VoiceCallActivity.class.getName(), started.getComponent().getClassName());
		VoiceCallActivity screen = Robolectric.buildActivity(VoiceCallActivity.class, started).setup().get();
		assertEquals("g3-300", ((TextView) screen.findViewById(R.id.voice_call_name)).getText().toString());
		screen.findViewById(R.id.voice_call_hangup).performClick();
		// Hanging up finishes the call activity.
		assertTrue(screen.isFinishing());
	}
}
