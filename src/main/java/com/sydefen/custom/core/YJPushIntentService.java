/*
 * Receives pushes through Umeng's base intent service, turns each into a PushMessage, shows a
 * system notification for it, then sends the order number as a local broadcast. onMessage reads
 * the JSON body, wraps it in a UMessage, and parses that message's custom string through
 * ParseJsonUtils. showNotification reads the context field that onMessage stores, so it must only
 * run after that assignment. A static counter gives every notification and its pending intent
 * their own id. Any exception inside onMessage is logged and the push is dropped, which also skips
 * the broadcast.
 */
package com.sydefen.custom.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.sydefen.custom.R;
import com.sydefen.custom.data.PushMessage;
import com.sydefen.custom.ui.MainActivity;
import com.sydefen.custom.ui.OrderDetailActivity;
import com.sydefen.custom.utils.ParseJsonUtils;

import org.json.JSONObject;

public class YJPushIntentService extends UmengBaseIntentService {
    private static final String TAG = YJPushIntentService.class.getName();
    /**
     * Set on each onMessage call and read by showNotification, which takes no context parameter.
     */
    private Context context;
    /**
     * Notification ids count up from 0 in the app's process, across service instances, so each push
     * gets its own entry instead of replacing the last.
     */
    private static int mNotificationId = 0;

    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        this.context = context;
        Log.e("myPushIntentService", "onMessage");
        try {
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            Log.e(TAG, "custom=" + msg.custom);

            PushMessage pushMessage = ParseJsonUtils.parsePushMessage(new JSONObject(msg.custom));

            Log.e(TAG, "showNotification=");
            showNotification(pushMessage);

            // Sent only after the notification was shown without error. LocalBroadcastManager
            // keeps it inside the app's process, so only receivers registered there for
            // ACTION_REFRESH_ORDER get the order number.
            Intent broadcastIntent = new Intent(OrderDetailActivity.ACTION_REFRESH_ORDER);
            broadcastIntent.putExtra("orderNumber", pushMessage.getOrderNumber());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        } catch (Exception ex) {
            // Swallowing every exception means a malformed body or custom field produces neither a
            // notification nor a broadcast.
            Log.e(TAG, ex.getMessage());
        }
    }

    /**
     * The counter is read twice: once as the PendingIntent request code, then as the notify id,
     * which is post-incremented. The first push uses 0 for both and leaves the counter at 1.
     */
    private void showNotification(PushMessage msg) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String msgTitle = msg.getNotificationTitle();
        String msgContent = msg.getNotificationContent();
        Notification.Builder builder = new Notification.Builder(context);
        //设置通知消息图标
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // The launcher icon bitmap is decoded again for every notification.
        Bitmap bitmapInfo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        //设置通知消息的大图标
        builder.setLargeIcon(bitmapInfo);

        builder.setAutoCancel(true);
        //设置通知消息的弹出默认效果
        builder.setDefaults(Notification.DEFAULT_SOUND);
        //设置通知等待消息字段
        builder.setTicker(msgContent);
        //设置通知消息标题
        builder.setContentTitle(msgTitle);
        //设置通知消息的内容
        builder.setContentText(msgContent);
        // Fields set on the built notification override the builder. Its defaults become
        // DEFAULT_ALL, replacing the sound-only default set above.
        Notification notification = null;
        // build() exists from API 16 onward. Older devices fall back to getNotification().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //调用 jellybean 里面的通知消息相关类方法 构造通知消息
            notification = builder.build();
        } else {
            //调用以前的构造通知消息方法
            notification = builder.getNotification();
        }
        //设置通知消息的默认效果
        notification.defaults = Notification.DEFAULT_ALL;
        //点击后自动清除通知消息
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        //定义 即将启动的Activity
        Intent intentInfo = new Intent(context, MainActivity.class);
        // The order number lets MainActivity open the matching order when the notification is
        // tapped. The notification's id is the request code, so each one keeps its own order number.
        intentInfo.putExtra("orderNumber", msg.getOrderNumber());
        //定义 待执行的PendingIntent
        PendingIntent pintent = PendingIntent.getActivity(context, mNotificationId, intentInfo, PendingIntent.FLAG_UPDATE_CURRENT);
        //绑定Notification的标题、内容和点击意图
        notification.setLatestEventInfo(context, msgTitle, msgContent, pintent);
        //发起通知消息
        mNotificationManager.notify(mNotificationId++, notification);
    }
}
