/*
 * Handles text pushes from the XG push service by reading the JSON in their custom content. The
 * five types tested below are repacked into a "dilog" broadcast under the app's permission. Every
 * other message becomes a system notification; tapping it opens either the activity detail page or
 * the notice detail page, chosen by plugin_name.
 */
package hk.m4s.healthRecords.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import hk.m4s.healthRecords.R;
import hk.m4s.healthRecords.channel.activity.MyActivityDetailActivity;
import hk.m4s.healthRecords.channel.user.UserNoticeDetailActivity;
import hk.m4s.healthRecords.main.Const;

/**
 * 信鸽推送消息：技师的消息（task1、judge、taskNo、returnPay、overOnLine）转成本地广播 "dilog"，由首页弹框；
 * 其余（活动、通知）显示为通知，点击打开推送的页面（push=true、info_id、plugin_name）。
 */
public class MessageReceiver extends XGPushBaseReceiver {

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		JSONObject custom;
		try {
			// Missing or malformed custom content becomes an empty object, so each later optString
			// falls back to its default instead of throwing.
			custom = new JSONObject(message.getCustomContent() == null ? "{}" : message.getCustomContent());
		} catch (JSONException e) {
			custom = new JSONObject();
		}
		// optString returns an empty string for a missing type, which matches none of the listed
		// types and so leads to a notification.
		String type = custom.optString("type");
		if (type.equals("task1") || type.equals("judge") || type.equals("taskNo")
				|| type.equals("returnPay") || type.equals("overOnLine")) {
			Intent dilog = new Intent("dilog");
			dilog.putExtra("keyCode", custom.optString("keyCode", null));
			dilog.putExtra("type", type);
			dilog.putExtra("price", custom.optString("price", null));
			dilog.putExtra("content", message.getContent());
			context.sendBroadcast(dilog, Const.BROADCAST_PERMISSION);
			return;
		}
		String pluginName = custom.optString("plugin_name");
		// Only plugin_name "M4S_ActivityView" opens the activity page; any other value, empty
		// included, opens the notice page.
		Intent open = new Intent(context, pluginName.equals("M4S_ActivityView")
				? MyActivityDetailActivity.class : UserNoticeDetailActivity.class);
		open.putExtra("push", true);
		open.putExtra("info_id", custom.optString("info_id"));
		open.putExtra("plugin_name", pluginName);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Equal plugin and info id give equal ids, so a repeated push replaces its notification,
		// and FLAG_UPDATE_CURRENT refreshes the pending intent's extras.
		int id = (pluginName + custom.optString("info_id")).hashCode();
		PendingIntent pending = PendingIntent.getActivity(context, id, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From API 26 on, a notification needs a channel; creating "push" again keeps the existing
		// one.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel("push", "推送消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "push");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(message.getTitle())
				.setContentText(message.getContent()).setAutoCancel(true).setContentIntent(pending);
		manager.notify(id, builder.build());
	}
}
