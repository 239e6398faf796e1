/*
 * Receives push SDK broadcasts and branches on the bundle's "action" integer. The payload action
 * sends an acknowledgement through PushManager, parses the bytes as JSON into a PushMsg, and posts
 * a notification. Tapping that notification opens a SecondaryActivity page chosen by the message
 * category. The client-id action rebroadcasts the id to BaseWebViewActivity listeners after a
 * delay. The context of the current broadcast is kept in a field for sendNotification.
 */
package com.brasaria.app.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.PushManager;
import com.brasaria.app.R;
import com.brasaria.app.activity.BaseWebViewActivity;
import com.brasaria.app.activity.SecondaryActivity;

/**
 * 个推消息接收器
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Set at the start of each onReceive and read by sendNotification, which runs within the same
	 * call.
	 */
	private Context context;

	@Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        Bundle bundle = intent.getExtras();
        Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
        switch (bundle.getInt("action")) {
        	case 10001:
        		// 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                
                // 第三方回执调用接口
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");
                // The feedback is sent before the payload is checked, so a delivery with no
                // payload is still acknowledged.
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
                
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    try {
                    	PushMsg pushMsg = JSONObject.parseObject(data, PushMsg.class);
                        sendNotification(pushMsg);
                    }catch(Exception e){
                        Toast.makeText(context,"数据解析异常：" + data,Toast.LENGTH_LONG).show();
                    }
                }
                break;
        	case 10002:
        		// 获取ClientID(CID)
                String cid = bundle.getString("clientid");
                // The Handler binds to the looper of the thread running onReceive, which is the
                // main thread. The id is broadcast 8000 ms later, not at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intentid = new Intent(BaseWebViewActivity.BROAD_GETUI_ID);
                        intentid.putExtra("id", cid);
                        context.sendBroadcast(intentid);
                    }
                }, 8000);

        	    break;
        	default:
                break;
        }
    }

    private void sendNotification(PushMsg pushMsg) {
        Intent intent =new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each known category replaces the intent with one from SecondaryActivity.getIntent,
        // passing the message id as "id=..." except for hongbao. Any other category keeps the bare
        // intent that has only FLAG_ACTIVITY_NEW_TASK.
        switch (pushMsg.getLeibie()){
            case "choujiang":
                intent = SecondaryActivity.getIntent("goods", "id=" + pushMsg.getId(), context);
                break;
            case "hongbao":
                intent = SecondaryActivity.getIntent("me_hblist", "", context);
                break;
            case "fabu":
                intent = SecondaryActivity.getIntent("sys_message", "id=" + pushMsg.getId(), context);
                break;
            case "zhongjiang":
                intent = SecondaryActivity.getIntent("me_awardlist", "id=" + pushMsg.getId(), context);
                // Also broadcasts BROAD_ZHONG_JIANG at once, whether or not the notification is
                // ever tapped.
                context.sendBroadcast(new Intent(BaseWebViewActivity.BROAD_ZHONG_JIANG));
                break;
        }

        // Seconds since the epoch, cast to int, serve as both request code and notification id.
        // Two messages in the same second share an id, so the later notification replaces the
        // earlier one, and FLAG_CANCEL_CURRENT cancels the earlier PendingIntent.
        int pendingIntentId = (int)(System.currentTimeMillis()/1000);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingIntentId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Notification.Builder nBuilder = new Notification.Builder(context);
        Notification notification;
        nBuilder.setAutoCancel(true)
                .setTicker(pushMsg.getBiaoti())
                .setContentTitle(pushMsg.getBiaoti())
                .setContentText(pushMsg.getNeirong())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent);
        // build() exists from API 16; older releases use getNotification() instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
            notification = nBuilder.build();
        }else {
            notification = nBuilder.getNotification();
        }
        NotificationManager nManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nManager.notify(pendingIntentId, notification);

    }

}
