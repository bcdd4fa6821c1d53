/*
 * Handles the incoming real-time call broadcast. When the chat helper reports no logged-in user it
 * returns at once; otherwise it reads the caller and call-type extras and logs the arrival.
 */
package hk.m4s.healthRecords.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;

import hk.m4s.healthRecords.chat.ChatHXSDKHelper;

/**
 * 接收实时音视频来电广播消息。
 *
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ChatHXSDKHelper.getInstance().isLogined()) {
            return;
        }
        String from = intent.getStringExtra("from");
        String type = intent.getStringExtra("type");
        EMLog.d("CallReceiver", "app received a incoming call");
    }
}
