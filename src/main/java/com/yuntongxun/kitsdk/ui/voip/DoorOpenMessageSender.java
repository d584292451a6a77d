/*
 * Sends a door-open command as an instant text message. The message's sender is the username saved
 * in the "user_info" preferences, and its recipient and session are both the given number. The
 * message is handed to the SDK chat manager, and the result arrives later through a listener that
 * only writes a log entry. Any exception thrown while the message is built or submitted is logged
 * and reported to the user with a toast.
 */
package com.yuntongxun.kitsdk.ui.voip;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * 开门message发送
 */
public class DoorOpenMessageSender {

    /**
     * Sends the text "开门" to mCallNumber. An exception while building or sending is logged and
     * shown as "开门失败".
     */
    public static void sendOpenDoorMessage(String mCallNumber, Context mContext) {
        //开门操作：给对方账号发送一条内容为“开门”的IM文本消息
        try {
            ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);

            SharedPreferences preferences = mContext.getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // When no username has been saved, the "" default is used, so setForm never receives
            // null from this read.
            String userId = preferences.getString("username", "");
            msg.setForm(userId);
            msg.setMsgTime(System.currentTimeMillis());

            msg.setTo(mCallNumber);
            //sessionId设置为接收方账号
            msg.setSessionId(mCallNumber);
            msg.setDirection(ECMessage.Direction.SEND);

            ECTextMessageBody msgBody = new ECTextMessageBody("开门");
            msg.setBody(msgBody);

            // sendMessage returns before delivery, and the outcome reaches only the listener
            // below, so the catch block handles only failures raised while building or submitting.
            ECChatManager manager = ECDevice.getECChatManager();
            manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {

                @Override
                public void onSendMessageComplete(ECError error, ECMessage message) {
                    // The log line records getMsgStatus, so success or failure shows there;
                    // nothing is logged when the callback delivers a null message.
                    if (message != null) {
                        LogUtils.i("容联发送信息完成后的回调方法：" + message.getForm() + ":" + message.getId() + ":" + message.getMsgId() +
                                ":" + message.getMsgTime() + ":" + message.getNickName() + ":" + message.getSessionId() +
                                ":" + message.getTo() + ":" + message.getUserData() + ":" + message.getBody().toString()
                                + ":" + message.getDirection().name() + ":" + message.getMsgStatus().name() + ":" + message.getType().name());
                    }
                }

                // Progress reports are ignored.
                @Override
                public void onProgress(String msgId, int totalByte, int progressByte) {

                }

            })

            ;
        } catch (Exception e) {
            // This runs on the caller's thread, and Toast.makeText needs a thread with a Looper,
            // normally the UI thread.
            LogUtils.e("ECSDK_Demo::\nsend message fail , e=" + e.getMessage());
            Toast.makeText(mContext, "开门失败", Toast.LENGTH_LONG).show();
        }
    }

}
