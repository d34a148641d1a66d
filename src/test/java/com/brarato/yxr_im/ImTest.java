/*
 * Drives YxrImPlugin over Flutter method channels from Java, with dart, the DartExecutor of
 * Faraday's engine, taking the Dart side. send delivers a call to the plugin, and getSent lists
 * what native code sent back to Dart. The channels are yxr_im for init, login and remind,
 * yxr_im_chat_list for the conversation list and its updateList pushes, and yxr_im_chat for
 * sending, reading and history. Incoming messages are injected through EMClient's chatManager
 * receive. Every test begins and ends signed out.
 */
package com.brarato.yxr_im;

import android.app.ActivityManager;
import android.content.Context;
import com.brarato.AppTest;
import com.brarato.flutter.g_faraday.Faraday;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dart drives the IM plug-in on its channels; the IM stand-in plays the other side. */
@RunWith(RobolectricTestRunner.class)
public class ImTest extends AppTest {
    private BinaryMessenger dart;

    @Before
    public void registerThePlugin() {
        // The app's process is in the foreground, as on a device.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(List.of(process));
        // Sign out first so no user from an earlier test remains; the loadMore test depends on
        // nobody being signed in.
        EMClient.getInstance().logout(true);
        dart = Faraday.INSTANCE.getEngine().getDartExecutor();
        // Attaching the plugin to this executor gives its channels handlers for the sends below.
        new YxrImPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(RuntimeEnvironment.getApplication(), dart));
    }

    @After
    public void signOut() {
        EMClient.getInstance().logout(true);
    }

    private static HashMap<String, Object> map(Object... keyValues) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments alternate key, value; keys must be Strings and the count must be even.
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    /** Calls [method] as Dart does and waits for its reply. */
    private Object call(String channel, String method, Object arguments) {
        AtomicReference<Object> reply = new AtomicReference<>();
        // send returns true when a handler took the call. The wait ends only on a non-null reply,
        // so use this only for methods that reply with a value.
        assertTrue(dart.send(channel, method, arguments, reply::set));
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** The arguments of the last [method] native code sent to Dart on [channel], or null. */
    private Object lastSent(String channel, String method) {
        Object found = null;
        for (BinaryMessenger.Sent sent : dart.getSent()) {
            // Later matches overwrite earlier ones, so the last send wins.
            if (sent.getChannel().equals(channel) && sent.getMethod().equals(method)) found = sent.getArguments();
        }
        return found;
    }

    private void signIn() {
        // init's reply is not awaited; login follows on the same channel.
        dart.send("yxr_im", "init", map("appKey", "brarato#im", "isAutoLogin", false), reply -> { });
        Map<?, ?> login = (Map<?, ?>) call("yxr_im", "login", map("name", "u1", "password", "secret"));
        // A code of 0 marks a successful login.
        assertEquals(0, login.get("code"));
        assertEquals("u1", EMClient.getInstance().getCurrentUser());
    }

    private static EMMessage textFrom(String from, String text) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom(from);
        message.setTo("u1");
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    @Test
    public void receivedMessageShowsInTheConversationListWithItsUnreadCount() {
        signIn();
        assertTrue(((List<?>) call("yxr_im_chat_list", "getAllConversations", null)).isEmpty());

        EMClient.getInstance().chatManager().receive(textFrom("u2", "你好"));
        // Receiving a message makes the plugin push an updateList to Dart.
        waitFor(() -> lastSent("yxr_im_chat_list", "updateList") != null);
        Map<?, ?> conversation = (Map<?, ?>) ((List<?>) lastSent("yxr_im_chat_list", "updateList")).get(0);
        assertEquals("u2", conversation.get("id"));
        assertEquals(1, conversation.get("unreadMessagesCount"));
        Map<?, ?> latest = (Map<?, ?>) conversation.get("latestMessage");
        assertEquals("你好", ((Map<?, ?>) latest.get("body")).get("text"));
        // A remind call also reaches Dart, carrying the sender of the message.
        assertEquals("u2", ((Map<?, ?>) ((Map<?, ?>) lastSent("yxr_im", "remind")).get("message")).get("from"));
        assertEquals(1, ((List<?>) call("yxr_im_chat_list", "getAllConversations", null)).size());
    }

    @Test
    public void sentTextIsKeptAndReadingClearsTheUnreadCount() {
        signIn();
        // The Dart-side uuid comes back unchanged in the immediate reply, so Dart can match the
        // later status change to its local message.
        HashMap<String, Object> text = map("type", 1, "conversationId", "u2", "to", "u2",
                "body", map("text", "房租已到账"), "direction", 0, "uuid", "local-1");
        Map<?, ?> sending = (Map<?, ?>) call("yxr_im_chat", "send", text);
        assertEquals("local-1", sending.get("uuid"));
        waitFor(() -> lastSent("yxr_im_chat", "messageStatusDidChange") != null);
        // The status change that follows the send carries status 2.
        assertEquals(2, ((Map<?, ?>) lastSent("yxr_im_chat", "messageStatusDidChange")).get("status"));
        EMConversation chat = EMClient.getInstance().chatManager().getConversation("u2");
        assertEquals("房租已到账", ((EMTextMessageBody) chat.getLastMessage().getBody()).getMessage());

        call("yxr_im_chat", "start", map("conversationId", "u2"));
        EMMessage reply = textFrom("u2", "收到");
        EMClient.getInstance().chatManager().receive(reply);
        // A reply received after start still counts as unread until it is read.
        assertEquals(1, chat.getUnreadMsgCount());
        // The read call's reply is ignored; after it the unread count is 0 and the message is
        // acked.
        dart.send("yxr_im_chat", "read", map("msgId", reply.getMsgId(), "to", "u2", "conversationId", "u2"), r -> { });
        assertEquals(0, chat.getUnreadMsgCount());
        assertTrue(reply.isAcked());
    }

    @Test
    public void historyThatCannotBeFetchedIsAnsweredWithTheError() {
        AtomicReference<String> error = new AtomicReference<>();
        // A custom Result captures the error; success is ignored.
        dart.send("yxr_im_chat", "loadMore", map("count", 20, "conversationId", "u2"), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                error.set(errorMessage);
            }
        });
        waitFor(() -> error.get() != null);
        // No signIn was done, so loading history fails with this message.
        assertEquals("no user is signed in", error.get());
    }
}
